/*
 * Parses a UMD stream record by record: read checks the opening mark, then loops over '#' records
 * and '$' blocks until the stream ends or record 0x0C appears, filling the header as records
 * arrive. lastId carries the id of the record just before a block, which decides whether that
 * block holds offsets, titles or text. parse wraps read for a file and turns any read or unpacking
 * failure into -1.
 */
package base.reader.engine.core.format.umd;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads the UMD e-book format: a 4-byte mark, then '#' records (id, flag, length, data) and '$'
 * blocks (check, length, data). Record 1 gives the type, 2 the title, 3 the author, 11 the content
 * length; the block after record 0x83 holds the chapter offsets, after 0x84 the chapter titles;
 * other blocks of a text book are zlib-packed pieces of the UTF-16LE text. Numbers are
 * little-endian.
 */
public class UmdParser {
    /**
     * Compared with the first four bytes of the stream, read little-endian.
     */
    public static final int MAGIC = 0xDE9A9B89;

    /** Fills header from the file; returns its type (1 text, 2 comic), or -1 for no UMD file. */
    public static int parse(String path, UmdHeader header) {
        try (InputStream in = new FileInputStream(path)) {
            read(in, header, null);
            // A file without a type record returns 0, not -1.
            return header.type;
        } catch (IOException | DataFormatException e) {
            return -1;
        }
    }

    /** Reads the file; with content given, the text blocks are unpacked into it. */
    static void read(InputStream stream, UmdHeader header, ByteArrayOutputStream content)
            throws IOException, DataFormatException {
        DataInputStream in = new DataInputStream(stream);
        if (readInt(in) != MAGIC) {
            throw new IOException("not a UMD file");
        }
        int lastId = 0;
        while (true) {
            // The stream ending between records is a normal finish; ending inside a record makes
            // readFully throw EOFException, which parse turns into -1.
            int mark = in.read();
            if (mark < 0) {
                return;
            }
            if (mark == '#') {
                int id = readShort(in);
                in.readUnsignedByte();
                // The length byte counts the record's own 5 header bytes (mark, two-byte id, flag,
                // length), so length 9 leaves 4 data bytes; values below 5 give no data.
                int length = in.readUnsignedByte();
                byte[] data = new byte[Math.max(0, length - 5)];
                in.readFully(data);
                lastId = id;
                switch (id) {
                    case 0x01:
                        header.type = data.length > 0 ? data[0] : 0;
                        break;
                    case 0x02:
                        header.title = new String(data, StandardCharsets.UTF_16LE);
                        break;
                    case 0x03:
                        header.author = new String(data, StandardCharsets.UTF_16LE);
                        break;
                    case 0x0B:
                        // Data shorter than 4 bytes leaves the length at 0.
                        header.contentLength = data.length >= 4 ? readInt(data, 0) : 0;
                        break;
                    case 0x0C:
                        // Record 0x0C ends parsing; nothing after it is read.
                        return;
                    default:
                        break;
                }
            } else if (mark == '$') {
                // The check value is read and discarded.
                readInt(in);
                int length = readInt(in);
                // The block length counts its 9 header bytes (mark, check, length), so length 100
                // gives 91 data bytes.
                byte[] data = new byte[Math.max(0, length - 9)];
                in.readFully(data);
                if (lastId == 0x83) {
                    // Each offset takes 4 bytes, and leftover bytes are dropped; for example, 10
                    // bytes give 2 offsets.
                    int[] offsets = new int[data.length / 4];
                    for (int i = 0; i < offsets.length; i++) {
                        offsets[i] = readInt(data, i * 4);
                    }
                    header.chapterOffsets = offsets;
                } else if (lastId == 0x84) {
                    header.chapterTitles = readTitles(data);
                } else if (content != null && header.type == 1) {
                    content.write(inflate(data));
                }
                // Reset so that a following block is not read as offsets or titles without its own
                // record before it.
                lastId = 0;
            } else {
                // Any other mark byte stops parsing with an error.
                throw new IOException("bad UMD record " + mark);
            }
        }
    }

    private static String[] readTitles(byte[] data) {
        java.util.ArrayList<String> titles = new java.util.ArrayList<>();
        int i = 0;
        while (i < data.length) {
            // Each title is a length byte followed by that many UTF-16LE bytes, cut at the end of
            // the data if it runs past; for example, 04 41 00 42 00 gives "AB".
            int length = data[i] & 0xff;
            int end = Math.min(data.length, i + 1 + length);
            titles.add(new String(data, i + 1, end - i - 1, StandardCharsets.UTF_16LE));
            i = end;
        }
        return titles.toArray(new String[0]);
    }

    private static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            // Stops once the inflater needs more input or a dictionary and produced nothing, so a
            // cut-off piece yields what was unpacked instead of looping forever.
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                break;
            }
            out.write(buffer, 0, n);
        }
        // end frees the inflater's native memory.
        inflater.end();
        return out.toByteArray();
    }

    private static int readShort(DataInputStream in) throws IOException {
        int b0 = in.readUnsignedByte();
        int b1 = in.readUnsignedByte();
        // Little-endian: the first byte is the low one, so 83 00 gives 0x83.
        return b0 | (b1 << 8);
    }

    private static int readInt(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        try {
            in.readFully(b);
        } catch (EOFException e) {
            // Rethrown with a UMD message; parse maps it to -1 either way.
            throw new IOException("short UMD file", e);
        }
        return readInt(b, 0);
    }

    private static int readInt(byte[] b, int offset) {
        // Little-endian, so bytes 01 02 00 00 give 0x0201, which is 513.
        return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8) | ((b[offset + 2] & 0xff) << 16) | ((b[offset + 3] & 0xff) << 24);
    }
}
