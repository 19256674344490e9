/*
 * OrmLite table of posts, keyed by the server's post id rather than a generated key. The image
 * array and the nested account, city and shared post are stored in the row as Java-serialized
 * blobs, so they cannot be queried, and a shared post is stored whole inside the row that shares
 * it. PostItem declares no serialVersionUID, so changing its fields changes the default one and
 * leaves previously stored shared blobs unreadable.
 */
package com.sydelia.nationfinder.model.item;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * shared is the original post of a share. Author, city and shared post are stored serialized
 * inside the row.
 */
@DatabaseTable
public class PostItem implements Serializable {

	/**
	 * The primary key is the server id, so there is one row per post id.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String text;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private String[] image;
	@DatabaseField
	private Date created;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private AccountItem account;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private CityItem city;
	/**
	 * Serialized together with its own shared field, so a share of a share nests one blob inside
	 * another.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private PostItem shared;
	/**
	 * The setters let the liked and appreciated flags and the three counts be changed on a cached
	 * object without fetching it again.
	 */
	@DatabaseField
	private boolean liked;
	@DatabaseField
	private boolean appreciated;
	@DatabaseField
	private int likes__count;
	@DatabaseField
	private int appreciates_count;
	@DatabaseField
	private int comments__count;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String[] getImage() {
		return image;
	}

	public void setImage(String[] image) {
		this.image = image;
	}

	public Date getCreated() {
		return created;
	}

	public AccountItem getAccount() {
		return account;
	}

	public void setAccount(AccountItem account) {
		this.account = account;
	}

	public CityItem getCity() {
		return city;
	}

	public PostItem getShared() {
		return shared;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isAppreciated() {
		return appreciated;
	}

	public void setAppreciated(boolean appreciated) {
		this.appreciated = appreciated;
	}

	public int getLikes__count() {
		return likes__count;
	}

	public void setLikes__count(int likes__count) {
		this.likes__count = likes__count;
	}

	public int getAppreciates_count() {
		return appreciates_count;
	}

	public void setAppreciates_count(int appreciates_count) {
		this.appreciates_count = appreciates_count;
	}

	public int getComments__count() {
		return comments__count;
	}

	public void setComments__count(int comments__count) {
		this.comments__count = comments__count;
	}
}
