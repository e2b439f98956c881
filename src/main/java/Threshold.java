/**
 * The threshold set on one measure: its upper bounds, most severe first (critical, major,
 * minor). A negative bound is one that is not set.
 */
public class Threshold {
	private double[] upperBound;

	public Threshold(double[] upperBound) {
		this.upperBound = upperBound;
	}

	public double[] getUpperBound() {
		return upperBound;
	}
}
