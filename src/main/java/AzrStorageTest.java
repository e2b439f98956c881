import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Reports Azure storage accounts per subscription and resource group. It covers provisioning
 * state, account-level traffic, latency, capacity and availability, and the same for the file,
 * blob, table and queue services. It also keeps per-account lists of shares, containers, tables
 * and queues.
 */
public class AzrStorageTest extends AzureARMTestBase
{
	/**
	 * storage_DD maps an account key to its display string. The other four tables map an account
	 * key to its list of "~!~" records.
	 */
	public Hashtable storage_DD = new Hashtable();
	/**
	 * Only accounts whose share listing produced at least one record get an entry here, so a
	 * missing key means no shares or a failed listing, never an empty list.
	 */
	public Hashtable fileShareDDHash = new Hashtable();
	/**
	 * Filled from parseBlobOut records, one per container, under the same key as storage_DD.
	 */
	public Hashtable blobCntnerDDHash = new Hashtable();
	/**
	 * Filled from parseTableOut records; as with the other service tables, an account with no
	 * tables has no key here at all.
	 */
	public Hashtable tableDDHash = new Hashtable();
	/**
	 * Filled from parseQueueOut records, whose seventh field carries the queue's metadata text.
	 */
	public Hashtable queueDDHash = new Hashtable();
	/**
	 * Metric name filters. The order of names here does not set output order; getParsedOutput
	 * does.
	 */
	private static final String storageMetric     = "(name.value eq 'Transactions' or name.value eq 'Ingress' or name.value eq 'Egress' or name.value eq 'SuccessServerLatency' or name.value eq 'SuccessE2ELatency')";
	/**
	 * Names the same five traffic metrics as storageMetric; what makes it a file-service query is
	 * the fileServices/default path that getMetricOutput puts in front of it. The blob, table and
	 * queue filters below work the same way.
	 */
	private static final String fileShareMetric   = "( name.value eq 'Transactions' or name.value eq 'Ingress' or name.value eq 'Egress' or name.value eq 'SuccessServerLatency' or name.value eq 'SuccessE2ELatency')";
	private static final String blobMetrics       = "(name.value eq 'Transactions' or name.value eq 'Ingress' or name.value eq 'Egress' or name.value eq 'SuccessServerLatency' or name.value eq 'SuccessE2ELatency')";
	private static final String tableMetrics      = "( name.value eq 'Transactions' or name.value eq 'Ingress' or name.value eq 'Egress' or name.value eq 'SuccessServerLatency' or name.value eq 'SuccessE2ELatency')";
	private static final String queueMetrics      = "( name.value eq 'Transactions' or name.value eq 'Ingress' or name.value eq 'Egress' or name.value eq 'SuccessServerLatency' or name.value eq 'SuccessE2ELatency')";
	/**
	 * Queried against the account resource itself and parsed under the usedCapacity type, which
	 * yields a one-entry list.
	 */
	private static final String storageCapacity   = "(name.value eq 'UsedCapacity' )";
	/**
	 * Parsed under the FileCapacity type, which emits capacity, file count, snapshot count,
	 * snapshot size and quota in that order.
	 */
	private static final String fileCapacity      = "(name.value eq 'FileCapacity' or name.value eq 'FileCount' or name.value eq 'FileShareCount' or name.value eq 'FileShareSnapshotCount' or name.value eq 'FileShareSnapshotSize' or name.value eq 'FileShareCapacityQuota')";
	/**
	 * Parsed under the BlobCapacity type into capacity, blob count and index capacity.
	 */
	private static final String blobCapacity      = "(name.value eq 'BlobCapacity' or name.value eq 'BlobCount' or name.value eq 'ContainerCount' or name.value eq 'IndexCapacity' )";
	private static final String tableCapacity     = "(name.value eq 'TableCapacity' or name.value eq 'TableCount' or name.value eq 'TableEntityCount')";
	private static final String queueCapacity     = "(name.value eq 'QueueCapacity' or name.value eq 'QueueCount' or name.value eq 'QueueMessageCount')";
	/**
	 * One filter serves the account and all four services; getParsedOutput keeps only the average
	 * of the last data point it sees.
	 */
	private static final String availabilityCheck = "(name.value eq 'Availability')"; 
	/**
	 * ISO 8601 durations used as timeGrain: one minute and one hour.
	 */
	private static final String PT1M = "PT1M";
	/**
	 * Paired with the HOUR offsets in the capacity filters, while PT1M is paired with the MINUTE
	 * offsets of the traffic and availability filters.
	 */
	private static final String PT1H = "PT1H";
	
