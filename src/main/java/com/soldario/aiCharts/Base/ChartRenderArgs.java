package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.soldario.aiCharts.Enums.CoordinateSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** arguments that needed to render the series. */
public final class ChartRenderArgs {
	private DoubleRange m_sbsInfo = null; // TODO: encapsulate ?
	private final PointF m_tempPoint = new PointF(); // get rid of this ?
	/** helper properties. useful with sbs, stacked, etc. */
	public float Front = 0, Back = 0;
	/** charts (targets) area. */
	public final Rect Bounds;
	/** current coordinate system. */
	public final CoordinateSystem System;
	/** series that charts. */
	public final ChartSeries Series;
	/** series type used in charting. */
	public final ChartType Type;
	/** is the area rendered in 3D. */
	public boolean is3d;
	public ChartGraph Graph;
	/** x-axis for current series. */
	public final ChartAxis ActualXAxis;
	/** y-axis for current series. */
	public final ChartAxis ActualYAxis;
	/** z-axis for current series. */
	public final ChartAxis ActualZAxis;
	/** x-axis (no rotation taken in account). */
	public final ChartAxis XAxis;
	/** y-axis (no rotation taken in account). */
	public final ChartAxis YAxis;
	/** current coordinate system transform to map values into pixels. */
	private final ChartTransform m_transform;
	/** is series charted on rotated axis, i.e. X axis is vertical, Y - horizontal. */
	public final boolean IsRotated;
	public final Canvas Canvas;
	public final ChartEngine Chart;
	public final boolean IsRegionEnabled;
	public final ChartArea Area;

	/** internal constructor. */
	private ChartRenderArgs(Canvas canvas, ChartSeries series, Rect bounds) {
		// draw target, bounding box and the series that draws in current context
		Canvas = canvas;
		Series = series;
		Type = series.getType();
		IsRotated = Type.isRotated();
		System = Type.getRequiredCoordinateSystem();
		XAxis = series.getXAxis();
		YAxis = series.getYAxis();
		ActualZAxis = series.getActualZAxis();
		Area = series.getAreaInst();
		Chart = series.getChart();
		Bounds = bounds;
		// With no chart, regions are never collected. The non-short-circuit & still calls both
		// operands.
		IsRegionEnabled =  Chart == null ? false : Chart.isHitTestEnabled() & Series.isRegionsEnabled(); 

		// Only CoordinateSystem.None may render without axes. Any other system needs both the X
		// and Y axis.
		if ((System != CoordinateSystem.None) && ((XAxis == null) || (YAxis == null)))
		    throw new IllegalArgumentException("Current type requires axes");

		// define actual axes
		if (IsRotated) {
			// A rotated type draws X values along the vertical axis, so the "actual" axes are the
			// swapped pair. The transform below is still built from the unrotated XAxis and YAxis.
			ActualXAxis = YAxis;
			ActualYAxis = XAxis;
		} else {
			ActualXAxis = XAxis;
			ActualYAxis = YAxis;
		}

		// The series must already belong to an area, because Area is dereferenced here without a
		// check.
		is3d = Area.is3d();
		// create transform
		m_transform = ChartTransform.create(System, Bounds, XAxis, YAxis);
	}

	public static ChartRenderArgs create(Canvas canvas, ChartSeries series, Rect bounds) {
		return new ChartRenderArgs(canvas, series, bounds);
	}

	protected void draw() {
		Type.draw(this);
	}

	protected void drawMarkers() {
		Type.drawMarkers(this);
	}

	/** maps the point [x,y] in coordinate system into screen coordinates: pixels (px). */
	public void getPoint(double x, double y, PointF point) {
		// The transform is built on the unrotated axes, so rotated series hand it (y, x) to put
		// the X value on the vertical direction.
		if (IsRotated)
			m_transform.getPoint(y, x, point);
		else
			m_transform.getPoint(x, y, point);
	}

	// TODO: possibly we need to extend this to use paths, when rotation involved

