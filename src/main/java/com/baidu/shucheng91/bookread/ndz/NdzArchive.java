package com.baidu.shucheng91.bookread.ndz;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An NDZ book as its readers use it: a zip container whose file entries are the chapters (each a
 * packed chapter named &lt;name&gt;.zip), numbered from 1 in container order.
 */
public class NdzArchive {
    private final String path;
    private final ArrayList<String> entries = new ArrayList<>();

    public NdzArchive(String path) {
        this.path = path;
    }

    /** Reads the chapter list; false when the file is no readable container. */
    public boolean open() {
        entries.clear();
        try (ZipFile zip = new ZipFile(path)) {
            Enumeration<? extends ZipEntry> all = zip.entries();
            while (all.hasMoreElements()) {
                ZipEntry entry = all.nextElement();
                if (!entry.isDirectory()) {
                    entries.add(entry.getName());
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public int getCount() {
        return entries.size();
    }

    /** The name of chapter number (from 1). */
    public String getEntryName(int number) {
        return entries.get(number - 1);
    }
}
