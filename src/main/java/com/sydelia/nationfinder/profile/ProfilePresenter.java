/*
 * Drives the profile screen: it loads a profile, fills in its current city, born city and photos,
 * and hands them to the view. When the profile is the user's own, it seeds ProfileEditor and
 * switches the view to the editor's stream. The field setters write into the editor, and
 * saveProfile checks the edited profile before sending it through the model. Post, friend and
 * follow actions call the model on the io scheduler and report on the main thread. Friend, follow
 * and invite actions also update the cached account in the local database once the server call
 * completes.
 */
package com.sydelia.nationfinder.profile;

import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.model.item.InterestItem;
import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.model.item.PhotoItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.profile.edit.ProfileEditor;
import com.sydelia.nationfinder.repository.CityRepository;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Presenter for the profile screen. Each kind of request keeps its own Disposable, and a new call
 * disposes the previous one first, so only the latest result of that kind reaches the view; likes
 * and appreciations do so only for the same post. Every callback checks view for null because
 * unbind() clears it while requests may still be in flight.
 */
public class ProfilePresenter implements Profile.Presenter {
    private static final String TAG = "ProfilePresenter";
    /**
     * Set to null by unbind() and never set again, so after unbind no callback reaches any view.
     */
    private Profile.View view;
    private Profile.Model model;
    private Disposable profileDisposable = Disposables.empty();
    /**
     * Shared by setInterests and setLanguages.
     */
    private Disposable editorDisposable = Disposables.empty();
    private Disposable saveProfileDisposable = Disposables.empty();
    private Disposable likePostDisposable = Disposables.empty();
    /**
     * Post id of the latest like or dislike; null until the first one.
     */
    private String likePostId;
    private Disposable deletePostDisposable = Disposables.empty();
    private Disposable loadPostsDisposable = Disposables.empty();
    private Disposable hidePostDisposable = Disposables.empty();
    private Disposable appreciateDisposable = Disposables.empty();
    /**
     * Post id of the latest appreciate or disappreciate, tracked apart from likes.
     */
    private String appreciatePostId;
    private Disposable inviteDisposable = Disposables.empty();
    private Disposable shareDisposable = Disposables.empty();
    /**
     * Shared by sendInvite, deleteFriend, follow and unfollow, so starting any of them cancels
     * whichever of the four is still pending, e.g. an unfollow tapped while a follow is in flight.
     */
    private Disposable friendDisposable = Disposables.empty();

    /**
     * Holds the profile being edited; loadProfile seeds it only when the loaded account is the
     * user's own.
     */
    private ProfileEditor editor = new ProfileEditor();

