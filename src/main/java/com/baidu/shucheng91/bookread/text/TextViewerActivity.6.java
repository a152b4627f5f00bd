package com.baidu.shucheng91.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.common.lib.core.util.Logger;
import app.common.lib.core.util.TextHelper;
import app.reader.base.ad.AdDownloadHandler;
import app.reader.base.ad.AdLayoutManager;
import app.reader.base.ad.BookshelfAdHelper;
import app.reader.base.data.book.OnlineBookProvider;
import app.reader.base.stat.PageStatistics;
import com.baidu.shucheng.ui.account.AccountManager;
import cn.computron.analytics.Analytics;
import com.baidu.netprotocol.TtsConfigBean;
import com.baidu.netprotocol.VideoAdConfBean;
import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.pandareader.engine.ad.cache.AdCache;
import com.baidu.pandareader.engine.display.page.PageView;
import com.baidu.pandareader.engine.note.NoteAd;
import com.baidu.pandareader.engine.note.NotePointer;
import com.baidu.pandareader.engine.txt.contentinfo.AdConfBean;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfoRequest;
import com.baidu.shucheng.ad.videoad.VideoAd;
import com.baidu.shucheng.ad.videoad.VideoAdLoader;
import com.baidu.shucheng.ad.videoad.VideoAdPlayer;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.net.status.NetworkChangeReceiver;
import com.baidu.shucheng.reader.tts.TtsServiceConnector;
import com.baidu.shucheng.setting.popupmenu.BrightnessPopup;
import com.baidu.shucheng.setting.popupmenu.NoteDetailPopup;
import com.baidu.shucheng.setting.popupmenu.NoteMenuPopup;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.ReaderMenuState;
import com.baidu.shucheng91.bookread.text.callback.ReaderCallback;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.pages.AdPage;
import com.baidu.shucheng91.bookread.text.textpanel.pages.BuyPage;
import com.baidu.shucheng91.bookread.text.textpanel.pages.EndPage;
import com.baidu.shucheng91.bookread.text.textpanel.pages.LockPage;
import com.baidu.shucheng91.bookread.text.textpanel.pages.TextLinkAdRecorder;
import com.baidu.shucheng91.bookread.tts.TtsConfigLoader;
import com.baidu.shucheng91.common.BookDownloadDialog;
import com.baidu.shucheng91.common.SyncTimer;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.favorite.BookmarkStore;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.home.AdSwitchConfig;
import com.baidu.shucheng91.menu.MenuHandler;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.third.compat.cmread.chapter.GeneralChapterLoaderCompat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reader screen for text books. It wires book-provider, note, lock-page, bookshelf, network,
 * text-to-speech and package-install callbacks to the text panel, the ad layout and the reader
 * menu.
 */
public class TextViewerActivity extends ViewerActivity implements MenuHandler.MenuCallback, BookDetailCallback.BookDetailListener, RewardDialogHelper.RewardCallback, ReaderLoadEvents.ReaderLoadListener, ReaderCallback.ReaderCallbackListener {

    NetRequest dataLoader;

    AlertDialogBuilder loadingDialog;

    public boolean dataReady;
    private boolean isLoading = false;
    private boolean hasOpenChapter = false;
    private View overlayView;
    private TextDraw textDraw = null;

    /**
     * Static, so the value is shared by every instance of this activity.
     */
    public static int jumpMode = 0;
    private NdAction clickActionHelper;

    private TtsController ttsController2;

    private BookDownloadDialog mBookmarkHelper = new BookDownloadDialog();

    private TtsServiceConnector ttsController;

    /**
     * Starts true and works as a first-call flag in loadBookState.
     */
    private boolean isTtsPlaying = true;

    private AutoBuyTask autoBuyTask;

    private SyncTimer syncTimer;

    private com.baidu.shucheng91.setting.power.PowerSaver powerManager;

    private RemedyRewardWindow adState;

    private ReaderMenuPopup popupMenu;

    private BrightnessPopup settingsPopup2;

    private NoteMenuPopup bookmarkPopup;

    private NoteDetailPopup noteDetailPopup;

    private AdLayoutManager adLayout;

