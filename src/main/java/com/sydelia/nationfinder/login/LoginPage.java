/*
 * Callbacks LoginPresenter uses to report login, failure code, or landing.
 */
package com.sydelia.nationfinder.login;

public interface LoginPage {
    void onLogin();

    void onLoginFailed(int errorCode);

    void onStartLanding();
}
