package com.soldario.aiCharts.Base;

/** collection of named chart items (areas, series, legends) that can be looked up by name. */
public class ChartNamedCollection<T extends INamedChartItem> extends ChartCollection<T> {
	/** ctor without listener. */
	public ChartNamedCollection() {
		super();
	}

	/** ctor with listener that receives every change. */
	public ChartNamedCollection(IChangeListener<T> listener) {
		super(listener);
	}

	/** first item with the given name, or null. */
	public T get(String name) {
		if (name == null)
			return null;

		for (int i = 0, n = size(); i < n; i++) {
			T item = get(i);
			if (item != null && name.equals(item.getName()))
				return item;
		}
		return null;
	}

	/** throws IllegalArgumentException if an item already has the (non-null) name. */
	public void validateName(String name) {
		if (name != null && get(name) != null)
			throw new IllegalArgumentException("name '" + name + "' is already used");
	}
}
