package com.baidu.shucheng91.zone.novelzone;

/**
 * The batch-buy list of an online book: only the chapters that are not free.
 */
public class TROChapterActivity extends ROChapterActivity {

    @Override
    boolean shows(Chapter chapter) {
        return !chapter.free;
    }
}
