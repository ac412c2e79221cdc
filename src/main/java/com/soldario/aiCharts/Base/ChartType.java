package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import com.soldario.aiCharts.Enums.Alignment;
import com.soldario.aiCharts.Enums.CoordinateSystem;
import com.soldario.aiCharts.Types.ChartStackedColumnType;
import com.soldario.aiCharts.Types.ChartTypes;

import java.util.List;

/**
 * chart types base class.
 */
public abstract class ChartType {
    /**
     * chart is mode data points index based, not value based<br/>
     * <b>Example:</b> see Bars, Lines types<br/>
     * @hide
     */
    protected static int FLAG_INDEXED = 1;

    /**
     * <i>Side-by-Side</i> behavior.<br/>
     * @hide
     */
    protected static int FLAG_SIDE_BY_SIDE = 2;

    /**
     * <b>Stacking behavior</b><br/>
     * chart can be stacked e.g. can have <b>Stack</b> mode.<br/>
     * @hide
     */
    protected static int FLAG_STACKED = 4;

    /**
     * chart can be stacked 100% e.g. can have <b>Stack100%</b> mode.
     * @hide
     */
    protected static int FLAG_STACKED_100 = 8;

    /**
     * this flags indicates that chart is rotated or not.
     * @hide
     */
    protected static int FLAG_ROTATED = 16;

    /**
     * flags show if chart type support 3D visualization mode or not.
     * @hide
     */
    protected static int FLAG_SUPPORT_3D = 64;

    /**
     * flags appointed if chart is origin dependent or not.
     * @hide
     */
    protected static int FLAG_ORIGIN_DEPENDENT = 128;

    /**
     * this flags says that each data point of series can have different color.<br/>
     * @hide
     */
    protected static int FLAG_COLOR_PER_POINT = 4096;

    /**
     * define support of the Z axis.
     * @hide
     */
    protected static int FLAG_Z_AXIS = 8192;

    /**
     * flags that must have the same value in two chart types for them to be compatible.
     */
    private static int COMPATIBILITY_FLAGS = FLAG_INDEXED | FLAG_ROTATED | FLAG_STACKED_100;

    // custom series attribute

    /**
     * stack id custom attribute, that takes from series; i.e. the ID of stack group<br/>
     * @hide
     */
    protected static final ChartCustomAttribute<String> INTERNAL_STACK_GROUP;

    /** <b>OPTION</b> : series point width. */
    public static final ChartCustomAttribute<Float> POINT_WIDTH;


    static {
        // Both attributes are registered once, at class load, so every chart type shares the same
        // two attribute keys.
        INTERNAL_STACK_GROUP = ChartCustomAttribute.register("stacked-stack_group", //$NON-NLS-1$
                ChartStackedColumnType.class, String.class, ""); //$NON-NLS-1$

        // Series without their own point width use 0.8f.
        POINT_WIDTH = ChartCustomAttribute.register("point-width", //$NON-NLS-1$
                ChartStackedColumnType.class, Float.class, 0.8f);
    }

    protected Paint m_iconPaint = new Paint();

    /**
     * configuration flags.
     */
    protected int m_flags;

    /**
     * base constructor.
     */
    public ChartType() {
        // This paint is reused by every drawIcon call on this instance. Anti-aliasing keeps the
        // oval icon edges smooth.
        m_iconPaint.setAntiAlias(true);
        m_flags = 0;
    }

    /**
     * get SideBySide.
     * @return boolean
     */
    public boolean isSideBySide() {
        return isFlags(FLAG_SIDE_BY_SIDE);
    }

    /** get isStacked. */
    public boolean isStacked() {
        return isFlags(FLAG_STACKED);
    }

    /** get isStacked100. */
    public boolean isStacked100() {
        return isFlags(FLAG_STACKED_100);
    }

    public boolean isOriginDependent() {
        return isFlags(FLAG_ORIGIN_DEPENDENT);
    }

    /** Indicates whether chart series is horizontal (rotated). */
    public boolean isRotated() {
        return isFlags(FLAG_ROTATED);
    }

    /** represent if each data point have different color or they united in one color.<br/>
     * @return boolean*/
    public boolean colorPerPoint() {
        return isFlags(FLAG_COLOR_PER_POINT);
    }

