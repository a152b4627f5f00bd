package ads.platform.sdk.common;

import com.baidu.pandareader.engine.ad.AdItemHandler;

/** The in-page ad form: a banner drawn by the SDK's view (NativeAdRunnable). */
public class AdTypeBanner extends AdItemHandler {

    public AdTypeBanner(Object configuration) {
        super(configuration);
    }
}
