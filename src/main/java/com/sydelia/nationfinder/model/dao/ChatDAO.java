package com.sydelia.nationfinder.model.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.sydelia.nationfinder.model.item.ChatItem;

import java.sql.SQLException;

public class ChatDAO extends BaseDaoImpl<ChatItem, String> {

	public ChatDAO(ConnectionSource connectionSource, Class<ChatItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
