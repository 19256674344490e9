/*
 * Wraps one suggested account, set once in the constructor and never replaced.
 */
package com.sydelia.nationfinder.model.item;

public class SuggestionItem {

	private AccountItem account;

	public SuggestionItem(AccountItem account) {
		this.account = account;
	}

	public AccountItem getAccount() {
		return account;
	}
}
