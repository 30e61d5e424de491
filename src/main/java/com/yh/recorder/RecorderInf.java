/*
 * Describes one recording as it is kept in the RecordFileMap: its type, start time, length,
 * contact, file names and path, note and call mode.
 */
package com.yh.recorder;

import java.io.Serializable;

/**
 * 一个录音文件的信息
 */
public class RecorderInf implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * AppRecorder stores the record type here and adds 3 when it moves the file into the privacy
	 * folder.
	 */
	private int recorderType;
	/**
	 * Text in the form yyyy-MM-dd HH:mm:ss, as AppRecorder writes it.
	 */
	private String recorderStartTime;
	/**
	 * Milliseconds, as AppRecorder sums them from elapsedRealtime.
	 */
	private long recorderTime;
	private String cantactName;
	private String localMessage;
	/**
	 * Starts as an empty string rather than null.
	 */
	private String note = "";
	private String recordFileClipName;
	/**
	 * The same string as this entry's RecordFileMap key.
	 */
	private String recordFileName;
	/**
	 * Updated when the file is moved, so it can point into either the record or the privacy
	 * directory.
	 */
	private String recordFileAbsolute;
	private int callMode = -1;

	public int getRecorderType() {
		return recorderType;
	}

	public void setRecorderType(int recorderType) {
		this.recorderType = recorderType;
	}

	public String getRecorderStartTime() {
		return recorderStartTime;
	}

	public void setRecorderStartTime(String recorderStartTime) {
		this.recorderStartTime = recorderStartTime;
	}

	public long getRecorderTime() {
		return recorderTime;
	}

	public void setRecorderTime(long recorderTime) {
		this.recorderTime = recorderTime;
	}

	public String getCantactName() {
		return cantactName;
	}

	public void setCantactName(String cantactName) {
		this.cantactName = cantactName;
	}

	public String getLocalMessage() {
		return localMessage;
	}

	public void setLocalMessage(String localMessage) {
		this.localMessage = localMessage;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getRecordFileClipName() {
		return recordFileClipName;
	}

	public void setRecordFileClipName(String recordFileClipName) {
		this.recordFileClipName = recordFileClipName;
	}

	public String getRecordFileName() {
		return recordFileName;
	}

	public void setRecordFileName(String recordFileName) {
		this.recordFileName = recordFileName;
	}

	public String getRecordFileAbsolute() {
		return recordFileAbsolute;
	}

	public void setRecordFileAbsolute(String recordFileAbsolute) {
		this.recordFileAbsolute = recordFileAbsolute;
	}

	public int getCallMode() {
		return callMode;
	}

	public void setCallMode(int callMode) {
		this.callMode = callMode;
	}
}
