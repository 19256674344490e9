/*
 * Runs notification loads and deletions from Notifications.Model on an IO thread and delivers
 * results to the view on the Android main thread. It holds the view only until unbind, which
 * disposes the latest load and delete subscriptions and clears the view so late results are
 * dropped.
 */
package com.sydelia.nationfinder.notifications;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.annotation.Nullable;

public class NotificationsPresenter implements Notifications.Presenter {

	/**
	 * Null after unbind; every callback checks it before use.
	 */
	@Nullable
	private Notifications.View view;
	private Notifications.Model model;
	private Disposable disposable = Disposables.empty();
	private Disposable removeDisposable = Disposables.empty();

	public NotificationsPresenter(Notifications.View view, Notifications.Model model) {
		this.view = view;
		this.model = model;
	}

	@Override
	public void loadNotifications(final int skip, final int limit) {
		// Each call replaces the stored subscription, so unbind disposes only the most recent
		// load.
		disposable = model.getAllNotifications(skip, limit)
				.toFlowable()
				.flatMapIterable(items -> items)
				.toList()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(items -> {
					if (view != null) {
						view.onNotificationsLoaded(skip, items);
					}
				}, error -> {
					if (view != null) {
						view.onLoadNotificationsError(error);
					}
				});
	}

	@Override
	public void deleteNotification(final String id) {
		removeDisposable = model.deleteNotification(id)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(Functions.EMPTY_ACTION, error -> {
					// Reads the field once into a local so the null check and the call see the
					// same value.
					Notifications.View view = this.view;
					if (view != null) {
						view.onNotificationDeleteError(error);
					}
				});
	}

	public void unbind() {
		removeDisposable.dispose();
		disposable.dispose();
		view = null;
	}
}
