package com.soldario.aiCharts.Base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Helper class that encapsulate all graphics related abstractions.
 */
public final class ChartGraph {
	/**
	 * One shared paint: each call sets the color and style it needs before drawing.
	 */
	private final Paint paint = new Paint();

	// canvas and it viewport information
	private Canvas m_canvas;
	private Rect m_viewport;

	private Canvas3D m_canvas3D = null;
	private boolean m_hitTesting3D = false;

	ChartRegions m_regions = new ChartRegions();

	public ChartGraph() {
	}

	public ChartGraph(final Canvas canvas) {
		this.m_canvas = canvas;
	}

	/**
	 * @return Return paint object
	 */
	Paint getPaint() {
		return this.paint;
	}

	/**
	 * hitTesting adds a second, flat-colored pass for shapes that register hit regions.
	 */
	void setup(boolean antialias, boolean hitTesting) {
		this.paint.setAntiAlias(antialias);
		this.m_hitTesting3D = hitTesting;
	}

	/**
	 * Needs an active 3D canvas: the regions read hit-test pixels from its bitmap.
	 */
	void setupRegions(final ChartRegions regions) {
		this.m_regions = regions;
		this.m_regions.m_objectsMap = this.m_canvas3D.m_hitTestBitmap;
	}

	/**
	 * Marks begin of graphics operations session
	 * 
	 * @param canvas Current canvas for drawings
	 * @param viewport Current viewport information
	 */
	void begin(final Canvas canvas, final Rect viewport) {
		this.m_canvas = canvas;
		this.m_viewport = viewport;
	}

	/**
	 * Just mark end of graphics operations session
	 */
	void end() {
		if (this.m_canvas3D != null) {
			// The 3D bitmap is composited before release, at the viewport's top-left, matching the
			// shift applied to the back canvas.
			this.m_canvas.drawBitmap(this.m_canvas3D.m_bitmap, this.m_viewport.left, this.m_viewport.top, null);
		}
		if (this.m_canvas3D != null) {
			this.m_canvas3D.release();
			this.m_canvas3D = null;
		}

		// Drawing calls are valid only between begin and end.
		this.m_canvas = null;
	}

	// prepare canvas for 3d operation
	void begin3D(final Rect region, final View3D view) {
		// begin() must run first, since m_viewport sizes the bitmap.
		if (this.m_canvas3D == null) {
			this.m_canvas3D = this.m_cacheCanvas3D == null ? null : this.m_cacheCanvas3D.get();
			// A cached canvas is reused only when its bitmap matches the viewport size; otherwise
			// a new one is created.
			if (this.m_canvas3D == null || this.m_canvas3D.m_bitmap.getWidth() != this.m_viewport.width() || this.m_canvas3D.m_bitmap.getHeight() != this.m_viewport.height()) {
				this.m_canvas3D = new Canvas3D(this.m_viewport);
			}
			// Cleared only on the first begin3D of a session, so several 3D regions accumulate in
			// one bitmap until end().
			this.m_canvas3D.clear();
		}

		this.m_canvas3D.setView3D(region, view);
	}

	void end3D() {
	}

	/**
	 * @return Return default canvas associated with this graph instance
	 */
	public Canvas getCanvas() {
		// While a 3D session is active, text drawn through this canvas lands in the 3D bitmap and
		// is composited with it. The 2D shape methods below draw on m_canvas directly.
		return (this.m_canvas3D != null) ? (this.m_canvas3D.m_backCanvas) : (this.m_canvas);
	}

	/**
	 * Draw rectangle with specified attributes
	 * 
	 * @param rect Rectangle coordinates
	 * @param point Point drawing parameters
	 */
	public void drawRect(final RectF rect, final ChartPointAttributes point) {
		final int color = point.getBackColor();
		this.drawRect(rect, point, color);
	}

	/**
	 * Draw rectangle with specified attributes and custom color. This method required only for performance optimizations. All data it contains presents in point attributes object.
	 * 
	 * @param rect Rectangle coordinates
	 * @param point Point drawing parameters
	 * @param color Last used point color
	 */
	public void drawRect(final RectF rect, final ChartPointAttributes point, final int color) {
		final int borderColor = point.getBorderColor();
		final Drawable drawable = point.getBackDrawable();

		if (drawable != null) {
			// Rounded outward so the drawable covers the whole float rectangle. For example left
			// 10.4 and right 20.2 become 10 and 21.
			drawable.setBounds((int) FloatMath.floor(rect.left), (int) FloatMath.floor(rect.top), (int) FloatMath.ceil(rect.right), (int) FloatMath.ceil(rect.bottom));
			// Multiply tints the drawable by color. Otherwise any filter left from an earlier
			// point is removed.
			if (point.isBackFilterEnabled())
				drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			else
				drawable.clearColorFilter();
			drawable.draw(this.m_canvas);
		} else if (color != Color.TRANSPARENT) {
			this.paint.setColor(color);
			this.paint.setStyle(Paint.Style.FILL);
			this.m_canvas.drawRect(rect, this.paint);
		}

		// Border is drawn after the fill so it stays on top.
		if (borderColor != Color.TRANSPARENT) {
			this.paint.setColor(borderColor);
			this.paint.setStrokeWidth(point.getLineWidth());
			this.paint.setPathEffect(point.getPathEffect());
			this.paint.setStyle(Paint.Style.STROKE);
			this.m_canvas.drawRect(rect, this.paint);
		}
	}

	/**
	 * Strokes the current path using the current paint and point parameters.
	 * 
	 * @param rect Rectangle coordinates
	 * @param point Line drawing parameters
	 */
	public void strokeRect(final RectF rect, final ChartPointAttributes point) {
		final int borderColor = point.getBorderColor();

		if (borderColor != Color.TRANSPARENT) {
			this.paint.setColor(borderColor);
			this.paint.setStrokeWidth(point.getLineWidth());
			this.paint.setPathEffect(point.getPathEffect());
			this.paint.setStyle(Paint.Style.STROKE);
			this.m_canvas.drawRect(rect, this.paint);
		}
	}

	/**
	 * Strokes the current path using the current paint and point parameters. This method of graph object required only for performance optimizations. All data it contains presents in point attributes object.
	 * 
	 * @param path Line coordinates
	 * @param point Line drawing parameters
	 */
	public void strokePath(final Path path, final ChartPointAttributes point) {
		final int backColor = point.getBackColor();
		// The line is drawn in the point's back color, not its border color.
		this.strokePath(path, point, backColor);
	}

	/**
	 * Strokes the current path using the current paint and point parameters. This method of graph object required only for performance optimizations. All data it contains presents in point attributes object.
	 * 
	 * @param path Line coordinates
	 * @param point Line drawing parameters
	 * @param color Last used point color
	 */
	public void strokePath(final Path path, final ChartPointAttributes point, final int color) {
		if (color != Color.TRANSPARENT) {
			this.paint.setColor(color);
			this.paint.setStrokeWidth(point.getLineWidth());
			this.paint.setPathEffect(point.getPathEffect());
			this.paint.setStyle(Paint.Style.STROKE);
			this.m_canvas.drawPath(path, this.paint);
		}
	}

