/*
 * Runs the registration screen: it collects an email, a password and a repeated password, checks
 * them, and hands the pair to RegisterPresenter. While the request runs, the fields and the button
 * are disabled and a loading view is shown. The presenter answers through RegisterPage:
 * onRegistered opens the main search screen, and onStartLanding opens name landing when the
 * profile is not filled. onRegisterFailed turns its code into a snackbar. Check marks beside the
 * password fields update as the user types.
 */
package com.sydelia.nationfinder.login.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.landing.name.NameLandingActivity;
import com.sydelia.nationfinder.main.SearchMainActivity;

public class RegisterActivity extends AppCompatActivity implements RegisterPage {

    public static final String TAG = "RegisterActivity";

    /**
     * Built during field initialisation with this activity as its page, before onCreate runs; it
     * only calls back after registerEmail.
     */
    private RegisterPresenter presenter = new RegisterPresenter(this);
    private View loadingView;
    private EditText emailText, passwordText, repeatPasswordText;
    /**
     * Check-mark views shown beside the password and repeat fields when each meets its rule.
     */
    private View passwordOk, repeatOk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        passwordOk = findViewById(R.id.passwordTextOk);
        repeatOk = findViewById(R.id.repeatTextOk);

        emailText = findViewById(R.id.emailText);
        passwordText = findViewById(R.id.passwordText);
        repeatPasswordText = findViewById(R.id.repeatpasswordText);
        loadingView = findViewById(R.id.loading_layout);


        findViewById(R.id.sign_in_layout).setOnClickListener(view -> loginButton());
        findViewById(R.id.image_back).setOnClickListener(view -> finish());

        loadingView.setVisibility(View.GONE);

        initLogin();
        requestFocus(emailText);

        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than 5 characters means at least 6, matching validatePassword, though
                // spaces count here: "12345" hides the mark and "123456" shows it.
                if (!TextUtils.isEmpty(s) && s.length() > 5) {
                    passwordOk.setVisibility(View.VISIBLE);
                } else {
                    passwordOk.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        repeatPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs only when the repeat field changes, so editing the first password
                // afterwards leaves this mark as it was until submit checks again.
                if (s.length() > 5 && s.toString().equals(passwordText.getText().toString())) {
                    repeatOk.setVisibility(View.VISIBLE);
                } else {
                    repeatOk.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onRegistered() {
        startActivity(new Intent(this, SearchMainActivity.class));
        finish();
    }

    @Override
    public void onRegisterFailed(int errorCode) {
        // Undoes the loading state set in submitForm so the form can be edited again.
        loadingView.setVisibility(View.GONE);
        setEnabledTexts(true);

        String message;

        // A -1 from the presenter means a non-HTTP failure; 500 and 502 give the server message,
        // while 401 and every other code ask the user to check inputs.
        switch (errorCode) {
            case -1:
                message = getString(R.string.fail_internet_connection);
                break;
            case 401:
                message = getString(R.string.check_inputs);
                break;
            case 500:
                message = getString(R.string.server_error);
                break;
            case 502:
                message = getString(R.string.server_error);
                break;
            default:
                message = getString(R.string.check_inputs);
        }
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }


    @Override
    public void onStartLanding() {
        // Opens name landing; this activity is not finished and its loading view stays shown.
        NameLandingActivity.startMe(this);
    }

    void initLogin() {

        // Pressing Done on the repeat field submits the form; returning true consumes that action,
        // and false passes other actions on.
        repeatPasswordText.setOnEditorActionListener((TextView textView, int id, KeyEvent keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                submitForm();
                return true;
            }
            return false;
        });
    }


    void loginButton() {
        submitForm();
    }

    private void signInEmail(String email, String password) {
        presenter.registerEmail(email, password);
    }


    /**
     * Disabling the inputs and the sign-in button keeps a second submit from starting while a
     * request is pending.
     */
    private void setEnabledTexts(boolean isEnabled) {
        emailText.setEnabled(isEnabled);
        passwordText.setEnabled(isEnabled);
        repeatPasswordText.setEnabled(isEnabled);
        findViewById(R.id.sign_in_layout).setEnabled(isEnabled);
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // The keyboard is forced to stay visible only when focus was actually taken.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void submitForm() {
        // every field is validated so each invalid one gets marked
        boolean emailValid = validateEmail();
        boolean passwordValid = validatePassword();
        // All three validators run before this check, so every bad field shakes. Each one calls
        // requestFocus, so with a bad email and a mismatched repeat, focus ends on the repeat
        // field, which is checked last.
        if (!validateRepeatPassword() || !passwordValid || !emailValid) {
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        closeKeyboard();

        setEnabledTexts(false);

        // The raw text is sent, while validation checked the trimmed email and password.
        signInEmail(emailText.getText().toString(), passwordText.getText().toString());

    }

    private static boolean isValidEmail(String email) {
        // Relies on Android's Patterns.EMAIL_ADDRESS; the isEmpty check also covers null.
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean validatePassword() {
        // Length is counted after trimming, so "  abc  " fails with a trimmed length of 3.
        if (this.passwordText.getText().toString().trim().isEmpty() ||
                this.passwordText.getText().toString().trim().length() < 6) {
            passwordText.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.shake_anim));
            requestFocus(passwordText);
            passwordOk.setVisibility(View.GONE);
            return false;
        } else {
            passwordOk.setVisibility(View.VISIBLE);
        }

        return true;
    }

    private boolean validateRepeatPassword() {
        if (this.repeatPasswordText.getText().toString().trim().isEmpty() ||
                !this.repeatPasswordText.getText().toString().equals(this.passwordText.getText().toString())) {
            repeatPasswordText.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.shake_anim));
            requestFocus(repeatPasswordText);
            repeatOk.setVisibility(View.GONE);
            return false;
        } else {
            repeatOk.setVisibility(View.VISIBLE);
        }

        return true;
    }

    private boolean validateEmail() {
        // Unlike the password checks, this one has no check-mark view to update.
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
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void openKeyboard(View v) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null)
            mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the pending registration so no callback reaches this destroyed activity.
        presenter.onDestroy();
    }
}
