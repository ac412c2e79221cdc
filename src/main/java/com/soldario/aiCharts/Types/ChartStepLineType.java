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

import java.util.List;

/**
 * Represents Step Line Chart series.
 *
 * <p>The Step Line Series Point can be defined by following point values: <ul> <li>X - in category (full category name
 * for define using), datetime, and numeric value.</li> <li>Y - in numeric value.</li> </ul> The Step Line Series Point
 * can use single Y value.</p>
 */
public class ChartStepLineType extends ChartType {
    /**
     * Custom series attribute definition, defined invert mode for Step series.
     */
    public final static ChartCustomAttribute<Boolean> INVERSED;
    
    /**
     * Line break mode.
     */ 
    public final static ChartCustomAttribute<ChartLineType.BreakMode> BREAK_MODE;
    
    /**
     * Custom series attribute definition for Line break detection. In Automatic detection mode.
     */
    public static final ChartCustomAttribute<Double> BREAK_DELTA;
	
    /**
     * Custom series attribute definition for Line break detection. In Manual detection mode.
     */
    public static final ChartCustomAttribute<Boolean> BREAK_POINT;
    
    /**
     * Custom series attribute definition, defined Hit radius in pixels.
     */
    public static final ChartCustomAttribute<Integer> HIT_RADIUS;
    
    static {
    	// Registered here with a default of false. The step area type reuses this same attribute.
    	INVERSED = ChartCustomAttribute.register("step_line-inverted", ChartStepLineType.class, Boolean.class, Boolean.FALSE); //$NON-NLS-1$
    	// Break and hit attributes are the line type's objects, so values set for a line series
    	// carry over.
    	BREAK_MODE = ChartLineType.BREAK_MODE;
        BREAK_DELTA = ChartLineType.BREAK_DELTA;
        BREAK_POINT = ChartLineType.BREAK_POINT;
        HIT_RADIUS = ChartLineType.HIT_RADIUS;
    }    
    
    @Override()
    protected void drawIcon(final Canvas canvas, final Rect bounds, final ChartPointAttributes point) {
        drawIconInternal(canvas, bounds, point, m_iconPaint, false);        
    }
    
    @Override()
    public void draw(final ChartRenderArgs args) {
        final ChartSeries series = args.Series;
               
        final int yindex = series.getPointDeclaration().YValueIndex;       
        final List<ChartPoint> points = args.Series.getPointsCache();
        
        // An empty series draws nothing, and points.get(from) needs at least one point.
        if (points.size() > 0) {    
            final boolean inverted = args.Series.getAttribute(INVERSED);        
            int from = 0, to = points.size() - 1;
            final double minimum = args.ActualXAxis.getScale().getVisibleMinimum();
            final double maximum = args.ActualXAxis.getScale().getVisibleMaximum();        
            final ChartLineType.BreakMode bm = series.getAttribute(BREAK_MODE);
            boolean breaks = bm != ChartLineType.BreakMode.None;
            boolean automatic = bm == ChartLineType.BreakMode.Auto; 
            final double delta = series.getAttribute(BREAK_DELTA);
            final int hitradius = series.getAttribute(HIT_RADIUS);
            final Path helperPath = new Path();
            
            if (automatic) {
                // In Auto mode an infinite delta turns breaks off entirely.
                breaks = !Double.isInfinite(delta);
            }
                        
            from = getVisibleFrom(points, minimum, maximum, from, to);
            // Searches from the already narrowed start.
            to = getVisibleTo(points, minimum, maximum, from, to);
            
            // Stays false when breaks are off. Otherwise it is reassigned for every segment.
            boolean isBreak = false;                    
            ChartPoint previous = points.get(from);            
            final PointF current = new PointF();
            final PointF target = new PointF();                       
            final PointF tempHoriz = new PointF();
                        
            // get start point params
            args.getPoint(previous.getX(), previous.getY(yindex), current);            
                        
            for (int i = from + 1; i <= to; i++) {
                final ChartPoint source = points.get(i);
                
                // get from data source to proxy
                args.getPoint(source.getX(), source.getY(yindex), target);
                
                // get helper point for draw                             
                if (inverted) {                                
                    // Inverted: the corner sits at the previous X and the new Y. Otherwise it sits
                    // at the new X and the previous Y.
                    args.getPoint(previous.getX(), source.getY(yindex), tempHoriz);                    
                } else {
                    args.getPoint(source.getX(), previous.getY(yindex), tempHoriz);
                }  
                    
                // break support
                if (breaks) {
                    if (automatic) {
                        // Written as a negated <= so a NaN gap or delta counts as a break. With
                        // delta 2, a gap of 3 breaks and a gap of 2 does not.
                        isBreak = !(source.getX() - previous.getX() <= delta); 
                    } else {
                        // Manual mode skips the segment that leaves a point flagged as a break
                        // point.
                        isBreak = previous.getAttribute(BREAK_POINT);                   
                    }                        
                }
                
                if (!isBreak) {
                    // commit line to canvas
                    if (args.is3d) {
                    	// Both legs of the step are styled by the segment's starting point.
                    	args.Graph.drawLine3D(current.x, current.y, tempHoriz.x, tempHoriz.y, args.Front, args.Front + args.Back, previous);
                    	args.Graph.drawLine3D(tempHoriz.x, tempHoriz.y, target.x, target.y, args.Front, args.Front + args.Back, previous);                                            
                    } else {
                        args.Graph.drawLine(current, tempHoriz, previous);
                        args.Graph.drawLine(tempHoriz, target, previous);                        
                    }
                }
                                
                // setup circular hit areas for selection
                if (args.IsRegionEnabled) {
                    // The path is reused for every point, so it must be cleared or circles would
                    // pile up.
                    helperPath.reset();
                    // Each point except the first visible one gets a circle of hitradius pixels.
                    // The circle is added even when the segment into it is skipped as a break.
                    helperPath.addCircle(target.x, target.y, hitradius, Path.Direction.CW);
                    helperPath.close();
                    
                    args.addRegion(helperPath, args.Bounds, source);
                }                
                previous = source;
                // Copies the coordinates rather than the reference, because target is overwritten
                // on the next pass.
                current.set(target);                
            }            
        }        
    }
}
