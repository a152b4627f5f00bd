package com.baidu.shucheng91.setting.Typeface;

import android.graphics.Typeface;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;

/**
 * Font helpers. TYPEFACE_DIR is the fonts folder that TypefaceDialog lists and that a downloaded
 * font zip is unpacked into.
 */
public class TypefaceUtils {

    public static final String TYPEFACE_DIR =
            StorageUtils.getAbsolutePath(ApplicationInit.baseContext.getString(R.string.global_fonts_subpath));

    /** The font of that name in the fonts folder (its .ttf or .otf file, as TypefaceDialog lists them), else the default font. */
    public static Typeface getTypeface(String name) {
        for (String extension : new String[] {".ttf", ".otf"}) {
            File file = new File(TYPEFACE_DIR, name + extension);
            if (file.isFile()) {
                return Typeface.createFromFile(file);
            }
        }
        return Typeface.DEFAULT;
    }
}
