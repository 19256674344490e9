/*
 * Contract for the settings screen: the presenter sends password and email changes through the
 * model, which returns Single<LoginResponse>, and reports each outcome to the view through a
 * success and exception pair.
 */
package com.sydelia.nationfinder.settings;

import com.sydelia.nationfinder.model.responses.LoginResponse;

import io.reactivex.Single;

public interface Settings {
    interface View {

        void onPasswordChanged();

        void onPasswordChangeException();

        void onEmailChanged();

        void onEmailChangeException();
    }

    interface Presenter {

        void changePassword(String oldPass, String newPass);

        void changeEmail(String email);

        void unbind();
    }

    interface Model {
        Single<LoginResponse> changePassword(String oldPass, String newPass);

        Single<LoginResponse> changeEmail(String email);
    }

}
