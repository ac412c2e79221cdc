/*
 * Draws a long-term chart of one signal chosen by a subclass, with a flat mean line and the mean
 * vehicle speed on a second, right-hand axis. The chosen range comes from the options menu or from
 * loadPreferences on resume and is kept in mRange and mItemRangeId. setCheckedRange then calls
 * refreshData, which asks SPPCommuncation for both signals with this fragment as listener. Each
 * reply reaches onSPPDataReceived, which rebuilds the matching series, rescales the X axis from
 * mRange, autoranges a Y axis and updates the mean annotation. setupEx must have run before
 * replies arrive, because it creates the speed series and its axis.
 */
package com.fenlalix.fragments;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.soldario.aiCharts.Annotations.ChartAnnotationPosition;
import com.soldario.aiCharts.Annotations.ChartTextAnnotation;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Enums.Alignment;
import com.soldario.aiCharts.Types.ChartLineType;
import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.utils.SPPCommuncation;

import java.text.DecimalFormat;
import java.util.List;

public abstract class ConsumptionChartFragment extends ChartChildFragment {

    /**
     * Used as a power-of-ten exponent: samples are spaced 10^mRange apart on X, and the X scale is
     * set from -10^(mRange+1) to 10^mRange.
     */
    protected char mRange = SPPCommuncation.FenlalixLongTermSignal.SIGNAL_LONG_TERM_100; // default is 100km
    /**
     * Kept in step with mRange by setCheckedRange, so the same item is checked again whenever the
     * menu is rebuilt.
     */
    protected int mItemRangeId = R.id.item_100; // default in menu
    /**
     * Mean-speed series plotted against mYAxisVMean; it is created in setupEx and filled only by
     * speed replies.
     */
    private ChartSeries mChartSeriesVMean;
    private ChartSeries mMeanSeries;
    /**
     * Created on the first addAnnotation call and reused afterwards, so later calls only change
     * its text.
     */
    private ChartTextAnnotation mMeanAnnotation;
    protected ChartAxis mYAxisVMean;
    /**
     * Request objects for the charted signal and the speed signal; readData replaces both on every
     * call.
     */
    private SPPCommuncation.FenlalixLongTermSignal mChartSignal;
    private SPPCommuncation.FenlalixLongTermSignal mSpeedSignal;

    /**
     * Created lazily so that setupEx and onSPPDataReceived share one instance. Its name also
     * anchors the mean annotation, which looks the series up by that same string.
     */
    protected ChartSeries getMeanSeries() {
        if (mMeanSeries == null) {
            mMeanSeries = new ChartSeries(Use.string(getActivity(), R.string.mean_series), ChartLineType.class);
        }

        return mMeanSeries;
    }

    public ConsumptionChartFragment() {
        // Eleven X intervals give twelve label positions in reflectRangeChanged.
        DESIRED_INTERVAL_COUNT_X = 11;
    }

