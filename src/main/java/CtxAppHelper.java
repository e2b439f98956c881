import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

/**
 * Runs one command on the virtual-desktop host (CtxXcXAAppTest's ps listing) and keeps its output
 * lines for getLines.
 */
public class CtxAppHelper {
	private String command;
	private ArrayList lines = new ArrayList();

	public CtxAppHelper(String command) {
		this.command = command;
	}

	/** Runs the command; when it cannot run, the lines stay empty. */
	public void execute() {
		lines = EgUtilities.createInstance().getCommandOutputLines(command);
	}

	/** The command's output lines, never null. */
	public ArrayList getLines() {
		return lines;
	}
}
