package com.baidu.shucheng.ui.bookshelf.updatecover;

import android.graphics.Bitmap;
import android.util.Pair;

/** What one grid item is bound with. */
class CoverItemState {
    CoverAdapter.ViewHolder holder;
    String currentPath;
    Pair<String, Bitmap> pair;
    Pair<String, Bitmap> selectedPair;
    boolean enabled;
}
