package com.nd.android.pandareader.zone.style;

import android.text.TextUtils;

import com.baidu.netprotocol.NdZoneConfigData;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.zone.style.StyleViewBuilder;

/**
 * The older store's style set-up: the form views of its style pages (a StyleViewBuilder) and the
 * zone config (/zone/config: the store's tabs and the keyed page URLs), loaded once and kept.
 */
public class StyleConfig extends StyleViewBuilder {

    private static NdZoneConfigData config;

    /** Loads the zone config (the kept copy when there is one) and hands it to the callback on the main thread. */
    public static void loadConfig(DataPullover pullover, final PullCallback<NdZoneConfigData> callback) {
        if (config != null) {
            // answered later, as a pull would be: the caller may still be setting up
            final NdZoneConfigData kept = config;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onPulled(0, kept, null));
            return;
        }
        pullover.pull(DataPullover.ActionType.ACT, 0, UrlBuilder.build("/zone/config"), NdZoneConfigData.class, null, null,
                new PullCallback<NdZoneConfigData>() {
                    @Override
                    public void onPulled(int id, NdZoneConfigData data, NetRequest.ResponseInfo info) {
                        if (data != null && data.getResultState() == 10000) {
                            config = data;
                        }
                        callback.onPulled(id, data, info);
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        callback.onError(id, errorCode, info);
                    }
                }, true);
    }

    public static NdZoneConfigData getConfig() {
        return config;
    }

    /** The page URL kept under {@code key} in the zone config; null before the config is loaded or for an unknown key. */
    public static String getUrl(String key) {
        String url = config != null ? config.getUrlByKey(key) : null;
        return TextUtils.isEmpty(url) ? null : UrlBuilder.build(url);
    }
}