    public ProfilePresenter(Profile.View view, Profile.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadProfile(String accountId) {
        // The editor stream from initProfileEditor also lives in profileDisposable, so a new load
        // ends that stream too.
        profileDisposable.dispose();
        // accountId must not be null, since equals is called on it. Each emitted profile goes
        // through three steps in order: the current city lookup, the born city lookup, then
        // wrapping its photos as PhotoItems. A failure in any step ends the stream in the error
        // callback.
        profileDisposable = (accountId.equals("me") ? model.profile() : model.profileByAccountId(accountId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapSingle(profileItem -> CityRepository.getInstance().getById(profileItem.getCurrentCityId())
                        .doOnSuccess(profileItem::setCurrentCity)
                        .map(city -> profileItem))
                .flatMapSingle(profileItem -> CityRepository.getInstance().getById(profileItem.getBornCityId())
                        .doOnSuccess(profileItem::setBornCity)
                        .map(city -> profileItem))
                .flatMapSingle(profileItem -> Flowable.fromIterable(profileItem.getPhotos() == null ? new ArrayList<>() : profileItem.getPhotos())
                                .map(PhotoItem::new)
                                .toList()
                                .doOnSuccess(photoItems -> {
                                    if (view != null)
                                        view.onPhotosLoaded(photoItems);
                                })
                                .map(photoItems -> profileItem)
                ).subscribe(profileItem -> {
                    if (view != null)
                        view.onProfileLoaded(profileItem);
                    // Only the user's own profile, given either as "me" or as the stored account
                    // id, is copied into the editor.
                    if (accountId.equals("me") || Objects.equals(accountId, AccountPrefs.getId())) {
                        editor.setProfile(profileItem);
                        // initProfileEditor replaces profileDisposable, which ends this very
                        // subscription; from then on the editor's stream, not the model, feeds the
                        // view.
                        initProfileEditor();
                    }
                }, throwable -> {
                    Log.e(TAG, "loadProfile: ", throwable);
                    if (view != null)
                        view.onError(throwable);
                });
    }

    private void initProfileEditor() {
        profileDisposable.dispose();
        profileDisposable = editor.profile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(profileItem -> {
                    if (view != null)
                        view.onProfileLoaded(profileItem);
                })
                .flatMapSingle(profileItem -> CityRepository.getInstance().getById(profileItem.getCurrentCityId())
                        .doOnSuccess(profileItem::setCurrentCity)
                        .map(city -> profileItem))
                .flatMapSingle(profileItem -> CityRepository.getInstance().getById(profileItem.getBornCityId())
                        .doOnSuccess(profileItem::setBornCity)
                        .map(city -> profileItem))
                .subscribe(profileItem -> {
                    if (view != null)
                        view.onProfileLoaded(profileItem);
                }, throwable -> {
                    // Errors are only logged and the view is not told; the stream ends, so later
                    // edits no longer reach the view.
                    Log.e(TAG, "loadProfile: ", throwable);
                });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void saveProfile() {
        ProfileItem profileItem = editor.getCurrentProfile();
        // With no bound view nothing is checked or saved.
        if (view == null) return;
        // Checks run in a fixed order and stop at the first failure, so the view hears of one
        // missing field per call: a profile with neither name nor birth date gets only
        // onNameEmpty.
        if (TextUtils.isEmpty(profileItem.getName())) {
            view.onNameEmpty();
            return;
        }
        if (TextUtils.isEmpty(profileItem.getBornCityId())) {
            view.onBornCityEmpty();
            return;
        }
        if (TextUtils.isEmpty(profileItem.getCurrentCityId())) {
            view.onCurrentCityEmpty();
            return;
        }
        if (TextUtils.isEmpty(profileItem.getSex())) {
            view.onGenderEmpty();
            return;
        }
        if (profileItem.getBirth() == null) {
            view.onBirthEmpty();
            return;
        }
        // At least three interests are needed: with two the view gets onInterestsEmpty, with three
        // the check passes. Languages need at least one.
        if (profileItem.getHabits() == null || profileItem.getHabits().size() < 3) {
            view.onInterestsEmpty();
            return;
        }
        if (profileItem.getLanguages() == null || profileItem.getLanguages().size() == 0) {
            view.onLanguagesEmpty();
            return;
        }

        // The model takes ids rather than items, so interests and languages are reduced to their
        // ids in list order.
        List<String> interestIds = new ArrayList<>();
        for (InterestItem interestItem : profileItem.getHabits()) {
            interestIds.add(interestItem.getId());
        }

        List<String> languagesIds = new ArrayList<>();
        for (LanguageItem languageItem : profileItem.getLanguages()) {
            languagesIds.add(languageItem.getId());
        }
        // A repeated save cancels the earlier one, so only the latest save reports back.
        saveProfileDisposable.dispose();
        saveProfileDisposable = model.updateProfile(profileItem.getName(), profileItem.getSex(),
                profileItem.getBirth(),
                profileItem.getAboutme(),
                profileItem.getCurrentCityId(),
                profileItem.getBornCityId(),
                profileItem.getAvatar(),
                profileItem.getPhoto_small(),
                languagesIds, interestIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (view != null)
                        view.onProfileSaveProgress();
                })
                .subscribe(savedProfile -> {
                    if (view != null)
                        view.onProfileSaved();
                }, throwable -> {
                    if (view != null)
                        view.onProfileFailed();
                });
    }

    @Override
    public void unbind() {
        // The view is cleared first. Only the profile, editor and save requests are disposed. Post
        // and friend requests still finish and meet the view null checks.
        view = null;
        profileDisposable.dispose();
        editorDisposable.dispose();
        saveProfileDisposable.dispose();
    }

    /**
     * These setters only change the editor's copy; nothing is sent until saveProfile.
     */
    @Override
    public void setTextAbout(String text) {
        editor.setTextAbout(text);
    }

    @Override
    public void setProfileName(String name) {
        editor.setName(name);
    }

    @Override
    public void setBirth(long birth) {
        editor.setBirth(birth);
    }

    @Override
    public void setGender(String gender) {
        editor.setGender(gender);
    }

    @Override
    public void setInterests(ArrayList<String> interestIds) {
        editorDisposable.dispose();
        // No scheduler is set, so the query runs synchronously inside subscribe on the calling
        // thread. By the time a later setInterests or setLanguages disposes editorDisposable, this
        // query has already finished. A failed query is ignored and the editor keeps its previous
        // interests.
        editorDisposable = Single.fromCallable(() -> HelperFactory.getHelper().getInterestsDAO().queryBuilder().where().in("id", interestIds).query())
                .subscribe(interests -> {
                    editor.setInterests(interests);
                }, Functions.emptyConsumer());
    }

    @Override
    public void setLanguages(ArrayList<String> languageIds) {
        editorDisposable.dispose();
        // Same pattern as setInterests, over the languages table; a failed query leaves the
        // editor's languages unchanged.
        editorDisposable = Single.fromCallable(() -> HelperFactory.getHelper().getLanguagesDAO().queryBuilder().where().in("id", languageIds).query())
                .subscribe(languages -> {
                    editor.setLanguages(languages);
                }, Functions.emptyConsumer());
    }

    @Override
    public void setComeCity(String city) {
        editor.setComeCity(city);
    }

    @Override
    public void setLivesCity(String city) {
        editor.setLivesCity(city);
    }

    @Override
    public void loadPosts(String accountId, int offset, int count) {
        // A newer page request cancels the older one; the offset is handed back with the posts so
        // the view knows which page arrived.
        loadPostsDisposable.dispose();
        loadPostsDisposable = model.getPosts(accountId, offset, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(posts -> {
                    if (view != null)
                        view.onPostsLoaded(offset, posts);
                }, e -> {
                    // Errors go to Crashlytics and the log before the view is told.
                    Crashlytics.logException(e);
                    Log.e("FeedPresenter", "loadChats: ", e);
                    if (view != null)
                        view.onError(e);
                });
    }

    @Override
    public void deletePost(String id) {
        // Only one deletion is tracked: starting a second before the first finishes disposes the
        // first, so the view hears only about the second id.
        deletePostDisposable.dispose();
        deletePostDisposable = model.deletePost(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null)
                        view.onPostDeleted(id);
                }, e -> {
                    if (view != null)
                        view.onPostDeletedError(e);
                });
    }

    @Override
    public void likePost(String id) {
        // Like and dislike share one disposable. A second tap on the same post cancels the pending
        // opposite request, and only the last one reports back; another post's request runs on.
        if (id.equals(likePostId)) likePostDisposable.dispose();
        likePostId = id;
        likePostDisposable = model.likePost(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postItem -> {
                    if (view != null)
                        view.onPostUpdated(postItem);
                }, e -> {
                    // The view gets the post id rather than the error, and the error goes to
                    // Crashlytics.
                    if (view != null)
                        view.onPostLikedError(id);
                    Crashlytics.logException(e);
                });
    }

    @Override
    public void dislikePost(String id) {
        // Shares likePostId and likePostDisposable with likePost. A dislike on post a while a like
        // on a is pending cancels the like; a dislike on b leaves it running.
        if (id.equals(likePostId)) likePostDisposable.dispose();
        likePostId = id;
        likePostDisposable = model.dislikePost(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postItem -> {
                    if (view != null)
                        view.onPostUpdated(postItem);
                }, e -> {
                    if (view != null)
                        view.onPostDislikedError(id);
                    Crashlytics.logException(e);
                });
    }

    @Override
    public void appreciatePost(String id) {
        // Appreciations keep their own id and disposable, so they never cancel a pending like or
        // dislike.
        if (id.equals(appreciatePostId)) appreciateDisposable.dispose();
        appreciatePostId = id;
        appreciateDisposable = model.appreciatePost(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postItem -> {
                    if (view != null)
                        view.onPostUpdated(postItem);
                }, e -> {
                    if (view != null)
                        view.onPostAppreciateError(id);
                    Crashlytics.logException(e);
                });
    }

    @Override
    public void disappreciatePost(String id) {
        // Pairs with appreciatePost through appreciatePostId, with the same same-post rule.
        if (id.equals(appreciatePostId)) appreciateDisposable.dispose();
        appreciatePostId = id;
        appreciateDisposable = model.disappreciatePost(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postItem -> {
                    if (view != null)
                        view.onPostUpdated(postItem);
                }, e -> {
                    if (view != null)
                        view.onPostDisappreciateError(id);
                    Crashlytics.logException(e);
                });
    }

    @Override
    public void hide(String id) {
        // Failures are ignored, so the view only hears about hides that succeed.
        hidePostDisposable.dispose();
        hidePostDisposable = model.hidePost(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null)
                        view.onPostHidden(id);
                }, Functions.emptyConsumer());
    }

