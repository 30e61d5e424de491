package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's web server, a sign-in and billing service that is not rebuilt here:
 * the price list and the log upload, and over HTTPS the accounts (register, check, authenticate,
 * change and reset password), update.xml and the trade service that answers with an order. Data
 * lives while it runs; price.json and update.xml come from stubs/.
 */
public class WebStandIn {
	/** The served update.xml; a test may replace it. */
	public static volatile String updateXml;
	/** The log uploads received. */
	public static final List<String> logs = new CopyOnWriteArrayList<String>();
	/** While true the log endpoint answers 500; only tests set it. */
	public static volatile boolean failLog = false;

	private static final Random random = new Random();

	static void start(String dir, int httpPort, int httpsPort) throws Exception {
		updateXml = new String(Files.readAllBytes(Paths.get(dir, "update.xml")), "UTF-8");
		final String price = new String(Files.readAllBytes(Paths.get(dir, "price.json")), "UTF-8");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/apps/justrecord/queryprice", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				reply(ex, 200, price);
			}
		});
		http.createContext("/apps/justrecord/log", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String body = body(ex);
				if (failLog) {
					reply(ex, 500, "");
					return;
				}
				logs.add(body);
				reply(ex, 200, "{\"success\":0}");
			}
		});
		http.start();

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(Paths.get(dir, "keystore.p12").toFile()), "standin".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "standin".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/apps/justrecord/trade", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					reply(ex, 200, trade(new JSONObject(body(ex))).toString());
				} catch (JSONException e) {
					reply(ex, 400, "");
				}
			}
		});
		https.createContext("/apps/justrecord/register", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String query = ex.getRequestURI().getQuery();
				try {
					reply(ex, 200, register(query == null ? "" : query.replace("cmd=", ""), new JSONObject(body(ex))).toString());
				} catch (JSONException e) {
					reply(ex, 400, "");
				}
			}
		});
		https.createContext("/justrecord/update.xml", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				reply(ex, 200, updateXml);
			}
		});
		https.start();
	}

	static JSONObject register(String cmd, JSONObject in) throws JSONException {
		JSONObject out = new JSONObject();
		Users.User user = Users.get(in.optString("name", null));
		int success;
		if ("r".equals(cmd)) {
			success = Users.add(in.optString("name"), in.optString("pwd"), in.optString("email"), in.optString("mobile_no", null)) ? 0 : 1;
		} else if ("c".equals(cmd)) {
			success = Users.isFree(in.optString("key"), in.optString("value", null)) ? 0 : 1;
		} else if ("a".equals(cmd)) {
			success = user == null ? 101 : !user.pwd.equals(in.optString("pwd")) ? 100 : 0;
			if (success == 0) out.put("active_level", user.level);
		} else if ("p".equals(cmd)) {
			success = user == null ? 101 : !user.pwd.equals(in.optString("opwd")) ? 2 : 0;
			if (success == 0) user.pwd = in.optString("npwd");
		} else if ("e".equals(cmd)) {
			success = user == null || !user.email.equalsIgnoreCase(in.optString("email")) ? 1 : 0;
			if (success == 0) {
				String pwd = String.valueOf(10000000 + random.nextInt(90000000));
				user.pwd = md5(pwd);
				System.out.println("stand-in: new password for " + user.name + " sent to " + user.email + ": " + pwd);
			}
		} else {
			success = 1;
		}
		out.put("success", success);
		return out;
	}

	static JSONObject trade(JSONObject in) throws JSONException {
		JSONObject out = new JSONObject();
		Users.User user = Users.get(in.optString("name", null));
		if (user == null) {
			out.put("success", 1);
			return out;
		}
		String data = "out_trade_no=\"" + System.currentTimeMillis() + random.nextInt(1000) + "\"&subject=\"" + user.name + "\"&type=\""
				+ in.optInt("type") + "\"&space=\"" + in.optInt("space") + "\"";
		out.put("success", 0);
		out.put("sign_data", data);
		out.put("sign", md5(data));
		return out;
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) out.write(b, 0, n);
		return out.size() == 0 ? "{}" : out.toString("UTF-8");
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] out = text.getBytes("UTF-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
