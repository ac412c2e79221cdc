package com.fenlalix.fragments;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxis.Label;
import com.soldario.aiCharts.Base.ChartAxis.LabelsAdapter;
import com.soldario.aiCharts.Base.ChartAxis.Position;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartNamedCollection;
import com.soldario.aiCharts.Base.ChartPalette;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Enums.Alignment;
import com.soldario.aiCharts.Types.ChartLineType;
import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.adapters.OsciloscopeDrawerRightAdapter;
import com.fenlalix.utils.ChartPointsUpdater;
import com.fenlalix.utils.OscilloscopeChartGestureListener;
import com.fenlalix.utils.SPPCommuncation;
import com.fenlalix.utils.SPPCommuncation.FenlalixDynamicMultiSignal;
import com.fenlalix.utils.SPPCommuncation.FenlalixDynamicSignal;
import com.fenlalix.utils.SPPCommuncation.FenlalixSignal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OscilloscopeFragment extends ChartChildFragment implements
		CompoundButton.OnCheckedChangeListener,
		OscilloscopeChartGestureListener.ChartScrollListener {

	/** Edge where scroll is started */
	private final static int SCROLL_EDGE = 1;
	/**
	 * Divisor of the values per interval used to compute the approximation
	 */
	private final static int POINTS_PER_INTERVAL = 10;

	private final static int MAX_POINTS = 50001;

	/** Timer delay start */
	private final static int TIMER_START_DELAY = 0;
	/** Timer execution period */
	private final static int TIMER_SCHEDULE = 50;

	/** Menu item ids of the time ranges */
	private final static int[] sXRangeIds = { R.id.item_1s, R.id.item_2s,
			R.id.item_5s, R.id.item_10s, R.id.item_30s, R.id.item_1m,
			R.id.item_2m, R.id.item_5m, R.id.item_10m, R.id.item_30m };

	/**
	 * Range durations in seconds and minutes depending on time ranges<br>
	 * {1,2,5,10,30} -seconds {1,2,5,10,30} - minutes
	 */
	private final static int[] sXRanges = { 1, 2, 5, 10, 30, 1, 2, 5, 10, 30 };

	/** Shared pref name for Time ranges SubMenu */
	private final static String PREFERENCES_OSCILLOSCOPE_RANGE = "preferences_oscilloscope_range";
	/** Shared pref name for Available items */
	private final static String PREFERENCES_OSCILLOSCOPE_SIGNALS = "preferences_oscilloscope_signals";

	/**
	 * Static, so it is shared by every instance of the fragment. It counts ticks since the last
	 * start and is reset in stopTimer.
	 */
	private static long mRunCount = 0;

	/**
	 * Pairs a chart series with the updater that fills its points; one entry per bound signal.
	 */
	public class SeriesToUpdater {

		ChartSeries m_cs;
		ChartPointsUpdater m_cpu;

		public SeriesToUpdater(ChartSeries cs, ChartPointsUpdater cpu) {
			m_cs = cs;
			m_cpu = cpu;
		}
	}

	private OsciloscopeDrawerRightAdapter mDrawerAdapter;
	private ListView mRightDrawerList;
	private boolean mFirstRun;

	private ScheduledThreadPoolExecutor mScheduler = null;

	private ChartSeries mChartSeries2;
	private ChartSeries mChartSeries3;
	private ChartSeries mChartSeries4;

	private ChartAxis mYAxis2;
	private ChartAxis mYAxis3;
	private ChartAxis mYAxis4;

	/**
	 * Keyed by signal id. A signal appears here only if a free series was found for it.
	 */
	private HashMap<Character, SeriesToUpdater> mSeriesToSignal = new HashMap<Character, SeriesToUpdater>();
	private FenlalixDynamicMultiSignal mAvailableSignals;
	private FenlalixDynamicSignal mSelectedSignals;
	private FenlalixDynamicMultiSignal mSignal;
	private int[] mDynamicSignals;
	private String[] mDynamicOffsets;
	private String[] mDynamicFactors;
	private String[] mDynamicUnits;
	private String[] mDynamicTitles;

	/**
	 * Index into sXRangeIds and sXRanges. It is restored from preferences, so it must stay within
	 * 0-9.
	 */
	private int mXRangePosition = 0;
	/**
	 * Index of the first visible DIV on the X axis.
	 */
	private int mXStartPositionDIV = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ActionBarActivity activityAB = (ActionBarActivity) getActivity();

		// verify and provide a correct title
		final ActionBar ab = activityAB.getSupportActionBar();
		ab.setTitle(SPPCommuncation.isDemoMode ? R.string.title_frg3_oscilloscope_demo
				: R.string.title_frg3_oscilloscope);

		// inflate the fragment layout
		return inflater.inflate(R.layout.frg_oscilloscope, null);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_run_share, menu);

		final MenuItem mi = menu.findItem(R.id.abm_action_start_pause);
		mi.setVisible(true);
		mi.setEnabled(true);

		if (isTimerActive()) {
			// timer active
			mi.setTitle(R.string.action_pause);
			mi.setIcon(R.drawable.ic_pause);
		} else {
			// timer off
			mi.setTitle(R.string.action_start);
			mi.setIcon(R.drawable.ic_play);
		}

		// show the context menu
		inflater.inflate(R.menu.menu_osc, menu);

		// save reference
		mMenu = menu;

		final MenuItem item = mMenu.findItem(sXRangeIds[mXRangePosition]);
		item.setChecked(true);
		mMenu.findItem(R.id.time_ranges).setTitle(item.getTitle());
		// Range changes are blocked while sampling, because they rescale the axis and the
		// approximation.
		mMenu.findItem(R.id.time_ranges).setEnabled(
				isTimerActive() ? false : true);
		if (isInitialized())
			setXRange(mXRangePosition);
	}

	/**
	 * Returns true if timer is active
	 */
	protected boolean isTimerActive() {
		return mScheduler != null;
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.abm_action_start_pause:
			if (isTimerActive()) {
				stopTimer(true);
			} else {
				startTimer();
			}
			break;
		default:
			// Item position i selects sXRanges[i], so sXRangeIds and sXRanges must keep the same
			// length and order.
			for (int i = 0; i < sXRangeIds.length; i++) {
				if (item.getItemId() == sXRangeIds[i]) {
					setXRange(i);
					item.setChecked(true);
					mMenu.findItem(R.id.time_ranges).setTitle(item.getTitle());
					return result;
				}
			}
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void setXRange(int rangeId) {
		// Read before mXRangePosition changes so the start DIV can be converted. For example, DIV
		// 6 at 5 s (30 s) becomes 6 * 5000 / 10000 = 3 DIVs at 10 s. The int cast truncates, so
		// DIV 5 becomes 2 (20 s, not 25 s).
		final double _previousinterval = getInterval();

		// store
		mXRangePosition = rangeId;

		// save the x-start position
		mXStartPositionDIV = (int) (mXStartPositionDIV * _previousinterval / getInterval());

		// reset X range
		resetXAxis();

		// take the signal data again and compute approximation
		int _length = 0;
		// All selected signals gain one point per tick, so the first updater's size stands for
		// every series.
		for (SeriesToUpdater stp : mSeriesToSignal.values()) {
			if (_length == 0)
				_length = stp.m_cpu.size();
			stp.m_cpu.setApproximation(getAproximationValue());
		}

		// if there are more then set maximum DIV per X axis, position to last
		// values.
		if (_length / getValuesPerInterval() > DESIRED_INTERVAL_COUNT_X) {
			updateXScrollPosition(_length);
		}

		// prepare the label adapter
		// ##########################
		final LabelsAdapter la = new LabelsAdapter() {

			@Override
			public void updateLabels(final ChartAxis axis,
					final List<ChartAxis.Label> output) {
				final ChartAxisScale scale = axis.getScale();

				// we draw a fixed count of DIVs
				final double range = (scale.getVisibleMaximum() - scale
						.getVisibleMinimum()) / DESIRED_INTERVAL_COUNT_X;

				// Counts DIVs over the whole data range, so scrolled-out areas are labelled too.
				final int _allintervals = (int) ((scale.getRealMaximum() - scale
						.getRealMinimum()) / range);

				double pos = scale.getRealMinimum();
				output.clear();
				for (int i = 0; i <= _allintervals; i++) {
					// we update labels here..
					final String s = (5 > mXRangePosition ? Integer
							.valueOf(sXRanges[mXRangePosition] * i) : Integer
							.valueOf(sXRanges[mXRangePosition] * i))
							.toString();

					final Label label = new Label(s, pos);
					output.add(label);

					// we calculate next position
					pos += range;
				}
			}
		};
		mXAxisDef.setLabelsAdapter(la);
	}

	/**
	 * Reset X axis with initial values
	 */
	protected void resetXAxis() {
		// we use milliseconds
		mXAxisDef.getScale().setInterval(getInterval(),
				ChartAxisScale.IntervalType.Milliseconds);

		mXAxisDef.getScale().setMinimum(0.0);
		mXAxisDef.getScale().setDesiredIntervalCount(DESIRED_INTERVAL_COUNT_X);

		// set zoom to the start position
		mXAxisDef.getScale().setZoom(mXStartPositionDIV * getInterval(),
				getInterval() * DESIRED_INTERVAL_COUNT_X);
		mXAxisDef.getScale().setMaximum(
				getInterval() * DESIRED_INTERVAL_COUNT_X);
	}

	private void startTimer() {

		// reset charts
		for (SeriesToUpdater stu : mSeriesToSignal.values()) {
			// Points are cleared because X values come from the point count, so a new run must
			// start at 0 ms.
			stu.m_cpu.clear();
		}

		mXStartPositionDIV = 0;
		resetXAxis();
		lockDrawers();
		// A single worker thread means ticks never overlap. The task runs every TIMER_SCHEDULE ms.
		mScheduler = new ScheduledThreadPoolExecutor(1);

		ActivityCompat.invalidateOptionsMenu(getActivity());

		final Runnable command = new Runnable() {
			@Override
			public void run() {
				// Sampling stops by itself after 50001 ticks, about 2500 s at 50 ms per tick.
				if (mRunCount >= MAX_POINTS) {
					// Called from inside the task, so the plain shutdown lets the running tick
					// finish, and the SPP read is not stopped.
					stopTimer(false);
				} else {
					refreshData();
					mRunCount++;
				}
			}
		};
		startMeasureTime();
		mScheduler.scheduleAtFixedRate(command, TIMER_START_DELAY,
				TIMER_SCHEDULE, TimeUnit.MILLISECONDS);
	}

	/**
	 * bysystem true interrupts the worker and also stops the SPP read. mRunCount is reset and
	 * mScheduler is nulled in every case, so isTimerActive turns false.
	 */
	private void stopTimer(final boolean bysystem) {
		mRunCount = 0;
		if (mScheduler != null) {
			if (bysystem) {
				mScheduler.shutdownNow();
				SPPCommuncation.stopRead();
			} else {
				mScheduler.shutdown();
			}
			mScheduler = null;
		}

		unlockDrawers();

		ActivityCompat.invalidateOptionsMenu(getActivity());
	}

	/**
	 * Prepare signals for reading. Like units, offset, factors, etc. This
	 * signals will never request actual values
	 */
	private void prepareSignals() {
		if (null == mSignal) {
			// prepare signals
			final char[] ids = new char[mDynamicSignals.length];
			for (int i = 0; i < ids.length; i++) {
				// Every id defined in resources is requested here, only to learn which ones the
				// device offers.
				ids[i] = (char) mDynamicSignals[i];
			}

			mSignal = fillSignals(ids);
		}
	}

	private FenlalixDynamicMultiSignal fillSignals(final char[] signalIds) {
		final double[] offset = new double[signalIds.length];
		final double[] factor = new double[signalIds.length];
		final String[] units = new String[signalIds.length];
		final String[] titles = new String[signalIds.length];

		for (int i = 0; i < signalIds.length; i++) {
			// Signal id n reads resource entry n - 1, so ids are 1-based. Offsets and factors must
			// be numeric strings or parseDouble throws.
			offset[i] = Double.parseDouble(mDynamicOffsets[signalIds[i] - 1]);
			factor[i] = Double.parseDouble(mDynamicFactors[signalIds[i] - 1]);
			units[i] = mDynamicUnits[signalIds[i] - 1];
			titles[i] = mDynamicTitles[signalIds[i] - 1];
		}

		return new FenlalixDynamicMultiSignal(signalIds, offset, factor, units,
				titles);
	}

	/**
	 * fill selected signals with available signals
	 * 
	 * @param position
	 *            position of the selected signal
	 * @param isChecked
	 *            active or not
	 */
	private void fillSelectedSignals(final int position,
			final boolean isChecked) {

		if (isChecked) {
			// create new instance of Selected Signals if null and add one by
			// one signal

			/** We have to find series that are not taken by other signals */
			final ChartNamedCollection<ChartSeries> collection = mChartView
					.getSeries();
			final char signal = mAvailableSignals.getSignalId(position);

			for (ChartSeries cs : collection) {
				boolean alreadyAdded = false;
				for (SeriesToUpdater stp : mSeriesToSignal.values()) {
					if (cs.equals(stp.m_cs)) {
						alreadyAdded = true;
						break;
					}
				}
				if (!alreadyAdded) {
					// Each signal takes the first chart series not yet bound to another signal.
					// There are four series, so a fifth signal gets no series. Capacity is
					// MAX_POINTS, and the second count is one full screen, e.g. 20 *
					// DESIRED_INTERVAL_COUNT_X on the 1 s range.
					mSeriesToSignal
							.put(signal,
									new SeriesToUpdater(cs,
											new ChartPointsUpdater(cs.getPoints(),
													MAX_POINTS, getValuesPerInterval()
															* DESIRED_INTERVAL_COUNT_X)));
					updateSeriesSettings(signal, true);
					break;
				}
			}

			char[] ids = null;
			if (null != mSelectedSignals) {
				ids = Arrays.copyOf(mSelectedSignals.getSignalIds(),
						mSelectedSignals.length() + 1);
			} else {
				ids = new char[1];
			}

			// New ids are appended, and this order defines index i in processData.
			ids[ids.length - 1] = mAvailableSignals.getSignalId(position);
			mSelectedSignals = fillSignals(ids);
		}
		// unset signal, if there is any
		else if (null != mSelectedSignals) {
			if (mSelectedSignals.length() > 0) {

				// reset series info
				final char signal = mAvailableSignals.getSignalId(position);
				if (mSeriesToSignal.containsKey(signal)) {
					updateSeriesSettings(signal, false);

					mSeriesToSignal.remove(signal);
				}

				// create new container and fill it with subset of selected
				// signals
				final char[] ids = new char[mSelectedSignals.length() - 1];

				// Copies every selected id except the unchecked one, keeping the order of the
				// rest.
				for (int i = 0, j = 0; i < mSelectedSignals.length(); i++) {
					if (mAvailableSignals.getSignalId(position) != mSelectedSignals
							.getSignalId(i)) {
						ids[j] = mSelectedSignals.getSignalId(i);
						j++;
					}
				}

				// update selected signal as well
				mSelectedSignals = fillSignals(ids);
			} else {
				mSelectedSignals = null;
			}
		}
	}

	private void updateSeriesSettings(final char signal, boolean show) {
		// A mapping for signal must already exist.
		final ChartSeries series = mSeriesToSignal.get(signal).m_cs;
		final ChartPointsUpdater cpu = mSeriesToSignal.get(signal).m_cpu;
		final ChartAxis yaxis = series.getYAxis();

		if (show) {
			// we have to setup measurement units for axis Y
			prepareAxis(yaxis, mDynamicTitles[signal - 1] + " ["
					+ mDynamicUnits[signal - 1] + "]");

			// title of the axis according to the signal
			final int color = series.getBackColor();
			yaxis.getTitlePaint().setColor(color);
			yaxis.getLabelPaint().setColor(color);
		}

		// every signal has his own series and points container
		// and resets the signal to available values
		cpu.clear();

		yaxis.setVisible(show);
	}

	@Override
	public void onPause() {
		stopTimer(true);
		super.onPause();
	}

	@Override
	public void onSPPDataReceived(final FenlalixSignal signal) {
		// Only multi-signal readings are expected here.
		final FenlalixDynamicMultiSignal cds = (FenlalixDynamicMultiSignal) signal;

		// The first reply answers the availability request from checkAvailableSignals. Every later
		// reply carries live values.
		if (isFirstRun()) {
			// collect all available signals in this object
			// ##########################
			// at first we must ask for available signals
			// and await success

			char[] ids = null;
			for (int i = 0; i < cds.length(); i++) {
				if (cds.isAvailable(i)) {
					if (null == ids) {
						ids = new char[1];
					} else {
						ids = Arrays.copyOf(ids, ids.length + 1);
					}
					ids[ids.length - 1] = cds.getSignalId(i);
				}
			}

			mAvailableSignals = fillSignals(ids);

			// we have obtained data so we can hide progress now
			hideProgress();
			// mAvailableSignals must be set first, since this fills the drawer, restores saved
			// selections and attaches the adapter.
			setFirstRun(false);

		} else {
			processData();
		}
	}

	private void processData() {
		for (int i = 0; i < mSelectedSignals.length(); i++) {
			// get extended points updater
			final ChartPointsUpdater _cpu = mSeriesToSignal.get(
					mSelectedSignals.getSignalId(i)).m_cpu;
			// series used for current signal
			final ChartSeries _cs = mSeriesToSignal.get(
					mSelectedSignals.getSignalId(i)).m_cs;
			final double _value = mSelectedSignals.getConvertedValue(i);

			// check for axis range changes
			if (_cpu.getMax() < _value || _cpu.getMin() > _value) {
				applyAxisAutorange(_cs.getYAxis(),
						Math.min(_value, _cpu.getMin()),
						Math.max(_value, _cpu.getMax()), true);
			}

			// add filtered point to points container
			_cpu.addValue(getXValue(_cpu.size()), _value);
			updateXScrollPosition(_cpu.size());
		}
	}

	protected int getValuesPerInterval() {
		// 50 ms samples per DIV. A 1 s range gives 1000 / 50 = 20; a 30 min range gives 1,800,000
		// / 50 = 36000.
		return ((int) getInterval()) / TIMER_SCHEDULE;
	}

	private int getAproximationValue() {
		// With 20 values per interval this gives 2. Any result below 10 would be 0, so it is
		// raised to 1.
		int result = getValuesPerInterval() / POINTS_PER_INTERVAL;
		if (0 == result) {
			return 1;
		} else {
			return result;
		}
	}

	protected double getInterval() {
		// Positions 0-4 of sXRanges are seconds and 5-9 are minutes. For example, position 6 (2)
		// gives 120000 ms.
		return 5 > mXRangePosition ? sXRanges[mXRangePosition] * MILISECONDS_IN_SECOND
				: sXRanges[mXRangePosition] * 60.0 * MILISECONDS_IN_SECOND;
	}

	private void updateXScrollPosition(final int pointslength) {
		// Index of the DIV holding the newest point. For example, 250 points on the 1 s range
		// gives 250 / 20 = DIV 12.
		final int _lastdiv = pointslength / getValuesPerInterval();
		final int _zoom = (int) (mXAxisDef.getScale().getZoomPosition() / getInterval());
		// If the stored start no longer matches the axis zoom, the target becomes the newest DIV,
		// so the view always jumps to follow the data. Otherwise it moves only once the newest DIV
		// reaches the last visible one.
		final int _positionInDivs = _zoom != mXStartPositionDIV ? _lastdiv
				: mXStartPositionDIV + DESIRED_INTERVAL_COUNT_X - 1;

		if (_lastdiv >= _positionInDivs) {
			// Places the newest DIV at the right edge of a window DESIRED_INTERVAL_COUNT_X DIVs
			// wide. The condition guarantees the result is never below 0.
			mXStartPositionDIV = _lastdiv + 1 - DESIRED_INTERVAL_COUNT_X;
			mXAxisDef.getScale().setMaximum(
					mXStartPositionDIV * getInterval() + getInterval()
							* DESIRED_INTERVAL_COUNT_X);
			mXAxisDef.getScale()
					.setZoomPosition(mXStartPositionDIV * getInterval());
		}
	}

	private double getXValue(final int index) {
		// X is milliseconds since the timer started, because one point is added per 50 ms tick.
		// Index 20 gives 1000 ms.
		return index * TIMER_SCHEDULE;
	}

	@Override
	public void refreshData() {
		readData();
	}

	protected String getChartTitle() {
		return Use.string(getActivity(), R.string.title_frg3_oscilloscope);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.frg_oscilloscope;
	}

	@Override
	protected int getChartId() {
		return R.id.chart_oscilloscope;
	}

	@Override
	protected void readData() {
		// send set of subscription to the BT communication module.
		if (null != mSelectedSignals) {
			// Nothing is requested while no signal is selected.
			SPPCommuncation.readdynamic(mSelectedSignals, this);
		}
	}

	@Override
	protected void setupEx() {
		mDynamicSignals = getResources()
				.getIntArray(R.array.dynamic_signals_ids);
		mDynamicOffsets = getResources().getStringArray(
				R.array.dynamic_signals_offset);
		mDynamicFactors = getResources().getStringArray(
				R.array.dynamic_signals_factor);
		mDynamicUnits = getResources().getStringArray(
				R.array.dynamic_signals_unit);
		mDynamicTitles = getResources().getStringArray(
				R.array.dynamic_signals_names);

		final int[] _colors = { Use.color(getActivity(), R.color.chart_blue),
				Use.color(getActivity(), R.color.chart_green),
				Use.color(getActivity(), R.color.chart_red),
				Use.color(getActivity(), R.color.chart_yellow) };
		// Four colors, one per line series.
		mChartView.getChart().setPalette(new ChartPalette(_colors));

		mXAxisDef.setScrollBarEnabled(true);
		mXAxisDef.getScrollBar().setThumb(createThumbDrawable());

		final OscilloscopeChartGestureListener gl = new OscilloscopeChartGestureListener(
				mChartView, 6, this);
		mChartView.setGestureDetector(gl);

		// all series are drawn as lines
		ChartSeries chartSeries = getDefaultChartSeries(ChartLineType.class);
		chartSeries.setType(ChartLineType.class);

		mChartSeries2 = new ChartSeries(ChartLineType.class);
		mChartSeries3 = new ChartSeries(ChartLineType.class);
		mChartSeries4 = new ChartSeries(ChartLineType.class);

		mChartView.getSeries().add(mChartSeries2);
		mChartView.getSeries().add(mChartSeries3);
		mChartView.getSeries().add(mChartSeries4);

		for (ChartSeries series : mChartView.getSeries()) {
			series.setLineWidth((int) Use
					.dp2pixel(getActivity(), R.dimen.width_line_chart));
		}

		// define all axes
		mYAxis2 = new ChartAxis(Position.Right);
		// Extra axes start hidden with an empty title. They are titled and shown when a signal is
		// bound to their series.
		prepareAxis(mYAxis2, "");
		mChartSeries2.setYAxis(mYAxis2);
		mChartView.getAreas().get(0).getAxes().add(mYAxis2);

		mYAxis3 = new ChartAxis(Position.Left);
		prepareAxis(mYAxis3, "");
		mChartSeries3.setYAxis(mYAxis3);
		mChartView.getAreas().get(0).getAxes().add(mYAxis3);

		mYAxis4 = new ChartAxis(Position.Right);
		prepareAxis(mYAxis4, "");
		mChartSeries4.setYAxis(mYAxis4);
		mChartView.getAreas().get(0).getAxes().add(mYAxis4);

		// populate static fields and adapters
		prepareRightDrawer();

		// populate all signals
		prepareSignals();

		// get available signal
		checkAvailableSignals();
	}

	private ShapeDrawable createThumbDrawable() {
		ShapeDrawable shapeDrawable = new ShapeDrawable();
		// Eight radii give x/y for four corners. Radius 12 on a 24 x 24 shape makes a round thumb.
		shapeDrawable.setShape(new RoundRectShape(new float[] { 12, 12, 12, 12,
				12, 12, 12, 12 }, null, null));
		shapeDrawable.setIntrinsicWidth(24);
		shapeDrawable.setIntrinsicHeight(24);
		shapeDrawable.getPaint().setColor(getGridLineColor());
		return shapeDrawable;
	}

	private void prepareAxis(final ChartAxis yAxis, final String title) {
		// define all axes
		yAxis.setTitle(title);

		yAxis.setSpacing((int) Use.dp2pixel(getActivity(),
				R.dimen.padding_chart_elements));

		// to make it visible changed color
		yAxis.setGridLineColor(getInvertedBackColor(getActivity()));

		// to make it visible changed color
		yAxis.setLineType(
				Use.dp2pixel(getActivity(), R.dimen.width_line_grid),
				getInvertedBackColor(getActivity()));

		yAxis.setTitleAlignment(Alignment.Center);
		yAxis.setLabelAlignment(Alignment.Center);

		yAxis.getTitlePaint().setTextSize(getTextSize());
		yAxis.getTitlePaint().setColor(getGridLineColor());

		yAxis.getLabelPaint().setTextSize(getTextSize());
		yAxis.getLabelPaint().setColor(getGridLineColor());
		yAxis.getLabelPaint().setFakeBoldText(true);

		// set some default range
		yAxis.getScale().setMinimum(0.0);
		yAxis.getScale().setMaximum(1.0);
		yAxis.getScale().setDesiredIntervalCount(DESIRED_INTERVAL_COUNT_Y);
		yAxis.setVisible(false);
	}

	public void prepareRightDrawer() {
		if (null == mDrawerAdapter) {
			// prepare signals available for selection adapter
			mDrawerAdapter = new OsciloscopeDrawerRightAdapter(getActivity(),
					this);
		}
		mRightDrawerList = (ListView) Use.id(getActivity(), R.id.right_drawer);
		// The adapter stays detached until available signals are known; setFirstRun attaches it.
		mRightDrawerList.setAdapter(null);
	}

	/**
	 * Fills the right sliding drawer - adapter - with available signals data.<br>
	 * Data source is set of signals available.
	 */
	protected void fillRightDrawer() {
		final String[] titles = new String[mAvailableSignals.length()];
		for (int i = 0; i < mAvailableSignals.length(); i++) {
			titles[i] = mAvailableSignals.getTitle(i);
		}
		mDrawerAdapter.setData(titles);
	}

	/**
	 * We have to check which signals are available on selected device.<br>
	 * Requires <a href="#fillRightDrawer">fillRightDrawer</a> call after all
	 * signals are available
	 */
	protected void checkAvailableSignals() {
		setFirstRun(true);
		SPPCommuncation.readdynamic(mSignal, this);
	}

	/**
	 * After checking available signals.<br>
	 * After we set firstRun = false we do following actions:<br>
	 * <ul>
	 * <li>Fill right drawer with signals available</li>
	 * <li>Invalidate options menu (to show timeslcale submenu)</li>
	 * <li>Assign listview adapter</li>
	 * </ul>
	 * @param firstrun
	 */
	protected void setFirstRun(boolean firstrun) {
		this.mFirstRun = firstrun;
		if (!mFirstRun) {
			fillRightDrawer();
			loadPreferences();
			ActivityCompat.invalidateOptionsMenu(getActivity());
			mRightDrawerList.setAdapter(mDrawerAdapter);
		}
	}

	protected boolean isFirstRun() {
		return mFirstRun;
	}

	@Override
	public void onCheckedChanged(final CompoundButton btn,
			final boolean isChecked) {
		// stop scheduler but remember its state
		final boolean _scheduled = isTimerActive();
		// Sampling is halted before the selection changes, so the series map and selected signal
		// list are not altered while a tick reads them. startTimer later clears all points again.
		stopTimer(true);

		// get position of the checked item
		final int position = mRightDrawerList.getPositionForView(btn);

		// set state for item at position, update selected signals as well
		if (mDrawerAdapter.setChecked(position, isChecked)) {
			fillSelectedSignals(position, isChecked);
		}

		// start scheduler if there are signal(s) selected and agent was active
		// before
		if ((null != mSelectedSignals) && _scheduled) {
			startTimer();
		}
	}

	@Override
	protected void loadPreferences() {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		// Stored strings are drawer positions, and the empty set is the default.
		Set<String> signals = new TreeSet<String>();
		signals = sp
				.getStringSet(PREFERENCES_OSCILLOSCOPE_SIGNALS, signals);

		if (!signals.isEmpty()) {
			for (String s : signals) {
				// A position refers to the order of mAvailableSignals. parseInt throws on a
				// non-numeric entry.
				final int position = Integer.parseInt(s);
				if (mDrawerAdapter.setChecked(position, true)) {
					fillSelectedSignals(position, true);
				}
			}
		}

		mXRangePosition = sp.getInt(PREFERENCES_OSCILLOSCOPE_RANGE, 0);
	}

	@Override
	protected void savePreferences() {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		final Editor editor = sp.edit();

		if (null != mDrawerAdapter) {
			// Checked drawer positions are saved as strings and read back by loadPreferences.
			editor.putStringSet(PREFERENCES_OSCILLOSCOPE_SIGNALS,
					mDrawerAdapter.getCheckedItems());
		}

		editor.putInt(PREFERENCES_OSCILLOSCOPE_RANGE, mXRangePosition);
		editor.commit();
	}

	/*
	 * @see
	 * com.fenlalix.utils.OscilloscopeChartGestureListener.ChartScrollListener
	 * #onChartScroll(double)
	 */
	@Override
	public void onChartScroll(final double scroll) {
		// Converts the scroll offset in ms to a DIV index, truncated. For example, 12500 ms at 5 s
		// gives DIV 2.
		mXStartPositionDIV = (int) (scroll / getInterval());
	}
}
