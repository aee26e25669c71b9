/*
 * Asks for the video read permission, loads the device's videos once the answer is known, groups
 * them by parent directory into counted folders and shows the folder list as the root screen. The
 * lists live in the companion, so other screens read them through getVideos and getFolders. List
 * screens are swapped into one container and pushed on the back stack, so back returns to the
 * folders.
 */
package com.normerex.hdvideoplayer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.media.model.Counter
import app.media.model.VideoItem
import app.media.util.VideoLoader
import app.video.browse.FolderListFragment
import app.video.browse.VideoListFragment
import app.video.playback.PlaybackActivity
import com.appstd.allformat.hdvideoplayer.R
import com.google.gson.Gson
import java.io.File

/**
 * The start: asks for the storage permission, loads the videos, groups them into folders and
 * hosts the folder and video lists.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Shared by every instance. Each load puts in new list objects instead of refilling these, so
     * a reference taken earlier keeps the old contents.
     */
    companion object {
        private var videos = ArrayList<VideoItem>()
        private var folders = ArrayList<Counter>()

        fun getVideos(): ArrayList<VideoItem> = videos

        fun getFolders(): ArrayList<Counter> = folders
    }

    /**
     * From API level 33 video access has its own permission; older versions need read access to
     * external storage.
     */
    private val readPermission =
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_VIDEO else Manifest.permission.READ_EXTERNAL_STORAGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<Button>(R.id.btn_all_videos).setOnClickListener {
            showList(VideoListFragment().apply { arguments = Bundle().apply { putString("key", "all") } }, getString(R.string.all_videos))
        }
        findViewById<Button>(R.id.btn_recent).setOnClickListener { playRecent() }
        // Puts the app name back once back has popped every list pushed by showList, which is when
        // the root folder list shows again.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) setTitle(R.string.app_name)
        }
        if (ContextCompat.checkSelfPermission(this, readPermission) == PackageManager.PERMISSION_GRANTED) {
            loadVideos(true)
        } else {
            // Request code 1; the answer comes to onRequestPermissionsResult, which does not check
            // the code.
            ActivityCompat.requestPermissions(this, arrayOf(readPermission), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as when the request is cancelled, counts as denied.
        loadVideos(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
    }

    /** Without the permission the lists stay empty. */
    private fun loadVideos(granted: Boolean) {
        videos = if (granted) ArrayList(VideoLoader(this).loadVideos()) else ArrayList()
        // groupBy keeps folders in the order they first appear. Example: /s/Trips/a.mp4,
        // /s/Trips/b.mp4 and /s/Camera/c.mp4 give two Counters: label /s/Trips, tag Trips, count
        // 2; and tag Camera, count 1.
        folders = videos.groupBy { File(it.path).parent }.mapTo(ArrayList()) { (path, folderVideos) ->
            Counter().apply {
                label = path
                tag = File(path).name
                folderVideos.forEach { increment() }
            }
        }
        // Not added to the back stack, so the folder list is the root; it is shown whether or not
        // the permission was granted.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, FolderListFragment()).commit()
    }

    /**
     * label is the folder's full path, passed on as folder_path; tag becomes the title.
     */
    fun openFolder(label: String, tag: String) {
        val arguments = Bundle()
        arguments.putString("key", "folder")
        arguments.putString("folder_path", label)
        showList(VideoListFragment().apply { this.arguments = arguments }, tag)
    }

    private fun showList(fragment: Fragment, title: String) {
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).addToBackStack(null).commit()
        setTitle(title)
    }

    private fun playRecent() {
        val json = PreferenceManager.getDefaultSharedPreferences(this).getString("recent", null)
        if (json == null) {
            Toast.makeText(this, R.string.no_recent, Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(this, PlaybackActivity::class.java)
        intent.putExtra("key", "recent_video")
        // The stored JSON is turned back into a VideoItem and sent with key "recent_video".
        intent.putExtra("recent_video", Gson().fromJson(json, VideoItem::class.java))
        startActivity(intent)
    }

    /** Called right before the player opens; there is nothing to get ready. */
    fun prepareLaunch(activity: Activity) {
    }
}
