package com.baidu.shucheng.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Picking an image (request code 1) and cropping it into a file (request code 2) through the system's
 * apps; the results come back to the activity's onActivityResult.
 */
public class ImageCropUtils {

    public static final int REQUEST_PICK = 1;
    public static final int REQUEST_CROP = 2;

    public static boolean pickImage(Activity activity) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_PICK);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Starts cropping the image to width x height into the file at outputPath; gives the file's URI, or null if no app can crop. */
    public static Uri cropImage(Activity activity, Uri source, int width, int height, String outputPath) {
        File output = new File(outputPath);
        File parent = output.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Uri outputUri = Uri.fromFile(output);
        if (activity == null || source == null) {
            return outputUri;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", outputUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException ignored) {
            return null;
        }
        return outputUri;
    }

    /** Ends a crop: the URI permissions given for it are taken back. */
    public static void deliverResult(Activity activity, Uri cropUri) {
        if (activity != null && cropUri != null && "content".equals(cropUri.getScheme())) {
            activity.revokeUriPermission(cropUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
