/*
 * Drives SettingsActivity under Robolectric: a test signs in, opens the activity, clicks a
 * settings button, fills the MaterialDialog that appears and presses its positive button. Results
 * are read back from the top snackbar, from AccountPrefs and the database, and by trying a login
 * straight through the API. The tests rely on signed-in accounts accepting the password "secret1".
 */
package com.sydelia.nationfinder.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidadvance.topsnackbar.TSnackbar;
import com.sydelia.nationfinder.AppTestBase;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.login.LoginActivity;
import com.sydelia.nationfinder.model.requests.LoginRequest;
import com.sydelia.nationfinder.model.responses.LoginResponse;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;
import com.sydelia.nationfinder.utils.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** J22-J25: change e-mail, change password, delete account, About/Terms/Privacy. */
public class SettingsTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume, so its buttons can be clicked
     * at once.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * The dialog appears through the main looper, so the looper is idled before the latest dialog
     * is taken. The cast holds only if that button opens a MaterialDialog.
     */
    private static MaterialDialog dialogOf(SettingsActivity settings, int button) {
        settings.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the snackbar and returns its text. */
    private static String snackbar(SettingsActivity settings) {
        // The lookup by tag works because the TSnackbar stub tags its text view with its class.
        // The wait is needed since show() adds the view from a posted task.
        waitFor(() -> settings.getWindow().getDecorView().findViewWithTag(TSnackbar.class) != null);
        return ((TextView) settings.getWindow().getDecorView().findViewWithTag(TSnackbar.class)).getText().toString();
    }

    /**
     * The request is signed with Utilities.hmac. Any error, such as a wrong password or a deleted
     * account, turns into false.
     */
    private static boolean logsIn(String email, String password) {
        LoginRequest request = new LoginRequest(email, password);
        return EmigrantApplication.getEmigrantApi().loginEmail(request, Utilities.hmac(request)).map(it -> true)
                .onErrorReturnItem(false).blockingGet();
    }

    private static void changePassword(SettingsActivity settings, String old, String password, String repeat) {
        MaterialDialog dialog = dialogOf(settings, R.id.changePassword);
        ((EditText) dialog.getView().findViewById(R.id.oldpasswordText)).setText(old);
        ((EditText) dialog.getView().findViewById(R.id.newpasswordText)).setText(password);
        ((EditText) dialog.getView().findViewById(R.id.repeatpasswordText)).setText(repeat);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * The dialog opens filled with the current e-mail. After saving, the new address must be in
     * AccountPrefs and must log in with the unchanged password.
     */
    @Test
    public void changedEmailIsStoredOnTheServerAndInPrefs() {
        LoginResponse me = signIn("Olena");
        SettingsActivity settings = open();
        MaterialDialog dialog = dialogOf(settings, R.id.emailButton);
        assertEquals(me.getAccountItem().getEmail(), dialog.getInputEditText().getText().toString());
        String email = newEmail();
        dialog.getInputEditText().setText(email);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(settings.getString(R.string.settings_success), snackbar(settings));
        assertEquals(email, AccountPrefs.getEmail());
        assertTrue(logsIn(email, "secret1"));
    }

    /**
     * An address already used by another account gives the error snackbar and leaves the stored
     * e-mail as it was.
     */
    @Test
    public void emailOfAnotherAccountIsRefused() {
        LoginResponse me = signIn("Olena");
        String taken = otherAccount(null).getAccountItem().getEmail();
        SettingsActivity settings = open();
        MaterialDialog dialog = dialogOf(settings, R.id.emailButton);
        dialog.getInputEditText().setText(taken);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(settings.getString(R.string.settings_error), snackbar(settings));
        assertEquals(me.getAccountItem().getEmail(), AccountPrefs.getEmail());
    }

    /**
     * Both directions are checked: the new password must log in and the old one must no longer
     * work.
     */
    @Test
    public void newPasswordLogsInAfterwards() {
        String email = signIn("Olena").getAccountItem().getEmail();
        SettingsActivity settings = open();
        changePassword(settings, "secret1", "secret2", "secret2");
        assertEquals(settings.getString(R.string.you_password_changed), snackbar(settings));
        assertTrue(logsIn(email, "secret2"));
        assertTrue(!logsIn(email, "secret1"));
    }

    /**
     * A repeat that differs and a wrong old password must each show password_error and leave the
     * old password working.
     */
    @Test
    public void differingRepeatOrWrongOldPasswordIsRefused() {
        String email = signIn("Olena").getAccountItem().getEmail();
        SettingsActivity settings = open();
        changePassword(settings, "secret1", "secret2", "secret3");
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.password_error), snackbar(settings));
        changePassword(settings, "wrong1", "secret2", "secret2");
        // Both refusals show the same text, so the first snackbar's view is kept and the wait
        // demands a different one. Without it, the second check could read the first message.
        View first = settings.getWindow().getDecorView().findViewWithTag(TSnackbar.class);
        waitFor(() -> settings.getWindow().getDecorView().findViewWithTag(TSnackbar.class) != first);
        assertEquals(settings.getString(R.string.password_error), snackbar(settings));
        assertTrue(logsIn(email, "secret1"));
    }

    @Test
    public void deletedAccountIsDroppedAndLoginOpens() throws Exception {
        String email = signIn("Olena").getAccountItem().getEmail();
        SettingsActivity settings = open();
        MaterialDialog dialog = dialogOf(settings, R.id.deleteUser);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(settings::isFinishing);
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Back cannot return to signed-in screens, and none of the account's data stays on the phone
        int newTaskCleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask keeps only these two bits, so both must be set while other flags on the intent
        // do not matter.
        assertEquals(newTaskCleared, login.getFlags() & newTaskCleared);
        // The account, interests and languages tables must add up to 0 rows.
        assertEquals(0, HelperFactory.getHelper().getInterestsDAO().countOf() + HelperFactory.getHelper().getLanguagesDAO().countOf()
                + HelperFactory.getHelper().getAccountDAO().countOf());
        assertNull(AccountPrefs.getToken());
        assertNull(AccountPrefs.getId());
        assertTrue(!logsIn(email, "secret1"));
    }

    @Test
    public void failedDeletionShowsAnErrorAndKeepsTheAccount() {
        String email = signIn("Olena").getAccountItem().getEmail();
        // the session has ended elsewhere, so the server refuses the request
        EmigrantApplication.getEmigrantApi().signOut(AccountPrefs.getToken(), Utilities.hmac(null)).blockingGet();
        SettingsActivity settings = open();
        dialogOf(settings, R.id.deleteUser).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(settings.getString(R.string.server_error), snackbar(settings));
        // The activity must stay open on failure, and the account still logs in with its password.
        assertFalse(settings.isFinishing());
        assertTrue(logsIn(email, "secret1"));
    }

    @Test
    public void aboutTermsAndPrivacyShowTheirTexts() {
        signIn("Olena");
        SettingsActivity settings = open();
        // Each row holds a button id, the title string and the body string. Clicking starts
        // TextActivity, built from the captured intent, which must show both texts.
        int[][] screens = {{R.id.aboutButton, R.string.settings_about, R.string.about_text},
                {R.id.termsButton, R.string.settings_terms, R.string.terms_text},
                {R.id.policyButton, R.string.settings_policy, R.string.policy_text}};
        for (int[] screen : screens) {
            settings.findViewById(screen[0]).performClick();
            TextActivity text = Robolectric.buildActivity(TextActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            assertTrue(shownTexts(text).containsAll(Arrays.asList(text.getString(screen[1]), text.getString(screen[2]))));
        }
    }
}
