package com.sydelia.nationfinder.model.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.sydelia.nationfinder.model.item.LocalInviteItem;

import java.sql.SQLException;

public class LocalInviteDAO extends BaseDaoImpl<LocalInviteItem, String> {

	public LocalInviteDAO(ConnectionSource connectionSource, Class<LocalInviteItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
