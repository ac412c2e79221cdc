package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Helper class that provides 3D effects (OpenGL matrix based transformations and typical convenience methods).
 */
public final class View3D {

	/** 3D mode has been disabled. */
	public static final int MODE_NONE = 0;
	/** Render visual elements which would be projected in 2D space. */
	public static final int MODE_3D_RAA = 1;
	/** "Normal" 3D mode - uses math library provided with OpenGL ES to make 3D rotations. */
	public static final int MODE_3D = 2;

	// constants
	/** Define value for "Left-side view". */
	static final int LEFT_VIEW = 1;
	/** Define value for "Right-side view". */
	static final int RIGHT_VIEW = 2;
	/** Define value for "Top-side view". */
	static final int TOP_VIEW = 4;
	/** Define value for "Bottom-side view". */
	static final int BOTTOM_VIEW = 8;
	/** Define value for "Front-side view". */
	static final int FRONT_VIEW = 16;
	/** Define value for "Back-side view". */
	static final int BACK_VIEW = 32;
	/** Full depth. */
	static final int BOX_DEPTH = -1;

	private static final int MATRIX_SIZE = 16;
	/** Number of values in rect coordinates. */
	private static final int RECT_COORDS = 8;
	/** Scale factor for the camera distance in 3D mode. */
	private static final float PERPECTIVE_CONST = 50f;

	/**
	 * Corner order matches the four project() calls in transformToPlane, so setPolyToPoly pairs
	 * the right points.
	 */
	private static final float[] IDENTITY_RECT = { -1, -1, +1, -1, +1, +1, -1, +1 };

	/** Shared temporary buffers. */
	static final float[] g_temp1 = new float[MATRIX_SIZE];
	/**
	 * These are static, so every instance shares the same two buffers.
	 */
	static final float[] g_temp2 = new float[MATRIX_SIZE];

	// //////////////////////////////////////////////////////////////////////
	// PROPERTIES
	// //////////////////////////////////////////////////////////////////////

	/** Type of renderer. 0 - none, 1 - RAA, 2 - 3D. */
	private int m_mode;
	/**
	 * X axis rotation. <br/>
	 */
	private float m_rotationX;
	/**
	 * Y axis rotation. <br/>
	 */
	private float m_rotationY;
	/**
	 * Depth of a single point relative to the container width. <br/>
	 */
	private float m_depth;
	/**
	 * Space between "left" and "right" edges of point depth as a fraction of point depth.
	 */
	private float m_gapDepth;
	/**
	 * specifies information about depth perspective. (3D only)
	 */
	private float m_perspective;

	// ////////////////////////////////
	// CACHED VALUES

	/** 3D matrices handling and math. */
	private final float[] m_viewMatrix;
	private final float[] m_projMatrix;
	/**
	 * Holds the projection-times-view product read by project().
	 */
	private final float[] m_resMatrix;
	/** Matrix used by orthogonal transformations into 2D plane. */
	private final float[] m_matrix3D;
	/** Temporary variable used as buffer to perform calculations faster. */
	private final Matrix m_matrix;

	/** Calculated and consolidated depth. */
	private float m_absoluteDepth;
	/** Depth of one data point (depth in pixels). */
	private float m_pointDepth;
	/** Space between "left" and "right" edges of point depth. <br/>
	 * This is a calculated depth - in pixels. */
	private float m_pointGapDepth;
	/** Half of container size to calculate matrixes and center perspective. */
	private float m_centerX, m_centerY;
	/** Projection offset - for 2D elements. */
	private float m_offsetX, m_offsetY;
	/** Cached sines of the rotation angles. */
	private float m_sinX, m_sinY;
	/** Define visible 3D view sides. */
	private int m_viewFlags;
	/** Container size and location on Canvas. */
	private final Rect m_viewport;
	/** Internal temporary buffers. */
	private final float[] m_tempRect1, m_tempRect2;
	/** Reference to parent chart area. */
	private final ChartArea m_area;

