/*
 * Reads shared memory limits from "ipcs -lm" and reports four strings: segment count, minimum
 * segment size, total shared memory and maximum segment size. Each line is matched by a fixed
 * phrase, and my_Tokenizer takes the text after its "=". A unit label is then appended to the
 * three size values. Agentless runs report nothing, and container apps are flagged as a
 * configuration error.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

//Reads the shared memory limits from ipcs -lm

public class IPCSharedMemory_cf extends GenericTest {
	EgUtilities egutil = EgUtilities.createInstance();

	public IPCSharedMemory_cf(String a[]) {
        super(a);
        setMeasureCount(4);
        setConfigInfoTestFlag(false);
    }
	public void computeMeasures(Hashtable harn) {
		// Values start empty rather than "-", so a limit absent from the output is reported as an
		// empty string with no unit.
		String maxSharedMemorySystemWide = "";
		String shmmin = "";
		String shmmni = "";
		String shmmax = "";
		String kbytes = "(kbytes)";
		String bytes = "(bytes)";
		ArrayList lines = null;

if (isContainerApp) {
configError = true;
return;
}
                if ( !meAgentless ) {
if (isContainerApp) {
configError = true;
return;
}
	                String cmd = "ipcs -lm";
			lines = egutil.getExecOutputLines(cmd);
			if(lines == null || lines.size() == 0) {
				System.out.println("[IPCSharedMemory_cf] "+ cmd +" output is null");
				return;
			}

	                // Only the first entry, holding the output lines, is scanned; fewer than two
	                // entries skips parsing and reports four empty strings.
	                if ( lines != null && lines.size() >= 2 ) {
	                ArrayList line = (ArrayList) lines.get(0);
	                Iterator iterLine = line.iterator();
	                while (iterLine.hasNext()) {
	                        String sline = (String) iterLine.next();
	                        if (sline != null && sline.length() > 0) {
	                                if(sline.indexOf("Shared Memory Limits") >=0) {
	                                        continue;
	                                }
	                                if(sline.indexOf("min seg size (bytes)") >=0) {
	                                        shmmin = my_Tokenizer(sline);
	                                        continue;
	                                }
	                                if(sline.indexOf("max seg size (kbytes)") >=0) {
	                                        shmmax = my_Tokenizer(sline);
	                                        continue;
	                                }
	                                if(sline.indexOf("max total shared memory (kbytes)") >=0) {
	                                        maxSharedMemorySystemWide = my_Tokenizer(sline);
	                                        continue;
	                                }
	                                if(sline.indexOf("max number of segments") >=0) {
	                                        shmmni = my_Tokenizer(sline);
	                                        continue;
	                                }
	                        }
	                }
	                }
			// A unit is appended whenever a value was set, including "-" from my_Tokenizer; "max
			// seg size (kbytes) = 32768" becomes "32768 (kbytes)".
			if(maxSharedMemorySystemWide != null && maxSharedMemorySystemWide.length() > 0){
				maxSharedMemorySystemWide = maxSharedMemorySystemWide + " " + kbytes;
			}
			if(shmmax != null && shmmax.length() > 0){
				shmmax = shmmax + " " + kbytes;
			}
			if(shmmin != null && shmmin.length() > 0){
				shmmin = shmmin + " " + bytes;
			}
	                // The segment count carries no unit; this order fixes which of the four
	                // measures each value fills.
	                ArrayList output = new ArrayList();
	                output.add(shmmni);
	                output.add(shmmin);
	                output.add(maxSharedMemorySystemWide);
	                output.add(shmmax);
	                addNewMeasure(output);
                }
        }

	/**
	 * Returns the trimmed text between the first and second "=", or "-" when there is no "=" or
	 * only blanks follow it.
	 */
	public String my_Tokenizer(String sline) {
		String value = "-";

		StringTokenizer st = new StringTokenizer(sline,"=");
		if( st.countTokens() >=2 ) {
			st.nextToken();
			String val = st.nextToken();
			value =  val.trim();
		}

		if(value == null || value.length() <= 0){
			value =  "-";
		}
		return value;
	}

	public static void main(String a[]) {
		Hashtable h = new Hashtable();
		IPCSharedMemory_cf gen = new IPCSharedMemory_cf(a);
		gen.computeMeasures(h);
	}
}
