package com.sydelia.nationfinder.model;

/**
 * The contacts export body is a JSON array of ContactExport.
 */
public class ContactsExportRequest {

	public static class ContactExport {

		private String displayName;
		private String phoneNumber;

		public ContactExport(String displayName, String phoneNumber) {
			this.displayName = displayName;
			this.phoneNumber = phoneNumber;
		}
	}
}
