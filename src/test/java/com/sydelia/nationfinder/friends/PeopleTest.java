/*
 * Robolectric tests that drive the app's people screens end to end: another user's profile, friend
 * invites, follows, chat, the friends and follows lists, and people search. Each test first builds
 * accounts and relations through the shared API object, signs in, and then clicks through real
 * activities. It checks both the screen and the server state, which it reads back through the same
 * API. Started activities are not launched on their own, so each step takes the next started
 * intent from the shadow and builds that activity itself. The helpers chain together: main,
 * peopleTab and search drive the main screen, row finds a row by its shown name, and
 * openFromSearch uses them all to reach a profile.
 */
package com.sydelia.nationfinder.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidadvance.topsnackbar.TSnackbar;
import com.google.android.material.navigation.NavigationView;
import com.sydelia.nationfinder.AppTestBase;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.api.EmigrantApi;
import com.sydelia.nationfinder.chat.ChatActivity;
import com.sydelia.nationfinder.follows.FollowsActivity;
import com.sydelia.nationfinder.login.LoginModel;
import com.sydelia.nationfinder.main.SearchMainActivity;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.model.item.ChatItem;
import com.sydelia.nationfinder.model.item.NotificationItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.model.requests.CreatePostRequest;
import com.sydelia.nationfinder.model.requests.ProfileRequest;
import com.sydelia.nationfinder.model.responses.LoginResponse;
import com.sydelia.nationfinder.profile.ProfileViewActivity;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/** J43-J49: another's profile, friends, follows, message, my friends, follows list, people search. */
public class PeopleTest extends AppTestBase {

    /**
     * One API instance is shared by every test, both to prepare server data before the screens
     * load and to verify it afterwards.
     */
    private static final EmigrantApi API = EmigrantApplication.getEmigrantApi();
    /**
     * JSON paging argument for the list reads: skip 0 and limit 100, far above the at most eleven
     * friends or follows these tests build, so a single call returns the whole list.
     */
    private static final String PAGE = "{\"skip\":0, \"limit\":100}";

    /**
     * Appends the first six characters of a random UUID, so "Taras" becomes something like
     * "Taras3f9a1c". Rows left from earlier runs then never equal the name that row() looks for.
     */
    private static String unique(String name) {
        return name + UUID.randomUUID().toString().substring(0, 6);
    }

    private static String id(LoginResponse account) {
        // Account id from the nested account item. The calls below pass this in some argument
        // positions and the response's own getId() in others.
        return account.getAccountItem().getId();
    }

    private static SearchMainActivity main() {
        // setup() takes the activity through create, start and resume before any view is read.
        SearchMainActivity main = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        // Takes any intent started during setup, so a later getNextStartedActivity returns only
        // what the test's own click launched.
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    /** The people tab of the main screen. */
    private static RecyclerView peopleTab(SearchMainActivity main) {
        main.findViewById(R.id.menu_search_result).performClick();
        // Runs the work that the click posted, so the tab has switched before the list view is
        // returned.
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.search_list);
    }

