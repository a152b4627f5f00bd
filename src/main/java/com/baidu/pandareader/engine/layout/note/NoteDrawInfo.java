package com.baidu.pandareader.engine.layout.note;

import com.baidu.pandareader.engine.bean.BookMark;
import com.baidu.pandareader.engine.bean.BookNote;
import com.baidu.pandareader.engine.document.selection.TextPoint;

/**
 * A note (or a text selection that may become one) as the page draws it: its note, chapter, the
 * two ends of the marked text and its state. The note pop-ups take it as their NoteItem.
 */
public class NoteDrawInfo extends NoteItem {
    public BookNote note;
    public boolean hasNote;
    public boolean isNew;
    public boolean isSelecting;
    public int chapterIndex = -1;
    public TextPoint startPoint;
    public TextPoint endPoint;

    public NoteDrawInfo() {
        super(null, true);
    }

    public NoteDrawInfo(BookNote note, int colorIndex, boolean isMine) {
        super(new BookMark(note.getSelectedText(), note.getNoteText(), colorIndex), isMine);
        this.note = note;
        this.hasNote = true;
        this.chapterIndex = note.getChapterIndex();
    }
}
