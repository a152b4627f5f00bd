/*
 * Builds NDB book files for parser tests. Callers may set the type byte and then add text chapters
 * with chapters, which appends three records, of kinds 1, 2 and 3, to the parallel kinds and
 * records lists. write then lays out a 16-byte header, a 12-byte directory entry per record and
 * the record bodies in the same order. Every four-byte number goes through intLE, so all are
 * little-endian.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Writes NDB books in the layout NdbParser reads (see its comment). */
public class NdbFiles {
    /**
     * kinds and records stay in step by index; each kinds entry is a one-element array holding
     * that record's kind.
     */
    private final List<int[]> kinds = new ArrayList<>();
    private final List<byte[]> records = new ArrayList<>();
    private int type = 1;

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits, so each shift emits one byte, low
     * byte first; 300 gives 44, 1, 0, 0.
     */
    private static void intLE(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    public NdbFiles type(int type) {
        this.type = type;
        return this;
    }

    /** A text book whose chapters are the given (name, text) pairs; pages are the chapters. */
    public NdbFiles chapters(String... nameAndText) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        ByteArrayOutputStream pages = new ByteArrayOutputStream();
        // Both tables start with the chapter count, half the argument count: four strings give 2.
        intLE(index, nameAndText.length / 2);
        intLE(pages, nameAndText.length / 2);
        for (int i = 0; i < nameAndText.length; i += 2) {
            // Each chapter's offset is the text record's size so far. Text is UTF-16LE, two bytes
            // per character, so a first chapter "Hi" puts the second chapter at offset 4.
            int offset = text.size();
            byte[] name = nameAndText[i].getBytes(StandardCharsets.UTF_16LE);
            intLE(index, offset);
            // An index entry is the offset, then the name's byte length as two little-endian
            // bytes, then the name bytes.
            index.write(name.length);
            index.write(name.length >> 8);
            index.write(name, 0, name.length);
            // Each page starts where its chapter starts, giving exactly one page per chapter.
            intLE(pages, offset);
            byte[] body = nameAndText[i + 1].getBytes(StandardCharsets.UTF_16LE);
            text.write(body, 0, body.length);
        }
        record(1, text.toByteArray());
        record(2, index.toByteArray());
        record(3, pages.toByteArray());
        return this;
    }

    private void record(int kind, byte[] data) {
        kinds.add(new int[]{kind});
        records.add(data);
    }

    public File write(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header is the three letters NDB, bytes 1, 1 and 0, the type, a 0 byte, a zero int
        // and the record count: 3 + 3 + 1 + 1 + 4 + 4 = 16 bytes.
        out.write('N');
        out.write('D');
        out.write('B');
        out.write(1);
        out.write(1);
        out.write(0);
        out.write(type);
        out.write(0);
        intLE(out, 0);
        intLE(out, records.size());
        // Bodies start after the header and the directory, so with 3 records the first body is at
        // 16 + 36 = 52, and each later one follows the previous body's length.
        int offset = 16 + 12 * records.size();
        for (int i = 0; i < records.size(); i++) {
            intLE(out, kinds.get(i)[0]);
            intLE(out, offset);
            intLE(out, records.get(i).length);
            offset += records.get(i).length;
        }
        // Bodies are written in directory order, which keeps each entry's offset pointing at its
        // own record.
        for (byte[] record : records) {
            out.write(record, 0, record.length);
        }
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }
}
