/*
 * Opens a rar file with junrar, keeps its file entries (folders left out) as two lists that match
 * by index, and unpacks single entries on request. The constructor fills headers and paths in the
 * same order, so an index found by name in paths picks the header to extract. extract(entry,
 * overwrite) builds the target from entryPath and passes it to the three-argument extract. close
 * releases the junrar archive and belongs after the last extraction.
 */
package com.baidu.shucheng91.browser.compressfile;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A rar archive book, read with junrar. Entries are unpacked under the app's temp folder.
 */
public class RarArchive extends CompressFile {
    private final Archive archive;
    /**
     * headers.get(i) is the entry whose name is paths.get(i); both lists are filled only in the
     * constructor.
     */
    private final ArrayList<FileHeader> headers = new ArrayList<>();
    private final ArrayList<String> paths = new ArrayList<>();

    public RarArchive(String path) throws IOException {
        super(path);
        try {
            archive = new Archive(new File(path));
        } catch (RarException e) {
            // junrar's parse error is rethrown as an IOException, so callers handle a single
            // exception type.
            throw new IOException(e);
        }
        for (FileHeader header : archive.getFileHeaders()) {
            if (!header.isDirectory()) {
                headers.add(header);
                paths.add(header.getFileName());
            }
        }
    }

    /** Where an entry is unpacked to: temp/&lt;entry path&gt; ('\' as '/'). */
    public static String entryPath(String archivePath, String entry) {
        return StorageUtils.getAbsolutePath("temp/" + relativeEntry(entry));
    }

    /**
     * Rebuilds the name from its non-empty parts and drops '.' and '..', so the result stays under
     * temp/; for example '..\books\.\a.txt' gives 'books/a.txt'.
     */
    private static String relativeEntry(String entry) {
        StringBuilder sb = new StringBuilder();
        for (String part : entry.replace('\\', '/').split("/")) {
            if (part.isEmpty() || part.equals(".") || part.equals("..")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    @Override
    public ArrayList<String> getFileList() {
        return new ArrayList<>(paths);
    }

    @Override
    public ArrayList<String> getFilePathList() {
        return new ArrayList<>(paths);
    }

    /** Unpacks the entry to outPath (an existing file is kept unless overwrite); false on failure. */
    public boolean extract(String entry, String outPath, boolean overwrite) {
        File out = new File(outPath);
        // An existing file counts as done without checking that the entry is in the archive.
        if (out.isFile() && !overwrite) {
            return true;
        }
        int index = paths.indexOf(entry);
        if (index < 0) {
            // Rar names may use '\' as separator, so 'dir/a.txt' is tried again as 'dir\a.txt'.
            index = paths.indexOf(entry.replace('/', '\\'));
        }
        if (index < 0) {
            return false;
        }
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            archive.extractFile(headers.get(index), os);
            return true;
        } catch (IOException | RarException e) {
            // The partly written file is removed, so a later call without overwrite does not take
            // it as done.
            out.delete();
            return false;
        }
    }

    @Override
    public boolean extract(String entry, boolean overwrite) {
        return extract(entry, entryPath(path, entry), overwrite);
    }

    @Override
    public void close() throws IOException {
        archive.close();
    }
}
