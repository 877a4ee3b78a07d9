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

	// Waits for the first poll's masks and the images, then paints once, so that the points are
	// stored where images of their full size are drawn.
	void ready() throws Exception
	{
		await(() -> (!applet.m_bSlot1 || applet.m_szChannel1.length() > 0)
			&& (!applet.m_bSlot2 || applet.m_szChannel2.length() > 0)
			&& applet.prepareImage(applet.m_imgActive, applet) && applet.prepareImage(applet.m_imgInActive, applet));
		shot();
	}

	// What paint draws.
	BufferedImage shot() throws Exception
	{
		BufferedImage shot = new BufferedImage(625, 350, BufferedImage.TYPE_INT_RGB);
		return onEventThread(() -> { applet.paint(shot.getGraphics()); return shot; });
	}

	// Whether the image drawn at a row's i-th stored point is the green one.
	boolean green(BufferedImage shot, Vector row, int i)
	{
		Point p = (Point) row.elementAt(i);
		Color c = new Color(shot.getRGB(p.x + 10, p.y + 10));
		return c.getGreen() > c.getRed() + 50;
	}

	// Press on one stored point, release on another, as the mouse does.
	void drag(Vector pressRow, int pressAt, Vector releaseRow, int releaseAt) throws Exception
	{
		onEventThread(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, (Point) pressRow.elementAt(pressAt));
			return mouse(MouseEvent.MOUSE_RELEASED, (Point) releaseRow.elementAt(releaseAt));
		});
	}

	Object mouse(int id, Point p)
	{
		applet.dispatchEvent(new MouseEvent(applet, id, System.currentTimeMillis(), 0, p.x + 5, p.y + 5, 1, false, MouseEvent.BUTTON1));
		return null;
	}

	void click(Vector row, int at) throws Exception
	{
		drag(row, at, row, at);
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

	@Test
	public void aBoardWithSlot2AloneIsDrawnAndSwitched() throws Exception
	{
		open("00", "24:2:0110", "600000");
		ready();

		BufferedImage shot = shot();
		assertFalse(green(shot, applet.m_vec_S2_L1, 0));
		assertTrue(green(shot, applet.m_vec_S2_L1, 1));
		assertEquals(0, applet.mn_current_S2L1_Focus);
		click(applet.m_vec_S2_L2, 0);
		click(applet.m_vec_S2_L2, 0);
		assertEquals(mask("001"), board.masks[2]);
	}
}
