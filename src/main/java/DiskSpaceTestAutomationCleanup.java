import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The automated clean-up that DiskSpaceTest starts. For each drive of curDrvUtlznDtls (lists of
 * capacity, used, free, percent used, availability and the drive name) whose percent used has
 * reached the drive's configured utlznPrcnt, it deletes what the drive's filteredRules match: a
 * path, where '*' stands for any text within one path segment and a matched folder goes with
 * all it holds. Anything under a not-to-delete path (notToDeleteHardCoded, notToDeleteFromIni)
 * stays. curThreadStatus goes RUNNING, then COMPLETED; cleanedupDtls then holds, under
 * "cleanedupDriveDtls", per drive: RemovedFilesAndFolders and UnableToRemovedFilesAndFolders
 * (lists of paths), cleanedSpaceinBytes and automationstatus.
 */
public class DiskSpaceTestAutomationCleanup extends Thread {
	public String curThreadStatus = null;
	public Map cleanedupDtls = new HashMap();

	private final boolean isWindows;
	private final Map cnfgrdAutmnDetails;
	private final ArrayList curDrvUtlznDtls;
	private final String reportingName;
	private final boolean debug;

	public DiskSpaceTestAutomationCleanup(String osName, Map cnfgrdAutmnDetails, ArrayList curDrvUtlznDtls, DiskSpaceTest test, String reportingName,
			boolean isAboveJRE17, boolean debug, boolean debugEntryExit) {
		this.isWindows = osName != null && osName.toUpperCase().indexOf("WINDOWS") > -1;
		this.cnfgrdAutmnDetails = cnfgrdAutmnDetails;
		this.curDrvUtlznDtls = curDrvUtlznDtls;
		this.reportingName = reportingName;
		this.debug = debug;
		setDaemon(true);
	}

	public void run() {
		curThreadStatus = DiskSpaceTest.CONST_RUNNING;
		HashMap drives = new HashMap();
		Map driveDetails = cnfgrdAutmnDetails == null ? null : (Map) cnfgrdAutmnDetails.get("driveDetails");
		for (int i = 0; curDrvUtlznDtls != null && i < curDrvUtlznDtls.size(); i++) {
			ArrayList utlzn = (ArrayList) curDrvUtlznDtls.get(i);
			if (utlzn == null || utlzn.size() <= 5) continue;
			String drive = utlzn.get(5).toString().trim();
			ArrayList removed = new ArrayList();
			ArrayList notRemoved = new ArrayList();
			long[] cleanedBytes = new long[1];
			String status;
			Map cfg = driveDetails == null ? null : (Map) driveDetails.get(drive);
			try {
				if (cfg == null) {
					status = DiskSpaceTest.CONST_NOT_ENABLED;
				} else if (((Double) utlzn.get(3)).doubleValue() < Double.parseDouble(cfg.get("utlznPrcnt").toString().trim())) {
					status = DiskSpaceTest.CONST_NOT_REQUIRED;
				} else {
					List rules = (List) cfg.get("filteredRules");
					for (int r = 0; rules != null && r < rules.size(); r++) {
						clean(((String) rules.get(r)).trim(), removed, notRemoved, cleanedBytes);
					}
					status = removed.size() > 0 ? DiskSpaceTest.CONST_COMPLETED_WT_FL_DLTD : DiskSpaceTest.CONST_COMPLETED_NO_FL_DLTD;
				}
			} catch (Exception e) {
				status = DiskSpaceTest.CONST_FAILED;
				System.err.println("[DiskSpaceTestAutomationCleanup] " + reportingName + " " + drive + ": " + e);
			}
			HashMap dtls = new HashMap();
			dtls.put("RemovedFilesAndFolders", removed);
			dtls.put("UnableToRemovedFilesAndFolders", notRemoved);
			dtls.put("cleanedSpaceinBytes", Long.valueOf(cleanedBytes[0]));
			dtls.put("automationstatus", status);
			drives.put(drive, dtls);
			if (debug)
				System.out.println("[DiskSpaceTestAutomationCleanup] " + reportingName + " " + drive + ": " + dtls);
		}
		cleanedupDtls.put("cleanedupDriveDtls", drives);
		curThreadStatus = DiskSpaceTest.CONST_COMPLETED;
	}

	/** Deletes what one rule matches; the rule may start with $VAR (or %VAR% on Windows). */
	private void clean(String rule, ArrayList removed, ArrayList notRemoved, long[] cleanedBytes) throws Exception {
		rule = rule.replace('\\', '/');
		if (!isWindows && rule.startsWith("$") && rule.indexOf('/') > 1) {
			String value = System.getenv(rule.substring(1, rule.indexOf('/')));
			if (value == null) return;
			rule = value + rule.substring(rule.indexOf('/'));
		} else if (isWindows && rule.startsWith("%") && rule.indexOf('%', 1) > 1) {
			String value = System.getenv(rule.substring(1, rule.indexOf('%', 1)));
			if (value == null) return;
			rule = value.replace('\\', '/') + rule.substring(rule.indexOf('%', 1) + 1);
		}
		// The walk starts at the folder before the first segment holding a '*'.
		int star = rule.indexOf('*');
		List matches = new ArrayList();
		if (star < 0) {
			if (new File(rule).exists()) matches.add(Paths.get(rule));
		} else {
			Path base = Paths.get(rule.substring(0, rule.lastIndexOf('/', star) + 1));
			if (!Files.isDirectory(base)) return;
			int depth = Paths.get(rule).getNameCount() - base.getNameCount();
			PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + rule);
			try (Stream<Path> s = Files.walk(base, depth)) {
				matches = s.filter(p -> !p.equals(base) && matcher.matches(p)).collect(Collectors.toList());
			}
		}
		for (int m = 0; m < matches.size(); m++) {
			Path p = (Path) matches.get(m);
			if (isNotToDelete(p.toString().replace('\\', '/'))) continue;
			long size = sizeOf(p);
			if (delete(p)) {
				removed.add(p.toString());
				cleanedBytes[0] += size;
			} else {
				notRemoved.add(p.toString());
			}
		}
	}

	private boolean isNotToDelete(String path) {
		String[][] lists = {(String[]) cnfgrdAutmnDetails.get("notToDeleteHardCoded"), (String[]) cnfgrdAutmnDetails.get("notToDeleteFromIni")};
		String withSlash = path.endsWith("/") ? path : path + "/";
		for (int l = 0; l < lists.length; l++) {
			for (int i = 0; lists[l] != null && i < lists[l].length; i++) {
				String keep = lists[l][i].trim();
				if (keep.length() == 0) continue;
				if (isWindows ? withSlash.toUpperCase().startsWith(keep.toUpperCase()) : withSlash.startsWith(keep)) return true;
			}
		}
		return false;
	}

	private long sizeOf(Path p) {
		try (Stream<Path> s = Files.walk(p)) {
			return s.filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Deletes a file, or a folder with all it holds; false when anything stays. */
	private boolean delete(Path p) {
		try (Stream<Path> s = Files.walk(p)) {
			List all = s.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
			for (int i = 0; i < all.size(); i++) Files.delete((Path) all.get(i));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