	/**
	 * Passes the arguments to the base class unchanged and then registers the inherited
	 * measureCount. That count later decides, in computeMeasures, whether each account's list
	 * carries 10 or 50 values.
	 */
	public AzrStorageTest(String[] tArgs) 
	{
		super(tArgs);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	 * Each table is replaced with a new empty one rather than cleared, so any code still holding a
	 * reference to an old table keeps that table's contents.
	 */
	@Override
	public void freeTest()
	{
		storage_DD = new Hashtable();
		fileShareDDHash = new Hashtable();
		blobCntnerDDHash = new Hashtable();
		tableDDHash = new Hashtable();
		queueDDHash = new Hashtable();
	}	
	
	/**
	 * Walks subscriptions, then resource groups, then storage accounts, and adds one measure list
	 * per account under its key.
	 */
	@Override
	public void computeMeasures(Hashtable dataCache) 
	{
		// Tables are rebuilt on every run so accounts gone since the last run drop out.
		storage_DD = new Hashtable();
		fileShareDDHash = new Hashtable();
		blobCntnerDDHash = new Hashtable();
		tableDDHash = new Hashtable();
		queueDDHash = new Hashtable();

		Object customFilterObj = null;

		try
		{
			// Runs before any lookup table is read. If the tables are still null or empty
			// afterwards, the check below ends the run with no measures.
			getAuthendication();
			// Returns without reporting when either lookup table is null or empty.
			if(subscriptionIDTable == null || subscriptionIDTable.size() == 0 || subscriptionAndServiceHash == null || subscriptionAndServiceHash.size() == 0) return;
		
			// subscriptionIDTable maps reportingName to a list of subscription ID strings. A value
			// of another type fails this cast, and the outer catch logs it and ends the run.
			ArrayList subsList = (ArrayList)subscriptionIDTable.get(reportingName);
			// A reportingName with no subscriptions ends the run quietly, with no measures and no
			// log entry.
			if(subsList == null || subsList.size() == 0) return;

			// err marks a value that could not be fetched. getDoubleValue and the record parsers
			// use the same -5.0.
			double err = -5;

			// These locals are declared once for all accounts. Each one that reaches the measure
			// list is reassigned at the top of every account iteration, so the initial values
			// written here are never reported.
			double storageUsedCapacity = err, storageTransactions = err, storageIngress = err,storageEgress = err, storageServerLatency = err, storageE2ELatency = err, storageAvailability = err;
			double fileShareCount = err,  blobContainerCount = err, tableCount = err, queueCount = 0, fileShareCapacity = 0, fileShareCapacityFileCount = 0, fileShareSnapshotCount = 0, fileShareSnapshotSize = 0, fileShareCapacityQuota = 0;
			double fileTransactions = 0, fileIngress = 0,fileEgress = 0, fileServerLatency = 0, fileE2ELatency = 0, fileAvailability = 0;
			double blobCapacity = 0,  blobCount = 0, blobIndexCapacity = 0;	
			double blobTransactions = 0, blobIngress = 0,blobEgress = 0, blobServerLatency = 0, blobE2ELatency = 0, blobAvailability  = 0;
			double tableCapacity = 0,  tableEntityCount = 0;	
			double tableTransactions = 0, tableIngress = 0,tableEgress = 0, tableServerLatency = 0, tableE2ELatency = 0, tableAvailability  = 0;
			double queueCapacity = 0,  queueMessageCount = 0;	
			double queueTransactions = 0, queueIngress = 0,queueEgress = 0, queueServerLatency = 0, queueE2ELatency = 0, queueAvailability  = 0;
			
			// provisioningState, powerState and availabilityState are recomputed from the account
			// record near the end of each iteration, after the metric blocks, so they never carry
			// a value from the previous account into its list.
			double provisioningState = 0.0, powerState = 0.0;
			double availabilityState = -5.0;
			
			// The sizes are read once; nothing inside the loops adds to or removes from these
			// lists.
			int subsListCount = subsList.size();
			for(int i=0; i < subsListCount; i++)
			{
				// Null or blank IDs are skipped, and the rest are trimmed before use, so " s1 "
				// and "s1" build the same lookup key and the same account key.
				String subscriptionId  = (String)subsList.get(i);
				if(subscriptionId == null || subscriptionId.trim().length() == 0) continue;
				subscriptionId = subscriptionId.trim();

				// Service info is keyed by "subscriptionId:reportingName". A subscription without
				// an entry, or without storage accounts, is skipped.
				if(!subscriptionAndServiceHash.containsKey(subscriptionId+":"+reportingName)) continue;

				Hashtable serviceInfo = (Hashtable)subscriptionAndServiceHash.get(subscriptionId+":"+reportingName);
				// serviceInfo maps an ARM resource type string to the list of resource groups that
				// hold that type; only the storage account type is read here.
				if(serviceInfo == null || serviceInfo.size() == 0 || !serviceInfo.containsKey("Microsoft.Storage/storageAccounts")) continue;

				ArrayList resourceGroupList = (ArrayList)serviceInfo.get("Microsoft.Storage/storageAccounts");
				if(resourceGroupList == null || resourceGroupList.size() == 0) continue;

				int resourceGroupListCount = resourceGroupList.size();
				for(int resCnt=0; resCnt < resourceGroupListCount; resCnt++)
				{
					// Group names are trimmed and blanks are skipped, as with subscription IDs.
					// The trimmed name goes into every request path and into the account key.
					String resGrp = (String) resourceGroupList.get(resCnt);
					if(resGrp == null || resGrp.trim().length()==0) continue;
					resGrp = resGrp.trim();

					// get storageAccount Data
					String cmd0 = "resourcegroups/"+resGrp+"/providers/Microsoft.Storage/storageAccounts?api-version=2019-06-01";	

					if(isDebugOn) System.out.println("[" + entity + "] cmd0: "+cmd0);					
					
					// One listing call per resource group returns all its storage accounts.
					String storageData = connectHttpClientAndExecuteCmd(cmd0, subscriptionId);

					if(isDebugOn) System.out.println("[" + entity + "] storageData: "+storageData);
					
					// An empty reply skips only this resource group, and the walk moves on to the
					// next group.
					if(storageData == null || storageData.length()==0) continue;
					// parseJsonOut returns an empty list rather than null for a reply without
					// accounts, but both cases skip the group here.
					ArrayList array = parseJsonOut(storageData.trim());
					if(array == null || array.size() == 0)
					{
						continue;
					}	

					int arrayCount = array.size();
					for(int aCnt=0; aCnt < arrayCount; aCnt++)
					{
						// Each element is one record built by parseJsonOut, with its fields joined
						// by ~!~.
						String str = (String) array.get(aCnt);
						if(str == null || str.length()==0) continue;
						// The record is split on the same ~!~ separator that parseJsonOut joins
						// with, so fields come back by position, starting with 0 for the name and
						// 1 for the provisioning state.
						ArrayList list = this.myTokenizer(str.trim(), "~!~");

						// Records with fewer than seven fields are skipped.
						if(list == null || list.size() < 7) continue;

						// Every per-account value is reset here so an account whose queries return
						// nothing does not inherit the previous account's numbers. Account-level
						// values restart at err, service-level values at 0.
						storageUsedCapacity = err; storageTransactions = err;
						storageIngress = err;	storageEgress = err;
						storageServerLatency = err; storageE2ELatency = err; storageAvailability = err;	
						fileShareCount = 0;
						blobContainerCount = 0;
						tableCount = 0;
						queueCount = 0;
						fileShareCapacity = 0;
						fileShareCapacityFileCount = 0;
						fileShareSnapshotCount = 0;
						fileShareSnapshotSize = 0;
						fileShareCapacityQuota = 0;

						fileTransactions = 0;
						fileIngress = 0;	
						fileEgress = 0;
						fileServerLatency = 0;
						fileE2ELatency = 0;
						fileAvailability = 0;
						blobCapacity = 0;
						blobCount = 0;
						blobIndexCapacity = 0;

						blobTransactions = 0;
						blobIngress = 0;		
						blobEgress = 0;
						blobServerLatency = 0;
						blobE2ELatency = 0;
						blobAvailability  = 0;

						tableCapacity = 0;
						tableEntityCount = 0;

						tableTransactions = 0;
						tableIngress = 0;		
						tableEgress = 0;
						tableServerLatency = 0;
						tableE2ELatency = 0;
						tableAvailability  = 0;

						queueCapacity = 0;
						queueMessageCount = 0;

						queueTransactions = 0;
						queueIngress = 0;		
						queueEgress = 0;

						queueServerLatency = 0;
						queueE2ELatency = 0;
						queueAvailability  = 0;

						// General Metrics
						String accountName = (String) list.get(0);							
						// Index 1 holds the provisioning state text, which is matched later
						// against Error, Succeeded and Updating to give the code at index 0 of the
						// measure list.
						String accountState = (String) list.get(1);	
						String accountKind = (String) list.get(2);	
						String accountCreationTime = (String) list.get(3);	
						String accountPrimaryStatus = (String) list.get(4);	
						String accountSecondaryStatus = (String) list.get(5);	
						String accountLocation = (String) list.get(6);	
						String accountSku = (String) list.get(7);	
						String accountAvailability = (String) list.get(8);	
						
						// Construct DD
						if(accountName == null || accountName.trim().length()==0) continue;
						// From here on only the trimmed name is used: in the key, in the four
						// listing paths and in every metric path.
						accountName = accountName.trim();
						// The key is "subscription:resourceGroup:account", or
						// "resourceGroup:account" when withoutSubscriptionID is set, e.g.
						// "s1:rg1:acct1" or "rg1:acct1". The same key indexes storage_DD, the four
						// service tables and the measure.
						String ddName = subscriptionId + ":" + resGrp  + ":" + accountName;
						if(withoutSubscriptionID) ddName = resGrp + ":" + accountName;

						// Display string joins indices 2 to 6 with "~!~". By parseJsonOut's order
						// these are location, sku name, sku tier, kind and the reformatted
						// creation time.
						String dispName = accountKind+"~!~"+accountCreationTime+"~!~"+accountPrimaryStatus+"~!~"+accountSecondaryStatus+"~!~"+accountLocation;
						// A second account that produces the same key replaces the earlier display
						// string, as Hashtable.put does. The four service tables behave the same
						// way.
						storage_DD.put(ddName, dispName);	
					
						// Listing paths for the account's default file, blob, queue and table
						// services. cmd3 is the table path and cmd4 the queue path; the calls
						// below pair them with tableData and queueData.
						String cmd1 = "resourcegroups/"+resGrp+"/providers/Microsoft.Storage/storageAccounts/"+accountName+"/fileServices/default/shares?api-version=2021-04-01";
						
						String cmd2 = "resourcegroups/"+resGrp+"/providers/Microsoft.Storage/storageAccounts/"+accountName+"/blobServices/default/containers?api-version=2021-04-01";
						
						String cmd4 = "resourcegroups/"+resGrp+"/providers/Microsoft.Storage/storageAccounts/"+accountName+"/queueServices/default/queues?api-version=2021-04-01";
					
						String cmd3 = "resourcegroups/"+resGrp+"/providers/Microsoft.Storage/storageAccounts/"+accountName+"/tableServices/default/tables?api-version=2021-04-01";
					
						// Four listing calls per account, one for each service.
						String fileData = connectHttpClientAndExecuteCmd(cmd1, subscriptionId);
						String blobData = connectHttpClientAndExecuteCmd(cmd2, subscriptionId);
						String tableData = connectHttpClientAndExecuteCmd(cmd3, subscriptionId);
						String queueData = connectHttpClientAndExecuteCmd(cmd4, subscriptionId);
			
						// The share and blob parsers return null when the reply lacks a value
						// array or that array is empty, while the table and queue parsers return
						// an empty list. On a parse exception each parser returns the records it
						// built so far.
						ArrayList fileShareList = parseFilShareOut(fileData);
						ArrayList blobContainerList = parseBlobOut(blobData);
						ArrayList tableList = parseTableOut(tableData);
						ArrayList queueList = parseQueueOut(queueData);

						if(isDebugOn)
						{
							System.out.println("[AzrStorageTest] fileShareList --->" + fileShareList);
							System.out.println("[AzrStorageTest] blobList --->" + blobContainerList);
							System.out.println("[AzrStorageTest] tableList --->" + tableList);
							System.out.println("[AzrStorageTest] queueList --->" + queueList);
						}

						// A null or empty list leaves the count at 0 and adds no entry for this
						// account. Null and empty are handled the same, whichever the parser
						// returns.
						if(fileShareList != null && fileShareList.size()>0)
						{
							// The count is the number of records, that is, the reply entries that
							// carry an id. Entries without one are dropped by the parser and are
							// not counted.
							fileShareCount = fileShareList.size();
							fileShareDDHash.put(ddName, fileShareList);
						}
						if(blobContainerList != null && blobContainerList.size()>0)
						{
							// Container, table and queue counts follow the same rule as the share
							// count: the list size, or 0 when the parser gave nothing.
							blobContainerCount = blobContainerList.size();
							blobCntnerDDHash.put(ddName, blobContainerList);
						}
						if(tableList != null && tableList.size()>0)
						{
							tableCount = tableList.size();
							tableDDHash.put(ddName, tableList);
						}
						if(queueList != null && queueList.size()>0)
						{
							queueCount = queueList.size();
							queueDDHash.put(ddName, queueList);
						}
							
						// build the metric filters
						String storageMetricCmd = getFilter(storageMetric,PT1M,"MINUTE",-2, -4); 
						// Traffic metrics use one-minute grain from four to two minutes ago, so
						// about two points come back. Availability uses the window from five to
						// one minute ago.
						String fileMetricCmd   = getFilter(fileShareMetric,PT1M,"MINUTE",-2, -4); 
						// Each getFilter call reads the clock again and keeps its seconds and
						// milliseconds, so the filters built here can have windows that differ by
						// the time that passes between the calls.
						String blobMetricCmd   = getFilter(blobMetrics,PT1M,"MINUTE",-2, -4); 
						String tableMetricCmd   = getFilter(tableMetrics,PT1M,"MINUTE",-2, -4); 
						String queueMetricCmd   = getFilter(queueMetrics,PT1M,"MINUTE",-2, -4); 
						// Here the end is one minute back and the start five, so the window spans
						// four minutes at one-minute grain, and getParsedOutput keeps only the
						// last point it receives.
						String availabilityCmd = getFilter(availabilityCheck,PT1M,"MINUTE",-1, -5); 
						
						// Capacity metrics use one-hour grain over the hour that ended one hour
						// ago.
						String storageCapacityCmd   = getFilter(storageCapacity,PT1H,"HOUR",-1, -2); 
						// Capacity windows are one hour wide at one-hour grain. At 10:30:15Z the
						// start is 08:30:15Z and the end is 09:30:15Z.
						String fileCapacityMetricCmd   = getFilter(fileCapacity,PT1H,"HOUR",-1, -2); 
						// The class name is needed because the local doubles blobCapacity,
						// tableCapacity and queueCapacity declared above shadow the static filter
						// strings of the same names. Without the qualifier these lines would pass
						// a double where a String is expected and would not compile.
						String blobCapacityMetricCmd   = getFilter(AzrStorageTest.blobCapacity,PT1H,"HOUR",-1, -2); 
						String tableCapacityMetricCmd   = getFilter(AzrStorageTest.tableCapacity,PT1H,"HOUR",-1, -2); 
						String queueCapacityMetricCmd   = getFilter(AzrStorageTest.queueCapacity,PT1H,"HOUR",-1, -2); 
					
						// Each account costs fifteen metric calls here, five traffic, five
						// capacity and five availability, on top of the four listing calls above.
						String metricData = getMetricOutput(subscriptionId, resGrp, accountName, storageMetricCmd, "StorageAccount");
						// getMetricOutput returns an empty string, never null, when a call fails
						// or returns nothing, so each of these values can go straight to
						// getParsedOutput.
						String fileMetricData     = getMetricOutput(subscriptionId, resGrp, accountName, fileMetricCmd, "FileShare");
						String blobMetricData     = getMetricOutput(subscriptionId, resGrp, accountName, blobMetricCmd, "BlobContainer");
						String tableMetricData     = getMetricOutput(subscriptionId, resGrp, accountName, tableMetricCmd, "Table");			
						String queueMetricData    = getMetricOutput(subscriptionId, resGrp, accountName, queueMetricCmd, "Queue");
					
						// Used capacity is requested at the account scope only; the four service
						// scopes use their own capacity filters.
						String metricUsedCapacityData = getMetricOutput(subscriptionId, resGrp, accountName, storageCapacityCmd, "StorageAccount");
						String fileCapacityData     = getMetricOutput(subscriptionId, resGrp, accountName, fileCapacityMetricCmd, "FileShare");
						String blobCapacityData     = getMetricOutput(subscriptionId, resGrp, accountName, blobCapacityMetricCmd, "BlobContainer");
						String tableCapacityData     = getMetricOutput(subscriptionId, resGrp, accountName, tableCapacityMetricCmd, "Table");			
						String queueCapacityData    = getMetricOutput(subscriptionId, resGrp, accountName, queueCapacityMetricCmd, "Queue");

						// The same availability filter serves all five scopes; only the resource
						// path differs.
						String availabilityMetricData = getMetricOutput(subscriptionId, resGrp, accountName, availabilityCmd, "StorageAccount");	
						String fileAvailabilityData = getMetricOutput(subscriptionId, resGrp, accountName, availabilityCmd, "FileShare");	
						String blobAvailabilityData = getMetricOutput(subscriptionId, resGrp, accountName, availabilityCmd, "BlobContainer");				
						String tableAvailabilityData = getMetricOutput(subscriptionId, resGrp, accountName, availabilityCmd, "Table");		
						String queueAvailabilityData = getMetricOutput(subscriptionId, resGrp, accountName, availabilityCmd, "Queue");	
					
						if(isDebugOn) 
						{
							System.out.println("[AzrStorageTest] storageMetricout --->" + metricData);
							System.out.println("[AzrStorageTest] fileShareMetricOut --->" + fileMetricData);
							System.out.println("[AzrStorageTest] blobCntnrMetricOut --->" + blobMetricData);
							System.out.println("[AzrStorageTest] tableMetricOut --->" + tableMetricData);
							System.out.println("[AzrStorageTest] queueMetricOut --->" + queueMetricData);
							System.out.println("[AzrStorageTest] fileCpctyMetricOut --->" + fileCapacityData);
							System.out.println("[AzrStorageTest] blobCpctyMetricOut --->" + blobCapacityData);
							System.out.println("[AzrStorageTest] tableCpctyMetricOut --->" + tableCapacityData);
							System.out.println("[AzrStorageTest] queueCpctyMetricOut --->" + queueCapacityData);

							System.out.println("[AzrStorageTest] storageAvailabilityOut --->" + availabilityMetricData);	
							System.out.println("[AzrStorageTest] fileAvailabilityOut --->" + fileAvailabilityData);	
							System.out.println("[AzrStorageTest] blobAvailabilityOut--->" + blobAvailabilityData);			
							System.out.println("[AzrStorageTest] tableAvailabilityOut--->" + tableAvailabilityData);		
							System.out.println("[AzrStorageTest] queueAvailabilityOut --->" + queueAvailabilityData);	
						}
												
						// getParsedOutput has its own type names. The account-level traffic reply
						// is parsed as Storage, although it was fetched as StorageAccount. A type
						// name it does not recognise gives an empty list.
						ArrayList metricList = getParsedOutput(metricData, "Storage");
						ArrayList fileMetricList = getParsedOutput(fileMetricData, "FileShare");
						ArrayList blobCntnrMetricList = getParsedOutput(blobMetricData, "BlobContainer");
						ArrayList tableMetricList = getParsedOutput(tableMetricData, "Table");
						ArrayList queueMetricList = getParsedOutput(queueMetricData, "Queue");							
															
						// usedCapacity, FileCapacity, BlobCapacity, TableCapacity and
						// QueueCapacity choose which capacity names getParsedOutput records and
						// how many entries it returns: one, five, three, two and two.
						ArrayList usedCpctyMtrcList = getParsedOutput(metricUsedCapacityData, "usedCapacity");
						ArrayList fileCpctyMtrcList = getParsedOutput(fileCapacityData, "FileCapacity");
						ArrayList blobCpctyMtrcList = getParsedOutput(blobCapacityData, "BlobCapacity");
						ArrayList tableCpctyMtrcList = getParsedOutput(tableCapacityData, "TableCapacity");
						ArrayList queueCpctyMtrcList = getParsedOutput(queueCapacityData, "QueueCapacity");
					
						
						// Each availability list has one entry: the average of the last point, or
						// 0.0 when the reply has series but none named Availability with data.
						ArrayList storageAvlbltyMtrcList = getParsedOutput(availabilityMetricData, "Availability");
						ArrayList fileAvlbltyMtrcList = getParsedOutput(fileAvailabilityData, "Availability");
						ArrayList blobAvlbltyMtrcList = getParsedOutput(blobAvailabilityData, "Availability");
						ArrayList tableAvlbltyMtrcList = getParsedOutput(tableAvailabilityData, "Availability");
						ArrayList queueAvlbltyMtrcList = getParsedOutput(queueAvailabilityData, "Availability");
					
						if(isDebugOn) 
						{
							System.out.println("[AzrStorageTest] strgMetricList --->" + metricList);
							System.out.println("[AzrStorageTest] fileShrMetricList --->" + fileMetricList);
							System.out.println("[AzrStorageTest] blobMetricList --->" + blobCntnrMetricList);
							System.out.println("[AzrStorageTest] tableMetricList --->" + tableMetricList);
							System.out.println("[AzrStorageTest] queueMetricList --->" + queueMetricList);
							System.out.println("[AzrStorageTest] usdCpctyMtrcList --->" + usedCpctyMtrcList);
							System.out.println("[AzrStorageTest] fileCpctyMtrcList --->" + fileCpctyMtrcList);
							System.out.println("[AzrStorageTest] blobCpctyMtrcList --->" + blobCpctyMtrcList);
							System.out.println("[AzrStorageTest] tableCpctyMtrcList --->" + tableCpctyMtrcList);
							System.out.println("[AzrStorageTest] queueCpctyMtrcList --->" + queueCpctyMtrcList);

							System.out.println("[AzrStorageTest] storageAvlbltyMtrcList --->" + storageAvlbltyMtrcList);
							System.out.println("[AzrStorageTest] fileAvlbltyMtrcList --->" + fileAvlbltyMtrcList);
							System.out.println("[AzrStorageTest] blobAvlbltyMtrcList --->" + blobAvlbltyMtrcList);
							System.out.println("[AzrStorageTest] tableAvlbltyMtrcList --->" + tableAvlbltyMtrcList);
							System.out.println("[AzrStorageTest] queueAvlbltyMtrcList --->" + queueAvlbltyMtrcList);														
						}
						
						// Storage Metrics
						if(metricList != null && metricList.size() >= 5)
						{
							// When the list is null or short, this block is skipped and the
							// account values keep their err reset. A metric that is missing from
							// an otherwise valid reply arrives as 0.0 and is reported as 0.
							storageTransactions  = getDoubleValue((String)metricList.get(0));
							// Transactions is a count and is left unscaled; only the byte and
							// millisecond values below are converted.
							storageIngress = getDoubleValue((String)metricList.get(1));
							// Ingress and Egress arrive in bytes and are reported in MiB:
							// 5,242,880 / 1,048,576 = 5.0. The > 0 guard keeps err (-5) and 0 from
							// being scaled.
							if(storageIngress > 0) storageIngress=storageIngress/(1024*1024);

							storageEgress = getDoubleValue((String)metricList.get(2));
							if(storageEgress > 0) storageEgress = storageEgress/(1024*1024);

							storageServerLatency = getDoubleValue((String)metricList.get(3));
							// Latency arrives in milliseconds and is reported in seconds: 250 ms
							// becomes 0.25.
							if(storageServerLatency > 0) storageServerLatency = storageServerLatency/(1000.0);

							storageE2ELatency = getDoubleValue((String)metricList.get(4));
							if(storageE2ELatency > 0) storageE2ELatency = storageE2ELatency/1000.0;
						}

						// FileShare Metrics
						if(fileMetricList != null && fileMetricList.size() >= 5)
						{
							// Same conversions as the account block: bytes to MiB, milliseconds to
							// seconds.
							fileTransactions  = getDoubleValue((String)fileMetricList.get(0));
							// If the file reply is missing, this block is skipped and the file
							// values stay at their 0 reset rather than err, unlike the
							// account-level values.
							fileIngress = getDoubleValue((String)fileMetricList.get(1));
							if(fileIngress > 0) fileIngress=fileIngress/(1024*1024);

							fileEgress = getDoubleValue((String)fileMetricList.get(2));
							if(fileEgress > 0) fileEgress = fileEgress/(1024*1024);

							fileServerLatency = getDoubleValue((String)fileMetricList.get(3));
							if(fileServerLatency > 0) fileServerLatency = fileServerLatency/(1000.0);

							fileE2ELatency = getDoubleValue((String)fileMetricList.get(4));
							if(fileE2ELatency > 0) fileE2ELatency = fileE2ELatency/1000.0;
						}
						
						// Blob Metrics
						if(blobCntnrMetricList != null && blobCntnrMetricList.size() >= 5)
						{
							// The blob, table and queue blocks below follow the file block: the
							// same list order, the same scaling, and the same 0 fallback when the
							// list is missing.
							blobTransactions  = getDoubleValue((String)blobCntnrMetricList.get(0));
							blobIngress = getDoubleValue((String)blobCntnrMetricList.get(1));
							if(blobIngress > 0) blobIngress=blobIngress/(1024*1024);

							blobEgress = getDoubleValue((String)blobCntnrMetricList.get(2));
							if(blobEgress > 0) blobEgress = blobEgress/(1024*1024);

							blobServerLatency = getDoubleValue((String)blobCntnrMetricList.get(3));
							if(blobServerLatency > 0) blobServerLatency = blobServerLatency/(1000.0);

							blobE2ELatency = getDoubleValue((String)blobCntnrMetricList.get(4));
							if(blobE2ELatency > 0) blobE2ELatency = blobE2ELatency/1000.0;
						}
						
						// Table Metrics
						if(tableMetricList != null && tableMetricList.size() >= 5)
						{
							tableTransactions  = getDoubleValue((String)tableMetricList.get(0));
							tableIngress = getDoubleValue((String)tableMetricList.get(1));
							if(tableIngress > 0) tableIngress=tableIngress/(1024*1024);

							tableEgress = getDoubleValue((String)tableMetricList.get(2));
							if(tableEgress > 0) tableEgress = tableEgress/(1024*1024);

							tableServerLatency = getDoubleValue((String)tableMetricList.get(3));
							if(tableServerLatency > 0) tableServerLatency = tableServerLatency/(1000.0);

							tableE2ELatency = getDoubleValue((String)tableMetricList.get(4));
							if(tableE2ELatency > 0) tableE2ELatency = tableE2ELatency/1000.0;
						}

						// Queue Metrics
						if(queueMetricList != null && queueMetricList.size() >= 5)
						{
							queueTransactions  = getDoubleValue((String)queueMetricList.get(0));
							queueIngress = getDoubleValue((String)queueMetricList.get(1));
							if(queueIngress > 0) queueIngress=queueIngress/(1024*1024);

							queueEgress = getDoubleValue((String)queueMetricList.get(2));
							if(queueEgress > 0) queueEgress = queueEgress/(1024*1024);

							queueServerLatency = getDoubleValue((String)queueMetricList.get(3));
							if(queueServerLatency > 0) queueServerLatency = queueServerLatency/(1000.0);

							queueE2ELatency = getDoubleValue((String)queueMetricList.get(4));
							if(queueE2ELatency > 0) queueE2ELatency = queueE2ELatency/1000.0;
						}

						// Used Capacity
						if(usedCpctyMtrcList != null && usedCpctyMtrcList.size() > 0)
						{
							// Only the first entry exists for this type. A reply without
							// UsedCapacity data leaves 0.0, which is reported as 0, while a null
							// list keeps err.
							String availText = (String)usedCpctyMtrcList.get(0);
							try
							{
								// Bytes to MiB: 3,145,728 becomes 3.0. Values of 0 or err are left
								// as they are.
								storageUsedCapacity = getDoubleValue(availText);
								if(storageUsedCapacity > 0) storageUsedCapacity = storageUsedCapacity/(1024*1024);
							}
							catch(NumberFormatException nfe){ }
						}

						// File Capacity
						if(fileCpctyMtrcList != null && fileCpctyMtrcList.size() >= 5)
						{
							// List order is capacity, file count, snapshot count, snapshot size,
							// quota. Sizes are scaled to MiB; counts are not.
							String fileCapctyText = (String)fileCpctyMtrcList.get(0);
							try
							{
								// FileCapacity comes from the total of the last point, while
								// snapshot size and quota come from its average, as
								// getParsedOutput records them.
								fileShareCapacity = getDoubleValue(fileCapctyText);
								if(fileShareCapacity > 0) fileShareCapacity = fileShareCapacity/(1024*1024);

								// Counts are stored as reported; only sizes go through the
								// 1024*1024 division.
								fileShareCapacityFileCount  = getDoubleValue((String)fileCpctyMtrcList.get(1));
							
								fileShareSnapshotCount  = getDoubleValue((String)fileCpctyMtrcList.get(2));

								fileShareSnapshotSize  = getDoubleValue((String)fileCpctyMtrcList.get(3));
								if(fileShareSnapshotSize > 0) fileShareSnapshotSize = fileShareSnapshotSize/(1024*1024);

								fileShareCapacityQuota  = getDoubleValue((String)fileCpctyMtrcList.get(4));
								// The quota is divided by the same 1024*1024 factor as the byte
								// sizes above it.
								if(fileShareCapacityQuota > 0) fileShareCapacityQuota = fileShareCapacityQuota/(1024*1024);
							}
							catch(NumberFormatException nfe){ }
						}

						// Blob Capacity 
						if(blobCpctyMtrcList != null && blobCpctyMtrcList.size() >= 3)
						{
							// List order is capacity, count, index capacity. Only the two sizes
							// are scaled.
							String blobCapctyText = (String)blobCpctyMtrcList.get(0);
							try
							{
								// BlobCapacity comes from the total and IndexCapacity from the
								// average. Both are sizes and are scaled, and the count between
								// them is not.
								blobCapacity = getDoubleValue(blobCapctyText);
								if(blobCapacity > 0) blobCapacity = blobCapacity/(1024*1024);

								// The blob count stays a raw number, reported at index 24.
								blobCount  = getDoubleValue((String)blobCpctyMtrcList.get(1));
								
								blobIndexCapacity  = getDoubleValue((String)blobCpctyMtrcList.get(2));
								if(blobIndexCapacity > 0) blobIndexCapacity = blobIndexCapacity/(1024*1024);
							}
							catch(NumberFormatException nfe){ }
						}

						// Table Capacity 
						if(tableCpctyMtrcList != null && tableCpctyMtrcList.size() > 0)
						{
							// List order is capacity, then entity count. A blank count leaves the
							// 0 set above.
							String tableCapctyText = (String)tableCpctyMtrcList.get(0);
							try
							{
								// With a missing capacity reply this block is skipped, and both
								// table values keep their 0 reset.
								tableCapacity = getDoubleValue(tableCapctyText);
								if(tableCapacity > 0) tableCapacity = tableCapacity/(1024*1024);

								// getParsedOutput builds a non-empty list for this type with two
								// consecutive adds, so index 1 is present whenever index 0 is.
								String temp  = (String)tableCpctyMtrcList.get(1);
								if(temp != null && temp.trim().length() > 0)
									tableEntityCount  = getDoubleValue(temp);								
							}
							catch(NumberFormatException nfe){ }
						}

						// Queue Capacity 
						if(queueCpctyMtrcList != null && queueCpctyMtrcList.size() >= 2)
						{
							// List order is capacity, then message count. A blank count leaves the
							// 0 set above.
							String queueCapctyText = (String)queueCpctyMtrcList.get(0);
							try
							{
								// The size check of at least two matches the two entries that
								// getParsedOutput builds for QueueCapacity.
								queueCapacity = getDoubleValue(queueCapctyText);
								if(queueCapacity > 0) queueCapacity = queueCapacity/(1024*1024);

								String temp  = (String)queueCpctyMtrcList.get(1);
								if(temp != null && temp.trim().length() > 0)
									queueMessageCount  = getDoubleValue(temp);								
							}
							catch(NumberFormatException nfe){ }
						}

						// Storage Availability Metrics
						if(storageAvlbltyMtrcList != null && storageAvlbltyMtrcList.size() >= 1)
						{
							// Unlike the four service blocks below, this value is not compared
							// with 1. A 0.0 left by getParsedOutput is reported as 0, and a null
							// list leaves err.
							storageAvailability = getDoubleValue((String)storageAvlbltyMtrcList.get(0));
						}
						// File Availability Metrics
						if(fileAvlbltyMtrcList != null && fileAvlbltyMtrcList.size() >= 1)
						{
							fileAvailability = getDoubleValue((String)fileAvlbltyMtrcList.get(0));
							// A value below 1 is reported as err. This includes the "0.0" that
							// getParsedOutput leaves when no availability point came back.
							if(fileAvailability < 1) fileAvailability = err;
						}
						
						// Blob Availability Metrics
						if(blobAvlbltyMtrcList != null && blobAvlbltyMtrcList.size() >= 1)
						{
							// Same threshold as the file block: 0.0 becomes -5, while 99.9 is
							// kept. When the list is null the block is skipped and the value stays
							// at its 0 reset, not err.
							blobAvailability = getDoubleValue((String)blobAvlbltyMtrcList.get(0));
							if(blobAvailability < 1) blobAvailability = err;
						}

						// Table Availability Metrics
						if(tableAvlbltyMtrcList != null && tableAvlbltyMtrcList.size() >= 1)
						{
							tableAvailability = getDoubleValue((String)tableAvlbltyMtrcList.get(0));
							if(tableAvailability < 1) tableAvailability = err;
						}

						// Queue Availability Metrics
						if(queueAvlbltyMtrcList != null && queueAvlbltyMtrcList.size() >= 1)
						{
							queueAvailability = getDoubleValue((String)queueAvlbltyMtrcList.get(0));
							if(queueAvailability < 1) queueAvailability = err;
						}

						
						// Provisioning codes are Succeeded 1, Updating 2, Error 3, and 0 for
						// anything else or missing. The match ignores case and surrounding spaces.
						if(accountState != null && accountState.trim().equalsIgnoreCase("Error")) provisioningState=3;
						else if(accountState != null && accountState.trim().equalsIgnoreCase("Succeeded")) provisioningState=1;
						else if(accountState != null && accountState.trim().equalsIgnoreCase("Updating")) provisioningState=2;
						else provisioningState=0;

						// Reset before the check below so that an Available reading from the
						// previous account cannot carry over when this account's status reads
						// otherwise.
						powerState = 0; // unavailable

						// Index 7 is the primary status from parseJsonOut, or "unavailable" when
						// absent. powerState is 1 only when it reads Available, in any case.
						if(accountSku != null && accountSku.trim().equalsIgnoreCase("Available")) powerState=1;

						// Index 8 is the secondary status, which parseJsonOut leaves empty when
						// absent. Empty or any other text gives err.
						if(accountAvailability != null && accountAvailability.trim().equalsIgnoreCase("Available")) availabilityState=1;
						else if(accountAvailability != null && accountAvailability.trim().equalsIgnoreCase("UnAvailable")) availabilityState=0;
						else availabilityState = err;
						
						// Consumers read this list by position. The first ten entries are always
						// sent, and the other forty only when measureCount exceeds 10, making
						// fifty. Inserting or moving an entry shifts every later index.
						ArrayList measureList = new ArrayList();
						// Indices 0 to 9 hold the account-level values. The four service
						// capacities are appended last, at 46 to 49, after the per-service blocks.
						measureList.add(new Double(provisioningState));									// 0
						// Index 1 comes from the primary status and index 2 from the secondary
						// status. Both come from the account record, not from metrics.
						measureList.add(new Double(powerState));
						measureList.add(new Double(availabilityState));									// 2
						// Index 3 is used capacity in MiB, 4 to 8 are the account traffic values,
						// and 9 is the account availability.
						measureList.add(new Double(storageUsedCapacity));
						measureList.add(new Double(storageTransactions));						// 4
						measureList.add(new Double(storageIngress));										
						measureList.add(new Double(storageEgress));
						measureList.add(new Double(storageServerLatency));
						measureList.add(new Double(storageE2ELatency));							// 8
						measureList.add(new Double(storageAvailability));

						// measureCount is the inherited value registered in the constructor. At 10
						// or below, the service values are still fetched and computed, but they
						// are not sent.
						if(measureCount > 10)
						{
							// Indices 10 to 13 are the list sizes from the four parsers, not
							// metric values.
							measureList.add(new Double(fileShareCount));					// 10
							measureList.add(new Double(blobContainerCount));
							measureList.add(new Double(tableCount));						// 12														
							measureList.add(new Double(queueCount));		
							// From index 14: file count, snapshot count, snapshot size and quota.
							// The file capacity itself is placed later, at 46.
							measureList.add(new Double(fileShareCapacityFileCount)); 		// 14
							measureList.add(new Double(fileShareSnapshotCount));												
							measureList.add(new Double(fileShareSnapshotSize));				 
							measureList.add(new Double(fileShareCapacityQuota)); 		// 17
					
							// Indices 18 to 23 are the file traffic values in the order of the
							// traffic list, followed by file availability.
							measureList.add(new Double(fileTransactions));				
							measureList.add(new Double(fileIngress));						
							measureList.add(new Double(fileEgress));
							measureList.add(new Double(fileServerLatency));				
							measureList.add(new Double(fileE2ELatency));  				// 22
							measureList.add(new Double(fileAvailability));

							// Indices 24 to 31 are blob count, index capacity, the five blob
							// traffic values and blob availability. Blob capacity goes to 47.
							measureList.add(new Double(blobCount));						// 24
							measureList.add(new Double(blobIndexCapacity));
							measureList.add(new Double(blobTransactions));														
							measureList.add(new Double(blobIngress));	
							measureList.add(new Double(blobEgress)); 		// 28
							measureList.add(new Double(blobServerLatency));				
							measureList.add(new Double(blobE2ELatency));						
							measureList.add(new Double(blobAvailability));
						
							// Indices 32 to 38 are table entity count, the five table traffic
							// values and table availability.
							measureList.add(new Double(tableEntityCount));					// 32
							measureList.add(new Double(tableTransactions));														
							measureList.add(new Double(tableIngress));	
							measureList.add(new Double(tableEgress)); 		// 35
							measureList.add(new Double(tableServerLatency));				
							measureList.add(new Double(tableE2ELatency));						
							measureList.add(new Double(tableAvailability));
						
							// Indices 39 to 45 repeat that pattern for queues, starting with the
							// message count.
							measureList.add(new Double(queueMessageCount));					// 39
							measureList.add(new Double(queueTransactions));														
							measureList.add(new Double(queueIngress));	
							measureList.add(new Double(queueEgress)); 						// 42
							measureList.add(new Double(queueServerLatency));				
							measureList.add(new Double(queueE2ELatency));						
							measureList.add(new Double(queueAvailability));
						
							// Indices 46 to 49 are the file, blob, table and queue capacities in
							// MiB, in that order.
							measureList.add(new Double(fileShareCapacity));							// 46
							measureList.add(new Double(blobCapacity));
							measureList.add(new Double(tableCapacity));
							measureList.add(new Double(queueCapacity));
						}

						if(isDebugOn) System.out.println("[" + entity + "] keyInfo: "+ddName+", measureList: "+measureList);
								
						// addNewMeasure receives the same key used in storage_DD and the service
						// tables, so a measure list can be matched to its display string and item
						// lists.
						addNewMeasure(ddName, measureList);					
					}
				}
			}

			// Reached only when the walk finishes without an exception. numAPICall and
			// APIProcessTime are inherited counters, printed as they stand whether or not debug
			// output is on.
			System.out.println("[" + entity + "]  total API calles for this test =>" + numAPICall + " and total execution time =>" + APIProcessTime + " Seconds");
		}
		catch(Exception e)
		{
			// Any exception ends the whole walk. Measures already passed to addNewMeasure and
			// table entries already made stay in place, so a run can report only the accounts
			// handled before the failure.
			if (isDebugOn) System.out.println("[" + entity + "] computeMeasures(-) Exception occured " + e);	
			String errorStackTraceInfo = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, errorStackTraceInfo);
		}
	}

