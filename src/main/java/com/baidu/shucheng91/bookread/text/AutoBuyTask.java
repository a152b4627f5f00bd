package com.baidu.shucheng91.bookread.text;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.common.image.NetRequest;

/**
 * The reader's bottom ad bar between pages (chapter and switch ads) of one book: it is shown in the
 * reader's ad container once the ad layer has an ad ready. The ad layer is a stand-in that has no
 * ad, so the bar stays empty and hidden.
 */
public class AutoBuyTask {
    private final Activity activity;
    private final NetRequest request;
    private final String bookId;
    private View adView;
    private RelativeLayout container;
    private boolean dayMode = true;
    private boolean paused;

    public AutoBuyTask(Activity activity, NetRequest request, String bookId) {
        this.activity = activity;
        this.request = request;
        this.bookId = bookId;
        ThemeManager.register(this);
    }

    /** An ad is loaded and can be shown. */
    public boolean isReady() {
        return adView != null;
    }

    /** The bar shows an ad now. */
    public boolean isActive() {
        return isReady() && isShowing();
    }

    public boolean isShowing() {
        return container != null && adView != null && adView.getParent() == container;
    }

    /** Puts the ready ad into the container (nothing to show: the container is left as it is). */
    public void attach(RelativeLayout container) {
        this.container = container;
        if (adView != null && adView.getParent() == null && container != null) {
            container.addView(adView);
            container.setVisibility(View.VISIBLE);
        }
    }

    public void show(RelativeLayout container) {
        attach(container);
    }

    /** Asks the ad layer again for the book's ad (it has none). */
    public void restart() {
        paused = false;
    }

    public void refresh() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setDayMode(boolean dayMode) {
        this.dayMode = dayMode;
    }

    /** Takes the ad out of its container. */
    public void release() {
        if (container != null && adView != null) {
            container.removeView(adView);
        }
        adView = null;
    }

    public void destroy() {
        release();
        container = null;
        ThemeManager.unregister(this);
    }
}
