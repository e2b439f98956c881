/*
 * Turns the VDA details gathered by CtxXcXAInfoTest into one detailed-diagnosis line and then
 * uploads the results. Is_master_image_dd joins the 14 ddList strings of the given test object
 * with fieldSep, in the order that test added them, passes the line to addLine and then calls
 * uploadResults.
 */
import java.util.ArrayList;

public class CtxXcXAInfoTest_DD extends EgTest_DD {
	
	/**
	 * Holds the result of the latest uploadResults call.
	 */
	boolean uploadStatus = false;

	public CtxXcXAInfoTest_DD(String test) {
		super(test);
	} 
	
	public void Is_master_image_dd(String uri,String id,String info,String category,String name,String testBitMask,String dag,String owner,String data,String msg, EgTest testObj){
		Object value = null ; 
		try{
			
			ArrayList ddList_ = ((CtxXcXAInfoTest)testObj).ddList;
			
			// With fewer than 14 entries the return exits the whole method, so neither a line nor
			// an upload happens.
			if ( ddList_ == null || ddList_.size() < 14) return;
				
			String assignmentType = (String)ddList_.get(0);
			String farmName = (String)ddList_.get(1);
			String desktopGroupName = (String)ddList_.get(2); 
			String desktopCatalogName = (String)ddList_.get(3);
			String registeredDdcFqdn = (String)ddList_.get(4);
			String lastRegistrationEventTime = (String)ddList_.get(5);
			String licenseServerName = (String)ddList_.get(6);
			String licenseServerPort = (String)ddList_.get(7);
			String licensingModel = (String)ddList_.get(8);
			String productEdition = (String)ddList_.get(9);
			String productLicenseName = (String)ddList_.get(10);
			String profileManagerCEIPFlags = (String)ddList_.get(11);
			String profileManagerEdition = (String)ddList_.get(12);
			String profileManagerLicenseName = (String)ddList_.get(13);
		
			addLine( 
				assignmentType + fieldSep + 
				farmName + fieldSep +
				desktopGroupName + fieldSep + 
				desktopCatalogName + fieldSep +
				registeredDdcFqdn + fieldSep +
				lastRegistrationEventTime + fieldSep +
				licenseServerName + fieldSep +
				licenseServerPort + fieldSep +
				licensingModel + fieldSep +
				productEdition + fieldSep +
				productLicenseName + fieldSep +
				profileManagerCEIPFlags + fieldSep +
				profileManagerEdition + fieldSep +
				profileManagerLicenseName
			);

		} catch(Exception e){}
		// An exception while building the line, such as from a test object of another class, is
		// discarded, and the upload still runs afterwards.
		try{
			
			uploadStatus = uploadResults(uri, id, 
				category, name, 
				testBitMask, dag, owner, data, msg);	
		    if(uploadStatus == true)return;
			
		} catch (Exception ex) {
			// Upload failures are printed and written to the error log instead of being passed to
			// the caller.
			ex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
    }
		
}