    /** Whether chart series can 3D mode.*/
    public boolean isSupport3D() {
        return isFlags(FLAG_SUPPORT_3D);
    }

    /** @return define if chart is indexed or not.*/
    public boolean isIndexed() {
        return isFlags(FLAG_INDEXED);
    }

    /**
     * check if flags are present.
     * @param flags flags to check
     * @return true if flags present
     */
    protected boolean isFlags(final int flags) {
        // All requested bits must be set, not just one. For example, with m_flags = FLAG_INDEXED |
        // FLAG_ROTATED (17), isFlags(COMPATIBILITY_FLAGS = 25) is false because FLAG_STACKED_100
        // (8) is missing.
        return (m_flags & flags) == flags;
    }

    /**
     * @return return the coordinate system the series requires.<br/>
     * by default return Cartesian, can be overridden for custom coordinate systems.
     */
    public CoordinateSystem getRequiredCoordinateSystem() {
        return CoordinateSystem.Cartesian;
    }

    /**
     * @return the usage associated with point Y value dimension i.e. YValue.
     */
    public ChartPointDeclaration.Usage[] getRequiredUsages() {
        // A new array is built on each call, so a caller can change it without affecting later
        // calls.
        return new ChartPointDeclaration.Usage[] {ChartPointDeclaration.Usage.YValue};
    }

    /**
     * derived class should check self compatibility with input type.<br/>
     * @param type other chart type.
     * @return true if compatible.
     */
    public boolean isCompatible(final ChartType type) {
        return ChartType.isCompatible(this, type);
    }

    /**
     * draw serie icon for example in Legend.
     * @param canvas draw context
     * @param bounds drawing bounds
     * @param point target point attributes (can be used as style container).
     */
    protected void drawIcon(final Canvas canvas, final Rect bounds, final ChartPointAttributes point) {
        drawIconInternal(canvas, bounds, point, m_iconPaint, true);
    }

    /**
     * Maps a data point to the same pixel position the series is drawn at. Stacked types use the
     * accumulated stack value instead of the raw Y, and side-by-side types shift X to the center
     * of this series' slot. The result is written into the caller's PointF instead of allocating a
     * new one.
     */
    protected void getMarkerPoint(final ChartRenderArgs args, final ChartPoint point, final int fieldIndex, final PointF result) {
        double xVal = point.getX();
        double yVal = point.getY(fieldIndex);

        if (isStacked()) {
            yVal = args.getStackedValue(point, fieldIndex, true);
        }

        if (isSideBySide()) {
            xVal += args.getSideBySideOffset().center();
        }

        args.getPoint(xVal, yVal, result);
    }

    /**
     * draw marker for associated to this series points<p/>
     * Override it if you need draw different(from default implementation) kind of markers.
     * @param args rendering params
     **/
    public void drawMarkers(final ChartRenderArgs args) {
        final List<ChartPoint> points = args.Series.getPointsCache();
        int from = 0; // start index
        int to = points.size() - 1;   // finish index

        final double min = args.ActualXAxis.getScale().getVisibleMinimum();
        final double max = args.ActualXAxis.getScale().getVisibleMaximum();

        final PointF outPoint = new PointF();

        // The binary searches need the points cache sorted by X in ascending order. For an empty
        // list, from becomes 0 and to becomes -1, so the loop draws nothing.
        from = getVisibleFrom(points, min, max, from, to);
        // This must run after from is narrowed, because the search for to starts from the new
        // from.
        to = getVisibleTo(points, min, max, from, to);

        for (int idx = from; idx <= to; ++idx) {
            final ChartPoint point = points.get(idx);

            // Only points with a visible label or a marker drawable produce anything, so all other
            // points are skipped.
            if (point.getShowLabel() || point.getMarkerDrawable() != null) {
                getMarkerPoint(args, point, 0, outPoint);

                if (args.is3d) {
                    // In 3D the point is projected before the visibility test, because that test
                    // works in screen coordinates.
                    args.Area.getView3D().project(outPoint.x, outPoint.y, args.Front + args.Back / 2f, outPoint);
                }

                if (args.isVisible(outPoint.x, outPoint.y)) {
                    drawMarker(args, point, outPoint, point.getMarkerSize());
                }
            }
        }
    }

