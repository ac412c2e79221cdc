/*
 * Overrides the base listener's axis move so that a drag scrolls a zoomed axis window, keeps it
 * inside the axis's real bounds, and reports each new position to a ChartScrollListener before
 * applying it.
 */
package com.fenlalix.utils;

import com.soldario.addons.ChartGestureListener;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.MathUtils;
import com.soldario.aiCharts.ChartView;

public class OscilloscopeChartGestureListener extends ChartGestureListener
{
    private ChartScrollListener m_listener;

    public OscilloscopeChartGestureListener(final ChartView chartView, final ChartScrollListener listener)
    {
        super(chartView);

        m_listener = listener;
    }

    public OscilloscopeChartGestureListener(final ChartView chartView, final int flags, final ChartScrollListener listener)
    {
        super(chartView, flags);

        m_listener = listener;
    }

    public interface ChartScrollListener
    {
        void onChartScroll(final double zoomOffset);
    }

    @Override
    protected void moveAxis(final ChartAxis axis, final float offset)
    {
        final ChartAxisScale scale = axis.getScale();
        final double zoomSize = scale.getZoomSize();

        // no zoom - nothing to move
        if (Double.isNaN(zoomSize))
        {
            return;
        }

        // The offset is scaled by the window width and negated; e.g. zoom size 10 at position 50
        // with offset 0.2 gives 48, which is then clamped to [real minimum, real maximum - 10].
        final double aOffset = - offset * zoomSize;
        final double scroll = MathUtils.clamp(scale.getZoomPosition() + aOffset, scale.getRealMinimum(), scale.getRealMaximum() - zoomSize);

        m_listener.onChartScroll(scroll);

        scale.setZoomPosition(scroll);
    }
}
