package com.events;

public interface IEventListener {
	void handler(Event event);
}
