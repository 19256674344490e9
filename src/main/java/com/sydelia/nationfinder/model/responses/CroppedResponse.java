/*
 * Holds one 200x200 UploadItem inside an array; the getter returns element zero and the setter
 * wraps a single item.
 */
package com.sydelia.nationfinder.model.responses;

public class CroppedResponse {

	private UploadItem[] p200x200;

	public UploadItem getP200x200() {
		return p200x200[0];
	}

	public void setP200x200(UploadItem p200x200) {
		this.p200x200 = new UploadItem[]{p200x200};
	}

}
