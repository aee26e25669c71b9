package a.a.k;

import android.content.Context;

/**
 * Screen size helper: c gives the screen width and b its height, in pixels; "pixel" is the one
 * unit the player asks for.
 */
public class w {

    public static float c(Context context, String unit) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float b(Context context, String unit) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
