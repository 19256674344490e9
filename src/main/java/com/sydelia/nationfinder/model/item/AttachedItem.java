package com.sydelia.nationfinder.model.item;

import java.io.Serializable;

public class AttachedItem implements Serializable {

	private String type;
	private String src;

	public AttachedItem(String type, String src) {
		this.type = type;
		this.src = src;
	}

	public String getSrc() {
		return src;
	}
}
