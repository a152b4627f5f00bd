/*
 * Resolves two paths once, when the class loads: the book root, and a PandaReader folder under
 * external storage with a trailing slash.
 */
package com.baidu.shucheng91.filter;

import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

public class PathConstants {
	
	// PandaReader目录路径
	public static final String READER_PATH;
	
	public static final String STORAGE_PATH;
	
	static {
		STORAGE_PATH = StorageUtils.getBookRootPath();
		READER_PATH = Utils.getExternalStoragePath() + "/PandaReader/";
	}
}
