// Stand-in for the aggregated ad SDK's native ad (com.nd.android.pandareader.zg.sdk.client.NativeAdData),
// which is not served. No ad is loaded here; a test's own implementation stands for a loaded one.
package com.nd.android.pandareader.zg.sdk.client;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface NativeAdData {

    void attach(Activity activity);

    /** Wraps the ad's view for the SDK's exposure and click tracking; the returned view goes on screen. */
    View bindView(View adView, ViewGroup.LayoutParams adLayoutParams, ViewGroup.LayoutParams logoLayoutParams,
            List<View> clickViews, NativeAdListener listener);
}
