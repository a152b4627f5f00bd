package com.baidu.pandareader.engine.note;

import com.baidu.pandareader.engine.render.page.PageView;

/**
 * An advert placed among the notes of a page.
 */
public class NoteAd {
    private final String bookId;
    private final String chapterId;
    private boolean adAvailable = true;

    public NoteAd(String bookId, String chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    /** Whether the advert may be shown (false once it failed or was closed). */
    public void setAdAvailable(boolean adAvailable) {
        this.adAvailable = adAvailable;
    }

    public interface NoteAdListener {
        void onNoteAdShow(NoteAd noteAd);

        void onNoteAdClick(PageView pageView, NoteAd noteAd);
    }

    private com.baidu.pandareader.engine.txt.contentinfo.AdConfBean adConf;

    /** The ad of the chapter-end text link (null: none offered). */
    public com.baidu.pandareader.engine.txt.contentinfo.AdConfBean getAdConf() {
        return adConf;
    }

    public void setAdConf(com.baidu.pandareader.engine.txt.contentinfo.AdConfBean adConf) {
        this.adConf = adConf;
    }
}
