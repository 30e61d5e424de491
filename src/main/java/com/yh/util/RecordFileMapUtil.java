/*
 * Loads and stores a RecordFileMap with Java serialization, either at a given file or at
 * DirecotoryConfig.NOW_RECORDFILEMAP_DIR. Reads never throw to the caller: an empty, missing or
 * unreadable file yields a fresh RecordFileMap. Writes replace the whole file and report success
 * as a boolean. To keep existing entries, a change must follow this order: load, change, then
 * save.
 */
package com.yh.util;

import com.yh.config.DirecotoryConfig;
import com.yh.recorder.RecordFileMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 录音文件信息对象域处理类
 *
 */
public class RecordFileMapUtil {
	/**
	 * 根据文件获取录音信息
	 * @param file 录音信息文件
	 * @return RecordFileMap
	 * 			录音信息
	 */
	public static RecordFileMap getRecordFileMap(final File file) {
		RecordFileMap rfm = null;
		// length() is also 0 for a file that does not exist, so both cases start a new map without
		// opening a stream.
		if (file.length() == 0) {
			rfm = new RecordFileMap();
		} else {
			try {
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				rfm = (RecordFileMap)ois.readObject();
				ois.close();
			} catch (Exception e) {
				System.out.println("AppRecorder save map");
			}
		}
		if (rfm == null) {
			rfm =  new RecordFileMap();
		}
		return rfm;
	}
	
	/**
	 * 保存录音信息
	 * @param file 录音信息文件
	 * @param rfm 录音信息 RecordFileMap
	 * @return boolean
	 * 			保存结果
	 */
	public static boolean saveRecordFileMap(final File file, final RecordFileMap rfm) {
		boolean result = false;
		try {
			// Truncates the file before writing; any exception returns false and may leave a
			// partial file.
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(rfm);
			oos.flush();
			oos.close();
			result = true;
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * 获取所有录音文件信息
	 * @return RecordFileMap
	 * 			录音信息
	 */
	public static RecordFileMap getRecordFileMap() {
		File file = new File(DirecotoryConfig.NOW_RECORDFILEMAP_DIR);
		RecordFileMap rfm = null;
		if (file.length() == 0) {
			rfm = new RecordFileMap();
		} else {
			try {
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				rfm = (RecordFileMap)ois.readObject();
				ois.close();
				fis.close();
			} catch (Exception e) {
				System.out.println("AppRecorder save map");
			}
		}
		if (rfm == null) {
			rfm =  new RecordFileMap();
		}
		return rfm;
	}
	
	/**
	 * 保存所有录音文件信息
	 * @param rfm 录音信息 RecordFileMap
	 * @return boolean
	 * 			保存结果
	 */
	public static boolean saveRecordFileMap(final RecordFileMap rfm) {
		boolean result = false;
		ObjectOutputStream oos = null; 
		try {
			FileOutputStream fos = new FileOutputStream(new File(DirecotoryConfig.NOW_RECORDFILEMAP_DIR));
			oos = new ObjectOutputStream(fos);
			oos.writeObject(rfm);
			oos.flush();
			oos.close();
			result = true;
		} catch (Exception e) {}
		finally {
			// Closes again in case writing failed before the close above; an IOException here sets
			// the result to false.
			if (oos != null){
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
					result = false;
				}
			}
		}
		return result;
	}
}
