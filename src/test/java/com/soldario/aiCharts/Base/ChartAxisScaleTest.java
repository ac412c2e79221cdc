/*
 * Checks how ChartAxisScale chooses its step and range. Every scale is taken from a new left axis,
 * and scale(n) sets the desired interval count that both auto stepping and fixed-bound splitting
 * divide by.
 */
package com.soldario.aiCharts.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldario.aiCharts.Types.ChartLineType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Scale steps and ranges, as the axes lay out their labels and grid lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartAxisScaleTest {

	static ChartAxisScale scale(int intervals) {
		ChartAxisScale scale = new ChartAxis(ChartAxis.Position.Left).getScale();
		scale.setDesiredIntervalCount(intervals);
		return scale;
	}

	@Test
	public void stepSplitsFixedBoundsExactlyAndIsNiceOtherwise() {
		// the app fixes both bounds to a range it already divided (ChartChildFragment.applyAxisAutorange)
		ChartAxisScale fixed = scale(7);
		fixed.setRange(0, 3);
		// Both bounds are set, so the step is exactly 3 / 7 ≈ 0.4286 and is not rounded to a nice
		// value.
		assertEquals(3.0 / 7, fixed.getInterval(), 0);

		// auto: 1, 2, 2.5 or 5 times a power of ten
		ChartAxisScale auto = scale(10);
		auto.computeRange(3, 37);
		// The data span is 34 over 10 intervals, which is 3.4; the next nice step above that is 5.
		assertEquals(5, auto.getInterval(), 0);

		// the oscilloscope's fixed DIV wins over its zoom window
		ChartAxisScale div = scale(10);
		div.setRange(0, 20000);
		div.setZoom(5000, 7000);
		div.setInterval(1000, ChartAxisScale.IntervalType.Milliseconds);
		// The explicit 1000 ms interval wins over both the 20000 range and the 2000 zoom window.
		assertEquals(1000, div.getInterval(), 0);
	}

	@Test
	public void computeRangeFillsOnlyTheUnsetBoundsRoundedToTheStep() {
		ChartAxisScale scale = scale(10);
		scale.computeRange(3, 37);
		// With a step of 5, the data bounds 3 and 37 are widened to 0 and 40.
		assertEquals(0, scale.getRealMinimum(), 0);
		assertEquals(40, scale.getRealMaximum(), 0);

		// Only the minimum is fixed here. The scale stays auto, the data minimum of -5 is ignored,
		// and the maximum still follows the data.
		scale.setMinimum(10);
		scale.computeRange(-5, 37);
		assertTrue(scale.isAuto());
		assertEquals(10, scale.getRealMinimum(), 0);
		assertEquals(40, scale.getRealMaximum(), 0);

		// With both bounds fixed the scale is no longer auto, and new data leaves 10..20 as it is.
		scale.setMaximum(20);
		scale.computeRange(-5, 37);
		assertFalse(scale.isAuto());
		assertEquals(10, scale.getRealMinimum(), 0);
		assertEquals(20, scale.getRealMaximum(), 0);
	}

	@Test
	public void autoAxesTakeTheRangeOfTheirSeriesPoints() {
		// The engine has no context. An empty default series is added ahead of the line series,
		// matching the order the app uses.
		ChartEngine chart = new ChartEngine(null);
		ChartArea area = new ChartArea();
		chart.getAreas().add(area);
		chart.getSeries().add(new ChartSeries());
		ChartSeries line = new ChartSeries(ChartLineType.class);
		chart.getSeries().add(line);
		line.getPoints().addXY(1, 3);
		line.getPoints().addXY(9, 37);

		// Refresh derives both axes from the line's points: X 1..9 becomes 0..10, and Y 3..37
		// becomes 0..40.
		area.refresh();
		assertEquals(0, area.getDefaultXAxis().getScale().getRealMinimum(), 0);
		assertEquals(10, area.getDefaultXAxis().getScale().getRealMaximum(), 0);
		assertEquals(0, area.getDefaultYAxis().getScale().getRealMinimum(), 0);
		assertEquals(40, area.getDefaultYAxis().getScale().getRealMaximum(), 0);

		// an edited point moves the range on the next refresh
		line.getPoints().get(1).setY(123);
		area.refresh();
		// Only the Y value is changed and the point is not re-added, yet the next refresh still
		// picks it up and gives a maximum of 125.
		assertEquals(125, area.getDefaultYAxis().getScale().getRealMaximum(), 0);
	}
}
