/*
 * Static helpers that read the foreground and background colors from the activity's theme, with
 * fixed fallbacks, and derive an inverted background color from them.
 */
package com.fenlalix.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.TypedValue;

import com.fenlalix.R;

public class BaseFragment extends Fragment {
    /**
     * Returns opaque white (Color.WHITE) when colorForeground does not resolve to a plain color
     * value.
     */
    public static final int getForegroundColor(Activity activity) {
        int fgcolor = Color.WHITE;
        TypedValue tv = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorForeground, tv, true);
        if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            fgcolor = tv.data;
        }
        return fgcolor;
    }

    public static final void setForegroundColor() {

    }

    /**
     * Starts from the background_dark resource color and replaces it only when colorBackground
     * resolves to a color integer.
     */
    public static final int getBackColor(Activity activity) {
        int bgcolor = activity.getResources().getColor(R.color.background_dark);
        TypedValue tv = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, tv, true);
        if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            bgcolor = tv.data;
        }
        return bgcolor;
    }

    /**
     * Inverts each RGB channel of the theme background and drops its alpha, so 0xFF202020 gives
     * 0xFFDFDFDF, fully opaque.
     */
    public static final int getInvertedBackColor(Activity activity) {
        int back = getBackColor(activity);
        return Color.rgb(255 - Color.red(back), 255 - Color.green(back),
                255 - Color.blue(back));

    }
}
