/*
 * Builds the launcher activity from the package manager's launch intent, then advances the main
 * looper in 100 ms steps until that activity records an activity it started, and builds the
 * recorded one. Each activity goes through Robolectric's full setup before it is read. The screen
 * is inspected through the adapter of the first ListView below the main menu container, and the
 * window's decor view is drawn into a bitmap that is written as a PNG. The two helpers walk view
 * trees depth-first.
 */
package com.fenlalix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher would, with Robolectric as the Android host: the manifest's
 * launcher activity runs, the main looper is idled as Android would until the next screen takes
 * over, and the main screen's title and the entries it shows are printed; a PNG of the screen is
 * saved as target/launch.png. Run with `mvn -B test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = start(launcher);
		System.out.println("Started " + splash.getClass().getSimpleName());

		Intent next = null;
		// At most 200 steps of 100 ms, so up to 20 seconds of looper time; the loop ends at the
		// first step that finds a started activity.
		for (int step = 0; step < 200 && next == null; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash screen handed over to no activity", next);
		Activity main = start(next);
		// One more second lets the main screen's posted work, such as fragment transactions and
		// layout, run before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		System.out.println("Showing " + main.getClass().getSimpleName() + ": "
				+ ((AppCompatActivity) main).getSupportActionBar().getTitle());
		// The main menu container must hold a ListView somewhere below it, since the adapter of
		// the result is used at once.
		ListView menu = firstList(main.findViewById(R.id.mainmenu_placeholder));
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Passing null as the recycled view makes the adapter build a fresh row for each
			// index.
			printTexts(menu.getAdapter().getView(i, null, menu));
		}

		View decor = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; Bitmap.createBitmap rejects a width or
		// height of zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory; the target directory must
		// already exist.
		File png = new File("target/launch.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved as " + png.getPath());
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start, post-create, resume and visible in one
		// call.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Pre-order search in child order; returns null when the tree holds no ListView.
	 */
	private static ListView firstList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		ListView found = null;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount() && found == null; i++) {
				found = firstList(group.getChildAt(i));
			}
		}
		return found;
	}

	private static void printTexts(View view) {
		// A TextView, or any subclass of it, is printed and its own children are not searched.
		if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
