/*
 * Owns one channel page's StyleLayout and its helpers: createView builds the layout with a new
 * view builder and image and data pullovers, load turns the channel link into a page URL, and
 * destroy releases each helper. load does nothing before createView or after destroy, because the
 * layout is null then.
 */
package com.nd.android.pandareader.zone;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.pullover.DrawablePullover;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.style.StyleViewBuilder;
import com.baidu.shucheng91.zone.style.view.StyleLayout;

/**
 * The page of one reading-club channel: a style layout showing the style page of the channel's
 * readbyte link.
 */
class TabPageView {

    private final PyhActivity activity;
    private StyleLayout styleLayout;
    private StyleViewBuilder viewBuilder;
    private DrawablePullover drawablePullover;
    private DataPullover dataPullover;

    TabPageView(PyhActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call makes new helpers, and the layout takes the given height while its width matches
     * the parent.
     */
    View createView(int height) {
        viewBuilder = new StyleViewBuilder();
        drawablePullover = new DrawablePullover();
        styleLayout = new StyleLayout(activity);
        styleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        styleLayout.setStyleViewBuilder(viewBuilder);
        dataPullover = new DataPullover();
        styleLayout.setDataPullover(dataPullover);
        styleLayout.setDrawablePullover(drawablePullover);
        return styleLayout;
    }

    /** Loads the style page of a readbyte link (the page URL inside its parentheses). */
    void load(String href) {
        NdAction action = NdAction.parse(href);
        if (styleLayout != null && action != null) {
            styleLayout.loadUrl(action.getUrl(), true);
        }
    }

    StyleLayout getStyleLayout() {
        return styleLayout;
    }

    /**
     * Nulling each field after release makes a second destroy call harmless, and after it
     * getStyleLayout returns null rather than a released layout.
     */
    void destroy() {
        if (styleLayout != null) {
            styleLayout.releaseViews();
            styleLayout = null;
        }
        if (viewBuilder != null) {
            viewBuilder.release();
            viewBuilder = null;
        }
        if (drawablePullover != null) {
            drawablePullover.cancel();
            drawablePullover = null;
        }
        if (dataPullover != null) {
            dataPullover.cancel();
            dataPullover = null;
        }
    }
}
