/*
 * Keeps one static copy of the ctxquery listing shared by every instance. execute refreshes it
 * under a lock, and getLines hands out a clone so callers can change their copy freely. The
 * interval is checked both before and inside the lock, so threads that waited do not rerun the
 * command. When the binary is missing or the result has fewer than two entries, the cache is
 * emptied but lastRunTime does not move, so the next call tries again.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;

/*
 * Runs ctxquery and caches its trimmed output lines; the command is re-run
 * only after EgMainAgent.ctxProcsRefresh has elapsed.
 */
public class CtxXcXASessions {
	private static String whoami = "CtxXcXASessions";
	private static long lastRunTime = 0;
	private static EgUtilities egutil = EgUtilities.createInstance();
    private static ArrayList allLines = new ArrayList();
	
	public ArrayList getLines() {
		ArrayList lines = null;
		try {
			lines = (ArrayList)CtxXcXASessions.allLines.clone();
		} catch (Exception ex) {	
		}
		if (lines == null) {
			lines = new ArrayList();
		}
		
		return lines;
	}
	
	public void execute() {
		long curTime = System.currentTimeMillis();
		if ((curTime-CtxXcXASessions.lastRunTime) < EgMainAgent.ctxProcsRefresh) {
			return;
		}

		synchronized (whoami) {
			if ((curTime-CtxXcXASessions.lastRunTime) < EgMainAgent.ctxProcsRefresh) {
				return;
			}
			
			String fileNameWithFullPath = "/opt/Citrix/VDA/bin/ctxquery";
			File file2 = new File(fileNameWithFullPath);
			if (!file2.exists()) {
			    CtxXcXASessions.allLines = new ArrayList();
			    return;
			}
			
			String cmd = fileNameWithFullPath+" -f uNSadItnl";
			
			// Only the first entry of the result, itself a list of output lines, is cached; each
			// line is trimmed and nulls are dropped.
			ArrayList cmdLines = egutil.getExecOutputLines(cmd);
			if (cmdLines == null || cmdLines.size() < 2) {
				System.out.println("["+whoami+"] Failed to run"+cmd);
				CtxXcXASessions.allLines = new ArrayList();
				return;
			}

			String line = null;
		    ArrayList tmpLines = new ArrayList();
    	    	    	    	    	
			ArrayList headerLines = (ArrayList)cmdLines.get(0);		
			if (headerLines != null && headerLines.size() > 0) {
				int size = headerLines.size();
				for (int i=0; i < size; i++) {
					line = (String)headerLines.get(i);
					if (line != null) {
						tmpLines.add(line.trim());
					}
				}
			}
			CtxXcXASessions.allLines = tmpLines;
			// Stamped after the command finishes, so the refresh interval counts from the end of a
			// run.
			CtxXcXASessions.lastRunTime = System.currentTimeMillis();
		}
	}
	
    public static void main(String args[]) {
    	CtxXcXASessions sessn = new CtxXcXASessions();
    	sessn.execute();
    	ArrayList list = sessn.getLines();
    	System.out.println(list);
    }
}
