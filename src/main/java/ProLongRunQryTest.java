/*
 * Reports, per connected user, how many active database transactions have run longer than a
 * configured number of seconds, plus a Summary total. The constructor reads that threshold and a
 * cap on detail rows per user from test parameters. It also loads a field separator that all
 * instances share. computeMeasures joins the transaction and connection system tables and groups
 * the rows by user into measureHash and proLngRunDDHash. It then adds one measure per user and a
 * Summary measure. freeTest replaces the detail map.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ProLongRunQryTest extends ProgressBase
{
	/**
	 * Shared by every instance and filled once from EgTesterInfo; an empty value means it has not
	 * been loaded yet.
	 */
	private static String fieldSep=new String("");
	/**
	 * Lock object for the one-time load of fieldSep; because it is static, it serialises that load
	 * across all instances.
	 */
	private static String sync0 = new String("x");
	private String elapsedTimeSecs = "";
	private int ddRowCount = 10;
	/**
	 * Maps each user name to an ArrayList of separator-joined detail rows for that user's
	 * long-running transactions; it keeps growing across computeMeasures calls until freeTest
	 * replaces it.
	 */
	public Hashtable proLngRunDDHash = new Hashtable();
	public ProLongRunQryTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		String elapsedTimeSec="";
		String ddRowCountStr="";

		String temp = "";
		String temp1 = "";

	   	elapsedTimeSec = getValueForParam("Elapsed_time(seconds)");
		ddRowCountStr = getValueForParam("DD_row_count");
      
		// A missing or non-numeric parameter falls back to 10.0 seconds; the value is spliced
		// straight into the SQL text, so it must stay numeric.
		try{
				elapsedTimeSecs = round(Double.parseDouble(elapsedTimeSec), 4);
		}
		catch(Exception e){
			elapsedTimeSecs = "10.0";
		}

		try{

				ddRowCount = Integer.parseInt(ddRowCountStr);
		}
		catch(Exception e){
			ddRowCount = 10;
		}
		
		
		// Double-checked so only the first constructor creates EgTesterInfo; later ones see a
		// non-empty separator and skip the lock.
		if(fieldSep.length() == 0) {
			synchronized(sync0) {
				if(fieldSep.length() == 0) {
					EgTesterInfo egInfo = new EgTesterInfo("agent");
					fieldSep = egInfo.getDDSeparator1();
				}
			}
		}
		needAgentlessDD=true;

	}
	@Override
	public void computeMeasures(Hashtable out)
	{
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		// Rows come longest first because of the descending order on duration, so the first row
		// seen for a user carries that user's largest duration.
		String query = "select \"_Trans-Id\",\"_Trans-State\",\"_Trans-Flags\",\"_Trans-Txtime\",\"_Trans-Duration\",\"_Connect-Id\" connection_id,\"_Connect-IPAddress\" conn_ip_address,\"_Connect-Name\" user_name,\"_Connect-Pid\" conn_pid ,\"_Connect-Time\" conn_time ,\"_Connect-CacheInfoType\",REPLACE (\"_Connect-CacheInfo\",';?','' )   from  pub.\"_Trans\" a, pub.\"_Connect\" b WHERE \"_Trans-State\" ='ACTIVE' and a.\"_Trans-Duration\" > " + elapsedTimeSecs + " and a.\"_Trans-Usrnum\"=b.\"_Connect-Usr\" order by \"_Trans-Duration\" desc";
		int activeLongRunTrans=0;
		
		try
		{
			Hashtable measureHash = new Hashtable();
			con = getConnection();
			// Returning here still runs the finally block, which closes resources and removes
			// entity from connMonitoring.
			if (con == null)
			{
				logToErrorFile("Error  :",entity,"Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
				return;
			}

			try
			{
				stmt = con.createStatement();
			}
			catch (Exception e)
			{
				logToErrorFile("Error : ", entity, " Failed to create Statment targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
				e.printStackTrace();
				closeStatement(stmt);
				closeConnnection(con);
				return;
			}

			System.out.println(entity + "::longRunQuery::"+ query);

			String transIdStr= "";
			String transState= "";
			String transFlags= "";
			String transTxTime= "";
			String transduration= "";
			String connectId= "";
			String connectIpAdd= "";
			String connectUserName= "";
			String connectPid= "";
			String connectTime= "";
			String connectCacheInfo= "";

			rs = stmt.executeQuery(query);

			String recString = "";
			while (rs.next()) 
			{
				transIdStr = rs.getString(1);
				transState = rs.getString(2);
				transFlags = rs.getString(3);
				transTxTime = rs.getString(4);
				transduration = rs.getString(5);
				connectId = rs.getString(6);
				connectIpAdd = rs.getString(7);
				connectUserName = rs.getString(8);
				connectPid = rs.getString(9);
				connectTime = rs.getString(10);
				// Column 11 is selected but not used; column 12 is the cache info with the ';?'
				// text removed by REPLACE.
				connectCacheInfo = rs.getString(12);
				
				System.out.println(entity + "::conIpAdrr::"+ connectIpAdd);
				System.out.println(entity + "::userName::"+ connectUserName);
				System.out.println(entity + "::conId::"+ connectId);
				
				// Rows without a user name are dropped before counting, so they add to neither a
				// per-user measure nor the Summary total.
				if(connectUserName == null || connectUserName.trim().length() == 0) continue;
				
				transIdStr= getValue(transIdStr);
				transState= getValue(transState);
				transFlags= getValue(transFlags);
				transTxTime= getValue(transTxTime);
				transduration= getValue(transduration);
				connectId= getValue(connectId);
				connectIpAdd= getValue(connectIpAdd);
				connectUserName= getValue(connectUserName);
				connectPid= getValue(connectPid);
				connectTime= getValue(connectTime);
				connectCacheInfo= getValue(connectCacheInfo);

				recString = transIdStr + fieldSep + transState + fieldSep;
				recString += transFlags + fieldSep + transTxTime + fieldSep;
				recString += transduration + fieldSep + connectId + fieldSep;
				recString += connectIpAdd + fieldSep + connectPid + fieldSep;
				recString += connectTime + fieldSep + connectCacheInfo;

				// An empty map and an unseen user take the same path: a new [count, duration] pair
				// starting at 1 and this row's duration, and a detail list holding this row.
				if(measureHash != null && measureHash.size() > 0){
					
					if(measureHash.containsKey(connectUserName)){
						ArrayList tempDD = new ArrayList();
						ArrayList al = (ArrayList)measureHash.get(connectUserName);
						// Only the count in slot 0 grows; slot 1 keeps the first, largest
						// duration. Example: durations 120 then 45 for one user give [2.0, 120.0].
						double value = ((Double)al.get(0)).doubleValue();
						al.set(0, new Double(value+1));
						measureHash.put(connectUserName, al);
						activeLongRunTrans++;

						tempDD = (ArrayList)proLngRunDDHash.get(connectUserName);
						
						// Detail rows stop at ddRowCount per user while the count keeps rising, so
						// with the default of 10 a user with 14 transactions reports 14 but lists
						// 10.
						if(tempDD.size() < ddRowCount){
							tempDD.add(recString); 
							proLngRunDDHash.put(connectUserName,tempDD);
						}
					}
					
					else{	
						ArrayList a2 = new ArrayList();
						a2.add(new Double(1));
						// A duration that does not parse as a number throws here; the outer catch
						// logs it, and no measures are added for the run.
						a2.add(new Double(transduration));
						measureHash.put(connectUserName, a2);
						activeLongRunTrans++;
						ArrayList tempDD = new ArrayList();
						
						tempDD.add(recString);
						proLngRunDDHash.put(connectUserName,tempDD);
						
					}
				}
				else{	
					ArrayList a2 = new ArrayList();
					a2.add(new Double(1));
					a2.add(new Double(transduration));
					measureHash.put(connectUserName, a2);
					activeLongRunTrans++;
					
					ArrayList tempDD = new ArrayList();
					
					tempDD.add(recString);
					proLngRunDDHash.put(connectUserName,tempDD);
				}

			}
			System.out.println(entity + "::measureHash::" + measureHash);
			System.out.println(entity + "::proLngRunDDHash::" + proLngRunDDHash);

			for(Enumeration e = measureHash.keys();e.hasMoreElements() ; )
			{   
				String key = (String)e.nextElement();
				ArrayList arr = (ArrayList)measureHash.get(key);
				addNewMeasure(key,arr) ;             
			}
			// Summary carries the total of counted rows across all users, with -5 in the second
			// slot.
			ArrayList a = new ArrayList();
	  		a.add(new Double(activeLongRunTrans));
	  		a.add(new Double(-5D));
			addNewMeasure("Summary", a);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			logToErrorFile("Error  :",  entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo, e.toString());
		}
		finally
		{
			// Runs on every exit, including the early returns, so each call closes its resources
			// and removes the entity from connMonitoring.
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnnection(con);
			connMonitoring.remove(entity);
		}
	}
	@Override
	public void freeTest() {
		// Replacing the map discards the detail rows gathered since the last reset.
		proLngRunDDHash  = new Hashtable();
	}
	public static void main(String[] args)
	{
		Hashtable out = new Hashtable();
		ProLongRunQryTest theTest = new ProLongRunQryTest(args);
		theTest.computeMeasures(out);
	}

}
