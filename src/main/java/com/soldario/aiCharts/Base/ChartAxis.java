package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Enums.Alignment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The axis of a ChartArea. It owns a scale, and draws its line, ticks, labels, title, scroll bar
 * and the grid lines across the series rect.
 *
 * @see com.soldario.aiCharts.Base.ChartAxisScale
 */
public final class ChartAxis extends ChartElement {

    /**
     * Place of the axis around the series rect.
     */
    public enum Position {
        Left(true, false), Right(true, false), Top(false, false), Bottom(false, false),
        VerticalCenter(true, false), HorizontalCenter(false, false), ZAxis(false, true);

        /**
         * True if the axis runs vertically.
         */
        public final boolean IsVertical;

        /**
         * True for the depth axis of 3D charts.
         */
        public final boolean IsZAxis;

        Position(final boolean vertical, final boolean zAxis) {
            IsVertical = vertical;
            IsZAxis = zAxis;
        }
    }

    /**
     * Type of the values on the axis.
     */
    public enum ValueType {
        Double
    }

    /**
     * A label text at an axis value.
     */
    public static class Label {
        private final String m_text;
        private final double m_value;

        public Label(final String text, final double value) {
            m_text = text;
            m_value = value;
        }
    }

    /**
     * Source of custom labels. It fills the output for the whole real range; the axis draws the
     * labels inside the visible range.
     */
    public interface LabelsAdapter {
        void updateLabels(ChartAxis axis, List<ChartAxis.Label> output);
    }

    /**
     * Scroll bar drawn outside the labels. Its thumb shows the zoom window inside the real range.
     */
    public final class ScrollBar {
        private Drawable m_thumb = null;

        /**
         * Sets the thumb drawable. Its intrinsic size across the axis gives the bar thickness.
         *
         * @param thumb
         *         the thumb
         */
        public void setThumb(final Drawable thumb) {
            m_thumb = thumb;
            invalidate(ChartArea.FLAG_RELAYOUT);
        }
    }

    /**
     * Most labels built automatically, so a tiny interval cannot stall the layout.
     */
    private static final int MAX_AUTO_LABELS = 1000;

    /**
     * The thickness across the axis measured last. ChartArea reads it to place the axis.
     */
    float dimension = 0;

    private final Position m_position;
    private final ChartAxisScale m_scale;
    private ChartArea m_area = null;

    private boolean m_visible = true;
    private boolean m_gridVisible = true;

    /**
     * The bounds set by layout.
     */
    private final RectF m_bounds = new RectF();

    /**
     * Gap between the axis parts: line, labels, title and scroll bar. It is also the tick length.
     */
    private int m_spacing = 4;

    private String m_title = null;
    private Alignment m_titleAlignment = Alignment.Center;
    private Alignment m_labelAlignment = Alignment.Center;

    private final Paint m_labelPaint = new Paint();
    private final Paint m_titlePaint = new Paint();
    private final Paint m_linePaint = new Paint();
    private final Paint m_gridPaint = new Paint();

    private LabelsAdapter m_labelsAdapter = null;

    /**
     * The labels built by the last measure, from the adapter or from the scale intervals.
     */
    private final ArrayList<Label> m_labels = new ArrayList<>();

    /**
     * Thickness of the label band measured last.
     */
    private float m_labelsSize = 0;

    private final DecimalFormat m_format = new DecimalFormat("0.#");

    private boolean m_scrollBarEnabled = false;
    private final ScrollBar m_scrollBar = new ScrollBar();

    /**
     * Cached sin and cos for polar drawing.
     */
    private final ChartRotation m_rotation = new ChartRotation();

    /**
     * Instantiates a new axis with its own scale; visible, with the grid on.
     *
     * @param position
     *         the position
     */
    public ChartAxis(final Position position) {
        m_position = position;
        m_scale = new ChartAxisScale(this);

        m_labelPaint.setAntiAlias(true);
        m_titlePaint.setAntiAlias(true);

        m_linePaint.setStyle(Paint.Style.STROKE);
        m_linePaint.setColor(Color.GRAY);
        m_linePaint.setStrokeWidth(1);

        m_gridPaint.setStyle(Paint.Style.STROKE);
        m_gridPaint.setColor(Color.LTGRAY);
        m_gridPaint.setStrokeWidth(1);
    }

