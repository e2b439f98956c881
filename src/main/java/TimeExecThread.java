import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

/**
 * Runs a command in its own thread, started at once. isDone() turns true when the command ends
 * or after the timeout (ms); getOutput() then holds its output and error lines, or null on a
 * timeout.
 */
public class TimeExecThread extends Thread {
	private final String command;
	private final long timeOut;
	private volatile ArrayList output = null;
	private volatile boolean finished = false;
	private final long start = System.currentTimeMillis();

	public TimeExecThread(String command, long timeOut) {
		this.command = command;
		this.timeOut = timeOut;
		setDaemon(true);
		start();
	}

	public void run() {
		output = EgUtilities.createInstance().getExecOutputLines(command);
		finished = true;
	}

	public boolean isDone() {
		return finished || System.currentTimeMillis() - start > timeOut;
	}

	public ArrayList getOutput() {
		return finished ? output : null;
	}
}
