/*
 * Runs model requests off the main thread and delivers their results to the view on the main
 * thread. One friends load is live at a time, while removals pile up in a composite; unbind
 * cancels both and detaches the view so late results are dropped.
 */
package com.sydelia.nationfinder.friends;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import javax.annotation.Nullable;

public class MyFriendsPresenter implements MyFriends.Presenter {

    /**
     * Null after unbind; every callback checks it before reporting.
     */
    @Nullable
    private MyFriends.View view;
    private MyFriends.Model model;

    private Disposable friendsDisposable = Disposables.empty();
    private CompositeDisposable removeDisposable = new CompositeDisposable();

    public MyFriendsPresenter(MyFriends.View view, MyFriends.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadFriends(int skip, int limit) {
        // Cancels the previous load, so if a scroll load is in flight when a refresh starts, only
        // the offset 0 page reports.
        friendsDisposable.dispose();
        friendsDisposable = model.getFriends(skip, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accounts -> {
                    if (view != null) {
                        view.onFriendsLoaded(skip, accounts);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.onFriendsLoadError(throwable);
                    }
                });
    }

    @Override
    public void unbind() {
        // The composite is disposed, not cleared, so after unbind any later removeFriend
        // subscription is disposed as soon as it is added.
        friendsDisposable.dispose();
        removeDisposable.dispose();
        view = null;
    }

    @Override
    public void removeFriend(String accountId) {
        // Every removal is tracked until unbind, so starting another leaves the previous one
        // running and reporting.
        removeDisposable.add(model.removeFriend(accountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) {
                        view.onFriendRemoved(accountId);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.onFriendRemoveError(throwable);
                    }
                }));
    }
}
