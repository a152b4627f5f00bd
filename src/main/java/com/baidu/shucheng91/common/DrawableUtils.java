/*
 * Static helpers that check, free, convert, decode, rotate, scale, blur and compress bitmaps and
 * drawables. Each transform runs isInvalidBitmap first and hands an unusable input back unchanged.
 * Most one-line methods forward to isInvalid, isInvalidBitmap, decodeFile or blur under another
 * name. Resource-based steps use ApplicationInit.baseContext, blur relies on the private two-pass
 * boxBlur over a pixel array, and compressToLimit builds on compressToBytes.
 */
package com.baidu.shucheng91.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.baidu.shucheng91.ApplicationInit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap and drawable helpers. A drawable is "invalid" (empty, unusable, default) when it is missing
 * or is a bitmap drawable whose bitmap is missing or recycled; the names are the callers' names.
 */
public class DrawableUtils {

    // ---- validity ----

    public static boolean isInvalid(Drawable drawable) {
        if (drawable == null) {
            return true;
        }
        if (drawable instanceof BitmapDrawable) {
            return isInvalidBitmap(((BitmapDrawable) drawable).getBitmap());
        }
        // A drawable that is not a bitmap drawable, such as a shape or colour drawable, always
        // counts as valid because it has no bitmap to lose.
        return false;
    }

    public static boolean isEmpty(Drawable drawable) {
        return isInvalid(drawable);
    }

    public static boolean isEmptyDrawable(Drawable drawable) {
        return isInvalid(drawable);
    }

    public static boolean isDefault(Drawable drawable) {
        return isInvalid(drawable);
    }

    public static boolean isDrawableUnusable(Drawable drawable) {
        return isInvalid(drawable);
    }

    public static boolean isNullOrRecycled(Drawable drawable) {
        return isInvalid(drawable);
    }

    public static boolean isRecycled(Drawable drawable) {
        return isInvalid(drawable);
    }

    public static boolean isInvalidBitmap(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static boolean isRecycled(Bitmap bitmap) {
        return isInvalidBitmap(bitmap);
    }

    public static boolean isBitmapUnusable(Bitmap bitmap) {
        return isInvalidBitmap(bitmap);
    }

    public static boolean isNullOrRecycled(Bitmap bitmap) {
        return isInvalidBitmap(bitmap);
    }

    /** Recycles the bitmap a bitmap drawable holds. */
    public static void recycleDrawable(Drawable drawable) {
        // Only a bitmap drawable's bitmap is recycled; other drawables and null are ignored, and a
        // bitmap already recycled is not recycled twice.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static void releaseDrawable(Drawable drawable) {
        if (drawable != null) {
            // The callback is cleared first, so the drawable stops asking its view to redraw once
            // its bitmap is gone.
            drawable.setCallback(null);
        }
        recycleDrawable(drawable);
    }

    // ---- conversion ----

    public static Drawable toDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Without an application context the bitmap drawable is built without resources, so it
        // does not scale for screen density.
        return ApplicationInit.baseContext != null
                ? new BitmapDrawable(ApplicationInit.baseContext.getResources(), bitmap) : new BitmapDrawable(bitmap);
    }

    /** The drawable drawn on a bitmap of its intrinsic size (1x1 when it has none). */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A bitmap drawable gives back its own bitmap, not a new one, so recycling the result also
        // empties the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1, so a colour drawable becomes a 1 by 1
        // bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The intrinsic size of a drawable resource. */
    public static DrawableSize getDrawableSize(int resId) {
        DrawableSize size = new DrawableSize();
        if (ApplicationInit.baseContext != null) {
            // Asking for an unknown resource id makes getDrawable throw
            // Resources.NotFoundException; with no context the size is returned as constructed.
            Drawable drawable = ApplicationInit.baseContext.getResources().getDrawable(resId);
            size.width = drawable.getIntrinsicWidth();
            size.height = drawable.getIntrinsicHeight();
        }
        return size;
    }

    // ---- decoding ----

