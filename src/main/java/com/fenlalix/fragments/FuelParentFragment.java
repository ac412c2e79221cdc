/*
 * Hosts the fuel consumption and CO2 charts as two swipeable pages under a tab strip. Every time
 * the view is created it builds fresh child fragments and pairs them with titles by index in two
 * parallel arrays. Both arrays go to a FragmentPagerAdapter on the child fragment manager. It also
 * sets the action bar title for demo or live mode and clears the right drawer list's adapter.
 */
package com.fenlalix.fragments;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.utils.SPPCommuncation;

public class FuelParentFragment extends BaseFragment {


    private ViewPager mViewPager;
    String[] mFragmentTitles;
    Fragment[] mFragments;
    private FuelConsumptionChildFragment mConsumptionFragment;
    private CO2ChildFragment mCo2Fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frg_fuel_parent,  null);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast requires the host activity to be an ActionBarActivity, and
        // SPPCommuncation.isDemoMode picks which title is shown.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(SPPCommuncation.isDemoMode ? R.string.title_frg8_consumption_demo : R.string.title_frg8_consumption);
        ((ListView) Use.id(getActivity(), R.id.right_drawer)).setAdapter(null);

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        FragmentManager manager = getChildFragmentManager();

        mConsumptionFragment = new FuelConsumptionChildFragment();
        mCo2Fragment = new CO2ChildFragment();

        // These two arrays set the page order, so they must have the same length and matching
        // order: getCount reads mFragments and getPageTitle indexes mFragmentTitles.
        mFragments = new Fragment[]{
                mConsumptionFragment,
                mCo2Fragment,
        };
        mFragmentTitles = new String[] {
            getString(R.string.title_fuel_consumption),
                getString(R.string.title_fuel_co2),
        };
        mViewPager = (ViewPager) Use.id(getActivity(), R.id.v_fragments);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        mViewPager.setPageMarginDrawable(R.drawable.page_margin);
        // All three callbacks are empty, so changing pages triggers nothing here.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

            }

            @Override
            public void onPageScrollStateChanged(final int state) {


            }
        });

        // getItem hands back the prebuilt instances. FragmentPagerAdapter asks for one only when
        // the child manager holds no fragment for that position.
        mViewPager.setAdapter(new FragmentPagerAdapter(manager) {
            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mFragmentTitles[position];
            };

            // Delegates to the default, so each page fills the pager's width.
            @Override
            public float getPageWidth(final int position) {
                return super.getPageWidth(position);
            }
        });

        mViewPager.setCurrentItem(0);
        // A limit of 2 covers both pages, so neither one is destroyed while swiping.
        mViewPager.setOffscreenPageLimit(2);
        ((PagerTabStrip) Use.id(view, R.id.v_fragment_tabs)).setTabIndicatorColor(getForegroundColor(getActivity()));
        ((PagerTabStrip) Use.id(view, R.id.v_fragment_tabs)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Use.dp2pixel(getActivity(), R.dimen.list_text_size));

        // The superclass runs only after the pager and tab strip are set up.
        super.onViewCreated(view, savedInstanceState);
    }
}
