/*
 * Runs the model's requests on the io scheduler and delivers the results to the view on the main
 * thread. The view becomes null after unbind, so every callback checks it first. Only one page
 * load is kept at a time, while unfollow requests gather in a composite until unbind disposes
 * both.
 */
package com.sydelia.nationfinder.follows;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import javax.annotation.Nullable;

public class FollowsPresenter implements Follows.Presenter {
    @Nullable
    private Follows.View view;
    private Follows.Model model;
    /**
     * Starts as an empty disposable so the first loadFollows can dispose it without a null check.
     */
    private Disposable followsDisposable = Disposables.empty();
    private CompositeDisposable removeDisposable = new CompositeDisposable();

    public FollowsPresenter(Follows.View view, Follows.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadFollows(int skip, int limit) {
        // Cancels any page load still running, so a refresh started during a scroll load is the
        // only one that reports.
        followsDisposable.dispose();
        followsDisposable = model.getFollows(skip, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    if (view != null) {
                        view.onFollowsLoaded(skip, items);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.onFollowsLoadError(throwable);
                    }
                });
    }

    @Override
    public void unbind() {
        followsDisposable.dispose();
        // A disposed CompositeDisposable also disposes anything added to it later, so a
        // removeFollow after unbind does not keep running.
        removeDisposable.dispose();
        // Dropping the reference releases the activity and turns late callbacks into no-ops.
        view = null;
    }

    @Override
    public void removeFollow(String accountId) {
        // Every unfollow is tracked until unbind, so starting another leaves the previous one
        // running and reporting its result or error.
        removeDisposable.add(model.removeFollow(accountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) {
                        view.onFollowRemoved(accountId);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.onFollowRemoveError(throwable);
                    }
                }));
    }
}
