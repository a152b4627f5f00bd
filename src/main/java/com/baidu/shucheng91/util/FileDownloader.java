package com.baidu.shucheng91.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.download.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a file into the app's cache once: a URL downloaded before is answered from the cache.
 * The callback runs on the main thread.
 */
public class FileDownloader {

    public interface Callback {
        /** path: the local file; fromNet: false when it came from the cache; drawable: the image, if any. */
        void onFinish(String path, String url, boolean fromNet, Drawable drawable);

        void onError(int requestCode, Exception e);
    }

    public static void download(Context context, final String url, final Callback callback) {
        if (context == null || url == null || callback == null) {
            return;
        }
        final File file = new File(new File(context.getCacheDir(), "download"), Utils.hash(url));
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean fromNet = !file.exists();
                if (fromNet) {
                    byte[] data = NetworkUtils.getInstance().getBytes(url, -1);
                    if (data == null) {
                        fail(callback, new IOException("download failed: " + url));
                        return;
                    }
                    file.getParentFile().mkdirs();
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        out.write(data);
                    } catch (IOException e) {
                        file.delete();
                        fail(callback, e);
                        return;
                    } finally {
                        Utils.closeQuietly(out);
                    }
                }
                final Drawable drawable = DrawableUtils.toDrawable(BitmapFactory.decodeFile(file.getAbsolutePath()));
                ThreadUtils.postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(file.getAbsolutePath(), url, fromNet, drawable);
                    }
                });
            }
        });
    }

    private static void fail(final Callback callback, final Exception e) {
        ThreadUtils.postOnUi(new Runnable() {
            @Override
            public void run() {
                callback.onError(0, e);
            }
        });
    }
}
