package com.baidu.shucheng91.common.guide;

import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng.util.ReadStateStore;

/** Which of the app's first-use guides are still due. */
public class GuideConfig {
    private static final GuideConfig instance = new GuideConfig();

    public static GuideConfig getInstance() {
        return instance;
    }

    /** The shelf guide shows once (the first time this is asked), while the setting allows it. */
    public boolean shouldShowShelfGuide() {
        if (!ReaderSettings.isShelfGuideEnabled() || ReadStateStore.get("guide_shelf_shown", false)) {
            return false;
        }
        ReadStateStore.put("guide_shelf_shown", true);
        return true;
    }
}
