package com.fenlalix.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.utils.SPPCommuncation;
import com.fenlalix.view.AccelerometrView;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * G-force: while shown it polls the longitudinal and lateral acceleration every TIMER_SCHEDULE ms
 * and shows them on the AccelerometrView, lateral on the horizontal arms and longitudinal on the
 * vertical ones.
 */
public class GForceMeasureFragment extends BaseFragment implements SPPCommuncation.SPPDataListener {

	/**
	 * Dynamic signal ids; both are in g, the unit of the view's scale.
	 */
	protected static final char LONGITUDINAL_ACCELERATION_SIGNAL = 9;
	protected static final char LATERAL_ACCELERATION_SIGNAL = 10;

	protected static final int TIMER_SCHEDULE = 50;
	private static final long TIMER_START_DELAY = 0L;

	private AccelerometrView mAccelerometrView;
	private ScheduledThreadPoolExecutor mScheduler = null;

	/**
	 * Both signals, longitudinal at position 0 and lateral at 1, with their offset, factor, unit
	 * and title from the dynamic_signals_* arrays (index id - 1).
	 */
	private char[] mSignalIds;
	private double[] mOffsets;
	private double[] mFactors;
	private String[] mUnits;
	private String[] mTitles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] offsets = getResources().getStringArray(R.array.dynamic_signals_offset);
		String[] factors = getResources().getStringArray(R.array.dynamic_signals_factor);
		String[] units = getResources().getStringArray(R.array.dynamic_signals_unit);
		String[] titles = getResources().getStringArray(R.array.dynamic_signals_names);

		mSignalIds = new char[]{LONGITUDINAL_ACCELERATION_SIGNAL, LATERAL_ACCELERATION_SIGNAL};
		mOffsets = new double[mSignalIds.length];
		mFactors = new double[mSignalIds.length];
		mUnits = new String[mSignalIds.length];
		mTitles = new String[mSignalIds.length];
		for (int i = 0; i < mSignalIds.length; i++) {
			mOffsets[i] = Double.parseDouble(offsets[mSignalIds[i] - 1]);
			mFactors[i] = Double.parseDouble(factors[mSignalIds[i] - 1]);
			mUnits[i] = units[mSignalIds[i] - 1];
			mTitles[i] = titles[mSignalIds[i] - 1];
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(SPPCommuncation.isDemoMode ? R.string.title_frg7_gforce_demo : R.string.title_frg7_gforce);

		// This screen has no right drawer; an adapter set by another screen is dropped.
		ListView rightDrawer = (ListView) Use.id(getActivity(), R.id.right_drawer);
		rightDrawer.setAdapter(null);

		return inflater.inflate(R.layout.frg_gforce, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAccelerometrView = (AccelerometrView) Use.id(view, R.id.accelerometr_view);
	}

	@Override
	public void onResume() {
		super.onResume();
		startTimer();
	}

	@Override
	public void onPause() {
		// Stopping first ends polling and reading before the fragment leaves the foreground.
		stopTimer();
		SPPCommuncation.stopRead();
		super.onPause();
	}

	/**
	 * Runs on the timer thread: queues one request for both signals.
	 */
	public void readData() {
		SPPCommuncation.readdynamic(new SPPCommuncation.FenlalixDynamicMultiSignal(mSignalIds, mOffsets,
				mFactors, mUnits, mTitles), this);
	}

	@Override
	public void onSPPDataReceived(SPPCommuncation.FenlalixSignal signal) {
		SPPCommuncation.FenlalixDynamicSignal reply = (SPPCommuncation.FenlalixDynamicSignal) signal;
		// Positions follow mSignalIds: 0 longitudinal (up is forward), 1 lateral (right).
		mAccelerometrView.setValueAccelerometr((float) reply.getConvertedValue(1),
				(float) reply.getConvertedValue(0));
	}

	protected void startTimer() {
		mScheduler = new ScheduledThreadPoolExecutor(1);

		Runnable command = new Runnable() {
			public void run() {
				readData();
			}
		};

		// Each tick starts a new read, every TIMER_SCHEDULE ms, with no initial delay.
		mScheduler.scheduleAtFixedRate(command, TIMER_START_DELAY, TIMER_SCHEDULE, TimeUnit.MILLISECONDS);
	}

	protected void stopTimer() {
		if (null != mScheduler) {
			// Pending ticks are cancelled; clearing the reference marks the timer as inactive.
			mScheduler.shutdownNow();
			mScheduler = null;
		}
	}
}
