/*
 * Base for chart pages: it finds the subclass's ChartView and gives it one blank title, one reused
 * series and styled X and Y axes, then calls setupEx for chart-specific setup. Subclasses supply
 * the ids and the preference, data and setup hooks. The static applyAxisAutorange snaps a data
 * range to the limit tables and rounds the step to 1, 2, 2.5, 5 or 10 times a power of ten. Unless
 * forced, it only widens the axis. Pausing stops the SPP read and saves preferences.
 */
package com.fenlalix.fragments;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.View;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartCollection;
import com.soldario.aiCharts.Base.ChartLayoutElement;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTitle;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.Enums.Alignment;
import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.activities.MainActivity_New;
import com.fenlalix.utils.SPPCommuncation;

public abstract class ChartChildFragment extends BaseFragment implements SPPCommuncation.SPPDataListener {
	/**
	 * Milliseconds in second
	 */
	public static final int MILISECONDS_IN_SECOND = 1000;
	
	/**
	 * Desired interval count for X axe
	 */
	public int DESIRED_INTERVAL_COUNT_X = 10;
	
	/**
	 * Desired interval count for Y axe
	 */
	public static int DESIRED_INTERVAL_COUNT_Y = 10;
	
	/**
	 * Upper limits for the axis maximum
	 */
	public static final int UPPER_RANGES [] = {-2000, -1000, -500, -200, -100, -50, -40, -20, -10, -5, -2, -1, 0,
				1, 2, 5, 10, 20, 40, 50, 100, 160, 200, 500, 1000, 
				2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000};
	
	/**
	 * Bottom limits for the axis minimum
	 */
	public static final int BOTTOM_RANGES [] = {0, -1, -2, -5, -10, -20, -25, -40, 
				-50, -100, -200, -500, -1000, 
				-2000, -5000, -10000 };
	
	/**
	 * {@link ChartArea} X axis object
	 */
	protected ChartAxis mXAxisDef;
	
	/**
	 * {@link ChartArea} Y axis object
	 */
	protected ChartAxis mYAxisDef;
	
	/**
	 * {@link ChartSeries} object for drawing line
	 */
	private ChartSeries mChartSeriesDef;
	
	/**
	 * {@link ChartView} object
	 */
	protected ChartView mChartView;
	
	protected Menu mMenu;
	
	/**
	 * Dividers for calculating optimal axis height
	 */
	private static final double INTERVAL_DIVIDERS [] = {1, 2, 2.5, 5, 10};
	
