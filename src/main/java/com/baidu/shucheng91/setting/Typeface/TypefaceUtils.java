package com.baidu.shucheng91.setting.Typeface;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

/**
 * Font helpers. TYPEFACE_DIR is the fonts folder that TypefaceDialog lists and that a downloaded
 * font zip is unpacked into.
 */
public class TypefaceUtils {

    public static final String TYPEFACE_DIR =
            StorageUtils.getAbsolutePath(ApplicationInit.baseContext.getString(R.string.global_fonts_subpath));
}
