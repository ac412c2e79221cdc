/*
 * Exercises the Car Data screen (screen 8), whose three pages list static signals from a demo
 * table. Helpers turn a page's list into "title=value" strings and build the same strings from the
 * resource arrays, so tests can compare what is shown with what the demo holds. Tests that edit
 * the demo table through SPPDBHelper do so after app.start() and before openScreen(8), so the
 * screen opens on the changed table.
 */
package com.fenlalix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlalix.DemoAppRule;
import com.fenlalix.R;
import com.fenlalix.utils.SPPCommuncation.SPPDBHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarDataParentFragmentTest {

	@Rule
	public DemoAppRule app = new DemoAppRule();

	/** The rows of page i of the open Car Data screen as "title=value". */
	private List<String> rows(int page) {
		// Each page's view holds its own list with the id list_cardata, so the lookup goes through
		// the page's child fragment to keep the pages apart.
		ListView list = ((CarDataParentFragment) app.currentScreen()).mFragments[page].getView()
				.findViewById(R.id.list_cardata);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView is called with a null convertView for every position, so each row is built
			// fresh and rows outside the visible area are read too.
			TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.cardata_title);
			TextView value = list.getAdapter().getView(i, null, list).findViewById(R.id.cardata_value);
			rows.add(title.getText() + "=" + value.getText());
		}
		return rows;
	}

	/** "title=value" of every static signal, from arrays.xml. */
	private List<String> demoRows() {
		String[] names = app.activity().getResources().getStringArray(R.array.static_signals_names);
		String[] values = app.activity().getResources().getStringArray(R.array.static_signals_demovalue);
		List<String> rows = new ArrayList<>();
		// Pairs name i with value i, so the two arrays must have the same length and order.
		for (int i = 0; i < names.length; i++) {
			rows.add(names[i] + "=" + values[i]);
		}
		return rows;
	}

	@Test
	public void threePagesShowEveryStaticSignalWithItsDemoValue() {
		app.start();
		assertTrue(app.openScreen(8) instanceof CarDataParentFragment);

		List<String> shown = new ArrayList<>();
		for (int page = 0; page < 3; page++) {
			shown.addAll(rows(page));
		}
		// 13 + 8 + 7 = 28 rows in all. The set comparison below checks that they are exactly the
		// demo rows, whichever page holds each one.
		assertEquals(Arrays.asList(13, 8, 7), Arrays.asList(rows(0).size(), rows(1).size(), rows(2).size()));
		assertEquals(new HashSet<>(demoRows()), new HashSet<>(shown));
		assertEquals("VIN=WFX0DEMO0F0123456", rows(0).get(0));
	}

	@Test
	public void aSignalWithoutValueInTheFirstBatchGetsNeitherRowNorDrawerEntry() {
		app.start();
		// The recording lacks the model (0x67, on page 1).
		SPPDBHelper db = new SPPDBHelper(app.activity());
		SQLiteDatabase w = db.getWritableDatabase();
		// Deleting signal id 103 removes the model's demo value. Page 1 then drops from 13 to 12
		// rows, and the right drawer lists the same 12 titles in the same order.
		w.delete(SPPDBHelper.TABLE_SIGNAL_STATIC_DEMO, SPPDBHelper.FIELD_SIGNAL_ID + "=?", new String[]{"103"});
		db.close();

		app.openScreen(8);

		List<String> page1 = rows(0);
		assertEquals(12, page1.size());
		assertTrue(demoRows().containsAll(page1));
		assertFalse(page1.contains("Model=Demo GT"));
		ListView drawer = app.view(R.id.right_drawer);
		assertEquals(12, drawer.getAdapter().getCount());
		for (int i = 0; i < 12; i++) {
			// Each drawer item is a row title, the part of "title=value" before '='.
			assertEquals(page1.get(i).split("=")[0], drawer.getAdapter().getItem(i));
		}
	}

	@Test
	public void afterTheScreenIsRecreatedEachPageShowsItsOwnRows() {
		app.start();
		app.openScreen(8);
		// Recreating and idling rebuilds the activity and its fragments. The sizes show that each
		// page got its own list back rather than another page's.
		app.activity().recreate();
		app.idle();

		assertEquals(Arrays.asList(13, 8, 7), Arrays.asList(rows(0).size(), rows(1).size(), rows(2).size()));
	}

	@Test
	public void aCarThatReportsNoStaticSignalLeavesNoProgressShown() {
		app.start();
		SPPDBHelper db = new SPPDBHelper(app.activity());
		// A null where-clause deletes every row, so the car reports no static signal at all.
		db.getWritableDatabase().delete(SPPDBHelper.TABLE_SIGNAL_STATIC_DEMO, null, null);
		db.close();

		app.openScreen(8);

		// The last dialog shown must be closed even though no signal came back.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRowUncheckedOnOnePageStaysHiddenAfterReopeningAndOtherPagesKeepTheirRows() {
		app.start();
		app.openScreen(8);
		ListView drawer = app.view(R.id.right_drawer);
		// Clicking the first drawer checkbox unchecks VIN, the first row of page 1, leaving 12
		// rows.
		drawer.getChildAt(0).findViewById(R.id.right_drawer_checkbox).performClick();
		app.idle();
		assertEquals(12, rows(0).size());

		// Going back and opening screen 8 again rebuilds it. VIN must stay unchecked and hidden
		// and Manufacturer must come first, while pages 2 and 3 keep 8 and 7 rows.
		app.activity().onBackPressed();
		app.idle();
		app.openScreen(8);

		assertEquals(12, rows(0).size());
		assertEquals("Manufacturer=Fenlalix Motors", rows(0).get(0));
		CheckBox vin = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.right_drawer_checkbox);
		assertEquals("VIN", vin.getText().toString());
		assertFalse(vin.isChecked());
		assertEquals(8, rows(1).size());
		assertEquals(7, rows(2).size());
	}
}
