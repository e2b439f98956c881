import com.eg.EgInstallInfo;
import com.eg.IniFile;

/**
 * The agent's per-test settings, read from agent/config/eg_tests.ini: a test named in the
 * DISABLE_DD subject (as "<Test>=true") has detailed diagnosis turned off.
 */
public class EgTestInfo {
	public String type;

	public EgTestInfo(String type) {
		this.type = type;
	}

	public boolean isDDDisabled(String testName) {
		String v = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini").getValue("DISABLE_DD", testName);
		return "true".equalsIgnoreCase(v);
	}
}
