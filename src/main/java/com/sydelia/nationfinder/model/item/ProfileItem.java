/*
 * Serializable holder of a user profile, with plain accessors and no persistence mapping or logic
 * of its own. City ids and city objects are separate fields with separate setters, so changing one
 * never updates the other. List getters hand back the stored list itself, so editing that list
 * edits the profile.
 */
package com.sydelia.nationfinder.model.item;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * photo is the avatar and photo_small its thumbnail (getAvatarSmall and getPhoto_small read the
 * same field); getAccount and getAccountItem both give the owning account. currentCity and
 * bornCity are filled locally from the city table. friendship_state is one of no_friend,
 * invite_out, invite_in, friend.
 */
public class ProfileItem implements Serializable {

	private String id;
	/**
	 * No setter exists for accountId, inviteId, followingSince or friendsSince, so these are set
	 * only reflectively, as a deserializer does.
	 */
	private String accountId;
	private String name;
	/**
	 * The full-size avatar is stored under the name photo; getAvatar and setAvatar are its only
	 * accessors.
	 */
	private String photo;
	private String photo_small;
	private String sex;
	/**
	 * Dates are kept by reference, so mutating the Date after setBirth also changes the profile.
	 */
	private Date birth;
	private String aboutme;
	/**
	 * Holds only the id; after setCurrentCityId the currentCity object still holds whatever was
	 * set last, for example a new id paired with the old city.
	 */
	private String currentCityId;
	private String bornCityId;
	private CityItem currentCity;
	private CityItem bornCity;
	/**
	 * null until set; the setter keeps the caller's list, not a copy.
	 */
	private List<LanguageItem> languages;
	private List<InterestItem> habits;
	private List<String> photos;
	private LocationItem location;
	/**
	 * Kept as a raw string; nothing here checks it against the four states.
	 */
	private String friendship_state;
	private String inviteId;
	/**
	 * setFollowing and setTotal__followers are separate, so toggling following does not change the
	 * follower count by itself.
	 */
	private boolean following;
	private int total__followers;
	private Date followingSince;
	private Date friendsSince;
	/**
	 * setAccount and setAccountItem both write this one field, so whichever runs last wins.
	 */
	private AccountItem account;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccountId() {
		return accountId;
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

	public String getAvatarSmall() {
		return photo_small;
	}

	public String getPhoto_small() {
		return photo_small;
	}

	public void setPhoto_small(String photo_small) {
		this.photo_small = photo_small;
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

	public CityItem getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(CityItem currentCity) {
		this.currentCity = currentCity;
	}

	public CityItem getBornCity() {
		return bornCity;
	}

	public void setBornCity(CityItem bornCity) {
		this.bornCity = bornCity;
	}

	public List<LanguageItem> getLanguages() {
		return languages;
	}

	public void setLanguages(List<LanguageItem> languages) {
		this.languages = languages;
	}

	public List<InterestItem> getHabits() {
		return habits;
	}

	public void setHabits(List<InterestItem> habits) {
		this.habits = habits;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}

	public LocationItem getLocation() {
		return location;
	}

	public void setLocation(LocationItem location) {
		this.location = location;
	}

	public String getFriendship_state() {
		return friendship_state;
	}

	public void setFriendship_state(String friendship_state) {
		this.friendship_state = friendship_state;
	}

	public String getInviteId() {
		return inviteId;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public int getTotal__followers() {
		return total__followers;
	}

	public void setTotal__followers(int total__followers) {
		this.total__followers = total__followers;
	}

	public Date getFollowingSince() {
		return followingSince;
	}

	public Date getFriendsSince() {
		return friendsSince;
	}

	public AccountItem getAccount() {
		return account;
	}

	public void setAccount(AccountItem account) {
		this.account = account;
	}

	public AccountItem getAccountItem() {
		return account;
	}

	public void setAccountItem(AccountItem account) {
		this.account = account;
	}
}