    /** return X data-values range. */
    public void getXRange(final ChartSeries series, final DoubleRange outRange) {
        computeXRange(this, series, outRange);
    }

    /** return Y data-values range. */
    public void getYRange(final ChartSeries series, final DoubleRange outRange) {
        computeYRange(this, series, outRange, series.getPointDeclaration().YValueIndex);
    }

    /** return Z data-values range. */
    public void getZRange(final ChartSeries series, final DoubleRange outRange) {
        // Each series takes a unit slot on Z at its index among the area's visible series. For
        // example, the third visible series gets [2, 3]. A series with no area gets [0, 1].
        final ChartArea area = series.getAreaInst();

        if (area == null) {
            outRange.set(0, 1);
        } else {
            final double pos = area.m_visibleSeries.indexOf(series);
            outRange.set(pos, pos + 1);
        }
    }

    /**
     * @param canvas draw context
     * @param bounds drawing bounds
     * @param point target point attributes (can be used as style container).
     * @param paint painter instance to be used.
     * @param supportDrawable if value is <b>true</b> will be used point.backDrawable<br/>
     * if exists; otherwise it will be ignored and <b>point.backColor</b> will be used.<br/>
     */
    protected static void drawIconInternal(final Canvas canvas, final Rect bounds, final ChartPointAttributes point,
                                           final Paint paint, final boolean supportDrawable) {
        final Drawable backDrawable = point.getBackDrawable();

        // The drawable is used only when supportDrawable is true. Otherwise a filled oval in the
        // back color is drawn.
        if (backDrawable != null && supportDrawable) {
            if (point.isBackFilterEnabled()) {
                // MULTIPLY tints the drawable with the back color. The filter is set on the
                // drawable itself and stays there after this call.
                backDrawable.setColorFilter(point.getBackColor(), PorterDuff.Mode.MULTIPLY);
            }

            backDrawable.setBounds(bounds);
            backDrawable.draw(canvas);
        } else {
            paint.setColor(point.getBackColor());
            canvas.drawOval(new RectF(bounds), paint);
        }
    }

    /**
     * method allow to view any label near the Point.
     * @param args information about current routine context. contains rendering information
     * @param point current processed point.
     * @param location drawing location.
     */
    protected void drawMarker(final ChartRenderArgs args, final ChartPoint point, final PointF location) {
        // link marker settings
        String text = null;
        Alignment hAlignment = null;
        Alignment vAlignment = null;
        int labelPadding = 0;
        Drawable labelBackground = null;
        Paint textPaint = null;
        float labelAngle = 0; // in degrees

        // When the label is hidden, text stays null and the base drawMarker draws only the marker
        // drawable.
        if (point.getShowLabel()) {
            text = point.getFormattedLabel();
            hAlignment = point.getHLabelAlignment();
            vAlignment = point.getVLabelAlignment();

            labelBackground = point.getLabelBackground();

            labelPadding = point.getLabelPadding();
            textPaint = point.getTextPaint();

            labelAngle = point.getLabelAngle();
        }

        drawMarker(args, location, text, hAlignment, vAlignment, labelBackground, labelPadding, textPaint, point.getMarkerDrawable(),
                point.getMarkerSize(), labelAngle);
    }

    /**
     * method allow to view any label near the Point.
     * @param args information about current routine context. contains rendering information
     * @param point current processed point.
     * @param location drawing location.
     * @param markerSize settings
     */
    protected void drawMarker(final ChartRenderArgs args, final ChartPoint point, final PointF location, final Point markerSize) {
        String text = null;
        Alignment hAlignment = null;
        Alignment vAlignment = null;
        int labelPadding = 0;
        Drawable labelBackground = null;
        Paint textPaint = null;
        float labelAngle = 0; // in degrees

        // Same as the overload above, but the caller's markerSize replaces the point's own size.
        if (point.getShowLabel()) {
            text = point.getFormattedLabel();
            hAlignment = point.getHLabelAlignment();
            vAlignment = point.getVLabelAlignment();

            labelBackground = point.getLabelBackground();

            labelPadding = point.getLabelPadding();
            textPaint = point.getTextPaint();

            labelAngle = point.getLabelAngle();
        }

        drawMarker(args, location, text, hAlignment, vAlignment, labelBackground, labelPadding, textPaint, point.getMarkerDrawable(),
                markerSize, labelAngle);
    }

