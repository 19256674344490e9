package com.sydelia.nationfinder.model.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.sydelia.nationfinder.model.item.InterestItem;

import java.sql.SQLException;
import java.util.List;

public class InterestsDAO extends BaseDaoImpl<InterestItem, String> {

	public InterestsDAO(ConnectionSource connectionSource, Class<InterestItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public List<InterestItem> getAllInterests() throws SQLException {
		return queryForAll();
	}
}
