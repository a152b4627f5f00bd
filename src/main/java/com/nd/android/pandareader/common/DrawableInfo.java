/*
 * Gives older callers a drawable's size as an AvatarSize and cuts bitmaps into round avatars.
 * Sizes come from DrawableUtils and are copied into a new AvatarSize. The avatar is drawn into a
 * fresh bitmap and the source is left as it is, so the caller holds both.
 */
package com.nd.android.pandareader.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.baidu.shucheng91.common.DrawableSize;
import com.baidu.shucheng91.common.DrawableUtils;

/** Sizes of drawable resources, and avatar bitmaps. */
public class DrawableInfo {

    /** The intrinsic width and height of the drawable resource. */
    public static AvatarSize getDrawableSize(int resId) {
        DrawableSize size = DrawableUtils.getDrawableSize(resId);
        AvatarSize result = new AvatarSize();
        // Both width and screenWidth get the drawable's width, and both height fields its height,
        // so readers of either field see the same number.
        result.width = result.screenWidth = size.width;
        result.height = result.screenHeight = size.height;
        return result;
    }

    public static AvatarSize of(int resId) {
        return getDrawableSize(resId);
    }

    /** The bitmap cut to a circle around its centre (the shorter side is the diameter). */
    public static Bitmap toAvatarBitmap(Bitmap bitmap) {
        if (DrawableUtils.isInvalidBitmap(bitmap)) {
            // An invalid bitmap comes back as the very same object, not a copy.
            return bitmap;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the source so the square is taken from its centre: a 200×100 bitmap gives size
        // 100 and a shift of -50 in x and 0 in y, and the circle then has radius 50 around (50,
        // 50).
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
