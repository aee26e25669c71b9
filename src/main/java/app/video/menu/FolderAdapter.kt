/*
 * Binds each Folder in the list to a folder_item row, showing its tag as the name and its count
 * after the total_videos text. onBindViewHolder also attaches a FolderClickListener to the row,
 * but only for positions not marked in selectedItems.
 */
package app.video.menu

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.model.Counter as Folder
import com.appstd.allformat.hdvideoplayer.R

class FolderAdapter(val context: Context, private  val folders: List<Folder>): RecyclerView.Adapter<FolderAdapter.FolderViewHolder>() {

    /**
     * Keyed by adapter position; positions that were never put read as false.
     */
    private val selectedItems = SparseBooleanArray()

    class FolderViewHolder(paramView: View) : RecyclerView.ViewHolder(paramView) {

        val folderItemLayout: RelativeLayout = paramView.findViewById(R.id.folder_item_layout)
        val tvFolderName: TextView = paramView.findViewById(R.id.tv_folder_name)
        val tvTotalVideos: TextView = paramView.findViewById(R.id.tv_total_videos)




    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.folder_item, parent, false)
        return FolderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return folders.size
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {

        val folder = folders.get(position)
        holder.tvFolderName.text = folder.tag
        // The count is appended with no separator, so a resource text "Videos: " and a count of 12
        // give "Videos: 12".
        holder.tvTotalVideos.text = context.getString(R.string.total_videos) + "${folder.count}"

        // A recycled holder bound at a marked position keeps whatever click listener its previous
        // bind set.
        if (!selectedItems.get(position, false)) {


            holder.folderItemLayout.setOnClickListener(FolderClickListener(this,folder,holder))
        }
    }
}
