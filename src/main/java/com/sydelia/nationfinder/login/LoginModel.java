/*
 * Signs in or registers through the remote API and fills the local reference tables. Each login
 * method sends its request and passes the response to ProfileRepository.updateAfterLogin. Once
 * that completes, it emits AccountPrefs.isFilledProfile(), so callers learn whether the stored
 * profile is complete, not anything from the response. loadInterests and loadLanguages fetch lists
 * with the saved token and write each entry to its DAO.
 */
package com.sydelia.nationfinder.login;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.InterestItem;
import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.model.requests.FacebookRequest;
import com.sydelia.nationfinder.model.requests.LoginRequest;
import com.sydelia.nationfinder.repository.ProfileRepository;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;
import com.sydelia.nationfinder.utils.Utilities;

import io.reactivex.Completable;
import io.reactivex.Single;

public class LoginModel {
    public LoginModel() {
    }

    /**
     * The profile emitted after the update is dropped by the next map; the boolean is read from
     * preferences only after updateAfterLogin has completed.
     */
    public Single<Boolean> registerEmail(String email, String password) {
        return EmigrantApplication
                .getEmigrantApi()
                .registerEmail(new LoginRequest(email, password))
                .flatMap(it -> ProfileRepository.getInstance().updateAfterLogin(it).andThen(Single.just(it.getAccountItem().getProfile())))
                .map(it -> AccountPrefs.isFilledProfile())
                ;

    }

    /**
     * The same email and password are wrapped twice, once as the body and once as the input to
     * Utilities.hmac, whose result is passed as a second argument.
     */
    public Single<Boolean> loginEmail(String email, String password) {
        return EmigrantApplication
                .getEmigrantApi()
                .loginEmail(new LoginRequest(email, password), Utilities.hmac(new LoginRequest(email, password)))
                .flatMap(it -> ProfileRepository.getInstance().updateAfterLogin(it).andThen(Single.just(it.getAccountItem().getProfile())))
                .map(it -> AccountPrefs.isFilledProfile())
                ;


    }

    public Single<Boolean> loginFacebook(String accessToken, String userId) {
        return EmigrantApplication
                .getEmigrantApi()
                .loginFacebook(new FacebookRequest(accessToken, userId))
                .flatMap(it -> ProfileRepository.getInstance().updateAfterLogin(it).andThen(Single.just(it.getAccountItem().getProfile())))
                .map(it -> AccountPrefs.isFilledProfile())
                ;
    }

    /**
     * AccountPrefs.getToken() runs when this method is called, not at subscription, so the
     * presenters call it inside their flatMap after login has finished. Items are written one at a
     * time; an exception from a write ends the Completable with an error.
     */
    public Completable loadInterests() {
        return EmigrantApplication
                .getEmigrantApi()
                .getInterests(AccountPrefs.getToken())
                .doOnSuccess(items -> {
                    for (InterestItem current :
                            items) {
                        HelperFactory.getHelper().getInterestsDAO().createOrUpdate(current);
                    }
                })
                .ignoreElement();
    }

    /**
     * Same flow as loadInterests, writing each entry to the languages DAO.
     */
    public Completable loadLanguages() {
        return EmigrantApplication
                .getEmigrantApi()
                .getLanguages(AccountPrefs.getToken())
                .doOnSuccess(items -> {
                    for (LanguageItem current :
                            items) {
                        HelperFactory.getHelper().getLanguagesDAO().createOrUpdate(current);
                    }
                })
                .ignoreElement();
    }
}
