package com.soldario.aiCharts.Base;

import android.graphics.Color;

/** set of colors given to series that have no color of their own, by their index in the chart. */
public final class ChartPalette {
	/** default palette. */
	public static final ChartPalette Rainbow = new ChartPalette(new int[] { Color.rgb(0x33, 0x99, 0xFF), Color.rgb(0x66, 0xCC, 0x33),
	        Color.rgb(0xFF, 0x33, 0x33), Color.rgb(0xFF, 0xCC, 0x00), Color.rgb(0x99, 0x66, 0xCC), Color.rgb(0xFF, 0x99, 0x33),
	        Color.rgb(0x33, 0xCC, 0xCC) });

	private final int[] m_colors;

	public ChartPalette(int[] colors) {
		m_colors = colors.clone();
	}

	/** color at %index, wrapped around the palette size (-1 gives the last color). */
	public int getWrappedColor(int index) {
		int n = m_colors.length;
		return m_colors[((index % n) + n) % n];
	}
}
