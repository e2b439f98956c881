import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

/** The tests whose computeMeasures is empty run from the start and report nothing. */
public class EmptyTestsTest {
	@Test
	void theyRunAndAddNoMeasures() throws Exception {
		for (String test : new String[] {"BufferCacheTest", "TermLicGraceTest", "TermSessionTest", "TermUserTest", "UserEnviron2008Test",
				"UserLogOnDetTest", "UserProfileTest", "RedirectorTest", "OutlookAddinTest"}) {
			List<String> out = AgentRun.run(test, 1, "-host", "localhost");
			assertEquals(List.of(), out, test);
		}
	}
}
