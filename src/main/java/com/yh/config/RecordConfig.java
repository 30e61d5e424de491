/*
 * Constants for recording: recording states, record and file-list type codes, file suffixes,
 * file-name prefixes and the result codes of a record-start attempt. Two limits are taken from
 * VersionsConfig when this class first loads, so they follow the version type in effect at that
 * moment.
 */
package com.yh.config;

public class RecordConfig {

	/**
	 * Read once when this class is initialised, so a later VersionsConfig.setVersionType does not
	 * change this value; with type 0 it is 5.
	 */
	public final static int MAX_NUM_OF_PRIVACY_FILE = VersionsConfig.getMaxNumOfPrivacyFile();
	
	// 有关录音的
	public final static int STOP_RECORD = 0;
	public final static int PAUSE_RECORD = 1;
	public final static int NORMAL_RECORD = 2;
	public final static int IS_RECORDING = 3;
	
	/**
	 * The record type codes run from 2 to 7, and the two file-list codes are 8 and 9, so no type
	 * code collides with another.
	 */
	public final static int NORMAL_RECORD_TYPE = 2;
	public final static int CALL_RECORD_TYPE = 4;
	public final static int BACKGROUND_RECORD_TYPE = 3;
	public final static int NORMAL_RECORD_PRIVATE_TYPE = 5;
	public final static int BACKGROUND_RECORD_PRIVATE_TYPE = 6;
	public final static int CALL_RECORD__PRIVATE_TYPE = 7;
	public final static int FILE_LIST_PRIVATE = 9;
	public final static int FILE_LIST_PUBLIC = 8;
	
	public final static String MP3_SUFFIX = ".mp3";
	public final static String WAV_SUFFIX = ".wav";
	public final static String OGG_SUFFIX = ".ogg";
	
	public final static String NORMAL_RECORD_PREFIX = "录音";
	public final static String CALL_RECORD_PREFIX = "与x的通话";
	public final static String BACKGROUND_RECORD_PREFIX = "黑屏录音";
	
	/**
	 * Milliseconds, fixed at class initialisation: 60000 for version type 0, Long.MAX_VALUE for
	 * types 1 and 2, and -1 for any other type.
	 */
	public final static long MAX_TIME_OF_CALL_RECORD = VersionsConfig.getMaxTimeOfCallRecord();
	
	
	// 录音开始的时候返回的结果。
	public final static int START_RECORD_RESULT_NO_LOGIN = 1;
	/**
	 * Result codes for starting a recording, with values 0 to 5 and no value used twice.
	 */
	public final static int START_RECORD_RESULT_NETWORK_ERRO = 0;
	public final static int START_RECORD_RESULT_NOT_ENOUGH_FLOW = 2;
	public final static int START_REOCRD_RESULT_CONNECT_SERVER_FAIL = 3;
	public final static int START_RECORD_RESULT_SUCCESS = 4;
	public final static int START_RECORD_RESULT_SYSTEM_ERRO = 5;
}
