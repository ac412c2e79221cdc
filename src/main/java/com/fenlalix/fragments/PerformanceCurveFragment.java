/*
 * Plots engine power and torque against engine speed (upm) as two line series, with power on the
 * left axis and torque on a right axis, and shows outside temperature and both maxima in a legend.
 * setupEx builds the series, axes and hidden legend, then starts a read. readData asks
 * SPPCommuncation for the power, torque and temperature signals, and the results come back through
 * onSPPDataReceived. A power curve fills the power series and clears the reading flag, while a
 * torque curve fills the torque series, ends the loading state and rescales all axes. Power can be
 * shown in kW or PS, chosen from the options menu and kept in shared preferences.
 */
package com.fenlalix.fragments;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldario.aiCharts.Annotations.ChartAnnotationPosition;
import com.soldario.aiCharts.Annotations.ChartTextAnnotation;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartLayoutElement;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartLegendAdapter;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Enums.Alignment;
import com.soldario.aiCharts.Types.ChartLineType;
import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.utils.SPPCommuncation;

import java.text.DecimalFormat;
import java.util.Arrays;

public class PerformanceCurveFragment extends ChartChildFragment {

	/**
	 * Multiplying a kW value by this gives metric horsepower, so 100 kW is plotted as about 135.96
	 * PS.
	 */
	private static final double KW_TO_PS = 1.35962152;
	/**
	 * Preference key under which the selected menu item id (item_kW or item_PS) is stored.
	 */
	private static final String SP_POWER_UNIT = "utils";

	/**
	 * Passed to FenlalixDynamicSignal in readData, together with the offset and factor below.
	 */
	private final char OUTSIDE_TEMPERATURE_SIGNAL = 0x02;
	private final double OUTSIDE_TEMPERATURE_FACTOR = 0.5;
	private final double OUTSIDE_TEMPERATURE_OFFSET = -50;

	private SPPCommuncation.FenlalixPowerTorqueSignal	mPowerSignal;
	private SPPCommuncation.FenlalixPowerTorqueSignal mTorqueSignal;
	private SPPCommuncation.FenlalixDynamicSignal     mTemperatureSignal;
	/**
	 * Last converted outside temperature from a dynamic signal, shown as the first legend line.
	 */
	private double                                  mTemperatureValue;
	private ChartSeries                             mChartSeriesP;
	private ChartSeries                             mChartSeriesT;
	private ChartAxis								mYAxisRight;
	private ChartLegend 							mChartLegend;


	/**
	 * Menu item id of the chosen power unit; loadPreferences only ever leaves item_kW or item_PS
	 * here.
	 */
	private int mItemUnit = R.id.item_kW;
	/**
	 * 1.0 for kW and KW_TO_PS for PS, applied to power values only; torque stays in Nm.
	 */
	private double mPowerUnitMultiplier = 1.0;
	
