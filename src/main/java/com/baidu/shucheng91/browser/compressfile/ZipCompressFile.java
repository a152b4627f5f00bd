/*
 * Opens a zip file with java.util.zip, records the names of its non-folder entries in archive
 * order, and unpacks entries by streaming them to files. The two-argument extract maps an entry to
 * its temp path and skips the work when that file exists and overwrite is off. Otherwise it calls
 * the three-argument extract with index -1 and turns its IOException into false. extractToTemp
 * uses the same temp path scheme but names the target by tempName rather than by the entry.
 */
package com.baidu.shucheng91.browser.compressfile;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip archive book (java.util.zip). Entries are unpacked under the app's temp folder.
 */
public class ZipCompressFile extends CompressFile {
    private final ZipFile zip;
    private final ArrayList<String> paths = new ArrayList<>();

    public ZipCompressFile(String path) throws IOException {
        super(path);
        zip = new ZipFile(path);
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (!entry.isDirectory()) {
                paths.add(entry.getName());
            }
        }
    }

    /** Where an entry of the archive is unpacked to: temp/&lt;entry name&gt;. */
    public static String getExtractPath(String archivePath, String entryName) {
        // '..' is replaced only when it forms a whole segment: 'a/../b' is wrapped as '/a/../b/',
        // matches, and becomes 'a/_/b', while 'a..b' stays as it is.
        String safeName = ("/" + entryName + "/").contains("/../") ? entryName.replace("..", "_") : entryName;
        return StorageUtils.getFullPath("/temp/" + safeName);
    }

    @Override
    public ArrayList<String> getFileList() {
        return new ArrayList<>(paths);
    }

    @Override
    public ArrayList<String> getFilePathList() {
        return new ArrayList<>(paths);
    }

    /** Unpacks the entry (by name, else by its index) to outPath. */
    public void extract(String name, String outPath, int index) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        // The index is a fallback into paths, used only when the name finds no entry; -1 skips it.
        if (entry == null && index >= 0 && index < paths.size()) {
            entry = zip.getEntry(paths.get(index));
        }
        if (entry == null) {
            throw new IOException("no entry " + name);
        }
        File out = new File(outPath);
        out.getParentFile().mkdirs();
        try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the entry, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // The partial file is removed before the error is rethrown, so an incomplete file is
            // not later taken as already unpacked.
            out.delete();
            throw e;
        }
    }

    @Override
    public boolean extract(String entry, boolean overwrite) {
        String outPath = getExtractPath(path, entry);
        if (new File(outPath).isFile() && !overwrite) {
            return true;
        }
        try {
            extract(entry, outPath, -1);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Unpacks the entry to temp/&lt;tempName&gt;. */
    public void extractToTemp(String name, String tempName, int index) throws IOException {
        extract(name, getExtractPath(path, tempName), index);
    }

    @Override
    public void close() throws IOException {
        zip.close();
    }
}
