package com.sydelia.nationfinder.model.item;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The id of a post the user has hidden; kept locally only.
 */
@DatabaseTable
public class HidePostItem {

	@DatabaseField(id = true)
	private String id;

	public HidePostItem() {
	}

	public HidePostItem(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
