/*
 * Shows one post with its comments and lets the user like, appreciate, share, hide, delete and
 * comment on it. onCreate reads the post id and a scroll flag from the launch intent, wires the
 * views, binds the presenter with the id and shows a progress dialog. The presenter answers
 * through the Post.View callbacks. onPostLoaded fills the views from the PostItem, sets the button
 * listeners and then requests the comments, so comments are requested only once the post has
 * arrived. Like and appreciate results come back as fresh PostItems that are rendered again
 * through onPostLoaded, and onDestroy unbinds the presenter.
 */
package com.sydelia.nationfinder.posts.single;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.model.item.CommentItem;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.profile.ProfileViewActivity;
import com.sydelia.nationfinder.ui.activity.ImageActivity;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.GlideApp;
import com.sydelia.nationfinder.utils.InputUtils;
import com.sydelia.nationfinder.utils.TimeUtils;
import com.sydelia.nationfinder.utils.Utilities;
import com.sydelia.nationfinder.utils.view.ProgressDialog;

import java.util.List;
import java.util.Objects;

public class PostActivity extends BaseActivity implements Post.View {

    public static final String TAG = "PostActivity";
    /**
     * Intent extra keys written by startMe and read back in onCreate; KEY_SCROLL defaults to false
     * when absent.
     */
    private static final String KEY_TOPIC_ID = "KEY_TOPIC_ID";
    private static final String KEY_SCROLL = "KEY_SCROLL";

    /**
     * Created with the activity and not reassigned anywhere in this class, so the comment
     * callbacks find it set once the list is wired.
     */
    private CommentsAdapter adapter = new CommentsAdapter();
    private EditText commentEdit;
    private NestedScrollView scrollView;

    /**
     * Taken from the launch intent; when true, each comments load ends with a scroll to the bottom
     * of the page.
     */
    private boolean scrollToComments;

    private TextView userName;
    private TextView userAge;
    private TextView time;
    private TextView title;
    private TextView place;

    private View avatarLoading;
    private View postLoading;
    private ImageView icon;
    private ImageView image;

    private TextView commentsText;
    private TextView likesText;
    private ImageView likeIcon;
    private View likeButton;

    private TextView appreciatesText;
    private ImageView appreciateIcon;

    private View appreciatesButton;
    private View moreButton;
    private View shareButton;

    /**
     * Views of the embedded original post, filled only when the displayed post is a share of
     * another post.
     */
    private View shareContent;
    private TextView shareUserName;
    private TextView shareUserAge;
    private TextView shareTime;
    private ImageView shareAvatar;
    private View shareAvatarLoading;

    /**
     * Created during field initialisation with this activity as its view, before onCreate runs;
     * bind in onCreate and unbind in onDestroy bracket its use.
     */
    private Post.Presenter presenter = new PostPresenter(this, new PostModel());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra leaves topicId null, and that null is passed on to bind and
        // createComment as is.
        String topicId = getIntent().getStringExtra(KEY_TOPIC_ID);
        scrollToComments = getIntent().getBooleanExtra(KEY_SCROLL, false);

        setContentView(R.layout.activity_single_feed);

        RecyclerView commentsList = findViewById(R.id.comments_list);
        commentEdit = findViewById(R.id.editText);

        scrollView = findViewById(R.id.post_scrollview);

        //post instances
        userName = findViewById(R.id.u_name);
        userAge = findViewById(R.id.u_age);
        time = findViewById(R.id.post_time);
        title = findViewById(R.id.post_title);
        place = findViewById(R.id.post_place);

        avatarLoading = findViewById(R.id.u_avatar_loading);
        postLoading = findViewById(R.id.topic_image_loading);
        icon = findViewById(R.id.u_avatar);
        image = findViewById(R.id.post_image);

        commentsText = findViewById(R.id.post_comments_text);
        likesText = findViewById(R.id.post_likes);
        appreciatesText = findViewById(R.id.post_appreciates);
        likeIcon = findViewById(R.id.post_like_icon);
        appreciateIcon = findViewById(R.id.post_appreciate_icon);

        likeButton = findViewById(R.id.like_button);
        appreciatesButton = findViewById(R.id.appreciates_button);
        moreButton = findViewById(R.id.more_button);
        shareButton = findViewById(R.id.share_button);

        //share instances
        shareUserName = findViewById(R.id.shared_u_name);
        shareUserAge = findViewById(R.id.shared_u_age);
        shareTime = findViewById(R.id.shared_post_time);
        shareAvatar = findViewById(R.id.shared_u_avatar);

