package com.baidu.shucheng91.bookread.cartoon.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.shucheng91.ApplicationInit;

import java.io.File;

/**
 * Takes a picture of a view for sharing and keeps the last one with the file path it is saved to.
 */
public class ScreenShotHelper {

    private Bitmap bitmap;
    private String path;

    /** The view drawn into a new bitmap (config null: ARGB_8888); null for no view or an empty one. */
    public Bitmap takeShot(View view, Bitmap.Config config) {
        path = new File(ApplicationInit.baseContext.getCacheDir(), "share_shot.png").getAbsolutePath();
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            bitmap = null;
            return null;
        }
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                config != null ? config : Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPath() {
        return path;
    }
}
