/*
 * Sends ad exposure and click events to StatHelper under the category "ad", with the place id and
 * ad type taken from the configuration and the source type from the ad data. Both report methods
 * go through placeOf and typeOf for the configuration values.
 */
package com.baidu.shucheng.ad;

import com.baidu.netprotocol.AdConfiguration;
import com.baidu.pandareader.engine.ad.AdData;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.StatHelper;

/** Exposure and click reports of an ad: place id, ad type and source go to the analytics. */
public class AdStatistics {

    public static void reportExposure(AdData adData, AdConfiguration configuration) {
        StatHelper.logExposure(ApplicationInit.baseContext, "ad", placeOf(configuration), typeOf(configuration), adData.getSourceType());
    }

    public static void reportClick(AdData adData, AdConfiguration configuration) {
        StatHelper.logClick(ApplicationInit.baseContext, "ad", placeOf(configuration), typeOf(configuration), adData.getSourceType());
    }

    /**
     * A null configuration reports an empty place id, and typeOf gives 0, rather than failing.
     */
    private static String placeOf(AdConfiguration configuration) {
        return configuration == null ? "" : configuration.getAd_id();
    }

    private static int typeOf(AdConfiguration configuration) {
        return configuration == null ? 0 : configuration.getAd_type();
    }
}