	/**
	 * Fills the current path
	 * 
	 * @param path Line coordinates
	 * @param point Line drawing attributes
	 * @param bounds Path bounds
	 */
	public void fillPath(final Path path, final ChartPointAttributes point, final Rect bounds) {
		final int backColor = point.getBackColor();
		final Drawable drawable = point.getBackDrawable();

		if (drawable != null) {
			// Clipping to the path confines the rectangular drawable to the path's shape. restore
			// removes the clip for later drawing.
			this.m_canvas.save(Canvas.CLIP_SAVE_FLAG);
			this.m_canvas.clipPath(path);
			drawable.setBounds(bounds);
			if (point.isBackFilterEnabled())
				drawable.setColorFilter(backColor, PorterDuff.Mode.MULTIPLY);
			else
				drawable.clearColorFilter();
			drawable.draw(this.m_canvas);
			this.m_canvas.restore();
		} else if (backColor != Color.TRANSPARENT) {
			this.paint.setColor(backColor);
			this.paint.setStyle(Paint.Style.FILL);
			this.m_canvas.drawPath(path, this.paint);
		}
	}

	/**
	 * Fills and strokes the current path
	 * 
	 * @param path Line coordinates
	 * @param point Line drawing attributes
	 * @param bounds Path bounds
	 */
	public void drawPath(final Path path, final ChartPointAttributes point, final Rect bounds) {
		final int backColor = point.getBackColor();
		final int borderColor = point.getBorderColor();
		final Drawable drawable = point.getBackDrawable();

		if (drawable != null) {
			this.m_canvas.save(Canvas.CLIP_SAVE_FLAG);
			this.m_canvas.clipPath(path);
			drawable.setBounds(bounds);
			if (point.isBackFilterEnabled())
				drawable.setColorFilter(backColor, PorterDuff.Mode.MULTIPLY);
			else
				drawable.clearColorFilter();
			drawable.draw(this.m_canvas);
			this.m_canvas.restore();
		} else if (backColor != Color.TRANSPARENT) {
			this.paint.setColor(backColor);
			this.paint.setStyle(Paint.Style.FILL);
			this.m_canvas.drawPath(path, this.paint);
		}

		// Border is stroked after the fill so it stays on top.
		if (borderColor != Color.TRANSPARENT) {
			this.paint.setColor(borderColor);
			this.paint.setStrokeWidth(point.getLineWidth());
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setPathEffect(point.getPathEffect());
			this.m_canvas.drawPath(path, this.paint);
		}
	}

	/**
	 * Draw line with specified parameters
	 * 
	 * @param p1 Line start point
	 * @param p2 Line end point
	 * @param point Line drawing attributes
	 */
	public void drawLine(final PointF p1, final PointF p2, final ChartPointAttributes point) {
		final int backColor = point.getBackColor();
		if (backColor != Color.TRANSPARENT) {
			this.paint.setColor(backColor);
			this.paint.setStrokeWidth(point.getLineWidth());
			this.paint.setPathEffect(point.getPathEffect());
			this.paint.setStyle(Paint.Style.STROKE);
			this.m_canvas.drawLine(p1.x, p1.y, p2.x, p2.y, this.paint);
		}
	}

	// Measure text size
	static float measureText(final String text, final Paint paint, float angle, final PointF result) {
		final float width = paint.measureText(text);
		final float height = paint.getTextSize();

		if (angle != 0) {
			// Degrees to radians.
			angle = angle * 0.017453292F;

			float cos = Math.abs(FloatMath.cos(angle));
			float sin = Math.abs(FloatMath.sin(angle));

			// x = ax1 + ax2
			// y = ay1 + ay2
			result.x = cos * width + sin * height;
			// Bounding box of the rotated text. For example at 90 degrees a width-50, height-10
			// label measures 10 by 50.
			result.y = cos * height + sin * width;
		} else {
			result.set(width, height);
		}

		// Returns the unrotated width, which drawText expects as its width argument.
		return width;
	}

	// Draw transformed text
	void drawText(final String text, final Rect bounds, float angle, float width, final Paint paint) {
		final Canvas c = this.getCanvas();
		final float cx = bounds.centerX();
		final float cy = bounds.centerY();
		// Half the width left of center centers the text horizontally.
		final float x = -0.5f * width;
		// Shifts the baseline so the line's vertical middle sits at the center of bounds.
		final float y = 0.5f * paint.getTextSize() - paint.descent();

		if (angle != 0.0f) {
			// rotate text around the center of bounds
			c.save(Canvas.MATRIX_SAVE_FLAG);
			// Rotation pivots on the bounds center; save/restore keeps the matrix change from
			// leaking into later drawing.
			c.translate(cx, cy);
			c.rotate(angle);
			c.drawText(text, x, y, paint);
			c.restore();
		} else {
			c.drawText(text, cx + x, cy + y, paint);
		}
	}

	// -----------------------------------------------------------------------
	// 3D EXTENSION
	//

	/** Vertex mesh object */
	private Mesh3D m_mesh = new Mesh3D();
	/** Back buffer for this canvas (if provided) */
	private WeakReference<Canvas3D> m_cacheCanvas3D = null;

	/**
	 * Draws a colored or textured 3D box.
	 * 
	 * @param x1 Minimum X coordinate
	 * @param y1 Minimum Y coordinate
	 * @param z1 Minimum Z coordinate
	 * @param x2 Maximum X coordinate
	 * @param y2 Maximum Y coordinate
	 * @param z2 Maximum Z coordinate
	 * @param point Chart point attributes associated with this shape
	 */
	public void drawBox3D(final float x1, final float y1, final float z1, final float x2, final float y2, final float z2, final ChartPointAttributes point) {
		final int color = point.getBackColor();
		this.m_mesh.reset();

		// front face
		this.m_mesh.addVertex(x1, y1, z1, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, color);
		this.m_mesh.addVertex(x1, y2, z1, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, color);
		this.m_mesh.addVertex(x2, y2, z1, 0.0f, 0.0f, -1.0f, 1.0f, 1.0f, color);
		this.m_mesh.addVertex(x2, y1, z1, 0.0f, 0.0f, -1.0f, 1.0f, 0.0f, color);

		// back face
		this.m_mesh.addVertex(x1, y1, z2, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, color);
		this.m_mesh.addVertex(x1, y2, z2, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, color);
		this.m_mesh.addVertex(x2, y2, z2, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, color);
		this.m_mesh.addVertex(x2, y1, z2, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, color);

		// top face
		this.m_mesh.addVertex(x1, y1, z1, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, color);
		this.m_mesh.addVertex(x1, y1, z2, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, color);
		this.m_mesh.addVertex(x2, y1, z2, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, color);
		this.m_mesh.addVertex(x2, y1, z1, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, color);

		// bottom face
		this.m_mesh.addVertex(x1, y2, z1, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, color);
		this.m_mesh.addVertex(x1, y2, z2, 0.0f, -1.0f, 0.0f, 0.0f, 1.0f, color);
		this.m_mesh.addVertex(x2, y2, z2, 0.0f, -1.0f, 0.0f, 1.0f, 1.0f, color);
		this.m_mesh.addVertex(x2, y2, z1, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f, color);

		// left face
		this.m_mesh.addVertex(x1, y1, z1, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, color);
		this.m_mesh.addVertex(x1, y2, z1, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, color);
		this.m_mesh.addVertex(x1, y2, z2, -1.0f, 0.0f, 0.0f, 1.0f, 1.0f, color);
		this.m_mesh.addVertex(x1, y1, z2, -1.0f, 0.0f, 0.0f, 1.0f, 0.0f, color);

		// right face
		this.m_mesh.addVertex(x2, y1, z1, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, color);
		this.m_mesh.addVertex(x2, y2, z1, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, color);
		this.m_mesh.addVertex(x2, y2, z2, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, color);
		this.m_mesh.addVertex(x2, y1, z2, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, color);

		// The 24 vertices above follow the face order BOX_INDICES expects. Each face has its own
		// copies so normals stay per face.
		this.m_mesh.addIndices(Mesh3D.BOX_INDICES);
		this.m_mesh.drawTriangles(this.m_canvas3D.m_gl);

		// Second pass of the same mesh into the hit-test surface, in the flat color the regions
		// assigned to this point.
		if (this.m_hitTesting3D) {
			this.m_canvas3D.setupHitTestSurface(this.m_regions.addColoredObject(point));
			this.m_mesh.drawTriangles(this.m_canvas3D.m_gl);
			this.m_canvas3D.restoreDefaultSurface();
		}
	}