	/** maps the rect specified to the screen coordinates. */
	public void getRect(double x1, double y1, double x2, double y2, RectF rect) {
		// Both corners go through the shared m_tempPoint, so concurrent or nested calls on one
		// instance would overwrite each other.
		getPoint(x1, y1, m_tempPoint);
		rect.left = m_tempPoint.x;
		rect.top = m_tempPoint.y;
		getPoint(x2, y2, m_tempPoint);
		rect.right = m_tempPoint.x;
		rect.bottom = m_tempPoint.y;

		// Mapped corners can come out reversed, for example when Y values grow upward but pixels
		// grow downward. sort() restores left <= right and top <= bottom.
		rect.sort(); // make sure that is proper rectangle
	}

	/** check if point is inside current chart bounds. */
	public boolean isVisible(float x, float y) {
		// Coordinates are truncated toward zero, and Rect.contains excludes the right and bottom
		// edges.
		return Bounds.contains((int) x, (int) y);
	}

	/** check if the box spanned by two points overlaps current chart bounds. */
	public boolean isVisible(float x1, float y1, float x2, float y2) {
		// Corner order does not matter. Comparisons are strict, so a box that only touches an edge
		// counts as not visible.
		return (Math.min(x1, x2) < Bounds.right && Math.max(x1, x2) > Bounds.left)
		        && (Math.min(y1, y2) < Bounds.bottom && Math.max(y1, y2) > Bounds.top);
	}

	/** extracts "stacked" value. for 100% types returns values in range 0..100. */
	public double getStackedValue(ChartPoint point, int valueIndex, boolean withSeriesValue) {
		return getStackedValue(Area, Series, point, valueIndex, withSeriesValue);
	}

	public void getStackedValue(ChartPoint point, int valueIndex, boolean withSeriesValue, double[] values) {
		getStackedValue(Area, Series, point, valueIndex, withSeriesValue, values);
	}

	/** get information from series attributes about the side-by-side charts if any. */
	public DoubleRange getSideBySideOffset() {
		// This is computed once per render-args instance. Attribute changes made during this
		// render are not picked up.
		if (m_sbsInfo == null)
			m_sbsInfo = getSideBySideOffset(Series, Type, Area);
		return m_sbsInfo;
	}

	/** MIDDLEWARE: extract "stacked" value for series and point specified. for 100% types return values in range 0..100. */
	public static double getStackedValue(ChartArea area, ChartSeries series, ChartPoint point, int valueIndex, boolean withSeriesValue) {
		double xValue = point.getX();
		double result = 0.0d;
		double total = 0.0d;

		// use series value. optional for 100% series
		result += withSeriesValue ? point.getY(valueIndex) : 0.0d;
		// define is under 100% group. for non 100% need to walk thru all previous/active series.
		// for 100% series need to walk thru all currently active series to calculate total value for range [0..100%]
		boolean isNon100mode = !series.getType().isStacked100();
		String group = series.getAttribute(ChartType.INTERNAL_STACK_GROUP);

		// The order of m_visibleSeries is the stacking order. Only series before the current one
		// add to the result.
		for (ChartSeries s : area.m_visibleSeries) {
			// append this series value
			if (series == s) {
				// At this point total holds only the preceding series. In non-100% mode the loop
				// stops here; in 100% mode it continues to sum every series in the group.
				result += total;

				if (isNon100mode)
					break;
			}

			// walk thru all active series and collect the total value for current point
			// ignore the current series in non-100% mode
			if ((series == s) && isNon100mode)
				continue;

			// This is compared as otherGroup.equals(group), so each stacked series in the area is expected
			// to carry a stack group.
			String otherGroup = s.getAttribute(ChartType.INTERNAL_STACK_GROUP);
			// scan thru all stacked series belongs to same group
			if (s.getType().isStacked() && otherGroup.equals(group))
				for (ChartPoint p : s.getPoints())
					if (p.m_x == xValue) {
						// Points match by exact X equality, and only the first point with that X
						// counts.
						total += p.getY(valueIndex);
						break;
					}
		}

		// for stacked type render stacks as X value + Y.Origin, otherwise it will be: 1:100
		if (isNon100mode)
			result += series.getActualYAxis().getOrigin();
		else
			result = 100.0d * result / total;

		return result;
	}

