import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Runs one command line in the thread t, which the caller starts and joins. The command gets at
 * most timeout seconds: then it is killed, done stays false and output stays null. When it ends in
 * time and its output is read in time, done is true and output holds its output lines, then its
 * error lines.
 */
public class HitachiUSPThread implements Runnable {
	public Thread t;
	public boolean done = false;
	public ArrayList output = null;
	private String[] command;
	private long timeout;
	private boolean debug = false;

	/** On a Unix-like OS (osName), with useShell the line runs through /bin/sh -c. */
	public HitachiUSPThread(String command, long timeout, String name, String osName, boolean useShell) {
		this(command, timeout, name);
		if (useShell)
			this.command = new String[] {"/bin/sh", "-c", command};
	}

	public HitachiUSPThread(String command, long timeout, String name, boolean debug) {
		this(command, timeout, name);
		this.debug = debug;
	}

	/** Elsewhere (Windows) the line runs through cmd /c. */
	public HitachiUSPThread(String command, long timeout, String name) {
		this.command = new String[] {"cmd", "/c", command};
		this.timeout = timeout;
		t = new Thread(this, name);
		t.setDaemon(true);
	}

	public void run() {
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(command);
			p.getOutputStream().close();
			ArrayList out = new ArrayList();
			ArrayList err = new ArrayList();
			Thread outReader = reader(p.getInputStream(), out);
			Thread errReader = reader(p.getErrorStream(), err);
			if (!p.waitFor(timeout, TimeUnit.SECONDS)) {
				if (debug)
					System.out.println("[HitachiUSPThread] " + t.getName() + " timed out after " + timeout + " s");
				p.descendants().forEach(ProcessHandle::destroyForcibly);
				p.destroyForcibly();
				return;
			}
			outReader.join(TimeUnit.SECONDS.toMillis(timeout));
			errReader.join(TimeUnit.SECONDS.toMillis(timeout));
			if (outReader.isAlive() || errReader.isAlive()) {
				if (debug)
					System.out.println("[HitachiUSPThread] " + t.getName() + " output not drained after " + timeout + " s");
				return;
			}
			ArrayList result = new ArrayList();
			result.add(out);
			result.add(err);
			output = result;
			done = true;
		} catch (Exception e) {
			if (debug)
				System.out.println("[HitachiUSPThread] " + t.getName() + ": " + e);
			if (p != null)
				p.destroyForcibly();
		}
	}

	private static Thread reader(InputStream in, ArrayList lines) {
		Thread r = new Thread(() -> {
			try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
				String line;
				while ((line = br.readLine()) != null)
					lines.add(line);
			} catch (Exception e) {
				// what was read stays
			}
		});
		r.setDaemon(true);
		r.start();
		return r;
	}
}
