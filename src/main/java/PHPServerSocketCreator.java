/*
 * Runs one listening server socket for connecting profiler clients and keeps their sockets, plus
 * per-service settings and per-profile descriptor thresholds that are sent to those clients.
 * getInstance() gives the single shared object. createServerSocket() reads the port, backlog and
 * timeout from the agent's eg_PHPBtm.ini, opens the socket and starts run() on a new thread. run()
 * accepts clients in a loop, wraps each one in a PHPChildThread keyed "eGDrones_<n>", records its
 * socket and passes it the settings table; on any failure it closes the listener and reopens it
 * unless restartServer was turned off. assignToAvailableThread() and removeConnection() spread
 * child threads over at most processThreadLimit PHPProcessThreads and retire the ones no child
 * still maps to.
 */
import com.eg.EgInstallInfo;
import com.eg.EgConfigInfo;
import com.eg.EgDateInfo;
import com.eg.IniFile;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

//This class will create the Agent Server Socket and assigns incomming client sockets to unused processthreads.
public class PHPServerSocketCreator extends Thread
{
	//local objects	
	private static PHPServerSocketCreator instance = null;
	/**
	 * Static, but the constructor assigns a new empty Hashtable, so after removeInstance() and
	 * getInstance() every stored service setting is gone.
	 */
	private static Hashtable settingsHash;
	/**
	 * Keys are "eGDrones_<n>". The count carries on across restarts of run(), so new clients
	 * do not replace the entries stored for clients that are still connected.
	 */
	private static Hashtable childThreadObjHash = new Hashtable();
	private static int nextClientCount = 1;
	/**
	 * Maps a child thread name to the PHPProcessThread serving it; updateProcessThdList treats any
	 * process thread absent from its values as idle.
	 */
	private Hashtable threadMap = new Hashtable();
	private ServerSocket listener;
	/**
	 * Read by run() after the accept loop fails; closeServerSocket(false) sets it to false so
	 * closing the listener does not trigger a reopen.
	 */
	private boolean restartServer = true;
	private Thread thread;	 
 
	/**
	 * Every accepted socket, added by setConnection and dropped by removeConnection; broadcast and
	 * closeServerSocket walk it, and its size picks the fallback process thread in
	 * assignToAvailableThread.
	 */
	private Vector clientSocketLister;
	/**
	 * Each profile maps to a String (from the String overload) or a Hashtable of descriptor
	 * thresholds (from the Hashtable overload).
	 */
	private Hashtable descriptorThresholdsHash;
	/**
	 * Built with new String so these lock objects are distinct from any interned literal; sync
	 * guards instance creation and syncString guards processThreadList changes.
	 */
	private static String sync = new String("sync");
	private static String syncString = new String("PhpBtm"); 
	private Vector processThreadList = new Vector();
 
	/**
	 * Once processThreadList holds this many threads, new children reuse a dead, done or
	 * round-robin chosen slot instead of adding a thread.
	 */
	private int processThreadLimit = 50;
 
	/**
	 * Only increases, so each process thread gets a distinct "eG_ProcessThd_<n>" name even when it
	 * replaces one in the same slot.
	 */
	private int processThreadCount = 1;

	private PHPServerSocketCreator(){
		listener = null;
		settingsHash = new Hashtable();
		descriptorThresholdsHash = new Hashtable();
		clientSocketLister = new Vector();
	}

	/**
	 * Checks instance twice, outside and inside the lock, so concurrent first callers build only
	 * one object in the common case and later callers skip the lock.
	 */
	public static PHPServerSocketCreator getInstance()
	{
		if (instance == null)
		{
			synchronized(sync)
			{
				if (instance == null)
				{
					instance = new PHPServerSocketCreator();
				}
			}
		}

		return instance;  
	}
 

	/**
	 * Only drops the reference; the listener and the run() thread keep going, and the next
	 * getInstance() builds a new object with an empty settings table.
	 */
	public static void removeInstance(){
		instance=null;
	}
  

	// Creating Settings object for each service and putting that into hash , so that each service can store their Settings object and can be retrived whenever needed..
	public void setSettingsInformation(String serviceName, PHPSettings settingObj)
	{
		// A null name is ignored; a repeated name replaces its earlier settings, and Hashtable.put
		// throws NullPointerException if settingObj is null.
		if(serviceName == null){
			return;
		}
		PHPServerSocketCreator.settingsHash.put(serviceName,settingObj);

	}

