/*
 * Declares the contract for the writer suggestion screen: the Presenter takes user actions, calls
 * the Model's Rx sources, and reports each result to the View, echoing back the page offset or
 * account id it was given.
 */
package com.sydelia.nationfinder.landing.suggestions.writers;

import com.sydelia.nationfinder.model.item.SuggestionItem;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface WritersSuggestion {

    interface View {

        /**
         * The offset is the one passed to loadSuggestions, so the receiver knows where the page
         * belongs in the list.
         */
        void onSuggestionsLoaded(int offset, List<SuggestionItem> writers);

        void onSuggestionDeleted(String accountId);

        void onSuggestionDeleteFailed(String accountId);

        void onFollowSent(String accountId);

        void onFollowFailed(String accountId);

        void onSuggestionsLoadError(Throwable e);

    }

    interface Presenter {

        void loadSuggestions(int offset, int count);

        void deleteSuggestion(String accountId);

        void sendFollow(String accountId);

    }

    interface Model {

        Single<List<SuggestionItem>> getBloggersSuggestion(int offset, int count);

        Completable sendFollowRequest(String accountId);

        Completable removeBloggerSuggestion(String accountId);

    }

}
