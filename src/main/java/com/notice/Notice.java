package com.notice;

public class Notice {
	private String type;
	private Object data;

	public Notice(String type, Object data) {
		this.type = type;
		this.data = data;
	}

	/** The very String given to the constructor: callers compare it with ==. */
	public String getType() {
		return type;
	}

	public Object getData() {
		return data;
	}
}
