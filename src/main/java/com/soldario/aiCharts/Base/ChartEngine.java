package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.soldario.aiCharts.Annotations.ChartAnnotation;
import com.soldario.license.LicenseData;

import java.util.ArrayList;

/**
 * The chart model and its draw pipeline: the areas, series, titles, legends and annotations of
 * one chart, its palette, and the host view that is repainted on every change.
 *
 * @see com.soldario.aiCharts.ChartView
 */
public final class ChartEngine {

    /**
     * Notifications to the areas: the series or the areas (or the palette) changed.
     */
    static final int NOTIFY_SERIES = 16;
    static final int NOTIFY_AREAS = 64;

    /**
     * Invalidation code that requests a relayout of the docked elements and the areas.
     */
    static final int INVALIDATE_RELAYOUT = 1;

    /**
     * Where the licence file is read from, as the licence message tells. The same path is given
     * for the second (older) licence format, as no other file is named.
     */
    private static final String LICENSE_PATH = "/assets/license.lic";

    /**
     * The view repainted on invalidation.
     */
    private final View m_view;

    private final ChartNamedCollection<ChartArea> m_areas;
    private final ChartNamedCollection<ChartSeries> m_series;
    private final ChartNamedCollection<ChartLegend> m_legends;
    private final ChartCollection<ChartTitle> m_titles;
    private final ChartCollection<ChartAnnotation> m_annotations;

    private ChartPalette m_palette = ChartPalette.Rainbow;

    private final ArrayList<INotificationListener> m_listeners = new ArrayList<>();

    private final ChartGraph m_graph = new ChartGraph();

    /**
     * The licence message drawn over the chart, or null if the licence asks for none.
     */
    private final LicenseMessage m_licenseMessage;

    /**
     * The bounds of the last layout, and whether a new layout is needed.
     */
    private final Rect m_bounds = new Rect();
    private boolean m_relayout = true;

    /**
     * Instantiates a new engine.
     *
     * @param view
     *         the view that shows the chart
     */
    public ChartEngine(final View view) {
        m_view = view;

        m_areas = new ChartNamedCollection<>(new ChartCollection.IChangeListener<ChartArea>() {

            @Override
            public void onChanged(final ChartArea added, final ChartArea removed, final int index) {
                if (removed != null)
                    removed.setChart(null);

                if (added != null)
                    added.setChart(ChartEngine.this);

                notifyListeners(NOTIFY_AREAS);
                invalidate(INVALIDATE_RELAYOUT);
            }
        });

        m_series = new ChartNamedCollection<>(new ChartCollection.IChangeListener<ChartSeries>() {

            @Override
            public void onChanged(final ChartSeries added, final ChartSeries removed, final int index) {
                if (removed != null)
                    removed.setChart(null);

                if (added != null)
                    added.setChart(ChartEngine.this);

                // legends that list the series may change size
                notifyListeners(NOTIFY_SERIES);
                invalidate(INVALIDATE_RELAYOUT);
            }
        });

        m_legends = new ChartNamedCollection<>(new ChartCollection.IChangeListener<ChartLegend>() {

            @Override
            public void onChanged(final ChartLegend added, final ChartLegend removed, final int index) {
                if (removed != null)
                    removed.setChart(null);

                if (added != null)
                    added.setChart(ChartEngine.this);

                invalidate(INVALIDATE_RELAYOUT);
            }
        });

        m_titles = new ChartCollection<>(new ChartCollection.IChangeListener<ChartTitle>() {

            @Override
            public void onChanged(final ChartTitle added, final ChartTitle removed, final int index) {
                if (removed != null)
                    removed.setChart(null);

                if (added != null)
                    added.setChart(ChartEngine.this);

                invalidate(INVALIDATE_RELAYOUT);
            }
        });

        m_annotations = new ChartCollection<>(new ChartCollection.IChangeListener<ChartAnnotation>() {

            @Override
            public void onChanged(final ChartAnnotation added, final ChartAnnotation removed, final int index) {
                // ChartAnnotation lives in another package; its setChart is reached through the
                // protected declaration of ChartElement in this package.
                if (removed != null)
                    ((ChartElement) removed).setChart(null);

                if (added != null)
                    ((ChartElement) added).setChart(ChartEngine.this);

                invalidate(0);
            }
        });

        m_licenseMessage = LicenseMessage.create(readLicense());
    }

    // ------------------------------------------------------------------------------------
    // collections & properties

    public ChartNamedCollection<ChartArea> getAreas() {
        return m_areas;
    }

    /**
     * The series in draw order. The position of a series also picks its palette color.
     *
     * @return the series
     */
    public ChartNamedCollection<ChartSeries> getSeries() {
        return m_series;
    }

    public ChartNamedCollection<ChartLegend> getLegends() {
        return m_legends;
    }

    public ChartCollection<ChartTitle> getTitles() {
        return m_titles;
    }

    public ChartCollection<ChartAnnotation> getAnnotations() {
        return m_annotations;
    }

    public ChartPalette getPalette() {
        return m_palette;
    }

    /**
     * Sets the palette that colors the series without a color of their own.
     *
     * @param palette
     *         the palette
     */
    public void setPalette(final ChartPalette palette) {
        if (m_palette != palette) {
            m_palette = palette;

            notifyListeners(NOTIFY_AREAS);
            invalidate(INVALIDATE_RELAYOUT);
        }
    }

