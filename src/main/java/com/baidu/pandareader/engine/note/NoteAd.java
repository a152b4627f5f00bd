package com.baidu.pandareader.engine.note;

import com.baidu.pandareader.engine.render.page.PageView;

/**
 * An advert placed among the notes of a page.
 */
public class NoteAd {

    public interface NoteAdListener {
        void onNoteAdShow(NoteAd noteAd);

        void onNoteAdClick(PageView pageView, NoteAd noteAd);
    }
}
