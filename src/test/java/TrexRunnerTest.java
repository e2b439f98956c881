import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TrexBase's script runner on a TREX directory the test makes (its python is the host's python3). */
public class TrexRunnerTest {
	@TempDir
	File trex;

	@BeforeEach
	void trexDirectory() throws Exception {
		write("TrexSettings.sh", "#!/bin/sh\nexit 0\n");
		new File(trex, "exe/Python").mkdirs();
		Files.createSymbolicLink(new File(trex, "exe/Python/python").toPath(), new File("/usr/bin/python3").toPath());
		write("exe/python_support/checkIndex.py", "import sys\nprint('index ' + sys.argv[1] + ': 42 documents')\nprint('rc = ' + sys.argv[2])\n");
		write("exe/python_support/broken.py", "import sys\nsys.stderr.write('no such index\\n')\n");
		write("exe/python_support/slow.py", "import time\ntime.sleep(30)\n");
	}

	void write(String name, String text) throws Exception {
		File f = new File(trex, name);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		f.setExecutable(true);
	}

	TrexBase runner() {
		return new TrexBase(new String[] {"-host", "localhost", "-Trex_directory", trex.getPath(), "-timeout", "1"});
	}

	@Test
	void scriptResultLine() {
		TrexBase t = runner();
		ArrayList out = t.execScript("checkIndex.py idx1 0");
		assertEquals(List.of("index idx1: 42 documents", "rc = 0"), out.get(0));
		assertFalse(t.errorInOutput((ArrayList) out.get(0), "checkIndex.py"));
	}

	@Test
	void aNonZeroReturnCodeErrorOutputOrTimeoutFails() {
		TrexBase t = runner();
		assertTrue(t.errorInOutput((ArrayList) t.execScript("checkIndex.py idx1 3").get(0), "checkIndex.py"));
		assertNull(t.execScript("broken.py"));
		long start = System.currentTimeMillis();
		assertNull(t.execScript("slow.py"));
		assertTrue(System.currentTimeMillis() - start < 10000, "the timeout (at least 3 s) ends the script");
	}
}
