/*
 * Opens VideoPlayerActivity for the tapped row after calling prepareLaunch on the host
 * MainActivity, passing the tapped index and the adapter's whole list.
 */
package app.video.menu

import android.content.Intent
import android.view.View
import com.normerex.hdvideoplayer.MainActivity
import com.normerex.hdvideoplayer.VideoPlayerActivity
import java.io.Serializable

class VideoClickListener(private val adapter: VideoAdapter,  private val index:Int) : View.OnClickListener {

    override fun onClick(v: View?) {

        val context = adapter.context
        // Throws ClassCastException if the adapter was built with any other context.
        val mainActivity = context as MainActivity
        mainActivity.prepareLaunch(mainActivity)

        val playerIntent = Intent(context, VideoPlayerActivity::class.java)
        playerIntent.putExtra("key","na")
        playerIntent.putExtra("index",index)
        // The cast throws unless the list object implements Serializable, as java.util.ArrayList
        // does.
        playerIntent.putExtra("list",adapter.videos as Serializable)

        context.startActivity(playerIntent)
    }

}
