package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.soldario.aiCharts.Enums.CoordinateSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * The ChartArea objects contain all the axes, the plotting area and graph objects for the chart.
 *
 * @see com.soldario.aiCharts.Base.ChartSeries
 * @see com.soldario.aiCharts.Base.ChartAxis
 */
public final class ChartArea extends ChartElement implements INamedChartItem, ILayout.IElement {

    /**
     * Orientation filters for isVisible and drawCartesianGrid.
     */
    private static final int ALL_ORIENTATION = 0;
    private static final int VERTICAL_ONLY = 1;
    private static final int HORIZONTAL_ONLY = 2;

    /**
     * Invalidation bits kept in m_flags. FLAG_ALL combines relayout and refresh.
     */
    protected static final int FLAG_NONE = 0;
    protected static final int FLAG_RELAYOUT = 1;
    protected static final int FLAG_REFRESH = 2;
    protected static final int FLAG_ALL = 3;

    /**
     * The m_name.
     */
    private String m_name = null;

    /**
     * The X axis of this ChartArea.
     */
    private ChartAxis m_defaultXAxis = null;

    /**
     * The Y axis of this ChartArea.
     */
    private ChartAxis m_defaultYAxis = null;

    /**
     * The Z axis for 3d chart (as default)
     */
    private ChartAxis m_defaultZAxis = null;

    private ChartCollection<ChartAxis> m_allAxes = null;

    /**
     * The background.
     */
    private Drawable m_background = null;

    /**
     * The grid background
     */
    private Drawable m_gridBackground = null;

    /**
     * The primary series with active Area type
     */
    protected ChartSeries m_primarySeries = null;

    /**
     * The all series
     */
    protected final ArrayList<ChartSeries> m_visibleSeries = new ArrayList<>();

    /**
     * The minimum distance x value between all points.
     */
    private double m_minXDistance = Double.NaN;

    /**
     * The order manager.
     */
    private final ChartSeriesOrderManager m_orderManager = new ChartSeriesOrderManager();

    /**
     * The M auto layout.
     */
    private boolean m_autoLayout = true;

    /**
     * The Padding.
     */
    private final Rect m_padding = new Rect();

    /**
     * The Bounds.
     */
    private final Rect m_bounds = new Rect();

    /**
     * The bounds of series visualization.
     */
    private final Rect m_seriesBounds = new Rect(0, 0, 0, 0);

    /**
     * The m_updating.
     */
    private boolean m_updating = false;

    /**
     * The m_chart.
     */
    private ChartEngine m_chart = null;

    /**
     * Gets or sets a flag indicating whether series can be drawn in clustered order.
     */
    private boolean m_clustered = true;

    /**
     * The invalidate bitmap.
     */
    private int m_flags = FLAG_ALL;

    /**
     * The Regions of area. Hit-Test
     */
    protected final ChartRegions Regions = new ChartRegions();

    /**
     * The Notification listener.
     */
    private final INotificationListener m_notificationListener = new INotificationListener() {

        @Override
        public void onNotify(final int event) {
            switch (event) {
            // Only these two event codes invalidate the area; all other events are ignored.
            case ChartEngine.NOTIFY_SERIES:
            case ChartEngine.NOTIFY_AREAS:
                invalidate(FLAG_ALL);
                break;

            default:
                // not process all other events
                break;
            }
        }
    };

    /**
     * View3D properties. Allow get/set 3d orientation of area.
     */
    private final View3D m_view3d;

    /**
     * Constructor.
     *
     * @param xAxis
     *         the definition of X Axis
     * @param yAxis
     *         the definition of Y Axis
     * @param zAxis
     *         the definition of Z Axis
     */
    public ChartArea(final ChartAxis xAxis, final ChartAxis yAxis, final ChartAxis zAxis) {
        m_view3d = new View3D(this);
        // Keeps each axis's owning area in step with membership of the collection.
        m_allAxes = new ChartCollection<>(new ChartCollection.IChangeListener<ChartAxis>() {

            @Override
            public void onChanged(final ChartAxis added, final ChartAxis removed, final int index) {
                if (added != null)
                    added.setArea(ChartArea.this);

                if (removed != null)
                    removed.setArea(null);
            }
        });

        m_defaultXAxis = xAxis;
        m_defaultYAxis = yAxis;
        m_defaultZAxis = zAxis;

        m_allAxes.add(m_defaultXAxis);
        m_allAxes.add(m_defaultYAxis);
        m_allAxes.add(m_defaultZAxis);
    }

    /**
     * Instantiates a new ChartArea.
     */
    public ChartArea() {
        // The Z axis is created by the two-axis constructor.
        this(new ChartAxis(ChartAxis.Position.Bottom), new ChartAxis(ChartAxis.Position.Left));
    }

    /**
     * Instantiates a new ChartArea.
     *
     * @param name
     *         the name
     */
    public ChartArea(final String name) {
        this();

        // At this point no chart is attached, so the name is not checked for uniqueness.
        setName(name);
    }

