/*
 * Fetches friend pages from the server and removes friends there, sending the stored token with
 * each call. Each fetched profile is wrapped in an AccountItem, keyed by its account id, and saved
 * to the local database before the page is returned as a list.
 */
package com.sydelia.nationfinder.friends;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MyFriendsModel implements MyFriends.Model {

    @Override
    public Single<List<AccountItem>> getFriends(int skip, int limit) {
        // The JSON body is built by concatenation, e.g. skip 10 and limit 10 give {"skip":10,
        // "limit":10}.
        String body = "{\"skip\":" + skip + ", \"limit\":" + limit + "}";
        return EmigrantApplication.getEmigrantApi().getFriends(AccountPrefs.getToken(), body)
                .toFlowable()
                .flatMapIterable(s ->  s)
                .map(profileItem -> {
                    AccountItem account = new AccountItem();
                    account.setId(profileItem.getAccountId());
                    account.setProfile(profileItem);
                    return account;
                })
                .doOnNext(accountItem -> {
                    // Each account is written as it passes; a storage exception ends the Single
                    // with an error instead of a list.
                    HelperFactory.getHelper().getAccountDAO().createOrUpdate(accountItem);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toList();
    }

    @Override
    public Completable removeFriend(String accountId) {
        return EmigrantApplication.getEmigrantApi().removeFriend(accountId, AccountPrefs.getToken());
    }
}
