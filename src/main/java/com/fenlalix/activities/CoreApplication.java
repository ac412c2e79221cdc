package com.fenlalix.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.testflightapp.lib.TestFlight;

import java.util.Locale;

public class CoreApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		getApplicationContext().setTheme(R.style.AppThemeDark);

		TestFlight.takeOff(this, Use.string(this, R.string.token_app));

	}

	/**
	 * The activity is finished, the theme is set on the application context, and only then is a
	 * fresh instance of the same activity class started. An activity does not take the application
	 * context's theme, so the theme is also set on that new instance as it is created.
	 */
	public void changeTheme(Activity activity, final int themeId) {
		activity.finish();

		getApplicationContext().setTheme(themeId);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity created, Bundle savedInstanceState) {
				created.setTheme(themeId);
				unregisterActivityLifecycleCallbacks(this);
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {}
			public void onActivityDestroyed(Activity a) {}
		});

		activity.startActivity(new Intent(activity, activity.getClass()));
	}

	/**
	 * Updates the shared Resources configuration in place and then starts a new instance of the
	 * activity class. The passed activity is not finished here.
	 */
	public void changeLocale(Activity activity, String language) {
		Locale myLocale = new Locale(language);
		Resources res = getResources();

		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();

		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);

		activity.startActivity(new Intent(activity, activity.getClass()));
	}


	public boolean isDemoVersion() {
		return true;
	}
}
