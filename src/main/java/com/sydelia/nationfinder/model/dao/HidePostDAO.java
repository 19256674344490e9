package com.sydelia.nationfinder.model.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.sydelia.nationfinder.model.item.HidePostItem;

import java.sql.SQLException;

public class HidePostDAO extends BaseDaoImpl<HidePostItem, String> {

	public HidePostDAO(ConnectionSource connectionSource, Class<HidePostItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
