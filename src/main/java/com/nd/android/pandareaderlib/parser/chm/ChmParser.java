package com.nd.android.pandareaderlib.parser.chm;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import org.apache.tika.exception.TikaException;
import org.apache.tika.parser.microsoft.chm.ChmExtractor;
import org.apache.tika.parser.microsoft.chm.DirectoryListingEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads a CHM (ITSF) book: the header, the ITSP directory and its PMGL listing chunks, and the
 * files stored in content section 0. Files of the compressed section (1, LZX) are unpacked by
 * Tika's CHM extractor. One book is open at a time; a file is unpacked to temp/chm/&lt;book&gt;/ for
 * the text reader.
 */
public class ChmParser {
    private static ChmParser current;

    private final String path;
    /** Lower-cased name -> {section, offset, length}, in directory order. */
    private final Map<String, long[]> entries = new LinkedHashMap<>();
    private final List<String> names = new ArrayList<>();
    private long contentOffset;
    /** Tika's reader of the book, made on the first compressed file asked for. */
    private ChmExtractor extractor;

    private ChmParser(String path) {
        this.path = path;
    }

    /** The parser of the book at path (the open one when it is that book), or null when it is no CHM book. */
    public static synchronized ChmParser open(String path) {
        if (current != null && current.path.equals(path)) {
            return current;
        }
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        ChmParser parser = new ChmParser(path);
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            if (!parser.readDirectory(file)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        current = parser;
        return parser;
    }

    /** Lets go of the open book. */
    public static synchronized void close() {
        current = null;
    }

    private static int readIntLE(RandomAccessFile file) throws IOException {
        return Integer.reverseBytes(file.readInt());
    }

    private static long readLongLE(RandomAccessFile file) throws IOException {
        return Long.reverseBytes(file.readLong());
    }

    private boolean readDirectory(RandomAccessFile file) throws IOException {
        byte[] magic = new byte[4];
        file.readFully(magic);
        if (!"ITSF".equals(new String(magic, StandardCharsets.US_ASCII))) {
            return false;
        }
        int version = readIntLE(file);
        file.seek(0x48);
        long dirOffset = readLongLE(file);
        long dirLength = readLongLE(file);
        contentOffset = version >= 3 ? readLongLE(file) : dirOffset + dirLength;

        file.seek(dirOffset);
        file.readFully(magic);
        if (!"ITSP".equals(new String(magic, StandardCharsets.US_ASCII))) {
            return false;
        }
        file.seek(dirOffset + 8);
        int headerLength = readIntLE(file);
        file.seek(dirOffset + 16);
        int chunkSize = readIntLE(file);
        file.seek(dirOffset + 44);
        int chunkCount = readIntLE(file);
        if (chunkSize <= 20 || chunkCount < 0) {
            return false;
        }
        byte[] chunk = new byte[chunkSize];
        for (int i = 0; i < chunkCount; i++) {
            file.seek(dirOffset + headerLength + (long) i * chunkSize);
            file.readFully(chunk);
            if (chunk[0] == 'P' && chunk[1] == 'M' && chunk[2] == 'G' && chunk[3] == 'L') {
                readListing(chunk);
            }
        }
        return true;
    }

    private void readListing(byte[] chunk) {
        int freeSpace = (chunk[4] & 0xFF) | (chunk[5] & 0xFF) << 8 | (chunk[6] & 0xFF) << 16 | (chunk[7] & 0xFF) << 24;
        int end = chunk.length - freeSpace;
        int[] pos = {20};
        while (pos[0] < end) {
            int nameLength = (int) readEncInt(chunk, pos);
            if (nameLength <= 0 || pos[0] + nameLength > end) {
                return;
            }
            String name = new String(chunk, pos[0], nameLength, StandardCharsets.UTF_8);
            pos[0] += nameLength;
            long[] entry = {readEncInt(chunk, pos), readEncInt(chunk, pos), readEncInt(chunk, pos)};
            names.add(name);
            entries.put(name.toLowerCase(Locale.ROOT), entry);
        }
    }

    /** A CHM number: big-endian 7-bit groups, the high bit set on all groups but the last. */
    private static long readEncInt(byte[] data, int[] pos) {
        long value = 0;
        while (pos[0] < data.length) {
            int b = data[pos[0]++] & 0xFF;
            value = (value << 7) | (b & 0x7F);
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return value;
    }

    /** The names of the files the book holds, as the directory lists them. */
    public List<String> getNames() {
        return names;
    }

    /** The content of a stored file (a name as in getNames, with or without the leading slash). */
    public byte[] read(String name) throws IOException {
        String key = normalize(name);
        long[] entry = entries.get(key);
        if (entry == null) {
            throw new IOException("no " + name + " in " + path);
        }
        if (entry[0] != 0) {
            return readCompressed(key);
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] data = new byte[(int) entry[2]];
            file.seek(contentOffset + entry[1]);
            file.readFully(data);
            return data;
        }
    }

    /** A file of the compressed section (1, LZX): Tika's extractor unpacks it. */
    private synchronized byte[] readCompressed(String key) throws IOException {
        try {
            if (extractor == null) {
                try (InputStream in = new FileInputStream(path)) {
                    extractor = new ChmExtractor(in);
                }
            }
            for (DirectoryListingEntry entry : extractor.getChmDirList().getDirectoryListingEntryList()) {
                if (normalize(entry.getName()).equals(key)) {
                    return extractor.extractChmEntry(entry);
                }
            }
        } catch (TikaException | RuntimeException e) {
            throw new IOException("compressed entry " + key + " in " + path, e);
        }
        throw new IOException("no " + key + " in " + path);
    }

    private static String normalize(String name) {
        int anchor = name.indexOf('#');
        String plain = anchor >= 0 ? name.substring(0, anchor) : name;
        return (plain.startsWith("/") ? plain : "/" + plain).toLowerCase(Locale.ROOT);
    }

    /** Unpacks the stored file to the temp folder and gives the path of the copy. */
    public String resolvePath(String name) throws IOException {
        byte[] data = read(name);
        File out = new File(StorageUtils.getAbsolutePath("temp/chm/" + new File(path).getName() + normalize(name)));
        File base = new File(StorageUtils.getAbsolutePath("temp/chm/" + new File(path).getName()));
        if (!out.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
            throw new IOException("entry " + name + " lies outside the temp folder of " + path);
        }
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            os.write(data);
        }
        return out.getAbsolutePath();
    }
}
