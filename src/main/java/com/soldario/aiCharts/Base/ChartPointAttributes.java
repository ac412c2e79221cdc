package com.soldario.aiCharts.Base;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Enums.Alignment;

import java.util.HashMap;

/**
 * Style container shared by series and points. A point takes every value it does not set itself from its series, a
 * series from the library defaults. Back color is both the fill and the line color.
 */
public abstract class ChartPointAttributes extends ChartElement {
	/** property ids passed to onChanged. */
	protected static final int PROPERTY_BACK_COLOR = 1;
	protected static final int PROPERTY_LINE_WIDTH = 2;
	protected static final int PROPERTY_ATTRIBUTE = 3;

	/** color used when neither point, series nor palette gives one. */
	private static final int DEFAULT_BACK_COLOR = Color.GRAY;
	/** line width (px) used when neither point nor series sets one. */
	private static final float DEFAULT_LINE_WIDTH = 1f;

	/** explicitly set values, null if not set. */
	private Integer m_backColor;
	private Float m_lineWidth;
	/** explicitly set custom attributes, created on first set. */
	private HashMap<ChartCustomAttribute<?>, Object> m_attributes;
	/** label paint, created on first use. */
	private Paint m_textPaint;
	/** current chart that holds the element. */
	private ChartEngine m_chart;

	protected ChartPointAttributes() {}

	/** attributes that values are inherited from (the series of a point), or null. */
	ChartPointAttributes getParentAttributes() {
		return null;
	}

	// ------------------------------------------------------------------------------------
	// colors & lines

	/** fill and line color. */
	public int getBackColor() {
		Integer value = getLocalBackColor();
		if (value != null)
			return value;

		ChartPointAttributes parent = getParentAttributes();
		return parent == null ? DEFAULT_BACK_COLOR : parent.getBackColor();
	}

	public void setBackColor(int value) {
		Integer old = m_backColor;
		if (old == null || old != value) {
			m_backColor = value;
			onChanged(PROPERTY_BACK_COLOR, old, value);
		}
	}

	/** explicitly set back color or null. */
	protected Integer getLocalBackColor() {
		return m_backColor;
	}

	/** border color, transparent means no border. */
	public int getBorderColor() {
		ChartPointAttributes parent = getParentAttributes();
		return parent == null ? Color.TRANSPARENT : parent.getBorderColor();
	}

	/** fill drawable or null. */
	public Drawable getBackDrawable() {
		ChartPointAttributes parent = getParentAttributes();
		return parent == null ? null : parent.getBackDrawable();
	}

	/** true if the back drawable is tinted with the back color. */
	public boolean isBackFilterEnabled() {
		ChartPointAttributes parent = getParentAttributes();
		return parent != null && parent.isBackFilterEnabled();
	}

	/** line (and border) width in px. */
	public float getLineWidth() {
		if (m_lineWidth != null)
			return m_lineWidth;

		ChartPointAttributes parent = getParentAttributes();
		return parent == null ? DEFAULT_LINE_WIDTH : parent.getLineWidth();
	}

	public void setLineWidth(float value) {
		Float old = m_lineWidth;
		if (old == null || old != value) {
			m_lineWidth = value;
			onChanged(PROPERTY_LINE_WIDTH, old, value);
		}
	}

	/** line path effect (dashes) or null. */
	public PathEffect getPathEffect() {
		ChartPointAttributes parent = getParentAttributes();
		return parent == null ? null : parent.getPathEffect();
	}

	// ------------------------------------------------------------------------------------
	// custom attributes

	/** value of the custom attribute: own value, else the parent's, else the attribute default. */
	public <T> T getAttribute(ChartCustomAttribute<T> attribute) {
		if (m_attributes != null && m_attributes.containsKey(attribute))
			return attribute.getValueType().cast(m_attributes.get(attribute));

		ChartPointAttributes parent = getParentAttributes();
		return parent == null ? attribute.getDefaultValue() : parent.getAttribute(attribute);
	}

	/** set own value of the custom attribute. */
	public <T> void setAttribute(ChartCustomAttribute<T> attribute, T value) {
		if (m_attributes == null)
			m_attributes = new HashMap<>();

		Object old = m_attributes.put(attribute, value);
		onChanged(PROPERTY_ATTRIBUTE, old, value);
	}

	// ------------------------------------------------------------------------------------
	// markers & labels

	/** true if the point label is drawn. */
	public boolean getShowLabel() {
		ChartPointAttributes parent = getParentAttributes();
		return parent != null && parent.getShowLabel();
	}

	/** marker drawable or null. */
	public Drawable getMarkerDrawable() {
		ChartPointAttributes parent = getParentAttributes();
		return parent == null ? null : parent.getMarkerDrawable();
	}

	/** marker size, null means the intrinsic size of the marker drawable. */
	public Point getMarkerSize() {
		ChartPointAttributes parent = getParentAttributes();
		return parent == null ? null : parent.getMarkerSize();
	}

	/** label text. */
	public String getFormattedLabel() {
		return null;
	}

	public Alignment getHLabelAlignment() {
		ChartPointAttributes parent = getParentAttributes();
		return parent == null ? Alignment.Center : parent.getHLabelAlignment();
	}

	public Alignment getVLabelAlignment() {
		ChartPointAttributes parent = getParentAttributes();
		return parent == null ? Alignment.Near : parent.getVLabelAlignment();
	}

	public Drawable getLabelBackground() {
		ChartPointAttributes parent = getParentAttributes();
		return parent == null ? null : parent.getLabelBackground();
	}

	/** label padding in px. */
	public int getLabelPadding() {
		ChartPointAttributes parent = getParentAttributes();
		return parent == null ? 0 : parent.getLabelPadding();
	}

	/** label paint. */
	public Paint getTextPaint() {
		ChartPointAttributes parent = getParentAttributes();
		if (parent != null)
			return parent.getTextPaint();

		if (m_textPaint == null)
			m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		return m_textPaint;
	}

	/** label angle in degrees. */
	public float getLabelAngle() {
		ChartPointAttributes parent = getParentAttributes();
		return parent == null ? 0 : parent.getLabelAngle();
	}

	// ------------------------------------------------------------------------------------
	// notifications & ownership

	/** called by the setters after a change of property %type. */
	protected void onChanged(int type, Object oldValue, Object newValue) {}

	@Override
	protected void setChart(ChartEngine chart) {
		m_chart = chart;
	}

	@Override
	protected ChartEngine getChart() {
		return m_chart;
	}
}
