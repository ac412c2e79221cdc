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

import java.util.List;

/**
 * Series is used to plot values along the Y-axis against categories along the X-axis in the form
 * of spline curves. Points are taken sorted when the SORTED_POINTS attribute is set.<br>
 * If the series being drawn has one point only, nothing will be drawn.
 * <p>
 * Attribute TENSION is used to make the line smooth.
 * </p>
 */
public class ChartSplineType extends ChartType {

  /**
   * The SORTED_POINTS attribute. address of a <i>Boolean</i> representing is points sorted or not.
   */
  public static final ChartCustomAttribute<Boolean> SORTED_POINTS = ChartLineType.SORTED_POINTS;
  /**
   * The HIT_RADIUS attribute. Address of a <i>int</i> value that define custom hit radius.
   */
  public static final ChartCustomAttribute<Integer> HIT_RADIUS = ChartLineType.HIT_RADIUS;
  /**
   * The TENSION attribute. address of a <i>float</i> that defines line curve tension.
   */
  public static final ChartCustomAttribute<Float> TENSION = ChartCustomAttribute.register(
    "spline_tension", ChartSplineType.class, Float.class, 1.0f);

  /**
   * Creates the spline.
   *
   * @param points array of the points for spline curve [x1,y1,x2,y2...xN-1,yN-1] of visible points
   * @param tension spline curve tension
   * @return the smooth line render path
   */
  protected Path createSpline(final float[] points, final float tension) {
    // With alpha 1 the weight w below is 0, so the tangents are plain differences of neighbouring
    // points.
    final float alpha = 1.0f;
    final float TENSION_MIN = 0;

    // scale applied to the segment points
    final float tensionScale = 6.0f * tension;
    // zero tension situation
    final float tensionConj = tension == TENSION_MIN ? 1.0f : 1.0f / tensionScale;
    // Two floats per point, so 10 floats give 5 points and 4 cubic segments. points[0] and
    // points[1] are read, so the array must not be empty.
    final int pointNumber = points.length / 2;
    final int lastElementNumber = pointNumber - 1;

    final Path smooth = new Path();
    smooth.moveTo(points[0], points[1]);

    // Each segment is a cubic bezier curve whose control points are derived from the tangents
    // given by the neighbouring points; at the ends the segment's own points are used instead.
    for (int i = 1; i <= lastElementNumber; i++) {
      // elementIndex = 2 * (i - 1)
      final int elementIndex = (i - 1) << 1;
      // At the first segment the previous point is the segment start itself, and at the last
      // segment the next point is the segment end. The end tangents are therefore one-sided.
      final int prevIndex = i == 1 ? elementIndex : elementIndex - 2;
      final int nextIndex = i == lastElementNumber ? elementIndex + 2 : elementIndex + 4;
      final float w = 0.5f * (1 - alpha);

      // The start tangent is the next point minus the previous point.
      float c1x = (1 + w) * (points[elementIndex + 2] - points[prevIndex]);
      float c1y = (1 + w) * (points[elementIndex + 3] - points[prevIndex + 1]);
      // The end tangent has the opposite sign, current point minus next-next point, so c2 sits
      // behind the segment end.
      float c2x = (1 + w) * (points[elementIndex] - points[nextIndex]);
      float c2y = (1 + w) * (points[elementIndex + 1] - points[nextIndex + 1]);

      // control points: segment point offset by the scaled tangent
      c1x = tensionConj * (points[elementIndex] * tensionScale + alpha * c1x);
      c1y = tensionConj * (points[elementIndex + 1] * tensionScale + alpha * c1y);
      c2x = tensionConj * (points[elementIndex + 2] * tensionScale + alpha * c2x);
      c2y = tensionConj * (points[elementIndex + 3] * tensionScale + alpha * c2y);

      // create cubic bezier curve between two points
      smooth.cubicTo(c1x, c1y, c2x, c2y, points[elementIndex + 2], points[elementIndex + 3]);
    }

    return smooth;
  }

  @Override
  protected void drawIcon(final Canvas canvas, final Rect bounds, final ChartPointAttributes attributes) {
    drawIconInternal(canvas, bounds, attributes, m_iconPaint, false);
  }

  @Override
  public void draw(final ChartRenderArgs args) {
    final ChartSeries series = args.Series;
    final int yValueIndex = series.getPointDeclaration().YValueIndex;
    // Only the sorted cache is trimmed to the visible X range. The raw point list is drawn in
    // full.
    final boolean sortedPoints = series.getAttribute(ChartSplineType.SORTED_POINTS);
    // get the model points
    List<ChartPoint> allPoints;
    if (sortedPoints) {
      allPoints = series.getPointsCache();
    } else {
      allPoints = series.getPoints();
    }

    if (allPoints.size() > 0) {
      final int hitRadius = series.getAttribute(ChartSplineType.HIT_RADIUS);
      final float tension = series.getAttribute(ChartSplineType.TENSION);
      final Path hitPath = new Path();

      // trying to reduce the number of points on chart to the required values only
      int startIndex = 0, finishIndex = allPoints.size() - 1;

      if (sortedPoints) {
        final double visibleMinimum = args.ActualXAxis.getScale().getVisibleMinimum();
        final double visibleMaximum = args.ActualXAxis.getScale().getVisibleMaximum();

        startIndex = getVisibleFrom(allPoints, visibleMinimum, visibleMaximum, startIndex, finishIndex);
        finishIndex = getVisibleTo(allPoints, visibleMinimum, visibleMaximum, startIndex, finishIndex);
      }
      // "get rid of stitching"
      startIndex = Math.max(startIndex - 1, 0); // 1 point before visible range
      // The window is widened by one point each side because each segment's control points depend
      // on its neighbours. This keeps the edge segments shaped as on the full curve.
      finishIndex = Math.min(finishIndex + 1, allPoints.size() - 1); // 1 point after visible range

      PointF point = new PointF(); // reusable point
      float[] points = new float[(finishIndex - startIndex + 1) * 2];
      int index = 0;
      for (int i = startIndex; i <= finishIndex; i++) {
        ChartPoint chartPoint = allPoints.get(i);

        args.getPoint(chartPoint.getX(), chartPoint.getY(yValueIndex), point);
        points[index++] = point.x;
        points[index++] = point.y;

        // register region if needed
        if (args.IsRegionEnabled) {
          // The shared hit path is reset for each point. Each point, including the widened
          // neighbours, gets a circle of HIT_RADIUS pixels.
          hitPath.reset();
          hitPath.addCircle(point.x, point.y, hitRadius, Path.Direction.CW);
          hitPath.close();
          args.addRegion(hitPath, args.Bounds, chartPoint);
        }
      }

      // In 3D the raw coordinate array and the tension are handed over instead of a prebuilt path.
      if (args.is3d) {
        args.Graph.drawSpline3D(points, tension, args.Front, args.Front + args.Back, args.Series.getBackColor());
      } else {
        // create the smooth line
        final Path smoothLine = createSpline(points, tension);

        // draw
        args.Graph.strokePath(smoothLine, series);
      }
    }
  }
}