	/**
	 * Reduces one metrics reply to an ordered list of raw number strings for metricType. Totals
	 * are kept for counts, traffic and most capacities, and averages for latency, availability,
	 * snapshot size, quota and index capacity. Traffic types give five entries, usedCapacity and
	 * Availability one each, FileCapacity five, BlobCapacity three, TableCapacity and
	 * QueueCapacity two each, and any other type none.
	 */
	private ArrayList getParsedOutput(String output, String metricType) 
	{
		JsonObject jobj = null;
		// metricList is reassigned only after the loop, so an exception anywhere inside the loop
		// returns this first, empty list, and the callers' size checks then skip it.
		ArrayList metricList = new ArrayList();

		try
		{
			jobj = getParsedJsonObject(output);
			// Returns null when the response has no "value" array or it is empty. On an exception
			// it returns whatever list has been built so far, possibly empty.
			if(jobj == null || !jobj.has("value"))  return null;

			JsonArray jsonArr = (JsonArray) jobj.get("value");
			if(jsonArr == null || jsonArr.size()==0) return null;
			int count = jsonArr.size();
			// Every slot starts at 0.0, so a metric missing from the reply, or present without
			// data points, is reported as 0.0 rather than as an error.
			String totalTransaction = "0.0",  totalIngress = "0.0", totalEgress = "0.0"; 
			String totalSrvrLatency = "0.0", totalE2ELatency = "0.0", totalAvailabilty = "0.0";
			String usdCapacity = "0.0";  
			String totalFileCount = "0.0", totalFileCpcty = "0.0", totalFileSnpCount = "0.0", totalFileSnpSize = "0.0", totalFileQuotaSize = "0.0";
			String totalBlbCpcty = "0.0", totalBlbCount = "0.0", totalBlbPrvSize = "0.0", totalCntnrCount = "0.0";
			String totalTableCpcty = "0.0", totalTableEntCount = "0.0";
			String totalQueueCpcty = "0.0", totalQueueMsgCount = "0.0";
			String totalBlbIndxCpcty = "0.0", indxCpctyNmrRows = "0.0", indxCpctyDnmrRows = "0.0", tableIndxCpcty = "0.0";
			
			for(int i=0; i < count; i++)
			{
				// An element that is not an object fails this cast; the exception is caught at the
				// end and the empty list is returned.
				JsonObject jsonObjSingle = (JsonObject) jsonArr.get(i);
				
				com.google.gson.JsonElement nmSubObj = null;
				if(jsonObjSingle.has("name"))
					nmSubObj = jsonObjSingle.get("name");

				if(nmSubObj != null)
				{
					// Gson's getAsJsonObject throws when name is not an object, and that also ends
					// in the outer catch.
					JsonObject jSubObj = nmSubObj.getAsJsonObject();
					if(jSubObj != null)
					{
						// name
						String metricName = "";
						if(jSubObj.has("value")) 
							metricName = jSubObj.get("value").toString();

						// toString on a string element keeps its JSON quotes, and this replace
						// call is there to drop them before the name is compared, ignoring case,
						// with the known metric names.
						metricName = replace(metricName, "\"", "");
	
						// Data
						JsonArray timeSeriesList = null;
						// A data field that is not an array fails this cast and ends parsing
						// through the outer catch.
						if(jsonObjSingle.has("data")) timeSeriesList = (JsonArray) jsonObjSingle.get("data");
						// A series with no data points leaves its slot at the 0.0 default.
						if(timeSeriesList == null || timeSeriesList.size()==0) continue;
	
						int sCount = timeSeriesList.size();
						// Every point in the series overwrites the previous value, so each metric
						// ends up as the last point in the window, not a sum or average over it.
						for(int k=0; k <  sCount; k++)
						{
							// metricData
							JsonObject jMetricObj = (JsonObject) timeSeriesList.get(k);
							if(jMetricObj == null)continue;	
	
							String timestamp="", total = "", minimum = "",maximum="", average="";
						
							// A point without a total field counts as 0.0, the same result as a
							// metric missing entirely.
							if(jMetricObj.has("total")) 
							{
								total = jMetricObj.get("total").toString();
								total = replace(total, "\"", "");
							} else total = "0.0";
						
							if(jMetricObj.has("average")) 
							{
								average = jMetricObj.get("average").toString();
								average = replace(average, "\"", "");
							} else average = "0.0";

							// This chain runs for every metricType. For capacity types only the
							// capacity fields are emitted afterwards.
							if(metricName.equalsIgnoreCase("Transactions")) totalTransaction = total;
							else if(metricName.equalsIgnoreCase("Ingress")) totalIngress = total;
							else if(metricName.equalsIgnoreCase("Egress")) totalEgress = total;
							else if(metricName.equalsIgnoreCase("SuccessServerLatency")) totalSrvrLatency = average;
							else if(metricName.equalsIgnoreCase("SuccessE2ELatency")) totalE2ELatency = average;
							else if(metricName.equalsIgnoreCase("Availability")) 
							{
								try
								{
									double dAvlbty = getDoubleValue(average);
									totalAvailabilty = average;
								} catch(Exception e){ System.out.println("[AzrStorageTest] parsing availability metrics got Exception--->"+average); }
							}
								
							// Capacity names are matched only for the metricType that asked for
							// them.
							if(metricType.equalsIgnoreCase("FileCapacity"))
							{
								// These names are matched only when metricType is FileCapacity;
								// the same reply parsed under any other type would ignore them.
								if(metricName.equalsIgnoreCase("FileCount")) totalFileCount = total;
								else if(metricName.equalsIgnoreCase("FileShareSnapshotCount")) totalFileSnpCount = total;
								else if(metricName.equalsIgnoreCase("FileShareSnapshotSize")) totalFileSnpSize = average;
								else if(metricName.equalsIgnoreCase("FileShareCapacityQuota")) totalFileQuotaSize = average;
								else if(metricName.equalsIgnoreCase("FileCapacity")) totalFileCpcty = total;
							}
							else if(metricType.equalsIgnoreCase("BlobCapacity"))
							{
								if(metricName.equalsIgnoreCase("BlobCount")) totalBlbCount = total;
								else if(metricName.equalsIgnoreCase("ContainerCount")) totalCntnrCount = total;
								else if(metricName.equalsIgnoreCase("IndexCapacity")) totalBlbIndxCpcty = average;
								else if(metricName.equalsIgnoreCase("BlobCapacity")) totalBlbCpcty = total;
							}
							else if(metricType.equalsIgnoreCase("TableCapacity"))
							{
								if(metricName.equalsIgnoreCase("TableEntityCount")) totalTableEntCount = total;
								else if(metricName.equalsIgnoreCase("TableCapacity")) totalTableCpcty = total;
							}
							else if(metricType.equalsIgnoreCase("QueueCapacity"))
							{
								if(metricName.equalsIgnoreCase("QueueMessageCount")) totalQueueMsgCount = total;
								else if(metricName.equalsIgnoreCase("QueueCapacity")) totalQueueCpcty = total;
							}
							else if(metricType.equalsIgnoreCase("usedCapacity"))
							{
								if(metricName.equalsIgnoreCase("UsedCapacity")) usdCapacity = total;
							}
						}
					}
				}
			}

			// add into metric list
			metricList = new ArrayList();

			// The traffic types share one layout: transactions, ingress, egress, server latency,
			// end-to-end latency. That is the index order computeMeasures reads.
			if(metricType.equalsIgnoreCase("Storage"))
			{
				metricList.add(totalTransaction);
				metricList.add(totalIngress);
				metricList.add(totalEgress);
				metricList.add(totalSrvrLatency);
				metricList.add(totalE2ELatency);
			}
			else if(metricType.equalsIgnoreCase("FileShare"))
			{
				metricList.add(totalTransaction);
				metricList.add(totalIngress);
				metricList.add(totalEgress);
				metricList.add(totalSrvrLatency);
				metricList.add(totalE2ELatency);
			}
			else if(metricType.equalsIgnoreCase("BlobContainer"))
			{
				metricList.add(totalTransaction);
				metricList.add(totalIngress);
				metricList.add(totalEgress);
				metricList.add(totalSrvrLatency);
				metricList.add(totalE2ELatency);
			}
			else if(metricType.equalsIgnoreCase("Table"))
			{
				metricList.add(totalTransaction);
				metricList.add(totalIngress);
				metricList.add(totalEgress);
				metricList.add(totalSrvrLatency);
				metricList.add(totalE2ELatency);
			}
			else if(metricType.equalsIgnoreCase("Queue"))
			{
				metricList.add(totalTransaction);
				metricList.add(totalIngress);
				metricList.add(totalEgress);
				metricList.add(totalSrvrLatency);
				metricList.add(totalE2ELatency);
			}
			else if(metricType.equalsIgnoreCase("usedCapacity"))
			{
				metricList.add(usdCapacity);
			}
			else if(metricType.equalsIgnoreCase("FileCapacity"))
			{
				metricList.add(totalFileCpcty);
				metricList.add(totalFileCount);
				metricList.add(totalFileSnpCount);
				metricList.add(totalFileSnpSize);
				metricList.add(totalFileQuotaSize);
			}
			else if(metricType.equalsIgnoreCase("BlobCapacity"))
			{
				metricList.add(totalBlbCpcty);
				metricList.add(totalBlbCount);
				metricList.add(totalBlbIndxCpcty);
			}
			else if(metricType.equalsIgnoreCase("TableCapacity"))
			{
				metricList.add(totalTableCpcty);
				metricList.add(totalTableEntCount);
			}
			else if(metricType.equalsIgnoreCase("QueueCapacity"))
			{
				metricList.add(totalQueueCpcty);
				metricList.add(totalQueueMsgCount);
			}
			else if(metricType.equalsIgnoreCase("Availability"))
			{
				metricList.add(totalAvailabilty);
			}
		} catch(Exception e)
		{
			// The stack trace goes to standard error, and the method goes on to return the list as
			// it stands.
			e.printStackTrace();
		}
		return metricList;
	}

