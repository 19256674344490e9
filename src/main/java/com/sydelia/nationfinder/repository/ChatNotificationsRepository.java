/*
 * Holds the unread-message count for the chat badge and re-fetches it on demand. Each refresh()
 * pushes a tick into a PublishRelay, switchMapSingle turns the newest tick into an API call on the
 * io scheduler, and the count is stored in a BehaviorRelay that count() exposes. A failed call
 * yields a default NotificationCount, so the chain stays alive.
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

public class ChatNotificationsRepository {

    private static ChatNotificationsRepository instance;

    private BehaviorRelay<Integer> count = BehaviorRelay.create();
    private PublishRelay<Long> refreshNowTrigger = PublishRelay.create();

    public static ChatNotificationsRepository getInstance() {
        if (instance == null) {
            instance = new ChatNotificationsRepository();
        }
        return instance;
    }

    private ChatNotificationsRepository() {
        // The pipeline is wired before refresh() is first called, because a PublishRelay drops
        // values that have no subscriber, so the first request would be lost.
        refreshNowTrigger
                .switchMapSingle(aLong -> EmigrantApplication.getEmigrantApi()
                        .getMessagesCount(AccountPrefs.getToken())
                        .subscribeOn(Schedulers.io())
                        .onErrorReturnItem(new NotificationCount()))
                .map(NotificationCount::getCount)
                .subscribe(count, Functions.emptyConsumer());

        refresh();
    }

    public void refresh() {
        refreshNowTrigger.accept(0L);
    }

    public Observable<Integer> count() {
        // A new subscriber gets the last stored count at once, if there is one, and then the
        // result of the refresh its subscription starts.
        return count.doOnSubscribe(disposable -> refresh());
    }
}
