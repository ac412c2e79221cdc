/*
 * Checkbox drawer list whose rows all start checked and whose check limit equals the row count, so
 * every row can be checked.
 */
package com.fenlalix.adapters;

import android.content.Context;
import android.widget.CompoundButton;

public class DrawerRightAdapter extends CheckBoxAdapter {

	public DrawerRightAdapter(Context context,
			CompoundButton.OnCheckedChangeListener listener) {
		super(context, listener);
        setDefaultState(true);
	}

	@Override
	public int getCheckedLimit() {
		return getCount();
	}
}
