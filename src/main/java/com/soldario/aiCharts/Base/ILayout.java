package com.soldario.aiCharts.Base;

import android.graphics.Point;
import android.graphics.Rect;

/** layout contract of the chart parts that take space (areas, titles, legends). */
public interface ILayout {
	/** element that can be measured and placed. */
	interface IElement {
		/** measure the desired size and return it in %size. */
		void measure(Point size);

		/** place the element into %space. */
		void layout(Rect space);
	}
}
