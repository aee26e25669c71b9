/*
 * Lays playback controls over an anchor layout. It drives the player only through a
 * MediaPlayerControlListener, except next and previous, which call the hosting VideoPlayerActivity
 * directly. The Builder collects the title, the surface and which swipes are allowed. Building
 * inflates the layout, wires every button, attaches a gesture detector to the surface when one was
 * given, and shows the overlay. While the overlay is visible, one runnable asks the listener once
 * a second for position, duration, buffer and orientation; another hides the info text 1.5 seconds
 * after the last message.
 */
package com.normerex.hdvideoplayer.customplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.media.util.Formats;
import com.appstd.allformat.hdvideoplayer.R;
import com.normerex.hdvideoplayer.VideoPlayerActivity;

/**
 * The player's own controls, laid over the video: play and pause, a seek bar with times, next and
 * previous, lock, rotate, size, zoom and back, and swipe gestures for brightness, volume and seek.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Order matters: index 0 is the mode playback starts in, and these strings must match the ones
     * ResizeSurfaceView.modeSize compares against.
     */
    private static final String[] SIZE_MODES = {"Fit Screen", "Stretch"};

    /**
     * Positions and durations share one unit throughout: they feed the seek bar, seek and
     * formatTime's millis.
     */
    public interface MediaPlayerControlListener {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seek(int position);

        boolean isPlaying();

        boolean isComplete();

        int getBufferPercentage();

        boolean isLandscape();

        void toggleRotateScreen();

        void changeScreenSize(String type);

        void zoomVideo(String zoomType);

        void exit();
    }

    /**
     * Brightness, volume and seek swipes stay off unless enabled; without a surface view no
     * gestures are attached at all.
     */
    public static class Builder {
        private final Activity activity;
        private final MediaPlayerControlListener listener;
        private String title = "";
        private SurfaceView surfaceView;
        private boolean canControlBrightness;
        private boolean canControlVolume;
        private boolean canSeekVideo;

        public Builder(Activity activity, MediaPlayerControlListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public Builder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withVideoSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder canControlBrightness(boolean canControlBrightness) {
            this.canControlBrightness = canControlBrightness;
            return this;
        }

        public Builder canControlVolume(boolean canControlVolume) {
            this.canControlVolume = canControlVolume;
            return this;
        }

        public Builder canSeekVideo(boolean canSeekVideo) {
            this.canSeekVideo = canSeekVideo;
            return this;
        }

        /** Lays the controller over anchor and shows it. */
        public VideoControllerView build(FrameLayout anchor) {
            return new VideoControllerView(this, anchor);
        }
    }

    private final Activity activity;
    private final MediaPlayerControlListener listener;
    private final View controls;
    private final TextView titleView;
    private final TextView currentTimeView;
    private final TextView totalTimeView;
    private final TextView infoView;
    private final SeekBar seekBar;
    private final Button playButton;
    private final Button lockButton;
    private final Button rotateButton;
    private boolean locked;
    /**
     * Index into SIZE_MODES of the mode last applied; 0 is "Fit Screen".
     */
    private int sizeMode;

    /**
     * Reschedules itself every second; show removes any pending copy before posting, so only one
     * copy runs.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            updateRotateWord();
            postDelayed(this, 1000);
        }
    };

    private final Runnable hideInfo = new Runnable() {
        @Override
        public void run() {
            infoView.setVisibility(GONE);
        }
    };

    private VideoControllerView(Builder builder, FrameLayout anchor) {
        super(builder.activity);
        activity = builder.activity;
        listener = builder.listener;
        LayoutInflater.from(activity).inflate(R.layout.video_controller, this, true);
        controls = findViewById(R.id.controller_controls);
        titleView = findViewById(R.id.tv_video_title);
        currentTimeView = findViewById(R.id.tv_current_time);
        totalTimeView = findViewById(R.id.tv_total_time);
        infoView = findViewById(R.id.tv_info);
        seekBar = findViewById(R.id.seek_bar);
        playButton = findViewById(R.id.btn_play);
        lockButton = findViewById(R.id.btn_lock);
        rotateButton = findViewById(R.id.btn_rotate);

        playButton.setOnClickListener(v -> {
            if (listener.isPlaying()) {
                listener.pause();
            } else {
                if (listener.isComplete()) {
                    listener.seek(0);
                }
                // start() puts the player back to "Fit Screen", so the size cycle starts over.
                listener.start();
                sizeMode = 0;
            }
            togglePausePlay();
        });
        // The activity given to the Builder must be a VideoPlayerActivity, or these taps throw
        // ClassCastException.
        findViewById(R.id.btn_next).setOnClickListener(v -> ((VideoPlayerActivity) activity).playNext());
        findViewById(R.id.btn_prev).setOnClickListener(v -> ((VideoPlayerActivity) activity).playPrevious());
        // Only the controls container is hidden, so the lock button must sit outside it to stay
        // reachable for unlocking. onScroll also ignores swipes while locked.
        lockButton.setOnClickListener(v -> {
            locked = !locked;
            controls.setVisibility(locked ? GONE : VISIBLE);
            lockButton.setText(locked ? "Unlock" : "Lock");
        });
        rotateButton.setOnClickListener(v -> {
            listener.toggleRotateScreen();
            updateRotateWord();
        });
        findViewById(R.id.btn_size).setOnClickListener(v -> {
            // Cycles 0, 1, 0: from "Fit Screen" the first tap gives "Stretch", the second gives
            // "Fit Screen" again.
            sizeMode = (sizeMode + 1) % SIZE_MODES.length;
            listener.changeScreenSize(SIZE_MODES[sizeMode]);
            showInfo(SIZE_MODES[sizeMode]);
        });
        findViewById(R.id.btn_zoom_in).setOnClickListener(v -> listener.zoomVideo("in"));
        findViewById(R.id.btn_zoom_out).setOnClickListener(v -> listener.zoomVideo("out"));
        findViewById(R.id.btn_back).setOnClickListener(v -> listener.exit());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek. The progress set every second by updateProgress also fires
                // this callback, and it must not seek.
                if (fromUser) {
                    listener.seek(progress);
                    currentTimeView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        if (builder.surfaceView != null) {
            // Taps are passed on to the anchor's parent. The surface's touch listener returns what
            // the detector reports, and onDown returning true keeps the rest of the gesture
            // coming.
            GestureDetector detector = new GestureDetector(activity,
                    new SwipeListener(builder, (View) anchor.getParent()));
            builder.surfaceView.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }
        setVideoTitle(builder.title);
        anchor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show();
    }

    /**
     * Swipes on the video: up and down on the left half set the brightness, on the right half the
     * music volume; left and right seek. A tap goes on to the view that holds the video.
     */
    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * The baselines are taken at finger down, so each scroll step works out an absolute value
         * from the total move instead of adding up small deltas.
         */
        private final Builder allowed;
        private final View tapTarget;
        private final AudioManager audioManager;
        private float startBrightness;
        private int startVolume;
        private int startPosition;

        SwipeListener(Builder allowed, View tapTarget) {
            this.allowed = allowed;
            this.tapTarget = tapTarget;
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            float brightness = activity.getWindow().getAttributes().screenBrightness;
            // A negative window brightness means the window follows the system setting, so swipes
            // start from the middle, 0.5.
            startBrightness = brightness < 0 ? 0.5f : brightness;
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            startPosition = listener.getCurrentPosition();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return tapTarget.performClick();
        }

        @Override
        public boolean onScroll(MotionEvent start, MotionEvent now, float distanceX, float distanceY) {
            // start can be null when the detector has no down event for this gesture.
            if (locked || start == null) {
                return false;
            }
            View surface = allowed.surfaceView;
            float moveX = now.getX() - start.getX();
            // Inverted so that an upward swipe is positive and raises brightness or volume.
            float moveY = start.getY() - now.getY();
            if (Math.abs(moveX) > Math.abs(moveY)) {
                if (allowed.canSeekVideo) {
                    int duration = listener.getDuration();
                    // A full-width swipe moves by the whole duration, clamped to 0..duration.
                    // Example: duration 3,725,000, start 0, swipe half the width right: position
                    // 1,862,500.
                    int position = (int) Math.max(0, Math.min(duration, startPosition + moveX / surface.getWidth() * duration));
                    listener.seek(position);
                    showInfo(formatTime(position) + " / " + formatTime(duration));
                }
            } else if (start.getX() < surface.getWidth() / 2f) {
                if (allowed.canControlBrightness) {
                    WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                    // A full-height swipe changes brightness by 1.0, and the result stays within
                    // 0.01 to 1. Example: start 0.5, swipe up a quarter of the height: 0.75, shown
                    // as "Brightness 75%".
                    attributes.screenBrightness = Math.max(0.01f, Math.min(1f, startBrightness + moveY / surface.getHeight()));
                    activity.getWindow().setAttributes(attributes);
                    showInfo("Brightness " + Math.round(attributes.screenBrightness * 100) + "%");
                }
            } else if (allowed.canControlVolume) {
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Example: max 15, start 0, swipe up half the height: round(7.5) = 8. Flags 0 asks
                // for no system volume UI.
                int volume = Math.max(0, Math.min(max, startVolume + Math.round(moveY / surface.getHeight() * max)));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                showInfo("Volume " + volume + "/" + max);
            }
            return true;
        }
    }

    /**
     * Hiding also stops the once-a-second polling; showing starts it again.
     */
    public void toggleControllerView() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            removeCallbacks(progressUpdater);
        } else {
            show();
        }
    }

    private void show() {
        setVisibility(VISIBLE);
        togglePausePlay();
        // Posted, so the first reading comes after the player that is being opened is prepared.
        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }

    /** Shows the play state: "Pause" while playing, "Play" otherwise. */
    public void togglePausePlay() {
        playButton.setText(listener.isPlaying() ? "Pause" : "Play");
    }

    /** After completion: shows the controls with Play, so the next Play starts over. */
    public void resetMediaController() {
        show();
    }

    /**
     * Each new message restarts the 1.5-second timer, so the text hides 1.5 seconds after the last
     * call, not the first.
     */
    public void showInfo(String info) {
        infoView.setText(info);
        infoView.setVisibility(VISIBLE);
        removeCallbacks(hideInfo);
        postDelayed(hideInfo, 1500);
    }

    public void setVideoTitle(String title) {
        titleView.setText(title);
    }

    public boolean isLocked() {
        return locked;
    }

    private void updateRotateWord() {
        rotateButton.setText(listener.isLandscape() ? "Portrait" : "Landscape");
    }

    private void updateProgress() {
        int duration = listener.getDuration();
        int position = listener.getCurrentPosition();
        // The maximum is set before the progress, so a position is not clamped by the previous
        // video's shorter maximum.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // The buffered part, in the seek bar's unit. Example: duration 120,000 at 50 percent gives
        // 60,000.
        seekBar.setSecondaryProgress(duration * listener.getBufferPercentage() / 100);
        currentTimeView.setText(formatTime(position));
        totalTimeView.setText(formatTime(duration));
    }

    private static String formatTime(int millis) {
        // Passes the value on as a decimal string.
        return Formats.INSTANCE.formatDuration(String.valueOf(millis));
    }
}
