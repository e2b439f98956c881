import java.net.Socket;

/**
 * Tries one TCP connection as soon as it is constructed; done turns true when the attempt ends,
 * status only on success, and the socket is closed at once.
 */
public class TcpHelperThread extends Thread
{
	public boolean done = false;
	public boolean status = false;
  
	String hostIp;
	int    portNo;
	private   Socket sd;
	private int timeOut;
    public TcpHelperThread(String hostIp, int portNo, int timeOut)
	{
		// Must precede start(); a daemon thread does not keep the JVM alive.
		setDaemon(true);
		this.hostIp =hostIp;
		this.portNo = portNo;
		this.timeOut = timeOut;
		this.start();
	}
    public void run()
    {
		sd = null;
		try
		{
			sd = new Socket(hostIp, portNo);
			// This sets only the read timeout; the connect itself is not limited by timeOut.
			sd.setSoTimeout(timeOut);
		}
		catch(Exception ex)
		{
			done = true;
			cleanup();
			return;
		}
		done = true;
		if(sd != null)
		{
			status = true;
			cleanup();
		}
	}
	public void cleanup()
	{
		if(sd == null)
		{
			return;
		}
		try
		{
			sd.close();
		}
		catch(Exception e)
		{
		}
	}
}
