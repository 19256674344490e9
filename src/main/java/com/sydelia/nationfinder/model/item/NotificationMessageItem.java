/*
 * Pairs a received MessageItem with the AccountItem that sent it; both are set once in the
 * constructor and never replaced, and Serializable lets the pair travel as one extra.
 */
package com.sydelia.nationfinder.model.item;

import java.io.Serializable;

/**
 * A pushed chat message together with its sender.
 */
public class NotificationMessageItem implements Serializable {

	private MessageItem messageItem;
	private AccountItem accountItem;

	public NotificationMessageItem(MessageItem messageItem, AccountItem accountItem) {
		this.messageItem = messageItem;
		this.accountItem = accountItem;
	}

	public MessageItem getMessageItem() {
		return messageItem;
	}

	public AccountItem getAccountItem() {
		return accountItem;
	}
}
