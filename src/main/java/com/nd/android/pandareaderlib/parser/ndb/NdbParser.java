package com.nd.android.pandareaderlib.parser.ndb;

import android.content.Context;

import com.nd.android.pandareaderlib.parser.ndb.chapter.ChapterIndex;
import com.nd.android.pandareaderlib.parser.ndb.chapter.ChapterItem;
import com.nd.android.pandareaderlib.parser.ndb.chapter.ChapterList;
import com.nd.android.pandareaderlib.parser.ndb.index.NdbPageIndex;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import textlib.engine.core.base.io.FileHandle;

/**
 * Reads an NDB book, the app's own format. Numbers are little-endian:
 * <pre>
 *  0   4  magic 'N' 'D' 'B' 0x01
 *  4   2  version
 *  6   2  type: 1 text, 2 comic, 3 magazine
 *  8   4  flags
 * 12   4  record count n
 * 16 12n  record table: kind, offset, length (ints)
 * </pre>
 * Records: 1 text (UTF-16LE); 2 chapter index (count, then per chapter an int offset, a short name
 * length in bytes and the name in UTF-16LE); 3 page index (count, then int offsets). Chapter and
 * page offsets are byte offsets into the text. A text book's text is unpacked to temp/&lt;file name&gt;.txt (a byte-order
 * mark, then the text), where the text reader reads it. One book is open at a time.
 */
public class NdbParser {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_COMIC = 2;
    public static final int TYPE_MAGAZINE = 3;

    private static final int RECORD_TEXT = 1;
    private static final int RECORD_CHAPTERS = 2;
    private static final int RECORD_PAGES = 3;

    private static NdbParser current;

    private final String path;
    private int type;
    private int[][] records;

    private NdbParser(String path) {
        this.path = path;
    }

    /** The parser of the book at path (the open one when it is that book), or null when it is no NDB book. */
    public static synchronized NdbParser open(String path) {
        if (current != null && current.path.equals(path)) {
            return current;
        }
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        NdbParser parser = new NdbParser(path);
        FileHandle fin = null;
        try {
            fin = FileHandle.open(path);
            if (!parser.readHeader(fin)) {
                return null;
            }
            if (parser.type == TYPE_TEXT) {
                parser.unpackText(fin);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (fin != null) {
                fin.close();
            }
        }
        release();
        current = parser;
        return parser;
    }

    /** Lets go of the open book. */
    public static synchronized void release() {
        current = null;
    }

    /** The book's type (1 text, 2 comic, 3 magazine) from its header; 0 for a file that is no NDB book. */
    public static int detectType(FileHandle fin) {
        try {
            fin.seek(0);
            byte[] magic = new byte[4];
            fin.readFully(magic);
            if (magic[0] != 'N' || magic[1] != 'D' || magic[2] != 'B' || magic[3] != 1) {
                return 0;
            }
            fin.readShortLE();
            return fin.readShortLE();
        } catch (IOException e) {
            return 0;
        }
    }

    public static String getTextPath(String path) {
        return StorageUtils.getAbsolutePath("temp/" + new File(path).getName() + ".txt");
    }

    private boolean readHeader(FileHandle fin) throws IOException {
        type = detectType(fin);
        if (type == 0) {
            return false;
        }
        fin.readIntLE();
        int count = fin.readIntLE();
        long length = fin.length();
        if (count < 0 || 16L + 12L * count > length) {
            return false;
        }
        records = new int[count][];
        for (int i = 0; i < count; i++) {
            int[] record = {fin.readIntLE(), fin.readIntLE(), fin.readIntLE()};
            if (record[1] < 0 || record[2] < 0 || (long) record[1] + record[2] > length) {
                return false;
            }
            records[i] = record;
        }
        return true;
    }

    private byte[] readRecord(int kind) {
        for (int[] record : records) {
            if (record[0] == kind) {
                FileHandle fin = null;
                try {
                    fin = FileHandle.open(path);
                    fin.seek(record[1]);
                    byte[] data = new byte[record[2]];
                    fin.readFully(data);
                    return data;
                } catch (IOException e) {
                    return null;
                } finally {
                    if (fin != null) {
                        fin.close();
                    }
                }
            }
        }
        return null;
    }

    private void unpackText(FileHandle fin) throws IOException {
        byte[] text = readRecord(RECORD_TEXT);
        if (text == null) {
            return;
        }
        File out = new File(getTextPath(path));
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            os.write(0xFF);
            os.write(0xFE);
            os.write(text);
        }
    }

    /** A text book with its text; comics and magazines have their own screens. */
    public boolean isValid() {
        return type == TYPE_TEXT && readRecord(RECORD_TEXT) != null;
    }

    public int getType() {
        return type;
    }

    /**
     * The copy-protection check. A book's licence can be confirmed only by the publisher's licence
     * check, which this build does not have: no book passes (the check stays in force).
     */
    public boolean verify(Context context) {
        return false;
    }

    /** The chapters with their offsets; an empty index for a book without chapter record. */
    public ChapterIndex getChapterData() {
        ChapterList chapters = new ChapterList();
        byte[] data = readRecord(RECORD_CHAPTERS);
        if (data != null && data.length >= 4) {
            int count = readInt(data, 0);
            int pos = 4;
            for (int i = 0; i < count && pos + 6 <= data.length; i++) {
                int offset = readInt(data, pos);
                int length = (data[pos + 4] & 0xFF) | (data[pos + 5] & 0xFF) << 8;
                pos += 6;
                if (pos + length > data.length) {
                    break;
                }
                chapters.add(new ChapterItem(new String(data, pos, length, StandardCharsets.UTF_16LE), offset));
                pos += length;
            }
        }
        return new ChapterIndex(chapters);
    }

    /** The pages' start offsets, or null for a book without page record. */
    public NdbPageIndex getPageIndex() {
        byte[] data = readRecord(RECORD_PAGES);
        if (data == null || data.length < 4) {
            return null;
        }
        int count = Math.max(0, Math.min(readInt(data, 0), (data.length - 4) / 4));
        int[] offsets = new int[count];
        for (int i = 0; i < count; i++) {
            offsets[i] = readInt(data, 4 + i * 4);
        }
        return new NdbPageIndex(offsets);
    }

    private static int readInt(byte[] data, int pos) {
        return (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 3] & 0xFF) << 24;
    }
}
