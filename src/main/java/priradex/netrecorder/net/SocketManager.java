/*
 * Keeps one shared connection to the audio server and drives its login handshake and record
 * replies. startup and shutdown count callers in a map, opening the TCPSocket for the first caller
 * and tearing it down after the last. On connect it sends CHALLENGE; the server's S_CHALLENGE
 * bytes are hashed with the password into a LOGIN packet, and an S_LOGIN result of 0 moves state
 * to LOGIN. Incoming payloads are dispatched by code, decoded into VO objects and broadcast
 * through NoticeManager, the same channel that carries socket status notices.
 */
package priradex.netrecorder.net;

import android.util.Log;

import com.events.Event;
import com.events.IEventListener;
import com.net.socket.TCPSocket;
import com.net.socket.events.SocketEvent;
import com.notice.NoticeManager;
import com.qb.model.User;
import com.yh.app.RecordApplication;
import com.yh.config.NetConfig;

import java.nio.ByteBuffer;
import java.util.HashMap;

import priradex.netrecorder.notice.NetRecordNotice;
import priradex.netrecorder.notice.SocketNotice;
import priradex.netrecorder.vo.AuthResVO;
import priradex.netrecorder.vo.RecordDelVO;
import priradex.netrecorder.vo.RecordFetchVO;
import priradex.netrecorder.vo.RecordQueryVO;
import priradex.netrecorder.vo.RecordVO;
import priradex.netrecorder.vo.VOCenter;

public class SocketManager{
	public static enum State{
		DESTROYED,
	    
	    CONNECT,
	    
	    CHALLENGE,
	    
	    LOGIN
	}
	/**
	 * Read by Ping on every loop. Only a successful S_LOGIN sets LOGIN, and shutdown sets
	 * DESTROYED.
	 */
	public State state;	
	private static SocketManager instance;
	/**TCPSocket，收发消息类*/
	public TCPSocket connection;
	/**
	 * Challenge bytes from the last S_CHALLENGE, mixed into the login hash.
	 */
	private byte[] random;
	/**
	 * Used as a set of callers: each key maps to itself, so starting up twice with the same object
	 * counts once.
	 */
	private HashMap<Object, Object> users = new HashMap<Object, Object>();
	private boolean isStartup = false;
	
	/**服务器连接成功*/
	private IEventListener connectionHandler = new IEventListener(){
		public void handler(Event event) {
			state = State.CHALLENGE;			
			// Opens the handshake with a bodiless CHALLENGE; the reply is handled by s_challenge.
			connection.send(NetProtocol.CHALLENGE, null);		
			
			NoticeManager.sendNotice(new SocketNotice("CONNECTION",null));
		}
	};
	/**服务器连接丢失*/
	private IEventListener connectionLostHandler = new IEventListener(){
		public void handler(Event event) {
			// Only reports the loss. State and connection are left untouched, so a new connection
			// needs every caller to shut down first.
			NoticeManager.sendNotice(new SocketNotice("CONNECTION_LOST",null));
		}
	};
	/**服务器连接超时*/
	private IEventListener timeoutHandler = new IEventListener(){
		public void handler(Event event) {
			NoticeManager.sendNotice(new SocketNotice("TIMEOUT",null));
		}
	};
	private IEventListener unkonwHostHandler = new IEventListener(){
		public void handler(Event event) {
			NoticeManager.sendNotice(new SocketNotice("UNKNOW_HOST",null));
		}
	};
	private IEventListener ioErrorHandler = new IEventListener(){
		public void handler(Event event) {
			NoticeManager.sendNotice(new SocketNotice("IO_ERROR",null));
		}
	};
	/**收到数据*/
	private IEventListener socketDataHandler = new IEventListener(){
		public void handler(Event event) {
			SocketEvent socketEvent =(SocketEvent)event;
			// The payload is wrapped big-endian to match SendPacker. S_CHALLENGE takes the raw
			// array instead, because its whole body is the random.
			ByteBuffer byteBuffer = ByteBuffer.wrap(socketEvent.getData());
			switch(socketEvent.getProtocol()){				
				case NetProtocol.S_CHALLENGE:
					s_challenge(socketEvent.getData());				
					break;	

				case NetProtocol.S_LOGIN:
					s_login(byteBuffer);
					break;
				
				case NetProtocol.S_RECORD_START:
					s_record_start(byteBuffer);
					break;
					
				case NetProtocol.S_RECORD_QUERY:
					s_record_query(byteBuffer);
					break;
					
				case NetProtocol.S_RECORD_FETCH:
					s_record_fetch(byteBuffer);
					break;
					
				case NetProtocol.S_RECORD_DEL:
					s_record_del(byteBuffer);
					break;
				// Codes not listed, including S_PING, are dropped.
				default:break;
			}
		}
	};
	
