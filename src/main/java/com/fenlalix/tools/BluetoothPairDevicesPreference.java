/*
 * Fills a list preference with the strings returned by SPPCommuncation.getPairedDevices, each
 * serving as both its label and its saved value.
 */
package com.fenlalix.tools;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.fenlalix.utils.SPPCommuncation;

import java.util.Set;

public class BluetoothPairDevicesPreference extends ListPreference
{
    public BluetoothPairDevicesPreference(Context context)
    {
        this(context, null);
    }

    public BluetoothPairDevicesPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The set is read only when the preference is constructed, and its iteration order sets
        // the entry order.
        Set<String> _paireddevices = SPPCommuncation.getPairedDevices();
        String[] known = _paireddevices.toArray(new String[_paireddevices.size()]);
        setEntries(known);
        setEntryValues(known);
    }
}
