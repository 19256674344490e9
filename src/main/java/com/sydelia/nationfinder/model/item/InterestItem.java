package com.sydelia.nationfinder.model.item;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class InterestItem implements Serializable {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
