/*
 * Checks that the G-force screen (screen 6) shows an acceleration pair that occurs in the demo
 * dynamic data. It reads the view's private acceleration fields by reflection and waits until
 * either one is nonzero. It then scans the raw demo file for a line whose columns match both
 * values.
 */
package com.fenlalix.fragments;

import static org.junit.Assert.assertTrue;

import com.fenlalix.DemoAppRule;
import com.fenlalix.R;
import com.fenlalix.view.AccelerometrView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GForceMeasureFragmentTest {

	@Rule
	public DemoAppRule app = new DemoAppRule();

	/**
	 * Any reflection failure is turned into an AssertionError, so the helper throws no checked
	 * exception and can be called inside the waitUntil lambda.
	 */
	private static double field(AccelerometrView view, String name) {
		try {
			Field f = AccelerometrView.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.getDouble(view);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void accelerometrViewShowsTheDemoAccelerations() throws IOException {
		app.start();
		assertTrue(app.openScreen(6) instanceof GForceMeasureFragment);
		AccelerometrView view = app.view(R.id.accelerometr_view);

		// The replay starts at rest; the timer thread polls every 50 ms.
		assertTrue(app.waitUntil(() -> field(view, "mValueAccelerometrX") != 0
				|| field(view, "mValueAccelerometrY") != 0, 10000));

		// x is the lateral (id 10, column 9), y the longitudinal acceleration (id 9, column 8) of
		// one demo sample.
		double x = field(view, "mValueAccelerometrX");
		double y = field(view, "mValueAccelerometrY");
		boolean found = false;
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				app.activity().getResources().openRawResource(R.raw.dynamic_data), "UTF-8"));
		// The loop stops at end of file or at the first matching line, because found is tested
		// together with readLine.
		for (String line; (line = reader.readLine()) != null && !found;) {
			String[] f = line.split(";");
			// Each value only needs to lie within 0.002 of the file's value, since the double the
			// view holds need not equal the parsed text exactly.
			found = Math.abs(Double.parseDouble(f[9]) - x) < 0.002 && Math.abs(Double.parseDouble(f[8]) - y) < 0.002;
		}
		reader.close();
		assertTrue("no demo sample with x=" + x + ", y=" + y, found);
	}
}
