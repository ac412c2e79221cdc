package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Chart part that is docked to a side of the chart (title, legend), or pinned to fixed bounds over the chart.
 */
public abstract class ChartLayoutElement extends ChartElement implements ILayout.IElement {
	/** position of the element along the docked side. */
	public enum Alignment {
		/** left or top. */
		Near,
		Center,
		/** right or bottom. */
		Far
	}

	/** side of the chart the element is docked to. */
	public enum Dock {
		Left(true), Top(false), Right(true), Bottom(false);

		/** true for the left and right sides (content is rotated). */
		public final boolean vertical;

		Dock(boolean vertical) {
			this.vertical = vertical;
		}
	}

	/** final placement of the element. */
	protected final Rect m_bounds = new Rect();
	/** size measured last (filled by subclass measure). */
	protected int m_measuredWidth, m_measuredHeight;
	/** docked side. */
	protected Dock m_dock = Dock.Top;

	/** position along the docked side. */
	private Alignment m_alignment = Alignment.Center;
	/** visibility flag. */
	private boolean m_visible = true;
	/** true if bounds are given by setBounds (pinned, takes no docking space). */
	private boolean m_pinned = false;
	/** current chart that holds the element. */
	private ChartEngine m_chart;

	protected ChartLayoutElement() {}

	// ------------------------------------------------------------------------------------
	// properties

	public void setAlignment(Alignment value) {
		if (m_alignment != value) {
			m_alignment = value;
			invalidateChart(true);
		}
	}

	public void setDock(Dock value) {
		if (m_dock != value) {
			m_dock = value;
			invalidateChart(true);
		}
	}

	public boolean isVisible() {
		return m_visible;
	}

	/** hidden elements are not measured, docked or drawn. */
	public void setVisible(boolean value) {
		if (m_visible != value) {
			m_visible = value;
			invalidateChart(true);
		}
	}

	/** true if the element is docked by the chart, false if pinned by setBounds. */
	public boolean isAutoLayout() {
		return !m_pinned;
	}

	/** pin the element at %bounds over the chart, it takes no docking space. null returns to docking. */
	public void setBounds(Rect bounds) {
		m_pinned = bounds != null;
		if (m_pinned)
			m_bounds.set(bounds);

		invalidateChart(true);
	}

	// ------------------------------------------------------------------------------------
	// layout & drawing

	/** place the element into its docked strip %space: the measured size, positioned along the strip by the alignment. */
	@Override
	public void layout(Rect space) {
		// a pinned element keeps its own bounds
		if (m_pinned)
			return;

		m_bounds.set(space);
		if (m_dock.vertical) {
			int height = Math.min(m_measuredHeight, space.height());
			m_bounds.top = align(space.top, space.height() - height);
			m_bounds.bottom = m_bounds.top + height;
		} else {
			int width = Math.min(m_measuredWidth, space.width());
			m_bounds.left = align(space.left, space.width() - width);
			m_bounds.right = m_bounds.left + width;
		}
	}

	/** start of the element in a strip starting at %start with %free px left over. */
	private int align(int start, int free) {
		switch (m_alignment) {
		case Near:
			return start;
		case Far:
			return start + free;
		default:
			return start + free / 2;
		}
	}

	/** draw the element inside m_bounds. */
	protected abstract void draw(Canvas canvas);

	/** request repaint of the chart, with relayout if %relayout. */
	protected void invalidateChart(boolean relayout) {
		if (m_chart != null)
			m_chart.invalidate(relayout ? ChartEngine.INVALIDATE_RELAYOUT : 0);
	}

	@Override
	protected ChartEngine getChart() {
		return m_chart;
	}

	@Override
	protected void setChart(ChartEngine chart) {
		m_chart = chart;
	}
}
