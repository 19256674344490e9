/*
 * Defines the model, presenter and view contracts for notifications. The presenter asks the model
 * for a page by skip and limit, or deletes by id, and reports results or errors to the view.
 */
package com.sydelia.nationfinder.notifications;

import com.sydelia.nationfinder.model.item.NotificationItem;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface Notifications {

	interface Model {
		Single<List<NotificationItem>> getAllNotifications(final int skip, final int limit);

		Completable deleteNotification(final String id);
	}

	interface Presenter {
		void loadNotifications(final int skip, final int limit);

		void deleteNotification(final String id);
	}

	interface View {
		/**
		 * skip is echoed back so the view knows where the page belongs in its list.
		 */
		void onNotificationsLoaded(final int skip, final List<NotificationItem> notifications);

		void onLoadNotificationsError(final Throwable error);

		void onNotificationDeleteError(final Throwable error);
	}
}
