package com.soldario.aiCharts.Types;

import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.DoubleRange;

/**
 * Series
 * <p/>
 * Used to visually represent a selection of Y-values within a collection of XY data points. If
 * the series being drawn is of this type, percentages of individual data points' Y values are displayed
 * in range [0, 100], but the actual sum of values for any category is unaffected.
 */
public class ChartStackedArea100Type extends ChartStackedAreaType {

  /**
   * Initializes a new instance of the class.
   */
  public ChartStackedArea100Type() {
    // Adds the 100% flag to the stacked flags the superclass constructor has already set.
    m_flags |= FLAG_STACKED_100;
  }

  @Override
  public void getYRange(final ChartSeries series, final DoubleRange range) {
    // The Y range is fixed to 0..100 whatever the data, because values are shown as percentages.
    range.set(0, 100);
  }
}
