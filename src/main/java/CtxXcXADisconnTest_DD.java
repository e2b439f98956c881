import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * EG test class file that contains the definition of DD methods.
 * Every DD method takes the same arguments; so, these are not documented in this file.
 */
public class CtxXcXADisconnTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    public CtxXcXADisconnTest_DD(String uploadfile) {
        super(uploadfile);
    }

    ///////////////////////////////
    // DD METHODS ARE STARTED HERE
    ///////////////////////////////

    public void Total_disconnects_dd(String testId, String uploadStr, String filestartStr,
                                String metricID, String isexcel, String display, String host, 
                                String target, String groupTable, String mG, EgTest test) {

        // The list read here is the clone made by the last successful computeMeasures run.
        CtxXcXADisconnTest disconnTest = (CtxXcXADisconnTest) test;

        // A list of all disconncted users from the last run
        ArrayList disconnDetails = disconnTest.totalDisconnList;

        if (disconnDetails == null) {
            // Nothing to add, this may be the first time, we do not yet
            // have data.
            return;
        }

        int count = disconnDetails.size();

        if (count == 0) {
            // Nothing to write, we do not have disconnect details
            // from this time
            return;
        }

        for (int index = 0; index < count; index++) {
            String disconnect = (String) disconnDetails.get(index);

            // Entries have the form user@device@through. StringTokenizer drops empty fields, so an
            // entry with an empty part has fewer than three tokens and is skipped.
            StringTokenizer st = new StringTokenizer(disconnect,"@");

            if (st.countTokens() >= 3) {
                String user = st.nextToken();
                String clientName = st.nextToken();
                String through = st.nextToken();

                // Stored names are lowercased and keep their domain, so the domain is stripped
                // here when it should not be shown.
                if (!disconnTest.isReportByDomainName) {
                    // Truncate the "domain name" from the user name
                    int indexOfBackSlash = user.indexOf("\\");

                    // A name that starts with a backslash is left whole, because index 0 does not
                    // pass this check.
                    if (indexOfBackSlash > 0) {
                        user = user.substring(indexOfBackSlash + 1);
                    }

                }

                // Columns: user, client device, through.
                addLine(user + fieldSep + clientName + fieldSep + through);
            }
    	}
    	
    	try {
    		// The upload runs even when no entry had three fields.
    		uploadStatus = uploadResults(testId,uploadStr, metricID, isexcel,display, host, target, groupTable, mG);
    	}
	    catch (Exception e) {
	    	 logToErrorFile("Error","Exception while uploading");
	    }
    }

    public void New_disconnects_dd(String testId, String uploadStr, String filestartStr,
            String metricID, String isexcel, String display, String host, 
            String target, String groupTable, String mG, EgTest test) {
    	
    	CtxXcXADisconnTest disconnTest = (CtxXcXADisconnTest) test;
        
        // After a successful run, numDisconnects equals the size of disconnDetails.
        if (disconnTest.numDisconnects <= 0) {
            // There are no disconnections, nothing to log
            return;
        }
        
        // A list of all disconncted users from the last run
        ArrayList disconnDetails = disconnTest.disconnDetails;
        
        if (disconnDetails == null) {
            // Nothing to add, this may be the first time, we do not yet
            // have data.
            return;
        }
        
        int count = disconnDetails.size();
        
        if (count == 0) {
            // Nothing to write, we do not have disconnect details
            // from this time
            return;
        }

        for (int index = 0; index < count; index++) {
            String disconnect = (String) disconnDetails.get(index);
            
            StringTokenizer st = new StringTokenizer(disconnect, "@");
            
            if (st.countTokens() >= 3) {
                String user = st.nextToken();
                String clientName = st.nextToken();
                String through = st.nextToken();
                
                if (!disconnTest.isReportByDomainName) {
                    // Truncate the "domain name" from the user name
                    int indexOfBackSlash = user.indexOf("\\");
                    
                    if (indexOfBackSlash > 0) {
                        user = user.substring(indexOfBackSlash + 1);
                    }
                }
                
                addLine(user + fieldSep + clientName + fieldSep + through);
            }
        }
        
        try {
    		uploadStatus = uploadResults(testId,uploadStr, metricID, isexcel,display, host, target, groupTable, mG);
    	}
	    catch (Exception e) {
	    	 logToErrorFile("Error","Exception while uploading");
	    }
    }
    
    public void Quick_reconnects_dd(String testId, String uploadStr, String filestartStr,
            String metricID, String isexcel, String display, String host, 
            String target, String groupTable, String mG, EgTest test) {
    	
    	CtxXcXADisconnTest disconnTest = (CtxXcXADisconnTest) test;
        
        if( (disconnTest.reconnDetails == null) || (disconnTest.reconnDetails.size() == 0) ) {
        	   // There are no reconnections, nothing to log
        	   return;
        }

        // A list of all reconnected users
        ArrayList reconnDetails = disconnTest.reconnDetails;

        int count = reconnDetails.size();
        
        for (int index = 0; index < count; index++) {
        	String detail = (String) reconnDetails.get(index);
            
        	StringTokenizer st = new StringTokenizer(detail,"@");
        	
        	// Number of tokens should be 5
        	if (st.countTokens() >= 5) {
        		
        		String user = st.nextToken();
        		String clientName = st.nextToken();
        		String through = st.nextToken();
        		String timeStr = st.nextToken();
        		String durationStr = st.nextToken();
        		
        		if (!disconnTest.isReportByDomainName) {
        			// Truncate the "domain name" from the user name
        			int indexOfBackSlash = user.indexOf("\\");
        			
        			if (indexOfBackSlash > 0) {
        				user = user.substring(indexOfBackSlash + 1);
        			}	
        		}
        		
        		long time = -1;
        		
        		try {
        			// If the time does not parse, -1 is passed to egetDate.
        			time = Long.parseLong(timeStr);
        		} catch (Exception e) {
        		}
        		
        		String timeOfDisconnection = disconnTest.dateInfo.egetDate(time);
        		     		
        		// The minutes value was written from a double, so Double.parseDouble reads it
        		// back.
        		double duration = Double.parseDouble(durationStr);
        		addLine(user + fieldSep + clientName + fieldSep + through + fieldSep + timeOfDisconnection + fieldSep + round(duration,2));
        	}
        }
        try {
        	uploadStatus = uploadResults(testId,uploadStr, metricID, isexcel,display, host, target, groupTable, mG);
    	}
	    catch (Exception e) {
	    	 logToErrorFile("Error","Exception while uploading");
	    }
    }
}