    protected abstract char getSignalId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required before onCreateOptionsMenu is called, and that method is what supplies mMenu to
        // setCheckedRange.
        setHasOptionsMenu(true);
    }

    protected int getMenuId() {
        return R.menu.menu_fuel_range;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(getMenuId(), menu);
        inflater.inflate(R.menu.menu_share, menu);
        mMenu = menu;
        // Reapplies the stored range now that a menu exists. This checks the item, copies its
        // title to the range item and triggers a data refresh.
        if (isInitialized()) {
            setCheckedRange(mItemRangeId, mRange);
        }
    }

    /**
     * Each of the three range items maps to a range code. Any other item, such as share, goes to
     * the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.item_100:
                setCheckedRange(item.getItemId(), SPPCommuncation.FenlalixLongTermSignal.SIGNAL_LONG_TERM_100);
                break;
            case R.id.item_1000:
                setCheckedRange(item.getItemId(), SPPCommuncation.FenlalixLongTermSignal.SIGNAL_LONG_TERM_1000);
                break;
            case R.id.item_10000:
                setCheckedRange(item.getItemId(), SPPCommuncation.FenlalixLongTermSignal.SIGNAL_LONG_TERM_10000);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onResume() {
        // Preferences are loaded before the range is reapplied, so the stored choice drives the
        // refresh instead of the field defaults.
        loadPreferences();
        if (isInitialized()) {
            setCheckedRange(mItemRangeId, mRange);
        }
        super.onResume();
    }

    /**
     * Stores the range even when no menu exists yet. The menu update and the data refresh happen
     * only after onCreateOptionsMenu has set mMenu.
     */
    private void setCheckedRange(int pItemId, char pRange) {
        mRange = pRange;
        mItemRangeId = pItemId;
        if (mMenu != null) {
            MenuItem item = mMenu.findItem(pItemId);
            item.setChecked(true);
            mMenu.findItem(R.id.long_term_ranges).setTitle(item.getTitle());
            refreshData();
        }
    }

    /**
     * Receives the mean of the latest charted signal; a subclass picks the number format and
     * passes it to addAnnotation(double, String).
     */
    protected abstract void addAnnotation(double mean);

    /**
     * Inflates the subclass layout with no parent, so no container layout params are applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(getLayoutID(), null);
    }

    /**
     * Sets the X scale from mRange and installs a labeller. With mRange 2 the scale is set to
     * -1000..100. If the real limits stay the same, the step is 1100/11 = 100, so labels fall at
     * -1000, -900 … 100, with texts -900 to 0 and both ends blank.
     */
    private void reflectRangeChanged() {
        // update X-Axis labels to match given range

        mXAxisDef.getScale().setMaximum(Math.pow(10, mRange));
        mXAxisDef.getScale().setMinimum(-Math.pow(10, mRange+1));


        ChartAxis.LabelsAdapter adapter = new ChartAxis.LabelsAdapter() {
            @Override
            public void updateLabels(ChartAxis pAxis, List<ChartAxis.Label> pOutput) {
                ChartAxisScale scale = pAxis.getScale();
                // The spacing is taken from the scale's real limits at label time, so the labels
                // span whatever range the axis reports then.
                double step = (scale.getRealMaximum() - scale.getRealMinimum()) / DESIRED_INTERVAL_COUNT_X;
                double current = scale.getRealMinimum();

                pOutput.clear();

                for (int i = 0; i <= DESIRED_INTERVAL_COUNT_X; i++) {
                    String text = "";
                    // The two outer labels keep their positions but carry no text, which leaves
                    // the scale ends unlabelled.
                    if (i == 0 || i == DESIRED_INTERVAL_COUNT_X) {
                        text = "";
                    } else {
                        text = Long.valueOf(Math.round(current)).toString();
                    }

                    ChartAxis.Label label = new ChartAxis.Label(text, current);
                    pOutput.add(label);

                    current = current + step;
                }
            }
        };

        mXAxisDef.setLabelsAdapter(adapter);

    }

    @Override
    public void onSPPDataReceived(SPPCommuncation.FenlalixSignal pSignal) {
        // Every signal delivered here must be a FenlalixLongTermSignal, or the cast fails.
        SPPCommuncation.FenlalixLongTermSignal signal = (SPPCommuncation.FenlalixLongTermSignal) pSignal;

        // Fetched before the switch, but only the default branch uses it.
        ChartSeries meanSeries = getMeanSeries();

        switch (signal.getSignalId()) {
            // vehicle speed
            case SPPCommuncation.FenlalixLongTermSignal.SIGNAL_LONG_TERM_VMEAN:
                // Clearing first makes each reply replace the whole speed curve instead of
                // appending to it. x = i * -10^mRange puts sample 0 at 0 and later samples further
                // left; with mRange 2 they sit at 0, -100, -200.
                mChartSeriesVMean.getPoints().clear();
                mChartSeriesVMean.getPoints().beginUpdate();

                for (int i = 0; i < signal.length(); i++) {
                    mChartSeriesVMean.getPoints().addXY(i * (-(Math.pow(10, mRange))), signal.getConvertedValue(i));
                }

                // update axis range
                double max = signal.getMaxValue();
                double min = signal.getMinValue();

                // The speed axis is autoranged from this signal's own min and max, separately from
                // the left Y axis.
                applyAxisAutorange(mYAxisVMean, min, max, false);
                mChartSeriesVMean.getPoints().endUpdate();

                break;


            // Any id other than the speed id is treated as the charted signal and overwrites the
            // main series and mean line.
            default:
                getDefaultChartSeries().getPoints().clear();
                meanSeries.getPoints().clear();

                getDefaultChartSeries().getPoints().beginUpdate();
                meanSeries.getPoints().beginUpdate();

                // The values are summed in the same pass that plots them, and the mean is sum /
                // length: values 6, 7, 8 give 7. With an empty signal no points are added, and 0/0
                // yields NaN in double arithmetic.
                double sum = 0;
                for (int i = 0; i < signal.length(); i++) {
                    getDefaultChartSeries().getPoints().addXY(i * (-(Math.pow(10, mRange))), signal.getConvertedValue(i));
                    sum += signal.getConvertedValue(i);
                }
                // Plot the Mean ...
                for (int i = 0; i < signal.length(); i++) {
                    // The mean is drawn as a horizontal line with one point at each sample's x, so
                    // it spans exactly the plotted samples.
                    meanSeries.getPoints().addXY(i * (-(Math.pow(10, mRange))), (sum / signal.length()));
                }

                // The X scale and labels are reset from mRange only here, on a main-signal reply;
                // speed replies leave them as they are.
                reflectRangeChanged();

                // update axis range
                double cmax = signal.getMaxValue();
                double cmin = signal.getMinValue();

                // The Y range comes from the signal's reported min and max, not from the plotted
                // points or the mean.
                applyAxisAutorange(mYAxisDef, cmin, cmax, false);

                getDefaultChartSeries().getPoints().endUpdate();
                meanSeries.getPoints().endUpdate();
                // Called after both point updates end, with the same mean that the line uses.
                addAnnotation(sum / signal.length());

                break;

        }

    }

    /**
     * Formats the mean with the given DecimalFormat pattern and appends a unit chosen by
     * getSignalId. The fuel signal gets l/100km and every other id gets g/100km.
     */
    protected void addAnnotation(double mean, String format) {
        DecimalFormat decimalFormat = new DecimalFormat(format);
        String suffix = "";

        // signal 1 is fuel consumption
        if (getSignalId() == SPPCommuncation.FenlalixLongTermSignal.SIGNAL_LONG_TERM_FUEL) {
            suffix = "l/100km";
        } else {
            suffix = "g/100km";
        }

        // The annotation is built and added to mChartView only once. Its backdrop is a
        // semi-transparent filled rectangle under a yellow outline.
        if (mMeanAnnotation == null) {
            ShapeDrawable frame = new ShapeDrawable(new RectShape());
            frame.getPaint().setColor(getResources().getColor(R.color.chart_yellow));
            frame.getPaint().setStyle(Paint.Style.STROKE);
            frame.getPaint().setStrokeWidth(Use.dp2pixel(getActivity(), R.dimen.width_line_grid));

            ShapeDrawable fill = new ShapeDrawable(new RectShape());
            fill.getPaint().setColor(getBackColor(getActivity()));
            fill.setAlpha(201);

            // Layers draw in index order, so the yellow outline is painted over the background at
            // alpha 201 of 255.
            Drawable[] layers = new Drawable[2];
            layers[0] = fill;
            layers[1] = frame;

            LayerDrawable back = new LayerDrawable(layers);
            mMeanAnnotation = new ChartTextAnnotation(back, decimalFormat.format(mean) + suffix);

            mMeanAnnotation.getTextPaint().setTextSize(getTextSize());
            mMeanAnnotation.setTextColor(getResources().getColor(R.color.chart_yellow));
            mMeanAnnotation.setOffset(getResources().getDimensionPixelSize(
                    R.dimen.offset_mean_annotation_chart));
            mMeanAnnotation.setAlignment(Alignment.Center, Alignment.Far);
            // Anchored at point index 0 to the series named by the mean_series string, which is
            // the same name getMeanSeries gives its series.
            mMeanAnnotation.setPosition(ChartAnnotationPosition.relativeToSeries(Use.string
                    (getActivity(), R.string.mean_series), 0));
            mMeanAnnotation.setDrawConnector(false);
            mChartView.getAnnotations().add(mMeanAnnotation);
        }
        // Runs on every call, so the first call sets the same text twice and later calls only
        // refresh it.
        mMeanAnnotation.setText(decimalFormat.format(mean) + suffix);

    }

    /**
     * Adds the mean and speed series to the chart and builds the right-hand speed axis.
     * onSPPDataReceived dereferences mChartSeriesVMean, and its speed branch uses mYAxisVMean, so
     * this must run before the first reply.
     */
    @Override
    protected void setupEx() {
        mChartView.getSeries().add(getMeanSeries());
        getMeanSeries().setBackColor(getResources().getColor(R.color.chart_yellow));
        getMeanSeries().setLineWidth(getResources().getDimensionPixelSize(R.dimen.width_line_chart));

        mXAxisDef.setTitle("km");
        mXAxisDef.setGridVisible(false);
        mYAxisDef.getScale().setMinimum(0);
        mYAxisDef.getScale().setDesiredIntervalCount(DESIRED_INTERVAL_COUNT_Y);
        // The left axis text takes the mean series' yellow, so it reads as that line's scale.
        mYAxisDef.getLabelPaint().setColor(getMeanSeries().getBackColor());
        mYAxisDef.getTitlePaint().setColor(getMeanSeries().getBackColor());

        mChartSeriesVMean = new ChartSeries(ChartLineType.class);
        mChartSeriesVMean.setBackColor(getResources().getColor(R.color.chart_red));
        mChartSeriesVMean.setLineWidth(getResources().getDimensionPixelSize(R.dimen.width_line_chart));
        mChartView.getSeries().add(mChartSeriesVMean);

        int vMeanColor = mChartSeriesVMean.getBackColor();


        // -------------- Vehicle Speed Axis
        {
            // The speed axis uses the speed series' red and is added to the first chart area, so
            // both Y scales share one plot.
            mYAxisVMean = new ChartAxis(ChartAxis.Position.Right);
            mYAxisVMean.setSpacing((int) Use.dp2pixel(getActivity(), R.dimen.padding_chart_elements));
            mYAxisVMean.setTitle("km/h");
            mYAxisVMean.setGridLineColor(getInvertedBackColor(getActivity()));
            mYAxisVMean.setLineType(Use.dp2pixel(getActivity(), R.dimen.width_line_grid), getInvertedBackColor(getActivity()));
            mYAxisVMean.setTitleAlignment(Alignment.Center);
            mYAxisVMean.setLabelAlignment(Alignment.Center);

            mYAxisVMean.getTitlePaint().setTextSize(getTextSize());
            mYAxisVMean.getTitlePaint().setColor(vMeanColor);
            mYAxisVMean.getLabelPaint().setTextSize(getTextSize());
            mYAxisVMean.getLabelPaint().setColor(vMeanColor);
            mYAxisVMean.getScale().setMinimum(0);
            mYAxisVMean.getLabelPaint().setFakeBoldText(true);
            mYAxisVMean.getScale().setDesiredIntervalCount(DESIRED_INTERVAL_COUNT_Y);
            // Binds the speed series to this axis, which is the axis the speed branch autoranges.
            mChartSeriesVMean.setYAxis(mYAxisVMean);
            mChartView.getAreas().get(0).getAxes().add(mYAxisVMean);
        }


    }

    @Override
    protected int getChartId() {
        return R.id.chartView;
    }

    /**
     * Sends two requests at the current mRange, one for the subclass signal and one for the mean
     * speed. Both replies come back through onSPPDataReceived and are told apart there by signal
     * id.
     */
    @Override
    protected void readData() {
        mChartSignal = new SPPCommuncation.FenlalixLongTermSignal(getSignalId(), mRange);
        // signal 3 is vehicle speed
        mSpeedSignal = new SPPCommuncation.FenlalixLongTermSignal(SPPCommuncation.FenlalixLongTermSignal.SIGNAL_LONG_TERM_VMEAN, mRange);
        SPPCommuncation.readlongterm(mChartSignal, this);
        SPPCommuncation.readlongterm(mSpeedSignal, this);
    }

    @Override
    public void refreshData() {
        readData();
    }
}
