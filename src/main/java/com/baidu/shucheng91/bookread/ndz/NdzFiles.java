package com.baidu.shucheng91.bookread.ndz;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the selected chapter of an NDZ book to temp/&lt;chapter name&gt;.txt (the name's .zip
 * becomes .txt), where the text reader reads it. A packed chapter's first file is its text; an
 * entry that is no zip is taken as the text itself.
 */
public class NdzFiles {
    private static String selectedBook;

    /** Selects the book (chapter null) or unpacks one of its chapters; false on failure. */
    public static synchronized boolean select(String ndzPath, String chapter) {
        selectedBook = ndzPath;
        if (chapter == null) {
            return true;
        }
        File out = new File(StorageUtils.getAbsolutePath("temp/" + chapter.replace(".zip", ".txt")));
        try (ZipFile zip = new ZipFile(ndzPath)) {
            String base = new File(StorageUtils.getAbsolutePath("temp/")).getCanonicalPath() + File.separator;
            if (!out.getCanonicalPath().startsWith(base)) {
                return false;
            }
            ZipEntry entry = zip.getEntry(chapter);
            if (entry == null) {
                return false;
            }
            byte[] packed = readAll(zip.getInputStream(entry));
            byte[] text = unpackFirst(packed);
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                os.write(text != null ? text : packed);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static synchronized String getSelectedBook() {
        return selectedBook;
    }

    private static byte[] unpackFirst(byte[] packed) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(packed))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    return readAll(zin);
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
