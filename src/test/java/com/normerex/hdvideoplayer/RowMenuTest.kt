/*
 * Robolectric checks of a video row's popup menu and of the recent button. Play goes through
 * PlaybackActivity, which stores the video as recent and opens the player. Delete asks first.
 * Details shows a message built from MediaStore data. Recent replays the stored video. Rows come
 * from MainActivity's all-videos list, and videos are looked up by title in its shared list.
 */
package com.normerex.hdvideoplayer

import android.content.DialogInterface
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.media.model.VideoItem
import app.video.playback.PlaybackActivity
import com.appstd.allformat.hdvideoplayer.R
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RowMenuTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Throws if no loaded video has that title.
     */
    private fun videoOf(title: String) = MainActivity.getVideos().first { it.title == title }

    @Test
    fun playStoresTheVideoAsRecentAndStartsThePlayerWithIt() {
        val activity = startMain()
        val row = showAllVideos(activity)[2]
        chooseFromMenu(row, "Play")
        val playback = shadowOf(activity).nextStartedActivity
        // The index extra is the row's position, 2 here.
        assertEquals(2, playback.getIntExtra("index", -1))
        // Runs PlaybackActivity with the intent the menu started, so it can save the recent entry
        // and launch the player.
        val controller = Robolectric.buildActivity(PlaybackActivity::class.java, playback).setup()
        val video = videoOf(row.text(R.id.tv_title))
        // Recent is stored as Gson JSON of the whole VideoItem, the same form
        // MainActivity.playRecent reads back.
        assertEquals(Gson().toJson(video), PreferenceManager.getDefaultSharedPreferences(app).getString("recent", null))
        val player = shadowOf(controller.get()).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, player.component!!.className)
        @Suppress("UNCHECKED_CAST")
        assertEquals(video.path, (player.getSerializableExtra("list") as List<VideoItem>)[player.getIntExtra("index", -1)].path)
        // PlaybackActivity closes itself once it has started the player.
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun deleteRemovesTheFileAndTheRowOnlyWhenConfirmed() {
        val activity = startMain()
        val row = showAllVideos(activity)[0]
        val title = row.text(R.id.tv_title)
        val file = File(videoOf(title).path)

        chooseFromMenu(row, "Delete")
        // Cancelling must keep both the file and all three rows.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(file.exists())
        assertEquals(3, rows(activity, R.id.rv_videos).size)

        // Rows are fetched again because the list may have been rebound.
        chooseFromMenu(rows(activity, R.id.rv_videos)[0], "Delete")
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(file.exists())
        assertFalse(rows(activity, R.id.rv_videos).any { it.text(R.id.tv_title) == title })
        assertEquals(2, rows(activity, R.id.rv_videos).size)
    }

    @Test
    fun detailsShowNameLengthResolutionAndTheDateAddedOnA24HourClock() {
        val activity = startMain()
        chooseFromMenu(showAllVideos(activity).first { it.text(R.id.tv_title) == "hills" }, "Details")
        val path = videoOf("hills").path
        val added = app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media.DATE_ADDED),
            MediaStore.Video.Media.DATA + "=?", arrayOf(path), null)!!.use { it.moveToFirst(); it.getLong(0) }
        // DATE_ADDED is in seconds, so it is multiplied by 1000 for the formatter; HH gives the
        // 24-hour clock.
        val date = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(added * 1000)
        assertEquals("Name :  hills\n\nLength : 01:02:05\nResolution : 1920x1080\nDate Added : $date",
            latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun recentReplaysTheStoredVideoAndWithNoneOpensNothing() {
        val activity = startMain()
        activity.findViewById<View>(R.id.btn_recent).performClick()
        // With no "recent" entry nothing is started, and only a toast shows.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("No recent video yet", ShadowToast.getTextOfLatestToast())

        val video = videoOf("beach")
        // commit writes synchronously, so the next click reads the entry.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("recent", Gson().toJson(video)).commit()
        activity.findViewById<View>(R.id.btn_recent).performClick()
        val playback = shadowOf(activity).nextStartedActivity
        assertEquals("recent_video", playback.getStringExtra("key"))
        val player = shadowOf(Robolectric.buildActivity(PlaybackActivity::class.java, playback).setup().get()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val list = player.getSerializableExtra("list") as List<VideoItem>
        // A replayed recent video plays on its own, as a one-entry list.
        assertEquals(listOf(video.path), list.map { it.path })
    }
}
