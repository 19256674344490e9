/*
 * Connects a feed view to its model: most actions start an RxJava call on the io scheduler,
 * deliver the result on the Android main thread, and report to the view only while one is
 * attached. bind loads the first page of posts with friend suggestions. It then watches the
 * profile's current city and reloads that page whenever the city id changes. unbind detaches the
 * view and cancels only the post and city streams. Post-page loads, created-post loads and city
 * changes share one disposable, so a newer one of these cancels an older one still running.
 */
package com.sydelia.nationfinder.posts.feed;

import android.util.Log;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.repository.CityRepository;
import com.sydelia.nationfinder.repository.ProfileRepository;
import com.sydelia.nationfinder.repository.SuggestionsRepository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

/**
 * Presenter for the feed: each action disposes its previous call and keeps the new one, so only
 * the latest result of that action reaches the view; likes and appreciations do so only for the
 * same post.
 */
public class FeedPresenter implements Feed.Presenter {

    /**
     * Set to null by unbind; every callback checks it before use, so results that arrive after
     * unbind are dropped.
     */
    private Feed.View view;
    private Feed.Model model;

    /**
     * Shared by loadPosts, loadCreatedPost and changeCurrentCity: starting any of them cancels
     * whichever of the three is still in flight.
     */
    private Disposable loadPostsDisposable = Disposables.empty();
    private Disposable likePostDisposable = Disposables.empty();
    /**
     * Post id of the latest like or dislike. A new like or dislike disposes the previous request
     * only when it targets this same id, so requests for different posts run side by side.
     */
    private String likePostId;
    private Disposable appreciateDisposable = Disposables.empty();
    /**
     * Post id of the latest appreciate or disappreciate, used the same way as likePostId.
     */
    private String appreciatePostId;
    private Disposable currentCityDisposable = Disposables.empty();
    private Disposable hidePostDisposable = Disposables.empty();
    private Disposable deletePostDisposable = Disposables.empty();
    private Disposable searchDisposable = Disposables.empty();
    private Disposable sendRequestDisposable = Disposables.empty();
    private Disposable sendFollowDisposable = Disposables.empty();
    private Disposable sharePostDisposable = Disposables.empty();
    /**
     * Shared by deleteSuggestion and deleteWriterSuggestion, so any new suggestion deletion of
     * either kind cancels one still pending.
     */
    private Disposable deleteDisposable = Disposables.empty();

