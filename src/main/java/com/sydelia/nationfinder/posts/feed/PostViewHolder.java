/*
 * Binds one feed post into a recycled RecyclerView row and sends the row's taps to a PostListener
 * supplied by the caller. The constructor looks up every child view once, and init fills them
 * again on each bind. For a shared post, the sharer's profile goes into the top header. The
 * original post's author, text, place, time, image and avatar go into the shared block. Counts,
 * like and appreciate state, comments, hide and delete stay tied to the sharing post. Like and
 * appreciate taps update the item and the row at once, without waiting for any result from the
 * listener.
 */
package com.sydelia.nationfinder.posts.feed;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.ui.activity.ImageActivity;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.GlideApp;
import com.sydelia.nationfinder.utils.TimeUtils;
import com.sydelia.nationfinder.utils.Utilities;

import java.util.Objects;

/**
 * Holds the views of one post row and rebinds them through init each time the row is reused for
 * another post.
 */
public class PostViewHolder extends RecyclerView.ViewHolder {

    private TextView userName;
    private TextView userAge;
    private TextView place;
    private TextView time;
    private TextView title;

    private ImageView icon;
    private ImageView image;

    /**
     * Views of the shared block, filled with the original post's author when a shared post is
     * bound.
     */
    private TextView shareUserName;
    private TextView shareUserAge;
    private TextView shareTime;

    private View photoLayout;

    private TextView commentsText;
    private TextView likesText;
    private TextView appreciatesText;
    private ImageView shareAvatar;
    private View shareContent;
    private ImageView appreciateIcon;
    private ImageView likeIcon;
    /**
     * Spinner views that stand in for avatars and the post image, hidden once Glide reports
     * success or failure.
     */
    private View avatarLoading;
    private View topicLayout;
    private View likeButton;
    private View shareButton;
    private View appreciatesButton;
    private View moreButton;
    private View commentsButton;
    private View shareAvatarLoading;
    private View loadingImage;


    /**
     * Caches every child view once per holder, so init can run again on each rebind without new
     * lookups.
     */
    public PostViewHolder(View itemView) {
        super(itemView);
        topicLayout = itemView.findViewById(R.id.topic_layout);
        moreButton = itemView.findViewById(R.id.more_button);
        loadingImage = itemView.findViewById(R.id.topic_image_loading);
        userName = itemView.findViewById(R.id.u_name);
        userAge = itemView.findViewById(R.id.u_age);
        time = itemView.findViewById(R.id.post_time);
        title = itemView.findViewById(R.id.post_title);
        place = itemView.findViewById(R.id.post_place);
        avatarLoading = itemView.findViewById(R.id.u_avatar_loading);
        icon = itemView.findViewById(R.id.u_avatar);

        photoLayout = itemView.findViewById(R.id.post_photo_layout);
        image = itemView.findViewById(R.id.post_image);

        shareUserName = itemView.findViewById(R.id.shared_u_name);
        shareUserAge = itemView.findViewById(R.id.shared_u_age);
        shareTime = itemView.findViewById(R.id.shared_post_time);
        shareAvatar = itemView.findViewById(R.id.shared_u_avatar);
        shareAvatarLoading = itemView.findViewById(R.id.shared_u_avatar_loading);

        shareContent = itemView.findViewById(R.id.share_content);

        likeButton  = itemView.findViewById(R.id.like_button);
        likeIcon =  itemView.findViewById(R.id.post_like_icon);
        shareButton = itemView.findViewById(R.id.share_button);
        appreciatesButton = itemView.findViewById(R.id.appreciates_button);
        appreciateIcon = itemView.findViewById(R.id.post_appreciate_icon);
        commentsButton = itemView.findViewById(R.id.comments_button);

        commentsText = itemView.findViewById(R.id.post_comments_text);
        likesText = itemView.findViewById(R.id.post_likes);
        appreciatesText = itemView.findViewById(R.id.post_appreciates);

    }

