package com.baidu.shucheng91.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import com.baidu.pandareader.engine.document.selection.NoteSelection;
import com.baidu.pandareader.engine.document.selection.TextPoint;
import com.baidu.shucheng.reader.tts.TtsServiceConnector;
import com.baidu.shucheng.setting.popupmenu.CommentPopupMenu;
import com.baidu.shucheng.setting.popupmenu.NoBookMenu;
import com.baidu.shucheng.setting.popupmenu.NoteMenuPopup;
import com.baidu.shucheng.setting.popupmenu.ReadSettingPopupMenu;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.setting.popupmenu.ReportPopupMenu;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.epub.EpubBook;
import com.baidu.shucheng91.bookread.text.callback.ReaderCallback;
import com.baidu.shucheng91.bookread.text.layer.LayerController;
import com.baidu.shucheng91.bookread.text.textpanel.ModeToggleListener;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookread.text.textpanel.draw.DrawStyleLoader;
import com.baidu.shucheng91.bookread.text.textpanel.model.BookProvider;
import com.baidu.shucheng91.bookread.text.textpanel.model.event.LayoutChangeListener;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.db.FavoriteListItem;
import com.baidu.shucheng91.common.net.DataPullHelper;
import com.baidu.shucheng91.common.net.PullCallback;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.favorite.ChapterStore;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.Typeface.TypefaceActivity;
import com.baidu.shucheng91.setting.power.ScreenPowerManager;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import cn.computron.stat.Analytics;
import lib.client.biz.net.response.BaseResponse;
import lib.client.biz.net.url.UrlBuilder;
import lib.client.biz.reader.chapter.OnlineChapter;
import lib.client.biz.reader.online.OnlineBook;
import com.baidu.shucheng.ui.account.AccountManager;
import lib.common.app.core.book.BookCache;
import lib.common.app.core.log.Logger;

public class TextViewerActivity extends ViewerActivity implements PageNavigator.Listener, BookDetailCallback.BookDetailListener, RewardDialogHelper.RewardCallback, ReaderLoadEvents.ReaderLoadListener, ReaderCallback.ReaderCallbackListener {
    /**
     * This is static, so it is shared by every instance. The case-5 page message resets it.
     */
    public static boolean chapterJumping;
    private NoteSelection currentNoteDrawInfo;
    DataPullHelper netRequest;
    private ReaderMenuPopup popupMenu;
    private LayerController layerController;
    private ReadSettingPopupMenu colorPopup;
    public boolean pendingRefresh;
    private CommentPopupMenu commentPopup;
    private ScreenPowerManager powerManager;
    private BookState bookStateHolder;
    private boolean pendingResume;
    private boolean pendingReload;
    private ShareDialog2 shareHelper;
    String pendingChapterId;
    private boolean pendingTtsStart;
    private TtsServiceConnector ttsController;
    private int savedOrientation;
    private BookCache bookCache = null;
    private TextDraw textDraw = null;
    private FavoriteListItem bookDataManager = new FavoriteListItem();
    private boolean isFirstInit = true;
    private long lastBitmapOpCount = 0L;
    private PendingMessage chapterListState = null;
    private boolean hasShownRecharge = false;
    private boolean chapterLoading = false;
    private boolean bookSwitching = false;

    private LayoutChangeListener layoutChangeListener = () -> {
        // posted to the main thread; the handler may not exist yet while the activity is being built
        Handler handler = this.mainHandler;
        if (handler != null) {
            TextViewerActivity activity = this;
            handler.post(() -> activity.refreshPageLayout());
        }
    };

