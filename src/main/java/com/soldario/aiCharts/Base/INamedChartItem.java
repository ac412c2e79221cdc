package com.soldario.aiCharts.Base;

/** chart item that can be found by name in a ChartNamedCollection. */
public interface INamedChartItem {
	String getName();

	void setName(String name);
}
