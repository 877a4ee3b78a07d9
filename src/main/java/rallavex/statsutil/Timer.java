package rallavex.statsutil;

///////////////////////////////////////////////////////////////////////////
/// Class:Timer
/// Notes: Run on a thread of its own, it calls the client's getCurrentStat
///			at once and then once every period (ms), until stop is called.
///////////////////////////////////////////////////////////////////////////
public class Timer implements Runnable {
	ITimer m_client;
	int m_nPeriod;
	boolean m_bRunning = true;

	public Timer(ITimer client, int nPeriod)
	{
		m_client = client;
		m_nPeriod = nPeriod;
	}

	public void run()
	{
		try
		{
			while (isRunning())
			{
				m_client.getCurrentStat();

				// stop wakes this wait, so the thread ends without waiting out the period.
				synchronized (this)
				{
					if (m_bRunning)
						wait(m_nPeriod);
				}
			}
		}
		catch(InterruptedException ex)
		{
		}
	}

	///////////////////////////////////////////////////////////////////////////
	/// Function:stop()
	/// Notes: Ends the polling: a poll already under way is let finish, and
	///			then the thread ends.
	///////////////////////////////////////////////////////////////////////////
	public synchronized void stop()
	{
		m_bRunning = false;
		notifyAll();
	}

	synchronized boolean isRunning() { return m_bRunning; }
}
