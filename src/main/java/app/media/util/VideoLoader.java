/*
 * Reads every video row from external MediaStore, newest first, into VideoItem objects, turning
 * the added date and the duration into display strings. loadVideos replaces the cached videos list
 * after each query that returns a cursor. fetchVideosByFolder reruns that query and keeps the
 * videos whose parent directory matches. deleteVideo removes a file and asks the media scanner to
 * rescan its path.
 */
package app.media.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.media.model.VideoItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VideoLoader {

    /**
     * Holds the application context taken in the constructor; the content resolver and the scan
     * broadcast both come from it.
     */
    public Context context;
    public String[] projection = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.MIME_TYPE
    };

    /**
     * Result of the last completed loadVideos; it starts empty and is what loadVideos returns when
     * the query gives no cursor.
     */
    public List<VideoItem> videos = new ArrayList<>();

    public VideoLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public List<VideoItem> loadVideos() {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                "date_added DESC"
        );
        // A null cursor skips loading and returns the previous list, which is empty before any
        // load.
        if (cursor != null) {
            List<VideoItem> videoItems = new ArrayList<>();
            while (cursor.moveToNext()) {
                VideoItem videoItem = new VideoItem();
                videoItem.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                videoItem.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));

                // DATE_ADDED is stored in seconds, so multiplying by 1000 gives the milliseconds
                // Calendar needs; a null value makes parseLong throw.
                long dateAdded = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED))) * 1000L;
                // Three y letters still print the full year, and the time is shown in the device's
                // default time zone.
                SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("dd/MM/yyy HH:mm:ss", Locale.US);
                Calendar localCalendar = Calendar.getInstance();
                localCalendar.setTimeInMillis(dateAdded);
                videoItem.setDateAdded(localSimpleDateFormat.format(localCalendar.getTime()));

                // A null duration becomes "" through formatDuration; a non-numeric one throws.
                videoItem.setDuration(Formats.INSTANCE.formatDuration(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))));
                videoItem.setResolution(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION)));
                // A null size reads as 0.
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                videoItem.setSize(size);
                videoItem.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                // A row whose MIME type is null is listed without the check.
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                if (mimeType != null) {
                    videoItem.checkTime(mimeType);
                }

                //Add the video to the list
                videoItems.add(videoItem);

            }
            // The list is swapped in only after every row is read, so an exception in the loop
            // leaves the old list in place.
            videos = videoItems;
            cursor.close();
        }
        return videos;
    }

    public void deleteVideo(Uri videoUri) {
        // Treats the Uri's path as a file path, so it expects a file-style Uri; the scan broadcast
        // is sent whatever delete returns.
        File file = new File(videoUri.getPath());
        file.delete();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * The videos whose file lies directly in folderPath, the folder MainActivity groups them by.
     */
    public ArrayList<VideoItem> fetchVideosByFolder(String folderPath) {
        ArrayList<VideoItem> folderVideos = new ArrayList<>();
        // Requeries the store on each call, which also replaces the videos field.
        for (VideoItem video : loadVideos()) {
            // Compares getParent exactly, so files in subfolders or a folderPath with a trailing
            // slash give no match.
            if (folderPath.equals(new File(video.path).getParent())) {
                folderVideos.add(video);
            }
        }
        return folderVideos;
    }

}
