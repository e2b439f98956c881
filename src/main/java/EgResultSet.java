/**
 * The result set a test keeps for one row: the thresholds set on its measures. GenericTest's
 * results table holds one per row, by the row's index.
 */
public class EgResultSet {
	/** The threshold of each measure, by measure index; null when none is set. */
	public Threshold[] thresholds;
}
