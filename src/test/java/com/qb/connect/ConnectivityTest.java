/*
 * Posts through Connectivity.connectServerByPost to the JDK's built-in HttpServer, whose handler
 * echoes the method, query and body and answers 500 only for cmd=e. It checks the result code for
 * a 200 reply, a 500 reply and a port nothing listens on, and that params arrive as the query
 * string and the body as UTF-8.
 */
package com.qb.connect;

import static org.junit.Assert.assertEquals;

import com.qb.listener.Callback.Result;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Test;

public class ConnectivityTest {

	@Test
	public void postAnswersByStatus() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1) body.write(b);
				String query = ex.getRequestURI().getQuery();
				// The reply lets the test see the method, query string and body exactly as the
				// server received them.
				byte[] out = (ex.getRequestMethod() + " " + query + " " + body.toString("UTF-8")).getBytes("UTF-8");
				ex.sendResponseHeaders("cmd=e".equals(query) ? 500 : 200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/user";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("cmd", "a");
			Result ok = Connectivity.connectServerByPost(url, params, "{\"name\":\"张\"}");
			// A 200 reply gives 9999, and its body becomes data.
			assertEquals(9999, ok.resultCode);
			assertEquals("POST cmd=a {\"name\":\"张\"}", ok.data);

			params.put("cmd", "e");
			// The 500 reply gives 9998; a null body is accepted.
			assertEquals(9998, Connectivity.connectServerByPost(url, params, null).resultCode);
		} finally {
			server.stop(0);
		}
		// Binding to port 0 and closing at once leaves a port that is very likely free, so the
		// post cannot connect and returns 9997.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		assertEquals(9997, Connectivity.connectServerByPost("http://127.0.0.1:" + port + "/", null, null).resultCode);
	}
}
