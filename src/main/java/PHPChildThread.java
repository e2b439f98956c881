/*
 * Serves one profiler connection on its own thread and moves data between that socket and the
 * agent. open wraps the socket in UTF-8 reader and writer, copies the settings and starts the
 * thread. run waits for a ready code that carries a port number, then sends every test's settings
 * and loops reading chunks. It buffers them until a "[BLOCKEND]" marker and hands each complete
 * block to PHPRepository. End of stream, the idle timeout, the terminate flag or an exception in
 * the read loop closes the socket and streams and removes the connection from
 * PHPServerSocketCreator.
 */
import com.eg.EgInstallInfo;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

public class PHPChildThread implements Runnable
{
	/**
	 * Test name to PHPSettings entries; keys are cast to String and values to PHPSettings when the
	 * settings message is built.
	 */
	private Hashtable hMapSettings = new Hashtable();
	/**
	 * Suffix of the current debug output file; it grows by one each time that file passes the size
	 * limit.
	 */
	private int fileCount = 1;
	private BufferedReader reader = null;
	private Writer writer = null;
	private Thread thread;
	private java.net.Socket socket = null;
	private String threadName = "";
	/**
	 * Port text that follows ";=;" in the ready message; stays empty until authentication reads
	 * it.
	 */
	private String reqPortNo = "";

	public static String syncObj = new String("globSync");
	public static com.eg.EgConfigInfo configInfo = null;
	public static com.eg.EgDateInfo dateInfo = null;
	/**
	 * Idle limit, checked only when a read returns zero characters.
	 */
	public static final long maxTimeOut = 15L*com.eg.EgConfigInfo.msecPerMin ; // 15 mints
	/**
	 * Time of the last non-empty read; while it is 0 the idle timeout is never applied.
	 */
	private long lastDataRecivedTime = 0;
	/**
	 * Volatile so that a value set by another thread through setCTTerminateFlag is seen by the
	 * read loop; getDataFromSocket also sets it at end of stream.
	 */
	private volatile boolean isTerminateThread = false;
	
	static
	{
		configInfo = new com.eg.EgConfigInfo("agent");
		dateInfo = new com.eg.EgDateInfo();
	}

	public PHPChildThread(java.net.Socket clientSocket )
	{
		this.socket         = clientSocket;
		fileCount=1;
	}
	
	/**
	 * The read loop tests the flag only between reads, so a thread blocked in a read keeps waiting
	 * until data or end of stream arrives.
	 */
	public void setCTTerminateFlag(boolean terminateThread){
		isTerminateThread = terminateThread;
	}

	public java.net.Socket getSocket()
	{
		return socket;
	}
	
	public String getPortNo(){
		return reqPortNo;
	}

	/**
	 * Call once per connection: the reader and writer must exist before the thread starts, because
	 * run uses them at once. Every exception is caught here, so on failure the socket and streams
	 * are closed, the connection is removed, and nothing is thrown to the caller.
	 */
	public void open(String threadName,Hashtable hMapSettings) throws IOException {

		if(PHPTransTest.debugFlag >= 3){
			System.out.println("[PHPChildThread] open(-,-) params threadName: "+threadName+", mapSettings: "+hMapSettings);
		}

		try{
			String line = "";
			
			InputStream is = socket.getInputStream();		
			reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			OutputStream os = socket.getOutputStream();
			writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
			
			if(PHPTransTest.debugFlag >= 3){
				System.out.println("[PHPChildThread] open(-,-) reader: "+reader+", writer: "+writer);
			}
			
			//Fill the provided settings in the local map
			this.hMapSettings.putAll(hMapSettings);

			// run reads this name back and uses it as the connection key for
			// PHPServerSocketCreator and as the debug file name.
			this.thread = new Thread(this, threadName);
			if (PHPTransTest.debugFlag >= 1){
				System.out.println("[PHPChildThread] open(-,-) "+threadName+" got created");
			}
			thread.start();
		}

		catch (Exception e) {
			String errorMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", "PHPChildThread : Open() ", errorMsg);
			closeSocket(socket);
			closeIOObjects();
			PHPServerSocketCreator.getInstance().removeConnection(socket,threadName);
		}

	}

