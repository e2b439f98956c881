import com.google.gson.JsonObject;

/**
 * The NFS shares, one row each: Status (the health of the share's file system, 5 = OK), Total_GB,
 * Used_GB and Used_pct of the file system.
 */
public class VNXeNFSTest extends VNXeTestBase {
	public VNXeNFSTest(String[] args) {
		super(args, "nfsShare", "name,filesystem.health,filesystem.sizeTotal,filesystem.sizeUsed");
		setMeasureCount(4);
	}

	protected void addObject(JsonObject o) {
		addShare(o);
	}
}