	/**
	 * Draw polygon object
	 * 
	 * @param points Polygon points
	 * @param verticesCount Vertices in polygon
	 * @param argbColor Color component
	 */
	public void drawPoly3D(final float[] points, final int verticesCount, final int argbColor) {
		// Fan triangulation from vertex 0 gives verticesCount − 2 triangles. For example 5
		// vertices give 0,1,2 0,2,3 0,3,4. points holds x,y,z per vertex, and at least three
		// vertices are needed, also for computeNormal.
		final short[] indices = new short[(verticesCount - 2) * 3];
		final float[] normal = new float[3];

		final Mesh3D mesh = this.m_mesh;
		int loop = 0;
		mesh.reset();
		// Calculation of the polygons normal
		// p1, p2, p3
		computeNormal(points, normal);
		// Add the polygon vertices
		for (int i = 0; i < verticesCount; i++) {
			mesh.addVertex(points[loop++], points[loop++], points[loop++], normal[0], normal[1], normal[2], 0.0f, 0.0f, argbColor);
		}
		// create triangulation
		loop = 0;
		// Every triangle shares vertex 0, which covers a convex polygon fully.
		for (int i = 0, nr = verticesCount - 2; i < nr; i++) {
			indices[loop++] = 0; 		// pN
			indices[loop++] = (short) (i + 1); 	// pM
			indices[loop++] = (short) (i + 2); // pM+1
		}
		mesh.addIndices(indices);
		mesh.drawTriangles(this.m_canvas3D.m_gl);
	}

	/**
	 * Draw polyline object
	 * 
	 * @param points Polyline points
	 * @param verticesCount Vertices in polygon
	 * @param argbColor Color component
	 */
	public void drawWireframe3D(final float[] points, final int verticesCount, final int argbColor) {
		final short[] indices = new short[verticesCount * 2];
		final float[] normal = new float[3];

		final Mesh3D mesh = this.m_mesh;
		int loop = 0;
		mesh.reset();
		// Calculation of the polygons normal
		// p1, p2, p3 (not correct if irregular shape)
		computeNormal(points, normal);
		// Add the polygon vertices
		for (int i = 0; i < verticesCount; i++) {
			mesh.addVertex(points[loop++], points[loop++], points[loop++], normal[0], normal[1], normal[2], 0.0f, 0.0f, argbColor);
		}
		// create line segment indices
		loop = 0;
		// Pairs each vertex with the previous one, and vertex 0 with the last, closing the
		// outline. For example 3 vertices give 2,0 0,1 1,2.
		for (int i = 0; i < verticesCount; i++) {
			// connect previous vertex with current one, the first vertex closes the loop
			indices[loop++] = (i == 0) ? ((short) (verticesCount - 1)) : ((short) (i - 1));
			indices[loop++] = (short) i;
		}
		mesh.addIndices(indices);
		mesh.drawLines(this.m_canvas3D.m_gl);
	}

	/**
	 * Draw a cylinder with a variable radius horizontally or vertically, givens the boundary in a box.
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param h
	 * @param rx1
	 * @param rz1
	 * @param rx2
	 * @param rz2
	 * @param horizontal
	 * @param point
	 */
	public void drawCylinder3D(final float x, final float y, final float z, final float h, final float rx1, final float rz1, final float rx2, final float rz2, final boolean horizontal,
		final ChartPointAttributes point) {

		this.m_mesh.reset();

		final int color = point.getBackColor();
		final double thetaMax = 6.283185307179586;
		final int segments = Mesh3D.DEF_SEGMENTS;
		// off must equal the four vertices each step adds (T, B, C, F), so idx + off is the same
		// vertex one step later. Dividing segments by 3 gives 4 only while DEF_SEGMENTS is 12.
		final int off = segments / 3;
		int ctIndex, cbIndex; // center top/bottom vertex index
		final float hh = h / 2.0F;
		float t = hh, b = hh;
		float ntx1 = rx1 / rz1, ntz1 = 1.0F / ntx1;
		float ntx2 = rx2 / rz2, ntz2 = 1.0F / ntx2;

		if (horizontal) {
			// add top and bottom cap vertex
			t = x - t;
			b = x + b;
			ctIndex = this.m_mesh.addVertex(t, y, z, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, color);
			cbIndex = this.m_mesh.addVertex(b, y, z, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F, color);
		} else {
			// add top and bottom cap vertex
			t = y + t;
			b = y - b;
			ctIndex = this.m_mesh.addVertex(x, t, z, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, color);
			cbIndex = this.m_mesh.addVertex(x, b, z, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, color);
		}

		// add vertices around the disc (stacks/disks)
		for (int i = 0; i <= segments; i++) {
			// The loop runs segments + 1 times, so the last ring repeats the first at 2π.
			// Triangles can then link to idx + off without wrapping back to ring zero.
			final double theta = i * thetaMax / segments;
			final float ct1 = (float) Math.cos(theta); // cosine value
			final float st1 = (float) Math.sin(theta); // sine value

			// Each step adds four vertices: cap copies (T, B) with axial normals and side copies
			// (C, F) with radial normals. Keeping separate copies keeps caps flat-shaded and sides
			// smooth.
			int idxT, idxC, idxB, idxF;
			if (horizontal) {
				idxT = this.m_mesh.addVertex(t, y + ct1 * rx1, z + st1 * rz1, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, color);
				idxB = this.m_mesh.addVertex(b, y + ct1 * rx2, z + st1 * rz2, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F, color);
				idxC = this.m_mesh.addVertex(t, y + ct1 * rx1, z + st1 * rz1, 0.0F, ntx1 * ct1, ntz1 * st1, 0.0F, 0.0F, color); // add tp vertex
				idxF = this.m_mesh.addVertex(b, y + ct1 * rx2, z + st1 * rz2, 0.0F, ntx2 * ct1, ntz2 * st1, 0.0F, 0.0F, color); // add bt vertex
			} else {
				idxT = this.m_mesh.addVertex(x + ct1 * rx1, t, z + st1 * rz1, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, color);
				idxB = this.m_mesh.addVertex(x + ct1 * rx2, b, z + st1 * rz2, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, color);
				idxC = this.m_mesh.addVertex(x + ct1 * rx1, t, z + st1 * rz1, ct1, 0.0F, st1, 0.0F, 0.0F, color); // add tp vertex
				idxF = this.m_mesh.addVertex(x + ct1 * rx2, b, z + st1 * rz2, ct1, 0.0F, st1, 0.0F, 0.0F, color); // add bt vertex
			}

			// add triangles between top and bottom (except last one)
			if (i != segments) {
				// triangles
				this.m_mesh.addTriangle(ctIndex, idxT, idxT + off);
				this.m_mesh.addTriangle(cbIndex, idxB, idxB + off);
				// quads
				this.m_mesh.addQuad(idxC, idxF, idxF + off, idxC + off);
			}
		}

		// draw current stack
		this.m_mesh.drawTriangles(this.m_canvas3D.m_gl);
		if (this.m_hitTesting3D) {
			this.m_canvas3D.setupHitTestSurface(this.m_regions.addColoredObject(point));
			this.m_mesh.drawTriangles(this.m_canvas3D.m_gl);
			this.m_canvas3D.restoreDefaultSurface();
		}
	}

