import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The container host jobs (CorOS*), each run from the start in its own agent process, with
 * stubs/bin first on its PATH: the crictl stand-in prints the node below (containers web and db
 * running, job exited; pods web-pod and db-pod ready, old-pod not; three images), and the REST
 * stand-in answers as the cluster's API server.
 */
class ContainerHostJobsTest {
	static final String W = "a1".repeat(32), D = "b2".repeat(32), J = "c3".repeat(32);
	static final String P1 = "d4".repeat(32), P2 = "e5".repeat(32), P3 = "f6".repeat(32);
	static final String IA = "a".repeat(64), IB = "b".repeat(64), IC = "c".repeat(64);
	static final File SOCKET = new File("/var/run/containerd/containerd.sock");
	@TempDir
	static File data;
	static HttpServer api;
	static String apiSetting;
	static boolean madeDir, madeSocket;
	static int nproc;

	@BeforeAll
	static void node() throws Exception {
		String row = "%-67s%-74s%-16s%-10s%-8s%-10s%s\n";
		write("crictl/ps", String.format(row, "CONTAINER", "IMAGE", "CREATED", "STATE", "NAME", "ATTEMPT", "POD ID")
				+ String.format(row, W, "sha256:" + IA, "2 hours ago", "Running", "web", "0", P1)
				+ String.format(row, D, "sha256:" + IB, "10 days ago", "Running", "db", "0", P2)
				+ String.format(row, J, "sha256:" + IA, "3 weeks ago", "Exited", "job", "1", P1));
		row = "%-16s%-16s%-10s%-12s%-12s%s\n";
		write("crictl/pods", String.format(row, "POD ID", "CREATED", "STATE", "NAME", "NAMESPACE", "ATTEMPT")
				+ String.format(row, P1.substring(0, 13), "2 hours ago", "Ready", "web-pod", "shop", "0")
				+ String.format(row, P2.substring(0, 13), "10 days ago", "Ready", "db-pod", "shop", "0")
				+ String.format(row, P3.substring(0, 13), "5 weeks ago", "NotReady", "old-pod", "shop", "2"));
		row = "%-32s%-10s%-16s%s\n";
		write("crictl/images", String.format(row, "IMAGE", "TAG", "IMAGE ID", "SIZE")
				+ String.format(row, "docker.io/library/nginx", "latest", IA.substring(0, 13), "142MB")
				+ String.format(row, "localhost:5000/pg", "15", IB.substring(0, 13), "1.5GB")
				+ String.format(row, "docker.io/library/busybox", "latest", IC.substring(0, 13), "512kB"));
		row = "%-16s%-8s%-10s%-10s%s\n";
		write("crictl/stats", String.format(row, "CONTAINER", "CPU %", "MEM", "DISK", "INODES")
				+ String.format(row, W.substring(0, 13), "3.20", "25.5MB", "12kB", "30")
				+ String.format(row, D.substring(0, 13), "1.60", "1.2GB", "2MB", "120"));
		inspect(W, "web", 7200, "\"nginx\", \"-g\", \"daemon off;\"", 80, "\"io.kubernetes.cri-o.IP.0\": \"10.1.0.5\"", 0);
		inspect(D, "db", 864000, "\"postgres\"", 5432, "", 0);
		write("crictl/inspectp/" + P1, "{\"status\": {\"id\": \"" + P1 + "\", \"network\": {\"ip\": \"10.1.0.5\"}}}\n");
		write("crictl/inspectp/" + P2, "{\"status\": {\"id\": \"" + P2 + "\", \"network\": {\"ip\": \"10.1.0.7\"}}}\n");
		write("crictl/exec/" + D + "/hostname -i", "10.9.9.9\n");
		String ns = "k8s/api/v1/namespaces/shop/";
		write(ns + "pods/web-pod", "{\"metadata\": {\"labels\": {\"app\": \"web\"}}, \"status\": {\"podIP\": \"10.1.0.5\"}}");
		write(ns + "pods/db-pod", "{\"metadata\": {\"labels\": {\"app\": \"db\"}}, \"status\": {\"podIP\": \"10.1.0.7\"}}");
		write(ns + "services", "{\"items\": [{\"metadata\": {\"name\": \"web-svc\"}, \"spec\": {\"selector\": {\"app\": \"web\"}, \"ports\": [{\"port\": 80}]}},"
				+ " {\"metadata\": {\"name\": \"db-svc\"}, \"spec\": {\"selector\": {\"app\": \"db\"}, \"ports\": [{\"port\": 5432}]}}]}");
		api = RestStub.start(0, new File(data, "k8s"));
		apiSetting = "-Deg.k8s.api=http://127.0.0.1:" + api.getAddress().getPort();
		if (!SOCKET.exists()) {
			madeDir = SOCKET.getParentFile().mkdirs();
			madeSocket = SOCKET.createNewFile();
		}
		nproc = Integer.parseInt(command("nproc").get(0).trim());
	}

