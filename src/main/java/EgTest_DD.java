import com.eg.EgInstallInfo;
import com.egurkha.util.EgUtilities;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * The base of the detailed-diagnosis classes. A <Measure>_dd method gathers detail rows in
 * output (addLine, or loadScript for a script's lines), with fields joined by fieldSep, and hands
 * them on with uploadResults. The rows uploaded by the last calls are kept in uploaded.
 */
public class EgTest_DD {
	public String fieldSep = EgTesterInfo.DD_SEPARATOR1;
	public String resultSep = EgTesterInfo.DD_SEPARATOR2;
	public ArrayList output = new ArrayList();
	public String ddArgs;
	public ArrayList uploaded = new ArrayList();

	public EgTest_DD(String args) {
		this.ddArgs = args;
	}

	public void addLine(String line) {
		output.add(line);
	}

	/**
	 * Runs install-dir/bin/dd/<name> with the field and result separators as its two arguments;
	 * output becomes its output lines.
	 */
	public void loadScript(String name) {
		String script = EgInstallInfo.getInstallDir() + "/bin/dd/" + name;
		ArrayList result = EgUtilities.createInstance().getExecOutputLines(new String[] {"/bin/sh", script, fieldSep, resultSep});
		output = result == null ? new ArrayList() : (ArrayList) result.get(0);
	}

	/**
	 * Hands on the rows in output for the test and measure that the arguments name, and empties
	 * output. Returns false when there was nothing to upload.
	 */
	public boolean uploadResults(String a1, String a2, String a3, String a4, String a5, String a6, String a7, String a8, String a9) {
		if (output == null || output.size() == 0) return false;
		uploaded.addAll(output);
		output = new ArrayList();
		return true;
	}

	public void logToErrorFile(String level, String message) {
		System.err.println(new com.eg.EgDateInfo().egetDate() + " " + level + " " + getClass().getName() + ": " + message);
	}

	public void logToErrorFile(String level, String where, String message) {
		System.err.println(new com.eg.EgDateInfo().egetDate() + " " + level + " " + where + ": " + message);
	}

	/** text with every occurrence of find replaced by replace. */
	public String findAndReplace(String text, String find, String replace) {
		if (text == null || find == null || find.length() == 0) return text;
		return text.replace(find, replace == null ? "" : replace);
	}

	public String round(double value, int decimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
		return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}
}
