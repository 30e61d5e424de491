/*
 * Constants for the client's network protocol and connection status. It holds the server address,
 * port and timeout, two size values that look like frame header sizes, and two ranges of short
 * message codes: client-to-server codes in 10000–10011 and server-to-client codes in 11000–11009.
 * The file also defines integer result codes for connection, login, registration and loading
 * events. All values are compile-time constants, so code that uses them has the values copied in
 * when it is built.
 */
package com.yh.config;

public class NetConfig {
	public final static String HOST = "audio-server.example";
	public final static int PORT = 9999;
	/**
	 * Timeout value; no unit is stated, though 5000 fits milliseconds.
	 */
	public final static int TIME_OUT = 5000;
	public final static short DATA_FUNCTION_CODE_SIZE = 2;
	public final static short DATA_HEAD_SIZE = 4;
	
	/**
	 * The BEGIN and END codes bracket the client-to-server message codes: every MSG_C2AS code lies
	 * strictly between 10000 and 10011.
	 */
	public final static short BEGIN_C2AS_MSG = 10000;
	public final static short END_C2AS_MSG = 10011;

	public final static short MSG_C2AS_PING = 10001;
	public final static short MSG_C2AS_CHALLENGE = 10002;
	public final static short MSG_C2AS_LOGIN = 10003;
	public final static short MSG_C2AS_REQUEST_INFO = 10004;
	public final static short MSG_C2AS_RECORD_START = 10005;
	public final static short MSG_C2AS_RECORD_STOP = 10006;
	public final static short MSG_C2AS_RECORD_DATA = 10007;
	public final static short MSG_C2AS_RECORD_QUERY = 10008;
	public final static short MSG_C2AS_RECORD_FETCH = 10009;
	public final static short MSG_C2AS_RECORD_DEL = 10010;

	
	/**
	 * The server-to-client codes likewise lie strictly between 11000 and 11009.
	 */
	public final static short BEGIN_AS2C_MSG = 11000;
	public final static short END_AS2C_MSG = 11009;

	public final static short MSG_AS2C_PONG = 11001;
	public final static short MSG_AS2C_RESPONSE = 11002;
	public final static short MSG_AS2C_AUTH_RES = 11003;
	public final static short MSG_AS2C_REPONSE_INFO = 11004;
	public final static short MSG_AS2C_RECORD_START = 11005;	
	public final static short MSG_AS2C_RECORD_DATE = 11006;
	public final static short MSG_AS2C_RECORD_RECORDS = 11007;
	public final static short MSG_AS2C_RECORD_DEL = 11008;


	/**
	 * Status codes are plain ints starting at 0, so no two of them share a value.
	 */
	public final static int CONNECT_FAIL = 0;
	public final static int CONNECT_SUCCEED = 1;
	public final static int LOGIN_SUCCEED = 2;
	public final static int LOGIN_FAIL = 3;
	public final static int REGISTER_SUCCEED = 4;
	public final static int REGISTER_FAIL = 5;
	public final static int CHECK_NAME_SUCCEED = 6;//检测用户名存在
	public final static int CHECK_NAME_FAIL = 7; //检测用户名不存在
	public final static int LOADING_DATA_FINISH = 8;
	

}
