/*
 * Loads one chapter for CartoonActivity and applies it to the screen. It fetches the chapter
 * through the activity's repository and switches reading orientation based on the chapter's show
 * type. It then posts a ChapterUiUpdate to the UI thread, sets the watermark in the background,
 * and finally reports the chapter as loaded and either shows it or shows the unavailable state. It
 * reads and writes the activity's fields directly.
 */
package com.baidu.shucheng91.bookread.cartoon;

import android.view.View;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

class ChapterLoadTask implements Runnable {

    final CartoonActivity activity;
    final String chapterId;
    final boolean flag;


    ChapterLoadTask(CartoonActivity activity, String chapterId, boolean flag) {
        this.activity = activity;
        this.chapterId = chapterId;
        this.flag = flag;
    }

    @Override
    public void run() {
        // A null result means the load failed; the activity is told, and none of the later steps
        // run.
        final ZoneChapter chapter = activity.chapterRepository.loadChapter(chapterId, activity.bookId, activity.chapterIndex, true);

        if (chapter == null) {
            activity.onChapterLoadFailed();
            return;
        }
        activity.currentChapter = chapter;
        // Show type 0 with the horizontal-cartoon setting switches to horizontal mode when the
        // bottom bar is hidden or the toolbar helper asks for a switch.
        if (activity.currentChapter.getShowType() == 0 && ReaderSettings.isCartoonHorizon() &&
                activity.toolbarHelper != null &&
                (activity.bottomBar.getVisibility() == View.GONE || activity.toolbarHelper.needsHorizontalSwitch())) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.toolbarHelper.setHorizontal(true);
                    activity.applyHorizontalMode(true);
                }
            });

        }

        // Show type 1 switches back to vertical mode when the bottom bar is visible or the toolbar
        // helper asks for a vertical switch.
        if (activity.currentChapter != null && activity.currentChapter.getShowType() == 1 &&
                activity.toolbarHelper != null &&
                (activity.bottomBar.getVisibility() == View.VISIBLE || activity.toolbarHelper.needsVerticalSwitch())) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.toolbarHelper.setHorizontal(false);
                    activity.applyHorizontalMode(false);
                }
            });
        }

        if (activity.chapterView != null) {
            activity.runOnUiThread(new ChapterUiUpdate(this, chapter));
        }

        // Stored after the UI update is posted and before onChapterLoaded is called.
        activity.lastChapter = chapter;

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                activity.waterMarkView.setText(chapter);
            }
        });
        activity.onChapterLoaded(chapter);

        // An unavailable chapter gets the unavailable view instead of being displayed.
        if (chapter.isUnavailable()) {
            activity.showUnavailable();
        } else {
            activity.showChapter(chapter);
        }
    }
}
