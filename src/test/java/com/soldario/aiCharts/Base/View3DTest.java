/*
 * Checks View3D in MODE_3D_RAA on a new area's view: angles given in degrees through the setters
 * and rotate, the offsets that refresh derives from them, and agreement between project and
 * transformOrtho.
 */
package com.soldario.aiCharts.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 3D view's angles and projections, as an area's refresh sets them up. */
@RunWith(RobolectricTestRunner.class)
public class View3DTest {

	@Test
	public void rotationsAreDegreesThroughSettersRotateAndRefresh() {
		View3D view = new ChartArea().getView3D();
		view.setMode(View3D.MODE_3D_RAA);
		view.setRotationX(30);
		// rotate adds 10 to the X rotation, giving 40. The Y rotation is expected to end at 90
		// rather than 100.
		view.rotate(10, 100);
		assertEquals(40, view.getRotationX(), 1e-4);
		assertEquals(90, view.getRotationY(), 1e-4);
		view.setRotationY(-45);
		assertEquals(-45, view.getRotationY(), 1e-4);

		view.refresh(0, 0, 400, 300, View3D.BOX_DEPTH);
		// For a width of 400, the offsets are 400 · sin 40° ≈ 257.1 and -400 · sin 45° ≈ -282.8.
		assertEquals(400 * Math.sin(Math.toRadians(40)), view.getOffsetX(), 1e-2);
		assertEquals(-400 * Math.sin(Math.toRadians(45)), view.getOffsetY(), 1e-2);
	}

	@Test
	public void orthoPointsLandWhereTheObliqueProjectionPutsThem() {
		View3D view = new ChartArea().getView3D();
		view.setMode(View3D.MODE_3D_RAA);
		view.setRotationX(30);
		view.refresh(0, 0, 400, 300, View3D.BOX_DEPTH);
		PointF p = new PointF();
		view.project(100, 50, 200, p);
		assertEquals(200, p.x, 1e-3);
		assertEquals(50, p.y, 1e-3);

		float[] xy = new float[4];
		// transformOrtho reads triples and writes pairs. The first pair must match project, and
		// the point (10, 20, 0) at depth 0 keeps its place.
		view.transformOrtho(new float[] { 100, 50, 200, 10, 20, 0 }, xy);
		assertArrayEquals(new float[] { 200, 50, 10, 20 }, xy, 1e-3f);
	}
}
