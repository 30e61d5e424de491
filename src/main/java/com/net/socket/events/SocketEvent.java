package com.net.socket.events;

import com.events.Event;

/**
 * A frame received from the socket: its function code and its body (without the frame head).
 */
public class SocketEvent extends Event {
	private short protocol;
	private byte[] data;

	public SocketEvent(String type, short protocol, byte[] data) {
		super(type);
		this.protocol = protocol;
		this.data = data;
	}

	public short getProtocol() {
		return protocol;
	}

	public byte[] getData() {
		return data;
	}
}
