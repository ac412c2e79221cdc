/*
 * Builds and draws a semi-transparent text notice about the license state, centered in a given
 * area. create() chooses the text from the license data, logs it, and returns a notice for
 * missing, invalid or trial data. For valid subscription data or any other license type it returns
 * null. The constructor splits the text into lines and measures the widest one, which draw() uses
 * to scale the block to the area.
 */
package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.soldario.license.LicenseData;

import java.text.MessageFormat;

/**************************************************************************************************
 * license message drawing
 */
final class LicenseMessage {
    private static final String TAG = "aiCharts";

    /**
     * text shown if license is expired.
     */
    private static final String MSG_LIC_EXPIRED = "License trial period has expired {0, date, MMM dd, yyyy}. Please update license.";
    /**
     * The {0, date, ...} placeholder in these templates is filled with the expiration date by
     * MessageFormat in create().
     */
    private static final String MSG_LIC_TRIAL = "aiCharts is running with trial license.\nContact sales@vendor.example for purchase.\nExpire date {0, date, MMM dd, yyyy}";
    private static final String MSG_LIC_SUBSCRIPTION = "aiCharts is running with subscription license.\nContact sales@vendor.example for purchase.\nExpire date {0, date, MMM dd, yyyy}";

    /** message line shown if no valid license file is present in application assets. */
    private static final String MSG_LIC_MISSING = "License file is invalid or missing. \nPlease place proper license.lic to /assets folder.";

    private final String[] m_messageLines;

    private final TextPaint m_whitePaint;
    private final TextPaint m_blackPaint;
    /**
     * Width in pixels of the widest line at unscaled text size; draw() divides by it to pick the
     * scale.
     */
    private final float m_maxLine;

    private static final String TRIAL = "Trial";
    private static final String SUBSCRIPTION = "Subscription";

    /**
     * @param message message.
     */
    private LicenseMessage(final String message) {
        m_messageLines = message.split("\n");

        m_whitePaint = new TextPaint();
        m_whitePaint.setAntiAlias(true);
        m_whitePaint.setTextAlign(Paint.Align.CENTER);
        m_whitePaint.setColor(Color.argb(160, 255, 255, 255));
        m_whitePaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Copying the white paint keeps center alignment, typeface and text size identical, so
        // m_maxLine holds for both paints; only color and shadow differ.
        m_blackPaint = new TextPaint(m_whitePaint);
        m_blackPaint.setColor(Color.argb(160, 0, 0, 0));
        m_blackPaint.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);

        float maxLine = 0;

        for (int i = 0; i < m_messageLines.length; ++i) {
            maxLine = Math.max(maxLine, m_blackPaint.measureText(m_messageLines[i]));
        }

        m_maxLine = maxLine;
    }

    /**
     * draws License Message in center of specified area.
     * @param canvas target drawing context
     * @param bounds target area
     */
    public void draw(final Canvas canvas, final Rect bounds) {
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();

        final float lineHeight = m_blackPaint.getTextSize();
        // Example: bounds 500 px wide and m_maxLine 250 give xScale 1.8, so the widest line spans
        // 450 px, 90% of the width.
        final float xScale = 0.9f * bounds.width() / m_maxLine;

        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Scaling about the center keeps the center fixed, so lineHeight below stays in unscaled
        // units and the scale enlarges it like the text.
        canvas.scale(xScale, xScale, centerX, centerY);
        // Moves up by half the block height so the lines are centered vertically; with 3 lines and
        // text size 20 the first baseline is 30 above center.
        centerY -= m_messageLines.length * lineHeight / 2;

        for (int i = 0; i < m_messageLines.length; ++i) {
            canvas.drawText(m_messageLines[i], centerX, centerY, m_blackPaint);
            // Drawing a light copy one pixel off the dark shadowed copy gives each line an outline
            // that reads on light and dark charts.
            canvas.drawText(m_messageLines[i], centerX + 1, centerY + 1, m_whitePaint);

            centerY += lineHeight;
        }

        // Pairs with save() so the scale does not affect later drawing on this canvas.
        canvas.restore();
    }

    /**
     * provide information based on determined license data for rendering.
     * @param licenseData license data, may be null
     * @return message to draw, or null if nothing should be drawn
     * @hide
     */
    public final static LicenseMessage create(final LicenseData licenseData) {
        LicenseMessage message = null;

        if (licenseData == null) {
            final String defaultMsg = MSG_LIC_MISSING;

            Log.w(TAG, defaultMsg);
            message = new LicenseMessage(defaultMsg);
        } else if (!licenseData.isValid()) {
            final MessageFormat format = new MessageFormat(MSG_LIC_EXPIRED);
            final String msg = format.format(new Object[] {licenseData.getExpirationDate()});

            // log message
            Log.w(TAG, msg);
            message = new LicenseMessage(msg);
        } else {
            // A valid subscription is only logged; message stays null, so nothing is drawn.
            if (SUBSCRIPTION.equals(licenseData.getLicenceType())) {
                final MessageFormat format = new MessageFormat(MSG_LIC_SUBSCRIPTION);
                final String msg = format.format(new Object[] {licenseData.getExpirationDate()});

                Log.i(TAG, msg);
            } else if (TRIAL.equals(licenseData.getLicenceType())) {
                final MessageFormat format = new MessageFormat(MSG_LIC_TRIAL);
                final String msg = format.format(new Object[] {licenseData.getExpirationDate()});

                Log.i(TAG, msg);
                message = new LicenseMessage(msg);
            }
        }

        // Null when data is valid but the type is subscription or any unrecognized value.
        return message;
    }
}
