/*
 * Hosts the notifications screen and loads pages of ten through NotificationsPresenter, which
 * calls back into the load and error methods here. Pull-to-refresh and the first load request skip
 * 0, which makes the adapter start over. A LoadMoreScrollListener requests later pages while the
 * user scrolls. Each result ends the refresh spinner, and the size of the returned page decides
 * when further loading stops.
 */
package com.sydelia.nationfinder.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.model.item.NotificationItem;
import com.sydelia.nationfinder.posts.feed.LoadMoreScrollListener;
import com.sydelia.nationfinder.repository.NotificationsRepository;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends BaseActivity implements Notifications.View {

	public static final String TAG = "NotificationsActivity";

	/**
	 * The presenter gets this activity as its view at construction and keeps it until unbind in
	 * onDestroy.
	 */
	private NotificationsPresenter presenter = new NotificationsPresenter(this, new NotificationModel());
	/**
	 * The lambda reads presenter when a delete is confirmed, forwarding the id for deletion on the
	 * server.
	 */
	private NotificationAdapter adapter = new NotificationAdapter(id -> presenter.deleteNotification(id));
	private LoadMoreScrollListener loadMoreScrollListener;
	private TextView placeholder;
	private PullRefreshLayout refreshNotifications;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);

		RecyclerView list = findViewById(R.id.notificationsList);
		placeholder = findViewById(R.id.donthavenotif);
		refreshNotifications = findViewById(R.id.refresh_notifications);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		list.setLayoutManager(layoutManager);
		list.setAdapter(adapter);
		// The spinner shows during the first load and is cleared in onNotificationsLoaded or
		// onLoadNotificationsError.
		refreshNotifications.setRefreshing(true);
		refreshNotifications.setOnRefreshListener(() -> {
			// Refresh reloads the first page of 10; skip 0 makes the adapter clear its list first.
			presenter.loadNotifications(0, 10);
		});

		findViewById(R.id.back_button).setOnClickListener(v -> finish());

		// The listener supplies skip and limit for the next page as the list nears its end.
		loadMoreScrollListener = new LoadMoreScrollListener(layoutManager, (skip, limit) -> {
			presenter.loadNotifications(skip, limit);
		});
		list.addOnScrollListener(loadMoreScrollListener);

		presenter.loadNotifications(0, 10);
	}

	@Override
	public void onNotificationsLoaded(final int skip, final List<NotificationItem> notifications) {
		NotificationsRepository.getInstance().refresh();
		refreshNotifications.setRefreshing(false);
		// A non-empty page is inserted at skip and the placeholder is hidden.
		if (notifications.size() > 0) {
			if (adapter != null) {
				adapter.update(skip, notifications);
			}
			placeholder.setVisibility(View.INVISIBLE);
		}
		else if (skip == 0){
			adapter.update(0, new ArrayList<>());
			placeholder.setVisibility(View.VISIBLE);
		}

		// A page shorter than 10 marks the end, so 7 returned items stop further requests while 10
		// allow one more.
		loadMoreScrollListener.setStopLoading(notifications.size() < 10);
		// Clearing the loading flag lets the scroll listener ask for the next page.
		loadMoreScrollListener.setLoading(false);
	}

	@Override
	public void onLoadNotificationsError(final Throwable error) {
		onError(error);
		refreshNotifications.setRefreshing(false);
	}

	@Override
	public void onNotificationDeleteError(final Throwable error) {
		onError(error);
	}

	public static void startMe(Context context) {
		context.startActivity(new Intent(context, NotificationsActivity.class));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the view and disposes pending work so results do not reach a destroyed activity.
		presenter.unbind();
	}

	@Override
	public boolean canShowNotification() {
		return true;
	}

	@Override
	public int getErrorLayoutId() {
		return R.id.notifications_content;
	}
}
