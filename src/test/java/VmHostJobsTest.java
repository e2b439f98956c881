import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The ESX host jobs (Vmh*, VmLoginTest, the datastore refresh) on the esxtop, vmware-cmd and winexe stand-ins. */
public class VmHostJobsTest {
	static final String STUB = "/tmp/vm-stub";
	static final String TOOLS = new File("stubs/bin").getAbsolutePath();

	static void write(String path, String text) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	/** An esxtop batch sample: a line of quoted counter names and a line of quoted values. */
	static String esxtop(String host, String... pairs) {
		StringBuilder names = new StringBuilder("\"(PDH-CSV 4.0) (UTC)(0)\"");
		StringBuilder values = new StringBuilder("\"12/19/2024 10:00:00\"");
		for (int i = 0; i < pairs.length; i += 2) {
			names.append(",\"\\\\").append(host).append("\\").append(pairs[i]).append("\"");
			values.append(",\"").append(pairs[i + 1]).append("\"");
		}
		return names + "\n" + values + "\n";
	}

	static double[] nums(String[] row) {
		return Arrays.stream(row).mapToDouble(Double::parseDouble).toArray();
	}

	@BeforeAll
	static void hosts() throws Exception {
		// the service console's own host: CPU groups, processors; a VM named like the Drivers group
		write(STUB + "/esx/localhost/esxtop.csv", esxtop("esx0",
				"Group Cpu(1:console)\\% Used", "50", "Group Cpu(1:console)\\% System", "10",
				"Group Cpu(1:console)\\% Ready", "5", "Group Cpu(2:System)\\% Used", "20",
				"Group Cpu(3:Drivers)\\% Used", "30", "Group Cpu(4:idle)\\% Used", "90",
				"Physical Cpu(0)\\% Processor Time", "40", "Physical Cpu(1)\\% Processor Time", "60",
				"Physical Cpu(_Total)\\% Processor Time", "50"));
		write(STUB + "/esx/localhost/vms", "/vmfs/volumes/ds1/Drivers/Drivers.vmx on 10.0.0.20 otherGuest\n");
		// a 3i host read remotely: memory, network ports, disk adapters; VM web01 has a port
		write(STUB + "/esx/esx1/esxtop.csv", esxtop("esx1",
				"Memory\\Machine MBytes", "4096", "Memory\\Free MBytes", "1024", "Memory\\Kernel MBytes", "300",
				"Memory\\Swap Used MBytes", "12", "Memory\\Memctl Max MBytes", "64", "Console Memory\\Free MBytes", "80",
				"Network Port(vSwitch0:33554433:vmnic0)\\Packets Transmitted/sec", "100",
				"Network Port(vSwitch0:33554433:vmnic0)\\MBits Transmitted/sec", "1.5",
				"Network Port(vSwitch0:33554433:vmnic0)\\Packets Received/sec", "200",
				"Network Port(vSwitch0:33554433:vmnic0)\\MBits Received/sec", "2.5",
				"Network Port(vSwitch0:33554433:vmnic0)\\% Outbound Packets Dropped", "0.1",
				"Network Port(vSwitch0:33554433:vmnic0)\\% Received Packets Dropped", "0.2",
				"Network Port(vSwitch0:33554434:vmnic1)\\Packets Transmitted/sec", "7",
				"Network Port(vSwitch0:33554435:web01)\\Packets Transmitted/sec", "9",
				"Physical Disk Adapter(vmhba0)\\Active Commands", "3", "Physical Disk Adapter(vmhba0)\\Reads/sec", "40",
				"Physical Disk Adapter(vmhba0)\\MBytes Read/sec", "1.25", "Physical Disk Adapter(vmhba0)\\Resets/sec", "0",
				"Physical Disk(vmhba1)\\Writes/sec", "8", "Physical Disk(vmware-iscsi)\\Reads/sec", "5"));
		write(STUB + "/esx/esx1/vms", "/vmfs/volumes/ds1/web01/web01.vmx on 10.0.0.21 otherGuest\n");
	}

	@BeforeEach
	void freshHost() {
		VMEsxServerBase.esx = new ESX3iInfo("esx");
	}

