import eg.netflow.flow.analyzer.AggregateItem;
import eg.netflow.flow.analyzer.FlowCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * NetFlow top sources of the exporter (the target host): for each of its interfaces, the sources
 * whose flows carried the most traffic there, one row "<interface>!<source>" each with the KB in
 * and out, and the rest summed in "<interface>!Others". An interface without a name is
 * "ifIndex:<n>". Params: -topn (sources per interface, default 10), -showhostnames (true: sources
 * by host name).
 */
public class TopSourceTest extends GenericTest {
	/** Interface name to the sources of its rows, as named there. */
	public HashMap topNflows_DD = new HashMap();
	public boolean showAllInterfacestype = false;
	/** Interface index (as text) to its name. */
	public Hashtable interfaceNamesTable = new Hashtable();
	private HashMap<Integer, List<AggregateItem>> ifDDValues = new HashMap<Integer, List<AggregateItem>>();
	private boolean showHostNames = false;
	private int topN = 10;
	private EgDnsManager dnsManager = new EgDnsManager();
	private FlowCollector collector;

	public TopSourceTest(String args[]) {
		super(args);
		setMeasureCount(1);
		isNewDynamicInfoTest = true;
		String v = getValueForParam("topn");
		if (v != null)
			topN = Integer.parseInt(v.trim());
		showHostNames = "true".equalsIgnoreCase(getValueForParam("showhostnames"));
		collector = new FlowCollector(targetHost);
	}

	public void computeMeasures(Hashtable input) {
		topNflows_DD = new HashMap();
		if (!collector.collect()) {
			logToErrorFile("Error", "TopSourceTest", "No flow records from " + targetHost);
			return;
		}
		interfaceNamesTable = collector.getInterfaceNames();
		ifDDValues = collector.getAggregates();
		for (Integer ifIndex : new TreeSet<Integer>(ifDDValues.keySet())) {
			String intf = (String) interfaceNamesTable.get(String.valueOf(ifIndex));
			if (intf == null)
				intf = "ifIndex:" + ifIndex;
			final LinkedHashMap<String, Double> bytes = new LinkedHashMap<String, Double>();
			for (AggregateItem item : ifDDValues.get(ifIndex)) {
				String src = item.getGroupByElements()[0].toString();
				Double b = bytes.get(src);
				bytes.put(src, (b == null ? 0 : b) + item.getInOctets() + item.getOutOctets());
			}
			List<String> sources = new ArrayList<String>(bytes.keySet());
			Collections.sort(sources, (a, b) -> Double.compare(bytes.get(b), bytes.get(a)));
			ArrayList top = new ArrayList();
			double others = -1;
			for (int i = 0; i < sources.size(); i++) {
				if (i >= topN) {
					others = (others < 0 ? 0 : others) + bytes.get(sources.get(i));
					continue;
				}
				String name = showHostNames ? dnsManager.getHostName(sources.get(i)) : sources.get(i);
				top.add(name);
				addMeasure(intf + "!" + name, bytes.get(sources.get(i)));
			}
			if (others >= 0)
				addMeasure(intf + "!Others", others);
			topNflows_DD.put(intf, top);
		}
	}

	private void addMeasure(String info, double octets) {
		ArrayList values = new ArrayList();
		values.add(new Double(octets / 1000));
		addNewMeasure(info, values);
	}

	public boolean isShowHostNames() {
		return showHostNames;
	}

	public EgDnsManager getDnsManagerInstance() {
		return dnsManager;
	}

	/** The traffic of the last run on the interface, grouped by source, destination, protocol and port. */
	public List<AggregateItem> getIfDDValues(int ifIndex) {
		return ifDDValues.get(ifIndex);
	}
}
