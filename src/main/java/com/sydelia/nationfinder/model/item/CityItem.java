package com.sydelia.nationfinder.model.item;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * flagUrl is a path below Consts.IMAGE_ENDPOINT.
 */
@DatabaseTable
public class CityItem implements Serializable {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name_country;
	@DatabaseField
	private String flagUrl;

	public String getId() {
		return id;
	}

	public String getName_country() {
		return name_country;
	}

	public String getFlagUrl() {
		return flagUrl;
	}
}
