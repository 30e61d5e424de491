package standin;

import java.net.BindException;

/**
 * Starts the stand-ins on this machine: the web stand-in on ports 80 and 443 and the audio-server
 * replacement on port 9999. The app reaches them through its own host names, pointed at 127.0.0.1
 * by stubs/hosts (-Djdk.net.hosts.file=stubs/hosts), and trusts the HTTPS certificate
 * through -Djavax.net.ssl.trustStore=stubs/truststore.p12.
 */
public class StandIns {
	private static boolean started = false;

	/** Starts them once; the data files are read from dir (stubs/). */
	public static synchronized void start(String dir) {
		if (started) return;
		try {
			WebStandIn.start(dir, 80, 443);
			AudioServer.start(9999);
		} catch (BindException e) {
			throw new IllegalStateException("a port of the stand-ins is taken", e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		started = true;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "stubs");
		System.out.println("stand-ins running: web on 80 and 443, audio server on 9999");
		Thread.currentThread().join();
	}
}
