/*
 * Robolectric tests of the signed-in user's own profile screen against the test server: showing
 * server data, editing every field through its editor and saving, a refused save, uploading an
 * avatar, and adding, replacing and deleting gallery photos shown in blocks. The helpers chain
 * screens. edit clicks a field and builds the editor from the recorded intent, the test fills the
 * editor in, next presses its continue button, and back returns the editor's result to the
 * previous screen through that same intent. choose and pick drive the picture-source dialog and
 * the gallery result, runUpload starts the upload service the app queued, and photos seeds gallery
 * addresses on the server, then calls dropSingletons.
 */
package com.sydelia.nationfinder.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidadvance.topsnackbar.TSnackbar;
import com.google.android.material.navigation.NavigationView;
import com.sydelia.nationfinder.AppTestBase;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.api.EmigrantApi;
import com.sydelia.nationfinder.main.SearchMainActivity;
import com.sydelia.nationfinder.model.item.InterestItem;
import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.model.item.PhotoItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.model.requests.CreatePostRequest;
import com.sydelia.nationfinder.model.requests.PhotosRequest;
import com.sydelia.nationfinder.model.responses.LoginResponse;
import com.sydelia.nationfinder.upload.UploadService;
import com.sydelia.nationfinder.upload.UploadUtils;
import com.sydelia.nationfinder.utils.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/** J39-J42: own profile, editing and saving, avatar, gallery photos. */
public class ProfileTest extends AppTestBase {

