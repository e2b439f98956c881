import com.egurkha.util.LogFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Watches a log file for messages. Each run reads the lines the file gained since the last run
 * (all of it on the first run) and keeps each line that matches a search pattern ('*' is any text,
 * case ignored) under the first one it matches. Params: "-alertfile <log file>",
 * "-searchpattern <pattern>,<pattern>..." (default "*", every line). The one measure,
 * Num_messages, is the number of lines matched.
 */
public class AlertLogTest extends GenericTest {
	/**
	 * The lines matched by the last run, one list of lines per search pattern, under the key the
	 * start hands the detailed diagnosis of the test's one row.
	 */
	public Hashtable h_patternsAL = new Hashtable();
	String alertFile;
	ArrayList patterns = new ArrayList();
	long lastLength = 0;

	public AlertLogTest(String[] args) {
		super(args);
		alertFile = getValueForParam("alertfile");
		String search = getValueForParam("searchpattern");
		if (search == null || search.trim().length() == 0)
			search = "*";
		StringTokenizer st = new StringTokenizer(search, ",");
		while (st.hasMoreTokens())
			patterns.add(st.nextToken().trim());
		setMeasureCount(1);
	}

	@Override
	public void computeMeasures(Hashtable table) {
		h_patternsAL = new Hashtable();
		if (alertFile == null) {
			configError = true;
			setErrorMessage("no -alertfile given");
			return;
		}
		LogFileReader reader = new LogFileReader(new File(alertFile), lastLength);
		ArrayList lines = reader.readAllLines();
		if (lines == null) {
			System.err.println("AlertLogTest: cannot read " + alertFile);
			return;
		}
		lastLength = reader.newFileSize;
		ArrayList matched = new ArrayList();
		int count = 0;
		for (int p = 0; p < patterns.size(); p++)
			matched.add(new ArrayList());
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			for (int p = 0; p < patterns.size(); p++) {
				if (isPatternMatch(line, (String) patterns.get(p))) {
					((ArrayList) matched.get(p)).add(line);
					count++;
					break;
				}
			}
		}
		h_patternsAL.put(EgMainAgent.ddInfoFor("-"), matched);
		ArrayList values = new ArrayList();
		values.add(new Double(count));
		addNewMeasure(values);
	}
}
