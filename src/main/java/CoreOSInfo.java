/**
 * Holds the settings for one monitored host through plain getters and setters, with no checks:
 * reporting name, entity, IP, web port, SSH details, timeout, sudo and the agentless flag.
 * CoreOSBase fills it from dispatcher parameters and hands it to CoreOSHelper. CorOSStatusTest
 * reads the agentless flag to choose how it detects the runtime. Strings that are never set stay
 * null.
 */
public class CoreOSInfo {

	public String reportingName = "";
	public String reportingNameWithPort = "";
	public String entity = "";

	public CoreOSInfo(String r_name) {
		reportingName = r_name;
		// Starts with a 2379 suffix; CoreOSBase replaces it right after construction with the
		// reporting name and its own port.
		reportingNameWithPort = reportingName +":" + "2379";
	}

	private String coreOsIp;
	private int coreOSWebPort;

	public void setCoreOSIp(String coreOsIp) {
		this.coreOsIp = coreOsIp;
	}

	public String getCoreOSIp() {
		return this.coreOsIp;
	}

	public void setCoreOSWebPort(int port) {
		this.coreOSWebPort = port;
	}

	public int getCoreOSWebPort() {
		return this.coreOSWebPort;
	}

	private boolean isItAgentLess = false;

	public void setItAgentLessComp(boolean flag) {
		isItAgentLess = flag;
	}

	public boolean isItAgentLessComp() {
		return isItAgentLess;
	}

	/**
	 * Defaults to 22 until setSshPort is called.
	 */
	private int sshPort = 22;
	private String sshUser;
	private String sshPass;
	private String encryptionType;
	private String keyFileName;

	public void setSshPort(int port) {
		this.sshPort = port;
	}

	public int getSshPort() {
		return this.sshPort;
	}

	public void setSshUser(String sshUser) {
		this.sshUser = sshUser;
	}

	public String getSshUser() {
		return this.sshUser;
	}

	public void setSshPass(String sshPass) {

		this.sshPass = sshPass;
	}

	public String getSshPass() {
		return this.sshPass;
	}

	public void setEncryptionType(String encryptype) {
		this.encryptionType = encryptype;

	}

	public String getEncryptionType() {
		return this.encryptionType;
	}

	public void setKeyFile(String keyFileName) {
		this.keyFileName = keyFileName;
	}

	public String getKeyFile() {
		return this.keyFileName;
	}

	/**
	 * Defaults to 60000 until setTimeout is called.
	 */
	private long timeOut = 60000;

	public void setTimeout(long timeOut) {
		this.timeOut = timeOut;
	}

	public long getTimeout() {
		return this.timeOut;
	}

	/**
	 * Off by default; CoreOSBase turns it on from the useSudo parameter, and it decides whether
	 * the stats and images commands get a sudo prefix.
	 */
	private boolean useSudo = false;
	private String coreOSUser;
	private String coreOSPass;

	public void setSudo(boolean val) {
		useSudo = val;
	}

	public boolean isSudo() {
		return useSudo;
	}

	public void setCoreOSUser(String user) {
		this.coreOSUser = user;
	}

	public String getCoreOSUser() {
		return this.coreOSUser;
	}

	public void setCoreOSPass(String pass) {

		this.coreOSPass = pass;
	}

	public String getCoreOSPass() {
		return this.coreOSPass;
	}

	public void setReportingNameWithPort(String reportingNameWithPort) {
		this.reportingNameWithPort = reportingNameWithPort;
	}

	public String getReportingNameWithPort() {
		return this.reportingNameWithPort;
	}

	public void setEntityName(String entity) {
		this.entity = entity;
	}

	public String getEntityName() {
		return this.entity;
	}

	public static void main(String[] args) {

	}

}
