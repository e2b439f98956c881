import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The REST-host jobs run from the start against the REST stand-in: Azure storage accounts, VM
 * NICs through the virtualisation manager, VIOS volume groups through the HMC and the storage
 * cluster's volumes.
 */
class RestHostJobsTest {
	static final double MB = 1048576;
	static final String ACCOUNTS = "subscriptions/s1/resourcegroups/rg1/providers/Microsoft.Storage/storageAccounts";
	static final String VMS = "ovirt-engine/api/vms?follow=nics.statistics";
	@TempDir
	static File root;
	static HttpServer stub;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		stub = RestStub.start(0, root);
		url = "http://127.0.0.1:" + stub.getAddress().getPort();
		write("tenant1/oauth2/v2.0/token", "{'access_token':'t1','token_type':'Bearer'}");
		write("subscriptions?api-version=2020-01-01", "{'value':[{'id':'/subscriptions/s1','subscriptionId':'s1'}]}");
		write("subscriptions/s1/resources", "{'value':[" + resource("rg1", "Microsoft.Storage/storageAccounts/acct1") + ","
				+ resource("rg2", "Microsoft.Compute/virtualMachines/vm1") + "],'nextLink':'" + url + "/subscriptions/s1/resources?api-version=2021-04-01&$skiptoken=2'}");
		write("subscriptions/s1/resources?api-version=2021-04-01&$skiptoken=2", "{'value':[" + resource("rg3", "Microsoft.Storage/storageAccounts/acct3") + "]}");
		write(ACCOUNTS + "?api-version=2019-06-01", "{'value':[{'id':'a1','name':'acct1','location':'westeurope','kind':'StorageV2',"
				+ "'sku':{'name':'Standard_RAGRS','tier':'Standard'},'properties':{'provisioningState':'Succeeded',"
				+ "'creationTime':'2021-03-04T05:06:07.1234567Z','statusOfPrimary':'available','statusOfSecondary':'unavailable'}}]}");
		write(ACCOUNTS.replace("rg1", "rg3") + "?api-version=2019-06-01", "{'value':[{'id':'a3','name':'acct3','properties':{'provisioningState':'Updating'}}]}");
		write(ACCOUNTS + "/acct1/fileServices/default/shares", "{'value':[{'id':'f1','name':'docs'},{'id':'f2','name':'logs'}]}");
		write(ACCOUNTS + "/acct1/blobServices/default/containers", "{'value':[{'id':'c1','name':'images'}]}");
		write(ACCOUNTS + "/acct1/providers/microsoft.insights/metrics", metrics("Transactions total 120", "Ingress total 5242880",
				"Egress total 1048576", "SuccessServerLatency average 250", "SuccessE2ELatency average 500", "Availability average 100",
				"UsedCapacity total 10485760"));
		write(ACCOUNTS + "/acct1/blobServices/default/providers/microsoft.insights/metrics", metrics("Transactions total 30",
				"Ingress total 2097152", "SuccessServerLatency average 100", "SuccessE2ELatency average 200", "Availability average 100",
				"BlobCapacity total 3145728", "BlobCount total 42", "ContainerCount total 1", "IndexCapacity average 1048576"));
		write("rest/api/web/Logon", "<LogonResponse xmlns='http://www.ibm.com/xmlns/systems/power/firmware/web/mc/2012_10/' schemaVersion='V1_1_0'>"
				+ "<Metadata><Atom/></Metadata><X-API-Session kxe='false' kb='ROR'>s1</X-API-Session></LogonResponse>");
		write("rest/api/uom/VirtualIOServer", feed("<link rel='SELF' href='" + url + "/rest/api/uom/ManagedSystem/m1/VirtualIOServer/v1'/>"
				+ "<content type='application/vnd.ibm.powervm.uom+xml; type=VirtualIOServer'><VirtualIOServer:VirtualIOServer "
				+ "xmlns:VirtualIOServer='http://www.ibm.com/xmlns/systems/power/firmware/uom/mc/2012_10/'><PartitionName>vios1</PartitionName>"
				+ "</VirtualIOServer:VirtualIOServer></content>"));
		write("rest/api/uom/ManagedSystem/m1/VirtualIOServer/v1/VolumeGroup", feed(volumeGroup("rootvg", 500, 125), volumeGroup("datavg", 1000, 1000)));
	}

	@AfterAll
	static void stop() {
		stub.stop(0);
	}

	static void write(String path, String text) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text.replace('\'', '"'));
	}

	static String resource(String group, String typeAndName) {
		String type = typeAndName.substring(0, typeAndName.lastIndexOf('/'));
		return "{'id':'/subscriptions/s1/resourceGroups/" + group + "/providers/" + typeAndName + "','type':'" + type + "'}";
	}

	/** "name aggregation value" each: a series of two points, of which the last counts. */
	static String metrics(String... series) {
		StringBuilder s = new StringBuilder("{'value':[");
		for (String one : series) {
			String[] f = one.split(" ");
			s.append(s.length() > 11 ? "," : "").append("{'name':{'value':'" + f[0] + "'},'data':[{'" + f[1] + "':7},{'" + f[1] + "':" + f[2] + "}]}");
		}
		return s.append("]}").toString();
	}

	/** An Atom feed of the HMC, one entry for each text. */
	static String feed(String... entries) {
		return "<feed xmlns='http://www.w3.org/2005/Atom'><entry>" + String.join("</entry><entry>", entries) + "</entry></feed>";
	}

	static String volumeGroup(String name, int capacity, int available) {
		return "<content type='application/vnd.ibm.powervm.uom+xml; type=VolumeGroup'><VolumeGroup:VolumeGroup "
				+ "xmlns:VolumeGroup='http://www.ibm.com/xmlns/systems/power/firmware/uom/mc/2012_10/'><AvailableSize kb='UOR'>" + available
				+ "</AvailableSize><GroupCapacity kb='CUR'>" + capacity + "</GroupCapacity><GroupName kb='CUR'>" + name + "</GroupName>"
				+ "</VolumeGroup:VolumeGroup></content>";
	}

	/** The manager's VMs (API 4) with one NIC each: name, then tx and rx totals and tx and rx error totals. */
	static String vms(String vm, String nic, long tx, long rx, long txErrors, long rxErrors) {
		return "{'vm':[{'name':'" + vm + "','nics':{'nic':[{'name':'" + nic + "','statistics':{'statistic':[" + statistic("data.total.tx", tx) + ","
				+ statistic("data.total.rx", rx) + "," + statistic("errors.total.tx", txErrors) + "," + statistic("errors.total.rx", rxErrors)
				+ "," + statistic("data.current.rx", 9) + "]}}]}}]}";
	}

	static String statistic(String name, long value) {
		return "{'name':'" + name + "','values':{'value':[{'datum':" + value + "}]}}";
	}

	static List<String> azure(String... more) throws Exception {
		String[] args = {"-host", "azure", "-tenantid", "tenant1", "-clientid", "app1", "-clientsecret", "pw", "-loginurl", url, "-managementurl", url};
		String[] all = Arrays.copyOf(args, args.length + more.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		return AgentRun.run("AzrStorageTest", 1, all);
	}

	@Test
	void azureStorageAccounts() throws Exception {
		String[] expected = new String[50];
		Arrays.fill(expected, "0.0");
		// state Succeeded, primary available, secondary unavailable, used MB, transactions, in/out MB, latencies in s, availability
		String[] account = {"1.0", "1.0", "0.0", "10.0", "120.0", "5.0", "1.0", "0.25", "0.5", "100.0", "2.0", "1.0"};
		System.arraycopy(account, 0, expected, 0, account.length);
		// blob count and index MB, then the blob service's transactions, in/out MB, latencies and availability; blob MB
		String[] blob = {"42.0", "1.0", "30.0", "2.0", "0.0", "0.1", "0.2", "100.0"};
		System.arraycopy(blob, 0, expected, 24, blob.length);
		expected[47] = "3.0";
		assertArrayEquals(expected, AgentRun.row(azure("-measurecount", "50"), "AzrStorageTest", "s1:rg1:acct1"));
	}

	@Test
	void azureAvailabilityBelowHundred() throws Exception {
		File metrics = new File(root, ACCOUNTS + "/acct1/providers/microsoft.insights/metrics");
		String saved = Files.readString(metrics.toPath());
		// the account's availability 99.5 %, not a flat 100
		Files.writeString(metrics.toPath(), saved.replace("{\"average\":100}", "{\"average\":99.5}"));
		try {
			assertEquals("99.5", AgentRun.row(azure(), "AzrStorageTest", "s1:rg1:acct1")[9]);
		} finally {
			Files.writeString(metrics.toPath(), saved);
		}
	}

	@Test
	void azureListingsPagesAndSignIn() throws Exception {
		// the account of the listing's second page; without the subscription in the descriptor, 10 measures
		List<String> lines = azure("-withoutsubscriptionid", "true");
		assertArrayEquals(new String[] {"2.0", "0.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0"},
				AgentRun.row(lines, "AzrStorageTest", "rg3:acct3"));
		assertEquals(10, AgentRun.row(lines, "AzrStorageTest", "rg1:acct1").length);
		// no token, no rows
		List<String> signedOut = AgentRun.run("AzrStorageTest", 1, "-host", "azure", "-tenantid", "other", "-clientid", "app1", "-clientsecret", "pw",
				"-loginurl", url, "-managementurl", url);
		assertEquals(List.of(), signedOut);
	}

	@Test
	void vmNetwork() throws Exception {
		write(VMS, vms("vm1", "nic1", 20 * (long) MB, 10 * (long) MB, 3, 1));
		long start = System.nanoTime();
		List<String> lines = AgentRun.run("RHEVVMNetTest", 2, () -> write(VMS, vms("vm1", "nic1", 30 * (long) MB, 30 * (long) MB, 7, 1)),
				"-host", "127.0.0.1", "-port", url.split(":")[2], "-ssl", "false", "-user", "admin@internal", "-password", "pw", "-period", "2");
		double seconds = (System.nanoTime() - start) / 1e9;
		String[] row = AgentRun.row(lines, "RHEVVMNetTest", "vm1:nic1");
		// MB/s over the 2 s or more between the runs: 10 MB sent, 20 MB received; 4 more send errors
		double tx = Double.parseDouble(row[0]);
		assertTrue(tx >= 10 / seconds && tx <= 10 / 2.0, row[0]);
		assertEquals(2 * tx, Double.parseDouble(row[1]), 1e-9);
		assertArrayEquals(new String[] {"4.0", "0.0"}, Arrays.copyOfRange(row, 2, 4));
	}

	@Test
	void vmNetworkRatesKeepTheLastTotalsAsTheirBase() throws Exception {
		RHEVVMNetTest test = new RHEVVMNetTest(new String[] {"-host", "127.0.0.1", "-port", url.split(":")[2], "-ssl", "false"});
		assertArrayEquals(new Object[] {-5.0, -5.0, -1.0, -1.0}, sample(test, -1, vms("vm2", "eth0", (long) MB, (long) MB, 5, 0)));
		// received stays: no rate; 10 MB sent in 10 s
		assertArrayEquals(new Object[] {1.0, -5.0, 3.0, 0.0}, sample(test, 10, vms("vm2", "eth0", 11 * (long) MB, (long) MB, 8, 0)));
		// 10 MB received since the first run; send errors went down (counter reset): -1
		assertArrayEquals(new Object[] {-5.0, 1.0, -1.0, 0.0}, sample(test, 10, vms("vm2", "eth0", 11 * (long) MB, 11 * (long) MB, 2, 0)));
	}

	@Test
	void vmNetworkRatesOfANicFirstSeenOnALaterRun() throws Exception {
		RHEVVMNetTest test = new RHEVVMNetTest(new String[] {"-host", "127.0.0.1", "-port", url.split(":")[2], "-ssl", "false"});
		assertArrayEquals(new Object[] {-5.0, -5.0, -1.0, -1.0}, sample(test, 10, vms("vm2", "eth0", (long) MB, (long) MB, 5, 0)));
		// 10 MB sent and received in the 10 s since it was first seen
		assertArrayEquals(new Object[] {1.0, 1.0, 0.0, 0.0}, sample(test, 10, vms("vm2", "eth0", 11 * (long) MB, 11 * (long) MB, 5, 0)));
	}

	static Object[] sample(RHEVVMNetTest test, double sinceLast, String doc) throws Exception {
		write(VMS, doc);
		test.initTest();
		test.timeSinceLastTest = sinceLast;
		test.computeMeasures(new Hashtable());
		test.updateAllResultSets();
		return test.getResults().get("vm2:eth0");
	}

	@Test
	void vmNetworkOfAnOlderManager() throws Exception {
		// API 3 answers XML, one document a path; the NIC's current tx and rx are reported as they are
		String a = "ovirt-engine/api/vms";
		write(a + "/index", "<vms><vm href='/" + a + "/v3' id='v3'><name>old1</name><cluster id='c1'/></vm></vms>");
		write(a + "/v3/nics/index", "<nics><nic id='n1'><name>eth0</name><network><name>ovirtmgmt</name></network></nic></nics>");
		write(a + "/v3/nics/n1/statistics", "<statistics><statistic id='s1'><name>data.current.tx</name><values type='DECIMAL'><value><datum>250</datum>"
				+ "</value></values></statistic><statistic id='s2'><name>data.current.rx</name><values type='DECIMAL'><value><datum>125</datum>"
				+ "</value></values></statistic></statistics>");
		List<String> lines = AgentRun.run("RHEVVMNetTest", 1, "-host", "127.0.0.1", "-port", url.split(":")[2], "-ssl", "false", "-apiversion", "3");
		assertArrayEquals(new String[] {"250.0", "125.0", "-1.0", "-1.0"}, AgentRun.row(lines, "RHEVVMNetTest", "old1:eth0"));
	}

	@Test
	void viosVolumeGroups() throws Exception {
		List<String> lines = AgentRun.run("VIOStorageTest", 1, "-host", "127.0.0.1", "-port", url.split(":")[2], "-ssl", "false", "-user", "hscroot",
				"-password", "pw");
		// capacity, available, used, used %, free %
		assertArrayEquals(new String[] {"500.0", "125.0", "375.0", "75.0", "25.0"}, AgentRun.row(lines, "VIOStorageTest", "rootvg"));
		assertArrayEquals(new String[] {"1000.0", "1000.0", "0.0", "0.0", "100.0"}, AgentRun.row(lines, "VIOStorageTest", "datavg"));
	}

	@Test
	void storageVolumePerformance() throws Exception {
		write("lh/volumes", "vol1 100 50 150 1 2 0 10 20 30 40 5 60\nvol2 1 1 1 1 1 1 1 1 1 1 1 1\n");
		long start = System.nanoTime();
		List<String> lines = AgentRun.run("LHVolumePerfTest", 2, () -> write("lh/volumes", "vol1 160 70 230 3 2 1 30 20 30 44 8 60\nvol2 1 1 1 1 1 1 1 1 1 1 n/a 1\n"),
				"-host", "lh1", "-url", url + "/lh/volumes", "-period", "2");
		double seconds = (System.nanoTime() - start) / 1e9;
		assertTrue(lines.contains("RESULT LHVolumePerfTest | vol1 | -5.0 | -5.0 | -5.0 | -5.0 | -5.0 | -5.0 | -5.0 | -5.0 | -5.0 | -5.0 | -5.0 | -5.0"),
				lines.toString());
		String[] row = AgentRun.row(lines, "LHVolumePerfTest", "vol1");
		// reads, writes, transfers; segment counts; segment block reads a second (20 over 2 s or more); ... disc writes, pending
		assertArrayEquals(new String[] {"60.0", "20.0", "80.0", "2.0", "0.0", "1.0"}, Arrays.copyOfRange(row, 0, 6));
		double perSecond = Double.parseDouble(row[6]);
		assertTrue(perSecond >= 20 / seconds && perSecond <= 10, row[6]);
		assertArrayEquals(new String[] {"0.0", "0.0", "4.0", "3.0", "0.0"}, Arrays.copyOfRange(row, 7, 12));
		// a counter that is not a number gives no value
		assertEquals("-5.0", AgentRun.row(lines, "LHVolumePerfTest", "vol2")[10]);
	}

	@Test
	void noRowsWhenTheHostDoesNotAnswer() throws Exception {
		int closed;
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		assertEquals(List.of(), AgentRun.run("VIOStorageTest", 1, "-host", "127.0.0.1", "-port", "" + closed, "-ssl", "false"));
		assertEquals(List.of(), AgentRun.run("RHEVVMNetTest", 1, "-host", "127.0.0.1", "-port", "" + closed, "-ssl", "false"));
		assertEquals(List.of(), AgentRun.run("LHVolumePerfTest", 1, "-host", "lh2"));
	}
}
