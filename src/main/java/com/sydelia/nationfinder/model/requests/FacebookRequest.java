/*
 * Holds a token and a uid, both set only by the constructor.
 */
package com.sydelia.nationfinder.model.requests;

public class FacebookRequest {

	String token;
	String uid;

	public FacebookRequest(String token, String uid) {
		this.token = token;
		this.uid = uid;
	}
}