	/**
	 * Defines the constructor.
	 *
	 * @param area
	 *      ChartArea instance - parent for current elements.
	 */
	View3D(final ChartArea area) {
		m_mode = View3D.MODE_NONE;
		m_rotationX = 0;
		m_rotationY = 0;
		m_depth = .1f;
		m_gapDepth = .1f;
		m_perspective = 5f;

		m_viewport = new Rect();
		m_viewMatrix = new float[View3D.MATRIX_SIZE];
		m_projMatrix = new float[View3D.MATRIX_SIZE];
		m_resMatrix = new float[View3D.MATRIX_SIZE];
		m_matrix3D = new float[View3D.MATRIX_SIZE];
		m_matrix = new Matrix();

		m_tempRect1 = new float[View3D.RECT_COORDS];
		m_tempRect2 = new float[View3D.RECT_COORDS];

		// save area here
		m_area = area;
		m_viewFlags = 0;
	}

	/**
	 * Allows user to set current 3D mode.
	 *
	 * @param value
	 *      Set 3D mode type.
	 */
	public final void setMode(final int value) {
		if (m_mode != value) {
			m_mode = value;

			// redraw chart area
			m_area.invalidate(ChartArea.FLAG_REFRESH);
		}
	}

	/**
	 * Allow user to query current 3D mode type that has been set.
	 *
	 * @return Current mode used to draw.
	 */
	public final int getMode() {
		return m_mode;
	}

	/**
	 * Sets the angle of rotation (in degrees) around the Y axis.
	 *
	 * @param value
	 *      Angle of rotation.
	 */
	public final void setRotationX(final float value) {
		if (m_rotationX != value) {
			m_rotationX = value;
			invalidate();
		}
	}

	/**
	 * Query user for current rotation angle around X axis.
	 *
	 * @return Current X axis rotation angle.
	 */
	public final float getRotationX() {
		return m_rotationX;
	}

	/**
	 * Sets the angle of rotation (in degrees) around the X axis.
	 *
	 * @param value
	 *      Angle of rotation.
	 */
	public final void setRotationY(final float value) {
		if (m_rotationY != value) {
			m_rotationY = value;
			m_rotationY = (float)MathUtils.clamp(m_rotationY, -90, +90);
			invalidate();
		}
	}

	/**
	 * Query user for current rotation angle around Y axis.
	 *
	 * @return Current Y axis rotation angle.
	 */
	public final float getRotationY() {
		return m_rotationY;
	}

	/**
	 * Sets the perspective level of rendered 3D scene.
	 *
	 * @param value
	 *      Perspective value of the scene. Valid values are from 0.1 to 100.
	 */
	public final void setPerspective(final float value) {
		if (m_perspective != value) {
			// A lower bound above zero keeps zNear positive and finite in refresh().
			m_perspective = (float)MathUtils.clamp(value, .1f, 100.);
			invalidate();
		}
	}

	/**
	 * Query user about current perspective level.
	 *
	 * @return Current perspective value.
	 */
	public final float getPerspective() {
		return m_perspective;
	}

	/**
	 * Rotate the current view.
	 *
	 * @param deltaX
	 *      horizontal rotation.
	 * @param deltaY
	 *      vertical rotation.
	 */
	public final void rotate(final float deltaX, final float deltaY) {
		if (0 != deltaX || 0 != deltaY) {
			m_rotationX += deltaX;
			m_rotationY += deltaY;

			m_rotationY = (float)MathUtils.clamp(m_rotationY, -90, +90);

			invalidate();
		}
	}

	/**
	 * Sets the depth of each data point relative to the container width.
	 *
	 * @param value
	 *      The new depth value.
	 */
	public final void setDepth(final float value) {
		if (m_depth != value) {
			m_depth = value;
			invalidate();
		}
	}

	/**
	 * Returns the depth of each data point relative to the container width.
	 *
	 * @return The current depth value.
	 */
	public final float getDepth() {
		return m_depth;
	}

	/**
	 * Helper to invalidate caller area.
	 */
	private void invalidate() {
		m_area.invalidate(ChartArea.FLAG_RELAYOUT);
	}

