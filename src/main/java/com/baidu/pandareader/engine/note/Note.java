package com.baidu.pandareader.engine.note;

import com.baidu.shucheng.reader.chapter.ChapterInfo;

/**
 * A reader's note drawn in the text.
 */
public class Note {

    public interface OnNoteClickListener {
        void onNoteClick(Note note, ChapterInfo info);
    }
}
