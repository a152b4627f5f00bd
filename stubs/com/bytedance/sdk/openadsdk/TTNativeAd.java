// Stand-in for the Pangle/TT ad SDK's native ad (com.bytedance.sdk.openadsdk.TTNativeAd), which is not
// served. The SDK hands out no ad here; a test's own implementation stands for a loaded one.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTNativeAd {

    View getAdView();

    void registerViewForInteraction(ViewGroup container, List<View> creativeViews, List<View> clickViews,
            AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