    /**
     * method allow to view any label near the Point.
     * @param args information about current routine context. contains rendering information
     * @param point current processed point.
     * @param location drawing location.
     * @param hAlignment horizontal alignment of the marker.
     * @param vAlignment vertical alignment of the marker.
     * @param markerSize settings
     */
    protected void drawMarker(final ChartRenderArgs args, final ChartPoint point, final PointF location, final Alignment hAlignment,
                              final Alignment vAlignment, final Point markerSize) {
        // link marker settings
        String text = null;
        int labelPadding = 0;
        Drawable labelBackground = null;
        Paint textPaint = null;
        float labelAngle = 0; // in degrees

        // Alignment comes from the caller here, not from the point's label settings.
        if (point.getShowLabel()) {
            text = point.getFormattedLabel();

            labelBackground = point.getLabelBackground();

            labelPadding = point.getLabelPadding();
            textPaint = point.getTextPaint();

            labelAngle = point.getLabelAngle();
        }

        drawMarker(args, location, text, hAlignment, vAlignment, labelBackground, labelPadding, textPaint, point.getMarkerDrawable(),
                markerSize, labelAngle);
    }

    /**
     * base drawMarker method implementation.
     * @param args information about current routine context. contains rendering information
     * @param location drawing location.
     * @param text text to be drawn
     * @param hAlignment horizontal alignment of the label
     * @param vAlignment vertical alignment of the label
     * @param labelBackground label background
     * @param labelPadding label text padding info
     * @param textPaint text paint
     * @param markerDrawable marker drawable
     * @param markerSize predefined size of marker drawable
     * @param labelAngle angle at which label should be drawn relative to the horizontal. Measured in degrees.
     */
    protected static void drawMarker(final ChartRenderArgs args, final PointF location, final String text, final Alignment hAlignment, final Alignment vAlignment,
                                     final Drawable labelBackground, final int labelPadding, final Paint textPaint, final Drawable markerDrawable,
                                     final Point markerSize, final float labelAngle) {
        // draw marker
        final Rect markerBounds = new Rect((int) location.x, (int) location.y, (int) location.x, (int) location.y);
        final Canvas canvas = args.Canvas;

        // markerBounds starts as a zero-size rectangle at location. Without a drawable it stays
        // that way, and the label is laid out around the bare point.
        if (markerDrawable != null) {
            if (markerSize == null) {
                final int width = markerDrawable.getIntrinsicWidth();
                final int height = markerDrawable.getIntrinsicHeight();
                // A negative inset grows the rectangle evenly around location. For example, a
                // 20x10 drawable at (100, 50) gives (90, 45)-(110, 55). Integer halving makes an
                // odd width of 21 come out 20 wide.
                markerBounds.inset(-width / 2, -height / 2);
            } else {
                markerBounds.inset(-markerSize.x / 2, -markerSize.y / 2);
            }

            // location relative to the icon
            markerDrawable.setBounds(0, 0, markerBounds.width(), markerBounds.height());

            // The drawable's bounds start at the origin, and the canvas is translated instead.
            // Restoring afterwards keeps the translation from shifting later drawing.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.translate(markerBounds.left, markerBounds.top);
            markerDrawable.draw(canvas);
            canvas.restore();
        }

        // draw label if exists
        if (text != null) {
            final Rect bounds = new Rect();
            final PointF tempSize = new PointF();
            final float textArea = ChartGraph.measureText(text, textPaint, labelAngle, tempSize);

            // Label size is the measured text plus padding on both sides, rounded up. For example,
            // text of 40.2 x 12 with padding 3 gives 47 x 18.
            int labelWidth = (int) FloatMath.ceil(tempSize.x + labelPadding * 2);
            int labelHeight = (int) FloatMath.ceil(tempSize.y + labelPadding * 2);

            // TODO: this we are draw label leaning on label bounds, but we also should
            // do part using real text bounds e.g. the point should be show in steel same part of text.
            if (labelBackground != null) {
                // bounds first receives the background's padding. layoutAroundRect then overwrites
                // it with the final label rectangle.
                labelBackground.getPadding(bounds);

                labelWidth += bounds.left + bounds.right;
                labelHeight += bounds.top + bounds.bottom;

                // The label is never smaller than the background drawable's minimum size.
                labelWidth = Math.max(labelWidth, labelBackground.getMinimumWidth());
                labelHeight = Math.max(labelHeight, labelBackground.getMinimumHeight());
            }

            LayoutUtils.layoutAroundRect(markerBounds, labelWidth, labelHeight, hAlignment, vAlignment, bounds);

            if (labelBackground != null) {
                labelBackground.setBounds(bounds);
                labelBackground.draw(canvas);
            }

            // Text is drawn after the background so it appears on top.
            args.Graph.drawText(text, bounds, labelAngle, textArea, textPaint);
        }
    }

