/*
 * Shows static car data in a list, split into three pages of signals. prepareSignals builds one
 * list of signal objects per page, once, in static maps shared by all instances.
 * checkAvailableSignals requests every signal of the current page, and onSPPDataReceived counts
 * replies until the page is complete. It then keeps the available signals and has readData request
 * only those. Each later complete batch becomes list entities shown through a lazily made adapter,
 * and onPause empties all three maps so they are rebuilt next time.
 */
package com.fenlalix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.adapters.BaseListAdapter;
import com.fenlalix.adapters.CarDataAdapter;
import com.fenlalix.entities.CarDataEntity;
import com.fenlalix.utils.SPPCommuncation.FenlalixSignal;
import com.fenlalix.utils.SPPCommuncation.FenlalixStaticSignal;

import java.util.ArrayList;
import java.util.HashMap;

import static com.fenlalix.utils.SPPCommuncation.readstatic;

public class CarDataChildFragment extends TextChildFragment {
    /**
     * Signal titles from resources, indexed by signal id minus 0x65; they are filled in onCreate,
     * which must run before fillSignals.
     */
    private static String[] mTitles;

    private static HashMap<CurrentPage, ArrayList<FenlalixStaticSignal>> mSignals = new HashMap<CurrentPage, ArrayList<FenlalixStaticSignal>>();
    private static HashMap<CurrentPage, ArrayList<FenlalixStaticSignal>> mAvailableSignals = new HashMap<CurrentPage, ArrayList<FenlalixStaticSignal>>();
    private static HashMap<CurrentPage, ArrayList<CarDataEntity>> mEntities = new HashMap<CurrentPage, ArrayList<CarDataEntity>>();

    public CarDataChildFragment() {
    }

    /**
     * Ids requested on page 1; once 0x65 is subtracted, each must lie within the title array.
     */
    private int[] mSignalsPage1 = new int[]{
            0x65,
            0x66,
            0x67,
            0x69,
            0x6a,
            0x6b,
            0x6c,
            0x6d,
            0x6e,
            0x7d,
            0x7e,
            0x7f,
            0x80
    };

    private int[] mSignalsPage2 = new int[]{
            0x68,
            0x6f,
            0x70,
            0x71,
            0x72,
            0x73,
            0x74,
            0x75
    };

