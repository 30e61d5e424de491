package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the audio server, which cannot be had: frames of a 4-byte big-endian body length,
 * a 2-byte function code and the body. It logs in the web stand-in's users, stores cloud recordings
 * packet by packet while it runs, and answers queries, fetches and deletes.
 */
public class AudioServer {
	static class Record {
		final int date;
		final int id;
		final List<byte[]> packets = new ArrayList<byte[]>();

		Record(int date, int id) {
			this.date = date;
			this.id = id;
		}
	}

	/** How many challenges have been answered. */
	public static final java.util.concurrent.atomic.AtomicInteger challenges = new java.util.concurrent.atomic.AtomicInteger();

	/** The records of each user, in the order they were started. */
	public static final Map<String, List<Record>> records = new ConcurrentHashMap<String, List<Record>>();

	/** The packets of a user's record, by its place in the order they were started. */
	public static List<byte[]> packets(String name, int index) {
		return records.get(name).get(index).packets;
	}

	static void start(int port) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread("audio-server") {
			public void run() {
				while (true) {
					try {
						final Socket socket = server.accept();
						new Thread("audio-server connection") {
							public void run() {
								serve(socket);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	static void serve(Socket socket) {
		byte[] random = new byte[16];
		Users.User user = null;
		Record current = null;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				byte[] body = new byte[in.readInt()];
				short code = in.readShort();
				in.readFully(body);
				ByteBuffer b = ByteBuffer.wrap(body);
				ByteBuffer r = ByteBuffer.allocate(64);
				switch (code) {
				case 10001:
					send(out, 11001, r);
					break;
				case 10002:
					new SecureRandom().nextBytes(random);
					send(out, 11002, r.put(random));
					challenges.incrementAndGet();
					break;
				case 10003: {
					int zero = 0;
					while (body[zero] != 0) zero++;
					Users.User u = Users.get(new String(body, 0, zero, "UTF-8"));
					byte result = 101;
					if (u != null) {
						MessageDigest md = MessageDigest.getInstance("MD5");
						md.update(u.pwd.getBytes("ISO-8859-1"));
						md.update(random);
						result = Arrays.equals(md.digest(), Arrays.copyOfRange(body, zero + 1, zero + 17)) ? (byte) 0 : (byte) 100;
					}
					r.put(result);
					if (result == 0) {
						user = u;
						r.put((byte) u.level).putInt((int) Math.min(u.flow, Integer.MAX_VALUE));
					}
					send(out, 11003, r);
					break;
				}
				case 10005:
					if (user == null || user.flow <= 0) {
						send(out, 11005, r.put((byte) 1));
						break;
					}
					current = newRecord(user.name);
					send(out, 11005, r.put((byte) 0).putInt(current.date).putInt(current.id));
					break;
				case 10007:
					if (current != null) {
						current.packets.add(body);
						user.flow -= body.length;
					}
					break;
				case 10006:
					current = null;
					break;
				case 10008: {
					int first = b.getInt();
					int last = b.remaining() >= 4 ? b.getInt() : first;
					List<Record> found = new ArrayList<Record>();
					for (Record rec : list(user)) if (rec.date >= first && rec.date <= last) found.add(rec);
					ByteBuffer q = ByteBuffer.allocate(4 + 10 * found.size()).putInt(found.size());
					for (Record rec : found) q.putInt(rec.date).putInt(rec.id).putShort((short) rec.packets.size());
					send(out, 11006, q);
					break;
				}
				case 10009: {
					Record rec = find(user, b.getInt(), b.getInt());
					short sn = b.getShort();
					byte[] data = rec != null && sn >= 1 && sn <= rec.packets.size() ? rec.packets.get(sn - 1) : new byte[0];
					int date = rec == null ? 0 : rec.date, id = rec == null ? 0 : rec.id;
					send(out, 11007, ByteBuffer.allocate(14 + data.length).putInt(date).putInt(id).putShort(sn).putInt(data.length).put(data));
					break;
				}
				case 10010: {
					int date = b.getInt(), id = b.getInt();
					Record rec = find(user, date, id);
					if (rec != null) list(user).remove(rec);
					send(out, 11008, r.putInt(date).putInt(id).put(rec != null ? (byte) 0 : (byte) 1));
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static List<Record> list(Users.User user) {
		if (user == null) return new ArrayList<Record>();
		List<Record> list = records.get(user.name);
		if (list == null) {
			records.putIfAbsent(user.name, new java.util.concurrent.CopyOnWriteArrayList<Record>());
			list = records.get(user.name);
		}
		return list;
	}

	private static Record find(Users.User user, int date, int id) {
		for (Record rec : list(user)) if (rec.date == date && rec.id == id) return rec;
		return null;
	}

	/** A new record of today; its id is the seconds since midnight, moved on while taken. */
	private static synchronized Record newRecord(String name) {
		Calendar now = Calendar.getInstance();
		int date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		int id = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		Users.User user = Users.get(name);
		while (find(user, date, id) != null) id++;
		Record rec = new Record(date, id);
		list(user).add(rec);
		return rec;
	}

	private static void send(DataOutputStream out, int code, ByteBuffer body) throws IOException {
		synchronized (out) {
			out.writeInt(body.position());
			out.writeShort(code);
			out.write(body.array(), 0, body.position());
			out.flush();
		}
	}
}
