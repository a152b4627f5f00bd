package com.baidu.shucheng91.browser.compressfile;

import java.io.IOException;
import java.util.Locale;

/**
 * Opens an archive book by its extension (.zip, .rar); null when it is no archive or cannot be read.
 * The rar reader's ArchiveFactory.open is this create.
 */
public class CompressFileFactory {

    public static CompressFile create(String path) {
        if (path == null) {
            return null;
        }
        try {
            if (path.toLowerCase(Locale.ROOT).endsWith(".zip")) {
                return new ZipCompressFile(path);
            }
            if (path.toLowerCase(Locale.ROOT).endsWith(".rar")) {
                return new RarArchive(path);
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    public static CompressFile open(String path) {
        return create(path);
    }
}
