/*
 * Runs TCPSocket against a ServerSocket on a free local port and records every event it dispatches
 * in a queue, which next reads with a five-second wait. A frame on the wire is a four-byte body
 * length, then a two-byte protocol code, then the body, as frame writes it and the send checks
 * read it.
 */
package com.net.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.events.Event;
import com.events.IEventListener;
import com.net.socket.events.SocketEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TCPSocketTest {
	private ServerSocket server;
	private final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();
	private final IEventListener recorder = new IEventListener() {
		public void handler(Event event) {
			events.add(event);
		}
	};

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port, which open reads back with getLocalPort.
		server = new ServerSocket(0);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	private TCPSocket open(String host) {
		TCPSocket socket = new TCPSocket(host, server.getLocalPort(), 6);
		// One listener is added for each of these event types, so every dispatch of them lands in
		// events.
		for (String type : new String[] { "CONNECTION", "SOCKET_DATA", "CONNECTION_LOST", "TIMEOUT", "UNKNOW_HOST", "IO_ERROR" }) {
			socket.addEventListener(type, recorder);
		}
		socket.connect();
		return socket;
	}

	private Event next() throws InterruptedException {
		// poll gives null after five seconds, so a missing event fails the caller at its getType
		// call.
		Event event = events.poll(5, TimeUnit.SECONDS);
		return event;
	}

	private static void frame(DataOutputStream out, int code, byte[] body) throws Exception {
		out.writeInt(body.length);
		out.writeShort(code);
		out.write(body);
		out.flush();
	}

	@Test
	public void framesTravelBothWaysAndPeerCloseIsReported() throws Exception {
		TCPSocket socket = open("127.0.0.1");
		Socket peer = server.accept();
		assertEquals("CONNECTION", next().getType());
		assertTrue(socket.isConnected());

		// A null body goes out as length 0 followed by no body bytes.
		socket.send((short) 10002, null);
		socket.send((short) 10003, new byte[] { 1, 2, 3 });
		DataInputStream in = new DataInputStream(peer.getInputStream());
		assertEquals(0, in.readInt());
		assertEquals(10002, in.readShort());
		assertEquals(3, in.readInt());
		assertEquals(10003, in.readShort());
		byte[] body = new byte[3];
		in.readFully(body);
		assertArrayEquals(new byte[] { 1, 2, 3 }, body);

		DataOutputStream out = new DataOutputStream(peer.getOutputStream());
		// Of the four frames, only 11002 and 11003 come back as events that next sees.
		frame(out, 10001, new byte[] { 9 });
		frame(out, 11000, new byte[] { 8 });
		frame(out, 11002, new byte[] { 4, 5 });
		frame(out, 11003, new byte[0]);
		SocketEvent data = (SocketEvent) next();
		assertEquals("SOCKET_DATA", data.getType());
		assertEquals(11002, data.getProtocol());
		assertArrayEquals(new byte[] { 4, 5 }, data.getData());
		SocketEvent empty = (SocketEvent) next();
		assertEquals(11003, empty.getProtocol());
		// An empty body arrives as a zero-length array, not null.
		assertEquals(0, empty.getData().length);

		// Closing the peer's end makes the socket report CONNECTION_LOST and clear its connected
		// flag.
		peer.close();
		assertEquals("CONNECTION_LOST", next().getType());
		assertTrue(!socket.isConnected());
	}

	@Test
	public void unresolvableHostIsReported() throws Exception {
		// Names under .invalid are reserved so that they never resolve, so connect reports
		// UNKNOW_HOST.
		open("no-such-host.invalid");
		assertEquals("UNKNOW_HOST", next().getType());
	}
}
