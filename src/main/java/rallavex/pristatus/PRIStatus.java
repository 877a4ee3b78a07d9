/*
 * Shows the channels of a board with two slots as an applet. doGet asks the server, through CGI
 * pages under the code base, how many channels each slot has and how many of them may be active.
 * getCurrentStat then fetches the channel mask of each present slot, a string of '0' and '1'
 * characters, and repaints. paint draws each slot as two rows of channel images, with even mask
 * positions on the first row and odd ones on the second, stores the corner of every image in four
 * Vectors and counts the active channels. mouseReleased hit-tests those corners to move the yellow
 * focus or to flip a channel and post the new mask; doGet must run before getCurrentStat, which
 * sizes the Vectors from doGet's row counts.
 */
package rallavex.pristatus;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

import rallavex.statsutil.ITimer;
import rallavex.statsutil.Timer;

/**
 * Registers itself as its own MouseListener in init, and start hands itself to a Timer together
 * with the poll interval.
 */
public class PRIStatus extends Applet implements ITimer,MouseListener {
	  // Variable declarations
	boolean m_bSlot1 = false;
	/**
	 * The two slot flags start false, and doGet is the only code that sets them, always to true,
	 * when a slot's count reply is something other than "00".
	 */
	boolean m_bSlot2 = false;
	/**
	 * Channel masks: character k is '1' when channel k+1 is active. A mask stays empty until the
	 * first reply arrives, and afterwards changes only through a non-"00" reply or a toggle in
	 * mouseReleased.
	 */
	String m_szChannel1 = "";
	String m_szChannel2 = "";
	/**
	 * Channel counts parsed by doGet. A count of 0 leaves the slot's row sizes at 0, so paint
	 * draws no images for that slot.
	 */
	int max_slot1_channels = 0;
	int max_slot2_channels = 0;
	/**
	 * Size applied by initComponents; the fixed text positions in paint, such as 175,315, fit
	 * inside it.
	 */
	int m_nWidth = 625; // default
	int m_nHeight = 350; // default

	/**
	 * Label overrides filled by setTagItem under the keys ACTIVECHAN, SLOT1, SLOT2,
	 * CHANNEL_NUMBER, CHANNEL_STATUS, ACTIVE and INACTIVE; paint falls back to its English default
	 * for each missing key.
	 */
	Hashtable m_tagLst = new Hashtable();
	boolean m_bInitTranslations = false;

	/**
	 * Images per row, set by doGet: L1 is the even-position row and L2 the odd-position row, and
	 * L1 takes the extra image when the count is odd.
	 */
	int max_img_per_S1L1 = 0;
	int max_img_per_S1L2 = 0;
	int max_img_per_S2L1 = 0;
	int max_img_per_S2L2 = 0;

	/**
	 * Connection fields shared by doGet and getCurrentStat; input always holds the most recently
	 * opened reply stream.
	 */
	URL url;
    URLConnection urlConn;
	DataOutputStream printout;
    DataInputStream input;

	// Default values;
	int mn_no_S1Active_channels = 0;
	/**
	 * Active counts are rebuilt on every paint and changed by mouseReleased. The max counts come
	 * from the server and cap how many channels a toggle may switch on.
	 */
	int mn_max_S1Active_channels = 0;
	int mn_no_S2Active_channels = 0;
	int mn_max_S2Active_channels = 0;

	/**
	 * Both images are loaded in init. Their widths set the spacing and the hit boxes, and getWidth
	 * returns -1 while an image is still loading.
	 */
	Image m_imgActive,m_imgInActive;

	/**
	 * Each Vector holds the top-left Point of every drawn image, indexed by image slot within its
	 * row. A null entry means the image has not been drawn since the last resize, and the hit
	 * tests skip it.
	 */
	Vector m_vec_S1_L1,m_vec_S1_L2,m_vec_S2_L1,m_vec_S2_L2;
	/**
	 * Focus values hold a mask index, not an image slot, and -1 means no focus. A release on a
	 * channel resets the other three to -1, so paint normally sees only one of them set.
	 */
	int mn_current_S1L1_Focus = -1;
	int mn_current_S1L2_Focus = -1;
	int mn_current_S2L1_Focus = -1;
	int mn_current_S2L2_Focus = -1;

	/**
	 * For first-row images this holds the mask index of the pressed image, and for second-row
	 * images the image slot; mouseReleased compares it the same way.
	 */
	int mn_CurrentlyPressed = 0;


	// Double Buffer
	Image m_imgBuffer;
	/**
	 * When true, getParameter(key, def) reads system properties instead of applet parameters.
	 */
	boolean m_boolIsStandalone = false;
	Timer m_classTimer;
	/**
	 * Interval handed to the Timer in start; POLLTIME replaces it in init.
	 */
	int m_nPollTime = 1000;

	///////////////////////////////////////////////////////////////////////////
	/// Function:getParameter()
	/// Returns:String
	/// Arguments: String key
	///				String defalt value
	/// Exception:None
	/// Notes:Get System parameter
	///////////////////////////////////////////////////////////////////////////
	public String getParameter(String key, String def) {
		// A standalone run reads system properties. Otherwise the applet parameter is used if
		// present, and def if not.
		return m_boolIsStandalone ? System.getProperty(key, def) :
		(getParameter(key) != null ? getParameter(key) : def);
	}

	///////////////////////////////////////////////////////////////////////////
	/// Function:getParameterInfo()
	/// Returns:String[][]
	/// Arguments: None
	/// Exception:None
	/// Notes: Get Parameter info
	///////////////////////////////////////////////////////////////////////////
	public String[][] getParameterInfo() 
	{
		// Each row gives a parameter name, its type and a description, in the form
		// Applet.getParameterInfo returns.
		String[][] info = {
			{"TYPE", "String", "PRIStatus"},
			{"POLLTIME", "int", "Polling time"},
			{"BGCOLOR", "hexadecimal RGB number", "Background color."},
			{"FGCOLOR", "hexadecimal RGB number", "Foreground color."},
		};
		return info;
	}

	///////////////////////////////////////////////////////////////////////////
	/// Function:getAppletInfo()
	/// Returns: String
	/// Arguments: None
	/// Exception:None
	/// Notes:Get Applet Info
	///////////////////////////////////////////////////////////////////////////
	public String getAppletInfo(){
		return "Applet Information";
	}

