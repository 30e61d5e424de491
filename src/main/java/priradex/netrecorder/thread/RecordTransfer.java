/*
 * Streams a recording file that is still being written to the server in REC_BLOCK pieces while
 * recording goes on. The run loop polls available(). A full block is read and sent as RECORD_DATA.
 * Anything shorter waits one second at a time until CloudTransferService reports STOP_RECORD. The
 * remainder is then sent, the file closed, RECORD_STOP sent to the server and a RECORD_STOP notice
 * posted. setRecorderFilePath must precede startup.
 */
package priradex.netrecorder.thread;

import android.util.Log;

import com.notice.NoticeManager;
import com.yh.config.RecordConfig;
import com.yh.service.CloudTransferService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import priradex.netrecorder.net.NetProtocol;
import priradex.netrecorder.net.SocketManager;
import priradex.netrecorder.notice.NetRecordNotice;

public class RecordTransfer extends Thread {
	private FileInputStream fis = null;
	private boolean working = false;
	/**
	 * 30 * 1024 = 30720 bytes per data packet while recording runs.
	 */
	public static int REC_BLOCK = 30*1024;
	private byte[] buffer;
	
	/**
	 * 设置录音文件路径
	 * @param filePath
	 */
	public void setRecorderFilePath(String filePath) {
		try {
			fis = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 开始读取录音文件
	 */
	public void startup() {
		working = true;
		start();
	}
	
	public void shutdown() {
		working = false;
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void waitForData() {
		try {
			sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void transferOver() {
		// 10006: 停止录音
		SocketManager.getInstance().connection.send(NetProtocol.RECORD_STOP, null);
		Log.i(getClass().getName(), "Record file tranfer over");
		NoticeManager.sendNotice(new NetRecordNotice(NetRecordNotice.RECORD_STOP, null));
	}
	
	public void run() {
		while (working) {
			try {
				int len = fis.available();
				Log.i(getClass().getName(), "Record file can read " + len);
				if (len <= 0) {
					// 录音状态为0时录音已停止
					if (CloudTransferService.getRecordState() != RecordConfig.STOP_RECORD) {
						waitForData();
					} else {
						shutdown();
						transferOver();
						break;
					}
				} else {
					// Partial blocks are held back until recording stops. For example, with 50000
					// bytes available, one 30720-byte block is sent and the other 19280 bytes wait
					// for the next pass.
					if (len >= REC_BLOCK) {
						buffer = new byte[REC_BLOCK];
						fis.read(buffer);
						// 10007: 录音数据
						SocketManager.getInstance().connection.send(NetProtocol.RECORD_DATA, buffer);
						Log.i(getClass().getName(), "Record file tranfer...");
					} else {
						if (CloudTransferService.getRecordState() != RecordConfig.STOP_RECORD) {
							waitForData();
						} else {
							buffer = new byte[len];
							fis.read(buffer);
							SocketManager.getInstance().connection.send(NetProtocol.RECORD_DATA, buffer);
							shutdown();
							transferOver();
							break;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
