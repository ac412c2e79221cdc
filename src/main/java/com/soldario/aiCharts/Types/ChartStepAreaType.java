package com.soldario.aiCharts.Types;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.soldario.aiCharts.Base.ChartCustomAttribute;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointAttributes;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Enums.ChartBorderStyle;

import java.util.List;

/**
 * Represents Step Area Chart series type.
 *
 * <p>The Step Area Series Point can be defined by following point values: <ul> <li>X - in category (full category name
 * for define using), datetime, and numeric value.</li> <li>Y - in numeric value.</li> </ul> The Step Area Series Point
 * can use single Y value.</p>
 */
public class ChartStepAreaType extends ChartType {
    /**
     * Custom series attribute definition, defined invert mode for Step series. 
     */
    public final static ChartCustomAttribute<Boolean> INVERSED;
    
    /**
     * Custom series attribute definition, defined border style for series. 
     */
    public static final ChartCustomAttribute<ChartBorderStyle> BORDER_STYLE; 
        
    // constants and variables
    static {
		// Same attribute object as the step line's, so both step types read one invert flag.
		INVERSED = ChartStepLineType.INVERSED;     
		BORDER_STYLE = ChartAreaType.BORDER_STYLE;
    }
    
    /**
     * Construct default instance of type engine object.
     */
    public ChartStepAreaType() {
        m_flags = FLAG_ORIGIN_DEPENDENT;
    }
    
    @Override()
    protected void drawIcon(final Canvas canvas, final Rect bounds, final ChartPointAttributes point) {
        drawIconInternal(canvas, bounds, point, m_iconPaint, false);        
    }
    
    @Override()
    public void draw(final ChartRenderArgs args) {      
        final ChartSeries series = args.Series;
        final List<ChartPoint> points = args.Series.getPointsCache();
        // An empty series draws nothing, and the later points.get(cfrom) needs at least one point.
        if (points.size() > 0) {
            final boolean inversed = args.Series.getAttribute(INVERSED);
            final int yindex = series.getPointDeclaration().YValueIndex;     
            final int from = 0, to = points.size() - 1;
            final double minimum = args.ActualXAxis.getScale().getVisibleMinimum();
            final double maximum = args.ActualXAxis.getScale().getVisibleMaximum();
            final double zeroline = args.YAxis.getOrigin();                    
            final int cfrom = getVisibleFrom(points, minimum, maximum, from, to);
            final int cto = getVisibleTo(points, minimum, maximum, from, to);
                        
            final boolean hasSimpleBorder = series.getAttribute(BORDER_STYLE) == ChartBorderStyle.Simple;
            
            final Path path = new Path();
                
            // action                      
            final PointF outPoint = new PointF();
            ChartPoint prev = points.get(cfrom);
            args.getPoint(prev.getX(), prev.getY(yindex), outPoint);
            // The outline starts at the first visible point.
            path.moveTo(outPoint.x, outPoint.y);
            
            // process all except first
            for (int i = cfrom + 1; i <= cto; i++) {
                final ChartPoint current = points.get(i);
                
                // add intermediate line
                if (inversed) {                    
                    args.getPoint(prev.getX(), current.getY(yindex), outPoint);
                    path.lineTo(outPoint.x, outPoint.y);
                } else {
                    args.getPoint(current.getX(), prev.getY(yindex), outPoint);
                    path.lineTo(outPoint.x, outPoint.y);
                }
                
                // add line 
                args.getPoint(current.getX(), current.getY(yindex), outPoint);
                path.lineTo(outPoint.x, outPoint.y);
                
                // save for next pass
                prev = current;
            }
            
            // setup copy of path for stroking
            final Path border = hasSimpleBorder ? new Path(path) : null;
            
            // close path
            args.getPoint(points.get(cto).getX(), zeroline, outPoint);            
            path.lineTo(outPoint.x, outPoint.y);
            args.getPoint(points.get(cfrom).getX(), zeroline, outPoint);                        
            path.lineTo(outPoint.x, outPoint.y);
            path.close();
            
            if (args.IsRegionEnabled) {
                // The hit region is the whole closed area, not the individual points.
                args.addRegion(path, args.Bounds, args.Series);    
            }
                
            // With no simple border, one call draws the path. Otherwise the area is filled and the
            // open copy is stroked in the series border colour.
            if (border == null) {
                args.Graph.drawPath(path, series, args.Bounds);
            } else {
                args.Graph.fillPath(path, series, args.Bounds);
                args.Graph.strokePath(border, series, args.Series.getBorderColor());                    
            }
        }        
    }         
}
