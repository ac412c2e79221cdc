/*
 * Runs an acceleration test whose speed window, time limit and distance limit are chosen from the
 * menu, stored as indexes and kept in the default shared preferences across pauses. Each speed
 * sample first checks the stop conditions, then waits for the mode's start speed, then advances
 * time and integrated distance per tick until the speed passes the mode's finish speed. Every
 * finish shows the legend before stopTimer, because stopping zeroes the values it prints.
 */
package com.fenlalix.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.soldario.aiCharts.Base.ChartLayoutElement;
import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.utils.SPPCommuncation;

public class AccelerationFragment extends AccBrakeFragment {
	private static final String SP_MODE_AC = "mode_ac";
	private static final String SP_TIME_AC = "time_ac";
	private static final String SP_DISTANCE_AC = "distance_ac";

	/**
	 * Parallel arrays: the id at index i of sModesIds uses sModesMax[i] and sModesMin[i] as finish
	 * and start speeds, and sTimesIds and sDistancesIds pair with sTimes in seconds and sDistances
	 * in metres. Preferences store these indexes, so reordering an array changes what stored
	 * choices mean.
	 */
	private static final int[] sModesIds = { R.id.item_acc_50, R.id.item_acc_100, R.id.item_acc_160, R.id.item_acc_200,
			R.id.item_acc_300, R.id.item_acc_80_120, R.id.item_acc_100_200, R.id.item_acc_quarter };
	private static final int[] sTimesIds = { R.id.item_acc_time_10, R.id.item_acc_time_20, R.id.item_acc_time_50,
			R.id.item_acc_time_100, R.id.item_acc_time_200 };
	private static final int[] sDistancesIds = { R.id.item_acc_dist_200, R.id.item_acc_dist_500,
			R.id.item_acc_dist_1000, R.id.item_acc_dist_2000 };

	private static final double[] sModesMax = { 50, 100, 160, 200, 300, 120, 200, 200 };
	private static final double[] sModesMin = { 0, 0, 0, 0, 0, 80, 100, 0 };
	private static final int[] sTimes = { 10, 20, 50, 100, 200 };
	private static final int[] sDistances = { 200, 500, 1000, 2000 };
	/**
	 * Quarter mile in metres; the quarter mode stops and clamps the distance here.
	 */
	private static final double QUARTER_MILE = 402.34;

