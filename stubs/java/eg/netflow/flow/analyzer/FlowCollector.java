package eg.netflow.flow.analyzer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the agent's NetFlow collector, which gathers the flow records an exporter (a
 * router or switch) sends. Here the records come from the file the test wrote,
 * $EG_STUB_DATA/netflow/<exporter> (default target/stub-data), one a line:
 * "if <ifIndex> <name>" names an interface, and
 * "flow <input ifIndex> <output ifIndex> <source> <destination> <protocol> <port> <packets> <octets>"
 * is a flow record.
 */
public class FlowCollector {
	private String file;
	private Hashtable interfaceNames = new Hashtable();
	private HashMap<Integer, List<AggregateItem>> aggregates = new HashMap<Integer, List<AggregateItem>>();

	public FlowCollector(String exporter) {
		String dir = System.getenv("EG_STUB_DATA");
		file = (dir == null ? "target/stub-data" : dir) + "/netflow/" + exporter;
	}

	/** Reads the flow records again; false when there are none to read. */
	public boolean collect() {
		interfaceNames = new Hashtable();
		LinkedHashMap<Integer, LinkedHashMap<String, Object[]>> groups = new LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>();
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = br.readLine()) != null) {
				String[] f = line.trim().split("\\s+");
				if (f[0].equals("if") && f.length >= 3)
					interfaceNames.put(f[1], f[2]);
				else if (f[0].equals("flow") && f.length >= 9) {
					long packets = Long.parseLong(f[7]);
					double octets = Double.parseDouble(f[8]);
					add(groups, Integer.parseInt(f[1]), f, 0, octets, packets);
					add(groups, Integer.parseInt(f[2]), f, 1, octets, packets);
				}
			}
		} catch (Exception e) {
			aggregates = new HashMap<Integer, List<AggregateItem>>();
			return false;
		}
		aggregates = new HashMap<Integer, List<AggregateItem>>();
		for (Map.Entry<Integer, LinkedHashMap<String, Object[]>> g : groups.entrySet()) {
			List<AggregateItem> items = new ArrayList<AggregateItem>();
			for (Object[] a : g.getValue().values()) {
				double[] n = (double[]) a[1];
				items.add(new AggregateItem((Object[]) a[0], n[0], n[1], (long) n[2], (long) n[3]));
			}
			aggregates.put(g.getKey(), items);
		}
		return true;
	}

	/** Adds a record's traffic to its group on an interface: way 0 came in there, 1 went out. */
	private static void add(LinkedHashMap<Integer, LinkedHashMap<String, Object[]>> groups, int ifIndex, String[] f, int way, double octets,
			long packets) {
		LinkedHashMap<String, Object[]> g = groups.get(ifIndex);
		if (g == null)
			groups.put(ifIndex, g = new LinkedHashMap<String, Object[]>());
		String key = f[3] + " " + f[4] + " " + f[5] + " " + f[6];
		Object[] a = g.get(key);
		if (a == null)
			g.put(key, a = new Object[] {new Object[] {f[3], f[4], f[5], f[6]}, new double[4]});
		double[] n = (double[]) a[1];
		n[way] += octets;
		n[2 + way] += packets;
	}

	/** Interface index (as text) to its name. */
	public Hashtable getInterfaceNames() {
		return interfaceNames;
	}

	/** Interface index to the traffic there, grouped by source, destination, protocol and port. */
	public HashMap<Integer, List<AggregateItem>> getAggregates() {
		return aggregates;
	}
}
