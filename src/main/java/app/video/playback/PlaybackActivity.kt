/*
 * Routes a play request to VideoPlayerActivity and records the chosen video as the most recent
 * one. onCreate picks either a single video stored under "recent_video" or one item from a passed
 * list. It saves that video as JSON under "recent" in the default shared preferences, then starts
 * the player with a list and index and finishes itself.
 */
package app.video.playback

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.WindowManager
import app.media.model.VideoItem
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonNull
import com.normerex.hdvideoplayer.VideoPlayerActivity
import java.io.IOException
import java.io.Serializable
import java.io.StringWriter

class PlaybackActivity : Activity() {
    var video : VideoItem? = null
    var editor: SharedPreferences.Editor? = null
    var prefs: SharedPreferences? = null
    var index = 0
    var videos: List<VideoItem> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val bundle = intent.extras!!
        // A missing "key" extra becomes the string "null", which goes to the list branch like any
        // key without "recent_video".
        if (bundle.get("key").toString().indexOf("recent_video", 0) >= 0) {
            video = bundle["recent_video"] as VideoItem?
        } else {
            videos = bundle.getSerializable("list") as List<VideoItem>
            index = bundle.getInt("index")
            video = videos[index]
        }
        Log.d("urivid", video!!.path)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        editor = prefs!!.edit()
        val gson = Gson()
        val stringWriter = StringWriter()
        try {
            if (video == null) gson.toJson(JsonNull.INSTANCE, stringWriter) else gson.toJson(video,
                VideoItem::class.java, stringWriter)
        } catch (e: IOException) {
            throw JsonIOException(e)
        }
        val json = stringWriter.toString()
        editor!!.putString("recent", json)
        // commit writes the preference before it returns, so "recent" is stored before the player
        // starts.
        editor!!.commit()
        // The recent video plays alone; otherwise the player gets the list and index it was given.
        if (videos.isEmpty()) videos = arrayListOf(video!!)
        val player = Intent(this, VideoPlayerActivity::class.java)
        player.putExtra("list", videos as Serializable)
        // In the recent case index is still 0, so it points at the one video in the new list.
        player.putExtra("index", index)
        startActivity(player)
        // finish takes this screen off the back stack, so leaving the player returns to whatever
        // launched this one.
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
