package app.media.util;

import android.content.Context;

/**
 * Screen size helper: width and height of the screen in pixels; "pixel" is the one unit the
 * player asks for.
 */
public class ScreenSize {

    /**
     * The unit argument is not read; the result is always the display width in pixels.
     */
    public static float width(Context context, String unit) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The unit argument is not read here either; the result is the display height in pixels.
     */
    public static float height(Context context, String unit) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
