import java.util.ArrayList;

/**
 * How the tests reach one virtualisation host: the host, its login, the virtual center that
 * manages it, and the Windows admin login used to look inside its guests ("inside view").
 */
public class ESX3iInfo {
	/** The command that runs the host's tools with root rights (sudo), for all hosts. */
	static String sudoCmd = null;

	String name;
	String esxHostIp;
	String rootUser;
	String rootPassword;
	String ssl;
	String webPort;
	String virtualCenterHostIp;
	String adminDomain;
	String adminUser;
	String adminPassword;
	/** How a guest is looked into: exe, wmi or tcp. */
	String insideView = "exe";
	/** Guest IPs that are not looked into, comma separated. */
	String excludeIps;
	String ignoreWindowsNt;
	String ignoreVms;
	/** Names of the VMs that are not looked into, lower case. */
	ArrayList excludeVms = new ArrayList();
	boolean esx3i = false;

	public boolean meAgentless = false;
	public boolean isOraHypervisor = false;
	public boolean isItInsideViewTest = false;
	public boolean fromInsideView = false;

	public ESX3iInfo(String name) {
		this.name = name;
	}

	public static void setSudoCmd(String cmd) {
		sudoCmd = cmd;
	}

	public void setESX3i(boolean flag) {
		esx3i = flag;
	}

	public void setEsx3i(boolean flag) {
		setESX3i(flag);
	}

	public void setEsxHostIp(String ip) {
		esxHostIp = ip;
	}

	public void setRootUser(String user) {
		rootUser = user;
	}

	public void setRootPassword(String password) {
		rootPassword = password;
	}

	public void setSsl(String ssl) {
		this.ssl = ssl;
	}

	public void setWebPort(String port) {
		webPort = port;
	}

	public void setVirtualCenterHostIp(String ip) {
		virtualCenterHostIp = ip;
	}

	public void setAdminDomain(String domain) {
		adminDomain = domain;
	}

	public void setAdminUser(String user) {
		adminUser = user;
	}

	public void setAdminPassword(String password) {
		adminPassword = password;
	}

	public void setWindowsAdminDomain(String domain) {
		setAdminDomain(domain);
	}

	public void setWindowsAdminUser(String user) {
		setAdminUser(user);
	}

	public void setWindowsAdminPassword(String password) {
		setAdminPassword(password);
	}

	public void setInsideView(String mode) {
		insideView = mode;
	}

	public void setExcludeIps(String ips) {
		excludeIps = ips;
	}

	public void setToIgnoreWindowsNt(String flag) {
		ignoreWindowsNt = flag;
	}

	public void setIgnoreVms(String vms) {
		ignoreVms = vms;
	}

	public void setExcludeVms(ArrayList vms) {
		excludeVms = vms;
	}
}
