package com.soldario.aiCharts.Base;

import java.util.AbstractList;
import java.util.ArrayList;

/**
 * Points of a series in insertion order. Every change is reported to the series (ChartSeries.onPointsChanged): add
 * (p, null), remove (null, p), set (new, old), clear (null, null), changed values of a point (p, p). Between
 * beginUpdate and endUpdate the reports are held back, endUpdate reports the whole collection once.
 */
public final class ChartPointCollection extends AbstractList<ChartPoint> {
	private final ArrayList<ChartPoint> m_points = new ArrayList<>();
	/** series that owns the points. */
	private final ChartSeries m_owner;
	/** nesting level of beginUpdate. */
	private int m_updateLevel;

	/** %owner may be under construction, it is only stored here. */
	ChartPointCollection(ChartSeries owner) {
		m_owner = owner;
	}

	/** create the point [x, y], add it and return it. */
	public ChartPoint addXY(double x, double y) {
		ChartPoint point = new ChartPoint(x, y);
		add(point);
		return point;
	}

	/** hold back change reports until the matching endUpdate. */
	public void beginUpdate() {
		m_updateLevel++;
	}

	/** end of a beginUpdate; the last one reports all points to the series. */
	public void endUpdate() {
		if (m_updateLevel > 0 && --m_updateLevel == 0)
			m_owner.onPointsChanged(this);
	}

	@Override
	public ChartPoint get(int index) {
		return m_points.get(index);
	}

	@Override
	public int size() {
		return m_points.size();
	}

	@Override
	public void add(int index, ChartPoint point) {
		m_points.add(index, point);
		modCount++;
		attach(point);
		notifyOwner(point, null);
	}

	@Override
	public ChartPoint set(int index, ChartPoint point) {
		ChartPoint old = m_points.set(index, point);
		detach(old);
		attach(point);
		notifyOwner(point, old);
		return old;
	}

	@Override
	public ChartPoint remove(int index) {
		ChartPoint old = m_points.remove(index);
		modCount++;
		detach(old);
		notifyOwner(null, old);
		return old;
	}

	@Override
	public void clear() {
		for (ChartPoint point : m_points)
			detach(point);

		m_points.clear();
		modCount++;
		// both null means "cleared"
		notifyOwner(null, null);
	}

	/** called by a point of this collection after its values changed. */
	void onPointChanged(ChartPoint point) {
		notifyOwner(point, point);
	}

	private void attach(ChartPoint point) {
		point.setSeries(m_owner);
		point.setChart(m_owner.getChart());
	}

	private void detach(ChartPoint point) {
		point.setSeries(null);
		point.setChart(null);
	}

	private void notifyOwner(ChartPoint point, ChartPoint oldPoint) {
		if (m_updateLevel == 0)
			m_owner.onPointsChanged(point, oldPoint);
	}
}
