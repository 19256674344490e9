package com.sydelia.nationfinder.model.item;

import ir.mirrajabi.rxcontacts.Contact;

/**
 * A phone contact with its selection state; ordered by display name, ignoring case.
 */
public class ContactItem implements Comparable<ContactItem> {

	private Contact contact;
	private boolean checked;

	public ContactItem(Contact contact, boolean checked) {
		this.contact = contact;
		this.checked = checked;
	}

	public Contact getContact() {
		return contact;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public int compareTo(ContactItem other) {
		return contact.getDisplayName().compareToIgnoreCase(other.contact.getDisplayName());
	}
}
