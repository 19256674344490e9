package com.sydelia.nationfinder.landing.suggestions.people;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.landing.suggestions.SuggestionInfoView;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.model.item.CityItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.utils.GlideApp;

/**
 * A friend suggestion row; also built on the header row, whose layout has none of these views.
 */
public class PeopleViewHolder extends RecyclerView.ViewHolder {
    private ImageView avatar;
    private TextView name;
    private SuggestionInfoView lives;
    private SuggestionInfoView from;
    private TextView actionButton;
    private View deleteButton;

    public PeopleViewHolder(View itemView) {
        this(itemView, R.id.suggestion_add);
    }

    /** For rows whose action button (add friend, follow) has the given id. */
    protected PeopleViewHolder(View itemView, int actionButtonId) {
        super(itemView);
        avatar = itemView.findViewById(R.id.suggestion_avatar);
        name = itemView.findViewById(R.id.suggestion_name);
        lives = itemView.findViewById(R.id.suggestion_lives);
        from = itemView.findViewById(R.id.suggestion_from);
        actionButton = itemView.findViewById(actionButtonId);
        deleteButton = itemView.findViewById(R.id.suggestion_delete);
    }

    public void init(Suggestion suggestion, Listener listener) {
        bind(suggestion, R.string.suggestion_request_sent, R.string.suggestion_add_friend, listener);
    }

    protected void bind(Suggestion suggestion, int sentText, int actionText, Listener listener) {
        AccountItem account = suggestion.getSuggestionItem().getAccount();
        ProfileItem profile = account.getProfile();
        name.setText(profile.getName());
        lives.setValue(cityName(profile.getCurrentCity()));
        from.setValue(cityName(profile.getBornCity()));
        GlideApp.with(itemView).load(profile.getAvatar()).circleCrop()
                .placeholder(R.drawable.ic_profile_no_avatar).into(avatar);
        // A sent request cannot be sent again.
        actionButton.setText(suggestion.isRequestSended() ? sentText : actionText);
        actionButton.setEnabled(!suggestion.isRequestSended());
        actionButton.setOnClickListener(v -> listener.onSendRequestClicked(account.getId()));
        deleteButton.setOnClickListener(v -> listener.onDeleteClicked(account.getId()));
        itemView.setOnClickListener(v -> listener.onProfileClick(account.getId()));
    }

    private static String cityName(CityItem city) {
        return city == null ? "" : city.getName_country();
    }

    public static class Suggestion {
        private SuggestionItem suggestionItem;
        private boolean requestSended;

        public Suggestion(SuggestionItem suggestionItem, boolean requestSended) {
            this.suggestionItem = suggestionItem;
            this.requestSended = requestSended;
        }

        public SuggestionItem getSuggestionItem() {
            return suggestionItem;
        }

        public boolean isRequestSended() {
            return requestSended;
        }

        public void setRequestSended(boolean requestSended) {
            this.requestSended = requestSended;
        }
    }

    public interface Listener {
        void onSendRequestClicked(String id);

        void onDeleteClicked(String id);

        default void onProfileClick(String id) {
        }
    }
}
