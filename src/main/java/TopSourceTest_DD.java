/*
 * Builds the detailed-diagnosis rows for one top-source info of the form
 * "interface!sourceAddress". bytes_dd checks the pair against the parent TopSourceTest's
 * topNflows_DD map and resolves the interface to a numeric index. It then fetches that interface's
 * aggregated flow items and keeps those whose first group-by element equals the source address.
 * computeAndUpload turns up to ten of them into field-separated lines, and bytes_dd uploads the
 * result. bytes_dd sets the showHostName and dns fields before computeAndUpload reads them, so
 * computeAndUpload must not be called on its own first.
 */
import eg.netflow.flow.analyzer.AggregateItem;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TopSourceTest_DD extends EgTest_DD
{
	boolean uploadStatus=false;
	boolean showHostName=false;
	EgDnsManager dns;
	public TopSourceTest_DD( String reportingName )
	{
		super( reportingName );
	}
	
	/*
	 * bytes_dd report specific
	 */

	public void bytes_dd(String passTime, String filterBy, String filterType,String filterCoverter,String dataSeparator, String reportName, String infoName, String infoDesc, String infoObjectName, String rrdStartTimeStamp, EgTest egTest)
	{
		// the info name is parsed without its leading "+", but uploaded as received
		String info = infoName;
		if (info.startsWith("+"))
			info = info.substring(1);
		
		// Infos containing "Others" after their first character are skipped; one that begins with
		// "Others" gives index 0 and is not caught here.
		if (info.indexOf("Others") > 0)
			return;

		// The caller must pass a TopSourceTest, or this cast throws ClassCastException.
		TopSourceTest testObj = (TopSourceTest)egTest;
		final HashMap topNflows_DD = testObj.topNflows_DD;
		final boolean showAllInterfacestype = testObj.showAllInterfacestype;
		if (topNflows_DD == null || topNflows_DD.size() == 0 )
			return ;
	    
		int sepIndex = info.indexOf("!");
		if ( sepIndex <= 0 )
			return ;
		
		String srcAddr=info.substring(sepIndex+1);
		
		// The source address must be listed under that interface key, otherwise there is nothing
		// to report.
		ArrayList flows = (ArrayList) topNflows_DD.get(info.substring(0,sepIndex));
		if ( flows == null)
			return ;
		else if(!flows.contains(srcAddr))
			return ;
		
		showHostName  = testObj.isShowHostNames();
    	dns = testObj.getDnsManagerInstance();
		
		// if a DD is being requested for an interface
		List<AggregateItem> ifDDValues = null;
		// flowIndex stays 0 unless a parse succeeds; ifindexFound is what guards its use below.
		int flowIndex = 0;
		boolean ifindexFound = false;
		if ( sepIndex > 0 )
		{
			String intfName = info.substring(0,sepIndex);
			
			// When all interface types are shown, everything up to ">" is dropped; with no ">"
			// indexOf gives -1 and the whole name is kept.
			if(showAllInterfacestype){
				intfName=intfName.substring(intfName.indexOf(">")+1,intfName.length());
			}
			
			Hashtable interfaceNamesTable = testObj.interfaceNamesTable;

			// Names carrying "ifIndex:" hold the index after the last colon, e.g. "eth ifIndex:12"
			// gives 12.
			int prefixIndex = intfName.indexOf ("ifIndex:");
			if ( prefixIndex >= 0)
			{
				String intIndex = "0";
				int lastIndex = intfName.lastIndexOf(":");
				if(lastIndex >= 0)
					intIndex = intfName.substring(lastIndex + 1);
				
				try{
					flowIndex = Integer.parseInt(intIndex);
					ifindexFound = true;
				}
				catch(NumberFormatException e){
					System.err.println("[TopSourceTest_DD]Error occured while getting DD records for " + info + ", Skipping DD for this info"); 
				}
			}
			else if(interfaceNamesTable != null && !(interfaceNamesTable.isEmpty()))
			{   
				Set ntSet = interfaceNamesTable.keySet();
				String ns = null;
				Iterator itr = ntSet.iterator();
				while (itr.hasNext())
				{
					ns = (String) itr.next();
					if(intfName.equals((String) interfaceNamesTable.get(ns)) == true)
						break;
					ns = null;
				}              
						   
				if(ns != null)
				{ 
					String intIndex = ns;
					try{
						flowIndex = Integer.parseInt(intIndex);
						ifindexFound = true;
					}
					catch(NumberFormatException e){
						System.err.println("[TopSourceTest_DD]Error occured while getting DD records for " + info + ", Skipping DD for this info"); 
					}
				}
			}
			
			// Both an unparsable index and a missing name end here with one log entry.
			if(!ifindexFound){
				logToErrorFile("Error", "TopSourceTest_DD", "Unable to fetch the DD records for "+info+" info");
				return;
			}
			// With host names on, srcAddr is resolved to its numeric address text so it can match
			// the addresses held in the flow items; an unresolvable name aborts the diagnosis.
			if ( showHostName)
			{
		        InetAddress nbIPAddress = null;
		        try 
		        {            
		            nbIPAddress = InetAddress.getByName(srcAddr);
		            srcAddr = nbIPAddress.getHostAddress(); 
		        }
		        
		        catch (UnknownHostException uhe) 
		        {
		        	logToErrorFile("Error", "TopSourceTest_DD", "Unable to get the ipAddress from "+srcAddr+", Skipping DD for this info");
		        	return;
		        }
			}
			ifDDValues = testObj.getIfDDValues(flowIndex);
			if ( ifDDValues == null || ifDDValues.isEmpty())
				return ;
			List<AggregateItem> filteredItems = new ArrayList<AggregateItem>();
			for ( AggregateItem item : ifDDValues )
			{
				if ( item.getGroupByElements()[0].equals(srcAddr))
					filteredItems.add(item);
			}			
			// 10 caps how many matching flows become rows.
			computeAndUpload(filteredItems,10);	
				
			// upload message
			try 
			{
				// The original infoName, including any leading "+", is what gets uploaded.
				uploadStatus = uploadResults(passTime,filterBy,filterCoverter,dataSeparator,reportName,infoName, infoDesc, infoObjectName, rrdStartTimeStamp);
				if ( uploadStatus ) // if success
				{
				}
			}
			catch (Exception ee) 
			{
				ee.printStackTrace();
				logToErrorFile("Error", "Exception while uploading");
			} // end of catch
			
		}
	
		
	} // end of measure method
	
	/**
	 * Uses the first displayRecords items in list order, e.g. 25 items with limit 10 give 10 rows
	 * and 4 items give 4. Each item needs at least four group-by elements: source, destination,
	 * protocol and service group.
	 */
	private void computeAndUpload(List<AggregateItem> ipAggregateItems,int displayRecords)
	{
			int totalRecords = ipAggregateItems.size();
			if(totalRecords == 0)
				return;

			if( displayRecords >=totalRecords)
				displayRecords=totalRecords;
			
			List<AggregateItem> newIpAggregateItems = ipAggregateItems.subList(0,displayRecords);
			Iterator<AggregateItem> it = newIpAggregateItems.iterator();
			while(it.hasNext()) {
				
				AggregateItem aggregateItem = (AggregateItem) it.next();
			
				String source = aggregateItem.getGroupByElements()[0].toString();
				String destination = aggregateItem.getGroupByElements()[1].toString();
				String protocol = aggregateItem.getGroupByElements()[2].toString();
				String serviceGroup= aggregateItem.getGroupByElements()[3].toString();
				double inOctets=aggregateItem.getInOctets();
				double outOctets=aggregateItem.getOutOctets();
				// Octets become kilobytes by dividing by 1000, then round keeps two decimals:
				// 123456 octets give 123.456 and then 123.46.
				double inKBytes = round(inOctets/1000);
				double outKBytes = round(outOctets/1000);
				
		        // Names are looked up only for display; the filtering in bytes_dd has already
		        // matched on addresses.
		        if(showHostName)
		        {
		            source = dns.getHostName(source);
		            destination = dns.getHostName(destination);
		        }
				
				// Column order: source, destination, protocol, service group, in KB, out KB, in
				// packets, out packets, joined by the inherited fieldSep.
				String dataRow = source+fieldSep+destination+fieldSep+protocol+fieldSep+serviceGroup+fieldSep
				+inKBytes+fieldSep+outKBytes+fieldSep+aggregateItem.getInPackets()+fieldSep+aggregateItem.getOutPackets();
				addLine(dataRow);
			}  
	}	
	/**
	 * Scales by 100, rounds half up to a long, then scales back, e.g. 0.126 gives 12.6, then 13,
	 * then 0.13.
	 */
	private double round(double num)
	{
		return (double)(Math.round(num*100))/100;
	}
}
