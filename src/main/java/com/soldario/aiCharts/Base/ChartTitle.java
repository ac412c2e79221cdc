package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatMath;

/**
 * Title, could contain text and Drawable.
 */
public final class ChartTitle extends ChartLayoutElement {
    // +---------------------+
    // |                     |
    // |       Fields        |
    // |                     |
    // +---------------------+
    private Drawable m_background;
    private Drawable m_drawable;
    /**
     * Text starts left-aligned and vertically centred relative to the image.
     */
    private Alignment m_hAlignment = Alignment.Near;
    private Alignment m_vAlignment = Alignment.Center;
    private final Paint m_textPaint = new Paint();
    private String m_text;

    // +---------------------+
    // |                     |
    // |     Constructors    |
    // |                     |
    // +---------------------+
    public ChartTitle() {
        super();

        // Default text is white and anti-aliased. draw later overrides anti-aliasing from the
        // chart setting.
        m_textPaint.setColor(Color.WHITE);
        m_textPaint.setAntiAlias(true);
    }

    public ChartTitle(final String title) {
        this();

        this.m_text = title;
    }

    // +---------------------+
    // |                     |
    // |       Public        |
    // |       Methods       |
    // |                     |
    // +---------------------+
    public Paint getTextPaint() {
        return m_textPaint;
    }

    /**
     * Assign title name.
     *
     * @param value String title name
     */
    public void setText(final String value) {
        // Invalidates only when the text really changes, so repeated identical assignment causes
        // no relayout.
        if (!MathUtils.equals(this.m_text, value)) {
            this.m_text = value;
            this.invalidateChart(true);
        }
    }

    /**
     * Get currently assigned title name.
     *
     * @return String title name
     */
    public String getText() {
        return this.m_text;
    }

    /** Set image and align it on place. */
    public void setDrawable(final Drawable value) {
        // This is a reference comparison, so reassigning the same drawable after changing its
        // state does not invalidate.
        if (this.m_drawable != value) {
            this.m_drawable = value;
            this.invalidateChart(true);
        }
    }

    public Drawable getDrawable() {
        return this.m_drawable;
    }

    /** Assign background. */
    public void setBackground(final Drawable value) {
        if (this.m_background != value) {
            this.m_background = value;
            this.invalidateChart(true);
        }
    }

    public Drawable getBackground() {
        return this.m_background;
    }

    // +---------------------+
    // |                     |
    // |     Overriden       |
    // |     Methods         |
    // |                     |
    // +---------------------+
    @Override
    public void measure(final Point size) {
        int imageWidth = 0;
        int imageHeight = 0;

        final Rect rcMeasure = new Rect();

        if (this.m_drawable != null) {
            imageWidth = this.m_drawable.getIntrinsicWidth();
            imageHeight = this.m_drawable.getIntrinsicHeight();
        }

        this.measure(imageWidth, imageHeight, this.m_textPaint, rcMeasure);

        // Left and Right docks draw rotated by 90 degrees, so width and height swap. Unrotated
        // content of 100x20 measures 20x100.
        if (this.m_dock.vertical) {
            this.m_measuredWidth = rcMeasure.height();
            this.m_measuredHeight = rcMeasure.width();
        } else {
            this.m_measuredWidth = rcMeasure.width();
            this.m_measuredHeight = rcMeasure.height();
        }

        // Padding and minimum size are applied after the swap, so they act in screen orientation.
        // A bigger minimum size from the drawable wins.
        if (this.m_background != null) {
            this.m_background.getPadding(rcMeasure);
            this.m_measuredWidth += rcMeasure.left + rcMeasure.right;
            this.m_measuredHeight += rcMeasure.top + rcMeasure.bottom;

            this.m_measuredWidth = Math.max(this.m_measuredWidth,
                    this.m_background.getMinimumWidth());
            this.m_measuredHeight = Math.max(this.m_measuredHeight,
                    this.m_background.getMinimumHeight());
        }

        size.set(this.m_measuredWidth, this.m_measuredHeight);
    }

    protected void draw(final Canvas c) {
        final Rect rcBounds = new Rect();
        int imageWidth = 0;
        int imageHeight = 0;

        // apply antialiasing in case it was changed in config
        this.m_textPaint.setAntiAlias(getChart().getAntiAlias());

        if (this.m_drawable != null) {
            imageWidth = this.m_drawable.getIntrinsicWidth();
            imageHeight = this.m_drawable.getIntrinsicHeight();
        }

        if (this.m_background != null) {
            // first we paint background drawable at the requested
            // position and size and change bounds according to space
            // occupied by drawable
            rcBounds.setEmpty();
            this.m_background.getPadding(rcBounds);

            // The background fills the whole bounds while the content rect shrinks by the padding.
            // Bounds 0,0,200,40 with padding 8 on each side give content 8,8,192,32.
            this.m_background.setBounds(this.m_bounds);
            this.m_background.draw(c);

            rcBounds.left = this.m_bounds.left + rcBounds.left;
            rcBounds.top = this.m_bounds.top + rcBounds.top;
            rcBounds.right = this.m_bounds.right - rcBounds.right;
            rcBounds.bottom = this.m_bounds.bottom - rcBounds.bottom;
        } else {
            // we have no background drawable, we are using raw bounds
            rcBounds.set(this.m_bounds);
        }

        switch (this.m_dock) {
            case Left:
                // all drawn cases fall to single general case,
                // assuming that width now is height and height - width
                c.save(Canvas.MATRIX_SAVE_FLAG);
                // Rotates about the bottom-left corner, so that corner becomes the drawing origin
                // and content reads bottom to top. Width and height are passed swapped.
                c.rotate(-90, rcBounds.left, rcBounds.bottom);
                this.draw(c, rcBounds.left, rcBounds.bottom, rcBounds.height(), rcBounds.width(),
                        imageWidth, imageHeight, this.m_textPaint);
                c.restore();
                break;

            case Right:
                // all drawn cases fall to single general case,
                // assuming that width now is height and height - width
                c.save(Canvas.MATRIX_SAVE_FLAG);
                // Rotates about the top-right corner, so content reads top to bottom from there.
                c.rotate(90, rcBounds.right, rcBounds.top);
                this.draw(c, rcBounds.right, rcBounds.top, rcBounds.height(), rcBounds.width(),
                        imageWidth, imageHeight, this.m_textPaint);
                c.restore();
                break;

            default:
                this.draw(c, rcBounds.left, rcBounds.top, rcBounds.width(), rcBounds.height(),
                        imageWidth, imageHeight, this.m_textPaint);
                break;
        }

    }