	///////////////////////////////////////////////////////////////////////////
	/// Function:init()
	/// Returns: void
	/// Arguments: None
	/// Exception:None
	/// Notes: Init the Applet
	///////////////////////////////////////////////////////////////////////////
	public void init(){
		try 
		{
			// Runs first so that the four Vectors exist before any paint or mouse event uses them.
			initComponents();
			
			// Set the Polling Time
			if ( this.getParameter("POLLTIME") != null )
				m_nPollTime = Integer.parseInt( getParameter("POLLTIME") );

			// Set the Background color
			if (this.getParameter("BGCOLOR") == null)
				setBackground(new Color(210,201,191));
			else
				setBackground(new Color(Integer.parseInt(this.getParameter("BGCOLOR"),16)));

			// Set the Foreground color
			if (this.getParameter("FGCOLOR") == null)
				setForeground(Color.black);
			else
				setForeground(new Color(Integer.parseInt(this.getParameter("FGCOLOR"),16)));
		}
		catch(Exception ex) 
		{
			// A parse failure lands here and skips the rest of the try. For example, POLLTIME
			// "abc" keeps the 1000 default and also leaves both colours unset, though the images
			// below still load.
			ex.printStackTrace();
		}

		// Both images are resolved against the code base; getImage returns at once and loading
		// happens later.
		m_imgActive  = getImage(getCodeBase(), "cpfill_sm0_gr.gif");
		m_imgInActive = getImage(getCodeBase(), "cpfill_sm0.gif");
		addMouseListener(this);
	}


	///////////////////////////////////////////////////////////////////////////
	/// Function:initComponents()
	/// Returns: void
	/// Arguments: None
	/// Exception:None, throws Exception
	/// Notes: Init the Component
	///////////////////////////////////////////////////////////////////////////
	public void initComponents() throws Exception {
		// Null layout with a fixed size, so paint places everything by absolute coordinates.
		setLocation(new Point(0, 0));
		setSize(new Dimension(m_nWidth,m_nHeight));
		setLayout(null);
		m_vec_S1_L1 = new Vector();
		// The row sizes are still 0 here because doGet has not run yet. getCurrentStat later
		// resizes each Vector to its real row count.
		m_vec_S1_L1.setSize(max_img_per_S1L1);
		m_vec_S1_L2 = new Vector();
		m_vec_S1_L2.setSize(max_img_per_S2L2);

		m_vec_S2_L1 = new Vector();
		m_vec_S2_L1.setSize(max_img_per_S2L1);
		m_vec_S2_L2 = new Vector();
		m_vec_S2_L2.setSize(max_img_per_S2L2);
		// Focus starts on mask position 0, so channel 1 of slot 1 is described in the status line
		// as soon as a mask arrives. doGet moves it to slot 2 when slot 1 has no channels.
		mn_current_S1L1_Focus = 0;
	}


	///////////////////////////////////////////////////////////////////////////
	/// Function:update()
	/// Returns: void
	/// Arguments: Graphics g
	/// Exception:None
	/// Notes:Update the Applet ( In this case, call paint )
	///////////////////////////////////////////////////////////////////////////
	public void update(Graphics g){ paint(g); }


