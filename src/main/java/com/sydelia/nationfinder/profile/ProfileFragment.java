/*
 * Shows one account's profile: its details, avatar, a three-column grid of gallery photos and a
 * paged feed of posts, with subclasses choosing the account, title, edit mode and social controls.
 * User actions are forwarded to a presenter created with the fragment. The fragment receives
 * results through the Profile.View callbacks, such as onProfileLoaded, onPostsLoaded and
 * onPhotosLoaded, and redraws from them. Picking an image spans several calls: a click sets
 * currentPosition, selectImage checks permissions and opens a gallery-or-camera dialog, and
 * onActivityResult hands the image to handleCutImage. Field edits go to child activities started
 * for result and come back as presenter setters. Saving ends in onProfileSaved, which starts the
 * avatar and photo uploads.
 */
package com.sydelia.nationfinder.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firetrap.permissionhelper.action.OnGrantAction;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.chat.ChatActivity;
import com.sydelia.nationfinder.chooser.city.CitySelectionActivity;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.model.item.PhotoItem;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.posts.feed.LoadMoreScrollListener;
import com.sydelia.nationfinder.posts.feed.PostViewHolder;
import com.sydelia.nationfinder.posts.feed.PostsAdapter;
import com.sydelia.nationfinder.posts.single.PostActivity;
import com.sydelia.nationfinder.profile.edit.AboutEditActivity;
import com.sydelia.nationfinder.profile.edit.InterestsEditActivity;
import com.sydelia.nationfinder.profile.edit.LanguageEditActivity;
import com.sydelia.nationfinder.profile.edit.NameEditActivity;
import com.sydelia.nationfinder.profile.ui.ProfileInfoView;
import com.sydelia.nationfinder.profile.ui.ProfileSocialView;
import com.sydelia.nationfinder.ui.fragment.BaseFragment;
import com.sydelia.nationfinder.upload.UploadService;
import com.sydelia.nationfinder.upload.UploadUtils;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.GlideApp;
import com.sydelia.nationfinder.utils.InterestsUtil;
import com.sydelia.nationfinder.utils.PhotoUtil;
import com.sydelia.nationfinder.utils.TimeUtils;
import com.sydelia.nationfinder.utils.view.ProgressDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Subclasses supply the four abstract hooks. isEditable is read in onViewCreated, in the image
 * adapter's constructor and on every onProfileLoaded, so a value that changed during the view's
 * life would leave listeners and visibility out of step.
 */
public abstract class ProfileFragment extends BaseFragment implements Profile.View {

    /**
     * Request codes for the gallery and camera. They share the onActivityResult switch with the
     * city and edit-activity codes as case labels, so any duplicate value would fail to compile.
     */
    private final int ACTION_TAKE_PHOTO = 0;
    private final int ACTION_PICK_PHOTO = 1;

    // Special values of currentPosition: a new gallery photo or the avatar
    private final int ADD_POSITION = -1;
    /**
     * Besides marking the avatar, this is the starting value and the fallback when restoring
     * state, so an image with no recorded target goes to the avatar.
     */
    private final int PROFILE_POSITION = -2;

    /**
     * Passed to CitySelectionActivity so that onActivityResult can tell a current-city result from
     * a birth-city result, since both come back with the same extra.
     */
    private final int REQUEST_CODE_LIVES = 5;
    private final int REQUEST_CODE_BORN = 6;

    /**
     * Filled in before the camera starts, and read back when the result arrives. With EXTRA_OUTPUT
     * the camera writes to this URI, so the result intent is not used for the image. It is kept in
     * the saved state with currentPosition, as the screen may be recreated while the camera is open.
     */
    private Uri cameraUri;

    /**
     * The avatar picked during this session. While it is non-null, onProfileLoaded skips loading
     * the stored avatar, so a profile reload after follow or unfollow does not replace the picked
     * image. onProfileSaved uploads it.
     */
    private Uri cutUri;

    /**
     * Set by each image click handler just before the picker opens, and read by handleCutImage
     * when the image comes back. Values of zero or more are slot indices in the photo adapter.
     */
    private int currentPosition = PROFILE_POSITION;

