package com.sydelia.nationfinder.model.item;

import java.io.Serializable;

public class LocationItem implements Serializable {

	private double lat;
	private double lng;

	public LocationItem(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
}
