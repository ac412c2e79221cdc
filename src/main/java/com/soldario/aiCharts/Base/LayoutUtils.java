package com.soldario.aiCharts.Base;

import android.graphics.Rect;

import com.soldario.aiCharts.Enums.Alignment;

/** layout helpers. */
public final class LayoutUtils {
	private LayoutUtils() {}

	/**
	 * place a box of %width x %height around %anchor. Horizontal: Near - left of the anchor, Center - centred, Far -
	 * right of it. Vertical: Near - above, Center - centred, Far - below.
	 */
	public static void layoutAroundRect(Rect anchor, int width, int height, Alignment h, Alignment v, Rect out) {
		int left, top;

		switch (h) {
		case Near:
			left = anchor.left - width;
			break;
		case Far:
			left = anchor.right;
			break;
		default:
			left = anchor.centerX() - width / 2;
			break;
		}

		switch (v) {
		case Near:
			top = anchor.top - height;
			break;
		case Far:
			top = anchor.bottom;
			break;
		default:
			top = anchor.centerY() - height / 2;
			break;
		}

		out.set(left, top, left + width, top + height);
	}
}
