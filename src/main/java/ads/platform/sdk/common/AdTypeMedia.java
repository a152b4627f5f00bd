package ads.platform.sdk.common;

import com.baidu.pandareader.engine.ad.AdItemHandler;

/** The in-page ad form: a media (video) ad. */
public class AdTypeMedia extends AdItemHandler {

    public AdTypeMedia(Object configuration) {
        super(configuration);
    }
}