    private boolean isPaused;

    private boolean isChapterLocked;

    public static String EMPTY_SEARCH_KEY = "";

    OnlineBookProvider.ChapterListener chapterListener = new OnlineBookProvider.ChapterListener() {
        @Override
        public void onChapterChanged(String bookId) {
            // Chapter changes clear the chapter cache before redrawing. Page and book changes only
            // redraw.
            if (textDraw != null) {
                textDraw.clearChapterCache();
                textDraw.redraw();
            }

        }
    };

    OnlineBookProvider.PageListener mPageListener = new OnlineBookProvider.PageListener() {
        @Override
        public void onPageChanged(String bookId) {
            if (textDraw != null) {
                textDraw.redraw();
            }
        }
    };

    OnlineBookProvider.BookListener mBookListener = new OnlineBookProvider.BookListener() {

        @Override
        public void onBookChanged(String bookId) {
            if (textDraw != null) {
                textDraw.redraw();
            }
        }
    };
    private boolean bottomAdShown;

    NoteAd.NoteAdListener mNoteAdListener = new NoteAd.NoteAdListener() {

        @Override
        public void onNoteAdClick(PageView pageView, NoteAd noteAd) {

            // Logged-out users are sent to login and nothing else runs, including the click
            // statistics below.
            if (!AccountManager.isLoggedIn()) {
                LoginActivity.start(TextViewerActivity.this);
                return;
            }

            AdConfBean adConf = noteAd.getAdConf();

            // Type 1 plays a video ad and type 2 opens the URL. Any other type performs no action,
            // but the statistics below are still sent for any non-null config.
            if (adConf != null && adConf.getType() == 1) {
                VideoAdConfBean videoAdConf = new VideoAdConfBean();
                videoAdConf.setAd_source(adConf.getAd_source());
                videoAdConf.setServal(adConf.getSer_val());
                videoAdConf.setTime(adConf.getTime());
                videoAdConf.setVideo_type(adConf.getVideo_type());
                videoAdConf.setAd_position(adConf.getAd_position());
                videoAdConf.setRetryDesc(adConf.getRetry_desc());
                videoAdConf.setToastDesc(adConf.getToast_desc());
                videoAdConf.setKey(adConf.getMfd_key());
                // book_id and chapter_id travel with the video request so the result can be tied
                // to this chapter.
                Map extraData = new HashMap<>();
                extraData.put("book_id", noteAd.getBookId());
                extraData.put("chapter_id", noteAd.getChapterId());
                videoAdConf.setExtraData(extraData);
                videoAdConf.setPageModule("readBoxAd");
                videoAdConf.setAdFrom(1);
                videoAdConf.setAdMoban(adConf.getAd_moban());
                VideoAd videoAdView = VideoAdLoader.load(TextViewerActivity.this, videoAdConf,
                        null, new VideoAdPlayer.Callback() {


                            // Completion refetches chapter content info only for online books. It
                            // then clears hasChance, disables the ad and records the chapter as
                            // watched before redrawing, so the link is not offered again.
                            @Override
                            public void onComplete() {
                                if (bookView instanceof OnlineBookProvider) {

                                    ContentInfoRequest chapterInfo = new ContentInfoRequest(TextViewerActivity.this);
                                    chapterInfo.setChapterId(noteAd.getChapterId());

                                    bookView.requestContentInfo(chapterInfo, true);
                                    Logger.log("xxxxxx", "111 重新取一下 章末文字链信息");
                                }
                                adConf.setHasChance(false);
                                noteAd.setAdAvailable(false);
                                TextLinkAdRecorder.getInstance().markWatched(noteAd.getBookId(), noteAd.getChapterId());
                                if (textDraw != null) {
                                    textDraw.redraw();
                                }

                            }

                            // Failure only refetches content info. The ad stays available, so the
                            // user can try again.
                            @Override
                            public void onFail() {
                                if (bookView instanceof OnlineBookProvider) {
                                    ContentInfoRequest chapterInfo = new ContentInfoRequest(TextViewerActivity.this);
                                    chapterInfo.setChapterId(noteAd.getChapterId());
                                    bookView.requestContentInfo(chapterInfo, true);
                                }
                            }

                            // Same as completion, except hasChance is left untouched.
                            @Override
                            public void onSuccess() {
                                if (bookView instanceof OnlineBookProvider) {
                                    ContentInfoRequest chapterInfo = new ContentInfoRequest(TextViewerActivity.this);
                                    chapterInfo.setChapterId(noteAd.getChapterId());
                                    bookView.requestContentInfo(chapterInfo, true);
                                    Logger.log("xxxxxx", "111 重新取一下 章末文字链信息");
                                }
                                noteAd.setAdAvailable(false);
                                TextLinkAdRecorder.getInstance().markWatched(noteAd.getBookId(), noteAd.getChapterId());
                                if (textDraw != null) {
                                    textDraw.redraw();
                                }
                            }
                        });
                // The loader may return null. Then no video plays, but the click statistics below
                // are still recorded.
                if (videoAdView != null) {
                    videoAdView.start(true);
                }
            } else if (adConf != null && adConf.getType() == 2) {

                ModuleRouter.openUrl(TextViewerActivity.this, adConf.getUrl());

            }

            if (adConf != null) {
                HashMap<String, Object> infoMap = new HashMap<>();
                infoMap.put("return_type", String.valueOf(adConf.getType()));
                if (adConf.getType() == 1) {
                    infoMap.put("ad_id", Utils.defaultIfNull(adConf.getAd_position(), ""));
                    infoMap.put("ad_type", Utils.defaultIfNull(adConf.getAd_source(), ""));
                    // video_type 1 is reported as 3; every other value, including 0, is reported
                    // as 4.
                    infoMap.put("ad_view_type",
                                String.valueOf(adConf.getVideo_type() == 1 ? 3 : 4));
                }
                infoMap.put("book_id", getBookId());
                infoMap.put("mfd_key", adConf.getMfd_key());
                StatHelper.onClickEvent(TextViewerActivity.this, "textLink",
                        "readerLastPage", "link", infoMap);

                StatHelper.onUrlEvent(TextViewerActivity.this, "767", "0", "url", "", "", adConf.getUrl());
            }

        }

        @Override
        public void onNoteAdShow(NoteAd noteAd) {
            // Show statistics build the same map as a click, but with no login check.
            AdConfBean adConf = noteAd.getAdConf();

            if (adConf != null) {
                HashMap<String, Object> infoMap = new HashMap<>();
                infoMap.put("return_type", String.valueOf(adConf.getType()));
                if (adConf.getType() == 1) {
                    infoMap.put("ad_id", Utils.defaultIfNull(adConf.getAd_position(), ""));
                    infoMap.put("ad_type", Utils.defaultIfNull(adConf.getAd_source(), ""));
                    infoMap.put("ad_view_type",
                            String.valueOf(adConf.getVideo_type() == 1 ? 3 : 4));
                }
                infoMap.put("book_id", getBookId());
                infoMap.put("mfd_key", adConf.getMfd_key());
                StatHelper.onShowEvent(TextViewerActivity.this, "readerLastPage", null,
                        infoMap);
            }
        }
    };

