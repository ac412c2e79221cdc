package com.soldario.aiCharts.Enums;

/** alignment of axis titles, labels and annotations relative to their anchor. */
public enum Alignment {
	/** left or top side. */
	Near,
	/** centred. */
	Center,
	/** right or bottom side. */
	Far
}
