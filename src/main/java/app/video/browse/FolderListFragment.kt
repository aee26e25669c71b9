/*
 * Shows the folders returned by MainActivity.getFolders() as a vertical RecyclerView list with a
 * layout animation. All of the work happens in onCreateView, which inflates fragment_folders and
 * wraps the list in a FolderAdapter. It then attaches a vertical LinearLayoutManager and the
 * layout_animation_from_right animation, and schedules that animation. The other lifecycle
 * overrides only call the superclass.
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
import app.video.menu.FolderAdapter
import com.normerex.hdvideoplayer.MainActivity
import com.appstd.allformat.hdvideoplayer.R

class FolderListFragment : Fragment() {

    private lateinit var folderAdapter: FolderAdapter
    private lateinit var recyclerView: RecyclerView

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.fragment_folders, container, false)
        recyclerView = layout.findViewById(R.id.rv_folders)
        // context!! throws if the fragment is not attached, but onCreateView runs only while it is
        // attached. The adapter keeps a reference to the list returned at this moment.
        folderAdapter = FolderAdapter(context!!, MainActivity.getFolders())
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val layoutAnimationController =
            AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_right)
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL)
        recyclerView.layoutManager = linearLayoutManager
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // measuring itself again.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = folderAdapter
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.layoutAnimation = layoutAnimationController
        folderAdapter.notifyDataSetChanged()
        // Arms the layout animation so it plays on the next layout pass of the rows.
        recyclerView.scheduleLayoutAnimation()
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
    }
}
