/*
 * Shows min/max values on three MinMaxChildFragment pages in a ViewPager, and offers a menu action
 * that sends a min/max request with code 0 and then refreshes every page. readData refreshes only
 * the visible page. Selecting a page switches the right drawer list to that page's adapter.
 * SPPCommuncation reading is stopped when the fragment pauses.
 */
package com.fenlalix.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.utils.SPPCommuncation;

public class MinMaxParentFragment extends BaseFragment implements SPPCommuncation.SPPDataListener {


    private ViewPager mViewPager;
    private ListView mRightDrawerList;
    String[] mFragmentTitles;
    /**
     * Page fragments in tab order. instantiateItem overwrites each entry with the instance the
     * child manager returns, so calls through this array reach the fragments the pager shows.
     */
    private Fragment[] mFragments;

    private MinMaxChildFragment mMinMaxMotorFragment;
    private MinMaxChildFragment mMinMaxVDFragment;
    private MinMaxChildFragment mMinMaxOtherFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // onViewCreated has not run yet at this point, so the child fields are null and readData
        // does nothing.
        refreshData();
    }

    public void refreshData() {
        readData();
    }

    public void readData() {
        // Runs only after onViewCreated has set all three children. It then refreshes just the
        // current page and casts that entry to MinMaxChildFragment.
        if(mMinMaxMotorFragment != null && mMinMaxVDFragment != null && mMinMaxOtherFragment != null) {
            ((MinMaxChildFragment) mFragments[mViewPager.getCurrentItem()]).refreshData();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_minmax, menu);
        // add share menu
        inflater.inflate(R.menu.menu_share, menu);

        // The reset item is made visible and enabled regardless of what the menu resource
        // declares.
        MenuItem resetItem = menu.findItem(R.id.abm_action_reset_all);
        resetItem.setVisible(true);
        resetItem.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case R.id.abm_action_reset_all: {
                // In demo mode no dialog appears; instead a long toast shows the
                // toast_reset_in_demo string.
                if (!SPPCommuncation.isDemoMode) {
                    AlertDialog.Builder alertDialogBuilder =
                            new AlertDialog.Builder(getActivity());

                    // set title
                    alertDialogBuilder.setTitle(R.string.reset_signal);

                    // set dialog message
                    alertDialogBuilder
                            .setMessage(Use.string(getActivity(), R.string.reset_all_signal))
                            .setCancelable(true)
                            .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                // Only the positive button resets. The negative button and the
                                // back key just dismiss the dialog, since it is cancelable.
                                public void onClick(DialogInterface dialog, int id) {
                                    resetAll();
                                }
                            })
                            .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                } else {
                    Toast.makeText(getActivity(), Use.string(getActivity(), R.string.toast_reset_in_demo), Toast.LENGTH_LONG).show();

                }
            }

                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Sends a FenlalixMinMaxSignal built with code 0 to readminmax, with this fragment as
     * listener, and its onSPPDataReceived ignores the reply. Every page is then told to re-read,
     * so mFragments must already be filled in onViewCreated.
     */
    protected void resetAll() {
        SPPCommuncation.readminmax(new SPPCommuncation.FenlalixMinMaxSignal((char) 0), this);

        for(Fragment frag: mFragments) {
            ((MinMaxChildFragment) frag).refreshData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frg_minmax_storage_parent, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(SPPCommuncation.isDemoMode ? R.string.title_frg2_minmax_demo : R.string.title_frg2_minmax);

        // Kept in a field so onPageSelected can swap the drawer's adapter.
        mRightDrawerList = (ListView) Use.id(getActivity(), R.id.right_drawer);

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        FragmentManager manager = getChildFragmentManager();

        // Each child gets its own CurrentPage value before it is handed to the pager.
        mMinMaxMotorFragment = new MinMaxChildFragment();
        mMinMaxMotorFragment.setPage(TextChildFragment.CurrentPage.Page_1);

        mMinMaxVDFragment = new MinMaxChildFragment();
        mMinMaxVDFragment.setPage(TextChildFragment.CurrentPage.Page_2);

        mMinMaxOtherFragment = new MinMaxChildFragment();
        mMinMaxOtherFragment.setPage(TextChildFragment.CurrentPage.Page_3);

        mFragments = new Fragment[]{
                mMinMaxMotorFragment,
                mMinMaxVDFragment,
                mMinMaxOtherFragment,
        };

        mFragmentTitles = new String[] {
                getString(R.string.title_minmax_motor),
                getString(R.string.title_minmax_vehicle_dynamic),
                getString(R.string.title_minmax_other),
        };

        // Looked up in the fragment's own view, not in the activity.
        mViewPager = (ViewPager) Use.id(view, R.id.v_fragments);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        mViewPager.setPageMarginDrawable(R.drawable.page_margin);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            // The selected page supplies the right drawer's adapter, and its entry is cast to
            // TextChildFragment.
            @Override
            public void onPageSelected(final int position) {
                mRightDrawerList.setAdapter(((TextChildFragment) mFragments[position]).getDrawerRightAdapter());

            }

            @Override
            public void onPageScrollStateChanged(final int state) {


            }
        });

        mViewPager.setAdapter(new FragmentPagerAdapter(manager) {
            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public Fragment getItem(int i) {
                return mFragments[i];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                // After the view is recreated the child manager gives back the pages it kept.
                return mFragments[i] = (Fragment) super.instantiateItem(container, i);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mFragmentTitles[position];
            }

            @Override
            public float getPageWidth(final int position) {
                return super.getPageWidth(position);
            }
        });

        mViewPager.setCurrentItem(0);
        // A limit of 3 covers all three pages, so none is destroyed while swiping.
        mViewPager.setOffscreenPageLimit(3);
        ((PagerTabStrip) Use.id(view, R.id.v_fragment_tabs)).setTabIndicatorColor(getForegroundColor(getActivity()));
        ((PagerTabStrip) Use.id(view, R.id.v_fragment_tabs)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Use.dp2pixel(getActivity(), R.dimen.list_text_size));

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Replies to the request sent by resetAll arrive here and are ignored.
     */
    @Override
    public void onSPPDataReceived(final SPPCommuncation.FenlalixSignal pSignal) {

    }

    @Override
    public void onPause() {
        // Stops SPPCommuncation reading before the superclass pause runs.
        SPPCommuncation.stopRead();
        super.onPause();
    }
}
