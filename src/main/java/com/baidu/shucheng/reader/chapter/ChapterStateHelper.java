package com.baidu.shucheng.reader.chapter;

import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

/** Whether a chapter of an online book has to be bought. */
public class ChapterStateHelper {

    public enum State {
        FREE(0), NOT_BUY(1);

        private final Integer value;

        State(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /** FREE for a chapter without charge, else the state given. */
    public static State getState(ZoneChapter chapter, State otherwise) {
        return chapter != null && chapter.getChargeType() == 0 ? State.FREE : otherwise;
    }
}
