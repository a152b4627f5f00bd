package com.baidu.pandareader.engine.ad.loader;

import java.util.HashMap;
import java.util.Map;

/** The ad loader of each ad place (none until an ad SDK registers one: the ad layer is a stand-in). */
public class AdLoaderFactory {
    private static final Map<Integer, AdLoader> loaders = new HashMap<>();

    public static synchronized void register(int place, AdLoader loader) {
        loaders.put(place, loader);
    }

    /** The place's loader, or null. */
    public static synchronized AdLoader get(int place) {
        return loaders.get(place);
    }
}
