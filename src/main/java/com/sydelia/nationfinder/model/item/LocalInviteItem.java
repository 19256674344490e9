package com.sydelia.nationfinder.model.item;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class LocalInviteItem {

	@DatabaseField(id = true)
	private String id;
}
