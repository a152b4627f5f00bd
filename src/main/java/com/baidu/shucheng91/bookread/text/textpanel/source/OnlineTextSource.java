package com.baidu.shucheng91.bookread.text.textpanel.source;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.netprotocol.UserInfoBean;
import com.baidu.pandareader.engine.note.ChapterEndInfo;
import com.baidu.pandareader.engine.note.Note;
import com.baidu.pandareader.engine.note.NoteAd;
import com.baidu.pandareader.engine.note.NoteParagraph;
import com.baidu.pandareader.engine.note.NotePointer;
import com.baidu.pandareader.engine.txt.contentinfo.ChapterNoteBean;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.text.ParagraphIdeaCounter;
import com.baidu.shucheng91.bookread.text.textpanel.ModeToggleListener;
import com.baidu.shucheng91.bookread.text.textpanel.page.listener.PageChangeCallback;
import com.baidu.shucheng91.bookread.text.textpanel.pages.LockPage;
import com.baidu.shucheng91.bookread.text.textpanel.reader.BindPhonePage;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.novelzone.ChapterListLoader;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An online book's chapters, read from the book service: the current chapter's text is fetched
 * (/api/chapter/text) into the book's chapter folder and handed to the page engine as a
 * ContentInfo. A chapter already on disk is read from there. A chapter the service refuses (not
 * bought: code 3) stays unavailable, charge type 0, and the purchase listener is asked.
 */
public class OnlineTextSource extends TextSource {
    private final NdAction action;
    private final String primevalUrl;
    private final String bookId;
    private final String bookName;
    private final String bookCacheName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int chapterCount;
    private ZoneChapter currentChapter;
    /** The book's price, fetched when the service kept a chapter back. */
    private volatile com.baidu.netprotocol.BookPriceBean priceInfo;
    private TextSource previousSource;
    private PurchaseListener purchaseListener;
    private ModeToggleListener modeToggleListener;
    private OnReloadListener reloadListener;
    private PageChangeCallback pageTurnCallback;
    private BindPhonePage.OnBindPhoneListener bindPhoneCallback;
    private OnChapterUpdateListener chapterListener;
    private OnPageUpdateListener pageListener;
    private OnBookUpdateListener bookListener;
    private ChapterEndInfo.OnActionListener noteActionListener;
    private Note.OnNoteClickListener noteDrawListener;
    private NoteAd.NoteAdListener noteAdListener;
    private LockPage.Listener menuListener;
    private boolean dirty;
    private String account;
    private UserInfoBean userInfo;
    private int deviceState;
    /** The readers' ideas of each chapter fetched, counted per paragraph (by chapter id), as ParagraphIdeaCounter reads them. */
    private final ConcurrentHashMap<String, ChapterNoteBean> noteMap = new ConcurrentHashMap<>();
    /** The like/comment block at the end of each chapter fetched (by chapter id: its number from 1). */
    private final ConcurrentHashMap<String, ChapterEndInfo> endInfos = new ConcurrentHashMap<>();
    /** Raised to drop the answer of a load in flight. */
    private volatile int loadGeneration;

    public OnlineTextSource(Context context, NdAction action, String primevalUrl, String bookId, String bookName,
                            int chapterCount, String bookCacheName, int chapterIndex) {
        super(context, chapterIndex, null);
        this.action = action;
        this.primevalUrl = primevalUrl;
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterCount = chapterCount;
        this.bookCacheName = bookCacheName;
    }

