/*
 * Counts processes by state from one ps listing whose first column is the state letter, and adds
 * one six-value measure per call. Lines in the running, runnable, zombie and stopped states are
 * also kept in the output map under those state names. Sleeping lines are counted but not stored.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class ProcessStateTest extends GenericTest {
	public EgUtilities egutil = null;
	private String cmd = "ps -e -o s=,pid=,user=,args=";
	public Hashtable output = new Hashtable();
	public ProcessStateTest(String[] args) {
		super(args);
		egutil = EgUtilities.createInstance();
		setMeasureCount(6);
	}
	public static void main(String[] args) {
		Hashtable out = new Hashtable();
		ProcessStateTest pst = new ProcessStateTest(args);
		pst.computeMeasures(out);
	}

	@Override
	public void computeMeasures(Hashtable out) {
		output = new Hashtable();
		ArrayList cmdOutput = egutil.getExecOutputLines(cmd);
		// The stdout lines are expected at index 0 of the exec result; fewer than two entries
		// counts as a failed run.
		if (cmdOutput == null || cmdOutput.size() < 2) {
			System.out.println("Failed to run" + cmd);
			setErrorMessage("ProcessActivityTest: Failed to run " + cmd);
			return;
		}
		ArrayList stdOutLines = (ArrayList)cmdOutput.get(0); 
		// Empty stdout returns with neither a measure nor an error message.
		if (stdOutLines == null || stdOutLines.size() == 0)
			return;
		int count = stdOutLines.size();
		ArrayList processStoppedList = new ArrayList();
		ArrayList processRunningList = new ArrayList();
		ArrayList processSleepingList = new ArrayList();
		ArrayList processZombieList = new ArrayList();
		ArrayList processRunnableList = new ArrayList();
		for (int i = 0; i < count; i++) {
			String line = (String)stdOutLines.get(i);
			// Trimming lets the state letter be matched at the start of the line even when ps pads
			// the column.
			line = line.trim();
			// The state letter is the first column. D is counted with sleeping and O is running;
			// other letters add only to the total.
			if (line.startsWith("S ") || line.startsWith("D ")) { // Sleeping 
				processSleepingList.add(line);
			} else if (line.startsWith("R ")) { // Runnable 
				processRunnableList.add(line);
			} else if (line.startsWith("Z ")) { // Zombie 
				processZombieList.add(line);
			} else if (line.startsWith("T ")) { // Stopped
				processStoppedList.add(line);
			} else if (line.startsWith("O ")) { // Running
				processRunningList.add(line);
			}
		}
		// The order is total, running, sleeping, runnable, zombie and stopped, matching
		// setMeasureCount(6). The total also includes lines with any other state letter.
		ArrayList al = new ArrayList();
		al.add(new Double(count));
		al.add(new Double(processRunningList.size()));
		al.add(new Double(processSleepingList.size()));
		al.add(new Double(processRunnableList.size()));
		al.add(new Double(processZombieList.size()));
		al.add(new Double(processStoppedList.size()));
		output.put("Running", processRunningList);
		output.put("Runnable", processRunnableList);
		output.put("Zombie", processZombieList);
		output.put("Stopped", processStoppedList);
		addNewMeasure(al);
	}
}