	@Test
	void hostCpuAndConsoleTopUsers() throws Exception {
		EgMainAgent.ddInfo = "+console";
		List<String> out;
		try {
			out = AgentRun.run("VmhCpuTest", 1, "-host", "esx0", "-mCount", "8", "-esxtools", TOOLS);
		} finally {
			EgMainAgent.ddInfo = "-";
		}
		// group values are shared out over the 2 processors; wait and io come from the console's vmstat
		double[] console = nums(AgentRun.row(out, "VmhCpuTest", "console"));
		assertArrayEquals(new double[] {25, 5, -5, -5, 2.5}, Arrays.copyOf(console, 5));
		assertTrue(console[5] >= 0 && console[5] <= 100 && console[6] >= 0 && console[6] <= 100, out.toString());
		double mhz = 0;
		for (String l : Files.readAllLines(new File("/proc/cpuinfo").toPath()))
			if (l.startsWith("cpu MHz")) mhz += Double.parseDouble(l.substring(l.indexOf(':') + 1).trim());
		assertEquals(25 * mhz / 100, console[7], 25 * mhz / 100 * 0.2 + 1e-9);
		assertArrayEquals(new double[] {10, -5, -5, -5, -5, -5, -5}, Arrays.copyOf(nums(AgentRun.row(out, "VmhCpuTest", "System")), 7));
		assertArrayEquals(new double[] {40, -5, -5, -5, -5, -5, -5, -5}, nums(AgentRun.row(out, "VmhCpuTest", "Processor 0")));
		assertEquals(50, nums(AgentRun.row(out, "VmhCpuTest", "Total"))[0]);
		assertNull(AgentRun.row(out, "VmhCpuTest", "Drivers"), "a VM's group is not the host's");
		assertNull(AgentRun.row(out, "VmhCpuTest", "idle"));
		// the console's top CPU users: pid, %cpu over the processors, command
		List<String> dd = AgentRun.ddRows(out, "VmhCpuTest", "Used");
		assertFalse(dd.isEmpty(), out.toString());
		for (String row : dd) {
			String[] f = row.split("#~#");
			assertTrue(f[0].matches("\\d+"), row);
			assertTrue(Double.parseDouble(f[1]) > 0, row);
		}
	}

	@Test
	void hostMemoryAndConsoleMemoryUsers() throws Exception {
		List<String> out = AgentRun.run("VmhMemoryTest", 1, "-host", "esx1", "-Esx_user", "root", "-Esx_password", "pw", "-esxtools", TOOLS);
		assertArrayEquals(new double[] {4096, -5, 300, -5, 1024, 25, 80, 12, -5, -5, -5, -5, -5, 64},
				nums(AgentRun.row(out, "VmhMemoryTest", "-")));
		List<String> dd = AgentRun.ddRows(out, "VmhMemoryTest", "Console_free_memory");
		assertFalse(dd.isEmpty(), out.toString());
		assertTrue(dd.get(0).split("#~#")[0].matches("\\d+"), dd.get(0));
	}

	@Test
	void hostNetworkPerInterface() throws Exception {
		List<String> out = AgentRun.run("VmhNetworkTest", 1, "-host", "esx1", "-Esx_user", "root", "-esxtools", TOOLS);
		assertArrayEquals(new double[] {100, 1.5, 200, 2.5, 0.1, 0.2}, nums(AgentRun.row(out, "VmhNetworkTest", "vmnic0")));
		// an interface's counters are its own, not carried over from the one before
		assertArrayEquals(new double[] {7, -5, -5, -5, -5, -5}, nums(AgentRun.row(out, "VmhNetworkTest", "vmnic1")));
		assertNull(AgentRun.row(out, "VmhNetworkTest", "web01"), "a VM's port is not the host's");
	}

	@Test
	void hostStoragePerAdapter() throws Exception {
		List<String> out = AgentRun.run("VmhStorageTest", 1, "-host", "esx1", "-Esx_user", "root", "-esxtools", TOOLS);
		assertArrayEquals(new double[] {3, -5, -5, -5, 40, -5, 1.25, -5, -5, -5, -5, -5, 0},
				nums(AgentRun.row(out, "VmhStorageTest", "vmhba0")));
		assertArrayEquals(new double[] {-5, -5, -5, -5, -5, 8, -5, -5, -5, -5, -5, -5, -5},
				nums(AgentRun.row(out, "VmhStorageTest", "vmhba1")));
		assertNull(AgentRun.row(out, "VmhStorageTest", "vmware-iscsi"));
	}

	@Test
	void hostWithoutSampleGivesNoRows() throws Exception {
		List<String> out = AgentRun.run("VmhMemoryTest", 1, "-host", "esx-gone", "-Esx_user", "root", "-esxtools", TOOLS);
		assertNull(AgentRun.row(out, "VmhMemoryTest", "-"), out.toString());
	}

