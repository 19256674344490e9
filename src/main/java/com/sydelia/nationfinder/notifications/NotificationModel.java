/*
 * Fetches one page of notifications from the API using the saved account token, storing each
 * sender's account locally as the items pass through. It also deletes notifications by id.
 */
package com.sydelia.nationfinder.notifications;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.NotificationItem;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public class NotificationModel implements Notifications.Model {

	@Override
	public Single<List<NotificationItem>> getAllNotifications(final int skip, final int limit) {
		// Builds the JSON query by concatenation: skip 20 and limit 10 give {"skip":20,
		// "limit":10}.
		String query = "{\"skip\":" + skip + ", \"limit\":" + limit + "}";

		return EmigrantApplication.getEmigrantApi()
				.getNotification(AccountPrefs.getToken(), query)
				.toObservable()
				.flatMapIterable(items -> items)
				.doOnNext(item -> {
					// Saves or updates each sender account through the DAO before the items are
					// collected back into a list.
					HelperFactory.getHelper().getAccountDAO().createOrUpdate(item.getAccountFrom());
				})
				.toList();
	}

	@Override
	public Completable deleteNotification(final String id) {
		// Passes the id before the token, in the order the API method takes them.
		return EmigrantApplication.getEmigrantApi().deleteNotification(id, AccountPrefs.getToken());
	}
}
