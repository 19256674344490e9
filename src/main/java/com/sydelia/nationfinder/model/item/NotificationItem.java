/*
 * Read-only holder for one notification: sender account, title, body, read flag, a nested type and
 * a nested payload carrying a post id. There is no constructor or setter, so the fields are set
 * only reflectively, as a deserializer does. Serializable lets the whole object go into an Intent
 * or Bundle, nested classes included.
 */
package com.sydelia.nationfinder.model.item;

import java.io.Serializable;

/**
 * notification.type is one of friend_invite, appreciate, comment, like; data.postId names the post.
 */
public class NotificationItem implements Serializable {

	private String id;
	private String title;
	private String body;
	private boolean read;
	private AccountItem accountFrom;
	/**
	 * Nested object, so the type sits one level down, under notification, and is not a top-level
	 * field.
	 */
	private Notification notification;
	private Data data;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public boolean isRead() {
		return read;
	}

	public AccountItem getAccountFrom() {
		return accountFrom;
	}

	public Notification getNotification() {
		return notification;
	}

	public Data getData() {
		return data;
	}

	public static class Notification implements Serializable {

		private String type;

		public String getType() {
			return type;
		}
	}

	public static class Data implements Serializable {

		private String postId;

		public String getPostId() {
			return postId;
		}
	}
}