    /**
     * chart types' compatibility base on common sense.
     * @param type1 source chart
     * @param type2 target chart
     * @return true if compatible.
     */
    public static boolean isCompatible(final ChartType type1, final ChartType type2) {
        boolean result = false;

        // A type requiring CoordinateSystem.None is never compatible, not even with itself.
        // Otherwise both types must use the same coordinate system.
        if (type1.getRequiredCoordinateSystem() != CoordinateSystem.None
                && type1.getRequiredCoordinateSystem() == type2.getRequiredCoordinateSystem()) {
            // Each of the compatibility flags must be set in both types or in neither.
            final int flags1 = type1.m_flags & COMPATIBILITY_FLAGS;
            final int flags2 = type2.m_flags & COMPATIBILITY_FLAGS;

            result = flags1 == flags2;
        }

        return result;
    }

    /**
     * common X value range computation implementation.
     * @param type series chartType
     * @param series main entry for computation
     * @param outRange resulting range
     * @hide
     */
    public static void computeXRange(final ChartType type, final ChartSeries series, final DoubleRange outRange) {
        final ChartPointCollection points = series.getPoints();
        final int length = points.size();

        // compute (virtual) X axis values
        if (type.isIndexed()) {
            // Indexed types use the point index as X. For 5 points the range is [0, 5] in polar
            // and [0, 4] otherwise. An empty indexed series gives [-1, 0], because set swaps the
            // bounds.
            if (type.getRequiredCoordinateSystem() == CoordinateSystem.Polar) {
                outRange.set(0, length);
            } else {
                outRange.set(0, length - 1);
            }
        } else if (length > 0) {
            // Starting at the opposite extremes lets the first point set both bounds.
            // -Double.MAX_VALUE is the most negative double, unlike Double.MIN_VALUE. A
            // non-indexed series with no points leaves outRange unchanged.
            double max = -Double.MAX_VALUE;
            double min = Double.MAX_VALUE;

            for (int i = 0; i < length; ++i) {
                final double xval = points.get(i).getX();

                if (xval > max) {
                    max = xval;
                }

                if (xval < min) {
                    min = xval;
                }
            }

            // Side-by-side types widen the range by this series' slot offsets so that shifted bars
            // stay inside the range.
            if (type.isSideBySide()) {
                final DoubleRange sbsInfo = ChartRenderArgs.getSideBySideOffset(series, type, series.getAreaInst());
                min += sbsInfo.Minimum;
                max += sbsInfo.Maximum;
            }

            outRange.set(min, max);
        }
    }

