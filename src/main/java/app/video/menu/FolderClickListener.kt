/*
 * Opens the tapped folder through the host MainActivity using its label and tag, then makes the
 * row consume long presses.
 */
package app.video.menu

import android.view.View
import app.media.model.Counter as Folder
import com.normerex.hdvideoplayer.MainActivity

class FolderClickListener(private val adapter: FolderAdapter, private val folder: Folder, private val holder: FolderAdapter.FolderViewHolder) : View.OnClickListener {

    override fun onClick(v: View?) {

        // A failed cast, a null label or tag, or an error from openFolder is caught here, and the
        // long-click listener below is still set.
        try {
            val mainActivity = adapter.context as MainActivity
            mainActivity.openFolder(folder.label!!,folder.tag!!)

        }catch (e: Exception){
            // failures while opening the folder are ignored
        }

        holder.folderItemLayout.setOnLongClickListener(FolderLongClickListener)
    }

    object FolderLongClickListener : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            return true
        }
    }
}
