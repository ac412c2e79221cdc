/*
 * Sets up the consumption chart for the long-term CO2 signal with a blue series and a g/100km axis
 * title. Its range choice is saved under its own co_ keys in default shared preferences and read
 * back from there.
 */
package com.fenlalix.fragments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.utils.SPPCommuncation;

public class CO2ChildFragment extends ConsumptionChartFragment {

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutID() {
        return R.layout.frg_fuel_co2;
    }


    protected String getChartTitle() {
        return Use.string(getActivity(), R.string.title_fuel_co2);
    }

    private static final String SP_RANGE_ITEM_ID = "co_range_item_id";
    private static final String SP_RANGE_ID = "co_range_id";

    @Override
    protected void setupEx() {
        super.setupEx();
        getDefaultChartSeries().setBackColor(getResources().getColor(R.color.chart_blue));
        mYAxisDef.setTitle("g/100km");
    }

    @Override
    protected char getSignalId() {
        return SPPCommuncation.FenlalixLongTermSignal.SIGNAL_LONG_TERM_CO2;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected int getChartId() {
        return R.id.chartView;
    }



    @Override
    protected void loadPreferences() {
        final android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this
                .getActivity().getApplicationContext());

        // Any stored item id other than the three range items falls back to item_100, so a stale
        // or foreign value still selects a known menu item.
        mItemRangeId = sp.getInt(SP_RANGE_ITEM_ID, R.id.item_100);
        if (mItemRangeId != R.id.item_100 && mItemRangeId != R.id.item_1000
                && mItemRangeId != R.id.item_10000) {
            mItemRangeId = R.id.item_100;
        }

        // The range is stored as an int and cast back to char; when nothing is stored it is 1.
        mRange = (char) sp.getInt(SP_RANGE_ID, 1);
    }


    @Override
    protected void savePreferences() {
        final android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this
                .getActivity().getApplicationContext());
        final SharedPreferences.Editor editor = sp.edit();

        editor.putInt(SP_RANGE_ITEM_ID, mItemRangeId);
        editor.putInt(SP_RANGE_ID, mRange);

        editor.commit();
    }

    @Override
    protected void addAnnotation(double mean) {
        // The "#" pattern shows the mean as a whole number.
        super.addAnnotation(mean, "#");
    }
}
