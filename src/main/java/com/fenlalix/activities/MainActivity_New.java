/*
 * Main screen of the app: it applies the saved theme and language before the activity is built,
 * fills a left navigation drawer, and swaps content fragments in and out around a main menu
 * fragment. On each resume it reads the saved Bluetooth device name and address. Unless the app is
 * the demo version, it then makes sure Bluetooth is on and starts a worker thread that tries to
 * connect. Discovery results come back through onSPPDiscoveryFinished, and problems lead to
 * dialogs that offer demo mode or a retry. Progress is shown through a static handler and a static
 * dialog, so the worker thread can show and hide it too.
 */
package com.fenlalix.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.soldario.utils.Screenshot;
import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.adapters.DrawerLeftAdapter;
import com.fenlalix.fragments.AboutFragment;
import com.fenlalix.fragments.AccelerationFragment;
import com.fenlalix.fragments.AppPreferencesFragment;
import com.fenlalix.fragments.BaseFragment;
import com.fenlalix.fragments.BrakingDistanceFragment;
import com.fenlalix.fragments.CarDataParentFragment;
import com.fenlalix.fragments.FuelParentFragment;
import com.fenlalix.fragments.GForceMeasureFragment;
import com.fenlalix.fragments.MainMenuFragment;
import com.fenlalix.fragments.MeasurementParentFragment;
import com.fenlalix.fragments.MinMaxParentFragment;
import com.fenlalix.fragments.OscilloscopeFragment;
import com.fenlalix.fragments.PerformanceCurveFragment;
import com.fenlalix.utils.SPPCommuncation;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;

public class MainActivity_New extends ActionBarActivity implements SPPCommuncation.SPPDiscoveryFinishedListener {
	private static final String TAG = "MAIN_ACTIVITY";
	/**
	 * Shared with the rest of the app and kept upper-cased by loadPreferences; it is empty until
	 * the first load.
	 */
	public static String 		DEVICE_NAME = "";
	public static String 		DEVICE_ADDR = "";
	public static final String DEVICE_NAME_DEFAULT = "fenlalix";
	
	/**
	 * Theme id the activity was built with; onResume compares it with the stored preference to
	 * decide whether to recreate.
	 */
	public static int 		THEME_ID = 0;
	public static int 		THEME_ID_DEFAULT = 1;
	public static String  	LANGUAGE = AppPreferencesFragment.VALUE_LNG_EN;
	public static String  	DEMO_MODE = "";
	
	/**
	 * Bundle key under which onSaveInstanceState keeps the demo-mode flag so that onCreate can
	 * restore it.
	 */
	protected static final String DEMO_MODE_KEY = "is_demo_mode";
	
	/**
	 * Case keys for showAlertDialog; the device list is shown by dialogListDevices instead.
	 */
	private static final int DLG_BT_OFF = 1;
	private static final int DLG_NO_DEVICES = 2;
	private static final int DLG_LIST_DEVICES = 3;
	
	/**
	 * Static, so the value survives a recreate; checkConnection reads it to decide whether demo
	 * mode may be kept.
	 */
	private static boolean mDeviceChanged = true;
	
	private ActionBar 				mActionBar;
	private Fragment 				mMainMenuFragment;
	private ListView 				mLeftDrawerList;
	private DrawerLayout 			mDrawerLayout;
	private DrawerLeftAdapter 		mDrawerLeftAdapter;
	/**
	 * Held as Object because it can be a support fragment or the framework AppPreferencesFragment.
	 */
	private Object 					mCurrentFragment;
	private SharedPreferences 		sp;
	
