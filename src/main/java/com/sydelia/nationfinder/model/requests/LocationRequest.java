/*
 * Wraps a single LocationItem given to the constructor; the class exposes no accessors.
 */
package com.sydelia.nationfinder.model.requests;

import com.sydelia.nationfinder.model.item.LocationItem;

public class LocationRequest {

	private LocationItem location;

	public LocationRequest(LocationItem location) {
		this.location = location;
	}
}
