package com.soldario.aiCharts.Base;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.FloatMath;

import com.soldario.aiCharts.Enums.CoordinateSystem;

/**
 * Transform abstraction which converts user X/Y data into screen points.
 */
public abstract class ChartTransform {
    /** Create transformation instance module for specified area. */
    public static ChartTransform create(final ChartArea area) {
        // Uses the area's default axes. Series on other axes should use the series overload.
        return create(area.getCoordinateSystem(), area.getSeriesBounds(), area.getDefaultXAxis(),
                area.getDefaultYAxis());
    }

    /** Create transformation instance module for specified series. */
    public static ChartTransform create(final ChartSeries serie) {
        final ChartArea area = serie.getAreaInst();
        // Uses the axes the series actually plots against, within its area's bounds and coordinate
        // system.
        return create(area.getCoordinateSystem(), area.getSeriesBounds(), serie.getActualXAxis(),
                serie.getActualYAxis());
    }

    // +---------------------+
    // |                     |
    // |    Abstract         |
    // |    Methods          |
    // |                     |
    // +---------------------+

    /**
     * User defined "data" X/Y into screen "pixel" coordinates.
     *
     * @param x    X user coordinate
     * @param y    Y user coordinate
     * @param point Resulting screen offsets.
     */
    public abstract void getPoint(final double x, final double y, final PointF point);

    /**
     * User defined "pixel" coordinates (x/y) into User X data.
     *
     * @param x X screen coordinate
     * @param y Y screen coordinate
     * @return X User data
     */
    public abstract double getX(final float x, final float y);

    /**
     * User defined "pixel" coordinates (x/y) into User Y data.
     *
     * @param x X screen coordinate
     * @param y Y screen coordinate
     * @return Y User data
     */
    public abstract double getY(final float x, final float y);

    /**
     * Create necessary transformation module instance.
     *
     * @param coordinates Transformation type
     * @param bounds      Source rectangle area
     * @param xAxis       X axis of the transformation
     * @param yAxis       Y axis of the transformation
     * @return Necessary instance of transformation module
     */
    public static ChartTransform create(final CoordinateSystem coordinates, final Rect bounds,
                                        final ChartAxis xAxis, final ChartAxis yAxis) {
        ChartTransform result = null;

        switch (coordinates) {
            case Cartesian:
                result = new Cartesian(bounds, xAxis.getScale(), yAxis.getScale());
                break;
            case Polar:
                result = new Polar(bounds, xAxis.getScale(), yAxis.getScale());
                break;
            default:
                // Any other coordinate system gets a transform that leaves points unchanged and
                // maps pixels to 0.
                result = new Stub();
                break;
        }

        return result;
    }

    // +--------------------+
    // |                    |
    // |       Cartesian    |
    // |        Transform   |
    // |                    |
    // +--------------------+
    static final class Cartesian extends ChartTransform {
        private final ChartAxisScale m_xScale, m_yScale;

        /**
         * The axis coefficient 0..1 is mapped linearly onto the bounds as start + coefficient *
         * delta.
         */
        private final float m_startX, m_deltaX;
        private final float m_startY, m_deltaY;

        Cartesian(final Rect bounds, final ChartAxisScale xScale, final ChartAxisScale yScale) {
            this.m_xScale = xScale;
            this.m_yScale = yScale;

            this.m_startX = bounds.left;
            this.m_deltaX = bounds.width();

            // The Y axis grows upward: coefficient 0 is the bottom edge and 1 is the top. With top
            // 10 and bottom 110, a coefficient of 0.25 gives 110 - 25 = 85.
            this.m_startY = bounds.bottom;
            this.m_deltaY = -bounds.height();
        }

        @Override
        public void getPoint(final double x, final double y, final PointF point) {
            point.x = (float) (this.m_startX + this.m_xScale.valueToCoefficient(x) * this.m_deltaX);
            point.y = (float) (this.m_startY + this.m_yScale.valueToCoefficient(y) * this.m_deltaY);
        }

        @Override
        public double getX(final float x, final float y) {
            // Inverse of getPoint. A zero-width or zero-height bounds makes this float division
            // give infinity or NaN rather than throw.
            return this.m_xScale.coefficientToValue((x - this.m_startX) / this.m_deltaX);
        }

        @Override
        public double getY(final float x, final float y) {
            return this.m_yScale.coefficientToValue((y - this.m_startY) / this.m_deltaY);
        }
    }

    // +--------------------+
    // |                    |
    // |       Polar        |
    // |        Transform   |
    // |                    |
    // +--------------------+
    static final class Polar extends ChartTransform {
        // polar axis starts at the top and turns clockwise
        private static final double POLAR_AXIS_OFFSET = -Math.PI / 2;

        private final ChartAxisScale m_xScale, m_yScale;
        private final float m_centerX, m_centerY;
        private final float m_radius;

        Polar(final Rect bounds, final ChartAxisScale xScale, final ChartAxisScale yScale) {
            this.m_centerX = bounds.centerX();
            this.m_centerY = bounds.centerY();
            // Half the shorter side, so the circle fits inside the bounds: 300x200 gives a radius
            // of 100.
            this.m_radius = (0.5f * Math.min(bounds.width(), bounds.height()));

            this.m_xScale = xScale;
            this.m_yScale = yScale;
        }

        @Override
        public void getPoint(final double x, final double y, final PointF point) {
            // The X coefficient spans one full turn from the top. Screen Y points down, so a
            // rising angle turns clockwise; a coefficient of 0.25 lands right of centre.
            final float alpha = (float) (POLAR_AXIS_OFFSET + 2 * Math.PI * this.m_xScale.valueToCoefficient(x));
            // The Y coefficient is the fraction of the radius: 0 is the centre and 1 is the edge.
            final float radius = (float) this.m_yScale.valueToCoefficient(y);
            point.x = this.m_centerX + FloatMath.cos(alpha) * radius * this.m_radius;
            point.y = this.m_centerY + FloatMath.sin(alpha) * radius * this.m_radius;
        }

        @Override
        public double getX(final float x, final float y) {
            // Inverse of getPoint: the angle from the top, clockwise, as a fraction of one turn.
            final double alpha = Math.atan2(y - this.m_centerY, x - this.m_centerX) - POLAR_AXIS_OFFSET;
            return this.m_xScale.coefficientToValue((alpha / (2 * Math.PI) + 1) % 1);
        }

        @Override
        public double getY(final float x, final float y) {
            final double dx = x - this.m_centerX;
            final double dy = y - this.m_centerY;
            return this.m_yScale.coefficientToValue(Math.sqrt(dx * dx + dy * dy) / this.m_radius);
        }

        /**
         * Compute angle of axis point.
         *
         * @param scale Axis scale
         * @param value Value to compute angle for
         * @return Angle
         */
        public static float getAngle(final ChartAxisScale scale, final double value) {
            // Uses the same angle formula as getPoint so that axis marks line up with plotted
            // points.
            return (float) (POLAR_AXIS_OFFSET + 2 * Math.PI * scale.valueToCoefficient(value));
        }
    }

    // +--------------------+
    // |                    |
    // |        Stub        |
    // |                    |
    // +--------------------+
    static class Stub extends ChartTransform {
        @Override
        public void getPoint(final double x, final double y, final PointF point) {
            // NO ACTION, everything remain on the default position
        }

        @Override
        public double getX(final float x, final float y) {
            // Inverse mapping is not defined here, so every pixel maps to 0.
            return 0;
        }

        @Override
        public double getY(final float x, final float y) {
            return 0;
        }
    }
}
