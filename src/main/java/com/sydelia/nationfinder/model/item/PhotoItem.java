/*
 * Parcelable holder of one photo, given either as a url or as a path resolved from a content Uri;
 * each public constructor fills one field and leaves the other null.
 */
package com.sydelia.nationfinder.model.item;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.sydelia.nationfinder.upload.UploadUtils;

/**
 * A gallery photo: either already uploaded (url) or a local picture still to upload (path).
 */
public class PhotoItem implements Parcelable {

	private String url;
	private String path;

	public PhotoItem(String url) {
		this.url = url;
	}

	public PhotoItem(Uri uri) {
		this.path = UploadUtils.getRealPathFromUri(uri);
	}

	/**
	 * Reads url and then path, the same order writeToParcel writes them; swapping the order on
	 * either side swaps the two fields.
	 */
	private PhotoItem(Parcel in) {
		url = in.readString();
		path = in.readString();
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(path);
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the parcel.
		return 0;
	}

	/**
	 * Android looks up this static CREATOR to rebuild a PhotoItem, or an array of them, from a
	 * Parcel.
	 */
	public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
		@Override
		public PhotoItem createFromParcel(Parcel in) {
			return new PhotoItem(in);
		}

		@Override
		public PhotoItem[] newArray(int size) {
			return new PhotoItem[size];
		}
	};
}
