/*
 * Passes the SDK's callbacks for a bound banner on to the reader. An exposure goes to the item's
 * own ad handler with the runnable's parent. A click is logged as a page_ad stat. An error is only
 * logged.
 */
package com.baidu.shucheng91.bookread.text.textpanel.draw;

import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.StatHelper;
import com.nd.android.pandareader.zg.sdk.client.AdError;
import com.nd.android.pandareader.zg.sdk.client.NativeAdListener;
import com.nd.android.pandareaderlib.util.Logger;

/** What the aggregated SDK tells about a banner that NativeAdRunnable bound: shown, tapped, failed. */
final class AdInteractionListener implements NativeAdListener {
    private final NativeAdRunnable runnable;

    AdInteractionListener(NativeAdRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onADExposed() {
        // The item and parent are read from the runnable when each callback fires, not when this
        // listener is made.
        AdItem item = runnable.item;
        item.adHandler.onAdShow(item, runnable.parent);
    }

    @Override
    public void onADClicked() {
        StatHelper.logClick(ApplicationInit.baseContext, "page_ad", runnable.item.getAdId(), runnable.item.getSdkType());
    }

    @Override
    public void onAdError(AdError error) {
        // The failure is only logged; the ad handler is not told.
        Logger.e("page ad failed: " + runnable.item.getAdId());
    }
}
