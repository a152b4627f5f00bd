package com.baidu.shucheng.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;

import java.util.HashMap;
import java.util.Map;

/**
 * The main colour of loaded banner images, worked out once per image URL and kept, and blends of
 * two colours for the scroll between banners.
 */
public class ImageCacheHelper {

    public interface ImageReadyListener {
        void onColorReady(int color);
    }

    private static final Map<String, Integer> COLORS = new HashMap<>();

    /** Works out the image's colour in the background and keeps it under the URL. */
    public static void cache(Drawable drawable, String url) {
        extractColor(drawable, url, null);
    }

    /** Reports the image's main colour (opaque black when it has none), from the kept one if any. */
    public static void extractColor(Drawable drawable, final String url, final ImageReadyListener listener) {
        Integer known;
        synchronized (COLORS) {
            known = url == null ? null : COLORS.get(url);
        }
        if (known != null) {
            if (listener != null) {
                listener.onColorReady(known);
            }
            return;
        }
        if (!(drawable instanceof BitmapDrawable)) {
            if (listener != null) {
                listener.onColorReady(Color.BLACK);
            }
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            if (listener != null) {
                listener.onColorReady(Color.BLACK);
            }
            return;
        }
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                int color = palette == null ? Color.BLACK : palette.getDominantColor(Color.BLACK);
                if (url != null) {
                    synchronized (COLORS) {
                        COLORS.put(url, color);
                    }
                }
                if (listener != null) {
                    listener.onColorReady(color);
                }
            }
        });
    }

    /** The colour ratio of the way from the first colour to the second (0 = first, 1 = second). */
    public static int blendColor(float ratio, int from, int to) {
        float r = Math.max(0f, Math.min(1f, ratio));
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * r);
        int red = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * r);
        int green = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * r);
        int blue = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * r);
        return Color.argb(a, red, green, blue);
    }
}
