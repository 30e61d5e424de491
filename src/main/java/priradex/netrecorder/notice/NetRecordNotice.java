/*
 * Notice subtype whose string constants name record events: query, delete, fetch, start failure or
 * success, stop and fetch completion. The constructor only forwards the type and payload to
 * Notice.
 */
package priradex.netrecorder.notice;

import com.notice.Notice;

public class NetRecordNotice extends Notice {
	public final static String RECORD_QUERY = "RECORD_QUERY";
	public final static String RECORD_DEL = "RECORD_DEL";
	public final static String RECORD_FETCH = "RECORD_FETCH";
	public final static String RECORD_START_FAIL = "RECORD_START_FAIL";
	public final static String RECORD_START_SUCCESS = "RECORD_START_SUCCESS";
	public final static String RECORD_STOP = "RECORD_STOP";
	public final static String RECORD_FETCH_SUCCESS = "RECORD_FETCH_SUCCESS";
	
	public NetRecordNotice(String type, Object data) {
		super(type, data);
	}
}
