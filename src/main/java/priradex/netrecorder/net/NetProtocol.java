/*
 * Fixed message codes for the socket protocol. Codes sent to the server run from 10001 to 10010
 * and replies from it from 11001 to 11008, and each range sits inside its own BEGIN/END pair.
 */
package priradex.netrecorder.net;

public class NetProtocol {	
	public final static short PING 		= 10001;
	public final static short CHALLENGE = 10002;
	public final static short LOGIN 	= 10003;
	
	public final static short REQUEST_INFO 	= 10004;
	
//	@rec- 为录音相关指令
	public final static short RECORD_START	= 10005;
	public final static short RECORD_STOP	= 10006;
	public final static short RECORD_DATA	= 10007;
	public final static short RECORD_QUERY	= 10008;
	public final static short RECORD_FETCH	= 10009;
	public final static short RECORD_DEL	= 10010;
	
	
	public final static short S_PING 			= 11001;
	public final static short S_CHALLENGE 		= 11002;
	public final static short S_LOGIN 			= 11003;
	public final static short S_REQUEST_INFO 	= 11004;
	
//	@rec- 为录音相关指令
	public final static short S_RECORD_START	= 11005;
	public final static short S_RECORD_QUERY	= 11006;	
	public final static short S_RECORD_FETCH	= 11007;
	public final static short S_RECORD_DEL		= 11008;
	
	/**
	 * The bounds are exclusive on both sides, so a client code c satisfies 10000 < c < 10011, and
	 * adding a code means moving the END value as well.
	 */
	public final static short BEGIN_C2AS_MSG = 10000;
	public final static short END_C2AS_MSG = 10011;
	
	public final static short BEGIN_AS2C_MSG = 11000;
	public final static short END_AS2C_MSG = 11009;
	
	public final static short PACK_HEAD_SIZE = 6;
}
