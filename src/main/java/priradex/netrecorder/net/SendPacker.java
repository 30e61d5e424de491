/*
 * Builds request bodies in one shared 1024-byte buffer. Each synchronized method clears it and
 * marks position 0, writes its fields big-endian, then copies the written bytes out into a fresh
 * array, so callers never hold the buffer itself.
 */
package priradex.netrecorder.net;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SendPacker{
	private static ByteBuffer bb = ByteBuffer.allocate(1024);
	
	public static synchronized byte[] getLoginPack(String un, String pwd, byte[] random){
		//重置byteBuffer
		((Buffer) bb).clear();
		((Buffer) bb).mark();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");		

			byte[] spwd = pwd.getBytes("ISO-8859-1");
			md.reset();
			md.update(spwd);
			md.update(random);
			// The 16-byte MD5 of the password bytes followed by the server's random challenge, so
			// the plain password never goes into the packet.
			byte[] spr = md.digest();

			// The username uses the platform default charset and ends with a zero byte, so a
			// three-byte name gives 3 + 1 + 16 = 20 bytes. Both exceptions can only occur before
			// any put, so on failure an empty array is returned.
			bb.put(un.getBytes());
			bb.put((byte)0);
			bb.put(spr);			

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		int index = bb.position();		
		byte[] arrayByte = new byte[index];
		((Buffer) bb).reset();
		bb.get(arrayByte, 0, index);
		return arrayByte;
	}
	
	public static synchronized byte[] getQueryPack(int date){
		//重置byteBuffer
		((Buffer) bb).clear();
		((Buffer) bb).mark();
		bb.putInt(date);
		//获得bb数据，存入byte[] arrayByte
		int index = bb.position();		
		byte[] arrayByte = new byte[index];
		((Buffer) bb).reset();
		bb.get(arrayByte, 0, index);
		return arrayByte;
	}
	
	public static synchronized byte[] getQueryAllPack(int startdate, int enddate){
		//重置byteBuffer
		((Buffer) bb).clear();
		((Buffer) bb).mark();
		bb.putInt(startdate);
		bb.putInt(enddate);
		int index = bb.position();		
		byte[] arrayByte = new byte[index];
		((Buffer) bb).reset();
		bb.get(arrayByte, 0, index);
		return arrayByte;
	}
	
	public static synchronized byte[] getFetchPack(int date, int id, short sn){
		//重置byteBuffer
		((Buffer) bb).clear();
		((Buffer) bb).mark();
		bb.putInt(date);
		bb.putInt(id);
		// Layout is date(4), id(4), sn(2), ten bytes in all.
		bb.putShort(sn);
		//获得bb数据，存入byte[] arrayByte
		int index = bb.position();
		byte[] arrayByte = new byte[index];
		((Buffer) bb).reset();
		bb.get(arrayByte, 0, index);
		return arrayByte;
	}
	
	public static synchronized byte[] getDelPack(int date, int id){
		//重置byteBuffer
		((Buffer) bb).clear();
		((Buffer) bb).mark();
		bb.putInt(date);
		bb.putInt(id);
		//获得bb数据，存入byte[] arrayByte
		int index = bb.position();
		byte[] arrayByte = new byte[index];
		((Buffer) bb).reset();
		bb.get(arrayByte, 0, index);
		return arrayByte;
	}
}
