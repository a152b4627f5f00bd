package com.baidu.shucheng91.common;

import android.app.Activity;
import android.view.View;

import com.baidu.shucheng91.util.Utils;

/** FullscreenController under the names the comic screen uses: menu views and system bars. */
public class FullScreenHelper extends FullscreenController {

    protected FullScreenHelper(Activity activity) {
        super(activity);
    }

    /** As FullscreenController.create: on the main thread, for a screen. */
    public static FullScreenHelper create(Activity activity) throws Throwable {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        } else if (!Utils.isMainThread()) {
            throw new RuntimeException("FullScreenHelper needs the main thread");
        }
        return new FullScreenHelper(activity);
    }

    public void setListener(ScreenChangeListener listener) {
        setStateListener(listener);
    }

    public void setMenuViews(View[] views) {
        setViews(views);
    }

    public void hideSystemBars(boolean restore, boolean fullscreen) {
        hide(restore, fullscreen);
    }

    public void showSystemBars(boolean fullscreen) {
        setFullscreen(fullscreen);
    }
}
