package app.media.model;

public final class Counter {

    public String label;
    public String tag = null;

    public long count = 0L;
    public long total = 0L;

    /**
     * Only count changes here; total is left untouched.
     */
    public final void increment() {
        count++;
    }

    @Override
    public boolean equals(Object other) {
        // A Counter equals only itself.
        return this == other;
    }
}
