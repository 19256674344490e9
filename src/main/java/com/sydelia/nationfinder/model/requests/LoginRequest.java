/*
 * Pairs an email with a password; neither has a getter, so only reflection reads them.
 */
package com.sydelia.nationfinder.model.requests;

public class LoginRequest {

	private String email;
	private String password;

	public LoginRequest(String email, String password) {
		this.email = email;
		this.password = password;
	}
}
