package com.baidu.shucheng91.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.netprotocol.AdConfiguration;
import com.baidu.netprotocol.CloudReadProgressBean;
import com.baidu.netprotocol.TtsConfigBean;
import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.pandareader.engine.render.command.RedrawCommand;
import com.baidu.pandareader.engine.render.layout.LineHeadInfo;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.baidu.shucheng.ad.view.TouchClickRelativeLayout;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.reader.tts.TtsServiceConnector;
import com.baidu.shucheng.setting.popupmenu.BrightnessPopup;
import com.baidu.shucheng.setting.popupmenu.NoteDetailPopup;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.setting.popupmenu.SearchPopupMenu;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.ui.teenagemode.TeenageModeManager;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.tts.TtsConfigLoader;
import com.baidu.shucheng91.bookread.epub.EpubContentProvider;
import com.baidu.shucheng91.bookread.text.cover.CoverViews;
import com.baidu.shucheng91.bookread.text.end.TextViewerEndActivity;
import com.baidu.shucheng91.bookread.text.listener.ReaderCallback;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookread.text.textpanel.draw.FontCache;
import com.baidu.shucheng91.bookread.text.textpanel.provider.callback.PageChangeCallback;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.StateHolder;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.db.FavoriteListItem;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.favorite.FavoriteCacheLoader;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.PowerSaveHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.novelzone.ChapterManager;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.nd.android.pandareader.zg.sdk.client.AdError;
import com.nd.android.pandareader.zg.sdk.client.NativeAdData;
import com.nd.android.pandareader.zg.sdk.client.NativeAdListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.third.compat.cmread.chapter.GeneralChapterLoaderCompat;

