package com.baidu.shucheng91.bookread.text;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import com.baidu.netprotocol.CloudReadProgressBean;
import com.baidu.netprotocol.SameAudioBook;
import com.baidu.pandareader.engine.draw.line.LineHeadInfo;
import com.baidu.pandareader.engine.draw.page.PageView;
import com.baidu.shucheng.ad.view.TouchClickRelativeLayout;
import com.baidu.shucheng.reader.tts.TtsServiceConnector;
import com.baidu.shucheng.setting.popupmenu.ReaderExtraPopup;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.setting.popupmenu.ReaderPanelPopup;
import com.baidu.shucheng.setting.popupmenu.ReaderToolPopup;
import com.baidu.shucheng.setting.popupmenu.SearchPopupMenu;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.ui.bookshelf.BookShelfUpdater;
import com.baidu.shucheng.ui.bookshelf.BookshelfHelper;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng91.bookread.chm.CHMIndex2Activity;
import com.baidu.shucheng91.bookread.epub.EpubInfoActivity;
import com.baidu.shucheng91.bookread.epub.helper.BookFormatChecker;
import com.baidu.shucheng91.bookread.format.BookFileValidator;
import com.baidu.shucheng91.bookread.ndb.NdbType1Activity;
import com.baidu.shucheng91.bookread.ndz.NDZContents;
import com.baidu.shucheng91.bookread.text.callback.ReaderCallback;
import com.baidu.shucheng91.bookread.text.textpanel.BottomMentionLayout;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookread.text.textpanel.pager.listener.PageChangeCallback;
import com.baidu.shucheng91.bookread.umd.UMDContents;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.ResTypes;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.content.ThemeResolver;
import com.baidu.shucheng91.common.database.BookDataManager;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.payment.BookBuyService;
import com.baidu.shucheng91.payment.UserLoginCache;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.PowerLock;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.loder.ZoneChapterLoader;
import com.baidu.shucheng91.zone.loder.ZoneLoader;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.baidu.wx.pagerlib.compat.layer.LayerTypeHelper;
import com.third.compat.cmread.chapter.ChapterLoaderCompat;
import lib.common.book.base.AdUrlBuilder;
import lib.helper.android.app.debug.Logger;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TextViewerActivity extends ViewerActivity implements PageNavigator.Listener, BookDetailCallback.BookDetailListener, RewardDialogHelper.RewardCallback, ReaderLoadEvents.ReaderLoadListener, ReaderCallback.ReaderCallbackListener {

    public static boolean isDebugMode;
    public static int jumpMode;
    private NdActionHandler ndActionHandler;
    private boolean pendingFlag;
    private View overlayView;
    private ReaderMenuPopup popupMenu;
    private ReaderExtraPopup extraPopup;
    private SearchPopupMenu settingsPopup;
    private ReaderToolPopup toolPopup;
    private ReaderPanelPopup panelPopup;
    private PowerLock powerManager;
    private BookStateHolder bookStateHolder;
    private float brightnessLevel;
    private BottomMentionLayout bottomMentionLayout;
    private CloudReadProgressBean.CloudReadProgress cloudProgress;
    String bookIdCache;
    private boolean switchFlag;
    private boolean toggleFlag;
    private TouchClickRelativeLayout touchClickLayout;
    private SameAudioBook sameAudioBook;
    private AutoBuyTask autoBuyTask;
    private TtsServiceConnector ttsServiceConnector;
    private TtsController ttsController2;
    private boolean stateFlag;
    private TextDraw textDraw = null;
    private BookDataManager bookDataManager = new BookDataManager();
    private boolean firstOpenPending = true;
    private boolean markerFlag = false;
    private boolean statusFlag = false;
    private boolean isBookDeleted = false;
    /**
     * Page turns only post the save to the main handler, so it runs after the turn completes
     * rather than inside the pager callback. If the handler is null, that turn's progress is not
     * saved.
     */
    private PageChangeCallback pageTurnCallback = new PageChangeCallback() {
        public void onPageTurned() {
            Handler handler = TextViewerActivity.this.mainHandler;
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        TextViewerActivity.this.saveReadingProgress();
                    }
                });
            }
        }
    };

    /**
     * Static so it holds no hidden reference to the activity. The weak reference lets a
     * long-running loader finish without keeping a closed reader in memory.
     */
    private static class WeakActivityCallback extends ZoneLoader.LoaderListener {
        private Reference<TextViewerActivity> activityRef;

        public WeakActivityCallback(TextViewerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onChapterReady(ZoneLoader loader, int chapterIndex) {
            // If the activity has already been collected, a chapter that arrives late is dropped
            // and nothing is redrawn.
            TextViewerActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.refreshPageDraw();
            }
        }

        @Override
        public void onDismiss() {
        }
    }

    private void reportReadingProgress() {
        if (this.bookInfo != null) {
            String bookId = getBookId();
            String bookName = getBookName();
            String normalizedName = normalizeBookName();
            // Books without an id are reported with "-1" in the id and chapter slots and return
            // early, so the page ratio is never computed for them.
            if (TextUtils.isEmpty(bookId)) {
                StatHelper.report(this, "-1", bookName, "-1", normalizedName, this.brightnessLevel, this.bookInfo.getBookId(), this.bookInfo.isChanged(), isTxtFileSupported(this.bookInfo.getCoverUrl()));
                return;
            }
            float ratio = 0.0f;
            // With no notice callback, a book that has an id sends no report at all.
            if (this.noticeCallback != null) {
                ZoneChapter chapter = this.noticeCallback.getChapter();
                String chapterTitle = chapter != null ? chapter.getTitle() : "";
                int totalPages = this.noticeCallback.getTotalPages();
                int currentPage = this.noticeCallback.getCurrentPage();
                // A zero page count leaves the ratio at 0 instead of dividing by zero. For
                // example, page 3 of 12 gives 0.25.
                if (totalPages != 0) {
                    ratio = (((float) currentPage) * 1.0f) / ((float) totalPages);
                }
                StatHelper.report(this, bookId, bookName, chapterTitle, normalizedName, ratio, this.bookInfo.getBookId(), this.bookInfo.isChanged(), AdUrlBuilder.buildUrl(bookId), "", isTxtFileSupported(this.bookInfo.getCoverUrl()));
            }
        }
    }

    private void preloadChapters() {
        ZoneChapterLoader.load(getBookId(), false, false);
    }

    private boolean isAnyPanelVisible() {
        View view = this.overlayView;
        boolean visible = false;
        if (view != null) {
            // A visibility of 0 means visible. Without an overlay view, nothing counts as shown.
            boolean mainToolBarShown = view.findViewById(2131299272).getVisibility() == 0;
            boolean searchBoxShown = this.overlayView.findViewById(2131297225).getVisibility() == 0;
            if (mainToolBarShown || searchBoxShown) {
                visible = true;
            }
        }
        return visible;
    }

    /**
     * Layer type 1 is software and 2 is hardware. A forced software layer is checked first.
     * Page-turning mode 1 also falls back to software when hardware layers are unsupported.
     */
    private void updateLayerType() {
        if (this.textDraw != null) {
            if (LayerTypeHelper.needSoftwareLayer()) {
                this.textDraw.setLayerType(1, null);
            } else if (ReaderSettings.getPageTurningMode() == 1 && !LayerTypeHelper.isHardwareLayerSupported()) {
                this.textDraw.setLayerType(1, null);
            } else {
                this.textDraw.setLayerType(2, null);
            }
        }
    }

    private void removeBookFromShelf() {
        String coverUrl = this.bookInfo.getBookPath();
        // The deleted flag is set before the shelf calls so that anything reading it during
        // removal already sees the book as gone.
        this.isBookDeleted = true;
        BookshelfHelper.deleteBook(coverUrl, null);
        File ff = new File(this.bookInfo.getCoverUrl());
        BookshelfManager bookshelfManager = BookshelfManager.getInstance();
        if (!(bookshelfManager.getItems() == null || bookshelfManager.getItems().isEmpty())) {
            // List removal uses File equality, which compares paths, so a fresh File built from
            // the same path matches the stored entry.
            bookshelfManager.getItems().remove(ff);
        }
        Handler handler = bookshelfManager.getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(100);
        }
        // Runs even when the in-memory list was empty, so the stored shelf is updated either way.
        BookNames.removeFromShelf(null, null, ff, bookshelfManager.getSort(), bookshelfManager.getFolderSite());
    }

    // Turned off on two OPPO models.
    private boolean needTypeCursor() {
        boolean answer = false;
        try {
            if ("OPPO R9 Plusm A".equals(Build.MODEL)) {
                return false;
            }
            if ("OPPO R9m".equals(Build.MODEL)) {
                return false;
            }
            answer = true;
        } catch (Exception e) {
        }
        // Any exception during the model check leaves the result false.
        return answer;
    }

    private void openChapterActivity() {
        try {
            Intent intent = new Intent(this, ROChapterActivity.class);
            if (this.catalog == null) {
                initCatalog();
            }
            LineHeadInfo headInfo = this.textDraw.getFirstLineHeadInfo();
            // A preload failure is only logged, so the catalog still opens without the purchase
            // set.
            if (UserLoginCache.getSetFor(this.bookInfo.getBookPath()) == null) {
                try {
                    BookBuyService.preload(this.bookInfo.getBookPath(), false);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            Bundle bundle = new Bundle();
            NdAction action = NdAction.parse(getIntent().getStringExtra("key_primeval_url"));
            if (action != null) {
                bundle.putString("restype", String.valueOf(ResTypes.of(action.getType()).getCode()));
            }
            if (headInfo != null) {
                bundle.putInt("chapterIndex", headInfo.chapterIndex);
            }
            bundle.putString("siteid", this.siteId);
            bundle.putString("bookid", getBookId());
            if (this.catalog != null) {
                bundle.putString("chaptersurl", this.catalog.getChaptersUrl());
                bundle.putString("bookname", this.catalog.getName());
            }
            bundle.putInt("siteFlag", 1);
            bundle.putString("from", "TextViewer");
            bundle.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            intent.putExtras(bundle);
            String bookId = getBookId();
            intent.putExtra("filepath", this.bookInfo.getCoverUrl());
            intent.putExtra("markBookId", bookId);
            if (headInfo != null) {
                intent.putExtra("chapterIndex", headInfo.chapterIndex);
                intent.putExtra("read_location", headInfo.readLocation);
                intent.putExtra("percent", headInfo.percent);
                intent.putExtra("_index", headInfo.offset);
            }
            intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            intent.putExtra("chapterName", this.chapterName);
            intent.putExtra("from_where", "from_reader");
            if (this.bookInfo != null) {
                intent.putExtra("new_create_book", this.bookInfo.isFinished());
            }
            // The catalog is not started once the activity is finishing, which avoids launching a
            // screen over a closing reader.
            if (!isFinishing()) {
                // Every catalog launch in this class uses request code 10000, so a single result
                // path handles all book formats.
                startActivityForResult(intent, 10000);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void markBookDeleted() {
        // Here the shelf entry is deleted by book id, whereas removeBookFromShelf deletes by book
        // path.
        this.isBookDeleted = true;
        String bookId = getBookId();
        BookshelfHelper.deleteBook(bookId, null);
        // After deletion, the chapter list is reloaded and the action handler is pointed at the
        // same id.
        preloadChapters();
        if (this.ndActionHandler != null) {
            this.ndActionHandler.setBookId(bookId);
        }
    }

    /**
     * Returns true at most once per activity instance, because the flag is cleared on the first
     * hit. The book must be changed and online, with no progress or no chapter count above zero.
     */
    private boolean shouldShowFirstTimeTip() {
        if (!this.bookInfo.isChanged()) {
            return false;
        }
        if (!isOnlineBook() || !this.firstOpenPending) {
            return false;
        }
        if (this.bookInfo.getProgress() == null || this.bookInfo.getProgress().getTotalChapters() <= 0) {
            this.firstOpenPending = false;
            return true;
        }
        return false;
    }

    private void goToNextPage() {
        // Ignored while a wait is in progress or before a page is showing. No range check on the
        // index is made here.
        if (this.textDraw != null && !isWaiting()) {
            PageView pageBitmap = this.textDraw.getCurrentShowingPageBitmap();
            if (pageBitmap == null) {
                return;
            }
            loadChapter(pageBitmap.getPageIndex() + 1, true, 0, false, false, false);
        }
    }

    private boolean closeTouchPanel() {
        // Returns true only when a popup was showing and closePanel was requested, so the caller
        // can tell whether the event was used.
        if (this.textDraw == null || !isAnyPopupShowing()) {
            return false;
        }
        this.textDraw.closePanel(true);
        return true;
    }

    /**
     * The first matching extension wins. A file that matches none of them opens nothing.
     */
    private void openOtherFormatReader() {
        LineHeadInfo target = this.textDraw.getFirstLineHeadInfo();
        if (isFileExtension(".ndz")) {
            Intent intent2 = new Intent(this, NDZContents.class);
            intent2.putExtra("absolutePath", this.filePath);
            intent2.putExtra("filepath", this.filePath);
            intent2.putExtra("chapterIndex", this.chapterIndex);
            ArrayList<String> chaptersList = this.bookExtras.getStringArrayList("chaptersList");
            // The total chapter count is only sent when a chapter list was passed in, and it
            // always equals that list's size.
            if (chaptersList != null) {
                intent2.putExtra("chaptersList", chaptersList);
                intent2.putExtra("totalChapters", chaptersList.size());
            }
            intent2.putExtra("key_do_not_show_anim", "no");
            intent2.putExtra("from_where", "from_reader");
            startActivityForResult(intent2, 10000);
        } else if (isFileExtension(".ndb")) {
            Bundle bundle2 = new Bundle();
            if (target != null) {
                bundle2.putInt("offset", target.offset);
                bundle2.putLong("totalOffset", target.readLocation);
            }
            Intent intent3 = new Intent(this, NdbType1Activity.class);
            intent3.putExtra("ndbtype1filepath", this.filePath);
            intent3.putExtras(bundle2);
            String bookId2 = getBookId();
            intent3.putExtra("filepath", this.filePath);
            intent3.putExtra("markBookId", bookId2);
            intent3.putExtra("chapterIndex", this.chapterIndex);
            intent3.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            intent3.putExtra("chapterName", this.chapterName);
            if (target != null) {
                intent3.putExtra("read_location", target.readLocation);
                intent3.putExtra("percent", target.percent);
                intent3.putExtra("_index", target.offset);
            }
            intent3.putExtra("from_where", "from_reader");
            startActivityForResult(intent3, 10000);
        } else if (isFileExtension(".umd")) {
            Bundle bundle3 = new Bundle();
            if (target != null) {
                bundle3.putLong("totalOffset", target.readLocation);
                bundle3.putInt("offset", target.offset);
            }
            Intent intent4 = new Intent(this, UMDContents.class);
            intent4.putExtra("absolutePath", this.filePath);
            intent4.putExtras(bundle3);
            String bookId3 = getBookId();
            intent4.putExtra("filepath", this.filePath);
            intent4.putExtra("markBookId", bookId3);
            intent4.putExtra("chapterIndex", this.chapterIndex);
            intent4.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            intent4.putExtra("chapterName", this.chapterName);
            if (target != null) {
                intent4.putExtra("read_location", target.readLocation);
                intent4.putExtra("percent", target.percent);
                intent4.putExtra("_index", target.offset);
            }
            intent4.putExtra("from_where", "from_reader");
            startActivityForResult(intent4, 10000);
        } else if (isFileExtension(".chm")) {
            Intent intent6 = new Intent(getBaseContext(), CHMIndex2Activity.class);
            intent6.putExtra("absolutePath", this.filePath);
            intent6.putExtra("chapterIndex", this.tocIndex);
            intent6.putExtra("key_end_content_list", 0);
            String bookId5 = getBookId();
            intent6.putExtra("filepath", this.filePath);
            intent6.putExtra("markBookId", bookId5);
            intent6.putExtra("chapterIndex", this.chapterIndex);
            intent6.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            intent6.putExtra("chapterName", this.chapterName);
            if (target != null) {
                intent6.putExtra("read_location", target.readLocation);
                intent6.putExtra("percent", target.percent);
                intent6.putExtra("_index", target.offset);
            }
            intent6.putExtra("from_where", "from_reader");
            startActivityForResult(intent6, 10000);
        } else if (isFileExtension(".epub")) {
            Intent intent5 = new Intent(this, EpubInfoActivity.class);
            intent5.putExtra("absolutePath", this.filePath);
            intent5.putExtra("chapterIndex", this.tocIndex);
            intent5.putExtra("code_request_info_content", 1);
            intent5.putExtra("key_end_content_list", 0);
            String bookId4 = getBookId();
            intent5.putExtra("filepath", this.filePath);
            intent5.putExtra("markBookId", bookId4);
            intent5.putExtra("chapterIndex", this.chapterIndex);
            intent5.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            intent5.putExtra("chapterName", this.chapterName);
            if (target != null) {
                intent5.putExtra("read_location", target.readLocation);
                intent5.putExtra("percent", target.percent);
                intent5.putExtra("_index", target.offset);
            }
            intent5.putExtra("from_where", "from_reader");
            intent5.putExtra("new_create_book", this.bookInfo.isFinished());
            startActivityForResult(intent5, 10000);
        }
    }

    private void goToPrevPage() {
        if (this.textDraw != null && !isWaiting()) {
            PageView pageBitmap = this.textDraw.getCurrentShowingPageBitmap();
            if (pageBitmap == null) {
                return;
            }
            loadChapter(pageBitmap.getPageIndex() - 1, true, 0, false, false, false);
        }
    }

    private void updateThemeColors() {
        this.touchClickLayout = (TouchClickRelativeLayout) findViewById(2131296551);
        if (this.touchClickLayout != null && findViewById(2131296547) != null) {
            boolean isMenuShown = true;
            if (this.touchClickLayout.getVisibility() != 0) {
                isMenuShown = false;
            }
            // Background strength is 0.8 while the layout is visible, otherwise 1.0.
            updateBackground(isMenuShown ? 0.8f : 1.0f);
            ((TextView) this.touchClickLayout.findViewById(2131296554)).setTextColor(ThemeResolver.getColor(getTheme(), 2130969271));
            ((TextView) this.touchClickLayout.findViewById(2131296548)).setTextColor(ThemeResolver.getColor(getTheme(), 2130969270));
            // Night mode uses a transparent (0) background.
            findViewById(2131298828).setBackgroundColor(TextPanelManager.getInstance().isNightMode() ? 0 : 855638016);
            if (HomeConfig.isEnabled()) {
                ImageButton imageButton = (ImageButton) this.touchClickLayout.findViewById(2131296546);
                // The button is only ever made visible here, never hidden. Its image is refreshed
                // in either case.
                if (isMenuShown) {
                    imageButton.setVisibility(0);
                }
                imageButton.setImageResource(ThemeResolver.getDrawable(getTheme(), 2130969268));
            }
        }
    }

    private void openChapterWithWaiting() {
        if (UserLoginCache.getSetFor(this.bookInfo.getBookPath()) == null) {
            // When no purchase set is cached, opening the catalog first preloads it, so the user
            // sees a waiting state during that work.
            showWaiting(() -> {
                try {
                    openChapterActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            openChapterActivity();
        }
    }

    private void unbindReaderService() {
        // unbindService throws if the connection is not bound, so the call is guarded and any
        // exception is only logged.
        if (this.bookStateHolder != null) {
            try {
                unbindService(this.serviceConnection);
            } catch (Exception e) {
                Logger.warn(e);
            }
        }
    }

    private void hideMention() {
        BottomMentionLayout mentionLayout = this.bottomMentionLayout;
        if (mentionLayout != null) {
            mentionLayout.hide();
        }
    }

    private void toggleAudioPlayback() {
        // The first call only shows the note and marks it as shown. Playback starts on later
        // calls.
        if (ReaderSettings.isShownTtsChangeNote()) {
            this.ttsController2.startPlayback();
            SpeechEngine.getInstance().release();
            SameAudioBook audioBook = this.sameAudioBook;
            if (audioBook != null) {
                showSameAudioBook(audioBook);
                // The pending audio book is cleared after it is shown, so it appears only once.
                this.sameAudioBook = null;
            }
            return;
        }
        ReaderSettings.markTtsChangeNoteShown();
        this.ttsController2.showRetryDialog();
    }

    private void unregisterReadBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.bookUpdateReceiver);
    }

    private void applyThemeChange() {
        boolean isDayMode = ReaderSettings.isDayMode();
        // The theme is set before the popup, mention bar and colours are rebuilt, so they resolve
        // attributes from the new theme.
        setTheme(isDayMode ? 2131689842 : 2131689843);
        rebuildMenuPopup();
        hideMention();
        updateThemeColors();
        updateDividerVisibility();
        AutoBuyTask task = this.autoBuyTask;
        if (task != null) {
            task.setDayMode(isDayMode);
        }
    }

    private void notifyCatalogClosed() {
        if (this.bookInfo != null) {
            String bookPath = this.bookInfo.getBookPath();
            if (!TextUtils.isEmpty(bookPath)) {
                // The action name ends with the book path, so only receivers for this book's
                // catalog get the broadcast. An empty path sends nothing.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.closeCatalog" + bookPath));
            }
            if (BookFileValidator.isValid(this.bookInfo.getCoverUrl())) {
                ROChapterActivity.notifyBookClosed(bookPath);
            }
        }
    }

    private void rebuildMenuPopup() {
        SearchPopupMenu popup = this.settingsPopup;
        if (popup != null) {
            // A new popup is built from the old one rather than restyled in place. Nothing happens
            // if none exists yet.
            this.settingsPopup = new SearchPopupMenu(this, popup);
        }
    }

    private void updateDividerVisibility() {
        View dividerLine;
        if (this.textDraw != null && (dividerLine = this.textDraw.findViewById(2131297238)) != null) {
            // The divider is gone (8) in day mode and visible (0) at night.
            dividerLine.setVisibility(ReaderSettings.isDayMode() ? 8 : 0);
        }
    }

    private void addToBookShelf() {
        // The checked state is cleared before the entry is built and queued.
        this.bookInfo.setChecked(false);
        BookshelfItem.Builder builder = new BookshelfItem.Builder(this.bookInfo.getCoverUrl());
        builder.setCover(getBookCoverUrl());
        builder.setBookPath(this.bookInfo.getBookPath());
        builder.setShelfFlag(true);
        BookShelfUpdater.addItem(builder.build());
    }

    private void updateFavoriteState() {
        String bookId = getBookId();
        // Books without an id skip the database entirely.
        if (!TextUtils.isEmpty(bookId)) {
            try {
                this.bookDataManager.open(this);
                // Any count other than exactly 1, including 0, sets the shelf flag.
                Utils.setShelfFlag(this.bookDataManager.getCount(bookId) != 1);
                Utils.setBookmarks(this.bookDataManager.getItems(bookId));
            } finally {
                this.bookDataManager.close();
            }
        }
    }

    private void addNdzToShelf() {
        BookshelfItem.Builder builder = new BookshelfItem.Builder(this.bookInfo.getCoverUrl());
        builder.setCover(getBookCoverUrl());
        builder.setBookPath(this.bookInfo.getBookPath());
        builder.setShelfFlag(true);
        BookShelfUpdater.addItem(builder.build());
        this.ndActionHandler.refreshState();
    }

    private void syncShelfState() {
        // Online, finished books already in the shelf database only get their info refreshed.
        // Otherwise the book is added, either through the NDZ path when the action handler is idle
        // and reports it on the shelf, or as a finished cloud book.
        if (!isOnlineBook() || !this.bookInfo.isFinished() || !BookShelfDao.hasBook(this.bookInfo.getBookPath())) {
            if (this.ndActionHandler != null && !this.ndActionHandler.isBusy() && this.ndActionHandler.isInShelf(getBookId())) {
                addNdzToShelf();
                dismissReaderMenu();
            } else if (this.bookInfo.isFinished() && isCloudBook()) {
                addToBookShelf();
                dismissReaderMenu();
            }
        } else {
            BookshelfHelper.updateBookInfo(this.bookInfo.getBookPath(), this.bookInfo.getBookName());
            this.ndActionHandler.refreshState();
            dismissReaderMenu();
        }
    }

    private void onAddBookmarkClick() {
        if (this.popupMenu != null) {
            // Checks run in order. Special pages are refused first, and a page that already has a
            // saved record has that record removed instead of adding a note.
            if (isShowingSpecialPage()) {
                ToastUtil.show(2131624204);
            } else if (isSaveReadRecord()) {
                if (saveFavorite()) {
                    ToastUtil.showAt(2131625708, 17, 0);
                    this.popupMenu.setBookmarked(false);
                }
            } else if (isPictureOnlyPage()) {
                ToastUtil.show(2131624205);
            } else {
                String bookId = getBookId();
                String bookName = getBookName();
                String chapterTitle = TextUtils.isEmpty(bookId) ? "-1" : getChapterTitle();
                String normalizedName = normalizeBookName();
                StatHelper.report(this, TextUtils.isEmpty(bookId) ? "-1" : bookId, bookName, chapterTitle, normalizedName);
                LineHeadInfo lineHeadInfo = this.textDraw.getFirstLineHeadInfo();
                // The note text is trimmed and newlines become spaces, so it is stored as a single
                // line. No note is saved when there is no first line.
                if (lineHeadInfo != null && saveNoteAt(lineHeadInfo.lineText.trim().replace('\n', ' '), getReadingRatio(), lineHeadInfo)) {
                    this.popupMenu.setBookmarked(true);
                }
            }
        }
    }

    private void openEpubInfo() {
        BookFormatChecker.openFormat(this, this.bookInfo.getBookPath());
    }

    private void clearChapterCaches() {
        // These are static caches, so clearing them affects every reader instance, not just this
        // one.
        ChapterLoaderCompat.sChapterDownloaded.clear();
        ChapterLoaderCompat.sBookShelfOff.clear();
        AdUrlBuilder.clearCache();
        ReadResultCache.getInstance().clear();
    }
}
