package com.sydelia.nationfinder.model.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.sydelia.nationfinder.model.item.LanguageItem;

import java.sql.SQLException;
import java.util.List;

public class LanguagesDAO extends BaseDaoImpl<LanguageItem, String> {

	public LanguagesDAO(ConnectionSource connectionSource, Class<LanguageItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public List<LanguageItem> getAllLanguages() throws SQLException {
		return queryForAll();
	}
}
