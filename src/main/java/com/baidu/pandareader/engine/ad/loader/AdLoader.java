package com.baidu.pandareader.engine.ad.loader;

/** Loads the in-page ads of one ad place. */
public interface AdLoader {
    /** Drops what the loader holds (the reader screen closes). */
    void release();
}
