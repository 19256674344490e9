/*
 * Entry screen offering Facebook sign-in, email sign-in and registration. The Facebook button
 * hides the login layout and starts the SDK login; the SDK result comes back through
 * onActivityResult to the callback manager, whose success handler hands the token and user id to
 * LoginPresenter. The presenter reports back through the LoginPage methods, which open the main
 * screen, show the layout again with an error, or start the name landing flow.
 */
package com.sydelia.nationfinder.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.snackbar.Snackbar;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.landing.name.NameLandingActivity;
import com.sydelia.nationfinder.login.presenter.LoginPresenter;
import com.sydelia.nationfinder.login.register.RegisterActivity;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.main.SearchMainActivity;

import java.util.Arrays;

public class LandingActivity extends BaseActivity implements LoginPage {

    /**
     * The presenter is given this activity as its page and is released in onDestroy.
     */
    private LoginPresenter presenter = new LoginPresenter(this);

    private CallbackManager callbackManager;
    private View loginLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        View signInFBButton = findViewById(R.id.fb_login_layout);
        View signInEmailButton = findViewById(R.id.login_email_text);
        View signUpButton = findViewById(R.id.mail_login_layout);
        loginLayout = findViewById(R.id.login_layout);

        signInFBButton.setOnClickListener(v -> signinFB());

        signInEmailButton.setOnClickListener(v -> startActivity(new Intent(LandingActivity.this, LoginActivity.class)));

        signUpButton.setOnClickListener(v -> startActivity(new Intent(LandingActivity.this, RegisterActivity.class)));

        initFB();
        // The login layout is shown once setup is complete; signinFB hides it while Facebook login
        // runs.
        loginLayout.setVisibility(View.VISIBLE);
    }

    private void initFB() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Both values come from the same access token: its token string and the
                        // Facebook user id.
                        presenter.loginFacebook(loginResult.getAccessToken().getToken(),
                                loginResult.getAccessToken().getUserId());
                        Log.d("Success", "Login");

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {
                    }
                });
    }

    void signinFB() {
        // Hidden so its buttons can't be tapped again while login runs; onLoginFailed is what
        // shows it again.
        loginLayout.setVisibility(View.INVISIBLE);
        LoginManager.getInstance().logInWithReadPermissions
                (this, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void onLogin() {
        startActivity(new Intent(this, SearchMainActivity.class));
        finish();
    }

    @Override
    public void onLoginFailed(int errorCode) {
        loginLayout.setVisibility(View.VISIBLE);
        String message = "";
        // Maps the presenter's code to a message: 401 and unknown codes mean check inputs, 500 and
        // 502 a server error, and -1 no connection; for example, 403 falls to the default and
        // reads as check inputs.
        switch (errorCode) {
            case 401:
                message = getString(R.string.check_inputs);
                break;
            case 500:
                message = getString(R.string.server_error);
                break;
            case 502:
                message = getString(R.string.server_error);
                break;
            case -1:
                message = getString(R.string.fail_internet_connection);
                break;
            default:
                message = getString(R.string.check_inputs);
        }


        Snackbar.make(findViewById(android.R.id.content),
                message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onStartLanding() {
        NameLandingActivity.startMe(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on is how the Facebook SDK reaches the callback registered in initFB;
        // callbackManager exists from onCreate on.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

}
