package com.baidu.shucheng91.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.baidu.pandareader.engine.Epub.common.ImageViewActivity;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.netprotocol.BookPriceBean;
import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.impl.BookInformationFactory;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.data.ReadHistoryDb;
import com.baidu.shucheng91.bookread.epub.EpubBook;
import com.baidu.shucheng91.bookread.text.textpanel.source.TextSource;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.SavePower;
import com.nd.android.pandareader.ReaderActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The text reader's base screen. It reads the launcher's extras (absolutePath, book_id, from,
 * chapterIndex, book_information) into the opened book's state, and drives the reader through
 * template steps that TextViewerActivity fills in: initFromIntent -> applyReaderState ->
 * (message 1) loadBookContent. Reader messages posted to {@link #handler} go to dispatchEvent.
 */
public abstract class ViewerActivity extends ReaderActivity {
    /** Message: the source is set up, load the book's content (loadBookContent). */
    protected static final int MSG_LOAD_CONTENT = 1;
    /** Message: the pending work is done, take the waiting sign down. */
    protected static final int MSG_DONE = 2;

    /** The opened book ("book_information" extra, or made from the path). */
    protected BookInformation bookInfo;
    /** The extras the reader was opened with. */
    protected Bundle extras;
    /** Where the reader was opened from (the "from" extra: history, RARBrowser, online, chapteractivity ...). */
    protected String fromWhere;
    /** The path the launcher gave (absolutePath). */
    protected String filePath;
    /** The file being read. */
    protected String bookPath;
    /** The path the text is read from: the book file, or an NDZ/CHM book's chapter file unpacked from it. */
    protected String originalPath;
    /** Kept in step with bookPath for the cache path and the shelf record. */
    protected String bookPathCopy;
    /** The archive a book was taken from, when it came from one. */
    protected String archivePath;
    /** The book's extension, lower case with its dot (".txt"); "" when it has none. */
    protected String extension = "";
    protected String bookName;
    protected String bookTitle;
    protected String bookFileName;
    protected String siteId;
    protected int siteFlag;
    /** The chapter being read. */
    protected int chapterIndex;
    /** The chapter the loaders work on (follows chapterIndex when a chapter opens). */
    protected int currentChapterIndex;
    protected int previousChapterIndex = -1;
    /** The chapter the screen was opened at. */
    protected int readPosition;
    protected int openedIndex;
    protected String chapterName;
    protected String currentChapterName;
    protected File currentFile;
    /** Where the text comes from (local file, online chapters, EPUB sections). */
    protected TextSource bookView;
    /** The EPUB book being read; null for other formats. */
    protected EpubBook epubBook;
    /** The content the page engine shows (the current chapter's). */
    protected ContentInfo contentInfo;
    /** Sibling files the reader can go on to (the folder's or archive's text files) and the current one's place. */
    protected List<String> filePaths;
    protected int fileIndex;
    protected File prevFile;
    protected File altFile;
    /** An archive (zip) the book was opened from, and the archive of the neighbouring entry. */
    protected String zipFilePath;
    protected String zipFilePathAlt;
    /** A RAR archive's text entries, their chapter numbers, and the entry being read. */
    protected List<String> rarEntries;
    protected List<String> rarChapterIndexes;
    protected int rarIndex;
    protected String rarEntryName;
    /** The titles of the chapter list's current page (20 a page). */
    protected List<String> pageTitles;
    /** The neighbouring chapters' files, names and offsets (an online book's downloaded chapters). */
    protected File prevChapterFile;
    protected File nextChapterFile;
    protected String prevChapterName;
    protected String nextChapterName;
    protected int prevChapterOffset;
    protected int nextChapterOffset;
    /** A CHM book's file and its neighbouring entries. */
    protected File chmFile;
    protected File nextChmFile;
    protected int prevChmIndex;
    protected int nextChmIndex;
    protected int chapterCount;
    protected String chapterFilePath;
    protected String downloadPath;
    protected String bookCacheName;
    protected String txtCacheKey;
    protected String defaultUrl;
    protected float onlineProgress;
    /**
     * The book's EPUB download (BookFormatChecker's broadcast, registered for the book's id): once
     * the whole book is there (after a purchase), it is read on from the reader's chapter.
     */
    protected BroadcastReceiver epubDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            String path = intent.getStringExtra("epub_download_info_path");
            if (intent.getIntExtra("epub_download_info_state", -1) == 3 && intent.getBooleanExtra("epub_is_full_file", false)
                    && !TextUtils.isEmpty(path) && !isFinishing()) {
                openBook(null, new Intent().putExtra("absolutePath", path).putExtra("chapterIndex", chapterIndex)
                        .putExtra("book_id", getBookId()));
            }
        }
    };
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /** Asked when the reader reaches a chapter to buy: opens the purchase of the book's chapter. */
    protected TextSource.PurchaseListener purchaseListener = new TextSource.PurchaseListener() {
        @Override
        public void onPurchase(BookPriceBean priceInfo, boolean fromStart) {
            if (isFinishing() || TextUtils.isEmpty(getBookId())) {
                return;
            }
            buyChapter(priceInfo, fromStart);
        }
    };

    /** Opens the purchase of the chapter the reader reached (TextViewerActivity: its purchase page's buy). */
    protected abstract void buyChapter(BookPriceBean priceInfo, boolean fromStart);
    /** The screen takes reader messages while true. */
    protected boolean isEnable = true;
    protected boolean isClosing;
    protected boolean isNeedSkinSwitch;
    /** A chapter is loading: chapter moves wait. */
    private boolean loadingState;
    /** The page lock (0 none; others: a locked chapter page shown). */
    private int pageLockState;
    /** Reader messages: each goes to dispatchEvent (1 and 2 are handled here). */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ViewerActivity.this.handleMessage(msg);
        }
    };

    /** onCreate has run. */
    private boolean created;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFromIntent(savedInstanceState, getIntent());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        created = true;
    }

    @Override
    protected void onDestroy() {
        isClosing = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void handleMessage(Message msg) {
        if (msg.what == MSG_LOAD_CONTENT) {
            loadBookContent();
        } else if (msg.what == MSG_DONE) {
            hideWaiting();
        } else {
            dispatchEvent(msg.what, msg.obj, msg.peekData());
        }
    }

    /** Reader messages other than 1 and 2. */
    protected void dispatchEvent(int msgWhat, Object data, Bundle extra) {
    }

    /**
     * Reads the book to open from the intent; with a book found it goes on to applyReaderState,
     * else it shows the failure and closes.
     */
    public void initFromIntent(Bundle bundle, Intent intent) {
        if (intent == null) {
            return;
        }
        extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        bookInfo = intent.getParcelableExtra("book_information");
        fromWhere = intent.getStringExtra("from");
        chapterIndex = extras.getInt("chapterIndex", 0);
        currentChapterIndex = chapterIndex;
        readPosition = chapterIndex;
        siteId = intent.getStringExtra("site_id");
        String path = intent.getStringExtra("absolutePath");
        if (TextUtils.isEmpty(path) && bookInfo != null) {
            path = bookInfo.getBookPath();
        }
        filePath = path;
        originalPath = path;
        bookPath = path;
        bookPathCopy = path;
        extension = getExtensionOf(path);
        // an archive book is read from its own archive (the reader titles it by the archive's name)
        archivePath = ".zip".equals(extension) || ".rar".equals(extension) ? path : null;
        if (!TextUtils.isEmpty(path)) {
            currentFile = new File(path);
            bookFileName = currentFile.getName();
        }
        bookName = intent.getStringExtra("book_name");
        if (TextUtils.isEmpty(bookName) && bookInfo != null) {
            bookName = bookInfo.getBookName();
        }
        if (TextUtils.isEmpty(bookName) && bookFileName != null) {
            int dot = bookFileName.lastIndexOf('.');
            bookName = dot > 0 ? bookFileName.substring(0, dot) : bookFileName;
        }
        if (bookInfo == null && !TextUtils.isEmpty(path)) {
            BookProgress progress = loadSavedProgress(path);
            if (extras.containsKey("location")) {
                // a place picked outside the reader (a bookmark: BookMarkLauncher) opens there, not where the book was left
                progress.setChapterOffset((int) extras.getLong("location"));
            }
            bookInfo = BookInformationFactory.createInformation(this, path, progress);
            bookInfo.setBookPath(path);
            if (!extras.containsKey("chapterIndex")) {
                chapterIndex = progress.getChapterIndex();
                currentChapterIndex = chapterIndex;
                readPosition = chapterIndex;
            }
        }
        if (bookInfo == null && TextUtils.isEmpty(path) && isNdActionIntent()) {
            // An online book opened by its link (no file yet): its information reads the chapters
            // through the link, from the chapter the intent names.
            Object link = intent.getSerializableExtra("key_entity");
            if (!extras.containsKey("chapterIndex") && link instanceof com.baidu.shucheng91.zone.ndaction.NdAction) {
                // the chapter the link names
                chapterIndex = com.baidu.shucheng91.util.Utils.parseInt(((com.baidu.shucheng91.zone.ndaction.NdAction) link).getChapterIndex(), chapterIndex);
                currentChapterIndex = chapterIndex;
            }
            if (TextUtils.isEmpty(bookName) && link instanceof com.baidu.shucheng91.zone.ndaction.NdAction) {
                bookName = ((com.baidu.shucheng91.zone.ndaction.NdAction) link).getParam("name"); // the link's book name
            }
            if (TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(getBookId())) {
                fetchBookName(getBookId());
            }
            BookProgress progress = new BookProgress();
            progress.setBookId(getBookId());
            progress.setBookName(bookName);
            progress.setChapterIndex(chapterIndex);
            progress.setChapterUrl(String.valueOf(intent.getSerializableExtra("key_entity")));
            bookInfo = BookInformationFactory.createNdlInformation(getApplicationContext(), bookName, progress, false);
        }
        if (bookInfo != null && (".umd".equals(extension) || ".ndb".equals(extension) || ".ndz".equals(extension)
                || ".chm".equals(extension) || ".epub".equals(extension))) {
            try {
                // a chapter named without an index (TextViewerActivity.openNdzChapter): the NDZ book opens there
                String namedChapter = intent.hasExtra("chapterIndex") ? null : intent.getStringExtra("chapterName");
                // a UMD or NDB book is read from its unpacked text; a UMD header keeps its chapters (UMDContents)
                BookType type = bookInfo.loadContent();
                if (type == BookType.COMIC && ".umd".equals(extension)) {
                    // a UMD comic (type 2) has no text to show and no screen of its own
                    showOpenFailure();
                    return;
                }
                if (type != BookType.TEXT && ".ndb".equals(extension)) {
                    // an NDB comic or magazine: the dispatcher opens the screen of its kind
                    startActivity(new Intent(this, com.baidu.shucheng91.bookread.ndb.MagazineDispatchActivity.class).putExtra("absolutePath", path));
                    finish();
                    return;
                }
                // the information's own extras: an NDZ book's chapter names for its contents screen (NDZContents)
                bookInfo.initFromIntent(intent);
                extras = intent.getExtras();
                if (".ndz".equals(extension)) {
                    setNdzNeighbours(namedChapter);
                }
                if (".chm".equals(extension)) {
                    setChmNeighbours(namedChapter);
                }
                if (".ndz".equals(extension) || ".chm".equals(extension)) {
                    // the reader reads an NDZ or CHM book's originalPath: the chapter's unpacked file
                    originalPath = bookInfo.getChapter(chapterIndex).getPath();
                }
            } catch (com.baidu.shucheng.reader.error.ReaderMessageException e) {
                // the information refuses the file (not a book of its format): the reader says so and closes
                showOpenFailure();
                return;
            } catch (Exception e) {
                com.nd.android.pandareaderlib.util.Logger.logException(e);
            }
        }
        if (bookInfo != null && ".epub".equals(extension)) {
            try {
                // an EPUB book with no sections (a damaged file) has no first chapter: its information refuses it
                bookInfo.getChapter(0);
            } catch (com.baidu.shucheng.reader.error.ChapterCountException e) {
                showOpenFailure();
                return;
            }
            // an EPUB book's chapters, free part and id (applyReaderState reads them); the next
            // chapter is read from the same file (none after the last: the book's end)
            epubBook = EpubBook.open(path);
            altFile = epubBook.getNextChapterIndex(chapterIndex) >= 0 ? currentFile : null;
            if (!TextUtils.isEmpty(bookInfo.getBookPath())) {
                // a store book: the information's id (setBookPath keeps an id) is the one its
                // progress has from the shelf (loadContent), as the reader asks it (getBookId)
                bookInfo.setBookPath(bookInfo.getBookPath());
            }
        }
        if (bookInfo != null && !TextUtils.isEmpty(path) && isPictureOrComic(extension)) {
            // a picture shows in the picture screen; a .cbz/.cbr comic has no screen of its own
            Intent picture = new Intent(this, ImageViewActivity.class).putExtra("epub_click_img_path", path);
            openElsewhere(BookType.IMAGE, () -> startActivity(picture));
            return;
        }
        if (bookInfo != null && (".nda".equals(extension) || ".ndd".equals(extension))) {
            // an audio book's shelf entry (.nda) opens the read link it holds; an .ndd entry has no
            // chapters and no screen of its own
            openElsewhere(BookType.AUDIO,
                    () -> com.baidu.shucheng91.zone.ndaction.NdAction.execute(this, bookInfo.getProgress().getReadUrl()));
            return;
        }
        // a link-opened book's information keeps its file type ("ndl") as its path: it is titled by its name
        bookTitle = TextUtils.isEmpty(path) && isNdActionIntent() && !TextUtils.isEmpty(bookName) ? bookName : resolveBookTitle();
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(getBookId())) {
            showOpenFailure();
            return;
        }
        if (isOnlineBook() && !created) {
            // the online reader makes its link's handler after this base's onCreate: the state is
            // applied once the screen is created
            handler.post(this::applyReaderState);
        } else {
            applyReaderState();
        }
    }

    /**
     * A read link without the book's name: the book's page on the service (the address a read link
     * names a book by, UrlBuilder.readOnlineParams) gives the name, which then titles the reader and
     * stays in the intent for a later initFromIntent.
     */
    private void fetchBookName(final String bookId) {
        new NetRequest().pull(UrlBuilder.readOnlineParams(bookId, "", siteId), ApiResponse.class,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse result, NetRequest.ResponseInfo info) {
                        if (result == null || result.getCode() != 0 || isFinishing() || !bookId.equals(getBookId())) {
                            return;
                        }
                        JsonElement name = new JsonParser().parse(result.getData()).getAsJsonObject().get("name");
                        if (name != null && !name.isJsonNull() && TextUtils.isEmpty(getIntent().getStringExtra("book_name"))) {
                            bookName = name.getAsString();
                            bookTitle = bookName;
                            getIntent().putExtra("book_name", bookName);
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                    }
                });
    }

    /** Where the book at this path was left (the reading history), or the start. */
    private static BookProgress loadSavedProgress(String path) {
        BookProgress progress = new BookProgress();
        progress.setBookPath(path);
        ReadHistoryDb history = new ReadHistoryDb();
        history.open();
        Cursor cursor = null;
        try {
            cursor = history.queryByPath(path);
            if (cursor.moveToFirst()) {
                progress.setChapterIndex(cursor.getInt(4));
                progress.setChapterOffset(cursor.getInt(5));
                progress.setPageOffset(cursor.getInt(9));
                // the history keeps a whole percent; the reader's progress is the share of the book
                progress.setPercent(cursor.getInt(8) / 100f);
            }
        } finally {
            history.closeCursor(cursor);
            history.close();
        }
        return progress;
    }

    /** Keeps where the reader is (the page's first line) in the reading history. */
    protected void saveOnStop() {
        LineHeadInfo head = getFirstLineHeadInfo();
        if (head != null) {
            recordReadProgress(isFinishing(), head);
        }
    }

    /**
     * Keeps the page's first line (head) as where the book was left, in the reading history the
     * next opening reads; completeRead: the screen is closing.
     */
    protected void recordReadProgress(boolean completeRead, LineHeadInfo head) {
        String path = filePath;
        if (head == null || TextUtils.isEmpty(path)) {
            return;
        }
        ReadHistoryDb history = new ReadHistoryDb();
        history.open();
        try {
            // head.percent is the percent of the file before the page (0..100); the history keeps it whole
            history.saveProgress(path, getBookId(), getBookTitle(), getBookType(), chapterIndex, head.location,
                    head.index, Math.round(head.percent));
        } finally {
            history.close();
        }
    }

    /**
     * A book another screen shows: when its information is of that type, open hands it on and the reader
     * closes; else the reader says the book could not be opened.
     */
    private void openElsewhere(BookType type, Runnable open) {
        try {
            if (bookInfo.loadContent() == type) {
                open.run();
                finish();
                return;
            }
        } catch (com.baidu.shucheng.reader.error.ReaderMessageException e) {
            com.nd.android.pandareaderlib.util.Logger.logException(e);
        }
        showOpenFailure();
    }

    /** The extensions BookInformationFactory gives ImageInformation or ComicInformation. */
    private static boolean isPictureOrComic(String extension) {
        return Arrays.asList(".jpg", ".jpeg", ".png", ".bmp", ".gif", ".cbz", ".cbr").contains(extension);
    }

    private static String getExtensionOf(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot).toLowerCase(Locale.getDefault()) : "";
    }

    /** Sets the reader up for the opened book; the base asks for the content at once. */
    protected void applyReaderState() {
        handler.sendEmptyMessage(MSG_LOAD_CONTENT);
    }

    /** Loads the opened book's content; true when it is shown. */
    protected boolean loadBookContent() {
        return false;
    }

    /** Where the text comes from: the page engine asks it for the listeners of what it draws. */
    public TextSource getTextSource() {
        return bookView;
    }

    /** The reader's source finished a load: its content is loaded when it is still the reader's source. */
    public void onSourceLoaded(TextSource source) {
        if (source != null && source == bookView && !isFinishing()) {
            handler.sendEmptyMessage(MSG_LOAD_CONTENT);
        }
    }

    /** Called once the opened book's state is read. */
    protected void onBookOpened() {
    }

    /** Opens the next (forward) or previous chapter; true when one opens. */
    protected boolean loadNextChapter(boolean forward, int cancelCheck) {
        return false;
    }

    protected String resolveBookTitle() {
        return bookName;
    }

    protected String getBookPath() {
        return bookPath;
    }

    public String getBookId() {
        // The information keeps the id in its progress (getBookPath); its getBookId is the file type.
        String bookId = bookInfo != null ? bookInfo.getBookPath() : null;
        if (TextUtils.isEmpty(bookId) && extras != null) {
            bookId = extras.getString("book_id");
        }
        if (TextUtils.isEmpty(bookId) && getIntent() != null
                && getIntent().getSerializableExtra("key_entity") instanceof com.baidu.shucheng91.zone.ndaction.NdAction) {
            // a book opened by its read link: the link names it
            bookId = ((com.baidu.shucheng91.zone.ndaction.NdAction) getIntent().getSerializableExtra("key_entity"))
                    .getParam("bookid");
        }
        return bookId;
    }

    /** The key the book's records are kept under: its id, or its path for a local file. */
    public String getBookKey() {
        String bookId = getBookId();
        return TextUtils.isEmpty(bookId) ? bookPath : bookId;
    }

    public String getBookTitle() {
        return TextUtils.isEmpty(bookTitle) ? bookName : bookTitle;
    }

    public String getDisplayTitle() {
        return getBookTitle();
    }

    public String getDisplayBookName() {
        return getBookTitle();
    }

    public String getCurrentChapterName() {
        return currentChapterName != null ? currentChapterName : chapterName;
    }

    public String getBookCoverUrl() {
        return bookInfo != null ? bookInfo.getCoverUrl() : null;
    }

    /** An online book: opened by id, with no local file. */
    public boolean isOnlineBook() {
        return TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(getBookId());
    }

    public boolean isNetBook() {
        return isOnlineBook();
    }

    public boolean isLocalBook() {
        return !isOnlineBook();
    }

    /** The opened file has this extension (".txt"). */
    public boolean isExtension(String ext) {
        return ext != null && ext.equalsIgnoreCase(extension);
    }

    public boolean hasExtension(String ext) {
        return isExtension(ext);
    }

    public boolean isFileType(String ext) {
        return isExtension(ext);
    }

    public boolean isFileExtension(String ext) {
        return isExtension(ext);
    }

    public boolean isTxtFile(String ext) {
        return isExtension(ext);
    }

    public boolean isEpubBook() {
        return isExtension(".epub");
    }

    /** The opened file's extension is one of the type array's (e.g. R.array.file_types_text). */
    public boolean isBookType(int arrayId) {
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        for (String type : getResources().getStringArray(arrayId)) {
            if (extension.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFeatureEnabled(int arrayId) {
        return isBookType(arrayId);
    }

    public boolean isExtensionInArray(int arrayId) {
        return isBookType(arrayId);
    }

    public boolean isRealPathNeeded(int arrayId) {
        return isBookType(arrayId);
    }

    /** An online book is being read (opened by its id, its chapters come from the service). */
    public boolean isBookOpened() {
        return isOnlineBook();
    }

    public boolean isNightMode() {
        return ReaderSettings.isNightMode();
    }

    /** The book's source as the reader menu tells them apart: 0 online, 1 EPUB, 2 other. */
    public int getThemeType() {
        return isEpubBook() ? 1 : isOnlineBook() ? 0 : 2;
    }

    public boolean isVipUser() {
        return AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip();
    }

    public int getBrightnessLevel() {
        return ReaderSettings.getScreenBrightness();
    }

    /** The launcher's intent names a book to open. */
    public boolean isValidIntent(Intent intent) {
        return intent != null && (!TextUtils.isEmpty(intent.getStringExtra("absolutePath"))
                || !TextUtils.isEmpty(intent.getStringExtra("book_id")));
    }

    /** Shows that the book cannot be opened and closes the reader. */
    public void showOpenFailure() {
        ToastUtil.show(R.string.book_open_failed);
        finish();
    }

    /** The reading progress of the page shown, 0..1. */
    protected abstract float getProgressRatio();

    /** Where the last touch on the page was (x). */
    protected abstract float getLastTouchX();

    /** The first line of the page shown. */
    protected abstract LineHeadInfo getFirstLineHeadInfo();

    /** The reader turned past the book's last page. */
    protected abstract void onEndReached();

    /** Opens another book file in this reader (format: its extension). */
    protected abstract void openReader(String filePath, String format, boolean autoScroll, int jumpState, int autoPlayBook);

    /** Opens a chapter of the book. */
    protected abstract void openChapter(int chapterIndex, boolean autoScroll, int jumpState, int autoPlayBook);

    /** The address a chapter of the book is read from (localUrl: the one the book names). */
    protected abstract String resolveUrl(String localUrl, int chapterIndex);

    /** Opens an NDZ/CHM book file's page. */
    protected abstract void openNdzFile(File file, boolean autoScroll, int jumpState, int autoPlaySource);

    /** Opens a file (entry: the entry inside an archive). */
    protected abstract void openFile(String path, String entry, boolean mode, int reload, int autoScroll);

    /** Opens the book a history record names, at its place. */
    protected abstract void handleHistoryData(HistoryData historyData);

    // ---- book kinds ----

    /** The file's extension is one of the type array's. */
    protected boolean matchesFormat(String path, int arrayId) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot);
        for (String type : getResources().getStringArray(arrayId)) {
            if (ext.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    protected boolean matchesTypes(String path, int arrayId) {
        return matchesFormat(path, arrayId);
    }

    public boolean isRemoteBook() {
        return isOnlineBook();
    }

    public boolean isOnlineReading() {
        return isOnlineBook();
    }

    public boolean isOnlineEpubBook() {
        return isOnlineBook() && isEpubBook();
    }

    public boolean isOnlineChapterBook() {
        return isOnlineBook() && !isEpubBook();
    }

    /** An online book's catalogue is read a page (20 chapters) at a time. */
    public boolean isPaginatedMode() {
        return isOnlineBook();
    }

    /** The book was taken out of an archive (zip or rar). */
    protected boolean isInsideArchive(File file) {
        return file != null && (zipFilePath != null || rarEntries != null);
    }

    /** The reader was opened by an action link ("key_entity"). */
    public boolean isNdActionIntent() {
        return getIntent() != null && getIntent().hasExtra("key_entity");
    }

    public boolean hasNdAction() {
        return isNdActionIntent();
    }

    /** 1 for an EPUB book (its buy info), 0 for a chapter book (its catalogue). */
    public int getBookType() {
        return isEpubBook() ? 1 : 0;
    }

    /** The site the book comes from. */
    public String getBookSource() {
        return siteId;
    }

    /** The address the book was opened with ("key_primeval_url"). */
    public String getReaderUrl() {
        return getIntent() != null ? getIntent().getStringExtra("key_primeval_url") : null;
    }

    /** Books read by chapter keep the chapter index with their progress. */
    protected boolean shouldSaveChapterIndex() {
        return isOnlineBook() || isEpubBook();
    }

    // ---- chapters ----

    public int getReadingChapter() {
        return chapterIndex;
    }

    public float getReadingRatio() {
        return getProgressRatio();
    }

    /** The chapter the reader is at (index into the book's catalogue). */
    public int getCurrentChapter() {
        return chapterIndex;
    }

    /** The file the current chapter is read from. */
    public String getChapterFilePath() {
        if (archivePath != null && bookInfo != null) {
            return archiveEntryPath();
        }
        if (bookView != null && bookView.getContentInfo(true) != null) {
            return bookView.getContentInfo(true).getPath();
        }
        return (".umd".equals(extension) || ".ndb".equals(extension)) && bookInfo != null
                ? bookInfo.getChapter(0).getPath() : bookPath;
    }

    /**
     * An archive book's entry at the reader's chapter (the entry's place in the archive, as its
     * contents screen CompressFileActivity hands it), unpacked; the archive itself when that fails.
     */
    private String archiveEntryPath() {
        try {
            bookInfo.loadContent();
            bookInfo.getProgress().setChapterIndex(chapterIndex);
            com.baidu.shucheng.reader.page.PageSource pages = bookInfo.getSettings();
            pages.release();
            return pages.getChapter().getPath();
        } catch (Exception e) {
            com.nd.android.pandareaderlib.util.Logger.logException(e);
            return bookPath;
        }
    }

    /**
     * An NDZ book's chapters around the reader's, as TextViewerActivity goes on to them by name
     * (openNdzFile): altFile the next one, currentFile the one before (none at the book's ends). A
     * chapter opened by its name is read from its start.
     */
    private void setNdzNeighbours(String namedChapter) {
        List<String> chapters = extras.getStringArrayList("chaptersList");
        if (namedChapter != null && chapters.contains(namedChapter)) {
            chapterIndex = chapters.indexOf(namedChapter);
            currentChapterIndex = chapterIndex;
            readPosition = chapterIndex;
            bookInfo.setReadingPosition(chapterIndex, 0, 0);
        }
        altFile = chapterIndex + 1 < chapters.size() ? new File(chapters.get(chapterIndex + 1)) : null;
        currentFile = chapterIndex > 0 ? new File(chapters.get(chapterIndex - 1)) : null;
    }

    /**
     * A CHM book's topics around the reader's, as TextViewerActivity goes on to them by their file's
     * name (openNdzFile): nextChmFile (and altFile) the next topic's unpacked file, chmFile (and
     * currentFile) the one before (none at the book's ends). A topic opened by its file's name is
     * read from its start.
     */
    private void setChmNeighbours(String namedChapter) {
        int count = com.baidu.shucheng91.bookread.chm.catalog.ChmCatalogFactory.createCatalog(
                com.nd.android.pandareaderlib.parser.chm.ChmParser.open(bookInfo.getCoverUrl())).getCount();
        for (int i = 0; namedChapter != null && i < count; i++) {
            if (namedChapter.equals(new File(bookInfo.getChapter(i).getPath()).getName())) {
                chapterIndex = i;
                currentChapterIndex = i;
                readPosition = i;
                bookInfo.setReadingPosition(i, 0, 0);
                break;
            }
        }
        prevChmIndex = chapterIndex - 1;
        nextChmIndex = chapterIndex + 1;
        nextChmFile = nextChmIndex < count ? new File(bookInfo.getChapter(nextChmIndex).getPath()) : null;
        altFile = nextChmFile;
        chmFile = prevChmIndex >= 0 ? new File(bookInfo.getChapter(prevChmIndex).getPath()) : null;
        currentFile = chmFile;
    }

    /** A chapter can be left backwards (there is one before it). */
    public boolean isChapterSwitchable() {
        return bookView != null && chapterIndex > 0;
    }

    public boolean isNextChapterSwitchable() {
        return bookView != null && chapterIndex + 1 < bookView.getChapterCount();
    }

    public boolean isBookLoadedState() {
        return bookView != null && bookView.isLoaded();
    }

    public boolean isReaderActive() {
        return !isFinishing() && bookView != null;
    }

    /**
     * Loads a chapter (-2: the current one again) and sets the reader up for it; the load itself
     * runs through the handler, so the result says only that it was handed over (status 6 with the
     * chapter's place and no pages).
     */
    protected sdk.core.reader.content.result.ChapterLoadResult loadChapterContent(int index, boolean autoScroll,
            boolean goEnd, boolean fromStart, boolean drawReady, boolean showLoadingText, boolean showAd) {
        if (index != -2) {
            chapterIndex = index;
            currentChapterIndex = index;
        }
        setLoadingState(true);
        applyReaderState();
        return new sdk.core.reader.content.result.ChapterLoadResult(
                sdk.core.reader.content.result.ChapterLoadResult.STATUS_LOADED, null, null, currentChapterIndex);
    }

    protected void requestChapterLoad(int index, boolean autoScroll, boolean goEnd, boolean fromStart,
                                      boolean drawReady, boolean showLoadingText, boolean showAd) {
        loadChapterContent(index, autoScroll, goEnd, fromStart, drawReady, showLoadingText, showAd);
    }

    protected void reloadChapter() {
        if (bookView != null) {
            bookView.reload();
        }
    }

    /**
     * Prepares the open chapter's content again (the reader calls it once its page is set up and
     * after its bitmaps changed); the book is not opened anew. A source whose content is loaded
     * keeps it: an online chapter loaded again is handed to the reader again, whose set-up ends
     * here (it looped).
     */
    protected void reInitialize() {
        if (!isSourceReady(bookView)) {
            reloadChapter();
        }
    }

    protected void openEpubChapter(int index, boolean autoScroll, int jumpState, int autoPlayBook) {
        openChapter(index, autoScroll, jumpState, autoPlayBook);
    }

    protected void openBookFromPath(String path, String entry, boolean mode, int reload, int autoScroll) {
        openFile(path, entry, mode, reload, autoScroll);
    }

    protected void openZipEntry(String path, String entry) {
        openFile(path, entry, false, 0, 0);
    }

    /** Opens the RAR archive's entry at that place. */
    protected void openRarEntry(int index, boolean autoScroll, int jumpState, int autoPlay) {
        if (rarEntries == null || index < 0 || index >= rarEntries.size()) {
            return;
        }
        rarIndex = index;
        rarEntryName = rarEntries.get(index);
        openFile(originalPath, rarEntryName, autoScroll, jumpState, autoPlay);
    }

    /** Reads another intent into this reader. */
    protected void openBook(Bundle bundle, Intent intent) {
        initFromIntent(bundle, intent);
    }

    protected void launchWithIntent(Bundle bundle, Intent intent) {
        // the same book opened again at a chapter named by its file (openNdzChapter) keeps its id
        if (!intent.hasExtra("book_id") && !TextUtils.isEmpty(bookPath) && bookPath.equals(intent.getStringExtra("absolutePath"))) {
            intent.putExtra("book_id", getBookId());
        }
        initFromIntent(bundle, intent);
    }

    // ---- states ----

    protected void setLoadingState(boolean loading) {
        loadingState = loading;
    }

    /** Chapter moves wait while a chapter loads. */
    protected boolean isNavigationBlocked() {
        return loadingState;
    }

    protected void setPageLockState(int state) {
        pageLockState = state;
    }

    protected boolean isPageLocked() {
        return pageLockState != 0;
    }

    protected void clearLoadState() {
        loadingState = false;
        pageLockState = 0;
    }

    protected void resetPageState() {
        clearLoadState();
    }

    // ---- screen ----

    public void setKeepScreenOn(boolean keepOn) {
        setKeepAwake(keepOn);
    }

    /** The reader's brightness: the system's, or the reader's own setting. */
    protected void refreshBrightness() {
        if (ReaderSettings.isFollowSystemBrightness()) {
            SavePower.applySystemBrightness(this);
        } else {
            SavePower.applyBrightness(this, ReaderSettings.getScreenBrightness());
        }
    }

    /** Full screen (the reader's setting) hides the system bars while the reader has the focus. */
    protected void applyImmersiveMode(boolean hasFocus) {
        View decor = getWindow().getDecorView();
        if (hasFocus && ReaderSettings.isFullScreen()) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    protected void refreshSystemUi() {
        applyImmersiveMode(hasWindowFocus());
    }

    /** The source has its content ready. */
    protected boolean isSourceReady(TextSource source) {
        return source != null && source.isLoaded();
    }

    /** A chapter's name from its address: the last part of the path, without query or extension. */
    protected String getChapterName(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
