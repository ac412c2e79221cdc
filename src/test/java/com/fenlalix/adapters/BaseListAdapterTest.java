/*
 * Checks that BaseListAdapter's count, item lookup and view types skip hidden rows. It uses an
 * anonymous subclass whose getView returns null, since no test draws a row. Each test loads data
 * with setData, hides positions with hide, then reads back through getCount, getItem,
 * getItemViewType and isEnabled.
 */
package com.fenlalix.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {

	private final BaseListAdapter<String> mAdapter = new BaseListAdapter<String>(RuntimeEnvironment.getApplication()) {
		@Override
		public View getView(int position, String item, View convertView, ViewGroup parent) {
			return null;
		}
	};

	@Test
	public void hiddenRowsAreSkippedWhateverTheOrderTheyWereHiddenIn() {
		mAdapter.setData(Arrays.asList("a", "b", "c", "d", "e", "f", "g"), false);
		// Hiding the higher index first and then the lower one must still remove 'f' and 'c',
		// leaving five of the seven items in their original order.
		mAdapter.hide(5);
		mAdapter.hide(2);

		assertEquals(5, mAdapter.getCount());
		assertEquals(Arrays.asList("a", "b", "d", "e", "g"), Arrays.asList(mAdapter.getItem(0),
				mAdapter.getItem(1), mAdapter.getItem(2), mAdapter.getItem(3), mAdapter.getItem(4)));
	}

	@Test
	public void theLoadingRowFollowsTheLastShownItemWhenRowsAreHidden() {
		// The second argument true adds a loading row after the items. Three items with one
		// hidden, plus the loading row, gives a count of 3, with the loading row at position 2.
		mAdapter.setData(Arrays.asList("a", "b", "c"), true);
		mAdapter.hide(1);

		assertEquals(3, mAdapter.getCount());
		assertEquals(BaseListAdapter.ITEM_TYPE, mAdapter.getItemViewType(1));
		assertEquals(BaseListAdapter.LOADING_TYPE, mAdapter.getItemViewType(2));
		assertFalse(mAdapter.isEnabled(2));
	}
}
