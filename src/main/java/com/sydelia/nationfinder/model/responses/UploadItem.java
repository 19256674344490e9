package com.sydelia.nationfinder.model.responses;

/**
 * location is the absolute URL of the stored file.
 */
public class UploadItem {

	private String location;

	public String getLocation() {
		return location;
	}
}
