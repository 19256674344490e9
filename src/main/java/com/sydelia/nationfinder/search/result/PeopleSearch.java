/*
 * Defines the contract between the people-search screen's model, presenter and view. The view
 * calls the Presenter, the Presenter subscribes to the Model's Single and Completable requests,
 * and results come back through the View callbacks. Each paged call carries its skip offset back,
 * so the view can tell a first page from a later one.
 */
package com.sydelia.nationfinder.search.result;

import com.sydelia.nationfinder.model.item.SuggestionItem;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface PeopleSearch {
    interface Model {
        /**
         * skip is the number of items already shown and limit is the page size; search pages with
         * the same pair.
         */
        Single<List<SuggestionItem>> getFriendsSuggestion(final int skip, final int limit);

        Completable sendFriendsRequest(final String accountId);

        Completable removeFriendSuggestion(final String accountId);

        Single<List<SuggestionItem>> search(final String query, final int skip, final int limit);
    }

    interface Presenter {
        void startSearch(int skip, int limit);

        void sendInvite(String id);

        void deleteSuggestion(String id);

        void search(String query, int skip, int limit);

        void unbind();
    }

    interface View {
        void onSearchFinished(final int skip, final List<SuggestionItem> suggestions);

        void onError(Throwable error);

        void onFriendRequestSent(final String accountId);

        void onInviteError(final String accountId);

        void onSuggestionDeleted(final String accountId);

        void onSuggestionDeleteFailed(final String accountId);

        void onSearchResult(int skip, List<SuggestionItem> suggestions);

        void onSearchError(Throwable throwable);
    }
}
