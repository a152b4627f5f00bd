package com.nd.android.pandareaderlib.parser.ndb;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Turns a page picture by a number of degrees (a picture that is no bitmap stays as it is). */
public class DrawableRotator {

    public static Drawable rotate(Drawable drawable, int degrees) {
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return drawable;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return new BitmapDrawable(null, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }
}