    private int[] mSignalsPage3 = new int[]{
            0x76,
            0x77,
            0x78,
            0x79,
            0x7a,
            0x7b,
            0x7c
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitles = getResources().getStringArray(R.array.static_signals_names);
        // The progress stays up until the first complete batch of availability replies arrives.
        showProgress(Use.string(getActivity(), R.string.msg_checking_avalible_signals));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the layout is not attached here.
        return inflater.inflate(R.layout.frg_car_data, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSPPDataReceived(FenlalixSignal signal) {
        // Replies are only counted, not matched to signals; a batch is complete when the count
        // equals the size of the list that was requested.
        mReceivedCount++;

        if (isFirstRun()) {
            // First run: once every signal of the page has answered, only those reporting
            // availability are kept, and refreshData then requests their values.
            if (mSignals.get(mCurrentPage).size() == mReceivedCount) {
                mAvailableSignals.get(mCurrentPage).clear();
                for (FenlalixStaticSignal cmss : mSignals.get(mCurrentPage)) {
                    if (cmss.isAvailable()) {
                        mAvailableSignals.get(mCurrentPage).add(cmss);
                    }
                }
                hideProgress();
                setFirstRun(false);
                refreshData();
                mReceivedCount = 0;
            }
        } else if (mAvailableSignals.get(mCurrentPage).size() == mReceivedCount) {
            mEntities.get(mCurrentPage).clear();

            for (FenlalixStaticSignal cmss : mAvailableSignals.get(mCurrentPage)) {
                CarDataEntity entity = new CarDataEntity(cmss.getSignalId(), cmss.getTitle(), cmss.getString());
                mEntities.get(mCurrentPage).add(entity);
            }
            ((CarDataAdapter) getAdapter()).setData(mEntities.get(mCurrentPage), false);

            // The adapter is attached only once; after that, setData alone updates the list.
            if (!getAdapter().equals(mListView.getAdapter())) {
                mListView.setAdapter(getAdapter());
            }

            hideProgress();
            mReceivedCount = 0;
        }
    }

    @Override
    protected ListView getListView() {
        return (ListView) Use.id(getView(), R.id.list_cardata);
    }

    @Override
    protected void prepareSignals() {
        // Builds only when the maps are empty, so repeated calls keep the existing lists; once
        // onPause clears them, the next call builds them again.
        if (mSignals.isEmpty()) {

            mSignals.put(CurrentPage.Page_1, new ArrayList<FenlalixStaticSignal>());
            mSignals.put(CurrentPage.Page_2, new ArrayList<FenlalixStaticSignal>());
            mSignals.put(CurrentPage.Page_3, new ArrayList<FenlalixStaticSignal>());

            mAvailableSignals.put(CurrentPage.Page_1, new ArrayList<FenlalixStaticSignal>());
            mAvailableSignals.put(CurrentPage.Page_2, new ArrayList<FenlalixStaticSignal>());
            mAvailableSignals.put(CurrentPage.Page_3, new ArrayList<FenlalixStaticSignal>());

            mEntities.put(CurrentPage.Page_1, new ArrayList<CarDataEntity>());
            mEntities.put(CurrentPage.Page_2, new ArrayList<CarDataEntity>());
            mEntities.put(CurrentPage.Page_3, new ArrayList<CarDataEntity>());

            fillSignals(mSignalsPage1, mSignals.get(
                    CurrentPage.Page_1));
            fillSignals(mSignalsPage2, mSignals.get(
                    CurrentPage.Page_2));
            fillSignals(mSignalsPage3, mSignals.get(
                    CurrentPage.Page_3));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the static maps, which every other instance shares as well.
        mSignals.clear();
        mAvailableSignals.clear();
        mEntities.clear();
    }

    private void fillSignals(int[] signalIds, ArrayList<FenlalixStaticSignal> sList) {
        for (int i = 0; i < signalIds.length; i++) {
            // The title index is the id minus 0x65, e.g. 0x6a gives index 5.
            sList.add(new FenlalixStaticSignal(signalIds[i], mTitles[signalIds[i] - 0x65]));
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
        if (mAvailableSignals.get(mCurrentPage).isEmpty()) {
            return;
        }
        showProgress(Use.string(getActivity(), R.string.msg_loading_data));
        ArrayList<FenlalixStaticSignal> availableSignals = mAvailableSignals.get(mCurrentPage);

        for (int i = 0; i < availableSignals.size(); i++) {
            readstatic(availableSignals.get(i), this);
        }
    }

    @Override
    protected BaseListAdapter<?> getAdapter() {

        // Created on first use and reused afterwards.
        if (null == mAdapter) {
            mAdapter = new CarDataAdapter(getActivity());
        }

        return mAdapter;
    }

    @Override
    protected void checkAvailableSignals() {
        // Marks a first run, so the replies are used to find available signals instead of filling
        // the list.
        setFirstRun(true);

        for (int i = 0; i < mSignals.get(mCurrentPage).size(); i++) {
            readstatic(mSignals.get(mCurrentPage).get(i), this);
        }
    }

    @Override
    protected void fillRightDrawer() {
        // Drawer entries follow the order of the current page's available signals.
        String[] titles = new String[mAvailableSignals.get(mCurrentPage).size()];
        int[] ids = new int[mAvailableSignals.get(mCurrentPage).size()];
        int i = 0;

        for (FenlalixStaticSignal signal : mAvailableSignals.get(mCurrentPage)) {
            titles[i] = signal.getTitle();
            ids[i] = signal.getSignalId();
            i++;
        }
        getDrawerRightAdapter().setData(titles);
    }
}
