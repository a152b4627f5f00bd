package com.baidu.shucheng.ui.bookshelf;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;

/**
 * The shelf's folders and the sizes its grid was laid out with (the shelf sets the sizes when it
 * lays out; the other screens reuse them).
 */
public class BookshelfConfig {
    /** The books folder: the shelf shows what lies in it. */
    public static final String BASE_DIR = StorageUtils.getBooksDir();
    public static final String rootPath = BASE_DIR;
    /** Downloaded books land here; the file browser treats the folder as the app's own. */
    public static final String DOWNLOAD_PATH = BASE_DIR + File.separator + "download";
    public static final String RESERVED_DIR = DOWNLOAD_PATH;
    /** The shelf's top folder (the books folder). */
    public static final String ROOT_PATH = BASE_DIR;

    public static int columnCount = 3;
    public static int coverWidth = 180;
    public static int coverHeight = 240;
    /** The width of a grid column in cover mode. */
    public static int COLUMN_WIDTH = coverWidth;
    public static int sideMargin = 24;
    public static int topBarHeight = 96;
}
