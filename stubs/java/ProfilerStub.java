/*
 * Stand-in for the PHP and .NET Core profilers that run inside the web servers: neither is
 * rebuilt. It connects to the agent's profiler port as one of them does, sends the first line of
 * its input file (the profiler's ready message), waits for the agent's answer (the settings,
 * ended by "#END_BLOCK#"), then sends the rest of the file as it is: the REQUEST and MEASURES
 * blocks the agent parses. All that the agent sends it is appended to the output file, until the
 * agent closes the connection. It tries to connect for up to 30 s.
 * Start: java ProfilerStub <host> <port> <input file> <output file>
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ProfilerStub {
	/** Runs the stand-in on a thread of its own. */
	public static Thread start(String host, int port, File in, File out) {
		Thread t = new Thread(() -> {
			try {
				talk(host, port, in, out);
			} catch (Exception e) {
				System.err.println("ProfilerStub: " + e);
			}
		}, "ProfilerStub");
		t.setDaemon(true);
		t.start();
		return t;
	}

	public static void main(String[] args) throws Exception {
		talk(args[0], Integer.parseInt(args[1]), new File(args[2]), new File(args[3]));
	}

	static void talk(String host, int port, File in, File out) throws Exception {
		String text = new String(Files.readAllBytes(in.toPath()), StandardCharsets.UTF_8);
		int nl = text.indexOf('\n');
		String ready = nl < 0 ? text : text.substring(0, nl);
		String blocks = nl < 0 ? "" : text.substring(nl + 1);
		Socket socket = null;
		for (long end = System.currentTimeMillis() + 30000; socket == null; Thread.sleep(200)) {
			try {
				socket = new Socket(host, port);
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) throw e;
			}
		}
		try (Socket s = socket; FileOutputStream log = new FileOutputStream(out, true)) {
			Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			Reader r = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
			w.write(ready);
			w.flush();
			StringBuilder answer = new StringBuilder();
			char[] buf = new char[8192];
			boolean sent = false;
			for (int n; (n = r.read(buf)) > 0;) {
				log.write(new String(buf, 0, n).getBytes(StandardCharsets.UTF_8));
				log.flush();
				answer.append(buf, 0, n);
				if (!sent && answer.indexOf("#END_BLOCK#") > -1) {
					w.write(blocks);
					w.flush();
					sent = true;
				}
			}
		}
	}
}
