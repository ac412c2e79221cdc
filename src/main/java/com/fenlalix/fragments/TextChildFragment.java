/*
 * Base class for signal-list fragments, with a right drawer of checkboxes that shows or hides rows
 * of the subclass's list adapter. Subclasses supply the adapter and list view, prepare and check
 * their signals, fill the drawer and handle incoming SPPCommuncation data. The unchecked drawer
 * positions are stored per subclass and per page in shared preferences. They are restored once
 * setFirstRun(false) has filled the drawer, and they are saved in onPause after reading stops.
 */
package com.fenlalix.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.activities.MainActivity_New;
import com.fenlalix.adapters.BaseListAdapter;
import com.fenlalix.adapters.CheckBoxAdapter;
import com.fenlalix.adapters.DrawerRightAdapter;
import com.fenlalix.utils.SPPCommuncation;

import java.text.DecimalFormat;
import java.util.Set;
import java.util.TreeSet;

abstract public class TextChildFragment extends BaseFragment implements SPPCommuncation.SPPDataListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "TextChildFragment";
	/**
	 * Suffix of the preference key; a class whose simple name is Foo on Page_2 uses
	 * "Foo_Page_2_signals_unchecked".
	 */
	public static final String SIGNALS_UNCHECKED = "_signals_unchecked";
	private static final String CURRENT_PAGE = "current_page";
	private View mView;
	protected BaseListAdapter<?> mAdapter;
	private DrawerRightAdapter mDrawerAdapter;
	private ListView mRightDrawerList;
	protected ListView mListView;
	protected int mReceivedCount = 0;
	
	public enum CurrentPage {
		Page_1, 
		Page_2,
		Page_3
	}
	/**
	 * Part of the preference key, and only Page_1 attaches the drawer list to the right drawer.
	 */
	protected CurrentPage mCurrentPage = CurrentPage.Page_1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A page that the pager gives back after its screen was recreated keeps its place.
		if(savedInstanceState != null) mCurrentPage = (CurrentPage) savedInstanceState.getSerializable(CURRENT_PAGE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(CURRENT_PAGE, mCurrentPage);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mView = view;
		mAdapter = getAdapter(); mListView = getListView(); mListView.setAdapter(null);
		// Created once per fragment, so checkbox states outlive a recreated view.
		if(mDrawerAdapter == null) mDrawerAdapter = new DrawerRightAdapter(getActivity(), this); 
		mRightDrawerList = (ListView) Use.id(getActivity(), R.id.right_drawer);
		// Signals are prepared before the subclass checks which of them are available.
		prepareSignals();
		checkAvailableSignals();
	}
	protected abstract void checkAvailableSignals();
	protected abstract void fillRightDrawer();
	protected abstract void prepareSignals();
	public abstract void refreshData();
    public abstract void readData();
	
	public void setPage(CurrentPage page) {
		mCurrentPage = page;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		// Reading stops before preferences are saved and the fragment pauses.
		SPPCommuncation.stopRead();
		Log.d(TAG, "onPause: " + this.getClass().getSimpleName() + "_" + mCurrentPage.name());
		savePreferences();
		super.onPause();
	}
	
	protected abstract BaseListAdapter<?> getAdapter();
	protected abstract ListView getListView();
	@Override
	public abstract void onSPPDataReceived(SPPCommuncation.FenlalixSignal signal);

	@Override
	public View getView() { return this.mView;}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		// A drawer position is taken to be the same position in mAdapter; the list is redrawn even
		// when setChecked reports no change.
		int position = mRightDrawerList.getPositionForView(btn);
		if(mDrawerAdapter.setChecked(position, isChecked)) {
			if(isChecked) mAdapter.show(position); else mAdapter.hide(position);
		}
		mAdapter.notifyDataSetChanged();
	}
	public static String checkedValue(int value, double factor, double offset, String unit, String resolution) {
		// Decimal places come from the resolution's power of ten: "0.01" gives 2 and the pattern
		// "0.00", "1" gives "0", and "10" also gives one place.
		int _digits = (int) Math.abs(Math.round(Math.log10(Float.parseFloat(resolution))));
		String _format = _digits > 0 ? "0." : "0"; for(int i = 0; i < _digits; i++) { _format += "0"; }
		DecimalFormat df = new DecimalFormat(_format);
		// Raw NO_SIGNAL_INT (0xffff) means no value and yields an empty string. Otherwise raw 250
		// with factor 0.5 and offset -50 gives 75 plus the unit.
		return SPPCommuncation.FenlalixSignal.NO_SIGNAL_INT == value ? "":  df.format(value * factor + offset) + " " + unit; 
	}
	private boolean mFirstRun = true;
    public CheckBoxAdapter getDrawerRightAdapter() {
    	return mDrawerAdapter;
    }
	protected void setFirstRun(boolean firstrun) {
		mFirstRun = firstrun;
		if(!mFirstRun ) {
			// The drawer is filled before preferences are loaded, so the stored positions exist
			// when they are unchecked.
			fillRightDrawer(); loadPreferences();
            if(mCurrentPage == CurrentPage.Page_1) mRightDrawerList.setAdapter(mDrawerAdapter);
		}
	}
	protected boolean isFirstRun() { return this.mFirstRun; }
	protected void showProgress(String message) {
		MainActivity_New _main = (MainActivity_New) getActivity();
		_main.showProgress(message);
	}
	protected void hideProgress() {
		MainActivity_New _main = (MainActivity_New) getActivity();
		// The activity may already be gone when this is called, so null is tolerated here but not
		// in showProgress.
		if(_main != null) _main.hideProgress();
	}
	protected void loadPreferences() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		Set<String> signals = new TreeSet<String>();
		// Each stored entry is a position string that gets unchecked in the drawer and hidden in
		// the list; a non-numeric entry makes parseInt throw NumberFormatException.
		signals = sp.getStringSet(getSignalsPrefName(), signals);
		if(!signals.isEmpty()) {
			for( String s : signals) {
				int position = Integer.parseInt(s);
				getDrawerRightAdapter().setChecked(position, false); mAdapter.hide(position);
			}
		}
	}
	protected String getSignalsPrefName() {
		return this.getClass().getSimpleName() + "_" + mCurrentPage.name() + SIGNALS_UNCHECKED;
	}
	protected void savePreferences() {
		// Nothing is saved before the drawer adapter exists.
		if(getDrawerRightAdapter() != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			SharedPreferences.Editor editor = sp.edit();
			editor.putStringSet(getSignalsPrefName(), getDrawerRightAdapter().getUncheckedItems());
			editor.commit();
		}
	}
}
