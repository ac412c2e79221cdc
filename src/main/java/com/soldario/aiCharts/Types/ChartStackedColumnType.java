package com.soldario.aiCharts.Types;

import android.graphics.RectF;

import com.soldario.aiCharts.Base.ChartCustomAttribute;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DoubleRange;
import com.soldario.aiCharts.Enums.Shape3D;

import java.util.List;

/**
 * Represents Stacked Column Chart series type.
 * <p>
 * Each Column series contains vertical rectangular shapes with height proportional to defined point Y value.
 * In stacked mode all Column series values summarizing.
 * </p>
 * <p>The Column series Point can be defined by following point values:
 * <ul>
 * <li>X - in datetime, numeric, and category (full category name for define using) value.</li>
 * <li>Y - in numeric value.</li>
 * </ul>
 * The Stacked Column Series Point can use single Y value.
 * </p>
 */
public class ChartStackedColumnType extends ChartType {  	
	/**
	 * Custom series attribute definition, defined stacking group for series. 
	 */
	public static final ChartCustomAttribute<String> STACK_GROUP;
    /**
     * Custom series attribute definition, defined type of draw in 3D mode. 
     */
    public static final ChartCustomAttribute<Shape3D> SHAPE_3D;

	// constants and variables
	static {
		// Same attribute object as INTERNAL_STACK_GROUP, so a group set under either name is read
		// by the stacking code.
		STACK_GROUP = INTERNAL_STACK_GROUP;
        // Shares the column type's attribute, so a series keeps its 3D shape when switched between
        // column and stacked column.
        SHAPE_3D = ChartColumnType.SHAPE_3D;
	}	
  
  	/**
     * Construct default instance of type engine object.
     */
    public ChartStackedColumnType() {
        m_flags = FLAG_ORIGIN_DEPENDENT | FLAG_SIDE_BY_SIDE | FLAG_STACKED | FLAG_SUPPORT_3D;
    }
    
    @Override()
    public void draw(final ChartRenderArgs args) {
        final ChartSeries series = args.Series;
        
        // Offset pair added to each X to give the column's left and right edges within its
        // side-by-side slot.
        final DoubleRange sideBySide = args.getSideBySideOffset();
        final int yindex = series.getPointDeclaration().YValueIndex;        
                
        final List<ChartPoint> points = args.Series.getPointsCache();
        
        final boolean rotated = isRotated();
        int from = 0, to= points.size() - 1;        
        final double minimum = args.ActualXAxis.getScale().getVisibleMinimum(); 
        final double maximum = args.ActualXAxis.getScale().getVisibleMaximum();
        from = getVisibleFrom(points, minimum, maximum, from, to);
        // Searches from the already narrowed start, so only the visible index range is drawn.
        to = getVisibleTo(points, minimum, maximum, from, to);
                
        final RectF target = new RectF();
        // Slot 0 holds the stacked Y value and slot 1 a stack fraction used only for the 3D shape
        // scale.
        final double[] low = new double[2], high = new double[2];
        
        for (int i = from; i <= to; i++) {
            final ChartPoint point = points.get(i);
            final double xvalue = point.getX();
            
            // get stacked values            
            args.getStackedValue(point, yindex, false, low);
            args.getStackedValue(point, yindex, true, high);
            args.getRect(xvalue + sideBySide.Minimum, high[0], xvalue + sideBySide.Maximum, low[0], target);
            if (args.is3d) {
                // A fraction of 0 gives scale 0.5 and a fraction of 1 gives 0. For example, low[1]
                // = 0.4 and high[1] = 0.8 give bottom 0.3 and top 0.1, so the shapes narrow toward
                // the top of the stack.
                final float bottom = (float)((1.0 - low[1]) / 2.0), top = (float)((1.0 - high[1]) / 2.0);
                
                switch (point.getAttribute(SHAPE_3D)) {      
	                case Pyramid:
	                    final float depth = args.Back / 2.f;
	                    // When rotated, the column lies horizontally, so width and height swap to
	                    // keep the base across the column.
	                    final float bw = rotated ? target.height() : target.width();
	                    final float bh = rotated ? target.width() : target.height();	   
	                    args.Graph.drawPyramid3D(target.centerX(), target.centerY(), args.Front + depth, bh, bottom * bw, bottom * depth, top * bw, top * depth, rotated, point);                    
	                    break;     	                	
                	case Cone:
                        final float coneDepth = args.Back / 2.f;
                        final float coneWidth = rotated ? target.height() : target.width();
                        final float coneHeight = rotated ? target.width() : target.height();
                        
                        // Drawn as a cylinder whose base and top radii differ, scaled by the stack
                        // fractions.
                        args.Graph.drawCylinder3D(target.centerX(), target.centerY(), args.Front + coneDepth, coneHeight, bottom * coneWidth, bottom * coneDepth, top * coneWidth, top * coneDepth, rotated, point);                    
                	    break;
                    case Cylinder:
                        final float cylinderDepth = args.Back / 2.f;
                        // Equal half-width radii at both ends, so the cylinder ignores the stack
                        // fractions.
                        final float cylinderRadius = (rotated ? target.height() : target.width()) / 2.f;
                        final float cylinderHeight = (rotated ? target.width() : target.height()) ;
                        
                        args.Graph.drawCylinder3D(target.centerX(), target.centerY(), args.Front + cylinderDepth, cylinderHeight, cylinderRadius, cylinderDepth, cylinderRadius, cylinderDepth, rotated, point);                    
                        break;
                	case Box:
                        // A box spans the full depth from front to back and is not scaled by the
                        // fractions. It ends in the default branch, which does nothing more.
                        args.Graph.drawBox3D(target.left, target.top, args.Front, target.right, target.bottom, args.Front + args.Back, point);
                	default:
                		break;
                }
            } else {
                args.Graph.drawRect(target, point);                
                // Hit regions are added only for flat rectangles, never for the 3D shapes.
                if (args.IsRegionEnabled) {
                    args.addRegion(target, point);
                }            
            }
        }    
    }         
}
