/*
 * Downloads one stored recording, chunk by chunk, into a local file. fetch sends a request for
 * sequence number nowSN, and each RECORD_FETCH notice carrying a reply for this date and id is
 * queued by fetchCallBack, which then requests the next number. Requests therefore go one at a
 * time until totalSN is passed. The thread begun by startup drains the queue into the output
 * stream, and once backSN reaches totalSN with the queue empty it closes the file and posts
 * RECORD_FETCH_SUCCESS. setRecorderFilePath must run before startup, and startup sends no request
 * itself: a call to fetch starts the exchange.
 */
package priradex.netrecorder.thread;

import android.util.Log;

import com.notice.INoticeHandler;
import com.notice.Notice;
import com.notice.NoticeManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import priradex.netrecorder.net.NetProtocol;
import priradex.netrecorder.net.SendPacker;
import priradex.netrecorder.net.SocketManager;
import priradex.netrecorder.notice.NetRecordNotice;
import priradex.netrecorder.vo.RecordFetchVO;

public class RecordFetcher extends Thread implements INoticeHandler {
	private int date;
	private int id;
	private short totalSN;
	/**
	 * nowSN is the next number to request, starting at 1. backSN is the last answered number,
	 * starting at -1 so that the first fetch passes its check. The run loop reads backSN while
	 * replies set it.
	 */
	private volatile short nowSN, backSN;
	private Vector<RecordFetchVO> recordFetchVOList;
	private boolean working;
	private FileOutputStream fos;
	
	public RecordFetcher(int date, int id, short totalSN) {
		working = false;
		recordFetchVOList = new Vector<RecordFetchVO>();
		this.date = date;
		this.id = id;
		this.totalSN = totalSN;
		nowSN = 1;
		backSN = -1;
	}
	
	/**
	 * 设置录音文件路径
	 * @param filePath
	 */
	public void setRecorderFilePath(String filePath) {
		try {
			fos = new FileOutputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 开始读取录音文件
	 */
	public void startup() {
		NoticeManager.addNotice(NetRecordNotice.RECORD_FETCH, this);
		working = true;
		start();
	}
	
	/**
	 * 关闭读取
	 */
	public void shutdown() {
		NoticeManager.removeNotice(NetRecordNotice.RECORD_FETCH, this);
		working = false;
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 读取录音
	 */
	public void fetch() {
		// A request is sent only when nowSN is past the last answer, but nowSN is incremented
		// either way. With totalSN 3: fetch sends 1 and nowSN becomes 2, then reply 1 sends 2 and
		// nowSN becomes 3.
		if (nowSN > backSN) {
			Log.i(getClass().getName(), "Record file feth send sn:"+nowSN);
			// 10009: 获取指定录音记录数据
			SocketManager.getInstance().connection.send(NetProtocol.RECORD_FETCH, SendPacker.getFetchPack(date, id, nowSN));
		}
		nowSN++;
	}
	
	/**
	 * 录音读取回调
	 * @param recordFetchVO
	 */
	public void fetchCallBack(RecordFetchVO recordFetchVO) {
		if (date == recordFetchVO.date && id == recordFetchVO.id) {
			// A zero-size reply counts as failure: the file is closed and the handler removed. The
			// run loop then ends at its next check, and no success notice is posted.
			if (recordFetchVO.size == 0) {
				Log.i(getClass().getName(), "Record file feth error");
				shutdown();
			} else {
				recordFetchVOList.add(recordFetchVO);
				backSN = recordFetchVO.sn;
				Log.i(getClass().getName(), "Record file fetch CALLBACK date:"+recordFetchVO.date+" id:"+recordFetchVO.id+" sn:"+recordFetchVO.sn);
				// With totalSN 3, the reply to 3 leaves nowSN at 4, so nothing more is requested.
				if (nowSN <= totalSN) fetch();
			}
		}
	}
	
	public void run() {
		while(working) {
			if (recordFetchVOList.size() != 0) {
				RecordFetchVO recordFetchVO = recordFetchVOList.remove(0);
				try {//录音数据写入文件
					fos.write(recordFetchVO.soundData);
					Log.i(getClass().getName(), "Record file fetch WRITE date:"+recordFetchVO.date+" id:"+recordFetchVO.id+" sn:"+recordFetchVO.sn);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Polls once a second until the final sequence number has been answered.
				if (backSN < totalSN) { //录音数据未读完
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (recordFetchVOList.size() == 0) {//录音数据读完
					// The queue is checked again, as the last packet may have been queued after the
					// first check. Once it has come back and the queue is empty, the file is closed
					// and the success notice carries only date and id.
					shutdown();
					RecordFetchVO recordFetchVO = new RecordFetchVO();
					recordFetchVO.date = date;
					recordFetchVO.id = id;
					Log.i(getClass().getName(), "Record file feth over");
					NoticeManager.sendNotice(new NetRecordNotice(NetRecordNotice.RECORD_FETCH_SUCCESS, recordFetchVO));
					break;
				}
			}
		}
	}

	@Override
	public void handlerNotice(Notice notice) {
		if (notice.getType() == NetRecordNotice.RECORD_FETCH) {
			RecordFetchVO recordFetchVO = (RecordFetchVO)notice.getData();
			fetchCallBack(recordFetchVO);
		}
	}

}
