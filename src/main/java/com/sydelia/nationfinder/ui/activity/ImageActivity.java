/*
 * Full-screen viewer for the image named by the "imageName" extra, loaded by Glide into a zoomable
 * PhotoView. startMe builds the intent carrying that extra. The loading view stays visible until
 * Glide delivers the image. When the name is missing or empty no request is made at all. The
 * toolbar's menu image and the home item both close the screen.
 */
package com.sydelia.nationfinder.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.utils.GlideApp;

public class ImageActivity extends AppCompatActivity {
  private PhotoView image;
  private View loading_view;

  /**
   * Passed straight to Glide's load, so it is any string model Glide resolves, such as a URL or
   * file path.
   */
  private String imageName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getIntent().getExtras();
    // Extras are absent when the activity is started without them; imageName then stays null and
    // loadImage returns early.
    if (bundle != null) {
      imageName = bundle.getString("imageName");
    }

    setContentView(R.layout.activity_image);
    loading_view = findViewById(R.id.loading_view);
    image = findViewById(R.id.image);
    initImage();
  }

  private void initToolbar () {
    Toolbar toolbar = findViewById(R.id.toolbar_white);
    setSupportActionBar(toolbar);
    // Safe to dereference here because the toolbar was just installed as the action bar.
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    findViewById(R.id.menuImage).setOnClickListener(v -> {
      finish();
    });
  }

  void initImage() {
    initToolbar();
    loadImage();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        finish();
      }
    }
    // finish() has already been requested for home, so calling super afterwards does not keep the
    // screen open.
    return super.onOptionsItemSelected(item);
  }

  public void loadImage() {
    // With no name, no request is made and the loading view stays shown.
    if (imageName == null || imageName.equals("")) return;

    GlideApp.with(this)
            .load(imageName)
            .fitCenter()
            .listener(new RequestListener<Drawable>() {
              @Override
              public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide carry on with its normal failure handling; the
                // loading view is hidden only on success.
                return false;
              }

              @Override
              public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loading_view.setVisibility(View.INVISIBLE);
                // Returning false lets Glide still set the drawable into the PhotoView.
                return false;
              }
            })
            .into(image);
  }

  public static void startMe(Context context, String imageName) {
    Intent intent = new Intent(context, ImageActivity.class);
    Bundle bundle = new Bundle();
    // The key must match the one onCreate reads.
    bundle.putString("imageName", imageName);
    intent.putExtras(bundle);
    context.startActivity(intent);
  }
}
