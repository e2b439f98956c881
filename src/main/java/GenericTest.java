import com.eg.EgDateInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The base of the tests that report through computeMeasures: each call to addNewMeasure adds one
 * row of the values given, under a descriptor or under "-" for a test with one row. The
 * "-measurecount <n>" arg is the number of measures the agent configured (measureCount).
 */
public class GenericTest extends EgTest {
	public int measureCount = 0;
	/** True when the test's descriptors can change from run to run. */
	public boolean isNewDynamicInfoTest = false;
	/** True when the test's configuration is wrong, so its measures mean nothing. */
	public boolean configError = false;
	public boolean needAgentlessDD = false;
	public boolean isConfigInfoTest = false;
	public boolean firstTime = false;
	public boolean isRexec = false;
	public boolean isSSH = false;
	public int sshPort = 22;
	public String aluser;
	public String alpassword;
	public String alencrypt;
	public String alkeyfile;
	public String serverType;
	public EgDateInfo dateInfo = new EgDateInfo();
	public EgTesterInfo info = new EgTesterInfo("agent");
	/** The result set of each row (EgResultSet), by the row's index, with its measures' thresholds. */
	public Hashtable results = new Hashtable();

	public GenericTest(String[] args) {
		super(args);
		aluser = getValueForParam("aluser");
		alpassword = getValueForParam("alpassword");
		alencrypt = getValueForParam("alencrypt");
		alkeyfile = getValueForParam("alkeyfile");
		serverType = getValueForParam("servertype");
		String v = getValueForParam("sshport");
		if (v != null) sshPort = Integer.parseInt(v);
		isSSH = "ssh".equalsIgnoreCase(getValueForParam("remoteconnection"));
		isRexec = "rexec".equalsIgnoreCase(getValueForParam("remoteconnection"));
		measureCount = numOutputFields;
	}

	/** The value given as "-key value" in the test's args (case-insensitive), or null. */
	public String getValueForParam(String key) {
		return getArg("-" + key);
	}

	/** Computes the measures of one run and adds them with addNewMeasure. */
	public void computeMeasures(Hashtable input) {
	}

	public boolean executeTest() {
		initTest();
		computeMeasures(new Hashtable());
		updateAllResultSets();
		return !configError;
	}

	public void setMeasureCount(int count) {
		measureCount = count;
		numOutputFields = count;
	}

	public void setConfigInfoTestFlag(boolean flag) {
		isConfigInfoTest = flag;
	}

	public void setErrorMessage(String message) {
		errorMsg = message;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/** A row without a descriptor. */
	public void addNewMeasure(ArrayList values) {
		addNewMeasure("-", values);
	}

	/** A row for a descriptor: its values in the test's measure order. A null list adds nothing. */
	public void addNewMeasure(String info, ArrayList values) {
		if (values == null) return;
		String index = siteName + siteAndInfoSeparator + infoFieldSeparator + (info == null ? "-" : info);
		for (int i = 0; i < values.size(); i++) addValue(index, i, values.get(i));
	}

	public void addMeasures(String info, ArrayList values) {
		addNewMeasure(info, values);
	}

	/** Whether the target is in a maintenance window: the "-maintenance true" arg. */
	public boolean checkMaintenance() {
		return "true".equalsIgnoreCase(getValueForParam("maintenance"));
	}

	/** The value rounded half up to the given decimals, as text. */
	public String round(double value, int decimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
		return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	/** The info string with every occurrence of find replaced by replace. */
	public static String findAndReplaceInfoString(String info, String find, String replace) {
		if (info == null || find == null || find.length() == 0) return info;
		return info.replace(find, replace == null ? "" : replace);
	}
}
