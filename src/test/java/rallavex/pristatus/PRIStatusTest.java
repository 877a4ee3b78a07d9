package rallavex.pristatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import standin.AppletHost;
import standin.Board;

// Each test opens the real PRIStatus in the applet host stand-in, against a board stand-in on a
// free port of 127.0.0.1.
public class PRIStatusTest
{
	Board board;
	AppletHost host;
	PRIStatus applet;

	// A 24-channel mask: head, then zeros.
	static String mask(String head)
	{
		return (head + "000000000000000000000000").substring(0, 24);
	}

	// pollTime null leaves POLLTIME unset. Tests that click set it long, so that the first poll,
	// which the timer makes at once, is the only one, and no later poll clears the stored points.
	void open(String slot1, String slot2, String pollTime) throws Exception
	{
		if (pollTime != null)
			System.setProperty("POLLTIME", pollTime);
		if (board == null)
			board = new Board(0, slot1, slot2);
		host = new AppletHost(new URL("http://127.0.0.1:" + board.getPort() + "/pri/"));
		applet = host.applet;
	}

	@After
	public void close()
	{
		if (host != null && host.isActive())
			host.close();
		if (board != null)
			board.stop();
		System.clearProperty("POLLTIME");
		System.clearProperty("BGCOLOR");
		System.clearProperty("FGCOLOR");
	}

	<T> T onEventThread(Callable<T> task) throws Exception
	{
		Object[] result = new Object[1];
		EventQueue.invokeAndWait(() -> {
			try { result[0] = task.call(); }
			catch (Exception ex) { throw new RuntimeException(ex); }
		});
		return (T) result[0];
	}

	// Waits two seconds at the most.
	void await(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 2000;
		while (!onEventThread(condition))
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void startReadsTheBoardWithDefaultParameters() throws Exception
	{
		open("24:4:1010", "00", null);
		await(() -> applet.m_szChannel1.equals(mask("1010")));

		assertEquals(1000, applet.m_nPollTime);
		assertEquals(new Color(210, 201, 191), applet.getBackground());
		assertEquals(Color.black, applet.getForeground());
		assertTrue(applet.m_bSlot1);
		assertEquals(24, applet.max_slot1_channels);
		assertEquals(4, applet.mn_max_S1Active_channels);
		assertEquals(0, applet.mn_current_S1L1_Focus);
		// Slot 2 answered "00": it is skipped from then on.
		assertFalse(applet.m_bSlot2);
		for (String line : board.received)
			assertFalse(line, line.contains("slot=2") && !line.contains("getSlotChannels"));
	}
}
