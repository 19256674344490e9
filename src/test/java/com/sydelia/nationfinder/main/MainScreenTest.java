/*
 * Tests the main screen, its tutorial, share prompts, push banners, badges and stored server time,
 * and the two sharing screens, all under Robolectric against the test server. Helpers start the
 * main screen and wait for its feed, take started intents, read badge counts, build push payloads
 * from real server data and feed them straight to the messaging service. Most tests first set the
 * first-start flag to false, since the tutorial test shows the first start of the main screen
 * opens the tutorial. The contact tests install a fake contacts provider through fillContacts
 * before opening the export screen, and lay out the list by hand so its rows exist.
 */
package com.sydelia.nationfinder.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androidadvance.topsnackbar.TSnackbar;
import com.facebook.FacebookActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sydelia.nationfinder.AppTestBase;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.api.EmigrantApi;
import com.sydelia.nationfinder.chat.ChatActivity;
import com.sydelia.nationfinder.chat.list.DialogsFragment;
import com.sydelia.nationfinder.follows.FollowsActivity;
import com.sydelia.nationfinder.friends.MyFriendsActivity;
import com.sydelia.nationfinder.instruction.InstructionsActivity;
import com.sydelia.nationfinder.model.item.ChatItem;
import com.sydelia.nationfinder.model.requests.MessageRequest;
import com.sydelia.nationfinder.model.responses.LoginResponse;
import com.sydelia.nationfinder.money.EarnMoneyPlaceholderFragment;
import com.sydelia.nationfinder.notifications.NotificationsActivity;
import com.sydelia.nationfinder.posts.feed.FeedFragment;
import com.sydelia.nationfinder.profile.ProfileViewActivity;
import com.sydelia.nationfinder.search.result.SearchResultFragment;
import com.sydelia.nationfinder.service.MyFirebaseMessagingService;
import com.sydelia.nationfinder.settings.SettingsActivity;
import com.sydelia.nationfinder.sharing.ContactsExportActivity;
import com.sydelia.nationfinder.sharing.FacebookSharingActivity;
import com.sydelia.nationfinder.utils.SharedPrefer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** J15-J21 main screen, tutorial, share prompts, banners, pushes, badges, server time; J26-J27 sharing screens. */
public class MainScreenTest extends AppTestBase {

    private static EmigrantApi api() {
        return EmigrantApplication.getEmigrantApi();
    }