	///////////////////////////////////////////////////////////////////////////
	/// Function: paint()
	/// Returns: void
	/// Arguments: Graphics g
	/// Exception:None
	/// Notes: Paint the Applet
	///////////////////////////////////////////////////////////////////////////
	public void paint(Graphics g){
		
		// Reset here so that the two row loops below can recount the active channels from the
		// masks during this paint.
		mn_no_S1Active_channels = 0;
		mn_no_S2Active_channels = 0;

		// The buffer is created once, at the size of the first paint; a later resize does not
		// recreate it.
		if (m_imgBuffer == null)
			m_imgBuffer = createImage(getSize().width,getSize().height);

		int x_pos = 10;
		int y_pos = 25;

		// Double Buffer
		Graphics g_Buffer = m_imgBuffer.getGraphics();// Off screen buffer
		// clearRect fills with the background colour, which wipes the previous frame before
		// anything is redrawn.
		g_Buffer.setClip(0,0,getSize().width,getSize().height);
		g_Buffer.clearRect(0,0,getSize().width,getSize().height);
		Color oldColor_Buffer = g_Buffer.getColor();

		Font oldFont = g_Buffer.getFont();
		Font newFontHead = new Font(oldFont.getName(),Font.BOLD,16);
		Font newFontSlot = new Font(oldFont.getName(),Font.BOLD,14);
		Font messageFont = new Font(oldFont.getName(),Font.BOLD,24);

		g_Buffer.setFont(newFontHead);

		String szLabel = "Active Channels :";
		// A label from setTagItem replaces the default heading.
		if (m_tagLst.get("ACTIVECHAN")!=null)
			szLabel = (String) m_tagLst.get("ACTIVECHAN");
		
		g_Buffer.drawString(szLabel,x_pos,y_pos);
		g_Buffer.setFont(oldFont);

		if (m_bSlot1)
		{
			// Slot 1 row 1 starts at x 95 with its text baseline at y 50; each image is drawn 15
			// px above the baseline.
			x_pos = 95;
			y_pos = 50;

			if (max_img_per_S1L1 > 0)
			{
				if (m_szChannel1.length()>0)
				{
					// The first row shows the even mask positions (0, 2, 4, …) and the second row
					// the odd ones, so nMaskIndex steps by two. i is the image slot within the row.
					// The label is nMaskIndex+1, so row one reads 1, 3, 5 and row two reads 2, 4, 6.
					for (int nMaskIndex=0,i=0;i<max_img_per_S1L1;i++)
					{
						// Reads the mask character at nMaskIndex, so the mask must be at least
						// max_slot1_channels long. With 23 channels, row 1 reads indices 0 to 22
						// and row 2 reads 1 to 21.
						if (m_szChannel1.substring(nMaskIndex,nMaskIndex+1).equalsIgnoreCase("1"))
						{
							// If Focus
							if ( mn_current_S1L1_Focus == nMaskIndex )
							{
								// Focus box: it starts 5 px left of the image and 18 px above the
								// baseline, and is 10 px wider and 6 px taller than the image. The
								// image itself starts at baseline-15, so the box extends 3 px past
								// it at the top and at the bottom.
								int x = x_pos-5;
								int y = y_pos-18;
								int width = m_imgActive.getWidth(this) + 10;
								int height = m_imgActive.getHeight(this) + 6;
								g_Buffer.setColor(Color.yellow);
								g_Buffer.fill3DRect(x,y,width,height,true);
								g_Buffer.setColor(oldColor_Buffer);
								g_Buffer.draw3DRect(x,y,width,height,true);
							}

							g_Buffer.drawImage(m_imgActive,x_pos,y_pos-15,this);
							// The channel number is mask index + 1, drawn 25 px below the baseline
							// at the image's midpoint minus 5; with a 20 px image the number sits
							// at x_pos+5.
							g_Buffer.drawString(String.valueOf(nMaskIndex+1),x_pos+(m_imgActive.getWidth(this)/2)-5,y_pos+25);
							// The stored corner is what mousePressed and mouseReleased test clicks
							// against.
							m_vec_S1_L1.setElementAt(new Point(x_pos,y_pos-15),i);
							// Next column: the image width plus a 10 px gap, so 20 px images step
							// 30 px apart.
							x_pos += m_imgActive.getWidth(this)+10;
							mn_no_S1Active_channels++;
						}
						else
						{
							// If Focus
							if ( mn_current_S1L1_Focus == nMaskIndex )
							{
								int x = x_pos-5;
								int y = y_pos-18;
								int width = m_imgActive.getWidth(this) + 10;
								int height = m_imgActive.getHeight(this) + 6;
								g_Buffer.setColor(Color.yellow);
								g_Buffer.fill3DRect(x,y,width,height,true);
								g_Buffer.setColor(oldColor_Buffer);
								g_Buffer.draw3DRect(x,y,width,height,true);
							}

							g_Buffer.drawImage(m_imgInActive,x_pos,y_pos-15,this);
							g_Buffer.drawString(String.valueOf(nMaskIndex+1),x_pos+(m_imgInActive.getWidth(this)/2)-5,y_pos+25);
							m_vec_S1_L1.setElementAt(new Point(x_pos,y_pos-15),i);
							x_pos += m_imgActive.getWidth(this)+10;
						}
						nMaskIndex++;
						nMaskIndex++;
					}

					// Display SLOT1 Status
					y_pos = y_pos+40;
					// The slot label goes 40 px below the row 1 baseline, between the two rows.
					g_Buffer.setFont(newFontSlot);
					szLabel = "SLOT 1 :";
					if (m_tagLst.get("SLOT1")!=null)
						szLabel = (String) m_tagLst.get("SLOT1");
					
					g_Buffer.drawString(szLabel,15,y_pos);
					g_Buffer.setFont(oldFont);

					// Second Row Image
					x_pos = 95;
					// The row 2 baseline is 25 px below the label: for slot 1 the baselines run
					// 50, label 90, then 115.
					y_pos = y_pos + 25;
					// Same drawing as row 1, but over the odd mask positions, and the image slot i
					// indexes m_vec_S1_L2.
					for (int i=0,nMaskIndex=1;i<max_img_per_S1L2;i++)
					{
						if (m_szChannel1.substring(nMaskIndex,nMaskIndex+1).equalsIgnoreCase("1"))
						{
							if (mn_current_S1L2_Focus == nMaskIndex)
							{
								int x = x_pos-5;
								int y = y_pos-18;
								int width = m_imgActive.getWidth(this) + 10;
								int height = m_imgActive.getHeight(this) + 6;
								g_Buffer.setColor(Color.yellow);
								g_Buffer.fill3DRect(x,y,width,height,true);
								g_Buffer.setColor(oldColor_Buffer);
								g_Buffer.draw3DRect(x,y,width,height,true);
							}

							g_Buffer.drawImage(m_imgActive,x_pos,y_pos-15,this);
							g_Buffer.drawString(String.valueOf(nMaskIndex+1),x_pos+(m_imgActive.getWidth(this)/2)-5,y_pos+25);
							m_vec_S1_L2.setElementAt(new Point(x_pos,y_pos-15),i);
							x_pos += m_imgActive.getWidth(this)+10;
							mn_no_S1Active_channels++;
						}
						else
						{
							if (mn_current_S1L2_Focus == nMaskIndex)
							{
								int x = x_pos-5;
								int y = y_pos-18;
								int width = m_imgActive.getWidth(this) + 10;
								int height = m_imgActive.getHeight(this) + 6;
								g_Buffer.setColor(Color.yellow);
								g_Buffer.fill3DRect(x,y,width,height,true);
								g_Buffer.setColor(oldColor_Buffer);
								g_Buffer.draw3DRect(x,y,width,height,true);
							}

							g_Buffer.drawImage(m_imgInActive,x_pos,y_pos-15,this);
							g_Buffer.drawString(String.valueOf(nMaskIndex+1),x_pos+(m_imgInActive.getWidth(this)/2)-5,y_pos+25);
							m_vec_S1_L2.setElementAt(new Point(x_pos,y_pos-15),i);
							x_pos += m_imgActive.getWidth(this)+10;
						}
						nMaskIndex++;
						nMaskIndex++;
					}
				}
			}
		}

		// Draw Slot Stuff
		if (m_bSlot2)
		{
			x_pos = 95;
			// Slot 2 begins 75 px below the current y. After slot 1 is drawn that is 115+75 = 190;
			// without slot 1, y is still 25, giving 100.
			y_pos = y_pos + 75;

			if (max_img_per_S2L1 > 0)
			{
				if (m_szChannel2.length()>0)
				{
					// Slot 2 row 1 covers the even mask positions of m_szChannel2, with the same
					// layout and counting as slot 1.
					for (int nMaskIndex=0,i=0;i<max_img_per_S2L1;i++)
					{
						if (m_szChannel2.substring(nMaskIndex,nMaskIndex+1).equalsIgnoreCase("1"))
						{
							// If Focus
							if ( mn_current_S2L1_Focus == nMaskIndex )
							{
								int x = x_pos-5;
								int y = y_pos-18;
								int width = m_imgActive.getWidth(this) + 10;
								int height = m_imgActive.getHeight(this) + 6;
								g_Buffer.setColor(Color.yellow);
								g_Buffer.fill3DRect(x,y,width,height,true);
								g_Buffer.setColor(oldColor_Buffer);
								g_Buffer.draw3DRect(x,y,width,height,true);
							}

							g_Buffer.drawImage(m_imgActive,x_pos,y_pos-15,this);
							g_Buffer.drawString(String.valueOf(nMaskIndex+1),x_pos+(m_imgActive.getWidth(this)/2)-5,y_pos+25);
							m_vec_S2_L1.setElementAt(new Point(x_pos,y_pos-15),i);
							x_pos += m_imgActive.getWidth(this)+10;
							mn_no_S2Active_channels++;
						}
						else
						{
							// If Focus
							if ( mn_current_S2L1_Focus == nMaskIndex )
							{
								int x = x_pos-5;
								int y = y_pos-18;
								int width = m_imgActive.getWidth(this) + 10;
								int height = m_imgActive.getHeight(this) + 6;
								g_Buffer.setColor(Color.yellow);
								g_Buffer.fill3DRect(x,y,width,height,true);
								g_Buffer.setColor(oldColor_Buffer);
								g_Buffer.draw3DRect(x,y,width,height,true);
							}

							g_Buffer.drawImage(m_imgInActive,x_pos,y_pos-15,this);
							g_Buffer.drawString(String.valueOf(nMaskIndex+1),x_pos+(m_imgInActive.getWidth(this)/2)-5,y_pos+25);
							m_vec_S2_L1.setElementAt(new Point(x_pos,y_pos-15),i);
							x_pos += m_imgActive.getWidth(this)+10;
						}
						nMaskIndex++;
						nMaskIndex++;
					}

					// Display SLOT2 Status
					y_pos = y_pos+40;
					g_Buffer.setFont(newFontSlot);

					szLabel = "SLOT 2 :";
					if (m_tagLst.get("SLOT2")!=null)
						szLabel = (String) m_tagLst.get("SLOT2");
					
					g_Buffer.drawString(szLabel,25,y_pos);
					g_Buffer.setFont(oldFont);

					// Second Row Image
					x_pos = 95;
					y_pos = y_pos + 25;
					// The odd mask positions of slot 2 start at nMaskIndex = 1 and step by two.
					for (int i=0, nMaskIndex=1;i<max_img_per_S2L2;i++)
					{
						if (m_szChannel2.substring(nMaskIndex,nMaskIndex+1).equalsIgnoreCase("1"))
						{
							if (mn_current_S2L2_Focus == nMaskIndex)
							{
								int x = x_pos-5;
								int y = y_pos-18;
								int width = m_imgActive.getWidth(this) + 10;
								int height = m_imgActive.getHeight(this) + 6;
								g_Buffer.setColor(Color.yellow);
								g_Buffer.fill3DRect(x,y,width,height,true);
								g_Buffer.setColor(oldColor_Buffer);
								g_Buffer.draw3DRect(x,y,width,height,true);
							}

							g_Buffer.drawImage(m_imgActive,x_pos,y_pos-15,this);
							g_Buffer.drawString(String.valueOf(nMaskIndex+1),x_pos+(m_imgActive.getWidth(this)/2)-5,y_pos+25);
							m_vec_S2_L2.setElementAt(new Point(x_pos,y_pos-15),i);
							x_pos += m_imgActive.getWidth(this)+10;
							mn_no_S2Active_channels++;
						}
						else
						{
							if (mn_current_S2L2_Focus == nMaskIndex)
							{
								int x = x_pos-5;
								int y = y_pos-18;
								int width = m_imgActive.getWidth(this) + 10;
								int height = m_imgActive.getHeight(this) + 6;
								g_Buffer.setColor(Color.yellow);
								g_Buffer.fill3DRect(x,y,width,height,true);
								g_Buffer.setColor(oldColor_Buffer);
								g_Buffer.draw3DRect(x,y,width,height,true);
							}

							g_Buffer.drawImage(m_imgInActive,x_pos,y_pos-15,this);
							g_Buffer.drawString(String.valueOf(nMaskIndex+1),x_pos+(m_imgInActive.getWidth(this)/2)-5,y_pos+25);
							m_vec_S2_L2.setElementAt(new Point(x_pos,y_pos-15),i);
							x_pos += m_imgActive.getWidth(this)+10;
						}
						nMaskIndex++;
						nMaskIndex++;
					}
				}
			}
		}

		// The slot font stays set for the status text below; the error branch changes it to the
		// larger message font.
		g_Buffer.setFont(newFontSlot);

		// Display ERROR
		if (!m_bSlot1 && !m_bSlot2)
		{
			// Shown when doGet found neither slot with channels, for example when every count
			// reply was "00" or the requests failed.
			g_Buffer.setFont(messageFont);
			g_Buffer.drawString("Please Contact Customer Service",125,200);
			g_Buffer.setFont(oldFont);
		}
		else
		{
			// The status area appears only once at least one mask has arrived.
			if ((m_szChannel1.length()>0) || (m_szChannel2.length()>0))
			{

				// Display Message
				String szChannelLabel = "Channel Number : ";
				if (m_tagLst.get("CHANNEL_NUMBER")!=null)
					szChannelLabel = (String) m_tagLst.get("CHANNEL_NUMBER");

				g_Buffer.drawString(szChannelLabel,175,315);

				String szStatusLabel = "Status : ";
				if (m_tagLst.get("CHANNEL_STATUS")!=null)
					szStatusLabel = (String) m_tagLst.get("CHANNEL_STATUS");

				g_Buffer.drawString(szStatusLabel,175,335);

				x_pos = 325;

				String szActive = "Active";
				String szInActive = "InActive";

				if (m_tagLst.get("ACTIVE")!=null)
				{
					szActive = (String) m_tagLst.get("ACTIVE");
				}

				if (m_tagLst.get("INACTIVE")!=null)
				{
					szInActive = (String) m_tagLst.get("INACTIVE");
				}


				// The first focus value that is not negative, checked in the order S1L1, S1L2,
				// S2L1, S2L2, picks the channel described. The text shows the mask index + 1 and
				// whether that mask character is '1'.
				if (mn_current_S1L1_Focus>=0 && m_szChannel1.length()>0)
				{
					g_Buffer.drawString(String.valueOf(mn_current_S1L1_Focus+1),x_pos,315);
					// Focus is on slot 1 only when slot 1 has channels (see doGet). Until its first
					// mask arrives, no channel is described.
					if (m_szChannel1.substring(mn_current_S1L1_Focus,mn_current_S1L1_Focus+1).equalsIgnoreCase("1"))
						g_Buffer.drawString(szActive,x_pos,335);
					else
						g_Buffer.drawString(szInActive,x_pos,335);
				}
				else if (mn_current_S1L2_Focus>=0)
				{
					g_Buffer.drawString(String.valueOf(mn_current_S1L2_Focus+1),x_pos,315);
					if (m_szChannel1.substring(mn_current_S1L2_Focus,mn_current_S1L2_Focus+1).equalsIgnoreCase("1"))
						g_Buffer.drawString(szActive,x_pos,335);
					else
						g_Buffer.drawString(szInActive,x_pos,335);
				}
				else if (mn_current_S2L1_Focus>=0)
				{
					// This is where the status line lands when slot 1 has no channels, since doGet
					// then sets the slot 2 row 1 focus to 0.
					g_Buffer.drawString(String.valueOf(mn_current_S2L1_Focus+1),x_pos,315);
					if (m_szChannel2.substring(mn_current_S2L1_Focus,mn_current_S2L1_Focus+1).equalsIgnoreCase("1"))
						g_Buffer.drawString(szActive,x_pos,335);
					else
						g_Buffer.drawString(szInActive,x_pos,335);
				}
				else if (mn_current_S2L2_Focus>=0)
				{
					g_Buffer.drawString(String.valueOf(mn_current_S2L2_Focus+1),x_pos,315);
					if (m_szChannel2.substring(mn_current_S2L2_Focus,mn_current_S2L2_Focus+1).equalsIgnoreCase("1"))
						g_Buffer.drawString(szActive,x_pos,335);
					else
						g_Buffer.drawString(szInActive,x_pos,335);
				}
			}
			
			// Reset the Font
			g_Buffer.setFont(oldFont);
		}

		// Paints any child components onto the buffer before the finished frame is copied to the
		// screen in one drawImage.
		super.paint(g_Buffer);

		// Double Buffer
		g.drawImage(m_imgBuffer,0,0,this);

		// Cleanup the Graphics
		g_Buffer.dispose();

	}

