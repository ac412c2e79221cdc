package com.soldario.aiCharts.Base;

/** declares which Y value of a point plays which role (value, low, high). */
public final class ChartPointDeclaration {
	/** role of a point Y value. */
	public enum Usage {
		YValue, LowValue, HighValue
	}

	/** XY points: the value is Y[0], range types take low from Y[0] and high from Y[1]. */
	public static final ChartPointDeclaration DEFAULT = new ChartPointDeclaration(0, 0, 1);

	/** index of the Y value. */
	public final int YValueIndex;
	/** index of the low value (range types). */
	public final int LowValueIndex;
	/** index of the high value (range types). */
	public final int HighValueIndex;

	private ChartPointDeclaration(int yValueIndex, int lowValueIndex, int highValueIndex) {
		YValueIndex = yValueIndex;
		LowValueIndex = lowValueIndex;
		HighValueIndex = highValueIndex;
	}
}
