/*
 * Reads semaphore limits from "ipcs -ls" and reports eight string values. Each output line is
 * matched by a fixed phrase, and my_Tokenizer takes the text after its "=". Three of the eight
 * slots (semMNI, semUME, semvmx) are never filled from the output and always report "-". Agentless
 * runs report nothing, and container apps are flagged as a configuration error before the command
 * runs.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

//Sample output of ipcs -ls:
//------ Semaphore Limits --------
//max number of arrays = 10
//max semaphores per array = 25
//max semaphores system wide = 250
//max ops per semop call = 10
//semaphore max value = 32767

public class IPCSemaphores_cf extends GenericTest {
	EgUtilities egutil = EgUtilities.createInstance();

	public IPCSemaphores_cf(String a[]) {
        super(a);
        setMeasureCount(8);
        setConfigInfoTestFlag(false);
    }
	public void computeMeasures(Hashtable harn) {
		// Every limit starts as "-", so a limit missing from the output reports "-".
		String maxArrays = "-";
		String maxSemaphoresSystemWide = "-";
		String semMNI = "-";

		String maxSemaphoresPerArray = "-";
		String maxOpsPerSemop = "-";
		String semUME = "-";

		String semaphoreMaxValue = "-";
		String semvmx = "-";
		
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
	                String cmd = "ipcs -ls";
			lines = egutil.getExecOutputLines(cmd);
                        // An empty result returns without adding a measure, so no row is reported
                        // for this run.
                        if(lines == null || lines.size() == 0) {
				System.out.println("[IPCSemaphores_cf] "+ cmd +" output is null");
				return;
			}
	                // Only the first entry, the list of output lines, is scanned; with fewer than
	                // two entries parsing is skipped and all eight slots report "-".
	                if ( lines != null && lines.size() >= 2 ) {
	                ArrayList line = (ArrayList) lines.get(0);
	                Iterator iterLine = line.iterator();
	                while (iterLine.hasNext()) {
	                        String sline = (String) iterLine.next();
	                        if (sline != null && sline.length() > 0) {
	                                // The title line is skipped before the phrase checks run.
	                                if(sline.indexOf("Semaphore Limits") >= 0) {
	                                        continue;
	                                }
	                                if(sline.indexOf("max number of arrays") >= 0) {
	                                        maxArrays =  my_Tokenizer(sline);
	                                        continue;
	                                }
	                                if(sline.indexOf("max semaphores per array") >=0){
	                                        maxSemaphoresPerArray = my_Tokenizer(sline);
	                                        continue;
	                                }
	                                if(sline.indexOf("max semaphores system wide") >= 0 ) {
	                                        maxSemaphoresSystemWide = my_Tokenizer(sline);
	                                        continue;
	                                }
	                                if(sline.indexOf("max ops per semop call") >= 0) {
	                                        maxOpsPerSemop = my_Tokenizer(sline);
	                                        continue;
	                                }
	                                if(sline.indexOf("semaphore max value") >= 0) {
	                                        semaphoreMaxValue = my_Tokenizer(sline);
	                                        continue;
	                                }
	                        }
	                }
	                }

	                // The order of these adds fixes which of the eight measures each value fills.
	                ArrayList output = new ArrayList();
	                output.add(new String(maxArrays));
	                output.add(new String(maxSemaphoresSystemWide));
	                output.add(new String(semMNI));
	                output.add(new String(maxSemaphoresPerArray));
	                output.add(new String(maxOpsPerSemop));
	                output.add(new String(semUME));
	                output.add(new String(semaphoreMaxValue));
	                output.add(new String(semvmx));
	                addNewMeasure(output);
                }
        }

	 /**
	  * Returns the trimmed text between the first and second "=": "max number of arrays = 10"
	  * gives "10"; a line with no "=", or only blanks after it, gives "-".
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
		IPCSemaphores_cf gen = new IPCSemaphores_cf(a);
		gen.computeMeasures(h);
	}
}
