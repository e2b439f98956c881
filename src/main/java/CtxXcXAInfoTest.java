/*
 * Gathers the virtual desktop agent's state from the registry each cycle. The RegisteredDdcFqdn
 * policy value and the State and State2 key listings are merged into one list of value lines, and
 * values are picked out of it by name. Fourteen descriptive strings go into ddList, which
 * CtxXcXAInfoTest_DD reads by position. Nine numeric readings go to addNewMeasure in a fixed
 * order. Blank strings become "-" and missing or unparseable numbers become -5.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class CtxXcXAInfoTest extends GenericTest {
 
   /**
    * ddList is public so that CtxXcXAInfoTest_DD can read it by index. It is rebuilt on every
    * computeMeasures call and cleared by freeTest.
    */
   public ArrayList ddList = new ArrayList();
   
   private final static String ctxRegCmd = "sudo /opt/Citrix/VDA/bin/ctxreg list -k ";
   
   private final static String ctxVdaCmd1 = ctxRegCmd + "HKLM\\Software\\Citrix\\VirtualDesktopAgent\\State";
   private final static String ctxVdaCmd2 = ctxRegCmd + "HKLM\\Software\\Citrix\\VirtualDesktopAgent\\State2";
   
   private final static String ctxVdaPolicyCmd = "sudo /opt/Citrix/VDA/bin/ctxreg read -k HKLM\\Software\\Citrix\\VirtualDesktopAgent\\Policy -v RegisteredDdcFqdn";
   
   
   /**
    * computeMeasures sets this before anything else uses it, and getCommandOutput depends on it
    * being set.
    */
   private EgUtilities egutil = null;
   
   public CtxXcXAInfoTest(String args[]) {
		super(args);		
		setMeasureCount(measureCount);		
		isNewDynamicInfoTest = true;	      					
	}
	
	public void freeTest() {
		ddList = new ArrayList();
	}
	
	public void computeMeasures(Hashtable ProcessOldInfo) {
		// ddList is cleared first, so an early return below leaves it empty instead of holding the
		// previous cycle's values.
		ddList = new ArrayList();
		ArrayList finalOut = new ArrayList();
		egutil = EgUtilities.createInstance();
		
		//1) Read: RegisteredDdcFqdn
		ArrayList out = getCommandOutput(ctxVdaPolicyCmd);
		if (out != null && out.size() > 0) {
			String rdfStr = (String)out.get(0);
			if (rdfStr == null || rdfStr.trim().length() == 0) rdfStr = ""; 
			// The read command's first output line is wrapped in a name = value line, so the loop
			// below parses it the same way as the listing lines.
			finalOut.add("[REG_SZ] RegisteredDdcFqdn = " + rdfStr);
		}
		
		//2) Run: ctxreg list -k HKLM\\Software\\Citrix\\VirtualDesktopAgent\\State
		out = getCommandOutput(ctxVdaCmd1);
		if (out != null && out.size() > 0) finalOut.addAll(out);
		
		//3) Run: ctxreg list -k HKLM\\Software\\Citrix\\VirtualDesktopAgent\\State2
		out = getCommandOutput(ctxVdaCmd2);
		if (out != null && out.size() > 0) finalOut.addAll(out);
		
		// When none of the three commands produced output, the method returns without adding
		// measures or ddList entries.
		if (finalOut == null || finalOut.size() == 0) return;
		
		String assignmentType = "";
		String farmName = "";
		String desktopCatalogName = "";
		String desktopGroupName = "";
		String imageOutOfDateText = "";
		String profileManagerText = "";
		String profileManagerHasValidLicenseText = "";
		String profileManagerLicensePortText = "";
		String profileManagerLicenseServerName = "";
		String polledInactivityThresholdText = "";
		String hasValidLicenseText = "";
		String inHighAvailabilityModeText = "";
		String lastRegistrationEvent = "";
		String registeredDdcFqdn = "";
		String lastRegistrationEventTime = "";
		String licenseServerName = "";
		String licenseServerPort = "";
		String licensingModel = "";
		String productEdition = "";
		String productLicenseName = "";
		
		int size = finalOut.size();
		// Each line containing an '=' is matched to a field by searching for the value name. The
		// value is the text after the first '=', with one pair of enclosing double quotes removed.
		for (int i = 0; i < size; i++) {
			 String temp = (String)finalOut.get(i);
			 if (temp == null || temp.trim().length() == 0) continue;
			 if (temp.indexOf("=") < 0) continue;
			 temp = temp.trim();
			 String val = temp.substring(temp.indexOf("=")+1).trim();
			 if (val.startsWith("\"") && val.endsWith("\"")) {
				 val = val.substring(1,val.length()-1);
			 } 
			 // The test is indexOf > 0, so a name at the very start of a line does not match. The
			 // first matching branch wins, which is why LastRegistrationEventTime is tested before
			 // LastRegistrationEvent, a name it contains. In the other order the time would be
			 // stored as the event.
			 if (temp.indexOf("AssignmentType") > 0) {
				 assignmentType = val;
			 } else if (temp.indexOf("DesktopCatalogName") > 0) {
				 desktopCatalogName = val;
			 } else if (temp.indexOf("DesktopGroupName") > 0) {
				 desktopGroupName = val;
			 } else if (temp.indexOf("HasValidLicense") > 0) {
				 hasValidLicenseText = val;
			 } else if (temp.indexOf("InHighAvailabilityMode") > 0) {
				 inHighAvailabilityModeText = val;
			 } else if (temp.indexOf("LastRegistrationEventTime") > 0) {
				 lastRegistrationEventTime = val;
			 } else if (temp.indexOf("LastRegistrationEvent") > 0) {
				 lastRegistrationEvent = val;			 	 
			 } else if (temp.indexOf("RegisteredDdcFqdn") > 0) {
				 registeredDdcFqdn = val;				 
			 } else if (temp.indexOf("LicenseServerName") > 0) {
				 licenseServerName = val;				 
			 } else if (temp.indexOf("LicenseServerPort") > 0) {
				 licenseServerPort = val;				 
			 } else if (temp.indexOf("LicensingModel") > 0) {
				 licensingModel = val;				 
			 } else if (temp.indexOf("ProductEdition") > 0) {
				 productEdition = val;				 
			 } else if (temp.indexOf("ProductLicenseName") > 0) {
				 productLicenseName = val;				 
			 } else if (temp.indexOf("FarmName") > 0) {
				 farmName = val;				 
			 } else if (temp.indexOf("ImageOutOfDate") > 0) {
				 imageOutOfDateText = val;
			 }
		}
		
		double profileManager = -5;
		double profileManagerHasValidLicense = -5;
		double polledInactivityThreshold = -5;
		double hasWdcaInstalled = -5;
		double wdcaUseSystemAccount = -5;
		// These values are decoded as integers, so 0x1 or 1 gives 1.0. Blank or unparseable text
		// gives -5.
		double imageOutOfDate = getDoubleValueForHexaDecimal(imageOutOfDateText);
		double hasValidLicense = getDoubleValueForHexaDecimal(hasValidLicenseText);
	    double inHighAvailabilityMode = getDoubleValueForHexaDecimal(inHighAvailabilityModeText);
		double registrationState = -5;
		// No event text gives -5. NotRegistered, in any letter case, gives 1. Any other event text
		// gives 2.
		if (lastRegistrationEvent != null && lastRegistrationEvent.trim().length() > 0) {
			registrationState = 2;
			if (lastRegistrationEvent.equalsIgnoreCase("NotRegistered")) {
				registrationState = 1;
			}
		}
		
		assignmentType = getValueForString(assignmentType);
		farmName = getValueForString(farmName);
		desktopCatalogName = getValueForString(desktopCatalogName);
		desktopGroupName = getValueForString(desktopGroupName);
		registeredDdcFqdn = getValueForString(registeredDdcFqdn);
		lastRegistrationEventTime = getValueForString(lastRegistrationEventTime);
		licenseServerName = getValueForString(licenseServerName);
		licenseServerPort = getValueForString(licenseServerPort);
		// The port is decoded to a number and stored as the text of a double, so 0x50 becomes
		// "80.0". A blank port is already "-" at this point, which fails to decode, so it becomes
		// "-5.0".
		licenseServerPort = "" + getDoubleValueForHexaDecimal(licenseServerPort);
		licensingModel = getValueForString(licensingModel);
		productEdition = getValueForString(productEdition);
	    productLicenseName = getValueForString(productLicenseName);
	
		String profileManagerEdition = "";
		String profileManagerLicenseName = "";
		String profileManagerCEIPFlags = "";
		
		profileManagerEdition = getValueForString(profileManagerEdition);
		profileManagerLicenseName = getValueForString(profileManagerLicenseName);
		profileManagerCEIPFlags = getValueForString(profileManagerCEIPFlags);
		
		// CtxXcXAInfoTest_DD reads these 14 entries in this index order, and its size check needs
		// at least 14 of them.
		ddList.add(assignmentType);
		ddList.add(farmName);
		ddList.add(desktopGroupName);
		ddList.add(desktopCatalogName);
		ddList.add(registeredDdcFqdn);
		ddList.add(lastRegistrationEventTime);
		ddList.add(licenseServerName);
		ddList.add(licenseServerPort);
		ddList.add(licensingModel);
		ddList.add(productEdition);
		ddList.add(productLicenseName);
		ddList.add(profileManagerCEIPFlags);
		ddList.add(profileManagerEdition);
		ddList.add(profileManagerLicenseName);
		
		// Each reading's position in this list identifies which measure it is, so the order must
		// stay fixed.
		ArrayList measures = new ArrayList();
		measures.add(new Double(profileManager));
		measures.add(new Double(profileManagerHasValidLicense));
		measures.add(new Double(polledInactivityThreshold));
		measures.add(new Double(hasWdcaInstalled));
		measures.add(new Double(wdcaUseSystemAccount));
		measures.add(new Double(imageOutOfDate)); 
		measures.add(new Double(hasValidLicense));
		measures.add(new Double(inHighAvailabilityMode));
		measures.add(new Double(registrationState));
				
		addNewMeasure(measures);
	}
	
	/**
	 * When the exec helper's result has at least two elements, only the first one, the list of
	 * output lines, is returned. Otherwise the result is returned as is, and a null result becomes
	 * an empty list.
	 */
	private ArrayList getCommandOutput(String command) {
		ArrayList out = egutil.getExecOutputLines(command);
        if (out != null && out.size() >= 2) out = (ArrayList)out.get(0);
        if (out == null) {
			out = new ArrayList();
        }
		return out;
	}
	
	/**
	 * Integer.decode accepts decimal, 0x or # hex and leading-zero octal. Values outside the int
	 * range, such as 0x80000000, throw an exception and give -5, the same as blank input.
	 */
	private double getDoubleValueForHexaDecimal(String in) {
          double ret = -5;
          if (in == null || in.trim().length() == 0) return ret;
          in = in.trim();
          try {
              Integer val = Integer.decode(in);
              if (val != null) {
                  ret = val.intValue();
              }
          } catch (Exception e) {
              ret = -5;
          }
          return ret;
    }
  
    /**
     * Trims the text and maps null or blank input to "-".
     */
    private String getValueForString(String in) {
          String ret = "-";
          if (in == null || in.trim().length() == 0) return ret;
          in = in.trim();
          return in;
    }

}