        shareAvatarLoading = findViewById(R.id.shared_u_avatar_loading);
        shareContent = findViewById(R.id.share_content);

        // The text is read before the field is cleared, so the comment sent is what the user
        // typed, not the empty string.
        findViewById(R.id.sendIcon).setOnClickListener(v -> {
            InputUtils.closeKeyboard(this, commentEdit);
            presenter.createComment(topicId, commentEdit.getText().toString());
            commentEdit.setText("");
        });

        commentsList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the list scrolls with the surrounding NestedScrollView rather
        // than on its own, which lets fullScroll on the scroll view reach the last comment.
        commentsList.setNestedScrollingEnabled(false);
        commentsList.setAdapter(adapter);
        presenter.bind(topicId);



        findViewById(R.id.back_button).setOnClickListener(v -> {
            finish();
        });

        // The dialog stays up until onPostLoaded or onLoadPostError dismisses it; no other
        // callback here dismisses it.
        ProgressDialog.showDialog(getSupportFragmentManager());

    }

    @Override
    public void onLoadPostError() {
        ProgressDialog.dismissDialog(getSupportFragmentManager());
        onError("Server error");
    }

    @Override
    public void onPostLoaded(PostItem item) {
        // Runs for the first load and again after each like, dislike, appreciate or disappreciate
        // result, so every text and listener is set anew each time and the comments are requested
        // again at the end.
        ProgressDialog.dismissDialog(getSupportFragmentManager());
        // Views for the author of the displayed post; swapped below for a shared post.
        TextView userName = this.userName;
        TextView userAge = this.userAge;
        TextView time = this.time;
        ImageView icon = this.icon;
        View avatarLoading = this.avatarLoading;

        // For a share, item is the sharing post and item.getShared() the original. Example: user B
        // shares user A's post; B's name, age and small avatar go to the top views, then the
        // locals switch to the shared views and the code after this branch fills them with A's
        // data.
        if (item.getShared() != null) {
            // An account with no profile is shown as an empty one: no name, age or avatar.
            ProfileItem sharerProfile = item.getAccount().getProfileOrEmpty();
            userName.setText(sharerProfile.getName());
            userName.setOnClickListener(view -> ProfileViewActivity.startMe(PostActivity.this, item.getAccount().getId()));
            if (sharerProfile.getBirth() != null) {
                userAge.setText("(" + TimeUtils.readableAge(sharerProfile.getBirth().getTime()) + ")");
            }

            // The listener works on the activity fields, which still point at the top views here,
            // so the top avatar is revealed when this load ends, whether it succeeds or fails.
            GlideApp.with(PostActivity.this)
                    .load(sharerProfile.getAvatarSmall())
                    .override(200, 200)
                    .circleCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                            PostActivity.this.icon.setVisibility(View.VISIBLE);
                            PostActivity.this.avatarLoading.setVisibility(View.GONE);
                            // Returning false lets Glide carry on with its normal handling of the
                            // target after the visibility change.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object item, Target<Drawable> target, DataSource dataSource, boolean b) {
                            PostActivity.this.icon.setVisibility(View.VISIBLE);
                            PostActivity.this.avatarLoading.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(icon);

            // The original post's author is shown in the embedded shared views.
            userName = shareUserName;
            userAge = shareUserAge;
            time = shareTime;
            icon = shareAvatar;
            avatarLoading = shareAvatarLoading;

            shareContent.setVisibility(View.VISIBLE);
            // Tapping the embedded post opens the original in a new PostActivity, without the
            // scroll to comments.
            shareContent.findViewById(R.id.shared_click_overlay).setOnClickListener(v -> {
                startMe(PostActivity.this, item.getShared().getId(), false);
            });
        } else {
            shareContent.setVisibility(View.GONE);
        }

        // Final copies for the anonymous listener below, which cannot capture the reassigned
        // locals; they hold the top or the shared views depending on the branch taken.
        ImageView finalIcon = icon;
        View finalAvatarLoading = avatarLoading;

        // shownItem is the post whose content is displayed: the original for a share, the post
        // itself otherwise. item stays the one whose counts, like state and id are used below.
        PostItem shownItem = item.getShared() != null ? item.getShared() : item;
        ProfileItem profile = shownItem.getAccount().getProfileOrEmpty();

        // The fifth argument is true only when the post has at least one image; the callback does
        // nothing.
        Utilities.formatPostText(this, shownItem.getText(), title, true,
                shownItem.getImage() != null && shownItem.getImage().length != 0, () -> { });

        userName.setText(profile.getName());
        userName.setOnClickListener(view -> ProfileViewActivity.startMe(PostActivity.this, shownItem.getAccount().getId()));
        finalIcon.setOnClickListener(view -> ProfileViewActivity.startMe(PostActivity.this, shownItem.getAccount().getId()));
        // Age text is set only when a birth date exists; otherwise the view keeps what it held
        // before.
        if (profile.getBirth() != null) {
            userAge.setText("(" + TimeUtils.readableAge(profile.getBirth().getTime()) + ")");
        }

        // Place is written only when the post has a city.
        if (shownItem.getCity() != null)
            place.setText(shownItem.getCity().getName_country());

        time.setText(TimeUtils.readableDate(shownItem.getCreated().getTime(), PostActivity.this));

        // Counters come from item, not shownItem, so for a share they are those of the sharing
        // post.
        commentsText.setText(getResources().getString(R.string.post_comments, item.getComments__count()));
        appreciatesText.setText(getResources().getString(R.string.post_appreciates, item.getAppreciates_count()));
        likesText.setText(getResources().getString(R.string.post_likes, item.getLikes__count()));

        likeIcon.setImageResource(item.isLiked() ? R.drawable.ic_like_active : R.drawable.ic_unlike);

        // The local flag and icon flip at once, before the server answers; the PostItem passed to
        // onPostLiked or onPostDisliked then re-renders the page with the server's state. Example:
        // liked is false, a tap calls likePost, the flag becomes true and the active icon shows.
        likeButton.setOnClickListener(v -> {
            if (item.isLiked() == false) {
                presenter.likePost(item.getId());
            } else {
                presenter.dislikePost(item.getId());
            }
            item.setLiked(!item.isLiked());
            likeIcon.setImageResource(item.isLiked() ? R.drawable.ic_like_active : R.drawable.ic_unlike);
        });

        // Same toggle as the like button, so a tap on the button or the icon has the same effect.
        likeIcon.setOnClickListener(v -> {
            if (item.isLiked() == false) {
                presenter.likePost(item.getId());
            } else {
                presenter.dislikePost(item.getId());
            }
            item.setLiked(!item.isLiked());
            likeIcon.setImageResource(item.isLiked() ? R.drawable.ic_like_active : R.drawable.ic_unlike);
        });

        appreciateIcon.setImageResource(item.isAppreciated() ? R.drawable.ic_candy : R.drawable.ic_uncandy);

        // Works like the like toggle: the call is chosen from the current flag, then flag and icon
        // flip locally until onPostAppreciated or onPostDisappreciated re-renders.
        appreciatesButton.setOnClickListener(v -> {
            if (item.isAppreciated() == false) {
                presenter.appreciatePost(item.getId());
            } else {
                presenter.disappreciatePost(item.getId());
            }
            item.setAppreciated(!item.isAppreciated());
            appreciateIcon.setImageResource(item.isAppreciated() ? R.drawable.ic_candy : R.drawable.ic_uncandy);
        });

        appreciateIcon.setOnClickListener(v -> {
            if (item.isAppreciated() == false) {
                presenter.appreciatePost(item.getId());
            } else {
                presenter.disappreciatePost(item.getId());
            }
            item.setAppreciated(!item.isAppreciated());
            appreciateIcon.setImageResource(item.isAppreciated() ? R.drawable.ic_candy : R.drawable.ic_uncandy);
        });

        // Load image.
        if (shownItem.getImage() != null && shownItem.getImage().length != 0) {
            image.setVisibility(View.VISIBLE);
            postLoading.setVisibility(View.VISIBLE);
            GlideApp.with(PostActivity.this)
                    .load(shownItem.getImage()[0])
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                            postLoading.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(
                                Drawable drawable, Object item, Target<Drawable> target, DataSource dataSource, boolean b) {
                            postLoading.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(image);
            image.setOnClickListener(v -> ImageActivity.startMe(PostActivity.this, shownItem.getImage()[0]));
        } else {
            image.setVisibility(View.GONE);
            postLoading.setVisibility(View.GONE);
        }

        // Load icon.
        GlideApp.with(PostActivity.this)
                .load(profile.getAvatar())
                .override(200, 200)
                .circleCrop()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                        finalIcon.setVisibility(View.VISIBLE);
                        finalAvatarLoading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object item, Target<Drawable> target, DataSource dataSource, boolean b) {
                        finalIcon.setVisibility(View.VISIBLE);
                        finalAvatarLoading.setVisibility(View.GONE);
                        return false;
                    }
                }).into(finalIcon);

        moreButton.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.getMenuInflater().inflate(R.menu.post_menu, popup.getMenu());
            // Delete is enabled only when the signed-in account id equals the author id of item,
            // the sharing post for a share; Objects.equals also counts two null ids as equal.
            popup.getMenu().findItem(R.id.post_menu_delete).setEnabled(
                    Objects.equals(AccountPrefs.getId(), item.getAccount().getId()));

            // Hide acts on shownItem while delete acts on item, so for a share they target
            // different posts.
            popup.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.post_menu_hide:
                        presenter.hide(shownItem.getId());
                        break;
                    case R.id.post_menu_delete:
                        // Delete asks for confirmation first; only the positive button calls
                        // deletePost, and onPostDeleted then finishes the activity.
                        new MaterialDialog.Builder(PostActivity.this)
                                .typeface(Typeface.create("branding_bold", Typeface.BOLD),
                                        Typeface.create("branding_normal", Typeface.NORMAL))
                                .title(R.string.delete_dialog_title)

                                .content(R.string.delete_topic_content)
                                .positiveColorRes(R.color.black)
                                .positiveText(R.string.yes).negativeText(R.string.no)
                                .onPositive((dialog, which) -> presenter.deletePost(item.getId()))
                                .show();
                        break;
                    default:
                }
                return false;
            });
            popup.show();
        });

        // Share acts on shownItem, so sharing a share shares the original post.
        shareButton.setOnClickListener(view -> {
            presenter.sharePost(shownItem.getId());
        });

        // Comments are requested for item, which is the sharing post when this is a share.
        presenter.loadComments(item.getId());
    }

    @Override
    public void onCommentsLoaded(List<CommentItem> commentItems) {
        if (adapter != null) {
            adapter.setCommentItems(commentItems);
            // The scroll is posted so it runs after the list has laid out the new items;
            // fullScroll(FOCUS_DOWN) moves to the bottom of the page.
            if (scrollToComments) {
                scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
            }
        }
    }

    @Override
    public void onCommentCreated(CommentItem commentItem) {
        if (adapter != null) {
            // A new comment is appended and the page scrolls to it, whatever scrollToComments
            // holds.
            adapter.addComment(commentItem);
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        }
    }

    @Override
    public void onCommentLoadFail() {
        onError("Server error");
    }

    @Override
    public void onCommentCreateFail() {
        // The dialog cannot be cancelled by back or an outside tap; its button pops the framework
        // fragment back stack.
        new MaterialDialog.Builder(PostActivity.this)
                .title(R.string.error_create_comment)
                .positiveText(R.string.ok_button)
                .onPositive((dialog, which) -> getFragmentManager().popBackStack())
                .cancelable(false)
                .show();
    }

    @Override
    public void onPostLiked(PostItem item) {
        // Re-renders with the post the server returned, which replaces the flag toggled locally in
        // the click handler; the other success callbacks below do the same.
        onPostLoaded(item);
    }

    @Override
    public void onPostLikedError() {
        onError("Server error");
    }

    @Override
    public void onPostDisliked(PostItem item) {
        onPostLoaded(item);
    }

    @Override
    public void onPostDislikedError() {
        onError("Server error");
    }

    @Override
    public void onPostAppreciated(PostItem item) {
        onPostLoaded(item);
    }

    @Override
    public void onPostAppreciateError() {
        onError("Server error");
    }

    @Override
    public void onPostDisappreciated(PostItem item) {
        onPostLoaded(item);
    }

    @Override
    public void onPostDisappreciateError() {
        onError("Server error");
    }

    @Override
    public void onPostHidden(String postId) {
        // Success of hide or delete closes the screen; the postId argument is not used.
        this.finish();
    }

    @Override
    public void onPostDeleted(String postId) {
        this.finish();
    }

    @Override
    public void onPostDeletedError(Throwable e) {
        onError(e);
    }

    @Override
    public void onPostLoadError() {
        onError("Server error");
    }

    @Override
    public void onCommentsLoadError() {
        onError("Server error");
    }

    @Override
    public void onCommentCreateError() {
        onError("Server error");
    }

    @Override
    public void onPostShared() {
        Toast.makeText(this, "Post shared!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPostShareError(Throwable e) {
        onError(e);
    }

    @Override
    public int getErrorLayoutId() {
        return R.id.post_content;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with bind in onCreate, called after the superclass has run its own teardown.
        presenter.unbind();
    }

    /**
     * Entry point for opening a post; the two extras are read back in onCreate, and
     * scrollToComments true makes each comments load end at the bottom.
     */
    public static void startMe(Context context, String topicId, boolean scrollToComments) {
        Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        intent.putExtra(KEY_SCROLL, scrollToComments);
        context.startActivity(intent);
    }

    @Override
    public boolean canShowNotification() {
        return true;
    }
}
