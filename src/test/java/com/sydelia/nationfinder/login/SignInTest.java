/*
 * Tests sign-up, e-mail login and Facebook login by clicking through the real screens under
 * Robolectric against the test server. Each screen is built from the intent the previous one
 * started, taken through next, and the tests check where the user is sent, what AccountPrefs and
 * the local tables hold, and which errors are shown. Facebook login is simulated by reaching into
 * the screen's registered FacebookCallback by reflection and calling onSuccess with a made-up
 * AccessToken, skipping the SDK's own screen. The last test swaps the static API for one that
 * cannot connect to check the offline error.
 */
package com.sydelia.nationfinder.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.sydelia.nationfinder.AppTestBase;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.api.EmigrantApi;
import com.sydelia.nationfinder.landing.name.NameLandingActivity;
import com.sydelia.nationfinder.login.register.RegisterActivity;
import com.sydelia.nationfinder.main.SearchMainActivity;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/** J2 sign up, J3 log in with e-mail, J4 log in with Facebook. */
public class SignInTest extends AppTestBase {

    /**
     * Peeking waits without consuming; the get then consumes the start, so repeated calls hand out
     * started intents one by one in order.
     */
    static Intent next(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * A null repeat skips the repeat field, which the login screen does not use.
     */
    static void submit(Activity activity, String email, String password, String repeat) {
        type(activity, R.id.emailText, email);
        type(activity, R.id.passwordText, password);
        if (repeat != null) type(activity, R.id.repeatpasswordText, repeat);
        activity.findViewById(R.id.sign_in_layout).performClick();
    }

    @Test
    public void signUpStoresAccountAndOpensNameStep() throws Exception {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.mail_login_layout).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next(landing)).setup().get();
        String email = newEmail();
        submit(register, email, "secret", "secret");
        assertEquals(NameLandingActivity.class.getName(), next(register).getComponent().getClassName());
        assertEquals(email, AccountPrefs.getEmail());
        // A fresh sign-up has no profile yet, which is why the name step opens.
        assertFalse(AccountPrefs.isFilledProfile());
        assertTrue(HelperFactory.getHelper().getInterestsDAO().countOf() > 0 && HelperFactory.getHelper().getLanguagesDAO().countOf() > 0);
        assertNotNull(AccountPrefs.getToken());
        String id = AccountPrefs.getId();
        // Logging in with the same credentials keeps the same account id in the prefs, so the
        // sign-up created a real account on the server.
        new LoginModel().loginEmail(email, "secret").blockingGet();
        assertEquals(id, AccountPrefs.getId());
    }

    @Test
    public void signUpRefusesShortOrDifferentPasswordAndTakenEmail() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Both pairs are refused on the device: five characters counts as too short, and the
        // second pair does not match.
        for (String[] passwords : new String[][]{{"abc12", "abc12"}, {"secret1", "secret2"}}) {
            submit(register, newEmail(), passwords[0], passwords[1]);
            // The loading view staying hidden shows no request was sent.
            assertEquals(View.GONE, register.findViewById(R.id.loading_layout).getVisibility());
        }
        // A well-formed form with an e-mail that is already taken reaches the server, which
        // refuses it.
        submit(register, otherAccount(null).getAccountItem().getEmail(), "secret1", "secret1");
        waitFor(() -> shownTexts(register).contains(register.getString(R.string.check_inputs)));
        // The fields are enabled again after the refusal, so the user can correct them.
        assertTrue(register.findViewById(R.id.emailText).isEnabled());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void loginRoutesUnfilledToNameStepAndFilledToMain() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.login_email_text).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(landing)).setup().get();
        // otherAccount(null) gives an account the login routes to the name step, while a name
        // given to otherAccount gives one that goes to the main screen.
        submit(login, otherAccount(null).getAccountItem().getEmail(), "secret1", null);
        assertEquals(NameLandingActivity.class.getName(), next(login).getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(again, otherAccount("Iryna").getAccountItem().getEmail(), "secret1", null);
        assertEquals(SearchMainActivity.class.getName(), next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginWithWrongPasswordAsksToCheckInputs() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String email = otherAccount(null).getAccountItem().getEmail();
        // A single-space password is refused before any request, so the loading view never shows.
        submit(login, email, " ", null);
        assertEquals(View.GONE, login.findViewById(R.id.loading_layout).getVisibility());
        // A wrong password reaches the server, which refuses it, and the screen then shows
        // check_inputs.
        submit(login, email, "wrong-password", null);
        waitFor(() -> shownTexts(login).contains(login.getString(R.string.check_inputs)));
        assertEquals(View.GONE, login.findViewById(R.id.loading_layout).getVisibility());
        assertTrue(login.findViewById(R.id.passwordText).isEnabled());
        // No token is stored after the failed logins.
        assertNull(AccountPrefs.getToken());
    }

    /** The FacebookCallback the screen registered with LoginManager, as the SDK calls it after its own screen. */
    @SuppressWarnings("unchecked")
    static void facebookReturns(Activity activity, String uid) throws Exception {
        // Reads the screen's private callbackManager and the manager's private map of callbacks
        // keyed by request code.
        Field manager = activity.getClass().getDeclaredField("callbackManager");
        Field callbacks = CallbackManagerImpl.class.getDeclaredField("callbacks");
        manager.setAccessible(true);
        callbacks.setAccessible(true);
        // Picks the entry registered for the Login request code, which wraps the screen's
        // callback.
        Object registered = ((Map<Integer, Object>) callbacks.get(manager.get(activity))).get(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
        // The wrapper holds the screen's callback in the field named val$callback, taken here to
        // call it directly.
        Field callback = registered.getClass().getDeclaredField("val$callback");
        callback.setAccessible(true);
        // A random token string with the given user id and the email permission; the remaining
        // constructor arguments are left null.
        AccessToken token = new AccessToken("fb-" + UUID.randomUUID(), "app", uid, Collections.singleton("email"), null, null, null, null, null, null);
        ((FacebookCallback<LoginResult>) callback.get(registered)).onSuccess(new LoginResult(token, token.getPermissions(), Collections.emptySet()));
    }

    @Test
    public void facebookLoginFromLandingAndLoginScreens() throws Exception {
        // One uid for both logins, so the second one is the same Facebook user and account.
        String uid = UUID.randomUUID().toString();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.fb_login_layout).performClick();
        // The click starts the SDK's Facebook screen; taking it off the queue leaves the app's own
        // next start for next().
        assertEquals(FacebookActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        facebookReturns(landing, uid);
        assertEquals(NameLandingActivity.class.getName(), next(landing).getComponent().getClassName());
        assertEquals("facebook", AccountPrefs.getProvider());
        // Filling the profile makes the second login of the same user go to the main screen
        // instead of the name step.
        fillProfile(AccountPrefs.getToken(), "Taras");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fb_login_layout).performClick();
        // Drops the Facebook screen start so next() sees the app's own navigation.
        shadowOf(login).getNextStartedActivity();
        facebookReturns(login, uid);
        assertEquals(SearchMainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(AccountPrefs.isFilledProfile());
    }

    @Test
    public void onlyTheLatestFacebookLoginGoesOnAndAFailedOneIsShown() throws Exception {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.fb_login_layout).performClick();
        shadowOf(landing).getNextStartedActivity();
        // Two Facebook results arrive back to back, for two different users.
        facebookReturns(landing, UUID.randomUUID().toString());
        facebookReturns(landing, UUID.randomUUID().toString());
        // One name step opens; the 1.5 second wait after it checks that no second screen follows.
        assertEquals(NameLandingActivity.class.getName(), next(landing).getComponent().getClassName());
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(shadowOf(landing).getNextStartedActivity());
        // the server cannot be reached
        Field api = EmigrantApplication.class.getDeclaredField("emigrantApi");
        api.setAccessible(true);
        api.set(null, EmigrantApplication.createApi("http://127.0.0.1:1/", EmigrantApi.class));
        landing.findViewById(R.id.fb_login_layout).performClick();
        facebookReturns(landing, UUID.randomUUID().toString());
        // The failed login shows the no-connection message.
        waitFor(() -> shownTexts(landing).contains(landing.getString(R.string.fail_internet_connection)));
        // The login buttons are shown again so the user can retry.
        assertTrue(landing.findViewById(R.id.login_layout).isShown());
    }
}
