package com.fenlalix.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows are the items minus the hidden ones, plus one trailing row while _hasMore is set. That row
 * shows loading while _error is empty, and error otherwise.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected static final int ITEM_TYPE = 0;
	protected static final int LOADING_TYPE = 1;
	protected static final int ERROR_TYPE = 2;
	protected static final int BASE_TYPES_COUNT = 3;
	
	protected final List<T> _items = new ArrayList<T>();
	protected boolean _hasMore = true;
	protected String _error;

	protected LayoutInflater _layoutInflater;
	protected Context _context;
	protected AdapterListener _listener;
	private List<Integer> mHidden = new ArrayList<Integer>();

	public interface AdapterListener {
		void onNeedLoadMore(BaseListAdapter<?> adapter, int position);
	}

	public BaseListAdapter(Context context) {
		_context = context;
		_layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setListener(AdapterListener listener) {
		this._listener = listener;
	}

	public AdapterListener getListener() {
		return _listener;
	}

	/**
	 * Replaces items collection; OTHERWISE {@link #appendData(List, boolean)}
	 * 
	 * @param data
	 *            - new items collection.
	 * @param loadMore
	 *            - set TRUE to show "loading" row.
	 */
	public void setData(List<T> data, boolean loadMore) {
		_items.clear();
		appendData(data, loadMore);
	}

	public void appendData(List<T> data, boolean loadMore) {
		// Any error is cleared, so the trailing row goes back to loading or disappears.
		_items.addAll(data);
		_hasMore = loadMore;
		_error = null;
		notifyDataSetChanged();
	}

	public void setError(String error) {
		_error = error;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, 5 items with 1 hidden and _hasMore set give 5 rows.
		return _items.size() - mHidden.size() + (_hasMore ? 1 : 0);
	}

	@Override
	public T getItem(int position) {
		// Shifts a visible position past each hidden index at or below it, in ascending order.
		// With mHidden [1], position 1 returns _items.get(2). Past the items it returns null.
		for (Integer hiddenIndex : mHidden) {
			if (hiddenIndex <= position){
				position++;
			}
		}
		return position < _items.size() ? _items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return BASE_TYPES_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return position < _items.size() - mHidden.size() ? ITEM_TYPE : TextUtils
				.isEmpty(_error) ? LOADING_TYPE : ERROR_TYPE;
	}

	public boolean isErrorItem(int position) {
		return getItemViewType(position) == ERROR_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no items every row gets a null item, so subclasses must accept null.
		return (_items.size() == 0) ? getView(position, null, convertView,
				parent) : getView(position, getItem(position), convertView,
				parent);
	}

	public abstract View getView(int position, T item, View convertView,
			ViewGroup parent);

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == ITEM_TYPE;
	}
	
	/**
	 * Does not notify. Hiding the same position twice stores it twice and lowers the count by 2.
	 * The hidden positions are kept sorted for getItem.
	 */
	public void hide(int position) {
		mHidden.add(position);
		Collections.sort(mHidden);
	}
	
	public void show(int position) {
		if (mHidden.contains(position)) {
			// Removes only one occurrence, found by value.
			mHidden.remove(mHidden.indexOf(Integer.valueOf(position)));
		}
	}
}
