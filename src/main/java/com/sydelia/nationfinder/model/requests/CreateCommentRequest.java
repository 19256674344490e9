/*
 * Carries a comment's text with no getter, so only reflection reads it.
 */
package com.sydelia.nationfinder.model.requests;

public class CreateCommentRequest {

	private String text;

	public CreateCommentRequest(String text) {
		this.text = text;
	}
}