	///////////////////////////////////////////////////////////////////////////
	/// Function:start()
	/// Returns: void
	/// Arguments: None
	/// Exception:None
	/// Notes:Starts the Applet
	///////////////////////////////////////////////////////////////////////////
	public void start()
	{
		// Prime the Pump<g>
		doGet();

		// Start the Timer and Get It
		m_classTimer = new Timer( this, m_nPollTime );
		// Each start builds a new Timer on a new thread after a first doGet. stop halts only the
		// Timer from the most recent start.
		new Thread( m_classTimer ).start();

	}

	///////////////////////////////////////////////////////////////////////////
	/// Function:stop()
	/// Returns: void
	/// Arguments: None
	/// Exception:None
	/// Notes: Stops the Applet
	///////////////////////////////////////////////////////////////////////////
	public void stop()
	{
		// Stop the Timer
		m_classTimer.stop();
	}

	///////////////////////////////////////////////////////////////////////////
	/// Function:destroy()
	/// Returns: void
	/// Arguments: None
	/// Exception:None
	/// Notes: Destroys the Applet
	///////////////////////////////////////////////////////////////////////////
	public void destroy()
	{
		// Detaches input first, then frees the image data, empties the Vectors so that hit tests
		// find nothing, and drops the labels.
		removeMouseListener(this);
		
		m_imgActive.flush();
		m_imgInActive.flush();

		m_vec_S1_L1.removeAllElements();
		m_vec_S1_L2.removeAllElements();
		m_vec_S2_L1.removeAllElements();
		m_vec_S2_L2.removeAllElements();
		m_tagLst.clear();
	}


