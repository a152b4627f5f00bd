package book.reader.engine.text.io;

import java.io.IOException;

/**
 * Reads a book's text chunk by chunk from a position (the one reader idea; the EPUB code's
 * ChunkReader and the read-aloud provider's ParagraphReader are this type). Offsets are the source's own units (bytes of a file, characters of
 * parsed text).
 */
public interface TextReader {

    default void open() throws IOException {
    }

    /** Moves to offset; expectingBoundary: the offset starts a character/chunk. */
    void seek(long offset, boolean expectingBoundary) throws IOException;

    /** The next chunk of text, or null at the end. */
    StringBuffer readChunk() throws IOException;

    /** The next paragraph (through its line end), or null at the end. */
    default StringBuffer readParagraph() throws IOException {
        return readChunk();
    }

    long getRemaining() throws IOException;

    long getBytesRead() throws IOException;

    String getFileName();

    long getOffset();

    long getSize() throws IOException;

    long getAvailable() throws IOException;

    void close();

    default void release() {
        close();
    }

    String getEncoding() throws IOException;
}