	/**
	 * Recalculate projection matrixes. This method must be called every time user resizes the control or changes any properties related to 3D rendering
	 * or something related to projection.
	 *
	 * @param xLeft
	 *      left container offset related to area(control).
	 * @param yTop
	 *      top container offset related to area(control).
	 * @param xRight
	 *      right container offset related to area(control).
	 * @param yBottom
	 *      bottom container offset related to area(control).
	 * @param depth
	 *      Z axis offset related to area(control).
	 */
	void refresh(final int xLeft, final int yTop, final int xRight, final int yBottom, final int depth) {
		final float cosX, sinX, cosY, sinY;
		final double angleX, angleY;

		m_viewport.set(xLeft, yTop, xRight, yBottom);
		if (View3D.BOX_DEPTH == depth) {
			m_pointDepth = m_depth * (xRight - xLeft);

			// calculate depth of single point
			m_absoluteDepth = xRight - xLeft;

			// In box mode the gap is what is left of the full width after one point depth, split
			// over both sides. The point depth then becomes the whole width, so getPointDepth()
			// still returns the single depth. Example: width 400 and depth .1 give 40, a gap of
			// (400-40)/2 = 180, point depth 400, and 400 - 2*180 = 40.
			m_pointGapDepth = (m_absoluteDepth - m_pointDepth) / 2;
			m_pointDepth = m_absoluteDepth;
		} else {
			// The pixel depth is truncated to a whole number. Width 395 and depth .1 give 39.5,
			// which becomes 39, and the gap and total depth derive from that 39.
			m_pointDepth = (int)(m_depth * (xRight - xLeft));

			// calculate depth of single point
			m_pointGapDepth = m_pointDepth * m_gapDepth;
			// In this branch `depth` is a count of points, so the total depth is that count times
			// one point depth.
			m_absoluteDepth = depth * m_pointDepth;
		}

		angleX = Math.toRadians(m_rotationX);
		angleY = Math.toRadians(m_rotationY);

		cosX = (float)Math.cos(angleX);
		sinX = (float)Math.sin(angleX);
		cosY = (float)Math.cos(angleY);
		sinY = (float)Math.sin(angleY);

		// cache sines of the rotation angles
		m_sinX = sinX;
		m_sinY = sinY;

		m_offsetX = m_sinX * m_absoluteDepth;
		m_offsetY = m_sinY * m_absoluteDepth;

		// Integer division, so an odd size rounds down: a width of 401 gives a center of 200.
		m_centerX = (xRight - xLeft) / 2;
		m_centerY = (yBottom - yTop) / 2;

		// bounding box of visible area
		float boxDepth = //
				2 * Math.abs(m_centerX * sinX) + // skew on X axis
						2 * Math.abs(m_centerY * sinY) + // skew on Y axis
						Math.abs(cosX * cosY * m_absoluteDepth);

		float distance = 0;

		android.opengl.Matrix.setIdentityM(m_projMatrix, 0);
		android.opengl.Matrix.setIdentityM(m_viewMatrix, 0);

		if (View3D.MODE_3D_RAA == m_mode) {

			// calculate projection
			android.opengl.Matrix.orthoM(m_viewMatrix, 0, -m_centerX, +m_centerX, -m_centerY, +m_centerY, 0, m_absoluteDepth);

			// These two entries sit in the Z column of the column-major matrix. They shear the
			// result as x' = x - sinX*z and y' = y - sinY*z, which is the oblique RAA projection,
			// before the ortho box is applied.
			m_projMatrix[8] = -sinX;
			m_projMatrix[9] = -sinY;

			distance = m_absoluteDepth / 2;
			android.opengl.Matrix.multiplyMM(g_temp1, 0, m_viewMatrix, 0, m_projMatrix, 0);
			System.arraycopy(g_temp1, 0, m_projMatrix, 0, MATRIX_SIZE);

			// reset view matrix
			android.opengl.Matrix.setIdentityM(m_viewMatrix, 0);
		} else {
			// Camera distance is inversely proportional to the perspective level. With a half
			// width of 200, perspective 5 gives zNear = 50*200/5 = 2000, while 100 gives 100, a
			// closer camera and stronger foreshortening.
			final float zNear, zFar;

			// camera distance depends on the perspective level
			zNear = PERPECTIVE_CONST * m_centerX / m_perspective;
			// The far plane sits one box depth past the near plane, so the whole rotated container
			// fits between them.
			zFar = zNear + boxDepth;

			// calculate projection "concrete" data
			android.opengl.Matrix.frustumM(m_projMatrix, 0, -m_centerX, +m_centerX, -m_centerY, +m_centerY, zNear, zFar);

			// The eye sits halfway between near and far, which puts the box center in the middle
			// of the frustum's depth range.
			distance = (zNear + zFar) / 2;
		}

		float eyeX = xLeft + m_centerX;
		float eyeY = yTop + m_centerY;
		// The eye looks at the middle of the depth range, so rotations pivot around the box
		// center.
		float eyeZ = m_absoluteDepth / 2;
		float centerX = eyeX;
		float centerY = eyeY;
		float centerZ = eyeZ;

		// we are out of projection box - we need to start center moving away from scene center
		eyeZ -= distance;

		// place the eye on the rotated view direction
		if (View3D.MODE_3D_RAA != m_mode) {
			// The eye is moved back from the box center along the rotated view direction rather
			// than rotating the scene. That direction (sinX*cosY, sinY, cosX*cosY) is unit length
			// because sin²X*cos²Y + cos²X*cos²Y + sin²Y = 1, so the eye is always exactly
			// `distance` away.
			eyeX = centerX - sinX * cosY * distance;
			eyeY = centerY - sinY * distance;
			eyeZ = centerZ - cosX * cosY * distance;
		}

		// The up vector points to negative Y, so up on screen is toward smaller canvas Y values.
		View3D.setLookAtM(m_viewMatrix, 0,// offset, //
				eyeX, eyeY, eyeZ, // eye point
				centerX, centerY, centerZ, // center point
				0, -1, 0); // up vector

		android.opengl.Matrix.setIdentityM(m_resMatrix, 0);
		// project() reads only this combined projection-times-view matrix. It must be rebuilt
		// after both inputs are final.
		android.opengl.Matrix.multiplyMM(m_resMatrix, 0, m_projMatrix, 0, m_viewMatrix, 0);

		// transformOrtho maps through the combined matrix and then the viewport, as project() does
		// for an orthographic (RAA) projection, whose w stays 1.
		android.opengl.Matrix.setIdentityM(g_temp1, 0);
		android.opengl.Matrix.translateM(g_temp1, 0, m_viewport.exactCenterX(), m_viewport.exactCenterY(), 0);
		android.opengl.Matrix.scaleM(g_temp1, 0, m_viewport.width() * 0.5f, -m_viewport.height() * 0.5f, 1);
		android.opengl.Matrix.multiplyMM(m_matrix3D, 0, g_temp1, 0, m_resMatrix, 0);

		// calculate view flags to simplify rendering(view side detection)
		m_viewFlags = 0;
		// RAA always shows the front face. Its side and top faces follow the sign of the shear
		// offsets.
		if (View3D.MODE_3D_RAA == m_mode) {
			m_viewFlags |= View3D.FRONT_VIEW;
			m_viewFlags |= m_offsetX < 0 ? View3D.RIGHT_VIEW : View3D.LEFT_VIEW;
			m_viewFlags |= m_offsetY > 0 ? View3D.BOTTOM_VIEW : View3D.TOP_VIEW;
		} else {
			// In 3D the visible sides follow the signs of the view direction components used to
			// place the eye.
			m_viewFlags |= sinX * cosY > 0 ? View3D.RIGHT_VIEW : View3D.LEFT_VIEW;
			m_viewFlags |= sinY > 0 ? View3D.BOTTOM_VIEW : View3D.TOP_VIEW;
			m_viewFlags |= cosX * cosY > 0 ? View3D.FRONT_VIEW : View3D.BACK_VIEW;
		}
	}

