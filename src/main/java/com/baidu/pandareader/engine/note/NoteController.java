package com.baidu.pandareader.engine.note;

import com.baidu.pandareader.engine.layout.note.NoteDrawInfo;

/** The page's notes: who hears a tap on a note drawn in the text. */
public class NoteController {

    public interface Listener {
        /** A note (or a fresh selection) was tapped; top and bottom are its box on the page. */
        void onNoteSelected(NoteDrawInfo info, float top, float bottom);

        /** The idea mark of a note was tapped: show the note. */
        void onNoteDetail(NoteDrawInfo info, float top, float bottom);

        default boolean dismissNotePopup() {
            return false;
        }

        default boolean dismissPopupWindow() {
            return false;
        }

        default boolean dismissAll() {
            return false;
        }
    }
}
