/*
 * Carries a post's text and location; neither has a getter, so only reflection reads them.
 */
package com.sydelia.nationfinder.model.requests;

import com.sydelia.nationfinder.model.item.LocationItem;

public class CreatePostRequest {

	private String text;
	private LocationItem location;

	public CreatePostRequest(String text, LocationItem location) {
		this.text = text;
		this.location = location;
	}
}