    NotePointer.NoteClickListener mNoteClickListener = new NotePointer.NoteClickListener() {

        @Override
        public void onNoteClick(PageView pageView, final NotePointer notePointer) {

            // When this check refuses, the tap is ignored and no reward dialog opens.
            if (!Utils.isActionAllowed(Integer.MAX_VALUE - 3, 500)) {
                return;
            }
            new RewardDialogHelper(TextViewerActivity.this, dataLoader,
                    new RewardDialogHelper.RewardCallback() {
                        @Override
                        public boolean isAvailable() {
                            // Reports unavailable whenever there is no auto-buy task.
                            return autoBuyTask != null ? autoBuyTask.isActive() : false;
                        }

                        @Override
                        public void onCanOpenChanged(int canOpen) {
                            // The new value is stored on the note's reward info before redrawing,
                            // so the redraw can reflect it.
                            notePointer.getRewardInfo().setCan_open(canOpen);
                            if (textDraw != null) {
                                textDraw.redraw();
                            }

                        }
                    }, getBookId()).show();

        }
    };

    LockPage.Listener mMenuListener = new LockPage.Listener() {
        Runnable hideTask = new Runnable() {
            @Override
            public void run() {
                isChapterLocked = false;
            }
        };

        @Override
        public void onCancel() {
            if (textDraw != null) {
                textDraw.cancelLock();
            }
        }

        @Override
        public void onLockChanged(boolean show) {
            // isChapterLocked is the inverse of show. The pending reset is removed first, so only
            // one is ever queued. Setting it true schedules a reset to false 3000 ms later, and a
            // later call with show true cancels that reset.
            isChapterLocked = !show;
            handler.removeCallbacks(hideTask);
            if (isChapterLocked) {
                handler.postDelayed(hideTask, 3000);
            }
        }

        @Override
        public void onConfirm() {
            if (textDraw != null) {
                textDraw.confirmLock();
            }
        }

    };


