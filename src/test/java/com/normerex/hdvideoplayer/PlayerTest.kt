/*
 * Robolectric checks of VideoPlayerActivity and its controller overlay. They cover starting from a
 * list row or a view intent, play and pause, lock, next and previous, size modes and zoom, videos
 * that cannot be opened, completion, and swipe gestures. Playback runs on Robolectric's shadow
 * media player, so the main looper is idled after each step to let prepare, start and posted
 * controller updates happen.
 */
package com.normerex.hdvideoplayer

import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import com.appstd.allformat.hdvideoplayer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.Device
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    /** Opens the player the way a tap on the row at index does, once the device made the surface. */
    private fun playFromList(index: Int): VideoPlayerActivity {
        val main = startMain()
        showAllVideos(main)[index].findViewById<View>(R.id.video_item_layout).performClick()
        return open(shadowOf(main).nextStartedActivity)
    }

    /**
     * Robolectric never creates the surface, so surfaceCreated is called by hand on each
     * registered holder callback. toList copies them first, in case a callback changes the set
     * during the loop.
     */
    private fun open(intent: Intent): VideoPlayerActivity {
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        val surface = player.findViewById<SurfaceView>(R.id.videoSurface)
        shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }
        idle()
        return player
    }

    /**
     * Clicks, then idles, so listeners and posted work run before the asserts.
     */
    private fun VideoPlayerActivity.tap(button: Int) {
        findViewById<View>(button).performClick()
        idle()
    }

    private fun VideoPlayerActivity.word(view: Int) = findViewById<TextView>(view).text.toString()

    @Test
    fun aTappedVideoPreparesPlaysAndShowsItsTitle() {
        val player = playFromList(1)
        // Expects playback running, the loading view gone and the title of the same list entry
        // shown.
        assertTrue(player.isPlaying)
        assertEquals(View.GONE, player.findViewById<View>(R.id.loading).visibility)
        assertEquals(MainActivity.getVideos()[1].title, player.word(R.id.tv_video_title))
        assertEquals("Pause", player.word(R.id.btn_play))
    }

    @Test
    fun pauseAndPlayFollowThePlayer() {
        val player = playFromList(0)
        player.tap(R.id.btn_play)
        assertFalse(player.isPlaying)
        assertEquals("Play", player.word(R.id.btn_play))
        player.tap(R.id.btn_play)
        assertTrue(player.isPlaying)
        assertEquals("Pause", player.word(R.id.btn_play))
    }

    /**
     * While locked, back must not finish the activity; after unlocking it does.
     */
    @Test
    fun lockHidesTheControlsAndBackDoesNothingUntilUnlocked() {
        val player = playFromList(0)
        player.tap(R.id.btn_lock)
        assertEquals(View.GONE, player.findViewById<View>(R.id.controller_controls).visibility)
        assertEquals("Unlock", player.word(R.id.btn_lock))
        player.onBackPressed()
        assertFalse(player.isFinishing)
        player.tap(R.id.btn_lock)
        player.onBackPressed()
        assertTrue(player.isFinishing)
    }

    @Test
    fun nextAndPreviousMoveThroughTheListAndStopAtItsEnds() {
        val player = playFromList(0)
        val titles = MainActivity.getVideos().map { it.title }
        // Previous on the first entry stays on it.
        player.tap(R.id.btn_prev)
        assertEquals(titles[0], player.word(R.id.tv_video_title))
        player.tap(R.id.btn_next)
        // Three nexts from index 0 stop at the last of the three entries and keep playing.
        player.tap(R.id.btn_next)
        player.tap(R.id.btn_next)
        assertEquals(titles[2], player.word(R.id.tv_video_title))
        assertTrue(player.isPlaying)
        player.tap(R.id.btn_prev)
        assertEquals(titles[1], player.word(R.id.tv_video_title))
    }

    @Test
    fun sizeModesAndZoomChangeTheSurfaceSize() {
        // beach is the 1280x720 video, which the aspect check below relies on.
        val player = playFromList(MainActivity.getVideos().indexOfFirst { it.title == "beach" })
        val surface = player.findViewById<View>(R.id.videoSurface)
        val screen = player.resources.displayMetrics
        // The size cycle starts at "Fit Screen", so the first tap gives "Stretch", which fills the
        // screen.
        player.tap(R.id.btn_size)
        assertEquals("Stretch", player.word(R.id.tv_info))
        assertEquals(listOf(screen.widthPixels, screen.heightPixels), listOf(surface.layoutParams.width, surface.layoutParams.height))
        player.tap(R.id.btn_size)
        val fit = listOf(surface.layoutParams.width, surface.layoutParams.height)
        assertEquals(1280f / 720, fit[0].toFloat() / fit[1], 0.02f)
        // Fit Screen keeps the aspect and reaches at least one edge of the screen.
        assertTrue(fit[0] == screen.widthPixels || fit[1] == screen.heightPixels)
        player.tap(R.id.btn_zoom_in)
        assertEquals("110%", player.word(R.id.tv_info))
        // Zoom scales the fitted size with integer math, as ResizeSurfaceView.zoomVideo does.
        assertEquals(fit[0] * 110 / 100, surface.layoutParams.width)
        player.tap(R.id.btn_zoom_out)
        player.tap(R.id.btn_zoom_out)
        // 110 minus two steps of 10 gives 90.
        assertEquals("90%", player.word(R.id.tv_info))
    }

    /**
     * A view intent carries no list, so next keeps the same video playing and the title stays
     * empty.
     */
    @Test
    fun aViewIntentPlaysItsDataWithAnEmptyPlaylist() {
        val path = Device.scan(VIDEOS)[0]
        val player = open(Intent(Intent.ACTION_VIEW, Uri.parse(path)))
        assertTrue(player.isPlaying)
        player.tap(R.id.btn_next)
        assertTrue(player.isPlaying)
        assertEquals("", player.word(R.id.tv_video_title))
    }

    @Test
    fun aVideoThatCannotBeOpenedClosesThePlayerWithAnError() {
        val paths = Device.scan(VIDEOS)
        // Makes the shadow player throw on this source; the second path names a file that does not
        // exist. Both must close the player with the same toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(paths[0])), IOException("unsupported format"))
        for (path in listOf(paths[0], paths[0] + ".missing")) {
            val player = open(Intent(Intent.ACTION_VIEW, Uri.parse(path)))
            assertTrue(player.isFinishing)
            assertEquals("Can't play this video", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun completionResetsTheControllerAndPlayStartsOver() {
        // party is 42 seconds long, so idling 43 seconds of looper time runs playback past its
        // end.
        val player = playFromList(MainActivity.getVideos().indexOfFirst { it.title == "party" })
        // Hides the controller first, so it can only become visible again through completion.
        player.findViewById<View>(R.id.video_container).performClick()
        assertEquals(View.GONE, player.controller!!.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(43))
        assertEquals(View.VISIBLE, player.controller!!.visibility)
        assertEquals("Play", player.word(R.id.btn_play))
        // Play after completion seeks to 0 before starting, so the position is back near the
        // start.
        player.tap(R.id.btn_play)
        assertTrue(player.isPlaying)
        assertTrue(player.currentPosition < 1000)
    }

    @Test
    fun swipesSetTheVolumeAndSeekAndATapTogglesTheControls() {
        // hills lasts 01:02:05, which is 3,725,000 ms; the seek check below uses that length.
        val player = playFromList(MainActivity.getVideos().indexOfFirst { it.title == "hills" })
        val surface = player.findViewById<View>(R.id.videoSurface)
        val audio = player.getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        val (w, h) = surface.width.toFloat() to surface.height.toFloat()
        // A swipe up by half the height on the right half, from volume 0, should set round(max /
        // 2).
        swipe(surface, w * 3 / 4, h * 3 / 4, w * 3 / 4, h / 4)
        assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertTrue(player.word(R.id.tv_info).startsWith("Volume"))
        // A move of half the width to the right seeks to at least half the duration.
        swipe(surface, w / 4, h / 2, w * 3 / 4, h / 2)
        assertTrue(player.currentPosition >= 3725000 / 2)
        // With no movement the detector sees a single tap, passed on to the tap target, which is
        // expected to hide the visible controller.
        swipe(surface, w / 2, h / 2, w / 2, h / 2)
        assertEquals(View.GONE, player.controller!!.visibility)
    }

    /**
     * All three events share one down time; the move comes 50 ms in and the up 60 ms in.
     */
    private fun swipe(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val start = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, toX, toY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, toX, toY, 0))
        idle()
    }
}
