/*
 * Keeps one shared list of shelf listeners and calls each of them in turn when notifyChanged runs;
 * listeners join through register and leave through unregister.
 */
package common.reader.service.book;

import app.reader.base.ad.BookshelfAdHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the registered listeners that the shelf changed. */
public class BookshelfEvents {
    private static final BookshelfEvents INSTANCE = new BookshelfEvents();
    /**
     * Copy-on-write lets notifyChanged loop over a snapshot, so a listener may unregister inside
     * its callback without a ConcurrentModificationException.
     */
    private final List<BookshelfAdHelper.BookshelfListener> listeners = new CopyOnWriteArrayList<>();

    public static BookshelfEvents getInstance() {
        return INSTANCE;
    }

    public void register(BookshelfAdHelper.BookshelfListener listener) {
        // A null listener or one already in the list is ignored, so a listener registered twice
        // still hears each change once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(BookshelfAdHelper.BookshelfListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        for (BookshelfAdHelper.BookshelfListener listener : listeners) {
            listener.onBookshelfChanged();
        }
    }
}
