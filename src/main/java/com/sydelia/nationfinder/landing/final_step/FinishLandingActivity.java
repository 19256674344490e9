/*
 * Final landing step where the user picks a gender and supplies an avatar photo from the gallery
 * or the camera. Gender taps are saved to preferences at once. The avatar path is saved when a
 * photo comes back in onActivityResult and is shown through onPhotoLoaded. chooseAvatar first
 * makes sure the storage permissions are held, asking for them and retrying if not, then offers
 * the two sources. Continue needs either a new photo uri or a stored avatar; without one the
 * add-photo area shakes, otherwise the interests step opens.
 */
package com.sydelia.nationfinder.landing.final_step;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firetrap.permissionhelper.action.OnGrantAction;
import com.firetrap.permissionhelper.helper.PermissionHelper;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.landing.interests.InterestsLandingActivity;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.upload.UploadUtils;
import com.sydelia.nationfinder.utils.GlideApp;
import com.sydelia.nationfinder.utils.PhotoUtil;
import com.sydelia.nationfinder.utils.SharedPrefer;
import com.sydelia.nationfinder.utils.view.ContinueButtonView;
import com.theartofdev.edmodo.cropper.CropImage;

public class FinishLandingActivity extends BaseActivity {
    private ContinueButtonView continueButtonView;
    private ImageView avatarImage;
    private View maleText;
    private View femaleText;
    private View addPhotoLayout;
    private View maleBg;
    private View femaleBg;
    /**
     * Uri of the newest photo: the camera's output file while capturing, or the picked gallery
     * image. It is null when no new photo was taken here, and then the stored avatar path is used
     * instead.
     */
    private Uri cameraUri;
    private PermissionHelper.PermissionBuilder permissionHelper;

