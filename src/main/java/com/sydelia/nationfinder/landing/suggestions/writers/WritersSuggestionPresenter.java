/*
 * Runs each model call on the io scheduler, delivers its result on the main thread, and forwards
 * it to the view with the offset or account id that started it. Page loads keep a single
 * subscription, while follows and deletes collect theirs in composite containers so several can be
 * in flight at once.
 */
package com.sydelia.nationfinder.landing.suggestions.writers;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import javax.annotation.Nullable;

public class WritersSuggestionPresenter implements WritersSuggestion.Presenter {

    private WritersSuggestion.Model model;

    @Nullable
    private WritersSuggestion.View view;

    /**
     * Starts empty so the first loadSuggestions can dispose it without a null check.
     */
    private Disposable suggestionsDisposable = Disposables.empty();
    private CompositeDisposable sendRequestDisposable = new CompositeDisposable();
    private CompositeDisposable deleteDisposable = new CompositeDisposable();

    public WritersSuggestionPresenter(WritersSuggestion.View view, WritersSuggestion.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadSuggestions(int offset, int count) {
        // Disposing the previous request means only the latest page reaches the view; an earlier
        // page still in flight is dropped and its result never arrives.
        suggestionsDisposable.dispose();
        suggestionsDisposable = model.getBloggersSuggestion(offset, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (items) -> {
                            if (view != null) {
                                // The offset captured from this call is passed back so the adapter
                                // inserts the page at the place it was requested for.
                                view.onSuggestionsLoaded(offset, items);
                            }
                        },
                        (e) -> {
                            if (view != null) {
                                view.onSuggestionsLoadError(e);
                            }
                        }
                );
    }

    @Override
    public void sendFollow(String accountId) {
        // Every follow is tracked. A second tap leaves the first running, so both results reach
        // the view.
        sendRequestDisposable.add(model.sendFollowRequest(accountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) {
                        view.onFollowSent(accountId);
                    }
                }, (e) -> {
                    if (view != null) {
                        view.onFollowFailed(accountId);
                    }
                }));
    }

    @Override
    public void deleteSuggestion(String accountId) {
        // Same rule as follow: every delete runs and reports back.
        deleteDisposable.add(model.removeBloggerSuggestion(accountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) {
                        // The view's handler for this is empty; the adapter already removed the
                        // row before this request was sent.
                        view.onSuggestionDeleted(accountId);
                    }
                }, e -> {
                    if (view != null) {
                        view.onSuggestionDeleteFailed(accountId);
                    }
                }));
    }
}