    /**
     * A gallery photo that came back before the photos were loaded, as it does when the screen was
     * recreated meanwhile. onPhotosLoaded places it.
     */
    private Uri pendingPhotoUri;
    /**
     * Becomes true only in onPhotosLoaded. Until then, handleCutImage holds gallery images in
     * pendingPhotoUri instead of touching an adapter that has no images yet.
     */
    private boolean photosLoaded;

    /**
     * Created in onViewCreated rather than in a field initializer because it needs isEditable(),
     * which a subclass answers.
     */
    private ProfileImagesAdapter imagesAdapter;

    /**
     * Built with this fragment as its view, so its callbacks arrive as the Profile.View methods
     * below. It is unbound in onDestroy.
     */
    private Profile.Presenter presenter = new ProfilePresenter(this, new ProfileModel());

    /**
     * Filled with the follower count on each onProfileLoaded, so a reload after follow or unfollow
     * refreshes it.
     */
    private TextView followersCountText;

    private TextView title;
    private ImageView avatarImage;
    private ProfileInfoView ageInfoView;
    private ProfileInfoView genderInfoView;
    private ProfileInfoView languageInfoView;
    private ProfileInfoView livesInfoView;
    private ProfileInfoView cameInfoView;
    private ProfileInfoView interestsInfoView;
    private ProfileInfoView profileName;
    private ProfileInfoView textAbout;
    private ProfileSocialView profileSocialView;

    private View layoutApply;
    private View loadMorePhotosButton;
    private AVLoadingIndicatorView loadingView;
    /**
     * Shown only while the friendship state is "invite_in".
     */
    private View inviteNotificationLayout;

    /**
     * The posts adapter is built in the constructor with a listener that turns each post action
     * into a presenter call or a PostActivity launch.
     */
    private PostsAdapter adapter;
    /**
     * Created in onViewCreated around the feed's layout manager. onPostsLoaded clears its loading
     * flag so that the next page can be requested.
     */
    private LoadMoreScrollListener loadMoreScrollListener;

