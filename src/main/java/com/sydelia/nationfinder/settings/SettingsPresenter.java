/*
 * Runs password and email changes on an IO thread and reports back on the main thread. Both
 * operations share one Disposable, so starting either cancels any request still running from the
 * other. Each successful LoginResponse is passed to ProfileRepository.updateAfterLogin before the
 * view is told, so a failure in that update also reaches the exception callback. unbind clears the
 * view and cancels the request.
 */
package com.sydelia.nationfinder.settings;

import com.sydelia.nationfinder.repository.ProfileRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

public class SettingsPresenter implements Settings.Presenter {

    private Settings.Model model;
    private Settings.View view;
    /**
     * Starts empty so the first dispose() in either method has nothing to cancel.
     */
    private Disposable disposable = Disposables.empty();

    public SettingsPresenter(Settings.View view, Settings.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void changePassword(String oldPass, String newPass) {
        disposable.dispose();
        disposable = model.changePassword(oldPass, newPass)
                .flatMapCompletable(ProfileRepository.getInstance()::updateAfterLogin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () ->
                        {
                            // The null checks keep a result from reaching a view that unbind has
                            // already cleared.
                            if (view != null)
                                view.onPasswordChanged();
                        },
                        throwable -> {
                            if (view != null)
                                view.onPasswordChangeException();
                        }
                );
    }

    @Override
    public void changeEmail(String email) {
        disposable.dispose();
        disposable = model.changeEmail(email)
                .flatMapCompletable(ProfileRepository.getInstance()::updateAfterLogin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            if (view != null)
                                view.onEmailChanged();
                        },
                        throwable -> {
                            if (view != null)
                                view.onEmailChangeException();
                        }
                );
    }

    @Override
    public void unbind() {
        view = null;
        disposable.dispose();
    }
}
