/*
 * Runs the real PRIStatus inside AppletHost against a Board HTTP server on loopback, then checks
 * the applet's fields, the pixels its paint draws, and the requests and masks the board recorded.
 * The board, host and applet fields are set per test by open and torn down by close after each
 * test. Reads of applet state, paints and mouse events go through onEventThread, so they take
 * turns with the applet's own event handling. Clicks need a prior paint, because they aim at the
 * points paint stores for each row. As the tests show, row 1 index i is channel 2i and row 2 index
 * i is channel 2i+1.
 */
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
import java.util.Arrays;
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
	/**
	 * Kept so a test can read received and change channels, caps or masks while the applet runs.
	 */
	Board board;
	AppletHost host;
	PRIStatus applet;

	// A 24-channel mask: head, then zeros.
	static String mask(String head)
	{
		// mask("1010") gives "1010" followed by 20 zeros; a head longer than 24 characters is cut
		// at 24.
		return (head + "000000000000000000000000").substring(0, 24);
	}

	// pollTime null leaves POLLTIME unset. Tests that click set it long, so that the first poll,
	// which the timer makes at once, is the only one, and no later poll clears the stored points.
	void open(String slot1, String slot2, String pollTime) throws Exception
	{
		// Set before the host is built, since the host's constructor runs init and start and its
		// getParameter reads system properties.
		if (pollTime != null)
			System.setProperty("POLLTIME", pollTime);
		// A test that built its own Board first passes null slots, which are then ignored.
		if (board == null)
			board = new Board(0, slot1, slot2);
		// Board port 0 lets the system pick a free port; the code base is a folder ending in
		// "/pri/".
		host = new AppletHost(new URL("http://127.0.0.1:" + board.getPort() + "/pri/"));
		applet = host.applet;
	}

	/**
	 * Also called mid-test to start over; the isActive check skips a host the test already closed.
	 */
	@After
	public void close()
	{
		if (host != null && host.isActive())
			host.close();
		if (board != null)
			board.stop();
		// System properties are JVM-wide and would otherwise leak into the next test.
		System.clearProperty("POLLTIME");
		System.clearProperty("BGCOLOR");
		System.clearProperty("FGCOLOR");
	}

	<T> T onEventThread(Callable<T> task) throws Exception
	{
		// A one-element array holds the result, because the lambda can only capture effectively
		// final locals.
		Object[] result = new Object[1];
		EventQueue.invokeAndWait(() -> {
			try { result[0] = task.call(); }
			catch (Exception ex) { throw new RuntimeException(ex); }
		});
		// Unchecked cast; the value is whatever the task returned, or null.
		return (T) result[0];
	}

	// Waits two seconds at the most.
	void await(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 2000;
		while (!onEventThread(condition))
		{
			// Checked before each sleep, so the test fails on the first check after the deadline.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	// Waits for the first poll's masks and the images, then paints once, so that the points are
	// stored where images of their full size are drawn, and returns what was painted.
	BufferedImage ready() throws Exception
	{
		// An absent slot counts as read; prepareImage returns true once the image is fully loaded.
		await(() -> (!applet.m_bSlot1 || applet.m_szChannel1.length() > 0)
			&& (!applet.m_bSlot2 || applet.m_szChannel2.length() > 0)
			&& applet.prepareImage(applet.m_imgActive, applet) && applet.prepareImage(applet.m_imgInActive, applet));
		return shot();
	}

	// What paint draws.
	BufferedImage shot() throws Exception
	{
		// 625 by 350 matches the preferred size the host gives the applet.
		BufferedImage shot = new BufferedImage(625, 350, BufferedImage.TYPE_INT_RGB);
		return onEventThread(() -> { applet.paint(shot.getGraphics()); return shot; });
	}

	// The point that paint stored for a row's i-th image; each poll clears them until the next
	// paint.
	Point at(Vector row, int i) throws Exception
	{
		await(() -> row.elementAt(i) != null);
		return (Point) row.elementAt(i);
	}

	// Whether the image drawn at that point is the green one.
	boolean green(BufferedImage shot, Vector row, int i) throws Exception
	{
		Point p = at(row, i);
		// Samples 10 pixels in from the stored corner; the colour counts as green when its green
		// part exceeds its red by more than 50.
		Color c = new Color(shot.getRGB(p.x + 10, p.y + 10));
		return c.getGreen() > c.getRed() + 50;
	}

	int posts()
	{
		int n = 0;
		// received is a CopyOnWriteArrayList, so this loop reads a snapshot while the server
		// thread adds lines.
		for (String line : board.received)
			if (line.startsWith("POST"))
				n++;
		return n;
	}

	// Press on one stored point, release on another, as the mouse does.
	void drag(Vector pressRow, int pressAt, Vector releaseRow, int releaseAt) throws Exception
	{
		// Press and release go in one event-thread task, so no other event runs between them.
		onEventThread(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, (Point) pressRow.elementAt(pressAt));
			return mouse(MouseEvent.MOUSE_RELEASED, (Point) releaseRow.elementAt(releaseAt));
		});
	}

	Object mouse(int id, Point p)
	{
		// The offset of 5 lands inside the image: one left-button click with no modifiers.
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
		// Slot 1 has 24 channels, a cap of 4 and channels 0 and 2 on.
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
		// Once slot 2 answered "00" to getSlotChannels, no other CGI is asked about slot 2.
		for (String line : board.received)
			assertFalse(line, line.contains("slot=2") && !line.contains("getSlotChannels"));
	}

	@Test
	public void aBoardWithSlot2AloneIsDrawnAndSwitched() throws Exception
	{
		open("00", "24:2:0110", "600000");
		BufferedImage shot = ready();

		// The mask is "0110": row 1 index 0 is channel 0 (off) and index 1 is channel 2 (on).
		assertFalse(green(shot, applet.m_vec_S2_L1, 0));
		assertTrue(green(shot, applet.m_vec_S2_L1, 1));
		assertEquals(0, applet.mn_current_S2L1_Focus);
		click(applet.m_vec_S2_L2, 0);
		click(applet.m_vec_S2_L2, 0);
		// Row 2 index 0 is channel 1; the second click switches it off, so "0110" becomes "001".
		assertEquals(mask("001"), board.masks[2]);
		close();

		// A slot 1 count of 0 is taken as no card, and a slot 1 mask not read yet stops no paint.
		board = new Board(0, "0:0", "24:2:01");
		open(null, null, "600000");
		await(() -> applet.m_szChannel2.length() > 0 && applet.prepareImage(applet.m_imgActive, applet));
		assertTrue(green(shot(), applet.m_vec_S2_L2, 0));
		assertEquals(0, applet.mn_current_S2L1_Focus);
		close();

		// Slot 1 has a card, but its mask is answered "00"; paint must still finish.
		board = new Board(0, "24:4", "24:2:01");
		board.masks[1] = "00";
		open(null, null, "600000");
		await(() -> applet.m_szChannel2.length() > 0);
		shot();
	}

	@Test
	public void startReadsItsParameters() throws Exception
	{
		System.setProperty("BGCOLOR", "ffffff");
		System.setProperty("FGCOLOR", "ff0000");
		open("24:4", "00", "250");

		assertEquals(250, applet.m_nPollTime);
		assertEquals(Color.white, applet.getBackground());
		assertEquals(Color.red, applet.getForeground());
	}

	@Test
	public void aBadBgColorIsCaughtAndTheAppletStillStartsAndPolls() throws Exception
	{
		System.setProperty("BGCOLOR", "not a colour");
		open("24:4:1", "00", null);

		await(() -> applet.m_szChannel1.equals(mask("1")));
		// One mouse listener shows that init and start ran past the bad colour.
		assertEquals(1, applet.getMouseListeners().length);
	}

	@Test
	public void anOddCountGivesRowOneTheExtraChannel() throws Exception
	{
		open("23:2", "24:2", "600000");

		// 23 channels split 12 for row 1 (even channels) and 11 for row 2 (odd).
		assertEquals(12, applet.max_img_per_S1L1);
		assertEquals(11, applet.max_img_per_S1L2);
		assertEquals(12, applet.max_img_per_S2L1);
		assertEquals(12, applet.max_img_per_S2L2);
	}

	@Test
	public void eachPollShowsTheMasksAtTheBoard() throws Exception
	{
		open("24:4:1", "24:4:01", "200");
		BufferedImage shot = ready();

		assertTrue(green(shot, applet.m_vec_S1_L1, 0));
		assertFalse(green(shot, applet.m_vec_S1_L1, 1));
		assertFalse(green(shot, applet.m_vec_S1_L2, 0));
		assertFalse(green(shot, applet.m_vec_S2_L1, 0));
		assertTrue(green(shot, applet.m_vec_S2_L2, 0));

		// With POLLTIME at 200 ms, a later poll picks up the board's new mask.
		board.masks[1] = mask("0001");
		await(() -> applet.m_szChannel1.equals(mask("0001")));
		shot = shot();
		assertFalse(green(shot, applet.m_vec_S1_L1, 0));
		assertTrue(green(shot, applet.m_vec_S1_L2, 1));
	}

	@Test
	public void withNoCardTheCustomerServiceMessageIsShown() throws Exception
	{
		open("00", "00", "600000");
		BufferedImage shot = ready();

		assertFalse(applet.m_bSlot1 || applet.m_bSlot2);
		int drawn = 0;
		// The region where the message is expected; more than 100 pixels off the background means
		// text was drawn.
		for (int x = 125; x < 560; x++)
			for (int y = 175; y < 205; y++)
				if (shot.getRGB(x, y) != applet.getBackground().getRGB())
					drawn++;
		assertTrue(drawn > 100);
	}

	@Test
	public void pressAndReleaseOnAChannelFocusesIt() throws Exception
	{
		open("24:4:1010", "00", "600000");
		ready();

		click(applet.m_vec_S1_L1, 2);
		// Row 1 index 2 is channel 4; focus holds the channel number, not the row index.
		assertEquals(4, applet.mn_current_S1L1_Focus);
		click(applet.m_vec_S1_L2, 1);
		assertEquals(3, applet.mn_current_S1L2_Focus);
		// Focusing in one row clears the other row's focus, to -1.
		assertEquals(-1, applet.mn_current_S1L1_Focus);
		assertEquals(0, posts());
		assertEquals(mask("1010"), board.masks[1]);
	}

	@Test
	public void aSecondClickSwitchesOnAndOffButNotPastTheCap() throws Exception
	{
		open("24:2:1", "00", "600000");
		ready();

		click(applet.m_vec_S1_L1, 1);
		click(applet.m_vec_S1_L1, 1);
		// Cap 2: channel 2 joins channel 0, so "1" becomes "101".
		assertEquals(mask("101"), board.masks[1]);

		// At the cap the channel stays off, and the mask is still posted.
		click(applet.m_vec_S1_L1, 2);
		click(applet.m_vec_S1_L1, 2);
		// One post from the switch at 335 and one from the refused switch at 340.
		assertEquals(2, posts());
		assertEquals(mask("101"), board.masks[1]);

		click(applet.m_vec_S1_L1, 0);
		click(applet.m_vec_S1_L1, 0);
		assertEquals(mask("001"), board.masks[1]);
	}

	@Test
	public void channelsAreSwitchedInSlot1RowTwoAndSlot2RowOne() throws Exception
	{
		open("24:2", "24:2", "600000");
		ready();

		click(applet.m_vec_S1_L2, 0);
		click(applet.m_vec_S1_L2, 0);
		click(applet.m_vec_S2_L1, 0);
		click(applet.m_vec_S2_L1, 0);
		// Slot 1 row 2 index 0 is channel 1, slot 2 row 1 index 0 is channel 0.
		assertEquals(mask("01"), board.masks[1]);
		assertEquals(mask("1"), board.masks[2]);
	}

	@Test
	public void storedTextsReplaceTheLabels() throws Exception
	{
		open("24:2:1", "24:2", "600000");
		BufferedImage before = ready();

		for (String key : new String[] {"ACTIVECHAN", "SLOT1", "SLOT2", "CHANNEL_NUMBER", "CHANNEL_STATUS", "ACTIVE"})
		{
			applet.setTagItem(key, "Übersetzt");
			BufferedImage after = shot();
			assertFalse(key, same(before, after));
			before = after;
		}

		// A null key or a null value is not stored, so six entries remain.
		applet.setTagItem(null, "Übersetzt");
		applet.setTagItem("INACTIVE", null);
		assertEquals(6, applet.m_tagLst.size());

		// Focus on an inactive channel shows the INACTIVE label.
		click(applet.m_vec_S1_L1, 1);
		before = shot();
		applet.setTagItem("INACTIVE", "Übersetzt");
		assertFalse(same(before, shot()));
	}

	static boolean same(BufferedImage a, BufferedImage b)
	{
		return Arrays.equals(a.getRGB(0, 0, 625, 350, null, 0, 625), b.getRGB(0, 0, 625, 350, null, 0, 625));
	}

	@Test
	public void leavingThePageStopsPollingAndClearsTheState() throws Exception
	{
		open("24:4:1", "00", "200");
		ready();
		applet.setTagItem("SLOT1", "Übersetzt");

		host.close();
		// Waits out more than one 200 ms period, so a poll under way can finish before requests
		// are counted.
		Thread.sleep(300);
		int requests = board.received.size();
		Thread.sleep(500);
		assertEquals(requests, board.received.size());
		assertEquals(0, applet.getMouseListeners().length);
		assertTrue(applet.m_vec_S1_L1.isEmpty() && applet.m_vec_S1_L2.isEmpty());
		assertTrue(applet.m_tagLst.isEmpty());
	}

	@Test
	public void theHostIsToldAboutTheApplet() throws Exception
	{
		open("24:4", "00", "250");

		// The two-argument getParameter gives the property when set, else the default.
		assertEquals("250", applet.getParameter("POLLTIME", "1000"));
		assertEquals("1000", applet.getParameter("NOSUCHPARAMETER", "1000"));
		assertEquals("POLLTIME", applet.getParameterInfo()[1][0]);
		assertEquals("Applet Information", applet.getAppletInfo());
	}

	// Rules and error paths.

	@Test
	public void aMaskReplyOf00KeepsTheLastMask() throws Exception
	{
		open("24:4:1", "00", "200");
		ready();

		board.masks[1] = "00";
		int requests = board.received.size();
		// Waits for two more requests, so a poll made after the change has had its answer.
		await(() -> board.received.size() >= requests + 2);
		assertEquals(mask("1"), applet.m_szChannel1);
	}

	@Test
	public void aCountThatIsNotANumberIsCaughtAndEndsTheLayoutRead() throws Exception
	{
		board = new Board(0, "24:4", "24:4");
		board.channels[1] = "twenty-four";
		open(null, null, "600000");

		assertFalse(applet.m_bSlot1 || applet.m_bSlot2);
		// Only the first getSlotChannels request is made; the bad count ends the layout read
		// before any other CGI.
		assertEquals(1, board.received.size());
	}

	@Test
	public void aDragFromAnotherChannelChangesNothing() throws Exception
	{
		open("24:4:1", "00", "600000");
		ready();

		// Neither onto the focused channel nor off it.
		drag(applet.m_vec_S1_L1, 1, applet.m_vec_S1_L1, 0);
		drag(applet.m_vec_S1_L1, 0, applet.m_vec_S1_L1, 1);
		assertEquals(0, applet.mn_current_S1L1_Focus);
		assertEquals(0, posts());
	}
}
