package com.baidu.shucheng91.util.file;

import com.baidu.shucheng.ui.filebrowser.FileSearchCallback;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** File copying, moving and naming; the rest of its helpers are those of {@link Utils}. */
public class PathUtils extends Utils {

    /** Copies the file, making the target's folder; false when it cannot. */
    public static boolean copyFile(String source, String target) {
        if (source == null || target == null) {
            return false;
        }
        File from = new File(source);
        if (!from.isFile()) {
            return false;
        }
        File to = new File(target);
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Copies a file, or a folder with all it holds. */
    public static boolean copyPath(String source, String target) {
        File from = new File(source);
        if (from.isFile()) {
            return copyFile(source, target);
        }
        File[] children = from.listFiles();
        if (children == null) {
            return false;
        }
        new File(target).mkdirs();
        boolean ok = true;
        for (File child : children) {
            ok &= copyPath(child.getAbsolutePath(), target + File.separator + child.getName());
        }
        return ok;
    }

    /** Moves the file: renamed where possible, else copied and deleted. */
    public static boolean moveFile(String source, String target) {
        if (source == null || target == null) {
            return false;
        }
        File from = new File(source);
        File to = new File(target);
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (from.renameTo(to)) {
            return true;
        }
        return copyFile(source, target) && from.delete();
    }

    /** The path itself when free; else the name with " (n)" before its extension, the first n free. */
    public static String getUniquePath(String path) {
        if (path == null || !new File(path).exists()) {
            return path;
        }
        int slash = path.lastIndexOf(File.separatorChar);
        int dot = path.lastIndexOf('.');
        String base = dot > slash + 1 ? path.substring(0, dot) : path;
        String extension = dot > slash + 1 ? path.substring(dot) : "";
        for (int n = 1; ; n++) {
            String candidate = base + " (" + n + ")" + extension;
            if (!new File(candidate).exists()) {
                return candidate;
            }
        }
    }

    public static File resolveFile(String path) {
        return new File(getUniquePath(path));
    }

    /** A new folder named after the current time inside the parent (or under the given name). */
    public static String makeExportDir(String parent, String name) {
        String dirName = name != null ? name : "export_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss",
                java.util.Locale.ROOT).format(new java.util.Date());
        String path = getUniquePath(parent + File.separator + dirName);
        new File(path).mkdirs();
        return path;
    }

    private static volatile boolean searchCancelled;

    /** Stops the running searchFiles / scanDirectory: they return what they found so far. */
    public static void cancelSearch() {
        searchCancelled = true;
    }

    /** Called when a new scan starts, so that an earlier cancel does not stop it. */
    public static void resetSearch() {
        searchCancelled = false;
    }

    /**
     * Adds the files in dir that the filter accepts to found (folders too when includeDirectories),
     * going down into accepted folders when recursive; each file found goes to the callback.
     */
    public static void searchFiles(File dir, FileFilter filter, List<File> found, boolean recursive, int depth,
            boolean includeDirectories, FileSearchCallback callback) {
        File[] children = dir.listFiles(filter);
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (searchCancelled) {
                return;
            }
            if (child.isDirectory()) {
                if (includeDirectories) {
                    found.add(child);
                }
                if (recursive) {
                    searchFiles(child, filter, found, true, depth + 1, includeDirectories, callback);
                }
            } else {
                found.add(child);
                if (callback != null) {
                    callback.onFileFound(child, found.size(), depth);
                }
            }
        }
    }

    /**
     * The entries of one folder that the filter accepts (with recursive, the files of its whole
     * tree), handed to the callback's onScanFinished.
     */
    public static File[] scanDirectory(File dir, FileFilter filter, boolean recursive, FileSearchCallback callback) {
        resetSearch();
        List<File> found = new ArrayList<>();
        if (recursive) {
            searchFiles(dir, filter, found, true, 0, false, null);
        } else {
            File[] children = dir.listFiles(filter);
            if (children != null) {
                for (File child : children) {
                    found.add(child);
                }
            }
        }
        File[] result = found.toArray(new File[0]);
        if (callback != null) {
            callback.onScanFinished(result);
        }
        return result;
    }

    /** Copies a file, or a folder with the entries the filter accepts (all the way down). */
    public static boolean copyFile(String source, String target, FileFilter filter) {
        File from = new File(source);
        if (from.isFile()) {
            return copyFile(source, target);
        }
        File[] children = from.listFiles(filter);
        if (children == null) {
            return false;
        }
        new File(target).mkdirs();
        boolean ok = true;
        for (File child : children) {
            ok &= copyFile(child.getAbsolutePath(), target + File.separator + child.getName(), filter);
        }
        return ok;
    }

    /** Deletes the files that opening books left in the app's temp folder. */
    public static void clearCache() {
        File[] files = new File(StorageUtils.getAbsolutePath("temp")).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
