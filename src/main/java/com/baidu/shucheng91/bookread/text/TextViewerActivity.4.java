package com.baidu.shucheng91.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import cn.computron.stat.Analytics;
import com.baidu.netprotocol.BookPriceBean;
import com.baidu.netprotocol.CloudReadProgressBean;
import com.baidu.netprotocol.SameAudioBook;
import com.baidu.pandareader.engine.txt.contentinfo.ChapterInfo;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.tts.TtsServiceConnector;
import com.baidu.shucheng.setting.popupmenu.BrightnessPopup;
import com.baidu.shucheng.setting.popupmenu.FloatInputPopupMenu;
import com.baidu.shucheng.setting.popupmenu.NoteDetailPopup;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.ui.listen.ChapterMenu;
import com.baidu.shucheng91.bookread.epub.EpubContentInfo;
import com.baidu.shucheng91.bookread.text.callback.ReaderCallback;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.page.ReadablePageBitmap;
import com.baidu.shucheng91.bookread.text.textpanel.page.SpecialPageBitmap;
import com.baidu.shucheng91.bookread.text.textpanel.page.callback.PageChangeCallback;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.guide.GuideManager;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.favorite.BookChapterStore;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.PowerSaveManager;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.third.compat.cmread.chapter.GeneralChapterLoaderCompat;
import com.zongheng.media.player.PlayState;
import global.core.book.data.book.listener.ChapterChangeListener;

import java.io.File;
import java.util.List;

