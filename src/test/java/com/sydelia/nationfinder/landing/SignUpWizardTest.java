/*
 * Drives each sign-up wizard screen as a Robolectric activity, then checks what the screen keeps
 * in SharedPrefer and which screen it starts next. A test builds a screen with
 * buildActivity(...).setup(), acts on its views and reads the started intent through nextStarted.
 * For a picker, the test takes the pending for-result request, builds the picker from that same
 * intent, and hands the picker's result code and intent back with receiveResult. Values seeded in
 * SharedPrefer before setup are what a screen shows on creation, and asynchronous loads are
 * awaited with waitFor on a view or adapter condition. Every test calls signIn first.
 */
package com.sydelia.nationfinder.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sydelia.nationfinder.AppTestBase;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.chooser.city.CitySelectionActivity;
import com.sydelia.nationfinder.chooser.name.NameSelectionActivity;
import com.sydelia.nationfinder.chooser.interest.InterestSelectionActivity;
import com.sydelia.nationfinder.landing.age.AgeLandingActivity;
import com.sydelia.nationfinder.landing.city.CityLandingActivity;
import com.sydelia.nationfinder.landing.final_step.FinishLandingActivity;
import com.sydelia.nationfinder.landing.interests.InterestsLandingActivity;
import com.sydelia.nationfinder.landing.language.LanguageLandingActivity;
import com.sydelia.nationfinder.landing.name.NameLandingActivity;
import com.sydelia.nationfinder.landing.suggestions.people.PeopleSuggestionActivity;
import com.sydelia.nationfinder.model.item.InterestItem;
import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.SharedPrefer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The sign-up wizard J7-J12, screen by screen, against the server stand-in. */
public class SignUpWizardTest extends AppTestBase {
    /**
     * Fixed image bytes. png() writes them to files and the camera test writes them through the
     * content resolver; the avatar checks compare stored and downloaded files against them byte
     * for byte.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    static View continueOf(Activity activity) {
        // The clickable part of a screen's continue button is the continue_layout inside
        // continue_button. Tests read its isShown() to tell whether the step is unlocked, and
        // click it to advance.
        return activity.findViewById(R.id.continue_button).findViewById(R.id.continue_layout);
    }

    static String nextStarted(Activity activity) {
        // Takes the next started intent off Robolectric's queue, so a second call sees the one
        // after it; null means nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The shown row of a list whose texts contain text. */
    static View row(RecyclerView list, String text) {
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // findViewsWithText only appends to found and the list is never cleared, so the first
            // child with a case-insensitive substring match is returned. Only children currently
            // laid out are searched, so a row that is not bound raises the AssertionError.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not shown");
    }

    static File png(String name) throws IOException {
        File file = new File(EmigrantApplication.getInstance().getCacheDir(), name);
        // FileOutputStream without append replaces any earlier file of that name.
        // try-with-resources closes the stream before the path is handed to the app.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        return file;
    }

    @Test
    public void nameIsKeptAndEmptyNameRefused() {
        signIn(null);
        NameLandingActivity name = Robolectric.buildActivity(NameLandingActivity.class).setup().get();
        // An empty name field keeps continue hidden; that is how the screen refuses an empty name.
        assertFalse(continueOf(name).isShown());
        ((EditText) name.findViewById(R.id.nameText)).setText("Olena");
        // One click both stores the name and starts the age step.
        continueOf(name).performClick();
        assertEquals("Olena", SharedPrefer.getLandingName());
        assertEquals(AgeLandingActivity.class.getName(), nextStarted(name));
        // back in the wizard the name is still there
        name = Robolectric.buildActivity(NameLandingActivity.class).setup().get();
        assertEquals("Olena", ((EditText) name.findViewById(R.id.nameText)).getText().toString());
        // the name screen's own starter opens the wizard's name step
        NameSelectionActivity.startMe(name);
        // startMe is given the name screen as context, so its intent lands in that activity's
        // queue, which is empty here because nothing has been started on this new instance.
        assertEquals(NameLandingActivity.class.getName(), nextStarted(name));
    }

    @Test
    public void ageIsKept() {
        signIn(null);
        AgeLandingActivity age = Robolectric.buildActivity(AgeLandingActivity.class).setup().get();
        // Continue stays hidden until an age is typed.
        assertFalse(continueOf(age).isShown());
        ((EditText) age.findViewById(R.id.ageText)).setText("30");
        continueOf(age).performClick();
        // The typed text "30" is kept as the int 30, and the wizard moves on to the city step.
        assertEquals(30, SharedPrefer.getAge());
        assertEquals(CityLandingActivity.class.getName(), nextStarted(age));
        age = Robolectric.buildActivity(AgeLandingActivity.class).setup().get();
        // A fresh instance fills the field back from SharedPrefer, as the text "30".
        assertEquals("30", ((EditText) age.findViewById(R.id.ageText)).getText().toString());
    }

