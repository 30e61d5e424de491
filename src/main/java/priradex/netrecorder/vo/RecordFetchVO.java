package priradex.netrecorder.vo;

/**
 * One packet of a fetched record; a size of 0 makes RecordFetcher stop.
 */
public class RecordFetchVO extends RecordVO {
	//mSN //数据包序列号
	public short sn;
	//mSize //当前包的大小字节数
	public int size;
	//mSoundData //当前录音数据
	public byte[] soundData;
}
