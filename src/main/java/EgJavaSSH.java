import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs a command on a remote host over SSH, for agentless monitoring. Logs in with the password,
 * or with the private key file when one is given, once the host's key matches the one in the
 * agent user's ~/.ssh/known_hosts. executeCommand returns two lists, like
 * EgUtilities.getExecOutputLines: the output lines, then the error lines; null on a failure.
 */
public class EgJavaSSH {
	private final String host;
	private final int port;
	private final String user;
	private final String password;
	private final String encryptionType;
	private final String keyFile;
	private final long timeOut;

	/** timeOut is in ms. */
	public EgJavaSSH(String host, int port, String user, String password, String encryptionType, String keyFile, long timeOut) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.encryptionType = encryptionType;
		this.keyFile = keyFile;
		this.timeOut = timeOut;
	}

	public ArrayList executeCommand(String command) {
		Session session = null;
		try {
			JSch jsch = new JSch();
			if (keyFile != null && keyFile.length() > 0 && !keyFile.equalsIgnoreCase("none")) jsch.addIdentity(keyFile);
			session = jsch.getSession(user, host, port);
			if (password != null) session.setPassword(password);
			// The host must prove the key recorded for it in this user's known_hosts, as with ssh.
			jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			session.setConfig("StrictHostKeyChecking", "yes");
			session.connect((int) timeOut);
			ChannelExec channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(command);
			InputStream out = channel.getInputStream();
			InputStream err = channel.getErrStream();
			channel.connect((int) timeOut);
			ArrayList outLines = readLines(out);
			ArrayList errLines = readLines(err);
			channel.disconnect();
			ArrayList result = new ArrayList();
			result.add(outLines);
			result.add(errLines);
			return result;
		} catch (Exception e) {
			System.err.println("EgJavaSSH: " + user + "@" + host + ":" + port + " " + command + ": " + e);
			return null;
		} finally {
			if (session != null) session.disconnect();
		}
	}

	private static ArrayList readLines(InputStream in) throws Exception {
		ArrayList lines = new ArrayList();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line;
		while ((line = br.readLine()) != null) lines.add(line);
		return lines;
	}
}
