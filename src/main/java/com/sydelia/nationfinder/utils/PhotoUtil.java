package com.sydelia.nationfinder.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class PhotoUtil {

    /**
     * A content Uri for a new picture file in the app's files directory. res/xml/file_paths.xml
     * maps the root "." to "/", so the Uri's path ("/./data/.../IMG_1.jpg") is the file's own path,
     * which is what UploadUtils.getRealPathFromUri returns for it.
     */
    public static Uri generateFileUri(Context context) {
        File file = new File(context.getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        return FileProvider.getUriForFile(context, "com.sydelia.nationfinder.fileprovider", file);
    }
}
