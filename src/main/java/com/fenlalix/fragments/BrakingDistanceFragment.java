/*
 * Drives a braking-distance measurement chart on top of AccBrakeFragment. From the options menu
 * the user picks a start speed, a time window and a distance window. Each choice rescales one
 * chart axis, is saved to default shared preferences in onPause and is read back in onResume. Each
 * incoming speed signal moves a small state machine: it waits until the speed just passes the
 * chosen start speed, then integrates distance over time. It stops when the speed falls to the
 * mode minimum or either window is exceeded.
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
import com.fenlalix.utils.SPPCommuncation.FenlalixDynamicSignal;
import com.fenlalix.utils.SPPCommuncation.FenlalixSignal;

public class BrakingDistanceFragment extends AccBrakeFragment {

    /**
     * Menu ids are index-aligned with the value tables below: sModesIds[i] pairs with sModesMax[i]
     * and sModesMin[i], sTimesIds[i] with sTimes[i] seconds, and sDistancesIds[i] with
     * sDistances[i].
     */
    private final static int[] sModesIds = {R.id.item_brake_50, R.id.item_brake_100,
            R.id.item_brake_200};
    private final static int[] sTimesIds = {R.id.item_brake_time_10, R.id.item_brake_time_20,
            R.id.item_brake_time_50, R.id.item_brake_time_100};
    private final static int[] sDistancesIds = {R.id.item_brake_dist_20, R.id.item_brake_dist_50,
            R.id.item_brake_dist_100, R.id.item_brake_dist_200};

    private final static double sModesMax[] = {50, 100, 200};
    private final static double sModesMin[] = {0, 0, 0};
    private final static int[] sTimes = {10, 20, 50, 100};
    private final static int[] sDistances = {20, 50, 100, 200};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.frg_braking_distance;
    }

    protected String getChartTitle() {
        return Use.string(getActivity(), R.string.title_frg5_braking);
    }

    /**
     * Indices into those tables, not the values themselves; these indices are what gets persisted.
     */
    private int mSelectedMode = 0;
    private int mSelectedTime = 0;
    private int mSelectedDistance = 0;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_brake_modes, menu);

        // Re-applies the current choices after inflating so the checked items and submenu titles
        // match the state.
        if (isInitialized()) {
            setMode(mSelectedMode);
            setTime(mSelectedTime);
            setDistance(mSelectedDistance);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int i;
        switch (item.getItemId()) {
            case R.id.abm_action_start_pause: {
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
            }
            // Tries the id as a mode, then a time, then a distance; the first match wins, and only
            // an unmatched id reaches the superclass.
            default: {
                boolean found = false;
                for (i = 0; i < sModesIds.length; i++) {
                    if (item.getItemId() == sModesIds[i]) {
                        setMode(i);
                        found = true;
                        break;
                    }
                }

                if (found) {
                    break;
                }

                for (i = 0; i < sTimesIds.length; i++) {
                    if (item.getItemId() == sTimesIds[i]) {
                        setTime(i);
                        found = true;
                        break;
                    }
                }

                if (found) {
                    break;
                }

                for (i = 0; i < sDistancesIds.length; i++) {
                    if (item.getItemId() == sDistancesIds[i]) {
                        setDistance(i);
                        found = true;
                        break;
                    }
                }

                if (found) {
                    break;
                }

                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }


    private void setDistance(int position) {

        mSelectedDistance = position;
        // The right Y axis spans 0 to the distance limit, e.g. index 2 gives 0 to 100.
        applyAxisAutorange(mYaxisRight, 0, sDistances[position], true);

        if (null != mMenu) {
            MenuItem item = mMenu.findItem(sDistancesIds[position]);
            item.setChecked(true);
            mMenu.findItem(R.id.brake_distances).setTitle(item.getTitle());
        }
    }

    @Override
    public void onResume() {
        // Loading before the setters and before super.onResume sets the axes from the saved
        // indices; a stored index outside the tables would throw when used.
        loadPreferences();
        if (isInitialized()) {
            setMode(mSelectedMode);
            setTime(mSelectedTime);
            setDistance(mSelectedDistance);
        }

        super.onResume();
    }

    private void setTime(int position) {

        mSelectedTime = position;
        applyAxisAutorange(mXAxisDef, 0, sTimes[position], true);

        // Both series get their approximation value again after the time window changes.
        mSpeedCPU.setApproximation(getAproximationValue());
        mDistanceCPU.setApproximation(getAproximationValue());


        if (null != mMenu) {
            MenuItem item = mMenu.findItem(sTimesIds[position]);
            item.setChecked(true);
            mMenu.findItem(R.id.brake_times).setTitle(item.getTitle());
        }
    }

    private void setMode(int position) {

        mSelectedMode = position;
        // A new start speed invalidates any run in progress, so the timer is stopped first.
        if (isTimerActive()) {
            stopTimer();
        }
        applyAxisAutorange(mYAxisDef, 0, sModesMax[position], true);

        if (null != mMenu) {
            MenuItem item = mMenu.findItem(sModesIds[position]);
            item.setChecked(true);
            mMenu.findItem(R.id.brake_modes).setTitle(item.getTitle());
        }
    }

    @Override
    public void onSPPDataReceived(FenlalixSignal signal) {

        FenlalixDynamicSignal sig = (FenlalixDynamicSignal) signal;

        double _valueSpeed = sig.getConvertedValue();
        // How far the rounded-up speed lies above the start speed. At mode 100, 100.4 km/h gives
        // 101 - 100 = 1 and starts a run, while 100.0 gives 0 and 101.2 gives 2, and neither of
        // those starts one.
        double _updelta = Math.ceil(_valueSpeed) - sModesMax[mSelectedMode];

        // The limits are checked against time and distance from earlier samples, before this
        // sample is added.
        if (time > sTimes[mSelectedTime]) {
            showLegend(ChartLayoutElement.Dock.Right);
            stopTimer();
        }

        if (valueDist > sDistances[mSelectedDistance]) {
            showLegend(ChartLayoutElement.Dock.Right);
            stopTimer();
        }

        if (!mIsMeasuring) {
            if (_updelta > 0.0 && _updelta <= 1.0) {
                mIsMeasuring = true;
                mSpeedCPU.addValue(time, _valueSpeed);
                mDistanceCPU.addValue(time, valueDist);
            }
        } else {

            if (_valueSpeed > sModesMin[mSelectedMode]) {
                // While only the start sample exists and the speed is still above the start speed,
                // that sample is replaced. The run therefore begins at the last reading above the
                // target.
                if (_updelta > 0.0 && mSpeedCPU.size() == 1) {
                    mSpeedCPU.clear();
                    mSpeedCPU.addValue(time, _valueSpeed);
                    mDistanceCPU.clear();
                    mDistanceCPU.addValue(time, valueDist);
                } else {
                    hideProgress();
                    // Each sample advances time by one schedule period in seconds; km/h divided by
                    // 3.6 gives m/s, so 36 km/h over 0.1 s adds 1 m.
                    time += TIMER_SCHEDULE / 1000.0;
                    valueDist += ((1000.0 * _valueSpeed / 3600) * TIMER_SCHEDULE / 1000);
                    mSpeedCPU.addValue(time, _valueSpeed);
                    mDistanceCPU.addValue(time, valueDist);
                }
            } else {
                // A speed at or below the mode minimum ends the run; the last sample is still
                // recorded before the legend is shown and the timer stopped.
                time += TIMER_SCHEDULE / 1000.0;
                valueDist += ((1000.0 * _valueSpeed / 3600) * TIMER_SCHEDULE / 1000);
                mSpeedCPU.addValue(time, _valueSpeed);
                mDistanceCPU.addValue(time, valueDist);

                showLegend(ChartLayoutElement.Dock.Right);
                stopTimer();
            }
        }

    }

    /**
     * Keys for the three selected indices in default shared preferences.
     */
    private static final String SP_MODE = "mode";
    private static final String SP_DISTANCE = "distance";
    private static final String SP_TIME = "time";

    @Override
    protected CharSequence getTitle() {
        return Use.string(getActivity(), SPPCommuncation.isDemoMode ? R.string.title_frg5_braking_demo : R.string.title_frg5_braking);
    }

    @Override
    protected void loadPreferences() {
        final android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this
                .getActivity().getApplicationContext());

        mSelectedMode = sp.getInt(SP_MODE, 0);
        mSelectedDistance = sp.getInt(SP_DISTANCE, 0);
        mSelectedTime = sp.getInt(SP_TIME, 0);
    }


    @Override
    protected void savePreferences() {
        final android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this
                .getActivity().getApplicationContext());
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_MODE, mSelectedMode);
        editor.putInt(SP_DISTANCE, mSelectedDistance);
        editor.putInt(SP_TIME, mSelectedTime);

        editor.commit();
    }

    @Override
    public void onPause() {
        savePreferences();
        super.onPause();
    }


    @Override
    protected double getInterval() {
        // Converts the selected window into the timer interval, e.g. index 1 gives 20 times
        // MILISECONDS_IN_SECOND.
        return sTimes[mSelectedTime] * MILISECONDS_IN_SECOND;
    }
}
