package com.sydelia.nationfinder.model.item;

import java.util.Date;

public class CommentItem {

	private String id;
	private String text;
	private Date created;
	private AccountItem account;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Date getCreated() {
		return created;
	}

	public AccountItem getAccount() {
		return account;
	}

	public void setAccount(AccountItem account) {
		this.account = account;
	}
}
