package com.sydelia.nationfinder.model.item;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class AccountItem implements Serializable {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String email;
	@DatabaseField
	private String provider;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ProfileItem profile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public String getProvider() {
		return provider;
	}

	public ProfileItem getProfile() {
		return profile;
	}

	/** The profile, or an empty one (no name, age or avatar) for an account that has none. */
	public ProfileItem getProfileOrEmpty() {
		return profile != null ? profile : new ProfileItem();
	}

	public void setProfile(ProfileItem profile) {
		this.profile = profile;
	}
}