	@AfterAll
	static void free() {
		api.stop(0);
		if (madeSocket) SOCKET.delete();
		if (madeDir) SOCKET.getParentFile().delete();
	}

	/** A crictl inspect document of a running container of pod <name>-pod in namespace shop. */
	static void inspect(String id, String name, long upSeconds, String args, int port, String ipAnnotation, long pid) throws Exception {
		String started = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now().minusSeconds(upSeconds));
		write("crictl/inspect/" + id, "{\"status\": {\"id\": \"" + id + "\", \"metadata\": {\"name\": \"" + name + "\"}, \"startedAt\": \"" + started + "\",\n"
				+ " \"labels\": {\"io.kubernetes.pod.name\": \"" + name + "-pod\", \"io.kubernetes.pod.namespace\": \"shop\"},\n"
				+ " \"annotations\": {\"io.kubernetes.container.ports\": \"[{\\\"containerPort\\\":" + port + "}]\"}},\n"
				+ " \"info\": {" + (pid > 0 ? "\"pid\": " + pid + ", " : "") + "\"runtimeSpec\": {\"process\": {\"args\": [" + args + "]}, \"annotations\": {" + ipAnnotation + "}}}}\n");
	}

	static void write(String path, String text) throws Exception {
		File f = new File(data, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	static List<String> command(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		List<String> lines = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String l; (l = r.readLine()) != null;) lines.add(l);
		}
		p.waitFor();
		return lines;
	}

	/** The README's start: EgMainAgent in its own process, with stubs/bin first on the PATH. */
	static List<String> run(String install, int runs, String crictlData, String setting, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Deg.install.dir=" + install, "-Deg.runs=" + runs, "-Deg.uaid=agent-1", setting, "EgMainAgent"));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(new File(data, "stderr.log"));
		pb.environment().put("PATH", new File("stubs/bin").getAbsolutePath() + ":" + System.getenv("PATH"));
		pb.environment().put("CRICTL_DATA", crictlData);
		Process p = pb.start();
		List<String> lines = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String l; (l = r.readLine()) != null;) if (l.startsWith("RESULT ") || l.startsWith("DD ") || l.startsWith("ERROR ")) lines.add(l);
		}
		p.waitFor();
		return lines;
	}

	static List<String> run(int runs, String... args) throws Exception {
		return run(System.getProperty("eg.install.dir"), runs, new File(data, "crictl").getPath(), apiSetting, args);
	}

	static void assertRow(List<String> lines, String test, String descriptor, double... expected) {
		String[] row = AgentRun.row(lines, test, descriptor);
		assertEquals(expected.length, row == null ? -1 : row.length, test + " " + descriptor + " in " + lines);
		for (int i = 0; i < expected.length; i++) assertEquals(expected[i], Double.parseDouble(row[i]), Math.abs(expected[i]) * 0.001 + 0.02, test + " " + descriptor + " value " + i);
	}

	@Test
	void runtimeStatus() throws Exception {
		// a runtime whose command line names its socket: ps tells it runs when systemctl cannot
		Process runtime = new ProcessBuilder("sh", "-c", "sleep 30; :", "containerd", "--address", SOCKET.getPath()).start();
		try {
			List<String> lines = run(1, "CorOSStatusTest", "-host", "localhost");
			assertRow(lines, "CorOSStatusTest", "-", 1, 1, 1, new File("/var/run/crio/crio.sock").exists() ? 1 : 2);
		} finally {
			runtime.destroy();
		}
	}

	@Test
	void containerUptimeAndRestarts() throws Exception {
		// web was seen 3 hours ago up for far longer than its 2 hours now: it restarted
		File install = new File(data, "install");
		File state = new File(install, "agent/logs/ContUptime_localhost.log");
		state.getParentFile().mkdirs();
		long written = System.currentTimeMillis();
		Files.writeString(state.toPath(), "web=9999999.0#" + (written - 3 * 3600000L) + "\n");
		// web started 2 hours before now: by the run it has been up that long and the time since
		inspect(W, "web", 7200, "\"nginx\"", 80, "\"io.kubernetes.cri-o.IP.0\": \"10.1.0.5\"", 0);
		List<String> lines = run(install.getPath(), 2, new File(data, "crictl").getPath(), apiSetting, "CorOSConUptmeTest", "-host", "localhost", "-period", "1");
		long since = (System.currentTimeMillis() - written) / 1000 + 1;
		String[] web = AgentRun.row(lines, "CorOSConUptmeTest", "web");
		double up = Double.parseDouble(web[1]);
		assertTrue(up >= 7200 && up <= 7200 + since, "uptime " + up + " within " + since + " s of the run");
		assertArrayEquals(new double[] {1, up, up / 60}, Arrays.stream(web).mapToDouble(Double::parseDouble).toArray(), 1e-9);
		assertRow(lines, "CorOSConUptmeTest", "db", 0, -5, 14400);
		String[] dd = AgentRun.ddRows(lines, "CorOSConUptmeTest", "cont_reboot").get(0).split("#~#");
		assertEquals(60, Double.parseDouble(dd[2]), 0.5, "minutes down");
		assertEquals("No", dd[3]);
		assertTrue(Files.readString(state.toPath()).matches("(?s).*web=" + up + "#\\d+.*"), "state file keeps the new uptime");
		// the install tree as shipped keeps the history too
		File shipped = new File(System.getProperty("eg.install.dir"), "agent/logs/ContUptime_uptime1.log");
		run(2, "CorOSConUptmeTest", "-host", "localhost", "-reportingname", "uptime1", "-period", "1");
		assertTrue(shipped.delete(), "history written in the shipped install tree");
	}

	@Test
	void imagesUsedAndUnused() throws Exception {
		List<String> lines = run(1, "CorOSContImgTest", "-host", "localhost");
		// the image of a registry with a port (localhost:5000/pg) counts as used by db
		assertRow(lines, "CorOSContImgTest", "-", 3, 2, 1, 142 + 1536, 0.5);
		assertEquals(List.of("localhost:5000/pg:15#~#" + IB.substring(0, 13) + "#~#db#~#1536.0", "docker.io/library/nginx:latest#~#" + IA.substring(0, 13) + "#~#web,job#~#142.0"),
				AgentRun.ddRows(lines, "CorOSContImgTest", "image_container"));
		assertEquals(List.of("docker.io/library/busybox:latest#~#" + IC.substring(0, 13) + "#~#-#~#0.5"), AgentRun.ddRows(lines, "CorOSContImgTest", "image_not_container"));
	}

	@Test
	void containerCpuMemoryDisk() throws Exception {
		// web's process, busy on a CPU, under its shim; containerd's socket says to find it by inspect
		Process shim = new ProcessBuilder("sh", "-c", "sh -c 'while :; do :; done' & wait").start();
		try {
			long busy = 0;
			for (int i = 0; i < 50 && busy == 0; i++, Thread.sleep(100))
				busy = shim.children().findFirst().map(ProcessHandle::pid).orElse(0L);
			inspect(W, "web", 7200, "\"nginx\"", 80, "\"io.kubernetes.cri-o.IP.0\": \"10.1.0.5\"", busy);
			List<String> lines = run(1, "CorOSContPerfTest", "-host", "localhost");
			assertRow(lines, "CorOSContPerfTest", "web", 3.2 / nproc, 25.5, 12 / 1024.0, 30);
			assertRow(lines, "CorOSContPerfTest", "db", 1.6 / nproc, 1228.8, 2, 120);
			List<String> top = AgentRun.ddRows(lines, "CorOSContPerfTest", "CPU_Usage");
			assertTrue(top.size() > 0 && top.get(0).endsWith("#~#sh -c while :; do :; done#~#" + System.getProperty("user.name")), "top CPU process of web: " + top);
		} finally {
			shim.descendants().forEach(ProcessHandle::destroy);
			shim.destroy();
		}
	}

	@Test
	void containersByState() throws Exception {
		List<String> lines = run(2, "CorOSContinerStTest", "-host", "localhost", "-period", "1", "-time_limit_in_Weeks", "2");
		// total, running, stopped, added, removed, paused, stopped for 2+ weeks, running for 7+ days
		assertRow(lines, "CorOSContinerStTest", "-", 3, 2, 1, 0, 0, 0, 1, 1);
		List<String> running = AgentRun.ddRows(lines, "CorOSContinerStTest", "Running_Container");
		assertTrue(running.contains("web#~#10.1.0.5#~#" + W.substring(0, 12) + "#~#" + IA + "#~#2 hours ago#~#Running#~#web-pod#~#" + P1.substring(0, 12)
				+ "#~#80#~#Nginx#~#agent-1#~#shop#~#web-svc"), running.toString());
		// db's IP and service come from the cluster's API server
		assertTrue(running.contains("db#~#10.1.0.7#~#" + D.substring(0, 12) + "#~#" + IB + "#~#10 days ago#~#Running#~#db-pod#~#" + P2.substring(0, 12)
				+ "#~#5432#~#PostgreSQL#~#agent-1#~#shop#~#db-svc"), running.toString());
		assertTrue(AgentRun.ddRows(lines, "CorOSContinerStTest", "Longtime_Notstarted_Containers").get(0).startsWith("job#~#"));
		assertTrue(AgentRun.ddRows(lines, "CorOSContinerStTest", "Longrun_Container").get(0).startsWith("db#~#"));

		// an age in months counts in weeks: 3 months are about 13
		String ps = Files.readString(new File(data, "crictl/ps").toPath());
		write("crictl/ps", ps.replace("3 weeks ago ", "3 months ago"));
		try {
			lines = run(2, "CorOSContinerStTest", "-host", "localhost", "-period", "1", "-time_limit_in_Weeks", "12");
		} finally {
			write("crictl/ps", ps);
		}
		assertEquals(1, Double.parseDouble(AgentRun.row(lines, "CorOSContinerStTest", "-")[6]));
	}

	@Test
	void podTotals() throws Exception {
		List<String> lines = run(1, "CorOSPodPerfTest", "-host", "localhost");
		double cpus = nproc > 1 ? nproc : 1;
		assertRow(lines, "CorOSPodPerfTest", "web-pod", 2, 3.2 / cpus, 25.5, 12 / 1024.0, 30);
		assertRow(lines, "CorOSPodPerfTest", "db-pod", 1, 1.6 / cpus, 1228.8, 2, 120);
		assertEquals(List.of("shop~!~db~!~" + D.substring(0, 12) + "#~#" + 1.6 / cpus, "shop~!~web~!~" + W.substring(0, 12) + "#~#" + 3.2 / cpus),
				AgentRun.ddRows(lines, "CorOSPodPerfTest", "Pod_cpu"));
	}

	@Test
	void podReadiness() throws Exception {
		List<String> lines = run(1, "CorOSPodStatusTest", "-host", "localhost");
		assertRow(lines, "CorOSPodStatusTest", "-", 3, 2, 1);
		// the IPs come from crictl inspectp of the ready pods
		assertEquals(List.of("db-pod#~#shop#~#10.1.0.7#~#10 days ago", "web-pod#~#shop#~#10.1.0.5#~#2 hours ago"),
				AgentRun.ddRows(lines, "CorOSPodStatusTest", "Ready_pod").stream().sorted().toList());
		assertEquals(List.of("old-pod#~#shop#~#-#~#5 weeks ago"), AgentRun.ddRows(lines, "CorOSPodStatusTest", "NotReady_pod"));
	}

	@Test
	void withoutClusterApi() throws Exception {
		// no API server: db's IP comes from hostname -i inside it; transaction monitoring names web's server and service
		File install = new File(data, "btm");
		write("btm/agent/config/eg_btm_discovery.ini", "[BTM_CONTAINER_COMPONENTS]\n" + W.substring(0, 12) + "=Tomcat:8080\n"
				+ "[BTM_SERVICE_NAMES]\n" + W.substring(0, 12) + "=shop:web-pod:web-btm\n");
		List<String> lines = run(install.getPath(), 1, new File(data, "crictl").getPath(), "-Deg.btm.container.dd=true", "CorOSContinerStTest", "-host", "localhost");
		List<String> running = AgentRun.ddRows(lines, "CorOSContinerStTest", "Running_Container").stream().sorted().toList();
		String[] db = running.get(0).split("#~#"), web = running.get(1).split("#~#");
		// IP, port, server type, service
		assertEquals(List.of("10.9.9.9", "", "", "-"), List.of(db[1], db[8], db[9], db[12]));
		assertEquals(List.of("10.1.0.5", "8080", "Tomcat", "web-btm"), List.of(web[1], web[8], web[9], web[12]));
	}

	@Test
	void nothingIsReportedWhenCrictlFails() throws Exception {
		File empty = new File(data, "none");
		for (String test : new String[] {"CorOSContImgTest", "CorOSPodStatusTest", "CorOSContinerStTest"})
			assertEquals(List.of(), run(System.getProperty("eg.install.dir"), 1, empty.getPath(), apiSetting, test, "-host", "localhost"), test);
	}
}
