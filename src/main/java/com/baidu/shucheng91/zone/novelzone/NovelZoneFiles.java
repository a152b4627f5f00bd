package com.baidu.shucheng91.zone.novelzone;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The files of an online book's downloaded chapters: each chapter comes as a zip
 * (/download/&lt;book&gt;/&lt;chapter&gt;.zip in the app folder) holding its text.
 */
public class NovelZoneFiles {

    /** Where a chapter's download is kept (absolute). */
    public static File getZipFile(String bookName, String chapterName) {
        return new File(StorageUtils.getFilePath("/download/" + bookName + "/" + chapterName + ".zip"));
    }

    /**
     * The chapter's text file beside its zip (zipPath relative to the app folder), unpacked from the
     * zip's first entry when it is not there yet; null when there is no such zip or it can not be
     * read.
     */
    public static String getChapterFile(String zipPath, String chapterName) {
        File zip = new File(StorageUtils.getFilePath(zipPath));
        if (!zip.isFile()) {
            return null;
        }
        File text = new File(zip.getParentFile(), chapterName + ".txt");
        if (text.isFile() && text.length() > 0) {
            return text.getAbsolutePath();
        }
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    copy(in, text);
                    return text.getAbsolutePath();
                }
            }
        } catch (IOException e) {
            text.delete();
        }
        return null;
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