    /**
     * The main screen is ready for the tests once the feed fragment sits in the container.
     */
    private static SearchMainActivity startMain() {
        SearchMainActivity main = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedFragment);
        return main;
    }

    private static String startedScreen(Activity activity) {
        // Takes the start off the queue, so each call sees the next screen opened, or null when
        // none is left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Runs the main looper with its clock moving, so view animations (the banner's fade) play. */
    private static void waitAnimated(BooleanSupplier condition) {
        // Gives up after 15 seconds of real time with an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling the looper for 20 ms at a time moves its clock forward, which is what lets
            // animations advance.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** The count a ViewWithNotification shows; "" while its badge is hidden. */
    private static String badge(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view.findViewById(R.id.messages_count_layout).getVisibility() == View.VISIBLE
                ? ((TextView) view.findViewById(R.id.count)).getText().toString() : "";
    }

    /** The sender as a push payload carries it: account id and profile. */
    private static JsonObject sender(LoginResponse other, String token) {
        // The sender's profile is fetched from the server and turned into JSON by Gson, so the
        // payload holds the server's own profile fields.
        JsonObject account = new JsonObject();
        account.addProperty("id", other.getAccountItem().getId());
        // The second argument of sender is passed as the token of the profile request.
        account.add("profile", new Gson().toJsonTree(api().getProfileByAccountId(other.getAccountItem().getId(), token).blockingGet()));
        return account;
    }

    /**
     * A null type or payload leaves that key out of the data, which is how the drop tests build
     * incomplete pushes.
     */
    private static void push(String type, JsonObject payload) {
        Map<String, String> data = new HashMap<>();
        if (type != null) data.put("type", type);
        if (payload != null) data.put("payload", payload.toString());
        // The service is created and handed the message directly, bypassing Firebase delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
    }

    private static List<String> appBroadcasts() {
        // Only actions starting with the app's package prefix are kept, so system broadcasts do
        // not affect the checks.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().map(Intent::getAction)
                .filter(action -> action != null && action.startsWith("com.sydelia.nationfinder.")).collect(Collectors.toList());
    }

    private static JsonObject invitePush(LoginResponse me, LoginResponse other) {
        // The invite is made on the server first, so the counts the app later fetches include it.
        api().sendInvite(me.getAccountItem().getId(), other.getId()).blockingAwait();
        JsonObject note = new JsonObject();
        note.addProperty("title", "Taras");
        note.addProperty("body", "sent you a friend request");
        note.add("accountFrom", sender(other, me.getId()));
        return note;
    }

    private static JsonObject messagePush(LoginResponse me, LoginResponse other, String text) {
        // The message the server returns after sending becomes the payload, with the sender added
        // under "account".
        JsonObject message = new Gson().toJsonTree(api().sendMessage(me.getAccountItem().getId(), other.getId(),
                new MessageRequest(text)).blockingGet()).getAsJsonObject();
        message.add("account", sender(other, me.getId()));
        return message;
    }

    @Test
    public void drawerShowsAccountAndOpensItsScreensAndTabsSwitchFragments() {
        LoginResponse me = signIn("Olena");
        // Clearing the first-start flag keeps the tutorial from opening over the main screen.
        SharedPrefer.setFirstStart(false);
        SearchMainActivity main = startMain();
        NavigationView nav = main.findViewById(R.id.nvView);
        View header = nav.getHeaderView(0);
        assertEquals("Olena", ((TextView) header.findViewById(R.id.accountName)).getText().toString());
        assertEquals(me.getAccountItem().getEmail(), ((TextView) header.findViewById(R.id.accountMail)).getText().toString());
        ImageView avatar = header.findViewById(R.id.profile_image);
        // Waits for the avatar to finish loading as a bitmap 200 pixels wide.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 200);

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.settings_button).performClick();
        waitAnimated(() -> {
            drawer.computeScroll(); // the slide moves on draw passes, which Robolectric does not run
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        // Menu items and the screens they open are matched by index.
        int[] items = {R.id.nav_third_fragment, R.id.nav_my_friends, R.id.nav_my_follows, R.id.nav_four_fragment};
        Class<?>[] screens = {ProfileViewActivity.class, MyFriendsActivity.class, FollowsActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), startedScreen(main));
        }

        // Tabs and the fragments they show are matched by index.
        int[] tabs = {R.id.menu_search_result, R.id.menu_chat, R.id.menu_money, R.id.menu_feed};
        Class<?>[] fragments = {SearchResultFragment.class, DialogsFragment.class, EarnMoneyPlaceholderFragment.class, FeedFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            Class<?> fragment = fragments[i];
            waitFor(() -> fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
            // The selected tab is dimmed to 0.6 alpha.
            assertEquals(0.6f, main.findViewById(tabs[i]).getAlpha(), 0);
            // The following tab, wrapping around by modulo so the last tab checks the first, is at
            // full alpha, so the dimming was reset.
            assertEquals(1f, main.findViewById(tabs[(i + 1) % tabs.length]).getAlpha(), 0);
            // Index 2 is the money tab, whose fragment shows the earn money text.
            if (i == 2) assertTrue(shownTexts(main).contains(main.getString(R.string.earn_money_text)));
        }
    }

    @Test
    public void tutorialShowsOnlyAtFirstStartOpensFromSettingsAndPagesThrough() {
        signIn("Ivan");
        // The first start opens the tutorial; the second start opens nothing, so the tutorial
        // shows only once.
        assertEquals(InstructionsActivity.class.getName(), startedScreen(startMain()));
        assertNull(startedScreen(startMain()));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.howToUse).performClick();
        InstructionsActivity tutorial = Robolectric.buildActivity(InstructionsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager_instructions);
        // Four pages, one per title below.
        assertEquals(4, pager.getAdapter().getCount());
        int[] titles = {R.string.manual_welcome, R.string.manual_news_feed, R.string.manual_people_search, R.string.manual_get_connected};
        for (int i = 0; i < titles.length; i++) {
            // Jumps to the page without smooth scrolling, then idles the looper so the page is
            // laid out before its text is read.
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            assertTrue(shownTexts(tutorial).contains(tutorial.getString(titles[i])));
        }
        tutorial.findViewById(R.id.close_instructions).performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void sharePromptsOpenAtTheirRunCounts() {
        signIn("Petro");
        SharedPrefer.setFirstStart(false);
        // earlier run count, invited by SMS, the screen this start opens
        Object[][] runs = {{0, true, null}, {2, true, FacebookSharingActivity.class}, {4, true, ContactsExportActivity.class},
                {14, true, ContactsExportActivity.class}, {14, false, FacebookSharingActivity.class}, {4, false, null}};
        // Each row is one start of the main screen, for example {14, false,
        // FacebookSharingActivity}: with count 14 and no SMS invite the Facebook prompt opens,
        // while the row before shows count 14 with an SMS invite opens contact export.
        for (Object[] run : runs) {
            SharedPrefer.setRunningCount((int) run[0]);
            SharedPrefer.setInvitedSMS((boolean) run[1]);
            SearchMainActivity main = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
            // The row is the assert message, so a failure names the row that broke.
            assertEquals(Arrays.toString(run), run[2] == null ? null : ((Class<?>) run[2]).getName(), startedScreen(main));
            // Every start raises the stored run count by exactly one.
            assertEquals((int) run[0] + 1, SharedPrefer.getRunningCount());
        }
    }

    @Test
    public void pushedInviteAndMessageShowBannersThatOpenNotificationsAndTheChat() {
        LoginResponse me = signIn("Olga");
        LoginResponse other = otherAccount("Taras");
        SharedPrefer.setFirstStart(false);
        SearchMainActivity main = startMain();

        // The invite banner fades in, so only the animated wait lets it become shown.
        push("notification", invitePush(me, other));
        waitAnimated(() -> main.findViewById(R.id.content_invite) != null && main.findViewById(R.id.content_invite).isShown());
        // The banner shows the push's title and body.
        assertTrue(shownTexts(main).containsAll(Arrays.asList("Taras", "sent you a friend request")));
        main.findViewById(R.id.content_invite).performClick();
        assertEquals(NotificationsActivity.class.getName(), startedScreen(main));
        // Opening the banner hides it again.
        waitAnimated(() -> !main.findViewById(R.id.content_invite).isShown());

        push("message", messagePush(me, other, "Hi Olga"));
        // The same banner view is reused for the message, now with the message text.
        waitAnimated(() -> main.findViewById(R.id.content_invite).isShown() && shownTexts(main).contains("Hi Olga"));
        main.findViewById(R.id.content_invite).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opened is with the other account, matched by the ChatItem id.
        assertEquals(other.getAccountItem().getId(), ((ChatItem) chat.getSerializableExtra(ChatActivity.CHAT_EXTRA)).get_id());
    }

    @Test
    public void pushesRefreshTheCountsAndPushesWithoutTypeOrPayloadAreDropped() {
        LoginResponse me = signIn("Oksana");
        LoginResponse other = otherAccount("Taras");
        SharedPrefer.setFirstStart(false);
        SearchMainActivity main = startMain();
        // Both badges start hidden.
        assertEquals("", badge(main, R.id.notification_button));
        assertEquals("", badge(main, R.id.menu_chat));

        // One push without a type and one without a payload.
        push(null, invitePush(me, other));
        push("notification", null);
        ShadowLooper.idleMainLooper();
        // Both were dropped: no app broadcast was sent and the badge stays hidden.
        assertEquals(Arrays.asList(), appBroadcasts());
        assertEquals("", badge(main, R.id.notification_button));

        push("notification", invitePush(me, other));
        push("message", messagePush(me, other, "Hi"));
        waitFor(() -> badge(main, R.id.notification_button).equals("1") && badge(main, R.id.menu_chat).equals("1"));
        // The list holds every app broadcast since the start, so the earlier empty check shows
        // exactly these two came from the valid pushes, in the order sent.
        assertEquals(Arrays.asList(MyFirebaseMessagingService.NOTIFICATION_INTENT, MyFirebaseMessagingService.MESSAGE_INTENT), appBroadcasts());
    }

    @Test
    public void badgesShowTheUnreadCountsFromTheServer() {
        LoginResponse me = signIn("Lesia");
        LoginResponse other = otherAccount("Taras");
        // One invite and two messages made on the server before the main screen starts.
        api().sendInvite(me.getAccountItem().getId(), other.getId()).blockingAwait();
        api().sendMessage(me.getAccountItem().getId(), other.getId(), new MessageRequest("one")).blockingGet();
        api().sendMessage(me.getAccountItem().getId(), other.getId(), new MessageRequest("two")).blockingGet();
        SharedPrefer.setFirstStart(false);
        SearchMainActivity main = startMain();
        // The badges show 1 and 2, matching the counts made above.
        waitFor(() -> badge(main, R.id.notification_button).equals("1") && badge(main, R.id.menu_chat).equals("2"));
    }

    @Test
    public void mainScreenStoresTheServerTimeOffset() {
        signIn("Marta");
        // Seeds a one-hour offset (3,600,000 ms) so the test can tell when the stored value has
        // been replaced.
        SharedPrefer.setTimeOffset(3_600_000L);
        startMain();
        // Below one minute in size, so the seeded hour was overwritten with the offset found from
        // the server's time.
        waitFor(() -> Math.abs(SharedPrefer.getTimeOffset()) < 60_000L);
    }

    /** The phone's contacts: {id, name, in visible group, number or null}; null: reading them is refused, as once the permission is revoked. */
    private static void fillContacts(Object[]... rows) {
        // Registers a fake provider for the contacts authority, so every contacts query the app
        // makes is answered here.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() { return true; }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // A null rows array stands for refused access and throws SecurityException on
                // every query.
                if (rows == null) throw new SecurityException("Permission Denial: reading contacts");
                // The cursor has exactly the requested projection; MatrixCursor's add by column
                // name ignores columns not in it.
                MatrixCursor cursor = new MatrixCursor(projection);
                for (Object[] row : rows) {
                    // Queries other than the phone table list every contact with id, name and
                    // visible-group value.
                    if (!uri.equals(Phone.CONTENT_URI)) {
                        cursor.newRow().add(Contacts._ID, row[0]).add(Contacts.DISPLAY_NAME, row[1]).add(Contacts.IN_VISIBLE_GROUP, row[2]);
                    } else if (row[3] != null) {
                        cursor.newRow().add(Phone.CONTACT_ID, row[0]).add(Phone.NUMBER, row[3]);
                    }
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) { return null; }

            @Override
            public Uri insert(Uri uri, ContentValues values) { return null; }

            @Override
            public int delete(Uri uri, String selection, String[] args) { return 0; }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /**
     * Clicks the button that loads contacts, then waits for the list.
     */
    private static RecyclerView openContactList(ContactsExportActivity share, int count) {
        share.findViewById(R.id.sharing_contacts_button).performClick();
        return contactList(share, count);
    }

    private static RecyclerView contactList(ContactsExportActivity share, int count) {
        // Waits until the list exists and its adapter holds the expected number of rows.
        waitFor(() -> share.findViewById(R.id.contacts_list) != null
                && ((RecyclerView) share.findViewById(R.id.contacts_list)).getAdapter().getItemCount() == count);
        RecyclerView list = share.findViewById(R.id.contacts_list);
        // Robolectric does not run layout passes, so the list is measured and laid out by hand at
        // 1080 by 1920; without it getChildAt finds no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void invitingPhoneContactsSendsTheCheckedOnesAndCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Of five contacts, the one without a number and the one outside a visible group are left
        // out, which is why the list waits for three.
        fillContacts(new Object[]{1L, "Zenon Pe", 1, "+380501112233"}, new Object[]{2L, "No Number", 1, null},
                new Object[]{3L, "Hidden Group", 0, "+380500000000"}, new Object[]{4L, "Anna Ko", 1, "+380507654321"},
                new Object[]{5L, "Bohdan Li", 1, "+380509999999"});
        ContactsExportActivity share = Robolectric.buildActivity(ContactsExportActivity.class).setup().get();
        RecyclerView list = openContactList(share, 3);
        // The rows come sorted by name, not in the provider's order.
        String[] names = {"Anna Ko", "Bohdan Li", "Zenon Pe"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.text_contact)).getText().toString());
            // Every contact starts checked.
            assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.contact_checkbox)).isChecked());
        }

        // Clicking the second row, Bohdan Li, unchecks it.
        list.getChildAt(1).performClick();
        share.findViewById(R.id.check_button).performClick();
        waitFor(share::isFinishing);
        String sent = SERVER.exportedContacts();
        // Only the two contacts still checked reach the server, each as a name and phone number
        // pair.
        assertTrue(sent, sent.contains("{\"displayName\":\"Anna Ko\",\"phoneNumber\":\"+380507654321\"}")
                && sent.contains("{\"displayName\":\"Zenon Pe\",\"phoneNumber\":\"+380501112233\"}") && !sent.contains("Bohdan Li"));
        // The SMS invite flag is false after the export.
        assertFalse(SharedPrefer.isInvitedSMS());
    }

    @Test
    public void invitingWithNoContactCheckedShowsTheEmptyMessage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        fillContacts(new Object[]{1L, "Only One", 1, "+380501234567"});
        // The controller is kept so the screen can be recreated below.
        ActivityController<ContactsExportActivity> turned = Robolectric.buildActivity(ContactsExportActivity.class).setup();
        openContactList(turned.get(), 1);
        // turning the phone keeps the contact list
        ContactsExportActivity share = turned.recreate().get();
        RecyclerView list = contactList(share, 1);
        // Clicking the only row unchecks it, leaving none checked.
        list.getChildAt(0).performClick();
        share.findViewById(R.id.check_button).performClick();
        // Idles the looper so the snackbar is added before it is looked up.
        ShadowLooper.idleMainLooper();
        // The snackbar text view is looked up by its tag in the window's view tree.
        TextView snackbar = share.getWindow().getDecorView().findViewWithTag(TSnackbar.class);
        assertEquals(share.getString(R.string.contacts_empty_error), snackbar.getText().toString());
        assertFalse(share.isFinishing());
        // Nothing from this contact reached the server.
        assertFalse(SERVER.exportedContacts().contains("Only One"));
    }

    @Test
    public void unreadableContactsShowAnErrorInsteadOfLoading() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The cast passes null as the varargs array itself, not as an array holding one null row,
        // so the provider refuses queries.
        fillContacts((Object[][]) null);
        ContactsExportActivity share = Robolectric.buildActivity(ContactsExportActivity.class).setup().get();
        share.findViewById(R.id.sharing_contacts_button).performClick();
        waitFor(() -> share.getWindow().getDecorView().findViewWithTag(TSnackbar.class) != null);
        assertEquals(share.getString(R.string.load_error), ((TextView) share.getWindow().getDecorView().findViewWithTag(TSnackbar.class)).getText().toString());
        // The loading view is hidden again after the error.
        assertEquals(View.GONE, share.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void facebookSharingOpensFacebooksShareDialogAndCloses() {
        // granted at install on a phone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        FacebookSharingActivity sharing = Robolectric.buildActivity(FacebookSharingActivity.class).setup().get();
        sharing.findViewById(R.id.share_facebook_button).performClick();
        Intent dialog = shadowOf(sharing).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        // the SDK's feed dialog, sharing the link to the app
        Bundle args = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("feed", args.getString("action"));
        // The shared link is the app link from the resources.
        assertEquals(sharing.getString(R.string.share_app_link), args.getBundle("params").getString("link"));
        // A second screen is used for the close button, since the first has already started the
        // Facebook dialog.
        FacebookSharingActivity closed = Robolectric.buildActivity(FacebookSharingActivity.class).setup().get();
        closed.findViewById(R.id.close_sharing).performClick();
        assertTrue(closed.isFinishing());
    }
}
