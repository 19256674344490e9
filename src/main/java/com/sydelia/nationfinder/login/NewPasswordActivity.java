/*
 * Handles the last step of a password reset: it takes a new password and submits it with the code
 * passed in through startMe. A returned value or an empty reply (HTTP 204 or
 * NoSuchElementException) opens a dialog whose only exit restarts the app at LandingActivity.
 * Other failures show a snackbar and leave the field as it was for another try. The pending
 * request is held in disposable and cancelled in onDestroy.
 */
package com.sydelia.nationfinder.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.utils.Utilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import retrofit2.HttpException;

public class NewPasswordActivity extends AppCompatActivity {
    public static final String TAG = "ForgotPasswordFragment";
    private EditText passwordText;
    /**
     * Reset code taken from the launching intent; it stays null when the activity was started
     * without extras.
     */
    private String code;
    /**
     * Starts as an empty Disposable so onDestroy can dispose it even when no request was ever
     * sent.
     */
    private Disposable disposable = Disposables.empty();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_enter_password);

        passwordText = findViewById(R.id.emailText);
        findViewById(R.id.back_button).setOnClickListener(it -> onBackButtonPress());
        findViewById(R.id.send_button).setOnClickListener(it -> onSendButton());

        if (getIntent().getExtras() != null) {
            code = getIntent().getExtras().getString("code");
        }
    }

    /**
     * Stores the code under the "code" key that onCreate reads back.
     */
    public static void startMe(Context context, String code) {
        Intent intent = new Intent(context, NewPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    void onBackButtonPress() {
        finish();
    }

    /**
     * The password field has the layout id emailText. Empty input or a null code returns without a
     * request or any message.
     */
    void onSendButton() {
        String password = passwordText.getText().toString();
        if (TextUtils.isEmpty(password))
            return;
        if (code == null)
            return;

        // The body has a single "newPassword" entry, and the same map is passed to Utilities.hmac
        // alongside it.
        Map<String, String> request = new HashMap<>();
        request.put("newPassword", password);

        closeKeyboard();
        disposable = EmigrantApplication.getEmigrantApi()
                .setNewPassword(code, request, Utilities.hmac(request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    showDialog();
                }, (Throwable e) -> {
                    // an empty success body surfaces as 204 or NoSuchElementException
                    if (e instanceof HttpException) {
                        if (((HttpException) e).response().code() == 204) {
                            showDialog();
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.load_error), Snackbar.LENGTH_LONG).show();
                        }
                    } else if (e instanceof NoSuchElementException) {
                        showDialog();
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.load_error), Snackbar.LENGTH_LONG).show();
                    }

                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.dispose();
    }

    private void showDialog() {
        // Neither back nor an outside touch can cancel the dialog, so its OK button is the only
        // way out.
        new MaterialDialog.Builder(this)
                .typeface(Typeface.create("branding_bold", Typeface.BOLD), Typeface.create("branding_normal", Typeface.NORMAL))
                .title(R.string.you_password_changed)
                .content(R.string.you_password_changed_content)
                .positiveText(R.string.ok_button)
                .positiveColorRes(R.color.black)
                .onPositive((dialog, which) -> {
                    // NEW_TASK with CLEAR_TASK drops every activity in the task and leaves
                    // LandingActivity as its only one; finish ends this activity as well.
                    startActivity(new Intent(this, LandingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                })
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    private void closeKeyboard() {
        View view = getCurrentFocus();
        // getCurrentFocus is null when no view holds focus, and then there is no keyboard to hide.
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
