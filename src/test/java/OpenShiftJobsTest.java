import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** The OpenShift cluster jobs, run from the start against the REST stand-in as the API server. */
class OpenShiftJobsTest {
	@TempDir
	static File root;
	static HttpServer api;
	static String port;

	@BeforeAll
	static void cluster() throws Exception {
		write("apis/config.openshift.io/v1/clusteroperators", "{\"items\": ["
				+ "{\"metadata\": {\"name\": \"authentication\"}, \"status\": {\"conditions\": [{\"type\": \"Degraded\", \"status\": \"False\"},"
				+ " {\"type\": \"Progressing\", \"status\": \"False\"}, {\"type\": \"Available\", \"status\": \"True\"}, {\"type\": \"Upgradeable\", \"status\": \"True\"}]}},"
				+ "{\"metadata\": {\"name\": \"dns\"}, \"status\": {\"conditions\": [{\"type\": \"Degraded\", \"status\": \"True\", \"reason\": \"DNSDown\"},"
				+ " {\"type\": \"Available\", \"status\": \"False\"}, {\"type\": \"Disabled\", \"status\": \"False\"}]}}]}");
		write("api/v1/componentstatuses", "{\"items\": ["
				+ "{\"metadata\": {\"name\": \"scheduler\"}, \"conditions\": [{\"type\": \"Healthy\", \"status\": \"True\", \"message\": \"ok\"}]},"
				+ "{\"metadata\": {\"name\": \"controller-manager\"}, \"conditions\": [{\"type\": \"Healthy\", \"status\": \"False\", \"message\": \"refused\"}]},"
				+ "{\"metadata\": {\"name\": \"etcd-0\"}, \"conditions\": [{\"type\": \"Healthy\", \"status\": \"Unknown\"}]}]}");
		api = RestStub.start(0, root);
		port = String.valueOf(api.getAddress().getPort());
	}

	@AfterAll
	static void free() {
		api.stop(0);
	}

	static void write(String path, String text) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	@Test
	void clusterOperators() throws Exception {
		List<String> lines = AgentRun.run("OPShiftClOprTest", 1, "-host", "127.0.0.1", "-port", port, "-ssl", "false");
		// degraded, progressing, available, upgradeable, disabled: 1 true, 0 false, -5 not told
		assertArrayEquals(new String[] {"0.0", "0.0", "1.0", "1.0", "-5.0"}, AgentRun.row(lines, "OPShiftClOprTest", "authentication"));
		assertArrayEquals(new String[] {"1.0", "-5.0", "0.0", "-5.0", "0.0"}, AgentRun.row(lines, "OPShiftClOprTest", "dns"));
	}

	@Test
	void componentStatuses() throws Exception {
		List<String> lines = AgentRun.run("OPShiftCompntTest", 1, "-host", "127.0.0.1", "-port", port, "-ssl", "false");
		assertArrayEquals(new String[] {"1.0"}, AgentRun.row(lines, "OPShiftCompntTest", "scheduler"));
		assertArrayEquals(new String[] {"0.0"}, AgentRun.row(lines, "OPShiftCompntTest", "controller-manager"));
		assertArrayEquals(new String[] {"2.0"}, AgentRun.row(lines, "OPShiftCompntTest", "etcd-0"));
	}

	@Test
	void noRowsWhenTheApiServerDoesNotAnswer() throws Exception {
		api.createContext("/apis/config.openshift.io/v1/clusteroperators", e -> {
			e.sendResponseHeaders(403, -1);
			e.close();
		});
		try {
			assertEquals(List.of(), AgentRun.run("OPShiftClOprTest", 1, "-host", "127.0.0.1", "-port", port, "-ssl", "false"));
		} finally {
			api.removeContext("/apis/config.openshift.io/v1/clusteroperators");
		}
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		assertEquals(List.of(), AgentRun.run("OPShiftCompntTest", 1, "-host", "127.0.0.1", "-port", String.valueOf(closed), "-ssl", "false"));
	}
}
