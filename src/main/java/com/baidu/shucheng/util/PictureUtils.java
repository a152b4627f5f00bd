package com.baidu.shucheng.util;

import android.app.Activity;
import android.net.Uri;

/** The names part of the callers use for {@link ImageCropUtils}. */
public class PictureUtils extends ImageCropUtils {

    public static Uri startCrop(Activity activity, Uri source, int width, int height, String outputPath) {
        return cropImage(activity, source, width, height, outputPath);
    }

    public static void finishCrop(Activity activity, Uri cropUri) {
        deliverResult(activity, cropUri);
    }
}