    /** Types name into the people search of the shown tab and waits for its rows. */
    private static RecyclerView search(SearchMainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.search_list);
        // The text field is opened by the search button first, as a user would open it.
        main.findViewById(R.id.search_button).performClick();
        EditText text = main.findViewById(R.id.search_text);
        text.setText(name);
        // Sends the keyboard's search action, because setText alone does not start a search.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only returns once a row shows exactly this name; a search with no exact match never
        // satisfies the condition.
        waitFor(() -> row(list, name) != null);
        return list;
    }

    private static View row(RecyclerView list, String name) {
        // Looks only at attached children, so a row scrolled out of view counts as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Search rows and friends or follows rows use different name views, so both ids are
            // tried on each row.
            for (int id : new int[]{R.id.suggestion_name, R.id.profile_name}) {
                TextView text = list.getChildAt(i).findViewById(id);
                // Exact equality, so prefix + "1" does not match the row prefix + "10".
                if (text != null && text.getText().toString().equals(name)) return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the profile of name from the people search, the way a user reaches another's profile. */
    private static ProfileViewActivity openFromSearch(String name) {
        SearchMainActivity main = main();
        peopleTab(main);
        // Clicking the matched row is what starts the profile screen, and the intent is read on
        // the next line.
        row(search(main, name), name).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ProfileViewActivity profile = Robolectric.buildActivity(ProfileViewActivity.class, intent).setup().get();
        // The header shows the name once the profile has loaded, so callers can read the buttons
        // right after this returns.
        waitFor(() -> ((TextView) profile.findViewById(R.id.text_white)).getText().toString().equals(name));
        return profile;
    }

    private static String friendText(Activity profile) {
        // The friend button's label stands for the friendship state in these tests: "Add friend",
        // "Request sent", "Confirm request" or "Friends".
        return ((TextView) profile.findViewById(R.id.add_to_friend_text)).getText().toString();
    }

    private static Activity fromDrawer(int item) throws Exception {
        SearchMainActivity main = main();
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(item, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Builds whatever class the intent names, so callers get the real screen type, which the
        // follows test checks with instanceof.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then move and up at y 400, all at x 10, which makes a 390 pixel downward
        // drag, the pull gesture that refreshes the given layout.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // Every event shares the same down and event time t.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the work posted by the positive click run before the caller starts waiting.
        ShadowLooper.idleMainLooper();
    }

    private static <T> boolean has(List<T> items, Function<T, String> id, String wanted) {
        // Maps each item to a string key and compares it with wanted. Calling wanted.equals means
        // a null key just does not match, and an empty list gives false. Keys may be joined
        // values, such as an account id followed by "friend_invite".
        return items.stream().anyMatch(item -> wanted.equals(id.apply(item)));
    }

    /** other sends me an invite and I accept it: we are friends. */
    private static void befriend(LoginResponse me, LoginResponse other) {
        // Both calls block, so the friendship exists on the server before any screen loads.
        // Acceptance comes second because it answers the invite sent just before.
        API.sendInvite(id(me), other.getId()).blockingAwait();
        API.acceptInvite(id(other), me.getId()).blockingAwait();
    }

    @Test
    public void anotherProfileFromSearchShowsTheirDataAndPostsWithoutEditing() {
        String name = unique("Taras");
        LoginResponse other = otherAccount(name);
        // The post is created and awaited before sign-in, so the profile's first load can include
        // it.
        API.createPost(other.getId(), new CreatePostRequest("Hello from " + name, null)).blockingGet();
        signIn("Olena");
        ProfileViewActivity profile = openFromSearch(name);
        // Waits for the post text as well, since posts may show after the header that
        // openFromSearch waits for.
        waitFor(() -> shownTexts(profile).contains("Hello from " + name));
        List<String> texts = shownTexts(profile);
        // Passing texts.toString() as the message prints every shown text if this check fails.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("About " + name, "Berlin, Germany", "Kyiv, Ukraine", "Add friend", "Follow")));
        // Another user's profile must offer no editing controls.
        assertFalse(texts.contains("Edit") || texts.contains("Save"));
    }

    @Test
    public void friendInviteIsSentConfirmedAndRemoved() {
        String name = unique("Taras"), inviterName = unique("Ivan");
        LoginResponse other = otherAccount(name), inviter = otherAccount(inviterName);
        LoginResponse me = signIn("Olena");
        // Prepares an incoming invite from the second account, which later makes that profile show
        // the invite banner and "Confirm request".
        API.sendInvite(id(me), inviter.getId()).blockingAwait();
        ProfileViewActivity profile = openFromSearch(name);
        assertEquals("Add friend", friendText(profile));
        profile.findViewById(R.id.add_to_friend_button).performClick();
        waitFor(() -> friendText(profile).equals("Request sent"));
        // The key joins the sender id with the notification type, so one lookup checks both who
        // sent it and that it is a friend invite.
        assertTrue(has(API.getNotification(other.getId(), PAGE).blockingGet(),
                (NotificationItem n) -> n.getAccountFrom().getId() + n.getNotification().getType(), id(me) + "friend_invite"));

        ProfileViewActivity inviterProfile = openFromSearch(inviterName);
        assertEquals(View.VISIBLE, inviterProfile.findViewById(R.id.invite_notification).getVisibility());
        assertEquals("Confirm request", friendText(inviterProfile));
        inviterProfile.findViewById(R.id.add_to_friend_button).performClick();
        waitFor(() -> friendText(inviterProfile).equals("Friends"));
        assertTrue(has(API.getFriends(me.getId(), PAGE).blockingGet(), ProfileItem::getAccountId, id(inviter)));
        // A third click on the same button, now labelled "Friends", removes the friendship, which
        // leaves the server list empty.
        inviterProfile.findViewById(R.id.add_to_friend_button).performClick();
        waitFor(() -> friendText(inviterProfile).equals("Add friend"));
        assertTrue(API.getFriends(me.getId(), PAGE).blockingGet().isEmpty());
    }

    @Test
    public void followAndUnfollowChangeCountAndFollowsList() {
        String name = unique("Taras");
        LoginResponse other = otherAccount(name);
        LoginResponse me = signIn("Olena");
        ProfileViewActivity profile = openFromSearch(name);
        TextView followers = profile.findViewById(R.id.followers_text), follow = profile.findViewById(R.id.follow_text);
        profile.findViewById(R.id.follow_button).performClick();
        // Waits for the counter and the label together, since each click changes both.
        waitFor(() -> followers.getText().toString().equals("1 followers") && follow.getText().toString().equals("Following"));
        assertTrue(has(API.getFollows(me.getId(), PAGE).blockingGet(), AccountItem::getId, id(other)));
        profile.findViewById(R.id.follow_button).performClick();
        waitFor(() -> followers.getText().toString().equals("0 followers") && follow.getText().toString().equals("Follow"));
        assertTrue(API.getFollows(me.getId(), PAGE).blockingGet().isEmpty());
    }

    @Test
    public void messageFromFriendsProfileOpensChatWithThem() {
        String name = unique("Taras");
        LoginResponse other = otherAccount(name);
        befriend(signIn("Olena"), other);
        ProfileViewActivity profile = openFromSearch(name);
        // The message button is used only once the friendship state has loaded.
        waitFor(() -> friendText(profile).equals("Friends"));
        profile.findViewById(R.id.send_message_button).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // The chat extra must carry the other account's id, so the chat opens with them.
        assertEquals(id(other), ((ChatItem) intent.getSerializableExtra(ChatActivity.CHAT_EXTRA)).get_id());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The chat screen shows the partner's name once it has loaded.
        waitFor(() -> shownTexts(chat).contains(name));
    }

    @Test
    public void myFriendsListOpensRefreshesAndRemovesAfterConfirming() throws Exception {
        String name = unique("Taras"), second = unique("Ivan");
        LoginResponse other = otherAccount(name), another = otherAccount(second);
        LoginResponse me = signIn("Olena");
        befriend(me, other);
        Activity friends = fromDrawer(R.id.nav_my_friends);
        RecyclerView list = friends.findViewById(R.id.friendsList);
        waitFor(() -> row(list, name) != null);
        row(list, name).performClick();
        // Clicking a friend row starts the profile screen with that account id as an extra.
        assertEquals(id(other), shadowOf(friends).getNextStartedActivity().getStringExtra(ProfileViewActivity.ACCOUNT_ID_EXTRA));
        // The second friend is added on the server after the list has loaded, so it can only
        // appear through the pull refresh below.
        befriend(me, another);
        pull(friends.findViewById(R.id.refresh_friends));
        waitFor(() -> row(list, second) != null);
        row(list, name).findViewById(R.id.action_button).performClick();
        confirm();
        // Waits until the row is gone and the server also holds one friend, the second one, so
        // removal is checked on both sides.
        waitFor(() -> row(list, name) == null && API.getFriends(me.getId(), PAGE).blockingGet().size() == 1);
    }

    @Test
    public void followsListOpensRefreshesAndUnfollowsAfterConfirming() throws Exception {
        String name = unique("Taras"), second = unique("Ivan");
        LoginResponse other = otherAccount(name), another = otherAccount(second);
        LoginResponse me = signIn("Olena");
        // Sets up following on the server before the screen loads; the later getFollows check on
        // my id shows the direction.
        API.sendFollow(id(other), me.getId()).blockingAwait();
        Activity follows = fromDrawer(R.id.nav_my_follows);
        assertTrue(follows instanceof FollowsActivity);
        RecyclerView list = follows.findViewById(R.id.followsList);
        waitFor(() -> row(list, name) != null);
        row(list, name).performClick();
        assertEquals(id(other), shadowOf(follows).getNextStartedActivity().getStringExtra(ProfileViewActivity.ACCOUNT_ID_EXTRA));
        // Added after the first load, so only the pull refresh can show it.
        API.sendFollow(id(another), me.getId()).blockingAwait();
        pull(follows.findViewById(R.id.refresh_follows));
        waitFor(() -> row(list, second) != null);
        row(list, name).findViewById(R.id.action_button).performClick();
        confirm();
        waitFor(() -> row(list, name) == null && API.getFollows(me.getId(), PAGE).blockingGet().size() == 1);
    }

    @Test
    public void emptyFriendsAndFollowsShowPlaceholders() throws Exception {
        signIn("Olena");
        // The same placeholder check runs for both drawer screens.
        for (int item : new int[]{R.id.nav_my_friends, R.id.nav_my_follows}) {
            Activity screen = fromDrawer(item);
            waitFor(() -> screen.findViewById(R.id.placeholder).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void peopleSearchPagesFindsInvitesDismissesAndOpens() {
        String prefix = unique("Zoe");
        List<String> ids = new ArrayList<>();
        // Twelve accounts named prefix + "0" to prefix + "11", with their ids kept in that order
        // so ids.get(5) belongs to prefix + "5".
        for (int i = 0; i < 12; i++) ids.add(id(otherAccount(prefix + i)));
        LoginResponse bare = otherAccount(null);
        API.updateProfile(bare.getId(), new ProfileRequest(prefix + "B", "male", new Date(0), null, null, null, "berlin", null)).blockingGet();
        LoginResponse me = signIn("Olena");
        SearchMainActivity main = main();
        RecyclerView list = peopleTab(main);
        // The first page holds 10 rows; scrolling to the last of them, position 9, must load more.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() > 10);

        // a city of birth is shown by name; a profile without one shows no "Comes from" row
        search(main, prefix + "B");
        assertEquals(View.GONE, row(list, prefix + "B").findViewById(R.id.suggestion_from).getVisibility());
        search(main, prefix + "5");
        // Exactly one row, since no other name equals prefix + "5".
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, prefix + "5").findViewById(R.id.suggestion_from).getVisibility());
        assertEquals("Kyiv, Ukraine", ((TextView) row(list, prefix + "5").findViewById(R.id.suggestion_from).findViewById(R.id.text_value)).getText().toString());
        row(list, prefix + "5").findViewById(R.id.suggestion_add).performClick();
        waitFor(() -> {
            TextView add = row(list, prefix + "5").findViewById(R.id.suggestion_add);
            // After the invite, the button must change its text and also become disabled.
            return add.getText().toString().equals("Request sent") && !add.isEnabled();
        });
        // The server records the invite as outgoing from my side for that account.
        assertEquals("invite_out", API.getProfileByAccountId(ids.get(5), me.getId()).blockingGet().getFriendship_state());
        row(list, prefix + "5").performClick();
        assertEquals(ids.get(5), shadowOf(main).getNextStartedActivity().getStringExtra(ProfileViewActivity.ACCOUNT_ID_EXTRA));

        search(main, prefix + "6");
        row(list, prefix + "6").findViewById(R.id.suggestion_delete).performClick();
        // Dismissing the only row leaves the list empty, and the next wait checks that the server
        // stopped suggesting that account.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        waitFor(() -> !has(API.getFriendsSuggestion(me.getId(), "{}").blockingGet(), AccountItem::getId, ids.get(6)));
    }

    @Test
    public void failedPageOfFriendsOrFollowsLoadsOnTheNextScroll() throws Exception {
        LoginResponse me = signIn("Olena");
        // Eleven accounts, each both a friend and followed, so each list has a full first page of
        // 10 and a second page holding 1.
        for (int i = 0; i < 11; i++) {
            LoginResponse other = otherAccount(null);
            befriend(me, other);
            API.sendFollow(id(other), me.getId()).blockingAwait();
        }
        for (int[] screen : new int[][]{{R.id.nav_my_friends, R.id.friendsList}, {R.id.nav_my_follows, R.id.followsList}}) {
            Activity activity = fromDrawer(screen[0]);
            RecyclerView list = activity.findViewById(screen[1]);
            waitFor(() -> list.getAdapter().getItemCount() == 10);
            // the session ends elsewhere, so the second page fails; signed in again, scrolling loads it
            API.signOut(AccountPrefs.getToken(), Utilities.hmac(null)).blockingGet();
            list.scrollToPosition(9);
            // The failed page load shows a snackbar, which is found by its TSnackbar.class tag.
            waitFor(() -> activity.getWindow().getDecorView().findViewWithTag(TSnackbar.class) != null);
            new LoginModel().loginEmail(me.getAccountItem().getEmail(), "secret1").blockingGet();
            // Scrolling to the top and back to position 9 asks for the missing page again; idling
            // in between lets the scroll up settle first.
            list.scrollToPosition(0);
            ShadowLooper.idleMainLooper();
            list.scrollToPosition(9);
            waitFor(() -> list.getAdapter().getItemCount() == 11);
        }
    }

    @Test
    public void noSuggestionsShowPlaceholderUntilASearchFindsAndPages() {
        String prefix = unique("Yan");
        for (int i = 0; i < 12; i++) otherAccount(prefix + i);
        LoginResponse me = signIn("Olena");
        // Removes every current suggestion, so the people tab starts empty and shows its
        // placeholder.
        for (AccountItem item : API.getFriendsSuggestion(me.getId(), "{}").blockingGet()) {
            API.removeFriendSuggestion(item.getId(), me.getId()).blockingAwait();
        }
        SearchMainActivity main = main();
        RecyclerView list = peopleTab(main);
        View notFound = main.findViewById(R.id.cant_find_layout);
        waitFor(() -> notFound.getVisibility() == View.VISIBLE);

        // a search with results hides the placeholder and pages on, though the suggestions had ended
        main.findViewById(R.id.search_button).performClick();
        EditText text = main.findViewById(R.id.search_text);
        text.setText(prefix);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Search results page on their own: 10 rows first, then 12 after scrolling to the last
        // row.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, notFound.getVisibility());
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // closing the search reloads the suggestions, still none: no rows stay
        main.findViewById(R.id.close_search_button).performClick();
        waitFor(() -> notFound.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
