package com.nd.android.pandareader.zone.style;

import com.nd.android.pandareader.util.skin.SkinManager;

/**
 * The older store's style-page screens' base: the built style base with the older hooks. A change
 * of the signed-in reader (the base's onStateRefresh) reaches them as onStateChanged and
 * refreshStyle; refreshContent redraws the page's forms.
 */
public class BaseStyleActivity extends com.baidu.shucheng91.zone.BaseStyleActivity {

    @Override
    public void onStateRefresh(boolean refreshAll, boolean refreshData, boolean reload) {
        super.onStateRefresh(refreshAll, refreshData, reload);
        onStateChanged(refreshAll, reload);
        refreshStyle(refreshData, reload);
    }

    public void refreshContent() {
    }

    public void onStateChanged(boolean locationChanged, boolean clear) {
    }

    public void refreshStyle(boolean isRefreshing, boolean isErrorVisible) {
    }

    /** Applies the skin to the screen's views (its root view inside an activity group, else its window). */
    public void notifySkinChanged() {
        SkinManager.getInstance().applySkin(getRootView() != null ? getRootView() : getWindow().getDecorView());
    }
}
