package com.sydelia.nationfinder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelia.nationfinder.api.EmigrantApi;
import com.sydelia.nationfinder.login.LoginModel;
import com.sydelia.nationfinder.model.item.InterestItem;
import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.model.requests.LoginRequest;
import com.sydelia.nationfinder.model.requests.ProfileRequest;
import com.sydelia.nationfinder.model.responses.LoginResponse;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.server.BackendServer;

/** The server stand-in that AppTestRunner started, with helpers for the jobs' tests. */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    protected static final BackendServer SERVER = AppTestRunner.server;

    /** Each test starts like a new process: the app's singletons are dropped. */
    @Before
    public void dropSingletons() throws Exception {
        String[][] singletons = {{"utils.BaseSharedPrefer$PrefHolder", "instance"}, {"repository.ChatNotificationsRepository", "instance"},
                {"repository.LanguagesRepository", "instance"}, {"repository.NotificationsRepository", "instance"},
                {"repository.PostsRepository", "instance"}, {"repository.ProfileRepository", "instance"}, {"repository.SuggestionsRepository", "instance"}};
        for (String[] singleton : singletons) {
            java.lang.reflect.Field field = Class.forName("com.sydelia.nationfinder." + singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected static String newEmail() {
        return UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Another person's account, made through the app's own API as their phone would: filled profile when name is given. */
    protected static LoginResponse otherAccount(String name) {
        EmigrantApi api = EmigrantApplication.getEmigrantApi();
        LoginResponse response = api.registerEmail(new LoginRequest(newEmail(), "secret1")).blockingGet();
        if (name != null) fillProfile(response.getId(), name);
        return response;
    }

    /** Name, avatar, cities, one language and three interests on the server. */
    protected static void fillProfile(String token, String name) {
        EmigrantApi api = EmigrantApplication.getEmigrantApi();
        api.updateProfile(token, new ProfileRequest(name, "male", new Date(0), SERVER.url() + "/rest/avatar.png",
                SERVER.url() + "/rest/avatar_small.png", "About " + name, "berlin", "kyiv")).blockingGet();
        List<String> languages = new ArrayList<>();
        for (LanguageItem item : api.getLanguages(token).blockingGet()) languages.add(item.getId());
        api.updateLanguages(token, languages.subList(0, 1)).blockingAwait();
        List<String> interests = new ArrayList<>();
        for (InterestItem item : api.getInterests(token).blockingGet()) interests.add(item.getId());
        api.updateInterests(token, interests.subList(0, 3)).blockingAwait();
    }

    /** Signs this phone in through LoginModel (prefs, OrmLite dictionaries); with a name, the profile is filled first. */
    protected static LoginResponse signIn(String name) {
        String email = newEmail();
        LoginResponse response = EmigrantApplication.getEmigrantApi().registerEmail(new LoginRequest(email, "secret1")).blockingGet();
        if (name != null) fillProfile(response.getId(), name);
        LoginModel model = new LoginModel();
        model.loginEmail(email, "secret1").blockingGet();
        model.loadInterests().andThen(model.loadLanguages()).blockingAwait();
        return response;
    }

    /** Runs the main looper until the condition holds (background Rx work posts its results there). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the shown TextViews of an activity, in tree order. */
    protected static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
