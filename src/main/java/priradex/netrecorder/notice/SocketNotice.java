/*
 * Notice subtype whose constants name socket events: timeout, unknown host, connection, I/O error
 * and lost connection, plus login success or failure. The constructor only forwards the type and
 * data.
 */
package priradex.netrecorder.notice;

import com.notice.Notice;

public class SocketNotice extends Notice {
	public final static String TIMEOUT = "TIMEOUT";
	public final static String UNKNOW_HOST = "UNKNOW_HOST";
	public final static String CONNECTION = "CONNECTION";
	public final static String IO_ERROR = "IO_ERROR";
	public final static String CONNECTION_LOST = "CONNECTION_LOST";
	
	public final static String LOGIN_SUCCESS = "LOGIN_SUCCESS";
	public final static String LOGIN_FAIL = "LOGIN_FAIL";
	
	public SocketNotice(String type, Object data) {
		super(type, data);
	}
}
