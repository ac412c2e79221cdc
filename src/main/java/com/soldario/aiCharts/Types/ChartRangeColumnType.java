package com.soldario.aiCharts.Types;

import android.graphics.RectF;

import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointDeclaration;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DoubleRange;

import java.util.List;

/**
 * Graphically allows comparing ranges between points on the Y axis.<br>
 * Each column spans from the low value to the high value of a point.
 */
public class ChartRangeColumnType extends ChartType {
  /**
   * Initializes a new instance of the class.
   */
  public ChartRangeColumnType() {
    m_flags = FLAG_SIDE_BY_SIDE | FLAG_SUPPORT_3D;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ChartPointDeclaration.Usage[] getRequiredUsages() {
    return new ChartPointDeclaration.Usage[] { ChartPointDeclaration.Usage.LowValue, ChartPointDeclaration.Usage.HighValue };
  }

  /**
   * Computes the Y-range from the low and high values.
   */
  @Override
  public void getYRange(final ChartSeries series, final DoubleRange range) {
    final ChartPointDeclaration declaration = series.getPointDeclaration();

    computeYRange(this, series, range, declaration.LowValueIndex, declaration.HighValueIndex);
  }

  @Override
  public void draw(final ChartRenderArgs args) {
    // get side by side information
    DoubleRange offset = args.getSideBySideOffset();
    // get list of points
    final List<ChartPoint> points = args.Series.getPointsCache();
    final int lowValueIndex = args.Series.getPointDeclaration().LowValueIndex;
    final int highValueIndex = args.Series.getPointDeclaration().HighValueIndex;

    // trying to reduce the number of points on chart to the required values only
    int startIndex = 0, finishIndex = points.size() - 1;
    final double visibleMinimum = args.ActualXAxis.getScale().getVisibleMinimum();
    final double visibleMaximum = args.ActualXAxis.getScale().getVisibleMaximum();

    startIndex = getVisibleFrom(points, visibleMinimum, visibleMaximum, startIndex, finishIndex);
    finishIndex = getVisibleTo(points, visibleMinimum, visibleMaximum, startIndex, finishIndex);

    // draw all visible
    RectF box = new RectF();
    for (int i = startIndex; i <= finishIndex; i++) {
      ChartPoint chartPoint = points.get(i);

      // The column spans the side-by-side slot around X horizontally and low to high vertically. X
      // = 2 with offset [-0.4, -0.1] covers 1.6 to 1.9.
      args.getRect(offset.Minimum + chartPoint.getX(), chartPoint.getY(lowValueIndex),
        offset.Maximum + chartPoint.getX(), chartPoint.getY(highValueIndex), box);
      // normalize so that left <= right and top <= bottom
      box.sort();
      // register region if needed
      if (args.IsRegionEnabled) {
        // Regions are added before the visibility test, so even columns that are not drawn still
        // get a region.
        args.addRegion(box, chartPoint);
      }

      // draw if visible
      if (args.isVisible(box.left, box.top, box.right, box.bottom)) {
        if (args.is3d) {
          // Box depth runs from Front to Front + Back, the same span the other 3D types use.
          args.Graph.drawBox3D(box.left, box.top, args.Front, box.right, box.bottom, args.Front + args.Back, chartPoint);
        } else {
          args.Graph.drawRect(box, chartPoint);
        }
      }
    }
  }
}
