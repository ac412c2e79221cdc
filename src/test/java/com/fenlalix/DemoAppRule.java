package com.fenlalix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.fenlalix.activities.MainActivity_New;
import com.fenlalix.fragments.CarDataChildFragment;
import com.fenlalix.fragments.OscilloscopeFragment;
import com.fenlalix.utils.SPPCommuncation;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the demo app's MainActivity_New the way the launcher hands over to it, opens screens
 * through the left drawer, lets time pass, and afterwards destroys the activity and resets the
 * static state the app keeps between activities. Use as {@code @Rule public DemoAppRule app = new
 * DemoAppRule();} in a Robolectric test.
 */
public class DemoAppRule extends ExternalResource {

	private static final long STEP_MS = 50;

	private ActivityController<MainActivity_New> mController;

	/** Creates, starts, resumes and shows MainActivity_New; the main menu is then on screen. */
	public MainActivity_New start() {
		mController = Robolectric.buildActivity(MainActivity_New.class).setup();
		idle();
		return activity();
	}

	public MainActivity_New activity() {
		return mController.get();
	}

	/** Opens screen i (0..8) as a user does: a click on row i of the left drawer. */
	public Fragment openScreen(int i) {
		shadowOf((ListView) view(R.id.left_drawer)).performItemClick(i);
		idle();
		return currentScreen();
	}

	/** Taps the item with this id (also one in a submenu) of the activity's options menu. */
	public void pressMenuItem(int id) {
		idle();
		Menu menu = shadowOf(activity()).getOptionsMenu();
		if (menu == null || !menu.performIdentifierAction(id, 0)) {
			throw new AssertionError("no enabled menu item " + id);
		}
		idle();
	}

	public Fragment currentScreen() {
		return activity().getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
	}

	/** Runs what is due on the main looper: transactions, signal replies, layout. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets ms pass in steps, on the main looper's clock and in real time for timer threads. */
	public void idleFor(long ms) {
		waitUntil(() -> false, ms);
	}

	/** Like idleFor, but stops as soon as the condition holds; returns whether it does. */
	public boolean waitUntil(BooleanSupplier condition, long maxMs) {
		for (long t = 0; t < maxMs; t += STEP_MS) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(STEP_MS);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		}
		idle();
		return condition.getAsBoolean();
	}

	/** The first view with this id in the activity (for pagers: on the first page). */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(int id) {
		return (T) activity().findViewById(id);
	}

	@Override
	protected void after() {
		if (mController != null) {
			mController.pause().stop().destroy();
		}
		// A timer tick that was running when its screen paused ends in this time.
		sleep(STEP_MS);
		// Static state that outlives the activity (app.md 5.3).
		setStatic(SPPCommuncation.class, "mReceiverRegistered", false);
		setStatic(SPPCommuncation.class, "isDemoMode", false);
		setStatic(SPPCommuncation.class, "mTargetHandler", null);
		((List<?>) getStatic(SPPCommuncation.class, "mSignalRequests")).clear();
		SPPCommuncation.mHandler.removeCallbacksAndMessages(null);
		setStatic(MainActivity_New.class, "mProgressDialog", null);
		for (String map : new String[]{"mSignals", "mAvailableSignals", "mEntities"}) {
			((Map<?, ?>) getStatic(CarDataChildFragment.class, map)).clear();
		}
		setStatic(OscilloscopeFragment.class, "mRunCount", 0L);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static Object getStatic(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void setStatic(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
