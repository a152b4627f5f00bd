package com.baidu.shucheng91.bookread.text.textpanel.source;

import android.content.Context;

import com.baidu.netprotocol.BookPriceBean;
import com.baidu.pandareader.engine.note.NotePointer;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.chapter.LocalChapter;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

/**
 * Where the reader's text comes from: a local file, an online book's chapters or an EPUB's
 * sections. It hands the page engine a ContentInfo per chapter (getContentInfo) and keeps the
 * chapter being read.
 */
public abstract class TextSource implements com.baidu.shucheng91.bookread.text.textpanel.model.BookProvider {
    protected final Context context;
    protected int chapterIndex;
    protected ContentInfo contentInfo;
    protected String cachePath;
    protected boolean loaded;
    /** Opened from a note ("key_is_note" true): the notes are being edited; else showNote: they are shown. */
    public boolean noteMode;
    public boolean showNote;
    /** Bookmark range of the page shown, in per-mille of the chapter (first line, last line). */
    protected int bookmarkStart = -1;
    protected int bookmarkEnd = -1;
    /** Told when the reward mark drawn on the page is tapped. */
    protected NotePointer.NoteClickListener noteClickListener;

    protected TextSource(Context context, int chapterIndex, ContentInfo contentInfo) {
        this.context = context;
        this.chapterIndex = chapterIndex;
        this.contentInfo = contentInfo;
    }

    /** Prepares the current chapter's content. */
    public void load() {
        loaded = contentInfo != null;
    }

    /** Loads the current chapter again. */
    public void reload() {
        reset();
        load();
    }

    /** Opens the current chapter (after the chapter list changed): its content is prepared again. */
    public void openChapter() {
        reload();
    }

    /** The content the current chapter's pages are laid out from. */
    public ContentInfo getLayoutInfo() {
        return getContentInfo(true);
    }

    public void reset() {
        loaded = false;
    }

    public void onDestroy() {
        reset();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The current chapter's content (current) or the one being prepared; null when there is none. */
    public ContentInfo getContentInfo(boolean current) {
        return contentInfo;
    }

    /** The content of the given chapter. */
    public ContentInfo getChapterInfo(int index, boolean current) {
        return index == chapterIndex ? contentInfo : null;
    }

    /** The chapter being read. */
    public ChapterInfo getChapterInfo() {
        if (contentInfo == null) {
            return null;
        }
        return new LocalChapter(null, chapterIndex, contentInfo.getPath(), contentInfo.getBookName());
    }

    /** Moves to the chapter the given chapter stands for and prepares its content. */
    public void requestContentInfo(ChapterInfo chapter, boolean current) {
        if (chapter != null) {
            selectPage(chapter.getIndex());
        }
    }

    /** The current chapter's id: the online chapter's, else the chapter index as text. */
    public String getChapterId() {
        ZoneChapter chapter = getCurrentChapter();
        return chapter != null ? chapter.getChapterId() : String.valueOf(chapterIndex);
    }

    /** = requestContentInfo: the content info of the request's chapter (index -1: the current one). */
    public void loadContentInfo(ChapterInfo chapter, boolean current) {
        requestContentInfo(chapter, current);
    }

    /** Moves to a chapter (the chapter list's page index). */
    public void selectPage(int index) {
        if (index >= 0 && index < getChapterCount() && index != chapterIndex) {
            chapterIndex = index;
            reload();
        }
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getCurrentChapterIndex() {
        return getChapterIndex();
    }

    public int getChapterCount() {
        return 1;
    }

    /** The chapter being read as the catalogue keeps it; null for a book without one. */
    public ZoneChapter getCurrentChapter() {
        return null;
    }

    /** The chapter being read (read-aloud's name for getCurrentChapter). */
    public ZoneChapter getChapter() {
        return getCurrentChapter();
    }

    /** The chapter list's pages are the chapters: = getChapterCount(). */
    public int getPageCount() {
        return getChapterCount();
    }

    /** = getPageCount(). */
    public int getTotalPages() {
        return getPageCount();
    }

    /** = getChapterIndex(). */
    public int getPageIndex() {
        return getChapterIndex();
    }

    /** = getPageIndex(). */
    public int getCurrentPage() {
        return getPageIndex();
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setNoteClickListener(NotePointer.NoteClickListener noteClickListener) {
        this.noteClickListener = noteClickListener;
    }

    public NotePointer.NoteClickListener getNoteClickListener() {
        return noteClickListener;
    }

    public void setBookmarkRange(int start, int end) {
        bookmarkStart = start;
        bookmarkEnd = end;
    }

    /** Asked to open the purchase of a chapter the reader reached (its price; fromStart: at the chapter's start). */
    public interface PurchaseListener {
        void onPurchase(BookPriceBean priceInfo, boolean fromStart);
    }
}
