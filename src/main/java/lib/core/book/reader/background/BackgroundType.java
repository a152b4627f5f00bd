package lib.core.book.reader.background;

/** How a reading background is painted: a colour, a drawable, or the reader's own picture. */
public enum BackgroundType {
    color, drawable, custom_drawable
}
