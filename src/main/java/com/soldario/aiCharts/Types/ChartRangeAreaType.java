/*
 * Fills the band between each point's low and high Y values. getRequiredUsages and getYRange make
 * the series declare and scale by both values. draw trims the points to the visible X range and
 * maps each point's low and high into one flat float array. It then either passes that array to 3D
 * area drawing or builds a closed outline that runs forward along the lows and back along the
 * highs.
 */
package com.soldario.aiCharts.Types;

import android.graphics.Path;
import android.graphics.PointF;

import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointDeclaration;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DoubleRange;

import java.util.List;

/**
 * Series that fills the area between the low and high values of its points.
 */
public class ChartRangeAreaType extends ChartType {

  /**
   * Initializes a new instance of the class.
   */
  public ChartRangeAreaType() {
    m_flags = FLAG_SUPPORT_3D;
  }

  @Override
  public ChartPointDeclaration.Usage[] getRequiredUsages() {
    return new ChartPointDeclaration.Usage[] { ChartPointDeclaration.Usage.LowValue, ChartPointDeclaration.Usage.HighValue };
  }

  @Override
  public void getYRange(final ChartSeries series, final DoubleRange range) {
    final ChartPointDeclaration declaration = series.getPointDeclaration();

    computeYRange(this, series, range, declaration.LowValueIndex, declaration.HighValueIndex);
  }

  @Override
  public void draw(final ChartRenderArgs args) {
    // create and get points array
    final List<ChartPoint> allPoints = args.Series.getPointsCache();

    // Fewer than two points draws nothing, since a band needs at least two X positions.
    if (allPoints.size() > 1) {
      final int lowValueIndex = args.Series.getPointDeclaration().LowValueIndex;
      final int highValueIndex = args.Series.getPointDeclaration().HighValueIndex;
      // trying to reduce the number of points on chart to the required values only
      int startIndex = 0, finishIndex = allPoints.size() - 1;
      final double visibleMinimum = args.ActualXAxis.getScale().getVisibleMinimum();
      final double visibleMaximum = args.ActualXAxis.getScale().getVisibleMaximum();

      startIndex = getVisibleFrom(allPoints, visibleMinimum, visibleMaximum, startIndex, finishIndex);
      finishIndex = getVisibleTo(allPoints, visibleMinimum, visibleMaximum, startIndex, finishIndex);

      final PointF point = new PointF(); // reusable point
      // The layout is lowX, lowY, highX, highY for each point, so point i's low starts at i*4; for
      // example, three visible points give 12 floats.
      int arraySize = (finishIndex - startIndex + 1) * 4; // low and high coordinates of each visible point
      float[] points = new float[arraySize];

      int index = 0;
      for (int i = startIndex; i <= finishIndex; i++) {
        ChartPoint chartPoint = allPoints.get(i);

        args.getPoint(chartPoint.getX(), chartPoint.getY(lowValueIndex), point);
        // lower
        points[index++] = point.x;
        points[index++] = point.y;
        // high
        args.getPoint(chartPoint.getX(), chartPoint.getY(highValueIndex), point);
        points[index++] = point.x;
        points[index++] = point.y;
      }

      if (args.is3d) {
        // 3D drawing takes the same four-floats-per-point array, with depth from Front to Front +
        // Back.
        args.Graph.drawArea3D(points, args.Front, args.Front + args.Back, args.Series);
      } else {
        final Path mainPath = new Path();

        mainPath.moveTo(points[0], points[1]);
        // Walks the low edge from the second entry onward, because moveTo already placed the
        // first.
        for (int i = 1, size = points.length / 4; i < size; i++) {
          mainPath.lineTo(points[i * 4], points[i * 4 + 1]);
        }
        // join back
        for (int i = points.length / 4 - 1; i >= 0; i--) {
          // Returns along the high edge from last to first so the outline does not cross itself;
          // with three points the order is low0, low1, low2, high2, high1, high0.
          mainPath.lineTo(points[i * 4 + 2], points[i * 4 + 3]);
        }
        // close the area outline
        mainPath.close();

        // One region covers the whole outline and is tied to the series rather than to single
        // points.
        if (args.IsRegionEnabled) {
          args.addRegion(mainPath, args.Bounds, args.Series);
        }

        args.Graph.drawPath(mainPath, args.Series, args.Bounds);
      }
    }
  }
}
