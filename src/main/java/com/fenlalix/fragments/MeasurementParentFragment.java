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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.utils.SPPCommuncation;

/**
 * Current data: hosts three MeasurementChildFragment pages (engine, vehicle dynamics, other) in a
 * ViewPager under a tab strip. It points the activity's right drawer at the adapter of the page
 * being shown.
 */
public class MeasurementParentFragment extends BaseFragment {

	private MeasurementChildFragment mEngineFragment;
	private MeasurementChildFragment mVehicleDynamicFragment;
	private MeasurementChildFragment mOtherFragment;
	private ViewPager mViewPager;
	private Fragment[] mFragments;
	private String[] mFragmentTitles;
	private ListView mRightDrawerList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called and the share menu gets inflated.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_measurement_parent, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(SPPCommuncation.isDemoMode ? R.string.title_frg1_current_data_demo : R.string.title_frg1_current_data);
		mRightDrawerList = (ListView) Use.id(getActivity(), R.id.right_drawer);
		// The drawer belongs to the activity, so an adapter set by another screen is dropped here.
		// After this, the first page and onPageSelected set it.
		mRightDrawerList.setAdapter(null);

		final FragmentManager fragmentManager = getChildFragmentManager();
		mEngineFragment = new MeasurementChildFragment();
		mEngineFragment.setPage(TextChildFragment.CurrentPage.Page_1);

		mVehicleDynamicFragment = new MeasurementChildFragment();
		mVehicleDynamicFragment.setPage(TextChildFragment.CurrentPage.Page_2);

		mOtherFragment = new MeasurementChildFragment();
		mOtherFragment.setPage(TextChildFragment.CurrentPage.Page_3);

		// Positions in this array also index mFragmentTitles, so both arrays keep the same order.
		mFragments = new Fragment[]{mEngineFragment, mVehicleDynamicFragment, mOtherFragment};
		mFragmentTitles = new String[]{getString(R.string.title_minmax_motor),
				getString(R.string.title_minmax_vehicle_dynamic), getString(R.string.title_minmax_other)};

		mViewPager = (ViewPager) Use.id(view, R.id.v_fragments);
		mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
		mViewPager.setPageMarginDrawable(R.drawable.page_margin);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				//set right drawer menu
				mRightDrawerList.setAdapter(((TextChildFragment) mFragments[position]).getDrawerRightAdapter());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Uses the child fragment manager because the pages are nested inside this fragment.
		mViewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
			@Override
			public int getCount() {
				return mFragments.length;
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// After the view is recreated the child manager gives back the pages it kept.
				return mFragments[position] = (Fragment) super.instantiateItem(container, position);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return mFragmentTitles[position];
			}
		});

		mViewPager.setCurrentItem(0);
		// All three pages stay alive, so every page keeps its values up to date while swiping.
		mViewPager.setOffscreenPageLimit(3);

		//set tab indicator color according to theme and tab text size
		((PagerTabStrip) Use.id(view, R.id.v_fragment_tabs))
				.setTabIndicatorColor(getForegroundColor(getActivity()));
		((PagerTabStrip) Use.id(view, R.id.v_fragment_tabs))
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, Use.dp2pixel(getActivity(), R.dimen.list_text_size));

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_share, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
}
