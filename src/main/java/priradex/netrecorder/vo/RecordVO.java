package priradex.netrecorder.vo;

/**
 * A record is identified by its date together with its id within that date.
 */
public class RecordVO {
	//mDate //录音记录日期
	public int date;
	//mId //同日期下录音记录的序号
	public int id;
	//mTotalSN
	public int totalSN;
	
}
