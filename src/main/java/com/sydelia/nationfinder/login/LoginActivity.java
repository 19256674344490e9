/*
 * Email and password sign-in screen, with Facebook sign-in and a link to password reset.
 * submitForm validates both fields, shows the loading overlay, disables the inputs and passes the
 * credentials to LoginPresenter; the Facebook button starts the SDK login, whose result returns
 * through onActivityResult to the callback manager. The presenter answers through the LoginPage
 * methods, which either open the main screen or undo the loading state and show an error.
 */
package com.sydelia.nationfinder.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.snackbar.Snackbar;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.landing.name.NameLandingActivity;
import com.sydelia.nationfinder.login.presenter.LoginPresenter;
import com.sydelia.nationfinder.main.SearchMainActivity;

import java.util.Arrays;

public class LoginActivity extends AppCompatActivity implements LoginPage {

    public static final String TAG = "LoginActivity";

    private EditText emailText;
    private EditText passwordText;
    private View loadingView;

    /**
     * Constructed with this page at field init and released in onDestroy.
     */
    private LoginPresenter presenter = new LoginPresenter(this);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailText = findViewById(R.id.emailText);
        passwordText = findViewById(R.id.passwordText);
        loadingView = findViewById(R.id.loading_layout);

        findViewById(R.id.sign_in_layout).setOnClickListener(v -> submitForm());

        findViewById(R.id.forgot_password).setOnClickListener(v -> startActivity(new Intent(this, ForgotPasswordActivity.class)));

        findViewById(R.id.fb_login_layout).setOnClickListener(v -> signinFB());

        findViewById(R.id.image_back).setOnClickListener(v -> finish());

        // The overlay starts hidden; submitForm and signinFB show it, and a failure or any
        // activity result hides it again.
        loadingView.setVisibility(View.GONE);

        initLogin();
        // Focus starts on the email field, and a successful focus asks the window to keep the
        // keyboard visible.
        requestFocus(emailText);
    }

    @Override
    public void onLogin() {
        closeKeyboard();
        startActivity(new Intent(this, SearchMainActivity.class));
        finish();
    }

    @Override
    public void onLoginFailed(int errorCode) {
        closeKeyboard();
        loadingView.setVisibility(View.GONE);
        // Re-enables the fields and buttons that submitForm disabled, so the user can correct the
        // input and try again.
        setEnabledTexts(true);
        String message = "";
        // Codes map as on the landing screen: 401 and unknown codes ask to check inputs, 500 and
        // 502 show a server error, and -1 a connection failure.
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

    /**
     * Created in initFB from onCreate; onActivityResult relies on it already existing.
     */
    private CallbackManager callbackManager;

    void initLogin() {
        initFB();
        // Pressing Done on the password keyboard submits like the sign-in button; returning true
        // marks the action as handled, and other actions fall through.
        passwordText.setOnEditorActionListener((v, actionId, event)  -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitForm();
                return true;
            }
            return false;
        });
    }

    private void signInEmail(String email, String password) {
        presenter.loginEmail(email, password);
    }

    private void setEnabledTexts(boolean enable) {
        emailText.setEnabled(enable);
        passwordText.setEnabled(enable);
        findViewById(R.id.sign_in_layout).setEnabled(enable);
        findViewById(R.id.forgot_password).setEnabled(enable);
        // The Facebook button is disabled too, so no second login can start while the email
        // request is pending.
        findViewById(R.id.fb_login_layout).setEnabled(enable);
    }

    private void requestFocus(final View pView) {
        if (pView.requestFocus()) {
            // Only set when focus was actually taken, so a field that refuses focus doesn't force
            // the keyboard open.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void submitForm() {
        // Both validators run before the check so both fields can shake at once; when both fail,
        // password runs last and ends with focus.
        boolean isValidEmail = validateEmail();
        boolean isValidPassword = validatePassword();
        if (!isValidPassword || !isValidEmail) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        closeKeyboard();
        setEnabledTexts(false);
        signInEmail(emailText.getText().toString(), passwordText.getText().toString());
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean validatePassword() {
        String password = passwordText.getText().toString();
        // Whitespace-only passwords are rejected, but a valid password is sent with its spaces,
        // since only this check trims.
        if (password.trim().isEmpty()) {
            passwordText.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.shake_anim));
            requestFocus(passwordText);
            return false;
        }
        return true;
    }

    private boolean validateEmail() {
        // The email is trimmed for validation only; submitForm sends the untrimmed text.
        String email = emailText.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            emailText.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.shake_anim));
            requestFocus(emailText);
            return false;
        }
        return true;
    }

    public void closeKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void openKeyboard(final View pView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(pView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Any activity result hides the overlay, including one that is not from Facebook.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    private void initFB() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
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
        closeKeyboard();
        // The overlay shows while the Facebook screen is open and is hidden when its result
        // returns.
        loadingView.setVisibility(View.VISIBLE);
        LoginManager.getInstance().logInWithReadPermissions
                (this, Arrays.asList("public_profile", "email"));
    }

}
