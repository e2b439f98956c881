/*
 * Collects six swap measures on each computeMeasures call: swap used, total, reserve, free,
 * percent used and a wait figure. The wait figure comes from "vmstat 1 2" output, which all
 * instances can share through a static cache guarded by the sync lock. Unless os.name contains
 * "OpenServer", the swap sizes come from /proc/meminfo, or from swapinfo on FreeBSD when that file
 * is absent. The six values go to addNewMeasure, and the total is also kept in
 * tot_swap_allocate_size for SwapTest_DD to read.
 */
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SwapTest extends GenericTest {
	public EgUtilities egutil = null;
	
	/**
	 * Two one-second samples; only the last line of output is read for the wait value.
	 */
	private static String vmstatCmd = "vmstat 1 2";
	private BufferedReader reader = null;
	
	/**
	 * Static, so every SwapTest instance reuses the same cached vmstat result; read and written
	 * only inside synchronized(sync).
	 */
	public static ArrayList al_lastResults=new ArrayList();
	public static String sync=new String("as");
	/**
	 * Time in milliseconds when al_lastResults was filled; 0 means no cached result.
	 */
	private static long lastCacheTime=0;
	private String linuxFlavour=null;
	/**
	 * Set to swap_total in MB at the end of computeMeasures, so it stays -5.0 when no total was
	 * found.
	 */
	public double tot_swap_allocate_size = 0.0;   // Pct_swap_used_dd uses this variable

	/**
	 * Clears the shared cache so the next computeMeasures call runs vmstat again.
	 */
	public void stopTest() {
		if(cacheTestResults==true) {
			synchronized(sync) {
				al_lastResults.clear();
				lastCacheTime=0;
			}
		}       
	}
		
	public SwapTest(String[] args) {
		super(args);
		egutil = EgUtilities.createInstance();
		// Six matches the six values computeMeasures adds to the measure list.
		setMeasureCount(6);
		linuxFlavour=System.getProperty("os.name");
		if (linuxFlavour != null)
			linuxFlavour =linuxFlavour.trim();		
	}

	
	
	public static void main(String[] args) {
		SwapTest st=new SwapTest(args);
		st.computeMeasures(new Hashtable());
	}
		
	

	/**
	 * Drops the last character and converts to MB, e.g. "2048K" gives 2048/1024 = 2.0; unparsable
	 * text yields -5.0.
	 */
	private double parse(String str) {
		double retval = -5.0;
		String valStr = str.substring(0, str.length() - 1);
		try {
			retval = Double.parseDouble(valStr) / 1024.0;
		} catch (Exception e) {
			//Ignore
		}
		return retval;
	}

	
	public void computeMeasures(Hashtable input) {
        // Container apps report nothing here and are only flagged as dynamic.
        if (isContainerApp == true) {
            isDynamicInfoTest = true;
            return;
        }
		ArrayList oldVal=null;
		if(cacheTestResults==true) {
			synchronized(sync) {
				if(al_lastResults!=null && al_lastResults.size()>0) {
					// A cached result counts as fresh only while its age is under a third of
					// minMeasurePeriod.
					if(System.currentTimeMillis()-lastCacheTime<minMeasurePeriod/3) {
						// Cloned so the caller works on its own list while other instances may
						// replace the cache.
						oldVal=(ArrayList) al_lastResults.clone();
					}
				}
			}
		}
		
		ArrayList measures = new ArrayList();
		ArrayList outputs = null;
		double swap_used = -5.0, swap_total = -5.0, swap_reserve = -5.0, swap_free = -5.0, pct_swap_used = -5.0;
		double tor=1024 *1024, val=0.0;
		int valueAssigned = 0;
		double wait=-5.0;
		
		if(oldVal!=null && oldVal.size()!=0) {
			outputs=oldVal;
		} else {			
			outputs=egutil.getExecOutputLines(vmstatCmd);
			// Only an output with at least two elements is cached, so an empty run never hides a
			// later good one.
			if(cacheTestResults==true&&outputs!=null&&outputs.size()>=2) {
				synchronized(sync) {
					al_lastResults=(ArrayList)outputs.clone();
					lastCacheTime=System.currentTimeMillis();
				}
			}
		}

		// The wait value is only read when the vmstat header has a "w" column in third place
		if (outputs != null && outputs.size() >= 2) {
			// The first element is taken as the list of output lines.
			ArrayList al_Vmstat = (ArrayList) outputs.get(0);
			if (al_Vmstat != null && al_Vmstat.size() > 0) {
				
				int siz = al_Vmstat.size();
				boolean bho = false;
				// At least three lines are needed, so that the header and a data line are both
				// present.
				if (siz >= 3) {
					for (int i = 0; i < siz; i++) {
						String line = (String) al_Vmstat.get(i);
						line = line.trim();
						if (line.startsWith("r ")) {
							
							StringTokenizer st = new StringTokenizer(line);
							if (st.countTokens() >= 3) {
								st.nextToken();
								st.nextToken();
								String s_tmp = st.nextToken();
								if (s_tmp.equals("w")) {bho = true;}
							}
							break;
						}
					}
					if (bho) {
						// The last line holds the second sample; its third token is parsed, and a
						// failed parse leaves wait at -5.0.
						String normalLine = (String) al_Vmstat.get(siz - 1);
						StringTokenizer st = new StringTokenizer(normalLine);
						if (st.countTokens() > 3) {
							st.nextToken();
							st.nextToken();
							String s_tmp = st.nextToken();
							double dval=-5.0;
							try {
								dval = Double.parseDouble(s_tmp);
							} catch (Exception e) {}
							wait = dval;
						}
					}
				}
			}
		}
		
		// The && binds tighter than ||, so this block runs when os.name is null or does not
		// contain "OpenServer" anywhere.
		if (linuxFlavour == null || !linuxFlavour.startsWith("OpenServer") && linuxFlavour.indexOf("OpenServer") == -1) {
			try {
				File fileExists = new File("/proc/meminfo");
				if (fileExists.exists()) {
					reader = new BufferedReader(new FileReader("/proc/meminfo"));
					if (reader != null) {

						// The first two lines are skipped, so only the third line is checked for
						// the "Swap:" summary.
						reader.readLine();
						reader.readLine();
						String stat3 = reader.readLine();

						// Older kernels give "Swap: total used free" in bytes on the third line
						if(stat3!=null && stat3.startsWith("Swap")==true) {
							StringTokenizer tokens = new StringTokenizer(stat3);
							if (tokens.countTokens() >=4 ){
								valueAssigned = 1;
								tokens.nextToken();
								
								val = Double.parseDouble(tokens.nextToken());
								// The values here are in bytes, so dividing by 1024*1024 gives MB.
								swap_total = (val / tor);
								
								val = Double.parseDouble(tokens.nextToken());
								swap_used = (val / tor);
								
								val = Double.parseDouble(tokens.nextToken());
								swap_free = (val / tor);
								
								if(swap_total > 0){
									val = (swap_used / swap_total) * 100;
								}
								pct_swap_used = val;
							}
						}
					}
				} else if (linuxFlavour.equalsIgnoreCase("FreeBSD")) {
					System.out.println("File not exists in /proc/meminfo !!. So try with other command as \"Swapinfo\"");
					ArrayList al = egutil.getExecOutputLines("swapinfo");
					if (al != null && al.size() >= 2) {	
						ArrayList al_1=(ArrayList) al.get(0);
						if(al_1!=null && al_1.size()>0){								
							valueAssigned = 1;
							
							int aLsize=al_1.size();
							for(int k=0;k<aLsize;k++){
								String s_swapInfo = (String) al_1.get(k);
								if (s_swapInfo == null || s_swapInfo.trim().length() == 0) continue;
								s_swapInfo = s_swapInfo.trim();
								if(s_swapInfo.startsWith("Device")) continue;
								// Header lines are skipped and only the first data line is used,
								// because of the break below.
								if(s_swapInfo.indexOf("Used") > -1 || s_swapInfo.indexOf("Avail") > -1) continue;
							
								StringTokenizer freebsdtok = new StringTokenizer(s_swapInfo);
								freebsdtok.nextToken();
								
								val = Double.parseDouble(freebsdtok.nextToken());
								swap_total = (val / 1024.0);
							
								freebsdtok.nextToken();											
								val = Double.parseDouble(freebsdtok.nextToken());
								swap_free = (val / 1024.0);
								// Tokens are device, total, used (skipped) and available; used is
								// derived as total minus available, e.g. 4194304 and 3145728 give
								// 4096 − 3072 = 1024 MB.
								swap_used = swap_total - swap_free;
								if (swap_total > 0)
									pct_swap_used = (swap_used / swap_total) * 100;

								break;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader != null)
						reader.close();
				} catch (Exception ee) {
					// Ignore
				}
			}

			// Fallback when no branch above set the values: SwapTotal: and SwapFree: in kB are
			// searched anywhere in /proc/meminfo, e.g. "SwapTotal: 2097152 kB" gives 2048 MB.
			if (valueAssigned == 0) {
				try {
					reader = new BufferedReader(new FileReader("/proc/meminfo"));
					String stat1;
					if (reader != null) {
						while ((stat1 = reader.readLine()) != null) {
							stat1 = stat1.trim();
							if (stat1.startsWith("SwapTotal:")) {
								StringTokenizer all = new StringTokenizer(stat1);
								all.nextToken();
								val = Double.parseDouble(all.nextToken());
								swap_total = (val / 1024.0);
							} else {
								if (stat1.startsWith("SwapFree:")) {
									StringTokenizer all = new StringTokenizer(stat1);
									all.nextToken();
									val = Double.parseDouble(all.nextToken());
									swap_free = (val / 1024.0);
								}
							}
						}
					}

					// Used and percent are set only when both lines were found, e.g. total 2048
					// and free 1536 give 512 MB and 25%.
					if ((swap_total >= 0) && (swap_free >= 0)) {
						swap_used = swap_total - swap_free;
						if (swap_total > 0)
							val = (swap_used / swap_total) * 100;
						pct_swap_used = val;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (reader != null)
							reader.close();
					} catch (Exception ee) {
						// Ignore
					}
				}
			}
		}

		tot_swap_allocate_size = swap_total; //Total Swap Memory
		// The order here is the measure order: used, total, reserve, free, percent, wait.
		measures.add(new Double(swap_used));
		measures.add(new Double(swap_total));
		measures.add(new Double(swap_reserve));
		measures.add(new Double(swap_free));
		measures.add(new Double(pct_swap_used));
		measures.add(new Double(wait));
		
		System.out.println("[SwapTest] Measure .....>"+measures);
		addNewMeasure(measures);
	}
	
}
