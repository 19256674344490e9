package com.sydelia.nationfinder.model.item;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * _id is the other participant's account id; profileItem is filled in locally.
 */
@DatabaseTable
public class ChatItem implements Serializable {

	@DatabaseField(id = true)
	private String _id;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private MessageItem last;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ProfileItem profileItem;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public MessageItem getLast() {
		return last;
	}

	public ProfileItem getProfileItem() {
		return profileItem;
	}

	public void setProfileItem(ProfileItem profileItem) {
		this.profileItem = profileItem;
	}
}