	/**
	 * Steps run in order: authenticate, register the thread with assignToAvailableThread, then
	 * getPHPTestDetails, which blocks for the whole life of the connection.
	 */
	public void run(){
		
		if (PHPTransTest.debugFlag >= 3){
			System.out.println("[PHPChildThread] starts - run() at "+new Date()+", Thread Name: "+Thread.currentThread().getName());
		}

		try {
			this.threadName = Thread.currentThread().getName();			
			boolean isAuthendicated = authendicateProfiler();
			// A failed handshake removes the connection before the streams and socket are closed,
			// and settings are never sent.
			if(!isAuthendicated){
				System.out.println("[PHPChildThread] "+threadName+" closing the connection; isAuthendicated -"+isAuthendicated);				
				PHPServerSocketCreator.getInstance().removeConnection(socket,threadName);
				closeIOObjects();
				socket.close();				
				return;
			}
			if( PHPTransTest.debugFlag >= 1){
				System.out.println("[PHPChildThread] "+threadName+" : "+this.reqPortNo+", isAuthendicated is success");
			}				
			PHPServerSocketCreator.getInstance().assignToAvailableThread(threadName);
			getPHPTestDetails();
			
		} 
		catch (Exception e) {
			PHPServerSocketCreator.getInstance().removeConnection(socket,threadName);
			closeSocket(socket);
			closeIOObjects();
			e.printStackTrace();
			return;
		}

	}

	/**
	 * Makes up to 241 attempts (0 to 60000 in steps of 250) with a 250 ms sleep between them, but
	 * each read blocks until data arrives, so the wait can be longer than 60 seconds. Example:
	 * "eG_PHP_Monitor_Ready;=;8080" gives port "8080" and true. Without ";=;" it returns true and
	 * the port stays empty. With ";=;" and only spaces after it, it returns false.
	 */
	private boolean authendicateProfiler() throws IOException { 

		String clientMsg = "";
		boolean isAuthendicated = false;
		try{
			int waitTime = 60000; //wait for 60 sec
			for(int eachTime = 0; eachTime <= waitTime; eachTime = eachTime + 250){
				clientMsg = getDataFromSocket(reader,true);
				// Null means getDataFromSocket saw end of stream or the idle timeout, and it has
				// already closed the socket.
				if(clientMsg == null){
					System.out.println("[PHPChildThread] authendicateProfiler() "+threadName+" ClientMsg is NULL !!");
					return false;
				}
				clientMsg = clientMsg.trim(); //eG_PHP_Monitor_Ready code
				if(PHPTransTest.debugFlag >= 1){
					System.out.println("[PHPChildThread] authendicateProfiler() "+threadName+" code received is "+clientMsg);
				}
				// Uses indexOf, so the ready code may sit anywhere in the chunk that was read.
				if( clientMsg.indexOf("eG_PHP_Monitor_Ready") > -1){
					isAuthendicated = true;
					/* the port number follows the ";=;" separator */
					int pIndex = clientMsg.indexOf(";=;");
					if(pIndex > -1){
						this.reqPortNo = clientMsg.substring(pIndex+3);//portno
						if(reqPortNo == null || reqPortNo.trim().length() == 0){
							isAuthendicated = false;
						}
						reqPortNo = reqPortNo.trim();
					}
					return isAuthendicated;
				}
				Thread.sleep(250);
			}
			return isAuthendicated; //Not even recived ready code from client 
		}
		catch(InterruptedException ie){
			// An interrupt during the sleep is logged, and the method returns false unless the
			// ready code had already been seen.
			String error = EgInstallInfo.getStackTraceAsString(ie);
			logToErrorFile("Error", "["+threadName +"] PHPChildThread : ", error);
		}		
		return isAuthendicated;
	}

