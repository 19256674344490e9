/*
 * Holds either text or a one-element attachment array; each constructor sets only one of them,
 * leaving the other null.
 */
package com.sydelia.nationfinder.model.requests;

import com.sydelia.nationfinder.model.item.AttachedItem;

public class MessageRequest {
	private String text;
	private AttachedItem[] attachments;

	public MessageRequest(String text) {
		this.text = text;
	}

	public MessageRequest(AttachedItem attachment) {
		this.attachments = new AttachedItem[] {attachment};
	}
}
