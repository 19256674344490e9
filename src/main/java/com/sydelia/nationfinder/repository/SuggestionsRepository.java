/*
 * Fetches paged suggestion lists of friends and of local or global writers from the API. Each
 * response becomes a SuggestionItem, and its account is saved with createOrUpdate before the page
 * is gathered into a list. Paging is sent as a JSON filter with skip and limit. The friend lists
 * turn any error into an empty list, and one of them retries first; the writer lists also load
 * cached cities onto each profile and pass errors on to the caller.
 */
package com.sydelia.nationfinder.repository;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SuggestionsRepository {

    /**
     * Created on the first getInstance call; the class holds no other state.
     */
    private static SuggestionsRepository instance = null;

    public static SuggestionsRepository getInstance() {
        if (instance == null) {
            instance = new SuggestionsRepository();
        }

        return instance;
    }

    public enum SuggestionType {
        WRITERS_LOCAL,
        WRITERS_GLOBAL,
        FRIENDS
    }

    public Single<List<SuggestionItem>> getFriendsSuggestion(int offset, int limit) {
        // For example, offset 20 and limit 10 give {"skip":20, "limit":10}.
        final String filter = "{\"skip\":" + offset + ", \"limit\":" + limit + "}";

        // The list is flattened so each item is saved one by one. A failure on any item fails the
        // whole page, which then becomes an empty list, so an empty result can mean an error;
        // accounts saved before the failure stay saved.
        return EmigrantApplication.getEmigrantApi().getFriendsSuggestion(AccountPrefs.getToken(), filter)
                .toFlowable()
                .flatMapIterable(suggestionResponses -> suggestionResponses)
                .map(SuggestionItem::new)
                .doOnNext(suggestionItem -> HelperFactory.getHelper().getAccountDAO().createOrUpdate(suggestionItem.getAccount()))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toList()
                .onErrorReturnItem(new ArrayList<>());
    }

    public Single<List<SuggestionItem>> getFriendsSuggestionWithRetry(int offset, int limit) {
        final String filter = "{\"skip\":" + offset + ", \"limit\":" + limit + "}";

        // Matches getFriendsSuggestion except for retryWhen. Each retry subscribes to the whole
        // chain again, so the page is requested and its accounts are saved again.
        return EmigrantApplication.getEmigrantApi().getFriendsSuggestion(AccountPrefs.getToken(), filter)
                .toFlowable()
                .flatMapIterable(suggestionResponses -> suggestionResponses)
                .map(SuggestionItem::new)
                .doOnNext(suggestionItem -> HelperFactory.getHelper().getAccountDAO().createOrUpdate(suggestionItem.getAccount()))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toList()
                .doOnSuccess(suggestionResponses -> System.out.println("Asd"))
                .doOnError(throwable -> System.out.println("sd"))
                .retryWhen(errors -> {
                    // up to three retries, each after a 5 second delay
                    Flowable<Integer> range = Flowable.range(1, 4);
                    // The fourth error ends the handler with that error, so the third retry runs
                    // to its end. The error then falls to onErrorReturnItem. So four failed
                    // attempts, with about 15 s of delay in total, yield an empty list.
                    return errors.zipWith(range, (throwable, integer) -> integer < 4 ? Flowable.timer(5L, TimeUnit.SECONDS) : Flowable.<Long>error(throwable)).flatMap(retry -> retry);
                })
                .onErrorReturnItem(new ArrayList<>());
    }

    public Single<List<SuggestionItem>> getBloggersLocalSuggestion(int offset, int limit) {
        final String filter = "{\"skip\":" + offset + ", \"limit\":" + limit + "}";

        // Has no error fallback, so network and database errors reach the caller. Each item's
        // account and its profile must not be null, because both are read here.
        return EmigrantApplication.getEmigrantApi().getBloggersLocal(AccountPrefs.getToken(), filter)
                .toFlowable()
                .flatMapIterable(suggestionResponses -> suggestionResponses)
                .map(suggestionResponse -> {
                    SuggestionItem suggestionItem = new SuggestionItem(suggestionResponse);

                    // Each city is looked up only when its id is present; a missing id leaves that
                    // city field untouched.
                    if (suggestionItem.getAccount().getProfile().getCurrentCityId() != null) {
                        suggestionItem.getAccount().getProfile().setCurrentCity(
                                HelperFactory.getHelper().getCityDAO().queryForId(suggestionItem.getAccount().getProfile().getCurrentCityId()));
                    }

                    if (suggestionItem.getAccount().getProfile().getBornCityId() != null) {
                        suggestionItem.getAccount().getProfile().setBornCity(
                                HelperFactory.getHelper().getCityDAO().queryForId(suggestionItem.getAccount().getProfile().getBornCityId()));
                    }

                    return suggestionItem;
                })
                .doOnNext(suggestionItem -> HelperFactory.getHelper().getAccountDAO().createOrUpdate(suggestionItem.getAccount()))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toList();
    }

    public Single<List<SuggestionItem>> getBloggersGlobalSuggestion(int offset, int limit) {
        final String filter = "{\"skip\":" + offset + ", \"limit\":" + limit + "}";

        // Same steps as getBloggersLocalSuggestion, but calls the global writers endpoint.
        return EmigrantApplication.getEmigrantApi().getBloggersGlobal(AccountPrefs.getToken(), filter)
                .toFlowable()
                .flatMapIterable(suggestionResponses -> suggestionResponses)
                .map(suggestionResponse -> {
                    SuggestionItem suggestionItem = new SuggestionItem(suggestionResponse);

                    if (suggestionItem.getAccount().getProfile().getCurrentCityId() != null) {
                        suggestionItem.getAccount().getProfile().setCurrentCity(
                                HelperFactory.getHelper().getCityDAO().queryForId(suggestionItem.getAccount().getProfile().getCurrentCityId()));
                    }

                    if (suggestionItem.getAccount().getProfile().getBornCityId() != null) {
                        suggestionItem.getAccount().getProfile().setBornCity(
                                HelperFactory.getHelper().getCityDAO().queryForId(suggestionItem.getAccount().getProfile().getBornCityId()));
                    }

                    return suggestionItem;
                })
                .doOnNext(suggestionItem -> HelperFactory.getHelper().getAccountDAO().createOrUpdate(suggestionItem.getAccount()))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toList();
    }
}
