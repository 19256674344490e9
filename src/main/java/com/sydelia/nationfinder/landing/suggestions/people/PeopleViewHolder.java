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
import com.sydelia.nationfinder.utils.HelperFactory;

import java.sql.SQLException;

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
        showCity(lives, profile.getCurrentCity(), profile.getCurrentCityId());
        showCity(from, profile.getBornCity(), profile.getBornCityId());
        GlideApp.with(itemView).load(profile.getAvatar()).circleCrop()
                .placeholder(R.drawable.ic_profile_no_avatar).into(avatar);
        // A sent request cannot be sent again.
        actionButton.setText(suggestion.isRequestSent() ? sentText : actionText);
        actionButton.setEnabled(!suggestion.isRequestSent());
        actionButton.setOnClickListener(v -> listener.onSendRequestClicked(account.getId()));
        deleteButton.setOnClickListener(v -> listener.onDeleteClicked(account.getId()));
        itemView.setOnClickListener(v -> listener.onProfileClick(account.getId()));
    }

    /** Shows the city by name, looked up in the city table when the item carries only its id; hides a row with no city. */
    private static void showCity(SuggestionInfoView row, CityItem city, String cityId) {
        if (city == null && cityId != null) {
            try {
                city = HelperFactory.getHelper().getCityDAO().queryForId(cityId);
            } catch (SQLException e) {
                city = null;
            }
        }
        row.setVisibility(city == null ? View.GONE : View.VISIBLE);
        row.setValue(city == null ? "" : city.getName_country());
    }

    public static class Suggestion {
        private SuggestionItem suggestionItem;
        private boolean requestSent;

        public Suggestion(SuggestionItem suggestionItem, boolean requestSent) {
            this.suggestionItem = suggestionItem;
            this.requestSent = requestSent;
        }

        public SuggestionItem getSuggestionItem() {
            return suggestionItem;
        }

        public boolean isRequestSent() {
            return requestSent;
        }

        public void setRequestSent(boolean requestSent) {
            this.requestSent = requestSent;
        }
    }

    public interface Listener {
        void onSendRequestClicked(String id);

        void onDeleteClicked(String id);

        default void onProfileClick(String id) {
        }
    }
}
