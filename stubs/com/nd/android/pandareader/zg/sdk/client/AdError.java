// Stand-in for the aggregated ad SDK's error (com.nd.android.pandareader.zg.sdk.client.AdError), which
// is not served: what NativeAdListener.onAdError receives (the app reads nothing of it).
package com.nd.android.pandareader.zg.sdk.client;

public class AdError {
}
