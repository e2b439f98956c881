/*
 * Upgrades an agent installation in place under a root directory, through hooks for before the
 * package, around each extracted file, and after the package. Before each file is written, the
 * per-file hook backs up the running lib/eg_agent.jar and kills named processes. After each file,
 * it unpacks pack200 .gz files, and for the agent jar it merges entries from the backup into the
 * new jar. The final step rewrites bin/start_agent, regenerates lib/manifest.txt and pushes it
 * into eg_agent.jar, sets permissions, clears data folders, records the upgrade in
 * agent/config/eg_counter.ini and deletes aapack and this helper's class file. Every step reports
 * to agent/logs/autoupgrade.log. The per-file backup must run before the new eg_agent.jar lands,
 * because updateEgAgentJar reads eg_agent.jar.old.
 */
import com.eg.EgConfigInfo;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * One instance carries the root and two lazily set caches, firstTime and strOsArc, across all hook
 * calls, so a new instance would repeat the aapack chmod and the uname probe.
 */
public class ega_lin_724_1I implements UpgradeHelper {
	/**
	 * Paths are built by plain concatenation such as egInstallDir + "lib", so the root must end
	 * with a separator: "/inst/" gives "/inst/lib", while "/inst" would give "/instlib".
	 */
	private String egInstallDir = null;
	private String egAgentAutoUpgradeOut = null;
	/**
	 * Taken from the running JVM, so on Unix-like systems it is "/", matching the "/" literals
	 * that other paths here use.
	 */
	public static final String fileSeparator = System.getProperty("file.separator");
	/**
	 * Cleared by the first unpackJarFiles call, so the recursive chmod of aapack runs only once
	 * per instance.
	 */
	boolean firstTime = true; 
	/**
	 * Cached result of getOsArh: "ppc64le" or "normal". It stays null if uname printed nothing, so
	 * the probe is retried on the next call.
	 */
	String strOsArc = null;

	public ega_lin_724_1I(String installDir) {
		egInstallDir = installDir;
		// With root "/inst/" this is "/inst/agent/logs/autoupgrade.log", which
		// writeToAgentAutoUpgradeLog reopens in append mode for every line.
		egAgentAutoUpgradeOut = egInstallDir
				+ "agent"
				+ fileSeparator
				+ "logs" 
				+ fileSeparator
				+ "autoupgrade.log";
	}

	//do everything before installing the package
	public void preInstallProcessing(){

		//deletes if any mibs are in the .snmp/mibs...
		deleteDir(new File(egInstallDir + "/.snmp/mibs"));
	}

	//do processing for the file before actually installing the package
	public void filePreProcessing(String filePath){
		// Only the final name is compared, so any extracted path ending in one of these names
		// triggers the action below.
		String file = (new File(egInstallDir + filePath)).getName();
		// Applies chmod 755 to the installed lib/eg_logback.properties, if it exists, before the
		// packaged copy replaces it. The name matches none of the 700 cases in changePermission.
		if(file.equals("eg_logback.properties")) {
			changePermission(egInstallDir+"/lib/eg_logback.properties");
		}
		// Both copies are taken from the currently installed lib/eg_agent.jar, so they only hold
		// the previous version while this runs before extraction. The .old copy is what
		// updateEgAgentJar merges from later.
		if (file.equals("eg_agent.jar") || file.equals("eg_agent.jar.gz")){
			//keep a named backup of eg_agent.jar for autoupgrade usage
			saveExistingAgentJarVersion(); 

			//when upgrading using AutoUpgrad..we need a backup copy of eg_agent.jar
			backupTheAgentJarFile();    			    		
		}

		// Kills SmbCopy and then any process whose listing contains the file's own name, so the
		// binary is not in use when it is overwritten. The same name is passed twice in a row.
		if (file.equals("winexe") ||  file.equals("winexe.2")){
			killOtherExecProcesses("SmbCopy");
			killOtherExecProcesses(file);
			killOtherExecProcesses(file);
		}    		     	
	}                                      

	/**
	 * This method copies eg_agent.jar to eg_agent_jar_ega_lin_724_1I_backup
	 * before the new package is unzipped
	 * @return true if the backup was written
	 */	
	private boolean saveExistingAgentJarVersion() {
		// Named backup lib/eg_agent_jar_ega_lin_724_1I_backup. removeUnwantedJarFiles keeps this
		// exact name and deletes other eg_agent_jar_ega_lin* files.
		String agentJarPath = egInstallDir
				+ "lib" + fileSeparator + "eg_agent.jar";
		String agentJarPathBackup = egInstallDir
				+ "lib" + fileSeparator + "eg_agent_jar_ega_lin_724_1I_backup";
		FileInputStream fis = null;
		FileOutputStream fos = null;
		File existingBackupFile = null;
		int c = 0;
		boolean backUpSuccess = false;		
		try {
			// The source is opened first, so a missing eg_agent.jar throws before the old backup
			// is touched. The previous backup then survives and false is returned.
			fis = new FileInputStream(agentJarPath);
			existingBackupFile = new File(agentJarPathBackup);

			try {
				// A failure to delete is only printed. FileOutputStream truncates the file anyway
				// when it opens it.
				if(existingBackupFile.exists()) {
					existingBackupFile.delete();
				}
			}catch(Exception e){
				System.out.println(e.toString());
			}

			fos = new FileOutputStream(agentJarPathBackup);

			// Unbuffered copy with one read() call per byte until read returns -1 at end of file.
			while ((c = fis.read()) != -1) {
				fos.write(c);
			}
			fos.close();
			fis.close();

			backUpSuccess = true;
		}catch(Exception e){
			e.printStackTrace();
			try{
				if (fos!=null) fos.close();
				if (fis!=null) fis.close();                   
			}catch(Exception e1){            	   
			}
			backUpSuccess = false;    
		}
		return backUpSuccess;
	}	


	/**
	 * Invoked after a file is completely extracted
	 * This should be used for performing file specific actions like post installation, configuraction modification etc.,
	 * @param filePath-path of the file relative to the install directory
	 */
	public void filePostProcessing(String filePath) {
		// filePath is relative to the root, for example "lib/eg_agent.jar.gz" with root "/inst/"
		// gives "/inst/lib/eg_agent.jar.gz".
		File filePathFile = new File(egInstallDir + filePath);
		String file = filePathFile.getName();
		// For the agent jar, the unpack always reads lib/eg_agent.jar.gz and writes
		// lib/eg_agent.jar, whichever of the two names triggered this.
		if (file.equals("eg_agent.jar") ||  file.equals("eg_agent.jar.gz")){
			unpackAgentFile();  

			try {
				// Fixed 10-second pause between unpack and merge. An interruption ends the pause
				// early and is ignored.
				Thread.sleep(10000);
			} catch (Exception e) {}
			// merge the entries of the old agent jar into eg_agent.jar
			updateEgAgentJar();

		} else if (file.endsWith(".gz")){
			// Any other .gz is unpacked next to itself without the suffix, for example
			// lib/x.jar.gz becomes lib/x.jar, and the .gz is deleted once unpack200 succeeds.
			unpackJarFiles(filePathFile);
		}
	}

	/**
	 * This method copies eg_agent.jar to eg_agent.jar.old
	 */	
	private void backupTheAgentJarFile() {
		// Same copy as saveExistingAgentJarVersion, but to lib/eg_agent.jar.old and without a
		// result. A missing source leaves any earlier .old as it was.
		String agentJarPath = egInstallDir
				+ "lib" + fileSeparator + "eg_agent.jar";
		String agentJarPathBackup = egInstallDir
				+ "lib" + fileSeparator + "eg_agent.jar.old";
		FileInputStream fis = null;
		FileOutputStream fos = null;
		File existingBackupFile = null;
		int c = 0;

		try {
			fis = new FileInputStream(agentJarPath);
			existingBackupFile = new File(agentJarPathBackup);

			try {
				if(existingBackupFile.exists())
					existingBackupFile.delete();
			}catch(Exception e){
				System.out.println(e.toString());
			}

			fos = new FileOutputStream(agentJarPathBackup);

			while ((c = fis.read()) != -1) {
				fos.write(c);
			}
			fos.close();
			fis.close();

		}catch(Exception e){
			e.printStackTrace();
			try{
				if (fos!=null) fos.close();
				if (fis!=null) fis.close();                   
			}catch(Exception e1){            	   
			}     
		}
	}      

	/**
	 * This method is used for take backup of the file if it already exists
	 * @param fileName-File name
	 */
	private void backupTheFile(String fileName) {
		// file3 and file2 both name fileName + ".old". The existing .old is removed first so the
		// rename below has a free target.
		File file3 = new File(egInstallDir + fileName + ".old");                                                      	
		File file4 = new File(egInstallDir + fileName);

		File file2 = new File(egInstallDir + fileName + ".old");    	     	    	
		if(file3.exists()){
			file3.delete();
		}

		// Only the outcome is logged. The caller cannot see whether the rename succeeded.
		if(file4.renameTo(file2)){                                                                 
			writeToAgentAutoUpgradeLog("", "", "Has been renamed to " + file2.toString());
		}else{                                                                                         
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:backupTheFile()", "Could not rename existing " + file4);
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:backupTheFile()", "Please manually update the file " + file4);
		}     
	}      

