// Stand-in for the GDT (Tencent) ad SDK's ad container (com.qq.e.ads.nativ.widget.NativeAdContainer),
// which is not served: a plain frame holding an ad's views.
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {

    public NativeAdContainer(Context context) {
        super(context);
    }
}