    /** Taps a city slot, searches in the picker and returns its result to the landing screen. */
    static void pickCity(CityLandingActivity city, int slot, String query, int found, String name) {
        // The slot id decides which city the result is for. The landing screen starts the picker
        // for a result, so the request comes from the for-result queue.
        city.findViewById(slot).performClick();
        ShadowActivity.IntentForResult request = shadowOf(city).getNextStartedActivityForResult();
        CitySelectionActivity selection = Robolectric.buildActivity(CitySelectionActivity.class, request.intent).setup().get();
        RecyclerView list = selection.findViewById(R.id.search_result);
        // The unfiltered list has 12 rows. Waiting for them before typing makes the later count
        // check about the search and not about the first load.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        ((EditText) selection.findViewById(R.id.city_search_field)).setText(query);
        // found is the row count the query leaves, for example 2 for "germany" in the test below;
        // row then matches the displayed name.
        waitFor(() -> list.getAdapter().getItemCount() == found);
        row(list, name).findViewById(R.id.item_lang_over).performClick();
        assertTrue(selection.isFinishing());
        // The picker's result is delivered as the answer to the same request intent, just as the
        // system would route it.
        shadowOf(city).receiveResult(request.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
    }

    @Test
    public void bothCitiesPickedBySearchShowAndUnlockContinue() {
        signIn(null);
        CityLandingActivity city = Robolectric.buildActivity(CityLandingActivity.class).setup().get();
        TextView birth = city.findViewById(R.id.city_of_birth_search_field), stay = city.findViewById(R.id.city_of_stay_search_field);
        // Birth slot: "germany" gives 2 hits and Munich is chosen. The label is filled
        // asynchronously, hence waitFor.
        pickCity(city, R.id.city_of_birth_layout, "germany", 2, "Munich, Germany");
        waitFor(() -> birth.getText().toString().equals("Munich, Germany"));
        // A single city does not unlock continue; both slots must be set.
        assertFalse(continueOf(city).isShown());
        pickCity(city, R.id.city_of_stay_layout, "united", 2, "London, United Kingdom");
        waitFor(() -> stay.getText().toString().equals("London, United Kingdom"));
        assertTrue(continueOf(city).isShown());
        // What is kept is the lower-case city ids, not the displayed "City, Country" text.
        assertEquals(Arrays.asList("munich", "london"), Arrays.asList(SharedPrefer.getLandingCityBirth(), SharedPrefer.getLandingCityStay()));
        continueOf(city).performClick();
        assertEquals(LanguageLandingActivity.class.getName(), nextStarted(city));
        // opened again, the screen shows both kept cities
        CityLandingActivity again = Robolectric.buildActivity(CityLandingActivity.class).setup().get();
        // A new instance reloads both ids and resolves their names asynchronously. Continue
        // becoming visible shows that both cities were restored.
        waitFor(() -> continueOf(again).isShown());
        assertEquals("London, United Kingdom", ((TextView) again.findViewById(R.id.city_of_stay_search_field)).getText().toString());
    }

    @Test
    public void pickingTheKeptCityAgainChangesNothing() {
        signIn(null);
        // Seeding before setup makes the screen start with a birth city kept and no stay city.
        SharedPrefer.setLandingCityBirth("paris");
        CityLandingActivity city = Robolectric.buildActivity(CityLandingActivity.class).setup().get();
        // the one kept city shows though the other is not chosen yet
        waitFor(() -> ((TextView) city.findViewById(R.id.city_of_birth_search_field)).getText().toString().equals("Paris, France"));
        city.findViewById(R.id.city_of_birth_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(city).getNextStartedActivityForResult();
        // The picker is given the current id through CITY_ID_EXTRA, which lets it recognise a
        // repeat pick.
        assertEquals("paris", request.intent.getStringExtra(CitySelectionActivity.CITY_ID_EXTRA));
        CitySelectionActivity selection = Robolectric.buildActivity(CitySelectionActivity.class, request.intent).setup().get();
        RecyclerView list = selection.findViewById(R.id.search_result);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        row(list, "Paris, France").findViewById(R.id.item_lang_over).performClick();
        // Choosing the city that is already held makes the picker answer RESULT_CANCELED, so no
        // change is reported.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selection).getResultCode());
        // With only the birth city set, continue stays hidden.
        assertFalse(continueOf(city).isShown());
    }

    @Test
    public void birthCityPickedWhileTheScreenIsRecreatedStaysBirth() {
        signIn(null);
        ActivityController<CityLandingActivity> controller = Robolectric.buildActivity(CityLandingActivity.class).setup();
        controller.get().findViewById(R.id.city_of_birth_layout).performClick();
        // The request is taken from the first instance. The result goes to the recreated one, so
        // the tapped slot must survive recreation for the value to land in birth.
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        CityLandingActivity city = controller.recreate().get();
        // The picker's answer is simulated directly: RESULT_OK with "munich" in CITY_ID_EXTRA.
        shadowOf(city).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(CitySelectionActivity.CITY_ID_EXTRA, "munich"));
        waitFor(() -> ((TextView) city.findViewById(R.id.city_of_birth_search_field)).getText().toString().equals("Munich, Germany"));
        // Stay remains the empty string, which shows the result was not applied to the stay slot.
        assertEquals(Arrays.asList("munich", ""), Arrays.asList(SharedPrefer.getLandingCityBirth(), SharedPrefer.getLandingCityStay()));
    }

    @Test
    public void languagesSearchedAndPickedAreKept() {
        signIn(null);
        LanguageLandingActivity languages = Robolectric.buildActivity(LanguageLandingActivity.class).setup().get();
        RecyclerView list = languages.findViewById(R.id.languageList);
        EditText search = languages.findViewById(R.id.searchField);
        // Six languages load unfiltered. With none picked, continue is hidden.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertFalse(continueOf(languages).isShown());
        search.setText("deu");
        // "deu" narrows the list to the single row that shows "Deutsch".
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, "Deutsch").findViewById(R.id.item_lang_over).performClick();
        // picking clears the search and the whole list returns
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("", search.getText().toString());
        // Français can only be found because the full list is back.
        row(list, "Français").findViewById(R.id.item_lang_over).performClick();
        assertTrue(continueOf(languages).isShown());
        continueOf(languages).performClick();
        // Picks are kept as language codes in pick order: Deutsch then Français gives ["de",
        // "fr"].
        assertEquals(Arrays.asList("de", "fr"), SharedPrefer.getSelectedLanguages());
        assertEquals(FinishLandingActivity.class.getName(), nextStarted(languages));
    }

