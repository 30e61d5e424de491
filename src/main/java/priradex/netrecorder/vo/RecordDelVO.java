/*
 * Delete reply for one record, keyed by date and id, with result codes.
 */
package priradex.netrecorder.vo;

public class RecordDelVO {
	public int date;
	public int id;
	public byte result;
	
	public static final byte DEL_SUCCESS = 0;
	public static final byte DEL_FAIL = 1;
}
