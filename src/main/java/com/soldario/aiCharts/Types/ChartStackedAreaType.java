package com.soldario.aiCharts.Types;

import android.graphics.Path;
import android.graphics.PointF;

import com.soldario.aiCharts.Base.ChartCustomAttribute;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointDeclaration;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;

import java.util.List;

/**
 * Series
 * <p/>
 * Used to visually represent a selection of Y-values within a collection of XY data points.
 */
public class ChartStackedAreaType extends ChartType {
  /**
   * The STACK_GROUP attribute. Address of string that defines stack group.
   */
  public static final ChartCustomAttribute<String> STACK_GROUP = ChartType.INTERNAL_STACK_GROUP;

  /**
   * Initializes a new instance of the class.
   */
  public ChartStackedAreaType() {
    // Origin dependence and stacking are set here. The 100% subclass adds its flag on top of
    // these.
    m_flags = FLAG_ORIGIN_DEPENDENT | FLAG_STACKED | FLAG_SUPPORT_3D;
  }

  @Override
  // CHECKSTYLE IGNORE FOR NEXT 1 LINE
  public void draw(final ChartRenderArgs args) {
    final ChartSeries series = args.Series;
    final ChartPointDeclaration declaration = series.getPointDeclaration();
    // get the model points
    final List<ChartPoint> allPoints = series.getPointsCache();
    final int yValueIndex = declaration.YValueIndex;

    // An area needs at least two points. With fewer, nothing is drawn.
    if (allPoints.size() > 1) {
      // trying to reduce the number of points on chart to the required values only
      int startIndex = 0, finishIndex = allPoints.size() - 1;
      final double visibleMinimum = args.ActualXAxis.getScale().getVisibleMinimum();
      final double visibleMaximum = args.ActualXAxis.getScale().getVisibleMaximum();

      startIndex = getVisibleFrom(allPoints, visibleMinimum, visibleMaximum, startIndex, finishIndex);
      finishIndex = getVisibleTo(allPoints, visibleMinimum, visibleMaximum, startIndex, finishIndex);

      // Each visible point packs four floats: the lower edge x, y, then the upper edge x, y.
      int arraySize = (finishIndex - startIndex + 1) * 4; // low and high coordinates of each visible point
      final Path mainPath = new Path();
      final PointF point = new PointF(); // reusable point
      float[] points = new float[arraySize];

      int index = 0;
      for (int i = startIndex; i <= finishIndex; i++) {
        ChartPoint chartPoint = allPoints.get(i);

        // The false call gives the lower stacked edge and the true call the upper one.
        args.getPoint(chartPoint.getX(), args.getStackedValue(chartPoint, yValueIndex, false), point);
        // lower
        points[index++] = point.x;
        points[index++] = point.y;
        // high
        args.getPoint(chartPoint.getX(), args.getStackedValue(chartPoint, yValueIndex, true), point);
        points[index++] = point.x;
        points[index++] = point.y;
      }

      // 3D takes the packed lower/upper array with depth from Front to Front + Back.
      if (args.is3d) {
        args.Graph.drawArea3D(points, args.Front, args.Front + args.Back, series);
      } else {
        // The line to the first point is not explicit, thus we need to start from the first point.
        mainPath.moveTo(points[0], points[1]);
        for (int i = 1, size = points.length / 4; i < size; i++) {
          // The outline walks forward along the lower edge.
          mainPath.lineTo(points[i * 4], points[i * 4 + 1]);
        }
        // join back
        for (int i = points.length / 4 - 1; i >= 0; i--) {
          // It then walks back along the upper edge, so the polygon covers only this series' layer
          // of the stack.
          mainPath.lineTo(points[i * 4 + 2], points[i * 4 + 3]);
        }
        // close the area outline
        mainPath.close();

        args.Graph.drawPath(mainPath, series, args.Bounds);
      }
    }
  }
}
