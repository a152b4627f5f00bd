package com.baidu.shucheng91.zone.loder;

import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/** Keeps the download links of a book's bought chapters (chapter id to link) in the book's chapter folder. */
public class ZoneLoadUtils {

    /** Adds the links to those kept for the book (a chapter's newer link replaces its older one). */
    public static synchronized void saveUrls(String bookId, Map<String, String> urls) {
        if (bookId == null || urls == null || urls.isEmpty()) {
            return;
        }
        File file = new File(StorageUtils.getFilePath("/chapters/" + bookId), "chapter_urls.properties");
        Properties kept = new Properties();
        if (file.isFile()) {
            try (FileInputStream in = new FileInputStream(file)) {
                kept.load(in);
            } catch (IOException e) {
                Logger.e(e);
            }
        }
        kept.putAll(urls);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            kept.store(out, null);
        } catch (IOException e) {
            Logger.e(e);
        }
    }
}
