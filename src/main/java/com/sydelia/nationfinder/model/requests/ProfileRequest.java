/*
 * Holds a user's profile fields: name, sex, birth date, avatar and thumbnail, about-me text, and
 * two city ids. It is built either with every field or with only an avatar. Getters and setters
 * then read and write each field.
 */
package com.sydelia.nationfinder.model.requests;

import java.util.Date;

public class ProfileRequest {
	private String name;
	/**
	 * Stored as photo but reached through getAvatar and setAvatar, matching the constructors'
	 * avatar parameter.
	 */
	private String photo;
	private String sex;
	private Date birth;
	private String photo_small;
	private String aboutme;
	private String currentCityId;
	private String bornCityId;

	/**
	 * Parameter names differ from field names: avatar fills photo, avatarThumb fills photo_small,
	 * and aboutMe fills aboutme.
	 */
	public ProfileRequest(String name,
						  String sex,
						  Date birth,
						  String avatar,
						  String avatarThumb,
						  String aboutMe,
						  String currentCityId,
						  String bornCityId) {
		this.name = name;
		this.sex = sex;
		this.birth = birth;
		this.photo = avatar;
		this.photo_small = avatarThumb;
		this.aboutme = aboutMe;
		this.currentCityId = currentCityId;
		this.bornCityId = bornCityId;
	}

	/**
	 * Sets only the avatar, so every other field of a request built this way stays null.
	 */
	public ProfileRequest(final String avatar) {
		this.photo = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return photo;
	}

	public void setAvatar(String avatar) {
		this.photo = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Date getBirth() {
		return birth;
	}

	public void setBirth(Date birth) {
		this.birth = birth;
	}

	public String getPhoto_small() {
		return photo_small;
	}

	public void setPhoto_small(String photo_small) {
		this.photo_small = photo_small;
	}

	public String getAboutme() {
		return aboutme;
	}

	public void setAboutme(String aboutme) {
		this.aboutme = aboutme;
	}

	public String getCurrentCityId() {
		return currentCityId;
	}

	public void setCurrentCityId(String currentCityId) {
		this.currentCityId = currentCityId;
	}

	public String getBornCityId() {
		return bornCityId;
	}

	public void setBornCityId(String bornCityId) {
		this.bornCityId = bornCityId;
	}
}
