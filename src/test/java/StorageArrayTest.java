import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** The storage-array tests (Unity*) run from the start against the REST stand-in. */
public class StorageArrayTest {
	static final long GB = 1L << 30;
	static File root;
	static HttpServer stub;

	@BeforeAll
	static void start() throws Exception {
		root = Files.createTempDirectory("array").toFile();
		stub = RestStub.start(0, root);
	}

	@AfterAll
	static void stop() {
		stub.stop(0);
	}

	/** Writes the collection of a type: one entry per content (in a job, contents are split at |), quotes written as '. */
	static void doc(String type, String... contents) throws Exception {
		File f = new File(root, "api/types/" + type + "/instances");
		f.getParentFile().mkdirs();
		StringBuilder s = new StringBuilder("{'entryCount':" + contents.length + ",'entries':[");
		for (int i = 0; i < contents.length; i++) s.append(i > 0 ? "," : "").append("{'content':{").append(contents[i]).append("}}");
		Files.writeString(f.toPath(), s.append("]}").toString().replace('\'', '"'));
	}

	static List<String> run(String test, int runs, String port, String password, String period) throws Exception {
		return AgentRun.run(test, runs, "-host", "127.0.0.1", "-webPort", port, "-ssl", "false", "-user", "admin", "-password", password, "-period", period);
	}

	static List<String> run(String test) throws Exception {
		return run(test, 1, "" + stub.getAddress().getPort(), "pw", "300");
	}

	static String health(int value, String why) {
		return "'health':{'value':" + value + (why == null ? "" : ",'descriptions':['" + why + "']") + "}";
	}

	static Arguments a(String kind, String type, String content, String descriptor, String values, String measure, String... dd) {
		return Arguments.of(kind, type, content, descriptor, values, measure, dd);
	}

