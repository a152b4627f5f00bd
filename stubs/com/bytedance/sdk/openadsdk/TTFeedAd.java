// Stand-in for the Pangle/TT ad SDK's feed ad (com.bytedance.sdk.openadsdk.TTFeedAd), which is not
// served: a native ad of the feed form. No ad is loaded here.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
}