    /**
     * Constructor.
     *
     * @param xAxis
     *         the definition of X Axis
     * @param yAxis
     *         the definition of Y Axis
     */
    public ChartArea(final ChartAxis xAxis, final ChartAxis yAxis) {
        this(xAxis, yAxis, new ChartAxis(ChartAxis.Position.ZAxis));
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    @Override
    public String getName() {
        return m_name;
    }

    /**
     * Sets the name.
     *
     * @param name
     *         the new name
     */
    @Override
    public void setName(final String name) {
        // validate name is unique
        if (m_chart != null)
            m_chart.getAreas().validateName(name);

        m_name = name;
        invalidate(FLAG_ALL);
    }

    /**
     * <p>
     * The background region for grid area.
     * </p>
     *
     * @param drawable
     *         the drawable
     */
    public void setGridBackground(final Drawable drawable) {
        if (m_gridBackground != drawable) {
            m_gridBackground = drawable;

            invalidate(FLAG_RELAYOUT);
        }
    }

    /**
     * <p>
     * The background region for grid area.
     * </p>
     *
     * @return the gridBackground
     */
    public Drawable getGridBackground() {
        return m_gridBackground;
    }

    /**
     * Sets background drawable of ChartArea
     *
     * @param drawable
     *         Background of ChartArea
     */
    public void setBackground(final Drawable drawable) {
        if (m_background != drawable) {
            m_background = drawable;

            // A background change needs relayout because its padding shrinks the measured bounds.
            invalidate(FLAG_RELAYOUT);
        }
    }

    /**
     * Gets background drawable of ChartArea
     *
     * @return Background of ChartArea
     */
    public Drawable getBackground() {
        return m_background;
    }

    /**
     * Return default X Axis.
     *
     * @return the defaultXAxis
     */
    public ChartAxis getDefaultXAxis() {
        return m_defaultXAxis;
    }

    /**
     * Change default X Axis.
     *
     * @param axis
     *         the X axis
     */
    public void setDefaultXAxis(final ChartAxis axis) {
        if (m_defaultXAxis != axis) {
            // Only the reference changes; getAxes() is untouched. The measure, layout and draw
            // loops iterate getAxes().
            m_defaultXAxis = axis;

            this.invalidate(FLAG_ALL);
        }
    }

    /**
     * Gets the default y axis.
     *
     * @return the defaultYAxis
     */
    public ChartAxis getDefaultYAxis() {
        return m_defaultYAxis;
    }

    /**
     * Sets the default y axis.
     *
     * @param yAxis
     *         the defaultYAxis to set
     */
    public void setDefaultYAxis(final ChartAxis yAxis) {
        if (m_defaultYAxis != yAxis) {
            m_defaultYAxis = yAxis;

            this.invalidate(FLAG_ALL);
        }
    }

    /**
     * Z axis.
     *
     * @return the default Z axis object.
     */
    public ChartAxis getDefaultZAxis() {
        return m_defaultZAxis;
    }

    /**
     * Z axis.
     *
     * @param axis
     *         the new Z axis object
     */
    public void setDefaultZAxis(final ChartAxis axis) {
        if (m_defaultZAxis != axis) {
            m_defaultZAxis = axis;
            invalidate(FLAG_ALL);
        }
    }

    /**
     * Gets the array of 3d parameters.
     *
     * @return the array of parameters
     */
    public View3D getView3D() {
        return m_view3d;
    }

    /**
     * Returns or sets a flag indicating whether series can be drawn in clustered order.
     *
     * @param clustered
     *         the clustered to set
     */
    public void setClustered(final boolean clustered) {
        if (m_clustered != clustered) {
            m_clustered = clustered;

            // A full invalidate is needed because the clustered flag feeds the order manager in
            // refresh.
            this.invalidate(FLAG_ALL);
        }
    }

    /**
     * Gets a flag indicating whether series can be drawn in clustered order.
     *
     * @return the clustered value
     */
    public boolean isClustered() {
        return m_clustered;
    }

    /**
     * Gets the bounds of Area.
     *
     * @return the bounds
     */
    public Rect getBounds() {
        return m_bounds;
    }

    /**
     * Gets the bounds of series visualization.
     *
     * @return The bounds of series visualization.
     */
    public Rect getSeriesBounds() {
        // Returns the internal rect after making layout current. getBounds, by contrast, does not
        // run layout.
        ensureLayout();
        return m_seriesBounds;
    }

    /**
     * Set fixed bounds for ChartArea.
     *
     * @param rect
     *         the bounds
     */
    public void setBounds(final Rect rect) {
        // Passing null returns to auto layout. A rect lays out immediately and pins the bounds
        // against automatic layout.
        if (rect == null) {
            m_autoLayout = true;
        } else {
            this.layout(rect);
            m_autoLayout = false;
        }

        if (m_chart != null)
            m_chart.invalidate(ChartEngine.INVALIDATE_RELAYOUT);
    }

    /**
     * Sets the padding.
     *
     * @param padding
     *         the padding to set
     */
    public void setPadding(final int padding) {
        m_padding.set(padding, padding, padding, padding);

        invalidate(FLAG_RELAYOUT);
    }

    /**
     * Sets the padding.
     *
     * @param left
     *         the Left
     * @param top
     *         the Top
     * @param right
     *         the Right
     * @param bottom
     *         the Bottom
     */
    public void setPadding(final int left, final int top, final int right, final int bottom) {
        m_padding.set(left, top, right, bottom);

        invalidate(FLAG_RELAYOUT);
    }

    /**
     * Gets the padding.
     *
     * @param space
     *         the space
     */
    public void getPadding(final Rect space) {
        // A null argument is ignored.
        if (space != null)
            space.set(m_padding);
    }

    /**
     * Gets all axes of the Chart Area.
     *
     * @return the list of axes.
     */
    public List<ChartAxis> getAxes() {
        return m_allAxes;
    }

    /**
     * Gets the coordinate system.
     *
     * @return the CoordinateSystem
     */
    public CoordinateSystem getCoordinateSystem() {
        // None until refresh finds a primary series.
        return m_primarySeries == null ? CoordinateSystem.None : m_primarySeries.getType()
                .getRequiredCoordinateSystem();
    }

    /*
     * (non-Javadoc)
     * @see com.soldario.aiCharts.Base.ILayout.IElement#layout(android.graphics.Rect)
     */
    @Override
    public void layout(final Rect space) {
        // Only records the space and marks relayout. The real work waits for ensureLayout.
        m_bounds.set(space);
        m_flags |= FLAG_RELAYOUT;
    }

    /*
     * (non-Javadoc)
     * @see com.soldario.aiCharts.Base.ILayout.IElement#measure(android.graphics.Point)
     */
    @Override
    public void measure(final Point size) {
        // do nothing for this method
    }

    /**
     * Checks whether to auto layout.
     *
     * @return the m_autoLayout
     */
    protected boolean isAutoLayout() {
        return m_autoLayout;
    }

    /**
     * Draw.
     *
     * @param graph
     *         the graph
     */
    protected void draw(final ChartGraph graph) {
        // Layout must be current before m_seriesBounds is read. Regions are cleared so hit tests
        // reflect only this frame.
        ensureLayout();

        Regions.clear();

        final Rect seriesBounds; // series visualization area of Chart
        final Rect tempRect; // all-purpose temp rect
        final boolean use3D;

        use3D = is3d();

        // pre-initialize some small objects
        tempRect = new Rect();
        seriesBounds = m_seriesBounds;

        // prepare 3D graph for using
        if (use3D) {
            // Paired with end3D at the end of draw. Regions are attached so 3D drawing can
            // register hit areas.
            graph.begin3D(m_bounds, m_view3d);
            graph.setupRegions(Regions);
        }

        final Canvas canvas = graph.getCanvas();

        // draw area background
        if (m_background != null) {
            m_background.setBounds(m_bounds);
            m_background.draw(canvas);
        }

        if (m_primarySeries != null) {
            final CoordinateSystem coordinateSystem;
            coordinateSystem = m_primarySeries.getType().getRequiredCoordinateSystem();

            final ChartCollection<ChartAxis> axes = m_allAxes;
            final int axesLength = axes.size();

            if (coordinateSystem == CoordinateSystem.Cartesian) {

                if (use3D) {

                    final float z;
                    // The main grid plane is drawn at full depth when the FRONT_VIEW flag is
                    // set, otherwise at depth 0. The axis loop below uses the opposite depth for the
                    // same flag.
                    if (m_view3d.isFlag(View3D.FRONT_VIEW)) {
                        z = m_view3d.getAbsoluteDepth();
                    } else {
                        z = 0;
                    }

                    canvas.save(Canvas.MATRIX_SAVE_FLAG);
                    m_view3d.transformToPlane(canvas, z);
                }

                // draw X & Y grid and striplines
                drawCartesianGrid(canvas, seriesBounds, ALL_ORIENTATION);

                if (use3D) {
                    final float hGrid, vGrid;

                    // Chooses which edge of the series bounds the floor/ceiling and side-wall
                    // grids attach to, based on the same View3D flags that doMeasure uses.
                    hGrid = m_view3d.isFlag(View3D.BOTTOM_VIEW) ? seriesBounds.bottom : seriesBounds.top;
                    vGrid = m_view3d.isFlag(View3D.LEFT_VIEW) ? seriesBounds.left : seriesBounds.right;

                    canvas.restore();

                    // Side-wall and floor grids are drawn only when the 3D offset is more than one
                    // pixel. Smaller offsets would give walls with no visible width.
                    if (Math.abs(m_view3d.getOffsetX()) > 1) {

                        canvas.save(Canvas.MATRIX_SAVE_FLAG);
                        // The wall is drawn in a local rect of depth x height, then mapped onto
                        // the side plane. Only vertical axes are gridded there.
                        tempRect.set(0, 0, (int) m_view3d.getAbsoluteDepth(), m_seriesBounds.height());
                        m_view3d.transformToPoly(
                                canvas,
                                tempRect,
                                // image
                                vGrid, seriesBounds.top, 0, 0, 0,
                                //
                                m_view3d.getAbsoluteDepth(), 0, seriesBounds.height(), 0);

                        drawCartesianGrid(canvas, tempRect, VERTICAL_ONLY);
                        canvas.restore();
                    }

                    if (Math.abs(m_view3d.getOffsetY()) > 1) {
                        canvas.save(Canvas.MATRIX_SAVE_FLAG);
                        // The floor/ceiling is drawn in a local rect of width x depth, and only
                        // horizontal axes are gridded there.
                        tempRect.set(0, 0, m_seriesBounds.width(), (int) m_view3d.getAbsoluteDepth());
                        m_view3d.transformToPoly(
                                canvas,
                                tempRect,
                                // image
                                seriesBounds.left, hGrid, 0, seriesBounds.width(), 0, 0, 0, 0,
                                //
                                m_view3d.getAbsoluteDepth());

                        drawCartesianGrid(canvas, tempRect, HORIZONTAL_ONLY);
                        canvas.restore();
                    }
                }
            } else if (coordinateSystem == CoordinateSystem.Polar) {
                boolean indexedSeries = false;
                if (m_primarySeries != null) {
                    indexedSeries = m_primarySeries.getType().isIndexed();
                }

                // draw polar grid background
                if (m_gridBackground != null) {
                    canvas.save(Canvas.CLIP_SAVE_FLAG);
                    // Clips the grid background to the polar shape from the X axis. The indexed
                    // (radar) flag is passed so that shape matches how the grid is drawn.
                    canvas.clipPath(m_defaultXAxis.getGridClipPath(m_seriesBounds, indexedSeries));

                    m_gridBackground.setBounds(m_seriesBounds);
                    m_gridBackground.draw(canvas);

                    canvas.restore();
                }

                // draw grids
                for (int i = 0; i < axesLength; i++) {
                    final ChartAxis axis;

                    axis = axes.get(i);
                    if (!axis.getGridVisible() || axis.getPosition().IsZAxis)
                        continue;

                    // The default X axis draws the angular grid. Other axes draw radial grids, in
                    // radar form for indexed series.
                    if (axis == m_defaultXAxis) {
                        axis.drawPolarXGrid(canvas, m_seriesBounds);
                    } else if (indexedSeries) {
                        axis.drawRadarYGrid(canvas, m_seriesBounds, m_defaultXAxis);
                    } else {
                        axis.drawPolarYGrid(canvas, m_seriesBounds);
                    }
                }
            }

            // Built once and used for both the series pass and the markers pass, so both use the
            // same depth values.
            final ChartRenderArgs[] renderArgs;
            renderArgs = getRenderArgs(canvas, graph);

            // draw series data, clipped to the series bounds in 2D mode;
            // markers are drawn later outside of the clip
            canvas.save(Canvas.CLIP_SAVE_FLAG);

            // The clip applies only in 2D. In 3D the projected series can extend past the flat
            // bounds.
            if (!use3D) {
                canvas.clipRect(m_seriesBounds);
            }

            for (int i = 0; i < renderArgs.length; i++) {
                renderArgs[i].draw();
            }

            // Restored before the axes and markers are drawn, so neither is clipped.
            canvas.restore();

            if (coordinateSystem == CoordinateSystem.Cartesian) {

                Matrix matrix;
                final boolean drawZAxis;

                // matrix stays null in 2D, so regions are registered untransformed.
                matrix = null;
                drawZAxis = m_primarySeries == null ? false : m_primarySeries.getType().isFlags(
                        ChartType.FLAG_Z_AXIS);

                for (int i = 0; i < axesLength; i++) {
                    final ChartAxis axis;

                    axis = axes.get(i);
                    if (!axis.isVisible())
                        continue;

                    canvas.save();

                    // transform for 3D draw
                    if (use3D) {
                        if (axis.getPosition().IsZAxis) {

                            // The Z axis is drawn only when the primary type declares FLAG_Z_AXIS.
                            if (!drawZAxis) {
                                canvas.restore();
                                continue;
                            }

                            // Maps the Z axis's local bounds onto the depth edge at the
                            // bottom-right corner of the series bounds.
                            matrix = m_view3d.transformToPoly(canvas, axis.getBounds(),
                                    // image
                                    m_seriesBounds.right, m_seriesBounds.bottom, 0, 0, 0,
                                    // image
                                    m_view3d.getAbsoluteDepth(), 0, axis.dimension, 0);
                        } else if (m_view3d.getMode() == View3D.MODE_3D) {
                            float z = 0;
                            if (!m_view3d.isFlag(View3D.FRONT_VIEW)) {
                                z = m_view3d.getAbsoluteDepth();
                            }

                            matrix = m_view3d.transformToPlane(canvas, z);

                        } else if (axis.getPosition().IsVertical) {

                            // Vertical axes go on the front or back plane according to the
                            // LEFT_VIEW flag, and horizontal axes according to BOTTOM_VIEW.
                            if (m_view3d.isFlag(View3D.LEFT_VIEW)) {
                                matrix = m_view3d.transformToPlane(canvas, 0);
                            } else {
                                matrix = m_view3d.transformToPlane(canvas, m_view3d.getAbsoluteDepth());
                            }
                        } else { // horizontal part

                            if (m_view3d.isFlag(View3D.BOTTOM_VIEW)) {
                                matrix = m_view3d.transformToPlane(canvas, 0);
                            } else {
                                matrix = m_view3d.transformToPlane(canvas, m_view3d.getAbsoluteDepth());
                            }
                        }
                    } else {
                        if (axis.getPosition().IsZAxis) {
                            canvas.restore();
                            continue;
                        }
                    }

                    // draw the axis
                    axis.drawCartesian(canvas);

                    // transform bounds according to 3D properties
                    Regions.addRegion(axis.getBounds(), axis, matrix);

                    canvas.restore();
                }
            } else if (coordinateSystem == CoordinateSystem.Polar) {
                for (int i = 0; i < axesLength; i++) {
                    final ChartAxis axis;

                    axis = axes.get(i);

                    if (!axis.isVisible()) {
                        continue;
                    }

                    if (axis.getPosition().IsZAxis) {
                        continue;
                    }

                    if (axis == m_defaultXAxis) {
                        axis.drawPolar(canvas);

                    } else {
                        axis.drawCartesian(canvas);
                    }
                }
            }

            // Markers are drawn last so they sit above the axes and outside the series clip.
            for (int i = 0; i < renderArgs.length; i++) {
                renderArgs[i].drawMarkers();
            }
        }

        if (use3D) {
            graph.end3D();
        }
    }

    /**
     * Draw grid and strip lines for Cartesian plane.
     *
     * @param canvas
     *         the canvas
     * @param bounds
     *         the bounds
     * @param orientation
     *         the orientation
     */
    private void drawCartesianGrid(final Canvas canvas, final Rect bounds, final int orientation) {
        final int axesLength;

        axesLength = m_allAxes.size();

        // draw grid background
        if (m_gridBackground != null) {
            m_gridBackground.setBounds(bounds);
            m_gridBackground.draw(canvas);
        }

        // draw grids
        for (int i = 0; i < axesLength; i++) {
            final ChartAxis axis = m_allAxes.get(i);
            if (isVisible(axis, orientation)) {
                axis.drawCartesianGrid(canvas, bounds);
            }
        }

        // draw strip lines
        for (int i = 0; i < axesLength; i++) {
            final ChartAxis axis = m_allAxes.get(i);
            if (isVisible(axis, orientation)) {
                axis.drawStriplines(canvas, bounds);
            }
        }
    }

    /**
     * Checks if is visible.
     *
     * @param axis
     *         the axis
     * @param flags
     *         the orientation
     * @return true, if is visible
     */
    protected static boolean isVisible(final ChartAxis axis, final int flags) {
        // Hidden axes and Z axes are never included. Any value other than VERTICAL_ONLY or
        // HORIZONTAL_ONLY includes all remaining axes.
        boolean result = false;

        if (axis.isVisible()) {

            final ChartAxis.Position pos;

            pos = axis.getPosition();

            if (!pos.IsZAxis) {
                if (flags == VERTICAL_ONLY) {
                    result = pos.IsVertical;
                } else if (flags == HORIZONTAL_ONLY) {
                    result = !pos.IsVertical;
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Get renderArgs for series.
     *
     * @param canvas
     *         the canvas
     * @param graph
     *         the graph
     * @return the renderArgs
     */
    private ChartRenderArgs[] getRenderArgs(final Canvas canvas, final ChartGraph graph) {
        // One entry per visible series, in draw order. Front depth comes from the order manager's
        // depth index for that series.
        final ChartRenderArgs[] result = new ChartRenderArgs[m_visibleSeries.size()];
        final float back = m_view3d.getPointDepth();

        for (int i = 0; i < result.length; i++) {
            final ChartRenderArgs item;

            item = ChartRenderArgs.create(canvas, m_visibleSeries.get(i), m_seriesBounds);
            item.Graph = graph;
            item.Back = back;
            item.Front = m_view3d.getPointDepthOffset(m_orderManager.getDepthIndex(item.Series));

            result[i] = item;
        }

        return result;
    }

    /**
     * refresh series and collect all caches.
     */
    public void refresh() {
        // refresh primary main series
        m_primarySeries = null;
        m_visibleSeries.clear();
        // NaN marks the cached minimum x spacing as stale. getMinXDistance recomputes it lazily.
        m_minXDistance = Double.NaN;

        if (m_chart != null) {

            final ChartNamedCollection<ChartSeries> seriesList;
            boolean area3D;

            // all series
            seriesList = m_chart.getSeries();
            area3D = m_view3d.getMode() != View3D.MODE_NONE;

            for (int i = 0, length = seriesList.size(); i < length; i++) {
                final ChartSeries series;

                series = seriesList.get(i);

                // only series from the same Area
                if (series.getAreaInst() != this)
                    continue;

                // The first series in chart order that belongs to this area becomes primary. It is
                // always element 0 of m_visibleSeries, and its type sets the coordinate system.
                if (m_primarySeries == null) {
                    // get the primary (first) series
                    m_primarySeries = series;

                    m_visibleSeries.add(series);
                    // If the primary type lacks 3D support, area3D drops to false. Later series
                    // are then not filtered on 3D support.
                    area3D &= series.getType().isFlags(ChartType.FLAG_SUPPORT_3D);

                } else if (m_primarySeries.getType().isCompatible(series.getType())
                        && series.getType().isCompatible(m_primarySeries.getType())) {

                    // In a 3D area, series without 3D support are skipped so they are not mixed
                    // with 3D ones.
                    if (area3D && !series.getType().isFlags(ChartType.FLAG_SUPPORT_3D))
                        continue;

                    m_visibleSeries.add(series);
                }
            }

            // Runs even with no visible series, so depth indices always match the current list.
            m_orderManager.refresh(m_visibleSeries, m_clustered);

            // Only axes with an auto scale are recomputed, and only when the primary type needs a
            // coordinate system.
            if (m_primarySeries != null
                    && m_primarySeries.getType().getRequiredCoordinateSystem() != CoordinateSystem.None) {
                // do refresh the Value ranges
                final ChartCollection<ChartAxis> axes = m_allAxes;

                for (int i = 0, length = axes.size(); i < length; i++) {
                    final ChartAxis axis;

                    axis = axes.get(i);

                    if (axis.getScale().isAuto()) {
                        computeAxisRange(axis);
                    }
                }
            }
        }
    }

    /**
     * Hit test.
     *
     * @param x
     *         the x
     * @param y
     *         the y
     * @param result
     *         the result
     */
    protected void hitTest(final int x, final int y, final List<Object> result) {
        Regions.hitTest(x, y, result);
    }

    /**
     * Sets the chart.
     *
     * @param engine
     *         the new chart
     */
    protected void setChart(final ChartEngine engine) {
        // Moves the notification listener from the old engine to the new one. Resets all flags so
        // the next draw refreshes and relays out.
        if (m_chart != engine) {
            if (m_chart != null) {
                m_chart.removeNotificationListener(m_notificationListener);
            }

            m_chart = engine;
            m_flags = FLAG_ALL;

            if (m_chart != null) {
                m_chart.addNotificationListener(m_notificationListener);
            }
        }
    }

    /**
     * Get reference to chart.
     *
     * @return reference or <null>
     */
    @Override
    protected ChartEngine getChart() {
        return m_chart;
    }

    /**
     * Invalidate.
     *
     * @param code
     *         the code
     */
    protected void invalidate(final int code) {
        // Calls made while ensureLayout runs are dropped. This stops layout work from marking the
        // area dirty again or calling back into the chart.
        if (m_updating)
            return;

        // save invalidation flags before to update chart
        m_flags |= code;
        if (m_chart != null) {
            // The chart gets FLAG_NONE because the area keeps its own record of what to redo in
            // m_flags. The next ensureRefresh/ensureLayout acts on those bits.
            m_chart.invalidate(FLAG_NONE);
        }
    }

    /**
     * Layout with settled space for series.
     *
     * @param space
     *         the space
     */
    protected void doLayout(final Rect space) {
        // Uses the given space as the series bounds as-is, without doMeasure. A primary series
        // must exist after refresh, because doLayout() reads its type.
        ensureRefresh();
        m_seriesBounds.set(space);

        doLayout();
    }

    /**
     * Gets the order manager.
     *
     * @return the order manager
     */
    ChartSeriesOrderManager getOrderManager() {
        return m_orderManager;
    }

    /**
     * Gets the min x distance.
     *
     * @return the min x distance
     */
    double getMinXDistance() {
        // The value is cached until the next refresh. Gaps are measured only between consecutive
        // points of the same series, and equal x values are skipped. For example, x = 1, 1, 3, 4
        // gives 1. If no pair differs, the result stays Double.MAX_VALUE.
        if (Double.isNaN(m_minXDistance)) {

            double dist;
            dist = Double.MAX_VALUE;

            for (int i = 0, il = m_visibleSeries.size(); i < il; i++) {
                List<ChartPoint> points;
                ChartPoint prePoint;

                points = m_visibleSeries.get(i).getPointsCache();
                prePoint = null;

                for (int j = 0, jl = points.size(); j < jl; j++) {
                    ChartPoint point;
                    point = points.get(j);

                    if (prePoint != null && prePoint.m_x != point.m_x) {
                        dist = Math.min(point.m_x - prePoint.m_x, dist);
                    }

                    prePoint = point;
                }
            }

            m_minXDistance = dist;
        }

        return m_minXDistance;
    }

    /**
     * Ensure refresh.
     */
    protected void ensureRefresh() {
        if ((m_flags & FLAG_REFRESH) == FLAG_REFRESH) {
            refresh();
            // XOR clears the bit only because it was just tested as set.
            m_flags ^= FLAG_REFRESH;
        }
    }

    /**
     * Layout.
     */
    protected void ensureLayout() {
        // Brings the area up to date before drawing or reading series bounds. A pending refresh
        // runs first because measuring reads the primary series. Axis measurement is skipped when
        // there is no primary series, but the relayout bit is still cleared. Layout then stays as
        // it is until something invalidates the area again.
        ensureRefresh();

        m_updating = true;

        if ((m_flags & FLAG_RELAYOUT) == FLAG_RELAYOUT) {

            if (m_primarySeries != null) {

                Rect bounds;

                bounds = m_bounds;

                // The background drawable's padding shrinks the bounds first, and the area padding
                // is applied inside that. For example, bounds 0,0,400,300 with background padding
                // 10 and area padding 5 on every side are measured as 15,15,385,285.
                if (m_background != null) {
                    final Rect padding = new Rect();

                    m_background.getPadding(padding);

                    bounds = new Rect();
                    bounds.left = m_bounds.left + padding.left;
                    bounds.top = m_bounds.top + padding.top;
                    bounds.right = m_bounds.right - padding.right;
                    bounds.bottom = m_bounds.bottom - padding.bottom;
                }

                // refresh 3d
                if (is3d()) {
                    int dims = -1;
                    if (this.getCoordinateSystem() == CoordinateSystem.Cartesian) {
                        dims = m_orderManager.getDepth();
                    }

                    // View3D is given the unpadded area bounds, not the padded ones. The depth
                    // count is only known for Cartesian charts; -1 is passed otherwise.
                    m_view3d.refresh(m_bounds.left, m_bounds.top, m_bounds.right, m_bounds.bottom, dims);
                }

                doMeasure(bounds.left + m_padding.left, bounds.top + m_padding.top, bounds.right - m_padding.right, bounds.bottom
                        - m_padding.bottom);

                doLayout();
            }

            // XOR is safe here because the bit was just tested as set.
            m_flags ^= FLAG_RELAYOUT;
        }

        m_updating = false;
    }

    /**
     * Measure axes and compute the series bounds.
     *
     * @param left
     *         the Left pos
     * @param top
     *         the Top pos
     * @param right
     *         the Right pos
     * @param bottom
     *         the Bottom pos
     */
    private void doMeasure(int left, int top, int right, int bottom) {

        final CoordinateSystem coordinateSystem;

        // get coordinate system
        coordinateSystem = m_primarySeries.getType().getRequiredCoordinateSystem();

        int width; // old space width
        int height; // old space height

        width = right - left;
        height = bottom - top;

        if (coordinateSystem == CoordinateSystem.Cartesian) {
            // update bounds according to 3d
            if (is3d() && m_view3d.getMode() == View3D.MODE_3D_RAA) {

                if (m_view3d.isFlag(View3D.RIGHT_VIEW)) {
                    left -= m_view3d.getOffsetX();
                }

                if (m_view3d.isFlag(View3D.LEFT_VIEW)) {
                    right -= m_view3d.getOffsetX();
                }

                if (m_view3d.isFlag(View3D.BOTTOM_VIEW)) {
                    top += m_view3d.getOffsetY();
                }

                if (m_view3d.isFlag(View3D.TOP_VIEW)) {
                    bottom += m_view3d.getOffsetY();
                }
            }

            final int l;
            l = m_allAxes.size();

            // Edge axes take their measured thickness off the matching edge in collection order.
            // All of them measure against the original width and height. Center axes are measured
            // but take no space.
            for (int i = 0; i < l; i++) {
                final ChartAxis axis;

                axis = m_allAxes.get(i);
                if (!axis.isVisible())
                    continue;

                switch (axis.getPosition()) {
                case Bottom:
                    bottom -= axis.measureCartesian(width, height);
                    break;

                case Left:
                    left += axis.measureCartesian(width, height);
                    break;

                case Right:
                    right -= axis.measureCartesian(width, height);
                    break;

                case Top:
                    top += axis.measureCartesian(width, height);
                    break;

                case HorizontalCenter:
                case VerticalCenter:
                default:
                    axis.measureCartesian(width, height);
                    break;
                }
            }

            m_seriesBounds.set(left, top, right, bottom);
        } else if (coordinateSystem == CoordinateSystem.Polar) {
            // normalize Radius of all available space
            final int width2 = width >> 1;
            final int height2 = height >> 1;

            left += width2;
            top += height2;

            int radius;
            radius = Math.min(width2, height2);

            if (m_defaultXAxis.isVisible()) {
                radius = (int) m_defaultXAxis.measurePolar(width, height);
            }

            // calculate all required space by all axes
            for (final ChartAxis axis : m_allAxes) {

                if (!axis.isVisible()) {
                    continue;
                }

                if (axis != m_defaultXAxis) {
                    // Non-X axes in polar mode run along a radius, so they are measured against
                    // the half sizes.
                    axis.measureCartesian(width2, height2);
                }
            }

            m_seriesBounds.set(left - radius, top - radius, left + radius, top + radius);
        } else {
            // all other
            m_seriesBounds.set(left, top, right, bottom);
        }
    }

    /**
     * Do layout.
     */
    private void doLayout() {
        float left;
        float top;
        float right;
        float bottom;

        left = m_seriesBounds.left;
        top = m_seriesBounds.top;
        right = m_seriesBounds.right;
        bottom = m_seriesBounds.bottom;

        final CoordinateSystem coordinateSystem;

        // get coordinate system
        coordinateSystem = m_primarySeries.getType().getRequiredCoordinateSystem();

        if (coordinateSystem == CoordinateSystem.Cartesian) {
            final int l;
            l = m_allAxes.size();

            // The series bounds are fixed here. Each edge axis is placed flush outside the current
            // edge, and that edge then moves outward. For example, series left 50 and a Left axis
            // of dimension 30 give 20..50, and the next Left axis ends at 20.
            for (int i = 0; i < l; i++) {
                final ChartAxis axis;

                axis = m_allAxes.get(i);
                if (!axis.isVisible())
                    continue;

                switch (axis.getPosition()) {
                case Left:
                    axis.layoutCartesian(left - axis.dimension, m_seriesBounds.top, left, m_seriesBounds.bottom);
                    left -= axis.dimension;
                    break;

                case Right:
                    axis.layoutCartesian(right, m_seriesBounds.top, right + axis.dimension, m_seriesBounds.bottom);
                    right += axis.dimension;

                    break;

                case Top:
                    axis.layoutCartesian(m_seriesBounds.left, top - axis.dimension, m_seriesBounds.right, top);
                    top -= axis.dimension;
                    break;

                case Bottom:
                    axis.layoutCartesian(m_seriesBounds.left, bottom, m_seriesBounds.right, bottom + axis.dimension);
                    bottom += axis.dimension;
                    break;

                // center axes don't consume space in layout
                case VerticalCenter:
                    axis.layoutCartesian(m_seriesBounds.centerX() - axis.dimension, m_seriesBounds.top,
                            m_seriesBounds.centerX(), m_seriesBounds.bottom);
                    break;

                case HorizontalCenter:
                    axis.layoutCartesian(m_seriesBounds.left, m_seriesBounds.centerY(), m_seriesBounds.right,
                            m_seriesBounds.centerY() + axis.dimension);
                    break;

                case ZAxis:
                    // The Z axis is laid out in its own local space (0..depth). draw maps it into
                    // place with transformToPoly.
                    axis.layoutCartesian(0, 0, m_view3d.getAbsoluteDepth(), axis.dimension);
                    break;

                default:
                    break;
                }
            }
        } else if (coordinateSystem == CoordinateSystem.Polar) {

            float width;
            float height;

            float px;
            float py;

            // These are half sizes. The other polar axes are laid out from the centre along one
            // radius: Top/Bottom to the right, Left/Right upward.
            width = (right - left) / 2;
            height = (bottom - top) / 2;

            px = left + width;
            py = top + height;

            if (m_defaultXAxis.isVisible()) {
                m_defaultXAxis.layoutPolar(left, top, right, bottom);
            }

            // arrange all other axes
            for (final ChartAxis axis : m_allAxes) {

                ChartAxis.Position pos;

                if (!axis.isVisible()) {
                    continue;
                }

                if (axis == m_defaultXAxis) {
                    continue;
                }

                pos = axis.getPosition();

                switch (pos) {
                case Bottom:
                    axis.layoutCartesian(px, py, px + width, py + axis.dimension);
                    break;

                case Left:
                    axis.layoutCartesian(px - axis.dimension, py - height, px, py);
                    break;

                case Right:
                    axis.layoutCartesian(px, py - height, px + axis.dimension, py);
                    break;

                case Top:
                    axis.layoutCartesian(px, py - axis.dimension, px + width, py);
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Compute Axes range.
     *
     * @param axis
     *         the axis
     */
    private void computeAxisRange(final ChartAxis axis) {
        double max;
        double min;
        DoubleRange tempRange;

        // all series of the chart area
        max = -Double.MAX_VALUE;
        min = Double.MAX_VALUE;
        tempRange = null;

        final ArrayList<ChartSeries> series = m_visibleSeries;
        final int length = series.size();

        for (int i = 0; i < length; i++) {
            final ChartSeries ser;
            ser = series.get(i);

            // A series counts toward this axis through its first matching role only, checked in
            // the order X, Y, Z.
            if (ser.getActualXAxis() == axis) {
                tempRange = ser.getXRange();
            } else if (ser.getActualYAxis() == axis) {
                tempRange = ser.getYRange();
            } else if (ser.getActualZAxis() == axis) {
                tempRange = ser.getZRange();
            } else {
                continue;
            }

            if (tempRange == null || !tempRange.isValid())
                continue;

            if (max < tempRange.Maximum) {
                max = tempRange.Maximum;
            }

            if (min > tempRange.Minimum) {
                min = tempRange.Minimum;
            }
        }

        // No valid range was found, so the axis falls back to 0..1.
        if (min > max) {
            // reset values in case we were not able to calculate range's min & max
            min = 0.0;
            max = 1;
        } else if (min == max) {
            min -= 0.5;
            max += 0.5;
        }

        axis.getScale().computeRange(min, max);
    }

    /*
     * (non-Javadoc)
     * @see com.soldario.aiCharts.Base.ChartElement#inflateBeginTag(java.lang.String)
     */
    @Override
    protected ChartElement inflateBeginTag(final String name) {
        // Only the default X and Y axes can be reached as child tags. Matching ignores case.
        return "area.xaxis".equalsIgnoreCase(name) ? m_defaultXAxis : "area.yaxis".equalsIgnoreCase(name) ? m_defaultYAxis : null;
    }

    /*
     * (non-Javadoc)
     * @see com.soldario.aiCharts.Base.ChartElement#inflateAttributes(android.content.res.Resources,
     * java.lang.String, int, android.util.AttributeSet)
     */
    @Override
    protected void inflateAttributes(final Resources res, final String name, final int index, final AttributeSet attrs) {
        // Sets fields directly, with no invalidate and no name uniqueness check.
        if ("name".equalsIgnoreCase(name)) {
            m_name = attrs.getAttributeValue(index);

        } else if ("grid".equalsIgnoreCase(name)) {
            int backId = attrs.getAttributeResourceValue(index, -1);

            // A missing resource id (-1) or null Resources leaves the drawable unchanged.
            if (backId != -1 && res != null) {
                m_gridBackground = res.getDrawable(backId);
            }
        } else if ("background".equalsIgnoreCase(name)) {
            int backId = attrs.getAttributeResourceValue(index, -1);

            if (backId != -1 && res != null) {
                m_background = res.getDrawable(backId);
            }
        }
    }

    /**
     * @return true if the Area support 3d mode
     */
    /* package */boolean is3d() {
        // 3D needs both a non-zero View3D mode and a primary type that supports 3D. Checking may
        // trigger a pending refresh.
        boolean result = false;

        if (m_view3d.getMode() != View3D.MODE_NONE) {
            ensureRefresh();
            if (m_primarySeries != null)
                result = m_primarySeries.getType().isSupport3D();
        }

        return result;
    }
}
