/*
 * Both values are Strings, so swapped constructor arguments still compile; pass the old password
 * first and the new one second.
 */
package com.sydelia.nationfinder.model.requests;

public class PasswordRequest {

	private String oldPassword;
	private String newPassword;

	public PasswordRequest(String oldPassword, String newPassword) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}
}
