/*
 * Checks the Current Data screen (screen 0). The engine page lists 20 formatted signal values that
 * update as the demo replay advances. After recreation, swiping to the third page must show that
 * page's signals in the right drawer. The row helper builds a fresh row view from the adapter and
 * reads one of its text views.
 */
package com.fenlalix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlalix.DemoAppRule;
import com.fenlalix.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasurementParentFragmentTest {

	@Rule
	public DemoAppRule app = new DemoAppRule();

	private String row(ListView list, int position, int textId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	@Test
	public void currentDataShowsFormattedValuesThatRefresh() {
		app.start();
		assertTrue(app.openScreen(0) instanceof MeasurementParentFragment);

		// Engine page: all 20 signals have demo data; engine speed has factor 0.25, so one decimal.
		ListView engine = app.view(R.id.list_measure);
		assertEquals(20, engine.getAdapter().getCount());
		assertEquals("Engine speed", row(engine, 0, R.id.measure_title));
		assertEquals("850.0 rpm", row(engine, 0, R.id.measure_value));

		// The replay's engine speed goes from 850 to 3500 rpm after 20 samples.
		assertTrue(app.waitUntil(() -> !"850.0 rpm".equals(row(engine, 0, R.id.measure_value)), 20000));
		// The first value that differs from 850.0 must be 3500.0, with nothing shown in between.
		assertEquals("3500.0 rpm", row(engine, 0, R.id.measure_value));
	}

	@Test
	public void afterTheScreenIsRecreatedASwipeShowsTheDrawerOfThatPage() {
		app.start();
		app.openScreen(0);
		app.activity().recreate();
		// idleFor(200) advances the clock 200 ms after recreation before the pager is moved to
		// index 2, the third page.
		app.idleFor(200);
		((ViewPager) app.view(R.id.v_fragments)).setCurrentItem(2);
		app.idle();

		ListView drawer = app.view(R.id.right_drawer);
		// The drawer must hold the third page's 13 signals, not those of the first page shown
		// after recreation.
		assertEquals(13, drawer.getAdapter().getCount());
		assertEquals("Outside temperature", drawer.getAdapter().getItem(0));
	}
}
