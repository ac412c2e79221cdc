/*
 * Feeds a chart point collection from x/y samples while keeping every raw sample in a cache, so
 * the chart can be rebuilt later. addValue tracks the y min and max, appends to the cache, and,
 * when the approximation factor is above one, shows averages of recent samples. setData and
 * setApproximation clear and replay the samples. m_indexer and the cache are reset together so
 * they stay in step.
 */
package com.fenlalix.utils;

import android.util.Pair;

import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointCollection;

import java.util.ArrayList;

/**
 * Keeps the chart's point collection limited to a maximum count and
 * averages the values by the approximation factor.
 *
 */
public class ChartPointsUpdater {

    private ArrayList<Pair<Double, Double>> m_cachedpoints = new ArrayList<Pair<Double, Double>>();
    private final ChartPointCollection m_points;
    private final int m_maxPoints;
    private double m_max = 0;
    private double m_min = 0;
    private double m_position = 0;
    private int m_range;
    /**
     * Index of the sample being added, equal to its position in the cache, which
     * getAproximatedPoint relies on.
     */
    private long m_indexer = 0;
    /**
     * Approximation factor; addValue takes m_indexer modulo it, so it must not be zero.
     */
    private int m_aproximate = 1;

    public ChartPointsUpdater(final ChartPointCollection points, final int maxCount, final int range) {
        m_points = points;
        m_maxPoints = maxCount;
        m_range = range;
    }

    public void setData(final double[] xdata, final double[] ydata)
    {
        double[] _xdata = xdata;
        double[] _ydata = ydata;

        // Only the first m_maxPoints samples are kept; the check uses ydata while the loop uses
        // _xdata, so both arrays are expected to have the same length.
        if (_ydata.length > m_maxPoints)
        {
            double[] xold = _xdata;
            double[] yold = _ydata;

            _xdata = new double[m_maxPoints];
            _ydata = new double[m_maxPoints];

            System.arraycopy(xold, 0, _xdata, 0, m_maxPoints);
            System.arraycopy(yold, 0, _ydata, 0, m_maxPoints);
        }

        m_points.beginUpdate();
        m_indexer = 0;
        m_points.clear();
        m_cachedpoints.clear();

        for (int i = 0; i < _xdata.length; i++)
        {
            addValue(_xdata[i], _ydata[i]);
        }

        m_points.endUpdate();
    }

    /**
     * Add new Value
     *
     * @param xvalue x value(Time)
     * @param yvalue y value
     */
    public void addValue(final double xvalue, final double yvalue) {

        ChartPoint _point = new ChartPoint(xvalue, yvalue);

        // An empty cache means this is the first sample since a reset, so min and max restart from
        // it.
        if(m_max < yvalue || m_cachedpoints.size() == 0)
            m_max = yvalue;

        if(m_min > yvalue || m_cachedpoints.size() == 0)
            m_min = yvalue;

        m_cachedpoints.add(new Pair<Double, Double>(xvalue, yvalue));

        // Index not a multiple of the factor: the newest chart point is overwritten with the mean
        // of the samples since the last multiple, e.g. with factor 3, index 5 averages cache[5]
        // and cache[4]. With at most one chart point, the raw point is added instead.
        if(m_indexer%m_aproximate != 0)
        {
            if(m_points.size() > 1)
            {
                _point = m_points.get(m_points.size()-1);
                _point.set(xvalue, getAproximatedPoint(xvalue, m_indexer, (int)(m_indexer%m_aproximate)).getY(0));
            }
            else
            {
                m_points.add(_point);
            }
        }
        else
        {
            // At a multiple of the factor the oldest point is dropped first, so the collection
            // stays at m_maxPoints.
            if (m_points.size() == m_maxPoints)
                m_points.remove(0);

            // From index 2 on, a factor above one adds the mean of the last factor samples, e.g.
            // with factor 3, index 3 averages cache[3], cache[2] and cache[1].
            if(m_indexer > 1)
            {
                if(m_aproximate != 1)
                    m_points.add(getAproximatedPoint(xvalue, m_indexer, m_aproximate));
                else
                    m_points.add(_point);
            }
            else
            {
                m_points.add(_point);
            }
        }

        m_indexer++;
    }

    /**
     * The function to aproximate value
     * @param xvalue x value of the resulting point
     * @param endposition index of the last cached point to average
     * @param aproximate count of cached points to average
     * @return point with the mean y value
     */
    protected ChartPoint getAproximatedPoint(final double xvalue,final long endposition,final int aproximate)
    {
        // Reads cache entries from endposition down to endposition-aproximate+1, so endposition
        // must be at least aproximate-1.
        double _sum = 0;
        for (int i = 0; i < aproximate; i++)
        {
            _sum += m_cachedpoints.get((int) (endposition - i)).second;
        }

        double ymean = _sum/aproximate;

        return new ChartPoint(xvalue, ymean);
    }

    public void clear()
    {
        // Min and max are left as they are; the next addValue resets them because the cache is
        // then empty.
        m_points.clear();
        m_cachedpoints.clear();
        m_indexer = 0;
    }

    /**
     * Cached point size
     * @return
     */
    public int size() { return m_cachedpoints.size(); }

    public void setRange(final int range)
    {
        m_range = range;
        updatePoints();
    }

    public void setPosition(final double position)
    {
        m_position = position;
        updatePoints();
    }

    public double getMax() { return m_max; }

    public double getMin() { return m_min; }

    public void setApproximation(final int aproximation)
    {
        if(aproximation != 0 && m_aproximate != aproximation)
        {
            m_aproximate = aproximation;

            // The cache is copied first because setData clears it before replaying.
            double[] _xdata = new double[m_cachedpoints.size()];
            double[] _ydata = new double[m_cachedpoints.size()];

            for (int i = 0; i < m_cachedpoints.size(); i++) {
                _xdata[i] = m_cachedpoints.get(i).first;
                _ydata[i] = m_cachedpoints.get(i).second;
            }

            setData(_xdata, _ydata);
        }
    }

    private void updatePoints()
    {
    }
}
