/*
 * Lets the user request a password reset by email and moves to the code entry screen when the
 * request is accepted. The send tap checks the address format locally, hides the keyboard and
 * calls the reset endpoint; the error handler sorts failures into moving forward, an email error
 * or a load error message. The single disposable is released in onDestroy.
 */
package com.sydelia.nationfinder.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.login.presenter.CodeForPasswordActivity;
import com.sydelia.nationfinder.model.requests.ResetRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.UnknownHostException;
import java.util.NoSuchElementException;

import retrofit2.HttpException;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    public static final String TAG = "ForgotPasswordFragment";

    private EditText emailText;
    private Disposable disposable;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_forgot_password);

        emailText = findViewById(R.id.emailText);

        findViewById(R.id.back_button).setOnClickListener(v -> onBackButtonPress());
        findViewById(R.id.send_button).setOnClickListener(v -> onSendButton());
    }

    void onBackButtonPress() {
        closeKeyboard();
        finish();
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    void onSendButton() {
        String email = emailText.getText().toString();
        // The text is not trimmed, so an address with surrounding spaces fails the pattern and the
        // tap does nothing, with no message.
        if (email.isEmpty() || !isValidEmail(email)) {
            return;
        }
        closeKeyboard();
        // A new tap replaces the stored disposable, so only the latest request is released in
        // onDestroy.
        disposable = EmigrantApplication.getEmigrantApi().resetByEmail(new ResetRequest(email))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ignored) -> startActivity(new Intent(ForgotPasswordActivity.this, CodeForPasswordActivity.class)),
                        (error) -> {
                            if ((error instanceof HttpException)) {
                                Response<?> response = ((HttpException) error).response();
                                // An HTTP 204 counts as success and opens the code screen, 500
                                // shows the load error, and any other status shows the email
                                // error; for example, 404 gives the email error.
                                if (response.code() == 204) {
                                    startActivity(new Intent(ForgotPasswordActivity.this, CodeForPasswordActivity.class));
                                } else if (response.code() != 500){
                                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.email_error), Snackbar.LENGTH_LONG).show();
                                } else {
                                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.load_error), Snackbar.LENGTH_LONG).show();
                                }
                            }  else if ((error instanceof NoSuchElementException)) {
                                startActivity(new Intent(ForgotPasswordActivity.this, CodeForPasswordActivity.class));
                            } else {
                                // Without an HTTP status, a failed host lookup is shown as a load
                                // error and every other error as an email error.
                                if (error instanceof UnknownHostException) {
                                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.load_error), Snackbar.LENGTH_LONG).show();
                                } else {
                                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.email_error), Snackbar.LENGTH_LONG).show();
                                }
                            }

                        });
    }

    private void closeKeyboard() {
        // Uses whichever view has focus for the window token; with no focused view the keyboard is
        // left alone.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a screen closed before send was ever tapped.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
