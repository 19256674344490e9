package com.sydelia.nationfinder.model.responses;

/**
 * Server clock in epoch milliseconds.
 */
public class TimeResponse {

	private long time;

	public long getTime() {
		return time;
	}
}
