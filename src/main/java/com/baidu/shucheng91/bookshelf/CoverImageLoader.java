package com.baidu.shucheng91.bookshelf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The shelf's cover images: covers chosen for a book are kept as PNG files (BookNames.getCachePath),
 * a fetched online cover lies in ImageLoader's cache, else the default cover is drawn.
 */
public class CoverImageLoader {
    private static final CoverImageLoader instance = new CoverImageLoader();

    public static CoverImageLoader getInstance() {
        return instance;
    }

    /** The image in the given file, or null. */
    public Bitmap getCachedBitmap(String file) {
        return file != null && new File(file).exists() ? BitmapFactory.decodeFile(file) : null;
    }

    /** The cover chosen for the book at path, or null. */
    public Bitmap getCachedBitmap(String path, boolean unused) {
        return getBitmap(path);
    }

    public Bitmap getBitmap(String path) {
        return getCachedBitmap(BookNames.getCachePath(path));
    }

    /**
     * The cover of the book at path (the chosen one, else the fetched online one) scaled to
     * width x height, or null when it has none. The name and the flags are the callers' (unused).
     */
    public Bitmap getCoverBitmap(String path, String name, int width, int height, boolean unused, boolean unused2) {
        Bitmap bitmap = getBitmap(path);
        if (bitmap == null) {
            bitmap = getCachedBitmap(resolvePath(path));
        }
        return bitmap == null || width <= 0 || height <= 0 ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The same as getCoverBitmap (the read-aloud notification's name for it). */
    public Bitmap loadBitmap(String path, String name, int width, int height, boolean unused, boolean unused2) {
        return getCoverBitmap(path, name, width, height, unused, unused2);
    }

    /** The same as getCoverBitmap (the book-info dialog's name for it). */
    public Bitmap loadCover(String path, String name, int width, int height, boolean unused, boolean unused2) {
        return getCoverBitmap(path, name, width, height, unused, unused2);
    }

    /** The book's fetched online cover in ImageLoader's cache, or null when it has none. */
    public String resolvePath(String path) {
        String url = BookShelfDao.findCoverUrl(path);
        return TextUtils.isEmpty(url) ? null : ImageLoader.getInstance().getCachePath(null, url);
    }

    /** Keeps bitmap as the cover of the book at path. */
    public void putBitmap(String path, Bitmap bitmap, boolean isDefault) {
        if (bitmap == null) {
            return;
        }
        File file = new File(BookNames.getCachePath(path));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The cover image file at path (a cover's own file), or null when it can not be read. */
    public Bitmap loadBitmap(String path) {
        return getCachedBitmap(path);
    }

    /** The file where the cover chosen for the book at path is kept. */
    public String getCachedFile(String path) {
        return BookNames.getCachePath(path);
    }

    /** A copy of bitmap with corners rounded by radius px. */
    public Bitmap roundBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(output);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new android.graphics.RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /** The image in coverPath, not a default. */
    public Pair<Bitmap, Boolean> loadFromFile(String coverPath) {
        return Pair.create(BitmapFactory.decodeFile(coverPath), false);
    }

    public Drawable getDefaultDrawable(String path) {
        return ApplicationInit.baseContext.getResources().getDrawable(R.drawable.default_cover);
    }

    /**
     * The cover for the reader's cover page: the image file at path, else the cover chosen for the
     * book at path, else its fetched online cover; null when there is none.
     */
    public Bitmap loadCover(String path, boolean unusedA, boolean unusedB) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            bitmap = getBitmap(path);
        }
        if (bitmap == null) {
            bitmap = getCachedBitmap(resolvePath(path));
        }
        return bitmap;
    }

    /** loadCover scaled to width x height. */
    public Bitmap loadScaledCover(String path, String name, int width, int height, boolean unusedA, boolean unusedB) {
        Bitmap bitmap = loadCover(path, unusedA, unusedB);
        return bitmap == null || width <= 0 || height <= 0 ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The cover (loadCover) as a drawable, else the default cover. */
    public Drawable loadDrawable(String path) {
        Bitmap bitmap = loadCover(path, false, false);
        return bitmap != null ? new android.graphics.drawable.BitmapDrawable(ApplicationInit.baseContext.getResources(), bitmap)
                : getDefaultDrawable(path);
    }

    /** A copy of the bitmap with its corners rounded by radius pixels. */
    public Bitmap toRoundBitmap(Bitmap bitmap, int radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new android.graphics.BitmapShader(bitmap, android.graphics.Shader.TileMode.CLAMP,
                android.graphics.Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new android.graphics.RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }
}