	/**
	 * Draw a pyramid with a variable radius horizontally or vertically, givens the boundary in a box.
	 * 
	 * @param x - center x of pyramid
	 * @param y - center y of pyramid
	 * @param z - center z of pyramid
	 * @param h - height (vertical or horizontal)
	 * @param hw1 - base half width
	 * @param hd1 - base half depth
	 * @param hw2 - top half width
	 * @param hd2 - top half depth
	 * @param horizontal
	 * @param point
	 */
	public void drawPyramid3D(final float x, final float y, final float z, final float h, final float hw1, final float hd1, final float hw2, final float hd2, final boolean horizontal,
		final ChartPointAttributes point) {
		this.m_mesh.reset();

		final int color = point.getBackColor();
		float x1, x2, x3, x4, y1, y2, y3, y4, z1, z2, z3, z4;

		z1 = z - hd1;
		z2 = z - hd2;
		z3 = z + hd2;
		z4 = z + hd1;

		if (horizontal) {
			x1 = x - h / 2.0f;
			x2 = x - h / 2.0f;
			x3 = x + h / 2.0f;
			x4 = x + h / 2.0f;
			y1 = y - hw1;
			y2 = y + hw1;
			y3 = y + hw2;
			y4 = y - hw2;
		} else {
			y1 = y + h / 2.0f;
			y2 = y + h / 2.0f;
			y3 = y - h / 2.0f;
			y4 = y - h / 2.0f;
			x1 = x - hw1;
			x2 = x + hw1;
			x3 = x + hw2;
			x4 = x - hw2;
		}

		// front face
		this.m_mesh.addVertex(x1, y1, z1, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, color);
		this.m_mesh.addVertex(x2, y2, z1, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, color);
		this.m_mesh.addVertex(x3, y3, z2, 0.0f, 0.0f, -1.0f, 1.0f, 1.0f, color);
		this.m_mesh.addVertex(x4, y4, z2, 0.0f, 0.0f, -1.0f, 1.0f, 0.0f, color);

		// back face
		this.m_mesh.addVertex(x4, y4, z3, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, color);
		this.m_mesh.addVertex(x3, y3, z3, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, color);
		this.m_mesh.addVertex(x2, y2, z4, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, color);
		this.m_mesh.addVertex(x1, y1, z4, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, color);

		// top face
		this.m_mesh.addVertex(x1, y1, z1, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, color);
		this.m_mesh.addVertex(x2, y2, z1, 0.0f, -1.0f, 0.0f, 0.0f, 1.0f, color);
		this.m_mesh.addVertex(x2, y2, z4, 0.0f, -1.0f, 0.0f, 1.0f, 1.0f, color);
		this.m_mesh.addVertex(x1, y1, z4, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f, color);

		// bottom face
		this.m_mesh.addVertex(x3, y3, z2, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, color);
		this.m_mesh.addVertex(x4, y4, z2, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, color);
		this.m_mesh.addVertex(x4, y4, z3, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, color);
		this.m_mesh.addVertex(x3, y3, z3, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, color);

		// left face
		this.m_mesh.addVertex(x1, y1, z1, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, color);
		this.m_mesh.addVertex(x4, y4, z2, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, color);
		this.m_mesh.addVertex(x4, y4, z3, -1.0f, 0.0f, 0.0f, 1.0f, 1.0f, color);
		this.m_mesh.addVertex(x1, y1, z4, -1.0f, 0.0f, 0.0f, 1.0f, 0.0f, color);

		// right face
		this.m_mesh.addVertex(x2, y2, z1, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, color);
		this.m_mesh.addVertex(x3, y3, z2, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, color);
		this.m_mesh.addVertex(x3, y3, z3, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, color);
		this.m_mesh.addVertex(x2, y2, z4, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, color);

		// Uses the same 24-vertex face order as a box, so BOX_INDICES applies. The base uses
		// hw1/hd1 (z1, z4) and the top hw2/hd2 (z2, z3).
		this.m_mesh.addIndices(Mesh3D.BOX_INDICES);
		this.m_mesh.drawTriangles(this.m_canvas3D.m_gl);
		if (this.m_hitTesting3D) {
			this.m_canvas3D.setupHitTestSurface(this.m_regions.addColoredObject(point));
			this.m_mesh.drawTriangles(this.m_canvas3D.m_gl);
			this.m_canvas3D.restoreDefaultSurface();
		}
	}

	/**
	 * Draw 3d area with specified color
	 * 
	 * @param points Area points
	 * @param z1 Area near 3d position
	 * @param z2 Area far 3d position
	 * @param point Point object
	 */
	public void drawArea3D(final float[] points, final float z1, final float z2, final ChartPointAttributes point) {
		final int color = point.getBackColor();
		// points holds four floats per sample: top x,y then bottom x,y. The length must be a
		// multiple of 4 and at least 4.
		final int len = points.length;

		this.m_mesh.reset();

		// draw caps
		this.addLine(points[0], points[1], points[2], points[3], z1, z2, color);
		// The end cap runs bottom to top, the opposite direction to the start cap, so addLine
		// gives the two caps opposite normals.
		this.addLine(points[len - 2], points[len - 1], points[len - 4], points[len - 3], z1, z2, color);

		// prepare area shape
		float otx = 0.0f, oty = 0.0f, obx = 0.0f, oby = 0.0f;
		int oti1 = 0, oti2 = 0, obi1 = 0, obi2 = 0;

		// create area body
		for (int i = 0; i < len; i += 4) {
			final float tx = points[i];
			final float ty = points[i + 1];
			final float bx = points[i + 2];
			final float by = points[i + 3];

			final int ti1 = this.m_mesh.addVertex(tx, ty, z1, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, color);
			final int ti2 = this.m_mesh.addVertex(tx, ty, z2, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, color);
			final int bi1 = this.m_mesh.addVertex(bx, by, z1, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, color);
			final int bi2 = this.m_mesh.addVertex(bx, by, z2, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, color);

			if (i != 0) {
				// create near and far faces between previous and current points
				this.m_mesh.addQuad(oti1, ti1, bi1, obi1);
				// Near face uses the z1 copies and far face the z2 copies, which carry normals −z
				// and +z respectively.
				this.m_mesh.addQuad(oti2, ti2, bi2, obi2);
				// create area borders
				this.addLine(otx, oty, tx, ty, z1, z2, color);
				// The bottom border runs current to previous, the reverse of the top border, so
				// their normals face opposite ways.
				this.addLine(bx, by, obx, oby, z1, z2, color);
			}
			// store previous
			otx = tx;
			oty = ty;
			obx = bx;
			oby = by;
			oti1 = ti1;
			oti2 = ti2;
			obi1 = bi1;
			obi2 = bi2;
		}

		this.m_mesh.drawTriangles(this.m_canvas3D.m_gl);
		if (this.m_hitTesting3D) {
			this.m_canvas3D.setupHitTestSurface(this.m_regions.addColoredObject(point));
			this.m_mesh.drawTriangles(this.m_canvas3D.m_gl);
			this.m_canvas3D.restoreDefaultSurface();
		}
	}

