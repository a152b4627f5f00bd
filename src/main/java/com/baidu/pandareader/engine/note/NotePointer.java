package com.baidu.pandareader.engine.note;

import com.baidu.pandareader.engine.render.page.PageView;

/**
 * The mark at a paragraph's end that opens the paragraph's notes.
 */
public class NotePointer {

    public interface NoteClickListener {
        void onNoteClick(PageView pageView, NotePointer notePointer);
    }
}
