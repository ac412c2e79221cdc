package com.soldario.aiCharts.Types;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.soldario.aiCharts.Base.ChartCustomAttribute;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointAttributes;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;

import java.util.Arrays;
import java.util.List;

/**
 * Represents Line Chart series: the points joined by straight lines, drawn with the series back color and line width.
 *
 * <p>The Line Series Point can be defined by following point values: <ul> <li>X - numeric value.</li> <li>Y - in
 * numeric value.</li> </ul> The line can be broken: automatically where the X gap exceeds BREAK_DELTA, or manually after
 * the points flagged by BREAK_POINT.</p>
 */
public class ChartLineType extends ChartType {
	/** line break mode. */
	public enum BreakMode {
		/** continuous line. */
		None,
		/** break where the X distance of two neighbours exceeds BREAK_DELTA. */
		Auto,
		/** break after each point with BREAK_POINT set. */
		Manual
	}

	/** Custom series attribute: draw the points sorted by X (and only the visible ones) or in insertion order. */
	public static final ChartCustomAttribute<Boolean> SORTED_POINTS;
	/** Custom series attribute: hit radius of a point in pixels. */
	public static final ChartCustomAttribute<Integer> HIT_RADIUS;
	/** Custom series attribute: line break mode. */
	public static final ChartCustomAttribute<BreakMode> BREAK_MODE;
	/** Custom series attribute: largest X distance without a break (Auto mode). */
	public static final ChartCustomAttribute<Double> BREAK_DELTA;
	/** Custom point attribute: the line breaks after this point (Manual mode). */
	public static final ChartCustomAttribute<Boolean> BREAK_POINT;

	static {
		// the spline and step types reuse these, so they are registered here only
		SORTED_POINTS = ChartCustomAttribute.register("line-sorted_points", ChartLineType.class, Boolean.class, Boolean.TRUE); //$NON-NLS-1$
		HIT_RADIUS = ChartCustomAttribute.register("line-hit_radius", ChartLineType.class, Integer.class, 10); //$NON-NLS-1$
		BREAK_MODE = ChartCustomAttribute.register("line-break_mode", ChartLineType.class, BreakMode.class, BreakMode.None); //$NON-NLS-1$
		BREAK_DELTA = ChartCustomAttribute.register("line-break_delta", ChartLineType.class, Double.class, Double.POSITIVE_INFINITY); //$NON-NLS-1$
		BREAK_POINT = ChartCustomAttribute.register("line-break_point", ChartLineType.class, Boolean.class, Boolean.FALSE); //$NON-NLS-1$
	}

	/** Construct default instance of type engine object. */
	public ChartLineType() {
		m_flags = FLAG_SUPPORT_3D;
	}

	@Override
	protected void drawIcon(Canvas canvas, Rect bounds, ChartPointAttributes point) {
		drawIconInternal(canvas, bounds, point, m_iconPaint, false);
	}

	@Override
	public void draw(ChartRenderArgs args) {
		final ChartSeries series = args.Series;
		final boolean sorted = series.getAttribute(SORTED_POINTS);
		final List<ChartPoint> points = sorted ? series.getPointsCache() : series.getPoints();

		// nothing to join for an empty series
		if (points.size() == 0)
			return;

		final int yindex = series.getPointDeclaration().YValueIndex;
		int from = 0, to = points.size() - 1;

		// the sorted cache lets the line skip the points out of the visible range (one point each side is kept)
		if (sorted) {
			final double minimum = args.ActualXAxis.getScale().getVisibleMinimum();
			final double maximum = args.ActualXAxis.getScale().getVisibleMaximum();
			from = getVisibleFrom(points, minimum, maximum, from, to);
			to = getVisibleTo(points, minimum, maximum, from, to);
		}

		final BreakMode mode = series.getAttribute(BREAK_MODE);
		final double delta = series.getAttribute(BREAK_DELTA);
		final boolean automatic = mode == BreakMode.Auto;
		// Auto with an infinite delta never breaks
		final boolean breaks = automatic ? !Double.isInfinite(delta) : mode == BreakMode.Manual;
		final int hitRadius = series.getAttribute(HIT_RADIUS);

		final Path path = new Path();
		final Path hitPath = args.IsRegionEnabled ? new Path() : null;
		final PointF location = new PointF();
		// 3D: x,y pairs of the current unbroken run
		final float[] run = args.is3d ? new float[(to - from + 1) * 2] : null;
		int runLength = 0;

		ChartPoint previous = null;
		for (int i = from; i <= to; i++) {
			final ChartPoint point = points.get(i);
			args.getPoint(point.getX(), point.getY(yindex), location);

			boolean isBreak = previous == null;
			if (!isBreak && breaks) {
				// negated compare: a NaN gap breaks too
				isBreak = automatic ? !(point.getX() - previous.getX() <= delta) : previous.getAttribute(BREAK_POINT);
			}

			if (run != null) {
				if (isBreak) {
					drawRun3D(args, run, runLength);
					runLength = 0;
				}
				run[runLength++] = location.x;
				run[runLength++] = location.y;
			} else if (isBreak) {
				path.moveTo(location.x, location.y);
			} else {
				path.lineTo(location.x, location.y);
			}

			// circular hit area around every point
			if (hitPath != null) {
				hitPath.reset();
				hitPath.addCircle(location.x, location.y, hitRadius, Path.Direction.CW);
				args.addRegion(hitPath, args.Bounds, point);
			}

			previous = point;
		}

		if (run != null)
			drawRun3D(args, run, runLength);
		else
			args.Graph.strokePath(path, series);
	}

	/** draw a 3D polyline of %length coordinates (needs 2 points at least). */
	private static void drawRun3D(ChartRenderArgs args, float[] run, int length) {
		if (length >= 4)
			args.Graph.drawLines3D(length == run.length ? run : Arrays.copyOf(run, length), args.Front, args.Front + args.Back,
			        args.Series.getBackColor());
	}
}
