/*
 * Runs email and Facebook logins for a LoginPage and reports the outcome to it on the main thread.
 * After the model login succeeds, interests and then languages are loaded before the page hears
 * anything, and the profile-filled flag picks onLogin or onStartLanding. Errors go to Crashlytics
 * and become onLoginFailed with the HTTP status, or -1 for anything else. Each login kind keeps
 * its own disposable, and onDestroy cancels both.
 */
package com.sydelia.nationfinder.login.presenter;

import com.crashlytics.android.Crashlytics;
import com.sydelia.nationfinder.login.LoginModel;
import com.sydelia.nationfinder.login.LoginPage;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

public class LoginPresenter {
    private LoginModel model = new LoginModel();

    private Disposable disposable = Disposables.empty();
    private Disposable disposableFB = Disposables.empty();

    private LoginPage lPage;

    public LoginPresenter(LoginPage lPage) {
        this.lPage = lPage;
    }

    public void loginEmail(String email, String password) {
        // Cancels an earlier email login still running, so only the latest one reports back.
        disposable.dispose();
        disposable = model
                .loginEmail(email, password)
                .flatMap((filled) -> {
                    // Both loads run in order after login and must complete before the flag passes
                    // on; if either fails, the chain errors and the page gets onLoginFailed even
                    // though the server accepted the login.
                    return model.loadInterests().andThen(model.loadLanguages()).andThen(Single.just(filled));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((filled) -> {
                    if (filled) {
                        lPage.onLogin();
                    } else {
                        lPage.onStartLanding();
                    }

                }, (Throwable e) -> {
                    Crashlytics.logException(e);
                    if (e instanceof HttpException) {
                        Crashlytics.logException(e);
                        // HTTP errors pass their status, such as 401 or 500, for the page to turn
                        // into a message.
                        lPage.onLoginFailed(((HttpException) e).response().code());

                    } else {
                        // Any other failure, such as no connection or a failed local write, is
                        // reported as -1.
                        lPage.onLoginFailed(-1);
                    }
                });
    }

    public void loginFacebook(String accessToken, String userId) {
        // Cancels an earlier Facebook login; an email login still running is left alone.
        disposableFB.dispose();
        disposableFB = model
                .loginFacebook(accessToken, userId)
                .flatMap((filled) -> {
                    return model.loadInterests().andThen(model.loadLanguages()).andThen(Single.just(filled));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((filled) -> {
                    if (filled) {
                        lPage.onLogin();
                    } else {
                        lPage.onStartLanding();
                    }

                }, (Throwable e) -> {
                    Crashlytics.logException(e);
                    if (e instanceof HttpException) {
                        Crashlytics.logException(e);
                        lPage.onLoginFailed(((HttpException) e).response().code());
                    } else {
                        lPage.onLoginFailed(-1);
                    }
                });

    }

    public void onDestroy() {
        if (disposable != null)
            disposable.dispose();
        if (disposableFB != null)
            disposableFB.dispose();
    }
}
