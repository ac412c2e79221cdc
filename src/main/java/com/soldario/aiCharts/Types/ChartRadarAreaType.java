package com.soldario.aiCharts.Types;

import android.graphics.Path;
import android.graphics.PointF;

import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Enums.CoordinateSystem;

import java.util.List;

/**
 * Series
 * <p/>
 * Used to visually represent a selection of Y-values within a collection of XY data points.
 */
public class ChartRadarAreaType extends ChartType {

  /**
   * Initializes a new instance of the class.
   */
  public ChartRadarAreaType() {
    // Indexed mode makes draw use each point's list position, not its stored X, as the angle
    // coordinate.
    m_flags = FLAG_ORIGIN_DEPENDENT | FLAG_INDEXED;
  }

  @Override
  public CoordinateSystem getRequiredCoordinateSystem() {
    return CoordinateSystem.Polar;
  }

  @Override
  public void draw(final ChartRenderArgs args) {
    final ChartSeries series = args.Series;
    final int yValueIndex = series.getPointDeclaration().YValueIndex;
    final boolean indexed = isIndexed();

    // get the model points
    List<ChartPoint> allPoints = series.getPointsCache();
    // An empty cache draws nothing. A single point gives a zero-length path.
    if (allPoints.size() > 0) {
      // trying to reduce the number of points on chart to the required values only
      int startIndex = 0, finishIndex = allPoints.size() - 1;
      final double visibleMinimum = args.ActualXAxis.getScale().getVisibleMinimum();
      final double visibleMaximum = args.ActualXAxis.getScale().getVisibleMaximum();

      // In indexed mode the visible range counts list positions, not stored X, so all points stay.
      if (!indexed) {
        startIndex = getVisibleFrom(allPoints, visibleMinimum, visibleMaximum, startIndex, finishIndex);
        finishIndex = getVisibleTo(allPoints, visibleMinimum, visibleMaximum, startIndex, finishIndex);
      }

      final Path mainPath = new Path();
      // The line to the last point is not explicit, thus we need to start from the last point.
      ChartPoint lastPoint = allPoints.get(finishIndex);
      PointF point = new PointF(); // reusable point
      args.getPoint(indexed ? finishIndex : lastPoint.getX(), lastPoint.getY(yValueIndex), point);
      // Starting at the last visible point makes the first lineTo draw the closing edge into the
      // first point, so the ring joins up without an extra segment.
      mainPath.moveTo(point.x, point.y);

      double x = 0;
      for (int i = startIndex; i <= finishIndex; i++) {
        ChartPoint chartPoint = allPoints.get(i);
        // In indexed mode the third visible point of the list is placed at x = 2, whatever its own
        // X is.
        x = indexed ? i : chartPoint.getX();
        double y = chartPoint.getY(yValueIndex);

        args.getPoint(x, y, point);
        mainPath.lineTo(point.x, point.y);
      }
      mainPath.close();

      args.Graph.drawPath(mainPath, series, args.Bounds);
    }
  }
}