	///////////////////////////////////////////////////////////////////////////
	/// Function:doGet()
	/// Returns: void
	/// Arguments: None
	/// Exception:None
	/// Notes:Poll the Board for the channel counts of each slot
	///////////////////////////////////////////////////////////////////////////
	public void doGet()
	{
		// Sends up to four GET requests in a fixed order: the channel count of each slot, then the
		// maximum number of active channels for each slot that reported channels. Every reply is
		// parsed in the same way.
		String szValue = "";
		try
        {// Get the Total Channels for each Slot
			// The request URL is the applet's code base followed by the CGI path and the slot
			// number.
			StringBuffer URL1 = new StringBuffer().append(getCodeBase());
			URL1.append("/getSlotChannels.cgi?slot=1");
			
			url=new URL(URL1.toString());
            urlConn = url.openConnection();
            urlConn.setDoInput(true);
          
            input = new DataInputStream(urlConn.getInputStream());
            String str="";
			szValue = "";

            // Lines are joined with no separator, so the markers below are found even when the
            // reply spans several lines.
            while(null != (str = input.readLine()))
            {

                szValue = szValue + str;

            }	

			if (szValue.length()>0)
			{
				// The value is the text between the first " >" and "</BODY>", trimmed; for
				// example, a reply "x >24</BODY>" yields "24".
				int nStart = szValue.indexOf(" >");// String Offset
				int nEnd = szValue.indexOf("</BODY>");// String Offset

				if ( nEnd > nStart )
				{
					szValue = szValue.substring(nStart+2, nEnd);	
					szValue = szValue.trim();

					// "00" leaves the slot without channels. A reply that is not a number makes
					// parseInt throw, which skips every later request in this method.
					if (!szValue.equalsIgnoreCase("00"))
					{
						max_slot1_channels = Integer.parseInt(szValue);
						m_bSlot1 = true;
					}
				}
			}

            // Close the stream
            input.close();

			// Get the Total Channels for each Slot
			StringBuffer URL2 = new StringBuffer().append(getCodeBase());
			URL2.append("/getSlotChannels.cgi?slot=2");
			
			url=new URL(URL2.toString());
            urlConn=url.openConnection();
          
            input = new DataInputStream(urlConn.getInputStream());
            str="";
			szValue = "";

            while(null != (str = input.readLine()))
            {

                szValue = szValue + str;

            }	

			if (szValue.length()>0)
			{
				int nStart = szValue.indexOf(" >");// String Offset
				int nEnd = szValue.indexOf("</BODY>");// String Offset

				if ( nEnd > nStart )
				{
					szValue = szValue.substring(nStart+2, nEnd);	
					szValue = szValue.trim();

					if (!szValue.equalsIgnoreCase("00"))
					{
						max_slot2_channels = Integer.parseInt(szValue);
						m_bSlot2 = true;
					}
				}
			}

            // Close the stream
            input.close();

			// Limits are requested only for slots whose count arrived; a "00" reply keeps the
			// previous limit.
			if (m_bSlot1)
			{
				// Get the max active channels from the Device
				StringBuffer URL3 = new StringBuffer().append(getCodeBase());
				URL3.append("/getMaxActivePriChannels.cgi?slot=1");
				
				url=new URL(URL3.toString());
				urlConn = url.openConnection();
			  
				input = new DataInputStream(urlConn.getInputStream());
				str="";
				szValue = "";

				while(null != (str = input.readLine()))
				{
					szValue = szValue + str;

				}	

				if (szValue.length()>0)
				{
					int nStart = szValue.indexOf(" >");// String Offset
					int nEnd = szValue.indexOf("</BODY>");// String Offset

					if ( nEnd > nStart )
					{
						szValue = szValue.substring(nStart+2, nEnd);	
						szValue = szValue.trim();

						if (!szValue.equalsIgnoreCase("00"))
						{
							mn_max_S1Active_channels = Integer.parseInt(szValue);
						}
					}
				}

				// Close the stream
				input.close();
			}

			if (m_bSlot2)
			{
				// Get the max active channels from the Device
				StringBuffer URL4 = new StringBuffer().append(getCodeBase());
				URL4.append("/getMaxActivePriChannels.cgi?slot=2");
				
				url=new URL(URL4.toString());
				urlConn = url.openConnection();
			  
				input = new DataInputStream(urlConn.getInputStream());
				str="";
				szValue = "";

				while(null != (str = input.readLine()))
				{
					szValue = szValue + str;

				}	

				if (szValue.length()>0)
				{
					int nStart = szValue.indexOf(" >");// String Offset
					int nEnd = szValue.indexOf("</BODY>");// String Offset

					if ( nEnd > nStart )
					{
						szValue = szValue.substring(nStart+2, nEnd);	
						szValue = szValue.trim();

						if (!szValue.equalsIgnoreCase("00"))
						{
							mn_max_S2Active_channels = Integer.parseInt(szValue);
						}
					}
				}

				// Close the stream
				input.close();
			}

			
        }
        catch(Exception ex)
        {
			// Values parsed before a failure are kept, and the row sizing below still runs with
			// whatever counts exist.
			ex.printStackTrace();
        }
        finally
        {
			// An error above skips the close, so the stream is closed here as well.
			try { if (input != null) input.close(); } catch(Exception e) {}
        }

		// Find out how many Rows
		if ( max_slot1_channels > 0 )
		{
			// Splits channels between the two rows, rounding row 1 up: 23 channels gives 12 and
			// 11, and 24 gives 12 and 12.
			if (max_slot1_channels%2 > 0)
			{
				max_img_per_S1L1 = (max_slot1_channels/2)+1;
				max_img_per_S1L2 = (max_slot1_channels/2);
			}
			else
			{
				max_img_per_S1L1 = (max_slot1_channels/2);
				max_img_per_S1L2 = (max_slot1_channels/2);
			}

		}
		else
		{
			// Without channels in slot 1 (no card, or a count of 0) its mask stays empty, so the
			// first focus goes to channel 1 of slot 2 instead.
			mn_current_S1L1_Focus = -1;
			// Also covers a failed count request, since the count then stays 0.
			mn_current_S2L1_Focus = 0;
		}

		// Find out how many Rows
		if ( max_slot2_channels > 0 )
		{
			if (max_slot2_channels%2 >0)
			{
				max_img_per_S2L1 = (max_slot2_channels/2)+1;
				max_img_per_S2L2 = (max_slot2_channels/2);
			}
			else
			{
				max_img_per_S2L1 = (max_slot2_channels/2);
				max_img_per_S2L2 = (max_slot2_channels/2);
			}
		}
	}