	/**
	 * Draws a 3D pie slice.
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param h
	 * @param sx
	 * @param sz
	 * @param startAngle
	 * @param sweepAngle
	 * @param point
	 */
	public void drawPie3D(final float x, final float y, final float z, final float h, final float sx, final float sz, final float startAngle, final float sweepAngle, final ChartPointAttributes point) {
		this.m_mesh.reset();

		final int color = point.getBackColor();
		final int segments = Mesh3D.DEF_SEGMENTS;
		final float hh = h / 2.0F, top = y + hh, bottom = y - hh;

		final int ctIndex = this.m_mesh.addVertex(x, top, z, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, color);
		final int cbIndex = this.m_mesh.addVertex(x, bottom, z, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, color);

		// add vertices around the pie face (stacks/disks)
		for (int i = 0; i <= segments; i++) {
			// Both angles are in degrees. For example startAngle = 90 and sweepAngle = 60 with 12
			// segments steps 5 degrees from 90 to 150.
			final double angle = Math.toRadians((i * sweepAngle / segments) + startAngle);
			final float cx = (float) Math.cos(angle); // cosine value
			final float cz = (float) Math.sin(angle); // sine value
			final float nx = x + cx * sx;
			final float nz = z + cz * sz;

			// Four vertices per step, side pair then cap pair, so the matching vertex of the next
			// step is always index + 4.
			final int stIndex = this.m_mesh.addVertex(nx, top, nz, cx, 0.0F, cz, 0.0F, 0.0F, color);
			final int sbIndex = this.m_mesh.addVertex(nx, bottom, nz, cx, 0.0F, cz, 0.0F, 0.0F, color);
			final int tIndex = this.m_mesh.addVertex(nx, top, nz, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, color); // add tp vertex
			final int bIndex = this.m_mesh.addVertex(nx, bottom, nz, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, color); // add bp vertex

			// cap quad
			if (i == 0) {
				// The first step closes the radial face at the start angle. The else branch closes
				// the one at the end angle.
				this.m_mesh.addQuad(ctIndex, cbIndex, sbIndex, stIndex);
			}

			// add triangles between top and bottom (except last one)
			if (i != segments) {
				// triangles
				this.m_mesh.addTriangle(ctIndex, tIndex, tIndex + 4);
				this.m_mesh.addTriangle(cbIndex, bIndex, bIndex + 4);
				// quads
				this.m_mesh.addQuad(stIndex, sbIndex, sbIndex + 4, stIndex + 4);
			} else {
				// make last quad
				this.m_mesh.addQuad(cbIndex, ctIndex, stIndex, sbIndex);
			}
		}

		// draw current stack
		this.m_mesh.drawTriangles(this.m_canvas3D.m_gl);
		if (this.m_hitTesting3D) {
			this.m_canvas3D.setupHitTestSurface(this.m_regions.addColoredObject(point));
			this.m_mesh.drawTriangles(this.m_canvas3D.m_gl);
			this.m_canvas3D.restoreDefaultSurface();
		}
	}

	/**
	 * Draw spline path with specified color ussing 3d method
	 * 
	 * @param points Points definning path
	 * @param tension Tension
	 * @param z1 Area near 3d position
	 * @param z2 Area far 3d position
	 * @param argbColor Color to use
	 */
	public void drawSpline3D(final float[] points, @SuppressWarnings("unused") final float tension, final float z1, final float z2, final int argbColor) {
		final float bezShape = 1.0F;
		final float a = bezShape / 6;

		float t, x, y, bx1, by1, bx2, by2, cx, cy, bx, by, ax, ay;
		int pi, ni, si, ei;
		float x1, y1, x2, y2, ox, oy;

		this.m_mesh.reset();

		// points holds x,y pairs. Each pair of neighbours forms one curve segment, sampled in
		// steps of 1/12 of t.
		final int len = points.length / 2;
		final int to = len - 1;
		for (int i = 1; i <= to; i++) {
			si = (i - 1) * 2;
			ei = i * 2;
			pi = (i == 1 ? si : (i - 2) * 2);
			ni = (i == to ? ei : (i + 1) * 2);

			x1 = points[si];
			y1 = points[si + 1];
			x2 = points[ei];
			y2 = points[ei + 1];

			// bezier control points
			bx1 = a * (6 * x1 + bezShape * (points[ei] - points[pi]));
			// With bezShape 1, a is 1/6, so the control point is x1 + (x2 − x0)/6. At the ends the
			// missing neighbour is replaced by the endpoint itself.
			by1 = a * (6 * y1 + bezShape * (points[ei + 1] - points[pi + 1]));
			bx2 = a * (6 * x2 - bezShape * (points[ni] - points[si]));
			by2 = a * (6 * y2 - bezShape * (points[ni + 1] - points[si + 1]));

			// Converts the Bezier control points to power-form coefficients so each sample is a
			// cubic in t: ax·t³ + bx·t² + cx·t + x1.
			cx = 3 * (bx1 - x1);
			cy = 3 * (by1 - y1);
			bx = 3 * (bx2 - bx1) - cx;
			by = 3 * (by2 - by1) - cy;
			ax = x2 - x1 - bx - cx;
			ay = y2 - y1 - by - cy;

			// draw segment
			ox = x1;
			oy = y1;
			for (t = 1.0f / 12; t < 1; t += 1.0f / 12) {
				x = ax * t * t * t + bx * t * t + cx * t + x1;
				y = ay * t * t * t + by * t * t + cy * t + y1;
				this.addLine(ox, oy, x, y, z1, z2, argbColor);
				ox = x;
				oy = y;
			}
		}

		this.m_mesh.drawTriangles(this.m_canvas3D.m_gl);
	}

	/**
	 * Draw single 3D line using rectangular 3D primitive
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param z1
	 * @param z2
	 * @param point
	 */
	public void drawLine3D(final float x1, final float y1, final float x2, final float y2, final float z1, final float z2, final ChartPointAttributes point) {
		final int color = point.getBackColor();
		this.m_mesh.reset();
		this.addLine(x1, y1, x2, y2, z1, z2, color);
		this.m_mesh.drawTriangles(this.m_canvas3D.m_gl);
	}

	/**
	 * Draw set of lines using 3D primitive. One last for each two series points.
	 * 
	 * @param points
	 * @param z1
	 * @param z2
	 * @param argbColor
	 */
	public void drawLines3D(final float[] points, final float z1, final float z2, final int argbColor) {
		this.m_mesh.reset();
		for (int i = 2; i < points.length; i += 2) {
			this.addLine(points[i - 2], points[i - 1], points[i], points[i + 1], z1, z2, argbColor);
		}
		this.m_mesh.drawTriangles(this.m_canvas3D.m_gl);
	}

	// draw single 3D line using rectangular 3D primitive
	private void addLine(final float x1, final float y1, final float x2, final float y2, final float z1, final float z2, final int color) {
		// (ox, oy) is the segment direction turned a quarter turn. For example (0,0) to (1,0)
		// gives (0,−1). Reversing a segment flips this normal, and a zero-length segment divides
		// by zero.
		final float ox = (y2 - y1);
		final float oy = (x1 - x2);
		final float len = (float) Math.sqrt(ox * ox + oy * oy);
		final float sxy = (ox / len);
		final float syx = (oy / len);

		final int i1 = this.m_mesh.addVertex(x1, y1, z1, sxy, syx, 0.0f, 0.0f, 0.0f, color);
		final int i2 = this.m_mesh.addVertex(x1, y1, z2, sxy, syx, 0.0f, 0.0f, 1.0f, color);
		final int i3 = this.m_mesh.addVertex(x2, y2, z2, sxy, syx, 0.0f, 1.0f, 1.0f, color);
		final int i4 = this.m_mesh.addVertex(x2, y2, z1, sxy, syx, 0.0f, 1.0f, 0.0f, color);

		// A flat ribbon standing on the segment and spanning z1 to z2.
		this.m_mesh.addQuad(i1, i2, i3, i4);
	}

	/**
	 * Draw spherical area
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param radius
	 * @param point
	 */
	public void drawSphere3D(final float x, final float y, final float z, final float radius, final ChartPointAttributes point) {
		this.m_mesh.reset();

		final int argbColor = point.getBackColor();
		// 6 stacks by 6 slices gives a 7×7 grid of 49 vertices and 72 triangles.
		final int stacks = 6; // "volume" number of mesh to create (Y)
		final int slices = Mesh3D.DEF_SEGMENTS / 2; // "cross-section" number of mesh to create (XZ)

		final float dphi = (float) (Math.PI / stacks);
		final float dtheta = (float) (Math.PI * 2.0 / slices);

		// generate vertices, normals, colors and texture coords
		for (int i = 0; i <= stacks; i++) {
			// phi runs from π/2 down to −π/2, so row 0 is one pole and the last row the other.
			final float phi = (float) (Math.PI / 2 - i * dphi);
			final float sy = (float) Math.sin(phi), cy = (float) Math.cos(phi);
			final float vy = y + radius * sy, r = -radius * cy;

			for (int j = 0; j <= slices; j++) {
				final float theta = j * dtheta;
				final float st = (float) Math.sin(theta), ct = (float) Math.cos(theta);
				final float vx = x + r * st, vz = z + r * ct;
				final float nx = -st * cy, ny = -sy, nz = -ct * cy;
				final float u = j / (float) slices;
				final float v = i / (float) stacks;

				this.m_mesh.addVertex(vx, vy, vz, nx, ny, nz, u, v, argbColor);
			}
		}

		// generate indices
		final int len = slices + 1;
		// Row stride is slices + 1 because column j = slices repeats the seam at 2π with u = 1.
		for (int i = 0; i < stacks; i++) {
			for (int j = 0; j < slices; j++) {
				this.m_mesh.addTriangle(len * (i + 0) + j, len * (i + 1) + j, len * (i + 0) + j + 1);
				this.m_mesh.addTriangle(len * (i + 0) + j + 1, len * (i + 1) + j, len * (i + 1) + j + 1);
			}
		}

		this.m_mesh.drawTriangles(this.m_canvas3D.m_gl);
	}

	/** Compute the normal vector to a three points vector */
	private static void computeNormal(final float[] coords, final float[] normal) {
		// Normal is the normalized cross product of (p1 − p0) and (p2 − p0), from the first nine
		// floats only. If the first three points are collinear, len is 0 and the components come
		// out NaN.
		final float ux = coords[3] - coords[0];
		final float uy = coords[4] - coords[1];
		final float uz = coords[5] - coords[2];
		final float vx = coords[6] - coords[0];
		final float vy = coords[7] - coords[1];
		final float vz = coords[8] - coords[2];
		final float nx = uy * vz - uz * vy;
		final float ny = uz * vx - ux * vz;
		final float nz = ux * vy - uy * vx;
		final float len = FloatMath.sqrt(nx * nx + ny * ny + nz * nz);

		normal[0] = nx / len;
		normal[1] = ny / len;
		normal[2] = nz / len;
	}

	// EGL context wrapper and state holder
	static class Canvas3D {
		Canvas m_backCanvas = null;
		Rect m_surfaceViewport;
		Bitmap m_bitmap;
		Bitmap m_hitTestBitmap;
		// default egl state holder used for drawing 3d canvas
		EGL10 m_egl;
		EGLDisplay m_dpy;
		GL11 m_gl;
		EGLContext m_context;
		EGLSurface m_surface;
		// hit test surface
		EGLSurface m_hitTestSurface;

		// lights parameters
		private static final float[] LIGHT1_AMBIENT = { 0.2F, 0.2F, 0.2F, 1.0F };
		private static final float[] LIGHT1_DIFFUSE = { 1.0F, 1.0F, 1.0F, 1.0F };
		private static final float[] LIGHT1_POSITION = { 0.0F, 0.0F, -1.0F, 0.0F };
		private static final float[] LIGHT2_AMBIENT = { 0.2F, 0.2F, 0.2F, 1.0F };
		private static final float[] LIGHT2_DIFFUSE = { 0.5F, 0.5F, 0.5F, 0.5F };
		private static final float[] LIGHT2_POSITION = { 1.0F, 1.0F, -1.0F, 0.0F };

