import static org.junit.jupiter.api.Assertions.*;

import com.eg.IniFile;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The agent's own programs: EgConfigureAgent, EgVmGuestsInfo, EgAgentCommon and the upgrade helper. */
public class AgentProgramsTest {
	@TempDir
	File tree;

	/** Runs a program's main in its own JVM on the install tree dir; returns its output. */
	static String main(File dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("java", "-cp", System.getProperty("java.class.path"), "-Deg.install.dir=" + dir));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	@Test
	void configureAgentWritesItsSettings() throws Exception {
		write(new File(tree, "bin/start_agent"), "#!/bin/sh\n  XMX=\"256m\"\njava -Xmx$XMX EgMainAgent\n");
		main(tree, "EgConfigureAgent", "-setAgentType", "2", "-setXmx", "1024m", "-isMgrDefaultAgent", "true", "-isCliEmu", "false", "-gin", "77");
		IniFile ini = new IniFile(tree + "/agent/config/eg_agentmisc.ini");
		assertEquals(List.of("2", "true", "false", "77"), List.of(ini.getValue("MISC_ARGS", "agentType"),
				ini.getValue("MISC_ARGS", "isMgrDefaultAgent"), ini.getValue("MISC_ARGS", "isCliEmu"), ini.getValue("MISC_ARGS", "gin")));
		assertEquals("#!/bin/sh\nXMX=\"1024m\"\njava -Xmx$XMX EgMainAgent\n", Files.readString(new File(tree, "bin/start_agent").toPath()));
		// "-1" keeps the agent type and the heap
		main(tree, "EgConfigureAgent", "-setAgentType", "-1", "-setXmx", "-1", "-isMgrDefaultAgent", "false");
		ini = new IniFile(tree + "/agent/config/eg_agentmisc.ini");
		assertEquals(List.of("2", "false"), List.of(ini.getValue("MISC_ARGS", "agentType"), ini.getValue("MISC_ARGS", "isMgrDefaultAgent")));
		assertTrue(Files.readString(new File(tree, "bin/start_agent").toPath()).contains("XMX=\"1024m\""));
	}

	@Test
	void vmGuestDirectoriesFollowTheIniFile() throws Exception {
		assertEquals("Hello World!\n", main(tree, "EgVmGuestsInfo"));
		File ini = new File(com.eg.EgConfigInfo.egAgentConfigDir, "eg_vm_guests.ini");
		String shipped = Files.readString(ini.toPath());
		try {
			write(ini, "[GUESTS_EG_DIR_CREATED]\nvm1=true\nvm2=no\n");
			EgVmGuestsInfo info = new EgVmGuestsInfo();
			assertEquals(Map.of("vm1", true, "vm2", false), info.getVmGuestEgDirectoryStatus());
			write(ini, "[GUESTS_EG_DIR_CREATED]\nvm1=true\nvm2=yes\nvm3=\n");
			assertEquals(Map.of("vm1", true, "vm2", true, "vm3", false), info.getVmGuestEgDirectoryStatus());
		} finally {
			write(ini, shipped);
		}
	}

	@Test
	void agentCommonFindsTheHostAddressesAndRunsCommands() throws Exception {
		Set<String> all = new HashSet<>();
		Set<String> plain = new HashSet<>();
		Process p = new ProcessBuilder("ip", "-o", "addr").start();
		for (String l : new String(p.getInputStream().readAllBytes()).split("\n")) {
			String[] f = l.trim().split("\\s+");
			if (f.length < 4 || f[1].equals("lo"))
				continue;
			String a = f[3].substring(0, f[3].indexOf('/'));
			all.add(a);
			if (!f[1].matches("(weave|datapath|vxlan|virbr|veth|dummy|docker|tun0|br-).*"))
				plain.add(a);
		}
		String[] found = EgAgentCommon.getIpAddressesOfHost();
		assertTrue(all.containsAll(List.of(found)), List.of(found) + " not in " + all);
		assertTrue(List.of(found).containsAll(plain), List.of(found) + " lacks some of " + plain);
		assertEquals("hello agent", new EgAgentCommon().executeProgram("echo hello agent").readLine());
	}

