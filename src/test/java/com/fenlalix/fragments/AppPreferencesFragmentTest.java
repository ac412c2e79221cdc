/*
 * Opens the settings screen on a device reported to have no Bluetooth and checks that the theme
 * preference still accepts a change. The test first clears a static Bluetooth adapter field by
 * reflection. It then starts the activity, picks the settings menu item and runs the main looper
 * so the fragment is in place before it is looked up.
 */
package com.fenlalix.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;

import com.fenlalix.DemoAppRule;
import com.fenlalix.R;
import com.fenlalix.activities.MainActivity_New;
import com.fenlalix.utils.SPPCommuncation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesFragmentTest {

	@Rule
	public DemoAppRule app = new DemoAppRule();

	@Test
	public void aSettingIsTakenOnAPhoneWithoutBluetooth() throws ReflectiveOperationException {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Field adapter = SPPCommuncation.class.getDeclaredField("mBluetoothAdapter");
		adapter.setAccessible(true);
		// The field is static, so set takes null as its target; its value becomes null, matching
		// the unsupported adapter set above.
		adapter.set(null, null);
		MainActivity_New main = app.start();
		main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.abm_action_settings));
		app.idle();

		AppPreferencesFragment settings = (AppPreferencesFragment) main.getFragmentManager()
				.findFragmentById(R.id.fragment_placeholder);
		Preference theme = settings.findPreference("preferences_theme");
		assertTrue(theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "3"));
	}
}
