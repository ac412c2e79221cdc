/*
 * Base for chart screens that measure a run from live vehicle speed. A repeating timer asks the
 * signal reader for the speed signal, passing this fragment along, and the subclass turns each
 * sample into speed points on the left axis and travelled distance on a right axis, both against
 * time. setupEx must run before startTimer, because it creates the series, point updaters and
 * legend that the timer path writes to. startTimer and stopTimer bracket a run; stopTimer also
 * resets the shared time, distance and measuring state and rebuilds the menu so the start/pause
 * item matches.
 */
package com.fenlalix.fragments;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartLayoutElement;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartLegendAdapter;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Enums.Alignment;
import com.soldario.aiCharts.Types.ChartLineType;
import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.utils.ChartPointsUpdater;
import com.fenlalix.utils.SPPCommuncation;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

abstract public class AccBrakeFragment extends ChartChildFragment {
	/**
	 * Signal id handed to the reader; the matching factor, offset, unit and title are read from
	 * index 7 of the resource arrays in setupEx.
	 */
	protected static final char VEHICLE_SPEED_SIGNAL = 8;

	protected static final double MEASUREMENT_DELTA = 1.0;
	protected static final String MSG_LOADING_DATA = "Loading data...";

	private static final int MAX_POINTS = 50001;
	private static final int POINTS_PER_INTERVAL = 10; // Это число точек, между которыми будет располагаться одна
														// аппроксимационная
	
	protected static int TIMER_SCHEDULE = 50;
	/**
	 * With no start delay the first read is requested as soon as startTimer schedules the task,
	 * then again every TIMER_SCHEDULE milliseconds.
	 */
	private static final long TIMER_START_DELAY = 0L;

	protected double VEHICLE_SPEED_FACTOR;
	protected double VEHICLE_SPEED_OFFSET;
	protected String VEHICLE_SPEED_UNIT;
	protected String VEHICLE_SPEED_TITLE;

	protected ChartSeries mChartSeriesSpeed;
	protected ChartSeries mChartSeriesDistance;
	private ChartLegend mChartLegend;

	protected ChartPointsUpdater mSpeedCPU;
	protected ChartPointsUpdater mDistanceCPU;

	/**
	 * Elapsed seconds and metres of the current run; the subclass advances them per sample,
	 * startTimer resets time and stopTimer resets both.
	 */
	protected double time = 0.0, valueDist = 0.0;

	protected ChartAxis mYaxisRight;
	protected String VEHICLE_DIST_UNIT = "m";
	protected String VEHICLE_TIME_UNIT = "s";
	/**
	 * Non-null only while a run is scheduled; isTimerActive and the start/pause icon depend on
	 * this.
	 */
	private ScheduledThreadPoolExecutor mScheduler = null;
	protected SPPCommuncation.FenlalixDynamicSignal mSignal;
	protected String[] mDynamicOffsets;
	protected String[] mDynamicFactors;
	protected String[] mDynamicUnits;
	protected String[] mDynamicTitles;

	protected boolean mIsMeasuring = false;// начали измерение ускорения
	protected int mCount = 0;

	/**
	 * Length of the chart's time span in milliseconds, matching TIMER_SCHEDULE, since
	 * getValuesPerInterval divides one by the other to count ticks.
	 */
	abstract protected double getInterval();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(getTitle());

		ListView rightDrawer = (ListView) Use.id(getActivity(), R.id.right_drawer);
		rightDrawer.setAdapter(null);

		return inflater.inflate(getLayoutID(), null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_run_share, menu);

		// The item shows pause while a run is scheduled and start otherwise; stopTimer invalidates
		// the menu so this runs again with the new state.
		final MenuItem mi = menu.findItem(R.id.abm_action_start_pause);
		mi.setVisible(true);
		mi.setEnabled(true);
		if (isTimerActive()) {
			mi.setTitle(R.string.action_pause);
			mi.setIcon(R.drawable.ic_pause);
		} else {
			mi.setTitle(R.string.action_start);
			mi.setIcon(R.drawable.ic_play);
		}

