package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.soldario.aiCharts.Types.ChartTypes;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Chart Series class. Represents single series on the chart. Each series owns one "points" collection, "type", brush, "area", etc.
 */
public final class ChartSeries extends ChartPointAttributes implements INamedChartItem {
	/** cache of the points in series, simple java.util style collection used for reaching maximum performance in get-by-index operations. */
	static final class PointsCache extends Vector<ChartPoint> {
		/**
		 * This fills elementData directly in one bulk copy rather than calling add per element.
		 * The backing array is reused when it is large enough.
		 */
		void set(List<ChartPoint> collection) {
			elementCount = collection.size();

			if (elementData.length < elementCount)
				elementData = new ChartPoint[elementCount];

			for (int i = elementCount - 1; i >= 0; i--)
				elementData[i] = collection.get(i);
		}

		/** sorts the cached elements in place. */
		@Override
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public void sort(Comparator c) {
			// Only the first elementCount slots are sorted. Slots past it are not part of the
			// cache.
			Arrays.sort(elementData, 0, elementCount, c);
		}
	}

	/** cache of points, that provides fast reference to points collection. */
	private final PointsCache m_pointCache;
	/** points that series owns. */
	private final ChartPointCollection m_points;
	/** axes the series is bound to. */
	private ChartAxis m_xAxis, m_yAxis;
	/** series name, area name and legend name. */
	private String m_name, m_area, m_legend;
	/** cached points ranges. */
	private final DoubleRange m_xRange, m_yRange, m_zRange;
	/** current series type. */
	private ChartType m_type;
	/** should compute region points or not. */
	private boolean m_computeRegions;
	/** current point/bar declaration: either XY or X-only (X-bars when rotated). */
	private ChartPointDeclaration m_pointDeclaration;
	/** view for internal points cache, needed by some renderers. */
	private final List<ChartPoint> m_pointsCacheWrapper;
	/** current chart that holds series. */
	private ChartEngine m_chart;
	/** the type of the values on OX axis. */
	protected ChartAxis.ValueType m_xValueType;

	// ------------------------------------------------------------------------------------
	// construction-destruction

	/** ctor with predefined parameters. */
	public ChartSeries(String name, ChartType type) {
		m_pointDeclaration = ChartPointDeclaration.DEFAULT;
		m_type = ChartTypes.getDefault();

		m_chart = null;
		m_area = null;
		m_legend = null;

		m_xRange = new DoubleRange();
		m_yRange = new DoubleRange();
		m_zRange = new DoubleRange();
		m_pointCache = new PointsCache();
		// This read-only view reflects later cache changes, and callers cannot modify the cache
		// through it.
		m_pointsCacheWrapper = Collections.unmodifiableList(m_pointCache);

		m_computeRegions = true;
		// initial value type for axis
		m_xValueType = ChartAxis.ValueType.Double;

		// A null type is rejected. Constructors without a type pass ChartTypes.getDefault()
		// instead.
		if (type == null)
			throw new InvalidParameterException("type");

		m_name = name;
		// attach series to points
		m_points = new ChartPointCollection(this);
		m_type = type;
	}

	/** ctor with predefined parameters. */
	public ChartSeries(String name) {
		this(name, ChartTypes.getDefault());
	}

	/** ctor with predefined parameters. */
	public ChartSeries(String name, Class<? extends ChartType> type) {
		this(name, ChartTypes.get(type));
	}

	/** ctor with predefined parameters. */
	public ChartSeries(Class<? extends ChartType> type) {
		this(null, type);
	}

	/** ctor with predefined parameters. */
	public ChartSeries(ChartType type) {
		this(null, type);
	}

	/** default ctor. */
	public ChartSeries() {
		this((String) null);
	}

	// ------------------------------------------------------------------------------------
	// properties

	/** x-axis of the series; the default x-axis of its area if not set explicitly. */
	public ChartAxis getXAxis() {
		// The default axis is resolved lazily and stored. While no area exists it stays null and
		// is retried on the next call.
		if (m_xAxis == null) {
			ChartArea area = getAreaInst();
			m_xAxis = (area == null) ? null : area.getDefaultXAxis();
		}
		return m_xAxis;
	}

