package com.baidu.shucheng.ui.bookshelf.updatecover;

import android.graphics.Bitmap;
import android.util.Pair;

import java.util.List;

/** The cover screen as its grid items see it. */
interface CoverSelectorHost {
    List<Pair<String, Bitmap>> getCoverList();

    void setCustomCoverFileName(String customCoverFileName);

    void onCoverChosen(Pair<String, Bitmap> pair, int viewType);
}