	private long mStartTime = 0;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mChartView = (ChartView) Use.id(view, getChartId());
		initChart();
		super.onViewCreated(view, savedInstanceState);
	}
	
	protected abstract int getChartId();
	
	protected abstract int getLayoutID();
	
	private String getChartTitle() {
		return " ";
	}
	
	private void initChart()
	{
		final float textSize = getTextSize();
		final int axisColor = getGridLineColor();
		// Read before the axes are assigned: on the first call they are null, so the menu is
		// refreshed once; a recreated view of the same instance keeps its old axes and skips the
		// refresh.
		final boolean shouldInvalidateOptionsMenu = !isInitialized();
		
		// Both axes come from the first chart area, so the ChartView must hold at least one.
		mXAxisDef = mChartView.getAreas().get(0).getDefaultXAxis();
		mYAxisDef = mChartView.getAreas().get(0).getDefaultYAxis();
						
		// title
		final ChartCollection<ChartTitle> titles = mChartView.getTitles();
		titles.clear(); 
		titles.add(new ChartTitle(getChartTitle()));
		titles.get(0).setAlignment(ChartLayoutElement.Alignment.Center);
		titles.get(0).setDock(ChartLayoutElement.Dock.Top);
		titles.get(0).getTextPaint().setTextSize(textSize);
		
		// The series is created once per fragment and reused, so a recreated view gets the same
		// object.
		mChartView.getSeries().add(getDefaultChartSeries());
		
		// X axis
		mXAxisDef.setSpacing((int) Use.dp2pixel(getActivity(), R.dimen.padding_chart_elements));
	    mXAxisDef.setTitleAlignment(Alignment.Center);
	    mXAxisDef.setLabelAlignment(Alignment.Center);
	    mXAxisDef.getLabelPaint().setTextSize(textSize);
	    mXAxisDef.getTitlePaint().setTextSize(textSize);
	    mXAxisDef.getLabelPaint().setColor(axisColor);
	    mXAxisDef.getLabelPaint().setFakeBoldText(true);
	    mXAxisDef.getTitlePaint().setColor(axisColor);
	    mXAxisDef.setGridLineColor(getInvertedBackColor(getActivity()));
	    mXAxisDef.setLineType(Use.dp2pixel(getActivity(), R.dimen.width_line_grid), getInvertedBackColor(getActivity()));
	    
	    // Y axis
	    mYAxisDef.setSpacing((int) Use.dp2pixel(getActivity(), R.dimen.padding_chart_elements));
	    mYAxisDef.setTitleAlignment(Alignment.Center);
	    mYAxisDef.setLabelAlignment(Alignment.Center);
	    mYAxisDef.getLabelPaint().setTextSize(textSize);
	    mYAxisDef.getTitlePaint().setTextSize(textSize);
	    mYAxisDef.getLabelPaint().setFakeBoldText(true);
	    mYAxisDef.getLabelPaint().setColor(axisColor);
	    mYAxisDef.getTitlePaint().setColor(axisColor);
	    mYAxisDef.setGridLineColor(getInvertedBackColor(getActivity()));
	    mYAxisDef.setLineType(Use.dp2pixel(getActivity(), R.dimen.width_line_grid), getInvertedBackColor(getActivity()));
	    
	    // Runs after the shared styling, so settings made in setupEx override it.
	    setupEx();
	    
	    if (shouldInvalidateOptionsMenu) {
	    	ActivityCompat.invalidateOptionsMenu(getActivity());
	    }
	}
	protected abstract void setupEx();
	
	protected boolean isInitialized() {
		return mChartView != null && mXAxisDef != null && mYAxisDef != null;
	}
	
	protected int getGridLineColor() {
		// This colour goes to axis labels and titles in initChart; grid lines take
		// getInvertedBackColor instead.
		return getForegroundColor(getActivity());
	}
	
	protected int getChartLineWidth() {
		return (int) Use.dp2pixel(getActivity(), R.dimen.width_line_chart);
	}
	
	protected ChartSeries getDefaultChartSeries() {
		if (mChartSeriesDef == null) {
	    	mChartSeriesDef = new ChartSeries();
	    }
	
	    return mChartSeriesDef;
	}
	
	/**
	 * The type is used only when no series exists yet; after that the cached series is returned
	 * whatever type is passed.
	 */
	protected ChartSeries getDefaultChartSeries(Class<? extends ChartType> type) {
		if (mChartSeriesDef == null) {
	    	mChartSeriesDef = new ChartSeries(type);
	    }
	
	    return mChartSeriesDef;
	}
	
	protected float getTextSize() {
		return getResources().getDimension(R.dimen.size_text_chart);
	}
	
	protected abstract void loadPreferences();	
	protected abstract void savePreferences();
	protected abstract void readData();
	public abstract void refreshData();
	
	/**
	 * Like the other helpers here, this requires the host activity to be a MainActivity_New, or
	 * the cast throws ClassCastException.
	 */
	public void showProgress(String message) {
		((MainActivity_New) getActivity()).showProgress(message);
	}
	
	public void hideProgress() {
		((MainActivity_New) getActivity()).hideProgress();
	}
	
	@Override
	public void onPause() {
		SPPCommuncation.stopRead();
		
		// A NullPointerException from a subclass's savePreferences is swallowed so super.onPause
		// still runs.
		try {
			savePreferences();
		} catch (NullPointerException e) {
			;
		}
		
		super.onPause();
	}
	
	protected void startMeasureTime() {
		mStartTime = System.nanoTime();
	}
	
	protected void stopMeasureTime() {
		if (mStartTime != 0) {
			mStartTime = 0;
		}
	}
	
	/**
	 * Applies value range
	 * @param axis axis to apply the range to
	 * @param min minimum value range
	 * @param max maximum value range
	 * @param forceapply force apply range
	 */
	public static void applyAxisAutorange(ChartAxis axis, double min, double max, boolean forceapply) {
		final ChartAxisScale scale = axis.getScale();
		
		final double axisMin = scale.getRealMinimum();
		final double axisMax = scale.getRealMaximum();
		
		// Both ends snap outward to table values first, e.g. min 7 becomes 0 and max 120 becomes
		// 160; values outside the tables pass through.
		min = getBottomLimit(min);
		max = getUperLimit(max);

		// Example with DESIRED_INTERVAL_COUNT_Y of 10: min -3 and max 37 become -5 and 40. Then 45
		// / 10 = 4.5 rounds to 5, so max becomes 45. If the axis's current minimum is at or below
		// -5 and is kept (no forceapply), max becomes that minimum plus 50 instead.
		double interval = (max - min) / DESIRED_INTERVAL_COUNT_Y;
		
		interval = roundInterval(interval); 
		
		// Max moves only when the raw step was not already a rounded value, so the new max sits a
		// whole number of rounded steps above the chosen minimum.
		if (Double.compare((max - min) / DESIRED_INTERVAL_COUNT_Y, interval) != 0) {
			// When min is not below the axis's current minimum and the call is not forced, that
			// minimum stays, so max is counted up from it.
			if (Double.compare(min, axisMin) >= 0 && !forceapply) {
				max = axisMin + DESIRED_INTERVAL_COUNT_Y * interval;
			}
			else {
				max = min + DESIRED_INTERVAL_COUNT_Y * interval; 
			}
		}
		
		// Without forceapply the minimum can only go down and the maximum only up, so repeated
		// calls widen the range but never narrow it.
		if ((Double.compare(axisMin, min) > 0) || (forceapply)) {
			scale.setMinimum(min);
		}
		
		if ((Double.compare(axisMax, max) < 0) || (forceapply)) {
			scale.setMaximum(max);
		}
		
		scale.setDesiredIntervalCount(DESIRED_INTERVAL_COUNT_Y);
	}
	
	private static double roundInterval(double interval) {
		// round up to the next divider times the interval's power of ten
        final double p = Math.pow(10, Math.floor(Math.log10(interval)));
        final double q = interval / p;
        // An interval of zero gives p 0 and q NaN, no divider matches, and the interval comes back
        // unchanged.
        for (double div : INTERVAL_DIVIDERS) {
            if (q <= div) {
            	interval = div * p;
                break;
            }
        }
        
        return interval;
	}
	
	private static double getUperLimit(double max) {
		for (int i = 1; i < UPPER_RANGES.length; i++) {
			// Each entry takes values above the previous one and up to itself, so 40 stays 40 and
			// 41 becomes 50; values at or below -2000 or above 10000 are returned as is.
			if (max > UPPER_RANGES[i - 1] && max <= UPPER_RANGES[i]) {
				max = UPPER_RANGES[i];
				break;
			}
		}
		return max;
	}
	
	private static double getBottomLimit(double min) {
		// Any non-negative minimum becomes 0, so the axis starts at zero for non-negative data.
		if (0 <= min) {
			min = 0;
			return min;
		}
		
		for (int i = 1; i < BOTTOM_RANGES.length; i++) {
			// The table runs downward, so a negative min snaps to the next entry at or below it:
			// -3 becomes -5 and -5 stays; anything below -10000 is unchanged.
			if (min < BOTTOM_RANGES[i - 1] && min >= BOTTOM_RANGES[i]) {
				min = BOTTOM_RANGES[i];
				break;
			}
		}
		return min;
	}
	
	/**
	 * Locks drawers
	 */
	protected void lockDrawers() {
		((MainActivity_New) getActivity()).lockRightDrawer(true);
		((MainActivity_New) getActivity()).lockLeftDrawer(true);
	}
	
	/**
	 * Unlocks drawers
	 */
	protected void unlockDrawers() {
		((MainActivity_New) getActivity()).lockRightDrawer(false);
		((MainActivity_New) getActivity()).lockLeftDrawer(false);
	}
}
