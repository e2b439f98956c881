import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import org.junit.jupiter.api.Test;

/** GPUTest on what the nvidia-smi stand-in prints for "nvidia-smi -q". */
public class NvidiaGpuTest {
	static final String BUS = "00000000:00:1E.0";

	/** nvidia-smi -q of one GPU whose volatile single-bit ECC total is eccSingle. */
	static String smi(int eccSingle) {
		StringBuilder ecc = new StringBuilder();
		for (String part : new String[] {"Volatile", "Aggregate"}) {
			ecc.append("        ").append(part).append("\n");
			for (String bit : new String[] {"Single Bit", "Double Bit"}) {
				ecc.append("            ").append(bit).append("\n");
				for (String mem : new String[] {"Device Memory", "Register File", "L1 Cache", "L2 Cache", "Texture Memory"})
					ecc.append("                ").append(mem).append("   : 0\n");
				int total = part.equals("Volatile") && bit.equals("Single Bit") ? eccSingle : part.equals("Aggregate") ? 7 : 0;
				ecc.append("                Total           : ").append(total).append("\n");
			}
		}
		return String.join("\n", "==============NVSMI LOG==============", "", "Driver Version                      : 384.81",
				"Attached GPUs                       : 1", "GPU " + BUS, "    Product Name                    : Tesla K80",
				"    Fan Speed                       : N/A", "    FB Memory Usage", "        Total                       : 11439 MiB",
				"        Used                        : 60 MiB", "        Free                        : 11379 MiB", "    BAR1 Memory Usage",
				"        Total                       : 16 GiB", "        Used                        : 2048 KiB",
				"        Free                        : 16382 MiB", "    Utilization", "        Gpu                         : 35 %",
				"        Memory                      : 12 %", "        Encoder                     : 3 %",
				"        Decoder                     : 4 %", "    ECC Errors") + "\n" + ecc + String.join("\n",
				"    Temperature", "        GPU Current Temp            : 45 C", "        GPU Shutdown Temp           : 93 C",
				"    Power Readings", "        Power Management            : Supported", "        Power Draw                  : 58.87 W",
				"        Power Limit                 : 149.00 W", "        Default Power Limit         : 150.00 W",
				"        Enforced Power Limit        : 148.00 W", "        Min Power Limit             : 100.00 W",
				"        Max Power Limit             : 175.00 W", "    Clocks", "        Graphics                    : 562 MHz",
				"        SM                          : 0.6 GHz", "        Memory                      : 2505 MHz", "    Compute Processes",
				"        GPU ID                      : " + BUS, "        Process ID                  : 13481",
				"            Name                    : cudaSample", "            Used GPU Memory         : 47 MiB",
				"        Process ID                  : 13482", "            Name                    : train",
				"            Used GPU Memory         : 13 MiB", "");
	}

	@Test
	void gpuMetricsAndEccErrorsSinceTheLastPoll() throws Exception {
		StubData.write("nvidia-smi", "-q", smi(3));
		String stubs = new File("stubs/bin").getAbsolutePath();
		String[] first = AgentRun.row(AgentRun.run("GPUTest", 1, "-host", "gpu1", "-Nvidia_path", stubs), "GPUTest", "[Tesla K80]:" + BUS);
		StubData.write("nvidia-smi", "-q", smi(5));
		String[] v = AgentRun.row(AgentRun.run("GPUTest", 1, "-host", "gpu1", "-Nvidia_path", stubs), "GPUTest", "[Tesla K80]:" + BUS);
		assertEquals("-5.0", first[21], "no ECC baseline on the first poll");
		assertArrayEquals(new String[] {"12.0", "60.0", "11379.0", "35.0", "58.87", "45.0", "11439.0", "16384.0", "2.0", "16382.0",
				"1.0", "149.0", "150.0", "148.0", "100.0", "175.0", "562.0", "600.0", "2505.0", "-5.0", "2.0", "2.0", "0.0", "0.0", "0.0",
				String.valueOf(60.0 / 11439 * 100), String.valueOf(2.0 / 16384 * 100), "3.0", "4.0"}, v);
	}

	@Test
	void noDriverGivesNoRows() throws Exception {
		StubData.clear("nvidia-smi");
		List<String> out = AgentRun.run("GPUTest", 1, "-host", "gpu2");
		assertTrue(out.stream().noneMatch(l -> l.startsWith("RESULT")), out.toString());
	}
}