    // +---------------------+
    // |                     |
    // |       Private       |
    // |       Methods       |
    // |                     |
    // +---------------------+
    private void measure(final int imageWidth, final int imageHeight, final Paint paintFont,
                         final Rect rect) {
        // Measures unrotated content: text width by text size, then the image added according to
        // alignment.
        rect.setEmpty();

        if (!TextUtils.isEmpty(this.m_text)) {
            // measure text W
            rect.right = (int) FloatMath.ceil(this.m_textPaint.measureText(this.m_text));
            rect.bottom = (int) FloatMath.ceil(this.m_textPaint.getTextSize());
        }

        if (this.m_drawable != null) {
            // A non-centred image sits beside the text, so the widths add up; a centred image
            // overlaps it, so the larger wins. An image of 16 and text of 50 give 66 for Near and
            // 50 for Center.
            if (this.m_hAlignment != Alignment.Center) {
                rect.right += imageWidth; // text W (image W + text)
            } else {
                rect.right = Math.max(imageWidth, rect.right);
            }

            // The same rule applies vertically: Near and Far stack image and text, Center overlaps
            // them.
            if (this.m_vAlignment != Alignment.Center) {
                rect.bottom += imageHeight;
            } else {
                rect.bottom = Math.max(imageHeight, rect.bottom);
            }
        }
    }

    private void draw(final Canvas c, final int left, final int top, final int width,
                      final int height, final int imageWidth,
                      final int imageHeight, final Paint textPaint) {
        float ax = 0;
        float ay = 0;
        // left0/top0 is where the text starts and height0 the height it is centred in. lt/tp is
        // where the image starts; both begin at the content corner.
        int left0 = left;
        int top0 = top;
        int height0 = height;

        // if we have drawable we are aligning it depending on the
        // alignment applied on text
        if (this.m_drawable != null) {
            int lt = left0;
            int tp = top0;

            // Only Near moves the text, pushing it past the image. Center and Far move just the
            // image.
            switch (this.m_hAlignment) {
                case Near:
                    // text is placed after the image
                    left0 += imageWidth;
                    break;

                case Center:
                    lt += (width - imageWidth) / 2;
                    break;

                case Far:
                    lt += width - imageWidth;
                    break;

                default:
                    break;
            }

            switch (this.m_vAlignment) {
                case Near:
                    // text is placed below the image
                    top0 += imageHeight;
                    height0 -= imageHeight;
                    break;

                case Center:
                    tp += (height - imageHeight) / 2;
                    break;

                case Far:
                    tp += height - imageHeight;
                    height0 -= imageHeight;
                    break;

                default:
                    break;
            }

            this.m_drawable.setBounds(lt, tp, lt + imageWidth, tp + imageHeight);
            this.m_drawable.draw(c);
        }

        if (!TextUtils.isEmpty(this.m_text)) {
            ax += left0;
            // Centres the text's size in its height and converts to a baseline by subtracting
            // ascent, which is negative. Height 40, size 20 and ascent -18 give top + 10 + 18 =
            // top + 28.
            ay += top0 + (height0 - textPaint.getTextSize()) / 2 - textPaint.ascent();

            c.drawText(this.m_text, ax, ay, textPaint);
        }
    }

    @Override
    protected void inflateAttributes(final Resources resources, final String attr,
                                     final int index, final AttributeSet attrs) {

        if ("image".equalsIgnoreCase(attr)) {
            final int resId = attrs.getAttributeResourceValue(index, -1);
            // A value of -1 means the attribute holds no resource. Without Resources the image
            // stays unset.
            if (resId != -1 && resources != null) {
                this.m_drawable = resources.getDrawable(resId);
            }
        } else if ("text".equalsIgnoreCase(attr)) {
            // Inflation sets the fields directly without invalidating the chart.
            this.m_text = attrs.getAttributeValue(index);
        } else if ("halign".equalsIgnoreCase(attr)) {
            // Enum valueOf is case-sensitive and throws IllegalArgumentException for a name that
            // is not an Alignment constant.
            this.m_hAlignment = Alignment.valueOf(attrs.getAttributeValue(index));
        } else if ("valign".equalsIgnoreCase(attr)) {
            this.m_vAlignment = Alignment.valueOf(attrs.getAttributeValue(index));
        }

        // Called for every attribute, including those handled above, so the base class still sees
        // them.
        super.inflateAttributes(resources, attr, index, attrs);
    }
}
