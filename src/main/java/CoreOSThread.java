/*
 * Runs one command on its own daemon thread through CoreOSHelper.executeCommand and keeps the
 * output for later collection. Callers poll isDone and then read getOutput. The output is null
 * until the command finishes, and stays null if the command threw. containerId, empty by default,
 * lets a caller match an output to its container.
 */
import com.eg.AgentLogger;
import com.eg.apm.ApmConfigManager;

import java.util.ArrayList;

/**
 * Daemon thread that runs a single command through CoreOSHelper and keeps its
 * output until the caller collects it.
 * 
 * @see CoreOSHelper
 * 
 */
public class CoreOSThread extends Thread {

	private CoreOSHelper helper = null;
	private String command = null;
	private volatile boolean _isDone = false;
	private volatile boolean _isThreadStarted = false;
	private volatile ArrayList al_Output = null;
	public long startTime = System.currentTimeMillis();
	private  String containerId="";

	public CoreOSThread(CoreOSHelper helper, String inputCommand) {
		this.helper = helper;
		this.command = inputCommand;
		setDaemon(true);
		setName("CoreOSThread");
		// start() comes after every field is set, so run sees them.
		start();
	}
	public CoreOSThread(CoreOSHelper helper, String inputCommand,String containerId) {
		this.helper = helper;
		this.command = inputCommand;
		this.containerId = containerId;
		setDaemon(true);
		setName("CoreOSThread");
		start();
	}

	@Override
	public void run() {
		_isThreadStarted = true;
		// Reset here so that startTime counts from when the command began, not from when the
		// thread was built.
		startTime = System.currentTimeMillis();
		try {
			al_Output = helper.executeCommand(command);
				
			if(ApmConfigManager.getInstance().isLogBigSizeObjects())
				AgentLogger.bgTaskLogger.trace("{} CoreOSThread.run() command : {}, result : {} ",command,al_Output);


		} catch (Exception ex) {
			ex.printStackTrace();
		}

		_isDone = true;
	}

	public ArrayList getOutput() {
		return al_Output;
	}
	public String getContainerId() {
		return containerId;
	}
	public boolean isDone() {
		return _isDone;
	}

	public boolean isThreadStarted() {
		return _isThreadStarted;
	}

	public static void main(String args[]) {
	}
}
