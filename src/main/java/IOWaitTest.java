/*
 * Measures the CPU I/O wait share. It runs vmstat, or "sar -u" on hosts whose os.name contains
 * "OpenServer", each as "<duration> 2", and reads one column from the last output line. The output
 * lines are kept in a static list shared by every instance, so one run of the command within a
 * third of minMeasurePeriod serves every caller. The column is found by name in a header line, and
 * the token at the same position is reported as the single measure. A parse failure calls
 * stopTest, which empties the cache so the next call reruns the command.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IOWaitTest extends GenericTest {

    public EgUtilities egutil = null;

    private String cmd =  "vmstat ";
    private String cmd1 = "sar -u ";
    private String duration = null;

    //Caching the last results to share it across applications
    public static ArrayList al_lastResults = new ArrayList();
    /**
     * Lock object shared by all instances; cloning al_lastResults and every update of it and
     * lastCacheTime happen while holding it.
     */
    public static String sync = new String("as");
    /**
     * Time in milliseconds of the last cache fill; stopTest resets it to 0, which makes the age
     * check fail.
     */
    private static long lastCacheTime = 0L;
    private String linuxFlavour = null;

    public IOWaitTest(String a[]) {
        super(a);
        egutil = EgUtilities.createInstance();
        setMeasureCount(1);
        duration = getValueForParam("duration");
        // With no duration parameter the default 5 gives "vmstat 5 2" and "sar -u 5 2"; the value
        // is always read from the last line of that output.
        if (duration == null) duration = "5";
        cmd = cmd + duration + " 2";
        cmd1 = cmd1 + duration + " 2";
        isDynamicInfoTest = true;
linuxFlavour = System.getProperty("os.name");
if (linuxFlavour != null) {
linuxFlavour = linuxFlavour.trim();
}
    }

    public void computeMeasures(Hashtable harn) {

        Double d = null;

        /**
         The I/O wait value is taken from the last output line:
         vmstat <duration> 2  : column headed "wa"
         sar -u <duration> 2  : column headed "%wio" (OpenServer)
**/
if (isContainerApp) return;
            ArrayList lines = null;
            // Cached lines are used only while their age in milliseconds is below minMeasurePeriod
            // / 3; the clone is taken under the lock so a concurrent refill or stopTest cannot
            // change the list during parsing.
            if (cacheTestResults && (al_lastResults != null) &&   (al_lastResults.size() >= 0) && ((System.currentTimeMillis() - lastCacheTime) < (minMeasurePeriod / 3))) {
                    synchronized (sync) {
                        lines = (ArrayList) al_lastResults.clone();
                    }
            }
                    // An empty clone counts as a miss, so after stopTest this call runs the
                    // command itself.
                    if( (lines == null) || (lines.size() == 0) ) {
if(linuxFlavour != null && (linuxFlavour.startsWith("OpenServer") || linuxFlavour.indexOf("OpenServer") != -1) ) {
                        lines = egutil.getExecOutputLines(cmd1);
} else {
                        lines = egutil.getExecOutputLines(cmd);
}
                        // Only outputs with at least two entries are cached, so a short or failed
                        // run is not shared.
                        if(cacheTestResults && (lines != null) && (lines.size() >= 2)) {
                                synchronized (sync) {
                                    al_lastResults = (ArrayList) lines.clone();
                                    lastCacheTime = System.currentTimeMillis();
                                }
                        }
                }



if ( linuxFlavour != null && (linuxFlavour.startsWith("OpenServer") || linuxFlavour.indexOf("OpenServer") != -1) ) {
/*
Sample outputs:

vmstat	1	2
kthr	memory	page	disk	fault	cpu
r b w	avm	fre	si so	pi po fr sr s4 s5 s6 in	sy	cs us sy id wa %wio
0 0 0	1150623	42228	0 0	2 0 1 0 0 0 0  1612	1635 2065  6  2 92  0 0
0 0 11	1150623	42224	0 0	0 0 0 0 0 1 0 13001	9519 2019  62 38  0  0 0



cpu	   %usr   %ni   %sys   %wio   %idle
Average  55    0     35    5      5
Average  53    0     37    5      5

*/  
	if (lines == null || lines.size() <= 0) {
			setErrorMessage("IOWaitTest: Failed to run " + cmd1);
			stopTest();
			return ;
		}

	ArrayList row = (ArrayList) lines.get(0);
	if(row == null || row.size() == 0) {
		stopTest();
		return;
	}
	int ssize = row.size();
	if(ssize < 7) {
		stopTest();
		return;
	}

	String header = ( (String) row.get(3) ).trim();
	ArrayList list = new ArrayList();
	StringTokenizer st = new StringTokenizer(header);
	while(st.hasMoreTokens()) {
		list.add(st.nextToken());
	}
	// Example: a header "cpu %usr %ni %sys %wio %idle" gives inx 4, and a last line "Average 55 0
	// 35 5 5" then yields token 4, "5", measured as 5.0.
	int inx = list.indexOf("%wio");
	if(inx < 0) {
		stopTest();
		return;
	}

	String value = ( (String) row.get(ssize - 1) );
	st = new StringTokenizer(value);
	int aa = 0;
	while(st.hasMoreTokens()) {
		String f1 = st.nextToken();
		// Only the token at the header's position is parsed; a non-numeric token stops the test
		// without adding a measure.
		if(aa == inx) {
			d = new Double(-5);
			try {
			d = new Double(f1);
			} catch(Exception ee) {
				stopTest();
				return;
			}
			ArrayList ll = new ArrayList();
			ll.add(d);
			addNewMeasure(ll);
		}
		++aa;
	}

} else {
	if (lines == null || lines.size() < 2) {
			setErrorMessage("IOWaitTest: Failed to run " + cmd);
			stopTest();
			return ;
		}


	ArrayList row = (ArrayList) lines.get(0);
	if(row == null || row.size() == 0) {
		stopTest();
		return;
	}
	int ssize = row.size();
	if(ssize < 4) {
		stopTest();
		return;
	}

	String header = ( (String) row.get(1) ).trim();
	ArrayList list = new ArrayList();
	StringTokenizer st = new StringTokenizer(header);
	while(st.hasMoreTokens()) {
		list.add(st.nextToken());
	}
	int inx = list.lastIndexOf("wa");
	if(inx < 0) {
		stopTest();
		return;
	}

	String value = ( (String) row.get(ssize - 1) );
	st = new StringTokenizer(value);
	int aa = 0;
	while(st.hasMoreTokens()) {
		String f1 = st.nextToken();
		if(aa == inx) {
			d = new Double(-5);
			try {
			d = new Double(f1);
			} catch(Exception ee) {
				stopTest();
				return;
			}
			ArrayList ll = new ArrayList();
			ll.add(d);
			addNewMeasure(ll);
		}
		++aa;
	}
}
}

    /**
     * Clears the shared cache only when caching is on, forcing the next computeMeasures call to
     * rerun the command.
     */
    public void stopTest() {
                if(cacheTestResults) {
                     synchronized(sync) {
                         al_lastResults.clear();
                         lastCacheTime = 0L;
                      }
                }
    }


   public static void main(String a[]) {
        Hashtable h = new Hashtable();
        IOWaitTest awt = new IOWaitTest(a);
        awt.computeMeasures(h);

    }
}
