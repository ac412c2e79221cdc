/*
 * Shows a splash image that fades in, then fades out, and then opens MainActivity_New and closes
 * itself. The end of each fade comes back to onAnimationEnd, and mFlFadeEffect tells the first end
 * (start the fade-out) from the second (leave the screen).
 */
package com.fenlalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.soldario.utils.Use;
import com.fenlalix.R;

public class SplashActivity extends Activity implements Runnable,
		Animation.AnimationListener {

	// mFlFadeEffect = true Fade effect on background image.
	// mFlFadeEffect = false(create MainActivity)
	private boolean mFlFadeEffect = true;

	// splash page show time.
	private final static int SPLASH_STAY_TIME = 3000;

	private int THEME_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		try {
			// A stored value that is not a number falls back to 0 instead of making onCreate fail.
			THEME_ID = Integer.parseInt(sharedPreferences.getString(
					"preferences_theme", "0"));
		} catch (NumberFormatException e) {
			THEME_ID = 0;
		}

		// The theme has to be set before setContentView so that the inflated layout picks it up.
		this.applyTheme(THEME_ID);
		setContentView(R.layout.activity_splash);

	}

	private void applyTheme(final int theme) {
		// Sets the same fullscreen style whatever value is passed in.
		this.setTheme(R.style.AppThemeDark_NoTitleBar_Fullscreen);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Animation am = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		am.setAnimationListener(this);
		ImageView iv = Use.id(this, R.id.iv_splash);
		iv.setAnimation(am);

		// The decor view has no handler until it is attached to a window, so a new Handler on the
		// calling thread is used in that case.
		Handler h = getWindow().getDecorView().getHandler();
		if (h == null) {
			h = new Handler();
		}

		h.postDelayed(this, 0);

	}

	@Override
	public void run() {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (mFlFadeEffect) {
			Animation am = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			am.setAnimationListener(this);
			ImageView iv = Use.id(this, R.id.iv_splash);
			iv.setAnimation(am);
			// Cleared here so that the end of this fade-out takes the else branch.
			mFlFadeEffect = false;

			Handler h = getWindow().getDecorView().getHandler();
			if (h == null) {
				h = new Handler();
			}
			h.postDelayed(this, SPLASH_STAY_TIME);
		} else {

			Intent intent = new Intent(getBaseContext(), MainActivity_New.class);
			startActivity(intent);

			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