	/**
	 * Creates a view matrix based on the given eye position, center point and up vector.<br/>
	 *
	 * @param rm
	 *      is the view matrix.
	 * @param rmOffset
	 *      is the offset into rm where the matrix is stored.
	 * @param eyeX
	 *      The eye point X
	 * @param eyeY
	 *      The eye point Y
	 * @param eyeZ
	 *      The eye point Z
	 * @param centerX
	 *      The center point X
	 * @param centerY
	 *      The center point Y
	 * @param centerZ
	 *      The center point Z
	 * @param upX
	 *      The up vector X component
	 * @param upY
	 *      The up vector Y component
	 * @param upZ
	 *      The up vector Z component
	 */
	static void setLookAtM(final float[] rm, final int rmOffset, //
			float eyeX, float eyeY, float eyeZ, //
			float centerX, float centerY, float centerZ, //
			final float upX, final float upY, final float upZ) {

		// See the OpenGL GLUT documentation for gluLookAt for a description
		// of the algorithm. We implement it in a straightforward way:

		float fx = centerX - eyeX;
		float fy = centerY - eyeY;
		float fz = centerZ - eyeZ;

		// Normalize f
		final float rlf = 1.0f / android.opengl.Matrix.length(fx, fy, fz);
		fx *= rlf;
		fy *= rlf;
		fz *= rlf;

		// compute s = f x up (x means "cross product")
		float sx = fy * upZ - fz * upY;
		float sy = fz * upX - fx * upZ;
		float sz = fx * upY - fy * upX;

		// and normalize s
		final float rls = 1.0f / android.opengl.Matrix.length(sx, sy, sz);
		sx *= rls;
		sy *= rls;
		sz *= rls;

		// compute u = s x f
		final float ux = sy * fz - sz * fy;
		final float uy = sz * fx - sx * fz;
		final float uz = sx * fy - sy * fx;

		// The s, u and -f vectors are written as the rows of the rotation, using the column-major
		// layout of android.opengl.Matrix.
		rm[rmOffset + 0] = sx;
		rm[rmOffset + 1] = ux;
		rm[rmOffset + 2] = -fx;
		rm[rmOffset + 3] = 0;

		rm[rmOffset + 4] = sy;
		rm[rmOffset + 5] = uy;
		rm[rmOffset + 6] = -fy;
		rm[rmOffset + 7] = 0;

		rm[rmOffset + 8] = sz;
		rm[rmOffset + 9] = uz;
		rm[rmOffset + 10] = -fz;
		rm[rmOffset + 11] = 0;

		rm[rmOffset + 12] = 0;
		rm[rmOffset + 13] = 0;
		rm[rmOffset + 14] = 0;
		rm[rmOffset + 15] = 1.0f;

		// translateM post-multiplies, so points are moved by -eye before the rotation above is
		// applied.
		android.opengl.Matrix.translateM(rm, rmOffset, -eyeX, -eyeY, -eyeZ);
	}

