package com.baidu.shucheng91;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.shucheng.reader.ReaderLauncher;

/**
 * Opens a book file in the reader and closes: the file of the "uri" extra (a path or a file: uri),
 * else of the intent's data, when another app hands a file over (externalOpen).
 */
public class OpenFileActivity extends BaseActivity {

    public boolean externalOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra("uri");
        if (TextUtils.isEmpty(path) && intent.getData() != null) {
            externalOpen = true;
            path = intent.getData().toString();
        }
        if (!TextUtils.isEmpty(path)) {
            Uri uri = Uri.parse(path);
            ReaderLauncher.open(this, "file".equals(uri.getScheme()) ? uri.getPath() : path);
        }
        finish();
    }
}
