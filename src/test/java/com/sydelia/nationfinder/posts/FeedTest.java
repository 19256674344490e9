/*
 * Drives the post feed of SearchMainActivity under Robolectric. Tests create accounts and posts
 * through blocking EmigrantApi calls and open the feed with openFeed. They then act on rows, the
 * city picker, the search bar and each row's menu. Finally they check the views, the server's copy
 * of the data and, for hidden posts, deletion and the chosen city, local storage. The static
 * helpers hold the mechanics: row forces a measure and layout so a view holder exists at a
 * position, menu opens a row's popup list, and snackbar idles the main looper before reading the
 * top snackbar.
 */
package com.sydelia.nationfinder.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidadvance.topsnackbar.TSnackbar;
import com.sydelia.nationfinder.AppTestBase;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.api.EmigrantApi;
import com.sydelia.nationfinder.chooser.city.CitySelectionActivity;
import com.sydelia.nationfinder.main.SearchMainActivity;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.requests.CreatePostRequest;
import com.sydelia.nationfinder.model.requests.ProfileRequest;
import com.sydelia.nationfinder.model.responses.LoginResponse;
import com.sydelia.nationfinder.posts.feed.PostsAdapter;
import com.sydelia.nationfinder.repository.ProfileRepository;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** J28-J34: the feed in SearchMainActivity against the server stand-in. */
public class FeedTest extends AppTestBase {

    /**
     * The API is looked up on every call, so the helpers use whatever instance the application
     * holds at that moment.
     */
    static EmigrantApi api() {
        return EmigrantApplication.getEmigrantApi();
    }

    /**
     * Creates a post with the given text and a null second request field as the account whose id
     * is passed in, waits for it, and returns the server's post id.
     */
    static String post(String token, String text) {
        return api().createPost(token, new CreatePostRequest(text, null)).blockingGet().getId();
    }

    /**
     * Fetches a post as seen by the given account id, so per-account flags such as isLiked and
     * isAppreciated reflect that account.
     */
    static PostItem serverPost(String id, String token) {
        return api().getSinglePost(id, token).blockingGet();
    }

