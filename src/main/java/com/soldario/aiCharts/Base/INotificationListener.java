package com.soldario.aiCharts.Base;

/** receives notifications of the chart engine (16 - series changed, 64 - areas or palette changed). */
public interface INotificationListener {
	void onNotify(int event);
}
