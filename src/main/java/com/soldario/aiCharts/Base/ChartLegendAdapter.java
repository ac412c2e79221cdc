package com.soldario.aiCharts.Base;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Source of the items shown by a ChartLegend: a text and an optional icon per item.
 *
 * @see com.soldario.aiCharts.Base.ChartLegend
 */
public abstract class ChartLegendAdapter {

    /**
     * Gets the count of items.
     *
     * @return the count
     */
    public abstract int getCount();

    /**
     * Gets the text of an item.
     *
     * @param index
     *         the index
     * @return the text
     */
    public abstract String getText(int index);

    /**
     * Gets the icon of an item.
     *
     * @param index
     *         the index
     * @return the icon, or null for a text-only item
     */
    public Drawable getIcon(final int index) {
        return null;
    }

    /**
     * Adapter over a list of any objects. Each item is shown as String.valueOf(item), without
     * icon.
     *
     * @param <T>
     *         the item type
     */
    public static class CustomItemsAdapter<T> extends ChartLegendAdapter {
        private final List<T> m_items;

        public CustomItemsAdapter(final List<T> items) {
            m_items = items;
        }

        @Override
        public int getCount() {
            return m_items.size();
        }

        @Override
        public String getText(final int index) {
            return String.valueOf(m_items.get(index));
        }
    }
}
