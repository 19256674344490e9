/*
 * Checks the people and writer suggestion screens shown after the wizard, reading each effect back
 * through EmigrantApi. Other accounts are created before signIn so that they can appear as
 * suggestions. Rows are found by the id the adapter reports, which is the hashCode of the account
 * id string. rowView scrolls until that row is bound, which also pulls in further pages. The tests
 * then click add, follow or delete, and confirm the result with an API read whose body asks for
 * everything.
 */
package com.sydelia.nationfinder.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.AppTestBase;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.api.EmigrantApi;
import com.sydelia.nationfinder.landing.suggestions.people.PeopleSuggestionActivity;
import com.sydelia.nationfinder.landing.suggestions.writers.WritersSuggestionActivity;
import com.sydelia.nationfinder.landing.suggestions.writers.WritersSuggestionModel;
import com.sydelia.nationfinder.main.SearchMainActivity;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.model.item.NotificationItem;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.model.responses.LoginResponse;
import com.sydelia.nationfinder.utils.AccountPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** People and writer suggestions after the wizard (J13, J14), against the server stand-in. */
public class SuggestionsTest extends AppTestBase {
    /**
     * Paging body for the API reads: skip 0 and a limit large enough to return every item in one
     * call.
     */
    static final String ALL = "{\"skip\":0, \"limit\":100000}";

    /** The account ids of the loaded rows. */
    static List<Long> shown(RecyclerView list) {
        List<Long> ids = new ArrayList<>();
        // Reads ids straight from the adapter, so it covers every loaded row and not only the rows
        // on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) ids.add(list.getAdapter().getItemId(i));
        return ids;
    }

    /** A view of the account's row, scrolling down (so loading further pages) until it shows. */
    static View rowView(RecyclerView list, String accountId, int id) {
        // The key is the Java hashCode of the account id, widened to long, which matches what the
        // adapters report as item ids.
        long key = accountId.hashCode();
        waitFor(() -> {
            int position = shown(list).indexOf(key);
            // A row that is not loaded yet makes the list scroll to the last loaded row, which
            // asks for the next page. Once the row is loaded, the list scrolls to the row itself
            // so it gets bound.
            list.scrollToPosition(position < 0 ? list.getAdapter().getItemCount() - 1 : position);
            // Only a bound view holder counts, because findViewHolderForItemId returns null for
            // rows that are not laid out.
            return list.findViewHolderForItemId(key) != null;
        });
        return list.findViewHolderForItemId(key).itemView.findViewById(id);
    }

    static List<String> ids(List<AccountItem> accounts) {
        List<String> ids = new ArrayList<>();
        for (AccountItem account : accounts) ids.add(account.getId());
        return ids;
    }

