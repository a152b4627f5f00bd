/*
 * Reads a text file in chunks by byte offset for the text engine. open runs once, lazily from most
 * methods: it opens the FileHandle, learns the size, detects the encoding and seeks to the start
 * offset. offset holds the file position of the next read, counting the byte-order mark, while the
 * public offsets and sizes subtract the mark so callers count from the first text byte. readChunk
 * trims each chunk to a character boundary, and readParagraph builds on it, moving offset back
 * over bytes read past the line end.
 */
package book.reader.engine.text.io;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import textlib.engine.core.base.io.FileHandle;

/**
 * A TextReader over a text file. The encoding comes from the byte-order mark, else UTF-8 when the
 * start of the file decodes as UTF-8, else GBK. Offsets are byte offsets in the file; each chunk
 * ends on a whole character.
 */
public class FileTextReader implements TextReader {
    /**
     * Bytes per chunk; a chunk can come out a few bytes shorter after trimming.
     */
    private static final int CHUNK_SIZE = 8192;

    private final String path;
    /**
     * Applied by the first open, counted from after the mark.
     */
    private final long startOffset;
    /**
     * Null before open and after close; open does nothing while it is set.
     */
    private FileHandle handle;
    private String encoding;
    /**
     * 3 for the UTF-8 mark, 2 for either UTF-16 mark, and 0 with no mark.
     */
    private int bomLength;
    /**
     * Absolute file position, counting the mark.
     */
    private long offset;
    private long size;

    public FileTextReader(String path, long offset) {
        this.path = path;
        this.startOffset = offset;
    }

    @Override
    public void open() throws IOException {
        if (handle != null) {
            return;
        }
        handle = FileHandle.open(path);
        size = handle.length();
        detectEncoding();
        seek(startOffset, true);
    }

    /** The open file, for parsers that read it themselves (opened on first use). */
    public FileHandle getFileHandle() {
        try {
            open();
        } catch (IOException e) {
            // Null when the file cannot be opened.
            return null;
        }
        return handle;
    }

