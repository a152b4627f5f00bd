package com.baidu.shucheng.ui.listen;

/** Told when the action (play) area of an episode row was tapped. */
public interface ChapterActionListener {
    void onChapterAction(int position);
}
