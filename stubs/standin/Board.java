/*
 * Stand-in for the PRI board's web server, which cannot be had here. It is not the board: it is
 * a plain HTTP server on the JDK's com.sun.net.httpserver that holds each slot's state and
 * answers the four CGIs that PRIStatus asks, and serves the applet's images from web/.
 *
 *   java stubs/standin/Board.java PORT SLOT1 SLOT2
 *
 * Each slot is 00 (no card) or CHANNELS:CAP[:MASK], the mask padded with 0 up to CHANNELS; for
 * example "java stubs/standin/Board.java 8089 24:4:1010 00". The applet's code base is then
 * http://127.0.0.1:8089/pri/ (a folder: the JDK server refuses a path that starts with "//").
 * Each request is printed as it arrives.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Board
{
	// What each CGI answers for slot 1 and slot 2 (index 0 is unused); "00" for no card.
	public final String[] channels = {null, "00", "00"};
	public final String[] caps = {null, "00", "00"};
	public final String[] masks = {null, "00", "00"};
	// Every request received, as "GET /pri//getPriChannelMask.cgi?slot=1" or
	// "POST /pri//writechannelmask.cgi channelmask=1010&slot=1".
	public final List<String> received = new CopyOnWriteArrayList<String>();
	final HttpServer m_server;

	public Board(int nPort, String szSlot1, String szSlot2) throws IOException
	{
		setSlot(1, szSlot1);
		setSlot(2, szSlot2);
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
		m_server.createContext("/", this::answer);
		m_server.start();
	}

	public int getPort() { return m_server.getAddress().getPort(); }

	public void stop() { m_server.stop(0); }

	void setSlot(int nSlot, String szSpec)
	{
		String[] part = szSpec.split(":");
		if (part.length < 2)
			return;
		channels[nSlot] = part[0];
		caps[nSlot] = part[1];
		StringBuilder mask = new StringBuilder(part.length > 2 ? part[2] : "");
		while (mask.length() < Integer.parseInt(part[0]))
			mask.append('0');
		masks[nSlot] = mask.toString();
	}

	synchronized void answer(HttpExchange exchange) throws IOException
	{
		String szPath = exchange.getRequestURI().getPath();
		String szName = szPath.substring(szPath.lastIndexOf('/') + 1);
		String szLine = exchange.getRequestMethod() + " " + exchange.getRequestURI();
		String szForm = exchange.getRequestURI().getRawQuery();
		if (exchange.getRequestMethod().equals("POST"))
		{
			szForm = new String(readAll(exchange.getRequestBody()), "UTF-8");
			szLine += " " + szForm;
		}
		received.add(szLine);
		System.out.println(szLine);

		Map<String, String> form = fields(szForm);
		int nSlot = "2".equals(form.get("slot")) ? 2 : 1;
		String szValue = null;
		if (szName.equals("getSlotChannels.cgi"))
			szValue = channels[nSlot];
		else if (szName.equals("getMaxActivePriChannels.cgi"))
			szValue = caps[nSlot];
		else if (szName.equals("getPriChannelMask.cgi"))
			szValue = masks[nSlot];
		else if (szName.equals("writechannelmask.cgi"))
			szValue = masks[nSlot] = form.get("channelmask");

		byte[] reply;
		File file = new File("web", szName);
		if (szValue != null)
			reply = ("<HTML><BODY >" + szValue + "</BODY></HTML>").getBytes("UTF-8");
		else if (!szName.isEmpty() && file.isFile())
			reply = Files.readAllBytes(file.toPath());
		else
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	static Map<String, String> fields(String szForm) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		if (szForm != null)
			for (String szField : szForm.split("&"))
			{
				int nEq = szField.indexOf('=');
				if (nEq > 0)
					form.put(szField.substring(0, nEq), URLDecoder.decode(szField.substring(nEq + 1), "UTF-8"));
			}
		return form;
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException
	{
		Board board = new Board(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Board stand-in: code base http://127.0.0.1:" + board.getPort() + "/pri/");
	}
}
