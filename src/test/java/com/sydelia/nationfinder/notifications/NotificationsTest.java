/*
 * Checks the notifications screen under Robolectric. Each test creates accounts and server
 * activity through blocking EmigrantApi calls, then opens NotificationsActivity, either from the
 * intent the main screen's bell starts or directly. It then polls with waitFor until the
 * RecyclerView's adapter settles. The tests cover paging by scrolling, the empty-state text,
 * pull-to-refresh driven by synthetic touch events, which activity a row click starts for each
 * notification type, and the thread on which NotificationsPresenter reports a failed delete.
 */
package com.sydelia.nationfinder.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.AppTestBase;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.api.EmigrantApi;
import com.google.gson.Gson;
import com.sydelia.nationfinder.main.SearchMainActivity;
import com.sydelia.nationfinder.model.item.NotificationItem;
import com.sydelia.nationfinder.model.requests.CreateCommentRequest;
import com.sydelia.nationfinder.model.requests.CreatePostRequest;
import com.sydelia.nationfinder.model.responses.LoginResponse;
import com.sydelia.nationfinder.posts.feed.FeedFragment;
import com.sydelia.nationfinder.posts.single.PostActivity;
import com.sydelia.nationfinder.profile.ProfileViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Completable;

public class NotificationsTest extends AppTestBase {

    /**
     * Every call on this API is awaited with blockingGet or blockingAwait, so the server data
     * exists before any screen is built.
     */
    private final EmigrantApi api = EmigrantApplication.getEmigrantApi();

    /**
     * Looks up the notifications RecyclerView, whose adapter count is what most of the waits below
     * poll.
     */
    private static RecyclerView list(NotificationsActivity activity) {
        return activity.findViewById(R.id.notificationsList);
    }

    @Test
    public void bellOpensNotificationsOfOthersPagedAndRefreshed() {
        // Taras produces 11 notifications for Olena: one invite, one like, one appreciate and
        // eight comments. Ivan does nothing until the screen has loaded.
        LoginResponse me = signIn("Olena"), taras = otherAccount("Taras"), ivan = otherAccount("Ivan");
        String post = api.createPost(me.getId(), new CreatePostRequest("First week in Berlin", null)).blockingGet().getId();
        api.sendInvite(me.getAccountItem().getId(), taras.getId()).blockingAwait();
        api.postOperation(post, "like", taras.getId()).blockingAwait();
        api.postOperation(post, "appreciate", taras.getId()).blockingAwait();
        for (int i = 0; i < 8; i++) api.createComment(post, taras.getId(), new CreateCommentRequest("c" + i)).blockingGet();
        SearchMainActivity main = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        // The bell belongs to the main screen's feed, so the click waits until a FeedFragment
        // occupies the container.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedFragment);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The empty loop above drained the activities started during setup, so the next started
        // activity read below is the one the bell launches.
        main.findViewById(R.id.notification_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), intent.getComponent().getClassName());
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
        RecyclerView list = list(activity);
        // Of Taras's 11 notifications, only a first page of 10 arrives.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(shownTexts(activity).containsAll(java.util.Arrays.asList("Taras", "commented on your post")));
        // With items present, the empty text is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.donthavenotif).getVisibility());
        // Reaching the last loaded row (position 9) must load the next page, taking the count from
        // 10 to 11; scrolling to position 10 then brings that eleventh row on screen.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        waitFor(() -> shownTexts(activity).containsAll(java.util.Arrays.asList("sent you a friend request", "liked your post", "appreciated your post")));
        // Ivan likes after the screen loaded: shown on top after pulling
        api.postOperation(post, "like", ivan.getId()).blockingAwait();
        list.scrollToPosition(0);
        // The pull is sent only once the list cannot scroll further up, so the drag reaches the
        // refresh view instead of scrolling the list.
        waitFor(() -> !list.canScrollVertically(-1));
        View refresh = activity.findViewById(R.id.refresh_notifications);
        // A down at y=10, a move to y=400 and an up there, 10 ms apart, form a 390-pixel downward
        // drag over the refresh view.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 400, 0));
        waitFor(() -> shownTexts(activity).contains("Ivan"));
        // Twelve notifications now exist, yet the count is 10: the refresh reloads just the first
        // page and drops the page that scrolling had added.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void noNotificationsShowTheEmptyText() {
        signIn("Olena");
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        // Olena has no notifications, so the empty text turns VISIBLE and the list holds no rows.
        waitFor(() -> activity.findViewById(R.id.donthavenotif).getVisibility() == View.VISIBLE);
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void inviteOpensTheSendersProfileAndALikeOpensThePost() {
        LoginResponse me = signIn("Olena"), taras = otherAccount("Taras"), ivan = otherAccount("Ivan");
        String post = api.createPost(me.getId(), new CreatePostRequest("First week in Berlin", null)).blockingGet().getId();
        api.sendInvite(me.getAccountItem().getId(), taras.getId()).blockingAwait();
        // Ivan's like is newer than Taras's invite, so the like is row 0 and the invite row 1, as
        // the two clicks below expect.
        api.postOperation(post, "like", ivan.getId()).blockingAwait();
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smContentView).performClick();
        Intent like = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), like.getComponent().getClassName());
        // PostActivity receives the post's server id under the KEY_TOPIC_ID extra.
        assertEquals(post, like.getStringExtra("KEY_TOPIC_ID"));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.smContentView).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileViewActivity.class.getName(), invite.getComponent().getClassName());
        // The profile is opened by Taras's id from getAccountItem, not by the id from getId.
        assertEquals(taras.getAccountItem().getId(), invite.getStringExtra(ProfileViewActivity.ACCOUNT_ID_EXTRA));
        // the like's row, bound again to a type that opens nothing, opens nothing
        List<NotificationItem> items = api.getNotification(me.getId(), "{\"skip\":0, \"limit\":10}").blockingGet();
        Gson gson = new Gson();
        // A Gson round trip copies the first item with every JSON string value "like" turned into
        // "follow", so the same row is rebound with a different type.
        items.set(0, gson.fromJson(gson.toJson(items.get(0)).replace("\"like\"", "\"follow\""), NotificationItem.class));
        ((NotificationAdapter) list.getAdapter()).update(0, items);
        // update(0, items) replaces the list from offset 0; the wait lets the rebound holder at
        // position 0 exist before the click.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smContentView).performClick();
        // A null intent means the click started no activity at all.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedDeleteIsReportedOnTheMainThread() {
        // CopyOnWriteArrayList lets the callback add from whatever thread it runs on while waitFor
        // reads the list.
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        // The view records only delete errors, and the NotificationModel's deleteNotification
        // fails at once with a ConnectException, so the presenter's error path runs without any
        // network.
        NotificationsPresenter presenter = new NotificationsPresenter(new Notifications.View() {
            public void onNotificationsLoaded(int skip, List<NotificationItem> notifications) {
            }

            public void onLoadNotificationsError(Throwable error) {
            }

            public void onNotificationDeleteError(Throwable error) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        }, new NotificationModel() {
            @Override
            public Completable deleteNotification(String id) {
                return Completable.error(new java.net.ConnectException("network is down"));
            }
        });
        // The id does not matter, since the model ignores it.
        presenter.deleteNotification("n1");
        waitFor(() -> !onMainThread.isEmpty());
        // Exactly one error callback ran, and it ran on the main looper.
        assertEquals(Arrays.asList(true), onMainThread);
    }
}
