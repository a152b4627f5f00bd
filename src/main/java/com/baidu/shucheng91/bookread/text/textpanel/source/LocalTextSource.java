package com.baidu.shucheng91.bookread.text.textpanel.source;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;

import java.io.File;

/**
 * The text of a local file (txt, htm/html, a chapter file of an archive): one ContentInfo for the
 * file, available while the file exists.
 */
public class LocalTextSource extends TextSource {
    private final String extension;
    private OnlineTextSource.OnBookUpdateListener bookListener;

    public LocalTextSource(Context context, int chapterIndex, ContentInfo contentInfo, String extension) {
        super(context, chapterIndex, contentInfo);
        this.extension = extension;
    }

    @Override
    public void load() {
        String path = contentInfo != null ? contentInfo.getPath() : null;
        boolean exists = !TextUtils.isEmpty(path) && new File(path).isFile();
        if (contentInfo != null && !exists) {
            contentInfo.setAvailable(false);
        }
        loaded = exists;
        if (exists && bookListener != null) {
            bookListener.onUpdate(path);
        }
    }

    public void setBookListener(OnlineTextSource.OnBookUpdateListener bookListener) {
        this.bookListener = bookListener;
    }
}