	/**
	 * Maps object coordinates to window coordinates. (Convert the 3D coordinates to 2D view coordinates) - it simulates gluProject.
	 *
	 * @param x
	 *      The object X coordinate.
	 * @param y
	 *      The object Y coordinate.
	 * @param z
	 *      The object Z coordinate.
	 * @param xyOut
	 *      The resulting array to hold the final window coordinate. (X stored at index +0, Y at +1)
	 * @param index
	 *      The index into coordinates to start writing result.
	 * @return always true.
	 */
	public boolean project(final float x, final float y, final float z, final float[] xyOut, final int index) {
		final float[] m = m_resMatrix;
		final float ax = m[0] * x + m[4] * y + m[8] * z + m[12];
		final float ay = m[1] * x + m[5] * y + m[9] * z + m[13];
		final float aw = m[3] * x + m[7] * y + m[11] * z + m[15];

		// An exact w of 1, as from an orthographic matrix, skips the division. Any other w,
		// including 0, is divided by.
		final float invW = 1f == aw ? 1f : 1f / aw;

		// Maps normalized coordinates in [-1, 1] to the viewport with Y flipped, so +1 lands on
		// the top edge. Example: left 10, width 200 and x 0 give 10 + 200*1*0.5 = 110.
		xyOut[index + 0] = m_viewport.left + m_viewport.width() * ((ax * invW) + 1f) * 0.5f;
		xyOut[index + 1] = m_viewport.bottom - m_viewport.height() * ((ay * invW) + 1f) * 0.5f;

		return true;
	}

