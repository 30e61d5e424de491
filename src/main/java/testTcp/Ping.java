/*
 * Thread that starts itself on construction and sends an empty-body ping every interval
 * milliseconds while TestTcp's socket stays connected.
 */
package testTcp;

public class Ping extends Thread {
	private int interval;
	
	public Ping(int interval) {
		this.interval = interval;
		start();
	}
	
	public void run() {
		while(TestTcp.tcp.isConnected()) {
			TestTcp.tcp.send(NetProtocol.MSG_C2AS_PING, null);
			try {
				sleep(interval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