		// Kept so subclasses can check items and retitle submenus outside this callback.
		mMenu = menu;
	}

	protected boolean isTimerActive() {
		return mScheduler != null;
	}

	@Override
	protected void setupEx() {
		// Index 7 of each array describes the speed signal, so the four arrays must share one
		// order and hold at least eight entries; a non-numeric factor or offset throws
		// NumberFormatException.
		mDynamicOffsets = getResources().getStringArray(R.array.dynamic_signals_offset);
		mDynamicFactors = getResources().getStringArray(R.array.dynamic_signals_factor);
		mDynamicUnits = getResources().getStringArray(R.array.dynamic_signals_unit);
		mDynamicTitles = getResources().getStringArray(R.array.dynamic_signals_names);

		VEHICLE_SPEED_FACTOR = Double.parseDouble(mDynamicFactors[7]);
		VEHICLE_SPEED_OFFSET = Double.parseDouble(mDynamicOffsets[7]);
		VEHICLE_SPEED_UNIT = mDynamicUnits[7];
		VEHICLE_SPEED_TITLE = mDynamicTitles[7];

		float textSize = getTextSize();
		int chartLineWidth = getChartLineWidth();

		mXAxisDef.setTitle(Use.string(getActivity(), R.string.time) + " [" + VEHICLE_TIME_UNIT + "]");
		mYAxisDef.setTitle(VEHICLE_SPEED_TITLE + " [" + VEHICLE_SPEED_UNIT + "]");

		// speed
		mChartSeriesSpeed = new ChartSeries(ChartLineType.class);
		mChartSeriesSpeed.setBackColor(getResources().getColor(R.color.chart_red));
		mChartSeriesSpeed.setLineWidth(chartLineWidth);
		// Each updater fills its series' point list; the last argument is the tick count of the
		// whole time span, reduced by the truncation in getValuesPerInterval.
		mSpeedCPU = new ChartPointsUpdater(mChartSeriesSpeed.getPoints(), MAX_POINTS, getValuesPerInterval()
				* DESIRED_INTERVAL_COUNT_X);

		// set the distance
		mChartSeriesDistance = new ChartSeries(ChartLineType.class);
		mChartSeriesDistance.setLineWidth(chartLineWidth);
		mChartSeriesDistance.setBackColor(getResources().getColor(R.color.chart_yellow));
		mDistanceCPU = new ChartPointsUpdater(mChartSeriesDistance.getPoints(), MAX_POINTS, getValuesPerInterval()
				* DESIRED_INTERVAL_COUNT_X);

		mChartView.getSeries().add(mChartSeriesSpeed);
		mChartView.getSeries().add(mChartSeriesDistance);

		// define Y axis for data
		mYAxisDef.getLabelPaint().setColor(mChartSeriesSpeed.getBackColor());
		mYAxisDef.getTitlePaint().setColor(mChartSeriesSpeed.getBackColor());

		mYaxisRight = new ChartAxis(ChartAxis.Position.Right);
		mYaxisRight.setSpacing((int) Use.dp2pixel(getActivity(), R.dimen.padding_chart_elements));
		mYaxisRight
				.setTitle(Use.string(getActivity(), R.string.distance) + " [" + VEHICLE_DIST_UNIT + "]");
		mYaxisRight.setTitleAlignment(Alignment.Center);
		mYaxisRight.getTitlePaint().setTextSize(textSize);
		mYaxisRight.getTitlePaint().setColor(mChartSeriesDistance.getBackColor());
		mYaxisRight.getLabelPaint().setTextSize(textSize);
		mYaxisRight.getLabelPaint().setFakeBoldText(true);
		mYaxisRight.getLabelPaint().setColor(mChartSeriesDistance.getBackColor());

		mChartSeriesDistance.setYAxis(mYaxisRight);

		mChartView.getAreas().get(0).getAxes().add(mYaxisRight);

		// create and setup legend
		mChartLegend = new ChartLegend();
		mChartLegend.setLayoutMode(ChartLegend.LayoutMode.Vertical);
		mChartLegend.setAlignment(ChartLayoutElement.Alignment.Near);

		// setup border for the legend
		ShapeDrawable border = new ShapeDrawable(new RectShape());
		border.getPaint().setColor(getGridLineColor());
		border.getPaint().setStyle(Paint.Style.STROKE);
		border.getPaint().setStrokeWidth(Use.dp2pixel(getActivity(), R.dimen.width_line_grid));
		ShapeDrawable fill = new ShapeDrawable(new RectShape());
		fill.getPaint().setColor(getBackColor(getActivity()));
		// Layers draw in array order, so the fill at alpha 201 of 255 is painted over the border.
		fill.setAlpha(201);
		Drawable _drawables[] = { border, fill };
		LayerDrawable back = new LayerDrawable(_drawables);
		mChartLegend.setBackDrawable(back);

		// setup text of the legend
		mChartLegend.getTextPaint().setTextSize(getTextSize());
		mChartLegend.getTextPaint().setColor(getResources().getColor(R.color.chart_red));
		mChartLegend.getTextPaint().setFakeBoldText(true);

		mChartLegend.setVisible(false);
		mChartView.getLegends().add(mChartLegend);
	}

	@Override
	public void onPause() {
		// Stopping before super ends reads and the scheduler thread whenever the screen leaves the
		// foreground.
		stopTimer();

		super.onPause();
	}

	@Override
	protected void readData() {
		mSignal = new SPPCommuncation.FenlalixDynamicSignal(VEHICLE_SPEED_SIGNAL, VEHICLE_SPEED_OFFSET,
				VEHICLE_SPEED_FACTOR, VEHICLE_SPEED_UNIT, VEHICLE_SPEED_TITLE);
		SPPCommuncation.readdynamic(mSignal, this);
	}

	@Override
	public void refreshData() {
		readData();
	}

	/**
	 * Fills the legend with the run's time and distance and places it inside the chart area next
	 * to the axis on the docked side. The pattern #.00 keeps two decimals with no forced integer
	 * digit, so 0.5 s reads as .50 s.
	 */
	protected void showLegend(ChartLayoutElement.Dock dock) {
		final DecimalFormat df = new DecimalFormat("#.00");
		final String[] _items = {
				Use.string(getActivity(), R.string.time) + ": " + df.format(time) + " " + VEHICLE_TIME_UNIT,
				Use.string(getActivity(), R.string.distance) + ": " + df.format(valueDist) + " " + VEHICLE_DIST_UNIT };

		ChartLegendAdapter.CustomItemsAdapter<String> _itemsadapter = new ChartLegendAdapter.CustomItemsAdapter<String>(
				Arrays.asList(_items));
		mChartLegend.setAdapter(_itemsadapter);
		mChartLegend.setLayoutMode(ChartLegend.LayoutMode.Vertical);
		mChartLegend.setVisible(true);

		// NOTE: calculate the size of the legend

		Point _legendsize = new Point();
		final Rect _rectArea = mChartView.getAreas().get(0).getBounds();
		RectF _rectAxis;

		if (ChartLayoutElement.Dock.Right == dock)
			_rectAxis = mYaxisRight.getBounds();
		else
			_rectAxis = mYAxisDef.getBounds();

		mChartLegend.measure(_legendsize);

		// The measured size is reshaped to half the width and twice the height, e.g. 300x40
		// becomes 150x80.
		_legendsize.x /= 2;
		_legendsize.y *= 2;

		final int left;

		// Right dock: the left edge is the area's right minus legend width, axis width and offset,
		// e.g. 1000 - 150 - 60 - 10 = 780, giving a right edge of 930; the left dock starts just
		// past the left axis.
		if (ChartLayoutElement.Dock.Right == dock)
			left = (int) Math.ceil(_rectArea.right - _legendsize.x - _rectAxis.width()
					- Use.dp2pixel(getActivity(), R.dimen.offset_mean_annotation_chart));
		else
			left = (int) Math.floor(_rectArea.left + _rectAxis.width()
					+ Use.dp2pixel(getActivity(), R.dimen.offset_mean_annotation_chart));

        final int _top = (int) Math.ceil(_rectArea.top + Use.dp2pixel(getActivity(), R.dimen.offset_mean_annotation_chart));
		final int _right = left + _legendsize.x;
		final int _bottom = _top + _legendsize.y;

		mChartLegend.setBounds(new Rect(left, _top, _right, _bottom));
	}

	/**
	 * Begins a run: clears both point buffers, shows a waiting message that the subclass hides
	 * once samples count, and schedules refreshData on one background thread.
	 */
	protected void startTimer() {
		// reset
		time = 0.0;

		mScheduler = new ScheduledThreadPoolExecutor(1);
		mSpeedCPU.clear();
		mDistanceCPU.clear();

		showProgress(Use.string(getActivity(), R.string.msg_awaiting_start));

		Runnable command = new Runnable() {
			public void run() {
				refreshData();
			}
		};

		// Under scheduleAtFixedRate, an exception thrown by refreshData cancels all later runs,
		// which ends sampling.
		mScheduler.scheduleAtFixedRate(command, TIMER_START_DELAY, TIMER_SCHEDULE, TimeUnit.MILLISECONDS);
	}

	/**
	 * Also works with no active run: the scheduler step is skipped, but values are still zeroed
	 * and the menu rebuilt. Callers that display results must do so before calling, since
	 * zeroValues clears time and distance.
	 */
	protected void stopTimer() {
		// stop and clean
		if (null != mScheduler) {
			// shutdownNow interrupts the running read and drops pending ticks; stopRead then halts
			// the reader itself.
			mScheduler.shutdownNow();
			SPPCommuncation.stopRead();
			mScheduler = null;
		}

		zeroValues();
		ActivityCompat.invalidateOptionsMenu(getActivity());
	}

	private void zeroValues() {
		time = 0.0;
		valueDist = 0.0;
		mIsMeasuring = false;
		mCount = 0;
	}

	@Override
	protected int getChartId() {
		return R.id.chart_acceleration_brake;
	}

	/**
	 * Ticks per chart interval: a 10000 ms span at a 50 ms tick gives 200 ticks, which are then
	 * divided by DESIRED_INTERVAL_COUNT_X with integer truncation.
	 */
	protected int getValuesPerInterval() {
		return (int) (getInterval() / TIMER_SCHEDULE) / DESIRED_INTERVAL_COUNT_X;
	}

	/**
	 * One tenth of the ticks per interval, never below 1: 40 gives 4, while 7 truncates to 0 and
	 * becomes 1.
	 */
	protected int getAproximationValue() {
		int result = getValuesPerInterval() / POINTS_PER_INTERVAL;
		return result == 0 ? 1 : result;
	}

	abstract protected CharSequence getTitle();
}