	/**
	 * Maps object coordinates to window coordinates. (Convert the 3D coordinates to 2D view coordinates) - it simulates gluProject.
	 *
	 * @param x
	 *      The object X coordinate.
	 * @param y
	 *      The object Y coordinate.
	 * @param z
	 *      The object Z coordinate.
	 * @param pointOut
	 *      The {@link PointF} structure that holds window coordinate values.
	 * @return always true.
	 */
	public boolean project(final float x, final float y, final float z, final PointF pointOut) {
		final float[] m = m_resMatrix;
		final float ax = m[0] * x + m[4] * y + m[8] * z + m[12];
		final float ay = m[1] * x + m[5] * y + m[9] * z + m[13];
		final float aw = m[3] * x + m[7] * y + m[11] * z + m[15];

		// A zero w is left undivided, so a point on the eye plane does not divide by zero.
		final float invW = 0.0f == aw ? 1f : 1f / aw;

		pointOut.x = m_viewport.left + m_viewport.width() * ((ax * invW) + 1f) * 0.5f;
		pointOut.y = m_viewport.bottom - (1f + ay * (invW)) * m_viewport.height() * 0.5f;

		return true;
	}

	/**
	 * Transforms canvas into "Z-plane" (returns transformation matrix on success).
	 *
	 * @param canvas
	 *      reference to the {@link Canvas} object that we will modify.
	 * @param z
	 *      Z position related of the top XY plane.
	 */
	Matrix transformToPlane(final Canvas canvas, final float z) {
		// Maps the square from (-1,-1) to (+1,+1) onto its projection at depth z. The canvas is
		// changed only when setPolyToPoly succeeds, and null means it was left alone. The returned
		// matrix is the shared instance and is overwritten by the next transform call.
		Matrix result = null;

		// perform transformation
		System.arraycopy(IDENTITY_RECT, 0, m_tempRect1, 0, RECT_COORDS);

		// create projection rect4 coordinates
		project(-1, -1, z, m_tempRect2, 0); // left top
		project(+1, -1, z, m_tempRect2, 2); // right top
		project(+1, +1, z, m_tempRect2, 4); // right bottom
		project(-1, +1, z, m_tempRect2, 6); // left bottom

		// perform poly to poly transformation
		if (m_matrix.setPolyToPoly(m_tempRect1, 0, m_tempRect2, 0, 4)) {

			canvas.concat(m_matrix);

			// in case everything's okay
			result = m_matrix;
		}

		return result;
	}

	/**
	 * warning: modifies canvas restore is required separately (returns transformation matrix on success)
	 *
	 * @param canvas
	 *      reference to the {@link Canvas} object that we will modify.
	 * @param rect
	 *      {@link Rect} class to "fake" our projection computations in 2D projection's view.
	 * @param x
	 *      X data coordinate for a triangle base.
	 * @param y
	 *      Y data coordinate for a triangle base.
	 * @param z
	 *      Z data coordinate for a triangle base.
	 * @param wx
	 *      X data coordinate for a triangle width offset.
	 * @param wy
	 *      Y data coordinate for a triangle width offset.
	 * @param wz
	 *      Z data coordinate for a triangle width offset.
	 * @param hx
	 *      X data coordinate for a triangle height offset.
	 * @param hy
	 *      Y data coordinate for a triangle height offset.
	 * @param hz
	 *      Z data coordinate for a triangle height offset.
	 */
	Matrix transformToPoly(final Canvas canvas, final Rect rect, final float x, final float y, final float z, //
			final float wx, final float wy, final float wz, //
			final float hx, final float hy, final float hz) {

		Matrix result = null;

		// A zero width or height vector would collapse the target quad, so the method returns null
		// and leaves the canvas untouched.
		if (0 != wx || 0 != wy || 0 != wz) {
			if (0 != hx || 0 != hy || 0 != hz) {
				// The source corners run top-left, top-right, bottom-left, bottom-right. The
				// projected corners below follow the same order: base, base+w, base+h, base+w+h.
				m_tempRect1[0] = rect.left;
				m_tempRect1[1] = rect.top;
				m_tempRect1[2] = rect.right;
				m_tempRect1[3] = rect.top;
				m_tempRect1[4] = rect.left;
				m_tempRect1[5] = rect.bottom;
				m_tempRect1[6] = rect.right;
				m_tempRect1[7] = rect.bottom;

				project(x, y, z, m_tempRect2, 0);
				project(x + wx, y + wy, z + wz, m_tempRect2, 2);
				project(x + hx, y + hy, z + hz, m_tempRect2, 4);
				project(x + wx + hx, y + wy + hy, z + wz + hz, m_tempRect2, 6);

				// perform poly to poly transformation
				if (m_matrix.setPolyToPoly(m_tempRect1, 0, m_tempRect2, 0, 4)) {

					canvas.concat(m_matrix);

					// in case everything's okay
					result = m_matrix;
				}
			}
		}

		return result;
	}

