package com.baidu.shucheng91.setting;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;

import java.io.File;

/**
 * Clears the app's cache (its internal and external cache folders, which hold the downloaded
 * answers and images). The files named by the extras "absolutePath" and "real_path" (the book the
 * caller has open) are kept. Answers RESULT_OK once the cache is cleared.
 */
public class ClearCacheActivity extends SlidingBackActivity implements View.OnClickListener {

    /**
     * Bytes found by the last computeCacheSize.
     */
    public static volatile long cacheSize;

    public static void computeCacheSize(String absolutePath, String realPath) {
        long size = 0;
        for (File dir : cacheDirs()) {
            size += walk(dir, absolutePath, realPath, false);
        }
        cacheSize = size;
    }

    private static File[] cacheDirs() {
        return new File[]{ApplicationInit.baseContext.getCacheDir(), ApplicationInit.baseContext.getExternalCacheDir()};
    }

    /**
     * The bytes of the files under file, leaving out the kept paths; with delete set, those files
     * are removed too.
     */
    private static long walk(File file, String keep1, String keep2, boolean delete) {
        if (file == null || !file.exists()) {
            return 0;
        }
        String path = file.getAbsolutePath();
        if (path.equals(keep1) || path.equals(keep2)) {
            return 0;
        }
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += walk(child, keep1, keep2, delete);
                }
            }
            return size;
        }
        long size = file.length();
        if (delete) {
            file.delete();
        }
        return size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        ((TextView) findViewById(R.id.clear_cache_size)).setText(Formatter.formatFileSize(this, cacheSize));
        findViewById(R.id.clear_cache_confirm).setOnClickListener(this);
        findViewById(R.id.clear_cache_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_cache_cancel) {
            finish();
            return;
        }
        v.setEnabled(false);
        final String absolutePath = getIntent().getStringExtra("absolutePath");
        final String realPath = getIntent().getStringExtra("real_path");
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (File dir : cacheDirs()) {
                    File[] children = dir == null ? null : dir.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            walk(child, absolutePath, realPath, true);
                        }
                    }
                }
                computeCacheSize(absolutePath, realPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }
}
