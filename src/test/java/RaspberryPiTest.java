import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Raspberry Pi tests, through install/bin/rpiinfo.sh on what the vcgencmd stand-in prints. */
public class RaspberryPiTest {
	@BeforeEach
	void pi() throws Exception {
		StubData.clear("vcgencmd");
		StubData.write("vcgencmd", "measure_clock arm", "frequency(48)=700000000\n");
		StubData.write("vcgencmd", "measure_clock core", "frequency(1)=250000000\n");
		StubData.write("vcgencmd", "measure_volts core", "volt=1.2000V\n");
		StubData.write("vcgencmd", "measure_volts sdram_c", "volt=1.2250V\n");
		StubData.write("vcgencmd", "get_mem arm", "arm=448M\n");
		StubData.write("vcgencmd", "get_mem gpu", "gpu=64M\n");
		StubData.write("vcgencmd", "measure_temp", "temp=42.8'C\n");
	}

	@Test
	void clockFrequencies() throws Exception {
		List<String> out = AgentRun.run("RPiClockFreqTest", 1, "-host", "pi1");
		assertArrayEquals(new String[] {"7.0E8"}, AgentRun.row(out, "RPiClockFreqTest", "arm"));
		assertArrayEquals(new String[] {"2.5E8"}, AgentRun.row(out, "RPiClockFreqTest", "core"));
		assertNull(AgentRun.row(out, "RPiClockFreqTest", "h264"));
	}

	@Test
	void memorySplit() throws Exception {
		List<String> out = AgentRun.run("RPiMemoryTest", 1, "-host", "pi2");
		assertArrayEquals(new String[] {"448.0"}, AgentRun.row(out, "RPiMemoryTest", "arm"));
		assertArrayEquals(new String[] {"64.0"}, AgentRun.row(out, "RPiMemoryTest", "gpu"));
	}

	@Test
	void temperature() throws Exception {
		List<String> out = AgentRun.run("RPiTempStatusTest", 1, "-host", "pi3");
		assertArrayEquals(new String[] {"42.8"}, AgentRun.row(out, "RPiTempStatusTest", "-"));
	}

	@Test
	void voltages() throws Exception {
		List<String> out = AgentRun.run("RPiVoltStatusTest", 1, "-host", "pi4");
		assertArrayEquals(new String[] {"1.2"}, AgentRun.row(out, "RPiVoltStatusTest", "core"));
		assertArrayEquals(new String[] {"1.225"}, AgentRun.row(out, "RPiVoltStatusTest", "sdram_c"));
	}

	@Test
	void aPiThatAnswersNothingHasUnknownTemperatureAndNoClocks() throws Exception {
		StubData.clear("vcgencmd");
		assertArrayEquals(new String[] {"-5.0"}, AgentRun.row(AgentRun.run("RPiTempStatusTest", 1, "-host", "pi5"), "RPiTempStatusTest", "-"));
		assertTrue(AgentRun.run("RPiClockFreqTest", 1, "-host", "pi5").stream().noneMatch(l -> l.startsWith("RESULT")));
	}

	@Test
	void aReadingIsReusedWithinTheTestPeriod() throws Exception {
		AgentRun.run("RPiTempStatusTest", 1, "-host", "pi6");
		StubData.write("vcgencmd", "measure_temp", "temp=50.1'C\n");
		assertArrayEquals(new String[] {"42.8"}, AgentRun.row(AgentRun.run("RPiTempStatusTest", 1, "-host", "pi6"), "RPiTempStatusTest", "-"));
	}
}
