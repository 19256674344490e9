package com.sydelia.nationfinder.model.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.sydelia.nationfinder.model.item.CityItem;

import java.sql.SQLException;

public class CityDAO extends BaseDaoImpl<CityItem, String> {

	public CityDAO(ConnectionSource connectionSource, Class<CityItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