    /** The launcher with the feed loaded for the profile's city; the first-start tutorial is dropped. */
    static SearchMainActivity openFeed() {
        SearchMainActivity main = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        // The feed counts as open only when three things hold: the list is inflated, the city
        // label has text, and at least one post is loaded.
        waitFor(() -> main.findViewById(R.id.topics_list) != null && ((TextView) main.findViewById(R.id.city_text)).length() > 0
                && adapter(main).postsSize() > 0);
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    static PostsAdapter adapter(Activity main) {
        return (PostsAdapter) ((RecyclerView) main.findViewById(R.id.topics_list)).getAdapter();
    }

    /** The row at this position, laid out. */
    static View row(Activity main, int position) {
        RecyclerView list = main.findViewById(R.id.topics_list);
        // scrollToPosition only requests a scroll. The explicit measure and layout at the list's
        // own size make RecyclerView bind rows now; otherwise findViewHolderForAdapterPosition
        // could return null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int icon(View row, int id) {
        // Robolectric's drawable shadow reports the resource id the drawable was created from,
        // which the tests compare with R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the row's menu and returns its list (Hide, Delete). */
    static ListView menu(View row) {
        row.findViewById(R.id.more_button).performClick();
        // Idling the main looper lets the popup actually show before the latest popup window is
        // read.
        ShadowLooper.idleMainLooper();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static String snackbar(Activity activity) {
        ShadowLooper.idleMainLooper();
        // The snackbar's text view is found by a tag equal to the TSnackbar class object; with
        // none on screen, the helper returns null.
        View bar = activity.getWindow().getDecorView().findViewWithTag(TSnackbar.class);
        return bar == null ? null : ((TextView) bar).getText().toString();
    }

    @Test
    public void feedPagesNewestFirstWithSuggestionsBetweenPages() throws Exception {
        LoginResponse author = otherAccount("Taras");
        // Taras makes 21 posts numbered in creation order, so newest first the first page of 10
        // runs from post 21 at row 0 to post 12 at row 9.
        for (int i = 1; i <= 21; i++) post(author.getId(), "page post " + i);
        LoginResponse me = signIn("Olena");
        SearchMainActivity main = openFeed();
        PostsAdapter adapter = adapter(main);
        assertEquals(10, adapter.postsSize());
        assertEquals("page post 21", text(row(main, 0), R.id.post_title));
        assertEquals("page post 12", text(row(main, 9), R.id.post_title));
        // Suggested people follow the first page, and their count shifts every row of the second
        // page.
        int people = adapter.suggestionsSize();
        assertTrue(people > 0);

        ((RecyclerView) main.findViewById(R.id.topics_list)).scrollBy(0, 100000);
        // The huge scroll above reaches the end of the list and triggers loading of the second
        // page of ten.
        waitFor(() -> adapter.postsSize() == 20);
        // Post 11 is expected at row 11 + people and the first global writer at 22 + people; with
        // 3 suggestions these are rows 14 and 25.
        assertEquals("page post 11", text(row(main, 11 + people), R.id.post_title));
        // the second page brings global writers, the most active first; dismissing one is a success, not an error
        int writer = 22 + people;
        assertEquals("Taras", text(row(main, writer), R.id.suggestion_name));
        int writers = adapter.writersGlobalSize();
        row(main, writer).findViewById(R.id.suggestion_delete).performClick();
        // Dismissing removes the writer from the adapter at once, with no wait, while the
        // server-side removal is polled next.
        assertEquals(writers - 1, adapter.writersGlobalSize());
        waitFor(() -> api().getBloggersGlobal(me.getId(), "{}").blockingGet().stream()
                .noneMatch(a -> a.getId().equals(author.getAccountItem().getId())));
        // Gives any late error snackbar 300 ms to appear, since an early read would also find no
        // snackbar.
        Thread.sleep(300);
        assertNull(snackbar(main));
    }

    @Test
    public void pickedCityIsSavedAndReloadsFeed() {
        post(otherAccount("Taras").getId(), "Hello Kyiv");
        LoginResponse me = signIn("Olena");
        SearchMainActivity main = openFeed();
        assertEquals("Berlin, Germany", text(main.getWindow().getDecorView(), R.id.city_text));
        main.findViewById(R.id.city_layout).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // The picker is started with the current city's id, "berlin".
        assertEquals("berlin", pick.getStringExtra(CitySelectionActivity.CITY_ID_EXTRA));
        CitySelectionActivity cities = Robolectric.buildActivity(CitySelectionActivity.class, pick).setup().get();
        RecyclerView list = cities.findViewById(R.id.search_result);
        // The full city list loads first; typing Kyiv then filters it down to one row.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        ((EditText) cities.findViewById(R.id.city_search_field)).setText("Kyiv");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The picker's list gets a fixed 480 by 800 layout so that row 0 is bound and clickable.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_lang_over).performClick();
        assertTrue(cities.isFinishing());

        // Robolectric does not pass results between separately built activities, so the picker's
        // result intent is delivered to the feed by hand.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        waitFor(() -> "Kyiv, Ukraine".equals(text(main.getWindow().getDecorView(), R.id.city_text)) && adapter(main).postsSize() > 0);
        // The chosen city is kept both in AccountPrefs and on the server profile.
        assertEquals("kyiv", AccountPrefs.getCityStay());
        assertEquals("kyiv", api().getProfileByAccountId(me.getAccountItem().getId(), me.getId()).blockingGet().getCurrentCityId());
    }

    @Test
    public void searchHighlightsMatchesAndCloseBringsFeedBack() {
        // A random six-character suffix makes the word unique, so exactly one post matches it.
        String word = "quokka" + UUID.randomUUID().toString().substring(0, 6);
        post(otherAccount("Taras").getId(), "I met a " + word + " today");
        signIn("Olena");
        SearchMainActivity main = openFeed();
        PostsAdapter adapter = adapter(main);
        int shown = adapter.postsSize();
        main.findViewById(R.id.search_button).performClick();
        EditText search = main.findViewById(R.id.search_text);
        assertEquals(View.VISIBLE, search.getVisibility());
        // an empty search is not sent
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Nothing was searched, so the feed still holds its original posts.
        assertEquals(shown, adapter.postsSize());

        search.setText(word);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> adapter.postsSize() == 1);
        Spanned title = (Spanned) ((TextView) row(main, 0).findViewById(R.id.post_title)).getText();
        BackgroundColorSpan[] marks = title.getSpans(0, title.length(), BackgroundColorSpan.class);
        // Exactly one highlight span, covering exactly the searched word inside the title.
        assertEquals(1, marks.length);
        assertEquals(word, title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());

        main.findViewById(R.id.close_search_button).performClick();
        // Closing the search restores the original number of posts and shows the city bar again.
        waitFor(() -> adapter.postsSize() == shown);
        assertEquals(View.VISIBLE, main.findViewById(R.id.city_layout).getVisibility());

        main.findViewById(R.id.search_button).performClick();
        search.setText("nothing" + word);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match shows a MaterialDialog and leaves the list empty.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, adapter.postsSize());
    }

    @Test
    public void likeAndAppreciateToggleOnScreenAndServer() {
        LoginResponse author = otherAccount("Taras");
        String other = post(author.getId(), "Like me too");
        // "Like me" is newer, so it is row 0 and "Like me too" is row 1.
        String id = post(author.getId(), "Like me");
        LoginResponse me = signIn("Olena");
        SearchMainActivity main = openFeed();
        View row = row(main, 0);
        row.findViewById(R.id.like_button).performClick();
        // The count and icon change on screen at once, before the server confirms the like.
        assertEquals("1 likes", text(row, R.id.post_likes));
        assertEquals(R.drawable.ic_like_active, icon(row, R.id.post_like_icon));
        waitFor(() -> serverPost(id, me.getId()).isLiked());
        row.findViewById(R.id.like_button).performClick();
        assertEquals("0 likes", text(row, R.id.post_likes));
        assertEquals(R.drawable.ic_unlike, icon(row, R.id.post_like_icon));
        waitFor(() -> serverPost(id, me.getId()).getLikes__count() == 0);

        row.findViewById(R.id.appreciates_button).performClick();
        assertEquals("1 appreciations", text(row, R.id.post_appreciates));
        assertEquals(R.drawable.ic_candy, icon(row, R.id.post_appreciate_icon));
        waitFor(() -> serverPost(id, me.getId()).isAppreciated());
        row.findViewById(R.id.appreciates_button).performClick();
        assertEquals(R.drawable.ic_uncandy, icon(row, R.id.post_appreciate_icon));
        waitFor(() -> serverPost(id, me.getId()).getAppreciates_count() == 0);

        // a like the server refuses (the post is gone) is undone on the screen with an error, though
        // another post is liked right after it
        api().removePost(id, author.getId()).blockingAwait();
        row.findViewById(R.id.like_button).performClick();
        row(main, 1).findViewById(R.id.like_button).performClick();
        waitFor(() -> "Server Error".equals(snackbar(main)));
        // The failed like is rolled back to the unliked icon on row 0.
        assertEquals(R.drawable.ic_unlike, icon(row(main, 0), R.id.post_like_icon));
        // The earlier failure does not cancel the later like on the other post.
        waitFor(() -> serverPost(other, me.getId()).isLiked());
    }

    @Test
    public void recycledRowShowsPostsWhoseAuthorHasNoProfile() {
        LoginResponse author = otherAccount("Taras");
        String first = post(author.getId(), "First");
        LoginResponse me = signIn("Olena");
        // Olena shares Taras's "First", then Ivan posts "Second".
        api().sharePost(first, me.getId()).blockingAwait();
        post(otherAccount("Ivan").getId(), "Second");
        SearchMainActivity main = openFeed();
        // newest first: Ivan's post, Olena's share of Taras's post, Taras's post; Taras has no profile
        List<PostItem> posts = api().getPosts(me.getId(), "{\"skip\":0, \"limit\":3}").blockingGet();
        // Taras's profile is removed both inside Olena's share and on his own post.
        posts.get(1).getShared().getAccount().setProfile(null);
        posts.get(2).getAccount().setProfile(null);
        PostsAdapter adapter = adapter(main);
        // Replaces the adapter's posts from offset 0 with these three edited items.
        adapter.update(0, posts);
        // One holder of row 0's view type is bound to rows 0, 2 and 1 in turn, so each binding
        // must overwrite what the previous one left.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(main.findViewById(R.id.topics_list), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 2);
        View row = holder.itemView;
        // Bound to Taras's post after Ivan's, the name and age come out empty rather than keeping
        // Ivan's.
        assertEquals(Arrays.asList("First", "", ""), Arrays.asList(text(row, R.id.post_title), text(row, R.id.u_name), text(row, R.id.u_age)));
        // The like goes to "First", the post of the latest binding.
        row.findViewById(R.id.like_button).performClick();
        waitFor(() -> serverPost(first, me.getId()).isLiked());
        adapter.bindViewHolder(holder, 1);
        // Bound to Olena's share, the row shows her name while the shared author's name is empty.
        assertEquals(Arrays.asList("Olena", "", "First"), Arrays.asList(text(row, R.id.u_name), text(row, R.id.shared_u_name), text(row, R.id.post_title)));
    }

    @Test
    public void unknownCityIsReportedAndALaterCityStillReloadsFeed() {
        post(otherAccount("Taras").getId(), "Hello Kyiv");
        LoginResponse me = signIn("Olena");
        // a current city that the app's bundled city list does not hold
        api().updateProfile(me.getId(), new ProfileRequest(null, null, null, null, null, null, "vienna", null)).blockingGet();
        SearchMainActivity main = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        // Loading with this city fails and shows the retry snackbar.
        waitFor(() -> "Could not load, please retry".equals(snackbar(main)));
        // A city change through ProfileRepository after that failure still reloads the open feed.
        ProfileRepository.getInstance().updateCurrentCity("kyiv").blockingGet();
        waitFor(() -> "Kyiv, Ukraine".equals(text(main.getWindow().getDecorView(), R.id.city_text)) && adapter(main).postsSize() > 0);
    }

    @Test
    public void closedFeedLoadsNoPostsOnCityChange() throws Exception {
        LoginResponse author = otherAccount("Taras");
        post(author.getId(), "Before");
        signIn("Olena");
        ActivityController<SearchMainActivity> controller = Robolectric.buildActivity(SearchMainActivity.class).setup();
        waitFor(() -> controller.get().findViewById(R.id.topics_list) != null && adapter(controller.get()).postsSize() > 0);
        // The activity is fully destroyed before the city changes.
        controller.pause().stop().destroy();
        String later = post(author.getId(), "After closing");
        ProfileRepository.getInstance().updateCurrentCity("kyiv").blockingGet();
        // waitFor serves as a 1.5-second pause, giving any reload time to run.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        // The post made after closing never reaches the local post table, so the destroyed feed
        // did not reload.
        assertFalse(HelperFactory.getHelper().getPostDAO().idExists(later));
    }

    @Test
    public void sharedPostAppearsOnTopOfFeed() {
        LoginResponse author = otherAccount("Taras");
        String id = post(author.getId(), "Share me");
        LoginResponse me = signIn("Olena");
        SearchMainActivity main = openFeed();
        // Olena shares the top post.
        row(main, 0).findViewById(R.id.share_button).performClick();
        // The share becomes row 0, which shows the shared-content block.
        waitFor(() -> row(main, 0).findViewById(R.id.share_content).getVisibility() == View.VISIBLE);
        View row = row(main, 0);
        assertEquals("Olena", text(row, R.id.u_name));
        assertEquals("Taras", text(row, R.id.shared_u_name));
        assertEquals("Share me", text(row, R.id.post_title));
        // The server's newest post is Olena's, pointing at Taras's original by id.
        PostItem top = api().getPosts(me.getId(), "{\"skip\":0, \"limit\":1}").blockingGet().get(0);
        assertEquals(me.getAccountItem().getId(), top.getAccount().getId());
        assertEquals(id, top.getShared().getId());
    }

    @Test
    public void hiddenPostLeavesFeedAndStaysHidden() throws Exception {
        String id = post(otherAccount("Taras").getId(), "Hide me");
        signIn("Olena");
        SearchMainActivity main = openFeed();
        assertEquals("Hide me", text(row(main, 0), R.id.post_title));
        ListView menu = menu(row(main, 0));
        // Item 0 of the menu is Hide.
        menu.performItemClick(null, 0, 0);
        waitFor(() -> !"Hide me".equals(text(row(main, 0), R.id.post_title)));
        // The hidden id is stored locally, and a freshly opened feed must still leave the post off
        // its top row.
        assertTrue(HelperFactory.getHelper().getHidePostDAO().idExists(id));

        SearchMainActivity again = openFeed();
        assertNotEquals("Hide me", text(row(again, 0), R.id.post_title));
    }

    @Test
    public void ownPostIsDeletedAfterConfirmingAndOthersCannotBeDeleted() {
        LoginResponse author = otherAccount("Taras");
        post(author.getId(), "Not yours");
        LoginResponse me = signIn("Olena");
        // Olena's post is newest, so it is row 0 and Taras's is row 1.
        String mine = post(me.getId(), "Delete me");
        SearchMainActivity main = openFeed();
        // Delete, item 1 of the menu, is disabled on another account's post.
        assertFalse(((android.view.MenuItem) menu(row(main, 1)).getAdapter().getItem(1)).isEnabled());

        ListView menu = menu(row(main, 0));
        assertTrue(((android.view.MenuItem) menu.getAdapter().getItem(1)).isEnabled());
        // Choosing Delete asks for confirmation, and only the dialog's positive button goes on to
        // delete.
        menu.performItemClick(null, 1, 1);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Taras's post moves up to row 0.
        waitFor(() -> "Not yours".equals(text(row(main, 0), R.id.post_title)));
        // The server's first five posts no longer include the deleted one.
        assertTrue(api().getPosts(me.getId(), "{\"skip\":0, \"limit\":5}").blockingGet().stream().noneMatch(p -> p.getId().equals(mine)));
    }
}
