/*
 * Authentication reply fields (result, flow and a user info byte), plus named result codes.
 */
package priradex.netrecorder.vo;

public class AuthResVO {
	public byte result;
	public int flow;
	public byte userInf;
	
	public static final byte AUTH_SUCCESS = 0;
	public static final byte AUTH_FAIL = 1;
	public static final byte AUTH_NOT_MATCH = 100;
	public static final byte AUTH_NOT_EXIST = 101;
	
}
