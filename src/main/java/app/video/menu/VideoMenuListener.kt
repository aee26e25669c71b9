/*
 * Turns a long press on a video row into a popup menu that can play, delete or describe that
 * video. Each listener keeps the adapter, the VideoItem, the row and its position, and the actions
 * read and change the adapter's shared videos list. Playing hands that list and position to
 * PlaybackActivity. Deleting removes the file and the list entry and redraws the adapter.
 */
package app.video.menu

import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import app.media.model.VideoItem
import app.video.playback.PlaybackActivity
import com.appstd.allformat.hdvideoplayer.R
import java.io.Serializable

class VideoMenuListener : View.OnLongClickListener {
    private val video: VideoItem
    private val adapter: VideoAdapter
    /**
     * Index into adapter.videos, fixed when the listener is built and used as is by both delete
     * and play.
     */
    private val position: Int
    private val row: VideoAdapter.VideoRow

    constructor(adapter: VideoAdapter, video: VideoItem, row: VideoAdapter.VideoRow, position: Int) {
        this.adapter = adapter
        this.video = video
        this.row = row
        this.position = position
    }

    // Shows a popup menu with play, delete and details options
    override fun onLongClick(v: View): Boolean {
        val popup = PopupMenu(adapter.context, v)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.popup, popup.menu)
        popup.gravity = Gravity.CENTER_HORIZONTAL
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                if (item.itemId == R.id.two) {
                    val ad = AlertDialog.Builder(adapter.context)
                    ad.setTitle("Delete Video?")
                    val s = StringBuilder("Do you really want to delete ").append(video.title!!).toString()
                    ad.setMessage(s)
                    ad.setIcon(android.R.drawable.ic_dialog_alert)
                    // Only the positive button deletes: the file at the row's URI goes first, then
                    // the entry at position is removed and the whole list is redrawn. The negative
                    // button has no listener, so it only closes the dialog.
                    ad.setPositiveButton(R.string.yes, DialogInterface.OnClickListener { dialog, which ->
                        val file = row.uri
                        adapter.util.deleteVideo(file)
                        adapter.videos.removeAt(position)
                        adapter.notifyDataSetChanged()
                    })
                    ad.setNegativeButton(android.R.string.no, null)
                    ad.create().show()
                }
                if (item.itemId == R.id.one) {
                    val intent = Intent(adapter.context, PlaybackActivity::class.java)
                    // "na" does not contain "recent_video", so PlaybackActivity takes its list
                    // branch and reads "index" and "list".
                    intent.putExtra("key", "na")
                    intent.putExtra("index", position)
                    intent.putExtra("list", adapter.videos as Serializable)
                    adapter.context.startActivity(intent)
                }
                if (item.itemId == R.id.three) {
                    val ad = AlertDialog.Builder(adapter.context)
                    ad.setTitle("Details")
                    val s = StringBuilder("Name :  ").append(video.title).append("\n\nLength : ").append(video.duration).append("\nResolution : ").append(video.resolution).append("\nDate Added : ").append(video.dateAdded).toString()
                    ad.setMessage(s)
                    ad.create().show()
                }
                // Returning false leaves the menu click unreported as handled; the chosen action
                // has already run by then.
                return false
            }
        })
        popup.show()
        // Returning true consumes the long press, so it is not also handled as a plain click.
        return true
    }
}