    // ------------------------------------------------------------------------------------
    // properties

    public Position getPosition() {
        return m_position;
    }

    public ChartAxisScale getScale() {
        return m_scale;
    }

    public boolean isVisible() {
        return m_visible;
    }

    /**
     * A hidden axis takes no space and draws nothing, but its scale still maps the series.
     *
     * @param visible
     *         the visible flag
     */
    public void setVisible(final boolean visible) {
        if (m_visible != visible) {
            m_visible = visible;
            invalidate(ChartArea.FLAG_RELAYOUT);
        }
    }

    public boolean getGridVisible() {
        return m_gridVisible;
    }

    public void setGridVisible(final boolean visible) {
        if (m_gridVisible != visible) {
            m_gridVisible = visible;
            invalidate(ChartArea.FLAG_NONE);
        }
    }

    public void setGridLineColor(final int color) {
        m_gridPaint.setColor(color);
        invalidate(ChartArea.FLAG_NONE);
    }

    /**
     * Sets the stroke of the axis line, the ticks and the grid lines.
     *
     * @param width
     *         the width in px
     * @param color
     *         the color of the axis line and ticks
     */
    public void setLineType(final float width, final int color) {
        m_linePaint.setStrokeWidth(width);
        m_linePaint.setColor(color);
        m_gridPaint.setStrokeWidth(width);
        invalidate(ChartArea.FLAG_RELAYOUT);
    }

    /**
     * Sets the gap in px between the axis parts.
     *
     * @param spacing
     *         the spacing
     */
    public void setSpacing(final int spacing) {
        m_spacing = spacing;
        invalidate(ChartArea.FLAG_RELAYOUT);
    }

    public void setTitle(final String title) {
        if (!MathUtils.equals(m_title, title)) {
            m_title = title;
            invalidate(ChartArea.FLAG_RELAYOUT);
        }
    }

    /**
     * Sets the position of the title along the axis: Near is left or top, Far is right or bottom.
     *
     * @param alignment
     *         the alignment
     */
    public void setTitleAlignment(final Alignment alignment) {
        m_titleAlignment = alignment;
        invalidate(ChartArea.FLAG_NONE);
    }

    /**
     * Sets the position of each label relative to its tick: Near is before it (left or above),
     * Center is centred on it, Far is after it (right or below).
     *
     * @param alignment
     *         the alignment
     */
    public void setLabelAlignment(final Alignment alignment) {
        m_labelAlignment = alignment;
        invalidate(ChartArea.FLAG_NONE);
    }

    /**
     * The paints are live; changes show after the next relayout or repaint.
     *
     * @return the label paint
     */
    public Paint getLabelPaint() {
        return m_labelPaint;
    }

    public Paint getTitlePaint() {
        return m_titlePaint;
    }

    /**
     * Replace the automatic labels by the labels of an adapter; null returns to automatic labels.
     *
     * @param adapter
     *         the adapter
     */
    public void setLabelsAdapter(final LabelsAdapter adapter) {
        m_labelsAdapter = adapter;
        invalidate(ChartArea.FLAG_RELAYOUT);
    }

    public void setScrollBarEnabled(final boolean enabled) {
        if (m_scrollBarEnabled != enabled) {
            m_scrollBarEnabled = enabled;
            invalidate(ChartArea.FLAG_RELAYOUT);
        }
    }

    public ScrollBar getScrollBar() {
        return m_scrollBar;
    }

    /**
     * Gets the bounds set by the last layout.
     *
     * @return the bounds
     */
    public RectF getBounds() {
        return m_bounds;
    }

    /**
     * The baseline value of columns, areas and stacks.
     *
     * @return the origin
     */
    public double getOrigin() {
        return 0;
    }

    // ------------------------------------------------------------------------------------
    // ownership

    /**
     * Sets the owning area. Both the old and the new area are invalidated.
     *
     * @param area
     *         the area or null
     */
    void setArea(final ChartArea area) {
        if (m_area != area) {
            invalidate(ChartArea.FLAG_ALL);
            m_area = area;
            invalidate(ChartArea.FLAG_ALL);
        }
    }

