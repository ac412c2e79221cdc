/*
 * Lists titles as checkbox rows and keeps the positions of checked rows in mCheckedItems. setData
 * resets the checks from getDefaultState, and setChecked changes one check while getCheckedLimit
 * caps how many can be on. The checked and unchecked sets report positions as strings.
 */
package com.fenlalix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.soldario.utils.Use;
import com.fenlalix.R;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public abstract class CheckBoxAdapter extends BaseAdapter {

	private final CompoundButton.OnCheckedChangeListener mListener;
	private String[] mTitles;
	private LayoutInflater mLayoutInflater;
	private ArrayList<Integer> mCheckedItems = new ArrayList<Integer>();
	private boolean mDefaultState = true;

	public CheckBoxAdapter(final Context context,
			final CompoundButton.OnCheckedChangeListener listener) {
		mLayoutInflater = (LayoutInflater) Use.service(context,
				Context.LAYOUT_INFLATER_SERVICE);
		mListener = listener;
	}

	public void setData(final String[] titles) {
		mTitles = titles;
		mCheckedItems.clear();
		// getDefaultState may be overridden, and setDefaultState takes effect only at the next
		// setData.
		if (getDefaultState()) {
			for (int i = 0; i < titles.length; i++)
				mCheckedItems.add(i);
		}
		notifyDataSetChanged();
	}

	public boolean getDefaultState() {
		return mDefaultState;
	}

	public void setDefaultState(boolean checked) {
		mDefaultState = checked;
	}

	@Override
	public int getCount() {
		return mTitles == null ? 0 : mTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return mTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Set<String> getCheckedItems() {
		// TreeSet orders the strings by text, so positions 2 and 10 come out as "10", "2".
		final TreeSet<String> checked = new TreeSet<String>();
		for (final int position : mCheckedItems) {
			checked.add(Integer.toString(position));
		}

		return checked;
	}

	public Set<String> getUncheckedItems() {
		final TreeSet<String> unchecked = new TreeSet<String>();

		if (null != mTitles) {
			for (int position = 0; position < mTitles.length; position++) {
				if (!mCheckedItems.contains(position)) {
					unchecked.add(Integer.toString(position));
				}
			}
		}
		return unchecked;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// fill empty view with layout.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.item_right_drawer_list, null, false);
		}

		// setup checkbox to reflect model states.
        final CheckBox cb = Use.getholded(convertView, R.id.right_drawer_checkbox);
		// The listener is detached while the recycled box is set, so the state change made here
		// does not reach mListener as a user change.
		cb.setOnCheckedChangeListener(null);
		cb.setChecked(mCheckedItems.contains(position));
		cb.setText(mTitles[position]);
		cb.setOnCheckedChangeListener(mListener);
		
		return convertView;
	}

	// -- API ------------------------------------------------------------------
	public boolean setChecked(int index, boolean checked) {
		boolean result = false;

		if (!checked) {
			// The cast makes this remove(Object), so it drops one matching position rather than
			// the entry at that list index.
			result = mCheckedItems.remove((Integer) index);
		} else {
			// A check is added only while fewer positions than the limit are stored, and false is
			// returned once the limit is reached. An index that is already stored is added again
			// and takes another slot.
			if (getCheckedLimit() > mCheckedItems.size()) {
				result = mCheckedItems.add(index);
			}
		}
		notifyDataSetChanged();
		return result;
	}

	public abstract int getCheckedLimit();
}
