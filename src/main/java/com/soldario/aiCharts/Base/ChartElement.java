package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.util.AttributeSet;

/**
 * Root of all chart parts (areas, axes, series, points, titles, legends). Constructors of this class and
 * its bases call no overridable method, subclasses initialise their fields after super().
 */
public abstract class ChartElement {
	protected ChartElement() {}

	/** chart that owns the element, or null. */
	protected abstract ChartEngine getChart();

	/** called by the owning collection when the element is attached to (or detached from, null) a chart. */
	protected void setChart(ChartEngine chart) {}

	/** return the child element for the xml tag %name, or null. */
	protected ChartElement inflateBeginTag(String name) {
		return null;
	}

	/** apply xml attribute %name (at %index in %attrs). */
	protected void inflateAttributes(Resources resources, String name, int index, AttributeSet attrs) {}
}
