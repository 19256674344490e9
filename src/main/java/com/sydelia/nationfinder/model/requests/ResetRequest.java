/*
 * Carries one email value with no getter, so only reflection reads it.
 */
package com.sydelia.nationfinder.model.requests;

public class ResetRequest {

	private String email;

	public ResetRequest(String email) {
		this.email = email;
	}
}
