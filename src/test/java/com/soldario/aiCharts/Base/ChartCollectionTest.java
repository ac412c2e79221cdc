/*
 * Checks ChartCollection's change callback, which reports (added, removed, index) for each insert,
 * replace and removal. It also checks how ChartPointCollection turns those notices into updates of
 * its series' sorted point cache, including nested beginUpdate and endUpdate calls, edits made
 * through a point, and points that have been removed.
 */
package com.soldario.aiCharts.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.soldario.aiCharts.Types.ChartLineType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** The change notices the chart's ownership and repaints rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartCollectionTest {

	@Test
	public void collectionReportsEveryChangeToItsListener() {
		List<String> log = new ArrayList<>();
		// Each notice is logged as added/removed@index, with null where nothing was added or
		// nothing was removed.
		ChartCollection<String> items = new ChartCollection<>((added, removed, index) -> log.add(added + "/" + removed + "@" + index));
		items.add("a");
		items.add(0, "b");
		// A replacement reports the new item and the old item together, at the same index.
		items.set(1, "c");
		// addAll sends one notice per element, at successive indexes 2 and 3.
		items.addAll(Arrays.asList("d", "e"));
		items.remove("b");
		Iterator<String> it = items.iterator();
		it.next();
		it.remove();
		// The list holds d and e at this point. The log shows clear removing from the end: e at
		// index 1 first, then d at 0.
		items.clear();
		assertEquals(Arrays.asList("a/null@0", "b/null@0", "c/a@1", "d/null@2", "e/null@3", "null/b@0", "null/c@0", "null/e@1", "null/d@0"), log);

		// the app adds axes through the List view; the area's listener wires them
		ChartEngine chart = new ChartEngine(null);
		ChartArea area = new ChartArea();
		chart.getAreas().add(area);
		ChartAxis right = new ChartAxis(ChartAxis.Position.Right);
		// An axis added through the plain List interface still gets the chart, and clearing the
		// areas takes it away again.
		area.getAxes().add(right);
		assertSame(chart, right.getChart());
		chart.getAreas().clear();
		assertNull(right.getChart());
	}

	@Test
	public void pointCollectionNotifiesItsSeriesExceptInsideAnUpdate() {
		ChartSeries series = new ChartSeries(ChartLineType.class);
		ChartPointCollection points = series.getPoints();
		// addXY returns the new point, and the test later edits that point through this reference.
		ChartPoint five = points.addXY(5, 0);
		assertEquals(Arrays.asList(5.0), xs(series));

		points.beginUpdate();
		points.beginUpdate();
		points.addXY(3, 0);
		points.addXY(1, 0);
		points.endUpdate();
		assertEquals("held back until the outer endUpdate", Arrays.asList(5.0), xs(series));
		points.endUpdate();
		// The cache is sorted by X, even though the points were inserted in the order 5, 3, 1.
		assertEquals(Arrays.asList(1.0, 3.0, 5.0), xs(series));

		five.set(0, 1);
		// get uses insertion order, so index 1 is the point at X 3, which moves to 4.
		points.get(1).setX(4);
		assertEquals(Arrays.asList(0.0, 1.0, 4.0), xs(series));
		// List index 0 is the point now at X 0, so removing it leaves 1 and 4. After that, edits
		// made through its reference no longer reach the series.
		points.remove(0);
		five.setX(100);
		assertEquals("a removed point is detached", Arrays.asList(1.0, 4.0), xs(series));
		// Replacing index 0 swaps out the point at X 4. The cache then holds 1 and the new point
		// at 7.
		points.set(0, new ChartPoint(7, 0));
		assertEquals(Arrays.asList(1.0, 7.0), xs(series));
		points.clear();
		assertEquals(Arrays.asList(), xs(series));
	}

	/** the X values of the series' sorted point cache, which only its change notices update. */
	static List<Double> xs(ChartSeries series) {
		List<Double> result = new ArrayList<>();
		for (ChartPoint point : series.getPointsCache())
			result.add(point.getX());
		return result;
	}
}
