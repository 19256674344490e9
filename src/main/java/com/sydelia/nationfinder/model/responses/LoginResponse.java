package com.sydelia.nationfinder.model.responses;

import com.sydelia.nationfinder.model.item.AccountItem;

/**
 * id is the access token; account is the signed-in account with its profile.
 */
public class LoginResponse {

	private String id;
	private AccountItem account;

	public String getId() {
		return id;
	}

	public AccountItem getAccountItem() {
		return account;
	}
}
