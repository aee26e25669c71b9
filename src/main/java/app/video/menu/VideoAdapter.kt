/*
 * Binds each Video to a video_item row showing its title, duration and resolution, with the
 * thumbnail loaded by Glide from the file path. onBindViewHolder packs the path, its file Uri and
 * the thumbnail ImageView into a VideoRow and hands that row to VideoMenuListener for long clicks.
 * It gives VideoClickListener the position and starts a ThumbnailLoadTask the first time a holder
 * is bound. VideoClickListener reads videos through the adapter.
 */
package app.video.menu

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.model.VideoItem as Video
import app.media.util.VideoLoader
import com.appstd.allformat.hdvideoplayer.R
import com.bumptech.glide.Glide
import java.io.File

class VideoAdapter(val context: Context, val videos: MutableList<Video>): RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    val util = VideoLoader(context)
    class VideoViewHolder(paramView: View) : RecyclerView.ViewHolder(paramView) {

        val videoItemLayout: RelativeLayout = paramView.findViewById(R.id.video_item_layout)
        val tvTitle: TextView = paramView.findViewById(R.id.tv_title)
        val tvDuration: TextView = paramView.findViewById(R.id.tv_duration)
        val tvResolution: TextView = paramView.findViewById(R.id.tv_resolution)
        val ivThumb: ImageView = paramView.findViewById(R.id.iv_video_thumb)
        // Set on the first bind and not cleared on recycling, so each holder starts at most one
        // task, whatever positions it is later bound to.
        var task: ThumbnailLoadTask? = null

    }

    override fun onViewRecycled(holder: VideoViewHolder) {
        super.onViewRecycled(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.video_item, parent, false)
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return videos.size
    }


    inner class VideoRow {
        var path: String? = null
        var uri: Uri? = null

        var thumbView: ImageView? = null
    }

    /**
     * doInBackground runs on a worker thread, and onPostExecute receives its result on the main
     * thread.
     */
    inner class ThumbnailLoadTask : AsyncTask<VideoAdapter.VideoRow, Void, VideoAdapter.VideoRow>() {

        override fun onPreExecute() {

        }
        override fun doInBackground(vararg rows: VideoAdapter.VideoRow): VideoAdapter.VideoRow? {
            // Returns its single argument unchanged. execute(row) always passes exactly one, so
            // index 0 exists.
            return rows[0]
        }

        override fun onPostExecute(row: VideoAdapter.VideoRow) {
            // A null path makes the File constructor throw; the exception is caught and printed.
            try {
                Uri.fromFile(File(row.path))
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }



    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {

        val video = videos.get(position)
        holder.tvTitle.text = video.title
        holder.tvDuration.text = video.duration
        holder.tvResolution.text = video.resolution
        val row = VideoRow()
        row.uri = Uri.fromFile(File(video.path))
        row.thumbView  = holder.ivThumb
        row.path = video.path

        // into() cancels any earlier Glide request for the same ImageView, so a late result for a
        // recycled row's old position does not overwrite it.
        Glide.with(context)
            .load(row.path)
            .into(row.thumbView!!)

        // The position is captured at bind time, and VideoClickListener uses it as the index into
        // videos.
        holder.videoItemLayout.setOnClickListener(VideoClickListener(this,position))


            holder.videoItemLayout.setOnLongClickListener(VideoMenuListener(this,video,row,position))


        if (holder.task == null) {
            val task = ThumbnailLoadTask()
            holder.task = task
            task.execute(row)
        }

    }


}
