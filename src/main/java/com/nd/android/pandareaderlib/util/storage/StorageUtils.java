package com.nd.android.pandareaderlib.util.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.baidu.shucheng91.ApplicationInit;

import java.io.File;

/**
 * Where the app keeps its files. The app folder lies on the external storage (the primary place);
 * when a file does not fit there, the app's internal files folder takes it (the secondary place).
 * Relative paths ("temp/x.txt" or "/temp/x.txt") are taken inside the app folder.
 */
public class StorageUtils {

    private static final String APP_DIR_NAME = "BookReader";

    /** The external storage's root with a trailing separator. */
    public static final String ROOT_PATH = sdcard() + File.separator;
    public static final String SDCARD_PATH = sdcard();
    public static final String localRoot = internal() + File.separator;
    public static final String sdcardRoot = ROOT_PATH;

    private static String sdcard() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private static String internal() {
        Context context = ApplicationInit.baseContext;
        return context != null ? context.getFilesDir().getAbsolutePath() : sdcard();
    }

    public static String getAppDirName() {
        return APP_DIR_NAME;
    }

    public static String localDirName() {
        return APP_DIR_NAME;
    }

    public static String sdcardDirName() {
        return APP_DIR_NAME;
    }

    /** The app folder on the external storage, without a trailing separator. */
    public static String getAppDir() {
        return ROOT_PATH + APP_DIR_NAME;
    }

    public static String getRootDir() {
        return getAppDir();
    }

    public static String getRootPath() {
        return getAppDir();
    }

    public static String getStorageDir() {
        return getAppDir();
    }

    public static String getBookRootPath() {
        return getAppDir();
    }

    public static String getBooksDir() {
        return getAppDir();
    }

    /** The app folder with a trailing separator, followed by the given part. */
    public static String getRootPath(String child) {
        return getAppDir() + File.separator + (child == null ? "" : child);
    }

    public static String getDataPath() {
        return File.separator + "data";
    }

    public static String getStorageRoot() {
        return sdcard();
    }

    public static String getSdcardDir() {
        return sdcard();
    }

    public static String getInternalStoragePath() {
        return sdcard();
    }

    private static String join(String base, String relative) {
        if (relative == null || relative.isEmpty()) {
            return base;
        }
        return relative.startsWith(File.separator) ? base + relative : base + File.separator + relative;
    }

    /** The relative path inside the app folder on the external storage. */
    public static String getFullPath(String relative) {
        return join(getAppDir(), relative);
    }

    public static String getPath(String relative) {
        return getFullPath(relative);
    }

    public static String getFilePath(String relative) {
        return getFullPath(relative);
    }

    public static String getAbsolutePath(String relative) {
        return getFullPath(relative);
    }

    public static String getStoragePath(String relative) {
        return getFullPath(relative);
    }

    /** An absolute path stays as it is; any other path is taken inside the app folder. */
    public static String resolvePath(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }
        if (path.startsWith(ROOT_PATH) || path.startsWith(localRoot) || new File(path).isAbsolute() && new File(path).exists()) {
            return path;
        }
        return getFullPath(path);
    }

    /** A path inside the app folder made relative to it ("/temp/x.txt"); any other path as it is. */
    public static String toRelativePath(String absolutePath) {
        if (absolutePath == null) {
            return null;
        }
        String appDir = getAppDir();
        if (absolutePath.equals(appDir) || absolutePath.startsWith(appDir + File.separator)) {
            String rest = absolutePath.substring(appDir.length());
            return rest.isEmpty() ? File.separator : rest;
        }
        return absolutePath;
    }

    /**
     * The book of a history record: its stored path made absolute (the history page keeps it as
     * the record's book name, with the extension that tells the format).
     */
    public static String resolveBookName(String path) {
        return path == null ? null : resolvePath(path);
    }

    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    /** Free bytes on the storage that holds the path, or 0 when it cannot be read. */
    static long freeBytes(String path) {
        try {
            File file = new File(path);
            while (file != null && !file.exists()) {
                file = file.getParentFile();
            }
            return file == null ? 0 : new StatFs(file.getAbsolutePath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    static String primary(String relative) {
        return getFullPath(relative);
    }

    static String secondary(String relative) {
        return join(internal() + File.separator + APP_DIR_NAME, relative);
    }

    /** The relative path on both places; the primary is chosen while it has minFree bytes free. */
    public static StorageFile getFile(String relative, long minFree) {
        return new StorageFile(primary(relative), secondary(relative), minFree);
    }

    public static StoragePath getStoragePath(String relative, long minFree) {
        return new StoragePath(primary(relative), secondary(relative), minFree);
    }

    public static PathInfo getPathInfo(String relative, long minFree) {
        return new PathInfo(primary(relative), secondary(relative), minFree);
    }
}
