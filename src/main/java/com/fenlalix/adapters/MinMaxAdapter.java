/*
 * Binds MinMaxEntity rows into item_list_minmax, showing a title with its minimum and maximum
 * values. The click listener given to the constructor is put on each row's title.
 */
package com.fenlalix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.entities.MinMaxEntity;

public class MinMaxAdapter extends BaseListAdapter<MinMaxEntity> {

	private LayoutInflater mLayoutInflater;
	private View.OnClickListener mItemClick;

	public MinMaxAdapter(Context context, View.OnClickListener itemclick) {
		super(context);
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemClick = itemclick;
	}

	@Override
	public View getView(int position, MinMaxEntity item, View convertView,
			ViewGroup parent) {

		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.item_list_minmax,
					null);
		}

		TextView _title = Use.id(convertView, R.id.minmax_title);
		// The listener is set on every bind, and the same listener serves every row, so it gets
		// only the clicked title view to tell the rows apart.
		_title.setOnClickListener(mItemClick);
		TextView _minValue = Use.getholded(convertView, R.id.minmax_min_value);
		TextView _maxValue = Use.getholded(convertView, R.id.minmax_max_value);

		// A null item leaves the title and both values unchanged.
		if (null != item) {
			_title.setText(item.getTitle());
			_minValue.setText(item.getMinValue());
			_maxValue.setText(item.getMaxValue());
		}

		return convertView;
	}

}