    BookshelfAdHelper.BookshelfListener mBookshelfListener = new BookshelfAdHelper.BookshelfListener() {
        @Override
        public void onBookshelfChanged() {
            // Continues only when an ad layout exists, the book is on the shelf, and the view with
            // this id is GONE.
            if (adLayout != null) {
                if (!CacheLoader.isInShelf(getBookId())) {
                    return;
                }
            } else {
                return;
            }
            if (findViewById(2131296551).getVisibility() != View.GONE) {
                return;
            }

            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Wait up to 10 seconds for the text panel to become ready
                    int time = 0;
                    // Polls every 30 ms until the panel exists and is idle, giving up at 10000 ms.
                    // time reaches 30 × 334 = 10020, so the longest wait is about 10.02 s. The UI
                    // step runs even after a timeout, so it must handle a null or busy panel.
                    while ((textDraw == null || textDraw.isBusy()) && time < 10000) {
                        SystemClock.sleep(30);
                        time += 30;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int curIndex = -1;
                            // Reads the field once, so every check below uses the same panel
                            // reference.
                            TextDraw txtDraw = textDraw;
                            if (txtDraw != null) {
                                PageView pageView = txtDraw.getCurrentShowingPageBitmap();
                                if (pageView != null) {
                                    curIndex = pageView.getChapterIndex();
                                }
                            }
                            // curIndex stays -1 when there is no panel or no page showing.
                            boolean hasAd = isInBookIdList(curIndex);
                            if (adLayout != null && !hasAd && CacheLoader.isInShelf(getBookId())) {
                                // The bottom ad loads only on ordinary text pages, never on ad,
                                // buy or end pages, and only once while bottomAdShown is false.
                                if (txtDraw != null && !(txtDraw.getCurrentShowingPageBitmap() instanceof AdPage)
                                        && !(txtDraw.getCurrentShowingPageBitmap() instanceof BuyPage)
                                        && !(txtDraw.getCurrentShowingPageBitmap() instanceof EndPage)) {
                                    if (!bottomAdShown) {
                                        loadBottomAd();
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
    };

    NetworkChangeReceiver.NetworkListener mNetworkListener = new NetworkChangeReceiver.NetworkListener() {

        @Override
        public void onNetworkChanged(int lastNetType, int currentNetType) {

            TtsConfigBean config = TtsConfigLoader.readLocalConfig();
            if (config != null && config.getAuto_switch() == 1) {
                // Applies only when the local TTS config has auto_switch 1 and the network type
                // goes from 0 or 1 to -1. Playback in mode 1 then drops to mode 0.
                if (currentNetType == -1 && (lastNetType == 0 || lastNetType == 1)) {
                    if (ttsController != null && ttsController.isPlaying()) {
                        if (ttsController.getPlayMode() == 1) {
                            ttsController.setPlayMode(0);
                            if (ttsController2 != null) {
                                ttsController2.refreshView();
                            }
                        }

                    }
                }
            }

            // && binds tighter than ||, so this reads as (online-ad rules plus bookshelf check) ||
            // (.txt-ad rules). The bookshelf check applies only to online books.
            if (isOnlineBook() && AdSwitchConfig.isOnlineAdOn() && AdSwitchConfig.getOnlineAdCount() > 0
                    && ReaderSettings.isOnlineAdEnabled() && CacheLoader.isInShelf(getBookId())
                    || isFileType(".txt") && AdSwitchConfig.isTxtAdOn() && AdSwitchConfig.getTxtAdCount() > 0
                    && ReaderSettings.isTxtAdEnabled()) {
                // The auto-buy task is shown only when the previous type was not -1 and the task
                // is not already visible. The network tip is shown in either case.
                if (lastNetType != -1) {
                    if (autoBuyTask != null && !autoBuyTask.isShowing()) {
                        autoBuyTask.show((RelativeLayout) findViewById(2131299746));
                    }
                }
                setNetworkTipVisible(true);
            } else if (isOnlineBook()) {
                setNetworkTipVisible(false);
            }
        }

    };

    TtsConfigLoader.TtsConfigListener ttsConfigListener = new TtsConfigLoader.TtsConfigListener() {

        @Override
        public void onConfigChanged(TtsConfigBean config) {
            if (ttsController2 != null) {
                ttsController2.setConfig(config);
                ttsController2.refreshView();
            }
        }
    };

    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // For package: URIs, the scheme-specific part is the package name.
                String dataString = intent.getData().getSchemeSpecificPart();
                if (dataString != null) {
                    // Copies the cache map, then scans its values in reverse iteration order. Only
                    // the first ad whose package name matches is notified, and the method returns
                    // at once, so at most one item gets onInstalled per install.
                    LinkedHashMap<Object, AdItem> map = new LinkedHashMap<>(AdCache.getInstance(0).getAll());
                    List<AdItem> adList = new ArrayList<>(map.values());
                    Collections.reverse(adList);
                    for (AdItem adModel : adList) {

                        Logger.log("xxxxx", "test111 receiver adModel " + adModel.hashCode());
                        if (dataString.equals(adModel.getPackageName())) {

                            ((AdDownloadHandler) adModel.handler).onInstalled(adModel);
                            return;
                        }
                    }
                }
                Logger.log("xxxxx", "test111 " + dataString + "安装成功");
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                String dataString = intent.getData().getSchemeSpecificPart();

                Logger.log("xxxxx", "test111 " + dataString + "替换成功");
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String dataString = intent.getData().getSchemeSpecificPart();      // 得到包名
                Logger.log("xxxxx", "test111 " + dataString + "卸载成功");
            }

        }
    };


    private void loadBookState() {
        String primeval_url = getIntent().getStringExtra("key_primeval_url");
        if (!prefs.getBoolean("ro", false)) {
            String fromPage = this.fromPage;
            // Also true when fromPage is null. Only "chapteractivity" and "online" take the
            // preferences branch.
            if (fromPage == null || !fromPage.equals("chapteractivity") && !this.fromPage.equals("online")) {
                // With a blank URL, nothing is read here, and chapterIndex, siteId and siteFlag
                // keep their current values.
                if (!TextHelper.isBlank(primeval_url)) {
                    Cursor cursor = null;
                    try {
                        bookDb.open();
                        cursor = bookDb.queryBook(bookRecordId);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // Reads columns 9, 10 and 12 of the first matching row. An empty
                            // cursor leaves the fields unchanged.
                            chapterIndex = cursor.getInt(9);
                            siteId = cursor.getString(10);
                            siteFlag = cursor.getInt(12);
                        }
                    } finally {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        bookDb.close();
                    }
                }
            } else {
                chapterIndex = prefs.getInt("chapterIndex");
                siteId = prefs.getString("siteID");
                siteFlag = prefs.getInt("siteFlag");
            }
        } else {
            chapterIndex = prefs.getInt("chapterIndex");
            siteId = prefs.getString("siteID");
            siteFlag = prefs.getInt("siteFlag");
        }

        // isTtsPlaying starts true and is cleared below, so the page event fires only on the first
        // call. An empty book id is reported as "reader_local".
        if (isTtsPlaying) {
            if (!TextUtils.isEmpty(bookInfo.getBookId())) {
                Analytics.onPageEvent(this, PageStatistics.getPageName(bookInfo.getBookId()));
            } else {
                Analytics.onPageEvent(this, "reader_local");
            }
        }
        isTtsPlaying = false;

    }

    private void showSettingsMenu() {
        if (isMenuShowing()) {
            return;
        }
        ensureReaderMenu();
        boolean isOpen = isAnyPanelVisible();
        // Proceeds only when not loading and when (no panel, or panel animating) differs from
        // isOpen.
        if (!isLoading && (textDraw == null || textDraw.isAnimating()) != isOpen) {

            if (popupMenu.isShowing()) {
                return;
            }

            if (!Utils.isClickAllowed(300)) {
                return;
            }
            popupMenu.reset();

            // Book actions are hidden only when there is no book id and no panel is open.
            if (TextUtils.isEmpty(getBookId()) && !isOpen) {
                popupMenu.hideBookActions();
            } else {
                popupMenu.setOnlineBook(isOnlineBook());
                popupMenu.setBookId(getBookId());
                popupMenu.setThemeType(getThemeType());
                popupMenu.setNightMode(isNightMode());
            }
            popupMenu.setExpanded(!isOpen);
            popupMenu.show();
            ReaderMenuState.onMenuShown();
            refreshPopupMenuChapter();

            // These calls run after show and after the setNightMode above, so the later value is
            // the one that stays. EPUB takes its bookmark state from the current page; other
            // formats use isSaveReadRecord.
            if (isFileType(".epub")) {
                popupMenu.setNightMode(true);
                popupMenu.setBookmarked(isCurrentPageBookmarked());
            } else {
                popupMenu.setNightMode(false);
                popupMenu.setBookmarked(isSaveReadRecord());
            }
            Analytics.onPageEvent(this, "reader_outgoingMenu");
            StatHelper.onOpenEvent(this, "openSetting", null);

        }
    }

    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Matches only package: data URIs for the three actions handled by mPackageReceiver.
        registerReceiver(mPackageReceiver, filter);
    }

