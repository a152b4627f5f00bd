package sdk.core.reader.ad;

import android.app.Activity;

import com.baidu.netprotocol.AdConfiguration;
import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.pandareader.engine.ad.cache.AdCache;
import com.baidu.pandareader.engine.ad.loader.AdLoader;
import com.baidu.pandareader.engine.ad.loader.AdLoaderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's bottom ad bar (place 2): has the ad layer load the book's bottom ads, and hands out the
 * loaded ads of a place in turn (AdCache), from the index last set.
 */
public class BottomAdManager {
    private static final BottomAdManager instance = new BottomAdManager();
    private final int[] indexes = new int[8];

    public static BottomAdManager getInstance() {
        return instance;
    }

    /** Loads the bottom ads of the book's places through the place's ad loader (none while the ad SDKs are stand-ins). */
    public void attach(Activity activity, String bookId, List<AdConfiguration> places) {
        AdLoader loader = AdLoaderFactory.get(2);
        if (loader != null) {
            loader.load(activity, bookId, places, AdCache.getInstance(2));
        }
    }

    /** The next ad of the place (null when none is loaded); key tells nothing more. */
    public synchronized AdItem getAd(int place, int key) {
        List<AdItem> items = new ArrayList<>(AdCache.getInstance(place).getAll().values());
        if (items.isEmpty()) {
            return null;
        }
        int i = indexes[place] % items.size();
        indexes[place] = i + 1;
        return items.get(i);
    }

    public synchronized void setAdIndex(int place, int index) {
        indexes[place] = index;
    }
}