    @Test
    public void peoplePagedAddFriendAndDismiss() {
        List<String> people = new ArrayList<>();
        // Eleven accounts plus Friend are more than one page of ten.
        for (int i = 0; i < 11; i++) people.add(otherAccount("Person " + i).getAccountItem().getId());
        LoginResponse friend = otherAccount("Friend");
        LoginResponse me = signIn("Me");
        PeopleSuggestionActivity activity = Robolectric.buildActivity(PeopleSuggestionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.people_list);
        String friendId = friend.getAccountItem().getId();
        TextView name = (TextView) rowView(list, friendId, R.id.suggestion_name);
        assertEquals("Friend", name.getText().toString());
        // both cities come by their ids from the city table
        assertEquals("Berlin, Germany", ((TextView) rowView(list, friendId, R.id.suggestion_lives).findViewById(R.id.text_value)).getText().toString());
        assertEquals("Kyiv, Ukraine", ((TextView) rowView(list, friendId, R.id.suggestion_from).findViewById(R.id.text_value)).getText().toString());
        // the newest accounts come after more than one page of ten, each once
        assertTrue(shown(list).size() > 10);
        // Each of the eleven ids appears exactly once, so paging neither skips nor repeats rows. x
        // == id.hashCode() unboxes the Long and compares it with the int.
        for (String id : people) assertEquals(1, shown(list).stream().filter(x -> x == id.hashCode()).count());
        // two requests tapped one right after the other both go out
        View add = rowView(list, friendId, R.id.suggestion_add), addOther = rowView(list, people.get(10), R.id.suggestion_add);
        add.performClick();
        addOther.performClick();
        // Both buttons become disabled only once both requests have been answered.
        waitFor(() -> !rowView(list, friendId, R.id.suggestion_add).isEnabled() && !rowView(list, people.get(10), R.id.suggestion_add).isEnabled());
        // Friend's notifications are read with Friend's login id, and the first one must be the
        // invite from Me.
        List<NotificationItem> notes = EmigrantApplication.getEmigrantApi().getNotification(friend.getId(), ALL).blockingGet();
        assertEquals("friend_invite", notes.get(0).getNotification().getType());
        assertEquals(me.getAccountItem().getId(), notes.get(0).getAccountFrom().getId());
        assertEquals(activity.getString(R.string.suggestion_request_sent), ((TextView) rowView(list, friendId, R.id.suggestion_add)).getText().toString());

        rowView(list, people.get(0), R.id.suggestion_delete).performClick();
        // Dismissing drops the row from the adapter at once, without waiting for the server.
        assertFalse(shown(list).contains((long) people.get(0).hashCode()));
        // The server side is awaited separately: the dismissed id drops out of Me's friend
        // suggestions.
        waitFor(() -> !ids(EmigrantApplication.getEmigrantApi().getFriendsSuggestion(me.getId(), ALL).blockingGet()).contains(people.get(0)));

        activity.findViewById(R.id.continue_button).findViewById(R.id.continue_layout).performClick();
        // Continue on people suggestions leads to writer suggestions.
        assertEquals(WritersSuggestionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void writersFollowDismissAndContinueToMain() {
        // Besides Me there are three accounts: two to follow and one to dismiss.
        String writer = otherAccount("Writer").getAccountItem().getId(), next = otherAccount("Next").getAccountItem().getId();
        String other = otherAccount("Other").getAccountItem().getId();
        String me = signIn("Me").getId();
        WritersSuggestionActivity activity = Robolectric.buildActivity(WritersSuggestionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.writers_list);
        // the writer's city comes from the city table
        assertEquals("Berlin, Germany", ((TextView) rowView(list, writer, R.id.suggestion_lives).findViewById(R.id.text_value)).getText().toString());
        // two follows tapped one right after the other both go out
        View follow = rowView(list, writer, R.id.suggestion_follow), followNext = rowView(list, next, R.id.suggestion_follow);
        follow.performClick();
        followNext.performClick();
        waitFor(() -> !rowView(list, writer, R.id.suggestion_follow).isEnabled() && !rowView(list, next, R.id.suggestion_follow).isEnabled());
        assertEquals(activity.getString(R.string.suggestion_following), ((TextView) rowView(list, writer, R.id.suggestion_follow)).getText().toString());
        EmigrantApi api = EmigrantApplication.getEmigrantApi();
        // Comparing sets accepts the two followed ids in any order.
        assertEquals(Set.of(writer, next), Set.copyOf(ids(api.getFollows(me, ALL).blockingGet())));

        rowView(list, other, R.id.suggestion_delete).performClick();
        assertFalse(shown(list).contains((long) other.hashCode()));
        // As with people, the row goes at once and the server's writer list is awaited.
        waitFor(() -> !ids(api.getBloggersGlobal(me, ALL).blockingGet()).contains(other));

        activity.findViewById(R.id.continue_button).findViewById(R.id.continue_layout).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchMainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen starts as a new task with the back stack cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
    }

    @Test
    public void writerPagesGoOnAfterADeleteWhileLoadingAndAFailedPage() {
        List<String> writers = new ArrayList<>();
        // 21 writers make three pages of ten: 10, 10 and 1.
        for (int i = 0; i < 21; i++) writers.add(otherAccount("Writer " + i).getAccountItem().getId());
        signIn("Me");
        String token = AccountPrefs.getToken();
        WritersSuggestionActivity activity = Robolectric.buildActivity(WritersSuggestionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.writers_list);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // the second page, asked for before the first row is deleted, arrives after the delete
        List<SuggestionItem> page = new WritersSuggestionModel().getBloggersSuggestion(10, 10).blockingGet();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.suggestion_delete).performClick();
        // The offset 10 no longer matches the shortened list. The count 9 + 10 = 19 shows the page
        // was appended, neither lost nor doubled.
        activity.onSuggestionsLoaded(10, page);
        assertEquals(19, list.getAdapter().getItemCount());
        // a page that fails to load is asked for again by a later scroll
        AccountPrefs.setToken("expired");
        // Scrolling to the last loaded row, position 18 of 19, asks for the third page, and that
        // request fails with the toast.
        list.scrollToPosition(18);
        waitFor(() -> "Server error".equals(ShadowToast.getTextOfLatestToast()));
        AccountPrefs.setToken(token);
        // With the token restored, scrolling back to the top makes the later scroll to the end a
        // new trigger.
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // rowView scrolls to the end again. Finding Writer 20, the 21st and last, shows the failed
        // page was requested again.
        rowView(list, writers.get(20), R.id.suggestion_lives);
    }

    @Test
    public void requestsToAVanishedAccountFailWithAMessage() {
        LoginResponse gone = otherAccount("Gone");
        signIn("Me");
        PeopleSuggestionActivity people = Robolectric.buildActivity(PeopleSuggestionActivity.class).setup().get();
        WritersSuggestionActivity writers = Robolectric.buildActivity(WritersSuggestionActivity.class).setup().get();
        RecyclerView peopleList = people.findViewById(R.id.people_list), writersList = writers.findViewById(R.id.writers_list);
        String id = gone.getAccountItem().getId();
        // Both rows are bound before the account is deleted, so each button belongs to an account
        // the server no longer has.
        View add = rowView(peopleList, id, R.id.suggestion_add), follow = rowView(writersList, id, R.id.suggestion_follow);
        EmigrantApplication.getEmigrantApi().deleteUser(gone.getId()).blockingGet();
        add.performClick();
        waitFor(() -> "Server error".equals(ShadowToast.getTextOfLatestToast()));
        // The button is enabled again after the failure, so the request can be retried.
        assertTrue(add.isEnabled());
        // Reset so the follow check waits for a new toast, not the one left by add.
        ShadowToast.reset();
        follow.performClick();
        waitFor(() -> "Server error".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(follow.isEnabled());
        // A failed request starts no screen.
        assertNull(shadowOf(people).getNextStartedActivity());
    }
}