    @Override
    protected ChartEngine getChart() {
        return m_area == null ? null : m_area.getChart();
    }

    /**
     * Invalidate the owning area.
     *
     * @param code
     *         the ChartArea flags
     */
    void invalidate(final int code) {
        if (m_area != null) {
            m_area.invalidate(code);
        }
    }

    // ------------------------------------------------------------------------------------
    // cartesian layout & drawing

    /**
     * Measure the thickness across the axis: line, ticks and labels, title and scroll bar, each
     * after a gap. The result is also stored in dimension.
     *
     * @param width
     *         the width of the space
     * @param height
     *         the height of the space
     * @return the thickness
     */
    float measureCartesian(final int width, final int height) {
        updateLabels();

        final boolean vertical = m_position.IsVertical;
        float size = m_linePaint.getStrokeWidth();

        m_labelsSize = 0;
        for (int i = 0, l = m_labels.size(); i < l; i++) {
            final Label label = m_labels.get(i);

            if (isInView(label.m_value)) {
                m_labelsSize = vertical ? Math.max(m_labelsSize, m_labelPaint.measureText(label.m_text)) : textHeight(m_labelPaint);
            }
        }

        if (m_labelsSize > 0) {
            size += m_spacing + m_labelsSize;
        }

        if (hasTitle()) {
            size += m_spacing + textHeight(m_titlePaint);
        }

        final float thumb = getScrollBarThickness();
        if (thumb > 0) {
            size += m_spacing + thumb;
        }

        dimension = (float) Math.ceil(size);
        return dimension;
    }

    /**
     * Store the bounds of the axis strip.
     */
    void layoutCartesian(final float left, final float top, final float right, final float bottom) {
        m_bounds.set(left, top, right, bottom);
    }

