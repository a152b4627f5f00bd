package lib.reader.base.core.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the times the reader's page images were dropped (pages cleared for a new layout or to
 * free memory), so the reader can tell on resume whether its pages must be built again.
 */
public class BitmapTracker {
    private static final BitmapTracker INSTANCE = new BitmapTracker();
    private final AtomicLong operations = new AtomicLong();

    public static BitmapTracker getInstance() {
        return INSTANCE;
    }

    /** Page images were dropped. */
    public void onRecycled() {
        operations.incrementAndGet();
    }

    public long getOperationCount() {
        return operations.get();
    }

    public long current() {
        return getOperationCount();
    }
}
