/*
 * Serializable record of one video's metadata, filled field by field through setters (VideoLoader
 * does this for each row) and read through its public fields or getters.
 */
package app.media.model;

import java.io.Serializable;

public final class VideoItem implements Serializable {
    public String path;
    public String dateAdded;
    public String duration;
    public String displayName;
    public String resolution;
    public long size;
    public String title;

    /**
     * Only rejects null, throwing a NullPointerException with the message "time"; any non-null
     * string passes and is not stored.
     */
    public final void checkTime(String time) {
        if (time == null) {
            throw new NullPointerException("time");
        }
    }

    public final String getDuration() {
        return duration;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getResolution() {
        return resolution;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public final void setDuration(String duration) {
        this.duration = duration;
    }

    public final void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
