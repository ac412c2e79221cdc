package com.soldario.aiCharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldario.addons.ChartGestureListener;
import com.soldario.aiCharts.Annotations.ChartAnnotation;
import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartCollection;
import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartNamedCollection;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTitle;

/**
 * View that shows a chart. It starts with one empty ChartArea and no series; the collections
 * below are those of its ChartEngine.
 *
 * @see com.soldario.aiCharts.Base.ChartEngine
 */
public class ChartView extends View {

    private final ChartEngine m_chart;

    /**
     * The bounds of the chart inside the padding.
     */
    private final Rect m_bounds = new Rect();

    private ChartGestureListener m_gestureListener = null;

    public ChartView(final Context context) {
        this(context, null);
    }

    public ChartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        m_chart = new ChartEngine(this);
        m_chart.getAreas().add(new ChartArea());
    }

    public ChartEngine getChart() {
        return m_chart;
    }

    public ChartNamedCollection<ChartArea> getAreas() {
        return m_chart.getAreas();
    }

    public ChartNamedCollection<ChartSeries> getSeries() {
        return m_chart.getSeries();
    }

    public ChartNamedCollection<ChartLegend> getLegends() {
        return m_chart.getLegends();
    }

    public ChartCollection<ChartTitle> getTitles() {
        return m_chart.getTitles();
    }

    public ChartCollection<ChartAnnotation> getAnnotations() {
        return m_chart.getAnnotations();
    }

    /**
     * Sets the listener that receives the touch events of the view; null removes it.
     *
     * @param listener
     *         the gesture listener
     */
    public void setGestureDetector(final ChartGestureListener listener) {
        m_gestureListener = listener;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        m_bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        m_chart.draw(canvas, m_bounds);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (m_gestureListener != null) {
            // the whole gesture is taken, so the listener sees the moves after the down
            m_gestureListener.onTouchEvent(event);
            return true;
        }

        return super.onTouchEvent(event);
    }
}
