import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The VirtualBox host data (OraVdiVMBoxTestBase) on the VBoxManage stand-in (/usr/bin/VBoxManage). */
public class VBoxHostJobsTest {
	static void write(String name, String text) throws Exception {
		File f = new File("/tmp/vm-stub/vbox/" + name);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	@Test
	void virtualBoxHostData() throws Exception {
		write("list_hostinfo", "Host Information:\n\nProcessor online count: 4\nMemory size: 16384 MByte\nMemory available: 8192 MByte\n");
		write("metrics_query_host", "Object Metric Values\nhost CPU/Load/User 12.00%\nhost RAM/Usage/Used 8388608 kB\n");
		write("list_vms", "\"vm1\" {11111111-1111-1111-1111-111111111111}\n\"vm2\" {22222222-2222-2222-2222-222222222222}\n");
		write("list_runningvms", "\"vm1\" {11111111-1111-1111-1111-111111111111}\n");
		write("showvminfo_vm1", "Name: vm1\nMemory size: 1024MB\nState: running\n");
		write("metrics_query_vm1", "Object Metric Values\nvm1 CPU/Load/User:avg 5.00%\n");
		AgentRun.run("OraVdiVMBoxTestBase", 1, "-host", "vbox1", "-sudocmd", "sudo");
		Hashtable h = OraVdiVMBoxTestBase.measureHashTable;
		assertEquals(Arrays.asList("Host Information:", "", "Processor online count: 4", "Memory size: 16384 MByte",
				"Memory available: 8192 MByte"), h.get("VMBoxHostInfo:vbox1"));
		assertEquals(Arrays.asList("Object Metric Values", "host CPU/Load/User 12.00%", "host RAM/Usage/Used 8388608 kB"),
				h.get("VMBoxHostDetails:vbox1"));
		assertEquals(2, ((List) h.get("VMBoxTotalVms:vbox1")).size());
		assertEquals(Arrays.asList("\"vm1\""), h.get("VMBoxRunningVms:vbox1"));
		assertEquals("11111111-1111-1111-1111-111111111111}", ((Hashtable) h.get("VMBoxRunningVmsList:vbox1")).get("\"vm1\""));
		assertEquals(Arrays.asList("Name: vm1", "Memory size: 1024MB", "State: running"),
				((Hashtable) h.get("VMBoxRunningVmsWithInfos:vbox1")).get("\"vm1\""));
		assertEquals(Arrays.asList("Object Metric Values", "vm1 CPU/Load/User:avg 5.00%"),
				((Hashtable) h.get("VMBoxRunningVmsWithCPUInfos:vbox1")).get("\"vm1\""));
	}
}