	public static SocketManager getInstance(){
		if(instance == null) instance = new SocketManager();
		return instance;
	}
	public boolean isStartup(){
		return isStartup;
	}
	public void startup(Object user){		
		// Added before the check so every caller is counted, including those arriving after the
		// socket is already up.
		users.put(user, user);
		if(!isStartup){
			isStartup = true;
			state = State.CONNECT;
			connection = new TCPSocket(NetConfig.HOST, NetConfig.PORT, 6);
			connection.addEventListener("CONNECTION", connectionHandler);
			connection.addEventListener("CONNECTION_LOST", connectionLostHandler);
			connection.addEventListener("TIMEOUT", timeoutHandler);
			connection.addEventListener("UNKNOW_HOST", unkonwHostHandler);
			connection.addEventListener("IO_ERROR", ioErrorHandler);
			connection.addEventListener("SOCKET_DATA", socketDataHandler);
			connection.connect();
		}		
	}
	public void shutdown(Object user){	
		users.remove(user);
		// Teardown runs only once the last caller has left. connection is nulled so the next
		// startup builds a fresh socket.
		if(isStartup && users.size() <= 0){
			isStartup = false;
			state = State.DESTROYED;
			users.clear();
			
			connection.removeEventListener("CONNECTION", connectionHandler);
			connection.removeEventListener("CONNECTION_LOST", connectionLostHandler);
			connection.removeEventListener("TIMEOUT", timeoutHandler);
			connection.removeEventListener("UNKNOW_HOST", unkonwHostHandler);
			connection.removeEventListener("IO_ERROR", ioErrorHandler);
			connection.removeEventListener("SOCKET_DATA", socketDataHandler);
			connection.disconnect();
			connection = null;
		}
	}	

	
	private void s_challenge(byte[] data){		
		state = State.CHALLENGE;
		random = data;		
		User user = RecordApplication.getUser_2();
		connection.send(NetProtocol.LOGIN, SendPacker.getLoginPack(user.getName(), user.getPwd(), random));
	}
	private void s_login(ByteBuffer byteBuffer){
		// Writes into the shared VOCenter.authResVO rather than a new object, so readers always
		// see the latest login reply.
		AuthResVO authResVO = VOCenter.authResVO;
		authResVO.result = byteBuffer.get();
		
		if(authResVO.result == 0){
			state = State.LOGIN;
			authResVO.userInf = byteBuffer.get();
			authResVO.flow = byteBuffer.getInt();
			Log.i(getClass().getName(), "AudioServer login success");
			NoticeManager.sendNotice(new SocketNotice("LOGIN_SUCCESS",null));
		}else{
			// On failure state stays CHALLENGE and no further bytes are read.
			Log.i(getClass().getName(), "AudioServer login fail");
			NoticeManager.sendNotice(new SocketNotice("LOGIN_FAIL",null));
		}
	}	
	
	private void s_record_start(ByteBuffer byteBuffer){
		// Result 0 is followed by date(4) and id(4), 9 bytes in all; any other result ends the
		// body.
		byte result = byteBuffer.get();
		if(result == 0){
//			数据ok
			RecordVO recordVO = new RecordVO();
			recordVO.date = byteBuffer.getInt();
			recordVO.id = byteBuffer.getInt();
			Log.i(getClass().getName(), "AudioServer rec-start success date:"+recordVO.date+" id:"+recordVO.id);
			NoticeManager.sendNotice(new NetRecordNotice("RECORD_START_SUCCESS",recordVO));
		}else{
			Log.i(getClass().getName(), "AudioServer rec-start fail");
			NoticeManager.sendNotice(new NetRecordNotice("RECORD_START_FAIL",null));
		}
	}
	
	private void s_record_query(ByteBuffer byteBuffer){
		RecordQueryVO recordQueryVO = new RecordQueryVO();		
		// The body is count(4) followed by ten bytes per record, so two records take 4 + 2×10 = 24
		// bytes. A shorter payload makes the reads throw BufferUnderflowException.
		recordQueryVO.recordsNum = byteBuffer.getInt();
		for(int i=0; i<recordQueryVO.recordsNum; i++){			
			RecordVO recordVO = new RecordVO();
			recordVO.date = byteBuffer.getInt();
			recordVO.id = byteBuffer.getInt();
			recordVO.totalSN = byteBuffer.getShort();//短整型
			recordQueryVO.records.add(recordVO);
			Log.i(getClass().getName(), "AudioServer rec-query record "+i+" date:"+recordVO.date+" id:"+recordVO.id+" totalSN:"+recordVO.totalSN);
		}
		Log.i(getClass().getName(), "AudioServer rec-query date:"+recordQueryVO.date+" recordsNum:"+recordQueryVO.recordsNum);
		NoticeManager.sendNotice(new NetRecordNotice("RECORD_QUERY", recordQueryVO));
	}
	
	private void s_record_fetch(ByteBuffer byteBuffer){
		RecordFetchVO recordFetchVO = new RecordFetchVO();
		recordFetchVO.date = byteBuffer.getInt();
		recordFetchVO.id = byteBuffer.getInt();
		recordFetchVO.sn = byteBuffer.getShort();
		// After the 14-byte header of date, id, sn and size, exactly size bytes of sound data
		// follow. If fewer bytes remain, get throws BufferUnderflowException.
		recordFetchVO.size = byteBuffer.getInt();
		recordFetchVO.soundData = new byte[recordFetchVO.size];
		byteBuffer.get(recordFetchVO.soundData);
		Log.i(getClass().getName(), "AudioServer rec-fetch date:"+recordFetchVO.date+" id:"+recordFetchVO.id+" backSN:"+(int)recordFetchVO.sn+" soundDataSize:"+recordFetchVO.size+" soundData:"+recordFetchVO.soundData);
		NoticeManager.sendNotice(new NetRecordNotice("RECORD_FETCH", recordFetchVO));
	}
	
	private void s_record_del(ByteBuffer byteBuffer){
		RecordDelVO recordDelVO = new RecordDelVO();
		recordDelVO.date = byteBuffer.getInt();
		recordDelVO.id = byteBuffer.getInt();
		// Here the result byte comes last, after date and id, unlike the start reply where it
		// comes first.
		recordDelVO.result = byteBuffer.get();
		Log.i(getClass().getName(), "AudioServer del date:"+recordDelVO.date+" id:"+recordDelVO.id+" result:"+(int)recordDelVO.result);
		NoticeManager.sendNotice(new NetRecordNotice("RECORD_DEL", recordDelVO));
	}
}
