/*
 * Counts sessions by state from the cached ctxquery output and reports them as one row of
 * measures. It can also add desktop and mobile counts taken from CtxXcXAICASessions.
 * computeMeasures sorts each line into one state and keeps the active and down lines in public
 * lists. getSessionsInfo fills icaClientInfoHash with nine client fields per session id.
 * CtxXcXASessionTest_DD reads these lists and the table afterwards, so computeMeasures must run
 * before discovery, and prevList with showMgrTimeHash carries first-seen stamps from one run to
 * the next.
 */
import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxXcXASessionTest extends GenericTest {

	/**
	 * When false, discovery removes the domain prefix before the backslash from user names.
	 */
	public boolean isReportByDomainName = false; 
	/**
	 * Set from the Report_Using_ManagerTime parameter; when on, discovery replaces the listed
	 * logon time with the time a session was first seen.
	 */
	public boolean showMgrTime = false;
	public ArrayList activeSessionsDDList = new ArrayList();
	public ArrayList downSessionsDDList = new ArrayList();
	public ArrayList currList = new ArrayList();
	/**
	 * Session keys from the previous discovery run; freeTest leaves it alone so discovery can tell
	 * which sessions have gone.
	 */
	public ArrayList prevList = new ArrayList();
	public ArrayList desktopSessionsList = new ArrayList();
	public ArrayList mobileSessionsList = new ArrayList();
	/**
	 * Maps a user~memory~id key to the first-seen time that discovery stamped for it.
	 */
	public Hashtable showMgrTimeHash = new Hashtable();
	/**
	 * Maps a session id to the nine-entry client detail list built by getSessionsInfo, which
	 * discovery reads.
	 */
	public Hashtable icaClientInfoHash = new Hashtable();	
	public String command = "ctxquery";
	
	public CtxXcXASessionTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		// Only "yes" or "true", in any case, turns the flag on; a missing or other value leaves it
		// off.
		String reportByDomainName = getValueForParam("Report_Using_ManagerTime");
		if (reportByDomainName != null && (reportByDomainName.equalsIgnoreCase("yes") || reportByDomainName.equalsIgnoreCase("true"))) {
			showMgrTime = true;
		} else {
			showMgrTime = false;
		}
		
		String isDomName = getValueForParam("Report_by_domain_name");
		if (isDomName != null && (isDomName.equalsIgnoreCase("yes") || isDomName.equalsIgnoreCase("true"))) {
			isReportByDomainName = true;
		} else {
			isReportByDomainName = false;
		}
	}
	
	/**
	 * Clears the per-run lists and the client table but keeps prevList and showMgrTimeHash, so
	 * first-seen logon times survive between runs.
	 */
	@Override
	public void freeTest() {
		currList = new ArrayList();
		activeSessionsDDList = new ArrayList();
		downSessionsDDList = new ArrayList();
		icaClientInfoHash = new Hashtable();
		desktopSessionsList = new ArrayList();
		mobileSessionsList = new ArrayList();
	}
	
	/**
	 * Measures go out in a fixed order: active, idle, conn, connq, disc, listen, shadow, down,
	 * init, then desktop and mobile when measureCount exceeds 9. Any exception is printed and no
	 * row is added for that run.
	 */
	@Override
	public void computeMeasures(Hashtable props) {
		ArrayList data = null;
		try {
			data = new ArrayList();
			double activeCmdResult = 0.0;
			double idleCmdResult = 0.0;
			double connCmdResult = 0.0;
			double connqCmdResult = 0.0;
			double discCmdResult = 0.0;
			double listenCmdResult = 0.0;
			double shadowCmdResult = 0.0;
			double downCmdResult = 0.0;
			double initCmdResult = 0.0;
			double desktopSessions = 0.0;
			double mobileSessions = 0.0;
			CtxXcXASessions ctxSessions = new CtxXcXASessions();
			ctxSessions.execute();
			ArrayList lines = ctxSessions.getLines();
			// With no output every measure is -5.0, nine values or eleven. The manager-time state
			// is also reset, so stamps start again on the next run that has output.
			if (lines == null || lines.size() == 0) {
				data.add(new Double(-5.0));				
				data.add(new Double(-5.0));
				data.add(new Double(-5.0));
                data.add(new Double(-5.0));
                data.add(new Double(-5.0));
                data.add(new Double(-5.0));
                data.add(new Double(-5.0));
                data.add(new Double(-5.0));
                data.add(new Double(-5.0));
                if (measureCount > 9) {
                	data.add(new Double(-5.0));
                	data.add(new Double(-5.0));
                }
				currList = new ArrayList();
				prevList = new ArrayList();
				showMgrTimeHash = new Hashtable();
				addNewMeasure(data);
				return;
			}
					    		    	
			int lineSize = lines.size();
			// The search text for each state comes from EgLangInfo for the ctxquery command. The
			// state texts are lowercased to match the lowercased line, but the header text is not,
			// and it is tested before the line is lowercased.
			String sessnName = EgLangInfo.getAgentCommandSearch(command, "SESSION NAME");
			String activeCheck = EgLangInfo.getAgentCommandSearch(command, "active").toLowerCase();
			String idleCheck = EgLangInfo.getAgentCommandSearch(command, "idle").toLowerCase();
			String connCheck = EgLangInfo.getAgentCommandSearch(command, "conn").toLowerCase();
			String connqCheck = EgLangInfo.getAgentCommandSearch(command, "connq").toLowerCase();
			String discCheck = EgLangInfo.getAgentCommandSearch(command, "disc").toLowerCase();
			String listenCheck = EgLangInfo.getAgentCommandSearch(command, "listen").toLowerCase();
			String consoleCheck = EgLangInfo.getAgentCommandSearch(command, "console").toLowerCase();
			String shadowCheck = EgLangInfo.getAgentCommandSearch(command, "shadow").toLowerCase();
			String downCheck = EgLangInfo.getAgentCommandSearch(command, "down").toLowerCase();
			String initCheck = EgLangInfo.getAgentCommandSearch(command, "init").toLowerCase();
			String servicesCheck = EgLangInfo.getAgentCommandSearch(command, "services").toLowerCase();
			for (int i = 0; i < lineSize; i++) {
				String line = (String)lines.get(i);
				if (line == null) {
					continue;
				}
				
				// A line that contains the header text after its first character is the column
				// header and is skipped.
				int ind = line.indexOf(sessnName);
				if (ind > 0) {
					continue;
				}

				line = line.toLowerCase();
				// Rows starting with rdp-, the console text or the services text are left out of
				// every count.
				if (line.startsWith("rdp-") || line.startsWith(consoleCheck) || line.startsWith(servicesCheck)) {
					continue;
				}
				
				// Each check accepts either the EgLangInfo text or the English word, found past
				// position 0. The first state that matches wins, so a line is counted once. Active
				// lines are kept, lowercased, for discovery.
				ind = line.indexOf(activeCheck);
				if (ind > 0 || line.indexOf("active") > 0) {
					activeCmdResult++;
					activeSessionsDDList.add(line);
					continue;
				}
				
				ind = line.indexOf(idleCheck);
				if (ind > 0 || line.indexOf("idle") > 0) {
					idleCmdResult++;
					continue;
				}
			
				// connq is tested before conn because conn is a substring of connq; in the reverse
				// order a connq line would be counted as conn.
				ind = line.indexOf(connqCheck);
				if (ind > 0 || line.indexOf("connq") > 0) {
					connqCmdResult++;
					continue;
				}
			
				ind = line.indexOf(connCheck);
				if (ind > 0 || line.indexOf("conn") > 0) {
					connCmdResult++;
					continue;
				} 
				
				ind = line.indexOf(discCheck);
				if (ind > 0 || line.indexOf("disc") > 0) {
					discCmdResult++;
					continue;
				}

				ind = line.indexOf(listenCheck);
				if (ind > 0 || line.indexOf("listen") > 0) {
					listenCmdResult++;
					continue;
				}
				
				ind = line.indexOf(shadowCheck);
				if (ind > 0 || line.indexOf("shadow") > 0) {
					shadowCmdResult++;
					continue;
				}

				// Down lines are kept, lowercased, for the down-session discovery.
				ind = line.indexOf(downCheck);
				if (ind > 0 || line.indexOf("down") > 0) {
					downCmdResult++;
					downSessionsDDList.add(line);					
					continue;
				} 
				
				// init is the last test, so a line matching none of the states is ignored.
				ind = line.indexOf(initCheck);
				if (ind > 0 || line.indexOf("init") > 0) {
					initCmdResult++;
				}
			}
			
			data.add(new Double(activeCmdResult));
			data.add(new Double(idleCmdResult));
			data.add(new Double(connCmdResult));
			data.add(new Double(connqCmdResult));
			data.add(new Double(discCmdResult));
			data.add(new Double(listenCmdResult));
			data.add(new Double(shadowCmdResult));
			data.add(new Double(downCmdResult));
			data.add(new Double(initCmdResult));
			// Desktop and mobile counts are fetched only when some session is active; otherwise
			// both report 0.
			if (measureCount > 9) {
				if (activeCmdResult > 0) {
					int[] sessionCount = getSessionsInfo();
					desktopSessions = sessionCount[0];
					mobileSessions = sessionCount[1];	
				}
				data.add(new Double(desktopSessions));
				data.add(new Double(mobileSessions));
			}
			addNewMeasure(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns {desktop, mobile} counts from CtxXcXAICASessions and rebuilds the desktop and mobile
	 * lists and icaClientInfoHash. With no sessions it returns {0, 0} and leaves icaClientInfoHash
	 * as it was. Each list entry holds version, hardware id, product id, category, session key,
	 * graphics mode, encoding mode, protocol and encryption level, in that order.
	 */
	private int[] getSessionsInfo() {
		int[] desktopMobileSessions = new int[2];
		int desktopSessions = 0;
		int mobileSessions = 0;
		desktopSessionsList = new ArrayList();
    	mobileSessionsList = new ArrayList();
		CtxXcXAICASessions ctxICASessions = new CtxXcXAICASessions();
		ctxICASessions.execute();
    	Hashtable sessions = ctxICASessions.getValue();
    	if (sessions == null || sessions.size() == 0) {
    		desktopMobileSessions[0] = desktopSessions;
    		desktopMobileSessions[1] = mobileSessions;
    		return desktopMobileSessions;
    	}

    	icaClientInfoHash = new Hashtable();
    	Hashtable sessnHash = null;
    	for (Enumeration e = sessions.keys(); e.hasMoreElements();) {
			String sessnId = (String)e.nextElement();
			sessnHash = (Hashtable)sessions.get(sessnId);
    		// A missing or empty per-session table is skipped and counted in neither list.
    		if (sessnHash == null || sessnHash.size() == 0) {
    			continue;
    		}
    		
    		String clientVersion = "-";
    		String clientHardwareId = "-";
    		String clientProductId = "-";
    		String clientCategory = "-";
    		String ctxSessionKey = "-";
    		String graphicsMode = "-";
    		String encodingMode = "-";
    		String hdxProtocol = "-";
    		String encryptionLevel = "-";
    		String value = null;
    		double dval = 0.0d;
    		long lval = 0l;
    		
    		value = getStringValue(sessnHash.get("ClientVersion"));
    		clientVersion = value.toLowerCase();
    		
    		// getDoubleValue gives -5.0 for a missing or non-Double value, so the check keeps "-";
    		// a value of 1234.0 becomes "1234".
    		dval = getDoubleValue(sessnHash.get("ClientHardwareId"));
    		lval = 0l;
    		if (dval >= 0.0) {
    			lval = (long)dval;
    			clientHardwareId = (lval+"").toLowerCase();
    		}
    		
    		dval = getDoubleValue(sessnHash.get("ClientProductId"));
    		lval = 0l;
    		// The product id becomes a name by looking up its whole-number text in
    		// clientProductHash, so 1.0 is looked up as "1".
    		if (dval >= 0.0) {
    			lval = (long)dval;
    			clientProductId = (String)CtxXcXAICASessionHelper.clientProductHash.get(lval+"");
    		}
    		
    		clientCategory = CtxXcXAICASessionHelper.getClientCategory(clientProductId);
    		value = getStringValue(sessnHash.get("CtxSessionKey"));
    		// Braces around the key are stripped and the rest is lowercased, so "{AB-12}" becomes
    		// "ab-12"; a key without braces keeps its case.
    		if (value.startsWith("{") && value.endsWith("}")) {
    			value = value.substring(1, value.length()-1).toLowerCase();
    		}
    		ctxSessionKey = value;
    		
    		dval = getDoubleValue(sessnHash.get("GraphicsMode"));
    		graphicsMode = CtxXcXAICASessionHelper.getGraphicsMode(dval);
    		
    		// Later flags overwrite earlier ones, so when H264 and HardwareEncoding are both
    		// positive the mode is HardwareEncoding.
    		Object obj = sessnHash.get("H264");
    		if (obj != null && getDoubleValue(obj) > 0.0d) {
    			encodingMode = "H264";
    		}
    		
    		obj = sessnHash.get("H265");
    		if (obj != null && getDoubleValue(obj) > 0.0d) {
    			encodingMode = "H265";
    		}
    		
    		obj = sessnHash.get("HardwareEncoding");
    		if (obj != null && getDoubleValue(obj) > 0.0d) {
    			encodingMode = "HardwareEncoding";
    		}
    		
    		hdxProtocol = getStringValue(sessnHash.get("HdxProtocol"));
    		dval = getDoubleValue(sessnHash.get("EncryptionLevel"));
    		encryptionLevel = CtxXcXAICASessionHelper.getEncryptionLevel(dval);
    		
    		ArrayList list = new ArrayList();
    		list.add(clientVersion);
    		list.add(clientHardwareId);
    		list.add(clientProductId);
    		list.add(clientCategory);
    		list.add(ctxSessionKey);
    		list.add(graphicsMode);
    		list.add(encodingMode);
    		list.add(hdxProtocol);
    		list.add(encryptionLevel);
    		icaClientInfoHash.put(sessnId, list);
    		// Any category other than Desktop, compared ignoring case, counts as mobile.
    		if (clientCategory.equalsIgnoreCase("Desktop")) {
    			desktopSessionsList.add(list);	    				
    		} else {
    			mobileSessionsList.add(list);	    				
    		}
    		
    	}
    	
    	desktopSessions = desktopSessionsList.size();
    	mobileSessions = mobileSessionsList.size();
    	desktopMobileSessions[0] = desktopSessions;
		desktopMobileSessions[1] = mobileSessions;
		return desktopMobileSessions;
	}
	
	/**
	 * Returns -5.0 for null, and also for a non-Double, because the failed cast is caught and
	 * ignored.
	 */
	private double getDoubleValue(Object obj) {
		double dval = -5.0d;
		if (obj == null) {
			return dval;
		}
		
		try {
			Double d = (Double)obj;
			if (d != null) {
				dval = d.doubleValue();
			}
		} catch (Exception e) {
		}
		
		return dval;
	}
	
	/**
	 * Returns "-" for null or a non-String value, because a failed cast leaves the default in
	 * place.
	 */
	private String getStringValue(Object obj) {
		String strval = "-";
		if (obj == null) {
			return strval;
		}
		
		try {
			strval = (String)obj;
		} catch (Exception e) {
		}
		
		return strval;
	}
	
	/**
	 * Runs one measurement pass with empty properties.
	 */
	public static void main(String[] args) {
		CtxXcXASessionTest test = new CtxXcXASessionTest(args);
		test.computeMeasures(new Hashtable());
	}
}
