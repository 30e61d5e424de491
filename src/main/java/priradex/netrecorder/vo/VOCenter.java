/*
 * Holds one shared AuthResVO, created when the class loads.
 */
package priradex.netrecorder.vo;

public class VOCenter {
	public static AuthResVO authResVO;
	
	static {
		authResVO = new AuthResVO();
	}
}