    /**
     * The account id "me" opens the own profile; the avatar turning visible is taken as the sign
     * that loading finished.
     */
    private static ProfileViewActivity openMe() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileViewActivity.class).putExtra(ProfileViewActivity.ACCOUNT_ID_EXTRA, "me");
        ProfileViewActivity activity = Robolectric.buildActivity(ProfileViewActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.avatar_image).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Clicks a view of the profile and opens the screen it started for a result. */
    private static Activity edit(Activity profile, int viewId) throws Exception {
        profile.findViewById(viewId).performClick();
        // Peeked, not taken: the intent stays queued so back can later take it and match the
        // editor's result to it.
        Intent intent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        // The editor's class is resolved by reflection from the intent's component, so one helper
        // opens any screen a field starts.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Hands the finished screen's result back to the profile, as Android does. */
    private static void back(Activity profile, Activity editor) {
        // The editor must have finished; its result code and intent are delivered against the
        // intent that started it.
        assertTrue(editor.isFinishing());
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Lets the profile process the delivered result before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The clickable continue_layout sits inside the continue_button view.
     */
    private static void next(Activity editor) {
        editor.findViewById(R.id.continue_button).findViewById(R.id.continue_layout).performClick();
    }

    /** Ticks the row named name in a language, interest or city list. */
    private static void tick(Activity activity, int listId, String name) {
        RecyclerView list = activity.findViewById(listId);
        // A one-element array, so the lambda can store the found row.
        View[] row = new View[1];
        // Rows load asynchronously, so the visible children are rescanned on each poll; if several
        // texts match, the last one wins.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(R.id.text_lang)).getText().toString().equals(name)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        // The tick is done by clicking the row's item_lang_over view.
        row[0].findViewById(R.id.item_lang_over).performClick();
    }

    private static Object loaded(View image) throws Exception {
        // Takes the object Glide stores in the view's tag under glide_custom_view_target_tag and
        // reads its private "model" field by reflection, which is what was asked to load, such as
        // an address.
        Object request = image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    private static void choose(int item) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out its rows before a child is fetched by index.
        ShadowLooper.idleMainLooper();
        // Index 0 is the gallery (pick checks ACTION_PICK); in the photo dialog index 1 is the
        // camera, and in the gender dialog it yields "female".
        dialog.getRecyclerView().getChildAt(item).performClick();
    }

    /** Picks a new picture from the gallery after tapping view. */
    private static File pick(Activity profile, View view, String name) throws Exception {
        view.performClick();
        choose(0);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An 8x8 PNG written to the cache is the picture handed back as the gallery's choice.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    private static void runUpload() {
        // Saving only queues the upload service; the test creates it and starts it with start id
        // 1.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
    }

    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        // Any item that is not a LanguageItem is cast to InterestItem, so other types would throw
        // ClassCastException.
        for (Object item : items) ids.add(item instanceof LanguageItem ? ((LanguageItem) item).getId() : ((InterestItem) item).getId());
        return ids;
    }

    @Test
    public void ownProfileFromDrawerShowsServerData() throws Exception {
        LoginResponse me = signIn("Olena");
        PhotosRequest photos = new PhotosRequest(Arrays.asList(SERVER.url() + "/rest/p1.png", SERVER.url() + "/rest/p2.png"));
        // Two photo addresses are stored with a Utilities.hmac value of the same request, and a
        // post is created before the app reloads.
        EmigrantApplication.getEmigrantApi().updatePhotos(me.getId(), photos, Utilities.hmac(photos)).blockingGet();
        EmigrantApplication.getEmigrantApi().createPost(me.getId(), new CreatePostRequest("My first post", null)).blockingGet();
        dropSingletons();
        SearchMainActivity main = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        // Consumes whatever the main screen started on creation, so the next read returns the
        // profile intent.
        shadowOf(main).getNextStartedActivity();
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.nav_third_fragment, 0);
        // The drawer's profile entry opens the profile with "me" as its account id.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("me", next.getStringExtra(ProfileViewActivity.ACCOUNT_ID_EXTRA));
        ProfileViewActivity profile = Robolectric.buildActivity(ProfileViewActivity.class, next).setup().get();
        waitFor(() -> shownTexts(profile).contains("My first post"));
        // The shown age may be this year minus 1970 or one less, depending on whether the birthday
        // has passed; for a year Y the pattern accepts Y-1970 or Y-1971.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1970;
        // All texts are matched in screen order, joined with |; anything after the post author and
        // text is accepted.
        assertTrue(String.join("|", shownTexts(profile)).matches("Back\\|My profile\\|Save\\|0 followers\\|Name\\|Olena\\|Edit\\|About me\\|About Olena\\|Edit\\|"
                + "Age\\|(" + age + "|" + (age - 1) + ")\\|Edit\\|Gender\\|male\\|Edit\\|Languages\\|English\\|Edit\\|Lives in\\|Berlin, Germany\\|Edit\\|"
                + "Came from\\|Kyiv, Ukraine\\|Edit\\|Interests\\|Music, Sport, Travel\\|Edit\\|Remove\\|Remove\\|Olena.*My first post.*"));
        // the add tile and the two stored photos
        assertEquals(3, ((RecyclerView) profile.findViewById(R.id.photo_list)).getAdapter().getItemCount());
    }

    @Test
    public void editedFieldsAreSavedOnServerAndReadBack() throws Exception {
        LoginResponse me = signIn("Olena");
        ProfileViewActivity profile = openMe();
        // Name and about share the editor field nameText; each editor returns its result before
        // the next one opens.
        Activity editor = edit(profile, R.id.profile_name);
        ((EditText) editor.findViewById(R.id.nameText)).setText("Olga");
        next(editor);
        back(profile, editor);
        editor = edit(profile, R.id.profile_about);
        ((EditText) editor.findViewById(R.id.nameText)).setText("Cook from Lviv");
        next(editor);
        back(profile, editor);
        editor = edit(profile, R.id.info_languages);
        // Deutsch is ticked next to the already chosen English.
        tick(editor, R.id.languageList, "Deutsch");
        next(editor);
        back(profile, editor);
        // The interests editor opens its own picker; the picker's result goes back to it, and its
        // continue button is awaited until enabled before its own result goes to the profile.
        Activity interests = edit(profile, R.id.info_interests);
        Activity picker = edit(interests, R.id.add_interests_image_small);
        tick(picker, R.id.search_result, "Books");
        picker.findViewById(R.id.continue_layout).performClick();
        back(interests, picker);
        waitFor(() -> interests.findViewById(R.id.continue_button).isEnabled());
        next(interests);
        back(profile, interests);
        // Each pair is a view id plus 0 for the current city or 1 for the birth city; the editor
        // finishes after the tick, with no continue press.
        for (int[] city : new int[][]{{R.id.info_lives, 0}, {R.id.info_came, 1}}) {
            editor = edit(profile, city[0]);
            ((EditText) editor.findViewById(R.id.city_search_field)).setText(city[1] == 0 ? "Paris" : "Rome");
            tick(editor, R.id.search_result, city[1] == 0 ? "Paris, France" : "Rome, Italy");
            back(profile, editor);
        }
        profile.findViewById(R.id.info_gender).performClick();
        // The second gender item; the checks below expect "female".
        choose(1);
        profile.findViewById(R.id.info_age).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based, so 4 is May; it is read back below through Calendar.MONTH, which is
        // also zero-based, giving "1990-4-17".
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Every edit shows on screen before anything is saved.
        assertTrue(shownTexts(profile).toString(), shownTexts(profile).containsAll(Arrays.asList("Olga", "Cook from Lviv", "Deutsch, English", "Books, Music, Sport, Travel", "Paris, France", "Rome, Italy", "female")));

        // layout_apply turning visible is taken as the end of the save.
        profile.findViewById(R.id.apply).performClick();
        waitFor(() -> profile.findViewById(R.id.layout_apply).getVisibility() == View.VISIBLE);
        ProfileItem saved = EmigrantApplication.getEmigrantApi().getProfileByAccountId("me", me.getId()).blockingGet();
        Calendar birth = Calendar.getInstance();
        birth.setTime(saved.getBirth());
        // The server keeps lowercase ids: the added language follows en, and the new interest
        // books comes after the three existing ones.
        assertEquals(Arrays.asList("Olga", "Cook from Lviv", "paris", "rome", "female", "1990-4-17", "[en, de]", "[music, sport, travel, books]"),
                Arrays.asList(saved.getName(), saved.getAboutme(), saved.getCurrentCityId(), saved.getBornCityId(), saved.getSex(),
                        birth.get(Calendar.YEAR) + "-" + birth.get(Calendar.MONTH) + "-" + birth.get(Calendar.DAY_OF_MONTH),
                        ids(saved.getLanguages()).toString(), ids(saved.getHabits()).toString()));
        // After dropping what the app loaded, the reopened profile reads the saved values, with
        // languages shown as "English, Deutsch".
        dropSingletons();
        ProfileViewActivity again = openMe();
        waitFor(() -> shownTexts(again).containsAll(Arrays.asList("Olga", "Cook from Lviv", "English, Deutsch", "Paris, France", "Rome, Italy", "female")));
    }

    @Test
    public void saveWithTwoInterestsIsRefused() throws Exception {
        LoginResponse me = signIn("Olena");
        // Only two interests are stored, and the app reloads before the profile opens.
        EmigrantApplication.getEmigrantApi().updateInterests(me.getId(), Arrays.asList("music", "art")).blockingAwait();
        dropSingletons();
        ProfileViewActivity profile = openMe();
        profile.findViewById(R.id.info_gender).performClick();
        choose(1);
        // Saving after the gender change fails: a snackbar with "Server error" appears, and the
        // server keeps the sex "male".
        profile.findViewById(R.id.apply).performClick();
        waitFor(() -> profile.getWindow().getDecorView().findViewWithTag(TSnackbar.class) != null);
        assertTrue(shownTexts(profile).contains("Server error"));
        assertEquals("male", EmigrantApplication.getEmigrantApi().getProfileByAccountId("me", me.getId()).blockingGet().getSex());
    }

    @Test
    public void pickedAvatarIsUploadedAndShownInDrawer() throws Exception {
        LoginResponse me = signIn("Olena");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The main screen is built first, so its drawer header exists and can show the new avatar.
        SearchMainActivity main = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        ProfileViewActivity profile = openMe();
        pick(profile, profile.findViewById(R.id.avatar_image), "face.png");
        profile.findViewById(R.id.apply).performClick();
        waitFor(() -> profile.findViewById(R.id.layout_apply).getVisibility() == View.VISIBLE);
        // The upload runs only after the save has finished.
        runUpload();
        EmigrantApi api = EmigrantApplication.getEmigrantApi();
        // Polls until the server's avatar points under /rest/uploads/.
        waitFor(() -> api.getProfileByAccountId("me", me.getId()).blockingGet().getAvatar().contains("/rest/uploads/"));
        String avatar = api.getProfileByAccountId("me", me.getId()).blockingGet().getAvatar();
        View header = ((NavigationView) main.findViewById(R.id.nvView)).getHeaderView(0);
        ShadowLooper.idleMainLooper();
        // The drawer header's image must have been asked to load exactly the new avatar address.
        assertEquals(avatar, loaded(header.findViewById(R.id.profile_image)));
    }

    @Test
    public void galleryPhotosAreAddedReplacedDeletedAndShownInBlocks() throws Exception {
        LoginResponse me = signIn("Olena");
        List<String> urls = photos(me, 10);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileViewActivity profile = openMe();
        RecyclerView grid = profile.findViewById(R.id.photo_list);
        View more = profile.findViewById(R.id.load_more_button);
        // With 10 photos the grid first holds 9 items, the add tile and 8 photos; after show more
        // it holds all 11 and the button is GONE.
        assertEquals(9, grid.getAdapter().getItemCount());
        more.performClick();
        assertEquals(11, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, more.getVisibility());
        ShadowLooper.idleMainLooper();
        // Child 0 is the add tile; the picked picture becomes child 1, which pushes p0 to child 2.
        pick(profile, grid.getChildAt(0).findViewById(R.id.image), "added.png");
        ShadowLooper.idleMainLooper();
        // the slot of p0 (after the tile and the added photo) gets a new picture
        pick(profile, grid.getChildAt(2).findViewById(R.id.image), "replaced.png");
        ShadowLooper.idleMainLooper();
        // With 12 children (tile, added, p0 and p1 to p9), child 11 is p9, which this click
        // deletes.
        grid.getChildAt(11).findViewById(R.id.cancel_button).performClick();
        profile.findViewById(R.id.apply).performClick();
        waitFor(() -> profile.findViewById(R.id.layout_apply).getVisibility() == View.VISIBLE);
        runUpload();
        // Polls until the added picture, first in the list, has been uploaded.
        waitFor(() -> EmigrantApplication.getEmigrantApi().getProfileByAccountId("me", me.getId()).blockingGet().getPhotos().get(0).contains("/uploads/"));
        List<String> stored = EmigrantApplication.getEmigrantApi().getProfileByAccountId("me", me.getId()).blockingGet().getPhotos();
        // Result: the added upload, the replacement for p0, then p1 to p8 unchanged; 10 in all,
        // since p9 was removed.
        assertEquals(urls.subList(1, 9), stored.subList(2, 10));
        assertTrue(stored.get(1).contains("/uploads/"));
        assertEquals(10, stored.size());
    }

    /** Stores count photos on the server and drops what the app has loaded; returns their addresses. */
    private List<String> photos(LoginResponse me, int count) throws Exception {
        List<String> urls = new ArrayList<>();
        // Addresses run from p0 to p{count-1}, in that order.
        for (int i = 0; i < count; i++) urls.add(SERVER.url() + "/rest/p" + i + ".png");
        PhotosRequest photos = new PhotosRequest(urls);
        EmigrantApplication.getEmigrantApi().updatePhotos(me.getId(), photos, Utilities.hmac(photos)).blockingGet();
        dropSingletons();
        return urls;
    }

    @Test
    public void eighteenPhotosAreAllShownThroughShowMore() throws Exception {
        photos(signIn("Olena"), 18);
        ProfileViewActivity profile = openMe();
        RecyclerView grid = profile.findViewById(R.id.photo_list);
        View more = profile.findViewById(R.id.load_more_button);
        // With 18 photos: 8 shown at first, 17 after one press with the button still visible, and
        // all 18 after the second.
        assertEquals(9, grid.getAdapter().getItemCount());
        more.performClick();
        // the add tile and 17 photos: the last one is in the next block
        assertEquals(18, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertEquals(19, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void cameraPhotoReachesItsSlotAfterTheScreenIsRecreated() throws Exception {
        LoginResponse me = signIn("Olena");
        photos(me, 2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileViewActivity.class).putExtra(ProfileViewActivity.ACCOUNT_ID_EXTRA, "me");
        ActivityController<ProfileViewActivity> controller = Robolectric.buildActivity(ProfileViewActivity.class, intent).setup();
        waitFor(() -> controller.get().findViewById(R.id.avatar_image).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper();
        // the slot of p1, after the add tile and p0
        ((RecyclerView) controller.get().findViewById(R.id.photo_list)).getChildAt(2).findViewById(R.id.image).performClick();
        choose(1);
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the system recreates the screen while the camera is in front, then hands it the result
        controller.recreate();
        // The result has no data, so the path checked below can only come from the output Uri put
        // into the camera intent before recreation.
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        List<PhotoItem> images = ((ProfileImagesAdapter) ((RecyclerView) controller.get().findViewById(R.id.photo_list)).getAdapter()).getImages();
        // p0 keeps slot 0, and slot 1 now holds a local path with no address until it is uploaded.
        waitFor(() -> images.size() == 2 && images.get(1).getUrl() == null);
        assertEquals(SERVER.url() + "/rest/p0.png", images.get(0).getUrl());
        assertEquals(UploadUtils.getRealPathFromUri(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), images.get(1).getPath());
    }

    @Test
    public void likesOfTwoPostsBothReportBack() {
        LoginResponse me = signIn("Olena");
        EmigrantApi api = EmigrantApplication.getEmigrantApi();
        String kept = api.createPost(me.getId(), new CreatePostRequest("Kept", null)).blockingGet().getId();
        String gone = api.createPost(me.getId(), new CreatePostRequest("Gone", null)).blockingGet().getId();
        ProfileViewActivity profile = openMe();
        RecyclerView posts = profile.findViewById(R.id.profile_feed);
        waitFor(() -> shownTexts(profile).containsAll(Arrays.asList("Kept", "Gone")));
        // The second post is removed on the server after the screen loaded it, so its row is still
        // shown.
        api.removePost(gone, me.getId()).blockingAwait();
        // newest first: the removed post, then the kept one
        posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.like_button).performClick();
        // Liking the removed post reports "Server error", yet the like on the kept post still
        // reaches the server.
        posts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.like_button).performClick();
        waitFor(() -> shownTexts(profile).contains("Server error"));
        waitFor(() -> api.getSinglePost(kept, me.getId()).blockingGet().isLiked());
    }
}
