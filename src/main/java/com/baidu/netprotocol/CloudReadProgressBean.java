package com.baidu.netprotocol;

import java.util.List;

/** The signed-in user's reading progress of a book kept by the service (newest first). */
public class CloudReadProgressBean {
    private List<CloudReadProgress> list;

    public List<CloudReadProgress> getList() {
        return list;
    }

    /** One kept progress: the chapter, the percent read in it and when it was saved (ms). */
    public static class CloudReadProgress {
        private int chapter_id;
        private float percent;
        private long update_time;

        public int getChapter_id() {
            return chapter_id;
        }

        public float getPercent() {
            return percent;
        }

        public long getUpdate_time() {
            return update_time;
        }
    }
}