	static Stream<Arguments> jobs() {
		String part = ",'needsReplacement':false";
		String recent = Instant.now().minusSeconds(10).toString();
		return Stream.of(
				a("Battery", "battery", "'name':'SPA Battery','health':{'value':20,'descriptions':['Failed'],'resolutions':['Replace it']},'needsReplacement':true",
						"SPA Battery", "20.0 1.0", "Health", "SPA Battery#~#20#~#Failed#~#Replace it"),
				a("Fan", "fan", "'name':'Fan 1'," + health(5, null) + part, "Fan 1", "5.0 0.0", "Health"),
				a("Power", "powerSupply", "'name':'PSU A'," + health(10, "AC lost") + part, "PSU A", "10.0 0.0", "Health", "PSU A#~#10#~#AC lost#~#-"),
				a("SSD", "ssd", "'name':'SPA SSD'," + health(5, null) + part, "SPA SSD", "5.0 0.0", "Health"),
				a("SAS", "sasPort", "'name':'SAS 0'," + health(25, "Faulted") + ",'needsReplacement':true", "SAS 0", "25.0 1.0", "Health", "SAS 0#~#25#~#Faulted#~#-"),
				a("Memory", "memoryModule", "'name':'DIMM 0'," + health(5, null) + part + ",'isInserted':true", "DIMM 0", "5.0 0.0 1.0", "Health"),
				a("SP", "storageProcessor", "'name':'SP A'," + health(7, "Rescue") + part + ",'isRescueMode':true", "SP A", "7.0 0.0 1.0", "Health", "SP A#~#7#~#Rescue#~#-"),
				a("Disk", "disk", "'name':'Disk 0'," + health(5, null) + part + ",'isInUse':true,'size':" + 600 * GB, "Disk 0", "5.0 0.0 1.0 600.0", "Health"),
				a("Enet", "ethernetPort", "'name':'eth2'," + health(5, null) + part + ",'isLinkUp':false,'mtu':9000", "eth2", "5.0 0.0 0.0 0.0 9000.0", "Health"),
				a("Fibre", "fcPort", "'name':'FC 0'," + health(5, null) + part + ",'currentSpeed':16", "FC 0", "5.0 0.0 16.0", "Health"),
				a("DPE", "dpe", "'name':'DPE'," + health(5, null) + part + ",'currentPower':410,'avgPower':400,'currentTemperature':28,'maxTemperature':35",
						"DPE", "5.0 0.0 410.0 400.0 28.0 35.0", "Health"),
				a("Cache", "fastCache", "'id':'fastCache_1'," + health(5, null) + ",'sizeTotal':" + 200 * GB + ",'sizeFree':" + 50 * GB + ",'numberOfDisks':2",
						"fastCache_1", "5.0 200.0 50.0 75.0 2.0", "Health"),
				a("CIFS", "cifsShare", "'name':'eng','filesystem':{" + health(5, null) + ",'sizeTotal':" + 100 * GB + ",'sizeUsed':" + 25 * GB + "}",
						"eng", "5.0 100.0 25.0 25.0", "Status"),
				a("NFS", "nfsShare", "'name':'/ex','filesystem':{" + health(15, "Full") + ",'sizeTotal':" + 10 * GB + ",'sizeUsed':" + 19 * GB / 2 + "}",
						"/ex", "15.0 10.0 9.5 95.0", "Status", "/ex#~#15#~#Full#~#-"),
				a("DiskConf", "diskGroup", "'name':'SAS 10K','totalDisks':12,'unconfiguredDisks':2,'advertisedSize':" + 600 * GB,
						"SAS 10K", "12.0 2.0 10.0 600.0", "Unconfigured_disks", "SAS 10K#~#2 of 12 disks unconfigured"),
				a("Host", "host", "'name':'esx1'," + health(5, null) + ",'hostLUNs':[{'id':'a'},{'id':'b'},{'id':'c'}],'fcHostInitiators':[{'id':'x'}],'iscsiHostInitiators':[{'id':'y'}]",
						"esx1", "5.0 3.0 2.0", "Health"),
				a("Initi", "hostInitiator", "'initiatorId':'iqn.esx1'," + health(5, null) + ",'paths':[{'isLoggedIn':true},{'isLoggedIn':false},{'isLoggedIn':true}]",
						"iqn.esx1", "5.0 3.0 2.0 1.0", "Health"),
				a("LUN", "lun", "'name':'lun1'," + health(5, null) + ",'currentNode':1,'defaultNode':0", "lun1", "5.0 1.0 0.0", "Health"),
				a("LUNCap", "lun", "'name':'lun1','sizeTotal':" + 100 * GB + ",'sizeAllocated':" + 40 * GB, "lun1", "100.0 40.0 60.0 40.0", null),
				a("StrPools", "pool", "'name':'Pool 1'," + health(5, null) + ",'sizeTotal':" + 1000 * GB + ",'sizeUsed':" + 250 * GB + ",'sizeFree':" + 750 * GB
						+ ",'sizeSubscribed':" + 1500 * GB, "Pool 1", "5.0 1000.0 250.0 750.0 25.0 150.0", "Health"),
				a("SysCapa", "systemCapacity", "'sizeTotal':" + 2000 * GB + ",'sizeUsed':" + 500 * GB + ",'sizeFree':" + 1500 * GB + ",'sizeSubscribed':" + 1000 * GB,
						"-", "2000.0 500.0 1500.0 25.0 50.0", null),
				a("VM", "vm", "'name':'web01','state':1,'vmDisks':[{'id':'d1'},{'id':'d2'}],'guestAddresses':['192.0.2.5']", "web01", "1.0 2.0 1.0", null),
				a("iSCSI", "iscsiPortal", "'ipAddress':'192.0.2.10','ethernetPort':{" + health(20, "Link down") + ",'isLinkUp':false}",
						"192.0.2.10", "20.0 0.0", "Port_health", "192.0.2.10#~#20#~#Link down#~#-"),
				a("EvtLogs", "event", "'creationTime':'" + recent + "','severity':3,'message':'Pool full'", "Error", "1.0", "New_events", "Error#~#" + recent + "#~#Pool full"),
				a("IO", "metricValue", "'path':'sp.*.storage.summary.readsRate','timestamp':'2024-05-01T10:01:00.000Z','values':{'spa':100.5}|"
						+ "'path':'sp.*.storage.summary.readsRate','timestamp':'2024-05-01T10:00:00.000Z','values':{'spa':999}|"
						+ "'path':'sp.*.storage.summary.writesRate','timestamp':'2024-05-01T10:01:00.000Z','values':{'spa':50}|"
						+ "'path':'sp.*.storage.summary.readBytesRate','timestamp':'2024-05-01T10:01:00.000Z','values':{'spa':2048000}|"
						+ "'path':'sp.*.storage.summary.writeBytesRate','timestamp':'2024-05-01T10:01:00.000Z','values':{'spa':1024}|"
						+ "'path':'sp.*.storage.lun.*.readsRate','timestamp':'2024-05-01T10:01:00.000Z','values':{'spa':{'sv_1':40}}|"
						+ "'path':'sp.*.storage.lun.*.writesRate','timestamp':'2024-05-01T10:01:00.000Z','values':{'spa':{'sv_1':10}}",
						"spa", "100.5 50.0 150.5 2000.0 1.0", "IOPS", "spa#~#sv_1#~#40.00#~#10.00#~#50.00"));
	}

