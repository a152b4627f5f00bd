/*
 * Holds two directory paths ending in a separator, built once at class load: download under
 * BookshelfConfig.BASE_DIR, and download/epub under the storage root.
 */
package com.baidu.shucheng.ui.download;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;

public class DownloadPaths {

    public static final String downloadDir = BookshelfConfig.BASE_DIR + File.separator + "download" + File.separator;
    public static final String epubDir = StorageUtils.getStorageRoot() + File.separator + "download" + File.separator + "epub" + File.separator;
}
