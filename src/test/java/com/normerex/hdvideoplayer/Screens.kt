/*
 * Shared test helpers seed the scanned videos on the device, start MainActivity and read or tap
 * its list rows. startMain scans VIDEOS before the activity is built, so the first query sees
 * them. Each click is followed by idle() so the main looper runs the posted work before rows are
 * read.
 */
package com.normerex.hdvideoplayer

import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appstd.allformat.hdvideoplayer.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.Device

/** What the tests share: the phone's videos, the app's start, and reading and tapping its rows. */
val VIDEOS = listOf(
    "Movies/Trips,beach.mp4,125000,1280x720",
    "Movies/Trips,hills.mp4,3725000,1920x1080",
    "DCIM/Camera,party.mp4,42000,720x1280"
)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun startMain(): MainActivity {
    Device.scan(VIDEOS)
    // setup() runs create through resume, and idle() then drains the queued tasks so the lists are
    // bound.
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
}

fun rows(activity: MainActivity, list: Int): List<View> {
    val recyclerView = activity.findViewById<RecyclerView>(list)
    // Only attached children are returned, so recycled off-screen rows are missing.
    return (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun showAllVideos(activity: MainActivity): List<View> {
    activity.findViewById<View>(R.id.btn_all_videos).performClick()
    idle()
    return rows(activity, R.id.rv_videos)
}

/** Long-presses a video row and picks an item of the popup menu by its title. */
fun chooseFromMenu(row: View, title: String) {
    row.findViewById<View>(R.id.video_item_layout).performLongClick()
    idle()
    // The popup is taken to be the newest window, and its tree is searched for the menu's
    // ListView.
    val list = find(WindowManagerGlobal.getInstance().windowViews.last(), ListView::class.java)!!
    // This throws NoSuchElementException if no item has the title.
    val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
    list.performItemClick(null, position, 0)
    idle()
}

/**
 * The search is depth-first and returns the view itself, else the first match among its children
 * in order, else null.
 */
fun <T> find(view: View, type: Class<T>): T? =
    if (type.isInstance(view)) type.cast(view)
    else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }
