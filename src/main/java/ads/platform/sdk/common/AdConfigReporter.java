package ads.platform.sdk.common;

import com.baidu.netprotocol.AdConfiguration;
import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.shucheng.ad.AdConfigHelper;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.StatHelper;

/**
 * Reports an in-page ad's display with its place configuration to the analytics. The names are the
 * callers' own: history = buildConfig (the report's configuration), favoriteStore = apply (send).
 */
public class AdConfigReporter {

    public static AdConfiguration history(AdItem item, AdConfiguration configuration) {
        return AdConfigHelper.normalize(configuration);
    }

    public static AdConfiguration buildConfig(AdItem item, AdConfiguration configuration) {
        return history(item, configuration);
    }

    /** disabled: the ad was not available to show. */
    public static void favoriteStore(AdItem item, AdConfiguration configuration, boolean disabled) {
        StatHelper.logExposure(ApplicationInit.baseContext, "page_ad", configuration.getAd_id(), configuration.getAd_type(),
                item.getSdkType(), disabled ? 1 : 0);
    }

    public static void apply(AdItem item, AdConfiguration configuration, boolean disabled) {
        favoriteStore(item, configuration, disabled);
    }
}