		public Canvas3D(final Rect region) {
			// Requests 8-bit alpha, a 16-bit depth buffer and pixmap surfaces so GL can render
			// straight into the backing bitmaps.
			final int[] specs = { EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PIXMAP_BIT, EGL10.EGL_NONE };

			final int[] version = new int[2];
			final int[] nums = new int[1];
			final int width = region.width();
			final int height = region.height();

			// save initial surface viewport
			this.m_surfaceViewport = region;

			// create backing bitmap with specified size
			this.m_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			this.m_hitTestBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			// create backing canvas and move translation to beginning
			this.m_backCanvas = new Canvas(this.m_bitmap);
			// The shift lets callers use view coordinates: the viewport's top-left lands on bitmap
			// pixel (0,0).
			this.m_backCanvas.translate(-this.m_surfaceViewport.left, -this.m_surfaceViewport.top);

			// create drawing egl stuff
			this.m_egl = (EGL10) EGLContext.getEGL();
			this.m_dpy = this.m_egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

			final EGLConfig[] configs = new EGLConfig[10];

			this.m_egl.eglInitialize(this.m_dpy, version);
			this.m_egl.eglChooseConfig(this.m_dpy, specs, configs, 10, nums);

			// Tries up to ten matching configs and stops at the first one that yields a pixmap
			// surface for the main bitmap.
			for (int i = 0; i < nums[0]; i++) {
				if (i > 0) { // the previous config gave no pixmap surface
					this.m_egl.eglDestroySurface(this.m_dpy, this.m_hitTestSurface);
					this.m_egl.eglDestroyContext(this.m_dpy, this.m_context);
				}
				this.m_context = this.m_egl.eglCreateContext(this.m_dpy, configs[i], EGL10.EGL_NO_CONTEXT, null);
				this.m_surface = this.m_egl.eglCreatePixmapSurface(this.m_dpy, configs[i], this.m_bitmap, null);
				this.m_hitTestSurface = this.m_egl.eglCreatePixmapSurface(this.m_dpy, configs[i], this.m_hitTestBitmap, null);
				if (this.m_surface != EGL10.EGL_NO_SURFACE) { // Found!
					break;
				}
			}

			this.m_egl.eglMakeCurrent(this.m_dpy, this.m_surface, this.m_surface, this.m_context);
			this.m_gl = (GL11) this.m_context.getGL();

			setup();
		}

		/**
		 * Unbinds before destroying the surfaces and context. Clearing m_egl makes a second
		 * release do nothing.
		 */
		public void release() {
			if (this.m_egl != null) {
				this.m_egl.eglMakeCurrent(this.m_dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				this.m_egl.eglDestroySurface(this.m_dpy, this.m_surface);
				this.m_egl.eglDestroySurface(this.m_dpy, this.m_hitTestSurface);
				this.m_egl.eglDestroyContext(this.m_dpy, this.m_context);
				this.m_egl.eglTerminate(this.m_dpy);

				this.m_egl = null;
			}
		}

		/**
		 * Draws the next pass into the hit-test pixmap with one flat color and no color array or
		 * lighting. Every covered pixel then holds exactly objectColor, which ChartRegions maps
		 * back to the object.
		 */
		public void setupHitTestSurface(int objectColor) {
			final float r = Color.red(objectColor) / 255.0f;
			final float g = Color.green(objectColor) / 255.0f;
			final float b = Color.blue(objectColor) / 255.0f;
			final float a = Color.alpha(objectColor) / 255.0f;

			this.m_egl.eglMakeCurrent(this.m_dpy, this.m_hitTestSurface, this.m_hitTestSurface, this.m_context);
			if (m_gl == this.m_context.getGL()) {
				// draw object with single flat color identifying it
				this.m_gl.glColor4f(r, g, b, a);
				this.m_gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
				this.m_gl.glDisable(GL11.GL_LIGHTING);
			}
		}

		/**
		 * Must follow each hit-test pass. It rebinds the visible surface and restores the
		 * per-vertex colors and lighting switched off above.
		 */
		public void restoreDefaultSurface() {
			this.m_egl.eglMakeCurrent(this.m_dpy, this.m_surface, this.m_surface, this.m_context);
			this.m_gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
			this.m_gl.glEnable(GL11.GL_LIGHTING);
		}

		// initial setup. typically must be invoked on very begining or when size changed
		private void setup() {
			// Setup lighting
			this.m_gl.glEnable(GL11.GL_COLOR_MATERIAL);
			this.m_gl.glLightfv(GL11.GL_LIGHT1, GL11.GL_AMBIENT, LIGHT1_AMBIENT, 0);
			this.m_gl.glLightfv(GL11.GL_LIGHT1, GL11.GL_DIFFUSE, LIGHT1_DIFFUSE, 0);
			// A w component of 0 makes both lights directional, with no attenuation by distance.
			this.m_gl.glLightfv(GL11.GL_LIGHT1, GL11.GL_POSITION, LIGHT1_POSITION, 0);
			this.m_gl.glEnable(GL11.GL_LIGHT1);

			this.m_gl.glLightfv(GL11.GL_LIGHT2, GL11.GL_AMBIENT, LIGHT2_AMBIENT, 0);
			this.m_gl.glLightfv(GL11.GL_LIGHT2, GL11.GL_DIFFUSE, LIGHT2_DIFFUSE, 0);
			this.m_gl.glLightfv(GL11.GL_LIGHT2, GL11.GL_POSITION, LIGHT2_POSITION, 0);
			this.m_gl.glEnable(GL11.GL_LIGHT2);

			// Setup normals and shade model
			this.m_gl.glFrontFace(GL11.GL_CW);
			this.m_gl.glDisable(GL11.GL_DITHER);
			this.m_gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_FASTEST);
			this.m_gl.glHint(GL11.GL_POLYGON_SMOOTH_HINT, GL11.GL_FASTEST);

			// Setup buffers
			this.m_gl.glEnable(GL11.GL_DEPTH_TEST);
			this.m_gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
			this.m_gl.glEnableClientState(GL11.GL_NORMAL_ARRAY);
			this.m_gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			this.m_gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
			this.m_gl.glEnable(GL11.GL_LIGHTING); // must be before render call
		}

		/**
		 * GL viewport y counts from the bitmap's bottom, so it is flipped. For example with
		 * surface top 0, bitmap height 400, bounds bottom 300 and height 200, y = 400 − 300 = 100.
		 */
		public void setView3D(final Rect bounds, final View3D view) {
			// set up clipping
			this.m_gl.glViewport(bounds.left - this.m_surfaceViewport.left, m_bitmap.getHeight() - (bounds.bottom - this.m_surfaceViewport.top), bounds.width(), bounds.height());
			// view volume
			this.m_gl.glMatrixMode(GL11.GL_PROJECTION);
			this.m_gl.glLoadMatrixf(view.getProjMatrix(), 0); // load projection matrix
			// modelview matrix
			this.m_gl.glMatrixMode(GL11.GL_MODELVIEW);
			// setup() runs after the modelview matrix is loaded because GL transforms light
			// positions by the modelview current at glLightfv time. The lights therefore follow
			// the view.
			this.m_gl.glLoadMatrixf(view.getViewMatrix(), 0);
			// setup additional parameters
			setup();
		}

		public void clear() {
			// clear hit test surface with 100% of transparency
			this.m_egl.eglMakeCurrent(this.m_dpy, this.m_hitTestSurface, this.m_hitTestSurface, this.m_context);
			this.m_gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			this.m_gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
			// clear default dc surface with 100% of transparency
			this.m_egl.eglMakeCurrent(this.m_dpy, this.m_surface, this.m_surface, this.m_context);
			// The visible surface is cleared last so it stays current for the drawing that
			// follows. Both surfaces clear to all-zero color, so uncovered hit-test pixels read as
			// fully transparent.
			this.m_gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			this.m_gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

		}
	}

