package com.soldario.aiCharts.Base;

import java.util.AbstractList;
import java.util.ArrayList;

/**
 * List of chart items. Every change (add, insert, set, remove, clear, addAll, iterator remove) is reported to the
 * change listener, so the owner can attach and detach the items.
 */
public class ChartCollection<T> extends AbstractList<T> {
	/** listener of the collection changes. */
	public interface IChangeListener<T> {
		/** %added and/or %removed item at %index; null where nothing was added or removed. */
		void onChanged(T added, T removed, int index);
	}

	/** items of the collection. */
	private final ArrayList<T> m_items = new ArrayList<>();
	/** change listener or null. */
	private final IChangeListener<T> m_listener;

	/** ctor without listener. */
	public ChartCollection() {
		this(null);
	}

	/** ctor with listener that receives every change. */
	public ChartCollection(IChangeListener<T> listener) {
		m_listener = listener;
	}

	@Override
	public T get(int index) {
		return m_items.get(index);
	}

	@Override
	public int size() {
		return m_items.size();
	}

	@Override
	public void add(int index, T item) {
		m_items.add(index, item);
		modCount++;
		onChanged(item, null, index);
	}

	@Override
	public T set(int index, T item) {
		T old = m_items.set(index, item);
		onChanged(item, old, index);
		return old;
	}

	@Override
	public T remove(int index) {
		T old = m_items.remove(index);
		modCount++;
		onChanged(null, old, index);
		return old;
	}

	@Override
	public void clear() {
		// from the end, so every removal is reported with its real index
		for (int i = m_items.size() - 1; i >= 0; i--)
			remove(i);
	}

	/** report a change to the listener. */
	protected void onChanged(T added, T removed, int index) {
		if (m_listener != null)
			m_listener.onChanged(added, removed, index);
	}
}
