/*
 * Builds the app settings screen from the preferences XML and reacts when some of those settings
 * change. onResume registers the fragment as change listener on five preferences and onPause
 * removes it, so changes only take effect while the screen is in front. Each change is written or
 * translated into default shared preferences: the device name becomes an address, the language is
 * stored and applied, and the theme is passed to the activity. Then the Bluetooth enabled flag is
 * refreshed and the hosting activity is notified. The static keys, language values and theme
 * styles name entries in that same store.
 */
package com.fenlalix.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalix.R;
import com.fenlalix.activities.CoreApplication;
import com.fenlalix.activities.MainActivity_New;
import com.fenlalix.utils.SPPCommuncation;

import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AppPreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle saved) {

        super.onCreate(saved);

        addPreferencesFromResource(R.xml.preferences);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // In the demo version the hardware entry is disabled; "preferences_hardware" must exist in
        // the XML, since findPreference returns null otherwise and the call would throw.
        boolean _isdemo = ((CoreApplication) ((CoreApplication) getActivity().getApplication())).isDemoVersion();

        findPreference("preferences_hardware").setEnabled(!_isdemo);

        return view;

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        Log.i("PREF", preference.getKey());

        // The hosting activity must be MainActivity_New, and the theme value arrives as a string
        // holding an integer; parseInt throws on anything else.
        if (KEY_THEME.equals(preference.getKey())) {
            ((MainActivity_New) getActivity()).applyTheme(Integer.parseInt((String) newValue));
        }

        // The user only picks a name; the matching address is looked up from it and stored under
        // its own key for other readers.
        if (KEY_DEVICE_NAME.equals(preference.getKey())) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
            SharedPreferences.Editor _editor = sp.edit();
            _editor.putString(KEY_DEVICE_ADDR, SPPCommuncation.getDeviceAddressByName((String) newValue));
            _editor.commit();
        }
        // The value is committed here before the framework stores it after this method returns
        // true, so applyLanguage and any reader see it at once.
        if (KEY_LANGUAGE.equals(preference.getKey())) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
            SharedPreferences.Editor _editor = sp.edit();
            _editor.putString(KEY_LANGUAGE, (String) newValue);
            _editor.commit();
            applyLanguage(this.getActivity().getBaseContext(), newValue);

        }


        // Runs for every listened key, including discoverable and Bluetooth, which have no branch
        // of their own: the flag is false when there is no adapter, and otherwise mirrors whether
        // it is on.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
        SharedPreferences.Editor _editor = sp.edit();
        _editor.putBoolean(KEY_BT_ENABLED, SPPCommuncation.getBTAdapter() != null && SPPCommuncation.getBTAdapter().isEnabled());
        _editor.commit();
        ((MainActivity_New) getActivity()).notifyPreferencesChanged();
        // Returning true lets the framework store the new value.
        return true;
    }

    /**
     * Maps the two language names to a locale and pushes it into both the JVM default and the
     * context's resource configuration. Any other value, such as null or "French", keeps the
     * current default locale, which is then applied again.
     */
    public static void applyLanguage(Context context, Object value) {

        Locale _locale = Locale.getDefault();

        if (TextUtils.equals(VALUE_LNG_DE, (String) value)) {
            _locale = Locale.GERMAN;
        }

        if (TextUtils.equals(VALUE_LNG_EN, (String) value)) {
            _locale = Locale.ENGLISH;
        }

        Resources _res = context.getResources();
        Locale.setDefault(_locale);
        Configuration _config = _res.getConfiguration();
        _config.locale = _locale;
        _res.updateConfiguration(_config, _res.getDisplayMetrics());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_preferences, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_reset: {
                Log.i("PREF", "User select reset of all settings.");
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public static class AppPreferences extends PreferenceFragment {

        @Override
        public void onCreate(Bundle saved) {
            super.onCreate(saved);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every key here must exist in the preferences XML, or findPreference returns null and
        // this line throws.
        findPreference(KEY_DISCOVERABLE).setOnPreferenceChangeListener(this);
        findPreference(KEY_BLUETOOTH).setOnPreferenceChangeListener(this);
        findPreference(KEY_DEVICE_NAME).setOnPreferenceChangeListener(this);
        findPreference(KEY_LANGUAGE).setOnPreferenceChangeListener(this);
        findPreference(KEY_THEME).setOnPreferenceChangeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        findPreference(KEY_DISCOVERABLE).setOnPreferenceChangeListener(null);
        findPreference(KEY_BLUETOOTH).setOnPreferenceChangeListener(null);
        findPreference(KEY_DEVICE_NAME).setOnPreferenceChangeListener(null);
        findPreference(KEY_LANGUAGE).setOnPreferenceChangeListener(null);
        findPreference(KEY_THEME).setOnPreferenceChangeListener(null);
    }

    public static final int[] THEMES = new int[]{
            R.style.AppThemeDark,
            R.style.AppThemeDark_Gray,
            R.style.AppThemeDark_Blue,
            R.style.AppThemeDark_Green,
            R.style.AppThemeDark_Red,
            R.style.AppThemeDark_Orange,
            R.style.AppThemeDark_Pink
    };

    // Strings Values
    public static final String VALUE_LNG_DE = "Deutsch";
    public static final String VALUE_LNG_EN = "English";


    // Preference keys
    public static final String KEY_BLUETOOTH = "preferences_bluetooth";
    public static final String KEY_DISCOVERABLE = "preferences_discoverable";
    public static final String KEY_DEVICE_NAME = "preferences_device_name";
    public static final String KEY_DEVICE_ADDR = "preferences_device_addr";
    public static final String KEY_LANGUAGE = "preferences_language";
    public static final String KEY_THEME = "preferences_theme";

    public static final String KEY_BT_ENABLED = "preferences_bluetooth_enabled";

    /**
     * Opens the system Bluetooth settings screen.
     */
    public void startBluetooth() {
        final Intent intentBluetooth = new Intent();
        intentBluetooth.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intentBluetooth);
    }
}
