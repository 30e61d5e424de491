/*
 * Keep-alive thread, started by its own constructor, that sends a bodiless PING every interval
 * milliseconds while SocketManager stays in LOGIN. It exits at the first check after that state
 * changes.
 */
package priradex.netrecorder.net;

public class Ping extends Thread {
	private int interval;
	
	public Ping(int interval){
		this.interval = interval;
		start();
	}
	
	@Override
	public void run() {
		while(SocketManager.getInstance().state == SocketManager.State.LOGIN){
			SocketManager.getInstance().connection.send(NetProtocol.PING, null);
			try {
				sleep(interval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
