package com.baidu.shucheng91.bookread.epub;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.netprotocol.BookPriceBean;
import com.baidu.netprotocol.EpubBuyInfoBean;
import com.baidu.pandareader.engine.note.BookNoteChapterLike;
import com.baidu.pandareader.engine.note.like.OnChapterLikeListener;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.shucheng91.bookread.text.textpanel.page.listener.PageChangeCallback;
import com.baidu.shucheng91.bookread.text.textpanel.reader.BindPhonePage;
import com.baidu.shucheng91.bookread.text.textpanel.source.TextSource;
import com.baidu.shucheng91.favorite.CacheLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * An EPUB book's sections as the reader's chapters: the section of the current chapter is
 * unpacked and handed to the page engine. A section past the book's free chapters is read only
 * when the book is bought (its buy info, kept by CacheLoader); else it stays unavailable, charge
 * type 0, and the purchase listener is asked.
 */
public class EpubTextSource extends TextSource {
    /** Where the book was opened from (the reader's "from"). */
    public String sourceTag;
    private final EpubBook epubBook;
    private String bookId;
    private EpubTextSource previousSource;
    private PurchaseListener purchaseListener;
    private PageChangeCallback pageTurnCallback;
    private BindPhonePage.OnBindPhoneListener bindPhoneCallback;
    private OnChapterLikeListener noteActionListener;
    private EpubBuyInfoBean buyInfo;
    private BookPriceBean priceInfo;
    private boolean purchaseOffered;
    /** The chapters' end like blocks (by chapter index), handed on to the next chapter's source. */
    private Map<Integer, BookNoteChapterLike> chapterLikes = new HashMap<>();

    public EpubTextSource(Context context, int chapterIndex, ContentInfo contentInfo, EpubBook epubBook) {
        super(context, chapterIndex, contentInfo);
        this.epubBook = epubBook;
    }

    /** Reads the book's buy and price records (call off the main thread). */
    public void prepare() {
        if (!TextUtils.isEmpty(bookId)) {
            buyInfo = CacheLoader.getEpubBuyInfo(bookId);
            priceInfo = CacheLoader.getPrice(bookId);
        }
    }

    /** True/false once the book's buy info is known; null before. */
    public Boolean isBought() {
        return buyInfo == null ? null : buyInfo.isBuy();
    }

    public BookPriceBean getPriceInfo() {
        return priceInfo;
    }

    private String getBookPath() {
        String path = contentInfo.getOriginalPath();
        return TextUtils.isEmpty(path) ? contentInfo.getBookPath() : path;
    }

    @Override
    public void load() {
        String path = getBookPath();
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            contentInfo.setAvailable(false);
            loaded = false;
            return;
        }
        EpubBookManager manager = EpubBookManager.open(path);
        EpubConfig.prefs.edit().putInt(EpubConfig.chapterCountKey, manager.getSectionCount()).apply();
        if (chapterIndex < 0 || chapterIndex >= manager.getSectionCount()) {
            contentInfo.setAvailable(false);
            loaded = false;
            return;
        }
        boolean unlocked = epubBook == null || epubBook.isChapterUnlocked(chapterIndex) || isPurchased();
        if (!unlocked) {
            contentInfo.setAvailable(false);
            contentInfo.setChargeType(0);
            loaded = true;
            // offered once for this opening of the chapter (the reader loads it again as its page is set up)
            if (purchaseListener != null && !purchaseOffered) {
                purchaseOffered = true;
                purchaseListener.onPurchase(priceInfo, true);
            }
            return;
        }
        manager.loadSection(chapterIndex);
        if (epubBook != null) {
            epubBook.setCurrentChapterIndex(chapterIndex);
        }
        contentInfo.setChapterIndex(chapterIndex);
        contentInfo.setFilePath(manager.getBasePath(path) + manager.getSection(chapterIndex).getRelativePath());
        contentInfo.setAvailable(true);
        loaded = true;
    }

    @Override
    public int getChapterCount() {
        String path = getBookPath();
        return TextUtils.isEmpty(path) ? 0 : EpubBookManager.open(path).getSectionCount();
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setPreviousSource(EpubTextSource previousSource) {
        this.previousSource = previousSource;
        if (bookId == null && previousSource != null) {
            // the reader's next chapter of the same book: the book id and what the reader was
            // told of its purchase are handed on
            bookId = previousSource.bookId;
            turnEnabled = previousSource.turnEnabled;
        }
        if (previousSource != null && TextUtils.equals(getBookPath(), previousSource.getBookPath())) {
            chapterLikes = previousSource.chapterLikes;
        }
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public void setPageTurnCallback(PageChangeCallback pageTurnCallback) {
        this.pageTurnCallback = pageTurnCallback;
    }

    public void setBindPhoneCallback(BindPhonePage.OnBindPhoneListener bindPhoneCallback) {
        this.bindPhoneCallback = bindPhoneCallback;
    }

    public void setNoteActionListener(OnChapterLikeListener noteActionListener) {
        this.noteActionListener = noteActionListener;
    }

    /** Who hears taps on a chapter end's like block (the reader's), or null. */
    public OnChapterLikeListener getNoteActionListener() {
        return noteActionListener;
    }

    /** The like block at that chapter's end: not liked and no likes until the reader's listener changes it. */
    public BookNoteChapterLike getChapterLike(int chapterIndex) {
        BookNoteChapterLike like = chapterLikes.get(chapterIndex);
        if (like == null) {
            like = new BookNoteChapterLike(bookId, String.valueOf(chapterIndex));
            chapterLikes.put(chapterIndex, like);
        }
        return like;
    }

    /** Reads the book's price record again (call off the main thread); null when none is kept. */
    public BookPriceBean requestPriceBean() {
        prepare();
        return priceInfo;
    }

    /** The book is bought: what the reader was last told (setEnabled), else its kept buy info. */
    public boolean isPurchased() {
        return turnEnabled != null ? turnEnabled : Boolean.TRUE.equals(isBought());
    }

    /** Takes the book id and forgets the buy and price records read for the last one. */
    public void resetBook(String bookId) {
        this.bookId = bookId;
        buyInfo = null;
        priceInfo = null;
    }

    /** Null until the reader tells whether the book is bought (setEnabled). */
    private Boolean turnEnabled;

    /** Whether pages past the free chapters may be turned to (the book is bought). */
    public void setEnabled(boolean enabled) {
        turnEnabled = enabled;
    }

    public boolean isEnabled() {
        return isPurchased();
    }

    public EpubBook getEpubBook() {
        return epubBook;
    }
}
