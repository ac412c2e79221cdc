package com.soldario.aiCharts.Base;

/**
 * The value scale of one axis. It keeps three ranges: the real range (the whole axis, fixed by the
 * user or computed from the data), the zoom window inside it, and the visible range, which is the
 * zoom window when zoomed and the real range otherwise. Values map to 0..1 over the visible range.
 */
public final class ChartAxisScale {

    /**
     * Unit of a fixed interval given by setInterval.
     */
    public enum IntervalType {
        Number(1), Milliseconds(1), Seconds(1000), Minutes(60 * 1000), Hours(60 * 60 * 1000);

        /**
         * Axis units per interval unit. Time axes hold milliseconds.
         */
        final double factor;

        IntervalType(final double factor) {
            this.factor = factor;
        }
    }

    /**
     * The axis that owns the scale; changes invalidate its area.
     */
    private final ChartAxis m_axis;

    /**
     * Bounds fixed by the user. NaN means the bound is computed from the data.
     */
    private double m_minimum = Double.NaN;
    private double m_maximum = Double.NaN;

    /**
     * Bounds computed by computeRange. They start at 0..1 so the real range is always finite.
     */
    private double m_autoMinimum = 0;
    private double m_autoMaximum = 1;

    /**
     * The zoom window. A NaN size means not zoomed.
     */
    private double m_zoomPosition = Double.NaN;
    private double m_zoomSize = Double.NaN;

    /**
     * The desired count of intervals over the range.
     */
    private int m_desiredIntervalCount = 5;

    /**
     * A fixed interval (NaN when not set) and its unit.
     */
    private double m_interval = Double.NaN;
    private IntervalType m_intervalType = IntervalType.Number;

    /**
     * Instantiates a new scale.
     *
     * @param axis
     *         the owning axis
     */
    ChartAxisScale(final ChartAxis axis) {
        m_axis = axis;
    }

    /**
     * Checks whether any bound is computed from the data.
     *
     * @return true if at least one bound is not fixed
     */
    public boolean isAuto() {
        return Double.isNaN(m_minimum) || Double.isNaN(m_maximum);
    }

    /**
     * Fill the bounds that are not fixed from the data range. Auto bounds are rounded outward to
     * the interval step. For example, data 3..37 with 10 intervals gives a step of 5 and 0..40.
     * This runs inside the area refresh, so it must not invalidate.
     *
     * @param min
     *         the data minimum
     * @param max
     *         the data maximum
     */
    void computeRange(final double min, final double max) {
        final double low = Double.isNaN(m_minimum) ? min : m_minimum;
        final double high = Double.isNaN(m_maximum) ? max : m_maximum;
        final double step = niceStep((high - low) / m_desiredIntervalCount);

        if (Double.isNaN(m_minimum)) {
            m_autoMinimum = Math.floor(low / step) * step;
        }

        if (Double.isNaN(m_maximum)) {
            m_autoMaximum = Math.ceil(high / step) * step;

            // a fixed minimum above the data would otherwise give an empty or inverted range
            if (m_autoMaximum <= getRealMinimum()) {
                m_autoMaximum = getRealMinimum() + step;
            }
        }
    }

    /**
     * Gets the real minimum, fixed or computed; always finite.
     *
     * @return the real minimum
     */
    public double getRealMinimum() {
        return Double.isNaN(m_minimum) ? m_autoMinimum : m_minimum;
    }

    /**
     * Gets the real maximum, fixed or computed; always finite.
     *
     * @return the real maximum
     */
    public double getRealMaximum() {
        return Double.isNaN(m_maximum) ? m_autoMaximum : m_maximum;
    }

    /**
     * Gets the visible minimum: the start of the zoom window, or the real minimum.
     *
     * @return the visible minimum
     */
    public double getVisibleMinimum() {
        return isZoomed() ? m_zoomPosition : getRealMinimum();
    }

    /**
     * Gets the visible maximum: the end of the zoom window, or the real maximum.
     *
     * @return the visible maximum
     */
    public double getVisibleMaximum() {
        return isZoomed() ? m_zoomPosition + m_zoomSize : getRealMaximum();
    }

    /**
     * Fix the minimum. The zoom window is kept.
     *
     * @param value
     *         the minimum
     */
    public void setMinimum(final double value) {
        m_minimum = value;
        invalidate();
    }

