package com.fenlalix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.activities.MainActivity_New;
import com.fenlalix.adapters.DrawerLeftAdapter;

/**
 * Home screen: lists the nine screens in drawer order and holds the Settings and About menu. It
 * reads no signals: on first start it is created before the activity's onResume switches demo mode
 * on.
 */
public class MainMenuFragment extends BaseFragment {

	/**
	 * Same order as left_navigation_array and the drawer icons of MainActivity_New, so row i opens
	 * screen i.
	 */
	private static final int[] sIcons = new int[]{
			R.drawable.ic_dleft_current_data_new,
			R.drawable.ic_dleft_min_max_data_new,
			R.drawable.ic_dleft_osciloscope_new,
			R.drawable.ic_dleft_acceleration_new,
			R.drawable.ic_dleft_braking_distance_new,
			R.drawable.ic_dleft_performance_new,
			R.drawable.ic_dleft_gforce_new,
			R.drawable.ic_dleft_fuel_co2_new,
			R.drawable.ic_dleft_car_data_new};

	private ListView mMenuList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called and Settings/About get inflated.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_main_menu, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final MainActivity_New main = (MainActivity_New) getActivity();

		// No entry is active here, so the adapter shows all nine rows.
		DrawerLeftAdapter adapter = new DrawerLeftAdapter(main);
		adapter.setData(getResources().getStringArray(R.array.left_navigation_array), sIcons);

		mMenuList = (ListView) Use.id(view, R.id.list_main_menu);
		mMenuList.setAdapter(adapter);
		mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// While the main menu shows, the drawer has no active entry, so position i is
				// screen i; selectItem also sets the title and the drawer highlight.
				main.selectItem(position);
			}
		});

		// Both drawers stay closed on the main menu, as after onBackPressed; opening a screen
		// unlocks them again.
		main.lockLeftDrawer(true);
		main.lockRightDrawer(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// MainActivity_New.onOptionsItemSelected handles both items.
		inflater.inflate(R.menu.menu_main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
}
