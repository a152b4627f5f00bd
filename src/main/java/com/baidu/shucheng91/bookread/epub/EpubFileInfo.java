package com.baidu.shucheng91.bookread.epub;

import java.io.File;

/** What kind of EPUB file a shelf entry is: "little" (only the free part was fetched) or "full". */
public class EpubFileInfo {

    private final String type;

    private EpubFileInfo(String type) {
        this.type = type;
    }

    /** Null when there is no file at the path. */
    public static EpubFileInfo load(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new EpubFileInfo(path.endsWith(".part.epub") ? "little" : "full");
    }

    public String getType() {
        return type;
    }
}
