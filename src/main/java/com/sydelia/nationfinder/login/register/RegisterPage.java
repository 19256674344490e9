/*
 * Callbacks RegisterPresenter uses to report registration, failure code, or landing.
 */
package com.sydelia.nationfinder.login.register;

public interface RegisterPage {
    void onRegistered();

    void onRegisterFailed(int errorCode);

    void onStartLanding();
}
