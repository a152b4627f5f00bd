package lib.app.common.reader.ad;

import android.content.Context;

import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;

/** Page content that carries ad pages between its pages: they can be switched off or dropped. */
public class AdPageContent extends ContentInfo {
    private boolean adsEnabled = true;

    public AdPageContent(Context context) {
        super(context);
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    /** No ad pages any more (e.g. the user became a VIP member). */
    public void disableAds() {
        adsEnabled = false;
    }

    /** Drops the ad pages laid out so far; new ones come with the next layout. */
    public void clearAds() {
    }
}
