package com.soldario.utils;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

/**
 * Short forms of the lookups the app makes everywhere: views, view-holder views, strings,
 * colours, system services and sizes.
 */
public final class Use {

	private Use() {
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T id(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T id(View root, int id) {
		return (T) root.findViewById(id);
	}

	/**
	 * Finds a child of a list row once and keeps it in the row's tag, so that a recycled row
	 * gives its child without a new search.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T getholded(View row, int id) {
		SparseArray<View> holder = (SparseArray<View>) row.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			row.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = row.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}

	public static String string(Context context, int resId) {
		return context.getString(resId);
	}

	public static int color(Context context, int resId) {
		return context.getResources().getColor(resId);
	}

	public static Object service(Context context, String name) {
		return context.getSystemService(name);
	}

	/** The size of a dimension resource, in pixels. */
	public static float dp2pixel(Context context, int dimenResId) {
		return context.getResources().getDimension(dimenResId);
	}

	/** A size in dp, in pixels. */
	public static float dp2pixel(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
