package com.baidu.shucheng91.bookread.text.textpanel.background;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.shucheng91.setting.ReaderSettings;

import lib.core.book.reader.background.BackgroundStyle;

/** The reader's own background picture of the current mode (day or night). */
public class WallpaperHelper {

    /** The saved picture, or null when none was chosen. */
    public static Bitmap getWallpaper() {
        return BitmapFactory.decodeFile(BackgroundStyle.getSavedBgPath(ReaderSettings.isDayMode() ? "day" : "night"));
    }
}
