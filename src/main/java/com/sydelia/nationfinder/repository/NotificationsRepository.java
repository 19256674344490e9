/*
 * Holds the count of unread notifications and re-fetches it on demand. refresh() pushes a tick,
 * switchMapSingle turns the newest tick into an API call on the io scheduler, and the count lands
 * in a BehaviorRelay that count() exposes. The request passes a JSON filter, so only notifications
 * with read set to false are counted.
 */
package com.sydelia.nationfinder.repository;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.responses.NotificationCount;
import com.sydelia.nationfinder.utils.AccountPrefs;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class NotificationsRepository {

    private static NotificationsRepository instance;

    private BehaviorRelay<Integer> count = BehaviorRelay.create();
    private PublishRelay<Long> refreshNowTrigger = PublishRelay.create();

    public static NotificationsRepository getInstance() {
        if (instance == null) {
            instance = new NotificationsRepository();
        }
        return instance;
    }

    private NotificationsRepository() {
        // switchMapSingle keeps only the result of the latest request. As in the chat counter, a
        // failed request publishes a default NotificationCount, so later refreshes still work.
        refreshNowTrigger
                .switchMapSingle(aLong -> EmigrantApplication
                        .getEmigrantApi()
                        .getNotificationCount(AccountPrefs.getToken(), "{\"read\":false}")
                        .subscribeOn(Schedulers.io())
                        .onErrorReturnItem(new NotificationCount()))
                .map(NotificationCount::getCount)
                .subscribe(count, Functions.emptyConsumer());

        // The first request is sent when the singleton is built. The pipeline already exists at
        // that point, so the PublishRelay tick is not dropped.
        refresh();
    }

    public void refresh() {
        // The tick's value is ignored. Each accept() simply starts a new request and cancels any
        // request still running.
        refreshNowTrigger.accept(0L);
    }

    public Observable<Integer> count() {
        // Subscribers first receive the last known count from the BehaviorRelay, if any, and then
        // the result of the refresh that subscribing starts.
        return count.doOnSubscribe(disposable -> refresh());
    }

}
