package com.soldario.aiCharts.Base;

import android.util.FloatMath;

/** facade to speed up computations with rotation in image creation. */
final class ChartRotation {
	public float angle = 0;
	public float cos = 0;
	public float sin = 0;

	/**
	 * Degrees-to-radians factor, pi/180.
	 */
	public static final float TO_RADIANS = 0.017453292f;

	/**
	 * Caching sin and cos of the angle avoids recomputing them on every use.
	 */
	public void update(float newAngle) {
		angle = newAngle;
		cos = FloatMath.cos(TO_RADIANS * newAngle);
		sin = FloatMath.sin(TO_RADIANS * newAngle);
	}
}
