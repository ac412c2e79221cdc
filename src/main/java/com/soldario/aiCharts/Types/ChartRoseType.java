package com.soldario.aiCharts.Types;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DoubleRange;
import com.soldario.aiCharts.Enums.CoordinateSystem;

/**
 * Displays a chart that looks like the petals of a flower. Series data points
 * with a range along the X axis are represented along the X axis clockwise around a pie.
 */
public class ChartRoseType extends ChartType {

  /**
   * Initializes a new instance of the class.
   */
  public ChartRoseType() {
    m_flags = FLAG_ORIGIN_DEPENDENT | FLAG_SIDE_BY_SIDE;
  }

  @Override
  public CoordinateSystem getRequiredCoordinateSystem() {
    return CoordinateSystem.Polar;
  }

  @Override
  public void draw(final ChartRenderArgs args) {
    final ChartAxisScale xScale = args.ActualXAxis.getScale();
    final ChartAxisScale yScale = args.ActualYAxis.getScale();
    final int yValueIndex = args.Series.getPointDeclaration().YValueIndex;
    DoubleRange sideBySide = args.getSideBySideOffset();

    int centerX = args.Bounds.centerX();
    int centerY = args.Bounds.centerY();
    // Half the shorter side, so a petal at coefficient 1 fits inside the bounds.
    final float maxRadius = Math.min(args.Bounds.width(), args.Bounds.height()) / 2;

    Rect box = new Rect();
    Path path = new Path();
    for (ChartPoint point : args.Series.getPointsCache()) {
      // The Y coefficient scales the petal radius. 0.5 with maxRadius 100 gives 50 px.
      double currentY = yScale.valueToCoefficient(point.getY(yValueIndex));
      double start = xScale.valueToCoefficient(sideBySide.Minimum + point.getX());
      double finish = xScale.valueToCoefficient(sideBySide.Maximum + point.getX());

      int currentY_px = (int) (maxRadius * currentY);
      // X coefficients map linearly onto a full turn, so 0.25 becomes 90 degrees. Path.addArc
      // measures clockwise from the positive X direction.
      float start_deg = (float) (start * 360.0);
      float finish_deg = (float) (finish * 360.0);

      box.set(centerX - currentY_px, centerY - currentY_px, centerX + currentY_px, centerY + currentY_px);
      // generate path
      path.reset();
      // Starting and ending at the centre turns the arc into a closed wedge.
      path.moveTo(centerX, centerY);
      // The sweep is finish minus start, so each petal's width follows the side-by-side slot.
      path.addArc(new RectF(box), start_deg, finish_deg - start_deg);
      path.lineTo(centerX, centerY);
      path.close();

      // register if needed
      if (args.IsRegionEnabled) {
        args.addRegion(path, box, point);
      }

      // draw
      args.Graph.drawPath(path, point, args.Bounds);
    }
  }
}