    public FeedPresenter(Feed.View view, Feed.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void bind() {
        // Loads the first page (offset 0, 10 posts, friend suggestions from 0) at once, without
        // waiting for the city lookup below.
        loadPosts(0, 10, SuggestionsRepository.SuggestionType.FRIENDS, 0);
        // Disposing before reassigning means a repeated bind without unbind does not leave an
        // older city subscription alive.
        currentCityDisposable.dispose();
        // A failed city lookup is logged and shown, and the stream goes on with the next profile.
        currentCityDisposable = ProfileRepository.getInstance().profile()
                .flatMapMaybe(profileItem ->
                        CityRepository.getInstance().getById(profileItem.getCurrentCityId()).toMaybe()
                                .doOnError(throwable -> {
                                    Crashlytics.logException(throwable);
                                    Log.e("FeedPresenter", "bind: ", throwable);
                                    if (view != null) view.onError(throwable);
                                })
                                .onErrorComplete())
                .distinctUntilChanged((left, right) -> Objects.equals(left.getId(), right.getId()))
                .subscribe(cityItem -> {
                    // The id comparison above lets this run for the first city and then only when
                    // the id differs from the previous one, not on every profile emission.
                    if (view != null) {
                        view.onStartLoading();
                        view.onCurrentCityLoaded(cityItem);
                    }
                    // Goes through loadPosts, so it cancels the load started at the top of bind if
                    // that is still running, and only one first page is delivered.
                    loadPosts(0, 10,
                            SuggestionsRepository.SuggestionType.FRIENDS, 0);
                }, Functions.emptyConsumer());
    }

    @Override
    public void loadPosts(int offset, int limit,
                          SuggestionsRepository.SuggestionType suggestionType, int suggestionOffset) {
        // Cancels the previous page load, so a slower older page cannot arrive after a newer one.
        loadPostsDisposable.dispose();
        // zip waits for the posts page and up to 3 suggestions together; if either fails, the
        // whole load goes to the error branch and neither list is delivered.
        loadPostsDisposable = Single.zip(model.getPosts(offset, limit),
                getSuggestion(suggestionType, suggestionOffset, 3),
                (posts, suggestions) -> new Pair<>(posts, suggestions))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (view != null) {
                        view.onPostsLoaded(offset, result.first);
                        // Suggestions are shown only for a full page, checked against a fixed 10
                        // rather than limit: 10 posts at offset 20 shows them, 7 posts does not.
                        if (result.first.size() == 10) {
                            // The same type that chose the source in getSuggestion chooses the
                            // view callback here, so suggestions always reach the matching list.
                            switch (suggestionType) {
                                case WRITERS_LOCAL:
                                    view.onWritersLocalSuggestionLoaded(result.second);
                                    break;
                                case WRITERS_GLOBAL:
                                    view.onWritersGlobalSuggestionLoaded(result.second);
                                    break;
                                default:
                                    view.onFriendsSuggestionLoaded(result.second);
                                    break;
                            }
                        }
                    }
                }, throwable -> {
                    Crashlytics.logException(throwable);
                    Log.e("FeedPresenter", "loadPosts: ", throwable);
                    if (view != null) view.onError(throwable);
                });
    }

    /**
     * Picks the model query by type; every type other than the two writer types, FRIENDS included,
     * reads friend suggestions.
     */
    private Single<List<SuggestionItem>> getSuggestion(SuggestionsRepository.SuggestionType suggestionType,
                                                       int offset, int limit) {
        switch (suggestionType) {
            case WRITERS_LOCAL:
                return model.getWritersLocalSuggestion(offset, limit);
            case WRITERS_GLOBAL:
                return model.getWritersGlobalSuggestion(offset, limit);
            default:
                return model.getFriendsSuggestion(offset, limit);
        }
    }

    @Override
    public void unbind() {
        view = null;
        // Only the post and city streams are cancelled here; other pending actions keep running,
        // and their results are dropped by the null check on view.
        loadPostsDisposable.dispose();
        currentCityDisposable.dispose();
    }

    @Override
    public void loadCreatedPost(String postId) {
        // Uses loadPostsDisposable, so fetching a created post cancels a page load in progress,
        // and the reverse.
        loadPostsDisposable.dispose();
        loadPostsDisposable = model.getPostById(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postItem -> {
                            if (view != null) view.onCreatedPostLoaded(postItem);
                        },
                        throwable -> {
                            Crashlytics.logException(throwable);
                            Log.e("FeedPresenter", "loadCreatedPost: ", throwable);
                            if (view != null) view.onError(throwable);
                        });
    }

    @Override
    public void likePost(String postId) {
        // Only a request for this same post is cancelled. E.g. like A, like B, like A: the third
        // call finds likePostId equal to B, so the first A request keeps running and only its
        // reference is replaced.
        if (postId.equals(likePostId)) likePostDisposable.dispose();
        likePostId = postId;
        likePostDisposable = model.likePost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postItem -> {
                            if (view != null) view.onPostUpdated(postItem);
                        },
                        throwable -> {
                            // The error reports the post id rather than the throwable, so the view
                            // can restore that one post.
                            if (view != null) view.onPostLikedError(postId);
                            Crashlytics.logException(throwable);
                        });
    }

    @Override
    public void dislikePost(String postId) {
        // Shares likePostDisposable with likePost, so a dislike cancels a like of the same post
        // that has not finished, and the reverse.
        if (postId.equals(likePostId)) likePostDisposable.dispose();
        likePostId = postId;
        likePostDisposable = model.dislikePost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postItem -> {
                            if (view != null) view.onPostUpdated(postItem);
                        },
                        throwable -> {
                            if (view != null) view.onPostDislikedError(postId);
                            Crashlytics.logException(throwable);
                        });
    }

    @Override
    public void appreciatePost(String postId) {
        // Same rule as likePost, keyed on appreciatePostId.
        if (postId.equals(appreciatePostId)) appreciateDisposable.dispose();
        appreciatePostId = postId;
        appreciateDisposable = model.appreciatePost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postItem -> {
                            if (view != null) view.onPostUpdated(postItem);
                        },
                        throwable -> {
                            if (view != null) view.onPostAppreciateError(postId);
                            Crashlytics.logException(throwable);
                        });
    }

    @Override
    public void disappreciatePost(String postId) {
        // Shares appreciateDisposable with appreciatePost, so for the same post the newer of the
        // two requests is the only one that reports back.
        if (postId.equals(appreciatePostId)) appreciateDisposable.dispose();
        appreciatePostId = postId;
        appreciateDisposable = model.disappreciatePost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postItem -> {
                            if (view != null) view.onPostUpdated(postItem);
                        },
                        throwable -> {
                            if (view != null) view.onPostDisappreciateError(postId);
                            Crashlytics.logException(throwable);
                        });
    }

    @Override
    public void changeCurrentCity(String cityId) {
        // Shares loadPostsDisposable, so a city change cancels an in-flight page load, and a later
        // loadPosts cancels a pending city change.
        loadPostsDisposable.dispose();
        // Success does nothing here; posts are reloaded in bind only when the profile stream
        // yields a city with a new id.
        loadPostsDisposable = model.changeCurrentCity(cityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(__ -> {
                    if (view != null) view.onStartLoading();
                })
                .subscribe(() -> {},
                        throwable -> {
                            if (view != null) view.onCityChangeError(throwable);
                        });
    }

    @Override
    public void hide(String postId) {
        hidePostDisposable.dispose();
        hidePostDisposable = model.hidePost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) view.onPostHidden(postId);
                }, Functions.emptyConsumer());
    }

    @Override
    public void deletePost(String postId) {
        deletePostDisposable.dispose();
        deletePostDisposable = model.deletePost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) view.onPostDeleted(postId);
                }, throwable -> {
                    if (view != null) view.onPostDeletedError(throwable);
                });
    }

    @Override
    public void search(String query, int offset, int limit) {
        // Each new query cancels the one before, so results of an older, slower query never
        // replace newer ones.
        searchDisposable.dispose();
        searchDisposable = model.search(query, offset, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(__ -> {
                    // Only the first page (offset 0) shows the loading state; later pages load
                    // without it.
                    if (offset == 0 && view != null) view.onStartLoading();
                })
                .subscribe(searchItems -> {
                            if (view != null) view.onSearchResult(offset, searchItems);
                        },
                        throwable -> {
                            if (view != null) view.onSearchError(throwable);
                        });
    }

    @Override
    public void sendFriendRequest(String uid) {
        sendRequestDisposable.dispose();
        sendRequestDisposable = model.sendFriendsRequest(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) view.onFriendRequestSent(uid);
                }, throwable -> {
                    if (view != null) view.onFriendRequestFailed(uid);
                });
    }

    @Override
    public void deleteSuggestion(String uid) {
        // Shares deleteDisposable with deleteWriterSuggestion, so a second deletion of either kind
        // cancels this one if it has not finished.
        deleteDisposable.dispose();
        deleteDisposable = model.removeFriendSuggestion(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) view.onSuggestionDeleted(uid);
                }, throwable -> {
                    if (view != null) view.onSuggestionDeleteFailed(uid);
                });
    }

    @Override
    public void deleteWriterSuggestion(String uid) {
        deleteDisposable.dispose();
        deleteDisposable = model.removeBloggerSuggestion(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                            if (view != null) view.onWriterSuggestionDeleted(uid);
                        },
                        throwable -> {
                            // A failed writer deletion reports through the same callback as a
                            // failed friend-suggestion deletion.
                            if (view != null) view.onSuggestionDeleteFailed(uid);
                        });
    }

    @Override
    public void sendFollow(String uid) {
        sendFollowDisposable.dispose();
        sendFollowDisposable = model.sendFollowRequest(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) view.onFollowSent(uid);
                }, throwable -> {
                    if (view != null) view.onFollowFailed(uid);
                });
    }

    @Override
    public void sharePost(String postId) {
        sharePostDisposable.dispose();
        sharePostDisposable = model.sharePost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                            // The view is told only that a share finished, without the post id.
                            if (view != null) view.onPostShared();
                        },
                        throwable -> {
                            if (view != null) view.onPostShareError(throwable);
                        });
    }

}