	@ParameterizedTest(name = "{0}")
	@MethodSource("jobs")
	void job(String kind, String type, String content, String descriptor, String values, String measure, String[] dd) throws Exception {
		doc(type, content.split("\\|"));
		String test = "Unity" + kind + "Test";
		List<String> lines = run(test);
		assertEquals(Arrays.asList(values.split(" ")), Arrays.asList(AgentRun.row(lines, test, descriptor)), lines.toString());
		if (measure != null) assertEquals(Arrays.asList(dd), AgentRun.ddRows(lines, test, measure), lines.toString());
	}

	/** A failed request (a document the array lacks, credentials it refuses) is an error with no rows. */
	@Test
	void failedRequests() throws Exception {
		new File(root, "api/types/vm/instances").delete();
		List<String> lines = run("UnityVMTest");
		assertTrue(lines.get(0).startsWith("ERROR UnityVMTest | HTTP 404"), lines.toString());
		assertEquals(1, lines.size());

		HttpServer array = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		array.createContext("/", x -> {
			boolean ok = ("Basic " + java.util.Base64.getEncoder().encodeToString("admin:right".getBytes())).equals(x.getRequestHeaders().getFirst("Authorization"))
					&& "true".equals(x.getRequestHeaders().getFirst("X-EMC-REST-CLIENT"));
			byte[] body = "{\"entries\":[{\"content\":{\"sizeTotal\":1,\"sizeUsed\":1,\"sizeFree\":0,\"sizeSubscribed\":1}}]}".getBytes();
			x.sendResponseHeaders(ok ? 200 : 401, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		array.start();
		try {
			String port = "" + array.getAddress().getPort();
			lines = run("UnitySysCapaTest", 1, port, "wrong", "300");
			assertTrue(lines.get(0).startsWith("ERROR UnitySysCapaTest | HTTP 401"), lines.toString());
			assertEquals(1, lines.size());
			assertNotNull(AgentRun.row(run("UnitySysCapaTest", 1, port, "right", "300"), "UnitySysCapaTest", "-"));
		} finally {
			array.stop(0);
		}
	}

	/** With eg.dd.info, the detail rows are those of the descriptor asked for alone. */
	@Test
	void detailRowsOfTheDescriptorAskedFor() throws Exception {
		doc("powerSupply", "'name':'PSU A'," + health(10, "AC lost") + ",'needsReplacement':false",
				"'name':'PSU B'," + health(20, "Failed") + ",'needsReplacement':true");
		System.setProperty("eg.dd.info", "PSU B");
		List<String> lines;
		try {
			lines = run("UnityPowerTest");
		} finally {
			System.clearProperty("eg.dd.info");
		}
		assertEquals(List.of("PSU B#~#20#~#Failed#~#-"), AgentRun.ddRows(lines, "UnityPowerTest", "Health"));
	}

	/** An object lacking a field its row needs is left out; parts in good order get no detail row. */
	@Test
	void rowsNeedTheirFields() throws Exception {
		doc("fan", "'name':'Fan 1'," + health(5, null), "'name':'Fan 2'," + health(5, null) + ",'needsReplacement':false", "'name':'Fan 3','needsReplacement':false");
		List<String> lines = run("UnityFanTest");
		assertNull(AgentRun.row(lines, "UnityFanTest", "Fan 1"));
		assertNull(AgentRun.row(lines, "UnityFanTest", "Fan 3"));
		assertNotNull(AgentRun.row(lines, "UnityFanTest", "Fan 2"));
		assertEquals(List.of(), AgentRun.ddRows(lines, "UnityFanTest", "Health"));
	}

	/**
	 * Each event counts once: older than the test period, or not after the newest event the last
	 * run saw (by the array's clock, here ahead of the agent's), it is not new.
	 */
	@Test
	void eventsCountOnce() throws Exception {
		doc("event", "'creationTime':'" + Instant.now().plusSeconds(30) + "','severity':2,'message':'SP down'",
				"'creationTime':'" + Instant.now().minusSeconds(3600) + "','severity':2,'message':'old'");
		List<String> lines = run("UnityEvtLogsTest", 2, "" + stub.getAddress().getPort(), "pw", "2");
		String first = lines.get(0), second = lines.get(lines.size() - 4);
		assertEquals("RESULT UnityEvtLogsTest | Critical | 1.0", first);
		assertEquals("RESULT UnityEvtLogsTest | Critical | 0.0", second);
	}
}
