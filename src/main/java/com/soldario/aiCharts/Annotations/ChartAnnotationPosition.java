package com.soldario.aiCharts.Annotations;

import android.graphics.PointF;
import android.graphics.Rect;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Base.ChartNamedCollection;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTransform;

import java.util.List;

/**
 * Anchor of an annotation: a point of a series, or a pixel offset inside an area.
 */
public final class ChartAnnotationPosition {

    /**
     * Series anchor: the series name and the point index in insertion order.
     */
    private final String m_seriesName;
    private final int m_pointIndex;

    /**
     * Area anchor: the area name and the offset from its top-left corner in px.
     */
    private final String m_areaName;
    private final PointF m_offset;

    private ChartAnnotationPosition(final String seriesName, final int pointIndex, final String areaName, final PointF offset) {
        m_seriesName = seriesName;
        m_pointIndex = pointIndex;
        m_areaName = areaName;
        m_offset = offset;
    }

    /**
     * Anchor at a point of a series.
     *
     * @param seriesName
     *         the series name
     * @param pointIndex
     *         the index of the point in the series points, in insertion order
     * @return the position
     */
    public static ChartAnnotationPosition relativeToSeries(final String seriesName, final int pointIndex) {
        return new ChartAnnotationPosition(seriesName, pointIndex, null, null);
    }

    /**
     * Anchor at a pixel offset from the top-left corner of an area.
     *
     * @param px
     *         the offset in px
     * @param areaName
     *         the area name; null means the first area
     * @return the position
     */
    public static ChartAnnotationPosition absoluteByArea(final PointF px, final String areaName) {
        return new ChartAnnotationPosition(null, 0, areaName, new PointF(px.x, px.y));
    }

    /**
     * Compute the anchor in pixels. A series point is found only when it exists and lies inside
     * the series rect of its area.
     *
     * @param chart
     *         the chart
     * @param anchor
     *         the result
     * @return false if there is no anchor
     */
    boolean resolve(final ChartEngine chart, final PointF anchor) {
        if (m_offset != null) {
            final ChartNamedCollection<ChartArea> areas = chart.getAreas();
            final ChartArea area = m_areaName != null ? areas.get(m_areaName) : areas.isEmpty() ? null : areas.get(0);

            if (area == null) {
                return false;
            }

            anchor.set(area.getBounds().left + m_offset.x, area.getBounds().top + m_offset.y);
            return true;
        }

        final ChartSeries series = chart.getSeries().get(m_seriesName);
        if (series == null || ChartSeries.findArea(series) == null) {
            return false;
        }

        final List<ChartPoint> points = series.getPoints();
        if (m_pointIndex < 0 || m_pointIndex >= points.size()) {
            return false;
        }

        final ChartPoint point = points.get(m_pointIndex);
        ChartTransform.create(series).getPoint(point.getX(), point.getY(0), anchor);

        final Rect bounds = ChartSeries.findArea(series).getSeriesBounds();
        return anchor.x >= bounds.left && anchor.x <= bounds.right && anchor.y >= bounds.top && anchor.y <= bounds.bottom;
    }
}