    private void showErrorView() {
        // Pending handler messages with what 4 are dropped before the error view is shown.
        handler.removeMessages(4);
        ensureLoadingView();
        overlayView.findViewById(2131299272).setVisibility(View.VISIBLE);
        applyOverlayTextColor();
        // Books marked off-shelf replace both texts with their own strings.
        if (GeneralChapterLoaderCompat.isBookShelfOff(getBookId())) {
            TextView textView1 = overlayView.findViewById(2131298661);
            TextView textView2 = overlayView.findViewById(2131298662);
            textView1.setText(2131625145);
            textView2.setText(2131625146);
        }
    }

    private void ensureReaderMenu() {
        if (popupMenu == null) {
            // Built once. Bookmarks are loaded only at that point.
            popupMenu = new ReaderMenuPopup(this, true, menuListener2, clickActionHelper);
            // Pairs with ReaderMenuState.onMenuShown in showSettingsMenu.
            popupMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ReaderMenuState.onMenuDismissed();
                }
            });
            popupMenu.setBookmarks(BookmarkStore.load(getBookId(), false));
        }
    }

    private void stopSyncTimer() {
        // syncTimer must be non-null here.
        syncTimer.stop();
    }

    private void refreshPage() {
        // textDraw must be non-null here, unlike most callers, which check first.
        textDraw.invalidate();
    }

    private void saveReadingProgress() {
        // Progress is not saved while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        mBookmarkHelper.save(this, getBookId(), getCurrentChapterId());
    }

    private boolean isOverlayVisible() {
        return overlayView != null && overlayView.getVisibility() == View.VISIBLE;
    }

    private void resetDrawState() {
        if (textDraw != null) {
            textDraw.clearSelection();
            textDraw.resetLayout();
        }
    }

    private boolean isFooterVisible() {
        return overlayView != null && overlayView.findViewById(2131299065).getVisibility() == View.VISIBLE;
    }

    private void showDetailDialog() {
        // Built once, using the book id current at that time.
        if (settingsPopup2 == null) settingsPopup2 = new BrightnessPopup(this, detailMenuListener, getBookId());
        settingsPopup2.show();
    }
}
