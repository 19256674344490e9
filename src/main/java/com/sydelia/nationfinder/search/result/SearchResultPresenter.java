/*
 * Runs the model's requests on the io scheduler, delivers their results on the Android main thread
 * and forwards each outcome to the view. List requests share searchDisposable, the latest invite
 * is kept in inviteDisposable, and every delete is collected in deleteDisposable, so unbind can
 * stop all three kinds. Each callback passes back the skip or id it was started with, which lets
 * the view place a page or find the row.
 */
package com.sydelia.nationfinder.search.result;

import com.crashlytics.android.Crashlytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

public class SearchResultPresenter implements PeopleSearch.Presenter {
    private PeopleSearch.View view;
    private PeopleSearch.Model model;
    /**
     * Both start as empty disposables, so search and unbind can call dispose before any request
     * has been made.
     */
    private Disposable searchDisposable = Disposables.empty();
    private Disposable inviteDisposable = Disposables.empty();
    private CompositeDisposable deleteDisposable = new CompositeDisposable();

    public SearchResultPresenter(PeopleSearch.View view, PeopleSearch.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void startSearch(int skip, int limit) {
        // Unlike search, this replaces the reference to the new suggestion request without
        // disposing the earlier one first.
        this.searchDisposable = model.getFriendsSuggestion(skip, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            if (view != null) {
                                view.onSearchFinished(skip, result);
                            }
                        },
                        error -> {
                            if (view != null) {
                                view.onError(error);
                            }
                        });
    }

    @Override
    public void sendInvite(String id) {
        // Only the latest invite is held, so unbind stops only that one; an earlier invite that is
        // still running keeps its subscription and still reports back.
        this.inviteDisposable = model.sendFriendsRequest(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            if (view != null) {
                                view.onFriendRequestSent(id);
                            }
                        },
                        throwable -> {
                            // Every invite failure is logged to Crashlytics before the view is
                            // told.
                            Crashlytics.logException(throwable);
                            if (view != null) {
                                view.onInviteError(id);
                            }
                        });
    }

    @Override
    public void deleteSuggestion(String id) {
        // Every delete is tracked until unbind, so a new delete leaves one still running, and both
        // report back.
        this.deleteDisposable.add(model.removeFriendSuggestion(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) {
                        view.onSuggestionDeleted(id);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.onSuggestionDeleteFailed(id);
                    }
                }));
    }

    @Override
    public void search(String query, int skip, int limit) {
        // Disposing first drops any pending list request, whether search or suggestions, so only
        // the latest one reports to the view.
        this.searchDisposable.dispose();
        this.searchDisposable = model.search(query, skip, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    if (view != null) {
                        view.onSearchResult(skip, res);
                    }
                }, error -> {
                    if (view != null) {
                        view.onSearchError(error);
                    }
                });
    }

    @Override
    public void unbind() {
        // Called from the fragment's onDestroy so that running search, invite and delete requests
        // stop delivering to it.
        searchDisposable.dispose();
        inviteDisposable.dispose();
        // After dispose, a CompositeDisposable disposes anything added to it later, so deletes
        // started after unbind are cancelled at once.
        deleteDisposable.dispose();
    }
}