    public static Bitmap decodeFile(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap decodeBitmap(File file) {
        return file == null ? null : decodeFile(file.getAbsolutePath());
    }

    public static Bitmap decodeFile(File file) {
        return decodeBitmap(file);
    }

    /** The rotation in degrees that the image file's EXIF data asks for (0 when none). */
    public static int getExifRotation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations, and normal ones, all map to 0; only the
                // three plain rotations are reported.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    // ---- transforming ----

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including 0 and -360, returns the same bitmap object rather than a
        // copy.
        if (isInvalidBitmap(bitmap) || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (isInvalidBitmap(bitmap) || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The bitmap scaled to cover width x height and cut to that size around its centre. */
    public static Bitmap shapeBitmap(Bitmap bitmap, int width, int height) {
        if (isInvalidBitmap(bitmap) || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Covering uses the larger ratio. Example: 200x100 into 100x100 gives ratio max(0.5, 1) =
        // 1, a 200x100 scaled bitmap, and a crop starting at x = 50.
        float ratio = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Rounding could leave a side one pixel short of the target, which would break the crop,
        // so each side is kept at least the target size.
        int scaledWidth = Math.max(Math.round(bitmap.getWidth() * ratio), width);
        int scaledHeight = Math.max(Math.round(bitmap.getHeight() * ratio), height);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
    }

    /** A thumbnail no larger than 150 pixels on its longer side. */
    public static Bitmap prepareThumb(Bitmap bitmap) {
        if (isInvalidBitmap(bitmap)) {
            return bitmap;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= 150) {
            return bitmap;
        }
        // Example: 600x300 gives ratio 0.25 and a 150x75 thumbnail; max(1, ...) keeps a very thin
        // side from rounding to 0.
        float ratio = 150f / longer;
        return scale(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)));
    }

    /**
     * A blurred copy: the bitmap is shrunk by the scale, blurred with a box blur of the radius
     * (clamped to 1..25 on the shrunk bitmap), and given back at the shrunk size.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, float scale) {
        if (isInvalidBitmap(bitmap)) {
            return bitmap;
        }
        // Example: scale 0.25 on 400x200 gives 100x50, and a radius of 40 is clamped to 25.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // The scaled bitmap is copied into a mutable ARGB_8888 bitmap because setPixels needs one,
        // and this leaves the caller's bitmap untouched.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, Math.min(radius, 25));
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // A horizontal pass followed by a vertical pass gives the same result as a square box
        // average of side 2r+1.
        boxBlur(pixels, width, height, r, true);
        boxBlur(pixels, width, height, r, false);
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return small;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int radius, float scale) {
        return blur(bitmap, radius, scale);
    }

    /**
     * Each output pixel is the average of up to 2r+1 neighbours along its row or column, with
     * every channel averaged on its own. At the edges the window is clipped and n shrinks, so with
     * r = 2 the pixel at i = 0 averages 3 pixels.
     */
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        // Results go into a separate array so that every average in this pass reads unblurred
        // input.
        int[] out = new int[pixels.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = pixels[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps alpha as 0 to 255; the other channels are masked
                    // after a signed shift.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[horizontal ? line * width + i : i * width + line] =
                        (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        System.arraycopy(out, 0, pixels, 0, pixels.length);
    }

    // ---- compressing ----

    /** The bitmap compressed, lowering the quality from 100 in steps of 10 until it fits maxBytes. */
    public static byte[] compressToBytes(Bitmap.CompressFormat format, Bitmap bitmap, int maxBytes) {
        if (isInvalidBitmap(bitmap)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        // Tries quality 100, 90 and so on down to 10, then stops. If even quality 10 is too large,
        // that last output is still returned.
        do {
            out.reset();
            bitmap.compress(format, quality, out);
            quality -= 10;
        } while (out.size() > maxBytes && quality > 0);
        return out.toByteArray();
    }

    /** Rewrites the image file so that it is no larger than maxBytes; false when it cannot. */
    public static boolean compressToLimit(Bitmap.CompressFormat format, File file, int maxBytes) {
        if (file == null || !file.exists()) {
            return false;
        }
        // A file already within the limit is left untouched and counts as success.
        if (file.length() <= maxBytes) {
            return true;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return false;
        }
        byte[] data = compressToBytes(format, bitmap, maxBytes);
        // When even the lowest quality does not fit, the method returns false before opening the
        // file, so the original file stays as it was.
        if (data == null || data.length > maxBytes) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The stream is closed on both paths, and a failure while closing is ignored so that
            // the result already chosen is returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
