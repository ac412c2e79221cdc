package com.soldario.aiCharts.Enums;

/** how the border of a filled shape (area) is drawn. */
public enum ChartBorderStyle {
	/** no border. */
	None,
	/** border along the value line only. */
	Simple
}
