/*
 * Supplies drawer menu rows, each an icon and a title, and can leave one active row out of the
 * list. Icons come from a Drawable array or from resource ids, depending on which setData overload
 * was used.
 */
package com.fenlalix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldario.utils.Use;
import com.fenlalix.R;

public class DrawerLeftAdapter extends BaseAdapter {

	private int[] mIconIds;
	private String[] mTitles;
	private Context mContext;
	private Drawable[] mIcons;
	/**
	 * -1 means no row is left out.
	 */
	private int mActiveId = -1;
	private LayoutInflater mLayoutInflater;

	public DrawerLeftAdapter(Context context) {
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	public void setData(String[] titles, Drawable[] drawables) {
		mTitles = titles;
		mIcons = drawables;
		notifyDataSetChanged();
	}
	
	public void setData(String[] titles, int[] drawableIds) {
		mTitles = titles;
		mIconIds = drawableIds;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With an active row, one fewer row is shown; for example, four titles with active 1 give
		// three rows.
		return mTitles.length - (mActiveId == -1 ? 0 : 1);
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the active row move up one, so with active 1, row 1 shows title 2.
		// getItemId shifts the same way, and getView indexes the icons with it.
		if (mActiveId != -1 && mActiveId <= position) {
			position++;
		}
		return position < mTitles.length ? mTitles[position] : null;
	}

	@Override
	public long getItemId(int position) {
		if (mActiveId != -1 && mActiveId <= position) {
			position++;
		}
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        try {
            v = mLayoutInflater.inflate(R.layout.item_left_drawer_list, null, false);
        } catch (Exception e) {
            return v;
        }

		// Neither setData overload clears the other's array, so Drawable icons, once set, are used
		// ahead of resource ids.
		if (mIcons != null) {
			((ImageView) Use.id(v, R.id.left_drawer_icon)).setImageDrawable(mIcons[(int) getItemId(position)]);
		} else {
			((ImageView) Use.id(v, R.id.left_drawer_icon)).setImageDrawable(mContext.getResources().getDrawable(mIconIds[(int) getItemId(position)]));
		}
		
		((TextView) Use.id(v, R.id.left_drawer_title)).setText(getItem(
				position).toString());

		return v;
	}

	public void setActive(int position) {
		mActiveId = position;
		notifyDataSetChanged();
	}
}
