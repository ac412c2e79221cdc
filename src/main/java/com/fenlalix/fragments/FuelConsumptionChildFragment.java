/*
 * Fuel-consumption version of the consumption chart: a blue main series on an l/100km axis, the
 * mean shown with two decimals, and the chosen range kept in default shared preferences.
 */
package com.fenlalix.fragments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.utils.SPPCommuncation;

public class FuelConsumptionChildFragment extends ConsumptionChartFragment {

    private static final String SP_RANGE_ITEM_ID = "fuel_range_item_id";
    private static final String SP_RANGE_ID = "fuel_range_id";

    @Override
    protected void setupEx() {
        super.setupEx();
        getDefaultChartSeries().setBackColor(getResources().getColor(R.color.chart_blue));
        mYAxisDef.setTitle("l/100km");

    }

    @Override
    protected int getLayoutID() {
        return R.layout.frg_fuel_consumption;
    }

    @Override
    protected char getSignalId() {
        // fuel consumption signal
        return SPPCommuncation.FenlalixLongTermSignal.SIGNAL_LONG_TERM_FUEL;
    }

    protected String getChartTitle() {
        return Use.string(getActivity(), R.string.title_fuel_consumption);
    }

    /**
     * Any stored item id other than the three range items falls back to item_100. The range code
     * is read separately, defaults to 1 and is not checked against the item id.
     */
    @Override
    protected void loadPreferences() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity().getApplicationContext());

        mItemRangeId = prefs.getInt(SP_RANGE_ITEM_ID, R.id.item_100);
        mItemRangeId = (mItemRangeId == R.id.item_100 || mItemRangeId == R.id.item_1000 || mItemRangeId == R.id.item_10000 ? mItemRangeId : R.id.item_100);

        mRange = (char) prefs.getInt(SP_RANGE_ID, 1);
    }

    /**
     * Stores both values, with mRange widened from char to int; commit writes them synchronously.
     */
    @Override
    protected void savePreferences() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity().getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SP_RANGE_ITEM_ID, mItemRangeId);
        editor.putInt(SP_RANGE_ID, mRange);
        editor.commit();
    }

    @Override
    protected void addAnnotation(double mean) {
        // The pattern #.00 gives two decimals and drops a zero integer part, so 6.5 becomes 6.50
        // and 0.5 becomes .50.
        super.addAnnotation(mean, "#.00");
    }



}
