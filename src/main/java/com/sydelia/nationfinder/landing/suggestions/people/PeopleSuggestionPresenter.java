package com.sydelia.nationfinder.landing.suggestions.people;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import javax.annotation.Nullable;

/**
 * A new page request cancels the previous one still in flight; friend requests and deletes each
 * run to the end.
 */
public class PeopleSuggestionPresenter implements PeopleSuggestion.Presenter {
    @Nullable
    private PeopleSuggestion.View view;
    private PeopleSuggestion.Model model;

    private Disposable suggestionsDisposable = Disposables.empty();
    private CompositeDisposable sendRequestDisposable = new CompositeDisposable();
    private CompositeDisposable deleteDisposable = new CompositeDisposable();

    public PeopleSuggestionPresenter(PeopleSuggestion.View view, PeopleSuggestion.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadSuggestions(int offset, int limit) {
        // A newer page request replaces an unfinished one, whose result is then never delivered.
        suggestionsDisposable.dispose();
        suggestionsDisposable = model.getFriendsSuggestion(offset, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(suggestionsList -> {
                    if (view != null) {
                        view.onSuggestionsLoaded(offset, suggestionsList);
                    }
                }, Functions.emptyConsumer());
    }

    @Override
    public void sendFriendRequest(String accountId) {
        // Sending to a second person while the first request is pending leaves the first running,
        // so each result reaches the view.
        sendRequestDisposable.add(model.sendFriendsRequest(accountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) {
                        view.onFriendRequestSent(accountId);
                    }
                }, e -> {
                    if (view != null) {
                        view.onFriendRequestFailed(accountId);
                    }
                }));
    }

    @Override
    public void deleteSuggestion(String accountId) {
        // Same as sending: a second delete does not cancel the first one still pending.
        deleteDisposable.add(model.removeFriendSuggestion(accountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) {
                        view.onSuggestionDeleted(accountId);
                    }
                }, e -> {
                    if (view != null) {
                        view.onSuggestionDeleteFailed(accountId);
                    }
                }));
    }
}
