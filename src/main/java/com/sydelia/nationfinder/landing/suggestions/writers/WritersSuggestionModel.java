/*
 * Supplies the presenter's Rx sources: suggestion pages come from the shared
 * SuggestionsRepository, while follow and remove go straight to the app's API with the stored
 * account token.
 */
package com.sydelia.nationfinder.landing.suggestions.writers;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.repository.SuggestionsRepository;
import com.sydelia.nationfinder.utils.AccountPrefs;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public class WritersSuggestionModel implements WritersSuggestion.Model {

    @Override
    public Single<List<SuggestionItem>> getBloggersSuggestion(int offset, int count) {
        return SuggestionsRepository.getInstance().getBloggersGlobalSuggestion(offset, count);
    }

    @Override
    public Completable sendFollowRequest(String accountId) {
        // The token is read when this method is called, as the presenter builds the request, not
        // when the Completable is subscribed.
        return EmigrantApplication.getEmigrantApi().sendFollow(accountId, AccountPrefs.getToken());
    }

    @Override
    public Completable removeBloggerSuggestion(String accountId) {
        return EmigrantApplication.getEmigrantApi().removeBloggerSuggestion(accountId, AccountPrefs.getToken());
    }
}
