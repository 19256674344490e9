/*
 * Settings screen that implements Settings.View and wires each button to an action. Password and
 * email changes go through a SettingsPresenter built in the constructor, which reports back
 * through onPasswordChanged, onEmailChanged or the matching exception method, each showing a
 * snackbar. Sign-out and account deletion call the API directly, each held in its own Disposable
 * so a repeated tap cancels the earlier request and onDestroy cancels both. Sign-out, whatever the
 * server answers, and deletion, only on success, clear the stored account and the database and
 * open a fresh task on the landing or login screen.
 */
package com.sydelia.nationfinder.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidadvance.topsnackbar.TSnackbar;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.instruction.InstructionsActivity;
import com.sydelia.nationfinder.login.LandingActivity;
import com.sydelia.nationfinder.login.LoginActivity;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;
import com.sydelia.nationfinder.utils.Utilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

public class SettingsActivity extends BaseActivity implements Settings.View {
    public static final String TAG = "SettingsFragment";
    /**
     * Both request handles start as empty Disposables so dispose() can be called before the first
     * request without a null check.
     */
    private Disposable disposableLogout = Disposables.empty();
    private Disposable disposableDelete = Disposables.empty();
    private Settings.Presenter presenter;

    public SettingsActivity() {
        // The presenter is created in the constructor, before onCreate, with this activity as its
        // view; onDestroy's unbind detaches it again.
        presenter = new SettingsPresenter(this, new SettingsModel());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.back_button).setOnClickListener(view -> finish());

