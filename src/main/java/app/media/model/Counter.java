/*
 * Holds a labelled running count; increment raises count only and leaves total unchanged.
 */
package app.media.model;

public final class Counter {

    public String label;
    public String tag = null;

    public long count = 0L;
    public long total = 0L;

    public final void increment() {
        count++;
    }
}