    /**
     * The chapter id is not used. Every cached page bitmap is dropped and then redrawn.
     */
    OnlineBook.RefreshListener chapterRefreshListener = new OnlineBook.RefreshListener() {
        @Override
        public void onRefresh(String chapterId) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.resetPageBitmaps();
                TextViewerActivity.this.textDraw.redraw();
            }
        }
    };

    protected NoteMenuPopup.NoteActionListener noteMenuListener = new NoteMenuPopup.NoteActionListener() {
        @Override
        public void onSearch(String text, boolean clearSelection) {
            String url = "https://search.example/s?from=1429b&word=" + text;
            CommWebViewActivity.start((Context) TextViewerActivity.this, url, "");
            // The selection is dropped only when the caller asks for it.
            if (clearSelection) {
                TextViewerActivity.this.textDraw.setSelectionActive(false);
                TextViewerActivity.this.textDraw.invalidate();
            }
            StatHelper.onEvent(TextViewerActivity.this, "search");
        }

        @Override
        public void onShareIdea(NoteSelection selection) {
            TextViewerActivity.this.currentNoteDrawInfo = selection;
            ZoneChapter chapter = ChapterStore.getChapter(TextViewerActivity.this.getBookId(),
                    String.valueOf(selection.chapterIndex));
            // If the store has no entry for the selection's chapter index, the current chapter id
            // is used.
            String chapterId = chapter != null ? chapter.getChapterId() : TextViewerActivity.this.getCurrentChapterId();
            TextPoint endPoint = selection.endPoint;
            String text;
            int paragraphIndex;
            // Without an end point, the share uses empty text and paragraph 0.
            if (endPoint != null) {
                paragraphIndex = endPoint.getParagraphIndex();
                text = endPoint.getText();
            } else {
                text = "";
                paragraphIndex = 0;
            }
            NoteShareActivity.start(TextViewerActivity.this, selection.note.getSelectedText(), selection.note.getNoteText(),
                    TextViewerActivity.this.getOrientation(), 8300, TextViewerActivity.this.getBookId(), chapterId,
                    paragraphIndex, (int) selection.note.getStartOffset(), (int) selection.note.getEndOffset(),
                    Utils.filterText(text.trim()), TextViewerActivity.this.isOnlineBook());
            // The chapter's cached bitmap is dropped so it renders again with the note. A chapter
            // index of -1 skips this.
            if (selection.chapterIndex != -1) {
                TextViewerActivity.this.textDraw.getPageBitmapCreator().chapterBitmaps.remove(Integer.valueOf(selection.chapterIndex));
            }
            StatHelper.onEvent(TextViewerActivity.this, "idea");
        }

        @Override
        public void onDraw(NoteSelection selection) {
            // Here the selection must have both start and end points. Their rectangles place the
            // note panel between the top of the start and the bottom of the end.
            selection.isSelecting = false;
            TextViewerActivity.this.saveNote(selection);
            TextViewerActivity.this.textDraw.setSelectionState(false, false);
            TextViewerActivity.this.textDraw.addNote(selection);
            if (selection.chapterIndex != -1) {
                TextViewerActivity.this.textDraw.getPageBitmapCreator().chapterBitmaps.remove(Integer.valueOf(selection.chapterIndex));
            }
            float top = selection.startPoint.getRect().top;
            float bottom = selection.endPoint.getRect().bottom;
            TextViewerActivity.this.noteDrawPanel.show(selection, top, bottom);
            StatHelper.onEvent(TextViewerActivity.this, "draw");
        }

        @Override
        public void delete(NoteSelection selection) {
            CacheLoader noteDb = new CacheLoader();
            noteDb.open();
            // A failed delete is only logged. The note is still removed from the view, and the
            // store is always closed.
            try {
                noteDb.deleteNote(selection.note.getId());
            } catch (Exception e) {
                Logger.printStack(e);
            } finally {
                noteDb.close();
            }
            TextViewerActivity.this.textDraw.removeNote(selection);
            TextViewerActivity.this.textDraw.invalidate();
        }

        @Override
        public void onColorChanged(NoteSelection selection, int color) {
            selection.note.setColor(color);
            TextViewerActivity.this.updateNoteRecord(selection.note);
            // The chosen colour is also saved as the reader's note colour setting.
            ReaderSettings.setNoteColor(color);
            TextViewerActivity.this.textDraw.updateNote(selection);
            TextViewerActivity.this.textDraw.invalidate();
        }

        @Override
        public void onStartSelect() {
            TextViewerActivity.this.textDraw.setSelectionActive(true);
        }

        @Override
        public void onReport(String text) {
            boolean online = TextViewerActivity.this.isOnlineBook();
            String empty = "";
            String chapterId;
            String chapterName;
            // Online books report the current chapter id and its name, or an empty name if there
            // is no current chapter. Local books report the chapter index as the id. Any other
            // book sends empty strings for both.
            if (online) {
                chapterId = TextViewerActivity.this.getCurrentChapterId();
                ZoneChapter chapter = TextViewerActivity.this.bookProvider.getCurrentChapter();
                chapterName = chapter != null ? chapter.getChapterName() : empty;
            } else if (TextViewerActivity.this.isLocalBook()) {
                chapterId = String.valueOf(TextViewerActivity.this.chapterIndex);
                chapterName = TextViewerActivity.this.chapterTitle;
            } else {
                chapterId = "";
                chapterName = "";
            }
            new ReportPopupMenu(TextViewerActivity.this, TextViewerActivity.this.getBookId(), chapterId, text, chapterName).show();
        }

        @Override
        public boolean canReport() {
            // Reporting is offered only when the book id is not empty.
            return !TextUtils.isEmpty(TextViewerActivity.this.getBookId());
        }

        @Override
        public void onIdea(NoteSelection selection) {
            // Writing an idea takes the same path as sharing one.
            TextViewerActivity.this.noteMenuListener.onShareIdea(selection);
        }
    };

    private ModeToggleListener modeToggleListener = new ModeToggleListener() {
        @Override
        public void setEnabled(boolean enabled) {
            Utils.applyMode(enabled);
            // bookDataManager is opened before the server sync, and the finally block closes it
            // once the local flag and pages are updated.
            TextViewerActivity.this.bookDataManager.open(TextViewerActivity.this);
            syncToServer(enabled);
            try {
                TextViewerActivity.this.bookDataManager.setEnabled(TextViewerActivity.this.getBookId(), enabled);
                // Disabling also clears the mode cache before the pages are reloaded.
                if (enabled) {
                    TextViewerActivity.this.textDraw.enableMode();
                } else {
                    TextViewerActivity.this.textDraw.disableMode();
                    TextViewerActivity.this.textDraw.clearModeCache();
                }
                TextViewerActivity.this.textDraw.reloadPages();
            } finally {
                TextViewerActivity.this.bookDataManager.close();
            }
        }

        // Each query opens and closes bookDataManager around a single read.
        @Override
        public boolean isEnabled() {
            TextViewerActivity.this.bookDataManager.open(TextViewerActivity.this);
            try {
                return TextViewerActivity.this.bookDataManager.isEnabled(TextViewerActivity.this.getBookId());
            } finally {
                TextViewerActivity.this.bookDataManager.close();
            }
        }

        private void syncToServer(boolean enabled) {
            String url = UrlBuilder.buildModeUrl(TextViewerActivity.this.getBookId(), enabled);
            // The server reply is ignored: both callbacks are empty, and the local state is set
            // whatever the outcome.
            TextViewerActivity.this.netRequest.pull(DataPullHelper.RequestType.QT, 0, url, BaseResponse.class, null, null,
                    new PullCallback<BaseResponse>() {
                @Override
                public void onPulled(int requestCode, BaseResponse response, DataPullHelper.PullInfo info) {}

                @Override
                public void onError(int requestCode, int errorCode, DataPullHelper.PullInfo info) {}
            }, true, true);
        }

        @Override
        public int getState() {
            TextViewerActivity.this.bookDataManager.open(TextViewerActivity.this);
            try {
                return TextViewerActivity.this.bookDataManager.getState(TextViewerActivity.this.getBookId());
            } finally {
                TextViewerActivity.this.bookDataManager.close();
            }
        }
    };

    private boolean isLoginRequested = false;

    private NoBookMenu.MenuListener popupListener = new NoBookMenu.MenuListener() {
        @Override
        public void onBackgroundClick() {
            // The colour popup is built once, on first use, with its listener and dismiss handler.
            // Later clicks only show it again.
            if (colorPopup == null) {
                colorPopup = new ReadSettingPopupMenu(TextViewerActivity.this,
                        isLocalBook() ? ReadSettingPopupMenu.MODE_LOCAL : ReadSettingPopupMenu.MODE_ONLINE);
                colorPopup.setListener(TextPanelManager.getInstance());
                // On dismiss, drawing resumes after the menu. If the popup asks for it, the
                // setting menu is shown again.
                colorPopup.setOnDismissListener(dialog -> {
                    textDraw.resumeAfterMenu();
                    if (colorPopup != null && colorPopup.needsReopen()) {
                        showSettingMenu(false);
                    }
                });
            }
            colorPopup.show();
        }

        @Override
        public void onThemeChanged() {
            applyOverlayTextColor();
            updateThemeColors();
        }

        @Override
        public void onMoreSettingsClick() {
            if (popupMenu != null) {
                popupMenu.dismiss();
            }
            Analytics.onEvent(TextViewerActivity.this, "reader_senior");
            showAdvancedSettings();
        }

        @Override
        public void onTypefaceClick() {
            if (popupMenu != null) {
                popupMenu.dismiss();
            }
            Intent intent = new Intent(TextViewerActivity.this, TypefaceActivity.class);
            intent.putExtra("from", "reader");
            startActivityForResult(intent, 8301);
        }

        @Override
        public void onScreenOrientationClick() {
            // Reading progress is saved before the orientation changes.
            saveReadingProgress2();
            setScreen(getOrientation(), false);
        }

        @Override
        public void onMenuClose() {
            showSettingMenu(false);
        }

        @Override
        public void onFlipModeChanged() {
            updateLayerType();
            clearFontCache();
            // The layer type and font cache are updated before the layout is refreshed, so the new
            // flip mode is laid out with them.
            if (textDraw != null) {
                textDraw.refreshLayout();
            }
        }

        @Override
        public void onCatalogClick() {
            openBookCatalog();
        }

        @Override
        public void onSettingClick() {
            showSettingPopup();
        }

        @Override
        public void onPlayModeChanged(boolean showHide, boolean showIt) {
            setPlayMode(showHide, showIt);
        }

        @Override
        public boolean onModeToggle(boolean check) {
            // Enabling the mode needs a logged-in account. Without one, login is started, the
            // request is remembered in isLoginRequested, and false is returned without applying
            // the toggle. Disabling never needs a login.
            if (!AccountManager.isLoggedIn() && check) {
                isLoginRequested = true;
                LoginActivity.start(TextViewerActivity.this);
                return false;
            }
            modeToggleListener.setEnabled(check);
            return true;
        }
    };

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("xxxxxx", "onReceive " + intent.getAction());
            switch (intent.getAction()) {
                case "com.nd.android.pandareader.rerenderTextDraw":
                    // Rerender broadcasts are throttled through Utils.checkInterval, keyed on the
                    // action's hash code with 300.
                    if (!Utils.checkInterval(intent.getAction().hashCode(), 300)) {
                        return;
                    }
                    try {
                        // A failure to load the draw style is only logged. The page is still
                        // redrawn.
                        DrawStyleLoader.load(ChapterStore.getChapterFile(TextViewerActivity.this.getBookId(),
                                TextViewerActivity.this.bookProvider.getChapterId()));
                    } catch (Exception e) {
                        Logger.printStack(e);
                    }
                    TextViewerActivity.this.refreshPageDraw();
                    break;
                case "download_chapters": {
                    String bookId = intent.getStringExtra("book_id");
                    TextViewerActivity.this.onBookChanged(bookId);
                    break;
                }
                case "action.buyChapter": {
                    String bookId = intent.getStringExtra("markBookId");
                    TextViewerActivity.this.onBookChanged(bookId);
                    break;
                }
                case "action.refreshChargeChapter": {
                    int chapterInfoHashCode = intent.getIntExtra("chapterInfoHashCode", 0);
                    TextViewerActivity.this.refreshPageBitmap(chapterInfoHashCode);
                    break;
                }
                case "action_bind_device": {
                    // The bind state is reset for every provider. Only OnlineBook and EpubBook
                    // also reset their device state and redraw, and OnlineBook breaks out early.
                    CacheLoader.resetBindState(TextViewerActivity.this.getBookId(), 0);
                    BookProvider provider = TextViewerActivity.this.bookProvider;
                    if (provider instanceof OnlineBook) {
                        ((OnlineBook) provider).setDeviceState(0);
                        TextViewerActivity.this.textDraw.clearPages();
                        TextViewerActivity.this.textDraw.setNeedInitPageBitmap(true);
                        TextViewerActivity.this.textDraw.invalidate();
                        break;
                    }
                    if (provider instanceof EpubBook) {
                        ((EpubBook) provider).setDeviceState(0);
                        TextViewerActivity.this.refreshPageDraw();
                    }
                    break;
                }
                case "action.changeAssetRefresh":
                    // This acts only when the broadcast's book id matches this book. The chapter
                    // is loaded on a background thread via ThreadUtils.
                    if (TextUtils.equals(TextViewerActivity.this.getBookId(), intent.getStringExtra("markBookId"))) {
                        TextViewerActivity.this.hideOverlayView(false);
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                TextViewerActivity.this.loadChapterInBackground();
                            }
                        });
                    }
                    break;
                case "action_audio_play":
                    // Exit statistics are recorded before resetAfterClear, and only when TTS is
                    // currently playing.
                    if (TextViewerActivity.this.ttsController != null && TextViewerActivity.this.ttsController.isPlaying()) {
                        TtsExitStatisticManager instance = TtsExitStatisticManager.getInstance();
                        instance.setExit_state("3");
                        instance.setReason("6");
                        instance.statistic();
                        TextViewerActivity.this.resetAfterClear();
                    }
                    break;
                case "action_balance_enough":
                    // The extra defaults to true, so a broadcast without it never shows the
                    // prompt. The prompt also needs a network and hasShownRecharge still false.
                    if (NetworkUtils.isNetworkAvailable() && !TextViewerActivity.this.hasShownRecharge
                            && !intent.getBooleanExtra("key_balance_enough", true)) {
                        TextViewerActivity.this.showDownloadPrompt();
                    }
                    break;
                case "action.recharge.succ":
                    TextViewerActivity.this.showDownloadPrompt();
                    TextViewerActivity.this.loadBookPrice2();
                    break;
                case "com.nd.android.pandareader.action.PurchaseSuccess": {
                    String bookId = intent.getStringExtra("com.nd.android.pandareader.action.PurchaseBookId");
                    String chapterId = intent.getStringExtra("com.nd.android.pandareader.action.PurchaseChapterId");
                    String purchaseUrl = intent.getStringExtra("com.nd.android.pandareader.action.PurchaseUrl");
                    TextViewerActivity.this.saveNovelZoneChapter(bookId, chapterId, purchaseUrl);
                    break;
                }
                // Both purchase error actions reload the book price.
                case "com.nd.android.pandareader.action.PurchaseError":
                case "com.nd.android.pandareader.action.PurchaseGiveError":
                    TextViewerActivity.this.loadBookPrice();
                    break;
                case "com.nd.android.pandareader.action.PurchaseGiveSuccess":
                    TextViewerActivity.this.markChapterDirty();
                    break;
                default:
                    break;
            }
        }
    };

    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every message clears the waiting state first, including a what that matches no case.
            hideWaiting();
            TextDraw draw = textDraw;
            if (draw != null) {
                textDraw.setWaiting(false);
            }

            // a message held back while a page turn was running takes precedence
            Message nm;
            if (chapterListState != null && chapterListState.getMessage() != null) {
                nm = chapterListState.getMessage();
            } else {
                nm = msg;
            }

            switch (nm.what) {
                // -1 first moves to position 0,0 and then runs the same steps as -2.
                case -1:
                    jumpToPosition(0, 0);
                    // falls through
                case -2:
                    // In scroll mode a running turn is reversed instead of starting a new one. The
                    // early return skips turnPage.
                    if (isScrollMode() && textDraw != null && textDraw.isTurningPage()) {
                        textDraw.turnBack();
                        return;
                    }
                    turnPage(false, 0);
                    break;
                case 1: {
                    ReadStatus readStatus = (ReadStatus) nm.obj;
                    int currentChapterIdx = readStatus.getCurrentChapterIndex();
                    // A message arrives here while a page turn is running, the target page can't
                    // be opened yet and the status is cached. It is parked in chapterListState and
                    // the turn is paused. The copy holds only what and obj because the Looper
                    // recycles the original Message after handleMessage returns.
                    if (!canOpenPage(readStatus.getCurrentChapterIndex()) && textDraw != null
                            && textDraw.isTurningPage() && readStatus.isCached()) {
                        chapterListState = new PendingMessage();
                        Message copy = new Message();
                        copy.what = nm.what;
                        copy.obj = nm.obj;
                        chapterListState.setMessage(copy);
                        textDraw.pauseTurning();
                        chapterIndex = readStatus.getChapterIndex();
                        // Going back clears both page slots 0 and 1 before turning back. Going
                        // forward reuses them as they are.
                        if (readStatus.isPrevious()) {
                            textDraw.clearPage(0);
                            textDraw.clearPage(1);
                            textDraw.turnBack();
                        } else if (readStatus.isNext()) {
                            textDraw.turnForward();
                        }
                    }
                    // chapterIndex changes only in the parked branch above. Otherwise the target
                    // stays on the current chapterIndex.
                    targetChapterIndex = chapterIndex;
                    String nextName = readStatus.getBookPath();
                    boolean isMonthlyChapter = readStatus.isMonthly();
                    String primeval = getIntent().getStringExtra("key_primeval_url");
                    // A previous-chapter status always yields -2, even when isNext() is also true.
                    // A next-chapter status yields -1 only when it is cached, and anything else
                    // yields 0. For example, isPrevious=false, isNext=true, isCached=false gives
                    // 0.
                    int autoType = readStatus.isPrevious() ? -2 : readStatus.isNext() && readStatus.isCached() ? -1 : 0;
                    startReader(nextName, chapterIndex, chapterOffset, bookInfo.getFileType(), bookFrom,
                            primeval, null, isMonthlyChapter, currentChapterIdx,
                            autoType, readStatus.getJumpOffset(), readStatus.getChapterUrl());
                    // The activity stays open only when a primeval URL was passed, nextName is
                    // empty or ends in ".txt" or ".NDE", and Utils.checkChapterReady accepts the
                    // chapter. In every other case it finishes after startReader has been called.
                    if (!(primeval != null
                            && (TextUtils.isEmpty(nextName) || nextName.endsWith(".txt") || nextName.endsWith(".NDE"))
                            && Utils.checkChapterReady(TextViewerActivity.this, currentChapterIdx))) {
                        finish();
                    }
                    break;
                }
                case 2: {
                    OnlineChapter chapter = (OnlineChapter) nm.obj;
                    // The pay dialog is shown only when the chapter has a pay request, and its pay
                    // info is copied onto the chapter first.
                    if (chapter != null && chapter.getPayRequest() != null) {
                        chapter.setPayInfo(chapter.getPayRequest().getPayInfo());
                        chapter.getPayDialog().show();
                    }
                    break;
                }
                case 3:
                    ToastUtil.showShort(2131625744);
                    break;
                case 5:
                    showRetryView();
                    break;
                case 6:
                    // The toast text depends on whether the network is available.
                    ToastUtil.showShort(NetworkUtils.isNetworkAvailable() ? 2131625084 : 2131624393);
                    break;
                case 7: {
                    Object obj = nm.obj;
                    // A string obj is shown as the toast, otherwise a fixed message is used.
                    if (obj != null) {
                        ToastUtil.showText((String) obj);
                        break;
                    }
                    ToastUtil.showShort(2131624352);
                    break;
                }
                case 8: {
                    Logger.error("\tcase MSG_ONLINE_HANDLER_SUCCESS_PAY_SUCCESS:");
                    ReadStatus readStatus = (ReadStatus) nm.obj;
                    OnlineChapter page = readStatus.getChapter();
                    if (!canOpenPage(readStatus.getCurrentChapterIndex()) && textDraw != null
                            && textDraw.isTurningPage() && readStatus.isCached()) {
                        chapterListState = new PendingMessage();
                        Message copy = new Message();
                        copy.what = nm.what;
                        copy.obj = nm.obj;
                        chapterListState.setMessage(copy);
                        textDraw.pauseTurning();
                        chapterIndex = readStatus.getChapterIndex();
                        if (readStatus.isPrevious()) {
                            textDraw.clearPage(0);
                            textDraw.clearPage(1);
                            textDraw.turnBack();
                        } else if (readStatus.isNext()) {
                            textDraw.turnForward();
                        }
                    }
                    targetChapterIndex = chapterIndex;
                    boolean isMonthlyChapter = readStatus.isMonthly();
                    int currentChapterIdx = readStatus.getCurrentChapterIndex();
                    String primeval = getIntent().getStringExtra("key_primeval_url");
                    // Unlike case 1, a previous-chapter status is passed as 0 here, never -2. This
                    // case also passes the chapter name, and it never finishes the activity.
                    int autoType = readStatus.isNext() && readStatus.isCached() ? -1 : 0;
                    String nextName = page.getFilePath();
                    startReader(nextName, chapterIndex, chapterOffset, bookInfo.getFileType(), bookFrom,
                            primeval, page.getChapterName(), isMonthlyChapter, currentChapterIdx,
                            autoType, readStatus.getJumpOffset(), readStatus.getChapterUrl());
                    break;
                }
                default:
                    break;
            }
        }
    };

    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While isEnable is false, every page message is dropped, including the finishTurning
            // cases.
            if (!isEnable) {
                return;
            }

            switch (msg.what) {
                case 1:
                    handleChapterSwipe();
                    break;
                case 2:
                case 4:
                    textDraw.finishTurning();
                    break;
                case 5:
                    // The analytics event is sent only for a swipe, not a chapter jump. Simulated
                    // page turn must be on, and Utils.checkGlobalInterval(1000) must pass.
                    if (!chapterJumping && ReaderSettings.isSimulatedPageTurn() && Utils.checkGlobalInterval(1000)) {
                        Analytics.onEvent(TextViewerActivity.this, "reader_jumpChapter_sliding");
                    }
                    // The flag is cleared on every case-5 message, so a single jump suppresses the
                    // event only once.
                    chapterJumping = false;
                    if (isSwitchingBook()) {
                        handleJumpMode(5);
                        textDraw.finishTurning();
                    } else if (textDraw != null) {
                        // If the page did not turn, and this is not the first init, a local book
                        // shows its head or end with a toast. An online book moves to the previous
                        // page instead.
                        if (!textDraw.hasTurned() && !isFirstInit) {
                            if (isLocalBook()) {
                                showHeadOrEnd(5);
                                ToastUtil.showShort(2131624604);
                            } else {
                                turnToPreviousPage(true, 0, true, true);
                            }
                        } else {
                            textDraw.finishTurning();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
