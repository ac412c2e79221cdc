package com.soldario.aiCharts.Annotations;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.soldario.aiCharts.Base.ChartElement;
import com.soldario.aiCharts.Base.ChartEngine;

/**
 * Base of the annotations: elements drawn by the chart over its areas, at an anchor given by a
 * ChartAnnotationPosition.
 *
 * @see com.soldario.aiCharts.Annotations.ChartAnnotationPosition
 */
public abstract class ChartAnnotation extends ChartElement {

    /**
     * The chart that holds the annotation.
     */
    private ChartEngine m_chart = null;

    /**
     * The anchor definition.
     */
    private ChartAnnotationPosition m_position = null;

    protected ChartAnnotation() {
        super();
    }

    /**
     * Sets the anchor of the annotation.
     *
     * @param position
     *         the position
     */
    public void setPosition(final ChartAnnotationPosition position) {
        m_position = position;
        invalidate();
    }

    /**
     * Draw the annotation. The chart calls it after the areas, titles and legends.
     *
     * @param canvas
     *         the canvas
     */
    public abstract void draw(Canvas canvas);

    /**
     * Compute the anchor in pixels.
     *
     * @param anchor
     *         the result
     * @return false if there is no anchor to draw at
     */
    protected boolean getAnchor(final PointF anchor) {
        return m_chart != null && m_position != null && m_position.resolve(m_chart, anchor);
    }

    /**
     * Repaint the chart.
     */
    protected void invalidate() {
        if (m_chart != null) {
            m_chart.invalidate(0);
        }
    }

    @Override
    protected ChartEngine getChart() {
        return m_chart;
    }

    @Override
    protected void setChart(final ChartEngine chart) {
        m_chart = chart;
    }
}