    /**
     * Fix the maximum. The zoom window is kept.
     *
     * @param value
     *         the maximum
     */
    public void setMaximum(final double value) {
        m_maximum = value;
        invalidate();
    }

    /**
     * Fix both bounds.
     *
     * @param min
     *         the minimum
     * @param max
     *         the maximum
     */
    public void setRange(final double min, final double max) {
        m_minimum = min;
        m_maximum = max;
        invalidate();
    }

    /**
     * Sets the desired count of intervals. With both bounds fixed the step is exactly
     * (max - min) / count.
     *
     * @param count
     *         the count of intervals
     */
    public void setDesiredIntervalCount(final int count) {
        m_desiredIntervalCount = Math.max(1, count);
        invalidate();
    }

    /**
     * Sets a fixed interval between grid lines and labels.
     *
     * @param interval
     *         the interval in the given unit
     * @param type
     *         the unit of the interval
     */
    public void setInterval(final double interval, final IntervalType type) {
        m_interval = interval;
        m_intervalType = type;
        invalidate();
    }

    /**
     * Zoom to a window. The window is stored as given and not clamped to the real range.
     *
     * @param position
     *         the start of the window
     * @param size
     *         the size of the window; NaN removes the zoom
     */
    public void setZoom(final double position, final double size) {
        m_zoomPosition = position;
        m_zoomSize = size;
        invalidate();
    }

    /**
     * Gets the start of the zoom window, or the real minimum when not zoomed.
     *
     * @return the zoom position
     */
    public double getZoomPosition() {
        return isZoomed() ? m_zoomPosition : getRealMinimum();
    }

    /**
     * Move the zoom window and keep its size.
     *
     * @param position
     *         the new start of the window
     */
    public void setZoomPosition(final double position) {
        m_zoomPosition = position;
        invalidate();
    }

    /**
     * Gets the size of the zoom window.
     *
     * @return the size, or NaN when not zoomed
     */
    public double getZoomSize() {
        return m_zoomSize;
    }

    /**
     * Map a value to 0..1 over the visible range.
     *
     * @param value
     *         the value
     * @return the coefficient
     */
    public double valueToCoefficient(final double value) {
        final double min = getVisibleMinimum();
        return (value - min) / (getVisibleMaximum() - min);
    }

    /**
     * Map a coefficient over the visible range back to a value.
     *
     * @param coefficient
     *         the coefficient
     * @return the value
     */
    public double coefficientToValue(final double coefficient) {
        final double min = getVisibleMinimum();
        return min + coefficient * (getVisibleMaximum() - min);
    }

    /**
     * Gets the step between grid lines and labels. A fixed interval wins. Otherwise a zoomed scale
     * rounds the visible span, both fixed bounds split the range exactly, and auto bounds round
     * the real span.
     *
     * @return the step in axis units
     */
    double getInterval() {
        final double result;

        if (!Double.isNaN(m_interval)) {
            result = m_interval * m_intervalType.factor;
        } else if (isZoomed()) {
            result = niceStep((getVisibleMaximum() - getVisibleMinimum()) / m_desiredIntervalCount);
        } else if (!isAuto()) {
            result = (m_maximum - m_minimum) / m_desiredIntervalCount;
        } else {
            result = niceStep((getRealMaximum() - getRealMinimum()) / m_desiredIntervalCount);
        }

        return result;
    }

    /**
     * Checks whether a zoom window is set.
     *
     * @return true if zoomed
     */
    boolean isZoomed() {
        return !Double.isNaN(m_zoomSize);
    }

    /**
     * Invalidate the area of the axis.
     */
    private void invalidate() {
        m_axis.invalidate(ChartArea.FLAG_ALL);
    }

    /**
     * Round a step up to 1, 2, 2.5 or 5 times a power of ten. For example, 3.7 gives 5 and 13
     * gives 20.
     *
     * @param step
     *         the raw step
     * @return the rounded step, or 1 for a step that is not positive
     */
    private static double niceStep(final double step) {
        if (!(step > 0) || Double.isInfinite(step)) {
            return 1;
        }

        final double power = Math.pow(10, Math.floor(Math.log10(step)));
        final double q = step / power;
        final double factor;

        if (q <= 1) {
            factor = 1;
        } else if (q <= 2) {
            factor = 2;
        } else if (q <= 2.5) {
            factor = 2.5;
        } else if (q <= 5) {
            factor = 5;
        } else {
            factor = 10;
        }

        return factor * power;
    }
}
