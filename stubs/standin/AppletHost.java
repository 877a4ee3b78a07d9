/*
 * Stand-in for the browser's applet host (its Java plug-in), which cannot be had here. It is not
 * a browser: it is a Frame that creates the real PRIStatus, hands it its code base, parameters
 * and images as its AppletStub and AppletContext, passes each NAME=TEXT argument to setTagItem
 * and then calls lastTagItem (the page script's part), and calls init, start, stop and destroy
 * as a browser does. Closing the window calls stop and destroy.
 *
 *   java -cp target/classes [-DPOLLTIME=2000 -DBGCOLOR=ffffff -DFGCOLOR=000000] \
 *       stubs/standin/AppletHost.java http://127.0.0.1:8089/pri/ [NAME=TEXT ...]
 *
 * The applet's parameters are read from system properties.
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import rallavex.pristatus.PRIStatus;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext
{
	public final PRIStatus applet = new PRIStatus();
	public final Frame frame = new Frame("PRIStatus");
	final URL m_codeBase;
	boolean m_bActive = false;

	public AppletHost(URL codeBase, String... tags)
	{
		m_codeBase = codeBase;
		applet.setStub(this);
		applet.init();
		for (String szTag : tags)
		{
			int nEq = szTag.indexOf('=');
			applet.setTagItem(szTag.substring(0, nEq), szTag.substring(nEq + 1));
		}
		applet.lastTagItem();

		applet.setPreferredSize(new Dimension(625, 350));
		frame.add(applet);
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { close(); }
		});
		frame.setVisible(true);

		m_bActive = true;
		applet.start();
	}

	// What the browser does when the page is left.
	public void close()
	{
		m_bActive = false;
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	// AppletStub
	public boolean isActive() { return m_bActive; }
	public URL getDocumentBase() { return m_codeBase; }
	public URL getCodeBase() { return m_codeBase; }
	public String getParameter(String name) { return System.getProperty(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	// AppletContext
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.<Applet>singletonList(applet)); }
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	public void showStatus(String status) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }

	public static void main(String[] args) throws Exception
	{
		new AppletHost(new URL(args[0]), Arrays.copyOfRange(args, 1, args.length));
	}
}