    /**
     * p_item is the post as it sits in the feed, and query, when not null, selects search
     * highlighting for the text instead of plain post formatting. Every listener is set again on
     * each call because a recycled holder would otherwise keep handlers bound to an earlier post.
     */
    public void init(final PostItem p_item, PostListener listener, String query) {

        final PostItem item;

        // These locals start on the header views and are swapped to the shared views for a shared
        // post, so the author code further down writes to whichever block shows the original post.
        TextView userName = this.userName;
        TextView userAge =  this.userAge;
        TextView time =  this.time;
        ImageView imgView =  icon;
        View avatarLoadingView =  avatarLoading;

        // An account with no profile is bound as an empty one (no name, age or avatar), so every
        // view and listener of this recycled holder is still set for this post.
        ProfileItem sharerProfile = p_item.getAccount().getProfileOrEmpty();

        // For a shared post the sharer fills the top header and the original post goes into the shared views
        if (p_item.getShared() != null) {
            userName.setText(sharerProfile.getName());
            userName.setOnClickListener(v -> listener.onAccountClick(p_item.getAccount()));
            // With no birth date the age view is cleared.
            userAge.setText(sharerProfile.getBirth() != null ? "(" + TimeUtils.readableAge(sharerProfile.getBirth().getTime()) + ")" : "");

            // In the shared case the header avatar gets the sharer's small avatar here, and the
            // later avatar load goes to the shared avatar view instead. Both callbacks reveal the
            // icon and hide the spinner whether or not the load worked. Returning false lets Glide
            // still put the image or error drawable into the view.
            GlideApp.with(itemView)
                    .load(sharerProfile.getAvatarSmall())
                    .override(200, 200)
                    .circleCrop()
                    .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    PostViewHolder.this.icon.setVisibility(View.VISIBLE);
                    PostViewHolder.this.avatarLoading.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    PostViewHolder.this.icon.setVisibility(View.VISIBLE);
                    PostViewHolder.this.avatarLoading.setVisibility(View.GONE);
                    return false;
                }
            }).into(imgView);

            userName = shareUserName;
            userAge =  shareUserAge;
            time =  shareTime;
            imgView = shareAvatar;
            avatarLoadingView =  shareAvatarLoading;

            shareContent.setVisibility(View.VISIBLE);
            // Tapping the shared block opens the original post, while topicLayout and the text
            // open the sharing post.
            shareContent.findViewById(R.id.shared_click_overlay).setOnClickListener(v -> listener.onClickPost(p_item.getShared()));

        } else {
            shareContent.setVisibility(View.GONE);
        }

        // From here on, item is the post whose content is shown: the original when shared,
        // otherwise p_item itself.
        item = p_item.getShared() != null ? p_item.getShared() : p_item;
        ProfileItem profile = item.getAccount().getProfileOrEmpty();

        // The boolean after title tells the formatter whether the post has at least one image; a
        // null or empty array counts as none, and a null text is passed as an empty string.
        if (query != null){
            Utilities.formatSearch(itemView.getContext(),
                    item.getText() != null ? item.getText() : "",
                    title,
                    true, item.getImage() != null && item.getImage().length != 0,
                    query,
                    () -> listener.onClickPost(p_item));
        } else {
            Utilities.formatPostText(
                    itemView.getContext(),
                    item.getText() != null ? item.getText() : "",
                    title,
                    true, item.getImage() != null && item.getImage().length != 0,
                    () -> listener.onClickPost(p_item));
        }

        topicLayout.setOnClickListener(v -> listener.onClickPost(p_item));

        userName.setText(profile.getName());
        // Name and avatar taps go to the account of the shown post's author, which for a shared
        // post is not the sharer.
        userName.setOnClickListener(v -> listener.onAccountClick(item.getAccount()));
        imgView.setOnClickListener(v -> listener.onAccountClick(item.getAccount()));

        userAge.setText(profile.getBirth() != null ? "(" + TimeUtils.readableAge(profile.getBirth().getTime()) + ")" : "");

        if (item.getCity() != null)
            place.setText(item.getCity().getName_country());

        // item.getCreated() is read without a null check, so every bound post needs a creation
        // date.
        time.setText(TimeUtils.readableDate(item.getCreated().getTime(), topicLayout.getContext()));

        // Counters come from p_item, so a shared post shows its own comment, appreciate and like
        // counts, not the original's.
        commentsText.setText(itemView.getResources().getString(R.string.post_comments, p_item.getComments__count()));
        appreciatesText.setText(itemView.getResources().getString(R.string.post_appreciates, p_item.getAppreciates_count()));
        likesText.setText(itemView.getResources().getString(R.string.post_likes, p_item.getLikes__count()));

        likeIcon.setImageResource(p_item.isLiked() ? R.drawable.ic_like_active : R.drawable.ic_unlike);
        // The button and the icon run the same toggle. The listener is told about the requested
        // state first, then isLiked flips and the count moves by one in the item itself, so the
        // change survives a rebind. Example: a post not liked with 5 likes calls onLikePost,
        // becomes liked and shows 6; a second tap calls onDislikePost and shows 5 again.
        likeButton.setOnClickListener(v -> {
            if (!p_item.isLiked()) {
                listener.onLikePost(p_item.getId());
            } else {
                listener.onDislikePost(p_item.getId());
            }
            p_item.setLiked(!p_item.isLiked());
            p_item.setLikes__count(p_item.getLikes__count() + (p_item.isLiked() ? 1 : -1));
            likesText.setText(itemView.getResources().getString(R.string.post_likes, p_item.getLikes__count()));
            likeIcon.setImageResource(p_item.isLiked() ? R.drawable.ic_like_active : R.drawable.ic_unlike);
        });
        likeIcon.setOnClickListener(v -> {
            if (!p_item.isLiked()) {
                listener.onLikePost(p_item.getId());
            } else {
                listener.onDislikePost(p_item.getId());
            }
            p_item.setLiked(!p_item.isLiked());
            p_item.setLikes__count(p_item.getLikes__count() + (p_item.isLiked() ? 1 : -1));
            likesText.setText(itemView.getResources().getString(R.string.post_likes, p_item.getLikes__count()));
            likeIcon.setImageResource(p_item.isLiked() ? R.drawable.ic_like_active : R.drawable.ic_unlike);
        });

        appreciateIcon.setImageResource(p_item.isAppreciated() ? R.drawable.ic_candy : R.drawable.ic_uncandy);
        // Works like the like toggle, with its own flag and counter: the listener gets the
        // request, then the flag flips and the count moves by one, so an appreciated post with 3
        // becomes not appreciated with 2.
        appreciatesButton.setOnClickListener(v -> {
            if (!p_item.isAppreciated()) {
                listener.onAppreciatePost(p_item.getId());
            } else {
                listener.onDisappreciatePost(p_item.getId());
            }
            p_item.setAppreciated(!p_item.isAppreciated());
            p_item.setAppreciates_count(p_item.getAppreciates_count() + (p_item.isAppreciated() ? 1 : -1));
            appreciatesText.setText(itemView.getResources().getString(R.string.post_appreciates, p_item.getAppreciates_count()));
            appreciateIcon.setImageResource(p_item.isAppreciated() ? R.drawable.ic_candy : R.drawable.ic_uncandy);
        });
        appreciateIcon.setOnClickListener(v -> {
            if (!p_item.isAppreciated()) {
                listener.onAppreciatePost(p_item.getId());
            } else {
                listener.onDisappreciatePost(p_item.getId());
            }
            p_item.setAppreciated(!p_item.isAppreciated());
            p_item.setAppreciates_count(p_item.getAppreciates_count() + (p_item.isAppreciated() ? 1 : -1));
            appreciatesText.setText(itemView.getResources().getString(R.string.post_appreciates, p_item.getAppreciates_count()));
            appreciateIcon.setImageResource(p_item.isAppreciated() ? R.drawable.ic_candy : R.drawable.ic_uncandy);
        });

        // Comments open for the sharing post, not the original.
        commentsButton.setOnClickListener(v -> listener.onCommentsClick(p_item));

        // Sharing passes the id of the shown post, so sharing a shared post shares the original.
        shareButton.setOnClickListener(v -> listener.onShareClick(item.getId()));

        // Only the first image is loaded and opened full screen; any further entries in the array
        // are not shown in the row. The spinner is shown before the request and hidden by either
        // callback.
        if (item.getImage() != null && item.getImage().length != 0) {
            loadingImage.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.VISIBLE);
            GlideApp.with(itemView)
                    .load(item.getImage()[0])
                    .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    loadingImage.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    loadingImage.setVisibility(View.GONE);
                    return false;
                }
            }).into(image);
            image.setOnClickListener(v -> ImageActivity.startMe(itemView.getContext(), item.getImage()[0]));
        } else {
            loadingImage.setVisibility(View.GONE);
            photoLayout.setVisibility(View.GONE);
        }

        // imgView is reassigned above, so the anonymous listener cannot capture it; these final
        // copies hold the views chosen for this bind.
        final ImageView finalIcon = imgView;
        final View finalAvatarLoadingView = avatarLoadingView;
        // Loads the full-size avatar of the shown post's author into the header or shared avatar
        // view, resized to 200 by 200 and cropped to a circle.
        GlideApp.with(itemView)
                .load(profile.getAvatar())
                .override(200, 200)
                .circleCrop()
                .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                finalIcon.setVisibility(View.VISIBLE);
                finalAvatarLoadingView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                finalIcon.setVisibility(View.VISIBLE);
                finalAvatarLoadingView.setVisibility(View.GONE);
                return false;
            }
        }).into(imgView);

        // The popup is built anew on each tap. Delete is enabled only when the stored account id
        // from AccountPrefs equals the sharing post's account id. Objects.equals is used, so a
        // null id on either side does not throw.
        moreButton.setOnClickListener(v -> {
            final PopupMenu popup = new PopupMenu(v.getContext(), v);
            popup.getMenuInflater().inflate(R.menu.post_menu, popup.getMenu());
            popup.getMenu().findItem(R.id.post_menu_delete).setEnabled(Objects.equals(AccountPrefs.getId(), p_item.getAccount().getId()));
            popup.setOnMenuItemClickListener(menuItem -> {
                // With no listener, the menu items do nothing.
                if (listener != null) {
                    switch (menuItem.getItemId()) {
                        case R.id.post_menu_hide:
                            listener.onHideClicked(p_item.getId());
                            break;
                        case R.id.post_menu_delete:
                            // Delete asks for confirmation first, and only the positive button
                            // calls onDeleteClicked with the sharing post's id, whereas hide acts
                            // at once.
                            new MaterialDialog.Builder(itemView.getContext())
                                    .typeface(
                                            Typeface.create("branding_bold", Typeface.BOLD),
                                            Typeface.create("branding_normal", Typeface.NORMAL))
                                    .title(R.string.delete_dialog_title)
                                    .content(R.string.delete_topic_content)
                                    .positiveColorRes(R.color.black)
                                    .positiveText(R.string.yes)
                                    .negativeText(R.string.no)
                                    .onPositive((dialog, which) -> listener.onDeleteClicked(p_item.getId()))
                                    .show();
                            break;
                    }
                }
                return false;
            });
            popup.show();
        });
    }

    /**
     * Callbacks the feed owner implements. Like, appreciate, share, hide and delete receive post
     * ids, while comments and post clicks receive the item. The row updates its own counts and
     * icons right after each like or appreciate call, without waiting for a result.
     */
    public interface PostListener {
        void onAccountClick(AccountItem account);

        void onLikePost(String id);

        void onDislikePost(String id);

        void onAppreciatePost(String id);

        void onDisappreciatePost(String id);

        void onCommentsClick(PostItem item);

        void onShareClick(String id);

        void onDeleteClicked(String id);

        void onHideClicked(String id);

        void onClickPost(PostItem item);
    }

}
