package com.events;

/**
 * An event of a named type, handed to the IEventListener objects registered for that type.
 */
public class Event {
	private String type;

	public Event(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