        findViewById(R.id.logoutButton).setOnClickListener(v -> {
            // Disposing first cancels a sign-out still in flight, so repeated taps leave at most
            // one request running.
            disposableLogout.dispose();
            disposableLogout = EmigrantApplication.getEmigrantApi()
                    .signOut(AccountPrefs.getToken(), Utilities.hmac(null))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> {
                                // Success and error run the same steps: account data and the
                                // database are wiped and the landing screen opens in a new,
                                // cleared task, so the user is signed out locally even when the
                                // server call fails.
                                AccountPrefs.clearAll();
                                HelperFactory.getHelper().delete();
                                Intent intent = new Intent(this, LandingActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                this.finish();
                            },
                            error -> {
                                AccountPrefs.clearAll();
                                HelperFactory.getHelper().delete();
                                Intent intent = new Intent(this, LandingActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                this.finish();
                            });

        });

        // Accounts whose provider is "facebook" get the email and password buttons hidden; their
        // click listeners are still attached below but cannot be reached.
        if (AccountPrefs.getProvider().equals("facebook")){
            findViewById(R.id.emailButton).setVisibility(View.GONE);

            findViewById(R.id.changePassword).setVisibility(View.GONE);
        }

        findViewById(R.id.aboutButton).setOnClickListener(v -> aboutButton());
        findViewById(R.id.emailButton).setOnClickListener(v -> emailButton());
        findViewById(R.id.changePassword).setOnClickListener(v -> changePassword());
        findViewById(R.id.termsButton).setOnClickListener(v -> termsButton());
        findViewById(R.id.deleteUser).setOnClickListener(v -> deleteUser());
        // Policy opens through TextActivity.startMe with 30, while aboutButton and termsButton
        // build their own intents.
        findViewById(R.id.policyButton).setOnClickListener(v -> TextActivity.startMe(this, 30));
        findViewById(R.id.howToUse).setOnClickListener(v -> InstructionsActivity.startEnter(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels in-flight sign-out and delete requests so their callbacks do not start
        // activities from a destroyed activity, and unbinds the presenter from its password and
        // email requests.
        disposableDelete.dispose();
        disposableLogout.dispose();
        presenter.unbind();
    }

    private void aboutButton() {
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        // aboutButton and termsButton differ only in the value put under the "type" key, 10 here
        // and 20 in termsButton.
        bundle.putInt("type", 10);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void termsButton() {
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 20);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void deleteUser() {
        // Deletion starts only when the user confirms with the positive button; cancel closes the
        // dialog without any request.
        new MaterialDialog.Builder(this)
                .title(R.string.settings_delete_account)
                .typeface(Typeface.create("branding_bold", Typeface.BOLD),
                        Typeface.create("branding_normal", Typeface.NORMAL))
                .content(R.string.settings_delete_account_content)
                .negativeText(R.string.cancel_button)
                .positiveText(R.string.ok_button)
                .onPositive((dialog, which) -> deletingUser()).show();
    }

    private void changePassword() {
        new MaterialDialog.Builder(this)
                .title(R.string.settings_reenter_password)
                .customView(R.layout.password_change_layout, false)
                .positiveText(R.string.ok_button)
                .onPositive((dialog, which) -> {
                    // The fields come from the custom password_change_layout, so these ids must
                    // exist in that layout.
                    EditText oldpass = dialog.getView().findViewById(R.id.oldpasswordText);
                    EditText newpass = dialog.getView().findViewById(R.id.newpasswordText);
                    EditText repeatpass = dialog.getView().findViewById(R.id.repeatpasswordText);

                    // The new password is accepted only when the repeat field is not blank after
                    // trimming and equals the new field exactly; the old password is not checked
                    // here. Example: new "abc" with repeat "abc " fails the match and shows the
                    // password error without a request.
                    if (!repeatpass.getText().toString().trim().isEmpty()
                            && repeatpass.getText().toString().equals(newpass.getText().toString())) {
                        presenter.changePassword(oldpass.getText().toString(),
                                newpass.getText().toString());

                    } else {
                        dialog.dismiss();
                        TSnackbar.error(findViewById(R.id.settings_container),
                                R.string.password_error, TSnackbar.LENGTH_LONG).show();
                    }

                }).show();
    }

    private void deletingUser() {
        // Cancels an earlier delete request so only one runs at a time.
        disposableDelete.dispose();
        disposableDelete = EmigrantApplication.getEmigrantApi()
                .deleteUser(AccountPrefs.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // On success the stored account and the database are cleared, and LoginActivity
                    // starts a new task, so Back cannot return to signed-in screens.
                    AccountPrefs.clearAll();
                    HelperFactory.getHelper().delete();
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }, e -> {
                    TSnackbar.error(findViewById(R.id.settings_container),
                            R.string.server_error, TSnackbar.LENGTH_LONG).show();
                });
    }

    private void emailButton() {
        new MaterialDialog.Builder(this)
                .title(R.string.email_change_title)
                .typeface(Typeface.create("branding_bold", Typeface.BOLD),
                        Typeface.create("branding_normal", Typeface.NORMAL))
                .inputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .positiveColorRes(R.color.black)
                .negativeText(R.string.cancel_button)
                .input(getString(R.string.enter_new_email), AccountPrefs.getEmail(), (dialog, input) -> {
                    presenter.changeEmail(input.toString());
                }).show();
    }

    @Override
    public boolean canShowNotification() {
        return true;
    }

    @Override
    public void onPasswordChanged() {
        TSnackbar.make(findViewById(R.id.settings_container),
                R.string.you_password_changed, TSnackbar.LENGTH_LONG).show();
    }

    @Override
    public void onPasswordChangeException() {
        // Uses the same password_error message as the local mismatch check in changePassword.
        TSnackbar.error(findViewById(R.id.settings_container),
                R.string.password_error, TSnackbar.LENGTH_LONG).show();
    }

    @Override
    public void onEmailChanged() {
        // Called after both the email request and the profile update have succeeded.
        TSnackbar.make(findViewById(R.id.settings_container),
                R.string.settings_success, TSnackbar.LENGTH_LONG).show();
    }

    @Override
    public void onEmailChangeException() {
        TSnackbar.error(findViewById(R.id.settings_container),
                R.string.settings_error, TSnackbar.LENGTH_LONG).show();
    }
}
