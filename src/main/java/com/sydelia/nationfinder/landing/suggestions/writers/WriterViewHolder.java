package com.sydelia.nationfinder.landing.suggestions.writers;

import android.view.View;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.landing.suggestions.people.PeopleViewHolder;
import com.sydelia.nationfinder.model.item.SuggestionItem;

/**
 * A writer suggestion row: a friend suggestion row whose action is following.
 */
public class WriterViewHolder extends PeopleViewHolder {

    public WriterViewHolder(View itemView) {
        super(itemView, R.id.suggestion_follow);
    }

    public void init(Suggestion suggestion, SuggestionListener listener) {
        bind(suggestion, R.string.suggestion_following, R.string.suggestion_follow, new Listener() {
            @Override
            public void onSendRequestClicked(String id) {
                listener.onFollowClicked(id);
            }

            @Override
            public void onDeleteClicked(String id) {
                listener.onDeleteClicked(id);
            }

            @Override
            public void onProfileClick(String id) {
                listener.onProfileClick(id);
            }
        });
    }

    public static class Suggestion extends PeopleViewHolder.Suggestion {
        public Suggestion(SuggestionItem suggestionItem, boolean requestSent) {
            super(suggestionItem, requestSent);
        }
    }

    public interface SuggestionListener {
        void onFollowClicked(String accountId);

        void onDeleteClicked(String accountId);

        default void onProfileClick(String accountId) {
        }
    }
}
