/*
 * Lists the comments of one post, each row showing the text, a readable creation time, the
 * author's name and age, and a round avatar loaded with Glide. setCommentItems swaps in a whole
 * list and addComment appends one, and both redraw every row. Tapping the avatar or the text opens
 * the author's profile.
 */
package com.sydelia.nationfinder.posts.single;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.CommentItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.profile.ProfileViewActivity;
import com.sydelia.nationfinder.utils.GlideApp;
import com.sydelia.nationfinder.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by reference in setCommentItems, so later addComment calls add to the list the
     * caller passed in.
     */
    private List<CommentItem> commentItems = new ArrayList<>();

    public CommentsAdapter(){
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the comment's id string, which must be non-null for every comment.
        return commentItems.get(position).getId().hashCode();
    }

    public void setCommentItems(List<CommentItem> commentItems) {
        this.commentItems = commentItems;
        notifyDataSetChanged();
    }

    public void addComment(CommentItem commentItem){
        // Appends at the end, so the new comment shows last.
        commentItems.add(commentItem);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_comment, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CommentItem commentItem = commentItems.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.text.setText(commentItem.getText());
        viewHolder.time.setText(TimeUtils.readableDate(commentItem.getCreated().getTime(), holder.itemView.getContext()));

        // Without a profile an empty one is bound (no name, age or avatar), so nothing stays from the
        // comment this holder showed before.
        ProfileItem profile = commentItem.getAccount().getProfileOrEmpty();

        // With a birth date the age shows in brackets after a space; without one the field is
        // cleared, so a reused holder shows no stale age.
        viewHolder.userAge.setText(profile.getBirth() != null ? " (" + TimeUtils.readableAge(profile.getBirth().getTime()) + ")" : "");
        viewHolder.userName.setText(profile.getName());
        // The avatar is scaled to 200 by 200 and cropped to a circle; both listener outcomes show
        // the avatar and hide the loading view, so a failed load doesn't leave the loading view
        // up.
        GlideApp.with(holder.itemView.getContext()).load(profile.getAvatar())
                .override(200, 200)
                .circleCrop()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        viewHolder.avatar.setVisibility(View.VISIBLE);
                        viewHolder.avatarLoading.setVisibility(View.GONE);
                        // Returning false lets Glide go on and set the error or loaded image on
                        // the target as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        viewHolder.avatar.setVisibility(View.VISIBLE);
                        viewHolder.avatarLoading.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(viewHolder.avatar);

        // Listeners are set on every bind, so a reused holder opens the profile of the comment it
        // now shows.
        viewHolder.avatar.setOnClickListener(v -> ProfileViewActivity.startMe(holder.itemView.getContext(), commentItem.getAccount().getId()));
        viewHolder.text.setOnClickListener(v -> ProfileViewActivity.startMe(holder.itemView.getContext(), commentItem.getAccount().getId()));
    }

    @Override
    public int getItemCount() {
        return commentItems.size();
    }

    /**
     * Looks up its views once at creation, so binding only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView userName;
        private TextView userAge;
        private TextView time;
        private TextView text;
        private ImageView avatar;
        private View avatarLoading;

        public ViewHolder(View view) {
            super(view);
            userName = view.findViewById(R.id.u_name);
            userAge = view.findViewById(R.id.u_age);
            time = view.findViewById(R.id.comment_time);
            text = view.findViewById(R.id.comment_text);
            avatar = view.findViewById(R.id.u_avatar);
            avatarLoading = view.findViewById(R.id.u_avatar_loading);
        }
    }

}
