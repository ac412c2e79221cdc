package com.fenlalix.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.adapters.BaseListAdapter;
import com.fenlalix.adapters.MinMaxAdapter;
import com.fenlalix.entities.MinMaxEntity;
import com.fenlalix.utils.SPPCommuncation;
import com.fenlalix.utils.SPPCommuncation.FenlalixMinMaxSignal;
import com.fenlalix.utils.SPPCommuncation.FenlalixSignal;

import java.util.ArrayList;

import static com.fenlalix.utils.SPPCommuncation.readminmax;

/**
 * Stored minimum and maximum of one page of dynamic signals (same pages as the current data). The
 * first read asks every signal of the page to learn which are available; later reads ask only
 * those. A tap on a row title offers to reset that signal.
 */
public class MinMaxChildFragment extends TextChildFragment {

	private String[] mOffsets;
	private String[] mFactors;
	private String[] mUnits;
	private String[] mNames;

	private ArrayList<FenlalixMinMaxSignal> mSignals = new ArrayList<FenlalixMinMaxSignal>();
	private ArrayList<FenlalixMinMaxSignal> mAvailableSignals = new ArrayList<FenlalixMinMaxSignal>();

	public MinMaxChildFragment() {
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
		return inflater.inflate(R.layout.frg_minmax_storage, null);
	}

	@Override
	public void onSPPDataReceived(FenlalixSignal signal) {
		// The reply to a reset carries no values; the reset also asked for a reload.
		if (((FenlalixMinMaxSignal) signal).isReset()) {
			return;
		}
		// One reply per request sent. A batch counts as complete when the reply count equals the
		// number of requests for the page.
		mReceivedCount++;

		if (isFirstRun()) {
			// First run: after every signal on the page has replied, only those reporting
			// available are kept, and then they are read.
			if (mSignals.size() == mReceivedCount) {
				mAvailableSignals.clear();
				for (FenlalixMinMaxSignal mms : mSignals) {
					if (mms.isAvailable()) {
						mAvailableSignals.add(mms);
					}
				}
				mReceivedCount = 0;
				hideProgress();
				setFirstRun(false);
				refreshData();
			}
		} else if (mAvailableSignals.size() == mReceivedCount) {
			ArrayList<MinMaxEntity> entities = new ArrayList<MinMaxEntity>();

			for (FenlalixMinMaxSignal mms : mAvailableSignals) {
				// The factor text of the signal gives the number of decimal places.
				String resolution = mFactors[mms.getSignalId() - 1];
				entities.add(new MinMaxEntity(mms.getSignalId(), mms.getTitle(),
						checkedValue(mms.getMin(), mms.getFactor(), mms.getOffset(), mms.getUnit(), resolution),
						checkedValue(mms.getMax(), mms.getFactor(), mms.getOffset(), mms.getUnit(), resolution)));
			}
			((MinMaxAdapter) getAdapter()).setData(entities, false);

			// The adapter is attached to the list only once. Later batches update its data in
			// place.
			if (!getAdapter().equals(mListView.getAdapter())) {
				mListView.setAdapter(getAdapter());
			}

			hideProgress();
			mReceivedCount = 0;
		}
	}

	@Override
	protected ListView getListView() {
		return (ListView) Use.id(getView(), R.id.list_minmax);
	}

	@Override
	protected BaseListAdapter<?> getAdapter() {
		if (null == mAdapter) {
			// The adapter passes the tapped title view; its row gives the signal.
			mAdapter = new MinMaxAdapter(getActivity(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MinMaxEntity entity = (MinMaxEntity) mAdapter.getItem(mListView.getPositionForView(v));
					askReset(entity);
				}
			});
		}
		return mAdapter;
	}

	/**
	 * In demo mode no reset is sent and a toast explains why, as for the parent's reset all.
	 */
	private void askReset(final MinMaxEntity entity) {
		if (!SPPCommuncation.isDemoMode) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.reset_signal)
					.setMessage(entity.getTitle())
					.setCancelable(true)
					.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The reset is queued before the reload, so the reload shows the
							// values after the reset.
							readminmax(new FenlalixMinMaxSignal((char) entity.getId()), MinMaxChildFragment.this);
							refreshData();
						}
					})
					.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.create()
					.show();
		} else {
			Toast.makeText(getActivity(), Use.string(getActivity(), R.string.toast_reset_in_demo), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void prepareSignals() {
		mSignals.clear();
		for (int id : MeasurementChildFragment.PAGE_SIGNALS[mCurrentPage.ordinal()]) {
			mSignals.add(new FenlalixMinMaxSignal((char) id, Double.parseDouble(mOffsets[id - 1]),
					Double.parseDouble(mFactors[id - 1]), mUnits[id - 1], mNames[id - 1]));
		}
	}

	@Override
	protected void checkAvailableSignals() {
		setFirstRun(true);

		for (FenlalixMinMaxSignal mms : mSignals) {
			readminmax(mms, this);
		}
	}

	@Override
	public void refreshData() {
		readData();
	}

	@Override
	public void readData() {
		// With no available signal nothing is asked, so no progress is shown that no reply would
		// close.
		if (mAvailableSignals.isEmpty()) {
			return;
		}
		showProgress(Use.string(getActivity(), R.string.msg_loading_data));
		for (FenlalixMinMaxSignal mms : mAvailableSignals) {
			readminmax(mms, this);
		}
	}

	@Override
	protected void fillRightDrawer() {
		String[] titles = new String[mAvailableSignals.size()];
		int i = 0;

		for (FenlalixMinMaxSignal mms : mAvailableSignals) {
			titles[i++] = mms.getTitle();
		}
		getDrawerRightAdapter().setData(titles);
	}
}