	/**
	 * warning: modifies canvas restore is required separately (returns transformation matrix on success)
	 *
	 * @param canvas
	 *      reference to the {@link Canvas} object that we will modify.
	 * @param rect
	 *      {@link RectF} class to "fake" our projection computations in 2D projection's view.
	 * @param x
	 *      X data coordinate for a triangle base.
	 * @param y
	 *      Y data coordinate for a triangle base.
	 * @param z
	 *      Z data coordinate for a triangle base.
	 * @param wx
	 *      X data coordinate for a triangle width offset.
	 * @param wy
	 *      Y data coordinate for a triangle width offset.
	 * @param wz
	 *      Z data coordinate for a triangle width offset.
	 * @param hx
	 *      X data coordinate for a triangle height offset.
	 * @param hy
	 *      Y data coordinate for a triangle height offset.
	 * @param hz
	 *      Z data coordinate for a triangle height offset.
	 */
	Matrix transformToPoly(final Canvas canvas, final RectF rect, final float x, final float y, final float z, //
			final float wx, final float wy, final float wz, //
			final float hx, final float hy, final float hz) {

		Matrix result = null;

		if (0 != wx || 0 != wy || 0 != wz) {
			if (0 != hx || 0 != hy || 0 != hz) {
				m_tempRect1[0] = rect.left;
				m_tempRect1[1] = rect.top;
				m_tempRect1[2] = rect.right;
				m_tempRect1[3] = rect.top;
				m_tempRect1[4] = rect.left;
				m_tempRect1[5] = rect.bottom;
				m_tempRect1[6] = rect.right;
				m_tempRect1[7] = rect.bottom;

				project(x, y, z, m_tempRect2, 0);
				project(x + wx, y + wy, z + wz, m_tempRect2, 2);
				project(x + hx, y + hy, z + hz, m_tempRect2, 4);
				project(x + wx + hx, y + wy + hy, z + wz + hz, m_tempRect2, 6);

				// perform poly to poly transformation
				if (m_matrix.setPolyToPoly(m_tempRect1, 0, m_tempRect2, 0, 4)) {

					canvas.concat(m_matrix);

					// in case everything's okay
					result = m_matrix;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the view 3D matrix.
	 */
	float[] getViewMatrix() {
		return m_viewMatrix;
	}

	/**
	 * Returns the view projection matrix.
	 */
	float[] getProjMatrix() {
		return m_projMatrix;
	}

	/**
	 * Returns the absolute depth of the view.
	 */
	float getAbsoluteDepth() {
		return m_absoluteDepth;
	}

	/**
	 * Returns the X axis projection offset.
	 */
	float getOffsetX() {
		return m_offsetX;
	}

	/**
	 * Returns the Y axis projection offset.
	 */
	float getOffsetY() {
		return m_offsetY;
	}

	/**
	 * Checks whether all given view side flags are set.
	 */
	boolean isFlag(final int flag) {
		// All requested bits must be set, so isFlag(LEFT_VIEW | TOP_VIEW) is true only when both
		// sides are visible.
		return (m_viewFlags & flag) == flag;
	}

	/**
	 * Returns the point depth without the gaps on both sides.
	 */
	float getPointDepth() {
		// Example without box mode: width 400 and depth .1 give point depth 40 and gap 4, so this
		// returns 40 - 8 = 32.
		return m_pointDepth - (2 * m_pointGapDepth);
	}

	/**
	 * Returns the offset of the point on the Z axis.
	 *
	 * @param index
	 *      zero based index of the data point.
	 */
	float getPointDepthOffset(final int index) {
		// Continuing that example, point index 2 starts at 2*40 + 4 = 84.
		return index * m_pointDepth + m_pointGapDepth;
	}

	/**
	 * Projects 3D points (x, y, z triples) into 2D using the RAA offsets.
	 *
	 * @param rawPoints
	 *      The X, Y and Z coordinates of the points.
	 * @param pixelsPoints
	 *      The resulting X and Y coordinates.
	 */
	void transformRAA(final float[] rawPoints, final float[] pixelsPoints) {
		int i;
		int size;

		// The point count comes from the output length. rawPoints must hold 3 values per point,
		// and an odd output length leaves the last entry unwritten.
		size = pixelsPoints.length / 2; // number of points
		for (i = 0; i < size; i++) {
			// Oblique projection: each unit of z shifts X by the sine cached in refresh().
			pixelsPoints[i * 2] = rawPoints[i * 3] + rawPoints[i * 3 + 2] * m_sinX; // X
			pixelsPoints[i * 2 + 1] = rawPoints[i * 3 + 1] + rawPoints[i * 3 + 2] * m_sinY; // Y
		}
	}

	/**
	 * Transforms the orthogonal points.
	 *
	 * @param rawPoints
	 *      The X, Y and Z coordinates of the points.
	 * @param pixelsPoints
	 *      The resulting X and Y coordinates.
	 */
	void transformOrtho(final float[] rawPoints, final float[] pixelsPoints) {
		int i;
		int size;

		size = pixelsPoints.length / 2; // number of points
		for (i = 0; i < size; i++) {
			pixelsPoints[i * 2 + 0] = (rawPoints[i * 3 + 0] * m_matrix3D[0]) + (rawPoints[i * 3 + 1] * m_matrix3D[4]) + (rawPoints[i * 3 + 2] * m_matrix3D[8])
					+ m_matrix3D[12]; // X
			pixelsPoints[i * 2 + 1] = (rawPoints[i * 3 + 0] * m_matrix3D[1]) + (rawPoints[i * 3 + 1] * m_matrix3D[5]) + (rawPoints[i * 3 + 2] * m_matrix3D[9])
					+ m_matrix3D[13]; // Y
		}
	}

	/**
	 * method that will generate general 3D Z polygon coordinates array.
	 *
	 * @param x1
	 *      X value for the left edge.
	 * @param y1
	 *      Y value for the top edge.
	 * @param x2
	 *      X value for the right edge.
	 * @param y2
	 *      Y value for the bottom edge.
	 * @param z1
	 *      depth of the top face (from top to bottom).
	 * @param z2
	 *      depth of the bottom face (from top to bottom).
	 * @param polyOut
	 *      receives the 3D polygon that can be used for line drawing or filling.
	 */
	static void polyZ(final float x1, final float y1, final float x2, final float y2, final float z1, final float z2, final float[] polyOut) {
		// The four corners of a face spanning z1 to z2 between (x1,y1) and (x2,y2), in order
		// around its edge.
		polyOut[0] = x1;
		polyOut[1] = y1;
		polyOut[2] = z1;

		polyOut[3] = x1;
		polyOut[4] = y1;
		polyOut[5] = z2;

		polyOut[6] = x2;
		polyOut[7] = y2;
		polyOut[8] = z2;

		polyOut[9] = x2;
		polyOut[10] = y2;
		polyOut[11] = z1;
	}

	/**
	 * method that will generate general Rect coordinates array that later can be used for drawing.
	 *
	 * @param rect
	 *      The {@link Rect} area.
	 */
	static void rectToPoly(final Rect rect, final float[] polyOut) {
		// Corners run around the rectangle: top-left, top-right, bottom-right, bottom-left.
		polyOut[0] = rect.left;
		polyOut[1] = rect.top;
		polyOut[2] = rect.right;
		polyOut[3] = rect.top;
		polyOut[4] = rect.right;
		polyOut[5] = rect.bottom;
		polyOut[6] = rect.left;
		polyOut[7] = rect.bottom;
	}

	/**
	 * method that will generate general Rect coordinates array that later can be used for drawing.
	 *
	 * @param left
	 *      left edge of the area.
	 * @param top
	 *      top edge of the area.
	 * @param right
	 *      right edge of the area.
	 * @param bottom
	 *      bottom edge of the area.
	 */
	static void rectToPoly(final float left, final float top, final float right, final float bottom, final float[] polyOut) {
		polyOut[0] = left;
		polyOut[1] = top;
		polyOut[2] = right;
		polyOut[3] = top;
		polyOut[4] = right;
		polyOut[5] = bottom;
		polyOut[6] = left;
		polyOut[7] = bottom;
	}
}