    // Retreving PhpSettings information from the hash based on service name and if returned settings object will be checked for null by client 
	public PHPSettings getSettingsInformation(String serviceName){
  
		// Null, empty or unknown names all yield null.
		PHPSettings settingObj = null;
		if((serviceName !=null) && (serviceName.length()> 0) )
		{
			settingObj = (PHPSettings)PHPServerSocketCreator.settingsHash.get(serviceName);
		}
		return settingObj;
	}
  

	// it will return the settingObj list for all services..
	public Hashtable getAllSettings()
	{
		// Returns the live shared table, not a copy; run() hands this same table to every newly
		// accepted child.
		return PHPServerSocketCreator.settingsHash;
	}
  

	// Creating the server socket by reading the settings from config file.. 
	public boolean createServerSocket(){

		if(PHPTransTest.debugFlag >= 3) { 
			System.out.println("[PHPServerSocketCreator] createServerSocket() called"); 
		} 

		boolean retVal = true; // state to be returned for this method


		try{

			// Defaults used whenever a key is missing or not an integer: a missing PORT gives
			// null, trim() throws, the catch sets 14002.
			int serverPort = 14002;
			int backLog = 10;
			int timeOut = 0;
			
			String tmpPort = null;
			String tmpBacklog = null;
			String tmpTimeOut = null;
 
			String agentConfigFileName = EgInstallInfo.getInstallDir()+"/agent/config/eg_PHPBtm.ini";
  
			IniFile iniFileObj = new IniFile(agentConfigFileName, false);	// 'false' says that it is not opened in read-wrie mode

			tmpPort = iniFileObj.getValue("SERVER_SOCKET_SETTINGS","PORT");
			tmpBacklog = iniFileObj.getValue("SERVER_SOCKET_SETTINGS","BACKLOG");
			tmpTimeOut = iniFileObj.getValue("SERVER_SOCKET_SETTINGS","TIME_OUT");

			try{	
				serverPort = Integer.parseInt(tmpPort.trim());
				if(PHPTransTest.debugFlag >= 1) { 
					System.out.println("[PHPServerSocketCreator] createServerSocket() serverPort: "+serverPort); 
				} 

			}catch(Exception ex){
				serverPort = 14002;

			}

			try{	
				backLog = Integer.parseInt(tmpBacklog.trim());
			}catch(Exception ex){
				backLog = 10;
			}

			try{
				timeOut = Integer.parseInt(tmpTimeOut.trim());
			}catch(Exception ex){
				timeOut = 0;
			}

			// A timeout of 0 makes accept() wait forever; a positive value makes accept() throw
			// SocketTimeoutException after that many milliseconds, which run() handles like any
			// other failure by closing and reopening the socket.
			listener = new ServerSocket(serverPort,backLog);
			listener.setSoTimeout(timeOut);
			if(PHPTransTest.debugFlag >= 1) { 
				System.out.println("[PHPServerSocketCreator] createServerSocket() listener: "+listener); 
			} 
			// Starts a fresh accept thread on each successful call; the restart path in run()
			// relies on this, ending the failed thread and starting a new one.
			thread = new Thread(this);
			thread.start();
		}catch(SocketException se){
			logToErrorFile("Error", "[PHPServerSocketCreator]",EgInstallInfo.getStackTraceAsString(se));

			retVal=false;
		}catch(IOException e){
			logToErrorFile("Error", "[PHPServerSocketCreator]",EgInstallInfo.getStackTraceAsString(e));
			retVal=false;
		}catch(Exception ex)
		{
			logToErrorFile("Error", "[PHPServerSocketCreator]",EgInstallInfo.getStackTraceAsString(ex));
			retVal=false;
		}

		return retVal;
	}


	public ServerSocket getServerSocket(){
		return listener;

	}

