/*
 * Keeps a note's id and chapter id, both fixed at construction. A tap passes the note with the
 * ChapterInfo of the tapped stretch: its text, screen box and range.
 */
package com.baidu.pandareader.engine.note;

import com.baidu.pandareader.engine.data.chapter.ChapterInfo;

/**
 * A reader's note drawn in the text.
 */
public class Note {
    private final String noteId;
    private final String chapterId;

    public Note(String noteId, String chapterId) {
        this.noteId = noteId;
        this.chapterId = chapterId;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public interface OnNoteClickListener {
        void onNoteClick(Note note, ChapterInfo info);
    }
}
