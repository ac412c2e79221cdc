/*
 * Checkbox drawer list that starts with no row checked, because setData reads the overridden
 * getDefaultState, and lets at most four rows be checked at once.
 */
package com.fenlalix.adapters;

import android.content.Context;
import android.widget.CompoundButton;

public class OsciloscopeDrawerRightAdapter extends CheckBoxAdapter {

	private static final int CHECKED_LIMIT = 4;

	public OsciloscopeDrawerRightAdapter(Context context,
			CompoundButton.OnCheckedChangeListener listener) {
		super(context, listener);
	}

	@Override
	public int getCheckedLimit() {
		return CHECKED_LIMIT;
	}

	@Override
	public boolean getDefaultState() {

		return false;
	}
}
