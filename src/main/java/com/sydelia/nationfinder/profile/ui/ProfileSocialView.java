/*
 * Row of social actions on a profile: send message, add friend and follow. The constructor
 * inflates the layout and wires send-message and add-friend clicks to the Listener.
 * setConnectionState restyles the friend and message buttons for one of four relation states and
 * changes what the friend button reports, and setFollowExist does the same for the follow button.
 * Handlers check for a null Listener at click time, so setListener may be called before or after
 * the state setters.
 */
package com.sydelia.nationfinder.profile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sydelia.nationfinder.R;

public class ProfileSocialView extends LinearLayout {

    private View sendMessageButton;
    private View addFriendButton;
    private TextView addFriendText;
    private ImageView addFriendImage;
    private View followButton;
    private TextView followText;
    private ImageView followImage;

    /**
     * Read when a click happens, not when a handler is attached, so replacing it takes effect on
     * handlers that already exist.
     */
    private Listener listener;
    /**
     * Read at click time by the "invite_in" handler, so it may be set before or after
     * setConnectionState.
     */
    private String inviteId;

    public ProfileSocialView(Context context) {
        this(context, null);
    }

    public ProfileSocialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileSocialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.profile_social_view, this, true);

        sendMessageButton = findViewById(R.id.send_message_button);
        addFriendButton = findViewById(R.id.add_to_friend_button);
        addFriendText = findViewById(R.id.add_to_friend_text);
        addFriendImage = findViewById(R.id.add_to_friend_image);
        followButton = findViewById(R.id.follow_button);
        followText = findViewById(R.id.follow_text);
        followImage = findViewById(R.id.follow_image);

        sendMessageButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSendMessageClick();
            }
        });
        // Default handler until setConnectionState replaces it; "no_friend" installs the same
        // action again.
        addFriendButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAddFriendClick();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setConnectionState(String state) {
        // A null state leaves the view unchanged, and so does any string other than the four cases
        // below.
        if (state == null) {
            return;
        }
        switch (state) {
            case "no_friend":
                addFriendImage.setImageResource(R.drawable.ic_add_friend);
                addFriendText.setText(R.string.profile_add_friends);
                addFriendText.setTextColor(Color.parseColor("#FFAAC0C7"));
                // Dimmed and not clickable; of the four states, only "friend" restores full
                // opacity and clickability.
                sendMessageButton.setAlpha(0.4f);
                sendMessageButton.setClickable(false);
                addFriendButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAddFriendClick();
                    }
                });
                break;
            case "invite_out":
                // No new handler is set, so the earlier one stays attached while the button is
                // made not clickable.
                addFriendButton.setClickable(false);
                addFriendImage.setImageResource(R.drawable.ic_add_friend_accept);
                addFriendText.setText(R.string.profile_request_sent);
                addFriendText.setTextColor(Color.parseColor("#FFAAC0C7"));
                sendMessageButton.setAlpha(0.4f);
                sendMessageButton.setClickable(false);
                break;
            case "friend":
                addFriendImage.setImageResource(R.drawable.ic_checkmark_blue);
                // The setOnClickListener call below marks the view clickable again, so in this
                // state the button still responds and reports onRemoveFriendClick.
                addFriendButton.setClickable(false);
                addFriendText.setText(R.string.profile_friends);
                addFriendText.setTextColor(Color.parseColor("#FF00A3D9"));
                sendMessageButton.setAlpha(1f);
                sendMessageButton.setClickable(true);
                addFriendButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onRemoveFriendClick();
                    }
                });
                break;
            case "invite_in":
                addFriendImage.setImageResource(R.drawable.ic_add_friend);
                addFriendImage.setAlpha(1f);
                addFriendButton.setClickable(true);
                // Tints the icon by multiplying it with R.color.primaryBlue.
                addFriendImage.setColorFilter(
                        ContextCompat.getColor(getContext(), R.color.primaryBlue),
                        PorterDuff.Mode.MULTIPLY
                );
                addFriendText.setText("Confirm request");
                addFriendText.setTextColor(getResources().getColor(R.color.primaryBlue));
                sendMessageButton.setAlpha(0.4f);
                sendMessageButton.setClickable(false);
                // Passes the inviteId field as it is at tap time, so setInviteId must have run by
                // then for the id to be non-null.
                addFriendButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onConfirmRequestClick(inviteId);
                    }
                });
                break;
        }
    }

    public void setFollowExist(boolean exist) {
        // true shows the checkmark icon with the profile_following text; false shows the other
        // icon with profile_follow.
        followImage.setImageResource(exist ? R.drawable.ic_checkmark_blue : R.drawable.ic_add_friend_accept);
        followText.setTextColor(Color.parseColor(exist ? "#FF00A3D9" : "#FFAAC0C7"));
        followText.setText(exist ? R.string.profile_following : R.string.profile_follow);
        // Each call replaces the handler. The lambda keeps this call's exist value, so a tap
        // reports onUnfollowClick when exist was true and onFollowClick otherwise.
        followButton.setOnClickListener(v -> {
            if (listener == null) return;
            if (!exist) {
                listener.onFollowClick();
            } else {
                listener.onUnfollowClick();
            }
        });
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    /**
     * One callback per action; onConfirmRequestClick receives the id stored through setInviteId.
     */
    public interface Listener {
        void onSendMessageClick();

        void onAddFriendClick();

        void onRemoveFriendClick();

        void onConfirmRequestClick(String inviteId);

        void onFollowClick();

        void onUnfollowClick();
    }
}
