package com.soldario.addons;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.MathUtils;
import com.soldario.aiCharts.ChartView;

/**
 * Touch gestures of a ChartView: a drag scrolls the zoom window of the axes of the touched area,
 * a pinch zooms them. Set it with ChartView.setGestureDetector.
 */
public class ChartGestureListener extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Gesture flags: pinch zoom, horizontal drag, vertical drag.
     */
    public static final int FLAG_ZOOM = 1;
    public static final int FLAG_HORIZONTAL_PAN = 2;
    public static final int FLAG_VERTICAL_PAN = 4;

    private static final int FLAG_ALL = FLAG_ZOOM | FLAG_HORIZONTAL_PAN | FLAG_VERTICAL_PAN;

    private final ChartView m_view;
    private final int m_flags;
    private final GestureDetector m_gestureDetector;
    private final ScaleGestureDetector m_scaleDetector;

    /**
     * The area under the finger when the gesture began, or null.
     */
    private ChartArea m_area = null;

    /**
     * Listener with all gestures enabled.
     *
     * @param view
     *         the chart view
     */
    public ChartGestureListener(final ChartView view) {
        this(view, FLAG_ALL);
    }

    /**
     * Listener with the gestures chosen by flags.
     *
     * @param view
     *         the chart view
     * @param flags
     *         FLAG_ZOOM, FLAG_HORIZONTAL_PAN and FLAG_VERTICAL_PAN combined
     */
    public ChartGestureListener(final ChartView view, final int flags) {
        m_view = view;
        m_flags = flags;
        m_gestureDetector = new GestureDetector(view.getContext(), this);
        m_scaleDetector = new ScaleGestureDetector(view.getContext(), this);
    }

    /**
     * Feed a touch event of the view.
     *
     * @param event
     *         the event
     * @return true if a gesture used it
     */
    public boolean onTouchEvent(final MotionEvent event) {
        boolean handled = false;

        if ((m_flags & FLAG_ZOOM) != 0) {
            handled = m_scaleDetector.onTouchEvent(event);
        }

        return m_gestureDetector.onTouchEvent(event) || handled;
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        m_area = null;

        for (final ChartArea area : m_view.getAreas()) {
            if (area.getBounds().contains((int) e.getX(), (int) e.getY())) {
                m_area = area;
                break;
            }
        }

        return true;
    }

    /**
     * Move every axis of the touched area along the drag. The offset is the finger move in the
     * increasing direction of the axis (right or up) as a fraction of the series rect.
     */
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        if (m_area == null || m_scaleDetector.isInProgress()) {
            return false;
        }

        final Rect bounds = m_area.getSeriesBounds();

        for (final ChartAxis axis : m_area.getAxes()) {
            final ChartAxis.Position position = axis.getPosition();

            if (position.IsZAxis) {
                continue;
            }

            if (position.IsVertical) {
                // distanceY is the previous minus the current y, i.e. positive upward
                if ((m_flags & FLAG_VERTICAL_PAN) != 0 && bounds.height() > 0) {
                    moveAxis(axis, distanceY / bounds.height());
                }
            } else if ((m_flags & FLAG_HORIZONTAL_PAN) != 0 && bounds.width() > 0) {
                moveAxis(axis, -distanceX / bounds.width());
            }
        }

        return true;
    }

    /**
     * Move the zoom window of an axis against the finger, so the content follows it. Axes that
     * are not zoomed do not move; the window stays inside the real range.
     *
     * @param axis
     *         the axis
     * @param offset
     *         the finger move in the increasing direction of the axis, as a fraction of the
     *         visible span
     */
    protected void moveAxis(final ChartAxis axis, final float offset) {
        final ChartAxisScale scale = axis.getScale();
        final double zoomSize = scale.getZoomSize();

        if (Double.isNaN(zoomSize)) {
            return;
        }

        scale.setZoomPosition(MathUtils.clamp(scale.getZoomPosition() - offset * zoomSize, scale.getRealMinimum(),
                scale.getRealMaximum() - zoomSize));
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector detector) {
        return m_area != null;
    }

    /**
     * Zoom every axis of the touched area by the pinch factor, keeping the value under the focus
     * in place.
     */
    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
        final Rect bounds = m_area.getSeriesBounds();

        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return false;
        }

        for (final ChartAxis axis : m_area.getAxes()) {
            final ChartAxis.Position position = axis.getPosition();

            if (position.IsZAxis) {
                continue;
            }

            final double focus = position.IsVertical ? (bounds.bottom - detector.getFocusY()) / bounds.height()
                    : (detector.getFocusX() - bounds.left) / bounds.width();

            zoomAxis(axis.getScale(), focus, detector.getScaleFactor());
        }

        return true;
    }

    @Override
    public void onScaleEnd(final ScaleGestureDetector detector) {
    }

    /**
     * Shrink or grow the visible span by factor around focus; a span that reaches the real range
     * removes the zoom.
     */
    private static void zoomAxis(final ChartAxisScale scale, final double focus, final float factor) {
        final double realMin = scale.getRealMinimum();
        final double realSize = scale.getRealMaximum() - realMin;
        final double visibleMin = scale.getVisibleMinimum();
        final double visibleSize = scale.getVisibleMaximum() - visibleMin;
        final double size = visibleSize / factor;

        if (size >= realSize) {
            scale.setZoom(Double.NaN, Double.NaN);
        } else {
            final double value = visibleMin + focus * visibleSize;
            scale.setZoom(MathUtils.clamp(value - focus * size, realMin, realMin + realSize - size), size);
        }
    }
}
