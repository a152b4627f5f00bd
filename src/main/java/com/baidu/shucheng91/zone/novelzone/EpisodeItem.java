package com.baidu.shucheng91.zone.novelzone;

/** An episode of an audio book as the episode list shows it (ZoneChapter is one). */
public interface EpisodeItem {

    String getChapterId();

    /** The 0-based place in the book. */
    int getIndex();

    String getName();

    long getUpdateTime();

    /** The length in seconds. */
    int getDuration();
}
