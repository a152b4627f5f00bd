// Stand-in for the GDT (Tencent) ad SDK's video view (com.qq.e.ads.nativ.MediaView), which is not
// served: an empty frame the SDK would play a video ad in.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
