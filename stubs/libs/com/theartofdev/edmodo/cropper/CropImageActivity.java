// Stand-in for com.theartofdev.edmodo:android-image-cropper's CropImageActivity: shows the source cropped to the
// requested aspect ratio (centre crop) and, on "Crop", writes it as a JPEG to the cache dir and returns its file:// Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            cropped = crop(load(getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE)), getIntent().getIntArrayExtra(CropImage.EXTRA_ASPECT));
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(cropped);
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button button = new Button(this);
        button.setText("Crop");
        button.setOnClickListener(v -> save());
        layout.addView(button);
        setContentView(layout);
    }

    private Bitmap load(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) options.inSampleSize *= 2;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) throw new IOException("Failed to decode image: " + uri);
            return bitmap;
        }
    }

    private static Bitmap crop(Bitmap bitmap, int[] aspect) {
        // With no aspect the whole decoded picture is returned, since there is no crop window to
        // drag as there is in the library.
        if (aspect == null) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cw = Math.min(w, h * aspect[0] / aspect[1]), ch = Math.min(h, w * aspect[1] / aspect[0]);
        return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private void save() {
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            finishWith(RESULT_OK, Uri.fromFile(file), null);
        } catch (IOException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    private void finishWith(int resultCode, Uri uri, Exception error) {
        setResult(resultCode, new Intent().putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(uri, error)));
        finish();
    }
}
