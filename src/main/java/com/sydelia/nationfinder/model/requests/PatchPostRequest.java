/*
 * Holds an array of image strings; the array reference passed in is stored directly.
 */
package com.sydelia.nationfinder.model.requests;

public class PatchPostRequest {

	private String[] images;

	public PatchPostRequest(String[] images) {
		this.images = images;
	}
}
