package com.soldario.aiCharts.Base;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Hit-test store of an area for one frame: screen regions of the drawn items, and for 3D a color-coded bitmap where
 * every item is drawn in its own flat color.
 */
public final class ChartRegions {
	/** 3D hit map: pixel color identifies the item (see addColoredObject), set by ChartGraph. */
	Bitmap m_objectsMap;

	/** regions and the items they belong to (same index). */
	private final ArrayList<Region> m_regions = new ArrayList<>();
	private final ArrayList<Object> m_items = new ArrayList<>();
	/** items of the 3D hit map; color = opaque (index + 1). */
	private final ArrayList<Object> m_coloredObjects = new ArrayList<>();

	public ChartRegions() {}

	/** forget the previous frame. */
	void clear() {
		m_regions.clear();
		m_items.clear();
		m_coloredObjects.clear();
		m_objectsMap = null;
	}

	/** add %rect (mapped by %matrix if not null) for %item. */
	void addRegion(RectF rect, Object item, Matrix matrix) {
		Path path = new Path();
		path.addRect(rect, Path.Direction.CW);
		if (matrix != null)
			path.transform(matrix);

		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		Rect clip = new Rect();
		bounds.roundOut(clip);

		Region region = new Region();
		region.setPath(path, new Region(clip));
		addRegion(region, item);
	}

	/** add %region for %item. */
	void addRegion(Region region, Object item) {
		m_regions.add(region);
		m_items.add(item);
	}

	/** register %item for the 3D hit map and return the unique opaque color to draw it with. */
	int addColoredObject(Object item) {
		m_coloredObjects.add(item);
		return Color.BLACK | m_coloredObjects.size();
	}

	/** add to %result every item whose region contains [x, y]. */
	void hitTest(int x, int y, List<Object> result) {
		for (int i = 0, n = m_regions.size(); i < n; i++)
			if (m_regions.get(i).contains(x, y))
				result.add(m_items.get(i));

		if (m_objectsMap != null && x >= 0 && y >= 0 && x < m_objectsMap.getWidth() && y < m_objectsMap.getHeight()) {
			int pixel = m_objectsMap.getPixel(x, y);
			int index = (pixel & 0x00FFFFFF) - 1;
			if (Color.alpha(pixel) != 0 && index >= 0 && index < m_coloredObjects.size())
				result.add(m_coloredObjects.get(index));
		}
	}
}
