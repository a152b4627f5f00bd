package lib.app.common.ad;

import com.baidu.shucheng91.home.HomeConfig;

/** Whether the reader shows ads between chapters (the home configuration's chapter-ad switch). */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return HomeConfig.isChapterAdEnabled();
    }

    /** The ad placed in the book with that id, or null: this build keeps no per-book ads. */
    public static Object findAd(String bookId) {
        return null;
    }
}
