package com.baidu.shucheng91.util.file;

/** File copying and folders; the rest of its helpers are those of {@link PathUtils}. */
public class FileUtil extends PathUtils {

    public static boolean copy(String source, String target) {
        return copyFile(source, target);
    }

    public static String buildFolderPath(String parent, String name) {
        return makeExportDir(parent, name);
    }
}
