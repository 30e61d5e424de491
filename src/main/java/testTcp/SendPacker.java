/*
 * Builds the login body in one static 1024-byte buffer: the ASCII username, a zero byte, then MD5
 * over the password's MD5 digest followed by the random bytes. Because the buffer is shared, calls
 * must not overlap.
 */
package testTcp;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SendPacker {
	private static ByteBuffer bb = ByteBuffer.allocate(1024);
	
	public static byte[] getLoginPack(String un, String pwd, byte[] random) {
		((Buffer) bb).clear();
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(pwd.getBytes());
			byte[] spwd = md.digest();
			md.reset();
			md.update(spwd);
			md.update(random);
			byte[] spr = md.digest();
			bb.put(un.getBytes(Charset.forName("ASCII")));
			// The zero byte ends the username, matching the username/NULL field of the login
			// message.
			bb.put((byte)0);
			bb.put(spr);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Only the bytes put above, not the whole 1024-byte buffer.
		byte[] arrayByte = new byte[bb.position()];
		((Buffer) bb).flip();
		bb.get(arrayByte);
		return arrayByte;
	}
}
