package com.baidu.shucheng91.favorite;

/** The favourites (bookmarks and read places of the shelf's books). */
public class FavoriteManager {
    private static final FavoriteManager instance = new FavoriteManager();
    private long loadedAt;

    public static FavoriteManager getInstance() {
        return instance;
    }

    /** Marks what was read from the favourites as stale: the next look-up reads them again. */
    public void reload() {
        loadedAt = 0;
    }

    public long getLoadedAt() {
        return loadedAt;
    }
}
