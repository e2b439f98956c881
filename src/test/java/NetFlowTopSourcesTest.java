import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** TopSourceTest on the flow records the flow-collector stand-in reads from the file the test writes. */
public class NetFlowTopSourcesTest {
	static final String FLOWS = String.join("\n", "if 1 eth0", "if 2 eth1",
			"flow 1 2 10.0.0.5 10.0.1.9 TCP 80 10 15000", "flow 1 2 10.0.0.5 10.0.1.9 TCP 80 5 5000",
			"flow 1 2 10.0.0.5 10.0.1.7 UDP 53 2 300", "flow 1 2 10.0.0.6 10.0.1.9 TCP 443 4 4000",
			"flow 1 2 10.0.0.7 10.0.1.9 TCP 22 1 700", "flow 2 3 10.0.1.9 10.0.0.5 TCP 80 8 9000", "");

	@AfterEach
	void noInfo() {
		System.clearProperty("eg.dd.info");
	}

	@Test
	void topSourcesPerInterfaceWithTheirFlows() throws Exception {
		StubData.write("netflow", "router1", FLOWS);
		System.setProperty("eg.dd.info", "eth0!10.0.0.5");
		List<String> out = AgentRun.run("TopSourceTest", 1, "-host", "router1", "-topn", "2");
		assertArrayEquals(new String[] {"20.3"}, AgentRun.row(out, "TopSourceTest", "eth0!10.0.0.5"));
		assertArrayEquals(new String[] {"4.0"}, AgentRun.row(out, "TopSourceTest", "eth0!10.0.0.6"));
		assertArrayEquals(new String[] {"0.7"}, AgentRun.row(out, "TopSourceTest", "eth0!Others"));
		// eth1 carried the eth0 flows out and one flow in; interface 3 has no name
		assertArrayEquals(new String[] {"9.0"}, AgentRun.row(out, "TopSourceTest", "eth1!10.0.1.9"));
		assertArrayEquals(new String[] {"4.7"}, AgentRun.row(out, "TopSourceTest", "eth1!Others"));
		assertArrayEquals(new String[] {"9.0"}, AgentRun.row(out, "TopSourceTest", "ifIndex:3!10.0.1.9"));
		assertEquals(List.of("10.0.0.5#~#10.0.1.9#~#TCP#~#80#~#20.0#~#0.0#~#15#~#0", "10.0.0.5#~#10.0.1.7#~#UDP#~#53#~#0.3#~#0.0#~#2#~#0"),
				AgentRun.ddRows(out, "TopSourceTest", "bytes"));
	}

	@Test
	void hostNamesAndIndexedInterfaces() throws Exception {
		StubData.write("netflow", "router2", "flow 4 5 127.0.0.1 127.0.0.1 TCP 8080 3 2500\n");
		System.setProperty("eg.dd.info", "ifIndex:4!localhost");
		List<String> out = AgentRun.run("TopSourceTest", 1, "-host", "router2", "-showhostnames", "true");
		assertArrayEquals(new String[] {"2.5"}, AgentRun.row(out, "TopSourceTest", "ifIndex:4!localhost"));
		assertEquals(List.of("localhost#~#localhost#~#TCP#~#8080#~#2.5#~#0.0#~#3#~#0"), AgentRun.ddRows(out, "TopSourceTest", "bytes"));
	}

	@Test
	void noFlowRecordsGiveNoRows() throws Exception {
		List<String> out = AgentRun.run("TopSourceTest", 1, "-host", "router3");
		assertTrue(out.stream().noneMatch(l -> l.startsWith("RESULT")), out.toString());
	}
}
