/*
 * Tests the Min/Max screen (screen 1). A @Before step starts the app, opens the screen, idles 100
 * ms and keeps the engine page's list in mEngine. Each test then reads that list through a helper
 * that builds a fresh row view. The tests cover stored min and max values, hiding a row from the
 * right drawer, the drawer after recreation and the refusal to reset in demo mode.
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MinMaxChildFragmentTest {

	@Rule
	public DemoAppRule app = new DemoAppRule();

	/** The engine page's list, with its rows laid out. */
	private ListView mEngine;

	@Before
	public void openMinMax() {
		app.start();
		assertTrue(app.openScreen(1) instanceof MinMaxParentFragment);
		// Idling 100 ms gives the list its child views, which the tests reach through getChildAt.
		app.idleFor(100);
		mEngine = app.view(R.id.list_minmax);
	}

	private String text(int position, int textId) {
		View row = mEngine.getAdapter().getView(position, null, mEngine);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	@Test
	public void rowsShowTheStoredMinAndMax() {
		assertEquals(20, mEngine.getAdapter().getCount());
		assertEquals("Engine speed", text(0, R.id.minmax_title));
		assertEquals("850.0 rpm", text(0, R.id.minmax_min_value));
		assertEquals("6992.0 rpm", text(0, R.id.minmax_max_value));
	}

	@Test
	public void uncheckingASignalInTheRightDrawerHidesItsRow() {
		ListView drawer = app.view(R.id.right_drawer);
		// Unchecking the first signal, engine speed, drops the count from 20 to 19 and makes
		// coolant temperature the first row.
		drawer.getChildAt(0).findViewById(R.id.right_drawer_checkbox).performClick();
		app.idle();

		assertEquals(19, mEngine.getAdapter().getCount());
		assertEquals("Coolant temperature", text(0, R.id.minmax_title));
	}

	@Test
	public void afterTheScreenIsRecreatedASwipeShowsTheNextPageWithItsDrawer() {
		// mEngine still points at the list of the activity from before recreation, so this test
		// reads only views looked up afresh through app.view.
		app.activity().recreate();
		app.idleFor(100);
		((ViewPager) app.view(R.id.v_fragments)).setCurrentItem(1);
		app.idle();

		ListView drawer = app.view(R.id.right_drawer);
		// The second page's drawer must list its 11 signals, starting with vehicle speed.
		assertEquals(11, drawer.getAdapter().getCount());
		assertEquals("Vehicle speed", drawer.getAdapter().getItem(0));
	}

	@Test
	public void resettingARowIsRefusedInDemoMode() {
		// Clicking the first row's title asks for a reset. In demo mode this must bring up the
		// toast text below instead.
		mEngine.getChildAt(0).findViewById(R.id.minmax_title).performClick();
		app.idle();

		assertEquals(app.activity().getString(R.string.toast_reset_in_demo), ShadowToast.getTextOfLatestToast());
	}
}
