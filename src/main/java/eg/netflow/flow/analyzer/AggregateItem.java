package eg.netflow.flow.analyzer;

/**
 * The traffic of the flows that share one group: its group-by elements (source, destination,
 * protocol, service group) and the octets and packets that came in and went out.
 */
public class AggregateItem {
	private Object[] groupByElements;
	private double inOctets;
	private double outOctets;
	private long inPackets;
	private long outPackets;

	public AggregateItem(Object[] groupByElements, double inOctets, double outOctets, long inPackets, long outPackets) {
		this.groupByElements = groupByElements;
		this.inOctets = inOctets;
		this.outOctets = outOctets;
		this.inPackets = inPackets;
		this.outPackets = outPackets;
	}

	public Object[] getGroupByElements() {
		return groupByElements;
	}

	public double getInOctets() {
		return inOctets;
	}

	public double getOutOctets() {
		return outOctets;
	}

	public long getInPackets() {
		return inPackets;
	}

	public long getOutPackets() {
		return outPackets;
	}
}
