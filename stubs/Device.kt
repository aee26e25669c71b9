// Stand-in for the phone under the app on the Robolectric host: its media scanner, its video
// decoder and the user's answer to the storage permission. Not part of the app.
package stubs

import android.Manifest
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File

object Device {

    /**
     * Scans one video a line, "folder,file name,duration ms,resolution", into the MediaStore and
     * writes its file; the decoder then knows its duration and frame size. Returns the files' paths.
     */
    fun scan(lines: List<String>): List<String> {
        val app = RuntimeEnvironment.getApplication()
        val decoded = HashMap<DataSource, Pair<ShadowMediaPlayer.MediaInfo, List<Int>>>()
        val paths = lines.filter { it.isNotBlank() }.map { line ->
            val (folder, name, duration, resolution) = line.split(",").map { it.trim() }
            val values = ContentValues()
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name)
            values.put(MediaStore.Video.Media.RELATIVE_PATH, "$folder/")
            values.put(MediaStore.Video.Media.TITLE, name.substringBeforeLast('.'))
            values.put(MediaStore.Video.Media.DURATION, duration.toLong())
            values.put(MediaStore.Video.Media.RESOLUTION, resolution)
            values.put(MediaStore.Video.Media.SIZE, line.length)
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            val uri = app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)!!
            val path = app.contentResolver.query(uri, arrayOf(MediaStore.Video.Media.DATA), null, null, null)!!
                .use { it.moveToFirst(); it.getString(0) }
            // The file holds only this text; duration and frame size come from the table below,
            // not its bytes.
            File(path).apply { parentFile!!.mkdirs() }.writeText(line)
            val size = resolution.split("x").map { it.toInt() }
            decoded[DataSource.toDataSource(app, Uri.parse(path))] = ShadowMediaPlayer.MediaInfo(duration.toInt(), 0) to size
            path
        }
        // The frame size comes with the source, so it is set on the player that opens it.
        var opening: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> opening = shadow }
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            decoded[source]?.let { (info, size) ->
                ReflectionHelpers.setField(opening, "videoWidth", size[0])
                ReflectionHelpers.setField(opening, "videoHeight", size[1])
                info
            }
        }
        // Always granted here; a phone's user may deny it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        return paths
    }
}
