/*
 * Builds the JSON request bodies, calls the remote API with the stored token, and turns each
 * response into SuggestionItem objects. Both list requests flatten the response into single items,
 * convert them, store each account through the account DAO, and then gather them back into one
 * list, so an empty response yields an empty list. Invite and removal just pass the account id and
 * the token through as Completables.
 */
package com.sydelia.nationfinder.search.result;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;

import org.json.JSONObject;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PeopleSearchModel implements PeopleSearch.Model {
    @Override
    public Single<List<SuggestionItem>> getFriendsSuggestion(final int skip, final int limit) {
        final StringBuilder body = new StringBuilder("{");
        // The body is assembled as text; with skip 20 and limit 10 it reads {"skip":20,
        // "limit":10}.
        body.append("\"skip\":").append(skip).append(", \"limit\":").append(limit).append("}");
        return EmigrantApplication
                .getEmigrantApi()
                .getFriendsSuggestion(AccountPrefs.getToken(), body.toString())
                .toFlowable()
                .flatMapIterable(suggestionItems -> suggestionItems)
                .map(SuggestionItem::new)
                .doOnNext(it -> {
                    // Each account is saved or updated locally before the list is collected, so a
                    // DAO exception here fails the whole Single.
                    HelperFactory.getHelper().getAccountDAO().createOrUpdate(it.getAccount());
                }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toList();
    }

    @Override
    public Completable sendFriendsRequest(final String accountId) {
        return EmigrantApplication.getEmigrantApi().sendInvite(accountId, AccountPrefs.getToken());
    }

    @Override
    public Completable removeFriendSuggestion(final String accountId) {
        return EmigrantApplication.getEmigrantApi().removeFriendSuggestion(accountId, AccountPrefs.getToken());
    }

    @Override
    public Single<List<SuggestionItem>> search(String query, int skip, int limit) {
        final StringBuilder body = new StringBuilder("{");
        // the query is quoted and escaped so that user input cannot break the JSON body
        body.append("\"query\":").append(JSONObject.quote(query)).append(", \"skip\":").append(skip).append(", \"limit\":").append(limit).append("}");
        return EmigrantApplication.getEmigrantApi()
                .searchProfiles(AccountPrefs.getToken(), body.toString())
                .toFlowable()
                .flatMapIterable(list -> list)
                .map(profileItem -> {
                    // Profiles carry only a city id, so the city object is looked up in the local
                    // city table and attached when that id is present.
                    if (profileItem.getCurrentCityId() != null) {
                        profileItem.setCurrentCity(HelperFactory.getHelper().getCityDAO().queryForId(profileItem.getCurrentCityId()));
                    }
                    // Search returns profiles rather than accounts, so each profile is wrapped in
                    // an AccountItem whose id is the profile's account id, which the adapter later
                    // matches and hashes.
                    AccountItem item = new AccountItem();
                    item.setProfile(profileItem);
                    item.setId(profileItem.getAccountId());
                    return new SuggestionItem(item);
                })
                .doOnNext(suggestionItem -> HelperFactory.getHelper().getAccountDAO().createOrUpdate(suggestionItem.getAccount()))
                .toList();
    }
}
