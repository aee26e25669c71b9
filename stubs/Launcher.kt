// The start on the Robolectric host: the device (Device.kt) scans the videos listed in
// stubs/videos.txt (or the file named by -Dvideos=...), then MainActivity starts; the folder rows
// it shows are printed and the screen is saved as target/start.png. Run: mvn -B test -Dtest=Launcher
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appstd.allformat.hdvideoplayer.R
import com.normerex.hdvideoplayer.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun start() {
        Device.scan(File(System.getProperty("videos", "stubs/videos.txt")).readLines())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = activity.findViewById<RecyclerView>(R.id.rv_folders)
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            println(row.findViewById<TextView>(R.id.tv_folder_name).text.toString() + " | " +
                row.findViewById<TextView>(R.id.tv_total_videos).text)
        }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        // The rows start to slide in at the first draw; the host draws no frames of its own, so
        // the slide is ended before the screen is drawn again.
        screen.draw(Canvas(bitmap))
        for (i in 0 until rows.childCount) rows.getChildAt(i).clearAnimation()
        screen.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved as target/start.png")
    }
}