    public ProfileFragment() {
        adapter = new PostsAdapter(new PostViewHolder.PostListener() {

            @Override
            public void onAccountClick(AccountItem account) {
            }

            @Override
            public void onClickPost(PostItem post) {
                // Opening a post and opening its comments both go to PostActivity with the post
                // id. Only the final flag differs: false here, and true from the comments control.
                PostActivity.startMe(getContext(), post.getId(), false);
            }

            @Override
            public void onCommentsClick(PostItem post) {
                PostActivity.startMe(getContext(), post.getId(), true);
            }

            @Override
            public void onLikePost(String id) {
                // Like, dislike, appreciate and disappreciate are sent to the presenter. A failure
                // comes back through the matching onPost...Error callback with the post id.
                presenter.likePost(id);
            }

            @Override
            public void onDislikePost(String id) {
                presenter.dislikePost(id);
            }

            @Override
            public void onDeleteClicked(String postId) {
                // Deleting and hiding both end in adapter.removePost when the presenter reports
                // success through onPostDeleted or onPostHidden.
                presenter.deletePost(postId);
            }

            @Override
            public void onHideClicked(String postId) {
                presenter.hide(postId);
            }

            @Override
            public void onShareClick(String id) {
                presenter.sharePost(id);
            }

            @Override
            public void onAppreciatePost(String id) {
                presenter.appreciatePost(id);
            }

            @Override
            public void onDisappreciatePost(String id) {
                presenter.disappreciatePost(id);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the picker state written in onSaveInstanceState, so a camera result that
        // arrives after the screen was recreated still finds its output file and its target.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
            currentPosition = savedInstanceState.getInt("currentPosition", PROFILE_POSITION);
        }

        // Tapping a photo records its slot, and tapping add records ADD_POSITION. The value picked
        // in the dialog then tells handleCutImage whether to replace or append. Both paths pass
        // false, so the dialog shows the photo title rather than the avatar title.
        imagesAdapter = new ProfileImagesAdapter(isEditable(), new ProfileImagesAdapter.ImageListener() {
            @Override
            public void onClickImage(int position) {
                currentPosition = position;
                selectImage(false);
            }

            @Override
            public void onAddPhoto() {
                currentPosition = ADD_POSITION;
                selectImage(false);
            }
        });

        loadMorePhotosButton = view.findViewById(R.id.load_more_button);

        followersCountText = view.findViewById(R.id.followers_text);

        RecyclerView feedRecyclerView = view.findViewById(R.id.profile_feed);
        layoutApply = view.findViewById(R.id.layout_apply);
        View applyButton = view.findViewById(R.id.apply);
        inviteNotificationLayout = view.findViewById(R.id.invite_notification);
        profileSocialView = view.findViewById(R.id.profile_social_view);

        // Hides the social row at once. onProfileLoaded hides it again when the flag is off,
        // instead of attaching a listener.
        if (!isSocialEnabled()) {
            profileSocialView.setVisibility(View.GONE);
        }

        LinearLayoutManager feedLayoutManager = new LinearLayoutManager(getContext());
        // The scroll listener reports the index of the first missing post and how many to fetch.
        // These go straight to loadPosts for the account shown.
        loadMoreScrollListener = new LoadMoreScrollListener(feedLayoutManager, (first, count) -> {
            presenter.loadPosts(getAccountId(), first, count);
        });

        feedRecyclerView.setLayoutManager(feedLayoutManager);
        feedRecyclerView.setAdapter(adapter);
        feedRecyclerView.addOnScrollListener(loadMoreScrollListener);
        // With nested scrolling off, the outer scrolling layout moves the feed as a whole instead
        // of the feed scrolling on its own.
        feedRecyclerView.setNestedScrollingEnabled(false);

        profileName = view.findViewById(R.id.profile_name);
        textAbout = view.findViewById(R.id.profile_about);
        avatarImage = view.findViewById(R.id.avatar_image);
        ageInfoView = view.findViewById(R.id.info_age);
        genderInfoView = view.findViewById(R.id.info_gender);

        // INVISIBLE rather than GONE keeps the button's space in the layout when the profile is
        // read-only.
        applyButton.setVisibility(isEditable() ? View.VISIBLE : View.INVISIBLE);

        // The avatar, gender and apply listeners are attached only in edit mode. The other field
        // editors are attached later, in onProfileLoaded, because they need the loaded values.
        if (isEditable()) {

            avatarImage.setOnClickListener(v -> {
                currentPosition = PROFILE_POSITION;
                selectImage(true);
            });

            genderInfoView.setOnClickListener(v -> {
                // List position 0 maps to "male" and any other position to "female". Tapping the
                // second item sends "female".
                new MaterialDialog.Builder(v.getContext())
                        .title(R.string.sex)
                        .typeface(Typeface.create("branding_bold", Typeface.BOLD), Typeface.create("branding_normal", Typeface.NORMAL))
                        .items(getString(R.string.male), getString(R.string.female))
                        .itemsCallback((dialog, itemView, position, text) -> presenter.setGender(position == 0 ? "male" : "female"))
                        .show();
            });

            // onProfileSaveProgress, onProfileSaved and onProfileFailed are the view's side of
            // this save. The last two dismiss the progress dialog that the first one shows.
            applyButton.setOnClickListener(v -> presenter.saveProfile());
        }

        languageInfoView = view.findViewById(R.id.info_languages);
        livesInfoView = view.findViewById(R.id.info_lives);
        cameInfoView = view.findViewById(R.id.info_came);
        interestsInfoView = view.findViewById(R.id.info_interests);

        RecyclerView photoRecyclerView = view.findViewById(R.id.photo_list);

        photoRecyclerView.setNestedScrollingEnabled(false);

        photoRecyclerView.setAdapter(imagesAdapter);

        // Three photos per row, using the same image adapter that onPhotosLoaded fills.
        photoRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // Each click reveals one more block of photos. The button hides once the adapter reports
        // that no more blocks remain.
        loadMorePhotosButton.setOnClickListener(v -> {
            imagesAdapter.increaseBlock();
            loadMorePhotosButton.setVisibility(imagesAdapter.canLoadMore() ? View.VISIBLE : View.GONE);
        });

        loadingView = view.findViewById(R.id.loading_view);

        title = view.findViewById(R.id.text_white);

        // This title stays for editable profiles. For read-only ones, onProfileLoaded replaces it
        // with the account's name.
        title.setText(getTitle());

        View back = view.findViewById(R.id.back_button);

        // Back finishes the whole host activity rather than popping a fragment, and does nothing
        // if the fragment is detached.
        back.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        // The spinner replaces the avatar until the avatar image load in onProfileLoaded or
        // onPhotoLoaded ends.
        showLoadingState();

        presenter.loadProfile(getAccountId());
        // The first page of the feed is 10 posts starting at index 0. Later pages come from the
        // scroll listener.
        presenter.loadPosts(getAccountId(), 0, 10);

    }

    /**
     * Shows the spinner and hides the avatar. hideLoadingState reverses both.
     */
    private void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        avatarImage.setVisibility(View.GONE);
    }

    /**
     * Called from the Glide listener on both failure and success, so a missing avatar still ends
     * the spinner, and the placeholder shows instead.
     */
    private void hideLoadingState() {
        loadingView.setVisibility(View.GONE);
        avatarImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProfileSaveProgress() {
        ProgressDialog.showDialog(getFragmentManager());
    }

    @Override
    public void onProfileLoaded(ProfileItem profileItem) {
        // On a read-only profile, the name moves into the title and the name row is hidden. In
        // edit mode, the row shows the name so that it can be tapped to edit.
        if (!isEditable()) {
            title.setText(profileItem.getName());
            profileName.setVisibility(View.GONE);
        } else {
            profileName.setValue(profileItem.getName());
            profileName.setVisibility(View.VISIBLE);
        }
        livesInfoView.setValue(profileItem.getCurrentCity().getName_country());
        cameInfoView.setValue(profileItem.getBornCity().getName_country());

        // TextUtils.isEmpty treats null and "" alike, so an absent about text hides the row.
        if (TextUtils.isEmpty(profileItem.getAboutme())) {
            textAbout.setVisibility(View.GONE);
        } else {
            textAbout.setValue(profileItem.getAboutme());
            textAbout.setVisibility(View.VISIBLE);
        }

        followersCountText.setText(getString(R.string.profile_followers, profileItem.getTotal__followers()));

        profileSocialView.setConnectionState(profileItem.getFriendship_state());
        profileSocialView.setFollowExist(profileItem.isFollowing());
        // The invite id is passed on only when present, and the value from an earlier load is left
        // as it was.
        if (profileItem.getInviteId() != null)
            profileSocialView.setInviteId(profileItem.getInviteId());

        // The literal is on the left of equals, so a null friendship state just hides the banner.
        inviteNotificationLayout.setVisibility("invite_in".equals(profileItem.getFriendship_state()) ? View.VISIBLE : View.GONE);

        // The birth date is converted to a Calendar once. Its millis feed readableAge, and its
        // year, month and day seed the date picker that the age listener below captures.
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(profileItem.getBirth());

        ageInfoView.setValue(TimeUtils.readableAge(calendar.getTimeInMillis()));

        genderInfoView.setValue(profileItem.getSex());

        // Languages are joined by name in list order, and interests are joined by InterestsUtil.
        languageInfoView.setValue(generateLanguagesText(profileItem.getLanguages()));
        interestsInfoView.setValue(InterestsUtil.generateTextFromInterests(profileItem.getHabits()));

        // Every social action targets the account shown. The chat also gets the loaded profile
        // item, and a confirm passes the request id that the social view holds.
        if (isSocialEnabled()) {
            profileSocialView.setListener(new ProfileSocialView.Listener() {
                @Override
                public void onAddFriendClick() {
                    presenter.sendInvite(getAccountId());
                }

                @Override
                public void onFollowClick() {
                    presenter.follow(getAccountId());
                }

                @Override
                public void onSendMessageClick() {
                    ChatActivity.startMe(getContext(), getAccountId(), profileItem);
                }

                @Override
                public void onUnfollowClick() {
                    presenter.unfollow(getAccountId());
                }

                @Override
                public void onRemoveFriendClick() {
                    presenter.deleteFriend(getAccountId());
                }

                @Override
                public void onConfirmRequestClick(String requestId) {
                    presenter.confirmRequest(requestId);
                }
            });
        } else {
            profileSocialView.setVisibility(View.GONE);
        }

        // Skipped while a newly picked avatar is pending, so a reload does not overwrite it with
        // the stored one.
        if (cutUri == null) {

            GlideApp.with(this)
                    .load(profileItem.getAvatar())
                    .circleCrop()
                    .override(200, 200)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            hideLoadingState();
                            // Returning false lets Glide go on to update the target itself, so the
                            // listener only ends the loading state.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            hideLoadingState();
                            return false;
                        }
                    })
                    .placeholder(R.drawable.ic_profile_no_avatar)
                    .into(avatarImage);
        }


