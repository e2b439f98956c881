package com.eg;

/** Numeric helpers. */
public class EgUtils {
	/** Rounds half up to the given number of decimals. */
	public static double round(double value, int decimals) {
		return new java.math.BigDecimal(Double.toString(value)).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue();
	}
}