	@Test
	void guestLoginsAndLogouts() throws Exception {
		write(STUB + "/esx/esx2/vms", "/vmfs/volumes/ds1/win1/win1.vmx on 10.0.0.11 winNetStandardGuest\n"
				+ "/vmfs/volumes/ds1/win2/win2.vmx on 10.0.0.12 winNetStandardGuest\n"
				+ "/vmfs/volumes/ds1/win3/win3.vmx on 10.0.0.13 winNetStandardGuest\n"
				+ "/vmfs/volumes/ds1/nt4/nt4.vmx on 10.0.0.14 winNTGuest\n"
				+ "/vmfs/volumes/ds1/off/off.vmx off 10.0.0.15 winNetStandardGuest\n");
		// the agent folder is on win1 and win2 only (and on nt4, whose guests are ignored)
		write(com.eg.EgInstallInfo.getInstallDir() + "/agent/config/eg_vm_guests.ini",
				"[GUESTS_EG_DIR_CREATED]\n10.0.0.11=true\n10.0.0.12=yes\n10.0.0.13=false\n10.0.0.14=true\n");
		for (String ip : new String[] {"10.0.0.13", "10.0.0.14", "10.0.0.15"})
			write(STUB + "/guests/" + ip, "Users logged on locally:\n     DOM\\zed\n");
		write(STUB + "/guests/10.0.0.11", "Users logged on locally:\n     DOM\\alice\n     DOM\\bob\n");
		write(STUB + "/guests/10.0.0.12", "No one is logged on locally.\n");
		List<String> out = AgentRun.run("VmLoginTest", 2, () -> {
			try {
				write(STUB + "/guests/10.0.0.11", "Users logged on locally:\n     DOM\\alice\n");
				write(STUB + "/guests/10.0.0.12", "Users logged on locally:\n     DOM\\carol\n");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, "-host", "esx2", "-Esx_user", "root", "-Esx_password", "pw", "-domain", "DOM", "-admin_user", "adm",
				"-admin_password", "apw", "-ignore_winNT", "true", "-period", "1", "-esxtools", TOOLS);
		assertEquals("RESULT VmLoginTest | - | -5.0 | -5.0 | -5.0 | -5.0", out.get(0));
		// bob left, carol came: alice and carol are on, 1 of 2 new
		assertArrayEquals(new double[] {2, 1, 50, 1}, nums(AgentRun.row(out, "VmLoginTest", "-")));
		List<String> gone = AgentRun.ddRows(out, "VmLoginTest", "Sessions_logging_out");
		assertEquals(1, gone.size(), out.toString());
		assertTrue(gone.get(0).startsWith("10.0.0.11#~#DOM\\bob#~#"), gone.get(0));
		List<String> come = AgentRun.ddRows(out, "VmLoginTest", "New_logins");
		assertEquals(1, come.size(), out.toString());
		assertTrue(come.get(0).startsWith("10.0.0.12#~#DOM\\carol#~#") && come.get(0).endsWith("#~#-"), come.get(0));
	}

	@Test
	void dataStoreRefreshOfTheVirtualCenter() throws Exception {
		File sdk = Files.createTempDirectory("sdk").toFile();
		write(sdk + "/sdk", "<RefreshDatastoreResponse xmlns=\"urn:vim25\"/>");
		var server = RestStub.start(0, sdk);
		int port = server.getAddress().getPort();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldErr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			AgentRun.run("VmhMemoryTest", 1, "-host", "esx1", "-Esx_user", "admin", "-Esx_password", "secret",
					"-virtual_center", "127.0.0.1", "-webPort", "" + port, "-ssl", "false", "-esxtools", TOOLS);
			URL url = new URL("http://127.0.0.1:" + port + "/sdk");
			assertEquals(0L, RefreshDataStore.Hash_nextRunTime.get(url));
			RefreshDataStore.getInstance().interrupt();   // ends its first wait
			long until = System.currentTimeMillis() + 30000;
			while ((Long) RefreshDataStore.Hash_nextRunTime.get(url) <= 0 && System.currentTimeMillis() < until)
				Thread.sleep(100);
			assertTrue((Long) RefreshDataStore.Hash_nextRunTime.get(url) > System.currentTimeMillis() + 5 * 3600 * 1000L);
		} finally {
			System.setErr(oldErr);
			server.stop(0);
		}
		assertTrue(err.toString().contains("cmdOutput =[Status:true]"), err.toString());
	}
}
