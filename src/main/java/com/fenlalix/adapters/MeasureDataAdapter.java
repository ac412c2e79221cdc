/*
 * Binds MeasureEntity rows from BaseListAdapter into item_list_measure, setting the title and
 * value text. A view is inflated only when there is none to recycle.
 */
package com.fenlalix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.entities.MeasureEntity;

public class MeasureDataAdapter extends BaseListAdapter<MeasureEntity> {

	private LayoutInflater mLayoutInflater;

	public MeasureDataAdapter(Context context) {
		super(context);
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, MeasureEntity item, View convertView,
			ViewGroup parent) {

		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.item_list_measure,
					null);
		}

		TextView _title = Use.id(convertView, R.id.measure_title);
		TextView _value = Use.getholded(convertView, R.id.measure_value);

		// A null item, which comes past the end of the data or when the data is empty, leaves the
		// row's text unchanged.
		if (null != item) {
			_title.setText(item.getTitle());
			_value.setText(item.getValue());
		}

		return convertView;
	}



}