    /**
     * Draw the axis inside its bounds. The line lies on the edge touching the series rect, and
     * the other parts follow outward.
     *
     * @param canvas
     *         the canvas
     */
    void drawCartesian(final Canvas canvas) {
        final RectF b = m_bounds;
        final boolean vertical = m_position.IsVertical;
        final float inner; // edge touching the series rect
        final float dir; // outward direction: +1 right or down, -1 left or up

        switch (m_position) {
        case Left:
        case VerticalCenter:
            inner = b.right;
            dir = -1;
            break;

        case Right:
            inner = b.left;
            dir = 1;
            break;

        case Top:
            inner = b.bottom;
            dir = -1;
            break;

        default: // Bottom, HorizontalCenter, ZAxis
            inner = b.top;
            dir = 1;
            break;
        }

        // axis line
        final float lineWidth = m_linePaint.getStrokeWidth();
        float pos = inner + dir * lineWidth / 2;

        if (vertical) {
            canvas.drawLine(pos, b.top, pos, b.bottom, m_linePaint);
        } else {
            canvas.drawLine(b.left, pos, b.right, pos, m_linePaint);
        }

        pos = inner + dir * lineWidth;

        // ticks and labels
        if (m_labelsSize > 0) {
            final float tickEnd = pos + dir * m_spacing;
            final Paint.FontMetrics fm = m_labelPaint.getFontMetrics();

            for (int i = 0, l = m_labels.size(); i < l; i++) {
                final Label label = m_labels.get(i);

                if (!isInView(label.m_value)) {
                    continue;
                }

                final float coef = (float) m_scale.valueToCoefficient(label.m_value);
                final float w = m_labelPaint.measureText(label.m_text);
                final float x;
                final float y;

                if (vertical) {
                    final float along = b.bottom - coef * b.height();

                    canvas.drawLine(pos, along, tickEnd, along, m_linePaint);

                    x = dir < 0 ? tickEnd - w : tickEnd;
                    y = along - (m_labelAlignment == Alignment.Near ? fm.descent
                            : m_labelAlignment == Alignment.Far ? fm.ascent : (fm.ascent + fm.descent) / 2);
                } else {
                    final float along = b.left + coef * b.width();

                    canvas.drawLine(along, pos, along, tickEnd, m_linePaint);

                    x = along - (m_labelAlignment == Alignment.Near ? w : m_labelAlignment == Alignment.Far ? 0 : w / 2);
                    y = dir > 0 ? tickEnd - fm.ascent : tickEnd - fm.descent;
                }

                canvas.drawText(label.m_text, x, y, m_labelPaint);
            }

            pos = tickEnd + dir * m_labelsSize;
        }

        // title
        if (hasTitle()) {
            pos += dir * m_spacing;

            final Paint.FontMetrics fm = m_titlePaint.getFontMetrics();
            final float th = textHeight(m_titlePaint);
            final float w = m_titlePaint.measureText(m_title);

            if (vertical) {
                // Rotated like docked titles: the left side reads bottom to top, the right side
                // top to bottom. u runs along the text, measured from the centre of the axis.
                final float cy = b.centerY();
                final float u;

                canvas.save();
                if (dir < 0) {
                    canvas.translate(pos - th, cy);
                    canvas.rotate(-90);
                    u = m_titleAlignment == Alignment.Near ? cy - b.top - w : m_titleAlignment == Alignment.Far ? cy - b.bottom : -w / 2;
                } else {
                    canvas.translate(pos + th, cy);
                    canvas.rotate(90);
                    u = m_titleAlignment == Alignment.Near ? b.top - cy : m_titleAlignment == Alignment.Far ? b.bottom - cy - w : -w / 2;
                }

                canvas.drawText(m_title, u, -fm.ascent, m_titlePaint);
                canvas.restore();
            } else {
                final float x = m_titleAlignment == Alignment.Near ? b.left : m_titleAlignment == Alignment.Far ? b.right - w : b.centerX() - w / 2;
                final float y = dir > 0 ? pos - fm.ascent : pos - fm.descent;

                canvas.drawText(m_title, x, y, m_titlePaint);
            }

            pos += dir * th;
        }

        // scroll bar: the thumb covers the zoom window inside the real range
        final float thumbSize = getScrollBarThickness();
        if (thumbSize > 0 && m_scale.isZoomed()) {
            pos += dir * m_spacing;

            final double min = m_scale.getRealMinimum();
            final double span = m_scale.getRealMaximum() - min;

            if (span > 0) {
                final float c0 = (float) MathUtils.clamp((m_scale.getZoomPosition() - min) / span, 0, 1);
                final float c1 = (float) MathUtils.clamp((m_scale.getZoomPosition() + m_scale.getZoomSize() - min) / span, 0, 1);
                final int lo = Math.round(Math.min(pos, pos + dir * thumbSize));
                final int hi = Math.round(Math.max(pos, pos + dir * thumbSize));

                if (vertical) {
                    m_scrollBar.m_thumb.setBounds(lo, Math.round(b.bottom - c1 * b.height()), hi, Math.round(b.bottom - c0 * b.height()));
                } else {
                    m_scrollBar.m_thumb.setBounds(Math.round(b.left + c0 * b.width()), lo, Math.round(b.left + c1 * b.width()), hi);
                }

                m_scrollBar.m_thumb.draw(canvas);
            }
        }
    }

    /**
     * Draw the grid lines across bounds at the label positions.
     *
     * @param canvas
     *         the canvas
     * @param bounds
     *         the series rect or a 3D wall rect
     */
    void drawCartesianGrid(final Canvas canvas, final Rect bounds) {
        if (!m_gridVisible) {
            return;
        }

        for (int i = 0, l = m_labels.size(); i < l; i++) {
            final Label label = m_labels.get(i);

            if (!isInView(label.m_value)) {
                continue;
            }

            final float coef = (float) m_scale.valueToCoefficient(label.m_value);

            if (m_position.IsVertical) {
                final float y = bounds.bottom - coef * bounds.height();
                canvas.drawLine(bounds.left, y, bounds.right, y, m_gridPaint);
            } else {
                final float x = bounds.left + coef * bounds.width();
                canvas.drawLine(x, bounds.top, x, bounds.bottom, m_gridPaint);
            }
        }
    }

    /**
     * Strip lines. No API defines any, so there is nothing to draw.
     */
    void drawStriplines(final Canvas canvas, final Rect bounds) {
    }

