package com.fenlalix.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.adapters.BaseListAdapter;
import com.fenlalix.adapters.MeasureDataAdapter;
import com.fenlalix.entities.MeasureEntity;
import com.fenlalix.utils.SPPCommuncation.FenlalixDynamicMultiSignal;
import com.fenlalix.utils.SPPCommuncation.FenlalixDynamicSignal;
import com.fenlalix.utils.SPPCommuncation.FenlalixSignal;

import java.util.ArrayList;

import static com.fenlalix.utils.SPPCommuncation.readdynamic;

/**
 * Current values of one page of dynamic signals. The first read asks every signal of the page at
 * once to learn which are available. Later reads ask only the available ones, again and again
 * while the screen is shown.
 */
public class MeasurementChildFragment extends TextChildFragment {

	/**
	 * Pause between the end of one read of the page and the start of the next, in ms.
	 */
	private static final int REFRESH_INTERVAL = 250;

	/**
	 * Dynamic signal ids of Page_1 (engine), Page_2 (vehicle dynamics) and Page_3 (other), indexed
	 * by the page's ordinal. MinMaxChildFragment uses the same pages. Each id indexes the
	 * dynamic_signals_* arrays as id - 1.
	 */
	static final int[][] PAGE_SIGNALS = new int[][]{
			{1, 3, 4, 5, 6, 7, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32},
			{8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18},
			{2, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44}
	};

	private String[] mOffsets;
	private String[] mFactors;
	private String[] mUnits;
	private String[] mNames;

	/**
	 * Every signal of the page, asked once on the first run.
	 */
	private FenlalixDynamicSignal mPageSignal;
	/**
	 * The signals that answered on the first run; null while none did, and then nothing is read.
	 */
	private FenlalixDynamicSignal mAvailableSignal;

	private final Handler mRefreshHandler = new Handler(Looper.getMainLooper());
	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			readData();
		}
	};

	public MeasurementChildFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mOffsets = getResources().getStringArray(R.array.dynamic_signals_offset);
		mFactors = getResources().getStringArray(R.array.dynamic_signals_factor);
		mUnits = getResources().getStringArray(R.array.dynamic_signals_unit);
		mNames = getResources().getStringArray(R.array.dynamic_signals_names);
		showProgress(Use.string(getActivity(), R.string.msg_checking_avalible_signals));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_measurement, null);
	}

	@Override
	public void onSPPDataReceived(FenlalixSignal signal) {
		// One multi-signal request per read, so every reply is a complete batch.
		FenlalixDynamicSignal reply = (FenlalixDynamicSignal) signal;

		if (isFirstRun()) {
			// First run: only the signals that report a value are kept, and then they are read.
			ArrayList<Integer> available = new ArrayList<Integer>();
			for (int i = 0; i < reply.length(); i++) {
				if (reply.isAvailable(i)) {
					available.add((int) reply.getSignalId(i));
				}
			}
			int[] ids = new int[available.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = available.get(i);
			}
			mAvailableSignal = ids.length == 0 ? null : createSignal(ids);

			hideProgress();
			setFirstRun(false);
			refreshData();
		} else {
			ArrayList<MeasureEntity> entities = new ArrayList<MeasureEntity>();
			for (int i = 0; i < reply.length(); i++) {
				int id = reply.getSignalId(i);
				// The factor text of the signal gives the number of decimal places.
				String value = checkedValue(reply.getValue(i), reply.getFactor(i), reply.getOffset(i),
						reply.getUnit(i), mFactors[id - 1]);
				entities.add(new MeasureEntity(id, reply.getTitle(i), value));
			}
			((MeasureDataAdapter) getAdapter()).setData(entities, false);

			// The adapter is attached to the list only once. Later batches update its data in
			// place, and rows hidden from the drawer stay hidden.
			if (!getAdapter().equals(mListView.getAdapter())) {
				mListView.setAdapter(getAdapter());
			}

			// A reply that arrives after onPause starts no new read.
			if (isResumed()) {
				mRefreshHandler.postDelayed(mRefresh, REFRESH_INTERVAL);
			}
		}
	}

	@Override
	public void onPause() {
		mRefreshHandler.removeCallbacks(mRefresh);
		super.onPause();
	}

	@Override
	protected ListView getListView() {
		return (ListView) Use.id(getView(), R.id.list_measure);
	}

	@Override
	protected BaseListAdapter<?> getAdapter() {
		if (null == mAdapter) {
			mAdapter = new MeasureDataAdapter(getActivity());
		}
		return mAdapter;
	}

	@Override
	protected void prepareSignals() {
		mPageSignal = createSignal(PAGE_SIGNALS[mCurrentPage.ordinal()]);
	}

	/**
	 * One request for all the given ids, with offset, factor, unit and title from the arrays.
	 */
	private FenlalixDynamicSignal createSignal(int[] ids) {
		char[] signals = new char[ids.length];
		double[] offsets = new double[ids.length];
		double[] factors = new double[ids.length];
		String[] units = new String[ids.length];
		String[] titles = new String[ids.length];

		for (int i = 0; i < ids.length; i++) {
			signals[i] = (char) ids[i];
			offsets[i] = Double.parseDouble(mOffsets[ids[i] - 1]);
			factors[i] = Double.parseDouble(mFactors[ids[i] - 1]);
			units[i] = mUnits[ids[i] - 1];
			titles[i] = mNames[ids[i] - 1];
		}
		return new FenlalixDynamicMultiSignal(signals, offsets, factors, units, titles);
	}

	@Override
	protected void checkAvailableSignals() {
		setFirstRun(true);
		readdynamic(mPageSignal, this);
	}

	@Override
	public void refreshData() {
		readData();
	}

	@Override
	public void readData() {
		if (mAvailableSignal != null) {
			readdynamic(mAvailableSignal, this);
		}
	}

	@Override
	protected void fillRightDrawer() {
		// Drawer rows follow the list rows: one per available signal, in the same order.
		int count = mAvailableSignal == null ? 0 : mAvailableSignal.length();
		String[] titles = new String[count];
		for (int i = 0; i < count; i++) {
			titles[i] = mAvailableSignal.getTitle(i);
		}
		getDrawerRightAdapter().setData(titles);
	}
}
