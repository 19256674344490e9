/*
 * Carries one email value with no getter, so only reflection reads it.
 */
package com.sydelia.nationfinder.model.requests;

public class ChangeEmailRequest {

	private String email;

	public ChangeEmailRequest(String email) {
		this.email = email;
	}
}