    // ------------------------------------------------------------------------------------
    // polar layout & drawing (the angular X axis)

    /**
     * Measure the plot radius: half the smaller side, less room for the line, ticks and labels
     * around the circle.
     */
    float measurePolar(final int width, final int height) {
        updateLabels();

        float labels = 0;
        for (int i = 0, l = m_labels.size(); i < l; i++) {
            final Label label = m_labels.get(i);

            if (isInView(label.m_value)) {
                labels = Math.max(labels, Math.max(m_labelPaint.measureText(label.m_text), textHeight(m_labelPaint)));
            }
        }

        final float radius = Math.min(width, height) / 2f - m_linePaint.getStrokeWidth() - m_spacing - labels;
        return Math.max(0, radius);
    }

    /**
     * Store the square series bounds.
     */
    void layoutPolar(final float left, final float top, final float right, final float bottom) {
        m_bounds.set(left, top, right, bottom);
    }

    /**
     * Draw the circle with ticks and labels around it.
     */
    void drawPolar(final Canvas canvas) {
        final float cx = m_bounds.centerX();
        final float cy = m_bounds.centerY();
        final float radius = Math.min(m_bounds.width(), m_bounds.height()) / 2;
        final Paint.FontMetrics fm = m_labelPaint.getFontMetrics();

        canvas.drawCircle(cx, cy, radius, m_linePaint);

        for (int i = 0, l = m_labels.size(); i < l; i++) {
            final Label label = m_labels.get(i);

            if (!isInAngularView(label.m_value)) {
                continue;
            }

            rotateTo(label.m_value);

            final float r0 = radius + m_linePaint.getStrokeWidth();
            final float r1 = r0 + m_spacing;
            canvas.drawLine(cx + m_rotation.cos * r0, cy + m_rotation.sin * r0, cx + m_rotation.cos * r1, cy + m_rotation.sin * r1, m_linePaint);

            // the text box is pushed outward by half its size in the direction of the tick
            final float w = m_labelPaint.measureText(label.m_text);
            final float h = fm.descent - fm.ascent;
            final float x = cx + m_rotation.cos * (r1 + w / 2) - w / 2;
            final float y = cy + m_rotation.sin * (r1 + h / 2) - (fm.ascent + fm.descent) / 2;

            canvas.drawText(label.m_text, x, y, m_labelPaint);
        }
    }

    /**
     * Draw the radial grid lines of the angular axis.
     */
    void drawPolarXGrid(final Canvas canvas, final Rect bounds) {
        final float cx = bounds.exactCenterX();
        final float cy = bounds.exactCenterY();
        final float radius = Math.min(bounds.width(), bounds.height()) / 2f;

        for (int i = 0, l = m_labels.size(); i < l; i++) {
            final Label label = m_labels.get(i);

            if (isInAngularView(label.m_value)) {
                rotateTo(label.m_value);
                canvas.drawLine(cx, cy, cx + m_rotation.cos * radius, cy + m_rotation.sin * radius, m_gridPaint);
            }
        }
    }

    /**
     * Draw the circular grid lines of a radial axis.
     */
    void drawPolarYGrid(final Canvas canvas, final Rect bounds) {
        final float cx = bounds.exactCenterX();
        final float cy = bounds.exactCenterY();
        final float radius = Math.min(bounds.width(), bounds.height()) / 2f;

        for (int i = 0, l = m_labels.size(); i < l; i++) {
            final Label label = m_labels.get(i);

            if (isInView(label.m_value)) {
                final float r = (float) m_scale.valueToCoefficient(label.m_value) * radius;

                if (r > 0) {
                    canvas.drawCircle(cx, cy, r, m_gridPaint);
                }
            }
        }
    }

    /**
     * Draw the polygon grid lines of a radial axis for radar charts, with corners at the grid
     * positions of the angular axis.
     */
    void drawRadarYGrid(final Canvas canvas, final Rect bounds, final ChartAxis xAxis) {
        final float radius = Math.min(bounds.width(), bounds.height()) / 2f;

        for (int i = 0, l = m_labels.size(); i < l; i++) {
            final Label label = m_labels.get(i);

            if (isInView(label.m_value)) {
                final float r = (float) m_scale.valueToCoefficient(label.m_value) * radius;

                if (r > 0) {
                    canvas.drawPath(xAxis.getRadarPath(bounds, r), m_gridPaint);
                }
            }
        }
    }

