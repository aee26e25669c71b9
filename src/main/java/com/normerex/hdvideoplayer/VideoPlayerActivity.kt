/*
 * Plays a video, or a list of videos, full screen on a ResizeSurfaceView with a
 * VideoControllerView on top. onCreate only works out the URI and registers for surface callbacks.
 * The player is made in initPlayer once the surface exists, prepared there, and started in
 * onPrepared. The controller calls back into this activity to start, pause, seek, zoom, rotate and
 * exit, and playNext and playPrevious move currentIndex through the list and reload. mediaPlayer
 * is null before setup and after each release, and most control methods check for that.
 */
package com.normerex.hdvideoplayer

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast
import app.media.model.VideoItem
import app.media.util.ScreenSize
import com.normerex.hdvideoplayer.customplayer.ResizeSurfaceView
import com.normerex.hdvideoplayer.customplayer.VideoControllerView
import com.appstd.allformat.hdvideoplayer.R

class VideoPlayerActivity : Activity(), SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControlListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {
    private var videoUri: Uri? = null
    private var videoTitle: String? = null
    private var videoPath: String? = null
    private var videoWidth = 0
    private var videoHeight = 0
    private lateinit var mVideoSurface: ResizeSurfaceView
    private var videoContainer: View? = null
    private var mediaPlayer: MediaPlayer? = null
    var controller: VideoControllerView? = null
    private var completed = false
    private var loadingView: View? = null
    private var currentIndex = 0
    /**
     * Scaling mode kept between calls: changeScreenSize sets it, and zoomVideo and
     * onConfigurationChanged reuse it.
     */
    private var screenSize = "Fit Screen"
    private var playlist: MutableList<VideoItem> = ArrayList()
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_video_player)
        val extras = intent.extras
        if (extras != null) {
            playlist = extras.getSerializable("list") as MutableList<VideoItem>
            currentIndex = extras.getInt("index")
            videoPath = playlist[currentIndex].path
            videoTitle = playlist[currentIndex].title
            // A missing or empty path ends the activity instead of building a URI.
            if (videoPath == null || videoPath == "") {
                finish()
            } else {
                videoUri = Uri.parse(videoPath)
            }
        } else {
            // Without extras the URI comes from the intent data and the list stays empty, so
            // playNext and playPrevious do nothing.
            videoUri = intent.data
        }
        mVideoSurface = findViewById(R.id.videoSurface)
        videoContainer = findViewById(R.id.video_container)
        loadingView = findViewById(R.id.loading)
        mVideoSurface.holder.addCallback(this)
        videoContainer!!.setOnClickListener(ToggleListener())
    }

    private inner class ToggleListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Before initPlayer builds the controller, a tap does nothing.
            controller?.toggleControllerView()
        }
    }

    /**
     * Fires only for players made in initPlayer, where this listener is set after the controller
     * is built, so both mediaPlayer and controller exist here.
     */
    public override fun onPrepared(mp: MediaPlayer) {
        loadingView!!.visibility = View.GONE
        mVideoSurface.visibility = View.VISIBLE
        completed = false
        videoHeight = mp.videoHeight
        videoWidth = mp.videoWidth
        // Orientation follows the frame shape: 1920x1080 goes landscape, while 720x1280 goes
        // portrait. A square 1080x1080 frame also goes portrait, since only a strictly wider frame
        // counts.
        if (videoWidth > videoHeight) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        mediaPlayer!!.start()
        controller!!.togglePausePlay()
    }

    override fun changeScreenSize(type: String) {
        screenSize = type
        mVideoSurface.adjustSize(ScreenSize.width(this, "pixel"), ScreenSize.height(this, "pixel"),
                videoWidth, videoHeight, screenSize)
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Zero sizes mean onPrepared has not run yet, so there is nothing to fit. Here the
        // surface's current width and height are passed as the content size.
        if (videoWidth > 0 && videoHeight > 0) {
            val width = ScreenSize.width(this, "pixel")
            val height = ScreenSize.height(this, "pixel")
            mVideoSurface.adjustSize(width, height, mVideoSurface.width,
                    mVideoSurface.height, screenSize)
        }
    }

    fun playNext() {
        // With 3 videos at index 2, 3 < 3 fails and nothing happens; the list does not wrap.
        if (currentIndex + 1 < playlist.size) {
            currentIndex++
            loadCurrentVideo()
        }
    }

    fun playPrevious() {
        // At index 0 this does nothing.
        if (currentIndex - 1 >= 0) {
            currentIndex--
            loadCurrentVideo()
        }
    }

    private fun releasePlayer() {
        if (mediaPlayer != null) {
            // The field is set to null after release, so a second call does nothing and later
            // checks see no player.
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    override fun exit() {
        releasePlayer()
        finish()
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    private fun initPlayer() {
        try {
            // Any earlier player is released first, so moving to another video never leaves two
            // players open.
            releasePlayer()
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setOnVideoSizeChangedListener(this)
            // The controller is built once and reused for later videos; loadCurrentVideo updates
            // its title instead.
            if (controller == null) {
                val builder = VideoControllerView.Builder(this, this)
                builder.withVideoTitle(videoTitle)
                builder.canControlBrightness(true)
                builder.withVideoSurfaceView(mVideoSurface)
                builder.canControlVolume(true)
                builder.canSeekVideo(true)
                controller = builder.build(findViewById<FrameLayout>(R.id.videoSurfaceContainer))
            }
            loadingView!!.visibility = View.VISIBLE
            mediaPlayer!!.setOnPreparedListener(this)
            mediaPlayer!!.setOnCompletionListener(this)
            mediaPlayer!!.setDataSource(this, videoUri!!)
            // prepare() is synchronous, so the prepared listener is attached before this call
            // and onPrepared can fire from it. A failed prepare closes the player with an error.
            mediaPlayer!!.prepare()
            mediaPlayer!!.setDisplay(mVideoSurface.holder)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_LONG).show()
            exit()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {}
    override fun surfaceCreated(holder: SurfaceHolder) {
        // A first surface builds the player; a recreated surface with a live player gets the new
        // display and resumes playback.
        if (mediaPlayer == null) {
            initPlayer()
        } else {
            mediaPlayer!!.setDisplay(mVideoSurface.holder)
            mediaPlayer!!.start()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Without a controller the player is released; otherwise it is only paused, so
        // surfaceCreated can resume it.
        if (controller == null) {
            releasePlayer()
        } else if (mediaPlayer != null) {
            mediaPlayer!!.pause()
        }
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        // The sizes stored by onPrepared gate this, so size events before preparation are ignored.
        // The fit uses the container's size and always Fit Screen.
        if (videoHeight > 0 && videoWidth > 0) {
            mVideoSurface.adjustSize(videoContainer!!.width.toFloat(),
                    videoContainer!!.height.toFloat(), mediaPlayer!!.videoWidth,
                    mediaPlayer!!.videoHeight, "Fit Screen")
        }
    }

    override fun onCompletion(mp: MediaPlayer) {
        // The flag is read through isComplete and is cleared again by start or onPrepared.
        completed = true
        controller!!.resetMediaController()
    }

    // MediaPlayerControl methods
    override fun start() {
        if (mediaPlayer != null) {
            mediaPlayer!!.start()
            completed = false
            // Starting also resets scaling to Fit Screen and overwrites any mode chosen earlier.
            changeScreenSize("Fit Screen")
        }
    }

    override fun pause() {
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            mediaPlayer!!.pause()
        }
    }

    override fun getDuration(): Int {
        // This and getCurrentPosition return 0 when there is no player.
        return mediaPlayer?.duration ?: 0
    }

    override fun getCurrentPosition(): Int {
        return if (mediaPlayer != null) {
            mediaPlayer!!.currentPosition
        } else 0
    }

    override fun seek(i: Int) {
        mediaPlayer?.seekTo(i)
    }

    override fun isPlaying(): Boolean {
        return if (mediaPlayer != null) {
            mediaPlayer!!.isPlaying
        } else {
            false
        }
    }

    override fun isLandscape(): Boolean {
        // This reads the requested orientation, not the one the device is showing.
        return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun isComplete(): Boolean {
        return completed
    }

    override fun getBufferPercentage(): Int {
        // Buffering is not tracked, so this always reports 0.
        return 0
    }

    override fun onBackPressed() {
        // Back does nothing while the controller is locked, or once the controller has been
        // cleared.
        if (controller != null) {
            if (!controller!!.isLocked) {
                mediaPlayer!!.stop()
                mediaPlayer!!.release()
                mediaPlayer = null
                controller = null
                super.onBackPressed()
            }
        }
    }

    override fun zoomVideo(zoomType: String) {
        if (mediaPlayer != null) {
            mVideoSurface.zoomVideo(ScreenSize.width(this, "pixel"),
                    ScreenSize.height(this, "pixel"),
                    mediaPlayer!!.videoWidth,
                    mediaPlayer!!.videoHeight,
                    screenSize,
                    zoomType)
            controller!!.showInfo(mVideoSurface.zoomPercentage.toString() + "%")
        }
    }

    override fun toggleRotateScreen() {
        // Anything other than a landscape request, including an unspecified one, switches to
        // landscape.
        requestedOrientation = if (isLandscape) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private fun loadCurrentVideo() {
        videoPath = playlist[currentIndex].path
        videoTitle = playlist[currentIndex].title
        // A null path here gives a null URI, and initPlayer closes the player with an error.
        videoUri = Uri.parse(videoPath)
        // Needs the controller from an earlier initPlayer, since it is reused rather than rebuilt.
        controller!!.setVideoTitle(videoTitle)
        initPlayer()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches that no view consumes are reported as unhandled.
        return false
    }
}