	/** series can be bound to specific area (if multiple exists on chart) or default. */
	public void setArea(String value) {
		// invalidate() resolves the area from m_area, so calling it before and after the
		// assignment reaches both the old and the new area.
		invalidate();
		m_area = value;
		invalidate();
	}

	/** series can be bound to specific area (if multiple exists on chart) or default. null if not defined explicitly. */
	public String getArea() {
		return m_area;
	}

	/** set name of the legend item to link with current series. the value ignored if legend itself not exists. */
	public void setLegend(String value) {
		// The old and the new legend are both invalidated, so each one redraws.
		ChartLegend l = getLegendInst();
		if (l != null)
			l.invalidate();

		m_legend = value;

		l = getLegendInst();
		if (l != null)
			l.invalidate();
	}

	/** get name of the legend item to link with series. NULL if not defined explicitly. */
	public String getLegend() {
		return m_legend;
	}

	/** y-axis of the series; the default y-axis of its area if not set explicitly. */
	public ChartAxis getYAxis() {
		if (m_yAxis == null) {
			ChartArea area = getAreaInst();
			m_yAxis = (area == null) ? null : area.getDefaultYAxis();
		}
		return m_yAxis;
	}

	/** set new x-axis. */
	public void setXAxis(ChartAxis axis) {
		m_xAxis = axis;
		// FIXME : layout changes -> request relayout
		invalidate();
	}

	/** set new y-axis. */
	public void setYAxis(ChartAxis axis) {
		m_yAxis = axis;
		// FIXME : layout changes -> request relayout
		invalidate();
	}

	/** return finally used axis - X or Y, depending on the chart rotation. */
	public ChartAxis getActualXAxis() {
		// Rotated types swap the roles: the Y axis serves as the actual X axis.
		return m_type.isRotated() ? getYAxis() : getXAxis();
	}

	/** return finally used axis - X or Y, depending on the chart rotation. */
	public ChartAxis getActualYAxis() {
		return m_type.isRotated() ? getXAxis() : getYAxis();
	}

	/** return finally used z-axis. */
	public ChartAxis getActualZAxis() {
		ChartArea area = getAreaInst();
		return (area == null) ? null : area.getDefaultZAxis();
	}

	/** series' owns collection of points to plot. */
	public ChartPointCollection getPoints() {
		return m_points;
	}

	/** how series points declared. define the axis that will be linked to series. */
	public ChartPointDeclaration getPointDeclaration() {
		return m_pointDeclaration;
	}

	/** get current series type that will be used to plot the data. */
	public ChartType getType() {
		return m_type;
	}

	/** set series type that will be used to plot the data. */
	public void setType(Class<? extends ChartType> type) {
		// let's split the setter to two: the get type from registry...
		setType(ChartTypes.get(type));
	}

