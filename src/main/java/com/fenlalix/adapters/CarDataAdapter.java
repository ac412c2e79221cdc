/*
 * Binds CarDataEntity rows from BaseListAdapter into the item_list_cardata layout, setting the
 * title and value on a recycled row or on a newly inflated one.
 */
package com.fenlalix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldario.utils.Use;
import com.fenlalix.R;
import com.fenlalix.entities.CarDataEntity;

public class CarDataAdapter extends BaseListAdapter<CarDataEntity> {

	private LayoutInflater mLayoutInflater;

	public CarDataAdapter(Context context) {
		super(context);
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, CarDataEntity item, View convertView,
			ViewGroup parent) {

		// A view is inflated only when the list has none to recycle.
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.item_list_cardata,
					null);
		}

		TextView _title = Use.id(convertView, R.id.cardata_title);
		TextView _value = Use.getholded(convertView, R.id.cardata_value);

		// A null item, which comes past the end of the data or when the data is empty, leaves the
		// row's text unchanged.
		if (null != item) {
			_title.setText(item.getTitle());
			_value.setText(item.getValue());
		}

		return convertView;
	}

}
