import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Looks inside the guests of an ESX host with the Windows admin login ("inside view"). In exe
 * mode it runs "psloggedon -l -x" on each guest through winexe; the tool is in the agent folder
 * that the agent creates on a guest, so only guests that eg_vm_guests.ini lists with that folder
 * created (EgVmGuestsInfo) are looked into. In wmi mode it asks the guest's WMI with wmic.
 */
public class VmHelper {
	private static VmHelper helper = new VmHelper();
	private ESX3iInfo esx = null;

	public static VmHelper getVmHelper() {
		return helper;
	}

	/**
	 * The IP addresses of the host's powered-on guests, less the excluded VMs and IPs (and the
	 * Windows NT guests when they are ignored); null when the host lists no VM.
	 */
	public ArrayList getAllVmGuests(ESX3iInfo esx) {
		this.esx = esx;
		ArrayList files = VMEsxServerBase.getVmxFiles();
		if (files.size() == 0)
			return null;
		boolean ignoreNt = "true".equalsIgnoreCase(esx.ignoreWindowsNt) || "yes".equalsIgnoreCase(esx.ignoreWindowsNt);
		ArrayList guests = new ArrayList();
		for (int i = 0; i < files.size(); i++) {
			String vmx = (String) files.get(i);
			if (esx.excludeVms != null && esx.excludeVms.contains(VMEsxServerBase.vmName(vmx).toLowerCase()))
				continue;
			if (!"on".equalsIgnoreCase(VMEsxServerBase.vmwareCmdValue(vmx, "getstate")))
				continue;
			if (ignoreNt && String.valueOf(VMEsxServerBase.vmwareCmdValue(vmx, "getconfig guestOS")).startsWith("winNT"))
				continue;
			String ip = VMEsxServerBase.vmwareCmdValue(vmx, "getguestinfo ip");
			if (ip == null || ip.length() == 0 || isExcludedIp(ip))
				continue;
			guests.add(ip);
		}
		return guests;
	}

	private boolean isExcludedIp(String ip) {
		if (esx.excludeIps == null)
			return false;
		StringTokenizer st = new StringTokenizer(esx.excludeIps, ",");
		while (st.hasMoreTokens()) {
			if (st.nextToken().trim().equals(ip))
				return true;
		}
		return false;
	}

	/**
	 * The users logged on to each guest: guest IP to its user list. A list whose first entry is
	 * "No one is" means nobody is logged on. Guests that cannot be looked into are left out.
	 */
	public Hashtable getLoggedOnUsers(ArrayList guests) {
		Hashtable users = new Hashtable();
		Hashtable dirCreated = null;
		if (esx.insideView.equals("exe"))
			dirCreated = new EgVmGuestsInfo().getVmGuestEgDirectoryStatus();
		for (int i = 0; i < guests.size(); i++) {
			String ip = (String) guests.get(i);
			ArrayList list = null;
			if (esx.insideView.equals("exe")) {
				if (Boolean.TRUE.equals(dirCreated.get(ip)))
					list = parsePsLoggedOn(runOnGuest("winexe", ip, "psloggedon -l -x"));
			} else if (esx.insideView.equals("wmi")) {
				list = parseWmic(runOnGuest("wmic", ip, "SELECT UserName FROM Win32_ComputerSystem"));
			} else {
				System.err.println("VmHelper: inside view by " + esx.insideView + " is not supported");
			}
			if (list != null)
				users.put(ip, list);
		}
		return users;
	}

	/** Runs tool -U domain/user%password //ip "command"; the output lines, or null on an error. */
	private ArrayList runOnGuest(String tool, String ip, String command) {
		String login = (esx.adminDomain != null ? esx.adminDomain + "/" : "") + esx.adminUser + "%" + esx.adminPassword;
		String cmd = VMEsxServerBase.toolsDir + tool + " -U " + VMEsxServerBase.quote(login) + " " + VMEsxServerBase.quote("//" + ip) + " " + VMEsxServerBase.quote(command);
		ArrayList result = EgUtilities.createInstance().getExecOutputLines(cmd);
		if (result == null || ((ArrayList) result.get(0)).size() == 0) {
			System.err.println("VmHelper: no answer from " + ip + (result == null ? "" : ": " + result.get(1)));
			return null;
		}
		return (ArrayList) result.get(0);
	}

	/**
	 * The users of psloggedon's list: the lines after its heading; a "No one is logged on ..." line
	 * gives "No one is".
	 */
	private ArrayList parsePsLoggedOn(ArrayList lines) {
		if (lines == null)
			return null;
		ArrayList users = new ArrayList();
		boolean inList = false;
		for (int i = 0; i < lines.size(); i++) {
			String line = ((String) lines.get(i)).trim();
			if (line.length() == 0)
				continue;
			if (line.indexOf(" logged on") > 0 && line.endsWith(":")) {
				inList = true;
			} else if (line.indexOf(" logged on") > 0) {
				users.add(line.substring(0, line.indexOf(" logged on")));
			} else if (inList) {
				users.add(line);
			}
		}
		return users;
	}

	/** The UserName column of wmic's answer; "(null)" is nobody. */
	private ArrayList parseWmic(ArrayList lines) {
		if (lines == null)
			return null;
		ArrayList users = new ArrayList();
		int column = -1;
		for (int i = 0; i < lines.size(); i++) {
			String[] fields = ((String) lines.get(i)).split("\\|");
			if (column < 0) {
				for (int f = 0; f < fields.length; f++) {
					if (fields[f].trim().equals("UserName"))
						column = f;
				}
			} else if (column < fields.length && !fields[column].trim().equals("(null)")) {
				users.add(fields[column].trim());
			}
		}
		return users;
	}
}
