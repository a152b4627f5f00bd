package ads.platform.sdk.common;

import com.baidu.pandareader.engine.ad.AdItemHandler;

/** The in-page ad form: a card in a NativeAdContainer. */
public class AdTypeCard extends AdItemHandler {

    public AdTypeCard(Object configuration) {
        super(configuration);
    }
}
