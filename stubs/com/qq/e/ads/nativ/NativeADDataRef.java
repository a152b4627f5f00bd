// Stand-in for the GDT (Tencent) ad SDK's native ad data (com.qq.e.ads.nativ.NativeADDataRef), which
// is not served: the app reports an ad's exposure and click to it. No ad is loaded here.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {

    void onExposured(View view);

    void onClicked(View view);
}
