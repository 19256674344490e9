package com.sydelia.nationfinder.model.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.sydelia.nationfinder.model.item.PostItem;

import java.sql.SQLException;

public class PostDAO extends BaseDaoImpl<PostItem, String> {

	public PostDAO(ConnectionSource connectionSource, Class<PostItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