    /** Taps the photo field and picks item which (0 gallery, 1 camera) of the dialog. */
    static ShadowActivity.IntentForResult choosePhoto(FinishLandingActivity finish, int which) {
        finish.findViewById(R.id.add_photo_layout).performClick();
        // The photo field opens a MaterialDialog, and the test takes the most recently shown
        // dialog to be that one.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is measured and laid out by hand so that getChildAt has bound rows to
        // return; the fixed 500 by 1000 box gives them room.
        dialog.getRecyclerView().measure(0, 0);
        dialog.getRecyclerView().layout(0, 0, 500, 1000);
        dialog.getRecyclerView().getChildAt(which).performClick();
        ShadowActivity.IntentForResult request = shadowOf(finish).getNextStartedActivityForResult();
        // The queue is cleared after the request is taken. Otherwise this start would be seen by
        // later nextStarted, getNextStartedActivity or peek checks in the tests.
        shadowOf(finish).clearNextStartedActivities();
        return request;
    }

    @Test
    public void genderAndGalleryAvatarAreKept() throws Exception {
        signIn(null);
        // Storage permissions are granted to the application up front, so the pick flow is not
        // held up by a permission request.
        shadowOf(EmigrantApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FinishLandingActivity finish = Robolectric.buildActivity(FinishLandingActivity.class).setup().get();
        finish.findViewById(R.id.female_layout).performClick();
        // Gender is kept as the lower-case string "female", and its label is marked activated.
        assertEquals("female", SharedPrefer.getGender());
        assertTrue(finish.findViewById(R.id.female_text).isActivated());
        // no photo yet: continue shakes the photo field
        continueOf(finish).performClick();
        // The refusal is observed as an animation left on the photo field and an empty start
        // queue.
        assertNotNull(finish.findViewById(R.id.add_photo_layout).getAnimation());
        assertNull(shadowOf(finish).getNextStartedActivity());

        ShadowActivity.IntentForResult pick = choosePhoto(finish, 0);
        // Item 0 is the gallery, which asks for ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = png("picked.png");
        // The gallery's answer is simulated with a file Uri that points to a real PNG in the
        // cache.
        shadowOf(finish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A chosen photo swaps the add-photo field for the avatar image.
        assertTrue(finish.findViewById(R.id.avatar_image).isShown());
        assertFalse(finish.findViewById(R.id.add_photo_layout).isShown());
        continueOf(finish).performClick();
        // The avatar is kept as the file path of the picked Uri.
        assertEquals(photo.getPath(), SharedPrefer.getAvatar());
        assertEquals(InterestsLandingActivity.class.getName(), nextStarted(finish));
    }

    @Test
    public void cameraAvatarShowsAndCancelledShotLeavesNoPhoto() throws Exception {
        signIn(null);
        shadowOf(EmigrantApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<FinishLandingActivity> controller = Robolectric.buildActivity(FinishLandingActivity.class).setup();
        FinishLandingActivity finish = controller.get();
        ShadowActivity.IntentForResult shot = choosePhoto(finish, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // A cancelled shot with a null data intent leaves no avatar, so continue again starts
        // nothing.
        shadowOf(finish).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        continueOf(finish).performClick();
        assertNull(shadowOf(finish).getNextStartedActivity());

        shot = choosePhoto(finish, 1);
        // the screen is recreated while the camera is open
        finish = controller.recreate().get();
        // The output Uri comes from the request made before recreation. The camera writes there,
        // so the recreated screen must still know that location.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes the picture where it was told
        try (java.io.OutputStream out = finish.getContentResolver().openOutputStream(output)) {
            out.write(PNG);
        }
        // RESULT_OK arrives with null data. The screen has to read the picture from the output Uri
        // it chose, not from the result intent.
        shadowOf(finish).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertTrue(finish.findViewById(R.id.avatar_image).isShown());
        // The kept avatar path points to a file that holds exactly the bytes written through the
        // Uri.
        assertTrue(Arrays.equals(PNG, java.nio.file.Files.readAllBytes(new File(SharedPrefer.getAvatar()).toPath())));
        continueOf(finish).performClick();
        assertEquals(InterestsLandingActivity.class.getName(), nextStarted(finish));
    }

    /** Opens the interest picker from the interests step, checks the named interests, returns its result. */
    static void pickInterests(InterestsLandingActivity interests, int opener, String... names) {
        interests.findViewById(opener).performClick();
        ShadowActivity.IntentForResult request = shadowOf(interests).getNextStartedActivityForResult();
        // Cleared so that a later peek or nextStarted sees only what continue starts, not this
        // picker intent.
        shadowOf(interests).clearNextStartedActivities();
        InterestSelectionActivity selection = Robolectric.buildActivity(InterestSelectionActivity.class, request.intent).setup().get();
        RecyclerView list = selection.findViewById(R.id.search_result);
        // The picker lists 7 interests, and all of them must be loaded before rows are searched by
        // name.
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        for (String name : names) row(list, name).findViewById(R.id.item_lang_over).performClick();
        // The picker's own continue sets the result with the checked interests; that result is
        // then delivered to the interests screen.
        selection.findViewById(R.id.continue_layout).performClick();
        shadowOf(interests).receiveResult(request.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
    }

    @Test
    public void deletingAnInterestAloneOnItsRowIsKept() {
        signIn(null);
        SharedPrefer.setLandingInterests(Arrays.asList("music", "travel", "books"));
        InterestsLandingActivity interests = Robolectric.buildActivity(InterestsLandingActivity.class).setup().get();
        ViewGroup rows = interests.findViewById(R.id.interests_list);
        // Three interests are shown as two rows, one holding two names and one holding a single
        // name.
        waitFor(() -> rows.getChildCount() == 2);
        // The lone row is the one whose right-hand name is not shown. Either row order is
        // accepted.
        View alone = rows.getChildAt(0).findViewById(R.id.interest_name_right).isShown() ? rows.getChildAt(1) : rows.getChildAt(0);
        String name = ((TextView) alone.findViewById(R.id.interest_name_left_text)).getText().toString();
        alone.findViewById(R.id.interest_name_left_delete).performClick();
        // Deleting the lone name removes its whole row, leaving one row with the other two
        // interests.
        waitFor(() -> rows.getChildCount() == 1);
        List<String> kept = new ArrayList<>(Arrays.asList("music", "travel", "books"));
        // The shown name is lower-cased to match the stored id, for example "Music" becomes
        // "music".
        kept.remove(name.toLowerCase());
        // The kept list keeps its order with only the deleted id removed.
        assertEquals(kept, SharedPrefer.getLandingInterests());
    }

    @Test
    public void leavingDuringTheProfileUploadStopsIt() {
        signIn(null);
        // Everything but gender and avatar is seeded, along with three interests so that continue
        // unlocks.
        SharedPrefer.setLandingName("Taras");
        SharedPrefer.setAge(30);
        SharedPrefer.setLandingCityBirth("kyiv");
        SharedPrefer.setLandingCityStay("lisbon");
        SharedPrefer.setSelectedLanguages(Arrays.asList("uk"));
        SharedPrefer.setLandingInterests(Arrays.asList("music", "travel", "books"));
        ActivityController<InterestsLandingActivity> controller = Robolectric.buildActivity(InterestsLandingActivity.class).setup();
        waitFor(() -> continueOf(controller.get()).isShown());
        continueOf(controller.get()).performClick();
        // Destroying the screen right after continue is the act of leaving during the upload.
        controller.pause().stop().destroy();
        // Waiting on the clock gives any pending work two seconds to finish before the checks.
        long settled = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settled);
        // No next screen and a wizard name that is still kept show that the post-save reset did
        // not run; after a completed save that name is cleared, as the last test shows.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("Taras", SharedPrefer.getLandingName());
    }

    @Test
    public void threeInterestsSaveTheWholeProfile() throws Exception {
        // The id returned by signIn is used as the token for reading the profile back.
        String token = signIn(null).getId();
        SharedPrefer.setLandingName("Taras");
        SharedPrefer.setAge(30);
        SharedPrefer.setGender("female");
        SharedPrefer.setLandingCityBirth("kyiv");
        SharedPrefer.setLandingCityStay("lisbon");
        SharedPrefer.setSelectedLanguages(Arrays.asList("uk", "en"));
        // The avatar must be a real file because its bytes are uploaded and compared after the
        // download.
        SharedPrefer.setAvatar(png("avatar.png").getPath());
        InterestsLandingActivity interests = Robolectric.buildActivity(InterestsLandingActivity.class).setup().get();
        pickInterests(interests, R.id.add_interests_image, "Music", "Books");
        // After the first pick the small opener replaces the large one, and it is awaited before
        // the second pick uses it.
        waitFor(() -> interests.findViewById(R.id.add_interests_image_small).isShown());
        // two interests are not enough
        assertFalse(continueOf(interests).isShown());
        // A third interest, added through the small opener, unlocks continue.
        pickInterests(interests, R.id.add_interests_image_small, "Travel");
        waitFor(() -> continueOf(interests).isShown());
        continueOf(interests).performClick();
        // Saving is asynchronous. peek waits without consuming the intent that is read on the next
        // line.
        waitFor(() -> shadowOf(interests).peekNextStartedActivity() != null);
        Intent next = shadowOf(interests).getNextStartedActivity();
        assertEquals(PeopleSuggestionActivity.class.getName(), next.getComponent().getClassName());
        // The suggestion screen starts a new task with the wizard task cleared, so back cannot
        // return to the wizard.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());

        ProfileItem saved = EmigrantApplication.getEmigrantApi().getProfileByAccountId("me", token).blockingGet();
        assertEquals(Arrays.asList("Taras", "female", "kyiv", "lisbon"),
                Arrays.asList(saved.getName(), saved.getSex(), saved.getBornCityId(), saved.getCurrentCityId()));
        Calendar birth = Calendar.getInstance();
        birth.setTime(saved.getBirth());
        // Age 30 is sent as a birth date whose year is the current year minus 30.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, birth.get(Calendar.YEAR));
        List<String> ids = new ArrayList<>();
        for (LanguageItem language : saved.getLanguages()) ids.add(language.getId());
        for (InterestItem interest : saved.getHabits()) ids.add(interest.getId());
        // Languages come back as en, uk although they were kept as uk, en. Habits come back as
        // music, travel, books although they were picked as Music, Books, Travel. The check relies
        // on that returned order.
        assertEquals(Arrays.asList("en", "uk", "music", "travel", "books"), ids);
        // The avatar URL is fetched with OkHttp and must serve the same bytes that were uploaded.
        byte[] avatar = new OkHttpClient().newCall(new Request.Builder().url(saved.getAvatar()).build()).execute().body().bytes();
        assertTrue(Arrays.equals(PNG, avatar));
        // read back into the account, the wizard's values cleared
        assertEquals("Taras", AccountPrefs.getName());
        // After the save the wizard's values are reset to empty strings and an age of 0.
        assertEquals(Arrays.asList("", 0, "", ""), Arrays.asList(SharedPrefer.getLandingName(), SharedPrefer.getAge(), SharedPrefer.getAvatar(), SharedPrefer.getLandingCityStay()));
        assertTrue(SharedPrefer.getLandingInterests().isEmpty());
    }
}
