/*
 * Static bitmap helpers that add to those BitmapUtil inherits. saveBitmap writes a PNG file and
 * creates missing parent folders first. createQrCode builds a QR code with ZXing, turns its module
 * matrix into black and white pixels, and may paint a logo in the centre.
 */
package com.baidu.shucheng91.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/** The name part of the callers use for {@link BitmapUtil}. */
public class BitmapUtils extends BitmapUtil {

    /** Writes the bitmap as PNG to the path; false when there is no bitmap or it cannot be written. */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // A missing parent folder is created first; if it cannot be created the save fails before
        // any stream is opened.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect; the result is compress's own
            // success flag.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A QR code of the text, size pixels square (size <= 0: 400), with the logo (if any) in its
     * middle; null for an empty text.
     */
    public static Bitmap createQrCode(String text, Bitmap logo, int size) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // A size of zero or below falls back to 400, so the default QR code is 400 by 400 pixels.
        int side = size > 0 ? size : 400;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H is the highest error correction, so the code can still be read when the centre
        // logo hides some of its modules.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, hints);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[side * side];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // A set module becomes opaque black and an unset one opaque white, filled row by
                // row at index y * side + x.
                pixels[y * side + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            // The bitmap built from the pixel array is immutable, so the logo is painted onto a
            // mutable copy.
            Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // With side 400 the logo is scaled to 80 by 80 and drawn at 160,160, which centres it.
            int logoSide = side / 5;
            Bitmap scaled = Bitmap.createScaledBitmap(logo, logoSide, logoSide, true);
            new Canvas(result).drawBitmap(scaled, (side - logoSide) / 2f, (side - logoSide) / 2f, null);
            return result;
        }
        return bitmap;
    }
}
