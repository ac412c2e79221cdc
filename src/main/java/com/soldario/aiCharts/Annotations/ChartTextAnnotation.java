package com.soldario.aiCharts.Annotations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Base.LayoutUtils;
import com.soldario.aiCharts.Enums.Alignment;

/**
 * Text in a box over a background, placed beside its anchor, optionally with a connector line
 * from the anchor to the box.
 */
public class ChartTextAnnotation extends ChartAnnotation {

    private final Drawable m_background;
    private String m_text;
    private final Paint m_textPaint = new Paint();
    private final Paint m_connectorPaint = new Paint();

    /**
     * Distance in px between the anchor and the box.
     */
    private int m_offset = 0;

    /**
     * Side of the anchor the box sits on: Near is left or above, Far is right or below.
     */
    private Alignment m_hAlignment = Alignment.Center;
    private Alignment m_vAlignment = Alignment.Near;

    private boolean m_drawConnector = true;

    /**
     * Instantiates a new text annotation.
     *
     * @param background
     *         the drawable behind the text box, or null; its padding insets the text
     * @param text
     *         the text
     */
    public ChartTextAnnotation(final Drawable background, final String text) {
        super();

        m_background = background;
        m_text = text;

        m_textPaint.setAntiAlias(true);
        m_textPaint.setColor(Color.BLACK);
        m_connectorPaint.setAntiAlias(true);
        m_connectorPaint.setColor(Color.BLACK);
    }

    public Paint getTextPaint() {
        return m_textPaint;
    }

    /**
     * Sets the color of the text and of the connector.
     *
     * @param color
     *         the color
     */
    public void setTextColor(final int color) {
        m_textPaint.setColor(color);
        m_connectorPaint.setColor(color);
        invalidate();
    }

    public void setOffset(final int offset) {
        m_offset = offset;
        invalidate();
    }

    public void setAlignment(final Alignment horizontal, final Alignment vertical) {
        m_hAlignment = horizontal;
        m_vAlignment = vertical;
        invalidate();
    }

    public void setDrawConnector(final boolean drawConnector) {
        m_drawConnector = drawConnector;
        invalidate();
    }

    public void setText(final String text) {
        m_text = text;
        invalidate();
    }

    @Override
    public void draw(final Canvas canvas) {
        final PointF anchor = new PointF();

        if (m_text == null || !getAnchor(anchor)) {
            return;
        }

        final Rect padding = new Rect();
        if (m_background != null) {
            m_background.getPadding(padding);
        }

        final Paint.FontMetrics fm = m_textPaint.getFontMetrics();
        final int width = (int) Math.ceil(m_textPaint.measureText(m_text)) + padding.left + padding.right;
        final int height = (int) Math.ceil(fm.descent - fm.ascent) + padding.top + padding.bottom;

        // the box goes around the anchor grown by the offset
        final int ax = Math.round(anchor.x);
        final int ay = Math.round(anchor.y);
        final Rect box = new Rect();
        LayoutUtils.layoutAroundRect(new Rect(ax - m_offset, ay - m_offset, ax + m_offset, ay + m_offset), width, height,
                m_hAlignment, m_vAlignment, box);

        // the connector runs from the anchor to the nearest point of the box
        if (m_drawConnector && !box.contains(ax, ay)) {
            final float x = Math.max(box.left, Math.min(anchor.x, box.right));
            final float y = Math.max(box.top, Math.min(anchor.y, box.bottom));
            canvas.drawLine(anchor.x, anchor.y, x, y, m_connectorPaint);
        }

        if (m_background != null) {
            m_background.setBounds(box);
            m_background.draw(canvas);
        }

        canvas.drawText(m_text, box.left + padding.left, box.top + padding.top - fm.ascent, m_textPaint);
    }
}
