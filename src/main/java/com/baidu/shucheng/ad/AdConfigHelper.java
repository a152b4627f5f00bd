package com.baidu.shucheng.ad;

import com.baidu.netprotocol.AdConfiguration;

/** Ad place configurations as the reports use them. */
public class AdConfigHelper {

    /** A copy of the adapter's configuration, so that a page may set its own ad type on it. */
    public static AdConfiguration normalize(AdConfiguration configuration) {
        return new AdConfiguration(configuration.getAd_id(), configuration.getAd_type());
    }
}
