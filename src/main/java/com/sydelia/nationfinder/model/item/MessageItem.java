package com.sydelia.nationfinder.model.item;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * from and to are account ids. type is set for events, e.g. "event_connection_created", and for the
 * local typing row "event_typing".
 */
@DatabaseTable
public class MessageItem implements Serializable {

	@DatabaseField(id = true)
	private String _id;
	@DatabaseField
	private String type;
	@DatabaseField
	private String from;
	@DatabaseField
	private String to;
	@DatabaseField
	private Date created;
	@DatabaseField
	private boolean read;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Body body;

	public MessageItem() {
	}

	public MessageItem(String type) {
		this.type = type;
	}

	public String get_id() {
		return _id;
	}

	public String getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public Date getCreated() {
		return created;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public Body getBody() {
		return body;
	}

	public static class Body implements Serializable {

		private String text;
		private AttachedItem[] attachments;

		public String getText() {
			return text;
		}

		public AttachedItem[] getAttachments() {
			return attachments;
		}
	}
}
