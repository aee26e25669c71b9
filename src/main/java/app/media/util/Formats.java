/*
 * Turns raw numbers into display text: a millisecond duration string into clock form, and a byte
 * count into a size with a binary prefix. Callers use the shared INSTANCE, which holds no state.
 */
package app.media.util;

import java.util.Locale;

public final class Formats {
    public static final Formats INSTANCE = new Formats();

    /**
     * Adds a leading zero only for values under 10, so 7 becomes "07" while 125 stays "125".
     */
    public final String padTwoDigits(int value) {
        if (value < 10) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /**
     * @param durationMillis milliseconds
     * @return formatted duration
     */
    public final String formatDuration(String durationMillis) {
        if (durationMillis == null) {
            return "";
        }
        // Long division truncates before the floor, so "125500" gives 125 seconds; a non-numeric
        // string makes parseLong throw NumberFormatException.
        long durationSeconds = (long) Math.floor(Long.parseLong(durationMillis.trim()) / 1000L);
        if (durationSeconds > 59L) {
            long minutes = (long) Math.floor(durationSeconds / 60L);
            if (minutes > 59L) {
                // At an hour or more the result is hours, minutes and seconds, e.g. 3725 seconds
                // gives 62 minutes and "01:02:05".
                return padTwoDigits((int) (long) Math.floor(minutes / 60L)) + ":" +
                        padTwoDigits((int) (minutes % 60L)) + ":" +
                        padTwoDigits((int) (durationSeconds % 60L));
            }
            // For example, 125 seconds gives 2 minutes and "02:05".
            return padTwoDigits((int) minutes) + ":" +
                    padTwoDigits((int) (durationSeconds % 60L));
        }
        // Under a minute gets an "s" suffix instead, e.g. 45 seconds gives "45s".
        return padTwoDigits((int) durationSeconds) + "s";
    }

    /**
     * @param sizeBytes bytes
     * @return formatted bytes
     */
    public final String formatBytes(long sizeBytes) {
        if (sizeBytes < 1024) return sizeBytes + " B";
        // exp is the whole power of 1024 at or below the size, which picks the prefix letter; 1536
        // bytes gives exp 1 and "1.5 kB".
        int exp = (int) (Math.log(sizeBytes) / Math.log(1024.0));
        String pre = String.valueOf("kMGTPE".charAt(exp - 1));
        return String.format(Locale.US, "%.1f %sB", sizeBytes / Math.pow(1024.0, exp), pre);
    }
}
