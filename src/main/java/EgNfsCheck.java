import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Checks each NFS mount of this host for NfsDirTest, which runs it as
 * "java EgNfsCheck -timeout <seconds>" and reads its output up to the closing "Nfs eG done" line.
 * Per mount listed by "mount -t nfs,nfs2,nfs3,nfs4" it prints
 * "eG=<server>@<mount point> <availability> <inodes used %>": availability is 100 when "df -Pi"
 * answers for the mount point within the timeout (a hung server blocks it) and 0 when it does
 * not; the inode share is -5 when it is not known.
 */
public class EgNfsCheck {

	public static void main(String args[]) {
		long timeout = 30;
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("-timeout"))
				timeout = Long.parseLong(args[i + 1]);
		}
		ArrayList mounts = EgUtilities.createInstance().getCommandOutputLines("mount -t nfs,nfs2,nfs3,nfs4");
		for (int i = 0; i < mounts.size(); i++) {
			// "server:/export on /mount/point type nfs4 (rw,...)"
			String line = (String) mounts.get(i);
			if (line.indexOf(" on ") < 0 || line.indexOf(" type ") < 0)
				continue;
			String device = line.substring(0, line.indexOf(" on "));
			String dir = line.substring(line.indexOf(" on ") + 4, line.indexOf(" type "));
			String server = device.indexOf(':') > 0 ? device.substring(0, device.indexOf(':')) : device;

			double availability = 0, inodePercent = -5;
			TimeExecThread df = new TimeExecThread("df -Pi " + dir, timeout * 1000);
			while (!df.isDone()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			ArrayList out = df.getOutput();
			ArrayList dfLines = out == null ? null : (ArrayList) out.get(0);
			// "Filesystem Inodes IUsed IFree IUse% Mounted on", then the mount's line
			if (dfLines != null && dfLines.size() > 1) {
				availability = 100;
				StringTokenizer st = new StringTokenizer((String) dfLines.get(dfLines.size() - 1));
				if (st.countTokens() >= 6) {
					for (int t = 0; t < 4; t++)
						st.nextToken();
					String use = st.nextToken();
					if (use.endsWith("%"))
						inodePercent = Double.parseDouble(use.substring(0, use.length() - 1));
				}
			}
			System.out.println("eG=" + server + "@" + dir + " " + availability + " " + inodePercent);
		}
		System.out.println("Nfs eG done");
		System.exit(0);
	}
}
