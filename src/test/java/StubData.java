import java.io.File;
import java.nio.file.Files;

/** Writes what a stand-in of stubs/ prints: target/stub-data/<tool>/<its args joined by _>. */
public class StubData {
	public static final File DIR = new File("target/stub-data");

	public static void write(String tool, String args, String text) throws Exception {
		File f = new File(DIR, tool + "/" + args.replace(' ', '_'));
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	public static void remove(String tool, String args) {
		new File(DIR, tool + "/" + args.replace(' ', '_')).delete();
	}

	/** Removes all that the tool's stand-in would print. */
	public static void clear(String tool) {
		File[] files = new File(DIR, tool).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
	}
}