	/**
	 * Resizes the four Vectors to the current row counts, fetches the mask of each present slot,
	 * and repaints even when a request failed.
	 */
	public void getCurrentStat()
	{
		// Init Vector for Next Time Time
		// Each vector is cleared and resized under its own lock, which paint's setElementAt also
		// takes, so paint never finds it emptied between the two calls.
		synchronized (m_vec_S1_L1)
		{
			// Emptying and resizing the Vector sets every entry to null, so clicks land nowhere
			// until paint stores new corners.
			m_vec_S1_L1.removeAllElements();
			m_vec_S1_L1.setSize(max_img_per_S1L1);
		}
		synchronized (m_vec_S1_L2)
		{
			m_vec_S1_L2.removeAllElements();
			m_vec_S1_L2.setSize(max_img_per_S1L2);
		}
		synchronized (m_vec_S2_L1)
		{
			m_vec_S2_L1.removeAllElements();
			m_vec_S2_L1.setSize(max_img_per_S2L1);
		}
		synchronized (m_vec_S2_L2)
		{
			m_vec_S2_L2.removeAllElements();
			m_vec_S2_L2.setSize(max_img_per_S2L2);
		}
		
		try
        {

			// Get the channel mask for each Slot
			if (m_bSlot1)
			{
				StringBuffer URL3 = new StringBuffer().append(getCodeBase());
				// The mask request is the same kind of GET as in doGet, and its reply is parsed in
				// the same way.
				URL3.append("/getPriChannelMask.cgi?slot=1");
				
				url=new URL(URL3.toString());
				urlConn = url.openConnection();
				urlConn.setDoInput(true);
			  
				input = new DataInputStream(urlConn.getInputStream());
				String str="";
				String szValue = "";

				while(null != (str = input.readLine()))
				{

					szValue = szValue + str;

				}	

				if (szValue.length()>0)
				{
					int nStart = szValue.indexOf(" >");// String Offset
					int nEnd = szValue.indexOf("</BODY>");// String Offset

					if ( nEnd > nStart )
					{
						szValue = szValue.substring(nStart+2, nEnd);	
						szValue = szValue.trim();

						// A "00" reply keeps the previous mask, including any toggles made since
						// the last fetch.
						if (!szValue.equalsIgnoreCase("00"))
						{
							m_szChannel1 = szValue;
						}
					}
				}

				// Close the stream
				input.close();
			}

			if (m_bSlot2)
			{
				// Get the channel mask for each Slot
				StringBuffer URL4 = new StringBuffer().append(getCodeBase());
				URL4.append("/getPriChannelMask.cgi?slot=2");
				
				url=new URL(URL4.toString());
				urlConn=url.openConnection();
			  
				input = new DataInputStream(urlConn.getInputStream());
				String str="";
				String szValue = "";

				while(null != (str = input.readLine()))
				{

					szValue = szValue + str;

				}	

				if (szValue.length()>0)
				{
					int nStart = szValue.indexOf(" >");// String Offset
					int nEnd = szValue.indexOf("</BODY>");// String Offset

					if ( nEnd > nStart )
					{
						szValue = szValue.substring(nStart+2, nEnd);	
						szValue = szValue.trim();

						if (!szValue.equalsIgnoreCase("00"))
						{
							m_szChannel2 = szValue;
						}
					}
				}

				// Close the stream
				input.close();
			}

		}
		catch(Exception ex)
        {
			ex.printStackTrace();
        }
        finally
        {
			// An error above skips the close, so the stream is closed here as well.
			try { if (input != null) input.close(); } catch(Exception e) {}
        }

		// Repaints so that the new masks appear and the active counts are recounted.
		repaint();
	}


	/**
	 * Records which image the press landed on, so that mouseReleased can require the release to
	 * hit the same image.
	 */
	public void mousePressed(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();

		int x_pos = 0;
		int y_pos = 0;
		int width = 0;
		int height = 0;

		if (m_bSlot1)
		{
			for (int i=0,nMaskIndex=0;i<m_vec_S1_L1.size();i++)
			{
				Point pt = (Point) m_vec_S1_L1.elementAt(i);
				if (pt != null)
				{
					x_pos = pt.x;
					y_pos = pt.y;
					width = m_imgActive.getWidth(this) + 10;
					// Hit box: starts at the stored corner, is 10 px wider than the image and
					// exactly as tall. A corner of (95,35) with a 20x20 image accepts x 95 to 124
					// and y 35 to 54.
					height = m_imgActive.getHeight(this);

					// Check Bounds
					if (x >= x_pos && x < (x_pos+width))
					{
						if (y >= y_pos && y < (y_pos+height))
						{
							// break leaves only this row's loop; the remaining rows are still
							// scanned and may overwrite the value.
							mn_CurrentlyPressed = nMaskIndex;
							break;
						}
					}
				}
				nMaskIndex++;
				nMaskIndex++;
			}


			for (int i=0,nMaskIndex=1;i<m_vec_S1_L2.size();i++)
			{
				Point pt = (Point) m_vec_S1_L2.elementAt(i);
				if (pt != null)
				{
					x_pos = pt.x;
					y_pos = pt.y;
					width = m_imgActive.getWidth(this) + 10;
					height = m_imgActive.getHeight(this);

					// Check Bounds
					if (x >= x_pos && x < (x_pos+width))
					{
						if (y >= y_pos && y < (y_pos+height))
						{
							// Second-row hits store the image slot i, not the mask index;
							// mouseReleased compares it with i for these rows.
							mn_CurrentlyPressed = i;
							break;
						}
					}
				}
				nMaskIndex++;
				nMaskIndex++;
			}
		}


		if (m_bSlot2)
		{
			for (int i=0,nMaskIndex=0;i<m_vec_S2_L1.size();i++)
			{
				Point pt = (Point) m_vec_S2_L1.elementAt(i);
				if (pt != null)
				{
					x_pos = pt.x;
					y_pos = pt.y;
					width = m_imgActive.getWidth(this) + 10;
					height = m_imgActive.getHeight(this);

					// Check Bounds
					if (x >= x_pos && x < (x_pos+width))
					{
						if (y >= y_pos && y < (y_pos+height))
						{
							mn_CurrentlyPressed = nMaskIndex;
							break;
						}
					}
				}
				nMaskIndex++;
				nMaskIndex++;
			}


			for (int i=0,nMaskIndex=1;i<m_vec_S2_L2.size();i++)
			{
				Point pt = (Point) m_vec_S2_L2.elementAt(i);
				if (pt != null)
				{
					x_pos = pt.x;
					y_pos = pt.y;
					width = m_imgActive.getWidth(this) + 10;
					height = m_imgActive.getHeight(this);

					// Check Bounds
					if (x >= x_pos && x < (x_pos+width))
					{
						if (y >= y_pos && y < (y_pos+height))
						{
							mn_CurrentlyPressed = i;
							break;
						}
					}
				}
				nMaskIndex++;
				nMaskIndex++;
			}
		}
	}

