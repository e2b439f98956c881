/*
 * Collects per-group and per-processor CPU figures for a host and reports one measure row per
 * name. The constructor copies connection parameters onto the inherited esx object and sets the
 * row width from mCount. computeMeasures reads parallel counter-path and value columns from
 * VMEsxServerBase.getData and folds matching rows into a Hashtable keyed by group or processor
 * name. It then patches wait and IO values from getVmstatData into the "console" entry, divides
 * group percentages by the processor count, and hands each entry to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class VmhCpuTest extends VMEsxServerBase
{
	double totalMhz = EsxHardware.getCpuMhz();
	/**
	 * Values per measure row; stays 7 unless mCount parses, and a value above 7 makes
	 * computeMeasures append a MHz column.
	 */
	int mc=7;

	/** Creates a new instance of VmhCpuTest */
	public VmhCpuTest(String[] argv) {
		super(argv);
		String str1 = getValueForParam("Esx_user");
		String str2 = getValueForParam("Esx_password");
		String str3 = getValueForParam("ssl");
		String mCount = getValueForParam("mCount");
		String str4=getValueForParam("webPort");
		if(mCount != null ) {
		    try {
			mc = Integer.parseInt(mCount);
		    }catch(Exception el){mc=7;}
		}
		String vc = getValueForParam("virtual_center");
		// Each parameter is applied only when non-null, non-empty and not "none" in any case;
		// otherwise the esx default stays.
		if(targetHost != null && targetHost.length() != 0 && !targetHost.equalsIgnoreCase("none")) {
			esx.setEsxHostIp(targetHost);
		}
		// isEsx3i is static and set on every construction, so the last test built decides it for
		// all readers.
		if(str1 != null && str1.length() != 0 && !str1.equalsIgnoreCase("none")) {
			esx.setRootUser(str1);
			ESXInfo.isEsx3i=true;
		}else{
			ESXInfo.isEsx3i=false;
		}
		if(str2 != null && str2.length() != 0 && !str2.equalsIgnoreCase("none")) {
			esx.setRootPassword(str2);
		}
		if(str3 != null && str3.length() != 0 && !str3.equalsIgnoreCase("none"))
		{
			esx.setSsl(str3);
		}
		if(str4 != null && str4.length() != 0 && !str4.equalsIgnoreCase("none"))
		{
			esx.setWebPort(str4);
		}
		if(vc != null && vc.length() != 0 && !vc.equalsIgnoreCase("none")) {
			esx.setVirtualCenterHostIp(vc);
		}
		esx.meAgentless = meAgentless;
		setMeasureCount(mc);
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		VmhCpuTest vmhObj = new VmhCpuTest(args);
		vmhObj.computeMeasures(new Hashtable());
	}

	/**
	 * create Measure list on VE
	 */
	@Override
	public void computeMeasures(Hashtable hashtable) {

		ArrayList arraylist;
		double userCpuPer = -5;                  // user cpu
		double sysCpuPer = -5;                   // system cpu
		double busyWaitCpuPer = -5;              // busy wait cpu
		double maxLimitCpuPer = -5;              // max limited cpu
		double cpuRdy = -5;                      // cpu ready
		double cpuWait = -5;                     // cpu wait
		double cpuIo = -5;                       // cpu io 
		int mpCpuCount = 0;                      // number of microprocessor
		String processorName = "";               // name of the processor
		String cpuvalue;                         // actual value of cpu (eg: 32.64%)
		int t1, t2;                              // token index
		int tp1;                                 // token index
		double cpu;                              // cpu value in double format
		String appName = "";                     // application name

		Vector runningVMs = getVMNames();

		// rawData[0] holds counter paths and rawData[1] the matching values at the same index;
		// fewer than two columns means nothing is reported.
		ArrayList rawData = VMEsxServerBase.getData();

		if(rawData != null && rawData.size() >= 2) {

			arraylist = new ArrayList();
			ArrayList col1 = new ArrayList();
			ArrayList col2 = new ArrayList();
			col1 = (ArrayList) rawData.get(0);
			col2 = (ArrayList) rawData.get(1);

			// Below code will build a Hashtable containing name and value pairs of the cpu data

			Hashtable cpuHT = new Hashtable();

			try {
				for(int i=0; i < col1.size(); i++) {
				try {
					String colValue = (String) col1.get(i);

					ArrayList list = new ArrayList();

					// cpu % used data objects
					String appPrefix = "Group Cpu";

					// Physical Microprocessor
					String cpuPrefix = "\\Physical Cpu(";

					t1 = colValue.indexOf(appPrefix);
					t2 = colValue.indexOf(cpuPrefix);

					if(t1 > 0) {

						String value = colValue.substring(t1+appPrefix.length());
						// After the prefix the path must split on backslashes into exactly two
						// tokens, group then attribute; the group token must split on ':' into two
						// parts, and the second, trimmed and minus its last character, is the
						// group name.
						StringTokenizer sTok = new StringTokenizer(value,"\\");
						int count1 = sTok.countTokens();
						if(count1 == 2) {
							String val1 = sTok.nextToken();
							StringTokenizer sTok1 = new StringTokenizer(val1,":");
							int count2 = sTok1.countTokens();
							if(count2 == 2) {
								// skip the description part
								sTok1.nextToken();
								String tempAppName = sTok1.nextToken();
								tempAppName = tempAppName.trim();

								// take out the last char from tempAppName which is not part of Appname
								appName = tempAppName.substring(0, tempAppName.length()-1);

								// Only Console, Drivers, System and vMotion groups are kept, and
								// only when no running VM has that name.
								if(appName == null || appName.length() == 0 || appName.equalsIgnoreCase("Idle") || appName.equalsIgnoreCase("Helper"))
									continue;
								if(appName.toLowerCase().startsWith("vmware"))
									continue;

								// we are interested in only Console and System,VMotion and Drivers data
								if((appName.equalsIgnoreCase("Console") ||
								   appName.equalsIgnoreCase("Drivers") ||
								   appName.equalsIgnoreCase("System")  ||
								   appName.equalsIgnoreCase("vMotion"))	&&
								   !isVmName(runningVMs, appName)
								 ) {

									// The seven locals carry values across successive rows of one
									// group and reset to the -5 sentinel only when the group has
									// no entry yet, so each row fills one slot and the stored list
									// accumulates them.
									if(!cpuHT.containsKey(appName)) {
										userCpuPer = -5;
										sysCpuPer = -5;
										busyWaitCpuPer = -5;
										maxLimitCpuPer = -5;
										cpuRdy = -5;
										cpuWait = -5;
										cpuIo = -5;
									}

									String attrbName = sTok.nextToken();
									int tlen = attrbName.length();
									attrbName = attrbName.substring(0, tlen-1);
									if(attrbName.equals("% Used")) {
										cpuvalue = (String) col2.get(i);
										cpuvalue = cpuvalue.trim();
										tp1 = cpuvalue.length();
										// The trimmed value loses its first and last character
										// before parsing; a shorter or non-numeric value throws
										// and the per-row catch skips the row.
										cpu = Double.parseDouble(cpuvalue.substring(1, tp1-1));
										userCpuPer = cpu;
									} else if(attrbName.equals("% System")) {
										cpuvalue = (String) col2.get(i);
										cpuvalue = cpuvalue.trim();
										tp1 = cpuvalue.length();
										cpu = Double.parseDouble(cpuvalue.substring(1, tp1-1));
										sysCpuPer = cpu;
									} else if(attrbName.equals("% Busy Wait")) {
										cpuvalue = (String) col2.get(i);
										cpuvalue = cpuvalue.trim();
										tp1 = cpuvalue.length();
										cpu = Double.parseDouble(cpuvalue.substring(1, tp1-1));
										busyWaitCpuPer = cpu;
									} else if(attrbName.equals("% Max Limited")) {
										cpuvalue = (String) col2.get(i);
										cpuvalue = cpuvalue.trim();
										tp1 = cpuvalue.length();
										cpu = Double.parseDouble(cpuvalue.substring(1, tp1-1));
										maxLimitCpuPer = cpu;
									} else if(attrbName.equals("% Ready")) {
										cpuvalue = (String) col2.get(i);
										cpuvalue = cpuvalue.trim();
										tp1 = cpuvalue.length();
										cpu = Double.parseDouble(cpuvalue.substring(1, tp1-1));
										cpuRdy = cpu;
									}
								} else
									continue;
							} else
								continue;
						}
						// Slot order is relied on below: 0 used, 1 system, 2 busy wait, 3 max
						// limited, 4 ready, 5 wait, 6 IO.
						list.add(new Double(userCpuPer));
						list.add(new Double(sysCpuPer));
						list.add(new Double(busyWaitCpuPer));
						list.add(new Double(maxLimitCpuPer));
						list.add(new Double(cpuRdy));
						list.add(new Double(cpuWait));
						list.add(new Double(cpuIo));
						if(!cpuHT.containsKey(appName)) {
							cpuHT.put(appName, list);
						} else {
							ArrayList tempList = (ArrayList) cpuHT.get(appName);
							cpuHT.put(appName, list);
						}
					} else if(t2 > 0) {
							String value = colValue.substring(t2+cpuPrefix.length());
							StringTokenizer sTok = new StringTokenizer(value,"\\");
							int count1 = sTok.countTokens();
							if(count1 == 2) {
								String val1 = sTok.nextToken();
								// The first token minus its last character is the label; one
								// containing Total after its first character is keyed Total, any
								// other as Processor plus the label.
								String cpuNumber = val1.substring(0, val1.length()-1);
								int n = cpuNumber.indexOf("Total");
								if(n > 0)
									processorName = "Total";
								else
									processorName = "Processor " + cpuNumber;
								cpuvalue = (String) col2.get(i);
								cpuvalue = cpuvalue.trim();
								tp1 = cpuvalue.length();
								cpu = Double.parseDouble(cpuvalue.substring(1, tp1-1));
								cpuIo = -5;
								ArrayList tempList = new ArrayList();
								tempList.add(new Double(cpu));
								tempList.add(new Double(-5));
								tempList.add(new Double(-5));
								tempList.add(new Double(-5));
								tempList.add(new Double(-5));
								tempList.add(new Double(-5));
								tempList.add(new Double(cpuIo));
								cpuHT.put(processorName, tempList);
								// Each Processor row is counted, a repeated label again; this
								// count divides the group values below.
								if(processorName.startsWith("Processor "))
									mpCpuCount++;
							}

					}
				} catch (Exception ce) {
				    System.out.println("Exception in VmhCpuTest :" + ce);
				}
				}
				// Take care of /proc/<pid>/vmstat info

				Vector vCount = this.getVmstatData();
				// Wait then IO go into slots 5 and 6 of the entry keyed exactly "console"; keys
				// are case-sensitive, so an entry stored as Console is not patched.
				if(vCount != null && vCount.size() == 2) {
					Double cpuW = (Double) vCount.get(0);
					Double cpuP = (Double) vCount.get(1);
					cpuWait = cpuW.doubleValue();
					cpuIo = cpuP.doubleValue();
					if(cpuHT.containsKey("console")) {
						ArrayList tempList = (ArrayList) cpuHT.get("console");
						if(tempList != null && tempList.size() == 7) {
							tempList.set(5, new Double(cpuWait));
							tempList.set(6, new Double(cpuIo));
							cpuHT.put("console",tempList);
						}
					}
				}

				// scale the application values by the processor count and add the measures

				Enumeration enumeration = cpuHT.keys();
				while(enumeration.hasMoreElements()) {
					String name = (String) enumeration.nextElement();
					ArrayList al = (ArrayList) cpuHT.get(name);
					if(!name.startsWith("Processor") && !name.equals("Total")) {
						if(mpCpuCount > 0) {
							// get the all percentage value and divide by microprocessor
							if(al != null && al.size() >= 7) {
								double dd = ((Double) al.get(0)).doubleValue();

								// Only positive values are divided, so the -5 sentinel passes
								// through; for example 80 with 4 processors becomes 20.
								if(dd > 0)
									dd = ((double) dd/mpCpuCount);
								double de = ((Double) al.get(1)).doubleValue();

								if(de > 0)
									de = ((double) de/mpCpuCount);
								double df = ((Double) al.get(2)).doubleValue();

								if(df > 0)
									df = ((double) df/mpCpuCount);
								double dg = ((Double) al.get(3)).doubleValue();

								if(dg > 0)
									dg = ((double) dg/mpCpuCount);
								double dh = ((Double) al.get(4)).doubleValue();

								if(dh > 0)
									dh = ((double) dh/mpCpuCount);
								double di = ((Double) al.get(5)).doubleValue();
								double dj = ((Double) al.get(6)).doubleValue();
								al = new ArrayList();
								al.add(new Double(dd));
								al.add(new Double(de));
								al.add(new Double(df));
								al.add(new Double(dg));
								al.add(new Double(dh));
								al.add(new Double(di));
								al.add(new Double(dj));
							}
						}
					}
					// The eighth value is -5 for Processor rows or negative usage, otherwise usage
					// times totalMhz over 100: 20 percent of 2400 gives 480.
					if (mc>7)
					{
						Double TotP=(Double)al.get(0);
						if(name.startsWith("Processor ") || (TotP<0)){ al.add(new Double(-5));}
						else { al.add(new Double(TotP.doubleValue() * totalMhz / 100)); }
					}

					// Rows are added in Hashtable enumeration order, which is unspecified.
					addNewMeasure(name, al);
				}

			} catch(Exception ee1) {
				System.out.println("Exception in VmhCpuTest  :" + ee1);
			}
		} else {
			System.out.println("VmhCpuTest is failed to execute");
		}
	}
}