    @Override
    public void sendInvite(String id) {
        friendDisposable.dispose();
        friendDisposable = model.sendFriendsRequest(id)
                .andThen(Completable.fromAction(() -> {
                    AccountItem item = HelperFactory.getHelper().getAccountDAO().queryForId(id);
                    // An account missing from the local database is skipped, so only the server
                    // side changes.
                    if (item != null) {
                        item.getProfile().setFriendship_state("invite_out");
                        HelperFactory.getHelper().getAccountDAO().createOrUpdate(item);
                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null)
                        view.onFriendRequestSent();
                }, e -> {
                    if (view != null)
                        view.onFriendRequestFailed(e);
                });
    }

    @Override
    public void deleteFriend(String id) {
        friendDisposable.dispose();
        // Same server-then-cache pattern as sendInvite; the cached state becomes no_friend.
        friendDisposable = model.deleteFriend(id)
                .andThen(Completable.fromAction(() -> {
                    AccountItem item = HelperFactory.getHelper().getAccountDAO().queryForId(id);
                    if (item != null) {
                        item.getProfile().setFriendship_state("no_friend");
                        HelperFactory.getHelper().getAccountDAO().createOrUpdate(item);
                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null)
                        view.onFriendDeleted();
                }, e -> {
                    if (view != null)
                        view.onFriendDeleteFailed(e);
                });
    }

    @Override
    public void follow(String id) {
        friendDisposable.dispose();
        friendDisposable = model.sendFollow(id)
                .andThen(Completable.fromAction(() -> {
                    AccountItem item = HelperFactory.getHelper().getAccountDAO().queryForId(id);
                    if (item != null) {
                        item.getProfile().setFollowing(true);
                        // Keeps the cached follower count in step with the server by one, e.g. 10
                        // followers become 11.
                        item.getProfile().setTotal__followers(item.getProfile().getTotal__followers() + 1);
                        HelperFactory.getHelper().getAccountDAO().createOrUpdate(item);
                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null)
                        view.onFollowSuccess();
                }, (e) -> {
                    if (view != null)
                        view.onFollowFailed(e);
                });
    }

    @Override
    public void unfollow(String id) {
        friendDisposable.dispose();
        friendDisposable = model.sendUnfollow(id)
                .andThen(Completable.fromAction(() -> {
                    AccountItem item = HelperFactory.getHelper().getAccountDAO().queryForId(id);
                    if (item != null) {
                        item.getProfile().setFollowing(false);
                        // Mirrors follow: 11 followers become 10.
                        item.getProfile().setTotal__followers(item.getProfile().getTotal__followers() - 1);
                        HelperFactory.getHelper().getAccountDAO().createOrUpdate(item);
                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null)
                        view.onUnfollowSuccess();
                }, (e) -> {
                    if (view != null)
                        view.onUnfollowFailed(e);
                });
    }

    @Override
    public void sharePost(String postId) {
        shareDisposable.dispose();
        // Sharing writes nothing to the local database; only the view is told.
        shareDisposable = model.sharePost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null)
                        view.onPostShared();
                }, (e) -> {
                    if (view != null)
                        view.onPostShareError(e);
                });
    }

    @Override
    public void confirmRequest(String id) {
        inviteDisposable.dispose();
        // Uses its own disposable, so confirming a request does not cancel a pending invite,
        // follow or friend removal. On success the cached state becomes friend.
        inviteDisposable = model.acceptInvite(id)
                .andThen(Completable.fromAction(() -> {
                    AccountItem item = HelperFactory.getHelper().getAccountDAO().queryForId(id);
                    if (item != null) {
                        item.getProfile().setFriendship_state("friend");
                        HelperFactory.getHelper().getAccountDAO().createOrUpdate(item);
                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null)
                        view.onRequestConfirmed();
                }, (e) -> {
                    if (view != null)
                        view.onConfirmRequestError(e);
                });
    }
}