	public void run()
	{
		if(PHPTransTest.debugFlag >= 3) { 
			System.out.println("[PHPServerSocketCreator] thread run() called"); 
		} 

		Socket client = null;

		String agentID = "";


		try
		{
			// Starts from the static counter so numbering survives restarts: after eGDrones_1 to
			// eGDrones_3, nextClientCount is 4 and the next run() continues at eGDrones_4.
			int clientCount = nextClientCount;
			while (true)
			{
				if(PHPTransTest.debugFlag >= 3) { 
					System.out.println("[PHPServerSocketCreator] socket licesining "); 
				}
				client = (Socket)getInstance().getServerSocket().accept();
				if(PHPTransTest.debugFlag >= 1) { 
					System.out.println("PHPServerSocketCreator: ServerSocket.accept() client: "+client); 
				}

				PHPChildThread ctthr = new PHPChildThread(client);
				String agentString = "eGDrones_"+clientCount;
				childThreadObjHash.put(agentString,ctthr); 
				if(PHPTransTest.debugFlag >= 2) { 
					System.out.println("PHPServerSocketCreator: childThreadObjHash: "+childThreadObjHash); 
					System.out.println("PHPServerSocketCreator: client address: "+client.getRemoteSocketAddress()); 
				}
				// The socket is recorded before open(), so it is already in clientSocketLister for
				// broadcasts made while the child starts up.
				setConnection(client); //Adding client socket to clientSocketLister vector..for dissconnecting the sockets at last.(Clearing)
				// Always Sending latest settings when ever we accept the socket.
				ctthr.open(agentString,getAllSettings()); // Sending the settings to the PHPChildThread Object
				clientCount++;
				nextClientCount = clientCount;
				// Cleared once the child owns the socket so the catch block below does not close
				// it.
				client = null;
			}
		}catch(Exception e){


			try
			{
				logToErrorFile("Error","PHPServerSocketCreator",EgInstallInfo.getStackTraceAsString(e));

				// Closing the old listener frees the port before createServerSocket() binds it
				// again.
				listener.close();
				
				// client holds an accepted socket only until it is handed to a child thread, so a
				// failure closes only a socket that no child owns.
				if(client != null){
					client.close();
				}
				
				// After closeServerSocket(false) the closed listener makes accept() throw, control
				// lands here, and the flag keeps the socket from being reopened.
				if(restartServer) { // true by default 


					logToErrorFile("Error","PHPServerSocketCreator","Attempting to recreate the server socket..");
					// trying to recreate the server socket 
					getInstance().createServerSocket();
				}
			}catch(IOException ioe)
			{
				logToErrorFile("Error","PHPServerSocketCreator : Exception is caught while closing the server socket ",EgInstallInfo.getStackTraceAsString(ioe));
			}
		}

	}


 
	public void broadcast(String sConfig)
	{
		try
		{
			// Iterates a snapshot so sockets added or removed by other threads during the loop do
			// not shift the indexes being read.
			Vector sockets = (Vector)clientSocketLister.clone();
			int size = sockets.size();
			if(PHPTransTest.debugFlag >= 1) { 
				System.out.println("[PHPServerSocketCreator] size: "+size+", clientSocketLister: "+clientSocketLister); 
			}
			if(size == 0)
			{
				System.out.println("PHPServerSocketCreator:No cilent socket recieved....");
				return;
			}

			// The terminator is appended only once: "abc" is sent as "abc#END_BLOCK#" followed by
			// a newline, and "abc#END_BLOCK#" is sent unchanged plus the newline.
			if(!sConfig.endsWith("#END_BLOCK#"))
			{
				sConfig = sConfig+"#END_BLOCK#";
			}
			for(int i=0;i<size;i++)
			{
				Socket tmpSocket = (Socket)sockets.get(i);
				// The writer is flushed but not closed, because closing it would close the
				// client's socket stream. A socket error is logged and the later clients still
				// get the message.
				try
				{
					BufferedWriter out = new BufferedWriter(new OutputStreamWriter(tmpSocket.getOutputStream(),"UTF-8"));
					out.write(sConfig+"\n");
					out.flush();
				}catch(SocketException se){
					logToErrorFile("Error","PHPServerSocketCreator",EgInstallInfo.getStackTraceAsString(se));
				}
			}
              
			if(PHPTransTest.debugFlag >= 1) { 
				System.out.println("[PHPServerSocketCreator] broadcast(-) done started with sConfig: "+sConfig); 
			}
		}catch(IOException ioe){
			if(PHPTransTest.debugFlag >= 1) {  
				System.out.println("PHPServerSocketCreator: Exception caught while BroadCasting data to profiler");
			}   
			logToErrorFile("Error","PHPServerSocketCreator",EgInstallInfo.getStackTraceAsString(ioe));

		}
	}


	public void setConnection(Socket s)
	{
		if(PHPTransTest.debugFlag >= 1) { 
			System.out.println("PHPServerSocketCreator: setConnection(s): "+s+"added to clientSocketLister: "+clientSocketLister); 
		} 

		// Null is ignored; the same socket added twice is stored twice, since a Vector allows
		// duplicates.
		if(s != null){
			clientSocketLister.add(s);

		}  	
	}

