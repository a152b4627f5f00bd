package app.reader.base.ad;

import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.pandareader.engine.ad.cache.AdCache;

import java.util.ArrayList;
import java.util.List;

/** Hands out the loaded ads of a place in turn (AdCache), from the index last set. */
public class AdLayoutManager {
    private final int[] indexes = new int[8];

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