	private int mSelectedMode = 0;
	private int mSelectedTime = 0;
	private int mSelectedDistance = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.frg_acceleration;
	}

	@Override
	protected double getInterval() {
		// Selected limit in seconds, scaled by MILISECONDS_IN_SECOND into the span
		// AccBrakeFragment divides by its tick length.
		return sTimes[mSelectedTime] * MILISECONDS_IN_SECOND;
	}

	protected String getChartTitle() {
		return Use.string(getActivity(), R.string.title_frg4_acceleration);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_acc_modes, menu);

		// The setters touch the axes and point updaters, so they run only once isInitialized is
		// true; reapplying here also checks the stored items in the freshly inflated menu.
		if (isInitialized()) {
			setMode(mSelectedMode);
			setTime(mSelectedTime);
			setDistance(mSelectedDistance);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.abm_action_start_pause:
			if (isTimerActive()) {
				stopTimer();
				item.setTitle(R.string.action_start);
				item.setIcon(R.drawable.ic_play);
			} else {
				startTimer();
				item.setTitle(R.string.action_pause);
				item.setIcon(R.drawable.ic_pause);
			}
			break;

		default:
			// The item id is matched against the three id arrays in turn, and the index of the
			// first match becomes the selection.
			for (int index = 0; index < sModesIds.length; index++) {
				if (item.getItemId() == sModesIds[index]) {
					setMode(index);
					return true;
				}
			}

			for (int index = 0; index < sTimesIds.length; index++) {
				if (item.getItemId() == sTimesIds[index]) {
					setTime(index);
					return true;
				}
			}

			for (int index = 0; index < sDistancesIds.length; index++) {
				if (item.getItemId() == sDistancesIds[index]) {
					setDistance(index);
					return true;
				}
			}

			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onResume() {
		loadPreferences();

		if (isInitialized()) {
			setMode(mSelectedMode);
			setTime(mSelectedTime);
			setDistance(mSelectedDistance);
		}

		super.onResume();
	}

	/**
	 * The right axis spans 0 up to the distance limit, and the submenu title shows the chosen
	 * item.
	 */
	private void setDistance(int position) {
		mSelectedDistance = position;
		applyAxisAutorange(mYaxisRight, 0.0, sDistances[position], true);

		if (mMenu != null) {
			MenuItem item = mMenu.findItem(sDistancesIds[position]);
			item.setChecked(true);
			mMenu.findItem(R.id.acc_distances).setTitle(item.getTitle());
		}
	}

	private void setTime(int position) {
		mSelectedTime = position;
		applyAxisAutorange(mXAxisDef, 0.0, sTimes[position], true);

		// The approximation depends on getInterval, which reads mSelectedTime, so it is recomputed
		// only after that field has changed.
		mSpeedCPU.setApproximation(getAproximationValue());
		mDistanceCPU.setApproximation(getAproximationValue());

		if (mMenu != null) {
			MenuItem item = mMenu.findItem(sTimesIds[position]);
			item.setChecked(true);
			mMenu.findItem(R.id.acc_times).setTitle(item.getTitle());
		}
	}

	private void setMode(int position) {
		mSelectedMode = position;

		if (isTimerActive()) {
			stopTimer();
		}

		applyAxisAutorange(mYAxisDef, 0.0, sModesMax[position], true);

		// Quarter mode forces 50 s and 500 m, so neither limit ends the run before 402.34 m.
		if (sModesIds[mSelectedMode] == R.id.item_acc_quarter) {
			setTime(2);
			setDistance(1);
		}

		if (mMenu != null) {
			MenuItem item = mMenu.findItem(sModesIds[position]);
			item.setChecked(true);
			mMenu.findItem(R.id.acc_modes).setTitle(item.getTitle());
		}
	}

	@Override
	public void onSPPDataReceived(SPPCommuncation.FenlalixSignal signal) {
		SPPCommuncation.FenlalixDynamicSignal dynamicSignal = (SPPCommuncation.FenlalixDynamicSignal) signal;

		// The run starts once ceil(speed) is within 1 of the start speed: in the 80-120 mode 79.3
		// gives 80 and delta 0; in a mode starting at 0, 0.4 gives delta 1 and starts, while 1.2
		// gives delta 2 and keeps waiting.
		final double _valueSpeed = dynamicSignal.getConvertedValue();
		final double _delta = Math.abs(Math.ceil(_valueSpeed) - sModesMin[mSelectedMode]);

		if (time >= sTimes[mSelectedTime]) {
			showLegend(ChartLayoutElement.Dock.Right);
			stopTimer();
		}

		if (valueDist >= sDistances[mSelectedDistance]) {
			showLegend(ChartLayoutElement.Dock.Right);
			stopTimer();
		}

		// Clamping makes the legend report exactly the quarter mile even when the last tick
		// overshot it.
		if (sModesIds[mSelectedMode] == R.id.item_acc_quarter && valueDist >= QUARTER_MILE) {
			valueDist = QUARTER_MILE;
			showLegend(ChartLayoutElement.Dock.Right);
			stopTimer();
		}

		if (!mIsMeasuring) {
			if (Math.abs(_delta) <= 1.0) {
				mIsMeasuring = true;
				mSpeedCPU.addValue(time, _valueSpeed);
				mDistanceCPU.addValue(time, valueDist);
			}
		} else if (_valueSpeed <= sModesMax[mSelectedMode]) {
			// While only the start point exists and the speed is still at or below the start
			// speed, that point is replaced, so the run's origin follows the last sample before
			// the vehicle moves off.
			if (Math.ceil(_valueSpeed) <= sModesMin[mSelectedMode] && mSpeedCPU.size() == 1) { // получили семпл с
																								// нулевой скоростью и
																								// последняя точка 1
				mSpeedCPU.clear();
				mSpeedCPU.addValue(time, _valueSpeed);
				mDistanceCPU.clear();
				mDistanceCPU.addValue(time, valueDist);
			} else {
				hideProgress();

				// Time advances by a fixed tick per sample, not by the clock; distance adds
				// speed*1000/3600 m/s over that tick, e.g. 72 gives 20 m/s and 1.0 m per 50 ms.
				time += TIMER_SCHEDULE / 1000.0;
				valueDist += 1000 * _valueSpeed / 3600 * TIMER_SCHEDULE / 1000;

				mSpeedCPU.addValue(time, _valueSpeed);
				mDistanceCPU.addValue(time, valueDist);
			}

		} else { // если скорость становиться больше чем финиш
			// A sample past the finish speed is still plotted as the final point before the run
			// ends.
			time += TIMER_SCHEDULE / 1000.0;
			valueDist += 1000 * _valueSpeed / 3600 * TIMER_SCHEDULE / 1000;

			mSpeedCPU.addValue(time, _valueSpeed);
			mDistanceCPU.addValue(time, valueDist);
			showLegend(ChartLayoutElement.Dock.Right);
			stopTimer();
		}
	}

	@Override
	protected CharSequence getTitle() {
		return Use.string(getActivity(), SPPCommuncation.isDemoMode ? R.string.title_frg4_acceleration_demo
				: R.string.title_frg4_acceleration);
	}

	@Override
	protected void loadPreferences() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		// With no stored values, index 0 selects the 0-50 mode, 10 s and 200 m.
		mSelectedMode = sp.getInt(SP_MODE_AC, 0);
		mSelectedDistance = sp.getInt(SP_DISTANCE_AC, 0);
		mSelectedTime = sp.getInt(SP_TIME_AC, 0);
	}

	@Override
	protected void savePreferences() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_MODE_AC, mSelectedMode);
		editor.putInt(SP_DISTANCE_AC, mSelectedDistance);
		editor.putInt(SP_TIME_AC, mSelectedTime);
		// commit writes synchronously, so the choices are stored before the pause goes on.
		editor.commit();
	}

	@Override
	public void onPause() {
		savePreferences();

		super.onPause();
	}
}
