/*
 * Helpers for the photo upload flow: resolving a content Uri to a file path, building multipart
 * upload requests from a file path, and sending the final profile photo list. uploadPhoto and
 * updateProfilePhotos return lazy Singles that UploadService chains and schedules. The request
 * build in the two upload methods also runs only on subscription.
 */
package com.sydelia.nationfinder.upload;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.crashlytics.android.Crashlytics;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.model.requests.PhotosRequest;
import com.sydelia.nationfinder.model.responses.UploadItem;
import com.sydelia.nationfinder.model.responses.UploadResponse;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.Utilities;

import io.reactivex.Single;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadUtils {
    /**
     * Reads the MediaStore DATA column of the first row. Any exception, such as an empty or null
     * cursor or a missing column, is logged and the Uri's own path is returned instead; the cursor
     * is closed on both paths.
     */
    public static String getRealPathFromUri(Uri contentUri) {
        if (contentUri == null) return null;
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = EmigrantApplication.getInstance().getApplicationContext().getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            Crashlytics.logException(e);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return contentUri.getPath();

            } else {
                return contentUri.getPath();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The MIME subtype comes from the text after the last dot, with "jpg" mapped to "jpeg":
     * "a.jpg" gives image/jpeg. A name without a dot uses the whole name, since lastIndexOf
     * returns -1. fromCallable delays file access until subscription, so it runs on the caller's
     * scheduler.
     */
    public static Single<UploadItem> uploadPhoto(String path) {
        return Single.fromCallable(() -> {
            File file = new File(path);
            String fileName = file.getName();
            String fileType = fileName.substring(fileName.lastIndexOf('.') + 1);
            if(fileType.equals("jpg")) {
                fileType = "jpeg";
            }
            return MultipartBody.Part.createFormData("data", file.getName(), RequestBody.create(MediaType.parse("image/" + fileType), file));
        }).flatMap(part -> EmigrantApplication.getUploadApi().uploadPhoto(AccountPrefs.getToken(), part));
    }

    /**
     * Same file and MIME handling as uploadPhoto, plus a "thumbnail" form part set to "true";
     * defer builds the request only on subscription.
     */
    public static Single<UploadResponse> uploadPhotoWithThumbnail(String path) {
        return Single.defer(() -> {
            File file = new File(path);
            String fileName = file.getName();
            String fileType = fileName.substring(fileName.lastIndexOf('.') + 1);
            if(fileType.equals("jpg")) {
                fileType = "jpeg";
            }
            MultipartBody.Part part = MultipartBody.Part.createFormData("data", file.getName(), RequestBody.create(MediaType.parse("image/" + fileType), file));
            MultipartBody.Part thumbnail = MultipartBody.Part.createFormData("thumbnail", "true");
            return EmigrantApplication.getUploadApi().uploadPhotoWithThumbnail(AccountPrefs.getToken(), part, thumbnail);


        });
    }

    /**
     * A second PhotosRequest with the same list goes to Utilities.hmac, and its result is sent
     * with the request.
     */
    public static Single<ProfileItem> updateProfilePhotos(List<String> photos) {
        return EmigrantApplication.getEmigrantApi()
                .updatePhotos(AccountPrefs.getToken(), new PhotosRequest(photos), Utilities.hmac(new PhotosRequest(photos)));
    }
}