import app.core.base.ad.AdLayoutManager;
import app.core.base.ad.AdTypeBanner;
import app.core.base.ad.AdTypeCard;
import app.core.base.ad.AdTypeFeed;
import app.core.base.ad.AdUrlBuilder;
import app.core.base.book.online.OnlineBookProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TextViewerActivity extends ViewerActivity implements
    PageNavigator.Callback,
    BookDetailCallback.Listener,
    ReaderController.Callback,
    ReaderMenuHelper.Host,
    ReaderCallback.Listener {

    /**
     * Static, so the value is shared by every instance of this activity.
     */
    public static boolean chapterJumping = false;

    public static int jumpMode = 0;

    private View overlayView;

    private ReaderMenuPopup popupMenu;

    private BrightnessPopup brightnessPopup2;

    public boolean shelfRemoved;

    private SearchPopupMenu settingsPopup;

    private NoteDetailPopup noteDetailPopup;

    private PowerSaveHelper powerSaveHelper;

    private float lastRatio;

    private ReaderHelper readerHelper;

    String extraInfo;

    private AdLayoutManager adLayout;

    /**
     * volatile, so a write from one thread is visible to reads on another.
     */
    private volatile boolean cancelled;

    private StateHolder stateHolder;

    private ThemeChangeHandler autoBuyTask;

    private TtsServiceConnector ttsConnector;

    private TtsController ttsController2;

    private TextDraw textDraw = null;

    private volatile boolean hasLoadedText = false;

    private FavoriteListItem bookDataManager = new FavoriteListItem();

    private boolean isFirstInit = true;

    private ArrayList<BookMarkData> bookMarks = null;

    private boolean firstLoad = true;

    private BroadcastReceiver fontRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the matching action triggers a full redraw, and only once a TextDraw exists.
            if (TextUtils.equals("action.refreshFont", intent.getAction()) && textDraw != null) {
                TextPanelManager.getInstance().redraw(RedrawCommand.FULL);
            }
        }
    };

    private ChapterState jumpRequest = new ChapterState();

    /**
     * Progress is saved on every tap when the shelf is off. The messages are debounced to one per
     * 200 ms, and 6 is queued before 2.
     */
    private View.OnClickListener bookShelfClickListener = v -> {
        if (GeneralChapterLoaderCompat.isBookShelfOff(getBookId())) {
            saveReadingProgress();
        }
        if (Utils.checkClickInterval(200)) {
            uiHandler.sendEmptyMessage(6);
            uiHandler.sendEmptyMessage(2);
        }
    };

    int lastChapterId = -1;

    private boolean isLoading = false;

    /**
     * Page turns save progress on the main handler; if the handler is already gone the save is
     * skipped.
     */
    private PageChangeCallback pageTurnCallback = () -> {
        Handler handler = mainHandler;
        if (handler != null) {
            handler.post(this::saveReadingProgress);
        }
    };

    boolean hasNotifiedChapter = false;
    OnlineBookProvider.ChapterUpdateListener chapterListener = new OnlineBookProvider.ChapterUpdateListener() {

        @Override
        public void onChapterUpdated(String bookId) {
            if (textDraw != null) {
                textDraw.resetPages();
                textDraw.refresh();
            }
        }
    };
    private FrameLayout adContainer;
    private View bottomBar;
    private boolean bottomAdShown;

    private CloudReadProgressBean.CloudReadProgress cloudProgress;

    private boolean isPaused;

    TtsConfigLoader.TtsConfigListener ttsConfigListener = new TtsConfigLoader.TtsConfigListener() {
        @Override
        public void onConfigLoaded(TtsConfigBean config) {
            if (ttsController2 != null) {
                ttsController2.setConfig(config);
                ttsController2.closePopupMenu();
            }
        }
    };

    // 底部广告按钮点击回调
    public static class BottomAdClickListener implements TouchClickRelativeLayout.OnTouchClickListener {
        private AdItem adHolder;

        public BottomAdClickListener(AdItem adItem) {
            adHolder = adItem;
        }

        @Override
        public void onTouchClick(View view, int startX, int startY, int endX, int endY) {
            if (adHolder != null) {
                adHolder.setClickX(endX);
                adHolder.setClickY(endY);
                adHolder.adSource.onClick(adHolder, view);
            }
        }
    }

    public void toggleNightMode() {
        if (textDraw == null) {
            return;
        }
        // Theme switching is ignored while TextDraw is busy or night mode is locked.
        if (! textDraw.isBusy() && ! AppSettings.getInstance().isNightModeLocked()) {
            ReaderSettings.setDayMode(! ReaderSettings.isDayMode());
            ThemeManager.applyTheme();
            TextPanelManager.getInstance().redraw(RedrawCommand.FULL);
        }
    }

    public boolean isTxtBook() {
        // True only for local .txt books whose text has finished loading.
        return (hasExtension(".txt") && !isRemoteBook() && hasLoadedText);
    }

    /**
     * Jumps are blocked while reading aloud or when the current chapter is paid.
     */
    public boolean isJumpAllowed() {
        return !isReadingAloud() &&
                !isCurrentChapterPaid();
    }

    private void updateBookName() {
        if (!TextUtils.isEmpty(bookPath)) {
            if (hasExtension(".zip") || hasExtension(".rar")) {
                // Takes the text after the last '/'. With no slash, lastIndexOf gives -1, so the
                // whole path is used: "a/b/c.zip" gives "c.zip", "c.zip" stays "c.zip".
                bookTitle = Utils.getDisplayName(archivePath.substring(archivePath.lastIndexOf('/') + 1));
            } else {
                if (isOnlineReadAction()) {
                    // Online-read file names are trimmed and checked before display; local names
                    // are used as they are.
                    String fileName = bookPath.substring(bookPath.lastIndexOf('/') + 1).trim();
                    Utils.checkFileName(fileName);
                    bookTitle = Utils.getDisplayName(fileName);
                } else {
                    String fileName = bookPath.substring(bookPath.lastIndexOf('/') + 1);
                    bookTitle = Utils.getDisplayName(fileName);
                }
            }
        }
    }

    private void dismissReaderMenu() {
        if (popupMenu != null) {
            popupMenu.fadeOutFloatIcon();
        }
    }

    private void dismissOptionsMenu() {
        if (brightnessPopup2 != null && brightnessPopup2.isShowing()) {
            brightnessPopup2.dismiss();
        }
    }

    private void dismissSettingsPopup() {
        if (settingsPopup != null) {
            settingsPopup.dismiss();
        }
    }

    private void dismissLoading() {
        hideOverlayViews();
    }

    private void showErrorLoading() {
        ensureLoadingView();
        overlayView.findViewById(2131297225).setVisibility(View.VISIBLE);
        overlayView.findViewById(2131297142).setVisibility(View.VISIBLE);
        TextView te_back = (TextView) overlayView.findViewById(2131297134);
        te_back.setText(2131625911);
    }

    private void releaseThemeView() {
        if (autoBuyTask != null) {
            autoBuyTask.release();
        }
        ThemeManager.unregister(autoBuyTask);
    }

    private void clearFontCache() {
        FontCache.clear();
    }

    private void ensureLoadingView() {
        if (overlayView == null) {
            overlayView = View.inflate(this, 2131428259, null);
            ProgressBar pb = (ProgressBar) overlayView.findViewById(2131298666);
            pb.setIndeterminateDrawable(overlayView.getContext().getResources()
                    .getDrawable(2131231529));
            View.OnClickListener clickReadSetting = v -> showSettingsMenu();
            overlayView.findViewById(2131299271).setOnClickListener(bookShelfClickListener);
            View reloadSettingPanel =  overlayView.findViewById(2131299272);
            reloadSettingPanel.setBackgroundColor(Color.TRANSPARENT);
            reloadSettingPanel.setOnClickListener(clickReadSetting);
            overlayView.findViewById(2131297142).setOnClickListener(
                    bookShelfClickListener);
            overlayView.findViewById(2131297225).setOnClickListener(
                    clickReadSetting);
            // The overlay is inflated and attached to adContainer once; later calls reuse it.
            adContainer.addView(overlayView);
        }
        // Every overlay child is hidden first, so callers then reveal just the part they need
        // (error buttons or the progress view).
        hideOverlayViews();
        overlayView.setVisibility(View.VISIBLE);
        Utils.applySkin(overlayView);
    }

    private void showLoadingIfNeeded() {
        // No loading overlay while already waiting, while closing, or when the app is not in the
        // foreground.
        if (!isWaiting() && !isClosing) {
            if (ActivityStack.isForeground()) {

                ensureLoadingView();
                overlayView.findViewById(2131299065).setVisibility(View.VISIBLE);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                }
            }
        }
    }

    private void hideLoadingView() {
        if (overlayView != null) {
            // The waiting flag is cleared only if the overlay was ever created; with no overlay,
            // TextDraw is left as it was.
            if (textDraw != null) {
                textDraw.setWaiting(false);
            }
            hideOverlayViews();
        }
    }

    private void openEndPage() {
        if (TeenageModeManager.getInstance().isTeenageModeOpen()) {
            ToastUtil.show("内容已结束，返回继续阅读");
            return;
        }
        cn.computron.c.f_2.a(this, "readerOverPagePopup_pageStart");
        String tipsText = null;
        // The position tip is built only after the first init and only when a first line is laid
        // out; otherwise null is passed.
        if (textDraw != null && !isFirstInit) {
            LineHeadInfo info = textDraw.getFirstLineHeadInfo();
            if (info != null) {
                tipsText = buildPositionInfo(info.position, (int) info.offset);
            }
        }
        // Prefers the chapter manager's book name and falls back to the local field.
        String v = chapterManager != null ? chapterManager.getBookName() : bookName;
        TextViewerEndActivity.start(this, getBookKey(), getBookId(), v, getBookSource(), getChapterTitle(), tipsText);
    }

    private void showProgressConfirmDialog() {
        AlertDialogBuilder.Builder adb = new AlertDialogBuilder.Builder(this);
        adb.setContent(CoverViews.createCoverView(this, getDisplayTitle(), getBookKey()));
        adb.setPositiveButton(2131624011, (dialog, which) -> {
            addToBookShelf();
            setFullScreenMode(true);
        });
        adb.setNegativeButton(2131624260, (dialog, which) -> {
            removeBookFromShelf();
            setFullScreenMode(false);
        });
        adb.create().show();
    }

    /**
     * The list is always replaced, so a null cursor yields an empty list, not the previous marks.
     * The cursor and the store are closed even if reading throws.
     */
    private void loadBookmarks() {
        bookMarks = new ArrayList<BookMarkData>();
        bookDataManager.open(this);
        Cursor cursor = null;
        try {
            cursor = bookDataManager.queryBookmarks(bookPath, null);
            if (cursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    BookMarkData markData = new BookMarkData();
                    // Column order: 0 book name, 4 chapter name, 1 path, 2 offset, 5 index.
                    markData.setBookName(cursor.getString(0));
                    markData.setChapterName(cursor.getString(4));
                    markData.setMarkPath(cursor.getString(1));
                    markData.setMarkOffset(cursor.getLong(2));
                    markData.setMarkIndex(cursor.getInt(5));
                    bookMarks.add(markData);
                    cursor.moveToNext();
                }
            }

        } finally {
            Utils.closeCursor(cursor);
            bookDataManager.close();
        }
    }

    private void showNovelZoneDialog() {
        AlertDialogBuilder.Builder adb = new AlertDialogBuilder.Builder(this);
        // The source is null unless both the chapter manager and its book info exist.
        adb.setContent(CoverViews.createCoverViewWithDownload(this, getDisplayTitle(), getBookKey(),
                (ChapterManager.getInstance() != null
                        && ChapterManager.getInstance().getBookInfo() != null) ?
                        ChapterManager.getInstance().getBookInfo().getSource() : null));
        adb.setPositiveButton(2131624011, (dialog, which) -> {
            addNdzToShelf();
            setFullScreenMode(true);
        });
        adb.setNegativeButton(2131624260, (dialog, which) -> {
            markBookDeleted();
            setFullScreenMode(false);
        });
        adb.create().show();
    }

    /**
     * Stops silently when finishing or when no ad layout exists; otherwise it either fills the
     * bottom slot or switches to the no-ad layout.
     */
    private void loadBottomAd() {
        if (isFinishing()) {
            return;
        }
        if (adLayout == null) {
            return;
        }

        // The second argument is a random int in 0..999999. Slot 2 is the bottom ad; its index is
        // reset to 0 right after the fetch.
        AdItem item = adLayout.getAd(2, (int) (Math.random() * 1000000));
        adLayout.setAdIndex(2, 0);
        if (item != null) {
            try {
                findViewById(2131296552).setVisibility(View.VISIBLE);
                updateBackground(0.8f);
                findViewById(2131296553).setVisibility(View.GONE);

                TouchClickRelativeLayout adHolder =
                        (TouchClickRelativeLayout) findViewById(2131296551);
                adHolder.setVisibility(View.VISIBLE);
                adHolder.setReceiveEvent(1);
                adHolder.removeAllViews();

                item.setBookId(Utils.orDefault(getBookId(), ""));
                item.setChapterName(Utils.orDefault(getChapterTitle(), ""));
                View adView = LayoutInflater.from(this).inflate(2131428034, adHolder, false);

                adHolder.setForBottomAd(false);
                adHolder.setUseDefaultTouchEvent(false);
                int adHeight = (int) getResources().getDimension(2131165656);
                // For banner ads the view returned by bindView, not adView, goes into the holder.
                // adView is only the click target handed to the SDK.
                if (item.adSource instanceof AdTypeBanner) {
                    adHolder.setForBottomAd(true);
                    adHolder.setNotDispatchTouchEvent(true);
                    Utils.detachFromParent(adView);
                    NativeAdData ban = (NativeAdData) item.getNativeAd();
                    List<View> clickViews = new ArrayList<View>();
                    clickViews.add(adView);
                    ban.attach(this);
                    View monitorView = ban.bindView(adView, adView.getLayoutParams(), new
                                    FrameLayout.LayoutParams(0, 0),
                            clickViews, new NativeAdListener() {

                                @Override
                                public void onADExposed() {
                                    // Exposure may be signalled more than once for the same view;
                                    // the per-item flag limits reporting to the first time.
                                    if (item.isExposeReported() == false) {
                                        applyAdConfig(item, true);
                                        item.setExposeReported(true);
                                    }
                                    if (Utils.isDebug()) {
                                        ToastUtil.showText("聚合吸底广告显示 codeId " + item.adSource.getCodeId());
                                    }
                                }

                                @Override
                                public void onAdError(AdError adError) {
                                }

                                @Override
                                public void onADClicked() {
                                    // Click reporting goes through AdTypeBanner only and happens
                                    // once per item; later clicks only show the debug toast.
                                    if (item.isClickReported() == false && item.adSource instanceof
                                            AdTypeBanner) {
                                        ((AdTypeBanner) item.adSource).reportClick(item, true);
                                        item.setClickReported(true);
                                    }
                                    if (Utils.isDebug()) {
                                        ToastUtil.showText("聚合吸底广告点击 codeId " + item.adSource.getCodeId());
                                    }
                                }
                            });
                    monitorView.setTag(item);
                    adHolder.addView(monitorView, new ViewGroup
                            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            adHeight));
                    adHolder.setCustomOnClickListener(new BottomAdClickListener(item));
                    // Show reporting happens once per item, right after the monitor view is
                    // attached, independent of the exposure callback.
                    if (item.isShowReported() == false) {
                        applyAdConfig(item, false);
                        item.setShowReported(true);
                    }


                } else if (item.adSource instanceof AdTypeCard) {
                    adHolder.setForBottomAd(true);
                    adHolder.setNotDispatchTouchEvent(true);
                    Utils.detachFromParent(adView);
                    // Card ads are wrapped in a NativeAdContainer sized to the ad height before
                    // the source binds to the holder.
                    FrameLayout adFrameLayout = new NativeAdContainer(this);

                    adFrameLayout.addView(adView, new
                            ViewGroup.LayoutParams
                            (ViewGroup.LayoutParams
                                    .MATCH_PARENT, adHeight));
                    adFrameLayout.setTag(item);

                    adHolder.addView(adFrameLayout, new
                            ViewGroup.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, adHeight));
                    item.adSource.bindAdView(item, adHolder);

                    //设置广告点击监听
                    adHolder.setCustomOnClickListener(new BottomAdClickListener(item));

                } else {
                    // Only feed ads keep the holder's default touch handling; every other type has
                    // it disabled.
                    adHolder.setUseDefaultTouchEvent(item.adSource instanceof AdTypeFeed);
                    item.adSource.bindAdView(item, adHolder);
                    adHolder.setCustomOnClickListener(new BottomAdClickListener(item));
                    adHolder.addView(adView, new ViewGroup
                            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            adHeight));
                }

                final ImageView cover = (ImageView) adView.findViewById(2131296550);
                ImageView icon = (ImageView) adView.findViewById(2131296549);
                TextView title = (TextView) adView.findViewById(2131296554);
                TextView intro = (TextView) adView.findViewById(2131296548);
                TextView startRead = (TextView) adView.findViewById(2131296555);
                FrameLayout tsLayout = (FrameLayout) adView.findViewById(2131298827);
                View dark = (View) adView.findViewById(2131298828);
                Utils.applyTextStyle(startRead);

                // Items without their own view render into the template fields. Items with a view
                // hide those fields and show the platform view in tsLayout instead.
                if (item.getAdView() == null) {
                    findViewById(2131296545).setVisibility(View.VISIBLE);
                    cover.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    intro.setVisibility(View.VISIBLE);
                    startRead.setVisibility(View.VISIBLE);
                    tsLayout.setVisibility(View.GONE);
                    dark.setVisibility(View.GONE);
                    Drawable iconDrawable = item.adSource.getLogo(item);
                    //条目广告Icon和封面图需要分开，分开加载
                    if (iconDrawable != null && icon != null) {
                        // mutate() gives this drawable its own state, so resizing or tinting it
                        // does not leak into other users of the same logo.
                        iconDrawable = iconDrawable.mutate();
                        ViewGroup.LayoutParams vlp = icon.getLayoutParams();
                        Rect rect = iconDrawable.getBounds();
                        if (vlp != null && rect != null) {
                            // The icon is laid out at half the drawable bounds, with integer
                            // division: bounds 61x40 give a 30x20 icon. The layout is left
                            // untouched when there are no layout params.
                            vlp.width = rect.width() / 2;
                            vlp.height = rect.height() / 2;
                        }
                    }
                    icon.setImageDrawable(iconDrawable);

                    Drawable drawable = item.getCoverDrawable();
                    if (!DrawableUtils.isEmpty(drawable)) {
                        //创建一个drawable
                        boolean isHorizontal = drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight() ? true : false;
                        cover.getLayoutParams().width = Utils.dipToPx(this, isHorizontal ? 92.0f : 38.0f);
                        if (drawable instanceof BitmapDrawable) {
                            // This wraps the same bitmap in a new drawable, so the cover view gets
                            // its own drawable state. Applies to the cached-cover path.
                            BitmapDrawable newBDrawable = new BitmapDrawable(((BitmapDrawable) drawable).getBitmap());
                            cover.setImageDrawable(newBDrawable);
                        } else {
                            cover.setImageDrawable(drawable);
                        }
                        AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
                        anim.setDuration(800);
                        cover.startAnimation(anim);
                    } else {
                        imageLoader.load(cover, null, item.getCoverUrl(), 0, new
                                ImageLoader.OnLoadListener() {
                                    @Override
                                    public void onLoaded(int from, Drawable drawable, String url) {
                                        if (!DrawableUtils.isEmpty(drawable)) {
                                            boolean isHorizontal = drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight() ? true : false;
                                            // Covers that arrive via the loader use 80/50 dp
                                            // widths, whereas covers already in memory use 92/38
                                            // dp.
                                            cover.getLayoutParams().width = Utils.dipToPx(TextViewerActivity.this, isHorizontal ? 80.0f : 50.0f);
                                            if (drawable instanceof BitmapDrawable) {
                                                BitmapDrawable newBDrawable = new
                                                        BitmapDrawable(((BitmapDrawable) drawable).getBitmap());
                                                cover.setImageDrawable(newBDrawable);
                                            } else {
                                                cover.setImageDrawable(drawable);
                                            }
                                            AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
                                            anim.setDuration(800);
                                            cover.startAnimation(anim);
                                        }
                                    }
                                }
                        );
                    }
                    Utils.applyTextStyle(title);
                    title.setText(item.getTitle());
                    intro.setText(item.getDescription());
                    int btnTextId = item.isDownload() ? 2131624895 : 2131624933;
                    startRead.setText(btnTextId);
                } else {
                    adHolder.setForBottomAd(true);
                    adHolder.setNotDispatchTouchEvent(true);
                    adHolder.setCustomOnClickListener(new BottomAdClickListener(item));
                    cover.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    title.setVisibility(View.GONE);
                    intro.setVisibility(View.GONE);
                    startRead.setVisibility(View.GONE);
                    tsLayout.setVisibility(View.VISIBLE);
                    dark.setVisibility(View.VISIBLE);
                    // In night theme a black layer at alpha 0x33 dims the platform ad view; day
                    // theme leaves it transparent.
                    dark.setBackgroundColor(TextPanelManager.getInstance().isDayTheme() ? Color.TRANSPARENT : 0x33000000);
                    // A view can only be added to one parent, and Android throws if it already has
                    // one. So the platform view is detached before going into tsLayout.
                    Utils.detachFromParent(item.getAdView());
                    tsLayout.removeAllViews();
                    tsLayout.addView(item.getAdView(), new ViewGroup.LayoutParams(-1, -1));
                    if (Utils.isDebug()) {
                        // 显示广告平台显示区域
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                                        .LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                        TextView textView = new TextView(this);
                        textView.setTextColor(Color.BLACK);
                        textView.setTextSize(20);
                        textView.setText("代码位ID:" + item.getSlotId() + " 下载类型："
                                + item.isDownload());

                        tsLayout.addView(textView, params);
                    }
                }
                ImageButton removeButton = (ImageButton) adHolder.findViewById(2131296546);

                // The close button is shown only when ad closing is enabled; tapping it routes to
                // the remove-ad page for this book.
                removeButton.setVisibility((HomeConfig.isAdCloseEnabled()) ? View.VISIBLE : View.GONE);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModuleRouter.open(ApplicationInit.baseContext, AdUrlBuilder.buildRemoveAdUrl
                                (getBookId()));

                    }
                });

                // 定时刷新底部广告，间隔至少30秒
                AdConfiguration config = (AdConfiguration) item.adSource.getConfig();
                int delay = config != null ? config.getAd_frequency() : 0;
                // Clamp the refresh interval to at least 30 seconds. A missing config gives 0 and
                // a configured 10 both become 30, so 30000 ms; a configured 45 stays 45, so 45000
                // ms.
                delay = Math.max(delay, 30);
                // Drop any refresh still pending before posting a new one, so repeated loads leave
                // at most one timer queued for the bottom ad.
                uiHandler.removeCallbacks(progressChecker);
                uiHandler.postDelayed(progressChecker, TimeUnit.SECONDS.toMillis(delay));
                // Set only after every view step above succeeded. Any exception thrown earlier is
                // swallowed by the catch, so the flag keeps its old value.
                bottomAdShown = true;
            } catch (Exception ignore) {
            }
        } else {
            // With no ad available, the ad holder is hidden, the alternate bar is shown and the
            // background goes back to full (1f instead of 0.8f).
            findViewById(2131296552).setVisibility(View.VISIBLE);
            updateBackground(1f);
            findViewById(2131296551).setVisibility(View.GONE);
            findViewById(2131296553).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the menu only while it is showing and no other panel is visible. Online books try
     * the chapter manager, then the favorites cache, then the provider's content info; anything
     * unresolved falls back to the generic chapter index and name.
     */
    private void refreshPopupMenuChapter() {
        if (isAnyPanelVisible()) {
            return;
        }
        if (popupMenu == null || !popupMenu.isShowing()) {
            return;
        }

        if (contentProvider instanceof OnlineBookProvider) {
            ZoneChapter zoneChapter = ChapterManager.getInstance().getChapter(contentProvider.getCurrentChapterIndex());
            if (zoneChapter == null) {
                zoneChapter = FavoriteCacheLoader.findChapter(getBookId(),
                        String.valueOf(contentProvider.getCurrentChapterIndex()));
                if (zoneChapter == null) {
                    ContentInfo position = contentProvider.getContentInfo(true);
                    if (position != null) {
                        popupMenu.setCurrentPage(position.getChapterIndex(), position.getTitle());
                        return;
                    }
                }
            }
            if (zoneChapter != null) {
                popupMenu.setCurrentPage(zoneChapter.getChapterIndex(), ScreenUtils
                        .formatChapterName(zoneChapter.getChapterName()));
                return;
            }
        } else if (contentProvider instanceof EpubContentProvider) {
            ContentInfo position = contentProvider.getContentInfo(true);
            if (position != null) {
                popupMenu.setCurrentPage(position.getChapterIndex(), position.getName());
                return;
            }
        }
        popupMenu.setCurrentPage(getCurrentChapter(), getCurrentChapterName());
    }
}
