/*
 * Handles the first step of a password reset: sends the typed code to resetCode and, on success,
 * opens NewPasswordActivity with the value the server emitted. Empty input sends nothing, and any
 * error shows the same load-error snackbar and keeps the typed code.
 */
package com.sydelia.nationfinder.login.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.login.NewPasswordActivity;
import com.sydelia.nationfinder.utils.Utilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class CodeForPasswordActivity extends AppCompatActivity {
    public static final String TAG = "CodeForPasswordActivity";

    private EditText codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_enter_code);

        // In this layout the code field carries the id emailText.
        codeText = findViewById(R.id.emailText);
        findViewById(R.id.back_button).setOnClickListener(it -> onBackButtonPress());
        findViewById(R.id.send_button).setOnClickListener(it -> onSendButton());
    }

    void onBackButtonPress() {
        finish();
    }

    void onSendButton() {
        String code = codeText.getText().toString();
        if (TextUtils.isEmpty(code))
            return;

        // One-entry body keyed "code"; Utilities.hmac is computed over the same map and sent with
        // it.
        Map<String, String> request = new HashMap<>();
        request.put("code", code);

        closeKeyboard();
        EmigrantApplication.getEmigrantApi()
                .resetCode(request, Utilities.hmac(request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((serverCode) -> {
                    // Clearing first means that returning from the next screen shows an empty
                    // field.
                    codeText.setText("");
                    // serverCode is the value emitted by resetCode, not the typed text.
                    NewPasswordActivity.startMe(this, serverCode);
                }, (Throwable e) -> {
                    // Every kind of error, HTTP or not, ends here with the same message.
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.load_error), Snackbar.LENGTH_LONG).show();
                });

    }

    private void closeKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
