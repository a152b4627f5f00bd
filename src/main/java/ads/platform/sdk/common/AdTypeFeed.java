package ads.platform.sdk.common;

import com.baidu.pandareader.engine.ad.AdItemHandler;

/** The in-page ad form: a feed ad in a NativeAdContainer. */
public class AdTypeFeed extends AdItemHandler {

    public AdTypeFeed(Object configuration) {
        super(configuration);
    }
}
