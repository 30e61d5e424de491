package testTcp;

import com.net.socket.TCPSocket;

public class TestTcp {
	public static TCPSocket tcp;
	public static String H = "192.168.1.133";
	public static int P = 9999;
	
	/**
	 * Connects, then sends a challenge with an empty body. The first argument, when given, is the host.
	 */
	public static void main(String[] args) {
		if (args.length > 0) H = args[0];
		tcp = new TCPSocket(H, P, 6);
		tcp.connect();
		tcp.send(NetProtocol.MSG_C2AS_CHALLENGE, null);
	}
	
	
}