    /**
     * Clip path of the polar grid: the circle, or the radar polygon when indexed.
     */
    Path getGridClipPath(final Rect bounds, final boolean indexed) {
        final float radius = Math.min(bounds.width(), bounds.height()) / 2f;

        if (indexed) {
            return getRadarPath(bounds, radius);
        }

        final Path path = new Path();
        path.addCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, Path.Direction.CW);
        return path;
    }

    /**
     * Polygon through the grid positions of this angular axis at the given radius. With fewer
     * than three corners it is a circle.
     */
    private Path getRadarPath(final Rect bounds, final float radius) {
        final float cx = bounds.exactCenterX();
        final float cy = bounds.exactCenterY();
        final Path path = new Path();
        int corners = 0;

        for (int i = 0, l = m_labels.size(); i < l; i++) {
            final Label label = m_labels.get(i);

            if (isInAngularView(label.m_value)) {
                rotateTo(label.m_value);

                if (corners++ == 0) {
                    path.moveTo(cx + m_rotation.cos * radius, cy + m_rotation.sin * radius);
                } else {
                    path.lineTo(cx + m_rotation.cos * radius, cy + m_rotation.sin * radius);
                }
            }
        }

        if (corners < 3) {
            path.reset();
            path.addCircle(cx, cy, radius, Path.Direction.CW);
        } else {
            path.close();
        }

        return path;
    }

    /**
     * Update the cached sin and cos to the polar angle of a value.
     */
    private void rotateTo(final double value) {
        m_rotation.update((float) Math.toDegrees(ChartTransform.Polar.getAngle(m_scale, value)));
    }

    // ------------------------------------------------------------------------------------
    // helpers

    /**
     * Rebuild the labels, from the adapter or at each interval step inside the visible range.
     */
    private void updateLabels() {
        if (m_labelsAdapter != null) {
            m_labelsAdapter.updateLabels(this, m_labels);
            return;
        }

        m_labels.clear();

        final double step = m_scale.getInterval();
        final double min = m_scale.getVisibleMinimum();
        final double max = m_scale.getVisibleMaximum();
        final double origin = m_scale.getRealMinimum();

        if (!(step > 0) || !(max > min) || (max - min) / step > MAX_AUTO_LABELS) {
            return;
        }

        // enough fraction digits for the step: 5 gives 0 or 1, 0.25 gives 2
        m_format.setMaximumFractionDigits((int) Math.max(0, Math.ceil(-Math.log10(step)) + 1));

        // steps are counted from the real minimum, so grid lines keep their place while zooming
        for (long k = (long) Math.ceil((min - origin) / step - 1e-9); ; k++) {
            final double value = origin + k * step;

            if (!isInView(value)) {
                break;
            }

            // adding 0.0 turns -0.0 into 0.0, so no "-0" label is shown
            m_labels.add(new Label(m_format.format(value + 0.0), value));
        }
    }

    /**
     * Checks whether a value lies in the visible range, with a small tolerance for rounding.
     */
    private boolean isInView(final double value) {
        final double min = m_scale.getVisibleMinimum();
        final double max = m_scale.getVisibleMaximum();
        final double eps = (max - min) * 1e-9;

        return value >= min - eps && value <= max + eps;
    }

    /**
     * Like isInView, but the end of the range is left out: a full turn lands on the start.
     */
    private boolean isInAngularView(final double value) {
        return isInView(value) && m_scale.valueToCoefficient(value) < 1 - 1e-9;
    }

    private boolean hasTitle() {
        return m_title != null && m_title.length() > 0;
    }

    private float getScrollBarThickness() {
        if (!m_scrollBarEnabled || m_scrollBar.m_thumb == null) {
            return 0;
        }

        return Math.max(0, m_position.IsVertical ? m_scrollBar.m_thumb.getIntrinsicWidth() : m_scrollBar.m_thumb.getIntrinsicHeight());
    }

    private static float textHeight(final Paint paint) {
        final Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }
}
