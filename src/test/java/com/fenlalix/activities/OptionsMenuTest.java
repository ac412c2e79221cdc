/*
 * Drives the options menu of MainActivity_New through DemoAppRule, which starts the activity and
 * resets the app's static state after each test. The settings tests set list preferences the way
 * the preference dialog does, press back, and then check the activity the rule's controller holds
 * afterwards for the chosen theme colour or language. The share tests register a content provider
 * under the MediaStore authority before starting, so the screenshot the app writes lands in a
 * temporary file and can be read back through the shared URI. Watermark pixels are found by
 * comparing the shared image with a screenshot taken before sharing.
 */
package com.fenlalix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlalix.DemoAppRule;
import com.fenlalix.R;
import com.fenlalix.fragments.AboutFragment;
import com.fenlalix.fragments.AppPreferencesFragment;
import com.fenlalix.fragments.BaseFragment;
import com.fenlalix.fragments.CarDataParentFragment;
import com.soldario.utils.Screenshot;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** Settings, About and Share, reached through MainActivity_New's options menu as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsMenuTest {

	@Rule
	public DemoAppRule app = new DemoAppRule();

	@Test
	public void settingsDisableTheHardwareInTheDemoAndAThemeIsAppliedOnBack() {
		MainActivity_New main = app.start();
		PreferenceFragment settings = openSettings(main);
		// In demo mode the hardware and device name preferences are disabled while the theme stays
		// selectable.
		assertFalse(settings.findPreference("preferences_hardware").isEnabled());
		assertFalse(settings.findPreference("preferences_device_name").isEnabled());
		assertTrue(settings.findPreference("preferences_theme").isEnabled());

		pick(settings, "preferences_theme", "3"); // Blue
		main.onBackPressed();
		app.idle();

		MainActivity_New rebuilt = app.activity();
		// The rule's controller holding a different object shows the back press recreated the
		// activity instead of just leaving the settings screen.
		assertNotSame(main, rebuilt);
		assertEquals(0xFF2196F3, BaseFragment.getForegroundColor(rebuilt));
		ListView drawer = app.view(R.id.left_drawer);
		ImageView icon = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.left_drawer_icon);
		// The drawer icon is a layer drawable whose first layer is a shape painted in the theme's
		// foreground colour.
		ShapeDrawable background = (ShapeDrawable) ((LayerDrawable) icon.getDrawable()).getDrawable(0);
		assertEquals(0xFF2196F3, background.getPaint().getColor());
		assertNotNull(app.view(R.id.list_main_menu));
		// Settings sit in the platform fragment manager, so after returning its placeholder must
		// be empty while the main menu list is back.
		assertNull(rebuilt.getFragmentManager().findFragmentById(R.id.fragment_placeholder));
	}

	@Test
	public void deutschSwitchesTheAppToGerman() {
		// Restored in finally so a change of the default locale made by the language switch does
		// not reach later tests.
		Locale before = Locale.getDefault();
		try {
			MainActivity_New main = app.start();
			pick(openSettings(main), "preferences_language", "Deutsch");
			main.onBackPressed();
			app.idle();

			MainActivity_New rebuilt = app.activity();
			assertNotSame(main, rebuilt);
			// The app's name and "Demo" read the same in German; the menus show the switch.
			assertEquals("Fenlalix - Demo", rebuilt.getSupportActionBar().getTitle().toString());
			assertEquals("Einstellungen", item(rebuilt, R.id.abm_action_settings).getTitle().toString());
			ListView menu = app.view(R.id.list_main_menu);
			// The main menu adapter's items are compared as plain strings.
			assertEquals("Aktuelle Daten", menu.getAdapter().getItem(0));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void changeThemeAndChangeLocaleRestartTheActivityWithTheChoice() {
		MainActivity_New main = app.start();
		CoreApplication core = (CoreApplication) main.getApplication();
		// Called on the application directly: the restart intent names the same activity, and the
		// application's resources switch language at once.
		core.changeLocale(main, "de");
		assertEquals(main.getComponentName(), shadowOf(main).getNextStartedActivity().getComponent());
		assertEquals("Einstellungen", core.getString(R.string.action_settings));

		core.changeTheme(main, R.style.AppThemeDark_Blue);
		// This controller is not the rule's, so it is torn down by hand at the end.
		ActivityController<MainActivity_New> restarted =
				Robolectric.buildActivity(MainActivity_New.class, shadowOf(main).getNextStartedActivity()).setup();
		assertEquals(0xFF2196F3, BaseFragment.getForegroundColor(restarted.get()));
		restarted.pause().stop().destroy();
	}

	@Test
	public void aProgressShownWhenTheAppIsLeftIsHiddenAfterItsReturn() {
		MainActivity_New main = app.start();
		main.showProgress("loading");
		app.idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		// Pause and resume are called around the controller, so the activity only sees the
		// lifecycle callbacks; hideProgress must still close the dialog shown before the pause.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		main.hideProgress();
		app.idle();
		assertFalse(progress.isShowing());
	}

	@Test
	public void aboutShowsTheTextAndTheVersion() throws IOException {
		MainActivity_New main = app.start();
		// The menu item comes from the shadow's options menu and is handed straight to the
		// handler.
		main.onOptionsItemSelected(item(main, R.id.abm_action_about));
		app.idle();

		assertTrue(app.currentScreen() instanceof AboutFragment);
		String text = ((TextView) app.view(R.id.txt_policy)).getText().toString();
		String about;
		try (InputStream in = main.getResources().openRawResource(R.raw.raw_about)) {
			about = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The shown text starts with the raw about text, trimmed of surrounding whitespace, and
		// ends with the version line.
		assertTrue(text, text.startsWith(about.trim()));
		assertTrue(text, text.endsWith("\nFenlalix v.1.0\n"));
	}

	@Test
	public void shareSavesTheWatermarkedScreenAndOffersIt() throws IOException {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		MainActivity_New main = app.start();
		assertTrue(app.openScreen(8) instanceof CarDataParentFragment);
		app.idleFor(1000); // the fades end
		// Robolectric runs view animations without drawing, so the faded-out main menu is never
		// dropped from its container's disappearing children, as a drawn frame does on a device.
		((ViewGroup) app.view(R.id.mainmenu_placeholder)).clearDisappearingChildren();
		// Taken before sharing as the baseline, so pixels already in the theme colour on screen
		// are not counted as watermark.
		Bitmap screen = Screenshot.takeFullScreenshot(main, null);

		main.onOptionsItemSelected(item(main, R.id.abm_action_share));

		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(image);
		byte[] png;
		try (InputStream in = main.getContentResolver().openInputStream(image)) {
			png = in.readAllBytes();
		}
		// A PNG file begins with a byte followed by the ASCII letters P, N, G, so bytes 1 to 3
		// identify the format.
		assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
		Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
		View decor = main.getWindow().getDecorView();
		assertEquals(decor.getWidth(), shot.getWidth());
		assertEquals(decor.getHeight(), shot.getHeight());

		// The watermark is drawn in the theme's foreground colour at the bottom right.
		int colour = BaseFragment.getForegroundColor(main);
		int marked = 0;
		// Scans the right half and the bottom eighth; for a 1080 x 1920 image that is x 540 to
		// 1079 and y 1680 to 1919.
		for (int x = shot.getWidth() / 2; x < shot.getWidth(); x++) {
			for (int y = shot.getHeight() * 7 / 8; y < shot.getHeight(); y++) {
				if (shot.getPixel(x, y) == colour && screen.getPixel(x, y) != colour) {
					marked++;
				}
			}
		}
		assertTrue("watermark pixels: " + marked, marked > 10);
	}

	@Test
	public void shareOffersNoImageThatCouldNotBeWritten() {
		Robolectric.setupContentProvider(ReadOnlyMediaStore.class, MediaStore.AUTHORITY);
		MainActivity_New main = app.start();
		app.openScreen(8);
		main.onOptionsItemSelected(item(main, R.id.abm_action_share));
		// No chooser may start when the image could not be written.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theWatermarkIsDrawnOnALowDensityScreen() {
		Bitmap bitmap = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
		bitmap.setDensity(DisplayMetrics.DENSITY_LOW);
		Screenshot.Watermark watermark = new Screenshot.Watermark();
		watermark.setText("fenlalix");
		watermark.setColor(Color.RED);
		watermark.setTextSize(12);
		watermark.drawText(new Canvas(bitmap));
		int marked = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			// The bitmap starts fully transparent, so any pure red pixel comes from the watermark
			// text.
			for (int y = 0; y < bitmap.getHeight(); y++) {
				marked += bitmap.getPixel(x, y) == Color.RED ? 1 : 0;
			}
		}
		assertTrue("watermark pixels: " + marked, marked > 10);
	}

	private PreferenceFragment openSettings(MainActivity_New main) {
		main.onOptionsItemSelected(item(main, R.id.abm_action_settings));
		app.idle();
		Object settings = main.getFragmentManager().findFragmentById(R.id.fragment_placeholder);
		assertTrue(settings instanceof AppPreferencesFragment);
		// The main menu list leaves the view tree while settings are shown.
		assertNull(app.view(R.id.list_main_menu));
		return (PreferenceFragment) settings;
	}

	/** Picks a value of a list preference as its dialog does on a pick: listener first, then store. */
	private static void pick(PreferenceFragment settings, String key, String value) {
		ListPreference preference = (ListPreference) settings.findPreference(key);
		// The listener runs first and the value is stored only if it accepts; the assertion below
		// therefore also fails when the listener rejects the value.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
			preference.setValue(value);
		}
		assertEquals(value, preference.getValue());
	}

	private static MenuItem item(MainActivity_New activity, int id) {
		// findItem gives null for an id the menu lacks.
		return shadowOf(activity).getOptionsMenu().findItem(id);
	}

	/** The host's media store: keeps the bytes of the inserted image in a temporary file. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * The file of the latest insert; every later openFile serves it.
		 */
		private File mFile;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			try {
				mFile = File.createTempFile("shared", ".png");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			mFile.deleteOnExit();
			// The id is fixed and openFile ignores the URI, so any URI of this provider reaches
			// the same file.
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// parseMode turns the mode string, such as "w" or "rw", into the descriptor's open
			// flags.
			return ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// No rows are offered, so a query gives no metadata.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A media store that takes the entry but whose storage takes no bytes. */
	public static class ReadOnlyMediaStore extends MediaStoreStandIn {
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Whatever mode the caller asks for, the descriptor is opened read-only, so writes
			// through it fail.
			return super.openFile(uri, "r");
		}
	}
}