    private void detectEncoding() throws IOException {
        // Only the first 4096 bytes, or all of a smaller file, are checked; an empty file decodes
        // as valid UTF-8.
        byte[] head = new byte[(int) Math.min(size, 4096)];
        handle.seek(0);
        handle.readFully(head);
        if (head.length >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) {
            encoding = "UTF-8";
            bomLength = 3;
        } else if (head.length >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE) {
            encoding = "UTF-16LE";
            bomLength = 2;
        } else if (head.length >= 2 && (head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF) {
            encoding = "UTF-16BE";
            bomLength = 2;
        } else {
            // truncated is true when the file is longer than the sample, so a character cut at the
            // sample's end does not count as bad UTF-8.
            encoding = isUtf8(head, head.length < size) ? "UTF-8" : "GBK";
            bomLength = 0;
        }
    }

    private static boolean isUtf8(byte[] bytes, boolean truncated) {
        int length = truncated ? utf8Boundary(bytes, bytes.length) : bytes.length;
        try {
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes, 0, length));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    /** The largest length <= end that does not cut a UTF-8 sequence. */
    private static int utf8Boundary(byte[] bytes, int end) {
        int i = end;
        // Steps back over at most three continuation bytes (10xxxxxx) that end the buffer.
        while (i > 0 && i > end - 4 && (bytes[i - 1] & 0xC0) == 0x80) {
            i--;
        }
        // A lead byte was found: its sequence is kept if complete, else cut before it. For
        // example, a buffer ending E4 B8 steps back to the E4, which needs 3 bytes but has 2, so
        // the length drops to the E4's index.
        if (i > 0 && (bytes[i - 1] & 0xC0) == 0xC0) {
            int lead = bytes[i - 1] & 0xff;
            int need = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : 2;
            return end - (i - 1) >= need ? end : i - 1;
        }
        // A buffer ending on an ASCII byte, or on continuation bytes with no lead byte in reach,
        // keeps its full length.
        return end;
    }

    /** The largest length <= end that does not cut a GBK double-byte character. */
    private static int gbkBoundary(byte[] bytes, int end) {
        int i = 0;
        while (i < end) {
            // A byte of 0x81 or above starts a two-byte character, which holds only if the buffer
            // begins on a character; for example, 41 B0 A1 C4 with end 4 gives 3, leaving C4 for
            // the next chunk.
            int step = (bytes[i] & 0xff) >= 0x81 ? 2 : 1;
            if (i + step > end) {
                return i;
            }
            i += step;
        }
        return end;
    }

    @Override
    public void seek(long offset, boolean expectingBoundary) throws IOException {
        open();
        // Clamps to the text and adds the mark; with a 2-byte mark and size 102, seek(500) gives
        // 102 and seek(-5) gives 2.
        this.offset = bomLength + Math.max(0, Math.min(offset, size - bomLength));
        // A UTF-16 character unit is 2 bytes, so an odd text offset moves back to the even one
        // before it, for example 7 to 6.
        if (encoding.startsWith("UTF-16") && ((this.offset - bomLength) & 1) != 0) {
            this.offset--;
        }
    }

    @Override
    public StringBuffer readChunk() throws IOException {
        open();
        if (offset >= size) {
            return null;
        }
        byte[] buffer = new byte[(int) Math.min(CHUNK_SIZE, size - offset)];
        handle.seek(offset);
        handle.readFully(buffer);
        int length = buffer.length;
        // The final chunk is decoded whole, since nothing follows it.
        boolean last = offset + length >= size;
        if (!last) {
            if ("UTF-8".equals(encoding)) {
                length = utf8Boundary(buffer, length);
            } else if ("GBK".equals(encoding)) {
                length = gbkBoundary(buffer, length);
            } else {
                // The remaining encodings are UTF-16, so the length rounds down to even, for
                // example 8191 to 8190.
                length &= ~1;
            }
        }
        // Only the kept bytes advance offset, so trimmed bytes start the next chunk.
        offset += length;
        return new StringBuffer(new String(buffer, 0, length, Charset.forName(encoding)));
    }

    /** Reads up to and including the next line end ('\n' or the paragraph separator U+2029). */
    @Override
    public StringBuffer readParagraph() throws IOException {
        StringBuffer paragraph = null;
        StringBuffer chunk;
        while ((chunk = readChunk()) != null) {
            // Only the newly added chunk is scanned, starting where the earlier text ended.
            int start = paragraph == null ? 0 : paragraph.length();
            paragraph = paragraph == null ? chunk : paragraph.append(chunk);
            for (int i = start; i < paragraph.length(); i++) {
                char c = paragraph.charAt(i);
                if (c == '\n' || c == '\u2029') {
                    String rest = paragraph.substring(i + 1);
                    // Re-encoding the characters after the line end gives the bytes read too far;
                    // offset moves back by that count so the next read starts right after the line
                    // end.
                    offset -= rest.getBytes(Charset.forName(encoding)).length;
                    paragraph.setLength(i + 1);
                    return paragraph;
                }
            }
        }
        // Without a line end the rest of the file is returned; at the end of the file the result
        // is null.
        return paragraph;
    }

    @Override
    public long getRemaining() throws IOException {
        return size - offset;
    }

    @Override
    public long getBytesRead() throws IOException {
        // Counted from after the mark, the same as getOffset.
        return offset - bomLength;
    }

    @Override
    public String getFileName() {
        return new File(path).getName();
    }

    @Override
    public long getOffset() {
        return offset - bomLength;
    }

    @Override
    public long getSize() throws IOException {
        open();
        // Opens first so the size is known; the result is the text length in bytes, without the
        // mark.
        return size - bomLength;
    }

    @Override
    public long getAvailable() throws IOException {
        return getRemaining();
    }

    @Override
    public void close() {
        if (handle != null) {
            // A later call to open reopens the file and seeks back to the constructor's offset,
            // not to the last read position.
            handle.close();
            handle = null;
        }
    }

    @Override
    public String getEncoding() throws IOException {
        open();
        return encoding;
    }
}
