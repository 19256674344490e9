/*
 * Screen for writing a post with an optional photo. A photo comes from the gallery, the camera or
 * the cropper, and each result lands in onActivityResult, which stores it in imageUri and shows a
 * thumbnail. The post button sends the text and that image's file path through the presenter. On
 * success, the first image of the returned post is handed to UploadService and the post id goes
 * back to the caller as the activity result. On failure, a dialog leads out of the screen.
 */
package com.sydelia.nationfinder.posts.create;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.firetrap.permissionhelper.action.OnGrantAction;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.upload.UploadService;
import com.sydelia.nationfinder.upload.UploadUtils;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.GlideApp;
import com.sydelia.nationfinder.utils.PhotoUtil;
import com.theartofdev.edmodo.cropper.CropImage;

public class CreatePostActivity extends BaseActivity implements CreatePost.View {
    public static String TAG = "CreatePostActivity";
    /**
     * Request code the starting fragment sees in onActivityResult; with RESULT_OK, the data holds
     * the new post id under CREATED_ID.
     */
    public static final int REQUEST_CODE = 23;
    public static final String CREATED_ID = "CREATED_ID";

    private EditText postText;
    /**
     * Current attachment, where null means no image. It is set by cameraStart before capture, by a
     * gallery pick or by a crop result, and cleared by deleteAttachedImage.
     */
    private Uri imageUri;
    private View attachedImageView;
    private ImageView attachedImage;
    private CreatePost.Presenter presenter;

    /**
     * Request codes for the camera and gallery intents; they share one switch with the cropper's
     * request code in onActivityResult.
     */
    private final int ACTION_TAKE_PHOTO = 0;
    private final int ACTION_PICK_PHOTO = 1;

    /**
     * The presenter is built with this activity as its view before onCreate runs, and onDestroy
     * unbinds it.
     */
    public CreatePostActivity() {
        presenter = new CreatePostPresenter(this, new CreatePostModel());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        View cropButton = findViewById(R.id.crop_button);
        postText = findViewById(R.id.post_edit_text);
        attachedImageView = findViewById(R.id.attached_image_layout);
        attachedImage = findViewById(R.id.attached_image);
        ImageView userAvatar = findViewById(R.id.user_image_avatar);

        findViewById(R.id.delete_attached_image).setOnClickListener(i -> deleteAttachedImage());
        findViewById(R.id.add_photo_layout).setOnClickListener(i -> addPhoto());

        GlideApp.with(this).load(AccountPrefs.getAvatar()).circleCrop().override(200, 200).into(userAvatar);

        // Crops the current attachment; when the crop result returns, the cropped image's URI
        // replaces imageUri.
        cropButton.setOnClickListener(i -> CropImage.activity(imageUri).start(this));
        findViewById(R.id.postLayout).setOnClickListener(v -> createPost());
        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());
    }

    private void deleteAttachedImage() {
        imageUri = null;
        // INVISIBLE hides the thumbnail but keeps its space in the layout.
        attachedImageView.setVisibility(View.INVISIBLE);
    }


    private void addPhoto() {
        if (checkMediaPermissions()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.add_photo_title)
                    .typeface(Typeface.create("branding_bold", Typeface.BOLD), Typeface.create("branding_normal", Typeface.NORMAL))
                    .items(R.array.gallery_or_camera)
                    .itemsCallback((dialog, itemView, which, text) -> {
                        // item 0 is the gallery, item 1 the camera
                        if (which == 0) {
                            mediaStart();
                        } else if (which == 1) {
                            cameraStart();
                        }

                    })
                    .show();
        } else {
            // The callback reruns addPhoto, which checks both storage permissions again before it
            // shows the source dialog.
            requestPermissions(new OnGrantAction() {
                @Override
                public void call(int requestCode) {
                    addPhoto();
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    void createPost() {
        // Blank or whitespace-only text is ignored, but the text sent is the untrimmed original,
        // so "  hi " goes out with its spaces.
        if (!TextUtils.isEmpty(postText.getText().toString().trim())) {
            presenter.createPost(postText.getText().toString(), UploadUtils.getRealPathFromUri(imageUri));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPostCreated(PostItem item) {
        if (item.getImage() != null && item.getImage().length != 0) {
            // Only the first image of the returned post is passed on, together with the new post
            // id.
            UploadService.uploadToFeed(this, item.getImage()[0], item.getId());
        }
        Intent intent = new Intent();
        intent.putExtra(CREATED_ID, item.getId());
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onError() {
        // The dialog can't be cancelled; OK leaves the screen through onBackPressed.
        new MaterialDialog.Builder(this)
                .title(R.string.error_create_post)
                .positiveText(R.string.ok_button)
                .onPositive((d, e) -> onBackPressed())
                .cancelable(false)
                .show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is dropped before the switch.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // A gallery pick stores the returned URI and, having no break, falls through to show
            // it. A camera capture needs no assignment, because cameraStart already set imageUri
            // to the output file.
            case ACTION_PICK_PHOTO:
                imageUri = data.getData();
            case ACTION_TAKE_PHOTO:
                onImageAdded();
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                imageUri = result.getUri();
                onImageAdded();
        }
    }

    private void cameraStart() {
        // The camera writes the photo to this URI, so it is stored before launch and reused for
        // the thumbnail when the result comes back.
        imageUri = PhotoUtil.generateFileUri(this);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, ACTION_TAKE_PHOTO);
    }

    private void mediaStart() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ACTION_PICK_PHOTO);
    }


    /**
     * Shows imageUri as a 200x200 center-cropped thumbnail and makes the attachment layout
     * visible.
     */
    public void onImageAdded() {
        GlideApp.with(this)
                .load(imageUri)
                .centerCrop()
                .override(200, 200)
                .into(attachedImage);
        attachedImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unbind();
    }

    public static void startMeForResult(Fragment fragment) {
        // Started from a fragment, so that fragment's onActivityResult receives REQUEST_CODE and
        // the CREATED_ID extra.
        fragment.startActivityForResult(new Intent(fragment.getContext(), CreatePostActivity.class), REQUEST_CODE);
    }

    @Override
    public boolean canShowNotification() {
        return true;
    }
}
