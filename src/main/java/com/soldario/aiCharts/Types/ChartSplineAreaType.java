package com.soldario.aiCharts.Types;

import android.graphics.Path;
import android.graphics.PointF;

import com.soldario.aiCharts.Base.ChartCustomAttribute;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Enums.ChartBorderStyle;

import java.util.List;

/**
 * Series data points represented by a line graph with all the area under the
 * line filled with color.
 * <p>
 * Attribute TENSION is used to make the line smooth.
 * </p>
 */
public class ChartSplineAreaType extends ChartSplineType {

  /**
   * The BORDER_STYLE attribute. Defines the style of the border line.
   */
  public static final ChartCustomAttribute<ChartBorderStyle> BORDER_STYLE = ChartAreaType.BORDER_STYLE;

  @Override
  // CHECKSTYLE IGNORE FOR NEXT 1 LINE
  public void draw(final ChartRenderArgs args) {
    final ChartSeries series = args.Series;
    final int yValueIndex = series.getPointDeclaration().YValueIndex;

    // get the model points
    List<ChartPoint> allPoints = series.getPointsCache();
    // An empty cache draws nothing.
    if (allPoints.size() > 0) {
      // trying to reduce the number of points on chart to the required values only
      int startIndex = 0, finishIndex = allPoints.size() - 1;
      final double visibleMinimum = args.ActualXAxis.getScale().getVisibleMinimum();
      final double visibleMaximum = args.ActualXAxis.getScale().getVisibleMaximum();
      final boolean borderRequired = series.getAttribute(BORDER_STYLE) == ChartBorderStyle.Simple;
      final float tension = series.getAttribute(ChartSplineType.TENSION);

      startIndex = getVisibleFrom(allPoints, visibleMinimum, visibleMaximum, startIndex, finishIndex);
      finishIndex = getVisibleTo(allPoints, visibleMinimum, visibleMaximum, startIndex, finishIndex);
      // "get rid of stitching"
      startIndex = Math.max(startIndex - 1, 0); // 1 point before visible range
      finishIndex = Math.min(finishIndex + 1, allPoints.size() - 1); // 1 point after visible range

      PointF point = new PointF(); // reusable point
      float[] points = new float[(finishIndex - startIndex + 1) * 2];
      int index = 0;
      for (int i = startIndex; i <= finishIndex; i++) {
        ChartPoint chartPoint = allPoints.get(i);

        args.getPoint(chartPoint.getX(), chartPoint.getY(yValueIndex), point);
        points[index++] = point.x;
        points[index++] = point.y;
      }

      // create the smooth line
      final Path smoothLine = createSpline(points, tension);
      // The border copy is taken before the baseline edges are appended, so it strokes only the
      // curve and not the bottom of the area.
      final Path borderLine = borderRequired ? new Path(smoothLine) : null;

      // The line to the last point always down -> then we'll find X on X axis and line-join to first point
      ChartPoint lastPoint = allPoints.get(finishIndex);

      // The fill drops from the last point to the Y origin, then runs along the origin under the
      // first point. close() then returns to the curve start.
      args.getPoint(lastPoint.getX(), args.YAxis.getOrigin(), point);
      smoothLine.lineTo(point.x, point.y);

      args.getPoint(allPoints.get(startIndex).getX(), args.YAxis.getOrigin(), point);
      smoothLine.lineTo(point.x, point.y);
      smoothLine.close();

      // draw
      if (null == borderLine) {
        args.Graph.drawPath(smoothLine, series, args.Bounds);
      } else {
        args.Graph.fillPath(smoothLine, series, args.Bounds);
        args.Graph.strokePath(borderLine, series, args.Series.getBorderColor());
      }
    }
  }
}
