/*
 * Pairs two UploadItems, the original and its thumbnail, each with a plain getter and setter.
 */
package com.sydelia.nationfinder.model.responses;

public class UploadResponse {

	private UploadItem original;
	private UploadItem thumbnail;

	public UploadItem getOriginal() {
		return original;
	}

	public void setOriginal(UploadItem original) {
		this.original = original;
	}

	public UploadItem getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(UploadItem thumbnail) {
		this.thumbnail = thumbnail;
	}
}