	public void assignToAvailableThread(String childThreadName) 
	{	
		try 
		{
			// Under syncString so the size check, the slot choice and the list change happen
			// together, with no interleaving with updateProcessThdList.
			synchronized(syncString) 
			{	
				PHPProcessThread tempThread = null;
				int size = processThreadList.size();

				// Below the limit every call starts a new process thread; at the limit the first
				// null or dead slot gets a new thread, otherwise the first thread whose done flag
				// is set is reused.
				if(size >= processThreadLimit) 
				{
					boolean flag = false;
					for(int i=0;i<size;i++) 
					{
						PHPProcessThread tmpProcessThread = (PHPProcessThread)processThreadList.get(i);
						if(tmpProcessThread == null || !tmpProcessThread.isAlive()) 
						{
							PHPProcessThread processThread = new PHPProcessThread("eG_ProcessThd_"+processThreadCount);
							processThreadCount++;	
							processThreadList.set(i,processThread);
							processThread.addChildThread(childThreadName);
							processThread.start();
							flag = true;
							tempThread = processThread;
							break;
						}

						if(tmpProcessThread.done) 
						{					
							tmpProcessThread.addChildThread(childThreadName);
							flag = true;
							tempThread = tmpProcessThread;
							break;
						}
					}

					if(!flag) 
					{
						// Fallback when no slot is free: with 123 recorded sockets and a limit of
						// 50, index is 23; an index past the end of the list falls back to 0.
						int index = clientSocketLister.size()%processThreadLimit;

						if(index+1 > processThreadList.size())
							index = 0;
						PHPProcessThread tmpProcessThread = (PHPProcessThread)processThreadList.get(index);
						tmpProcessThread.addChildThread(childThreadName);	
						tempThread = tmpProcessThread;
					}
				}
				else 
				{
					String threadName = "eG_ProcessThd_"+processThreadCount;
					processThreadCount++;	
					PHPProcessThread processThread = new PHPProcessThread(threadName);
					processThreadList.add(processThread);
					processThread.addChildThread(childThreadName);
					processThread.start();
					tempThread = processThread;				
                    
				}

				// Recording the mapping lets removeConnection detach the child later and keeps
				// this process thread from being pruned as idle.
				threadMap.put(childThreadName,tempThread);
			}
		}catch(Exception ex) 
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Callers must hold syncString. Process threads that no threadMap entry points to are flagged
	 * to terminate if alive and removed from processThreadList; both collections are cloned so
	 * they can be scanned without changing the originals mid-loop.
	 */
	private void updateProcessThdList() 
	{
		try 
		{
			if(processThreadList == null) 
			{
				processThreadList = new Vector();
			}

			Vector tempprocessThdList = (Vector)processThreadList.clone();

			if(tempprocessThdList == null || tempprocessThdList.size() == 0)
				return;
			if(threadMap == null) 
			{
				threadMap = new Hashtable();
			}

			Hashtable tempMap = (Hashtable)threadMap.clone();

			PHPProcessThread tmpProcessThread;
			if(tempMap != null && tempMap.size() > 0)
			{
				Collection theColl = tempMap.values();

				Iterator iter = theColl.iterator();
				while(iter.hasNext()) 
				{
					tmpProcessThread = (PHPProcessThread)iter.next();
					if(tmpProcessThread != null)
					{
						tempprocessThdList.remove(tmpProcessThread);
					}
				}
			}

			if(tempprocessThdList.size() == 0)
				return;
			int size = tempprocessThdList.size();
			for(int i=0;i<size;i++) 
			{
				tmpProcessThread = (PHPProcessThread)tempprocessThdList.get(i);
				
				if(tmpProcessThread != null && tmpProcessThread.isAlive()) 
				{
					tmpProcessThread.setTerminateFlag(true);
				}
			}

			processThreadList.removeAll(tempprocessThdList);
		}catch(Exception ex) 
		{
			ex.printStackTrace();
		}
	}
 
 
	/**
	 * Appends one line, "date type from: message", to the agent error file; a null message writes
	 * nothing, and a file that cannot be opened is reported on stderr.
	 */
	private  void logToErrorFile(String logType,String logFrom, String ErrorMessage) 
	{
		EgConfigInfo agentConfig = new EgConfigInfo("agent");
		EgDateInfo egdate = new EgDateInfo();
		if(ErrorMessage==null) return;
		String dateStr = egdate.egetDate();
		PrintWriter pw;
		try
		{
			pw = new PrintWriter(new FileWriter(EgConfigInfo.egAgentErrorFile,true));
		} catch (Exception e) {
			System.err.println("PHPServerSocketCreator Cannot open log file ");
			return;
		}
		pw.println(new String(dateStr+" "+logType+" "+logFrom+": "+ErrorMessage));
		
		pw.close();

		pw = null;
	}

	public void setDescriptorThreshold(String profileName, String thresholdTime)
	{ 
		if(profileName == null)
		{
			return;
		}
		this.descriptorThresholdsHash.put(profileName,thresholdTime); 
	}
 
	/** A website's per-descriptor thresholds, descriptor to "slow*&*stalled", as DTCBtmTransTest keeps them. */
	public void setDescriptorThreshold(String profileName, Hashtable thresholds)
	{
		if(profileName == null)
		{
			return;
		}
		this.descriptorThresholdsHash.put(profileName,thresholds);
	}

	/**
	 * Drops descriptors from a website's table set by setDescriptorThreshold(String, Hashtable).
	 * descriptors are joined by "-#-".
	 */
	public void removeDescriptorThreshold(String profileName, String descriptors)
	{
		// A missing profile or one stored as a String is ignored; for a table, "a-#-b" removes
		// descriptors "a" and "b", and names not in the table are skipped.
		Object thresholds = profileName == null ? null : this.descriptorThresholdsHash.get(profileName);
		if(!(thresholds instanceof Hashtable) || descriptors == null)
		{
			return;
		}
		String[] keys = descriptors.split("-#-");
		for(int i=0;i<keys.length;i++)
		{
			((Hashtable)thresholds).remove(keys[i]);
		}
	}

	/**
	 * Only for profiles stored with the String overload, since the value is cast to String.
	 */
	public String getDescriptorThreshold(String profileName){
		if(profileName == null){
			return null;
		}
		return(String)this.descriptorThresholdsHash.get(profileName);
	} 

	/**
	 * The live table with both String and Hashtable values, not a copy.
	 */
	public Hashtable getAllDescriptorThreshold(){
		return this.descriptorThresholdsHash;
	} 
 
	public void removeSettings(String profileName){

		if(profileName == null){
			return;
		}

		// Clients are told first, as "-&eGRemove&-#<profile>" plus the block terminator, before
		// the profile's settings and thresholds are dropped here.
		broadcast("-&eGRemove&-"+"#"+profileName);
		PHPServerSocketCreator.settingsHash.remove(profileName);
		this.descriptorThresholdsHash.remove(profileName);

	}

	public void removeConnection(Socket s,String childThreadName){

		PHPChildThread childThread = (PHPChildThread)childThreadObjHash.get(childThreadName);
		if(PHPTransTest.debugFlag >= 1) { 
			System.out.println("PHPServerSocketCreator: removeConnection(s,ct): "+s+"removed socket, clientSocketLister: "+clientSocketLister); 
		} 
		// The child is only flagged to stop; its childThreadObjHash entry stays.
		if(childThread != null){
			childThread.setCTTerminateFlag(true); 
		} 
		if(s != null){
			clientSocketLister.remove(s);
		}
		if(PHPTransTest.debugFlag >= 1) { 
			System.out.println("PHPServerSocketCreator: removeConnection(s,ct): "+s+"removed socket, clientSocketLister: "+clientSocketLister); 
		} 

		//run the clean up of  the process thd list to remove the thread if there is no active child thread.
		if(threadMap != null) 
		{
			PHPProcessThread tmpProcessThread = (PHPProcessThread)threadMap.get(childThreadName);
			if(tmpProcessThread != null && tmpProcessThread.isAlive()) 
			{
				tmpProcessThread.removeChildThread(childThreadName);        
			}
     	
			// Removing the mapping makes the process thread count as idle in updateProcessThdList
			// if no other child maps to it.
			threadMap.remove(childThreadName);
    	  
		}      
      
		// Held because updateProcessThdList edits processThreadList, which assignToAvailableThread
		// also changes under this lock.
		synchronized(syncString)
		{
			updateProcessThdList();
		}
	}

	 /**
	  * Closes each client socket, then the listener; the first IOException stops the loop and
	  * skips the listener close.
	  */
	 public void closeServerSocket(boolean restartServer){

			 try{
			int size = clientSocketLister.size();
			// here we should close the client socket connection server side.. 
			
			for(int i=0;i< size;i++ ){
				if(PHPTransTest.debugFlag >= 1) { 
					System.out.println("PHPServerSocketCreator: closing client socket from Agent side:"+i); 
				}
				Socket client = (Socket)clientSocketLister.get(i);
				client.close();
			}


					System.out.println("PHPServerSocketCreator: socket closed sucessfully: "+listener);
					// Set before the listener is closed because closing makes accept() in run()
					// throw, and the catch there reads this flag to decide whether to reopen.
					this.restartServer = restartServer;
					if(listener != null){
						 listener.close();
					}

			}catch(IOException ioe){
					logToErrorFile("Error","PHPServerSocketCreator : CloseServerSocket() ",EgInstallInfo.getStackTraceAsString(ioe));
			} 
		 
	 } 

 
}  // END_SERVER_SOCKET_CREATOR_CLASS
