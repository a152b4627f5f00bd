package com.baidu.shucheng91.setting.Typeface;

import java.util.List;

/** The fonts fetched for the font screen: its list shows them and the load ends. */
class TypefaceLoadCallback {

    private final TypefaceActivity activity;

    TypefaceLoadCallback(TypefaceActivity activity) {
        this.activity = activity;
    }

    void onLoaded(List<TypefaceEntity> fonts, boolean hasMore) {
        if (activity.isFinishing()) {
            return;
        }
        if (fonts != null) {
            activity.typefaceList.clear();
            activity.typefaceList.addAll(fonts);
            activity.loaded = true;
        }
        activity.setHasMore(hasMore);
        activity.onLoadComplete();
    }
}
