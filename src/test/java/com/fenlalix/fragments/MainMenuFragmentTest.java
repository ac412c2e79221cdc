/*
 * Checks the main menu shown on start: both side drawers are locked closed, the options menu holds
 * Settings and About, and the list entries match the left_navigation_array resource. Clicking
 * entry 8 and idling must replace the menu with the Car Data screen.
 */
package com.fenlalix.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenlalix.DemoAppRule;
import com.fenlalix.R;
import com.fenlalix.activities.MainActivity_New;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuFragmentTest {

	@Rule
	public DemoAppRule app = new DemoAppRule();

	@Test
	public void mainMenuListsTheNineScreensAndAPickOpensIt() {
		MainActivity_New main = app.start();
		DrawerLayout drawers = app.view(R.id.drawer_layout);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawers.getDrawerLockMode(Gravity.LEFT));
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawers.getDrawerLockMode(Gravity.RIGHT));

		// The options menu of the main menu holds Settings and About.
		MenuBuilder options = new MenuBuilder(main);
		// A fresh MenuBuilder is filled through onCreatePanelMenu for the options panel, so the
		// menu the activity builds can be inspected directly.
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
		assertEquals("Settings", options.findItem(R.id.abm_action_settings).getTitle().toString());
		assertEquals("About", options.findItem(R.id.abm_action_about).getTitle().toString());

		ListView menu = app.view(R.id.list_main_menu);
		ListAdapter entries = menu.getAdapter();
		String[] titles = new String[entries.getCount()];
		// getItem returns each entry's title string, so the adapter's items can be compared with
		// the resource array in order.
		for (int i = 0; i < titles.length; i++) {
			titles[i] = (String) entries.getItem(i);
		}
		assertArrayEquals(main.getResources().getStringArray(R.array.left_navigation_array), titles);

		// Position 8, the ninth entry, is the same index the other tests pass to openScreen for
		// Car Data.
		shadowOf(menu).performItemClick(8);
		app.idle();

		assertTrue(app.currentScreen() instanceof CarDataParentFragment);
		// Once the screen is replaced, the menu list is no longer in the view hierarchy, so the
		// lookup returns null.
		assertNull(app.view(R.id.list_main_menu));
	}
}