	/**
	 * For the image under the pointer, either moves focus to it or toggles the already focused
	 * channel, posts the new mask, clears the other focus values and repaints.
	 */
	public void mouseReleased(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();

		int x_pos = 0;
		int y_pos = 0;
		int width = 0;
		int height = 0;

		if (m_bSlot1)
		{
			for (int i=0,nMaskIndex=0;i<m_vec_S1_L1.size();i++)
			{
				Point pt = (Point) m_vec_S1_L1.elementAt(i);
				if (pt != null)
				{
					x_pos = pt.x;
					y_pos = pt.y;
					width = m_imgActive.getWidth(this) + 10;
					height = m_imgActive.getHeight(this);

					// Check Bounds
					if (x >= x_pos && x < (x_pos+width))
					{
						if (y >= y_pos && y < (y_pos+height))
						{
							// Set Focus
							if ( mn_current_S1L1_Focus != nMaskIndex && ( mn_CurrentlyPressed == nMaskIndex))
							{
								// The first release on a channel only moves focus to it. A second
								// release on the already-focused channel toggles it. In both cases
								// the press must have landed on the same image
								// (mn_CurrentlyPressed == nMaskIndex), so a drag from another image
								// changes nothing.
								mn_current_S1L1_Focus = nMaskIndex;
							}
							else
							{
								// Set/Reset Image
								if ( mn_current_S1L1_Focus == nMaskIndex && (mn_CurrentlyPressed == nMaskIndex))
								{
									// Forces Selection Change
									String AvailableChannelMask = m_szChannel1;
									// Rebuilds the mask as prefix + new character + suffix. For
									// example, mask "1010" with focus 2 ('1') becomes "10" + "0" +
									// "0" = "1000".
									m_szChannel1 = m_szChannel1.substring(0,mn_current_S1L1_Focus);
									if (AvailableChannelMask.substring(mn_current_S1L1_Focus,mn_current_S1L1_Focus+1).equalsIgnoreCase("1"))
									{
										mn_no_S1Active_channels--;
										m_szChannel1 = m_szChannel1 + "0";
									}
									else
									{
										// A channel is switched on only below the server's limit;
										// at the limit the '0' is kept, and the unchanged mask is
										// still posted.
										if (mn_no_S1Active_channels < mn_max_S1Active_channels)
										{
											mn_no_S1Active_channels++;
											m_szChannel1 = m_szChannel1 + "1";
										}
										else
											m_szChannel1 = m_szChannel1 + "0";
									}

									// The rest of the mask after the focused position is copied
									// unchanged, so its length stays the same.
									m_szChannel1 = m_szChannel1+AvailableChannelMask.substring(mn_current_S1L1_Focus+1,AvailableChannelMask.length());

									// Do Post
									doPost(m_szChannel1,"1");
								}
							}

							// Only one row keeps focus, so the status line in paint describes this
							// channel.
							if (mn_current_S1L1_Focus > -1)
							{	
								mn_current_S1L2_Focus = -1;
								mn_current_S2L1_Focus = -1;
								mn_current_S2L2_Focus = -1;
							}

							repaint();
							// Stops after the first hit in this row; later rows are still scanned.
							break;
						}
					}
				}
				nMaskIndex++;
				nMaskIndex++;
			}


			for (int i=0,nMaskIndex=1;i<m_vec_S1_L2.size();i++)
			{
				Point pt = (Point) m_vec_S1_L2.elementAt(i);
				if (pt != null)
				{
					x_pos = pt.x;
					y_pos = pt.y;
					width = m_imgActive.getWidth(this) + 10;
					height = m_imgActive.getHeight(this);

					// Check Bounds
					if (x >= x_pos && x < (x_pos+width))
					{
						if (y >= y_pos && y < (y_pos+height))
						{
							// Set Focus
							if ( mn_current_S1L2_Focus != nMaskIndex && ( mn_CurrentlyPressed == i))
								mn_current_S1L2_Focus = nMaskIndex;
							else
							{
								// Set/Reset Color
								if ( mn_current_S1L2_Focus == nMaskIndex && (mn_CurrentlyPressed == i))
								{
									// Forces Selection Change
									String AvailableChannelMask = m_szChannel1;
									// Same rebuild and cap as row 1. The press match here uses the
									// image slot i: the second image on row 2 has i 1 and mask
									// index 3.
									m_szChannel1 = m_szChannel1.substring(0,mn_current_S1L2_Focus);

									if (AvailableChannelMask.substring(mn_current_S1L2_Focus,mn_current_S1L2_Focus+1).equalsIgnoreCase("1"))
									{
										mn_no_S1Active_channels--;
										m_szChannel1 = m_szChannel1 + "0";
									}
									else
									{
										if (mn_no_S1Active_channels < mn_max_S1Active_channels)
										{
											mn_no_S1Active_channels++;
											m_szChannel1 = m_szChannel1 + "1";
										}
										else
											m_szChannel1 = m_szChannel1 + "0";
									}

									m_szChannel1 = m_szChannel1+AvailableChannelMask.substring(mn_current_S1L2_Focus+1,AvailableChannelMask.length());

									// Do Post
									doPost(m_szChannel1,"1");
								}
							}

							if (mn_current_S1L2_Focus > -1)
							{	
								mn_current_S1L1_Focus = -1;
								mn_current_S2L1_Focus = -1;
								mn_current_S2L2_Focus = -1;
							}

							repaint();
							break;
						}
					}
				}
				nMaskIndex++;
				nMaskIndex++;
			}
		}

		if (m_bSlot2)
		{
			for (int i=0,nMaskIndex=0;i<m_vec_S2_L1.size();i++)
			{
				Point pt = (Point) m_vec_S2_L1.elementAt(i);
				if (pt != null)
				{
					x_pos = pt.x;
					y_pos = pt.y;
					width = m_imgActive.getWidth(this) + 10;
					height = m_imgActive.getHeight(this);

					// Check Bounds
					if (x >= x_pos && x < (x_pos+width))
					{
						if (y >= y_pos && y < (y_pos+height))
						{
							// Set Focus
							if ( mn_current_S2L1_Focus != nMaskIndex && ( mn_CurrentlyPressed == nMaskIndex))
							{
								// First release on a different channel of slot 2 row 1: this only
								// moves focus to it.
								mn_current_S2L1_Focus = nMaskIndex;
							}
							else
							{
								// Set/Reset Image
								if ( mn_current_S2L1_Focus == nMaskIndex && (mn_CurrentlyPressed == nMaskIndex))
								{
									// Forces Selection Change
									String AvailableChannelMask = m_szChannel2;
									// Slot 2 rebuild, capped by mn_max_S2Active_channels and
									// posted with slot "2".
									m_szChannel2 = m_szChannel2.substring(0,mn_current_S2L1_Focus);
									if (AvailableChannelMask.substring(mn_current_S2L1_Focus,mn_current_S2L1_Focus+1).equalsIgnoreCase("1"))
									{
										mn_no_S2Active_channels--;
										m_szChannel2 = m_szChannel2 + "0";
									}
									else
									{
										if (mn_no_S2Active_channels < mn_max_S2Active_channels)
										{
											mn_no_S2Active_channels++;
											m_szChannel2 = m_szChannel2 + "1";
										}
										else
											m_szChannel2 = m_szChannel2 + "0";
									}

									m_szChannel2 = m_szChannel2+AvailableChannelMask.substring(mn_current_S2L1_Focus+1,AvailableChannelMask.length());

									// Do Post
									doPost(m_szChannel2,"2");
								}
							}

							if (mn_current_S2L1_Focus > -1)
							{	
								mn_current_S2L2_Focus = -1;
								mn_current_S1L1_Focus = -1;
								mn_current_S1L2_Focus = -1;
							}

							repaint();
							break;
						}
					}
				}
				nMaskIndex++;
				nMaskIndex++;
			}


			for (int i=0,nMaskIndex=1;i<m_vec_S2_L2.size();i++)
			{
				Point pt = (Point) m_vec_S2_L2.elementAt(i);
				if (pt != null)
				{
					x_pos = pt.x;
					y_pos = pt.y;
					width = m_imgActive.getWidth(this) + 10;
					height = m_imgActive.getHeight(this);

					// Check Bounds
					if (x >= x_pos && x < (x_pos+width))
					{
						if (y >= y_pos && y < (y_pos+height))
						{
							// Set Focus
							if ( mn_current_S2L2_Focus != nMaskIndex && ( mn_CurrentlyPressed == i))
								mn_current_S2L2_Focus = nMaskIndex;
							else
							{
								// Set/Reset Color
								if ( mn_current_S2L2_Focus == nMaskIndex && (mn_CurrentlyPressed == i))
								{
									// Forces Selection Change
									String AvailableChannelMask = m_szChannel2;
									// The slot 2 second-row toggle works like the others, matching
									// the press by image slot i.
									m_szChannel2 = m_szChannel2.substring(0,mn_current_S2L2_Focus);

									if (AvailableChannelMask.substring(mn_current_S2L2_Focus,mn_current_S2L2_Focus+1).equalsIgnoreCase("1"))
									{
										mn_no_S2Active_channels--;
										m_szChannel2 = m_szChannel2 + "0";
									}
									else
									{
										if (mn_no_S2Active_channels < mn_max_S2Active_channels)
										{
											mn_no_S2Active_channels++;
											m_szChannel2 = m_szChannel2 + "1";
										}
										else
											m_szChannel2 = m_szChannel2 + "0";
									}

									m_szChannel2 = m_szChannel2+AvailableChannelMask.substring(mn_current_S2L2_Focus+1,AvailableChannelMask.length());

									// Do Post
									doPost(m_szChannel2,"2");
								}
							}

							if (mn_current_S2L2_Focus > -1)
							{	
								mn_current_S2L1_Focus = -1;
								mn_current_S1L1_Focus = -1;
								mn_current_S1L2_Focus = -1;
							}

							repaint();
							break;
						}
					}
				}
				nMaskIndex++;
				nMaskIndex++;
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Pairs with a null name or value are ignored; a repeated name replaces the earlier value.
	 */
	public void setTagItem(String n, String d) {
		if(n == null || d == null)
			return;
		m_tagLst.put(n, d);
	}
	
	/**
	 * Posts the mask and slot number as a URL-encoded form and reads the reply to the end without
	 * using it. The local mask is not reread here; the next getCurrentStat replaces it with the
	 * server's copy.
	 */
	public void doPost(String availableChannelMask, String nSlot)
	{
		// The reply is read through a stream of its own, because the timer thread may be polling
		// through the input field at the same time.
		DataInputStream input = null;
		try
        {	// Set the Channel Mask
			StringBuffer URL1 = new StringBuffer().append(getCodeBase());
			URL1.append("/writechannelmask.cgi");

			URL url1 = new URL(URL1.toString());
			URLConnection conn = url1.openConnection();

			// Prepare to write to a POST connection.
			conn.setDoInput(true);
			// Output must be enabled before getOutputStream, and caching is off so that every
			// toggle reaches the server.
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			// Specify the content type.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			
			// Encode these as URLs.
			String szPostURL = "channelmask="+URLEncoder.encode(availableChannelMask);
			// For a slot 1 mask "1000" the body is "channelmask=1000&slot=1".
			szPostURL += "&slot="+URLEncoder.encode(nSlot);
			
			// Construct and write the URL query string.
			out.writeBytes(szPostURL);	

			// Flush and close the connection.
			out.flush();
			out.close();

			// Read the response
            input = new DataInputStream(conn.getInputStream());
            String str = "";
			// The loop only drains the reply, so that the request completes before the stream is
			// closed.
			while (null != ((str = input.readLine())))
            {

            }

			// Close the stream
			input.close();
		}
		catch(Exception ex)
        {
			ex.printStackTrace();
		}
		finally
		{
			// An error above skips the close, so the stream is closed here as well.
			try { if (input != null) input.close(); } catch(Exception e) {}
		}
	}
	/**
	 * Sets m_bInitTranslations to true; no other code in this class changes that flag.
	 */
	public void lastTagItem() { m_bInitTranslations = true; }

}
