/*
 * Splits friend suggestions into a model of network calls, a presenter that runs them and a view
 * told the outcome of each. Loads are paged by offset and limit, and the view gets the offset back
 * so it can place the page; request and delete outcomes are reported per account.
 */
package com.sydelia.nationfinder.landing.suggestions.people;

import com.sydelia.nationfinder.model.item.SuggestionItem;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * Paged friend-suggestion contract; accountId is the suggested account's id, which the adapter
 * matches rows by.
 */
public interface PeopleSuggestion {
    interface Model {
        Single<List<SuggestionItem>> getFriendsSuggestion(int offset, int limit);

        Completable sendFriendsRequest(String accountId);

        Completable removeFriendSuggestion(String accountId);
    }

    interface View {
        void onSuggestionsLoaded(int offset, List<SuggestionItem> suggestionsList);

        void onFriendRequestSent(String accountId);

        void onFriendRequestFailed(String accountId);

        void onSuggestionDeleted(String accountId);

        void onSuggestionDeleteFailed(String accountId);
    }

    interface Presenter {
        void loadSuggestions(int offset, int limit);

        void sendFriendRequest(String accountId);

        void deleteSuggestion(String accountId);
    }
}
