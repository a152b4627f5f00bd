/*
 * Receives the result of an EPUB purchase-info lookup and, when it succeeds, turns EPUB page
 * turning in the reader screen on or off depending on whether the book is bought.
 */
package com.baidu.shucheng91.bookread.text;

import com.baidu.netprotocol.EpubBuyInfoBean;
import com.baidu.shucheng91.bookread.epub.EpubBuyInfoHelper;

import java.lang.ref.WeakReference;

public class EpubBuyCallback implements EpubBuyInfoHelper.Listener {
    /**
     * Held weakly, so a late result does not keep a closed reader screen in memory; a cleared
     * reference makes the result a no-op.
     */
    private WeakReference<TextViewerActivity> activityRef;

    public EpubBuyCallback(WeakReference<TextViewerActivity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onResult(boolean succ, EpubBuyInfoBean bean) {
        // A failed lookup, or a reader screen that is already gone, leaves the current page-turn
        // setting as it was.
        if (succ) {
            TextViewerActivity activity = activityRef.get();
            if (activity != null) {
                activity.setEpubTurnEnabled(bean.isBuy());
            }
        }
    }

    @Override
    public void onError() {

    }
}
