/*
 * Wraps a list of photo strings; the list is kept by reference, not copied.
 */
package com.sydelia.nationfinder.model.requests;

import java.util.List;

public class PhotosRequest {

	private List<String> photos;

	public PhotosRequest(List<String> photos) {
		this.photos = photos;
	}
}
