/*
 * Fills a list preference with the strings from SPPCommuncation.getAllDevices, using each string
 * as both the shown entry and the stored value.
 */
package com.fenlalix.tools;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.fenlalix.utils.SPPCommuncation;

import java.util.Set;

public class BluetoothAllDevicesPreference extends ListPreference
{
	public BluetoothAllDevicesPreference(Context context)
	{
		this(context, null);
	}

	public BluetoothAllDevicesPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The set is read only once, when the preference is constructed, so the list is a
		// snapshot.
		Set<String> _newdevices = SPPCommuncation.getAllDevices();
		String[] known = _newdevices.toArray(new String[_newdevices.size()]);
		setEntries(known);
		setEntryValues(known);
	}
}
