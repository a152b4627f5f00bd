package com.baidu.pandareader.engine.ad.loader;

import android.app.Activity;

import com.baidu.netprotocol.AdConfiguration;
import com.baidu.pandareader.engine.ad.cache.AdCache;

import java.util.List;

/** Loads the in-page ads of one ad place. */
public interface AdLoader {
    /** Loads the ads of the book's places of this kind into the place's cache. */
    void load(Activity activity, String bookId, List<AdConfiguration> places, AdCache cache);

    /** Drops what the loader holds (the reader screen closes). */
    void release();
}