public class TextViewerActivity extends ViewerActivity
  implements PageNavigator.NavigationListener, BookDetailCallback.BookDetailListener, RewardDialogHelper.RewardCallback, ReaderLoadEvents.ReaderLoadListener, ReaderCallback.Listener
{
  /**
   * Static, so the flag is shared across instances. The message handler resets it after each
   * chapter-ready pass.
   */
  public static boolean chapterJumping = false;

  public static String EMPTY_SEARCH_KEY = "";

  public boolean shouldRestore = false;
  public static int jumpMode = 0;

  public int pageIndex = 0;

  private TextDraw textDraw = null;
  private volatile boolean hasLoadedText = false;
  private int currentPageIndex = 0;
  private boolean initialized = false;

  private Boolean chapterReady = false;
  private PendingMessage chapterListState = null;
  private int screenHeight = -1;
  private boolean firstLoad = true;
  private boolean firstShow = true;
  private ChapterState jumpRequest = new ChapterState();
  /**
   * Every message, whatever its code, resets the pending tasks.
   */
  private Handler refreshHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg) {
      TextViewerActivity.this.resetPendingTasks();
    }
  };
  private boolean isLoading = false;
  private PageChangeCallback pageTurnCallback = new PageChangeCallback()
  {
    @Override
    public void onPageChange() {
      // Saving is posted to the main handler, so it runs on the UI thread. With no handler, the
      // page change is not saved.
      Handler handler = TextViewerActivity.this.mainHandler;
      if (handler != null)
        handler.post(new Runnable()
        {
          public void run() {
            TextViewerActivity.this.saveReadingProgress();
          }
        });
    }
  };

  ChapterChangeListener chapterListener = new ChapterChangeListener()
  {
    @Override
    public void onChapterChanged(String chapterId) {
      // The page cache is cleared before reloading, so pages from the old chapter are not drawn
      // again.
      if (TextViewerActivity.this.textDraw != null) {
        TextViewerActivity.this.textDraw.clearPageCache();
        TextViewerActivity.this.textDraw.reloadPage();
      }
    }
  };

  private ReaderMenuPopup.MenuActions menuListener2 = new ReaderMenuPopup.MenuActions()
  {
    @Override
    public void onMenuDismiss()
    {
      TextViewerActivity.this.handleMenuDismiss();
    }

    @Override
    public void onScreenModeChanged(boolean enabled)
    {
      Utils.applyScreenMode(TextViewerActivity.this, enabled);
      // The popup reference is dropped before the screen-mode refresh runs.
      TextViewerActivity.this.settingsPopup2 = null;
      TextViewerActivity.this.refreshScreenMode();
    }

    @Override
    public String getBookName()
    {
      return TextViewerActivity.this.getBookTitle();
    }

    @Override
    public boolean isBookFinished() {
      BookInformation localbook = TextViewerActivity.this.bookInformation;
      return localbook != null ? localbook.isFinished() : false;
    }

    @Override
    public void onCommentClick()
    {
      // With the book off the shelf, progress is saved and the book detail page is not opened.
      // Sharing follows the same rule.
      if (GeneralChapterLoaderCompat.isBookShelfOff(TextViewerActivity.this.getBookId()))
      {
        TextViewerActivity.this.saveReadingProgress();
        return;
      }

      Analytics.onEvent(TextViewerActivity.this, "reader_comment");
      TextViewerActivity.this.openBookDetail(TextViewerActivity.this.clickActionHelper, 
        TextViewerActivity.this.getBookId(), TextViewerActivity.this.bookId);

      }

      @Override
      public void onListenClick()
      {
        BookPriceBean priceBean = CacheLoader.getBookPrice(TextViewerActivity.this.getBookId(), false);
        // A null price record places no limit on listening. An empty server toast falls back to
        // the local message.
        if ((priceBean != null) && (!priceBean.canVoiceRead())) {
          ToastUtil.showText(TextUtils.isEmpty(priceBean.getToast()) ? TextViewerActivity.this.getResources().getString(2131625657) : priceBean.getToast());
          return;
        }
        // Listening needs the catalogue first. Offline, only a toast is shown.
        if (BookChapterStore.needsCatalogDownload(TextViewerActivity.this.getBookId())) {
          if (HomeConfig.isNetworkConnected()) {
            TextViewerActivity.this.openBookCatalog();
          } else {
            ToastUtil.showRes(2131625917);
          }
          return;
        }
        // Any playback in the chapter menu is closed before the reader starts speaking.
        if (!ChapterMenu.isIdle())
          ChapterMenu.getInstance().setPlayState(PlayState.CLOSE);
        Analytics.onEvent(TextViewerActivity.this, "reader_listen");
        StatHelper.logEvent(TextViewerActivity.this, "button", "reading", TextViewerActivity.this.getBookId());
        // Special pages cannot be read aloud unless they are also readable pages.
        if ((TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof SpecialPageBitmap) && (!(TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof ReadablePageBitmap)))
          ToastUtil.showRes(2131625656);
        else
          TextViewerActivity.this.toggleAudioPlayback();
      }

      @Override
      public boolean isPageMarked()
      {
        return TextViewerActivity.this.isCurrentPageMarked();
      }

      @Override
      public void onBookmarkClick()
      {
        Analytics.onEvent(TextViewerActivity.this, "reader_bookmark");
        TextViewerActivity.this.onAddBookmarkClick();
      }

      @Override
      public void onShortcutClick()
      {
        String path = TextViewerActivity.this.getBookFilePath();
        // An empty file path cannot make a shortcut, so only the failure toast is shown.
        if (!TextUtils.isEmpty(path)) {
          File file = new File(path);
          BookNames.createShortcut(TextViewerActivity.this, file);
          ToastUtil.showSuccess(2131623997);
          TextViewerActivity.this.addBookToDesktop();
        } else {
          ToastUtil.showRes(2131624423);
        }
      }

      @Override
      public void onBookCatalogClick()
      {
        TextViewerActivity.this.openBookCatalog();
      }

      @Override
      public boolean isNormalPage()
      {
        // With no text view yet, the page counts as normal.
        return TextViewerActivity.this.textDraw != null
          ? !(TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof SpecialPageBitmap)
          : true;
      }

      @Override
      public void onLocalJumpClick()
      {
        Analytics.onEvent(TextViewerActivity.this, "local_book_jump");
        if (TextViewerActivity.this.localJumpPopup == null) {
          TextViewerActivity activity = TextViewerActivity.this;
          // The popup is created once and reused. Its value is a percentage, so 50 jumps to 0.5 of
          // the book.
          activity.localJumpPopup = new FloatInputPopupMenu(activity, percent -> {
            TextViewerActivity.this.jumpToProgress(percent / 100.0F);
            ToastUtil.showFormat(2131624785, Float.valueOf(percent));
            if (TextViewerActivity.this.autoBuyTask != null) {
              TextViewerActivity.this.autoBuyTask.restart();
            }
          });
        }
        TextViewerActivity.this.localJumpPopup.show(TextViewerActivity.this.brightnessLevel * 100.0F);
      }

      @Override
      public void onShareClick()
      {
        if (GeneralChapterLoaderCompat.isBookShelfOff(TextViewerActivity.this.getBookId())) {
          TextViewerActivity.this.saveReadingProgress();
          return;
        }
        // The share dialog is built once. After each share result, reading progress is saved.
        if (TextViewerActivity.this.shareHelper == null) {
          TextViewerActivity activity = TextViewerActivity.this;
          TextViewerActivity.this.shareHelper = new ShareDialog2(activity,
            activity.dataLoader, TextViewerActivity.this.getBookId(), true, true);
          TextViewerActivity.this.shareHelper.setOnShareListener(result -> TextViewerActivity.this.saveReadingProgress());
        }
        TextViewerActivity.this.shareHelper.show();
      }

      @Override
      public void onPreviousClick()
      {
        // Page buttons do nothing while the chapter is locked or in scroll mode. The same applies
        // to Next and chapter seeking.
        if (TextViewerActivity.this.isChapterLocked) {
          return;
        }
        if ((TextViewerActivity.this.textDraw != null) && (TextViewerActivity.this.textDraw.isScrollMode())) {
          return;
        }
        Analytics.onEvent(TextViewerActivity.this, "reader_jump");
        TextViewerActivity.EMPTY_SEARCH_KEY = "5";
        TextViewerActivity.this.turnToPreviousPage(false, 0, false, false);
        // Auto-buy restarts after each manual move, here and after jumps and seeks.
        if (TextViewerActivity.this.autoBuyTask != null)
          TextViewerActivity.this.autoBuyTask.restart();
      }

      @Override
      public void onNextClick()
      {
        if (TextViewerActivity.this.isChapterLocked) {
          return;
        }
        if ((TextViewerActivity.this.textDraw != null) && (TextViewerActivity.this.textDraw.isScrollMode())) {
          return;
        }
        Analytics.onEvent(TextViewerActivity.this, "reader_jump");
        TextViewerActivity.EMPTY_SEARCH_KEY = "5";
        TextViewerActivity.this.turnToNextPage(false, false, 0, false);
        if (TextViewerActivity.this.autoBuyTask != null)
          TextViewerActivity.this.autoBuyTask.restart();
      }

      @Override
      public void onMoreClick()
      {
        TextViewerActivity.this.showMenu();
      }

      @Override
      public void onChapterWebClick()
      {
        TextViewerActivity.this.openChapterWeb();
      }

      @Override
      public void onSearchClick()
      {
        Analytics.onEvent(TextViewerActivity.this, "reader_search");
        StatHelper.logEvent(TextViewerActivity.this, "button", "search", TextViewerActivity.this.getBookId());
        TextViewerActivity.this.showContextMenu();
      }

      @Override
      public void onAddToShelfClick()
      {
        TextViewerActivity.this.syncShelfState();
        BookInformation localbook = TextViewerActivity.this.bookInformation;
        if (localbook != null) {
          localbook.setChecked(false);
        }
        TextViewerActivity.this.reportAddBookShelf();
        ToastUtil.showRes(2131624013);
      }

      @Override
      public void onChapterListClick()
      {
        if (TextViewerActivity.this.isAnyPanelVisible()) {
          ToastUtil.showRes(2131625653);
          return;
        }
        Analytics.onEvent(TextViewerActivity.this, "reader_list");
        StatHelper.logEvent(TextViewerActivity.this, "button", "catalogue", TextViewerActivity.this.getBookId());
        TextViewerActivity.this.handleReaderOpen();
      }

      @Override
      public void onBrightnessClick()
      {
        Analytics.onEvent(TextViewerActivity.this, "reader_bright");
        StatHelper.logEvent(TextViewerActivity.this, "button", "bright", TextViewerActivity.this.getBookId());
        TextViewerActivity.this.showEyeCareMenu();
      }

      @Override
      public void onDayNightClick()
      {
        Analytics.onEvent(TextViewerActivity.this, "reader_day_night");
        StatHelper.logEvent(TextViewerActivity.this, "button", "night", TextViewerActivity.this.getBookId());
        if (TextViewerActivity.this.textDraw != null) {
          View v = TextViewerActivity.this.textDraw.findViewWithTag(2131296299);
          if (v != null)
            v.invalidate();

        }

        TextViewerActivity.this.toggleNightMode();
        TextViewerActivity.this.applyOverlayTextColor();
        TextViewerActivity.this.applyThemeChange();
      }

      @Override
      public void onDownloadClick()
      {
        TextViewerActivity.this.tryDownloadChapter(false, true);
      }

      @Override
      public int getMaxProgress()
      {
        // The seek bar range depends on the book type. With an action handler it is the stored
        // chapter count, defaulting to 10000. For epub it is the chapter count. Otherwise it is
        // the 10000-step progress scale that onSeekChapter divides back down, so 2500 becomes
        // 0.25.
        if (TextViewerActivity.this.ndActionHandler != null) {
          String bookId = TextViewerActivity.this.getBookId();
          if (!TextUtils.isEmpty(bookId)) {
            return BookChapterStore.getChapterCount(bookId, 10000);
          }
          return 10000;
        }
        if ((TextViewerActivity.this.contentInfo instanceof EpubContentInfo))
        {
          return TextViewerActivity.this.contentInfo.getChapterCount();
        }
        return 10000;
      }

      @Override
      public boolean onSeekChapter(int chapterIndex)
      {
        if (TextViewerActivity.this.isChapterLocked) {
          return false;
        }
        // Seeking is refused in scroll mode, and the bar snaps back to its last position.
        if ((TextViewerActivity.this.textDraw != null) && (TextViewerActivity.this.textDraw.isScrollMode())) {
          if (TextViewerActivity.this.isVipBook())
            ToastUtil.showRes(2131625922);
          else {
            ToastUtil.showRes(2131625921);
          }
          if (TextViewerActivity.this.popupMenu != null) {
            TextViewerActivity.this.popupMenu.jumpToLastRecent();
          }
          return false;
        }

        Analytics.onEvent(TextViewerActivity.this, "reader_popupMenu_jumpChapter_drag");
        // A drag before the first chapter is ready is ignored, without restarting auto-buy.
        if (!TextViewerActivity.this.chapterReady) {
          return false;
        }
        if ((TextViewerActivity.this.isOnlineBook()) && (TextViewerActivity.this.isOnlineReadAction()))
        {
          String bookId = TextViewerActivity.this.getBookId();
          // Indexes at or past the latest stored chapter index are rejected. If that index is 120,
          // dragging to 120 snaps back.
          if ((!TextUtils.isEmpty(bookId)) && (chapterIndex >= BookChapterStore.getLatestChapterIndex(bookId))) {
            if (TextViewerActivity.this.popupMenu != null) {
              TextViewerActivity.this.popupMenu.jumpToLastRecent();
            }
            ToastUtil.showRes(2131625923);
            return false;
          }

          TextViewerActivity.this.loadChapter(chapterIndex, true, 0, false, true, false);
        } else if ((TextViewerActivity.this.contentInfo instanceof EpubContentInfo)) {
          TextViewerActivity.this.jumpToEpubPosition(chapterIndex, false, 0, 0);
        } else {
          // non-epub progress runs on a 0..10000 scale
          TextViewerActivity.this.jumpToProgress(chapterIndex / 10000.0F);
        }
        if (TextViewerActivity.this.autoBuyTask != null) {
          TextViewerActivity.this.autoBuyTask.restart();
        }
        return true;
      }

    @Override
    public void onThemeSwitch(boolean isNightMode)
    {
      TextViewerActivity.this.onNightModeChanged();
    }

    @Override
    public void onAutoReadClick()
    {

        Analytics.onEvent(TextViewerActivity.this, "reader_scroll");
        StatHelper.logEvent(TextViewerActivity.this, "button", "autoread", TextViewerActivity.this.getBookId());

        // Auto-read needs no open panel and a page that is normal or readable, the same rule
        // speech uses.
        if (!TextViewerActivity.this.isAnyPanelVisible()
          && (!(TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof SpecialPageBitmap)
          || (TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof ReadablePageBitmap))) {
          if (TextViewerActivity.this.popupMenu != null) {
            TextViewerActivity.this.popupMenu.dismiss();
          }

          TextViewerActivity.this.powerManager.keepScreenOn(true);
          TextViewerActivity.this.setLoading(true);
          TextViewerActivity.this.textDraw.prepareAutoScroll();
          TextViewerActivity.this.textDraw.startAutoScroll(ReaderSettings.getPageTurnStyle(), ReaderSettings.getRollSpeed());
          ReadingSessionTracker.getInstance().start();
          return;
        }
        ToastUtil.showRes(2131625652);

    }

    @Override
    public String getChapterLabel(int chapterIndex)
    {
      if ((TextViewerActivity.this.contentInfo instanceof EpubContentInfo)) {
        List<String> data = TextViewerActivity.this.chapterList.getChapterNames();
        // An index past the end of the epub name list gives an empty label instead of throwing.
        if (chapterIndex >= data.size())
          return "";
        return data.get(chapterIndex);
      }

      return ScreenUtils.formatChapterName(
        BookChapterStore.getChapterName(TextViewerActivity.this.getBookId(), chapterIndex));
    }
  };

  private ReaderMenuPopup popupMenu;
  private NoteDetailPopup settingsPopup2;
  private FloatInputPopupMenu localJumpPopup;
  private BrightnessPopup brightnessPopup2;
  private PowerSaveManager powerManager;
  private View overlayView;
  private BookStateHolder bookStateHolder;
  private float brightnessLevel;
  private EpubBuyCallback menuHelper;
  private NdAction clickActionHelper;
  private ShareDialog2 shareHelper;
  private boolean isChapterLocked2;
  private CloudReadProgressBean.CloudReadProgress cloudProgress;
  private SameAudioBook sameAudioBook;
  private AutoBuyTask autoBuyTask;
  NetRequest dataLoader;
  private NdActionHandler ndActionHandler;
  private TtsServiceConnector ttsController;
  private boolean isChapterLocked;
  private TtsController ttsController2;
  private boolean isBookShelfOpen;
  Handler messageHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg) {
      // Messages that arrive after finish() are ignored, so no views are touched on a closing
      // activity.
      if (TextViewerActivity.this.isFinishing()) {
        return;
      }
      int what = msg.what;
      // This branch handles the follow-ups after a page is shown. firstLoad and firstShow are
      // cleared on the first pass, so immersive mode and the recommendation check run once per
      // activity.
      if (what == 60635) {
        if (TextViewerActivity.this.firstLoad)
        {
          TextViewerActivity.this.applyImmersiveMode(true);
        }
        if (TextViewerActivity.this.firstShow) {
          TextViewerActivity.this.checkRecommendation();
        }
        TextViewerActivity.this.firstShow = false;

        TextViewerActivity.this.firstLoad = false;

        // isBookShelfOpen and isChapterLocked2 act as one-shot requests, cleared once handled. If
        // both are set, auto-scroll wins and the speech request stays pending for a later message.
        if (TextViewerActivity.this.isBookShelfOpen) {
          if (TextViewerActivity.this.popupMenu != null) {
            TextViewerActivity.this.popupMenu.dismiss();
          }
          TextViewerActivity.this.powerManager.keepScreenOn(true);
          TextViewerActivity.this.setLoading(true);
          TextViewerActivity.this.textDraw.prepareAutoScroll();
          TextViewerActivity.this.textDraw.startAutoScroll(ReaderSettings.getPageTurnStyle(), ReaderSettings.getRollSpeed());

          ReadingSessionTracker.getInstance().start();

          TextViewerActivity.this.isBookShelfOpen = false;
        } else if (TextViewerActivity.this.isChapterLocked2) {
          if (!ChapterMenu.isIdle())
            ChapterMenu.getInstance().setPlayState(PlayState.CLOSE);
          // Speech is refused on special pages that are not readable. The guide is shown instead
          // of speaking only once, because the flag is stored before the guide appears.
          if ((TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof SpecialPageBitmap) && (!(TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof ReadablePageBitmap)))
            ToastUtil.showRes(2131625656);
          else if (ReaderSettings.isTtsGuideShown()) {
            TextViewerActivity.this.ttsController2.startSpeaking();
            ReadingSessionTracker.getInstance().start();
          } else {
            ReaderSettings.markTtsGuideShown();
            TextViewerActivity.this.ttsController2.showGuide();
          }
          TextViewerActivity.this.isChapterLocked2 = false;
        }
        return;
      }
      // Only a chapter-position message with content loaded can return early, and only when the
      // current chapter resolves. Any other message, or a null chapter here, falls through to the
      // ready handling below.
      if ((what == 60634) && (TextViewerActivity.this.contentInfo != null)) {
        // Throttled to once per 1000 ms, and skipped while a chapter jump is in progress.
        if ((!TextViewerActivity.chapterJumping) && 
          (Utils.isIntervalPassed(1000))) {
          Analytics.onEvent(TextViewerActivity.this, "reader_jumpChapter_sliding");
        }

        // Throttled per key, so this report runs at most once per 1000 ms no matter how often the
        // message arrives.
        if (Utils.isIntervalPassedForKey(1000101, 1000)) {
          TextViewerActivity.this.reportPayInfo();
        }

        TextViewerActivity.this.chapterListState = null;
        // arg1 carries the chapter index and is written to both chapterIndex and
        // pendingChapterIndex, so the two agree after this message.
        TextViewerActivity.this.chapterIndex = TextViewerActivity.this.pendingChapterIndex = msg.arg1;

        ChapterInfo chapter = TextViewerActivity.this.contentInfo.getCurrentChapter(true);
        if (chapter != null) {
          TextViewerActivity.this.coverUrl = TextViewerActivity.this.bookInformation.getCoverUrl();
          TextViewerActivity.this.chapterUrl = chapter.getChapterUrl();
          TextViewerActivity.this.chapterName = chapter.getChapterName();
          TextViewerActivity.this.chapterTitle = chapter.getChapterTitle();
          // With no chapter title, the title falls back to the book name.
          if (TextUtils.isEmpty(TextViewerActivity.this.chapterTitle)) {
            TextViewerActivity.this.updateBookName();
          }
          return;
        }
      }

      TextViewerActivity.chapterJumping = false;
      if (TextViewerActivity.this.textDraw != null)
        TextViewerActivity.this.textDraw.invalidate();
      // The lock is static, so it is shared by every instance of this activity. chapterReady turns
      // true only here, and onSeekChapter refuses drags until it does.
      synchronized (TextViewerActivity.lock) {
        TextViewerActivity.this.chapterReady = true;
        if (TextViewerActivity.this.isWaiting()) {
          TextViewerActivity.this.hideWaiting();
          if (TextViewerActivity.this.textDraw != null) {
            TextViewerActivity.this.textDraw.setWaiting(false);
          }
        }

        TextViewerActivity.this.hideLoadingView();

        // jumpRequest.checked is one-shot. The end position is captured at the first ready message
        // after it is set, then cleared.
        if ((TextViewerActivity.this.jumpRequest != null) && (TextViewerActivity.this.jumpRequest.checked)) {
          TextViewerActivity.this.jumpRequest.end = new ReadPosition();
          TextViewerActivity.this.applyFirstLineHead(TextViewerActivity.this.jumpRequest.end);
          TextViewerActivity.this.jumpRequest.checked = false;
        }

        TextViewerActivity.this.ensureReaderMenu();

        // Auto-scroll resumes here only when a restore was requested and no text load has been
        // flagged. hasLoadedText is volatile because another thread may set it.
        if ((TextViewerActivity.this.isEnable) && (TextViewerActivity.this.shouldRestore)) {
          if (!TextViewerActivity.this.hasLoadedText) {
            TextViewerActivity.this.dismissOptionsMenu();
            TextViewerActivity.this.setLoading(true);
            TextViewerActivity.this.powerManager.keepScreenOn(true);
            TextViewerActivity.this.textDraw.startAutoScroll(ReaderSettings.getPageTurnStyle(), ReaderSettings.getRollSpeed());
          }
        }

        // Cloud progress is checked once, against the now-ready chapter, then dropped.
        if (TextViewerActivity.this.cloudProgress != null) {
          TextViewerActivity.this.checkCloudProgress(TextViewerActivity.this.cloudProgress);
          TextViewerActivity.this.cloudProgress = null;
        }

      }

      // When the guide is shown, the settings menu opens unless the reader menu is already on
      // screen.
      GuideManager.showGuideIfNeeded(TextViewerActivity.this, GuideManager.GuideType.text_viewer, new GuideManager.GuideCallback() {
        @Override
        public void onGuideShown(GuideManager.GuideType resetPosition) {
          if ((TextViewerActivity.this.popupMenu != null) && (TextViewerActivity.this.popupMenu.isShowing()))
            return;
          TextViewerActivity.this.showSettingsMenu();
        }
      });
    }
  };

  /**
   * Guards chapterReady and the ready-state updates in messageHandler for all instances.
   */
  static final Object lock = new Object();
}
