package app.reader.base.ad;

/** The reader's ads that depend on the book being on the shelf. */
public class BookshelfAdHelper {

    /** Told that the shelf changed (a book was added or removed). */
    public interface BookshelfListener {
        void onBookshelfChanged();
    }
}
