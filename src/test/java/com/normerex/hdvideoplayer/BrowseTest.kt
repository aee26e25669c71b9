/*
 * Robolectric checks of the browsing screens run by MainActivity. They cover the folder rows and
 * their counts, opening a folder and going back, the all-videos list with durations, a video
 * missing its MIME type and size, the intent a tapped video starts, and the grouping along with a
 * denied permission. The assertions expect the shared VIDEOS fixture to hold two videos in a Trips
 * folder and one in Camera.
 */
package com.normerex.hdvideoplayer

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.View
import app.media.model.VideoItem
import com.appstd.allformat.hdvideoplayer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.Device
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BrowseTest {

    @Test
    fun startShowsOneRowPerFolderWithItsCount() {
        val rows = rows(startMain(), R.id.rv_folders)
        assertEquals(setOf("Trips Total videos: 2", "Camera Total videos: 1"),
            rows.map { it.text(R.id.tv_folder_name) + " " + it.text(R.id.tv_total_videos) }.toSet())
    }

    @Test
    fun tappingAFolderListsOnlyItsVideosAndBackReturns() {
        val activity = startMain()
        // The row is picked by its shown name, not its position, because folder rows need not come
        // in a fixed order.
        rows(activity, R.id.rv_folders).first { it.text(R.id.tv_folder_name) == "Trips" }.performClick()
        // Lets the fragment transaction run before the title and list are read.
        idle()
        assertEquals("Trips", activity.title)
        assertEquals(setOf("beach", "hills"), rows(activity, R.id.rv_videos).map { it.text(R.id.tv_title) }.toSet())
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // Back empties the back stack, and MainActivity then puts the app name back as the title.
        assertEquals("Video Player", activity.title)
        assertEquals(2, rows(activity, R.id.rv_folders).size)
    }

    @Test
    fun allVideosListShowsEveryVideoWithItsDuration() {
        val rows = showAllVideos(startMain())
        // Covers the three fixture lengths, from under a minute to over an hour.
        assertEquals(mapOf("beach" to "02:05", "hills" to "01:02:05", "party" to "42s"),
            rows.associate { it.text(R.id.tv_title) to it.text(R.id.tv_duration) })
    }

    @Test
    fun aVideoWithoutMimeTypeOrSizeIsListedWithTheOthers() {
        Device.scan(VIDEOS)
        // Clears both columns on the row titled party, then builds a new activity so its load sees
        // the change.
        val missing = ContentValues().apply { putNull(MediaStore.Video.Media.MIME_TYPE); putNull(MediaStore.Video.Media.SIZE) }
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val id = resolver.query(uri, arrayOf(MediaStore.Video.Media._ID), "title = ?", arrayOf("party"), null)!!.use { it.moveToFirst(); it.getLong(0) }
        resolver.update(ContentUris.withAppendedId(uri, id), missing, null, null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        assertEquals(setOf("beach", "hills", "party"), showAllVideos(activity).map { it.text(R.id.tv_title) }.toSet())
    }

    @Test
    fun tappingAVideoStartsThePlayerWithTheListAndItsIndex() {
        val activity = startMain()
        val row = showAllVideos(activity)[1]
        row.findViewById<View>(R.id.video_item_layout).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, intent.component!!.className)
        // Index 1 is the tapped row's position, and the list holds all three videos in row order.
        assertEquals(1, intent.getIntExtra("index", -1))
        @Suppress("UNCHECKED_CAST")
        val list = intent.getSerializableExtra("list") as List<VideoItem>
        assertEquals(3, list.size)
        assertEquals(row.text(R.id.tv_title), list[1].title)
    }

    @Test
    fun videosAreGroupedByParentFolderAndADeniedPermissionLeavesTheListsEmpty() {
        val paths = Device.scan(VIDEOS)
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first two scanned paths share a folder. Folders are keyed by full parent path, not
        // by name.
        assertEquals(mapOf(File(paths[0]).parent to 2L, File(paths[2]).parent to 1L),
            MainActivity.getFolders().associate { it.label to it.count })
        assertEquals(1, MainActivity.getFolders().indexOf(MainActivity.getFolders()[1]))

        // READ_MEDIA_VIDEO is the permission asked for from API level 33; the answer is then
        // delivered by hand as denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        val denied = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        denied.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_MEDIA_VIDEO), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        // The companion lists are shared, so this load has replaced the ones filled above with
        // empty lists.
        assertTrue(MainActivity.getVideos().isEmpty() && MainActivity.getFolders().isEmpty())
        assertTrue(rows(denied, R.id.rv_folders).isEmpty())
    }
}