	/** MIDDLEWARE: extract "stacked" value for series and point specified. for 100% types return values in range 0..100. */
	// TODO: optimize me
	public static void getStackedValue(ChartArea area, ChartSeries series, ChartPoint point, int valueIndex, boolean withSeriesValue,
	        double[] values) {
		double result = withSeriesValue ? point.getY(valueIndex) : 0.0d;
		double total = 0.0d;
		// Unlike the overload above, total spans the whole stack group, including series after the
		// current one.
		ArrayList<ChartSeries> list = area.getOrderManager().getStackGroup(series);
		final int c = list.size();

		for (int i = 0; i < c; i++) {
			ChartSeries s = list.get(i);
			// total has not yet added this series, so result gains only the series before it.
			if (series == s)
				result += total;

			// walk thru all active series and collect the total value for current point
			List<ChartPoint> pc = s.getPointsCache();
			// The binary search relies on the points cache being kept sorted by
			// ChartPoint.X_COMPARATOR. With duplicate X values, any one of the matches may be
			// used.
			int index = Collections.binarySearch(pc, point, ChartPoint.X_COMPARATOR);
			if (index >= 0)
				total += pc.get(index).getY(valueIndex);
		}

		// for stacked type render stacks as X value + Y.Origin, otherwise it will be: 1:100
		if (series.getType().isStacked100()) {
			// Example: result 30 and total 60 give 50. total becomes 100, so values[1] is 0.5.
			result = 100 * result / total;
			total = 100.0d;
		} else
			result += series.getActualYAxis().getOrigin();

		// values must hold at least two slots. values[1] is the stacked value as a fraction of
		// total.
		values[0] = result;
		values[1] = result / total;
	}

	/** MIDDLEWARE: get information from series attributes about the side-by-side charts if any. */
	public static DoubleRange getSideBySideOffset(ChartSeries series, ChartType seriesType, ChartArea area) {
		// The point width is centred on the point: a width of 0.8 gives -0.4..0.4 before scaling.
		float width = series.getAttribute(ChartType.POINT_WIDTH).floatValue();
		double left = -width / 2;
		double right = width / 2;

		// correct the bounds - scale them to all active side-by-side series
		if (seriesType.isSideBySide()) {
			int total = area.getOrderManager().getSbsSize(series);
			int index = area.getOrderManager().getSbsIndex(series);

			// Example: width 0.8, 4 side-by-side series, index 1. Then w=0.2, left=-0.2, right=0.
			double w = (right - left) / total;
			// correct the bounds
			left = left + index * w;
			// scale
			right = left + w;
		}

		// Offsets are in units of the smallest X spacing. Double.MAX_VALUE means it is not yet
		// known, so 1 is used; a spacing of 2 turns -0.2..0 into -0.4..0.
		double minXDelta = area.getMinXDistance();
		// case when unknown yet
		if (minXDelta == Double.MAX_VALUE)
			minXDelta = 1;

		return new DoubleRange(minXDelta * left, minXDelta * right);
	}

	/** add region rectangle once. */
	public void addRegion(Rect rect, Object item) {
        Area.Regions.addRegion(new Region(rect), item);
    }
	
	/** add region rectangle once. */
    public void addRegion (RectF rect, Object item)
    {
        Rect r = new Rect ();
        // The float rectangle is rounded to integers because Region only takes an int Rect.
        rect.round (r);
        Area.Regions.addRegion(new Region(r), item);
    }

    /** add region rectangle once. */
    public void addRegion (Path path, Rect bounds, Object item)
    {
        Region region = new Region (bounds);
        // Clipping by the bounds region drops any part of the path outside bounds.
        region.setPath (path, region);

        Area.Regions.addRegion(region, item);
    }

}
