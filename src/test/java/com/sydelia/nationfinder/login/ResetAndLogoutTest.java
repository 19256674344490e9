/*
 * Tests password reset and logout by driving the real screens under Robolectric and checking the
 * outcome against the test server. The reset test walks login, forgot password, code and new
 * password in order, handing each started intent to the next screen through SignInTest.next, and
 * reads the e-mailed code straight from SERVER. The logout tests share logOutAndAssertCleared,
 * which checks the landing screen, the cleared prefs, the emptied tables and that the server now
 * refuses the old token.
 */
package com.sydelia.nationfinder.login;

import static com.sydelia.nationfinder.login.SignInTest.next;
import static com.sydelia.nationfinder.login.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sydelia.nationfinder.AppTestBase;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.login.presenter.CodeForPasswordActivity;
import com.sydelia.nationfinder.settings.SettingsActivity;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;
import com.sydelia.nationfinder.utils.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.HttpException;

/** J5 reset the password, J6 log out. */
public class ResetAndLogoutTest extends AppTestBase {

    /**
     * Used as a mask: the flags ANDed with it must equal it, so both bits must be set while any
     * other flags are ignored; with only NEW_TASK set the AND gives NEW_TASK alone and the assert
     * fails.
     */
    static final int NEW_TASK_CLEARED = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    static void send(Activity activity, String text) {
        type(activity, R.id.emailText, text);
        activity.findViewById(R.id.send_button).performClick();
    }

    /**
     * Expects the login call to fail with HTTP 401; a successful login reaches fail(), whose
     * AssertionError is not an HttpException and so fails the test.
     */
    static void assertRefused(String email, String password) {
        try {
            new LoginModel().loginEmail(email, password).blockingGet();
            fail();
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
    }

    @Test
    public void resetPasswordWithServerCodeThenNewPasswordLogsIn() {
        String email = otherAccount(null).getAccountItem().getEmail();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next(login)).setup().get();
        send(forgot, email);
        CodeForPasswordActivity code = Robolectric.buildActivity(CodeForPasswordActivity.class, next(forgot)).setup().get();
        // The code comes from the test server's record for this e-mail, as the user would get it
        // by mail.
        send(code, SERVER.lastResetCode(email));
        NewPasswordActivity newPassword = Robolectric.buildActivity(NewPasswordActivity.class, next(code)).setup().get();
        send(newPassword, "changed1");
        // The confirmation dialog appears only after the async request returns, so the click must
        // wait for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent landing = next(newPassword);
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(NEW_TASK_CLEARED, landing.getFlags() & NEW_TASK_CLEARED);
        assertTrue(newPassword.isFinishing());
        // The account's old password stops working once the reset is done.
        assertRefused(email, "secret1");
        // blockingGet throws if the server refuses, so reaching the end means the new password
        // logs in.
        new LoginModel().loginEmail(email, "changed1").blockingGet();
    }

    @Test
    public void resetRefusesUnknownEmailAndWrongCode() {
        // Built without an intent, so each screen is checked on its own rather than as part of the
        // flow.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        send(forgot, newEmail());
        waitFor(() -> shownTexts(forgot).contains(forgot.getString(R.string.email_error)));
        CodeForPasswordActivity code = Robolectric.buildActivity(CodeForPasswordActivity.class).setup().get();
        send(code, "wrong");
        waitFor(() -> shownTexts(code).contains(code.getString(R.string.load_error)));
        // Neither refusal moves on to a further screen.
        assertNull(shadowOf(forgot).getNextStartedActivity());
        assertNull(shadowOf(code).getNextStartedActivity());
    }

    /**
     * The token is passed in because logout clears it from the prefs before the server check runs.
     */
    static void logOutAndAssertCleared(String token) throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logoutButton).performClick();
        Intent landing = next(settings);
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(NEW_TASK_CLEARED, landing.getFlags() & NEW_TASK_CLEARED);
        assertNull(AccountPrefs.getToken());
        // The counts cannot be negative, so a zero sum means each of the three tables is empty.
        assertEquals(0, HelperFactory.getHelper().getInterestsDAO().countOf() + HelperFactory.getHelper().getLanguagesDAO().countOf()
                + HelperFactory.getHelper().getAccountDAO().countOf());
        try {
            // Signing out again with the old token must now be refused, which shows the server no
            // longer accepts it.
            EmigrantApplication.getEmigrantApi().signOut(token, Utilities.hmac(null)).blockingGet();
            fail();
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
    }

    @Test
    public void logoutTellsServerAndClearsAccount() throws Exception {
        signIn("Mykola");
        logOutAndAssertCleared(AccountPrefs.getToken());
    }

    @Test
    public void logoutClearsAccountEvenWhenServerRefuses() throws Exception {
        signIn("Oksana");
        String token = AccountPrefs.getToken();
        // Signs out on the server first, so the screen's own sign-out is refused; the local
        // account must still be cleared.
        EmigrantApplication.getEmigrantApi().signOut(token, Utilities.hmac(null)).blockingGet();
        logOutAndAssertCleared(token);
    }
}