	/** set series type that will be used to plot the data. */
	public void setType(ChartType type) {
		// ... and the final set method, type declared by instance
		if (type == null)
			throw new InvalidParameterException("type");

		// Setting the same instance again triggers no invalidation.
		if (m_type != type) {
			m_type = type;
			invalidate();
		}
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public void setName(String value) {
		// When the series is attached to a chart, the name is validated against the chart's series
		// collection before it is assigned.
		if (m_chart != null)
			m_chart.getSeries().validateName(value);
		m_name = value;
	}

	/** underlying cache - internal object. */
	public List<ChartPoint> getPointsCache() {
		return m_pointsCacheWrapper;
	}

	/** charts region computation flag. */
	public boolean isRegionsEnabled() {
		return m_computeRegions;
	}

	/** charts region computation flag. */
	public void setRegionsEnabled(boolean value) {
		if (m_computeRegions != value) {
			m_computeRegions = value;
			invalidate();
		}
	}

	/** compute point-series x-range. */
	protected DoubleRange getXRange() {
		if (!m_xRange.isValid())
			m_type.getXRange(this, m_xRange);

		return m_xRange;
	}

	/** compute point-series y-range. */
	protected DoubleRange getYRange() {
		if (!m_yRange.isValid())
			m_type.getYRange(this, m_yRange);

		return m_yRange;
	}

	/** return z range. */
	protected DoubleRange getZRange() {
		if (!m_zRange.isValid())
			m_type.getZRange(this, m_zRange);

		return m_zRange;
	}

	@Override
	protected Integer getLocalBackColor() {
		// Without an explicit color, the series takes the palette color for its index in the
		// chart's series collection.
		Integer value = super.getLocalBackColor();

		// extend it - take series color from palette if stylesheet not defined
		if (value == null && m_chart != null)
			value = m_chart.getPalette().getWrappedColor(m_chart.getSeries().indexOf(this));

		return value;
	}

	/** validate current series and after this revalidate parent area. */
	protected void invalidate() {
		// series needs to recalculate X-Y ranges
		m_xRange.setInvalid();
		m_yRange.setInvalid();

		ChartArea area = getAreaInst();
		if (area != null)
			area.invalidate(ChartArea.FLAG_ALL);
	}

	/** called when series points managed or modified. Used to keep sync ranges. */
	protected void onPointsChanged(ChartPoint point, ChartPoint oldPoint) {
		if (oldPoint != null)
			m_pointCache.remove(oldPoint);

		if (point != null) {
			// Keeps the cache sorted by X. A miss turns the insertion point into an index, e.g.
			// [1,3] plus 2 gives -2, then index 1. A hit inserts just after the matched equal
			// point.
			int index = Collections.binarySearch(m_pointCache, point, ChartPoint.X_COMPARATOR);
			index = index < 0 ? (-index) - 1 : index + 1;
			m_pointCache.add(index, point);
		}

		// A call with both points null means the whole collection was cleared.
		if (point == null && oldPoint == null)
			m_pointCache.clear();

		// invalidate points ranges
		m_xRange.setInvalid();
		m_yRange.setInvalid();

		if (m_chart != null)
			m_chart.invalidate(32);

		// request dependent actions
		invalidate();
	}

	/** called when series points managed or modified. Used to keep sync ranges. update [suspended update mode]. */
	protected void onPointsChanged(List<ChartPoint> all) {
		// initialize the cache using single operation for better performance
		m_pointCache.set(all);
		// Sorting by X after the bulk fill keeps the binary searches on the cache valid.
		m_pointCache.sort(ChartPoint.X_COMPARATOR);

		// invalidate points ranges
		m_xRange.setInvalid();
		m_yRange.setInvalid();

		if (m_chart != null)
			m_chart.invalidate(32);

		// request dependent actions
		invalidate();
	}

	@Override
	protected void onChanged(int type, Object oldValue, Object newValue) {
		super.onChanged(type, oldValue, newValue);

		invalidate();
	}

	/** palette of the current chart, or the default palette if no chart attached. */
	protected ChartPalette getPalette() {
		return m_chart == null ? ChartPalette.Rainbow : m_chart.getPalette();
	}

	@Override
	protected void setChart(ChartEngine chart) {
		// Points are updated first. The first invalidate() reaches the old chart's area, and the
		// second one, after m_chart changes, reaches the new area.
		super.setChart(chart);

		// 1. notify points that chart changed
		for (ChartPoint point : m_points)
			point.setChart(chart);

		// 2. clear ranges
		invalidate();

		// 3. now serie belongs to chart
		m_chart = chart;

		// 4. clear ranges again - just to be safe
		invalidate();
	}

	@Override
	protected ChartEngine getChart() {
		return m_chart;
	}

	/** return area instance %this series belongs to. return null if no area defined. */
	ChartArea getAreaInst() {
		// With no area name, the first area is used. A chart without areas yields null.
		if (m_chart != null) {
			ChartNamedCollection<ChartArea> areas = m_chart.getAreas();
			if (areas.size() > 0)
				return m_area == null ? areas.get(0) : areas.get(m_area);
		}
		return null;
	}

	/** return legend instance that series linked to. returns null if no legend item defined. */
	protected ChartLegend getLegendInst() {
		if (m_chart != null) {
			ChartNamedCollection<ChartLegend> legends = m_chart.getLegends();
			if (legends.size() > 0)
				return m_legend == null ? legends.get(0) : legends.get(m_legend);
		}
		return null;
	}

	@Override
	protected void inflateAttributes(Resources resources, String name, int index, AttributeSet attrs) {
		// Attribute names are matched case-insensitively.
		if ("name".equalsIgnoreCase(name))
			m_name = attrs.getAttributeValue(index);
		else if ("area".equalsIgnoreCase(name))
			m_area = attrs.getAttributeValue(index);
		else if ("legend".equalsIgnoreCase(name))
			m_legend = attrs.getAttributeValue(index);
		else if ("type".equalsIgnoreCase(name))
			setType(ChartTypes.get(attrs.getAttributeValue(index)));
		else if ("random".equalsIgnoreCase(name)) {
			// X is the index and Y is random in 0..99. The count defaults to 10.
			int count = attrs.getAttributeIntValue(index, 10);
			Random rand = new Random();
			// use predefined model of XY points
			for (int i = 0; i < count; i++)
				m_points.addXY(i, rand.nextInt(100));
		} else if ("points".equalsIgnoreCase(name)) {
			// A limit of -1 keeps every field, so each comma-separated field becomes one point and
			// must parse as a double.
			String[] points = attrs.getAttributeValue(index).split(",", -1);
			// define X points using index
			m_points.beginUpdate();
			for (int i = 0; i < points.length; i++)
				m_points.addXY(i, Double.parseDouble(points[i]));
			m_points.endUpdate();
		} else if ("points_x".equalsIgnoreCase(name)) {
			String[] points = attrs.getAttributeValue(index).split(",", -1);
			m_points.beginUpdate();
			Double dX;
			for (int i = 0, len = points.length; i < len; i++) {
				dX = Double.parseDouble(points[i]);
				// FIXME : do we need this odd insert ?
				if (m_points.size() <= i)
					m_points.addXY(dX, i);
				m_points.get(i).setX(dX);
			}
			m_points.endUpdate();
		} else if ("points_y".equalsIgnoreCase(name)) {
			String[] points = attrs.getAttributeValue(index).split(",", -1);
			m_points.beginUpdate();
			Double dY;
			for (int i = 0, len = points.length; i < len; i++) {
				// FIXME : do we need this odd insert ?
				dY = Double.parseDouble(points[i]);
				// Same as points_x: missing points are created with x = index, while existing
				// points only get their Y replaced.
				if (m_points.size() <= i)
					m_points.addXY(i, dY);

				m_points.get(i).setY(dY.doubleValue());
			}
			m_points.endUpdate();
		} else // populate fields declared in base class
			super.inflateAttributes(resources, name, index, attrs);
	}

	/** helper that finds the area or null. */
	public static ChartArea findArea(ChartSeries series) {
		return series.getAreaInst();
	}
	
	/** custom drawable that represents the icon of a series or a single point. */
	public static final class IconDrawable extends Drawable {
		private final ChartPointAttributes m_attributes;
		private int m_intrinsicWidth, m_intrinsicHeight;
	
		/** @param attributes - the attributes (series, single point ) based on which the state of the Drawable produced. */
		public IconDrawable(ChartPointAttributes attributes, int intrinsicWidth, int intrinsicHeight) {
			if (attributes == null)
				throw new IllegalArgumentException("attributes");
	
			m_attributes = attributes;
			m_intrinsicWidth = intrinsicWidth;
			m_intrinsicHeight = intrinsicHeight;
		}
	
		/**
		 * @param attributes
		 *            - the attributes (series, single point ) based on which the state of the Drawable produced.
		 */
		public IconDrawable(ChartPointAttributes attributes) {
			// The 10x10 default keeps the intrinsic size positive.
			this(attributes, 10, 10); // just to make sure that intrinsic width|height > 0
		}
	
		@Override
		public void draw(Canvas canvas) {
			ChartSeries series = null;
			// A point draws through its series' type. Any other attributes object draws nothing.
			if (m_attributes instanceof ChartPoint)
				series = ((ChartPoint) m_attributes).getSeries();
			else if (m_attributes instanceof ChartSeries)
				series = (ChartSeries) m_attributes;
	
			if (series != null)
				series.getType().drawIcon(canvas, getBounds(), m_attributes);
		}
	
		@Override
		public int getOpacity() {
			// Alpha and color filter are ignored, so the opacity is reported as UNKNOWN.
			return PixelFormat.UNKNOWN;
		}
	
		@Override
		public void setAlpha(int alpha) {}
	
		@Override
		public void setColorFilter(ColorFilter cf) {}
	
		@Override
		public int getIntrinsicHeight() {
			return m_intrinsicHeight;
		}
	
		@Override
		public int getIntrinsicWidth() {
			return m_intrinsicWidth;
		}
	}
}
