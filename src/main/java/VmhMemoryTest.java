/*
 * Collects host memory, swap and memctl figures and reports them as one 14-value measure row. The
 * constructor applies connection parameters to the inherited esx object, each only when non-null,
 * non-empty and not "none". computeMeasures walks the parallel counter-name and value columns from
 * getData, fills one local per recognised counter, derives the free percentage and adds the row.
 * Any counter not found stays at the -5 sentinel.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VmhMemoryTest extends VMEsxServerBase {

	/** Creates a new instance of VmhMemoryTest */
	public VmhMemoryTest(String[] argv) {
		super(argv);
		String str1 = getValueForParam("Esx_user");
		String str2 = getValueForParam("Esx_password");
		String str3 = getValueForParam("ssl");
		String vc = getValueForParam("virtual_center");
		String str4 = getValueForParam("webPort");
		if(targetHost != null && targetHost.length() != 0 && !targetHost.equalsIgnoreCase("none")) {
			esx.setEsxHostIp(targetHost);
		}
		// isEsx3i is static, so this assignment overrides whatever another test set.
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

		// Fixed at 14 to match the number of values added at the end of computeMeasures.
		setMeasureCount(14);
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		VmhMemoryTest obj = new VmhMemoryTest(args);
		obj.computeMeasures(new Hashtable());
	}

	@Override
	public void computeMeasures(Hashtable hashtable) {

		ArrayList arraylist;
		double memMachineMB = -5;            // Machine MBytes
		double memConsoleMB = -5;            // Console MBytes
		double memKernelMB = -5;             // Kernel MBytes
		double nonKernelMB = -5;             // NonKernel MBytes
		double memFreeMB = -5;               // Free MBytes
		double memFreePer = -5;              // Free percent
		double consoleFreeMB = -5;           // Free MBytes in Console
		double swapUsedMB = -5;          	// Swap Used MBytes
		double swapTargetMB= -5;         	// Swap Target MBytes
		double swapMBread= -5;         		// Swap MBytes Read/sec
		double swapMBwrite= -5;         	// Swap MBytes Write/sec
		double memctlCurrentMB=-5;        // Memctl Current MBytes
		double memctlTargetMB=-5;         // Memctl Target MBytes
		double memctlMaxMB=-5;           // Memctl Max MBytes
		String vCenterMemAttr;                  // Actual value of memory (eg: 32.64%)
		int t1, t2;                          // token index
		int tp1;                                 // token index
		double mem;                              // memory value in double format

		ArrayList rawData = this.getData();

		if(rawData != null && rawData.size() >= 2) {

			arraylist = new ArrayList();
			ArrayList col1 = new ArrayList();
			ArrayList col2 = new ArrayList();
			col1 = (ArrayList) rawData.get(0);
			col2 = (ArrayList) rawData.get(1);

			try {
				// col1 holds counter paths and col2 their values at the same index; a failure in
				// one row is logged and the loop continues.
				for(int i=0; i < col1.size(); i++) {
					try {

					String colValue = (String) col1.get(i);

					ArrayList list = new ArrayList();

					// memory related data objects
					String appPrefix = "\\Memory\\";
					// This prefix has a space, not a backslash, before Memory, so it does not
					// contain the memory prefix and console counters reach the second branch.
					String consolePrefix = "\\Console Memory\\";

					t1 = colValue.indexOf(appPrefix);
					t2 = colValue.indexOf(consolePrefix);

					// A prefix found at position 0 counts as absent because the test is greater
					// than zero.
					if(t1 > 0) {

						int len = colValue.length();
						// The counter name is the text after the prefix minus its final character;
						// unknown names are ignored, and a counter seen twice keeps its last
						// value.
						String attrbName = colValue.substring(t1+appPrefix.length(), len-1);

						if(attrbName.equals("Machine MBytes")) {
							vCenterMemAttr = (String) col2.get(i);
							vCenterMemAttr = vCenterMemAttr.trim();
							tp1 = vCenterMemAttr.length();
							// The trimmed value loses its first and last character before parsing,
							// so an empty or non-numeric remainder throws into the per-row catch.
							mem = Double.parseDouble(vCenterMemAttr.substring(1, tp1-1));
							memMachineMB = mem;
						} else if(attrbName.equals("Console MBytes")) {
							vCenterMemAttr = (String) col2.get(i);
							vCenterMemAttr = vCenterMemAttr.trim();
							tp1 = vCenterMemAttr.length();
							mem = Double.parseDouble(vCenterMemAttr.substring(1, tp1-1));
							memConsoleMB = mem;
						} else if(attrbName.equals("Kernel MBytes")) {
							vCenterMemAttr = (String) col2.get(i);
							vCenterMemAttr = vCenterMemAttr.trim();
							tp1 = vCenterMemAttr.length();
							mem = Double.parseDouble(vCenterMemAttr.substring(1, tp1-1));
							memKernelMB = mem;
						} else if(attrbName.equals("NonKernel MBytes")) {
							vCenterMemAttr = (String) col2.get(i);
							vCenterMemAttr = vCenterMemAttr.trim();
							tp1 = vCenterMemAttr.length();
							mem = Double.parseDouble(vCenterMemAttr.substring(1, tp1-1));
							nonKernelMB = mem;
						} else if(attrbName.equals("Free MBytes")) {
							vCenterMemAttr = (String) col2.get(i);
							vCenterMemAttr = vCenterMemAttr.trim();
							tp1 = vCenterMemAttr.length();
							mem = Double.parseDouble(vCenterMemAttr.substring(1, tp1-1));
							memFreeMB = mem;
						}
						else if(attrbName.equals("Swap Used MBytes")) {
							vCenterMemAttr = (String) col2.get(i);
							vCenterMemAttr = vCenterMemAttr.trim();
							tp1 = vCenterMemAttr.length();
							mem = Double.parseDouble(vCenterMemAttr.substring(1, tp1-1));
							swapUsedMB = mem;
						}
						else if(attrbName.equals("Swap Target MBytes")) {
							vCenterMemAttr = (String) col2.get(i);
							vCenterMemAttr = vCenterMemAttr.trim();
							tp1 = vCenterMemAttr.length();
							mem = Double.parseDouble(vCenterMemAttr.substring(1, tp1-1));
							swapTargetMB = mem;
						}
						else if(attrbName.equals("Swap MBytes Read/sec")) {
							vCenterMemAttr = (String) col2.get(i);
							vCenterMemAttr = vCenterMemAttr.trim();
							tp1 = vCenterMemAttr.length();
							mem = Double.parseDouble(vCenterMemAttr.substring(1, tp1-1));
							swapMBread = mem;
						}
						// These tests are separate ifs rather than else-ifs, but the names are
						// distinct, so at most one branch sets a value per row.
						if(attrbName.equals("Swap MBytes Write/sec")) {
							vCenterMemAttr = (String) col2.get(i);
							vCenterMemAttr = vCenterMemAttr.trim();
							tp1 = vCenterMemAttr.length();
							mem = Double.parseDouble(vCenterMemAttr.substring(1, tp1-1));
							swapMBwrite = mem;
						}
						if(attrbName.equals("Memctl Current MBytes")) {
							vCenterMemAttr = (String) col2.get(i);
							vCenterMemAttr = vCenterMemAttr.trim();
							tp1 = vCenterMemAttr.length();
							mem = Double.parseDouble(vCenterMemAttr.substring(1, tp1-1));
							 memctlCurrentMB=mem;
						}
						if(attrbName.equals("Memctl Target MBytes")) {
							vCenterMemAttr = (String) col2.get(i);
							vCenterMemAttr = vCenterMemAttr.trim();
							tp1 = vCenterMemAttr.length();
							mem = Double.parseDouble(vCenterMemAttr.substring(1, tp1-1));
							 memctlTargetMB=mem;
						}
						if(attrbName.equals("Memctl Max MBytes")) {
							vCenterMemAttr = (String) col2.get(i);
							vCenterMemAttr = vCenterMemAttr.trim();
							tp1 = vCenterMemAttr.length();
							mem = Double.parseDouble(vCenterMemAttr.substring(1, tp1-1));
							 memctlMaxMB=mem;
						}
					} else if(t2 > 0) {
						int k = colValue.length();
						// Only the Free MBytes counter is read under the console prefix.
						String attrbName = colValue.substring(t2+consolePrefix.length(), k-1);
						if(attrbName.equals("Free MBytes")) {
							vCenterMemAttr = (String) col2.get(i);
							vCenterMemAttr = vCenterMemAttr.trim();
							tp1 = vCenterMemAttr.length();
							mem = Double.parseDouble(vCenterMemAttr.substring(1, tp1-1));
							consoleFreeMB = mem;
						}
					}
					} catch(Exception pe) {
						// A value that cannot be parsed leaves its measure at -5.
						System.out.println("Exception in VmhMemoryTest :" + pe);
					}
				}

				// The free percentage is derived only when machine memory is positive, which also
				// avoids dividing by zero; for example 2048 free of 8192 gives 25.
				if(memMachineMB > 0)
					memFreePer = (memFreeMB/memMachineMB)*100;
				ArrayList tempList = new ArrayList();

				// fill the info to Measure variable
				tempList.add(new Double(memMachineMB));             // [0];
				tempList.add(new Double(memConsoleMB));             // [1];
				tempList.add(new Double(memKernelMB));              // [2];
				tempList.add(new Double(nonKernelMB));              // [3];
				tempList.add(new Double(memFreeMB));                // [4];
				tempList.add(new Double(memFreePer));               // [5];
				tempList.add(new Double(consoleFreeMB));            // [6];
				tempList.add(new Double(swapUsedMB));            	// [7];
				tempList.add(new Double(swapTargetMB));            	// [8];
				tempList.add(new Double(swapMBread));            	// [9];
				tempList.add(new Double(swapMBwrite));            	// [10];
				tempList.add(new Double(memctlCurrentMB));          // [11];
				tempList.add(new Double(memctlTargetMB));           // [12];
				tempList.add(new Double(memctlMaxMB));              // [13];
				// The row carries no name; its 14 values must stay in this order to match the
				// measure count.
				addNewMeasure(tempList);

			} catch(Exception ee) {
				// An error outside the per-counter parsing means no row is added, because the row
				// is only added after the loop.
				System.out.println("Exception in VmhMemoryTest :" + ee);
			}
		} else {
			// Fewer than two columns means no data, and no row is added.
			System.out.println("VmhMemoryTest is failed to execute");
		}
	}


}
