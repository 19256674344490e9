/*
 * Pairs an FCM token with a platform string, both readable only through reflection.
 */
package com.sydelia.nationfinder.model.requests;

public class FCMTokenRequest {

	private String fcmToken;
	private String platform;

	public FCMTokenRequest(String fcmToken, String platform) {
		this.fcmToken = fcmToken;
		this.platform = platform;
	}
}
