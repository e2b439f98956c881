import com.egurkha.util.EgUtilities;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The base of the ESX host tests. They read the host's performance counters as esxtop prints
 * them in batch mode (a line of quoted counter names, "\\host\Group Cpu(1:console)\% Used", and a
 * line of their quoted values): on the service console with esxtop, or, for an ESX 3i host or an
 * agentless test, remotely with resxtop and the host's login. The host's VMs are listed with
 * vmware-cmd. The "-esxtools <dir>" param names the folder of these tools (default: the PATH).
 */
public class VMEsxServerBase extends GenericTest {
	/** The host and how to reach it; one for the process, like getData. */
	public static ESX3iInfo esx = new ESX3iInfo("esx");
	static String toolsDir = "";

	public VMEsxServerBase(String[] args) {
		super(args);
		String dir = getValueForParam("esxtools");
		if (dir != null && dir.length() != 0 && !dir.equalsIgnoreCase("none"))
			toolsDir = dir + File.separator;
	}

	/** True when the host is read remotely rather than on its service console. */
	static boolean isRemote() {
		return ESXInfo.isEsx3i || esx.meAgentless;
	}

	/**
	 * The connection options of a vSphere CLI command (resxtop, vmware-cmd): the virtual center
	 * with the host as its vihost, or the host itself. Empty on the service console.
	 */
	static String connectOptions(String server, String vihost, String user, String port) {
		if (!isRemote())
			return "";
		String options = " " + server + " " + quote(esx.virtualCenterHostIp != null ? esx.virtualCenterHostIp : esx.esxHostIp);
		if (esx.virtualCenterHostIp != null && esx.esxHostIp != null)
			options += " " + vihost + " " + quote(esx.esxHostIp);
		if (esx.rootUser != null)
			options += " " + user + " " + quote(esx.rootUser);
		if (esx.webPort != null)
			options += " " + port + " " + quote(esx.webPort);
		return options;
	}

	static String quote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * One esxtop sample of the host: [counter names, values], each value at its name's index, both
	 * with their quotes; null when the host gave no sample. With a virtual center set, it also
	 * registers the center's SDK for the datastore refresh.
	 */
	public static ArrayList getData() {
		registerDataStore();
		String cmd = toolsDir + (isRemote() ? "resxtop" : "esxtop")
				+ connectOptions("--server", "--vihost", "--username", "--portnumber") + " -b -n 1";
		ArrayList result = EgUtilities.createInstance().getExecOutputLines(cmd);
		if (result == null)
			return null;
		ArrayList lines = new ArrayList();
		for (Object o : (ArrayList) result.get(0)) {
			String line = ((String) o).trim();
			if (line.startsWith("\""))
				lines.add(splitCsv(line));
		}
		if (lines.size() < 2) {
			System.err.println("VMEsxServerBase: no esxtop sample from " + cmd + ": " + result.get(1));
			return null;
		}
		ArrayList data = new ArrayList();
		data.add(lines.get(0));
		data.add(lines.get(1));
		return data;
	}

	/** The fields of an esxtop CSV line, split at the commas outside quotes, quotes kept. */
	static ArrayList splitCsv(String line) {
		ArrayList fields = new ArrayList();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"')
				quoted = !quoted;
			else if (c == ',' && !quoted) {
				fields.add(line.substring(start, i));
				start = i + 1;
			}
		}
		fields.add(line.substring(start));
		return fields;
	}

	/** Adds the virtual center's SDK, logged in with the ESX user, to the datastore refresh. */
	static void registerDataStore() {
		if (esx.virtualCenterHostIp == null || esx.rootUser == null || esx.rootPassword == null)
			return;
		boolean https = esx.ssl == null || esx.ssl.equalsIgnoreCase("true") || esx.ssl.equalsIgnoreCase("yes");
		try {
			URL url = new URL((https ? "https" : "http") + "://" + esx.virtualCenterHostIp
					+ (esx.webPort != null ? ":" + esx.webPort : "") + "/sdk");
			RefreshDataStore.getInstance();
			RefreshDataStore.addDataStore(url, esx.rootUser, esx.rootPassword);
		} catch (Exception e) {
			System.err.println("VMEsxServerBase: bad virtual center " + esx.virtualCenterHostIp + ": " + e);
		}
	}

	/**
	 * The vmware-cmd lines about the host's VMs: with args "-l", their config files; with a config
	 * file and an operation, "operation(...) = value".
	 */
	static ArrayList vmwareCmd(String args) {
		String cmd = toolsDir + "vmware-cmd" + connectOptions("-H", "-h", "-U", "--portnumber")
				+ (isRemote() && esx.rootPassword != null ? " -P " + quote(esx.rootPassword) : "") + " " + args;
		return EgUtilities.createInstance().getCommandOutputLines(cmd);
	}

	/** The value vmware-cmd prints after " = ", or null. */
	static String vmwareCmdValue(String vmx, String operation) {
		ArrayList lines = vmwareCmd(quote(vmx) + " " + operation);
		for (Object o : lines) {
			String line = (String) o;
			if (line.indexOf(" = ") > 0)
				return line.substring(line.indexOf(" = ") + 3).trim();
		}
		return null;
	}

	/** The config files of the host's VMs. */
	static ArrayList getVmxFiles() {
		ArrayList files = new ArrayList();
		for (Object o : vmwareCmd("-l")) {
			String line = ((String) o).trim();
			if (line.endsWith(".vmx"))
				files.add(line);
		}
		return files;
	}

	/** The name of the VM of a config file: the file's name without ".vmx". */
	static String vmName(String vmx) {
		String name = new File(vmx).getName();
		return name.substring(0, name.length() - 4);
	}

	/** The names of the host's VMs that are powered on. */
	public Vector getVMNames() {
		Vector names = new Vector();
		ArrayList files = getVmxFiles();
		for (int i = 0; i < files.size(); i++) {
			String vmx = (String) files.get(i);
			if ("on".equalsIgnoreCase(vmwareCmdValue(vmx, "getstate")))
				names.add(vmName(vmx));
		}
		return names;
	}

	/** Whether name is one of the VM names, in any case. */
	public boolean isVmName(Vector names, String name) {
		if (names == null || name == null)
			return false;
		for (int i = 0; i < names.size(); i++) {
			if (name.equalsIgnoreCase((String) names.get(i)))
				return true;
		}
		return false;
	}

	/**
	 * The service console's CPU wait and I/O wait, in percent: the id and wa columns of the last
	 * line of "vmstat 1 2". Null for a host read remotely, or when vmstat gives no figures.
	 */
	public Vector getVmstatData() {
		if (isRemote())
			return null;
		ArrayList lines = EgUtilities.createInstance().getCommandOutputLines("vmstat 1 2");
		if (lines.size() < 3)
			return null;
		String[] head = ((String) lines.get(1)).trim().split("\\s+");
		String[] last = ((String) lines.get(lines.size() - 1)).trim().split("\\s+");
		Vector v = new Vector();
		for (int i = 0; i < head.length && i < last.length; i++) {
			if (head[i].equals("id"))
				v.add(0, new Double(last[i]));
			else if (head[i].equals("wa"))
				v.add(new Double(last[i]));
		}
		return v.size() == 2 ? v : null;
	}
}