    /** Fetches the current chapter (off the main thread); listeners hear the result on the main thread. */
    @Override
    public void load() {
        final int generation = ++loadGeneration;
        final int index = chapterIndex;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final ContentInfo info = fetchChapter(index);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        contentInfo = info;
                        loaded = true;
                        dirty = false;
                        if (chapterListener != null) {
                            chapterListener.onUpdate(String.valueOf(index));
                        }
                        if (reloadListener != null) {
                            reloadListener.onReload();
                        }
                        if (info != null && !info.isAvailable() && info.getChargeType() == 0 && purchaseListener != null && priceInfo != null) {
                            purchaseListener.onPurchase(priceInfo, true);
                        }
                        if (info != null && info.isAvailable()
                                && context instanceof com.baidu.shucheng91.bookread.text.ViewerActivity) {
                            ((com.baidu.shucheng91.bookread.text.ViewerActivity) context).onSourceLoaded(OnlineTextSource.this);
                        }
                    }
                });
            }
        });
    }

    private ContentInfo fetchChapter(int index) {
        if (!FavoriteHelper.hasChapterList(bookId)) {
            new ChapterListLoader().load(bookId, bookName); // the book's catalogue, kept where the reader looks its chapters up
        }
        ContentInfo info = new ContentInfo(context);
        info.setChapterIndex(index);
        info.setBookName(bookName);
        File file = ChapterLoader.getChapterFile(bookId, String.valueOf(index));
        info.setBookPath(file.getAbsolutePath());
        info.setFilePath(file.getAbsolutePath());
        if (!file.isFile() || dirty) {
            ApiResponse response = new NetRequest().requestSync(NetRequest.RequestType.ACT, 0,
                    // the reader counts chapters from 0, the service from 1
                    UrlBuilder.getChapterTextUrl(bookId, index + 1), ApiResponse.class);
            if (response == null || response.getCode() != 0) {
                if (response != null && response.getCode() == 3) {
                    priceInfo = requestPriceBean(); // the purchase is offered at this price
                    if (index == chapterIndex) {
                        currentChapter = findChapter(index); // what is bought: the catalogue's chapter
                    }
                }
                info.setAvailable(false);
                info.setChargeType(response != null && response.getCode() == 3 ? 0 : 1);
                return info;
            }
            JsonObject chapter = new JsonParser().parse(response.getData()).getAsJsonObject();
            if (index == chapterIndex) {
                currentChapter = new ZoneChapter(String.valueOf(index + 1), chapter.get("name").getAsString(), index);
            }
            if (!keepChapter(file, chapter)) {
                info.setAvailable(false);
                return info;
            }
        } else if (index == chapterIndex) {
            currentChapter = findChapter(index); // a chapter already on disk: the catalogue's chapter
        }
        fetchNotes(String.valueOf(index + 1)); // named by the chapter's id, its number from 1 as the catalogue keeps it
        info.setAvailable(true);
        info.setChargeType(1);
        return info;
    }

    /** Fetches what the page shows of the chapter's readers: ideas per paragraph, likes and comments (none when not answered). */
    private void fetchNotes(String chapterId) {
        ApiResponse response = new NetRequest().requestSync(NetRequest.RequestType.ACT, 0,
                UrlBuilder.getChapterNotesUrl(bookId, chapterId), ApiResponse.class);
        if (response == null || response.getCode() != 0) {
            return;
        }
        JsonObject data = new JsonParser().parse(response.getData()).getAsJsonObject();
        noteMap.put(chapterId, new com.google.gson.Gson().fromJson(data, ChapterNoteBean.class));
        // type 0: no comments yet (a tap writes one), 1: the comments are listed
        ChapterEndInfo end = new ChapterEndInfo(bookId, chapterId, data.get("comment_count").getAsInt() > 0 ? 1 : 0);
        end.setLikeCount(data.get("like_count").getAsInt());
        end.setLiked(data.get("is_like").getAsBoolean());
        endInfos.put(chapterId, end);
    }

    /** The ideas of a paragraph of that chapter (a count of 0 until they are fetched). */
    public NoteParagraph getNoteParagraph(int chapterIndex, int paragraph) {
        return new ParagraphIdeaCounter(noteMap, String.valueOf(chapterIndex + 1), paragraph, 0, null);
    }

    /** The like/comment block at that chapter's end, or null when the service told none. */
    public ChapterEndInfo getChapterEndInfo(int chapterIndex) {
        return endInfos.get(String.valueOf(chapterIndex + 1));
    }

    /** Told when the reader taps a paragraph's ideas on the page. */
    public Note.OnNoteClickListener getNoteDrawListener() {
        return noteDrawListener;
    }

    /** Told when the reader taps the like or the comments of the chapter's end block. */
    public ChapterEndInfo.OnActionListener getNoteActionListener() {
        return noteActionListener;
    }

    /** The chapter at that (0-based) place in the book's catalogue (/api/chapters, counted from 1), or null. */
    private ZoneChapter findChapter(int index) {
        String list = new NetRequest().requestSync(NetRequest.RequestType.ACT, 0, UrlBuilder.getChapterListUrl(bookId), String.class);
        try {
            for (com.google.gson.JsonElement element : new JsonParser().parse(list).getAsJsonArray()) {
                JsonObject row = element.getAsJsonObject();
                if (row.get("index").getAsInt() == index + 1) {
                    return new ZoneChapter(row.get("id").getAsString(), row.get("name").getAsString(), index);
                }
            }
        } catch (RuntimeException e) {
            // no catalogue: the chapter is named by its place
        }
        return null;
    }

    /** Keeps a chapter the service answered (its name, then its text) in the chapter's file; false when it can't be written. */
    public static boolean keepChapter(File file, JsonObject chapter) {
        return write(file, chapter.get("name").getAsString() + "\n" + chapter.get("text").getAsString());
    }

    private static boolean write(File file, String text) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void reset() {
        super.reset();
        loadGeneration++;
    }

    /** Drops the answer of a load in flight. */
    public void cancelLoad() {
        loadGeneration++;
    }

    /** Fetches the next chapter ahead of the reader. */
    public void preloadText() {
        final int next = chapterIndex + 1;
        if (chapterCount > 0 && next >= chapterCount) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (!ChapterLoader.getChapterFile(bookId, String.valueOf(next)).isFile()) {
                    fetchChapter(next);
                }
            }
        });
    }

    @Override
    public int getChapterCount() {
        return chapterCount > 0 ? chapterCount : chapterIndex + 1;
    }

    @Override
    public ZoneChapter getCurrentChapter() {
        return currentChapter;
    }

    /** Forgets the chapters fetched, so they are asked for again. */
    public void resetChapters() {
        currentChapter = null;
        dirty = true;
    }

    public void clearChapters() {
        resetChapters();
    }

    /** = resetChapters: the chapters are fetched again on the next load (e.g. after a purchase). */
    public void reloadChapters() {
        resetChapters();
    }

    /** The book's kept price record (CacheLoader), else asked of the service and kept; null when none; call off the main thread. */
    public com.baidu.netprotocol.BookPriceBean requestPriceBean() {
        com.baidu.netprotocol.BookPriceBean price = com.baidu.shucheng91.favorite.CacheLoader.getPrice(bookId);
        if (price == null) {
            com.baidu.netprotocol.CommonResponse<com.baidu.netprotocol.BookPriceBean> answer =
                    lib.core.base.net.api.ApiClient.get(UrlBuilder.bookPriceUrl(bookId), com.baidu.netprotocol.BookPriceBean.class);
            price = answer != null && answer.getCode() == 0 ? answer.getResult() : null;
            if (price != null) {
                com.baidu.shucheng91.favorite.CacheLoader.savePrice(bookId, price);
            }
        }
        return price;
    }

    /** A changed chapter (e.g. bought) is fetched again on the next load. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void updateChapterInfo(ZoneChapter chapter) {
        if (chapter != null && chapter.getChapterIndex() == chapterIndex) {
            currentChapter = chapter;
        }
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void updateUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
        dirty = true;
    }

    public void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
    }

    public void setPreviousSource(TextSource previousSource) {
        this.previousSource = previousSource;
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public void setModeToggleListener(ModeToggleListener modeToggleListener) {
        this.modeToggleListener = modeToggleListener;
    }

    public void setReloadListener(OnReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public void setPageTurnCallback(PageChangeCallback pageTurnCallback) {
        this.pageTurnCallback = pageTurnCallback;
    }

    public void setBindPhoneCallback(BindPhonePage.OnBindPhoneListener bindPhoneCallback) {
        this.bindPhoneCallback = bindPhoneCallback;
    }

    public void setChapterListener(OnChapterUpdateListener chapterListener) {
        this.chapterListener = chapterListener;
    }

    public void setPageListener(OnPageUpdateListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setBookListener(OnBookUpdateListener bookListener) {
        this.bookListener = bookListener;
    }

    public void setNoteActionListener(ChapterEndInfo.OnActionListener noteActionListener) {
        this.noteActionListener = noteActionListener;
    }

    public void setNoteDrawListener(Note.OnNoteClickListener noteDrawListener) {
        this.noteDrawListener = noteDrawListener;
    }

    public void setNoteAdListener(NoteAd.NoteAdListener noteAdListener) {
        this.noteAdListener = noteAdListener;
    }

    public void setMenuListener(LockPage.Listener menuListener) {
        this.menuListener = menuListener;
    }

    public interface OnChapterUpdateListener {
        void onUpdate(String id);
    }

    public interface OnPageUpdateListener {
        void onUpdate(String id);
    }

    public interface OnBookUpdateListener {
        void onUpdate(String id);
    }

    public interface OnReloadListener {
        void onReload();
    }

    public interface RefreshListener {
        void onRefresh(String chapterId);
    }

    public interface OnChapterLoadListener {
        void onLoaded(String chapterId);
    }
}
