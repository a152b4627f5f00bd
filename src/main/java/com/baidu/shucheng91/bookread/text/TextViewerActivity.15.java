package com.baidu.shucheng91.bookread.text;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.layout.page.PageView;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfoCallback;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfoProvider;
import com.baidu.pandareader.engine.util.ColorUtils;
import com.baidu.shucheng.reader.tts.TtsPlayer;
import com.baidu.shucheng.setting.popupmenu.NoteActionPopup;
import com.baidu.shucheng.setting.popupmenu.NoteDetailPopup;
import com.baidu.shucheng.setting.popupmenu.NoteMenuPopup;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.ui.comment.CommentInputActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.util.CutoutUtils;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.epub.EpubConfig;
import com.baidu.shucheng91.bookread.epub.EpubReader;
import com.baidu.shucheng91.bookread.epub.loader.EpubBroadcast;
import com.baidu.shucheng91.bookread.ndb.gesture.TouchEventHelper;
import com.baidu.shucheng91.bookread.text.callback.ReaderCallback;
import com.baidu.shucheng91.bookread.text.textpanel.BottomMentionLayout;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.draw.DrawResources;
import com.baidu.shucheng91.bookread.text.textpanel.reader.BookReader;
import com.baidu.shucheng91.bookread.text.textpanel.reader.PagedBookReader;
import com.baidu.shucheng91.bookread.text.textpanel.reader.listener.PageTurnCallback;
import com.baidu.shucheng91.bookread.text.theme.ThemeInfo;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.favorite.FavoriteDb;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.menu.MenuActions;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.PowerController;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.loder.ChapterDownloader;
import com.baidu.shucheng91.zone.loder.ChapterListLoader;
import com.baidu.shucheng91.zone.loder.LoaderUrls;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.novelzone.ChapterItem;
import com.baidu.shucheng91.zone.novelzone.NovelZone;
import com.baidu.shucheng91.zone.novelzone.PageInfo;
import lib.client.base.net.url.UrlBuilder;
import lib.client.base.net.url.UrlConfig;
import lib.client.base.reader.online.OnlineBookReader;
import lib.client.base.skin.background.BackgroundConfig;
import lib.client.base.skin.background.BackgroundManager;
import lib.client.base.skin.background.BackgroundType;
import lib.helper.android.core.file.BookCache;
import lib.helper.android.core.util.Logger;
import lib.helper.android.core.util.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TextViewerActivity extends ViewerActivity implements MenuActions.Listener, BookDetailCallback.Listener, RewardDialogHelper.RewardCallback, ReaderLoadEvents.ReaderLoadListener, ReaderCallback.Listener {

    public boolean stateFlag;

    @Override
    public boolean isAvailable() {
        AutoBuyTask autoBuyTask2 = autoBuyTask;
        if (autoBuyTask2 != null) {
            return autoBuyTask2.isReady();
        }
        return false;
    }

    NetRequest dataLoader;

    private NdActionHandler ndActionHandler;

    private BookCache bookCache = null;

    private TextDraw textDraw = null;

    private boolean isFirstPage = true;

    private boolean firstRun = true;

    private int currentPageIndex = 0;

    private int screenWidth = -1;

    private int screenHeight = -1;

    private boolean bottomMentionEnabled;

    private BottomMentionLayout bottomMentionLayout;

    private ArrayList<BookMarkData> bookmarks = null;

    private ChapterState jumpRequest = new ChapterState();

    private boolean bottomAdShown;

    private TtsPlayer ttsPlayer;

    /**
     * Progress is saved on the main handler after each page turn. The save is skipped if no
     * handler exists yet.
     */
    private PageTurnCallback pageTurnCallback = () -> {
        if (mainHandler != null) {
            mainHandler.post(() -> saveReadingProgress());
        }
    };

    private boolean isLoadingPayment = false;

    private boolean isLoginRequested = false;

    private boolean isLoading = false;

    boolean refreshRequested = false;

    @Override
    public void onExit() {
        finish();
    }

    @Override
    public void onPageSelected(int pageIndex) {
        bookReader.selectPage(pageIndex);
        ContentInfoProvider provider = bookReader;
        if (provider instanceof PagedBookReader) {
            provider.loadContentInfo(new ContentInfoCallback(this), true);
        }
        TextDraw textDraw2 = textDraw;
        if (textDraw2 != null) {
            textDraw2.redraw();
        }
    }

    @Override
    public void onChapterAdReady(boolean isReady) {
        // When the ad is not ready, the current AutoBuyTask is dropped and replaced with a fresh
        // one.
        if (isTxtFile(".txt") && HomeConfig.isChapterAdEnabled() && HomeConfig.getChapterAdCount() > 0) {
            if (isReady) {
                autoBuyTask.attach((RelativeLayout) findViewById(2131299746));
            } else {
                releaseThemeView();
                autoBuyTask = new AutoBuyTask(this, dataLoader, getBookId());
            }
        }
    }

    @Override
    public void onSwitchAdReady(boolean isReady) {
        if (isBookLoadedState() && HomeConfig.isSwitchAdEnabled() && HomeConfig.getSwitchAdCount() > 0
                && FavoriteDb.isInBookshelf(getBookId())) {
            if (isReady) {
                autoBuyTask.attach((RelativeLayout) findViewById(2131299746));
                // The screen stays on while a switch ad is attached and is released otherwise.
                setKeepScreenOn(isReady);
            } else {
                releaseThemeView();
                autoBuyTask = new AutoBuyTask(this, dataLoader, getBookId());
                setKeepScreenOn(false);
            }
        } else if (isBookLoadedState()) {
            setKeepScreenOn(false);
        }
    }

    /**
     * Runs the chapter list download on the calling thread, so it has to be called off the UI
     * thread. UI work goes through runOnUiThread.
     */
    private void loadChapterList(final boolean refreshTheme) {
        if (TextUtils.isEmpty(getBookId())) {
            return;
        }
        int loaded = 1;
        // A pending login request is consumed once and reported to modeToggleListener.
        if (isLoginRequested) {
            isLoginRequested = false;
            modeToggleListener.notifyChanged(true);
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showWaiting(false, 0);
            }
        });
        // The network is hit only when no chapters are stored locally. If they are, loaded stays 1
        // and the reader is rebuilt anyway.
        if (!FavoriteDb.hasLocalChapters(getBookId())) {
            PageInfo pageInfo = new PageInfo();
            String url = UrlBuilder.getChapterListUrl(getBookId(), 1, 20, 0);
            try {
                ChapterItem[] chapters = ChapterListLoader.load(pageInfo, url, getBookId(), getReaderUrl(), 1, 20,
                        readerFlag, false, loaderOption);
                if (chapters == null || chapters.length == 0) {
                    loaded = 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                loaded = 0;
            }
        }
        // Clears the cached zone data and chapters, then reloads with the current account, so
        // content is fetched again under that account.
        if (loaded != 0 && bookReader instanceof OnlineBookReader) {
            novelZone = null;
            NovelZone.clearCache();
            resetPageState();
            if (bookReader != null) {
                ((OnlineBookReader) bookReader).clearChapters();
                bookReader.reset();
                ((OnlineBookReader) bookReader).reload();
                ((OnlineBookReader) bookReader).setAccount(AccountManager.getInstance().getAccount());
            }
            runOnUiThread(() -> {
                hideWaiting();
                textDraw.clearPages();
                if (refreshTheme) {
                    releaseThemeView();
                    textDraw.setPageBitmapCreator();
                    textDraw.setNeedInitPageBitmap(true);
                }
                refreshPageDraw();
                textDraw.redraw();
                // Drawing resumes 200 ms after the redraw is posted. It is skipped if textDraw has
                // been released by then.
                postDelayed(() -> {
                    if (textDraw != null) {
                        textDraw.resumeDraw();
                    }
                }, 200);
            });
        } else {
            runOnUiThread(() -> {
                if (textDraw != null) {
                    textDraw.resumeDraw();
                }
                hideWaiting();
            });
        }
    }

    public void openBookWithPath(String pathValue) {
        downloadChapter(pathValue, 4);
    }

    private boolean isFavorite(String bookId) {
        return FavoriteDb.isFavorite(bookId);
    }

    // Returns column 8 of the first cached row, provided the file in column 0 still exists.
    private String queryCachedInfo(String bookId, int type) {
        CacheLoader cacheLoader = new CacheLoader();
        cacheLoader.open();
        Cursor cursor = cacheLoader.query(bookId, type);
        String value;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String filePath = cursor.getString(0);
            if (new File(filePath).exists()) {
                value = cursor.getString(8);
            } else {
                value = null;
            }
        } else {
            value = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        cacheLoader.close();
        return value;
    }

    public void setEpubEnabled(boolean enabled) {
        BookReader reader = bookReader;
        if (reader instanceof EpubReader) {
            ((EpubReader) reader).setEnabled(enabled);
        }
    }

    private String getChapterTitle(int index) {
        Bundle extras = this.chapterExtras;
        if (extras != null) {
            List chapters = extras.getStringArrayList("chaptersList");
            if (chapters != null && chapters.size() > index) {
                return (String) chapters.get(index);
            }
        }
        return "";
    }

    private void updateSystemUi(boolean hideBars) {
        TtsPlayer ttsPlayer2 = this.ttsPlayer;
        boolean ttsPlaying;
        if (ttsPlayer2 != null) {
            ttsPlaying = ttsPlayer2.isPlaying();
        } else {
            ttsPlaying = false;
        }
        boolean fullScreen = ReaderSettings.isFullScreen();
        boolean hasCutout = CutoutUtils.hasCutout();
        // Immersive mode is used only when full screen is on, TTS is not playing, this is not the
        // first run, and the bars were asked to hide.
        if (fullScreen && !ttsPlaying && !firstRun && hideBars && Build.VERSION.SDK_INT >= 19) {
            // Immersive full screen; the layout-behind-bars flags are skipped on older devices with a cutout.
            getWindow().getDecorView()
                    .setSystemUiVisibility(0x100 | (Build.VERSION.SDK_INT < 28 && hasCutout ? 0 : 512) | 0x400 | 2
                    | (Build.VERSION.SDK_INT < 28 && hasCutout ? 0 : 4) | 0x1000);
            if (CutoutUtils.canDrawBehindStatusBar()) {
                Window window = getWindow();
                // Integer.MIN_VALUE is FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. It is needed for the
                // transparent status bar color set next to take effect.
                window.addFlags(Integer.MIN_VALUE);
                if (Utils.isLollipopOrLater()) {
                    window.setStatusBarColor(0);
                }
                if (Build.VERSION.SDK_INT >= 28) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // A value of 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, which lets
                    // content extend into the cutout area.
                    attributes.layoutInDisplayCutoutMode = 1;
                    window.setAttributes(attributes);
                }
            }
        } else if (fullScreen && !hideBars && Build.VERSION.SDK_INT < 28 && hasCutout) {
            Window window = getWindow();
            if (Utils.isLollipopOrLater()) {
                window.setStatusBarColor(Color.parseColor("#F5333333"));
            }
        }
        if (!fullScreen || ttsPlaying) {
            int flags;
            if (fullScreen && CutoutUtils.canDrawBehindStatusBar() && !hasCutout) {
                Window window = getWindow();
                // 1280 is LAYOUT_STABLE together with LAYOUT_FULLSCREEN. Content is laid out
                // behind a visible, transparent status bar.
                flags = 1280;
                window.addFlags(Integer.MIN_VALUE);
                if (Utils.isLollipopOrLater()) {
                    window.setStatusBarColor(0);
                }
                if (Build.VERSION.SDK_INT >= 28) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.layoutInDisplayCutoutMode = 1;
                    window.setAttributes(attributes);
                }
            } else {
                flags = 0;
            }
            int visibility = flags | 0;
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
        // The screen size is read again after the bar flags change, because it is later used as
        // the pivot for pinch scaling.
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
    }

    private boolean isReadModeEnabled(String path) {
        // Online books follow the online read mode. Local files use the txt mode, and only when
        // the extension is txt in any case.
        return isBookLoadedState() ? HomeConfig.getOnlineReadMode() == 1
                : "txt".equalsIgnoreCase(Utils.getExtension(path)) && HomeConfig.getTxtReadMode() == 1;
    }

    private void jumpToProgress(float progress2) {
        String epubPath = getBookPath();
        if (!TextUtils.isEmpty(epubPath) && epubPath.endsWith(".epub")) {
            int chapterCount = EpubConfig.prefs.getInt(EpubConfig.chapterCountKey, 0);
            // Spreads progress evenly over the chapters. With 10 chapters, 0.35 gives index 3 and
            // 1.0 gives 10, which the next check pulls back to the last chapter, 9.
            int chapterIndex = (int) (progress2 / (1f / chapterCount));
            if (chapterIndex == chapterCount) {
                chapterIndex--;
            }
            Intent intent = new Intent();
            intent.putExtra("chapterIndex", chapterIndex);
            intent.putExtra("absolutePath", epubPath);
            // Feeds the chapter-open path by hand, passing request code 10000 and -1
            // (Activity.RESULT_OK), with the same extras a chapter picker result would carry.
            onActivityResult(10000, -1, intent);
            refreshPage();
            return;
        }
        if (textDraw == null) {
            return;
        }
        if (textDraw.isBitmapInitializing()) {
            // Only the first caller waits. A second call that arrives while the first is still
            // polling returns at once, and the flag is set back to true afterwards.
            if (!isFirstPage) {
                return;
            }
            isFirstPage = false;
            int checkInit;
            // Waits for the page bitmaps to finish initializing before jumping.
            for (checkInit = 0; checkInit <= 16 && textDraw.isBitmapInitializing(); checkInit++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Logger.printError(ex);
                }
            }
            isFirstPage = true;
            // The jump is dropped if more than 12 polls were needed (about 1.2 s), even when
            // initialization finished on a later poll.
            if (checkInit > 12) {
                Logger.debug("Page bitmap init too long ...");
                return;
            }
        }
        long jumpStartByte = 0;
        try {
            // The target byte is the file size times progress. If bookCache is null or its size
            // cannot be read, the exception is logged and the jump goes to byte 0.
            jumpStartByte = (long) (bookCache.getSize() * progress2);
            // At the very end of the book the target steps back 40 bytes so the last page still
            // has text to lay out. With 10,000 bytes that gives 9,960. Files of 40 bytes or less
            // are left unchanged.
            if (progress2 == 1 || progress2 == 0.9999f) {
                if (jumpStartByte > 40) {
                    jumpStartByte -= 40;
                }
            }
        } catch (NullPointerException | IOException ex) {
            Logger.printError(ex);
        }
        // Saves the current first line into jumpRequest before the offset moves, so the position
        // held before the jump can be looked up later.
        jumpRequest.prevChapter = new ReadPosition();
        applyFirstLineHead(jumpRequest.prevChapter);
        jumpRequest.checked = true;
        textDraw.setOffset(jumpStartByte, 0, false, true);
        Logger.debug("jump to" + jumpStartByte + "," + progress2);
        refreshPage();
    }

    /**
     * Returns a bookmark byte offset relative to the first line on screen, or -1 if there is none.
     * Both scans assume the bookmarks are sorted by ascending offset.
     */
    private long findBookmarkOffset(boolean previous) {
        if (bookmarks == null) {
            loadBookmarks();
        }
        long curParagraphByte = 0L;
        LineHeadInfo firstLineHeadInfo = textDraw.getFirstLineHeadInfo();
        if (firstLineHeadInfo != null) {
            curParagraphByte = firstLineHeadInfo.offset;
        }
        long bookmarkOffset = -1L;
        // Finds the last bookmark at or before the current line and returns the one before it.
        // With marks at 100, 500 and 900 and the line at 500, this returns 100. With the line at
        // 50, it returns -1.
        if (previous) {
            for (int i = bookmarks.size() - 1; i >= 0; i--) {
                if (bookmarks.get(i).getOffset() <= curParagraphByte && i != 0) {
                    bookmarkOffset = bookmarks.get(i - 1).getOffset();
                    break;
                }
            }
        } else {
            // Returns the first bookmark strictly after the current line. With marks at 100, 500
            // and 900 and the line at 500, this returns 900.
            for (int i = 0; i < bookmarks.size(); i++) {
                if (bookmarks.get(i).getOffset() > curParagraphByte) {
                    bookmarkOffset = bookmarks.get(i).getOffset();
                    break;
                }
            }
        }
        return bookmarkOffset;
    }

    private void openChapterWithProgress(int skipChapterIndex, boolean isNeedReminder, int gotoParagraph, int goToHead, boolean openShortcut, float chapterProgress) {
        Intent intent = new Intent();
        intent.putExtra("from", fromSource);
        intent.putExtra("absolutePath", bookPath);
        intent.putExtra("chapterIndex", skipChapterIndex);
        intent.putExtra("key_auto_scroll", isNeedReminder);
        intent.putExtra("key_auto_playbook", goToHead);
        intent.putExtra("key_jump_state", gotoParagraph);
        BookProgress bookProgress = bookInfo.getProgress();
        // Progress is reset to the start of the chosen chapter. A chapter percent is applied only
        // for shortcut opens.
        bookProgress.reset();
        bookProgress.setChapterIndex(skipChapterIndex);
        if (openShortcut) {
            bookProgress.setUseChapterPercent(true);
            bookProgress.setChapterPercent(chapterProgress);
        }
        startReader(null, intent);
    }

    /**
     * Returns true once the index is past the last chapter. It then stops auto scroll and sends
     * message 5. It does nothing while novelZone is null.
     */
    private boolean handleChapterEnd(int chapterIndex) {
        if (novelZone != null && chapterIndex > novelZone.getChapterCount() - 1) {
            textDraw.stopAutoScroll();
            if (mainHandler != null) {
                mainHandler.sendEmptyMessage(5);
            }
            return true;
        }
        return false;
    }

    private void showMentionLayout(int type) {
        // The banner is created only once. Later calls keep the first type, even when a different
        // one is passed.
        if (bottomMentionLayout == null) {
            RelativeLayout layout = (RelativeLayout) findViewById(2131299746);
            // The banner is 30 dp tall and pinned to the bottom of the reader layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dipToPx(this, 30.0f));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomMentionLayout = new BottomMentionLayout(this);
            layout.addView(bottomMentionLayout, layoutParams);
            bottomMentionLayout.setStatusByType(getMentionType(), type, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any tap turns the banner off. The web page opens only for mention type 0.
                    bottomMentionEnabled = false;
                    if (getMentionType() == 0) {
                        CommWebViewActivity.start(TextViewerActivity.this, UrlConfig.getMentionUrl(), "", "");
                    }
                }
            });
            bottomMentionEnabled = true;
        }
    }

    private void runInBackground(PageView pageView) {
        ThreadUtils.execute(new PageRunnable(this, pageView));
    }

    private float brightnessLevel;

    private NoteDetailPopup settingsPopup2;

    private NoteMenuPopup bookmarkPopup;

    private NoteActionPopup contentsPopup;

    private PowerController powerManager;

    private float initialTouchDistance;

    private int displayedScale = 0;

    private TextView fontSizeText;

    private AutoBuyTask autoBuyTask;

    private float brightnessLevel2 = -1f;

    private float lastTouchDistance;

    /**
     * Pinch gestures change the text size only when currentPageIndex is 2 and two fingers are
     * down. An open note popup has its selection hidden first.
     */
    private synchronized void handlePinchZoom(MotionEvent ev) {
        if (currentPageIndex == 2 && isTwoFingerGesture(ev)) {
            float touchDistance = TouchEventHelper.getSpacing(ev);
            if (textDraw != null && contentsPopup != null && contentsPopup.isShowing()) {
                textDraw.hideSelection(true);
            } else if (textDraw != null && bookmarkPopup != null && bookmarkPopup.isShowing()) {
                textDraw.hideSelection(true);
            }
            if (!ReaderSettings.isPinchZoomEnabled()) {
                return;
            }
            // Movements of 3 px or less against lastTouchDistance are ignored as jitter.
            if (Math.abs(touchDistance - lastTouchDistance) > 3.0f) {
                // Each step adds a tenth of the change in finger spacing. Going from 200 to 260 px
                // adds 6 to brightnessLevel2.
                float delta = (touchDistance - initialTouchDistance) / 10f;
                initialTouchDistance = touchDistance;
                brightnessLevel2 += delta;
                int newScale = clampTextSize(brightnessLevel2);
                int scaleOrigin = ReaderSettings.getTextSize();
                if (displayedScale != newScale) {
                    displayedScale = newScale;
                    fontSizeText.setText(String.valueOf(newScale));
                }
                // The preview is scaled about the screen centre by brightnessLevel2 over the saved
                // text size, so 24 over 20 gives 1.2x. Values at or below 8 are clamped to 8 and
                // no preview is drawn.
                if (brightnessLevel2 > 8f) {
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(0, 0);
                    matrix.postScale(brightnessLevel2 / scaleOrigin, brightnessLevel2 / scaleOrigin, screenWidth / 2, screenHeight / 2);
                    textDraw.setScaleMode(true);
                    textDraw.setScaleMatrix(matrix);
                    textDraw.invalidate();
                } else {
                    brightnessLevel2 = 8;
                }
            }
        }
    }

    protected void openChapterAt(int skipChapterIndex, boolean isNeedReminder, int gotoParagraph, int goToHead) {
        openHistory(skipChapterIndex, isNeedReminder, gotoParagraph, goToHead, false, 0.0F);
    }

    private void openCommentInput(PageView pageView) {
        ChapterItem chapterItem = FavoriteDb.getChapterInfo(getBookId(), String.valueOf(pageView.getChapterIndex()));
        if (chapterItem != null) {
            CommentInputActivity.start(this, getBookId(), Utils.parseInt(chapterItem.getChapterId(), 0), chapterItem.getChapterName(), 0, 5);
        }
    }

    private void registerReaderReceiver(String path) {
        if (isReaderActive() && !TextUtils.isEmpty(path)) {
            // isLoading keeps the receiver from being registered twice for the same load. It is
            // not reset here.
            if (isLoading) {
                return;
            }
            if (this.isFinishing()) {
                return;
            }
            isLoading = true;
            IntentFilter intentFilter = new IntentFilter(EpubBroadcast.getAction(path));
            LocalBroadcastManager.getInstance(this).registerReceiver(epubDownloadReceiver, intentFilter);
        }
    }

    private void updateBackground(float alpha) {
        BackgroundConfig themeBackground = BackgroundManager.getCurrent();
        ImageView chapterBackground = (ImageView) findViewById(2131296545);
        ThemeInfo currentTheme = ThemeManager.getCurrentTheme();
        if (themeBackground != null && themeBackground.getType() == BackgroundType.color) {
            // alpha runs from 0 to 1 and is scaled to 0–255, so 0.5 gives 127. Color backgrounds
            // take priority, then a theme color when the theme has no image.
            chapterBackground.setImageDrawable(new ColorDrawable(ColorUtils.withAlpha(themeBackground.getColor(), (int) (255 * alpha))));
        } else if (currentTheme != null && TextUtils.isEmpty(currentTheme.getBackgroundImage())) {
            chapterBackground.setImageDrawable(new ColorDrawable(ColorUtils.withAlpha(currentTheme.getBackgroundColor(), (int) (255 * alpha))));
        } else {
            Bitmap bitmap = DrawResources.getBackgroundBitmap();
            // A recycled background bitmap is skipped, and the view keeps its previous drawable.
            if (!DrawableUtils.isRecycled(bitmap)) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                bitmapDrawable.setAlpha((int) (255 * alpha));
                chapterBackground.setImageDrawable(bitmapDrawable);
            }
        }
    }

    private void downloadChapter(String chapterName, int gotoParagraph) {
        try {
            if (!TextUtils.isEmpty(chapterName) && ndActionHandler != null) {
                // An explicit url extra takes precedence. The NdAction entity is read only for
                // NdAction intents without one.
                String url = getIntent().getStringExtra("key_primeval_url");
                if (isNdActionIntent() && TextUtils.isEmpty(url)) {
                    url = ((NdAction) getIntent().getSerializableExtra("key_entity")).getUrl();
                }
                if (!TextUtils.isEmpty(url)) {
                    NdAction ndAction = NdAction.parse(url);
                    if (ndAction != null && !TextUtils.isEmpty(ndAction.getDownloadUrl())) {
                        if (NetworkUtils.isConnected()) {
                            String realChapterName = Utils.formatFileName(getChapterName(url));
                            ChapterDownloader chapterDownloader = new ChapterDownloader(bookInfo.getName(), realChapterName);
                            chapterDownloader.setAutoDownload(true);
                            PageInfo zoneInfo = ndActionHandler.getPageInfo();
                            if (zoneInfo == null) {
                                zoneInfo = ndActionHandler.createPageInfo();
                            }
                            chapterDownloader.setChapterName(chapterName);
                            chapterDownloader.setSource(ndAction.getDownloadUrl(), readerFlag, LoaderUrls.extractKey(ndAction.getDownloadUrl()));
                            int page = zoneInfo.getPageIndex();
                            // Converts the global position into an index within the current page.
                            // Position 45 on page 3 with page size 20 gives 5.
                            chapterDownloader.setPageInfo(ndActionHandler.getPosition() - (page - 1) * zoneInfo.getPageSize(), page, zoneInfo.getTotalCount(), zoneInfo.getPageCount());
                            chapterDownloader.setCallback(purchaseCallback);
                            chapterDownloader.setSourceInfo(ndActionHandler.getSourceId(), zoneInfo.getSourceType());
                            startLoader(chapterDownloader, gotoParagraph);
                        } else {
                            ToastUtil.show(2131624393);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while setting up the download closes the reader if it is not ready yet,
            // and clears the loading state.
            Logger.printError(ex);
            finishIfReaderNotReady();
            setLoadingState(false);
        }
    }

}
