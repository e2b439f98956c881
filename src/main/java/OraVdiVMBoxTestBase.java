/*
 * Gathers VirtualBox host and VM data by running VBoxManage commands, either locally with a sudo
 * prefix or remotely over SSH or rexec. The raw output lines go into the static measureHashTable
 * under keys such as "VMBoxHostInfo:" plus the reporting name, for other tests to read. The
 * constructor registers one lock string and one ESX3iInfo object per reporting name in static
 * tables, so every test of the same server shares them. computeMeasures calls collectMeasures,
 * which holds the shared lock and runs executeVdiVMBoxCommands at most about once per measure
 * period. runningVmsNames parses the running-VM list, and getDoubleValue turns "label: value unit"
 * lines into megabytes, with -5 for anything it cannot read.
 */
import com.eg.EgInstallInfo;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class OraVdiVMBoxTestBase extends GenericTest {
	
	EgUtilities egutil = null;
	String sudoPath = null;
	/**
	 * Lock for creating the per-server entries in syncHash and esxHash, so two tests starting at
	 * once cannot both create them.
	 */
	private static String globalSync = new String("OraVdiVMBoxServer");
	/**
	 * Maps a reporting name to the String used as that server's lock; every test of the server
	 * gets back the same String instance, so they all synchronize on one object.
	 */
	private static Hashtable syncHash = new Hashtable();
	private String sync = new String("OraVdiVMBox");
	
	/**
	 * Shared by all instances: keys are a category prefix, a colon and the reporting name; values
	 * are lists of output lines or hashtables keyed by the quoted VM name.
	 */
	public static Hashtable measureHashTable = new Hashtable();
	/**
	 * Reporting name to the time in milliseconds of the last command run, used to throttle
	 * collectMeasures.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	
	/**
	 * Reporting name to the ESX3iInfo object shared by all tests of that server.
	 */
	public static Hashtable esxHash=new Hashtable();
	public ESX3iInfo esx=null;

	public OraVdiVMBoxTestBase(String[] args1) {
		super(args1);		
		egutil = EgUtilities.createInstance();
		
		sudoPath=getValueForParam("sudocmd");
		String domain=getValueForParam("domain");
		String adminUser=getValueForParam("admin_user");
		String adminPassword=getValueForParam("admin_password");
		String ssl = getValueForParam("ssl");
		
		synchronized (globalSync) {
			// Only the first test built for a reporting name creates its lock key and ESX3iInfo;
			// later tests reuse both.
			if (((String) syncHash.get(reportingName)) == null) {
				String isyncKey = new String(reportingName);
				syncHash.put(reportingName, isyncKey);
				esxHash.put(reportingName, new ESX3iInfo(reportingName));
			}
			// The instance's own lock string is replaced by the shared one, so later synchronized
			// blocks lock per server, not per instance.
			sync = ((String) syncHash.get(reportingName));
		}
		
		// the ESX3iInfo object is kept in a static table and shared by
		// the other tests running on the same server
		synchronized (sync) {
			esx = (ESX3iInfo) esxHash.get(reportingName);
		}
		esx.isOraHypervisor=true;
		// An empty, "null" or "none" sudo path only logs a warning; otherwise the trimmed path is
		// set through a static ESX3iInfo call, so it is not kept per server.
		if (sudoPath == null || sudoPath.length() <= 0 || sudoPath.equalsIgnoreCase("null") ||
				sudoPath.equalsIgnoreCase("none")) {
			System.err.println("Not giving proper sudo path in OraVdiVMBoxTestBase . Please check !!! ");
		} else {
			sudoPath = sudoPath.trim();
			ESX3iInfo.setSudoCmd(sudoPath);
		}

		// With no agentless user, or "none", the object is marked not ESX3i; otherwise the user
		// becomes the root user and the agentless flag is copied.
		if (aluser == null || aluser.length() == 0 || aluser.equalsIgnoreCase("none")) {
			esx.setESX3i(false);
		} else {
			esx.setRootUser(aluser);
			esx.setEsx3i(true);
			esx.meAgentless= meAgentless;
		}
		// Password, target host and ssl are each skipped when empty or "none".
		if (alpassword != null && alpassword.length() != 0 && !alpassword.equalsIgnoreCase("none")) {
			esx.setRootPassword(alpassword);
		}

		if (targetHost != null && targetHost.length() != 0 && !targetHost.equalsIgnoreCase("none")) {
			esx.setEsxHostIp(targetHost);
		}
		 
		if (ssl != null && ssl.length() > 0 && !ssl.equalsIgnoreCase("none"))
			esx.setSsl(ssl);
		
		// Domain and admin credentials are only checked for being non-empty; "none" is passed
		// through.
		if (domain != null && domain.length() != 0) 
			esx.setAdminDomain(domain);
		
		if (adminUser != null && adminUser.length() != 0) {
			esx.setAdminUser(adminUser);
		}
		if (adminPassword != null && adminPassword.length() != 0) {
			esx.setAdminPassword(adminPassword);
		}
		
		esx.isItInsideViewTest = false;
		
		// replacing the previous object with the configured one
		synchronized (sync) {
			esxHash.put(reportingName, esx);
		}
	}
	
	/** Each run collects the VBoxManage data for the tests of this server. */
	@Override
	public void computeMeasures(Hashtable input) {
		collectMeasures();
	}

	public void collectMeasures() {
		long currentTime = 0;
		synchronized (sync) {
			try {
				// Until the first run there is no entry, so currentTime stays 0 and the
				// elapsed-time check always passes.
				Long l = ((Long) lastTimeHash.get(reportingName));
				if (l != null) {
					currentTime = l.longValue();
				}
				// With measurePeriod 300000 ms, commands run only if at least 270000 ms have
				// passed; other tests of the same server calling within that window reuse what is
				// already in measureHashTable.
				if (((System.currentTimeMillis() - currentTime) >= (.9 * measurePeriod))) {
					// time to execute the commands
					executeVdiVMBoxCommands();
					// The time is taken after the commands finish, so the next interval counts
					// from the end of this run.
					currentTime = System.currentTimeMillis();
					lastTimeHash.put(reportingName, new Long(currentTime));
				}
			} catch (Exception e) {
				logToErrorFile("ERROR", "OraVdiVMBoxTestBase", EgInstallInfo.getStackTraceAsString(e));
			}
		}
	}
	
	/**
	 * The agent branch runs the commands locally; the agentless branch runs the same commands
	 * through getAgentlessMetrics when SSH or rexec is set, and nothing runs otherwise. Each
	 * result is stored only when non-empty, so a failed command leaves the previous entry in
	 * measureHashTable.
	 */
	public void executeVdiVMBoxCommands() {
		String command1 = sudoPath + " /usr/bin/VBoxManage --nologo list hostinfo";	
		String command2 = sudoPath + " /usr/bin/VBoxManage --nologo metrics query host CPU/Load/User,CPU/Load/User:avg,CPU/Load/Kernel,CPU/Load/Kernel:avg," +
				"CPU/Load/Idle,CPU/Load/Idle:avg,RAM/Usage/Total,RAM/Usage/Used,RAM/Usage/Free,RAM/VMM/Used,RAM/VMM/Free,RAM/VMM/Ballooned,RAM/VMM/Shared";
		String command3 = sudoPath + " /usr/bin/VBoxManage --nologo list vms";
		String command4 = sudoPath + " /usr/bin/VBoxManage --nologo list runningvms";
		String command5 = sudoPath + " /usr/bin/VBoxManage --nologo metrics query";
		String command6 = sudoPath + " /usr/bin/VBoxManage --nologo showvminfo";
		String[] fileArray=null;
		String[] fileArray2=null;
		String[] fileArray3=null;
		String[] fileArray4=null;
		String[] fileArray5=null;
		String[] fileArray6=null;
		try {
			if (!meAgentless) {
				//vbox Host Info
				ArrayList measures = egutil.getCommandOutputLines(command1);
				if (measures != null && measures.size()>0) {
					measureHashTable.put("VMBoxHostInfo:" + reportingName, measures);
				}
				
				//vbox Host Details
				measures = egutil.getCommandOutputLines(command2);
				if (measures != null && measures.size()>0) {
					measureHashTable.put("VMBoxHostDetails:" + reportingName, measures);
				}
				
				//vbox Total vms
				measures = egutil.getCommandOutputLines(command3);
				if (measures != null && measures.size()>0) {
					measureHashTable.put("VMBoxTotalVms:" + reportingName, measures);
				}
				
				//vbox Running vms
				Hashtable vmCpuInfos = null;
				Hashtable vmInfos= null;
				measures = egutil.getCommandOutputLines(command4);
				if (measures != null && measures.size()>0) {
					// runningVmsNames keeps the text before "{" on each line, so a line like "vm1"
					// {uuid} gives the name with its quotes.
					ArrayList rvms = runningVmsNames(measures);
					measureHashTable.put("VMBoxRunningVms:" + reportingName, rvms);
					if(rvms!=null && rvms.size()>0){
						
						int runningVmsLen = rvms.size();
						String runningVmStr=null;
						// outputs of the current running vm
						ArrayList vmInfo = null;
						ArrayList vmCpuInfo = null;
						
						vmInfos = new Hashtable();
						vmCpuInfos= new Hashtable();
						for (int m = 0; m < runningVmsLen; m++) {
							runningVmStr = (String) rvms.get(m);
							if (runningVmStr != null && runningVmStr.trim().length() != 0) {
								runningVmStr=runningVmStr.trim();
								// strip the surrounding quotes from the vm name
								String vmName=runningVmStr.substring(1,runningVmStr.length()-1);
								// The VM name is a separate array element rather than joined into
								// a command string.
								String args[] = { sudoPath, "/usr/bin/VBoxManage","--nologo","showvminfo",vmName};
								String args5[]={ sudoPath, "/usr/bin/VBoxManage","--nologo","metrics","query",vmName, "CPU/Load/User:avg,CPU/Load/Kernel:avg,RAM/Usage/Used"};
								vmInfo = null;
								vmCpuInfo = null;
								ArrayList vminf = egutil.getExecOutputLines(args);
								// Only a two-element result is used, and its first element is
								// taken as the list of output lines.
								if(vminf !=null && vminf.size()==2){	
									vmInfo = (ArrayList)vminf.get(0);
								}
								vminf = egutil.getExecOutputLines(args5);
								if(vminf !=null && vminf.size()==2){	
									vmCpuInfo = (ArrayList)vminf.get(0);
								}
								// A VM whose queries fail is left out of these maps but still
								// appears in the VMBoxRunningVms list.
								if (vmInfo != null) {
									vmInfos.put(runningVmStr, vmInfo);
								}
								if (vmCpuInfo != null) {
									vmCpuInfos.put(runningVmStr, vmCpuInfo);
								}
							}
						}
						// Both maps are keyed by the trimmed, still-quoted name, matching the
						// entries in VMBoxRunningVms.
						measureHashTable.put("VMBoxRunningVmsWithInfos:" + reportingName,vmInfos);
						measureHashTable.put("VMBoxRunningVmsWithCPUInfos:" +reportingName,vmCpuInfos);
					}
				}
			} else if (isSSH || isRexec) {
				// Agentless call thru JavaSSH
				ArrayList measures = null;
				String protocol = "";
				if (isSSH) {
					protocol = "ssh";
				} else if (isRexec) {
					protocol = "rexec";
				}
				
				// A "none" agentless user or password aborts the whole run with a logged error,
				// before any command is sent.
				if (aluser.equalsIgnoreCase("NONE") || alpassword.equalsIgnoreCase("none")) {
					errorMsg = "OraVdiVMBoxTestBase is configured in Agentless and os/aluser can't  be NONE for "+ targetHost;
					logToErrorFile("ERROR", "OraVdiVMBoxTestBase",errorMsg);
					return;
				}
				//				VBOX HOST INFO
				measures = getAgentlessMetrics(command1);
				if (measures != null && measures.size()>0) {
					measureHashTable.put("VMBoxHostInfo:" + reportingName, measures);
				}
				//				VBOX HOST DETAILS
				measures = getAgentlessMetrics(command2);
				if (measures != null && measures.size()>0) {
					measureHashTable.put("VMBoxHostDetails:" + reportingName, measures);
				}
				//				VBOX TOTAL VMS
				measures = getAgentlessMetrics(command3);
				if (measures != null && measures.size()>0) {
					measureHashTable.put("VMBoxTotalVms:" + reportingName, measures);
				}
				//				VBOX RUNNING VMS
				measures = getAgentlessMetrics(command4);
				if (measures != null && measures.size()>0) {
					ArrayList rvms = runningVmsNames(measures);
					measureHashTable.put("VMBoxRunningVms:" + reportingName, rvms);
					if(rvms!=null && rvms.size()>0){
						
						int runningVmsLen = rvms.size();
						String runningVmStr=null;
						Hashtable vmCpuInfos = null;
						Hashtable vmInfos= null;
						
						vmInfos = new Hashtable();
						vmCpuInfos= new Hashtable();
						String query=null;
						for (int m = 0; m < runningVmsLen; m++) {
							runningVmStr = (String) rvms.get(m);
							if (runningVmStr != null && runningVmStr.trim().length() != 0) {
								runningVmStr=runningVmStr.trim();
								// strip the surrounding quotes from the vm name
								String vmName = runningVmStr;
								// Quotes are removed only when present at both ends, e.g. "vm1" in
								// quotes becomes vm1, and an unquoted name is left as is.
								if (vmName.length() >= 2 && vmName.startsWith("\"") && vmName.endsWith("\"")) {
									vmName = vmName.substring(1, vmName.length() - 1);
								}
								// The command travels as one string, so the name is single-quoted
								// to keep spaces and shell characters inside one argument.
								query= command6 + " " + shellQuote(vmName);
								String query2= command5 + " " + shellQuote(vmName) + " " +"CPU/Load/User:avg,CPU/Load/Kernel:avg,RAM/Usage/Used";
								measures = getAgentlessMetrics(query);
								ArrayList measures2 = getAgentlessMetrics(query2);
								// getAgentlessMetrics returns null on failure, so failed VMs are
								// left out of the maps.
								if (measures != null) vmInfos.put(runningVmStr, measures);
								if (measures2 != null) vmCpuInfos.put(runningVmStr,measures2);
							}
						}
						measureHashTable.put("VMBoxRunningVmsWithInfos:" + reportingName,vmInfos);
						measureHashTable.put("VMBoxRunningVmsWithCPUInfos:" +reportingName,vmCpuInfos);
					}
				}
			}
		} catch(Exception e) {
			logToErrorFile("ERROR", "OraVdiVMBoxTestBase", EgInstallInfo.getStackTraceAsString(e));
		}
	}
	
	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
	 * quote, reopen); O'Brien becomes 'O'\''Brien'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	/**
	 * Returns the trimmed text before the first "(", e.g. "vm1 (pool)" gives "vm1"; a name without
	 * "(" gives an empty string.
	 */
	private String getVmNameWithoutPoolName(String vmName) {
		String vm = "";
		try {
			int iIdx = vmName.indexOf("(");
			if (iIdx > -1) {
				vm = vmName.substring(0, iIdx);
				if (vm != null) {
					vm = vm.trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return vm;
	}
	
	/**
	 * Lines without "{" are skipped. For "vm1" {abc} the list gets the quoted name, and the map
	 * stored under VMBoxRunningVmsList gets the name mapped to "abc}", the closing brace kept. A
	 * duplicate name overwrites its map entry but appears twice in the list.
	 */
	private ArrayList runningVmsNames(ArrayList vmInfo) {
		Hashtable htVmMem = new Hashtable();
		ArrayList alCol = new ArrayList();
		String vmName = "";
		try {
			int size = vmInfo.size();
			String temp = null;
			for (int i = 0; i < size; i++) {
				temp = (String) vmInfo.get(i);
				if (temp == null || temp.trim().length() == 0) {
					continue;
				}
				temp = temp.trim();
				int idx = temp.indexOf("{");
				if (idx > -1) {
					vmName = temp.substring(0, idx).trim();
					htVmMem.put(vmName, temp.substring(idx + 1).trim());
					alCol.add(vmName);
				}
			}
			measureHashTable.put("VMBoxRunningVmsList:" + reportingName, htVmMem);
		
		} catch (Exception e) {
			logToErrorFile("ERROR", "OraVdiVMBoxTestBase", EgInstallInfo.getStackTraceAsString(e));
		}

		return alCol;
	}
	
	/**
	 * Opens a new EgJavaSSH connection for each command. A result needs at least two elements, the
	 * first being the output lines. Empty lines and lines starting with "FATAL ERROR:" are
	 * dropped. Returns null for a short result, empty output or any exception.
	 */
	public ArrayList getAgentlessMetrics(String command) {
		ArrayList measures = new ArrayList();
		try {
			EgJavaSSH  jssh = new EgJavaSSH(targetHost, sshPort,
											aluser, alpassword, alencrypt, alkeyfile, EgMainAgent.TIME_OUT_JavaSsh);
			ArrayList results = jssh.executeCommand(command);
			if (results == null || results.size() < 2) {
				String error = "Failed to execute  " + command + "  in OraVdiVMBoxTestBase";
				return null;
			}
			
			ArrayList cpus = (ArrayList)results.get(0);
			if (cpus == null || cpus.size() == 0) {
				return null;
			}
			
			int size = cpus.size();
			String line = null;
			for (int i = 0; i < size; i++) {
				line = (String) cpus.get(i);
				if (line != null && line.length() != 0 && 
				    !line.startsWith("FATAL ERROR:")) {
					measures.add(line);
				} 
			}
		} catch (Exception e) {
			logToErrorFile("ERROR", "OraVdiVMBoxTestBase", EgInstallInfo.getStackTraceAsString(e));
			measures = null;
		}

		return measures;
	}

	
	/**
	 * Parses the text after the first colon as a number plus an optional unit, giving megabytes.
	 * "Total: 2 GByte" gives 2048, and "Used: 512 KByte" gives 0.5. No colon, blank text, a bad
	 * number or an unknown unit after a space all give -5, since -5 is the starting value.
	 */
	public double getDoubleValue(String output) {
		double value = -5;
		try {
			if (output == null || output.trim().length() == 0) {
				return -5;
			}
			output = output.trim();
			int idx = output.indexOf(":");
			if (idx > -1) {
				output = output.substring(idx + 1);
				if (output == null || output.trim().length() == 0) {
					return -5;
				}
				output = output.trim();
				String unit = null;
				String displayValue = output;
				idx = displayValue.indexOf(" ");
				if (idx > -1) {
					displayValue = output.substring(0, output.indexOf(" "));
					unit = output.substring(output.indexOf(" ") + 1);
					
					if (unit == null || displayValue == null){
						return -5;
					}
					
					unit = unit.trim();
					displayValue = displayValue.trim();
					
					if (unit.equalsIgnoreCase("MByte")) {
						// no op
						try {
							value = Double.parseDouble(displayValue);
						} catch (Exception e) {
							return -5;
						}
					} else if (unit.equalsIgnoreCase("GByte")) {
						try {
							value = Double.parseDouble(displayValue);
							value = value * 1024;
						} catch (Exception e) {
							return -5;
						}
					} else if (unit.equalsIgnoreCase("KByte")) {
						try {
							value = Double.parseDouble(displayValue);
							value = value / 1024;
						} catch (Exception e) {
							return -5;
						}
					}
				} else {
					// no unit found, no need for conversion
					try {
						value = Double.parseDouble(displayValue);
					} catch (Exception e) {
						return -5;
					}
				}
			}

		} catch (Exception e) {
			logToErrorFile("Error", "getDoubleValue", EgInstallInfo.getStackTraceAsString(e));
			return -5;
		}
		return value;
	}
}
