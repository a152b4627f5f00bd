/*
 * Constants shared by the cover editor classes: storage directories, the broadcast action and its
 * extra key, reserved titles, the cap on custom covers, view type codes, intent and saved-state
 * keys, and a map from bundled asset file names to display titles.
 */
package com.baidu.shucheng.ui.bookshelf.updatecover;

import com.baidu.shucheng91.bookshelf.BookNames;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CoverConfig {

    /**
     * Custom cover file names are this prefix plus a title; the activity strips it to get the
     * title.
     */
    static final String COVER_DIR = BookNames.getBaseDir() + File.separator;
    /**
     * The activity writes cropped images here first, then moves them to the matching path under
     * COVER_DIR.
     */
    static final String CUSTOM_COVER_DIR = StorageUtils.getRootDir() + File.separator +  "covers" + File.separator;

    static final String UPDATE_COVER = "update_cover";
    static final String UPDATE_COVER_LIST = "update_cover_list";

    static final String COVER_DEFAULT = "默认封面";
    static final String COVER_CUSTOM = "自定义封面";
    static final String COVER_ASSETS = "cover";
    /**
     * Asset files missing from this map get a null title when the activity loads them.
     */
    static final Map<String, String> COVER_NAMES;

    /**
     * Custom covers are looked up as numbers 1 to this value, and the add placeholder is only
     * listed while fewer exist.
     */
    static final int MAX_COVER = 3;
    /**
     * These codes come from CoverUtils.viewType and are switched on in the activity, which also
     * handles a type 3 that has no constant here.
     */
    static final int VIEW_TYPE_DEFAULT = 0;
    static final int VIEW_TYPE_CUSTOM = 1;
    static final int VIEW_TYPE_COVER = 2;
    static final int VIEW_TYPE_ADD = 4;

    static final String KEY_SELECTED_FILE = "selected_file";
    static final String KEY_SELECTED_COUNT = "selected_count";
    static final String KEY_CUSTOM_COVER_FILE_NAME = "custom_cover_file_name";

    static {
        COVER_NAMES = new HashMap<>();
        COVER_NAMES.put("1.png", "简约");
        COVER_NAMES.put("2.png", "复古");
        COVER_NAMES.put("3.png", "恐怖");
        COVER_NAMES.put("4.png", "都市");
        COVER_NAMES.put("5.png", "沉默");
        COVER_NAMES.put("6.png", "遥远");
    }
}