    /**
     * Request codes that tell camera results apart from gallery results in onActivityResult.
     */
    private final int ACTION_TAKE_PHOTO = 0;
    private final int ACTION_PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finish_landing);

        continueButtonView = findViewById(R.id.continue_button);
        View male_layout = findViewById(R.id.male_layout);
        View female_layout = findViewById(R.id.female_layout);
        maleText = findViewById(R.id.male_text);
        femaleText = findViewById(R.id.female_text);
        addPhotoLayout = findViewById(R.id.add_photo_layout);
        maleBg = findViewById(R.id.male_bg);
        femaleBg = findViewById(R.id.female_bg);
        avatarImage = findViewById(R.id.avatar_image);
        // A screen recreated while the camera was open gets back the uri the photo is written to.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }

        // Each gender tap activates its own text and background and deactivates the other pair, so
        // exactly one stays highlighted.
        male_layout.setOnClickListener(v -> {
            maleText.setActivated(true);
            femaleText.setActivated(false);

            maleBg.setActivated(true);
            femaleBg.setActivated(false);

            // Saved at once, so leaving by back still keeps the chosen gender.
            SharedPrefer.setGender("male");
        });

        female_layout.setOnClickListener(v -> {
            maleText.setActivated(false);
            femaleText.setActivated(true);

            femaleBg.setActivated(true);
            maleBg.setActivated(false);

            SharedPrefer.setGender("female");
        });

        // Restores the saved choice; any value but female, including nothing saved, shows male as
        // selected without writing it to preferences.
        if ("female".equals(SharedPrefer.getGender())) {
            maleText.setActivated(false);
            femaleText.setActivated(true);

            femaleBg.setActivated(true);
            maleBg.setActivated(false);
        } else {
            maleText.setActivated(true);
            femaleText.setActivated(false);

            maleBg.setActivated(true);
            femaleBg.setActivated(false);
        }

        avatarImage.setOnClickListener(view -> chooseAvatar());

        addPhotoLayout.setOnClickListener(view -> chooseAvatar());

        findViewById(R.id.continue_layout).setOnClickListener(v -> {
            // Example: with no new photo and a saved avatar path, continue keeps that path; with a
            // new uri, the uri's file path replaces it. Only when both are missing does it shake
            // instead of moving on.
            if (cameraUri == null && TextUtils.isEmpty(SharedPrefer.getAvatar())) {
                addPhotoLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim));
            } else {
                SharedPrefer.setAvatar(cameraUri == null ? SharedPrefer.getAvatar() : UploadUtils.getRealPathFromUri(cameraUri));
                InterestsLandingActivity.startMe(this);
            }
        });

        findViewById(R.id.menuLayout).setOnClickListener(v -> finish());

        // Shows any stored avatar. The listener switches between the image and the add-photo
        // prompt and enables continue only when the image loads. Returning false lets Glide set
        // the image or the error on the view as usual.
        GlideApp
                .with(this)
                .load(SharedPrefer.getAvatar())
                .circleCrop()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                        addPhotoLayout.setVisibility(View.VISIBLE);
                        avatarImage.setVisibility(View.GONE);
                        continueButtonView.setEnabled(false);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        addPhotoLayout.setVisibility(View.GONE);
                        avatarImage.setVisibility(View.VISIBLE);
                        continueButtonView.setEnabled(true);
                        return false;
                    }
                })
                .into(avatarImage);
    }

    private void cameraStart() {
        // Kept in a field, and in the saved state, because a capture result given EXTRA_OUTPUT may
        // carry no uri; the result handler reads it back from here.
        cameraUri = PhotoUtil.generateFileUri(this);
        // With EXTRA_OUTPUT set, the camera app writes the full photo to that uri instead of
        // returning a thumbnail in the result.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    private void mediaStart() {
        // Asks for one image from the shared media store; its content uri comes back as the result
        // intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ACTION_PICK_PHOTO);
    }

    private void chooseAvatar() {
        // If the permissions are missing they are requested, and the grant callback runs this
        // method again so the chooser opens without a second tap.
        if(checkMediaPermissions()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.select_avatar_title)
                    .typeface(Typeface.create("branding_bold", Typeface.BOLD), Typeface.create("branding_normal", Typeface.NORMAL))
                    .items(R.array.gallery_or_camera)
                    .itemsCallback((dialog, itemView, which, text) -> {
                        // Positions follow the gallery_or_camera array: 0 opens the gallery and 1
                        // opens the camera.
                        switch (which) {
                            case 0:
                                mediaStart();
                                break;
                            case 1: {
                                cameraStart();
                                break;
                            }
                        }
                    })
                    .show();
        } else {
            requestPermissions(new OnGrantAction() {
                @Override
                public void call(int permRequestCode) {
                    chooseAvatar();
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch writes the photo's file path to preferences first and then shows it, so the
        // stored avatar already matches the image on screen.
        switch (requestCode) {
            case ACTION_TAKE_PHOTO: {
                if (resultCode == RESULT_OK) {
                    // Reads the file the camera wrote to the uri made in cameraStart. On cancel
                    // the uri is cleared so continue falls back to the stored avatar.
                    SharedPrefer.setAvatar(UploadUtils.getRealPathFromUri(cameraUri));
                    onPhotoLoaded(cameraUri);
                } else {
                    cameraUri = null;
                }
                break;
            }
            case ACTION_PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The picked uri is stored in cameraUri too, so continue treats it like a new
                    // camera photo.
                    cameraUri = data.getData();

                    SharedPrefer.setAvatar(UploadUtils.getRealPathFromUri(cameraUri));
                    onPhotoLoaded(cameraUri);
                }
                break;
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                SharedPrefer.setAvatar(UploadUtils.getRealPathFromUri(resultUri));
                onPhotoLoaded(resultUri);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onPhotoLoaded(Uri uri) {
        // Sets the prompt, image and button state directly rather than through a load listener, so
        // continue is enabled even before the image finishes loading.
        GlideApp
                .with(this)
                .load(uri)
                .circleCrop()
                .into(avatarImage);

        addPhotoLayout.setVisibility(View.GONE);
        avatarImage.setVisibility(View.VISIBLE);
        continueButtonView.setEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