	/**
	 * This method is used to write the log in the auto upgrade log
	 * @param loglevel-Log Level
	 * @param module-Module
	 * @param message-Message
	 */
	private synchronized void writeToAgentAutoUpgradeLog(String loglevel,String module,String message) {
		EgDateInfo egDateInfo = new EgDateInfo();
		egDateInfo.egetDate();
		EgConfigInfo egConfigInfo = new EgConfigInfo("agent");    	   
		PrintWriter out = null;

		try {
			// The file is opened per call and closed after one line. Because the method is
			// synchronized, concurrent callers on this instance cannot interleave partial lines.
			out = new PrintWriter(new FileWriter(egAgentAutoUpgradeOut, true));
		}catch(Exception ex) {
			System.err.println("writeToAgentAutoUpgradeLog: Cannot open log file ");
			return;    	    		   
		}

		// Produces level, a space, then module joined directly to message. ("ERROR", "m:", "boom")
		// writes "ERROR m:boom", and ("", "", "x") writes " x".
		out.println(new String(loglevel + " " + module + message));
		out.close();    	    	    	
	}

	/**           
	 * This method builds a new eg_agent.jar from the entries of eg_agent.jar.old that are
	 * missing in eg_agent.jar (plus all *_ex.class entries) and all entries of eg_agent.jar
	 */        
	private void updateEgAgentJar() {
		// Builds lib/eg_agent_tmp.jar from selected entries of eg_agent.jar.old followed by every
		// entry of the new eg_agent.jar, then renames it over eg_agent.jar. Entries of the old
		// version that the new package lacks therefore survive the upgrade.
		File jarFileTest = null;
		File jarFileAgent = null;
		File file = null;	 
		JarInputStream in = null;                        
		JarOutputStream out = null;
		JarFile tmpJarFile = null;
		Manifest m = null;  
		Hashtable  tmpHashTable = null;

		try {     
			// The temporary jar is created up front so it exists as a plain file. The
			// FileOutputStream below truncates it anyway.
			file = new File(egInstallDir + "lib" + fileSeparator + "eg_agent_tmp.jar" );
			if (!file.exists()) file.createNewFile();

			jarFileTest = new File(egInstallDir + "lib" + fileSeparator + "eg_agent.jar.old");

			// Without the .old backup, for example because the source jar was missing during
			// filePreProcessing, nothing is merged and the extracted eg_agent.jar is left as it
			// is.
			if(!jarFileTest.exists()) {
				writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:addICTestsToAgentJar()", "  eg_agent.jar.old does not exist");
				return;
			}

			// Only the old jar's manifest is read here. If reading fails, m stays null and the
			// output jar is opened without a manifest.
			try {       
				tmpJarFile =  new JarFile(new File(egInstallDir+ "lib" + fileSeparator + "eg_agent.jar.old"));            
				m = tmpJarFile.getManifest();
			}catch(Exception e) {
				e.printStackTrace();
			}finally{
				try{
					if (tmpJarFile !=null) {
						tmpJarFile.close();
						tmpJarFile = null;
					}
				}catch(Exception ex){}
			}        

			jarFileAgent = new File(egInstallDir+ "lib" +  fileSeparator + "eg_agent.jar");

			//generate a hashtable for all the class files in  eg_agent.jar
			in  = new JarInputStream(new FileInputStream(egInstallDir+ "lib" + fileSeparator + "eg_agent.jar"));
			JarEntry jarEntry = null;    
			// Used as a set of entry names in the new jar: each name maps to itself, and the old
			// jar's entries are checked against it.
			tmpHashTable = new Hashtable(); 
			while((jarEntry=in.getNextJarEntry()) != null){
				String className = jarEntry.getName(); 
				tmpHashTable.put(className,className);
				in.closeEntry();
			}
			in.close();

			in  = new JarInputStream(new FileInputStream(egInstallDir+ "lib" +  fileSeparator + "eg_agent.jar.old"));

			// When given a manifest, JarOutputStream writes it as the first entry itself, which is
			// why MANIFEST.MF entries are skipped in both copy loops whenever m is set.
			if(m != null) out = new JarOutputStream(new FileOutputStream(egInstallDir + "lib" + fileSeparator + "eg_agent_tmp.jar"), m);
			else out = new JarOutputStream(new FileOutputStream(egInstallDir + "lib" + fileSeparator + "eg_agent_tmp.jar"));

			// add files in the eg_agent.jar.old which are not in eg_agent.jar
			while((jarEntry=in.getNextJarEntry()) != null) {
				// Each entry has its own try, so a bad entry is logged and skipped instead of
				// ending the merge.
				try {
					String className = jarEntry.getName(); 
					boolean isEx = className.endsWith("_ex.class");                  
					// An old entry is copied if the new jar lacks it or its name ends in
					// _ex.class. If the new jar also has that _ex.class name, the later pass fails
					// on the duplicate name in putNextEntry, which is caught and logged, so the
					// old version is the one kept.
					if (isEx || tmpHashTable.get(className) ==null) {
						// The new entry carries only the name, so the timestamp, comment and extra
						// fields of the source entry are not carried over.
						JarEntry outEntry = new JarEntry(className);
						if((m!=null) && (outEntry.getName()).equals("META-INF/MANIFEST.MF")) continue;
						else {
							out.putNextEntry(outEntry);
							byte[] buffer = new byte[1024];
							int itemp  = 0;
							// Reads the current entry in 1 KB chunks. read returns -1 at the end
							// of that entry, not at the end of the jar.
							while((itemp=in.read(buffer,0,buffer.length)) != -1) {
								out.write(buffer,0,itemp);
							}
							in.closeEntry();
							out.closeEntry();
						}
					}  
				}catch(Exception e) {
					writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:While adding the IC Tests to AgentJar...", e.toString());
				}
			}
			in.close();

			//add the already existing from eg_agent.jar to the new eg_agent_tmp.jar
			in  = new JarInputStream(new FileInputStream(egInstallDir+ "lib" + fileSeparator + "eg_agent.jar"));

			// Second pass: every entry of the new jar is appended after the entries already taken
			// from the old jar.
			while((jarEntry=in.getNextJarEntry()) != null) {
				try {
					String className = jarEntry.getName(); 
					JarEntry outEntry = new JarEntry(className);
					if((m!=null) && (outEntry.getName()).equals("META-INF/MANIFEST.MF"))  continue;
					else {
						out.putNextEntry(outEntry);
						byte[] buffer = new byte[1024];
						int itemp  = 0;
						while((itemp=in.read(buffer,0,buffer.length)) != -1) {
							out.write(buffer,0,itemp);
						}
						in.closeEntry();
						out.closeEntry();
					}
				}catch(Exception e) {
					writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:While adding the IC Tests to AgentJar...", e.toString());
				}
			}
			in.close();
			// The output must be closed before the rename so that the zip central directory is
			// written and the jar is complete.
			out.close();

			// Both the current jar and eg_agent.jar.old are deleted, and each delete result is
			// logged. A later run therefore finds no .old and skips the merge.
			File old_agent = new File(egInstallDir + "lib" + fileSeparator + "eg_agent.jar");
			writeToAgentAutoUpgradeLog("", "", "deleting eg_agent.jar file....." + old_agent.delete());
			writeToAgentAutoUpgradeLog("", "", "deleting eg_agent_old.jar file....." + jarFileTest.delete());

			// Only a successful rename is logged. If it fails, the merged content stays in
			// eg_agent_tmp.jar.
			if(file.renameTo(old_agent)) {
				writeToAgentAutoUpgradeLog("", "", "Newly created eg_agent_tmp.jar has been renamed to eg_agent.jar");              	
			}

		}catch(InterruptedIOException ie) {
			ie.printStackTrace();
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:While adding the IC Tests to AgentJar...", ie.toString());
		}catch(FileNotFoundException es) {
			es.printStackTrace();
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:While adding the IC Tests to AgentJar...", es.toString());
		}catch(IOException io) {
			io.printStackTrace();
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:While adding the IC Tests to AgentJar...", io.toString());
		}finally{
			try{ if (in != null) in.close(); }catch(Exception ex){}
			try{ if (out != null) out.close(); }catch(Exception ex){}
		}            

	}            


