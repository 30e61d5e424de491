package testTcp;

import com.net.socket.TCPSocket;

public class TestTcp {
	public static TCPSocket tcp;
	public static String H = "192.168.1.133";
	public static int P = 9999;
	
	/**
	 * Connects, then sends a challenge with an empty body.
	 */
	public static void main(String[] args) {
		tcp = new TCPSocket(H, P, 6);
		tcp.connect();
		tcp.send(NetProtocol.MSG_C2AS_CHALLENGE, null);
	}
	
	
}
