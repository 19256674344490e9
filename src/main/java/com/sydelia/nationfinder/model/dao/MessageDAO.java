package com.sydelia.nationfinder.model.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.sydelia.nationfinder.model.item.MessageItem;

import java.sql.SQLException;

public class MessageDAO extends BaseDaoImpl<MessageItem, String> {

	public MessageDAO(ConnectionSource connectionSource, Class<MessageItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
