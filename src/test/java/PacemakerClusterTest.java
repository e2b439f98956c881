import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Pacemaker cluster tests, on what the crm_mon and pcs stand-ins print (pcs 0.9 layout). */
public class PacemakerClusterTest {
	static final String STATUS = String.join("\n", "Cluster name: webcluster", "Stack: corosync",
			"Current DC: node1 (version 1.1.23-1.el7) - partition with quorum", "3 nodes configured", "4 resources configured", "",
			"Online: [ node1 node2 ]", "OFFLINE: [ node3 ]", "", "Full list of resources:", "", " Resource Group: webgroup",
			"     VirtualIP (ocf::heartbeat:IPaddr2): Started node1", "     WebSite (ocf::heartbeat:apache): Started node1",
			"     Backup (ocf::heartbeat:Dummy): Stopped", "", "Failed Resource Actions:",
			"* Backup_start_0 on node2 'unknown error' (1): call=12, status=complete,",
			"    last-rc-change='Wed Jan  1 10:00:00 2020', queued=0ms, exec=30ms", "", "Daemon Status:",
			"  corosync: active/enabled", "  pacemaker: active/enabled", "  pcsd: inactive/disabled", "");
	static final String NODES = String.join("\n", "Pacemaker Nodes:", " Online: node1 node2", " Standby:", " Maintenance:",
			" Offline: node3", "Pacemaker Remote Nodes:", " Online:", " Standby:", " Maintenance:", " Offline:", "");
	static final String RESOURCES = String.join("\n", " Resource Group: webgroup",
			"     VirtualIP (ocf::heartbeat:IPaddr2): Started node1", "     WebSite (ocf::heartbeat:apache): Started node1",
			"     Backup (ocf::heartbeat:Dummy): Stopped", "");

	@BeforeEach
	void cluster() throws Exception {
		StubData.write("crm_mon", "-s", "CLUSTER WARN: offline node: node3\n");
		StubData.write("pcs", "status", STATUS);
		StubData.write("pcs", "status nodes", NODES);
		StubData.write("pcs", "resource group list", "webgroup: VirtualIP WebSite Backup\n");
		StubData.write("pcs", "status resources", RESOURCES);
	}

	@AfterEach
	void noInfo() {
		System.clearProperty("eg.dd.info");
	}

	@Test
	void overviewCountsNodesGroupsAndResourcesWithDetails() throws Exception {
		System.setProperty("eg.dd.info", "webcluster");
		List<String> out = AgentRun.run("LCOverViewTest", 1, "-host", "lc1");
		// WARN 75; 3 nodes: 2 online, 0 standby, 0 maintenance, 1 offline; no remote nodes; 1 group; 4 configured
		assertArrayEquals(new String[] {"75.0", "3.0", "2.0", "0.0", "0.0", "1.0", "0.0", "0.0", "0.0", "0.0", "1.0", "4.0"},
				AgentRun.row(out, "LCOverViewTest", "webcluster"));
		assertEquals(List.of("node3#~#-"), AgentRun.ddRows(out, "LCOverViewTest", "Noof_offline_nodes"));
		assertEquals(List.of("webgroup#~#VirtualIP, WebSite, Backup"), AgentRun.ddRows(out, "LCOverViewTest", "Noof_resources"));
		assertEquals(List.of("node1#~#VirtualIP", "node1#~#WebSite"), AgentRun.ddRows(out, "LCOverViewTest", "Noof_resources_start"));
		assertEquals(List.of("node2#~#* Backup_start_0 on node2 'unknown error' (1): call=12, status=complete,"
				+ "last-rc-change='Wed Jan  1 10:00:00 2020', queued=0ms, exec=30ms"), AgentRun.ddRows(out, "LCOverViewTest", "Noof_resources_fail"));
	}

	@Test
	void nodeStatusMarksTheOwnerWithDetails() throws Exception {
		// the detail of the owner change is looked up under the port arg: here the cluster's reporting name
		List<String> out = AgentRun.run("LCNodeStatusTest", 1, "-host", "lc2", "-port", "lc2");
		assertArrayEquals(new String[] {"100.0", "0.0", "1.0"}, AgentRun.row(out, "LCNodeStatusTest", "webcluster:node1"));
		assertArrayEquals(new String[] {"100.0", "0.0", "0.0"}, AgentRun.row(out, "LCNodeStatusTest", "webcluster:node2"));
		assertArrayEquals(new String[] {"0.0", "0.0", "0.0"}, AgentRun.row(out, "LCNodeStatusTest", "webcluster:node3"));
		assertEquals(List.of("node1"), AgentRun.ddRows(out, "LCNodeStatusTest", "Owner_node_changed"));
	}

	@Test
	void resourceStatusIsStartedOrStoppedWithDetails() throws Exception {
		System.setProperty("eg.dd.info", "webgroup:Backup");
		List<String> out = AgentRun.run("LCResourStatusTest", 1, "-host", "lc3");
		assertArrayEquals(new String[] {"100.0"}, AgentRun.row(out, "LCResourStatusTest", "webgroup:VirtualIP"));
		assertArrayEquals(new String[] {"100.0"}, AgentRun.row(out, "LCResourStatusTest", "webgroup:WebSite"));
		assertArrayEquals(new String[] {"0.0"}, AgentRun.row(out, "LCResourStatusTest", "webgroup:Backup"));
		assertEquals(List.of("webgroup#~#Backup#~#ocf#~#heartbeat#~#Dummy#~#"), AgentRun.ddRows(out, "LCResourStatusTest", "Resource_status"));
	}

	@Test
	void daemonsAreActiveAndEnabled() throws Exception {
		List<String> out = AgentRun.run("LCDaemonStatusTest", 1, "-host", "lc4");
		assertArrayEquals(new String[] {"100.0", "100.0"}, AgentRun.row(out, "LCDaemonStatusTest", "pacemaker"));
		assertArrayEquals(new String[] {"0.0", "0.0"}, AgentRun.row(out, "LCDaemonStatusTest", "pcsd"));
	}

	@Test
	void ownerChangeIsSeenOnTheNextRun() throws Exception {
		List<String> out = AgentRun.run("LCNodeStatusTest", 2, () -> StubData.write("pcs", "status", STATUS.replace("Current DC: node1", "Current DC: node2")),
				"-host", "lc5", "-period", "2");
		assertTrue(out.contains("RESULT LCNodeStatusTest | webcluster:node1 | 100.0 | 0.0 | 1.0"), out.toString());
		assertArrayEquals(new String[] {"100.0", "100.0", "0.0"}, AgentRun.row(out, "LCNodeStatusTest", "webcluster:node1"));
		assertArrayEquals(new String[] {"100.0", "100.0", "1.0"}, AgentRun.row(out, "LCNodeStatusTest", "webcluster:node2"));
	}

	@Test
	void noClusterAnsweringGivesNoRows() throws Exception {
		StubData.remove("crm_mon", "-s");
		List<String> out = AgentRun.run("LCOverViewTest", 1, "-host", "lc6");
		assertTrue(out.stream().noneMatch(l -> l.startsWith("RESULT")), out.toString());
	}

	@Test
	void onANodeThatIsNotTheOwnerOnlyTheStatusCounts() throws Exception {
		List<String> out = AgentRun.run("LCOverViewTest", 1, "-host", "lc7", "-Report_by_owner_node_only", "true");
		assertArrayEquals(new String[] {"75.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0"},
				AgentRun.row(out, "LCOverViewTest", "webcluster"));
	}
}
