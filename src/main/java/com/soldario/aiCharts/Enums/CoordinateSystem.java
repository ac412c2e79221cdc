package com.soldario.aiCharts.Enums;

/** coordinate system a chart type plots in. */
public enum CoordinateSystem {
	/** no axes at all. */
	None,
	/** X-Y axes. */
	Cartesian,
	/** angle-radius axes. */
	Polar
}