	/**
	 * Runs chmod directly with no shell. Mode is 755 by default and 700 for paths ending in
	 * stop_agent, start_agent, start_agent_debug, start_syslogd or stop_syslogd. Paths that do not
	 * exist are skipped without logging.
	 */
	private void changePermission(String dirLoc) {
		try {
			Runtime rt = null;
			Process process = null;
			int iReturn = 0;
			if (!(new File (dirLoc)).exists()) return;    

			String command = "chmod 755 "+dirLoc;
			// For example "/inst/bin/start_agent_debug" gets "chmod 700
			// /inst/bin/start_agent_debug", while "/inst/bin/qdrop.sh" gets 755.
			if ((dirLoc !=null) && (dirLoc.endsWith("stop_agent") || dirLoc.endsWith("start_agent") || dirLoc.endsWith("start_agent_debug") || dirLoc.endsWith("start_syslogd") || dirLoc.endsWith("stop_syslogd")) ) 
				command = "chmod 700 "+dirLoc;    

			rt = Runtime.getRuntime();
			process = rt.exec(command);
			// Blocks until chmod ends. A non-zero exit is only logged and is not passed back to
			// the caller.
			process.waitFor();
			iReturn = process.exitValue();
			if (iReturn != 0) {
				writeToAgentAutoUpgradeLog("","","Unable to change file permissions..for :" + dirLoc);                                                           
			}
		} catch (IOException io) {            
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:changePermission()", io.toString());                                                           
		}catch(InterruptedException ie) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:changePermission()", ie.toString());
		}
	}    

	/**
	 * Recursive variant. With -R every file and folder below the path gets 755, and only paths
	 * ending in stop_agent or start_agent get a plain chmod 700.
	 */
	private void changePermissionForFolder(String dirLoc) {
		try {
			Runtime rt = null;
			Process process = null;
			int iReturn = 0;
			if (!(new File (dirLoc)).exists()) return;    

			// For example "/inst/NetFlow" runs "chmod -R 755 /inst/NetFlow" as one argument list
			// split on whitespace.
			String command = "chmod -R 755 "+dirLoc;
			if ((dirLoc !=null) && (dirLoc.endsWith("stop_agent") || dirLoc.endsWith("start_agent")) ) 
				command = "chmod 700 "+dirLoc;    

			rt = Runtime.getRuntime();
			process = rt.exec(command);
			process.waitFor();
			iReturn = process.exitValue();
			if (iReturn != 0) {
				writeToAgentAutoUpgradeLog("","","Unable to change file permissions..for :" + dirLoc);                                                           
			}
		} catch (IOException io) {            
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:changePermission()", io.toString());                                                           
		}catch(InterruptedException ie) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:changePermission()", ie.toString());
		}
	}    


	/**
	 * This method creates a directory if needed
	 * @param destDir
	 */
	public boolean createDirIfNeeded(String destDir) {
		// True when the path already exists, even as a plain file, or when mkdirs created it
		// together with any missing parents.
		boolean blnSuccess = true;
		File file = new File(destDir);

		if (!file.exists()) blnSuccess = file.mkdirs();
		return blnSuccess;
	}

	/**
	 * This method copies the contents of a dir recursively
	 * @param srcDir,destDir
	 */	
	public boolean copyFiles(String srcDir,String destDir) {
		// Recursively copies srcDir into destDir and overwrites files of the same name. A missing,
		// unreadable or empty srcDir counts as success.
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {
			File[] arrFile = (new File(srcDir)).listFiles();
			// listFiles returns null when srcDir does not exist or is not a directory.
			if (arrFile ==null || arrFile.length <=0) return true;

			for (int i=0;i<arrFile.length;i++) {
				writeToAgentAutoUpgradeLog("","","--------------------");
				if (arrFile[i].isDirectory()) {
					// Subfolders are created and recursed into. The result of the recursive call
					// is not checked.
					createDirIfNeeded(destDir + fileSeparator + arrFile[i].getName());
					copyFiles(srcDir + fileSeparator + arrFile[i].getName(),
							destDir + fileSeparator + arrFile[i].getName());
				}else {
					try {
						File tmpFile = new File(destDir+ fileSeparator +arrFile[i].getName());
						writeToAgentAutoUpgradeLog("", "",destDir + fileSeparator + arrFile[i].getName());
						if (!tmpFile.exists()) tmpFile.createNewFile();


						// FileOutputStream truncates an existing destination, so a shorter new
						// file leaves no old tail.
						bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
						bis = new BufferedInputStream(new FileInputStream(srcDir + fileSeparator+ arrFile[i].getName()));


						byte byt[] = new byte[1024];
						int itemp  = 0;
						while((itemp=bis.read(byt,0,byt.length)) != -1) {
							bos.write(byt,0,itemp);
						}                            		               

						bos.flush();
						bos.close();bis.close();

						writeToAgentAutoUpgradeLog("", "",destDir + fileSeparator + arrFile[i].getName() + " has been copied");


					}catch(Exception e) {
						writeToAgentAutoUpgradeLog("Error", "",e.getMessage());
						try { if (bos != null) bos.close(); } catch (Exception e1) {}
						try { if (bis != null) bis.close(); } catch (Exception e1) {}
					}
				}
			}

		}catch(Exception e) {
			writeToAgentAutoUpgradeLog("Error", "",e.getMessage());    	
			return false;
		}
		return true;
	}

	/**
	 * This method deletes a dir
	 * @param dir
	 */		
	public boolean deleteDir(File dir) {
		// Depth-first, because File.delete removes only empty directories. It stops at the first
		// child that cannot be deleted and returns false, leaving the rest.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// Also returns false when the path does not exist at all.
		return dir.delete();
	}


	//do all post-installation processing after package is installed
	public void postInstallProcessing(){

		// Reports whether the bundled JVM is 64-bit. The value is used only in the log line below.
		String strOSInfo = getOSInfo();
		String command = "";

		// Order matters here: stale jars are removed and start_agent is rewritten before
		// updateManifest scans agent/lib, and the manifest must exist before the jar update
		// further down.
		remove_eg_btm_unobfuscated_jar();
		createNetFlowLogFolder();
		removeUnwantedJarFiles();
		updateStartAgent();
		// regenerate lib/manifest.txt with the agent class path
		updateManifest();
		// Merges lib/TempFile into lib unless manager/tomcat exists, then removes lib/TempFile.
		replaceTempFiles();
		writeToAgentAutoUpgradeLog("INFO", "OS is ", strOSInfo);	   

		// Each folder that exists gets chmod -R 755. The leading "/" gives a doubled separator
		// after the root, which POSIX paths treat as one.
		changePermissionForFolder(egInstallDir+"/agent/lib");
		changePermissionForFolder(egInstallDir+"/agent/GeoXmlFiles");
		changePermissionForFolder(egInstallDir+"/bin/dd");
		changePermissionForFolder(egInstallDir+"/lib64");
		changePermissionForFolder(egInstallDir+"/NetCoreBTM");
		changePermissionForFolder(egInstallDir+"/phpBTM");
		changePermissionForFolder(egInstallDir+"/NetFlow");
		changePermissionForFolder(egInstallDir+"/agent/logs");
		changePermissionForFolder(egInstallDir+"/agent/config");
		changePermissionForFolder(egInstallDir+"/agent/data");

		// These two have no leading slash and rely on the root ending in a separator.
		changePermission(egInstallDir+"agent/snmptrapd/check_trapd");
		changePermission(egInstallDir+"agent/snmptrapd/cron_trapd");

		// Each script or library gets chmod 755 if present. Entries that appear twice in the list
		// simply run chmod again.
		changePermission(egInstallDir+"/bin/ChronyCheck2.sh");
		changePermission(egInstallDir+"/bin/qdrop.sh");
		changePermission(egInstallDir+"/bin/ChronyCheck.sh");		
		changePermission(egInstallDir+"/bin/AgentMBeanDiscovery.sh");
		changePermission(egInstallDir+"/bin/auto_restart");
		changePermission(egInstallDir+"/bin/eGAgent_container");
		changePermission(egInstallDir+"/bin/EgVmReport.sh");
		changePermission(egInstallDir+"/bin/eGAgentmon");
		changePermission(egInstallDir+"/bin/eGdocker.sh");
		changePermission(egInstallDir+"/bin/EncryptPass");
		changePermission(egInstallDir+"/bin/iAgent_freebsd");
		changePermission(egInstallDir+"/bin/iAgent_linux");
		changePermission(egInstallDir+"/bin/iAgent_linux_x64");
		changePermission(egInstallDir+"/bin/reset_agent");
		changePermission(egInstallDir+"/bin/rpiinfo.sh");
		changePermission(egInstallDir+"/bin/NTPCheck.sh");
		changePermission(egInstallDir+"/bin/qdrop.sh");
		changePermission(egInstallDir+"/bin/reset_agent");
		changePermission(egInstallDir+"/bin/runEgPerfmonitor.sh");		
		changePermission(egInstallDir+"/bin/setup_agent");
		changePermission(egInstallDir+"/bin/setup_dbagent");
		changePermission(egInstallDir+"/bin/setup_sybase.sh");
		changePermission(egInstallDir+"/bin/silent_install");
		changePermission(egInstallDir+"/bin/updateJar");
		changePermission(egInstallDir+"/bin/setup_nodejs");
		changePermission(egInstallDir+"/bin/start_solaced");
		changePermission(egInstallDir+"/bin/stop_solaced");
		changePermission(egInstallDir+"/bin/setup_sybase.sh");		

		changePermission(egInstallDir+"/lib/eGJMSIIBCreateConfig.sh");
		changePermission(egInstallDir+"/lib/eGPHPBTM_Install.sh");
		changePermission(egInstallDir+"/lib/EncryptedSSLPassword.sh");
		changePermission(egInstallDir+"/lib/eGPHPBTM_UnInstall.sh");
		changePermission(egInstallDir+"/lib/egagent_linux_install.yaml");

		changePermission(egInstallDir+"/lib/libapache_eg_wa.so");
		changePermission(egInstallDir+"/lib/libapache2_eg_wa.so");
		changePermission(egInstallDir+"/lib/libnes_eg_wa.so");
		changePermission(egInstallDir+"/lib/mod_eg1.so");
		changePermission(egInstallDir+"/lib/mod_egurkha.so");
		changePermission(egInstallDir+"/lib/mod_ibm_eg6.so");

		changePermission(egInstallDir+"/lib/libapache_eg_wa.so");
		changePermission(egInstallDir+"/lib/libnes_eg_wa.so");

		changePermission(egInstallDir+"/lib/lib64/phpBTM/eG_phpBTM_5.6.so");
		changePermission(egInstallDir+"/lib/lib64/phpBTM/eG_phpBTM_7.0.so");
		changePermission(egInstallDir+"/lib/lib64/phpBTM/eG_phpBTM_7.1.so");
		changePermission(egInstallDir+"/lib/lib64/phpBTM/eG_phpBTM_7.2.so");


		changePermission(egInstallDir+"/lib/phpBTM/eG_phpBTM_5.6.so");
		changePermission(egInstallDir+"/lib/phpBTM/eG_phpBTM_7.0.so");
		changePermission(egInstallDir+"/lib/phpBTM/eG_phpBTM_7.1.so");
		changePermission(egInstallDir+"/lib/phpBTM/eG_phpBTM_7.2.so");

		// Runs through getCommandOutputLine, so sh expands the *.exe wildcard and updates the
		// timestamps of the matching files under lib/vmgfiles/win.
		command = "touch " + egInstallDir + "lib"+ fileSeparator + "vmgfiles"+ fileSeparator + "win"+ fileSeparator+ "*.exe";
		getCommandOutputLine(command);

		// copy eg_btm.jar into each Java APM folder
		updateBTMJar(); 

		// Reads the manifest that updateManifest wrote. The jar tool is found through this
		// process's PATH.
		command = "jar  -uvfm " + egInstallDir +
				"lib" + fileSeparator +
				"eg_agent.jar " + egInstallDir + "lib" + fileSeparator + "manifest.txt";
		// The exit status is only logged. Nothing here depends on whether the jar update
		// succeeded.
		executeCommand(command);

		//remove all the files in "data" directory
		try{
			// Any exception inside this block silently skips all remaining steps, including the
			// eg_counter.ini record and the deletion of aapack.
			writeToAgentAutoUpgradeLog("", "","Clearing 'data' directory");
			File egAgentData = new File(egInstallDir + "agent" + fileSeparator + "data");
			if(egAgentData != null){
				// Only direct children are deleted. A non-empty subfolder stays because
				// File.delete fails on it without throwing.
				File[] dataFiles = egAgentData.listFiles();
				if(dataFiles != null && dataFiles.length > 0){
					for(int i = 0; i < dataFiles.length; i++){
						dataFiles[i].delete();
					}
				}
			}
			
			writeToAgentAutoUpgradeLog("", "","Clearing 'threshold' directory");
			// Same one-level clearing for agent/threshold.
			File egAgentThreshold = new File(egInstallDir + "agent" + fileSeparator + "threshold");
			if(egAgentThreshold != null){
				File[] tFiles = egAgentThreshold.listFiles();
				if(tFiles != null && tFiles.length > 0){
					for(int i = 0; i < tFiles.length; i++){
						tFiles[i].delete();
					}
				}
			}
			

			try {
				// Wrapped in its own try so that an error while clearing configmgmt/temp does not
				// skip the counter update and the cleanup that follow.
				File egAgentConfigMgmt = new File(egInstallDir + "agent" + fileSeparator + "configmgmt" + fileSeparator + "temp");
				if(egAgentConfigMgmt != null){
					File[] tFiles = egAgentConfigMgmt.listFiles();
					if(tFiles != null && tFiles.length > 0){
						for(int i = 0; i < tFiles.length; i++){
							tFiles[i].delete();
						}
					}
				}    					
			} catch (Exception iex) {
			}


			//record the upgrade in eg_counter.ini
			Properties prop = loadEgCounterIniFile();
			// Records the package name and the current UTC time as a string of digits. The other
			// keys already in eg_counter.ini are kept because the file was loaded first.
			prop.setProperty("LastUpgradedPackage", "ega_lin_724_1I.zip");
			long currTime = (new EgDateInfo()).egetUTCDate(false);
			prop.setProperty("LastUpgradedTime", currTime +"");
			// The value is stored as the string "1000000", replacing any earlier traploglength.
			prop.setProperty("traploglength", 1000000+"");
			
			// Properties.store rewrites the whole file: earlier comments and the order of keys are
			// not kept, and a timestamp comment line is written at the top.
			storeEgCounterIniFile(prop);

			//all packs are unpacked now, so the aapack folder is removed
			File egaapack = new File(egInstallDir + fileSeparator + "aapack");
			// aapack is removed only now, because extractPack may run unpack200 from aapack during
			// the per-file hooks.
			deleteDir(egaapack);

			//deletes the helper class...
			File file2 = new File(egInstallDir + "ega_lin_724_1I.class");
			// Removes this class's own file from the root. The JVM has already loaded it, so the
			// remaining code still runs.
			if(file2 != null && file2.exists()){
				file2.delete();
				file2 = null;
			}
			// Removes a second file in the root whose name is a fixed token.
			File file3 = new File(egInstallDir + "E128789B2AB14A3252BF2DE049C4D32E");
			if(file3 != null && file3.exists()){
				file3.delete();
				file3 = null;
			}
	    
			writeToAgentAutoUpgradeLog("", "","Deleted helper class ega_lin_724_1I.class");
		}catch(Exception e){          
		}
	}

	/*
	 * This will update the start agent to update the correct  
	 *                            jvm and parameters
	 */
	private void updateStartAgent() {
		// Edits bin/start_agent line by line, inserting each missing option or classpath line, and
		// writes the file back only if an edit set modifyFile.
		String startAgentFileLoc = egInstallDir + "/bin/start_agent";
		boolean modifyFile = false;
		// newer JVMs get extra options in start_agent
		boolean jvmGreaterJava10 = ((System.getProperty("java.version").compareTo("10.0")) > 0 ) ? true : false;
		// readFile drops empty lines, so a rewritten start_agent loses its blank lines.
		ArrayList<String> startAgentCon = readFile(startAgentFileLoc);
		ArrayList newStartAgentCon = new ArrayList();
		// A missing or empty start_agent returns here, before start_agent_debug is created.
		if (startAgentCon == null || startAgentCon.size() == 0) return;
		boolean jar_list = false;
		boolean classpathregion = false;
		for (int i=0; i< startAgentCon.size(); i++) {
			String con = startAgentCon.get(i);
			// From a jar_list= line onward, every line is dropped until one equals "fi" (case
			// ignored). That fi is where the replacement block is emitted.
			if (con != null && con.startsWith("jar_list=")) {
				jar_list = true;
				classpathregion = true;
			}
			if(jar_list) {
				// replace the old jar_list block up to its closing "fi"
				if (!con.equalsIgnoreCase("fi")) continue;
				// The generated block ends with done. The file's own fi line then falls through
				// and is appended below, closing the if that was written.
				newStartAgentCon.add("jar_list=`ls $EG_HOME/lib | grep \".jar\" | awk '{print $1}'`");
				newStartAgentCon.add("               if [ \"$jar_list\" ]");
				newStartAgentCon.add("               then");
				newStartAgentCon.add("	               for jar in $jar_list");
				newStartAgentCon.add("				   do");
				newStartAgentCon.add("		            if [ $jar != \"jconn4.jar\" ]");
				newStartAgentCon.add("					then");
				newStartAgentCon.add("						CLASSPATH=$CLASSPATH:$EG_HOME/lib/$jar");
				newStartAgentCon.add("						export CLASSPATH");
				newStartAgentCon.add("					fi");
				newStartAgentCon.add("					done");
				jar_list = false;
				modifyFile = true;
			}
			// classpathregion stays true for the rest of the file once a jar_list= line is seen,
			// so every later CLASSPATH= line is checked.
			if (classpathregion) {
				if(con != null && con.startsWith("CLASSPATH=")) {
					// indexOf on the list looks for an exact whole line in the file as it was
					// read. The jconn4 line and its export go before each later CLASSPATH= line,
					// unless the file already had that exact line.
					if(startAgentCon.indexOf("CLASSPATH=$CLASSPATH:$EG_HOME/lib/jconn4.jar") == -1) {
						newStartAgentCon.add("CLASSPATH=$CLASSPATH:$EG_HOME/lib/jconn4.jar");
						newStartAgentCon.add("export CLASSPATH");
						modifyFile = true;
					}
				}
			}
			
			
			// Only launch lines starting with this exact prefix are edited. Each option is added
			// only when missing, so a second run makes no further change.
			if (con != null && con.startsWith("nohup /opt/egurkha/jre/bin/java")) {
				// -Xss2m goes right after -Xrs, for example "java -Xrs -cp x" becomes "java -Xrs
				// -Xss2m  -cp x".
				if (con.indexOf("-Xss") == -1 && con.indexOf("-Xrs") > -1) {
					String tmpFileStr1 = con.substring(0,con.indexOf("-Xrs")+"-Xrs".length());
					String tmpFileStr2 = con.substring(con.indexOf("-Xrs")+"-Xrs".length());
					con = tmpFileStr1 + " -Xss2m " + tmpFileStr2;
					modifyFile = true;
				}
				if (con.indexOf("-Dhttp.keepAlive=false") == -1) {
					// These three options go just before " EgMainAgent ". The line must contain
					// that token with a space on each side, otherwise substring gets -1 and
					// throws, which ends this method uncaught.
					String tmpFileStr1 = con.substring(0,con.indexOf(" EgMainAgent "));
					String tmpFileStr2 = con.substring(con.indexOf(" EgMainAgent "));
					con = tmpFileStr1 + " -Dhttp.keepAlive=false " + tmpFileStr2;
					modifyFile = true;
				}
				if (con.indexOf("-Djdk.http.auth.tunneling.disabledSchemes=") == -1) {
					String tmpFileStr1 = con.substring(0,con.indexOf(" EgMainAgent "));
					String tmpFileStr2 = con.substring(con.indexOf(" EgMainAgent "));
					con = tmpFileStr1 + " -Djdk.http.auth.tunneling.disabledSchemes= " + tmpFileStr2;
					modifyFile = true;
				}
				if (con.indexOf("-Doracle.jdbc.timezoneAsRegion=false") == -1) {
					String tmpFileStr1 = con.substring(0,con.indexOf(" EgMainAgent "));
					String tmpFileStr2 = con.substring(con.indexOf(" EgMainAgent "));
					con = tmpFileStr1 + " -Doracle.jdbc.timezoneAsRegion=false " + tmpFileStr2;
					modifyFile = true;
				}
				// Each Java 11 option is inserted right after its anchor, so later inserts come
				// first. A line with only -Xrs ends up as "-Xrs -XX:HeapDumpPath=/dev/null
				// -XX:ErrorFile=/dev/null --add-opens java.base/java.lang=ALL-UNNAMED
				// -XX:+SuppressFatalErrorMessage -Xss2m ...".
				if(jvmGreaterJava10) {
					//command line options added for java 11
					if (con.indexOf("-XX:+SuppressFatalErrorMessage") == -1) {
						if(con.indexOf("-Xrs") > -1){
							String tmpFileStr1 = con.substring(0,con.indexOf("-Xrs")+"-Xrs".length());
							String tmpFileStr2 = con.substring(con.indexOf("-Xrs")+"-Xrs".length());
							con = tmpFileStr1 + " -XX:+SuppressFatalErrorMessage " + tmpFileStr2;
							modifyFile = true;
						}
					}
					if (con.indexOf("--add-opens java.base/java.lang=ALL-UNNAMED") == -1) {				
						String tmpFileStr1 = "";
						String tmpFileStr2 = "";
						if(con.indexOf("--add-opens java.management/sun.management=ALL-UNNAMED") > -1) {
							tmpFileStr1 = con.substring(0,con.indexOf("--add-opens java.management/sun.management=ALL-UNNAMED")+ "--add-opens java.management/sun.management=ALL-UNNAMED".length());
							tmpFileStr2 = con.substring(con.indexOf("--add-opens java.management/sun.management=ALL-UNNAMED")+ "--add-opens java.management/sun.management=ALL-UNNAMED".length());
						}else if(con.indexOf("-Xrs") > -1){
							tmpFileStr1 = con.substring(0,con.indexOf("-Xrs")+"-Xrs".length());
							tmpFileStr2 = con.substring(con.indexOf("-Xrs")+"-Xrs".length());
						}
						// Text is needed on both sides of the anchor. If neither anchor was found,
						// both parts stay empty and the line is left as it was.
						if(tmpFileStr1 != null && tmpFileStr1.length()>0 && tmpFileStr2 != null && tmpFileStr2.length() >0) {
							con = tmpFileStr1 + " --add-opens java.base/java.lang=ALL-UNNAMED " + tmpFileStr2;
							modifyFile = true;
						}
						
					}
					if (con.indexOf("-XX:ErrorFile=/dev/null") == -1) {
						if(con.indexOf("-Xrs") > -1){
							String tmpFileStr1 = con.substring(0,con.indexOf("-Xrs")+"-Xrs".length());
							String tmpFileStr2 = con.substring(con.indexOf("-Xrs")+"-Xrs".length());
							con = tmpFileStr1 + " -XX:ErrorFile=/dev/null " + tmpFileStr2;
							modifyFile = true;
						}
					}
					if (con.indexOf("-XX:HeapDumpPath=/dev/null") == -1) {
						if(con.indexOf("-Xrs") > -1){
							String tmpFileStr1 = con.substring(0,con.indexOf("-Xrs")+"-Xrs".length());
							String tmpFileStr2 = con.substring(con.indexOf("-Xrs")+"-Xrs".length());
							con = tmpFileStr1 + " -XX:HeapDumpPath=/dev/null " + tmpFileStr2;
							modifyFile = true;
						}
					}
				}
			}
			
			// Matches on any line. The count then uses separate greps for "java " and " -Xrs"
			// instead of the literal "java -Xrs". This edit does not set modifyFile, so on its own
			// it does not cause a write.
			if(con.indexOf("val=`ps -e -o pid,args | grep \"java -Xrs\" | grep -v grep | wc -l`") > -1){
				con = "val=`ps -e -o pid,args | grep \"java \" | grep \" -Xrs\" | grep -v grep | wc -l`";
			}
			// This edit also does not set modifyFile, so it is saved only together with another
			// change.
			if(jvmGreaterJava10 && con.indexOf("ver=\"`java com.eg.EgInstallInfo`\"") > -1){
				con = "ver=\"`java -XX:+IgnoreUnrecognizedVMOptions -Xlog:all=error com.eg.EgInstallInfo`\"";
			}
			newStartAgentCon.add(con);
			
		}
		
		// The file is overwritten in UTF-8 only when some edit set modifyFile.
		if(newStartAgentCon != null && newStartAgentCon.size() >0 && modifyFile){
			store(startAgentFileLoc, newStartAgentCon);
		}
		//create start_agent_debug file
		createStartAgentDebugFile();		
	}
	/**
	 * Built once from the start_agent just stored, so it carries the edits above. An existing
	 * start_agent_debug is never rebuilt.
	 */
	private void createStartAgentDebugFile(){
		try{
			if (new File(egInstallDir + "/bin/start_agent_debug").exists()) return;        	
			String startAgentDF = egInstallDir + "/bin/start_agent_debug";
			String startAgentFileLoc = egInstallDir + "/bin/start_agent";
			ArrayList newStartAgentCon = new ArrayList();   				       		    		
			ArrayList<String> startAgentCon = readFile(startAgentFileLoc);
			if(startAgentCon != null && startAgentCon.size() >0){
				for (int i=0; i< startAgentCon.size(); i++) {
					String con = startAgentCon.get(i);
					if (con != null && con.startsWith("nohup ") && con.indexOf("EgMainAgent") >-1){
						// Keeps the launch line up to its first ">" and from its last "&", and
						// puts the agentout and agenterr paths in between. "nohup java X
						// EgMainAgent >/dev/null 2>&1 &" becomes "... EgMainAgent >.../agentout
						// 2>.../agenterr &".
						String prefix = con.substring(0,con.indexOf(">")+1);
						String suffix = con.substring(con.lastIndexOf("&"));  	    						
						con = prefix + "/opt/egurkha/agent/logs/agentout 2>/opt/egurkha/agent/logs/agenterr " + suffix;
					}
					newStartAgentCon.add(con);
				}
			}
			if(newStartAgentCon != null && newStartAgentCon.size() >0){
				store(startAgentDF, newStartAgentCon);
			}                                       
			// The name ends in start_agent_debug, so changePermission applies mode 700.
			changePermission(egInstallDir + "/bin/start_agent_debug");
		}catch(Exception ignore){}   			
	}


	private boolean removeUnwantedJarFiles(){
		/*
		 * This method removes obsolete jar files and old agent jar backups
		 */
		ArrayList aJarNames = new ArrayList();
		// Fixed obsolete jars. Each one is deleted if present, and a failure is printed and
		// skipped.
		aJarNames.add(egInstallDir + "agent" + fileSeparator + "lib" + fileSeparator +"httpcore-4.4.5.jar");
		aJarNames.add(egInstallDir + "agent" + fileSeparator + "lib" + fileSeparator +"log4j.jar");
		aJarNames.add(egInstallDir + "lib" + fileSeparator +"ant-contrib-1.0b2.jar");
		aJarNames.add(egInstallDir + "lib" + fileSeparator +"ant-contrib-20020829.jar");
		aJarNames.add(egInstallDir + "lib" + fileSeparator +"commons-httpcore.jar");
		for (int i=0; i< aJarNames.size(); i++) {
			String fileLoc = (String)aJarNames.get(i);
			try {        		
				File tFile1 = new File(fileLoc);
				if (tFile1.exists()) tFile1.delete(); 
			}catch(Exception ee) {
				ee.printStackTrace();
			}  
		}
		try{        	
			// Deletes earlier named backups lib/eg_agent_jar_ega_lin*, keeping the one
			// saveExistingAgentJarVersion wrote for this package (matched ignoring case).
			File EgPinLib = new File(egInstallDir + "lib");
			if(EgPinLib != null){
				File[] pinLibFiles = EgPinLib.listFiles();
				if(pinLibFiles != null && pinLibFiles.length > 0){
					for(int i = 0; i < pinLibFiles.length; i++){
						String pinLibFileName = pinLibFiles[i].getName();
						if(pinLibFileName != null && pinLibFileName.startsWith("eg_agent_jar_ega_lin") && !pinLibFileName.equalsIgnoreCase("eg_agent_jar_ega_lin_724_1I_backup")){
							pinLibFiles[i].delete();
						}
					}
				}
			}
		}catch(Exception e){
		}
		// Always true. Errors during the scan are swallowed.
		return true;
	}

	private void createNetFlowLogFolder(){
		String netFlowLogFolder = egInstallDir + "NetFlow" + fileSeparator + "logs";
		// Runs only when NetFlow/logs is missing. The log line ends with the mkdirs result, for
		// example "...created true".
		if(!new File(netFlowLogFolder).exists()){
			boolean flag = new File(netFlowLogFolder).mkdirs();
			writeToAgentAutoUpgradeLog("", "","AutoCorrect and NetFlow/logs folder structure is created" + flag);
			// Applies chmod -R 755 to the new logs folder and then its NetFlow parent.
			// postInstallProcessing applies the same mode to NetFlow again later.
			changePermissionForFolder(netFlowLogFolder);
			changePermissionForFolder(egInstallDir+"NetFlow");
		}
	}
	
	private void createSysLogFolder(){
		String syslogLogFolder = egInstallDir + "syslog" + fileSeparator + "logs";
		// Same as createNetFlowLogFolder for syslog/logs, but without a chmod on the syslog
		// parent.
		if(!new File(syslogLogFolder).exists()){
			boolean flag = new File(syslogLogFolder).mkdirs();
			writeToAgentAutoUpgradeLog("", "","AutoCorrect and syslog/logs folder structure is created" + flag);
			changePermissionForFolder(syslogLogFolder);
		}
	}
	
	/**
	 * Deletes three leftovers if present: a jar under lib/btm, a jar with the same name under
	 * lib/apm/Java/default, and btm.zip there. Each has its own try, so one failure does not stop
	 * the others, and the method always returns true.
	 */
	private boolean remove_eg_btm_unobfuscated_jar(){
			String eg_btm_unobfuscated_jar = egInstallDir + "lib" + fileSeparator + "btm" + fileSeparator+ "eg_btm_unobfuscated.jar";    	
	    	try {        		
	    		File tFile1 = new File(eg_btm_unobfuscated_jar);
	    		if (tFile1.exists()) tFile1.delete(); 
	    	}catch(Exception ee) {
	    		ee.printStackTrace();
	    	}  
			String eg_btm_unobfuscated_jar1 = egInstallDir + "/lib/apm/Java/default/eg_btm_unobfuscated.jar";
			try {        		
	    		File tFile1 = new File(eg_btm_unobfuscated_jar1);
	    		if (tFile1.exists()) tFile1.delete(); 
	    	}catch(Exception ee) {
	    		ee.printStackTrace();
	    	}  
			
			String btmFolder = egInstallDir + "/lib/apm/Java/default/btm.zip";
			try {        		
	    		File tFile1 = new File(btmFolder);
	    		if (tFile1.exists()) tFile1.delete(); 
	    	}catch(Exception ee) {
	    		ee.printStackTrace();
	    	}  
	        return true;
	    }

	/**
	 * This method is used to execute the OS command
	 * @param command-OS command that has to be executed
	 */
	private void executeCommand(String command) {
		// Starts the command with Runtime.exec and waits for it. There is no shell: the string is
		// split on whitespace, and pipes, quotes and wildcards are passed on literally.
		Runtime rt = null;
		Process process = null;
		try {
			rt = Runtime.getRuntime();
			writeToAgentAutoUpgradeLog("INFO", "command ",command);
			process = rt.exec(command);
			// For this call, waitFor's result is the exit status. It is logged, and a non-zero
			// value is logged again, but nothing is returned to the caller.
			int iReturn = process.waitFor();
			writeToAgentAutoUpgradeLog("INFO", "exit value ", String.valueOf(iReturn));                                                           
			if (iReturn != 0) {
				writeToAgentAutoUpgradeLog("","","Unable to execute the command "  + command);                                                           
			}
		} catch (IOException io) {            
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:executeCommand()", io.toString());                                                           
		}catch(Exception e) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:executeCommand()", e.toString());
		}
	}

	/**
	 * Rewrites bin/<batchFile> so that the java launch line reads its heap size from an exported
	 * XMX variable and carries the logback options and httpclient/httpcore on the classpath. A
	 * missing or empty file counts as success.
	 */
	private boolean updateBatchFile(String batchFile) {
		String batchFileLoc = egInstallDir + "bin" + fileSeparator + batchFile;
		ArrayList<String> batchCon = readFile(batchFileLoc);
		ArrayList newbatchCon = new ArrayList();
		if (batchCon == null || batchCon.size() == 0) return true;
		String xmx="";
		boolean xmxdefined = false;    
		try {
			//find out whether XMX is already defined and the current -Xmx value
			for (int i=0;i<batchCon.size();i++) {
				String con = batchCon.get(i);
				// Any line mentioning $XMX marks the variable as already defined, which stops the
				// XMX= lines below from being added.
				if (con.indexOf("$XMX") >-1) xmxdefined = true;    			
				// Takes the text from -Xmx to the next space, for example "-Xmx512m". If -Xmx is
				// the last token, substring throws and the method returns false without writing.
				if (con !=null && con.startsWith("nohup " + egInstallDir +"jre/bin/java") && con.indexOf("-Xmx") >-1)
					xmx = con.substring(con.indexOf("-Xmx"), con.indexOf(" ",con.indexOf("-Xmx")));    			

			}    		

			for (int i=0; i< batchCon.size(); i++) {
				String con = batchCon.get(i);

				//put httpclient.jar and httpcore.jar at the front of the classpath
				if (con != null && con.startsWith("CLASSPATH=$EG_HOME/") && (con.indexOf("httpclient.jar:$EG_HOME/lib/httpcore.jar:") < 0)) {
					// For example "CLASSPATH=$EG_HOME/lib/a.jar" becomes
					// "CLASSPATH=$EG_HOME/lib/httpclient.jar:$EG_HOME/lib/httpcore.jar:$EG_HOME/lib/a.jar".
					String tmpFileStr1 = con.substring(0, con.indexOf("CLASSPATH=$EG_HOME/lib/") + "CLASSPATH=$EG_HOME/lib/".length() );
					System.out.println("begin _____ " + tmpFileStr1);
					String tmpFileStr2 = con.substring(con.indexOf("CLASSPATH=$EG_HOME/lib/") + "CLASSPATH=$EG_HOME/lib/".length());    	    				
					con = tmpFileStr1 + "httpclient.jar:$EG_HOME/lib/httpcore.jar:$EG_HOME/lib/" + tmpFileStr2;    				
				}
				if (con != null && con.indexOf("nohup /opt/egurkha/jre/bin/java") >-1) {
					//remove the hard-coded -Xmx option
					if (con.indexOf("-Xmx") >-1 ) {
						String xmx2 = con.substring(con.indexOf("-Xmx"), con.indexOf(" ",con.indexOf("-Xmx")));    		    				
						// Removes from -Xmx up to the next space, so "-Xrs -Xmx512m -cp" becomes
						// "-Xrs  -cp".
						String tmpStr1 = con.substring(0,con.indexOf("-Xmx"));                                     
						String tmpStr2 = con.substring(con.indexOf(" ",con.indexOf("-Xmx")));
						con = tmpStr1 + tmpStr2;
					}
					// Adds the name and the root-based logback file right after " -Xrs " when that
					// exact text is missing.
					if (con.indexOf("-Deg.name=EgMainAgent -Deg.logback.configurationFile=" + egInstallDir + "lib/eg_logback.xml") == -1 && 
							con.indexOf(" -Xrs ") >-1) {
						String tmpFileStr1 = con.substring(0,con.indexOf(" -Xrs ")+ " -Xrs ".length());
						String tmpFileStr2 = con.substring(con.indexOf(" -Xrs ")+ " -Xrs ".length());    		    				
						con = tmpFileStr1 + " -Deg.name=EgMainAgent -Deg.logback.configurationFile=" + egInstallDir + "lib/eg_logback.xml " + tmpFileStr2;
					}

					// $XMX is inserted after " -Xrs " and so lands before the logback options just
					// added, giving "-Xrs  $XMX  -Deg.name=...". The shell expands it to the
					// removed -Xmx value.
					if (con.indexOf("$XMX") == -1 && con.indexOf(" -Xrs ") >-1) {
						String tmpFileStr1 = con.substring(0,con.indexOf(" -Xrs ")+ " -Xrs ".length());
						String tmpFileStr2 = con.substring(con.indexOf(" -Xrs ")+ " -Xrs ".length());
						con = tmpFileStr1 + " $XMX " + tmpFileStr2;
					}
				}
				if (con != null && con.equalsIgnoreCase("export host portNo") && xmxdefined == false) {
					// define and export XMX right after host and portNo
					newbatchCon.add(con);
					if (xmx !=null && xmx.trim().length() > 0) 
						newbatchCon.add("XMX="+ xmx);

					else
						newbatchCon.add("XMX="); 
					// Appended by the common add below, so with xmx "-Xmx512m" the file gets
					// "export host portNo", "XMX=-Xmx512m", "export XMX" in that order.
					con = "export XMX";
				}
				newbatchCon.add(con);
			}
			if(newbatchCon != null && newbatchCon.size() >0){
				store(batchFileLoc, newbatchCon);
			}
			return true;
		}catch(Exception e) {
			//ignore
		}
		// Reached only after an exception, in which case the file was not written.
		return false;
	}

	/**
	 * This method is used to store the file contents.
	 * First we create the file..then only it is stored
	 * @param fileLocation-File Location where we need to store the content
	 * @param list contains the file contents ..one entry in the list corresponding to one line.
	 */
	public boolean store(String fileLocation,
			ArrayList list) {
		// Overwrites the file in UTF-8 with one element per line, ended by the platform line
		// separator. A null or empty list writes nothing and returns false, and any exception,
		// including a non-String element, also returns false.
		boolean success = false;
		OutputStreamWriter channWriter = null;
		BufferedWriter bw = null;		
		String str = null;

		try {
			//check  list if <= 0 return

			if (list == null || list.size() == 0) return success;
			channWriter = new OutputStreamWriter(new FileOutputStream(fileLocation), "UTF-8");
			bw = new BufferedWriter(channWriter);
			for (int i=0;i<list.size();i++) {    			
				str = (String)list.get(i);
				bw.write(str,0, str.length());
				bw.newLine();    		           		
			}

			if (bw !=null) bw.close(); 

			success = true;

		} catch (Exception e) {    		
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * This method is used to read the non-empty lines of the given file.
	 * @param fileName-File Location to read from
	 * @return ArrayList list contains the file contents ..one entry in the list corresponding to one line, null if the file doesn't exist.
	 */
	public ArrayList readFile(String fileName) {
		// Reads with the platform default charset and keeps whitespace-only lines. Returns null
		// for a missing file and an empty list on a read error, and callers check for both.
		ArrayList lstData = new ArrayList();
		InputStreamReader bufReader = null;
		BufferedReader ir = null;
		String line = null;
		try{
			//missing file..return null
			if (!(new File(fileName)).exists()) return null;
			bufReader = new InputStreamReader(new FileInputStream(fileName));
			ir = new BufferedReader(bufReader);
			line = ir.readLine();

			while(line != null) {
				// Both tests match only a truly empty line, which is skipped so that it never
				// reaches the list.
				if (line.equals("") || line.length() <= 0) {
					line = ir.readLine();
					continue;
				}
				lstData.add(line);
				line = ir.readLine();
			}

			if (ir != null) ir.close();
			if (bufReader != null) bufReader.close();           

			return lstData;

		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return new ArrayList();
	}   

	/**
	 * Runs the install's own jre/bin/java -version and scans stderr, where that command prints. A
	 * HotSpot or OpenJDK line containing "64-Bit" gives "64bit"; anything else, including failure
	 * to start the JVM, gives "32bit".
	 */
	public String getOSInfo() {
		Runtime rt = null;
		Process process = null;
		BufferedReader brError = null;
		String serveroptions = "32bit";

		try {
			rt = Runtime.getRuntime();
			process = rt.exec(egInstallDir+"/jre/bin/java -version");
			brError = new BufferedReader(new InputStreamReader(process.getErrorStream()));

			String sData = null;            
			while ( (sData = brError.readLine()) != null) {
				if (sData.startsWith("Java HotSpot") &&  sData.indexOf("64-Bit") >-1) {
					serveroptions = "64bit";
					break;
				} else if(sData.startsWith("OpenJDK") &&  sData.indexOf("64-Bit") >-1) {
					serveroptions = "64bit";
					break;
				}
			}    			   				  	

		}catch(Exception e) {
			serveroptions = "32bit";
		}finally{
			try {
				if (brError !=null) brError.close(); brError = null;
				if (process !=null) process = null;
				if (rt !=null) rt = null;	                		        		

			}catch(Exception e) {
			}
		}
		return serveroptions;
	}

	/**
	 * Lists processes through sh with ps piped to grep, using /usr/ucb/ps when present, and
	 * applies kill -9 to each listed line whose text after the first space contains procName.
	 */
	private void killOtherExecProcesses(String procName) {
		String command="ps -axww | grep " + procName;
		File ucb = new File("/usr/ucb/ps");
		if (ucb.exists()) command = "/usr/ucb/ps -axww | grep " + procName;           
		writeToAgentAutoUpgradeLog("","",procName + "<- procname" + " :executed command to kill process " + command);      	
		ArrayList alProcess = getCommandOutputLine(command);       	
		writeToAgentAutoUpgradeLog("","",command + " Command Output " + alProcess);      	

		if ((alProcess !=null) && (alProcess.size() > 0)) {
			for (int i=0;i<alProcess.size();i++) {
				String strProc = ((String)(alProcess.get(i))).trim();
				String pid = "";
				// After trim, the pid is the text before the first space. "1234 ? S 0:00 winexe -U
				// x" gives pid "1234", and the rest contains "winexe".
				if (strProc !=null && strProc.indexOf(" ")>0)
					pid = strProc.substring(0,strProc.indexOf(" "));
				String procName11 = strProc.substring(strProc.indexOf(" ")+1);
				writeToAgentAutoUpgradeLog("","",pid + " pid" + " <--> processName " + procName11);      	

				if (procName11.indexOf(procName)>= 0) {
					command = "kill -9 "+pid;
					getCommandOutputLine(command);
					writeToAgentAutoUpgradeLog("","",  " pid" + " <--> killed pid  "+pid);      	
				}
			}
		}
	}      	

	/**
	 * Runs the command under the shell from getShell with -c, so pipes and wildcards work. Waits
	 * for exit, then returns every stdout line; stderr lines are only logged. On failure it
	 * returns an empty list.
	 */
	public ArrayList getCommandOutputLine(String strCommand) {

		writeToAgentAutoUpgradeLog("","","Inside getCommandOutputLine strCommand is  "+strCommand);
		Runtime rt = null;
		Process proc = null;
		BufferedReader buffReturn = null;
		BufferedReader buffError = null;      	      	      	 
		ArrayList aListReturn = new ArrayList();
		ArrayList aListError = null;
		String[] strFinalCommand = new String[3];        
		// getShell starts a separate which process on every call.
		strFinalCommand[0] = getShell();//"/bin/sh"
		strFinalCommand[1] = "-c";
		strFinalCommand[2] =strCommand;
		try {
			rt = Runtime.getRuntime();
			proc = rt.exec(strFinalCommand);
			proc.waitFor();
			buffError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			buffReturn = new BufferedReader(new InputStreamReader(proc.getInputStream()));      	               		        	

			String sReturn = null;    		

			aListReturn =      new ArrayList();
			while ((sReturn = buffReturn.readLine()) != null ) 
				aListReturn.add(sReturn);

			sReturn = null;           
			aListError =      new ArrayList();           

			while ((sReturn = buffError.readLine()) != null) 
				aListError.add(sReturn);            
			
			writeToAgentAutoUpgradeLog("","","Inside getCommandOutputLine aListReturn is  "+ aListReturn );            
			writeToAgentAutoUpgradeLog("","","Inside getCommandOutputLine aListError is  "+ aListError);  
			
		}catch(Exception e) {
			e.printStackTrace();    		    		    		
			writeToAgentAutoUpgradeLog("","","Inside getCommandOutputLine error is  "+ e.getMessage()); 
			
		}finally{
			try {
				if (buffReturn !=null) buffReturn.close(); buffReturn = null;
				if (buffError !=null) buffError.close(); buffError = null;
				if (proc !=null) proc = null;
				if (rt !=null) rt = null;
			}catch(Exception e){}
		}	    		
		return aListReturn;
	}           

	/**
	 * Returns the first stdout line of "/usr/bin/which sh", for example "/bin/sh". If nothing is
	 * printed or which fails, it returns a single space, and exec in getCommandOutputLine then
	 * fails and logs the error.
	 */
	public String getShell(){
		Runtime rt = null;
		Process proc = null;
		BufferedReader buffReturn = null;
		BufferedReader buffError = null;      	      	      	 
		ArrayList aListReturn = new ArrayList();
		ArrayList aListError  = null;
		String strFinalCommand = "/usr/bin/which sh";

		try {           	
			rt = Runtime.getRuntime();
			proc = rt.exec(strFinalCommand);
			proc.waitFor();
			buffError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			buffReturn = new BufferedReader(new InputStreamReader(proc.getInputStream()));               	               		        	

			String sReturn = null; 
			aListReturn = new ArrayList();

			while ((sReturn = buffReturn.readLine()) != null )         		
				aListReturn.add(sReturn); 

			sReturn = null;           
			aListError = new ArrayList();            
			while ((sReturn = buffError.readLine()) != null) 
				aListError.add(sReturn);                      

			writeToAgentAutoUpgradeLog("","","Inside getShell aListReturn is  "+ aListReturn );
			
			writeToAgentAutoUpgradeLog("","","Inside getShell aListError is  "+ aListError);  
			
		} catch(Exception e) {
			e.printStackTrace();    		    		    		
			writeToAgentAutoUpgradeLog("","","Inside getShell error is  "+ e.getMessage()); 
			return " "; 
		}finally {
			try {
				if (buffReturn !=null) buffReturn.close(); buffReturn = null;
				if (buffError !=null) buffError.close(); buffError = null;
				if (proc !=null) proc = null;
				if (rt !=null) rt = null;
			}catch(Exception e){}
		}

		if (aListReturn == null || aListReturn.size() ==0) 
			return " ";
		else
			return (String)aListReturn.get(0);  
	} 

	/**
	 * This method is used to unpack the eg_agent.jar from eg_agent.jar.gz
	 */
	private void unpackAgentFile() {
		//file name
		String inFile = egInstallDir + fileSeparator
		+ "lib" + fileSeparator 
		+ "eg_agent.jar.gz";
		// Fixed lib paths, whichever path triggered the hook. The extra separator after the root
		// is harmless on POSIX.
		String outfile = egInstallDir + fileSeparator
		+ "lib" + fileSeparator 
		+ "eg_agent.jar";
		try {
			extractPack(inFile, outfile);                    
		} catch (Exception ex) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:unpackJarFiles()", ex.toString());                                                           
		}
	}

	/**
	 * This method unpacks the packed file to .jar 
	 * @param fileName
	 */	
	private void unpackJarFiles(File fileName) {
		// For example "/inst/lib/x.jar.gz" gives outfile "/inst/lib/x.jar". A path without .gz
		// would use the same name for input and output.
		String inFile = fileName.getPath();
		String outfile = inFile;                       
		if (inFile !=null && inFile.endsWith(".gz"))
			outfile = outfile.substring(0, outfile.length() - ".gz".length() );

		// The first unpack applies chmod -R 755 to aapack so that the bundled unpack200 there is
		// executable before extractPack may run it.
		if (firstTime) {
			changePermissionForFolder(egInstallDir+fileSeparator+"aapack");
			firstTime = false;
		}

		try {    
			System.out.println("inFile ______________"+inFile);
			System.out.println("outfile ______________"+outfile);

			extractPack(inFile, outfile);                    
		} catch (Exception ex) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:unpackJarFiles()", ex.toString());                                                           
		}
	}      
	/**
	 * This method executes the unpack200 command to unzip the file
	 * @param inFile-Source File name
	 * @param outfile-Destination File name
	 */
	private void extractPack(String inFile, String outfile) throws Exception{
		// Uses jre/bin/unpack200 when it exists. Otherwise it uses the copy in aapack, or
		// aapack/pple on a ppc64le machine. The input file is deleted only once unpack200 has
		// succeeded, so a failed unpack keeps the .gz.
		String pathurl = egInstallDir + fileSeparator+"jre"+fileSeparator+"bin"+fileSeparator;
		if (!(new File(egInstallDir + fileSeparator+"jre"+fileSeparator+"bin"+fileSeparator+"unpack200")).exists()){
			// Architecture is probed only when the JRE has no unpack200, and then only once per
			// instance.
			getOsArh();
			pathurl = egInstallDir + fileSeparator+"aapack"+fileSeparator;
			if(strOsArc != null && strOsArc.equalsIgnoreCase("ppc64le")){
				pathurl = egInstallDir + fileSeparator+"aapack"+fileSeparator+"pple"+fileSeparator;
			}
		}

		File isInFile = new File(inFile);
		// Runtime.exec splits on runs of whitespace, so the double space is harmless, but a path
		// containing a space would be split into two arguments.
		if (executeCommand1(pathurl+"unpack200 " + inFile+ "  " + outfile))
			isInFile.delete();
	}  

	/**
	 * Runs uname -m through the shell. Exactly "ppc64le" is stored as such, and any other output
	 * as "normal"; empty output leaves the cache unset.
	 */
	private void getOsArh() {
		String strMachType = "";
		String command = "";

		if (strOsArc == null || strOsArc.length() == 0) {
			command = "uname -m";
			ArrayList unameCommandOut = getCommandOutputLine(command);
			writeToAgentAutoUpgradeLog("INFO", "", "unameCommandOut ____________ "+unameCommandOut);

			if(unameCommandOut != null && unameCommandOut.size() > 0){
				strMachType = (String)unameCommandOut.get(0);
				writeToAgentAutoUpgradeLog("INFO", "", "strMachType ____________ "+strMachType);
				if(strMachType != null && strMachType.equals("ppc64le")){
					strOsArc = "ppc64le";
				} else{
					strOsArc =  "normal" ;
				}
			}
		}
	}

	/**
	 * Unlike executeCommand, this waits for the process and logs its real exit code. It returns
	 * true only when the command ran and exited with 0.
	 */
	private boolean executeCommand1(String command) {
		Runtime rt = null;
		Process process = null;
		try {
			writeToAgentAutoUpgradeLog("","","execute the command " + command);
			rt = Runtime.getRuntime();
			process = rt.exec(command);
			process.waitFor();
			int iReturn = process.exitValue();
			writeToAgentAutoUpgradeLog("INFO", "exit value ", String.valueOf(iReturn));                                                           
			if (iReturn != 0) {
				return false;                                                           
			}
			return true;
		} catch (IOException e) {            
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:executeCommand()", e.toString());                                                           
		} catch(InterruptedException e) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_lin_724_1I:executeCommand()", e.toString());      		
		} catch(Exception e) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2012_621_1I:executeCommand()", e.toString());
		}     
		return false;
	}
	/**
	 * Loads agent/config/eg_counter.ini, first creating an empty file if it is missing. On an
	 * IOException, such as a missing config folder, it returns the properties read so far,
	 * possibly none, and storing them would then write only the new keys.
	 */
	public Properties loadEgCounterIniFile(){    
		FileInputStream fInStream = null;
		Properties props = new Properties();        
		try {
			File propFile = new File(egInstallDir + "agent" + fileSeparator + "/config/"+"eg_counter.ini");
			if (!propFile.exists()) propFile.createNewFile();
			fInStream = new FileInputStream( propFile );
			props.load( fInStream );
			fInStream.close();            
			fInStream = null;
		} catch (IOException ie) {          
			try {
				if (fInStream != null){ 
					fInStream.close();
				}
			} catch (Exception ex1) {	
			} finally {
				fInStream = null;
			}          	
		}    		    	
		return props;   		
	}	
	public void  storeEgCounterIniFile(Properties prop){
	    
		// Overwrites eg_counter.ini with the given properties. Any failure is ignored after
		// closing the stream.
		FileOutputStream fOutStream = null;      
		try {
			fOutStream = new FileOutputStream(new File(egInstallDir + "agent" + fileSeparator + "/config/"+"eg_counter.ini"));
			prop.store(fOutStream, null);
			fOutStream.close();                                
			fOutStream = null;               
		}catch(Exception ignore) {
			try {  
				if (fOutStream != null){ 
					fOutStream.close();
				}
			}catch (Exception ex2) {          	
			} finally {            
				fOutStream = null;
			}
		}
	}	 
	
	/**
	 * Copies lib/apm/Java/eg_btm.jar into every subfolder of lib/apm/Java except default (case
	 * ignored). A per-folder error is ignored, and the result is always true.
	 */
	public boolean updateBTMJar() {
		boolean result = true;
		File dirPathFile = new File(egInstallDir+"/lib/apm/Java/");
		File lisFiles[] = dirPathFile.listFiles();
		
		if(lisFiles == null || lisFiles.length == 0 ) return true;
		int len = lisFiles.length;
		for (int l=0;l < len;l++) {
			try {
				String filePathFileStr =  lisFiles[l].getPath();	
				String filePathFileName =  lisFiles[l].getName();
				File filePathAFile = new File(filePathFileStr);
				if (filePathAFile.isDirectory() && filePathFileName != null  && !filePathFileName.equalsIgnoreCase("default")) {
					EgInstallInfo.atomicFileCopy(egInstallDir+"/lib/apm/Java/eg_btm.jar",
							filePathFileStr+"/eg_btm.jar"); 
				}
			}catch(Exception ex) {}
		} 

		return result;
	}
	/**
	 * Writes lib/manifest.txt with one Class-Path attribute that lists every .jar and .zip under
	 * agent/lib, recursively, relative to lib. The jar -uvfm step in postInstallProcessing merges
	 * it into eg_agent.jar.
	 */
	private void updateManifest() {

		String finalCP = "";
		OutputStreamWriter channWriter = null;
		String aJarPath = "agent";

		try {
			// trim drops the leading space before the first entry and the trailing "\r\n " after
			// the last.
			finalCP = buildClassPath("../"+aJarPath +"/lib/",egInstallDir+"/"+aJarPath+"/lib/","").trim();

			channWriter = new OutputStreamWriter(new FileOutputStream(egInstallDir + "/lib/"+"manifest.txt"),"UTF-8");                
			// Entries after the first start on continuation lines. "../agent/lib/a.jar\r\n
			// ../agent/lib/b.jar" unfolds, dropping one leading space, to "../agent/lib/a.jar
			// ../agent/lib/b.jar".
			channWriter.write("Class-Path: "+finalCP+"\r\n");
		} catch (Exception ex) {
			ex.printStackTrace();                
		}finally{
			try {
				if (channWriter !=  null) channWriter.close();
				channWriter = null;
			} catch (Exception ex1) {}
		}
	}

	/**
	 * Appends " <prefix><name>\r\n " for each .jar or .zip (case ignored) and recurses into
	 * subfolders. Both dirName and finalPath are expected to end with "/" because subfolder names
	 * are simply appended.
	 */
	public String buildClassPath(String dirName,
			String finalPath, String finalCP) {
		File dirPathFile = new File(finalPath);
		File lisFiles[] = dirPathFile.listFiles();        
		if (lisFiles != null && lisFiles.length > 0) {    				
			String strFileName = null;
			String strFilePath = null;
			String strDirName = null;
			for (int l=0;l < lisFiles.length;l++) {
				if (lisFiles[l].isFile()) {
					strFileName  = lisFiles[l].getName();
					strFilePath =  lisFiles[l].getAbsolutePath(); 
					String strLowerName = strFileName.toLowerCase();
					if (strLowerName.endsWith(".jar") || strLowerName.endsWith(".zip")) {
						String tDirName = dirName;
						if(tDirName.endsWith("/")) 
							tDirName = tDirName + strFileName;
						else
							tDirName = tDirName + "/" + strFileName;
						finalCP = finalCP + " " + tDirName + "\r\n ";
					} else
						continue;
				} else if (lisFiles[l].isDirectory()) {
					strFileName  = lisFiles[l].getName();
					strDirName = strFileName;
					if (!strDirName.endsWith("/")) strDirName = strDirName + "/";
					// For example agent/lib/ext/c.jar is listed as "../agent/lib/ext/c.jar".
					finalCP = buildClassPath(dirName + strDirName,finalPath + strDirName, finalCP);
				}
			}

		}
		return finalCP;
	}
	/**
	 * Replaces every non-overlapping match from left to right. A null argument or an empty pattern
	 * returns source unchanged; for example ("aXbXc", "X", "--") gives "a--b--c".
	 */
	public String replace(String source,String pattern, String replace) {
		if (source == null || pattern == null || pattern.length() == 0 || replace == null) return source;

		int i, n, m, l;

		l = pattern.length();

		i = source.indexOf(pattern);

		if (i < 0) return source;

		m = replace.length() - l;
		m = m<0?0:m;
		// Capacity is padded for about sixteen growing replacements. StringBuilder still grows on
		// its own beyond that.
		StringBuilder buf = new StringBuilder(source.length() + (m<<4));
		n=0;
		while(i >= 0) {
			buf.append(source,n,i).append(replace);
			// Scanning resumes after the match, so ("aaa", "aa", "b") gives "ba".
			n =i + l;
			i = source.indexOf(pattern,n);
		}
		buf.append(source,n,source.length());
		return buf.toString();
	}
	private void replaceTempFiles(){
		/*
		 * If manager/tomcat exists, lib/TempFile is just deleted.
		 * Otherwise the contents of lib/TempFile are copied to lib and then the Temp Dir is deleted
		 */
		try{
			if(new File(egInstallDir + "/manager/tomcat").exists()){
				File Temporary = new File(egInstallDir+"/lib/TempFile");
				if (Temporary.exists()) {
					deleteDir(Temporary);
				}
			}else{					
				// copyFiles overwrites same-named files in lib and logs per-file failures. The
				// folder is deleted even if some copies failed.
				copyFiles(egInstallDir+"/lib/TempFile",egInstallDir+"/lib");
				deleteDir(new File(egInstallDir+"/lib/TempFile"));
			}
		}catch(Exception e){

		}
	}

}