	private void getPHPTestDetails(){

		if(PHPTransTest.debugFlag >= 3){
			System.out.println("[PHPChildThread] "+threadName+" getPHPTestDetails() method calles");
		}
		try {
			String prevInput = "";
			String input = "";
			boolean firstComponent = true;
			
			// Polls every 5 seconds until shared settings exist and replaces the local map with
			// what the creator returns.
			while(hMapSettings == null || hMapSettings.size() == 0){
				if(PHPTransTest.debugFlag >= 3){
					System.out.println("[PHPChildThread] "+threadName+" getPHPTestDetails() hMapSettings is empty waiting for PHPSettings");
				}
				Thread.sleep(5000);
				hMapSettings = PHPServerSocketCreator.getInstance().getAllSettings();
			}
			// Each test becomes "-&eGPHPAdd&-~#~" plus the key plus 14 fields joined by "~#~".
			// Records are joined with nothing between them, the first gets the
			// "eG_PHP_Monitor_ACK" prefix, and "#END_BLOCK#" closes the message. Example with
			// tests A and B:
			// "eG_PHP_Monitor_ACK-&eGPHPAdd&-~#~A~#~...-&eGPHPAdd&-~#~B~#~...#END_BLOCK#". Which
			// test gets the prefix depends on Hashtable iteration order.
			for(String key : (Set<String>)hMapSettings.keySet()){
				PHPSettings setting = (PHPSettings) hMapSettings.get(key);
				if(setting == null){
					continue;
				}
				String settings = setting.getMax_healthy_url_per_test_period()+"~#~"+setting.getMax_slow_url_per_test_period()+"~#~"+
						setting.getMax_stalled_url_per_test_period()+"~#~"+setting.getMax_error_url_per_test_period()+"~#~"+
						setting.getUrlSegments()+"~#~"+setting.getSlow_url_threshold()+"~#~"+setting.getStalled_url_threshold()+"~#~"+
						setting.getFiltered_url_patterns()+"~#~"+setting.getHealthy_url_trace()+"~#~"+
						setting.getMethod_exec_cutoff()+"~#~"+setting.getSql_exec_cutoff()+"~#~"+setting.getMax_sql_query_per_transaction()
						+"~#~"+setting.getShow_cookies()+"~#~"+setting.getShow_headers();
				String testName = "-&eGPHPAdd&-~#~"+key+"~#~"+settings;
				if(firstComponent){
					testName = "eG_PHP_Monitor_ACK"+testName;
					firstComponent = false;
				}
				input = input+testName;
			}			
			if(input.trim().length() > 0)
				input = input + "#END_BLOCK#";
			
			if(PHPTransTest.debugFlag >= 1){
				System.out.println("[PHPChildThread] "+threadName+" getPHPTestDetails() settings Send to profiler: "+input);
			}			
			// If every setting was null the input is empty and nothing is written.
			sendDataToProfiler(input);
			if(PHPTransTest.debugFlag >= 1){
				System.out.println("[PHPChildThread] "+threadName+" getPHPTestDetails() settings Send to profiler successfully");
				System.out.println("[PHPChildThread] "+threadName+" getPHPTestDetails() isTerminateThread: "+isTerminateThread);
			}			


			boolean storToDb = false;
			String END_BLOCK_STRING = "[BLOCKEND]";
			boolean isEndBlock = false;
			while(true && !isTerminateThread){
				input = "";
				// storToDb is passed as the trace flag, so the "reading.." debug line is written
				// only on the read after a block was stored.
				input = getDataFromSocket(reader,storToDb);			
				if(PHPTransTest.isThreadDebug){
					logToOutputFile("[PHPChildThread] "+threadName+" getPHPTestDetails() output: "+input,threadName);
				}
				if(PHPTransTest.debugFlag >= 1 && input != null && input.trim().length() > 0)
					System.out.println("[PHPChildThread] "+threadName +" Thread created Port: "+reqPortNo+", getPHPTestDetails() output: "+input);
				isEndBlock = false;				
				if(input != null){
					// Chunks pile up in prevInput, so a marker split across reads is still found.
					// Example: "abc[BLOCK" then "END]de" stores "abc[BLOCKEND]" and keeps "de".
					// lastIndexOf means several complete blocks in the buffer are stored in one
					// call.
					prevInput+= input;
					int blockIndex = prevInput.lastIndexOf(END_BLOCK_STRING);
					if(blockIndex != -1){ //end of the block
						isEndBlock = true;
						input = prevInput.substring(0,blockIndex+END_BLOCK_STRING.length());
						prevInput = prevInput.substring(blockIndex+END_BLOCK_STRING.length());
						if(PHPTransTest.isThreadDebug){
							String bufferMsg = "dataToProcess SIZE >>"+input.length();
							if(prevInput.length() > 0){
								bufferMsg=bufferMsg+" ; remaining >>"+prevInput.length();
							}
							logToOutputFile(bufferMsg,threadName);
						}
					}else{
						storToDb = false;
						continue;
					}

				}else{
					// Null from the reader means the socket is already closed, so only the
					// connection is removed before the loop exits.
					PHPServerSocketCreator.getInstance().removeConnection(socket,threadName);
					if(PHPTransTest.debugFlag >= 1)
						System.out.println("[PHPChildThread] "+threadName+" output is null, So we removed this Child Thread");
					break;					
				}
				if(input.length() == 0)
					continue;
				storToDb = true;
				PHPRepository.getInstance().storeRawData(threadName,input);

			}
			// Also reached after end of stream, because getDataFromSocket sets this flag before
			// returning null.
			if(isTerminateThread){
				System.out.println("[PHPChildThread] "+threadName+" getPHPTestDetails() isTerminateThread is true so close this thread!");
				closeSocket(socket);
				closeIOObjects();
				PHPServerSocketCreator.getInstance().removeConnection(socket,threadName);
			} 
		}
		catch (SocketException se) {
			closeSocket(socket);
			closeIOObjects();
			PHPServerSocketCreator.getInstance().removeConnection(socket,threadName);
			String stackTrace = EgInstallInfo.getStackTraceAsString(se);
			logToErrorFile("Error", "PHPChildThread :SocketException while closing thread " + this.thread.getName(), stackTrace);
		}
		catch (IOException ioe) {
			closeSocket(socket);
			closeIOObjects();
			PHPServerSocketCreator.getInstance().removeConnection(socket,threadName);
			String stackTrace = EgInstallInfo.getStackTraceAsString(ioe);
			logToErrorFile("Error", "PHPChildThread :IOException for readLine is caught. Closing thread - " + this.thread.getName(), stackTrace);
		}
		catch (Exception e) {
			closeSocket(socket);
			closeIOObjects();
			PHPServerSocketCreator.getInstance().removeConnection(socket,threadName);
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", "PHPChildThread : Exception occured; closing thread: " + this.thread.getName(), stackTrace);
		}
	}
	/**
	 * Writes in pieces of 10240 characters and flushes each one; 25000 characters go out as 10240,
	 * 10240 and 4520. Exceptions are printed and swallowed, so the read loop starts even if
	 * sending failed.
	 */
	private void sendDataToProfiler(String input){
		try{
			//Send the settings to Client
			int size = 10240;
			int index = 1;
			while(input.length() > size){
				String part = input.substring(0, size);
				if(PHPTransTest.debugFlag >= 1){
					System.out.println("[PHPChildThread] "+threadName+" sending data part - "+index+" : "+part);
				}
				writer.write(part);
				writer.flush();
				input = input.substring(size);
				index++;
			}
			if(input.length() > 0){
				if(PHPTransTest.debugFlag >= 1){
					System.out.println("[PHPChildThread] "+threadName+" sending data part - "+index+" : "+input);
				}
				writer.write(input);
				writer.flush();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes one read of up to 64000 characters. It returns the text when some was read, "" on a
	 * zero count unless 15 minutes have passed since the last data, and null after closing on that
	 * timeout or at end of stream.
	 */
	private String getDataFromSocket(BufferedReader reader, boolean isReadTrace) throws IOException{

		int size = 64000;
		String output = "";
		char[] readBuffer = new char[size];
		if(isReadTrace && PHPTransTest.isThreadDebug){
			logToOutputFile("[PHPChildThread] reading..",threadName);
		}
		// Blocks until some input is available, the stream ends (-1) or an I/O error is thrown to
		// the caller.
		int charReads = reader.read(readBuffer);
		if(PHPTransTest.isThreadDebug){
			logToOutputFile("[PHPChildThread] "+threadName+" getDataFromSocket(reader,false) charReads: "+charReads,threadName);
		}

		if ( charReads > 0){
			output = new String(readBuffer, 0, charReads);
			lastDataRecivedTime = System.currentTimeMillis();

		}else if ( charReads == 0) {
			if(PHPTransTest.isThreadDebug){
				logToOutputFile("[PHPChildThread] "+threadName+" getDataFromSocket(reader,false) socket is crashed so after 15 mints thread will close",threadName);
			}
			long timeTaken = System.currentTimeMillis () - lastDataRecivedTime;
			// The timeout counts only after data has been received at least once.
			if ( lastDataRecivedTime > 0 && timeTaken > maxTimeOut) {
				if(PHPTransTest.isThreadDebug){
					logToOutputFile ("Since, there is no data from profiler for 15 mints, Closing the thread explicitly !!",threadName);
				}

				closeSocket(socket);
				closeIOObjects();
				output = null;
			}
		} else if(charReads < 0){
			// End of stream also sets the terminate flag, so the read loop stops even on paths
			// that check only the flag.
			closeSocket(socket);
			closeIOObjects();
			output = null;
			isTerminateThread = true;
			System.out.println("[PHPChildThread] "+threadName+" getDataFromSocket(reader,false) charReads came negetive value. So output is null: isTerminateThread is "+isTerminateThread );
		}
		if(PHPTransTest.isThreadDebug){
			logToOutputFile("[PHPChildThread] "+threadName+" getDataFromSocket(-,-) output: "+output,threadName);
		}	
		
		return output;
	}

	private void closeSocket(java.net.Socket socket){
		
		// Takes the socket as a parameter; a close failure is logged to error.log, not thrown.
		System.out.println("[PHPChildThread] "+threadName+" closeSocket(socket) "+socket);
		
		try {
			if (socket != null)
				socket.close();
			
			System.out.println("[PHPChildThread] "+threadName+" closeSocket(socket) is closed");
		}
		catch (java.io.IOException e) {
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", "PHPChildThread", stackTrace);
		}
	}

	/**
	 * Setting the fields to null makes a second call do nothing. An exception while closing the
	 * reader skips closing the writer.
	 */
	private void closeIOObjects(){
		try{
			if ( this.reader != null ){
				reader.close();
				reader = null;
			}

			if ( this.writer != null ){
				writer.close();
				writer = null;
			}
		}
		catch (Exception e) {
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", "PHPChildThread : Exception occured while closing IO objects: " + this.thread.getName(), stackTrace);
		}
	}

	/**
	 * Synchronized on this instance only, so different connections can append to the shared
	 * error.log at the same moment. A null error writes nothing, and mkdir creates only the last
	 * directory level.
	 */
	public synchronized void logToErrorFile(String heading,String procName,String error){	
		if(error == null){
			return;
		}
		PrintWriter pw = null;
		String directoryLog = EgInstallInfo.getInstallDir() + "/agent/logs/PhpThread/";
		File dCreate = new File(directoryLog);
		if(!dCreate.exists())
			dCreate.mkdir();

		String filename = directoryLog+"error.log";
		Object object = null;

		try{
			pw = new PrintWriter(new FileWriter(filename,true));
		}
		catch(Exception e){
			System.err.println("Cannot open log file ");
			return;
		}
		pw.println(getTime()+ " " +heading+ " " +procName+": "+error);
		pw.close();
		pw = null;
		object = null;
		return;
	}
	
	
	/**
	 * Writes only while isThreadDebug is on, to threadName_fileCount.txt. Example: when T1_1.txt
	 * is over 100,000,000 bytes, fileCount becomes 2 and the line goes to T1_2.txt. A new instance
	 * starts again at _1.
	 */
	private void logToOutputFile(String output, String fileName){
		if(output == null || fileName == null)
			return;		
		if(!PHPTransTest.isThreadDebug)
			return;
		
		int maxFileSize = 100000000; //100MB
		PrintWriter pw = null;
		String directoryLog = EgInstallInfo.getInstallDir() + "/agent/logs/PhpThread/";
		File dCreate = new File(directoryLog);
		if(!dCreate.exists())
			dCreate.mkdir();
		
		try{
			String filename = directoryLog+fileName+"_"+fileCount+".txt";
			File fileObject = new File(filename);
			if(!fileObject.exists())
				fileObject.createNewFile();
			if(fileObject.length() > maxFileSize){
				fileCount++;
				filename = directoryLog+fileName+"_"+fileCount+".txt";
				fileObject = new File(filename);
				fileObject.createNewFile();	
			}
			
			pw = new PrintWriter(new FileWriter(filename,true));
		}
		catch(Exception e){
			System.err.println("Cannot open log file ");
			return;
		}
		pw.println(getTime()+" "+ output);
		pw.flush();
		pw.close();
		pw = null;
	}
	
	/**
	 * The pattern has no year, as in "05/03  14:07:09.250". On an exception it returns null, which
	 * callers print as "null".
	 */
	private String getTime(){
		Object obj = null;
		String time="";
		try{
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM  HH:mm:ss.SSS");
			time = sdf.format(cal.getTime());
		}catch(Exception ex){
			return null;
		}
		obj = null;
		return time;
	}

}
