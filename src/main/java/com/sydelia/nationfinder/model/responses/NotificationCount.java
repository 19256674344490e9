/*
 * Holds an int notification count that is exposed through a getter only.
 */
package com.sydelia.nationfinder.model.responses;

public class NotificationCount {

	private int count;

	public int getCount() {
		return count;
	}
}
