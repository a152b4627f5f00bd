// Stand-in for the aggregated ad SDK's native ad listener (com.nd.android.pandareader.zg.sdk.client),
// which is not served.
package com.nd.android.pandareader.zg.sdk.client;

public interface NativeAdListener {

    void onADExposed();

    void onADClicked();

    void onAdError(AdError error);
}
