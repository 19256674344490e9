/*
 * Backs the people suggestion presenter with remote calls: pages come from the suggestions
 * repository through its retry variant, while sending an invite and removing a suggestion go
 * straight to the API with the stored account token.
 */
package com.sydelia.nationfinder.landing.suggestions.people;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.repository.SuggestionsRepository;
import com.sydelia.nationfinder.utils.AccountPrefs;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public class PeopleSuggestionModel implements PeopleSuggestion.Model {

    @Override
    public Single<List<SuggestionItem>> getFriendsSuggestion(int offset, int limit) {
        return SuggestionsRepository.getInstance().getFriendsSuggestionWithRetry(offset, limit);
    }

    @Override
    public Completable sendFriendsRequest(String accountId) {
        // The token is read each time a call is built.
        return EmigrantApplication.getEmigrantApi().sendInvite(accountId, AccountPrefs.getToken());
    }

    @Override
    public Completable removeFriendSuggestion(String accountId) {
        return EmigrantApplication.getEmigrantApi().removeFriendSuggestion(accountId, AccountPrefs.getToken());
    }
}