    /**
     * Hit testing is off: the chart collects no regions while drawing.
     *
     * @return false
     */
    public boolean isHitTestEnabled() {
        return false;
    }

    /**
     * Anti-aliasing is on for all drawing.
     *
     * @return true
     */
    public boolean getAntiAlias() {
        return true;
    }

    // ------------------------------------------------------------------------------------
    // invalidation & notifications

    /**
     * Request a repaint of the view, from any thread. Code 1 also requests a relayout. No
     * notification is sent from here, as the areas themselves call this method.
     *
     * @param code
     *         the invalidation code
     */
    public void invalidate(final int code) {
        if ((code & INVALIDATE_RELAYOUT) != 0) {
            m_relayout = true;
        }

        if (m_view != null) {
            m_view.postInvalidate();
        }
    }

    void addNotificationListener(final INotificationListener listener) {
        m_listeners.add(listener);
    }

    void removeNotificationListener(final INotificationListener listener) {
        m_listeners.remove(listener);
    }

    private void notifyListeners(final int event) {
        // a copy, so listeners may detach while being notified
        for (final INotificationListener listener : m_listeners.toArray(new INotificationListener[0])) {
            listener.onNotify(event);
        }
    }

    // ------------------------------------------------------------------------------------
    // drawing

    /**
     * Draw the whole chart into bounds: the areas, then titles, legends and annotations over
     * them, and the licence message last over everything.
     *
     * @param canvas
     *         the canvas
     * @param bounds
     *         the bounds of the chart
     */
    public void draw(final Canvas canvas, final Rect bounds) {
        m_graph.begin(canvas, bounds);
        m_graph.setup(getAntiAlias(), isHitTestEnabled());

        if (m_relayout || !m_bounds.equals(bounds)) {
            m_relayout = false;
            m_bounds.set(bounds);

            layout(bounds);
        }

        for (int i = 0, l = m_areas.size(); i < l; i++) {
            m_areas.get(i).draw(m_graph);
        }

        // end() puts the bitmap of 3D areas onto the canvas, so it runs before the overlays to
        // keep them on top
        m_graph.end();

        for (int i = 0, l = m_titles.size(); i < l; i++) {
            if (m_titles.get(i).isVisible()) {
                m_titles.get(i).draw(canvas);
            }
        }

        for (int i = 0, l = m_legends.size(); i < l; i++) {
            final ChartLegend legend = m_legends.get(i);

            if (legend.isVisible()) {
                legend.draw(canvas);
            }
        }

        for (int i = 0, l = m_annotations.size(); i < l; i++) {
            m_annotations.get(i).draw(canvas);
        }

        if (m_licenseMessage != null) {
            m_licenseMessage.draw(canvas, bounds);
        }
    }

    /**
     * Dock the titles and the docked legends at the sides of bounds, in collection order, each
     * taking a strip of its measured thickness. The areas with auto layout share the rest,
     * stacked in equal rows.
     *
     * @param bounds
     *         the bounds of the chart
     */
    private void layout(final Rect bounds) {
        final Rect space = new Rect(bounds);
        final Point size = new Point();

        for (int i = 0, l = m_titles.size(); i < l; i++) {
            final ChartTitle title = m_titles.get(i);

            if (title.isVisible() && title.isAutoLayout()) {
                title.measure(size);
                dock(title, size, space);
            }
        }

        for (int i = 0, l = m_legends.size(); i < l; i++) {
            final ChartLegend legend = m_legends.get(i);

            if (legend.isVisible() && legend.isAutoLayout()) {
                legend.measureDocked(size);
                dock(legend, size, space);
            }
        }

        int count = 0;
        for (int i = 0, l = m_areas.size(); i < l; i++) {
            if (m_areas.get(i).isAutoLayout())
                count++;
        }

        int row = 0;
        for (int i = 0, l = m_areas.size(); i < l; i++) {
            final ChartArea area = m_areas.get(i);

            if (area.isAutoLayout()) {
                area.layout(new Rect(space.left, space.top + space.height() * row / count, space.right,
                        space.top + space.height() * (row + 1) / count));
                row++;
            }
        }
    }

    /**
     * Give an element the strip of its size at its docked side of space, and take the strip off
     * space.
     */
    private static void dock(final ChartLayoutElement element, final Point size, final Rect space) {
        final Rect strip = new Rect(space);

        switch (element.m_dock) {
        case Left:
            strip.right = Math.min(space.right, space.left + size.x);
            space.left = strip.right;
            break;

        case Right:
            strip.left = Math.max(space.left, space.right - size.x);
            space.right = strip.left;
            break;

        case Bottom:
            strip.top = Math.max(space.top, space.bottom - size.y);
            space.bottom = strip.top;
            break;

        default: // Top
            strip.bottom = Math.min(space.bottom, space.top + size.y);
            space.top = strip.bottom;
            break;
        }

        element.layout(strip);
    }

    /**
     * Read the licence of the package. No key is built into the library, so a licence file that
     * is present cannot be decoded and counts as missing.
     *
     * @return the licence data, or null
     */
    private static LicenseData readLicense() {
        LicenseData data;

        try {
            data = LicenseData.fromPackage(ChartEngine.class, LICENSE_PATH, LICENSE_PATH, null, null);
        } catch (final RuntimeException e) {
            data = null;
        }

        return data;
    }
}
