/*
 * Turns password and email changes into API calls, each sending the stored account token with a
 * request body. Both return the API's Single without subscribing, so nothing is sent until the
 * presenter subscribes, and the presenter picks the threads.
 */
package com.sydelia.nationfinder.settings;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.requests.ChangeEmailRequest;
import com.sydelia.nationfinder.model.requests.PasswordRequest;
import com.sydelia.nationfinder.model.responses.LoginResponse;
import com.sydelia.nationfinder.utils.AccountPrefs;

import io.reactivex.Single;

public class SettingsModel implements Settings.Model {
    @Override
    public Single<LoginResponse> changePassword(String oldPass, String newPass) {
        return EmigrantApplication.getEmigrantApi()
                .changePassword(AccountPrefs.getToken(),
                        new PasswordRequest(oldPass, newPass));
    }

    @Override
    public Single<LoginResponse> changeEmail(String email) {
        return EmigrantApplication.getEmigrantApi().changeEmail(AccountPrefs.getToken(),
                new ChangeEmailRequest(email));
    }
}
