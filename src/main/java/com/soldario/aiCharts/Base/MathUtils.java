package com.soldario.aiCharts.Base;

/** small math helpers. */
public final class MathUtils {
	private MathUtils() {}

	/** limit %value to [min, max]. */
	public static double clamp(double value, double min, double max) {
		return value < min ? min : (value > max ? max : value);
	}

	/** null-safe equality of two objects. */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
