package com.fenlalix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenlalix.DemoAppRule;
import com.fenlalix.R;
import com.soldario.aiCharts.Annotations.ChartAnnotation;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartLegendAdapter;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointCollection;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.ChartView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Screens 2, 3, 4, 5 and 7: what their charts show of the demo data. */
@RunWith(RobolectricTestRunner.class)
public class ChartScreensTest {

	@Rule
	public DemoAppRule app = new DemoAppRule();

	private static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// declared further up
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** The lines of a demo file, split at ';'. */
	private List<String[]> demo(int raw) throws IOException {
		List<String[]> lines = new ArrayList<>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				app.activity().getResources().openRawResource(raw), "UTF-8"));
		for (String line; (line = reader.readLine()) != null;) {
			lines.add(line.split(";"));
		}
		reader.close();
		return lines;
	}

	/** The items of the first legend shown, waiting up to maxMs for one. */
	private List<String> legend(ChartView chart, long maxMs) {
		assertTrue("no legend shown", app.waitUntil(() -> shownLegend(chart) != null, maxMs));
		ChartLegendAdapter items = (ChartLegendAdapter) field(shownLegend(chart), "m_adapter");
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++) {
			texts.add(items.getText(i));
		}
		return texts;
	}

	private static ChartLegend shownLegend(ChartView chart) {
		for (ChartLegend legend : chart.getLegends()) {
			if (legend.isVisible()) {
				return legend;
			}
		}
		return null;
	}

	/** The point furthest right: the curve's end (a late reply may add a stray point at 0). */
	private static ChartPoint end(ChartSeries series) {
		ChartPoint end = series.getPoints().get(0);
		for (ChartPoint p : series.getPoints()) {
			end = p.getX() > end.getX() ? p : end;
		}
		return end;
	}

	@Test
	public void oscilloscopeOffersTheSignalsOfItsFirstReadAndPlotsACheckedOneAfterStart() {
		app.start();
		assertTrue(app.openScreen(2) instanceof OscilloscopeFragment);

		// The first read asks for all 44 dynamic signals; the first demo line has a value for each.
		ListAdapter offered = ((ListView) app.view(R.id.right_drawer)).getAdapter();
		assertEquals(Arrays.asList(app.activity().getResources().getStringArray(R.array.dynamic_signals_names)),
				Arrays.asList(titles(offered)));

		((ListView) app.view(R.id.right_drawer)).getChildAt(0).findViewById(R.id.right_drawer_checkbox).performClick();
		app.pressMenuItem(R.id.abm_action_start_pause);

		// One sample per 50 ms; every second sample starts a new point (the mean of the last two).
		ChartSeries series = ((ChartView) app.view(R.id.chart_oscilloscope)).getSeries().get(0);
		assertTrue(app.waitUntil(() -> series.getPoints().size() > 0 && end(series).getX() >= 1000
				&& end(series).getX() % 100 == 0, 20000));
		// Engine speed of replay lines 2-20 (after the first read) is 850 rpm, of lines 21-40 3500.
		assertEquals(0, series.getPoints().get(0).getX(), 0);
		for (ChartPoint p : series.getPoints()) {
			assertEquals("at " + p.getX() + " ms", p.getX() <= 900 ? 850 : 3500, p.getY(0), 0);
			if (p.getX() >= 1850) {
				break;
			}
		}
	}

	private static String[] titles(ListAdapter adapter) {
		String[] titles = new String[adapter.getCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = (String) adapter.getItem(i);
		}
		return titles;
	}

	@Test
	public void aForcedRangeStartsAtTheNewMinimumAndSpansWholeIntervals() {
		ChartAxis axis = new ChartAxis(ChartAxis.Position.Left);
		axis.getScale().setRange(-50, 0);

		ChartChildFragment.applyAxisAutorange(axis, 3, 37, true);

		assertEquals(0, axis.getScale().getRealMinimum(), 0);
		assertEquals(50, axis.getScale().getRealMaximum(), 0);
	}

	@Test
	public void accelerationRunToFiftyEndsWithItsTimeAndDistanceInTheLegend() {
		app.start();
		assertTrue(app.openScreen(3) instanceof AccelerationFragment);
		ChartView chart = app.view(R.id.chart_acceleration_brake);
		app.pressMenuItem(R.id.abm_action_start_pause);

		// Demo speed: 0 until line 20, then 1.8 km/h more per line; line 48 (50.4) passes 50:
		// 28 samples of 50 ms, sum of v * dt = 10.15 m.
		assertEquals(Arrays.asList(app.activity().getString(R.string.time) + ": 1.40 s",
				app.activity().getString(R.string.distance) + ": 10.15 m"), legend(chart, 15000));
		// Speed and distance curves reach the end of the run (the last point averages 48.6 and 50.4).
		ChartPoint end = end(chart.getSeries().get(1));
		assertEquals(1.40, end.getX(), 1e-9);
		assertEquals(49.5, end.getY(0), 0.01);
		assertEquals(1.40, end(chart.getSeries().get(2)).getX(), 1e-9);
	}

	@Test
	public void brakingRunFromFiftyEndsWithItsTimeAndDistanceInTheLegend() {
		app.start();
		assertTrue(app.openScreen(4) instanceof BrakingDistanceFragment);
		ChartView chart = app.view(R.id.chart_acceleration_brake);
		app.pressMenuItem(R.id.abm_action_start_pause);

		// The run starts when the speed falls under 50 on the way down: line 458 (48.5 km/h),
		// about 23 s into the replay; it ends at 0 on line 483: 26 samples, 8.51 m.
		assertEquals(Arrays.asList(app.activity().getString(R.string.time) + ": 1.30 s",
				app.activity().getString(R.string.distance) + ": 8.51 m"), legend(chart, 60000));
		ChartPoint end = end(chart.getSeries().get(1));
		assertEquals(1.30, end.getX(), 1e-9);
		assertEquals(0.25, end.getY(0), 0.01);
	}

	@Test
	public void performanceShowsTheTorqueAndPowerCurvesAndTheirMaxima() throws IOException {
		app.start();
		assertTrue(app.openScreen(5) instanceof PerformanceCurveFragment);
		ChartView chart = app.view(R.id.chart_performance);

		// Line 1 torque (Nm), line 2 power (kW); field i is the value at i * 20 upm, from 800 upm.
		List<String[]> curves = demo(R.raw.performance_data);
		assertFollows(chart.getSeries().get(1), curves.get(1));
		assertFollows(chart.getSeries().get(2), curves.get(0));
		// 476.5 kW at 6500 upm; 800 Nm from 2160 to 5000 upm (the last peak is named).
		assertEquals(Arrays.asList("Outside temperature: 21.5 °C", "Max. power 476 kW / 6500 upm",
				"Max. torque 800 Nm / 5000 upm"), legend(chart, 0));
	}

	private static void assertFollows(ChartSeries series, String[] values) {
		ChartPointCollection points = series.getPoints();
		assertEquals(800, points.get(0).getX(), 0);
		assertTrue(points.size() >= values.length - 40 - 1);
		for (int k = 0; k < points.size(); k++) {
			assertEquals((40 + k) * 20, points.get(k).getX(), 0);
			assertEquals(Double.parseDouble(values[40 + k]), points.get(k).getY(0), 0.1 + 1e-9);
		}
	}

	@Test
	public void fuelAndCo2ShowTheTenValuesOfTheRangeWithTheirMeanAndAnotherRangeReadsAgain() throws IOException {
		app.start();
		FuelParentFragment screen = (FuelParentFragment) app.openScreen(7);
		ChartView fuel = screen.mFragments[0].getView().findViewById(R.id.chartView);
		ChartView co2 = screen.mFragments[1].getView().findViewById(R.id.chartView);
		// Three blocks (100, 1000, 10000 km) of three lines: fuel (l/100km), CO2, speed.
		List<String[]> data = demo(R.raw.fuel_co2_data);

		assertRange(fuel, data.get(0), 10, 0.05, "l/100km");
		app.pressMenuItem(R.id.item_1000);
		assertRange(fuel, data.get(3), 100, 0.05, "l/100km");

		((ViewPager) app.view(R.id.v_fragments)).setCurrentItem(1);
		app.idle();
		assertRange(co2, data.get(1), 10, 1, "g/100km");

		// The eleven X intervals of these charts are their own: the oscilloscope keeps ten.
		OscilloscopeFragment scope = (OscilloscopeFragment) app.openScreen(2);
		assertEquals(10 * scope.getInterval(), ((ChartAxis) field(scope, "mXAxisDef")).getScale().getRealMaximum(), 0);
	}

	/** Value k at -k * km; the mean as a line and as the label on it; values kept to one step. */
	private void assertRange(ChartView chart, String[] values, int km, double step, String unit) {
		ChartPointCollection points = chart.getSeries().get(0).getPoints();
		assertEquals(10, points.size());
		double mean = 0;
		for (int k = 0; k < 10; k++) {
			assertEquals(-k * km, points.get(k).getX(), 0);
			assertEquals(Double.parseDouble(values[k]), points.get(k).getY(0), step + 1e-9);
			mean += Double.parseDouble(values[k]) / 10;
		}
		String meanSeries = app.activity().getString(R.string.mean_series);
		assertEquals(10, chart.getSeries().get(meanSeries).getPoints().size());
		for (ChartPoint p : chart.getSeries().get(meanSeries).getPoints()) {
			assertEquals(mean, p.getY(0), step);
		}
		List<ChartAnnotation> labels = new ArrayList<>(chart.getAnnotations());
		assertEquals(1, labels.size());
		assertEquals(meanSeries, field(field(labels.get(0), "m_position"), "m_seriesName"));
		String label = (String) field(labels.get(0), "m_text");
		assertTrue(label, label.endsWith(unit));
		assertEquals(mean, Double.parseDouble(label.substring(0, label.length() - unit.length())), step);
	}
}
