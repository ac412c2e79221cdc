package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Legend: a list of items, each an optional icon and a text, over an optional background. The
 * items come from its adapter; without one, the legend lists the series linked to it.
 *
 * @see com.soldario.aiCharts.Base.ChartLegendAdapter
 */
public final class ChartLegend extends ChartLayoutElement implements INamedChartItem {

    /**
     * How the items are arranged when drawn.
     */
    public enum LayoutMode {
        /**
         * All items side by side in one row.
         */
        Horizontal,

        /**
         * One item per row.
         */
        Vertical
    }

    private String m_name = null;
    private LayoutMode m_layoutMode = LayoutMode.Horizontal;
    private Drawable m_backDrawable = null;
    private final Paint m_textPaint = new Paint();
    private ChartLegendAdapter m_adapter = null;

    /**
     * Items of the series linked to this legend, used when no adapter is set.
     */
    private final SeriesItemsAdapter m_seriesItems = new SeriesItemsAdapter();

    public ChartLegend() {
        super();

        m_textPaint.setAntiAlias(true);
        m_textPaint.setColor(Color.BLACK);
    }

    // ------------------------------------------------------------------------------------
    // properties

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public void setName(final String name) {
        if (getChart() != null) {
            getChart().getLegends().validateName(name);
        }

        m_name = name;
    }

    public void setLayoutMode(final LayoutMode mode) {
        if (m_layoutMode != mode) {
            m_layoutMode = mode;
            invalidateChart(true);
        }
    }

    /**
     * Sets the background drawn across the bounds. Its padding insets the items.
     *
     * @param drawable
     *         the background
     */
    public void setBackDrawable(final Drawable drawable) {
        m_backDrawable = drawable;
        invalidateChart(true);
    }

    /**
     * The live paint of the item texts.
     *
     * @return the text paint
     */
    public Paint getTextPaint() {
        return m_textPaint;
    }

    /**
     * Sets the item source; null lists the series linked to this legend.
     *
     * @param adapter
     *         the adapter
     */
    public void setAdapter(final ChartLegendAdapter adapter) {
        m_adapter = adapter;
        invalidateChart(true);
    }

    /**
     * Repaint and relayout the legend.
     */
    public void invalidate() {
        invalidateChart(true);
    }

    // ------------------------------------------------------------------------------------
    // layout & drawing

    /**
     * Measure all items side by side in one row of equal cells, whatever the layout mode. Each
     * cell is as wide as the widest item plus the background padding, and the row is one item
     * high plus the padding. So width / count and height * count give a one-column box.
     */
    @Override
    public void measure(final Point size) {
        final ChartLegendAdapter items = getItems();
        final int count = items.getCount();
        final Rect padding = getPadding();

        if (count == 0) {
            m_measuredWidth = 0;
            m_measuredHeight = 0;
        } else {
            m_measuredWidth = count * ((int) Math.ceil(getMaxItemWidth(items)) + padding.left + padding.right);
            m_measuredHeight = (int) Math.ceil(textHeight()) + padding.top + padding.bottom;
        }

        size.set(m_measuredWidth, m_measuredHeight);
    }

    /**
     * Measure the size the legend takes when docked: the one-row size, or for the vertical mode
     * one column of all items.
     *
     * @param size
     *         the result
     */
    void measureDocked(final Point size) {
        measure(size);

        if (m_layoutMode == LayoutMode.Vertical && size.x > 0) {
            final int count = getItems().getCount();
            final Rect padding = getPadding();

            size.x /= count;
            size.y = count * (int) Math.ceil(textHeight()) + padding.top + padding.bottom;
        }
    }

    @Override
    protected void draw(final Canvas canvas) {
        if (!isVisible()) {
            return;
        }

        if (m_backDrawable != null) {
            m_backDrawable.setBounds(m_bounds);
            m_backDrawable.draw(canvas);
        }

        final ChartLegendAdapter items = getItems();
        final int count = items.getCount();
        if (count == 0) {
            return;
        }

        final Rect padding = getPadding();
        final Paint.FontMetrics fm = m_textPaint.getFontMetrics();
        final float iconSize = textHeight();
        final boolean vertical = m_layoutMode == LayoutMode.Vertical;

        // Vertical: the content rect is split into equal rows. Horizontal: the bounds are split
        // into equal cells, each inset by the padding.
        final float cellWidth = vertical ? m_bounds.width() - padding.left - padding.right : (float) m_bounds.width() / count;
        final float cellHeight = vertical ? (float) (m_bounds.height() - padding.top - padding.bottom) / count : m_bounds.height();

        for (int i = 0; i < count; i++) {
            float x;
            final float centerY;

            if (vertical) {
                x = m_bounds.left + padding.left;
                centerY = m_bounds.top + padding.top + (i + 0.5f) * cellHeight;
            } else {
                x = m_bounds.left + i * cellWidth + padding.left;
                centerY = m_bounds.top + padding.top + (cellHeight - padding.top - padding.bottom) / 2;
            }

            final Drawable icon = items.getIcon(i);
            if (icon != null) {
                icon.setBounds(Math.round(x), Math.round(centerY - iconSize / 2), Math.round(x + iconSize), Math.round(centerY + iconSize / 2));
                icon.draw(canvas);
                x += iconSize * 1.5f;
            }

            canvas.drawText(items.getText(i), x, centerY - (fm.ascent + fm.descent) / 2, m_textPaint);
        }
    }

    // ------------------------------------------------------------------------------------
    // helpers

    private ChartLegendAdapter getItems() {
        return m_adapter != null ? m_adapter : m_seriesItems;
    }

    private Rect getPadding() {
        final Rect padding = new Rect();

        if (m_backDrawable != null) {
            m_backDrawable.getPadding(padding);
        }

        return padding;
    }

    /**
     * Width of the widest item: icon, gap and text.
     */
    private float getMaxItemWidth(final ChartLegendAdapter items) {
        float result = 0;

        for (int i = 0, l = items.getCount(); i < l; i++) {
            float width = m_textPaint.measureText(items.getText(i));

            if (items.getIcon(i) != null) {
                width += textHeight() * 1.5f;
            }

            result = Math.max(result, width);
        }

        return result;
    }

    private float textHeight() {
        final Paint.FontMetrics fm = m_textPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Items of the series linked to this legend: the series name with its icon.
     */
    private final class SeriesItemsAdapter extends ChartLegendAdapter {
        private final ArrayList<ChartSeries> m_series = new ArrayList<>();

        /**
         * Collect the linked series again, so each pass sees the current chart.
         */
        @Override
        public int getCount() {
            m_series.clear();

            final ChartEngine chart = getChart();
            if (chart != null) {
                for (final ChartSeries series : chart.getSeries()) {
                    if (series.getLegendInst() == ChartLegend.this) {
                        m_series.add(series);
                    }
                }
            }

            return m_series.size();
        }

        @Override
        public String getText(final int index) {
            final String name = m_series.get(index).getName();
            return name == null ? "" : name;
        }

        @Override
        public Drawable getIcon(final int index) {
            return new ChartSeries.IconDrawable(m_series.get(index));
        }
    }
}
