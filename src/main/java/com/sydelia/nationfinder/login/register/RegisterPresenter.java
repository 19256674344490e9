/*
 * Registers an email account through LoginModel, then loads interests and languages. It reports to
 * a RegisterPage on the main thread: onRegistered when the profile is filled, onStartLanding
 * otherwise, or onRegisterFailed with a code.
 */
package com.sydelia.nationfinder.login.register;

import com.crashlytics.android.Crashlytics;
import com.sydelia.nationfinder.login.LoginModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

public class RegisterPresenter {
    private LoginModel model = new LoginModel();
    private RegisterPage rPage;
    private Disposable disposable = Disposables.empty();

    public RegisterPresenter(RegisterPage rPage) {
        this.rPage = rPage;
    }

    public void registerEmail(String email, String password) {
        disposable = model
                .registerEmail(email, password)
                .flatMap((filled) -> {
                    // Both loads must succeed before the flag reaches the page; a failure in
                    // either is reported as a registration failure.
                    return model.loadInterests().andThen(model.loadLanguages()).andThen(Single.just(filled));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((filled) -> {
                    if (filled) {
                        rPage.onRegistered();
                    } else {
                        rPage.onStartLanding();
                    }

                }, (Throwable e) -> {
                    if (e instanceof HttpException) {
                        // Only HTTP errors are sent to Crashlytics; other errors become -1, which
                        // RegisterActivity shows as a connection failure.
                        Crashlytics.logException(e);
                        rPage.onRegisterFailed(((HttpException) e).response().code());

                    } else {
                        rPage.onRegisterFailed(-1);
                    }
                });
    }

    public void onDestroy() {
        // Cancels the latest registration so no callback reaches a destroyed page.
        disposable.dispose();
    }
}
