/*
 * Shows a vertical, animated list of videos whose source is chosen from the fragment arguments.
 * onCreate fills videos either from VideoLoader for one folder path or from
 * MainActivity.getVideos(). onCreateView, which the lifecycle calls after onCreate, hands that
 * list to a VideoAdapter and sets up the RecyclerView the same way as the folder list.
 */
package app.video.browse

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.video.menu.VideoAdapter
import app.media.model.VideoItem as Video
import app.media.util.VideoLoader
import com.normerex.hdvideoplayer.MainActivity
import com.appstd.allformat.hdvideoplayer.R
import java.util.ArrayList

class VideoListFragment : Fragment() {

    private lateinit var videoAdapter: VideoAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Holds an empty list until onCreate replaces it.
     */
    private var videos: List<Video> = ArrayList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        // arguments!! throws when the fragment has no Bundle. The string template turns each value
        // into text, so a missing "key" reads as "null" and takes the else branch. With "key" =
        // "folder" and "folder_path" = "/movies", the videos of "/movies" are loaded.
        if ("${arguments!!.get("key")}" == "folder") {
            val folderPath = "${arguments.get("folder_path")}"
            videos = VideoLoader(context).fetchVideosByFolder(folderPath)
        } else videos = MainActivity.getVideos()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.video_fragment, container, false)
        recyclerView = view.findViewById(R.id.rv_videos)

        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val layoutAnimationController = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_right)

        linearLayoutManager.setOrientation(RecyclerView.VERTICAL)
        // On the JVM, List and MutableList are the same interface, so this cast does not check
        // mutability. The adapter receives this same list instance, not a copy.
        videoAdapter = VideoAdapter(context!!, videos as MutableList<Video>)

        recyclerView.layoutManager = linearLayoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = videoAdapter
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.layoutAnimation = layoutAnimationController
        videoAdapter.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
        return view
    }
}