    /**
     * common Y value range computation implementation.
     * @param type series charType
     * @param series main entry for computation
     * @param outRange resulting range
     * @param yIndices Y data fields indexes.
     */
    public static void computeYRange(final ChartType type, final ChartSeries series, final DoubleRange outRange, final int... yIndices) {
        final ChartPointCollection points = series.getPoints();
        final int length = points.size();

        // With no points, outRange is left unchanged. With points but no yIndices, min and max
        // stay at the extremes and the range becomes [-MAX_VALUE, MAX_VALUE].
        if (length > 0) {
            double max = -Double.MAX_VALUE;
            double min = Double.MAX_VALUE;

            // Stacked types measure the accumulated value at each point, which depends on the
            // other series in the same area, rather than the point's own Y.
            if (type.isStacked()) {
                final ChartArea area = series.getAreaInst();
                for (int i = 0; i < length; ++i) {
                    for (int num = 0; num < yIndices.length; ++num) {
                        final double y = ChartRenderArgs.getStackedValue(area, series, points.get(i), yIndices[num], true);

                        if (y > max) {
                            max = y;
                        }

                        if (y < min) {
                            min = y;
                        }
                    }
                }
            } else {
                for (int i = 0; i < length; ++i) {
                    for (int num = 0; num < yIndices.length; ++num) {
                        final double y = points.get(i).getY(yIndices[num]);

                        if (y > max) {
                            max = y;
                        }

                        if (y < min) {
                            min = y;
                        }
                    }
                }
            }

            // Origin-dependent types always include the axis origin. For example, values 5..9 with
            // origin 0 give [0, 9].
            if (type.isOriginDependent()) {
                final double origin = series.getYAxis().getOrigin();

                if (origin > max) {
                    max = origin;
                }

                if (origin < min) {
                    min = origin;
                }
            }

            outRange.set(min, max);
        }
    }

    // helpers

    /**
     * Performs a 'binary search' to find the visible range of series points.
     * @param points The points in the series.
     * @param visibleMin The visible min value.
     * @param visibleMax The visible max value.
     * @param from Start index.
     * @param to Finish index.
     * @return The visible range of the series point index..
     * @hide
     */
    protected static int getVisibleFrom(final List<ChartPoint> points, final double visibleMin, final double visibleMax, final int from, final int to) {
        // Expects points sorted by X in ascending order within [from, to]. The result is the index
        // of the point just before the first visible one, never below from. For X = 0..9 and
        // visibleMin = 4.5, it returns 4.
        int low = from;
        int high = to;

        int middle = (high + low) >> 1;

        // The loop stops once low and high are adjacent or crossed. The fallback below then steps
        // back one from low.
        while (high - low > 1) {

            // Once low has reached visibleMin, the point before it is the last one left of the
            // visible area.
            if (points.get(low).getX() >= visibleMin) {
                return Math.max(from, low - 1);
            }

            if (points.get(high).getX() == visibleMin) {
                return Math.max(from, high - 1);
            }

            if (points.get(middle).getX() == visibleMin) {
                return Math.max(from, middle - 1);
            }

            if (points.get(middle).getX() < visibleMin) {
                low = middle + 1;
            } else { // points.get(middle).getX() > visibleMin
                high = middle - 1;
            }

            middle = (high + low) >> 1;  // Recompute the middle
        }
        return Math.max(from, low - 1);
    }

    /**
     * Performs a 'binary search' to find the visible range of series points.
     * @param points The points in the series.
     * @param visibleMin The visible min value.
     * @param visibleMax The visible max value.
     * @param from Start index.
     * @param to Finish index.
     * @return The visible range of the series point index..
     * @hide
     */
    protected static int getVisibleTo(final List<ChartPoint> points, final double visibleMin, final double visibleMax, final int from, final int to) {
        // Mirror of getVisibleFrom. It returns the index just after the last visible point, never
        // above to. For X = 0..9 and visibleMax = 6.5, it returns 7.
        int low = from;
        int high = to;

        int middle = (high + low) >> 1;

        while (high - low > 1) {

            if (points.get(low).getX() == visibleMax) {
                return Math.min(to, low + 1);
            }

            // Once high is within visibleMax, the point after it is the first one right of the
            // visible area.
            if (points.get(high).getX() <= visibleMax) {
                return Math.min(to, high + 1);
            }

            if (points.get(middle).getX() == visibleMax) {
                return Math.min(to, middle + 1);
            }

            if (points.get(middle).getX() < visibleMax) {
                low = middle + 1;
            } else {
                high = middle - 1;
            }

            middle = (high + low) >> 1;  // Recompute the middle
        }
        return Math.min(to, high + 1);
    }

    /**
     * @return the name of this type.
     */
    public String getName() {
        return ChartTypes.getName(this.getClass());
    }

    /**
     * draw view method.
     * @param args required arguments
     */
    public abstract void draw(ChartRenderArgs args);

}
