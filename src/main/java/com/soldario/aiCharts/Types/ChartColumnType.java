package com.soldario.aiCharts.Types;

import android.graphics.RectF;

import com.soldario.aiCharts.Base.ChartCustomAttribute;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DoubleRange;
import com.soldario.aiCharts.Enums.Shape3D;

import java.util.List;

/**
 * Represents Column Chart series: a rectangle from the Y axis origin to the value for each point. Columns of several
 * series stand side by side.
 *
 * <p>The Column Series Point can be defined by following point values: <ul> <li>X - numeric value.</li> <li>Y - in
 * numeric value.</li> </ul></p>
 */
public class ChartColumnType extends ChartType {
	/** Custom series attribute definition, defined type of draw in 3D mode. */
	public static final ChartCustomAttribute<Shape3D> SHAPE_3D;

	static {
		// the stacked column types reuse this attribute, so it is registered here only
		SHAPE_3D = ChartCustomAttribute.register("column-shape_3d", ChartColumnType.class, Shape3D.class, Shape3D.Box); //$NON-NLS-1$
	}

	/** Construct default instance of type engine object. */
	public ChartColumnType() {
		m_flags = FLAG_ORIGIN_DEPENDENT | FLAG_SIDE_BY_SIDE | FLAG_SUPPORT_3D;
	}

	@Override
	public void draw(ChartRenderArgs args) {
		final ChartSeries series = args.Series;
		final List<ChartPoint> points = series.getPointsCache();
		final int yindex = series.getPointDeclaration().YValueIndex;
		final boolean rotated = isRotated();
		// column edges relative to X within the side-by-side slot
		final DoubleRange sideBySide = args.getSideBySideOffset();
		final double origin = args.ActualYAxis.getOrigin();
		final double minimum = args.ActualXAxis.getScale().getVisibleMinimum();
		final double maximum = args.ActualXAxis.getScale().getVisibleMaximum();
		// an empty series gives from = 0, to = -1
		final int from = getVisibleFrom(points, minimum, maximum, 0, points.size() - 1);
		final int to = getVisibleTo(points, minimum, maximum, from, points.size() - 1);
		final RectF target = new RectF();

		for (int i = from; i <= to; i++) {
			final ChartPoint point = points.get(i);
			final double x = point.getX();
			args.getRect(x + sideBySide.Minimum, point.getY(yindex), x + sideBySide.Maximum, origin, target);

			if (!args.is3d) {
				args.Graph.drawRect(target, point);
				if (args.IsRegionEnabled)
					args.addRegion(target, point);
				continue;
			}

			final float depth = args.Back / 2.f;
			final float width = rotated ? target.height() : target.width();
			final float height = rotated ? target.width() : target.height();

			switch (point.getAttribute(SHAPE_3D)) {
			case Pyramid:
				args.Graph.drawPyramid3D(target.centerX(), target.centerY(), args.Front + depth, height, 0.5f * width, 0.5f * depth, 0, 0, rotated,
				        point);
				break;
			case Cone:
				args.Graph.drawCylinder3D(target.centerX(), target.centerY(), args.Front + depth, height, 0.5f * width, 0.5f * depth, 0, 0, rotated,
				        point);
				break;
			case Cylinder:
				args.Graph.drawCylinder3D(target.centerX(), target.centerY(), args.Front + depth, height, width / 2.f, depth, width / 2.f, depth,
				        rotated, point);
				break;
			default:
				args.Graph.drawBox3D(target.left, target.top, args.Front, target.right, target.bottom, args.Front + args.Back, point);
				break;
			}
		}
	}
}