	public PerformanceCurveFragment() {
		super();
		mIsReading = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_power_unit, menu);
		inflater.inflate(R.menu.menu_share, menu);
		mMenu = menu;
		// Marks the current unit in the freshly inflated menu and copies its title onto the unit
		// submenu.
		setPowerUnit(mItemUnit);
	}

	/**
	 * True from readData until a power curve (id 0x01) arrives; while set, unit changes do not
	 * re-plot.
	 */
	private boolean mIsReading;
	private boolean isReading() { return this.mIsReading; }
	
	/**
	 * Stores the unit and its multiplier, re-plots power unless a read is pending, and syncs the
	 * menu when it exists. A pending power curve still comes out in the new unit, because
	 * onSPPDataReceived reads mPowerUnitMultiplier when the curve arrives.
	 */
	private void setPowerUnit(int itemId) {
		mItemUnit = itemId;
		mPowerUnitMultiplier = mItemUnit == R.id.item_PS ? KW_TO_PS : 1.0;
		if( !isReading() ) { applyUnit(); }
		if(mMenu != null) {
			MenuItem item = mMenu.findItem(itemId);
			item.setChecked(true);
			mMenu.findItem(R.id.power_units).setTitle(item.getTitle());
			showLegend();
		}
	}
	private void applyUnit() {
		// Re-plots from the stored mPowerSignal only when it holds the full stored count;
		// otherwise a fresh read is started instead.
		if(mPowerSignal != null && mPowerSignal.length() == SPPCommuncation.FenlalixPowerTorqueSignal.SIGNAL_STORED_MAX_NUMBER) {
			mChartSeriesP.getPoints().clear();
			mChartSeriesP.getPoints().beginUpdate();
			for(int i = mPowerSignal.getSignalStartId(); i < mPowerSignal.getSignalEndId(); i++) {
				// X is the sample index times SIGNAL_STEP, which places each value at its engine
				// speed.
				mChartSeriesP.getPoints().addXY(i * SPPCommuncation.FenlalixPowerTorqueSignal.SIGNAL_STEP, mPowerSignal.getConvertedValue(i) * mPowerUnitMultiplier);
			}
			mChartSeriesP.getYAxis().setTitle(getPowerAxisTitle());
			mChartSeriesP.getPoints().endUpdate();
			adjustAxis();
		} else {
			refreshData();
		}
	}
	
	protected String getPowerAxisTitle() {
		// Any unit other than item_kW gets the PS title.
		return mItemUnit == R.id.item_kW ? 	Use.string(getActivity(), R.string.title_power_signal) + " [" + Use.string(getActivity(), R.string.title_kW) + "]" :
											Use.string(getActivity(), R.string.title_power_signal) + " [" + Use.string(getActivity(), R.string.title_PS) + "]";
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
			case R.id.item_kW:
			case R.id.item_PS:
				setPowerUnit(item.getItemId());
				ret = true;
				break;
				
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
	@Override
	public void onResume() {
		// The stored unit is loaded before setPowerUnit so that the chart and menu come up in it.
		loadPreferences();
		setPowerUnit(mItemUnit);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ActionBarActivity act = (ActionBarActivity) getActivity();
		ActionBar ab = act.getSupportActionBar();
		// The demo title is used while SPPCommuncation is in demo mode.
		ab.setTitle(SPPCommuncation.isDemoMode ? R.string.title_frg6_performance_demo : R.string.title_frg6_performance);
		ListView drawer = (ListView) Use.id(getActivity(), R.id.right_drawer);
		// The right drawer is emptied because this chart offers no signal list there.
		drawer.setAdapter(null);
		// The progress stays up until the torque curve arrives in onSPPDataReceived.
		showProgress(Use.string(getActivity(), R.string.msg_loading));
		return inflater.inflate(getLayoutID(), null);
	}
	/**
	 * Any signal that is not a FenlalixDynamicSignal must be a FenlalixPowerTorqueSignal, otherwise
	 * the cast throws.
	 */
	@Override
	public void onSPPDataReceived(SPPCommuncation.FenlalixSignal signal) {
		if( signal instanceof SPPCommuncation.FenlalixDynamicSignal) {
			SPPCommuncation.FenlalixDynamicSignal cds = (SPPCommuncation.FenlalixDynamicSignal) signal;
			mTemperatureValue = cds.getConvertedValue(); showLegend();
		} else {
			SPPCommuncation.FenlalixPowerTorqueSignal cpts = (SPPCommuncation.FenlalixPowerTorqueSignal) signal;
			// Reset signals are ignored, so they leave the plotted curves unchanged.
			if(!cpts.isReset()) {
				switch (cpts.getSignalId()) {
					// power curve
					case 0x01:
						mChartSeriesP.getPoints().clear();
						mChartSeriesP.getPoints().beginUpdate();
						for (int i = cpts.getSignalStartId(); i < cpts.getSignalEndId(); i++) {
							mChartSeriesP.getPoints().addXY(i * SPPCommuncation.FenlalixPowerTorqueSignal.SIGNAL_STEP, cpts.getConvertedValue(i) * mPowerUnitMultiplier);
						}
						mChartSeriesP.getYAxis().setTitle(getPowerAxisTitle());
						
						//AutoScale
						applyAxisAutorange(mChartSeriesP.getYAxis(), 0, cpts.getMaxValue(), true);
						mChartSeriesP.getPoints().endUpdate();
						// The reading flag is cleared here only, so later unit changes re-plot via
						// applyUnit.
						mIsReading = false;
						break;
					// torque curve
					case 0x02:
						mChartSeriesT.getPoints().clear();
						mChartSeriesT.getPoints().beginUpdate();
						for(int i = cpts.getSignalStartId(); i < cpts.getSignalEndId(); i++) {
							// Torque points are not scaled by the power unit.
							mChartSeriesT.getPoints().addXY(i * SPPCommuncation.FenlalixPowerTorqueSignal.SIGNAL_STEP, cpts.getConvertedValue(i));
						}
						mChartSeriesT.getPoints().endUpdate();
						// A torque curve ends the loading: it hides the progress, rescales both Y
						// axes and the X range, and stops the measure timer.
						hideProgress();
						adjustAxis();
                        stopMeasureTime();
						break;
					default:
						break;
				}
			}
		}
	}

	private void addTemperatureAnnotation() {
		DecimalFormat df = new DecimalFormat("#.00");
		mChartView.getAnnotations().clear();
		ShapeDrawable fill = new ShapeDrawable(new RectShape());
		fill.getPaint().setColor(getBackColor(getActivity()));
		fill.setAlpha(201);
		LayerDrawable back = new LayerDrawable(new Drawable[]{fill});
		ChartTextAnnotation annotation = new ChartTextAnnotation(back,
				Use.string(getActivity(), R.string.outsite_temperature) + ": " + df.format(mTemperatureValue ) + " " + Use.string(getActivity(), R.string.temperature_unit));
		annotation.getTextPaint().setTextSize(getTextSize()); annotation.setTextColor(getGridLineColor()); annotation.setAlignment(Alignment.Far, Alignment.Near);
		float x = Use.dp2pixel(getActivity(), R.dimen.position_temperature_annotation_chart_x), y = Use.dp2pixel(getActivity(), R.dimen.position_temperature_annotation_chart_y);
		annotation.setPosition(ChartAnnotationPosition.absoluteByArea(new PointF(x,y), mChartView.getAreas().get(0).getName()));
		annotation.setDrawConnector(false);
		mChartView.getAnnotations().add(annotation);
	}
	@Override
	protected void setupEx() {
        final float textSize = getTextSize();
		mChartSeriesP = new ChartSeries(ChartLineType.class);
		mChartSeriesP.setBackColor(getResources().getColor(R.color.chart_red));
		mChartSeriesP.setLineWidth(getResources().getDimensionPixelSize(R.dimen.width_line_chart));

		mChartSeriesT = new ChartSeries(ChartLineType.class);
		mChartSeriesT.setBackColor(getResources().getColor(R.color.chart_yellow));
		mChartSeriesT.setLineWidth(getResources().getDimensionPixelSize(R.dimen.width_line_chart));

		mChartView.getSeries().add(mChartSeriesP);
		mChartView.getSeries().add(mChartSeriesT);
		
		// The initial X range of 0–10000 upm and Y maxima of 300 and 500 hold until adjustAxis
		// rescales after the torque curve.
		mXAxisDef.getScale().setMaximum(10000); mXAxisDef.setTitle("upm");
		mYAxisDef.getScale().setMaximum(300); mYAxisDef.setTitle(getPowerAxisTitle()); mYAxisDef.getTitlePaint().setColor(mChartSeriesP.getBackColor()); mYAxisDef.getLabelPaint().setColor(mChartSeriesP.getBackColor());
		mChartSeriesP.setYAxis(mYAxisDef);
		// Torque gets its own right-hand axis, coloured like its series, so the two curves can
		// differ in scale.
		mYAxisRight = new ChartAxis(ChartAxis.Position.Right); mYAxisRight.setSpacing((int) Use.dp2pixel(getActivity(), R.dimen.padding_chart_elements));
		mYAxisRight.setTitle(Use.string(getActivity(), R.string.title_torque_signal) + " [Nm]");
		mYAxisRight.setGridLineColor(getInvertedBackColor(getActivity()));		mXAxisDef.setLineType(Use.dp2pixel(getActivity(), R.dimen.width_line_grid), getInvertedBackColor(getActivity()));
		mYAxisRight.setTitleAlignment(Alignment.Center); mYAxisRight.setLabelAlignment(Alignment.Center);
		mYAxisRight.getTitlePaint().setTextSize(textSize); mYAxisRight.getTitlePaint().setColor(mChartSeriesT.getBackColor());
		mYAxisRight.getLabelPaint().setTextSize(textSize); mYAxisRight.getLabelPaint().setFakeBoldText(true); mYAxisRight.getLabelPaint().setColor(mChartSeriesT.getBackColor());
		mYAxisRight.getScale().setMaximum(500);
		mChartSeriesT.setYAxis(mYAxisRight);
		// The axis must be added to the first chart area to be laid out and drawn.
		mChartView.getAreas().get(0).getAxes().add(mYAxisRight);

		this.mChartLegend = new ChartLegend();
		mChartLegend.setLayoutMode(ChartLegend.LayoutMode.Vertical); mChartLegend.setAlignment(ChartLayoutElement.Alignment.Near);
		ShapeDrawable border = new ShapeDrawable(new RectShape());
		border.getPaint().setColor(getGridLineColor());
		border.getPaint().setStyle(Paint.Style.STROKE);
		border.getPaint().setStrokeWidth(Use.dp2pixel(getActivity(), R.dimen.width_line_grid));
		ShapeDrawable fill = new ShapeDrawable(new RectShape());
		fill.getPaint().setColor(getBackColor(getActivity()));
		fill.setAlpha(201);
		// Layers are drawn in array order, so the grid-coloured outline comes first and the
		// semi-transparent fill (alpha 201 of 255) sits over it.
		LayerDrawable back = new LayerDrawable(new Drawable[]{ border, fill });
		mChartLegend.setBackDrawable(back); mChartLegend.getTextPaint().setTextSize(textSize);
		mChartLegend.getTextPaint().setColor(getResources().getColor(R.color.chart_red)); mChartLegend.getTextPaint().setFakeBoldText(true);
		// The legend stays hidden until showLegend has both curves to report.
		mChartLegend.setVisible(false); mChartView.getLegends().add(mChartLegend);
		
		// The first read starts only after the series exist, because incoming data is written
		// straight into them.
		refreshData();
	}

	@SuppressLint("CommitPrefEdits")
	protected void showLegend() {
		// Nothing is shown until both power and torque signals hold data.
		if( !mPowerSignal.isEmpty() && !mTorqueSignal.isEmpty()) {
			DecimalFormat df = new DecimalFormat("#");

			// The maximum power is scaled to the chosen unit, and its speed is the index of the
			// maximum times SIGNAL_STEP.
			String powermax = df.format(mPowerSignal.getMaxValue() * mPowerUnitMultiplier) + " " + ((mItemUnit == R.id.item_kW) ? Use.string(getActivity(), R.string.title_kW) : Use.string(getActivity(), R.string.title_PS)),
					rate_powermax = df.format(mPowerSignal.getMaxValueId() * SPPCommuncation.FenlalixPowerTorqueSignal.SIGNAL_STEP) + " upm", 
					torquemax = df.format(mTorqueSignal.getMaxValue()) + " Nm", 
					rate_torquemax = df.format(mTorqueSignal.getMaxValueId() * SPPCommuncation.FenlalixPowerTorqueSignal.SIGNAL_STEP) + " upm", 
					temperature = Use.string(getActivity(), R.string.outsite_temperature) + ": " + new DecimalFormat("0.0").format(mTemperatureValue ) + " " + Use.string(getActivity(), R.string.temperature_unit);

			// Legend lines in order: temperature, then max power with its speed, then max torque
			// with its speed.
			String[] _items = new String[] { temperature, Use.string(getActivity(), R.string.title_max_power) + " " + powermax + " / " + rate_powermax,
																	   Use.string(getActivity(), R.string.title_max_torque) + " " + torquemax + " / " + rate_torquemax };
			
			final ChartLegendAdapter.CustomItemsAdapter<String> _itemsadapter = new ChartLegendAdapter.CustomItemsAdapter<String>(Arrays.asList(_items));

			mChartLegend.setAdapter(_itemsadapter);		mChartLegend.setLayoutMode(ChartLegend.LayoutMode.Vertical); mChartLegend.setVisible(true);
			Point _legendsize = new Point(); final Rect _rectArea = mChartView.getAreas().get(0).getBounds(); final RectF _rectAxis = mYAxisRight.getBounds(); 
			// The measured size is treated as one row holding all items and is turned into a
			// column: 600×40 for three items becomes 200×120.
			mChartLegend.measure(_legendsize); _legendsize.x /= _items.length; _legendsize.y *= _items.length;
        // The legend is placed at the top right of the plot area, left of the torque axis, and
        // inset by the annotation offset on both sides.
        int _left = (int) Math.ceil(_rectArea.right - _legendsize.x - _rectAxis.width() - Use.dp2pixel(getActivity(), R.dimen.offset_mean_annotation_chart)),
            _top =  (int) Math.ceil(_rectArea.top + Use.dp2pixel(getActivity(), R.dimen.offset_mean_annotation_chart)), _right = _left + _legendsize.x, _bottom = _top + _legendsize.y;
        mChartLegend.setBounds(new Rect(_left, _top, _right, _bottom));
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.frg_performance_curve;
	}
	
	@Override
	protected int getChartId() {
		return R.id.chart_performance;
	}
	
	@Override
	protected void readData() {
		// Signal objects are created once and reused on every later read.
		if(mPowerSignal == null)
			mPowerSignal = new SPPCommuncation.FenlalixPowerTorqueSignal(SPPCommuncation.FenlalixPowerTorqueSignal.SIGNAL_STORED_POWER);
		if(mTorqueSignal == null) 
			mTorqueSignal = new SPPCommuncation.FenlalixPowerTorqueSignal(SPPCommuncation.FenlalixPowerTorqueSignal.SIGNAL_STORED_TORQUE);
		if(mTemperatureSignal == null) 
			mTemperatureSignal = new SPPCommuncation.FenlalixDynamicSignal(OUTSIDE_TEMPERATURE_SIGNAL, OUTSIDE_TEMPERATURE_OFFSET, OUTSIDE_TEMPERATURE_FACTOR, Use.string(getActivity(), R.string.temperature_unit), Use.string(getActivity(), R.string.outsite_temperature));
		// Each request names this fragment as listener, so the values arrive in onSPPDataReceived.
		SPPCommuncation.readpowertorque(mPowerSignal, this);
		SPPCommuncation.readpowertorque(mTorqueSignal, this);
		SPPCommuncation.readdynamic(mTemperatureSignal, this);
		mIsReading = true;
	}

	@Override
	public void refreshData() {
		readData();
	}

	/**
	 * The X range is rounded up to the next whole 1000 with one interval per 1000. A reach of 6480
	 * gives 0–7000 with 7 intervals, and exactly 7000 gives 8000. Torque falls back to 0 when
	 * mTorqueSignal is absent or empty.
	 */
	private void adjustAxis() {
		double  maxy1 = mPowerSignal.getMaxValue() * mPowerUnitMultiplier,
				maxy2 = mTorqueSignal != null && mTorqueSignal.length() != 0 ? mTorqueSignal.getMaxValue():0,
				xmax = Math.max(mPowerSignal.getSignalEnd(),  mTorqueSignal.getSignalEnd());
		ChartAxisScale _scale = this.mXAxisDef.getScale();
		double _val = ((int)xmax / 1000 + 1) * 1000;		
		_scale.setRange(0,  _val); _scale.setDesiredIntervalCount((int)_val / 1000);
		applyAxisAutorange(mYAxisDef, 0, maxy1, true);
		applyAxisAutorange(mYAxisRight, 0, maxy2, true);
	}
	
	protected String getChartTitle() {
		return Use.string(getActivity(), R.string.title_frg6_performance);
	}

	@Override
	protected void loadPreferences() {
		mItemUnit = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getInt(SP_POWER_UNIT, R.id.item_kW);
		// Any stored value other than the two unit ids falls back to kW.
		mItemUnit = mItemUnit == R.id.item_kW || mItemUnit == R.id.item_PS ? mItemUnit : R.id.item_kW;
	}
	@Override
	protected void savePreferences() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_POWER_UNIT, mItemUnit);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
	}
}
