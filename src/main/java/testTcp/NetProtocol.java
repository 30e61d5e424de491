package testTcp;

/**
 * Function codes. Client-to-server codes lie strictly between 10000 and 10011, server-to-client
 * codes strictly between 11000 and 11009.
 */
public class NetProtocol {
	public final static short DATA_FUNCTION_CODE_SIZE = 2;
	public final static short DATA_HEAD_SIZE = 4;
	//帧总头部大小 = 数据头 + 功能编号
	public final static short PACK_HEAD_SIZE = DATA_HEAD_SIZE + DATA_FUNCTION_CODE_SIZE; 

	//标记协议号段起始位置，用于校验功能编号
	public final static short BEGIN_C2AS_MSG = 10000; //协议段起始
	public final static short MSG_C2AS_PING = 10001; // 空Body
	public final static short MSG_C2AS_CHALLENGE = 10002; //询问AS，空Body
	public final static short MSG_C2AS_LOGIN = 10003; //验证用户信息Body如下： 字符串username/NULL  验证后的密码[16]
	public final static short MSG_C2AS_REQUEST_INFO = 10004; //要求取得设备信息
	public final static short MSG_C2AS_RECORD_START = 10005; //启动录音
	public final static short MSG_C2AS_RECORD_STOP = 10006; //停止录音, 空Body
	public final static short MSG_C2AS_RECORD_DATA = 10007; //录音数据
	public final static short MSG_C2AS_RECORD_QUERY = 10008; //录音记录查询
	public final static short MSG_C2AS_RECORD_FETCH = 10009; //获取指定录音记录数据
	public final static short MSG_C2AS_RECORD_DEL = 10010; //删除录音指定记录数据
	/**
	 * The BEGIN and END values are bounds, not messages; new codes must stay inside them.
	 */
	public final static short END_C2AS_MSG = 10011; //协议段结束，用于校验功能编号
	
	//标记协议号段起始位置，用于校验功能编号
	public final static short BEGIN_AS2C_MSG = 11000; //协议段起始
	public final static short MSG_AS2C_PONG = 11001; //空Body
	public final static short MSG_AS2C_RESPONSE = 11002; //通用操作回复
	public final static short MSG_AS2C_AUTH_RES = 11003; //验证回复，0为成功，1为失败Body如下： byte1 mResult int4 mFlow //流水号 byte1 mUserInfo
	public final static short MSG_AS2C_REPONSE_INFO = 11004; //设备信息
	public final static short MSG_AS2C_RECORD_START = 11005; //快速录音操作通知
	public final static short MSG_AS2C_RECORD_DATE = 11006; //当前快速录音文件日期
	public final static short MSG_AS2C_RECORD_RECORDS = 11007; //录音记录查询的回复
	public final static short MSG_AS2C_RECORD_DEL = 11008; //删除录音记录的回复, Body如下：byte1 mResult //0:成功 int4 mDate //录音记录日期 int4 mID //录音记录序号
	public final static short END_AS2C_MSG = 11009; //协议段结束，用于校验功能编号
}
