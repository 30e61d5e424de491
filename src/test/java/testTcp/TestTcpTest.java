/*
 * Runs TestTcp.main against the local audio server, passes once the server has answered at least
 * one more challenge than before, then disconnects the client.
 */
package testTcp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AudioServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TestTcpTest {

	@Test
	public void challengeToTheAudioServerIsAnswered() throws Exception {
		StandIns.start("stubs");
		int before = AudioServer.challenges.get();
		TestTcp.main(new String[] { "127.0.0.1" });
		// Polls for up to 1 s.
		for (int i = 0; i < 50 && AudioServer.challenges.get() == before; i++) Thread.sleep(20);
		assertTrue(AudioServer.challenges.get() > before);
		TestTcp.tcp.disconnect();
	}
}
