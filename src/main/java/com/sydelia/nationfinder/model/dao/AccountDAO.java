package com.sydelia.nationfinder.model.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.sydelia.nationfinder.model.item.AccountItem;

import java.sql.SQLException;

public class AccountDAO extends BaseDaoImpl<AccountItem, String> {

	public AccountDAO(ConnectionSource connectionSource, Class<AccountItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
