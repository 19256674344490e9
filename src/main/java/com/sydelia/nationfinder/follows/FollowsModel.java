/*
 * Fetches one page of follows from the API and turns each profile response into an AccountItem
 * whose ID is the profile's account ID. Each item is saved to the local account store as it passes
 * through. Unfollowing is a single API call returned as a Completable.
 */
package com.sydelia.nationfinder.follows;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FollowsModel implements Follows.Model {
    @Override
    public Single<List<AccountItem>> getFollows(int skip, int limit) {
        // The request body as JSON; for example, skip 10 and limit 10 gives {"skip":10,
        // "limit":10}.
        String json = "{\"skip\":" + skip + ", \"limit\":" + limit + "}";
        // The response list is flattened into single profiles, mapped, stored, then collected back
        // into a list in the same order. An empty response gives an empty list.
        return EmigrantApplication.getEmigrantApi().getFollows(AccountPrefs.getToken(), json).toFlowable()
                .flatMapIterable(accounts -> accounts)
                .map(profileResponse -> {
                    AccountItem accountItem = new AccountItem();
                    accountItem.setId(profileResponse.getProfile().getAccountId());
                    accountItem.setProfile(profileResponse.getProfile());
                    return accountItem;
                })
                .doOnNext(accountItem-> HelperFactory.getHelper().getAccountDAO().createOrUpdate(accountItem))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toList();
    }

    @Override
    public Completable removeFollow(String accountId) {
        return EmigrantApplication.getEmigrantApi().sendUnfollow(accountId, AccountPrefs.getToken());
    }
}
