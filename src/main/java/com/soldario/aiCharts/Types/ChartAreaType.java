package com.soldario.aiCharts.Types;

import android.graphics.Path;
import android.graphics.PointF;

import com.soldario.aiCharts.Base.ChartCustomAttribute;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Enums.ChartBorderStyle;

import java.util.List;

/**
 * Represents Area Chart series: the line through the points with the area down to the Y axis origin filled.
 *
 * <p>The Area Series Point can be defined by following point values: <ul> <li>X - numeric value.</li> <li>Y - in
 * numeric value.</li> </ul></p>
 */
public class ChartAreaType extends ChartType {
	/** Custom series attribute definition, defined border style for series. */
	public static final ChartCustomAttribute<ChartBorderStyle> BORDER_STYLE;

	static {
		// the step area and spline area types reuse this attribute, so it is registered here only
		BORDER_STYLE = ChartCustomAttribute.register("area-border_style", ChartAreaType.class, ChartBorderStyle.class, //$NON-NLS-1$
		        ChartBorderStyle.None);
	}

	/** Construct default instance of type engine object. */
	public ChartAreaType() {
		m_flags = FLAG_ORIGIN_DEPENDENT | FLAG_SUPPORT_3D;
	}

	@Override
	public void draw(ChartRenderArgs args) {
		final ChartSeries series = args.Series;
		final List<ChartPoint> points = series.getPointsCache();

		// an empty series draws nothing
		if (points.size() == 0)
			return;

		final int yindex = series.getPointDeclaration().YValueIndex;
		final double minimum = args.ActualXAxis.getScale().getVisibleMinimum();
		final double maximum = args.ActualXAxis.getScale().getVisibleMaximum();
		final double origin = args.YAxis.getOrigin();
		final int from = getVisibleFrom(points, minimum, maximum, 0, points.size() - 1);
		final int to = getVisibleTo(points, minimum, maximum, from, points.size() - 1);
		final PointF location = new PointF();

		if (args.is3d) {
			// pairs of [origin x,y, value x,y] per point
			final float[] coords = new float[(to - from + 1) * 4];
			for (int i = from, k = 0; i <= to; i++) {
				final ChartPoint point = points.get(i);
				args.getPoint(point.getX(), origin, location);
				coords[k++] = location.x;
				coords[k++] = location.y;
				args.getPoint(point.getX(), point.getY(yindex), location);
				coords[k++] = location.x;
				coords[k++] = location.y;
			}
			args.Graph.drawArea3D(coords, args.Front, args.Front + args.Back, series);
			return;
		}

		// value line
		final Path path = new Path();
		for (int i = from; i <= to; i++) {
			final ChartPoint point = points.get(i);
			args.getPoint(point.getX(), point.getY(yindex), location);
			if (i == from)
				path.moveTo(location.x, location.y);
			else
				path.lineTo(location.x, location.y);
		}

		// the border strokes the value line only
		final Path border = series.getAttribute(BORDER_STYLE) == ChartBorderStyle.Simple ? new Path(path) : null;

		// close down to the origin
		args.getPoint(points.get(to).getX(), origin, location);
		path.lineTo(location.x, location.y);
		args.getPoint(points.get(from).getX(), origin, location);
		path.lineTo(location.x, location.y);
		path.close();

		if (args.IsRegionEnabled)
			args.addRegion(path, args.Bounds, series);

		if (border == null) {
			args.Graph.drawPath(path, series, args.Bounds);
		} else {
			args.Graph.fillPath(path, series, args.Bounds);
			args.Graph.strokePath(border, series, series.getBorderColor());
		}
	}
}
