package com.normerex.hdvideoplayer.customplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.media.util.Dimensions;

/**
 * A SurfaceView that sizes itself for a size mode: "Fit Screen" keeps the video's aspect inside
 * the screen, "Stretch" fills the screen. Zoom scales that size in steps.
 */
public class ResizeSurfaceView extends SurfaceView {

    /**
     * Zoom moves by 10 percentage points per tap, starting from 100.
     */
    private static final int ZOOM_STEP = 10;

    private int zoomPercentage = 100;

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void adjustSize(float screenWidth, float screenHeight, int videoWidth, int videoHeight, String mode) {
        // A new size mode drops any zoom, so the next zoom step starts again from 100%.
        zoomPercentage = 100;
        applySize(modeSize(screenWidth, screenHeight, videoWidth, videoHeight, mode));
    }

    /** zoomType "in" scales up by one step, anything else down, never below one step. */
    public void zoomVideo(float screenWidth, float screenHeight, int videoWidth, int videoHeight, String mode, String zoomType) {
        // Example: 100 gives 110 on "in" and 90 on "out". At 10, "out" stays at 10.
        zoomPercentage = Math.max(ZOOM_STEP, zoomPercentage + ("in".equals(zoomType) ? ZOOM_STEP : -ZOOM_STEP));
        Dimensions size = modeSize(screenWidth, screenHeight, videoWidth, videoHeight, mode);
        // Integer arithmetic truncates: a width of 1080 at 110% gives 1188, and 607 at 110% gives
        // 667.
        size.width = size.width * zoomPercentage / 100;
        size.height = size.height * zoomPercentage / 100;
        applySize(size);
    }

    public int getZoomPercentage() {
        return zoomPercentage;
    }

    private static Dimensions modeSize(float screenWidth, float screenHeight, int videoWidth, int videoHeight, String mode) {
        Dimensions size = new Dimensions();
        size.width = (int) screenWidth;
        size.height = (int) screenHeight;
        // "Fit Screen" uses the smaller ratio, so the whole video stays visible. Example: screen
        // 1080x1920 and video 1280x720 give scale 0.84375 and 1080x608. Any other mode, or a zero
        // video size, fills the screen.
        if ("Fit Screen".equals(mode) && videoWidth > 0 && videoHeight > 0) {
            float scale = Math.min(screenWidth / videoWidth, screenHeight / videoHeight);
            size.width = Math.round(videoWidth * scale);
            size.height = Math.round(videoHeight * scale);
        }
        return size;
    }

    private void applySize(Dimensions size) {
        // The view must already have layout params from its parent when this runs.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = size.width;
        params.height = size.height;
        setLayoutParams(params);
    }
}
