/*
 * Query reply for one date: the record count and records, whose list starts empty.
 */
package priradex.netrecorder.vo;

import java.util.ArrayList;

public class RecordQueryVO {
	public int date;
	public int recordsNum;
	public ArrayList<RecordVO> records;
	
	public RecordQueryVO() {
		records = new ArrayList<RecordVO>();
	}
}