	static void jar(File f, Manifest m, String... entries) throws Exception {
		f.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(f), m)) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new JarEntry(entries[i]));
				out.write(entries[i + 1].getBytes());
				out.closeEntry();
			}
		}
	}

	static String entry(JarFile j, String name) throws Exception {
		return new String(j.getInputStream(j.getEntry(name)).readAllBytes());
	}

	@Test
	void upgradeHelperPreAndPostProcessing() throws Exception {
		Manifest m = new Manifest();
		m.getMainAttributes().putValue("Manifest-Version", "1.0");
		File agentJar = new File(tree, "lib/eg_agent.jar");
		jar(agentJar, m, "A.class", "old A", "Old.class", "old", "Probe_ex.class", "old probe");
		write(new File(tree, ".snmp/mibs/x.mib"), "mib");
		write(new File(tree, "lib/extra.jar.gz"), "packed");
		write(new File(tree, "bin/start_agent"), String.join("\n", "#!/bin/sh", "jar_list=`ls $EG_HOME/lib`", "if [ \"$jar_list\" ]", "then",
				"CLASSPATH=$CLASSPATH:$EG_HOME/lib/old.jar", "fi", "CLASSPATH=$CLASSPATH:$EG_HOME/lib/eg_agent.jar",
				"nohup /opt/egurkha/jre/bin/java -Xrs -cp $CLASSPATH EgMainAgent >/dev/null 2>&1 &", ""));
		write(new File(tree, "agent/lib/a.jar"), "a");
		write(new File(tree, "agent/data/x.dat"), "x");
		write(new File(tree, "agent/logs/.keep"), "");
		write(new File(tree, "agent/config/.keep"), "");
		write(new File(tree, "lib/apm/Java/eg_btm.jar"), "btm");
		new File(tree, "lib/apm/Java/app1").mkdirs();
		new File(tree, "lib/apm/Java/default").mkdirs();
		new File(tree, "aapack").mkdirs();

		UpgradeHelper helper = new ega_lin_724_1I(tree + "/");
		helper.preInstallProcessing();
		assertFalse(new File(tree, ".snmp/mibs").exists());
		helper.filePreProcessing("lib/eg_agent.jar");
		assertTrue(new File(tree, "lib/eg_agent.jar.old").exists() && new File(tree, "lib/eg_agent_jar_ega_lin_724_1I_backup").exists());
		// the package brings the new agent jar and a packed jar
		jar(agentJar, m, "A.class", "new A", "New.class", "new", "Probe_ex.class", "new probe");
		helper.filePostProcessing("lib/eg_agent.jar");
		helper.filePostProcessing("lib/extra.jar.gz");
		helper.postInstallProcessing();

		try (JarFile j = new JarFile(agentJar)) {
			assertEquals(List.of("new A", "old", "new", "old probe"), List.of(entry(j, "A.class"), entry(j, "Old.class"), entry(j, "New.class"),
					entry(j, "Probe_ex.class")));
			assertEquals("../agent/lib/a.jar", j.getManifest().getMainAttributes().getValue("Class-Path"));
		}
		String log = Files.readString(new File(tree, "agent/logs/autoupgrade.log").toPath());
		assertTrue(log.contains("aapack/unpack200") && log.contains("Cannot run program"), log);
		// the unpack failed, so the packed jar stays
		assertTrue(new File(tree, "lib/extra.jar.gz").exists());
		String start = Files.readString(new File(tree, "bin/start_agent").toPath());
		assertTrue(start.contains("CLASSPATH=$CLASSPATH:$EG_HOME/lib/jconn4.jar\nexport CLASSPATH\nCLASSPATH=$CLASSPATH:$EG_HOME/lib/eg_agent.jar"), start);
		assertTrue(start.contains(" -Xss2m ") && start.contains(" -Dhttp.keepAlive=false ") && !start.contains("old.jar"), start);
		assertTrue(Files.readString(new File(tree, "bin/start_agent_debug").toPath()).contains(">/opt/egurkha/agent/logs/agentout 2>"));
		assertEquals("btm", Files.readString(new File(tree, "lib/apm/Java/app1/eg_btm.jar").toPath()));
		assertFalse(new File(tree, "lib/apm/Java/default/eg_btm.jar").exists());
		assertFalse(new File(tree, "agent/data/x.dat").exists() || new File(tree, "aapack").exists());
		Properties counter = new Properties();
		counter.load(new java.io.FileReader(new File(tree, "agent/config/eg_counter.ini")));
		assertEquals("ega_lin_724_1I.zip", counter.getProperty("LastUpgradedPackage"));
	}
}