        // All eight rows take the same edit flag on every load.
        interestsInfoView.setEditable(isEditable());
        languageInfoView.setEditable(isEditable());
        textAbout.setEditable(isEditable());
        livesInfoView.setEditable(isEditable());
        cameInfoView.setEditable(isEditable());
        genderInfoView.setEditable(isEditable());
        profileName.setEditable(isEditable());
        ageInfoView.setEditable(isEditable());

        // These listeners are set again on each load and capture this profileItem, so each editor
        // opens with the most recently loaded value.
        if (isEditable()){

            interestsInfoView.setOnClickListener(v -> {
                InterestsEditActivity.startMeForResult(ProfileFragment.this, profileItem.getHabits());
            });

            languageInfoView.setOnClickListener(v -> {
                LanguageEditActivity.startMeForResult(ProfileFragment.this, profileItem.getLanguages());
            });

            textAbout.setOnClickListener(v -> {
                AboutEditActivity.startMeForResult(ProfileFragment.this, profileItem.getAboutme());
            });

            livesInfoView.setOnClickListener(v -> {
                // Each city picker gets the current city id to preselect, a prompt, and its own
                // request code. onActivityResult reads the chosen id from "CITY_ID_EXTRA".
                CitySelectionActivity.startMeForResult(ProfileFragment.this, profileItem.getCurrentCity().getId(), getString(R.string.landing_current_city_to_stay), REQUEST_CODE_LIVES);
            });

            cameInfoView.setOnClickListener(v -> {
                CitySelectionActivity.startMeForResult(ProfileFragment.this, profileItem.getBornCity().getId(), getString(R.string.landing_city_of_birth), REQUEST_CODE_BORN);
            });

            profileName.setOnClickListener(v -> {
                NameEditActivity.startMeForResult(ProfileFragment.this, profileItem.getName());
            });

            // The picker starts at the stored birth date. Its month is zero-based like
            // Calendar.MONTH, so a picked month of 0 means January in both. Calendar.set keeps the
            // current time of day, and only year, month and day change before the millis go to
            // setBirth.
            ageInfoView.setOnClickListener(v -> {
                new SpinnerDatePickerDialogBuilder()
                        .context(getContext())
                        .callback((picker, year, monthOfYear, dayOfMonth) -> {
                                    Calendar birthDate = Calendar.getInstance();
                                    birthDate.set(year, monthOfYear, dayOfMonth);
                                    presenter.setBirth(birthDate.getTimeInMillis());
                                }
                        )
                        .year(calendar.get(Calendar.YEAR))
                        .monthOfYear(calendar.get(Calendar.MONTH))
                        .dayOfMonth(calendar.get(Calendar.DAY_OF_MONTH))
                        .build()
                        .show();
            });

        }





    }

    @Override
    public void onPostsLoaded(int first, List<PostItem> posts) {
        // first is the index where the page starts in the feed. Clearing the loading flag
        // afterwards lets the scroll listener ask for the next page.
        adapter.update(first, posts);
        loadMoreScrollListener.setLoading(false);
    }

    @Override
    public void onPostUpdated(PostItem post) {
        adapter.onPostUpdated(post);
    }

    @Override
    public void onPostLikedError(String postId) {
        // The adapter is told which post's action failed, then the generic error is shown. The
        // dislike, appreciate and disappreciate errors below follow the same pattern.
        adapter.onPostLikedError(postId);
        onError("Server error");
    }

    @Override
    public void onPostDislikedError(String postId) {
        adapter.onPostDislikedError(postId);
        onError("Server error");
    }

    @Override
    public void onPostAppreciateError(String postId) {
        adapter.onPostAppreciateError(postId);
        onError("Server error");
    }

    @Override
    public void onPostDisappreciateError(String postId) {
        adapter.onPostDisappreciateError(postId);
        onError("Server error");
    }

    @Override
    public void onPostHidden(String postId) {
        // Hidden and deleted posts both leave the list by id, and no reload follows.
        adapter.removePost(postId);
    }

    @Override
    public void onPostDeleted(String postId) {
        adapter.removePost(postId);
    }

    @Override
    public void onPostDeletedError(Throwable e) {
        onError(e);
    }

    @Override
    public void onFriendRequestFailed(Throwable e) {
        onError(e);
    }

    @Override
    public void onFriendRequestSent() {
        // The social view moves straight to "invite_out" without reloading the profile. The other
        // handlers set "no_friend" after a removal and "friend" after a confirmation.
        profileSocialView.setConnectionState("invite_out");
    }

    @Override
    public void onFollowSuccess() {
        // The follow flag is updated at once, then the profile is requested again. Its
        // onProfileLoaded refreshes the follower count.
        profileSocialView.setFollowExist(true);
        presenter.loadProfile(getAccountId());
    }

    @Override
    public void onFollowFailed(Throwable e) {
        onError(e);
    }

    @Override
    public void onUnfollowSuccess() {
        profileSocialView.setFollowExist(false);
        presenter.loadProfile(getAccountId());
    }

    @Override
    public void onUnfollowFailed(Throwable e) {
        onError(e);
    }

    @Override
    public void onFriendDeleted() {
        profileSocialView.setConnectionState("no_friend");
    }

    @Override
    public void onPostShared() {
        Toast.makeText(getContext(), "Post shared!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPostShareError(Throwable e) {
        onError(e);
    }

    @Override
    public void onFriendDeleteFailed(Throwable e) {
        onError(e);
    }

    /**
     * Joins the language names with ", " between them and none after the last. For three items A,
     * B and C, this gives "A, B, C". An empty list gives "".
     */
    private String generateLanguagesText(List<LanguageItem> languages) {
        StringBuilder builder = new StringBuilder();

        for (LanguageItem item : languages) {
            builder.append(item.getName());

            if (languages.indexOf(item) != languages.size() - 1) {
                builder.append(", ");
            }
        }

        return builder.toString();
    }

    /**
     * A new output file URI is made for each shot and kept in cameraUri. The camera writes the
     * image there, and the ACTION_TAKE_PHOTO result reads it back.
     */
    private void cameraStart() {
        cameraUri = PhotoUtil.generateFileUri(getContext());
        Intent intentOpenCam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentOpenCam.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

        startActivityForResult(intentOpenCam, ACTION_TAKE_PHOTO);
    }

    /**
     * The gallery opens only when write storage permission is granted. Otherwise the tap does
     * nothing, because selectImage has already requested the permissions.
     */
    private void mediaStart() {
        if (ContextCompat
                .checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, ACTION_PICK_PHOTO);
        }
    }

    /**
     * Places a gallery image that arrived before the photos did, using the currentPosition still
     * stored, then clears it so it is placed only once.
     */
    @Override
    public void onPhotosLoaded(List<PhotoItem> images) {
        // The button is shown only while the adapter holds more than the first block. After each
        // click, the adapter decides again whether more blocks remain.
        imagesAdapter.setImages(images);
        loadMorePhotosButton.setVisibility(imagesAdapter.canLoadMore() ? View.VISIBLE : View.GONE);
        photosLoaded = true;
        if (pendingPhotoUri != null) {
            handleCutImage(pendingPhotoUri);
            pendingPhotoUri = null;
        }
    }

    /**
     * Shows a newly picked avatar from its local URI. The spinner is cleared only on success, and
     * a failed load changes nothing.
     */
    public void onPhotoLoaded(Uri url) {
        RequestListener<Drawable> callback = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loadingView.setVisibility(View.GONE);
                avatarImage.setVisibility(View.VISIBLE);
                return false;
            }
        };
        GlideApp.with(this)
                .load(url)
                .circleCrop()
                .listener(callback)
                .into(avatarImage);
    }


    @Override
    public void onProfileSaved() {

        // The progress dialog is dismissed first, so it also closes when the method returns early
        // below.
        ProgressDialog.dismissDialog(getFragmentManager());

        // The picked avatar is uploaded from its file path. The gallery is uploaded whenever the
        // adapter holds at least one image, so an empty grid sends nothing.
        if (cutUri != null) {
            UploadService.uploadToProfile(getContext(), UploadUtils.getRealPathFromUri(cutUri));
        }

        if (imagesAdapter.getImages().size() != 0) {
            UploadService.uploadToUserInfo(getContext(), imagesAdapter.getImages());
        }

        // The dialogs and animation below need an attached activity. The uploads above have
        // already started by this point.
        if (getActivity() == null) {
            return;
        }

        // With no avatar stored for the account, the user is asked to add one, and the saved
        // confirmation is not shown.
        if (AccountPrefs.getAvatar() == null) {
            new MaterialDialog.Builder(getContext())
                    .content(R.string.please_add_avatar)
                    .positiveText(R.string.ok_button)
                    .show();

            return;
        }

        // The confirmation layer is shown, fades, and is set INVISIBLE when the animation ends.
        layoutApply.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_animation);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutApply.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layoutApply.startAnimation(anim);
    }

    @Override
    public void onProfileFailed() {
        // Closes the save progress dialog before showing the error.
        ProgressDialog.dismissDialog(getFragmentManager());
        onError("Server error");
    }

    /**
     * Each missing-field check, from name through interests, shows the same generic message and
     * leaves the screen as it is.
     */
    @Override
    public void onNameEmpty() {
        onError("Server error");
    }

    @Override
    public void onLanguagesEmpty() {

        onError("Server error");
    }

    @Override
    public void onBornCityEmpty() {

        onError("Server error");
    }

    @Override
    public void onCurrentCityEmpty() {

        onError("Server error");
    }

    @Override
    public void onGenderEmpty() {

        onError("Server error");
    }

    @Override
    public void onBirthEmpty() {
        onError("Server error");

    }

    @Override
    public void onInterestsEmpty() {
        onError("Server error");
    }


    @Override
    public void onConfirmRequestError(Throwable e) {
        onError(e);
    }

    @Override
    public void onRequestConfirmed() {
        profileSocialView.setConnectionState("friend");
    }


    /**
     * If either storage permission is missing, the host activity requests both. On grant, the same
     * call runs again with the same flag, so the host must be a ProfileViewActivity. With
     * permissions granted, dialog position 0 opens the gallery and position 1 opens the camera.
     */
    private void selectImage(boolean isProfile) {
        if (!checkPermissions()) {

            ((ProfileViewActivity) getActivity()).requestPermissions(new OnGrantAction() {
                @Override
                public void call(int requestCode) {
                    selectImage(isProfile);
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);


        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                    .title(isProfile ? R.string.select_avatar_title : R.string.user_info_select_image_dialog_title)
                    .typeface(Typeface.create("branding_bold", Typeface.BOLD), Typeface.create("branding_normal", Typeface.NORMAL))
                    .items(R.array.gallery_or_camera)
                    .itemsCallback((dialog, itemView, position, text) -> {
                        switch (position) {
                            case 0:
                                mediaStart();
                                break;
                            case 1:
                                cameraStart();
                                break;
                        }
                    });

            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. A cancelled picker or editor changes nothing, and
        // super is still called for every result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTION_PICK_PHOTO:
                    // The gallery result carries the chosen image's content URI in the intent
                    // data. Like the camera image, it goes to handleCutImage, which routes it by
                    // currentPosition.
                    handleCutImage(data.getData());

                    break;
                case ACTION_TAKE_PHOTO:
                    handleCutImage(cameraUri);
                    break;
                case REQUEST_CODE_LIVES:
                    // Both city codes read the same extra and differ only in the presenter setter
                    // they call.
                    String livesCityId = data.getStringExtra("CITY_ID_EXTRA");

                    presenter.setLivesCity(livesCityId);

                    break;
                case REQUEST_CODE_BORN:
                    String cameCityId = data.getStringExtra("CITY_ID_EXTRA");

                    presenter.setComeCity(cameCityId);

                    break;
                // A missing list becomes an empty list, so the presenter never receives null here.
                case LanguageEditActivity.REQUEST_CODE:
                    ArrayList<String> langIds = data.getStringArrayListExtra("LANGUAGES_ID_EXTRA");

                    if (langIds == null) {
                        langIds = new ArrayList<>();
                    }

                    presenter.setLanguages(langIds);

                    break;

                case NameEditActivity.REQUEST_CODE:
                    // The name and about text are passed through as returned, including a null
                    // when the extra is absent.
                    presenter.setProfileName(data.getStringExtra("NAME_EXTRA"));

                    break;

                case AboutEditActivity.REQUEST_CODE:
                    presenter.setTextAbout(data.getStringExtra("ABOUT_EXTRA"));

                    break;

                case InterestsEditActivity.REQUEST_CODE:
                    ArrayList<String> interestIds = data.getStringArrayListExtra("INTERESTS_ID_EXTRA");

                    if (interestIds == null) {
                        interestIds = new ArrayList<>();
                    }

                    presenter.setInterests(interestIds);

                    break;


            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes the chosen image by currentPosition. The avatar is kept in cutUri and shown at once.
     * A gallery photo waits in pendingPhotoUri until the photos are loaded. ADD_POSITION appends a
     * new gallery photo, and any other value replaces the photo at that slot.
     */
    private void handleCutImage(Uri uri) {
        if (currentPosition == PROFILE_POSITION) {
            cutUri = uri;
            onPhotoLoaded(uri);
        } else if (!photosLoaded) {
            pendingPhotoUri = uri;
        } else if (currentPosition == ADD_POSITION) {
            imagesAdapter.addPhoto(uri);
        } else {
            imagesAdapter.changePhoto(uri, currentPosition);
        }
    }


    /**
     * Both storage permissions must be granted. Missing either one returns false.
     */
    private boolean checkPermissions() {
        boolean result = true;

        int writePermissionResult = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissionResult = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (writePermissionResult != PackageManager.PERMISSION_GRANTED ||
                readPermissionResult != PackageManager.PERMISSION_GRANTED) {
            result = false;
        }
        return result;
    }

    /**
     * Decides the apply button, the edit listeners and whether photos can be changed.
     */
    public abstract boolean isEditable();

    /**
     * The account whose profile, posts and social actions this screen loads and targets.
     */
    public abstract String getAccountId();

    public abstract String getTitle();

    /**
     * When false, the social row is hidden and gets no listener.
     */
    public abstract boolean isSocialEnabled();

    @Override
    public int getErrorLayoutId() {
        // Gives BaseFragment the id of the profile content container.
        return R.id.profile_content_layout;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera file URI and the image target are saved. Both are needed to place a
        // camera result after the screen is recreated.
        outState.putParcelable("cameraUri", cameraUri);
        outState.putInt("currentPosition", currentPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the presenter after the fragment is destroyed.
        presenter.unbind();
    }
}