	// Helper class used to perform all vertex modifications on separate crafted object
	static class Mesh3D {
		/**
		 * 100 bytes holds fewer than three 36-byte vertices; buffers grow on demand through
		 * ensureSize.
		 */
		static final int DEF_VERT_CAPACITY = 100; // in bytes
		static final int DEF_IND_CAPACITY = DEF_VERT_CAPACITY;
		/**
		 * drawCylinder3D derives its per-step vertex stride as DEF_SEGMENTS / 3, which is 4 only
		 * at this value. Changing it breaks the cylinder's triangle links.
		 */
		static final int DEF_SEGMENTS = 12;

		static final int VERTEX_SIZE = 36; // sizeof(float)*8 + sizeof(byte)*4
		static final int INDEX_SIZE = Short.SIZE / 8;
		static final short[] FACE_INDICES = new short[] { 0, 1, 2 };
		/**
		 * 24 vertices, four per face in face order. Each face becomes triangles (0,1,2) and
		 * (0,2,3) of its own four. Callers must add exactly 24 vertices in this order.
		 */
		static final short[] BOX_INDICES = new short[] { //
			0, 1, 2, 0, 2, 3, // front
				4, 5, 6, 4, 6, 7, // back
				8, 9, 10, 8, 10, 11, // top
				12, 13, 14, 12, 14, 15, // bottom
				16, 17, 18, 16, 18, 19, // left
				20, 21, 22, 20, 22, 23 // right
		};

		// -------------------------------------------------------------------------------------------------

		ByteBuffer vertices;
		ByteBuffer indices;

		int verticesCount = 0;
		int indicesCount = 0;

		/**
		 * Buffers are reused between shapes and never shrink. Resetting the positions makes the
		 * next shape overwrite the previous data.
		 */
		public void reset() {
			this.vertices = ensureSize(this.vertices, DEF_VERT_CAPACITY);
			this.vertices.position(0);

			this.indices = ensureSize(this.indices, DEF_IND_CAPACITY);
			this.indices.position(0);

			this.indicesCount = 0;
			this.verticesCount = 0;
		}

		/**
		 * The buffer offsets 0, 12, 24 and 32 with stride VERTEX_SIZE must match the layout
		 * written by addVertex. Vertex data starting at other offsets would be read from the wrong
		 * attributes.
		 */
		public void drawTriangles(final GL10 gl) {
			this.vertices.position(0);
			gl.glVertexPointer(3, GL10.GL_FLOAT, VERTEX_SIZE, this.vertices);
			this.vertices.position(3 * 4);
			gl.glNormalPointer(GL10.GL_FLOAT, VERTEX_SIZE, this.vertices);
			this.vertices.position(6 * 4);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE, this.vertices);
			this.vertices.position(8 * 4);
			gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, VERTEX_SIZE, this.vertices);

			this.indices.position(0);
			gl.glDrawElements(GL10.GL_TRIANGLES, this.indicesCount, GL10.GL_UNSIGNED_SHORT, this.indices);
		}

		/**
		 * Lines carry no usable normals or texture, so those arrays and lighting are switched off
		 * for the call. They are switched back on afterwards to leave the state setup()
		 * established.
		 */
		public void drawLines(final GL10 gl) {
			gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);
			gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL11.GL_LIGHTING);

			this.vertices.position(0);
			gl.glVertexPointer(3, GL10.GL_FLOAT, VERTEX_SIZE, this.vertices);
			this.vertices.position(8 * 4); // next is color coordinates
			gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, VERTEX_SIZE, this.vertices);

			this.indices.position(0);
			gl.glDrawElements(GL10.GL_LINES, this.indicesCount, GL10.GL_UNSIGNED_SHORT, this.indices);

			gl.glEnableClientState(GL11.GL_NORMAL_ARRAY);
			gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL11.GL_LIGHTING);
		}

		/**
		 * Vertex layout, 36 bytes: position at byte 0, normal at 12, texture u,v at 24, then color
		 * as red, green, blue, alpha bytes at 32. Returns the new vertex's index. Indices are
		 * stored as shorts and drawn as unsigned, so only indices up to 65535 are addressable.
		 */
		public int addVertex(float vx, float vy, float vz, float tx, float ty, float tz, float u, float v, int argbColor) {
			// add vertex data
			this.vertices = ensureSize(this.vertices, (this.verticesCount + 1) * VERTEX_SIZE);
			this.vertices.putFloat(vx);
			this.vertices.putFloat(vy);
			this.vertices.putFloat(vz);
			this.vertices.putFloat(tx);
			this.vertices.putFloat(ty);
			this.vertices.putFloat(tz);
			this.vertices.putFloat(u);
			this.vertices.putFloat(v);
			this.vertices.put((byte) Color.red(argbColor));
			this.vertices.put((byte) Color.green(argbColor));
			this.vertices.put((byte) Color.blue(argbColor));
			this.vertices.put((byte) Color.alpha(argbColor));
			// return index
			return this.verticesCount++;
		}

		public void addTriangle(final int a, final int b, final int c) {
			this.indices = ensureSize(this.indices, (this.indicesCount + 3) * INDEX_SIZE);
			this.indices.putShort((short) a);
			this.indices.putShort((short) b);
			this.indices.putShort((short) c);

			this.indicesCount += 3;
		}

		/**
		 * Splits quad a,b,c,d into triangles (a,b,c) and (a,c,d). Corner order sets the winding,
		 * and setup() declares clockwise as front-facing.
		 */
		public void addQuad(final int a, final int b, final int c, final int d) {
			this.indices = ensureSize(this.indices, (this.indicesCount + 6) * INDEX_SIZE);
			this.indices.putShort((short) a);
			this.indices.putShort((short) b);
			this.indices.putShort((short) c);
			this.indices.putShort((short) a);
			this.indices.putShort((short) c);
			this.indices.putShort((short) d);

			this.indicesCount += 6;
		}

		public void addIndices(short[] indices) {
			this.indices = ensureSize(this.indices, (this.indicesCount + indices.length) * INDEX_SIZE);
			for (int i = 0; i < indices.length; i++) {
				this.indices.putShort(indices[i]);
			}

			this.indicesCount += indices.length;
		}

		/**
		 * Grows to at least twice the old limit. For example a 100-byte buffer needing 108 becomes
		 * 200 bytes. Only bytes before the old position are copied, and the new buffer's position
		 * ends right after them, so the next put continues where the old one stopped. A buffer
		 * that is already large enough is returned as is.
		 */
		private ByteBuffer ensureSize(ByteBuffer buffer, int requiredCapacity) {
			ByteBuffer result = buffer;

			if (buffer == null) {
				result = ByteBuffer.allocateDirect(requiredCapacity);
				// GL pointer calls read the memory directly, so the buffer is direct and in native
				// byte order.
				result.order(ByteOrder.nativeOrder());
			} else if (buffer.limit() < requiredCapacity) {
				// create new buffer and copy content
				result = ByteBuffer.allocateDirect(Math.max(requiredCapacity, buffer.limit() * 2));
				result.order(ByteOrder.nativeOrder());
				final int len = buffer.position();
				buffer.position(0);
				for (int i = 0; i < len; i++) {
					result.put(buffer.get());
				}
			}

			return result;
		}

	}
}
