package com.net.socket;

import com.events.Event;
import com.events.IEventListener;
import com.net.socket.events.SocketEvent;
import com.yh.config.NetConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A TCP connection carrying frames: a 4-byte big-endian body length, a 2-byte function code, then the
 * body. connect() connects and reads on its own thread; what happens is told to the listeners
 * registered per event type: CONNECTION, SOCKET_DATA, CONNECTION_LOST, TIMEOUT, UNKNOW_HOST, IO_ERROR.
 */
public class TCPSocket {
	private final String host;
	private final int port;
	private final int headSize;
	private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<String, List<IEventListener>>();
	private volatile Socket socket;
	private DataOutputStream out;
	private volatile boolean connected = false;
	private volatile boolean closed = false;
	/** Open while a connect is under way; send waits for it. */
	private volatile CountDownLatch connecting = new CountDownLatch(0);

	public TCPSocket(String host, int port, int headSize) {
		this.host = host;
		this.port = port;
		this.headSize = headSize;
	}

	public void addEventListener(String type, IEventListener listener) {
		List<IEventListener> list = listeners.get(type);
		if (list == null) {
			listeners.putIfAbsent(type, new CopyOnWriteArrayList<IEventListener>());
			list = listeners.get(type);
		}
		list.add(listener);
	}

	public void removeEventListener(String type, IEventListener listener) {
		List<IEventListener> list = listeners.get(type);
		if (list != null) list.remove(listener);
	}

	private void dispatch(Event event) {
		List<IEventListener> list = listeners.get(event.getType());
		if (list == null) return;
		for (IEventListener listener : list) {
			listener.handler(event);
		}
	}

	public void connect() {
		closed = false;
		connecting = new CountDownLatch(1);
		new Thread("TCPSocket " + host) {
			public void run() {
				Socket s = new Socket();
				try {
					socket = s;
					s.connect(new InetSocketAddress(host, port), NetConfig.TIME_OUT);
					synchronized (TCPSocket.this) {
						out = new DataOutputStream(s.getOutputStream());
					}
					connected = true;
				} catch (UnknownHostException e) {
					fail("UNKNOW_HOST");
					return;
				} catch (SocketTimeoutException e) {
					fail("TIMEOUT");
					return;
				} catch (IOException e) {
					fail("IO_ERROR");
					return;
				} finally {
					connecting.countDown();
				}
				dispatch(new Event("CONNECTION"));
				read(s);
			}
		}.start();
	}

	private void read(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[headSize];
			while (true) {
				in.readFully(head);
				ByteBuffer buffer = ByteBuffer.wrap(head);
				int length = buffer.getInt();
				short code = buffer.getShort();
				byte[] body = new byte[length];
				in.readFully(body);
				if (code > NetConfig.BEGIN_AS2C_MSG && code < NetConfig.END_AS2C_MSG) {
					dispatch(new SocketEvent("SOCKET_DATA", code, body));
				}
			}
		} catch (EOFException e) {
			fail("CONNECTION_LOST");
		} catch (IOException e) {
			fail("IO_ERROR");
		}
	}

	private void fail(String type) {
		boolean wanted = closed;
		close();
		if (!wanted) dispatch(new Event(type));
	}

	public void send(short protocol, byte[] body) {
		try {
			connecting.await(NetConfig.TIME_OUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return;
		}
		if (body == null) body = new byte[0];
		synchronized (this) {
			if (out == null) return;
			try {
				out.writeInt(body.length);
				out.writeShort(protocol);
				out.write(body);
				out.flush();
			} catch (IOException e) {
				fail("IO_ERROR");
			}
		}
	}

	public void disconnect() {
		closed = true;
		close();
	}

	private void close() {
		connected = false;
		synchronized (this) {
			out = null;
		}
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
		}
	}

	public boolean isConnected() {
		return connected;
	}
}