	/* Handler to UI */
	private static final Handler mUIHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Receives SHOW_PROGRESS and HIDE_PROGRESS from showProgress and hideProgress and is the only
	 * code that shows or dismisses the progress dialog from those messages.
	 */
	@SuppressLint({"ShowToast","HandlerLeak"}) 
	static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case SHOW_PROGRESS:
					mProgressDialog.setMessage((String)msg.obj);
					mProgressDialog.show();
					break;
				case HIDE_PROGRESS:
					Log.d(TAG, "Hiding progress");
					mProgressDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};
		
	/**
	 * Drawer icons, indexed in parallel with the titles read from left_navigation_array in
	 * setupLeftDrawer.
	 */
	private int [] mNavigationIcons = new int[]{
											R.drawable.ic_dleft_current_data_new,
											R.drawable.ic_dleft_min_max_data_new,
											R.drawable.ic_dleft_osciloscope_new,
											R.drawable.ic_dleft_acceleration_new,
											R.drawable.ic_dleft_braking_distance_new,
											R.drawable.ic_dleft_performance_new,
											R.drawable.ic_dleft_gforce_new,
											R.drawable.ic_dleft_fuel_co2_new,
											R.drawable.ic_dleft_car_data_new};
	
	private String[] 		mNavigationTitles;
	
	/**
	 * Set by notifyPreferencesChanged and read in onBackPressed, which recreates the activity once
	 * when it is set.
	 */
	private boolean mPrefsChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		/* Преференсы */
        sp 			 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		Log.d(TAG, "OnCreate()");
		
		/* Load Settings */
		try {
			// A stored value that is not a number falls back to the default theme id.
			THEME_ID = Integer.parseInt(sp.getString("preferences_theme", String.valueOf(THEME_ID_DEFAULT)));
		} catch(NumberFormatException e){
			THEME_ID = THEME_ID_DEFAULT;
		}
		// Theme and locale are applied before super.onCreate and before any view is inflated, so
		// the new views pick them up.
		applyTheme(THEME_ID);
		
		LANGUAGE = sp.getString("preferences_language", AppPreferencesFragment.VALUE_LNG_EN);
		AppPreferencesFragment.applyLanguage(getBaseContext(), LANGUAGE);
		
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		View view = getLayoutInflater().inflate(R.layout.activity_main_new, null);
		
		mActionBar = getSupportActionBar();
		if(mActionBar!=null){
			getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.ic_ab_logo_new));
		}
		
		setContentView(view);
		
		/* init fragments */
		mMainMenuFragment = new MainMenuFragment();
		
		/* get busy fragment */
	    Object fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
	    
	    // The preferences screen lives in the framework fragment manager, so both managers are
	    // checked to find a fragment restored after recreation.
	    if (fragment == null) {
				fragment = getFragmentManager().findFragmentById(R.id.fragment_placeholder);
	    }
	    	    
	    // The main menu is added only when no content fragment was restored; otherwise the
	    // restored fragment stays current.
	    if(fragment == null){
	    	FragmentTransaction _ft = getSupportFragmentManager().beginTransaction();
			_ft.replace(R.id.mainmenu_placeholder,  mMainMenuFragment);
			_ft.commit();
	    }
	    
	    mCurrentFragment = (fragment == null) 
	    								? mMainMenuFragment 
	    								: fragment;
	    
		mDrawerLayout = Use.id(view, R.id.drawer_layout);
		
		// Created before any progress message can arrive, because the handler uses this dialog
		// directly.
		mProgressDialog = new ProgressDialog(this);
		setupLeftDrawer(view);
		
		/* check bluetooth state */
	    if (savedInstanceState != null) {		    	
	    	// Demo mode picked earlier is restored first, and prepareRW then points the reader and
	    	// writer parts at the new UI handler.
	    	if (savedInstanceState.getBoolean(DEMO_MODE_KEY, false)) {
		    	workInDemoMode(true);
		    }
	    	SPPCommuncation.isBluetoothEnabled(this);
	    	/* reCreate all UI message. */
	    	SPPCommuncation.prepareRW(mUIHandler);
	    }
	    else{
	    	SPPCommuncation.isBluetoothEnabled(this);
	    }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	  /* keep demo mode state across activity recreation */
	  outState.putBoolean(DEMO_MODE_KEY, SPPCommuncation.isDemoMode);
	  super.onSaveInstanceState(outState);
	}
	
	/**
	 * Left Drawer Initialization
	 */
	protected void setupLeftDrawer(View view) {
		// Theme foreground colour used as the background fill behind every drawer icon.
		int focusColor = BaseFragment.getForegroundColor(this);
		
		mDrawerLeftAdapter = new DrawerLeftAdapter(this);
		
		mNavigationTitles  = getResources().getStringArray(R.array.left_navigation_array);
		Drawable [] _icons = new Drawable[mNavigationIcons.length];
		
		for (int i = 0 ; i < mNavigationIcons.length ; i++) {
			// Each icon becomes a two-layer drawable: a filled rectangle in the focus colour with
			// the bitmap drawn on top.
			ShapeDrawable   _fill = new ShapeDrawable(new RectShape());
			_fill.getPaint().setColor(focusColor);
			_fill.getPaint().setStyle(Paint.Style.FILL);
			
			BitmapDrawable _bitmap =  new BitmapDrawable(getBaseContext().getResources(), 
								   BitmapFactory.decodeResource(getBaseContext().getResources(),
								   mNavigationIcons[i]));
			
			final Drawable _layers[]  = {_fill, _bitmap};
			_icons[i] = new LayerDrawable(_layers);
		}
		
		mDrawerLeftAdapter.setData(mNavigationTitles, _icons);
		
		mLeftDrawerList = Use.id(view, R.id.left_drawer);
		
		mLeftDrawerList.setAdapter(mDrawerLeftAdapter);
		mLeftDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}
	
	/**
	 * Apply Theme by ID
	 */
	public void applyTheme(Integer themeId){
		// Entry i of the theme values array selects AppPreferencesFragment.THEMES[i]. For example,
		// with values {"1","2"} and themeId 2, THEMES[1] is applied. If no entry matches, the
		// theme is left as it is, and a non-numeric entry throws NumberFormatException.
		final String [] _themesStr = getResources().getStringArray(R.array.list_themes_values);
		
		// Check current ID
		for (int i = 0; i < _themesStr.length; i++){
			if (Integer.parseInt(_themesStr[i]) == themeId) setTheme(AppPreferencesFragment.THEMES[i]);
		}
	}
	
	@Override
	protected void onResume(){
		// Stays at the default when the stored theme value is not a number, as in onCreate.
		int theme = THEME_ID_DEFAULT;
		
		Log.d(TAG, "OnResume()");
		
		try {
			theme = Integer.parseInt(sp.getString("preferences_theme", String.valueOf(THEME_ID_DEFAULT)));
		} catch(NumberFormatException ignored) {
		}
		
		// Recreate Activity
		boolean _recreate = (THEME_ID != theme);		
		// A theme change rebuilds the activity, so the connection and title work below is skipped
		// and runs again in the new instance.
		if (_recreate) recreate();
		
		super.onResume();
		
		if(!_recreate){
			// A progress still on screen keeps its dialog, so that hideProgress dismisses it.
			if (!mProgressDialog.isShowing()) mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);

			// Load preferences
			loadPreferences();
			checkConnection();
			
			// Title becomes "app name - demo mode" while demo mode is on; onBackPressed builds the
			// same title.
			String s = SPPCommuncation.isDemoMode 
					   	? (Use.string(this, R.string.app_name) + " - " + Use.string(this, R.string.demo_mode))
					   	: Use.string(this, R.string.app_name);
			getSupportActionBar().setTitle(s);
		}
	}
	
	/**
	 * Loading preferences from app preferences
	 */
	private void loadPreferences(){		
		/* get Defalt Bluetooth Device */
		String _devicename = sp.getString("preferences_device_name", DEVICE_NAME_DEFAULT);
		
		// Reads the stored name and address, upper-cases both with the default locale, and flags a
		// change before overwriting the static values. For example, with a stored name "obd" and
		// DEVICE_NAME already "OBD" and the same address, mDeviceChanged ends up false. On the
		// first load, when DEVICE_NAME is still empty, any non-empty stored name sets it true.
		Log.d("DEVICE", "DEVICE_NAME Deafault - " + DEVICE_NAME_DEFAULT);
        Log.d("DEVICE", "DEVICE_NAME Preferences - " + _devicename);
        
        // mDeviceChanged ends up true when the name or the address differs from the values
        // already held.
        mDeviceChanged = !TextUtils.equals(DEVICE_NAME, _devicename.toUpperCase(Locale.getDefault()));
        
        DEVICE_NAME = _devicename.toUpperCase(Locale.getDefault());
        
        /* get Defalt Bluetooth Device MAC */
        String _deviceaddr = sp.getString("preferences_device_addr", "");

        mDeviceChanged |=  !TextUtils.equals(DEVICE_ADDR, _deviceaddr.toUpperCase(Locale.getDefault()));
        
        DEVICE_ADDR = _deviceaddr.toUpperCase(Locale.getDefault());
                
        Log.d("DEVICE", "DEVICE_ADDR Preferences - " + _deviceaddr.toUpperCase(Locale.getDefault()));
	}
	
	/* 
	 * recreate Activity for compatibility with android OS 
	 */
	@Override
	public void recreate(){
		// Before Honeycomb the platform recreate is not available, so the same intent is restarted
		// with transitions turned off to imitate it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.recreate();
		} else {
			Intent intent = getIntent();
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			overridePendingTransition(0, 0);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "OnDestroy()");
		// Ends the Bluetooth work and clears demo mode when the activity goes away.
		SPPCommuncation.finishWork(this);
		workInDemoMode(false);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			/* Bluetooth enabling request */
			case SPPCommuncation.REQUEST_ENABLE_BT:
				// When Bluetooth is turned on, discovery starts with a progress message and its
				// result arrives in onSPPDiscoveryFinished. When it is refused, demo mode is set
				// and the Bluetooth-off dialog is shown.
				if (resultCode == RESULT_OK) {
					Toast.makeText(getBaseContext(), R.string.bluetooth_enable, Toast.LENGTH_SHORT).show();
					Log.d(TAG, "BLUETOOTH ENABLED - RESULT_OK");
					showProgress(Use.string(this, R.string.msg_search_devices));
					SPPCommuncation.refreshDevicesList(this);
				}  else {
					workInDemoMode(true);
					showAlertDialog(DLG_BT_OFF);
				}
			break;
		}
	}
	
	/*
	 * Choose Main Menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean retVal = true;
		
		switch (item.getItemId()) {
			case R.id.abm_action_share:
                startShareIntent();
				// Returns false after starting the share chooser; settings and about return true.
				retVal = false;
			break;			
			case R.id.abm_action_settings:
				executePreferencesActivity();
			break;			
			case R.id.abm_action_about:
				// Index 9 in transactionFragment opens AboutFragment.
				transactionFragment(9);
			break;			
			default:
				retVal = super.onOptionsItemSelected(item);
			break;
		}
		
		return retVal;
	}
	
	@Override
	public void onSPPDiscoveryFinished(String action) {
		Log.d(TAG, "onSPPDiscoveryFinished - " + action);
		
		// Three outcomes: the saved name is among the found devices, so its address is taken and a
		// connection started; other devices were found, so the user picks one; or nothing was
		// found, which shows the no-devices dialog. The progress is hidden first in every case.
		Set<String> foundDevices = SPPCommuncation.getAllDevices();
		
		hideProgress();
		if(foundDevices.size() > 0){
			if(foundDevices.contains(DEVICE_NAME)){
				String _deviceaddr = SPPCommuncation.getDeviceAddressByName(DEVICE_NAME);
				
				if(!TextUtils.equals(DEVICE_ADDR, _deviceaddr))
					DEVICE_ADDR = _deviceaddr;
				
				runTryConnect();
			}
			else{
				dialogListDevices(foundDevices);
			}
		}
		else{
			showAlertDialog(DLG_NO_DEVICES);
		}
	}
	
	/* 
	 * Execute Preferences Activity
	 */
	private void executePreferencesActivity(){		
		// The main menu is removed from the support manager while the preferences screen goes into
		// the framework manager. getCurrentFragment then returns null, which is how onBackPressed
		// recognises this screen.
		getSupportFragmentManager().beginTransaction().remove(mMainMenuFragment).commit();
		
		mCurrentFragment = new AppPreferencesFragment();
		
		android.app.FragmentTransaction _ft = getFragmentManager() .beginTransaction();
		
		_ft.setCustomAnimations(R.anim.fade_in_new, R.anim.fade_out_new);
		_ft.replace(R.id.fragment_placeholder, (android.app.Fragment) mCurrentFragment);
		
		_ft.commit();
	}
	
	/**
	 * Try to connect to device
	 */
	private void tryConnectDevice(){
		// Runs on the worker thread started by runTryConnect, and does nothing while a discovery
		// is in progress.
		if (SPPCommuncation.isRefreshing()){
			Log.d(TAG, "Is refereshing.");
		}
		else{			
			// First attempt: the saved MAC address, when there is one. A successful connect stores
			// the name and address.
			boolean _found = !TextUtils.isEmpty(DEVICE_ADDR);
			
			if(_found){
				Log.d(TAG, "Try connect by MAC first");
				showProgress(Use.string(this, R.string.msg_try_connect));
				_found = SPPCommuncation.tryConnectByMac(DEVICE_ADDR);
				Log.d(TAG, "Try connect result: " + _found);
				hideProgress();
				
				if(_found){
					SharedPreferences.Editor editor = sp.edit();
			    	editor.putString("preferences_device_name", DEVICE_NAME);
			    	editor.putString("preferences_device_addr", DEVICE_ADDR);
			    	editor.commit();
				}
			}
			
			if(!_found){
				// Second attempt. With no known devices it starts discovery and leaves the rest to
				// onSPPDiscoveryFinished. Otherwise it looks the name up among paired devices,
				// then among all devices, and connects to the address that lookup supplies.
				if (SPPCommuncation.getAllDevices().isEmpty()){
					showProgress(Use.string(this, R.string.msg_search_devices));
					SPPCommuncation.refreshDevicesList(this);
					Log.d(TAG, "onResume - refereshing devices list");
				}
				else{
					_found = SPPCommuncation.findInPaired(DEVICE_NAME);
					
					if(!_found) _found = SPPCommuncation.findInAll(DEVICE_NAME);
					
					if(_found){
						showProgress(Use.string(this, R.string.msg_try_connect));
						DEVICE_ADDR = SPPCommuncation.getDeviceAddress();
						
						Log.d(TAG, "Try connect by MAC second");
						_found = SPPCommuncation.tryConnectByMac(DEVICE_ADDR);
						
						Log.d(TAG, "Try connect result: " + _found);
						hideProgress();
						
						if(_found){
							SharedPreferences.Editor editor = sp.edit();
					    	editor.putString("preferences_device_name", DEVICE_NAME);
					    	editor.putString("preferences_device_addr", DEVICE_ADDR);
					    	editor.commit();
						}
					}
					else{
						// This runs on the connect thread; a dialog is built on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								showAlertDialog(DLG_NO_DEVICES);
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Check connection
	 */
	private void checkConnection(){
		// The demo version always runs in demo mode and never touches Bluetooth.
		if (((CoreApplication)getApplication()).isDemoVersion()){
			SPPCommuncation.setIsDemoMode(true);
		}
		else{
				/* Если девайс сменился, а подключаемся мы в демо режиме, то надо заново переподклчаться. */
			if (!mDeviceChanged &&
				SPPCommuncation.isDemoMode){
				return;
			}
			
			// With Bluetooth off it asks to turn it on. With Bluetooth on, it connects only when
			// the device is not already connected.
			if (!SPPCommuncation.isBluetoothEnabled(this)){
				SPPCommuncation.enableBT(this);
				Log.d(TAG, "checkConnection - enabling Bluetooth.");
			}
			else{
				if(!SPPCommuncation.isConnected(DEVICE_NAME)){
					Log.d(TAG, "checkConnection - runTryConnect.");
					runTryConnect();
				}
			}
		}
	}
	
	/**
	 * Starting thread by try connect to device
	 */
	private void runTryConnect(){		
		// Connecting can block, so it runs on a new thread. Each call starts another thread, and
		// only the isRefreshing check in tryConnectDevice guards against overlap.
		Runnable run = new Runnable() {
			public void run() {	
				tryConnectDevice();
			}
		};
		Thread thread = new Thread(run);
		thread.start();
	}
	
	private static ProgressDialog mProgressDialog;
	/**
	 * Message codes understood by mHandler.
	 */
	private static final int SHOW_PROGRESS = 3;
	private static final int HIDE_PROGRESS = 4;
			
	/*
	 * alarm dialogs by case
	 */
	private void showAlertDialog(int dialog){
		// Both dialogs offer demo mode as the positive button. Retry turns Bluetooth on again for
		// DLG_BT_OFF and repeats discovery for DLG_NO_DEVICES. Other keys show nothing.
		switch(dialog){
			/* Bluetooth was Disabled */
			case DLG_BT_OFF:
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title_attention))
				.setMessage(getString(R.string.dialog_bluetooth_off))
				.setPositiveButton(getString(R.string.dialog_btn_demomode),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							workInDemoMode(true);
						}
					})
				.setNegativeButton(getString(R.string.dialog_btn_retry),  
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							workInDemoMode(false);
							SPPCommuncation.enableBT(MainActivity_New.this);
						}
					})
				.show();
			break;
			/* Devices not founded */
			case DLG_NO_DEVICES:
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title_attention))
				.setMessage(getString(R.string.dialog_msg_not_found))
				.setPositiveButton(getString(R.string.dialog_btn_demomode),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							workInDemoMode(true);
						}
					})
				.setNegativeButton(getString(R.string.dialog_btn_retry),  
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showProgress(Use.string(getApplicationContext(), R.string.msg_search_devices));
							SPPCommuncation.refreshDevicesList(MainActivity_New.this);
						}
					})
				.show();
			break;
		}
	}
			
	/**
	 * Dialog list devices
	 */
	private void dialogListDevices(Set<String> devices){
		// Items keep the iteration order of the set. Choosing one sets the name, looks up its
		// address and connects on a worker thread; Exit closes the activity.
		final String[] items = devices.toArray(new String[devices.size()]);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getString(R.string.dialog_msg_select_device));
	    
	    builder.setSingleChoiceItems(items, -1, 
	    	new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	Log.d(TAG, "device selected - " + items[which]);
	            	DEVICE_NAME = items[which];
	            	DEVICE_ADDR = SPPCommuncation.getDeviceAddressByName(DEVICE_NAME);
	            	runTryConnect();
	            	dialog.dismiss();
	        }
	    });
	    builder.setPositiveButton(getString(R.string.dialog_btn_demomode), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
            	workInDemoMode(true);
            	dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_btn_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
            	finish();
            }
        });
        builder.show();
	}
	
	/**
	 * UI progress message
	 */
	public void showProgress(String message) {
	    // Message must be non-null: its length is read before posting. The length travels as arg1,
	    // but the handler only uses obj.
	    mHandler.obtainMessage(SHOW_PROGRESS, message.length(), -1, message).sendToTarget();
	}

	/**
	 * hide UI progress message
	 */
	public void hideProgress() {
	    mHandler.sendEmptyMessage(HIDE_PROGRESS);
	}
	
	/**
	 * Setup work in demo mode
	 */
	private void workInDemoMode(boolean demo){
		// Demo mode lives in SPPCommuncation; this only forwards the flag.
		SPPCommuncation.setIsDemoMode(demo);
	}
	
	/**
	 * Transaction Fragment
	 */
	public void transactionFragment(int id) {
		Log.d(TAG, "transactionFragment()");
		
		FragmentTransaction ft =  getSupportFragmentManager().beginTransaction();
		
		boolean lock = false;
		
		/* inform all Reader / Writer cells about new message receiver */
		SPPCommuncation.prepareRW(mUIHandler);
	    
	    // Ids 3 to 7 lock the right drawer closed, while the others unlock it. An id with no case
	    // keeps the previous fragment, which is then put back into the placeholder.
	    switch (id) {
	    	case 0:
				mCurrentFragment = new MeasurementParentFragment();
	    	break;
	    	case 1:
				mCurrentFragment = new MinMaxParentFragment();
	    	break;
	    	case 2:	
				mCurrentFragment = new OscilloscopeFragment();
	    	break;
	    	case 3:	
				lock = true;	
				mCurrentFragment = new AccelerationFragment();
	    	break;
	    	case 4:
				lock = true;
				mCurrentFragment = new BrakingDistanceFragment();
	    	break;
	    	case 5:
				lock = true;	
				mCurrentFragment = new PerformanceCurveFragment();
	    	break;
			case 6:			
				lock = true;
				mCurrentFragment = new GForceMeasureFragment();
			break;
			case 7:
				lock = true;
				mCurrentFragment = new FuelParentFragment();
			break;
			case 8:
				mCurrentFragment = new CarDataParentFragment();
			break;
			case 9:
				mCurrentFragment = new AboutFragment();
			break;
	    }
	    
	    /* set animation */
	    ft.setCustomAnimations(	R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
	    
	    // The main menu and the content use different placeholders, so the menu is removed
	    // explicitly when content opens.
	    ft.remove(mMainMenuFragment);
	    ft.replace(R.id.fragment_placeholder, getCurrentFragment());
	    
	    /* fragment is use Right Drawer menu ? */
	    lockRightDrawer(lock);
	    
	    /* new fragment unlocks Left Drawer menu */
	    lockLeftDrawer(false);
	    ft.commit();
	}
	
	/**
	 * Toggle Right Drawer Enabled
	 */
	public void lockRightDrawer(boolean lock){
		// Closed and locked when lock is true, unlocked otherwise.
		int state = lock ?
				DrawerLayout.LOCK_MODE_LOCKED_CLOSED 
				:
				DrawerLayout.LOCK_MODE_UNLOCKED;		
		mDrawerLayout.setDrawerLockMode(state, Gravity.RIGHT);
	}
	
	/**
	 * Toggle Left Drawer Enabled
	 */
	public void lockLeftDrawer(boolean lock){
		int state = lock ? 
				DrawerLayout.LOCK_MODE_LOCKED_CLOSED
						 :
				DrawerLayout.LOCK_MODE_UNLOCKED;
		mDrawerLayout.setDrawerLockMode(state, Gravity.LEFT);
	}
	
	/**
	 * Listener to Left Drawer Item selected
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener{
		
		@SuppressWarnings("rawtypes")
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);
		}
	}
	
	/**
	 * Click item Left Drawer Menu
	 */
	public void selectItem(int position) {
		// The adapter maps the list position to a screen id, which is also used to index the
		// titles. The title is skipped when the id is -1.
		int pos = (int) mDrawerLeftAdapter.getItemId(position);
		transactionFragment(pos);
		
		mDrawerLeftAdapter.setActive(pos);
	    
	    if(pos != -1)
	    	setTitle(mNavigationTitles[pos]);

	    mDrawerLayout.closeDrawer(mLeftDrawerList);
	}
	
	/**
	 * Get current fragment
	 */
	public Fragment getCurrentFragment(){	
		// Null for the preferences screen, because it is a framework fragment and not a support
		// fragment.
		return (mCurrentFragment instanceof AppPreferencesFragment) 
				? null
				: ((Fragment) mCurrentFragment);
	}
	
	@Override
	public void onBackPressed() {		
		FragmentTransaction _ft = getSupportFragmentManager().beginTransaction();
		
		
		if (getCurrentFragment() != null){			
			// Back from the main menu detaches the drawer adapter and falls through to the default
			// back handling.
			if(mCurrentFragment instanceof MainMenuFragment){
				mLeftDrawerList.setAdapter(null);
				mDrawerLeftAdapter = null;
				super.onBackPressed();
				return;
			}
			else{
				_ft.remove(getCurrentFragment());
			}
		}
		else{
			// Only the preferences screen gets here, and it is removed through the framework
			// manager.
			getFragmentManager().beginTransaction().remove(
					((android.app.Fragment) mCurrentFragment)).commit();
		}
		
		_ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		// Every other screen returns to the main menu with no drawer item active and both drawers
		// locked closed.
		_ft.replace(R.id.mainmenu_placeholder, mMainMenuFragment);
		mCurrentFragment = mMainMenuFragment;
		mDrawerLeftAdapter.setActive(-1);
		
		_ft.commit();
		
		String s = SPPCommuncation.isDemoMode 
			   	? (Use.string(this, R.string.app_name) + " - " + Use.string(this, R.string.demo_mode))
			   	: Use.string(this, R.string.app_name);
			getSupportActionBar().setTitle(s);
		
		lockLeftDrawer(true);		
		lockRightDrawer(true);
		
		// Changed preferences take effect through a single recreate, and the flag is then cleared.
		if(getPreferencesChanged()){
			recreate();
			mPrefsChanged = false;
		}
	}
	
	private boolean getPreferencesChanged(){
		return mPrefsChanged;
	}
		
	/**
	 * Start Share Activity
	 */
	private void startShareIntent(){
		Intent _intent = new Intent();		
		_intent.setAction(Intent.ACTION_SEND);
		
		try {
			// The watermark is drawn in the theme foreground colour in the bottom-right corner.
			// The screenshot is saved as PNG at quality 100 with the given file prefix.
			Screenshot.Watermark _watermark = new Screenshot.Watermark();
			_watermark.setText(Use.string(this, R.string.app_watermark));
			_watermark.setAntiAlias(true);
			_watermark.setFakeBoldText(true);
			_watermark.setColor(getForegroundColor());
			_watermark.setPosition(Screenshot.Watermark.WatermarkPosition.RightBottom);
			_watermark.setTextSize(Use.dp2pixel(this, Use.dp2pixel(this, R.dimen.ab_title_text_size)));
			
			_intent.putExtra(
				Intent.EXTRA_STREAM,
				Screenshot.saveFullScreenshot(this, Bitmap.CompressFormat.PNG,  100, "fenlalix_", _watermark));
			
		} catch (IOException e) {
			// A failed save only prints the stack trace.
			e.printStackTrace();
		}	
		
		// No chooser is started when the screenshot could not be saved: the intent then has no
		// image in EXTRA_STREAM.
		_intent.setType("image/png");
		if (_intent.getParcelableExtra(Intent.EXTRA_STREAM) != null)
			startActivity(Intent.createChooser(_intent, "Share via"));		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);
	    // Every configuration change this activity handles itself leads to a full recreate.
	    recreate();
	}
	
	public void notifyPreferencesChanged(){
		// Called from outside the activity; onBackPressed reads it to recreate once.
		mPrefsChanged = true;
	}
	
    /*
     * Get colorForeground by current Theme 
     */
    protected int getForegroundColor(){
		TypedValue value = new TypedValue();
		int color = Color.WHITE;
		
		// Falls back to white when colorForeground does not resolve to a plain colour value, for
		// example when it points to a colour state list.
		getTheme().resolveAttribute(android.R.attr.colorForeground, value, true);
		
		if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
		    color = value.data;
		}
		
		return color;
    }
}
