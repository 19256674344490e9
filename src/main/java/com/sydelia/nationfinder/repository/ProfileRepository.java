/*
 * Keeps the signed-in user's profile in a relay that replays its latest value, refreshes it from
 * the server on demand, and mirrors each result into AccountPrefs and the local account table.
 * Both profile() and updateProfileFromServer() feed one trigger stream, and its state field drops
 * triggers that arrive while a fetch is running. The update methods send a ProfileRequest with
 * only the chosen fields set, then push the server's reply into the relay. Login stores the token
 * and ids before it sends the push-messaging token, and profileByAccountId merges the cached and
 * server profiles of any account.
 */
package com.sydelia.nationfinder.repository;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.model.requests.FCMTokenRequest;
import com.sydelia.nationfinder.model.requests.ProfileRequest;
import com.sydelia.nationfinder.model.responses.LoginResponse;
import com.sydelia.nationfinder.upload.UploadUtils;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class ProfileRepository {
    /**
     * Created on the first getInstance call; every caller then shares the one relay and state.
     */
    private static ProfileRepository instance = null;

    /**
     * Fed both by the refresh pipeline in the constructor and by setProfile, and replays the
     * latest profile to each new subscriber.
     */
    private BehaviorRelay<ProfileItem> profileRelay = BehaviorRelay.create();
    /**
     * Each value pushed here asks for a refresh; the value itself (always 0L) is ignored.
     */
    private PublishRelay<Long> refreshNowTrigger = PublishRelay.create();

    /**
     * EMPTY until a fetch starts, LOADING while one runs, LOADED after a success, and back to
     * EMPTY on failure so that the next profile() subscription asks again.
     */
    private State state = State.EMPTY;

    public static ProfileRepository getInstance() {
        if (instance == null) {
            instance = new ProfileRepository();
        }

        return instance;
    }

    private ProfileRepository() {
        // LATEST backpressure keeps only the newest pending trigger, and the filter drops it while
        // a fetch is LOADING. Single.defer builds the request only when a trigger passes, so the
        // token is read at that moment. updateProfilePrefs runs before state becomes LOADED; if it
        // throws SQLException, the Single fails, state goes to EMPTY and the fallback below is
        // emitted instead.
        refreshNowTrigger.toFlowable(BackpressureStrategy.LATEST)
                .filter(aLong -> state != State.LOADING)
                .flatMapSingle(aLong -> Single.defer(() -> EmigrantApplication.getEmigrantApi().getProfileByAccountId("me", AccountPrefs.getToken())
                .doOnSuccess(profileItem -> updateProfilePrefs(profileItem))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe(disposable -> state = State.LOADING)
                .doOnSuccess(s -> state = State.LOADED)
                .doOnError(throwable -> state = State.EMPTY)
                .onErrorReturn(throwable -> {
                    // Failed fetches still emit a value: the cached profile of the stored account
                    // if there is one, otherwise an empty ProfileItem. This keeps the relay
                    // subscription from ending with an error.
                    if (AccountPrefs.getId() != null) {
                        AccountItem account = HelperFactory.getHelper().getAccountDAO().queryForId(AccountPrefs.getId());
                        if (account != null && account.getProfile() != null) {
                            return account.getProfile();
                        } else {
                            return new ProfileItem();
                        }
                    }

                    return new ProfileItem();
                })))
                .subscribe(profileRelay, throwable -> Log.e("ProfileRepository", "ProfileRepository: ", throwable));
    }

    public Flowable<ProfileItem> profile() {
        // Subscribing while EMPTY fires a refresh. While LOADED it only replays the held value,
        // and values are delivered on the Android main thread.
        return profileRelay.toFlowable(BackpressureStrategy.LATEST)
                .doOnSubscribe(subscription -> {
                    if (state == State.EMPTY) {
                        refreshNowTrigger.accept(0L);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void setProfile(ProfileItem profile) {
        // Touches neither state nor prefs, so callers write AccountPrefs themselves before calling
        // this.
        profileRelay.accept(profile);
    }

    /**
     * skip drops the value the relay replays at once, if any. The Single then resolves with the next
     * emission after the trigger. That can be the fallback from a failed fetch or a profile pushed
     * by setProfile. If a fetch is already LOADING, the trigger is filtered and the in-flight
     * result is used.
     */
    public Single<ProfileItem> updateProfileFromServer() {
        // The defer makes hasValue be checked at subscription time, not when this method is
        // called.
        return Single.defer(() -> profileRelay.skip(profileRelay.hasValue() ? 1L : 0L)
                .doOnSubscribe(disposable -> refreshNowTrigger.accept(0L))
                .firstOrError());
    }

    public Single<ProfileItem> updateCurrentCity(final String cityId) {
        // Only the seventh argument, the current city id, is set; by the order used in
        // updateMainInformation the others are name, sex, birth, the two avatars, about-me and
        // born city.
        ProfileRequest requestBody = new ProfileRequest(null, null, null, null, null, null, cityId, null);

        // On success the prefs are written before the relay is updated, and both use the server's
        // reply rather than the argument.
        return EmigrantApplication.getEmigrantApi().updateProfile(AccountPrefs.getToken(), requestBody)
                .doOnSuccess(profileItem -> AccountPrefs.setCityStay(profileItem.getCurrentCityId()))
                .doOnSuccess(profileItem -> setProfile(profileItem));
    }

    public Single<ProfileItem> updateAvatar(final String avatar, final String avatar_small) {
        // Sets only the fourth and fifth fields, the full and small avatar.
        ProfileRequest requestBody = new ProfileRequest(null, null, null, avatar, avatar_small, null, null, null);

        return EmigrantApplication.getEmigrantApi().updateProfile(AccountPrefs.getToken(), requestBody)
                .doOnSuccess(profileItem -> AccountPrefs.setAvatar(profileItem.getAvatar()))
                .doOnSuccess(profileItem -> setProfile(profileItem));
    }

    public Single<ProfileItem> updateMainInformation(final String name, final String sex, final Date birth,
                                                     final String aboutme, final String currentCityId,
                                                     final String bornCityId, final String avatar,
                                                     final String avatar_small) {
        ProfileRequest requestBody = new ProfileRequest(name, sex, birth, avatar, avatar_small,
                aboutme, currentCityId, bornCityId);

        // Every editable field is sent, and AccountPrefs is then filled from the reply, not from
        // the arguments.
        return EmigrantApplication.getEmigrantApi().updateProfile(AccountPrefs.getToken(), requestBody)
                .doOnSuccess(profileItem -> {
                    // A name equal to this fixed string is stored as null. getName() must not be
                    // null here, because equals is called on it.
                    AccountPrefs.setName(profileItem.getName().equals("e0a89fd1-edec-494e-af58-3bc40360ba13") ? null : profileItem.getName());
                    AccountPrefs.setSex(profileItem.getSex());
                    // A reply without a birth date leaves the stored birth value as it was.
                    if (profileItem.getBirth() != null) {
                        AccountPrefs.setBirth(profileItem.getBirth().getTime());
                    }
                    AccountPrefs.setLanguages(profileItem.getLanguages());
                    AccountPrefs.setAvatar(profileItem.getAvatar());
                    AccountPrefs.setCityBirth(profileItem.getBornCityId());
                    AccountPrefs.setCityStay(profileItem.getCurrentCityId());
                })
                .doOnSuccess(profileItem -> setProfile(profileItem));
    }

    public Completable updateLanguages(final List<String> languages) {
        // Neither prefs nor the relay are updated here, so profile() subscribers see the new
        // languages only after a refresh.
        return EmigrantApplication.getEmigrantApi().updateLanguages(AccountPrefs.getToken(), languages);
    }

    public Completable updateInterests(final List<String> interests) {
        return EmigrantApplication.getEmigrantApi().updateInterests(AccountPrefs.getToken(), interests);
    }

    public Completable updateAfterLogin(LoginResponse loginResponse) {
        // Runs at subscription. updateProfilePrefs comes before setId, so on a first login
        // AccountPrefs.getId() is still null and the account id is taken from the account attached
        // just above.
        return Completable.defer(() -> {

            ProfileItem profileItem = loginResponse.getAccountItem().getProfile();
            profileItem.setAccountItem(loginResponse.getAccountItem());
            updateProfilePrefs(profileItem);

            AccountPrefs.setToken(loginResponse.getId());
            AccountPrefs.setId(loginResponse.getAccountItem().getId());
            AccountPrefs.setEmail(loginResponse.getAccountItem().getEmail());
            AccountPrefs.setProvider(loginResponse.getAccountItem().getProvider());

            setProfile(profileItem);

            // The next defer reads the Firebase token only after this step ends, and updateToken
            // then sends it with the token that was saved here.
            return Completable.complete();
        }).andThen(Completable.defer(() -> updateToken(FirebaseInstanceId.getInstance().getToken())));
    }

    public Completable updateToken(String token) {
        // The result is dropped and errors are swallowed, so a failure here never fails the login
        // Completable.
        return EmigrantApplication.getEmigrantApi()
                .setFCMToken(AccountPrefs.getToken(), new FCMTokenRequest(token, "android"))
                .ignoreElement()
                .onErrorComplete();
    }

    /**
     * Writes every profile field into AccountPrefs, then attaches the profile to an account row.
     * That row is found from the stored account id, or else from the id of the account embedded in
     * the profile. The profile's account reference is cleared, so callers get it back with
     * getAccountItem() null whenever a row is saved.
     */
    private void updateProfilePrefs(ProfileItem profileItem) throws SQLException {
        AccountPrefs.setProfileId(profileItem.getId());
        AccountPrefs.setName(profileItem.getName().equals("e0a89fd1-edec-494e-af58-3bc40360ba13") ? null : profileItem.getName());
        AccountPrefs.setAvatar(profileItem.getAvatar());
        AccountPrefs.setSex(profileItem.getSex());
        if (profileItem.getBirth() != null) {
            AccountPrefs.setBirth(profileItem.getBirth().getTime());
        }
        AccountPrefs.setLanguages(profileItem.getLanguages());
        AccountPrefs.setInterests(profileItem.getHabits());
        AccountPrefs.setPhotos(profileItem.getPhotos());
        AccountPrefs.setAboutMe(profileItem.getAboutme());
        AccountPrefs.setCityBirth(profileItem.getBornCityId());
        AccountPrefs.setCityStay(profileItem.getCurrentCityId());

        String accountId = AccountPrefs.getId();

        if (accountId == null && profileItem.getAccountItem() != null) {
            accountId = profileItem.getAccountItem().getId();
        }

        AccountItem account = null;
        if (accountId != null) {
            account = HelperFactory.getHelper().getAccountDAO().queryForId(accountId);
        }

        // No row in the table: the embedded account is used instead, and if that is also null
        // nothing is written to the database.
        if (account == null) {
            account = profileItem.getAccountItem();
            profileItem.setAccountItem(null);
        }

        if (account != null) {
            account.setProfile(profileItem);
            profileItem.setAccountItem(null);
            HelperFactory.getHelper().getAccountDAO().createOrUpdate(account);
        }
    }

    public Single<AvatarPhoto> uploadPhoto(String photoPath) {
        // The original image's location becomes avatar and the thumbnail's location becomes
        // avatar_small.
        return UploadUtils.uploadPhotoWithThumbnail(photoPath)
                .map(uploadPhotoResponse -> new AvatarPhoto(uploadPhotoResponse.getOriginal().getLocation(),
                        uploadPhotoResponse.getThumbnail().getLocation()));
    }

    /**
     * Merges the cached profile with the server copy, so up to two values arrive as each becomes
     * ready; an account not cached yet gives only the server copy. An error from either source
     * ends the stream.
     */
    public Flowable<ProfileItem> profileByAccountId(final String accountId) {
        // A null from the callable makes the Maybe complete empty, so an uncached account adds no
        // local value.
        Flowable<ProfileItem> local = Maybe.fromCallable(() -> {
            AccountItem account = HelperFactory.getHelper().getAccountDAO().queryForId(accountId);
            return account == null ? null : account.getProfile();
        }).toFlowable();

        Flowable<ProfileItem> profileOnline = EmigrantApplication.getEmigrantApi()
                .getProfileByAccountId(accountId, AccountPrefs.getToken())
                .doOnSuccess(profileItem -> {
                    // Before the server copy is emitted, it is saved under an existing row, or
                    // under its embedded account, or else under a new AccountItem holding only
                    // accountId. The profile's own account reference is cleared whenever a row
                    // already exists or the embedded account is used.
                    AccountItem account = HelperFactory.getHelper().getAccountDAO().queryForId(accountId);

                    if (account != null) {
                        profileItem.setAccount(null);
                        account.setProfile(profileItem);
                    } else {
                        if (profileItem.getAccount() != null) {
                            account = profileItem.getAccount();
                            account.setProfile(profileItem);
                            profileItem.setAccount(null);
                        } else {
                            account = new AccountItem();
                            account.setId(accountId);
                            account.setProfile(profileItem);
                        }
                    }

                    HelperFactory.getHelper().getAccountDAO().createOrUpdate(account);
                }).toFlowable();

        // The local source is subscribed first, and its query runs on the subscribing thread
        // because no scheduler is set here.
        return Flowable.merge(local, profileOnline);
    }

    /**
     * The pair of URLs that uploadPhoto returns, full size and thumbnail.
     */
    public static class AvatarPhoto {

        private String avatar;
        private String avatar_small;

        public AvatarPhoto(String avatar, String avatar_small) {
            this.avatar = avatar;
            this.avatar_small = avatar_small;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getAvatar_small() {
            return avatar_small;
        }

        public void setAvatar_small(String avatar_small) {
            this.avatar_small = avatar_small;
        }

    }

    private enum State {
        LOADING, LOADED, EMPTY
    }

}
