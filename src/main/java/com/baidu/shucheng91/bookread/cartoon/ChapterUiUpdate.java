/*
 * Runs on the UI thread to put the chapter view in the right mode: horizontal when the horizontal
 * setting is on and the show type is 0, otherwise updateMode with whether the show type is 0.
 */
package com.baidu.shucheng91.bookread.cartoon;

import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

class ChapterUiUpdate implements Runnable {


    final ChapterLoadTask task;

    final ZoneChapter chapter;

    ChapterUiUpdate(ChapterLoadTask task, ZoneChapter chapter) {
        this.task = task;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        if (task.activity.chapterView != null) {
            if (ReaderSettings.isCartoonHorizon() && chapter.getShowType() == 0) {
                task.activity.chapterView.showHorizontal(false);
            } else {
                task.activity.chapterView.updateMode(chapter.getShowType() == 0, false);
            }
        }
    }
}
