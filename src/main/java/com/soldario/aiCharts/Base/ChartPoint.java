package com.soldario.aiCharts.Base;

import java.text.DecimalFormat;
import java.util.Comparator;

/**
 * Single data point of a series: X value, Y value(s) and own style overrides. Values not set on the point are taken
 * from its series. Changing X/Y of a point in a series updates the series (sorting, ranges, repaint).
 */
public class ChartPoint extends ChartPointAttributes {
	/** orders points by X. */
	public static final Comparator<ChartPoint> X_COMPARATOR = new Comparator<ChartPoint>() {
		@Override
		public int compare(ChartPoint lhs, ChartPoint rhs) {
			return Double.compare(lhs.m_x, rhs.m_x);
		}
	};

	/** X value, read directly by the renderers. */
	double m_x;
	/** Y values. */
	private final double[] m_y;
	/** series the point belongs to, set by ChartPointCollection. */
	private ChartSeries m_series;

	public ChartPoint(double x, double y) {
		m_x = x;
		m_y = new double[] { y };
	}

	public double getX() {
		return m_x;
	}

	/** Y value %index; NaN if the point has no such value. */
	public double getY(int index) {
		return index < m_y.length ? m_y[index] : Double.NaN;
	}

	public void setX(double x) {
		m_x = x;
		onValueChanged();
	}

	/** set the (first) Y value. */
	public void setY(double y) {
		m_y[0] = y;
		onValueChanged();
	}

	/** set X and the (first) Y value at once. */
	public void set(double x, double y) {
		m_x = x;
		m_y[0] = y;
		onValueChanged();
	}

	/** owning series or null. */
	public ChartSeries getSeries() {
		return m_series;
	}

	/** called by ChartPointCollection on attach (series) and detach (null). */
	void setSeries(ChartSeries series) {
		m_series = series;
	}

	@Override
	ChartPointAttributes getParentAttributes() {
		return m_series;
	}

	@Override
	public String getFormattedLabel() {
		return new DecimalFormat("#.##").format(getY(0));
	}

	@Override
	protected void onChanged(int type, Object oldValue, Object newValue) {
		super.onChanged(type, oldValue, newValue);

		// style of the point changed - the series repaints
		if (m_series != null)
			m_series.invalidate();
	}

	/** report the value change to the owning collection. */
	private void onValueChanged() {
		if (m_series != null)
			m_series.getPoints().onPointChanged(this);
	}
}
