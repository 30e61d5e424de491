package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The accounts of the stand-ins, kept while they run: the web stand-in registers and checks them,
 * the audio-server replacement logs them in and spends their flow.
 */
public class Users {
	public static class User {
		public final String name;
		public String pwd;
		public final String email;
		public final String mobile;
		public int level = 0;
		public long flow = 100L * 1024 * 1024;

		User(String name, String pwd, String email, String mobile) {
			this.name = name;
			this.pwd = pwd;
			this.email = email;
			this.mobile = mobile;
		}
	}

	static final Map<String, User> users = new ConcurrentHashMap<String, User>();

	public static User get(String name) {
		return name == null ? null : users.get(name.toLowerCase());
	}

	public static synchronized boolean add(String name, String pwd, String email, String mobile) {
		if (get(name) != null) return false;
		users.put(name.toLowerCase(), new User(name.toLowerCase(), pwd, email, mobile));
		return true;
	}

	/** Whether no account uses this value for the field (name, email or mobile_no). */
	static boolean isFree(String key, String value) {
		for (User u : users.values()) {
			String v = "name".equals(key) ? u.name : "email".equals(key) ? u.email : u.mobile;
			if (value != null && value.equalsIgnoreCase(v)) return false;
		}
		return true;
	}

	/** Sets a user's version type (0 free, 1 paid, 2 premium): only tests and the trade stand-in's payments call this. */
	public static void setLevel(String name, int level) {
		get(name).level = level;
	}
}