	/**
	 * Builds the metrics URL under the account or one of its default service scopes and returns
	 * the trimmed response. Returns "" when the call returns nothing or throws, never null.
	 */
	private String getMetricOutput(String subscriptionId, String resGrp, String accountName, String metricCmd, String metricType)
	{
		// Starts empty so that a failed or blank call still yields a non-null string.
		String metricOutput = "";

		try
		{
		
			String metricName = "";
			String cmd = "";
			// storage account
			if(metricType.equalsIgnoreCase("StorageAccount"))
			{
				// Account metrics are read at the account resource, and each service's metrics at
				// its default service resource. A metricType outside these five leaves cmd empty,
				// so the path starts at /providers.
				cmd = "resourcegroups/"+resGrp+"/providers/Microsoft.Storage/storageAccounts/"+accountName;
			}
			else if(metricType.equalsIgnoreCase("FileShare"))
			{
				cmd = "resourcegroups/"+resGrp+"/providers/Microsoft.Storage/storageAccounts/"+accountName+"/fileServices/default";
			}
			else if(metricType.equalsIgnoreCase("BlobContainer"))
			{
				cmd = "resourcegroups/"+resGrp+"/providers/Microsoft.Storage/storageAccounts/"+accountName+"/blobServices/default";
			}
			else if(metricType.equalsIgnoreCase("Table"))
			{
				cmd = "resourcegroups/"+resGrp+"/providers/Microsoft.Storage/storageAccounts/"+accountName+"/tableServices/default";
			}
			else if(metricType.equalsIgnoreCase("Queue"))
			{
				cmd = "resourcegroups/"+resGrp+"/providers/Microsoft.Storage/storageAccounts/"+accountName+"/queueServices/default";
			}		
			
			// $filter is appended as given, so metricCmd must already be URL-encoded, as getFilter
			// returns it.
			String metricUrlCmd = cmd + "/providers/microsoft.insights/metrics?api-version=2016-06-01&$filter="+metricCmd;
			if(isDebugOn) System.out.println("["+entity+"] metric command-->"+metricUrlCmd);
			// Same request helper as the listing calls, with the subscription passed apart from
			// the path.
			String metricOut =  connectHttpClientAndExecuteCmd(metricUrlCmd, subscriptionId);
			
			// Whitespace around the reply is trimmed, and a reply made only of whitespace is
			// treated as empty.
			if(metricOut != null && metricOut.trim().length()>0) metricOutput = metricOut.trim();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return metricOutput;
	}

	/**
	 * Turns the share listing into one "~!~" record per share. The name is the sixth field, after
	 * five "-5.0" placeholders. Entries without an "id" are skipped. Returns null when the
	 * response has no "value" array or it is empty.
	 */
	private ArrayList parseFilShareOut(String jsonText)
	{
		// Starts empty; one entry is added per share that carries an id, in reply order.
		ArrayList finalList = new ArrayList();
		try
		{
			JsonObject jobj = getParsedJsonObject(jsonText);
			if(jobj == null || !jobj.has("value")) return null;

			JsonArray jsonArr = (JsonArray) jobj.get("value");
			if(jsonArr == null || jsonArr.size()==0) return null;
	
			int arrCount = jsonArr.size();
			for(int j=0; j < arrCount; j++)
			{	
				JsonObject jsonObjSingle = (JsonObject) jsonArr.get(j);
				if(jsonObjSingle == null || !jsonObjSingle.has("id")) continue;
	
				String diskName="", id="", lastModifiedTime = "", leaseState = "", leaseDuration = "", leaseStatus = "", shareUsageBytes = "", shareQuota="";
				String enabledProtocals = "", snapshotTime = "", metadata = "", remainingRetentionDays = "", accessTier = "", accessTierChangeTime = "", accessTierStatus = "";
				String deleted = "", deletedTime = "", version = "", rootSquash = "";
				// The name is read from the top level of the entry, not from properties. An entry
				// without a name gets an empty sixth field.
				if(jsonObjSingle.has("name")) diskName = jsonObjSingle.get("name").toString();
				diskName = replace(diskName, "\"", "");

				if(jsonObjSingle.has("properties")) 
				{
					// getAsJsonObject throws when properties is not an object. That ends the loop
					// through the catch below, which returns the shares parsed so far.
					JsonObject jPropObj = jsonObjSingle.get("properties").getAsJsonObject();
					// AccessTier
					if(jPropObj.has("accessTier")) 
					{
						// A JSON null value arrives from Gson as JsonNull, not as Java null, so it
						// takes the toString branch and the field becomes the text null. The same
						// holds for every property read this way here and in parseBlobOut.
						accessTier = jPropObj.get("accessTier") == null ? "-" : jPropObj.get("accessTier").toString();
						accessTier = replace(accessTier, "\"", "");
					}

					// AccessTierChangeTime
					if(jPropObj.has("accessTierChangeTime")) 
					{
						accessTierChangeTime = jPropObj.get("accessTierChangeTime") == null ? "-" : jPropObj.get("accessTierChangeTime").toString();
						accessTierChangeTime = replace(accessTierChangeTime, "\"", "");
					}

					// AccessTierStatus
					if(jPropObj.has("accessTierStatus")) 
					{
						accessTierStatus = jPropObj.get("accessTierStatus") == null ? "-" : jPropObj.get("accessTierStatus").toString();
						accessTierStatus = replace(accessTierStatus, "\"", "");
					}

					// deleted
					if(jPropObj.has("deleted")) 
					{
						deleted = jPropObj.get("deleted") == null ? "-" : jPropObj.get("deleted").toString();
						deleted = replace(deleted, "\"", "");
					}

					// deletedTime
					if(jPropObj.has("deletedTime")) 
					{
						deletedTime = jPropObj.get("deletedTime") == null ? "-" : jPropObj.get("deletedTime").toString();
						deletedTime = replace(deletedTime, "\"", "");
					}

					// enabledProtocals
					if(jPropObj.has("enabledProtocols")) 
					{
						enabledProtocals = jPropObj.get("enabledProtocols") == null ? "-" : jPropObj.get("enabledProtocols").toString();
						enabledProtocals = replace(enabledProtocals, "\"", "");
					}
					
					// lastModifiedTime
					if(jPropObj.has("lastModifiedTime")) 
					{
						lastModifiedTime = jPropObj.get("lastModifiedTime") == null ? "-" : jPropObj.get("lastModifiedTime").toString();
						lastModifiedTime = replace(lastModifiedTime, "\"", "");
					}

					// LeaseDuration
					if(jPropObj.has("leaseDuration")) 
					{
						leaseDuration = jPropObj.get("leaseDuration") == null ? "-" : jPropObj.get("leaseDuration").toString();
						leaseDuration = replace(leaseDuration, "\"", "");
					}

					// leaseState
					if(jPropObj.has("leaseState")) 
					{
						leaseState = jPropObj.get("leaseState") == null ? "-" : jPropObj.get("leaseState").toString();
						leaseState = replace(leaseState, "\"", "");
					}

					// leaseStatus
					if(jPropObj.has("leaseStatus")) 
					{
						leaseStatus = jPropObj.get("leaseStatus") == null ? "-" : jPropObj.get("leaseStatus").toString();
						leaseStatus = replace(leaseStatus, "\"", "");
					}

					// metadata
					if(jPropObj.has("metadata")) 
					{
						metadata = jPropObj.get("metadata") == null ? "-" : jPropObj.get("metadata").toString();
						metadata = replace(metadata, "\"", "");
					}

					// remainingRetentionDays
					if(jPropObj.has("remainingRetentionDays")) 
					{
						remainingRetentionDays = jPropObj.get("remainingRetentionDays") == null ? "-" : jPropObj.get("remainingRetentionDays").toString();
						remainingRetentionDays = replace(remainingRetentionDays, "\"", "");
					}

					// rootSquash
					if(jPropObj.has("rootSquash")) 
					{
						rootSquash = jPropObj.get("rootSquash") == null ? "-" : jPropObj.get("rootSquash").toString();
						rootSquash = replace(rootSquash, "\"", "");
					}

					// shareQuota
					if(jPropObj.has("shareQuota")) 
					{
						// shareQuota and shareUsageBytes keep the number text from the reply; this
						// parser does no unit conversion.
						shareQuota = jPropObj.get("shareQuota") == null ? "-" : jPropObj.get("shareQuota").toString();
						shareQuota = replace(shareQuota, "\"", "");
					}

					// shareUsageBytes
					if(jPropObj.has("shareUsageBytes")) 
					{
						shareUsageBytes = jPropObj.get("shareUsageBytes") == null ? "-" : jPropObj.get("shareUsageBytes").toString();
						shareUsageBytes = replace(shareUsageBytes, "\"", "");
					}

					// snapshotTime
					if(jPropObj.has("snapshotTime")) 
					{
						snapshotTime = jPropObj.get("snapshotTime") == null ? "-" : jPropObj.get("snapshotTime").toString();
						snapshotTime = replace(snapshotTime, "\"", "");
					}

					// version
					if(jPropObj.has("version")) 
					{
						version = jPropObj.get("version") == null ? "-" : jPropObj.get("version").toString();
						version = replace(version, "\"", "");
					}
				}
				// Positions are fixed. Placeholders and empty strings hold slots for values not
				// taken from this response.
				String strData = "-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+diskName+"~!~"+deleted+"~!~"+deletedTime+"~!~"+
							lastModifiedTime+"~!~"+leaseDuration+"~!~"+leaseState+"~!~"+leaseStatus+"~!~"+""+"~!~"+
							accessTier+"~!~"+accessTierStatus+"~!~"+enabledProtocals+"~!~"+rootSquash+"~!~"+shareQuota+"~!~"+
							shareUsageBytes+"~!~"+snapshotTime+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0";
				
				// Share and blob records agree on their first thirteen fields: five placeholders,
				// the name, the deleted flag, deleted time, last modified time, lease duration,
				// lease state, lease status, then an empty slot. After that they differ.
				finalList.add(strData);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return finalList;
	}

	/**
	 * Same record scheme as parseFilShareOut, with the container name in the sixth field. Returns
	 * null on an empty or missing "value" array.
	 */
	private ArrayList parseBlobOut(String jsonText)
	{
		ArrayList finalList = new ArrayList();
		try
		{
			JsonObject jobj = getParsedJsonObject(jsonText);
			if(jobj == null || !jobj.has("value")) return null;

			JsonArray jsonArr = (JsonArray) jobj.get("value");
			if(jsonArr == null || jsonArr.size()==0) return null;
	
			int arrCount = jsonArr.size();
			for(int j=0; j < arrCount; j++)
			{	
				JsonObject jsonObjSingle = (JsonObject) jsonArr.get(j);
				if(jsonObjSingle == null || !jsonObjSingle.has("id")) continue;
	
				String diskName="", id="", leaseState = "", leaseDuration = "", leaseStatus = "", imuutablePolicy = "";
				String defaultEncScope = "", deleted = "", deletedTime = "", hasImmutablePolicy = "", hasLegalHoldPolicy = "";
				String lastModifiedTime = "", legalHold = "", leagalHoldPolicy = "", publicAccess = "", remainingRetentionDays = "", version="";
				if(jsonObjSingle.has("name")) diskName = jsonObjSingle.get("name").toString();
				diskName = replace(diskName, "\"", "");

				if(jsonObjSingle.has("properties")) 
				{
					JsonObject jPropObj = jsonObjSingle.get("properties").getAsJsonObject();
					
					// defaultEncryption Scope
					if(jPropObj.has("defaultEncryptionScope")) 
					{
						defaultEncScope = jPropObj.get("defaultEncryptionScope") == null ? "-" : jPropObj.get("defaultEncryptionScope").toString();
						defaultEncScope = replace(defaultEncScope, "\"", "");
					}

					// deleted
					if(jPropObj.has("deleted")) 
					{
						deleted = jPropObj.get("deleted") == null ? "-" : jPropObj.get("deleted").toString();
						deleted = replace(deleted, "\"", "");
					}

					// deletedTime
					if(jPropObj.has("deletedTime")) 
					{
						deletedTime = jPropObj.get("deletedTime") == null ? "-" : jPropObj.get("deletedTime").toString();
						deletedTime = replace(deletedTime, "\"", "");
					}

					// hasImmutabilityPolicy
					if(jPropObj.has("hasImmutabilityPolicy")) 
					{
						hasImmutablePolicy = jPropObj.get("hasImmutabilityPolicy") == null ? "-" : jPropObj.get("hasImmutabilityPolicy").toString();
						hasImmutablePolicy = replace(hasImmutablePolicy, "\"", "");
					}

					// hasLegalHold
					if(jPropObj.has("hasLegalHold")) 
					{
						hasLegalHoldPolicy = jPropObj.get("hasLegalHold") == null ? "-" : jPropObj.get("hasLegalHold").toString();
						hasLegalHoldPolicy = replace(hasLegalHoldPolicy, "\"", "");
					}
					
					// lastModifiedTime
					if(jPropObj.has("lastModifiedTime")) 
					{
						lastModifiedTime = jPropObj.get("lastModifiedTime") == null ? "-" : jPropObj.get("lastModifiedTime").toString();
						lastModifiedTime = replace(lastModifiedTime, "\"", "");
					}

					// LeaseDuration
					if(jPropObj.has("leaseDuration")) 
					{
						leaseDuration = jPropObj.get("leaseDuration") == null ? "-" : jPropObj.get("leaseDuration").toString();
						leaseDuration = replace(leaseDuration, "\"", "");
					}

					// leaseState
					if(jPropObj.has("leaseState")) 
					{
						leaseState = jPropObj.get("leaseState") == null ? "-" : jPropObj.get("leaseState").toString();
						leaseState = replace(leaseState, "\"", "");
					}

					// leaseStatus
					if(jPropObj.has("leaseStatus")) 
					{
						leaseStatus = jPropObj.get("leaseStatus") == null ? "-" : jPropObj.get("leaseStatus").toString();
						leaseStatus = replace(leaseStatus, "\"", "");
					}

					// legalHold
					if(jPropObj.has("legalHold")) 
					{
						legalHold = jPropObj.get("legalHold") == null ? "-" : jPropObj.get("legalHold").toString();
						legalHold = replace(legalHold, "\"", "");
					}

					// remainingRetentionDays
					if(jPropObj.has("remainingRetentionDays")) 
					{
						remainingRetentionDays = jPropObj.get("remainingRetentionDays") == null ? "-" : jPropObj.get("remainingRetentionDays").toString();
						remainingRetentionDays = replace(remainingRetentionDays, "\"", "");
					}

					// Public Access
					if(jPropObj.has("publicAccess")) 
					{
						publicAccess = jPropObj.get("publicAccess") == null ? "-" : jPropObj.get("publicAccess").toString();
						publicAccess = replace(publicAccess, "\"", "");
					}

					// version
					if(jPropObj.has("version")) 
					{
						version = jPropObj.get("version") == null ? "-" : jPropObj.get("version").toString();
						version = replace(version, "\"", "");
					}
				}
				// After the thirteen shared fields, a run of placeholders comes before encryption
				// scope, the immutability and legal hold flags, legal hold detail, public access
				// and version.
				String strData = "-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+diskName+"~!~"+deleted+"~!~"+deletedTime+"~!~"+
							lastModifiedTime+"~!~"+leaseDuration+"~!~"+leaseState+"~!~"+leaseStatus+"~!~"+""+"~!~"+
							"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+defaultEncScope+"~!~"+hasImmutablePolicy+"~!~"+hasLegalHoldPolicy+"~!~"+legalHold+"~!~"+publicAccess+"~!~"+version;
				
				finalList.add(strData);				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return finalList;
	}

	/**
	 * One record per queue, with the name in the sixth field and metadata in the seventh. Unlike
	 * the share and blob parsers, returns an empty list, not null, when there is nothing to read.
	 */
	private ArrayList parseQueueOut(String jsonText)
	{
		ArrayList finalList = new ArrayList();
		try
		{
			JsonObject jobj = getParsedJsonObject(jsonText);
			if(jobj == null || !jobj.has("value")) return finalList;

			JsonArray jsonArr = (JsonArray) jobj.get("value");
			if(jsonArr == null || jsonArr.size()==0) 
			{
				if(isDebugOn) System.out.println("["+entity+"] parseJsonOut(-) jsonArr object is null. So return empty list");
				return finalList;
			}

			int arrCount = jsonArr.size();
			for(int j=0; j < arrCount; j++)
			{	
				JsonObject jsonObjSingle = (JsonObject) jsonArr.get(j);
				if(jsonObjSingle == null || !jsonObjSingle.has("id")) continue;
	
				String queueName="";
				String metadata = "";
				// The queue name comes from the entry's top level; properties supplies only the
				// metadata.
				if(jsonObjSingle.has("name")) queueName = jsonObjSingle.get("name").toString();
				queueName = replace(queueName, "\"", "");

				if(jsonObjSingle.has("properties")) 
				{
					JsonObject jPropObj = jsonObjSingle.get("properties").getAsJsonObject();
					if(jPropObj.has("metadata")) 
					{
						// A metadata value that is not an object, a JSON null included, fails this
						// cast, and the catch below returns the queues read so far.
						JsonObject meta = (JsonObject) jPropObj.get("metadata");
						if(meta == null) metadata  = "-";
						
					// Pairs are joined as key:value with commas, and values keep their JSON
					// quotes, e.g. {"a":"b","c":"d"} gives a:"b",c:"d".
					Set<Map.Entry<String, JsonElement>> entries = meta.entrySet();//will return members of your object
					// Entries come out in the order Gson keeps them, which is their order in the
					// reply.
					for (Map.Entry<String, JsonElement> entry: entries) 
					{
						if(metadata.length()==0)
							metadata = entry.getKey()+":"+entry.getValue();
						else
							metadata = metadata + "," + entry.getKey()+":"+entry.getValue();
					}

					}
				}
				String strData = "-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+queueName+"~!~"+metadata+"~!~"+
							"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0";

				finalList.add(strData);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return finalList;
	}

	/**
	 * One record per table; only the name, in the sixth field, comes from the response. Returns an
	 * empty list when there is nothing to read.
	 */
	private ArrayList parseTableOut(String jsonText)
	{
		ArrayList finalList = new ArrayList();
		try
		{
			JsonObject jobj = getParsedJsonObject(jsonText);
			if(jobj == null || !jobj.has("value")) return finalList;

			JsonArray jsonArr = (JsonArray) jobj.get("value");
			if(jsonArr == null || jsonArr.size()==0) 
			{
				if(isDebugOn) System.out.println("["+entity+"] parseJsonOut(-) jsonArr object is null. So return empty list");
				return finalList;
			}

			int arrCount = jsonArr.size();
			for(int j=0; j < arrCount; j++)
			{	
				JsonObject jsonObjSingle = (JsonObject) jsonArr.get(j);
				if(jsonObjSingle == null || !jsonObjSingle.has("id")) continue;
	
				String tableName="";
				if(jsonObjSingle.has("name")) tableName = jsonObjSingle.get("name").toString();
				tableName = replace(tableName, "\"", "");

				String strData = "-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+tableName+"~!~"+
							"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0"+"~!~"+"-5.0";

				finalList.add(strData);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return finalList;
	}

	/**
	 * Like getParsedOutput for traffic metrics, keeping the last point of each series. Returns six
	 * entries, with availability taken as-is, or null for an empty response.
	 */
	private ArrayList parseJson3(String output)
	{
		JsonObject jobj = null;
		// The six adds happen only after the loop ends, so an exception inside the loop returns
		// this list empty.
		ArrayList metricList = new ArrayList();

		try
		{
			jobj = getParsedJsonObject(output);
			if(jobj == null || !jobj.has("value"))  return null;

			JsonArray jsonArr = (JsonArray) jobj.get("value");
			if(jsonArr == null || jsonArr.size()==0) return null;
			int count = jsonArr.size();
			// All six slots start at 0.0. Unlike getParsedOutput, availability is stored here with
			// no parse attempt.
			String totalTransaction = "0.0",  totalIngress = "0.0", totalEgress = "0.0",totalSrvrLatency = "0.0", totalE2ELatency = "0.0", totalAvailabilty = "0.0";
	
			for(int i=0; i < count; i++)
			{
				JsonObject jsonObjSingle = (JsonObject) jsonArr.get(i);
				
				com.google.gson.JsonElement nmSubObj = null;
				if(jsonObjSingle.has("name"))
					nmSubObj = jsonObjSingle.get("name");

				if(nmSubObj != null)
				{
					JsonObject jSubObj = nmSubObj.getAsJsonObject();
					if(jSubObj != null)
					{
						// name
						String metricName = "";
						if(jSubObj.has("value")) 
							metricName = jSubObj.get("value").toString();

						metricName = replace(metricName, "\"", "");
	
						// Data
						JsonArray timeSeriesList = null;
						if(jsonObjSingle.has("data")) timeSeriesList = (JsonArray) jsonObjSingle.get("data");
						if(timeSeriesList == null || timeSeriesList.size()==0) continue;
	
						int sCount = timeSeriesList.size();
						for(int k=0; k <  sCount; k++)
						{
							// metricData
							JsonObject jMetricObj = (JsonObject) timeSeriesList.get(k);
							if(jMetricObj == null)continue;	
	
							String timestamp="", total = "", minimum = "",maximum="", average="";
						
							if(jMetricObj.has("total")) 
							{
								total = jMetricObj.get("total").toString();
								total = replace(total, "\"", "");
							} else total = "0.0";
						
							if(jMetricObj.has("average")) 
							{
								average = jMetricObj.get("average").toString();
								average = replace(average, "\"", "");
							} else average = "0.0";

							if(metricName.equalsIgnoreCase("Transactions"))  totalTransaction = total;
							else if(metricName.equalsIgnoreCase("Ingress"))  totalIngress = total;
							else if(metricName.equalsIgnoreCase("Egress")) totalEgress = total;
							else if(metricName.equalsIgnoreCase("SuccessServerLatency")) totalSrvrLatency = average;
							else if(metricName.equalsIgnoreCase("SuccessE2ELatency")) totalE2ELatency = average;
							else if(metricName.equalsIgnoreCase("Availability")) totalAvailabilty = average;
						}
					}
				}
			}
			// add into metric list					
			metricList.add(totalTransaction);
			metricList.add(totalIngress);
			metricList.add(totalEgress);
			metricList.add(totalSrvrLatency);
			metricList.add(totalE2ELatency);
			metricList.add(totalAvailabilty);
		} catch(Exception e)
		{
			e.printStackTrace();
			// Besides printing, the trace is written to the error log, which getParsedOutput does
			// not do.
			String errorStackTraceInfo = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, errorStackTraceInfo);
		}
		if(isDebugOn) System.out.println("[" + entity + "]storageMetricList-->"+metricList);
		
		return metricList;
	}
	
	/**
	 * Produces one record per account: name, provisioning state, location, sku name, sku tier,
	 * kind, creation time, primary status, secondary status. Entries without an "id" or a name are
	 * skipped. Returns an empty list, not null, for an empty response.
	 */
	private ArrayList parseJsonOut(String jsonText)
	{
		// Returned even when parsing fails partway, holding the accounts read before the failure.
		ArrayList finalList = new ArrayList();
		try
		{
			JsonObject jobj = getParsedJsonObject(jsonText);
			if(jobj == null || !jobj.has("value")) return finalList;

			JsonArray jsonArr = (JsonArray) jobj.get("value");
			if(jsonArr == null || jsonArr.size()==0) 
			{
				if(isDebugOn) System.out.println("["+entity+"] parseJsonOut(-) jsonArr object is null. So return empty list");
				return finalList;
			}

			int arrCount = jsonArr.size();
			for(int j=0; j < arrCount; j++)
			{	
				JsonObject jsonObjSingle = (JsonObject) jsonArr.get(j);
				if(jsonObjSingle == null || !jsonObjSingle.has("id")) continue;
	
				String vmName="",  location = "", kind="",  provState="", timeCreated="", skuName="", skuTier="";
				String primary="", secondary="";
				if(jsonObjSingle.has("name")) vmName = jsonObjSingle.get("name").toString();
				vmName = replace(vmName, "\"", "");
				// Checked after the quotes are removed, so an entry whose name is an empty string
				// is dropped too.
				if(vmName == null  || vmName.trim().length()==0) continue;

				// Location is a top-level field and becomes record field 2.
				if(jsonObjSingle.has("location")) location = jsonObjSingle.get("location").toString();
				location = replace(location, "\"", "");

				if(jsonObjSingle.has("sku")) 
				{
					// getAsJsonObject throws when sku is not an object, and the outer catch then
					// ends the loop.
					JsonObject jSkuObj = jsonObjSingle.get("sku").getAsJsonObject();
					if(jSkuObj != null)
					{
						// The has check guards only the assignment. The replace after it runs
						// either way, on the empty default when the field is missing.
						if(jSkuObj.has("name")) skuName  = jSkuObj.get("name").toString(); skuName = replace(skuName, "\"", "");   
						if(jSkuObj.has("tier")) skuTier  = jSkuObj.get("tier").toString(); skuTier = replace(skuTier, "\"", "");   
					}
				}

				if(jsonObjSingle.has("kind")) kind = jsonObjSingle.get("kind").toString();
				kind = replace(kind, "\"", "");

				if(jsonObjSingle.has("properties")) 
				{
					// Both status defaults are set only inside this block, so an entry without
					// properties keeps primary empty rather than unavailable. Either way,
					// computeMeasures gives it powerState 0.
					JsonObject jPropObj = jsonObjSingle.get("properties").getAsJsonObject();
					// ProvisionigState
					if(jPropObj.has("provisioningState")) 
					{
						provState = jPropObj.get("provisioningState").toString();
						provState = replace(provState, "\"", "");
					}

					// creationTime
					if(jPropObj.has("creationTime")) 
					{
						timeCreated = jPropObj.get("creationTime").toString();
						timeCreated = replace(timeCreated, "\"", "");
					}

					// Primary
					if(jPropObj.has("statusOfPrimary")) 
					{
						primary = jPropObj.get("statusOfPrimary").toString();
						primary = replace(primary, "\"", "");
					}
					// A missing primary status becomes "unavailable", which computeMeasures maps
					// to powerState 0. A missing secondary status stays empty.
					if(primary == null || primary.trim().length() == 0) primary = "unavailable";

					// secondary
					if(jPropObj.has("statusOfSecondary")) 
					{
						secondary = jPropObj.get("statusOfSecondary").toString();
						secondary = replace(secondary, "\"", "");
					}
					// A blank secondary status becomes an empty string, which computeMeasures
					// turns into err at index 2.
					if(secondary == null || secondary.trim().length() == 0) secondary = "";

					if(timeCreated != null && timeCreated.trim().length()>0)
					{	
						String timeStr = timeCreated.trim();
						// The fraction and everything after it, including the Z, is cut before
						// parsing. Without a fraction the Z stays, but
						// SimpleDateFormat.parse(String) ignores trailing text. Both formats use
						// the JVM default zone, so the clock digits carry over unchanged into
						// month/day/year 24-hour form.
						if(timeStr.indexOf(".") > -1) timeStr = timeStr.substring(0, timeStr.indexOf("."));

						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); //2018-09-19T18:38:26.000Z

						//parsing the String
						Date d = sdf.parse(timeStr);
						// A ParseException above leaves the loop through the outer catch, and only
						// the records built so far are returned.
						SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
						// The year moves to the end and the T separator becomes a space; the hour
						// stays in 24-hour form.
						timeCreated = sdf2.format(d);
						if(isDebugOn)System.out.println("[AzrStorageTest] readable format creationTime --->"+timeCreated);
					}
				}
				// Nine fields are joined on ~!~. computeMeasures reads indices 0, 1, 7 and 8 for
				// the measures and passes 2 to 6 into the display string.
				String oneRec =  vmName+"~!~"+provState+"~!~"+location+"~!~"+skuName+"~!~"+skuTier+"~!~"+kind+"~!~"+
							timeCreated+"~!~"+primary+"~!~"+secondary;
							
				finalList.add(oneRec);
			}
		}
		catch(Exception e)
		{
			if(isDebugOn) System.out.println("[" + entity + "] parseJsonOut(-) Exception occured " + e);
			String errorStackTraceInfo = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errorStackTraceInfo);
		}

		if(isDebugOn) System.out.println("[" + entity + "] parseJsonOut(-) list: "+finalList);
		return finalList;
	}

	/**
	 * Same as getFilter for UsedCapacity at PT1H, over the hour from two hours ago to one hour
	 * ago.
	 */
	private static String getUsedCapacityFilter()
	{	
		String cmd = "";
		try
		{
			Date curDate = new Date();
			// UTC is set on both the calendar and the formatter, so the literal Z in the pattern
			// matches the zone of the digits in front of it.
			TimeZone gmtZone = TimeZone.getTimeZone("UTC");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");	
			sdf.setTimeZone(gmtZone);
			
			Calendar calendar = Calendar.getInstance(gmtZone);
			
			// Calendar.add with HOUR moves by whole hours. At 10:30:15Z this end time is
			// 09:30:15.000Z, and the start below is 08:30:15.000Z.
			calendar.add(Calendar.HOUR, -1);
			String endTime = sdf.format(calendar.getTime());

			calendar = Calendar.getInstance(gmtZone);
			calendar.add(Calendar.HOUR, -2);
		
			String startTime = sdf.format(calendar.getTime());

			String encode = "(name.value eq 'UsedCapacity') and (aggregationType eq 'Average' or aggregationType eq 'Total' ) and timeGrain eq duration'PT1H' and startTime eq "+ startTime+" and endTime eq "+endTime;
			String encodedURL = URLEncoder.encode(encode, "UTF-8");
			cmd = encodedURL;
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return cmd;
	}
	
	/**
	 * Builds a URL-encoded filter asking for Average and Total aggregations at the given grain.
	 * The window runs from startTimeVal to endTimeVal units before now, in UTC. Only MINUTE and
	 * HOUR are mapped to Calendar fields. Example: MINUTE, -2, -4 at 10:30:00Z gives startTime
	 * 10:26:00.000Z and endTime 10:28:00.000Z. Returns "" on failure.
	 */
	private static String getFilter(String metricNames, String timeGrain, String timeDef, int endTimeVal, int startTimeVal)
	{	
		String cmd = "";
		try
		{
			int timeDefVal = 0;
			// Only the Calendar field chosen here differs between minute and hour filters; the two
			// offsets are applied to that field.
			if(timeDef.equalsIgnoreCase("MINUTE")) timeDefVal = Calendar.MINUTE;
			else if(timeDef.equalsIgnoreCase("HOUR")) timeDefVal = Calendar.HOUR;
			Date curDate = new Date();
			TimeZone gmtZone = TimeZone.getTimeZone("UTC");

			// The pattern writes a literal Z, and the UTC zone set on the next line makes the
			// digits before it UTC time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");	
			sdf.setTimeZone(gmtZone);
			
			Calendar calendar = Calendar.getInstance(gmtZone);	
			// The offsets are negative, so both times lie in the past. The seconds and
			// milliseconds of the current time are kept, not rounded to the grain.
			calendar.add(timeDefVal, endTimeVal);
			String endTime = sdf.format(calendar.getTime());

			// A fresh calendar is taken so the start is offset from now, not from the end time.
			calendar = Calendar.getInstance(gmtZone);
			calendar.add(timeDefVal, startTimeVal);
		
			String startTime = sdf.format(calendar.getTime());

			String encode = metricNames+" and (aggregationType eq 'Average' or aggregationType eq 'Total' ) and timeGrain eq duration'"+timeGrain+"' and startTime eq "+ startTime+" and endTime eq "+endTime;
			// URLEncoder with UTF-8 form-encodes the whole clause, so spaces become +, quotes %27,
			// parentheses %28 and %29, and colons %3A. For example, name.value eq 'Availability'
			// becomes name.value+eq+%27Availability%27, ready to go after $filter=.
			String encodedURL = URLEncoder.encode(encode, "UTF-8");
			cmd = encodedURL;
		} catch(Exception e)
		{
			// The checked encoding exception and any other failure land here, and the empty cmd is
			// returned, so getMetricOutput then sends an empty $filter value.
			e.printStackTrace();
		}
		return cmd;
	}

	/**
	 * Returns -5.0 for null, blank or unparseable text. A comma decimal separator is accepted, so
	 * "12,5" gives 12.5.
	 */
	public double getDoubleValue(String value)
	{
		// Blank text returns -5.0 without any parse attempt, the same err value that
		// computeMeasures uses.
		if(value == null || value.trim().length() == 0) return -5.0;

		double res = -5.0;

		try
		{
			// Double.parseDouble ignores surrounding whitespace and accepts exponent forms, so "
			// 1.5E3 " gives 1500.0.
			res = Double.parseDouble(value);
		} catch(Exception e)
		{
			// Only text that failed the first parse reaches here. Every comma becomes a dot, so
			// text with both, such as 1,234.5, becomes 1.234.5 and stays at -5.0.
			if(value.indexOf(",") >= 0)
			{
				// replace comma with dot
				String res1 = value.replace(',', '.');
				try
				{
					res = Double.parseDouble(res1);
				} catch(Exception e1)
				{
					// Failures print a stack trace and leave res at -5.0; the method itself does
					// not throw.
					e1.printStackTrace();
				}
			} 
			else
			{
				value = value.replace('.', ',');

				try
				{
					res = Double.parseDouble(value);
				} catch(Exception e1)
				{
					e1.printStackTrace();
				}
			}
		}
		return res;
	}
	
	/**
	 * Runs one measurement cycle with the command-line arguments and an empty data cache.
	 */
	public static void main(String[] args)
	{       
		// computeMeasures prints debug output only when the inherited isDebugOn is set, so a plain
		// run shows mainly the API call summary line.
		AzrStorageTest k = new AzrStorageTest(args);

		Hashtable ht = new Hashtable();

		k.computeMeasures(ht);
	}
}
