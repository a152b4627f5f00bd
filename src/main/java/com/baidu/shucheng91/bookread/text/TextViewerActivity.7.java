package com.baidu.shucheng91.bookread.text;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.PopupWindow;

import cn.computron.stat.Analytics;

import com.baidu.netprotocol.BookChapterCatalogBean;
import com.baidu.netprotocol.BookPriceBean;
import com.baidu.netprotocol.CloudReadProgressBean;
import com.baidu.netprotocol.EpubBuyInfoBean;
import com.baidu.netprotocol.TtsConfigBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.pandareader.engine.render.line.LineHeadInfo;
import com.baidu.pandareader.engine.render.page.PageView;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.shucheng.reader.search.SearchResult;
import com.baidu.shucheng.reader.tts.TtsServiceConnector;
import com.baidu.shucheng.setting.popupmenu.BrightnessMenu;
import com.baidu.shucheng.setting.popupmenu.NoBookMenu;
import com.baidu.shucheng.setting.popupmenu.NoteActionPopup;
import com.baidu.shucheng.setting.popupmenu.NoteMenuPopup;
import com.baidu.shucheng.setting.popupmenu.SearchPopupMenu;
import com.baidu.shucheng.setting.popupmenu.SettingPopupMenu;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.epub.EpubBook;
import com.baidu.shucheng91.bookread.epub.EpubChapter;
import com.baidu.shucheng91.bookread.epub.EpubNavigator;
import com.baidu.shucheng91.bookread.epub.EpubPageSource;
import com.baidu.shucheng91.bookread.text.callback.ReaderCallback;
import com.baidu.shucheng91.bookread.text.readfile.ChapterIdentify;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookread.text.textpanel.page.BuyPageBitmap;
import com.baidu.shucheng91.bookread.text.textpanel.page.NoticeCallback;
import com.baidu.shucheng91.bookread.text.textpanel.page.PayPageBitmap;
import com.baidu.shucheng91.bookread.text.textpanel.page.PicturePageBitmap;
import com.baidu.shucheng91.bookread.tts.TtsConfigLoader;
import com.baidu.shucheng91.common.RemedyRewardWindow;
import com.baidu.shucheng91.common.db.FavoriteListItem;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.favorite.BaseBookMarkFragment;
import com.baidu.shucheng91.favorite.BookCatalogHelper;
import com.baidu.shucheng91.favorite.BookMarkDao;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.payment.BookBuyService;
import com.baidu.shucheng91.payment.BuyRecordCache;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.PowerSaver;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

import sdk.book.core.data.online.OnlineBookSource;
import sdk.book.core.util.AdUrlBuilder;
import sdk.common.base.lib.log.Logger;
import sdk.common.base.lib.text.EncodingDetector;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TextViewerActivity extends ViewerActivity implements PageNavigator.OnNavigateListener,
        BookDetailCallback.BookDetailListener, RewardDialogHelper.RewardCallback, ReaderEventHelper.Listener,
        ReaderCallback.ReaderCallbackListener {
    public static String EMPTY_SEARCH_KEY = "";
    public static boolean isDebugMode = false;
    public static boolean hasPendingReload;
    public static int jumpMode;
    static final Object lock = new Object();
    public boolean ttsPlaying;
    public int pageIndex = 0;
    private TextDraw textDraw = null;
    private FavoriteListItem bookDataManager = new FavoriteListItem();
    private PowerSaver powerManager;
    private PopupWindow popupWindow;
    private BrightnessMenu settingPopup;
    private SearchPopupMenu settingsPopup;
    private NoBookMenu brightnessPopup;
    private NoteActionPopup contentsPopup;
    private NoteMenuPopup bookmarkPopup;
    private boolean isPaused;
    AlertDialogBuilder loadingDialog;
    private TtsServiceConnector ttsController;
    private PageView currentChapter;
    private boolean isAutoPageTurn = false;
    private boolean isBookLoaded;
    private boolean isChapterLocked;
    private float readPercent;
    private RemedyRewardWindow adState;
    private CloudReadProgressBean.CloudReadProgress cloudProgress;
    private boolean isReadReported = false;
    private boolean isGuideShown = false;
    boolean isWaitingRefresh = false;
    private SettingPopupMenu.EyeCareListener eyeCareListener = new SettingPopupMenu.EyeCareListener() {
        @Override
        public void onEyeCareChanged(boolean isEyeCare) {
            Analytics.onEvent(TextViewerActivity.this, "reader_eye");
            TextViewerActivity.this.setEyeCareMode(isEyeCare);
        }
    };
    OnlineBookSource.OnChapterLoadListener chapterLoadListener = new OnlineBookSource.OnChapterLoadListener() {
        @Override
        public void onLoaded(String chapterId) {
            if (TextViewerActivity.this.textDraw != null) {
                // The page cache is cleared before the refresh, so the newly loaded chapter is
                // drawn instead of cached pages.
                TextViewerActivity.this.textDraw.clearPageCache();
                TextViewerActivity.this.textDraw.refreshView();
            }
        }
    };
    TtsConfigLoader.Callback ttsConfigCallback = new TtsConfigLoader.Callback() {
        @Override
        public void onConfigLoaded(TtsConfigBean bean) {
            // The config is ignored when no TTS helper exists; it is stored before it is applied.
            if (TextViewerActivity.this.ttsHelper != null) {
                TextViewerActivity.this.ttsHelper.setConfig(bean);
                TextViewerActivity.this.ttsHelper.applyConfig();
            }
        }
    };

    private class ChapterState {
        public boolean checked = false;
        public ReadPosition end;
        public boolean hasLast;
        public ReadPosition prevChapter;
    }

    /**
     * Returns true only when the bookmark query for the current first and last lines returns at
     * least one row. A missing draw or missing line info, an end location of -5, or any exception
     * returns false.
     */
    private boolean isSaveReadRecord() {
        if (this.textDraw == null) {
            return false;
        }
        LineHeadInfo firstLineInfo = this.textDraw.getFirstLineHeadInfo();
        LineHeadInfo lastLineInfo = this.textDraw.getSecondLineHeadInfo();
        if (firstLineInfo == null || lastLineInfo == null) {
            return false;
        }
        // For .rar books the line info gets the activity's chapter name before it goes into the
        // query.
        if (hasExtension(".rar")) {
            firstLineInfo.chapterName = this.chapterName;
        }
        long startPosition = firstLineInfo.location;
        int chapterIndex = firstLineInfo.index;
        // Offsets are narrowed to int for the query.
        int startPage = (int) firstLineInfo.offset;
        long endPosition = lastLineInfo.location;
        int endPage = (int) lastLineInfo.offset;
        int charSize = lastLineInfo.index;
        if (endPosition == -5) {
            return false;
        }
        BookMarkDao bookMarkDao = new BookMarkDao();
        bookMarkDao.open();
        Cursor cs = null;
        try {
            cs = bookMarkDao.queryBookMark(this.filePath, getBookId(), getIntent().getStringExtra("key_primeval_url"), firstLineInfo.chapterIndex, firstLineInfo.chapterName, startPosition, chapterIndex, endPosition, charSize, startPage, endPage);
            if (cs != null && cs.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.printStack();
        } finally {
            // The cursor is closed before the DAO, on both success and failure.
            bookMarkDao.closeCursor(cs);
            bookMarkDao.close();
        }
        return false;
    }

    private void showContextMenu() {
        if (this.textDraw != null) {
            if (this.settingsPopup == null) {
                this.settingsPopup = new SearchPopupMenu(this, this.readerCore, new SearchPopupMenu.SearchListener() {
                    @Override
                    public void onResultSelected(SearchResult result, int keyPos) {
                        TextViewerActivity.this.onPageEvent(result, keyPos);
                    }

                    @Override
                    public void onSearchClosed() {
                        TextViewerActivity.this.releaseDraw();
                    }
                });
                this.settingsPopup.setTouchDelegate(this);
            }
            this.settingsPopup.show();
        }
    }

    private boolean isCurrentPageBookmarked() {
        if (this.textDraw == null) {
            return false;
        }
        List<BookMarkData> bookMarkDatas = BaseBookMarkFragment.queryBookMarks(getBookKey(), null, null);
        if (bookMarkDatas == null) {
            return false;
        }
        PageView view = this.textDraw.getCurrentShowingPageBitmap();
        if (view == null) {
            return false;
        }
        int chapterId = getCurrentChapterId();
        for (BookMarkData mark : bookMarkDatas) {
            // A bookmark matches when it has the current chapter id and its location lies inside
            // the visible page, with both ends included.
            if (!(mark == null || mark.getChapterId() != chapterId || mark.getLocation() < view.startLocation || mark.getLocation() > view.endLocation)) {
                return true;
            }
        }
        return false;
    }

    private void showMenu() {
        showSettingMenu(true);
    }

    private boolean isCurrentChapterPaid() {
        if (this.noticeCallback == null) {
            return false;
        }
        ZoneChapter chapter = this.noticeCallback.getCurrentChapter();
        // Charge type 0 counts as unpaid; any other value counts as paid.
        if (chapter == null || chapter.getChargeType() == 0) {
            return false;
        }
        return true;
    }

    private void showSettingPopup() {
        // The menu is built once; its listeners, panel manager and starting brightness are set
        // only at that first build.
        if (this.settingPopup == null) {
            this.settingPopup = new BrightnessMenu(this);
            this.settingPopup.setMenuListener(this.popupListener);
            this.settingPopup.setOnDismissListener(dialog -> {
                if (this.brightnessPopup != null) {
                    this.brightnessPopup.refresh();
                }
            });
            this.settingPopup.setPanelManager(TextPanelManager.getInstance());
            this.settingPopup.setBrightness(getBrightnessLevel());
        }
        this.settingPopup.show();
    }

    private boolean isPictureOnlyPage() {
        // Returns true whenever a panel is visible or there is no draw, so callers treat those
        // cases like a picture page.
        if (!isAnyPanelVisible() && this.textDraw != null) {
            return this.textDraw.getCurrentShowingPageBitmap() instanceof PicturePageBitmap;
        }
        return true;
    }

    private void stopSmartSplit() {
        if (this.isAutoPageTurn) {
            try {
                // A failure to stop the service is only logged, so the split cache is still saved.
                getApplicationContext().stopService(new Intent(getApplicationContext(), SmartSplitChapter.class));
            } catch (Exception e) {
                Logger.error(e);
            }
            saveSmartSplitCache();
        }
    }

    private boolean isReadingAloud() {
        return this.ttsPlaying || this.ttsController.isPlaying();
    }

    /**
     * Opens chapter identification for the current file, with its encoding detected from the same
     * path that is sent. Results come back under request code 10000.
     */
    private void startChapterIdentify() {
        String path;
        if (isRealPathNeeded(2130903051)) {
            path = this.textDraw.getRealPath();
        } else {
            path = this.filePath;
        }
        Intent intent = new Intent(this, ChapterIdentify.class);
        Bundle bundle = new Bundle();
        bundle.putString("absolutePath", path);
        if (this.chapterName != null) {
            bundle.putString("chapterName", this.chapterName);
        }
        bundle.putInt("code", EncodingDetector.detect(path));
        intent.putExtras(bundle);
        String bookId = getBookId();
        intent.putExtra("filepath", this.filePath);
        intent.putExtra("markBookId", bookId);
        intent.putExtra("chapterIndex", this.chapterIndex);
        intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
        intent.putExtra("chapterName", this.chapterName);
        LineHeadInfo lh = this.textDraw.getFirstLineHeadInfo();
        // Location, percent and index are added only when first-line info exists.
        if (lh != null) {
            intent.putExtra("read_location", lh.location);
            intent.putExtra("percent", lh.percent);
            intent.putExtra("_index", lh.index);
        }
        intent.putExtra("from_where", "from_reader");
        startActivityForResult(intent, 10000);
    }

    private boolean isDrawReady() {
        return this.textDraw != null && !this.textDraw.isLoading();
    }

    private void addBookToDesktop() {
        String cid = getBookId();
        // An empty book id is reported as "-1".
        if (TextUtils.isEmpty(cid)) {
            cid = "-1";
        }
        Map<String, Object> param = new HashMap<>();
        param.put("book_id", cid);
        StatHelper.onEvent(this, "addBook2Desktop", "readBox", "button", param);
    }

    private boolean isPaidPageVisible() {
        // True only for a pay page that allows a remedy while the reward window is enabled on an
        // online book.
        if (this.textDraw != null && (this.textDraw.getCurrentShowingPageBitmap() instanceof PayPageBitmap) && ((PayPageBitmap) this.textDraw.getCurrentShowingPageBitmap()).canShowRemedy() && this.adState != null && this.adState.isEnabled() && isOnlineBook()) {
            return true;
        }
        return false;
    }

    private void reportAddBookShelf() {
        Map<String, Object> param = new HashMap<>();
        param.put("click_menu", "addBookShelf");
        StatHelper.onEvent(this, "readSetting", "readBox", "button", param);
    }

    private boolean isAnyPopupShowing() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            return true;
        }
        if (this.contentsPopup != null && this.contentsPopup.isShowing()) {
            return true;
        }
        // True when any of the three popups is showing; popups that were never built count as
        // hidden.
        if (this.bookmarkPopup == null || !this.bookmarkPopup.isShowing()) {
            return false;
        }
        return true;
    }

    /**
     * Sends one read statistics event for the current position. Local books (empty book id) report
     * only progress. Online and epub books also report price, pay type, ad type and balance. An
     * online book whose current chapter is null, and any other source, report with no chapter id
     * or price. Nothing is sent when there is no notice callback.
     */
    private void reportPayInfo() {
        String cid = getBookId();
        String bid = getBookName();
        String textName = normalizeBookName();
        UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
        boolean isVip;
        if (userInfo != null) {
            isVip = userInfo.isVip();
        } else {
            isVip = false;
        }
        if (TextUtils.isEmpty(cid)) {
            // local book: only the reading progress is reported
            this.readPercent = this.readerCore.getReadState().getPercent() * 1.0F / 100.0F;
            String isNightModel = ReaderSettings.isNightMode() ? "1" : "0";
            StatHelper.onReadEvent(this, "-1", bid, "-1", textName, 0.0F, this.readPercent, "local", null, null, getOrientationName(), -1, isVip, takePendingText(), "", false, isNightModel);
            // The key is cleared after each read report, so it is sent at most once.
            EMPTY_SEARCH_KEY = "";
            return;
        }
        NoticeCallback callback = this.noticeCallback;
        if (callback == null) {
            return;
        }
        ZoneChapter chapter = callback.getCurrentChapter();
        int pageCount = this.noticeCallback.getPageCount();
        int currentPage = this.noticeCallback.getPageIndex();
        String payType = "free";
        String insufficient = null;
        boolean isLastChapter = true;
        String adType;
        String chapterId;
        int price;
        if (this.noticeCallback instanceof OnlineBookSource && chapter != null) {
            int chapterCount = BookCatalogHelper.getChapterCount(chapter.getBookId());
            // Chapter indexes start at 0, so with 10 chapters only index 9 is the last (9 + 1 ==
            // 10). An unknown count (0 or less) is never treated as the last chapter.
            if (chapterCount <= 0 || chapter.getChapterIndex() + 1 < chapterCount) {
                isLastChapter = false;
            }
            textName = chapter.getChapterName();
            chapterId = chapter.getChapterId();
            price = chapter.getPrice();
            // A zero price falls back to the price text; text that is not a number leaves the
            // price at 0.
            if (price == 0) {
                try {
                    price = Integer.valueOf(chapter.getPriceText());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The checks run in this order, so a book that is VIP free is never reported as
            // limited free, ad free or paid, even when its chapter has a price.
            if (BookCatalogHelper.isVipFree(getBookId())) {
                payType = "vip free";
                adType = null;
            } else if (isLimitedFree(cid)) {
                payType = "limited free";
                adType = null;
            } else if (BookCatalogHelper.isAdFree(getBookId())) {
                BookChapterCatalogBean params = BookCatalogHelper.getCatalog(getBookId());
                if (params != null) {
                    adType = params.getAd_type();
                    // Ad types "1", "2" and "3" are renamed for the report; any other non-zero
                    // value is sent unchanged, and an empty value or "0" sends none.
                    if (!TextUtils.isEmpty(adType) && !"0".equals(adType)) {
                        if ("1".equals(adType)) {
                            adType = "adUser";
                        } else if ("2".equals(adType)) {
                            adType = "getAdBook";
                        } else if ("3".equals(adType)) {
                            adType = "adBook";
                        }
                    } else {
                        adType = null;
                    }
                } else {
                    adType = null;
                }
                payType = "ad free";
            } else if (price > 0 || chapter.getChargeType() > 0) {
                try {
                    // Charge type 2 is always reported as ordered, without looking at purchase
                    // records.
                    if (chapter.getChargeType() == 2) {
                        payType = "money ordered";
                    } else if (BuyRecordCache.hasRecord(cid)) {
                        payType = !BookBuyService.getBoughtChapterIds(cid, false).contains(chapter.getChapterId()) ? "no ordered" : "money ordered";
                    } else {
                        payType = "no ordered";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    payType = "no ordered";
                }
                adType = null;
            } else {
                adType = null;
            }
        } else {
            EpubNavigator navigator;
            if (this.noticeCallback instanceof EpubPageSource && (navigator = this.epubNavigator) != null) {
                EpubBook book = navigator.getBook();
                if (book != null && book.getChapters() != null && this.chapterIndex + 1 >= book.getChapters().size()) {
                    isLastChapter = true;
                } else {
                    isLastChapter = false;
                }
                BookPriceBean epubInfo = ((EpubPageSource) this.noticeCallback).getPriceInfo();
                if (epubInfo != null) {
                    price = epubInfo.getDiscountPrice();
                } else {
                    price = 0;
                }
                // For epub sources the page index stands in as the chapter id.
                chapterId = String.valueOf(this.noticeCallback.getPageIndex());
                ContentInfo contentInfo = this.noticeCallback.getContentInfo(true);
                EpubBuyInfoBean epubBuyInfoBean = CacheLoader.getEpubBuyInfo(cid);
                // Status 4 or 5 takes precedence over the bought flag of the content.
                if (epubBuyInfoBean != null && (epubBuyInfoBean.getStatus() == 5 || epubBuyInfoBean.getStatus() == 4)) {
                    payType = "vip free";
                    adType = null;
                } else if (contentInfo != null && !contentInfo.isBought()) {
                    adType = null;
                    payType = "no ordered";
                } else {
                    EpubBook book2 = this.epubNavigator.getBook();
                    EpubChapter chapter3 = this.epubNavigator.getChapter(this.chapterIndex);
                    payType = "free";
                    if (book2 != null && chapter3 != null) {
                        if (epubInfo != null) {
                            book2.setFreeChapter(epubInfo.getFreechapter());
                        }
                        List<EpubBook.FreeChapter> marks = book2.getFreeChapters();
                        if (marks != null) {
                            // a chapter not among the free chapters counts as paid
                            boolean isFree = false;
                            Iterator<EpubBook.FreeChapter> it = marks.iterator();
                            while (it.hasNext()) {
                                EpubBook.FreeChapter mark = it.next();
                                String markId = mark.chapterId;
                                if ((markId != null && markId.equals(chapter3.getId())) || mark.contains(chapter3.getIndex())) {
                                    isFree = true;
                                    break;
                                }
                            }
                            if (!isFree) {
                                payType = "money ordered";
                            }
                        }
                    }
                    adType = null;
                }
            } else {
                payType = "free";
                adType = null;
                chapterId = null;
                price = 0;
                isLastChapter = false;
            }
        }
        if (TextUtils.equals("no ordered", payType)) {
            int coins;
            if (userInfo != null) {
                int userPandaCoin = userInfo.getUserPandaCoin();
                coins = (int) userInfo.getUserPandaGiftCoin() + userPandaCoin;
            } else {
                coins = 0;
            }
            // Panda coins plus gift coins (the gift part truncated to int) are compared with the
            // chapter price, for example 30 + 20 = 50 against 60 gives "insufficient". An equal
            // balance counts as "adequate".
            insufficient = coins < price ? "insufficient" : "adequate";
        }
        float charge = price;
        // Guards against a zero page count; otherwise it is the page position, for example page 3
        // of 12 gives 0.25.
        float percent = pageCount == 0 ? 0.0F : currentPage * 1.0F / pageCount;
        String orientation = getOrientationName();
        String pendingText = takePendingText();
        String sourceTag = AdUrlBuilder.build(cid);
        StatHelper.onReadEvent(this, cid, bid, chapterId, textName, charge, percent, payType, adType, insufficient, orientation, -1, isVip, pendingText, sourceTag, isLastChapter, "");
        EMPTY_SEARCH_KEY = "";
        // The background task needs effectively final copies because payType and insufficient are
        // reassigned above.
        final String finalPayType = payType;
        final String finalInsufficient = insufficient;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The field is copied into a local variable so that the loop keeps polling the
                // same draw object even if the field changes.
                TextDraw draw = TextViewerActivity.this.textDraw;
                if (draw != null) {
                    int sleepTime = 0;
                    PageView view;
                    // wait up to 15 seconds for the current page to be drawn
                    while (true) {
                        view = draw.getCurrentShowingPageBitmap();
                        if (view != null || TextViewerActivity.this.isFinishing() || sleepTime >= 15000) {
                            break;
                        }
                        SystemClock.sleep(30L);
                        sleepTime += 30;
                    }
                    // The pay page event is sent only for an unordered chapter whose visible page
                    // is a pay or buy page.
                    if (TextUtils.equals("no ordered", finalPayType) && (view instanceof PayPageBitmap || view instanceof BuyPageBitmap)) {
                        Map<String, Object> param = new HashMap<>();
                        param.put("account_assets", Utils.valueOrDefault(finalInsufficient, ""));
                        param.put("book_id", cid);
                        StatHelper.onPageShow(TextViewerActivity.this, "payPage", null, param);
                    }
                }
            }
        });
    }

    private boolean isOnlineReadAction() {
        String realId = getIntent().getStringExtra("key_primeval_url");
        // The match ignores case; a missing or empty URL is never an online read action.
        if (!TextUtils.isEmpty(realId)) {
            realId = realId.toLowerCase();
            if (realId.contains("ndaction:readonline") || realId.contains("ndaction:listenonline")) {
                return true;
            }
        }
        return false;
    }

    private void reportTxtSetting() {
        // Online books take precedence; only a .txt book that is not online reports the txt
        // option, and other formats report nothing.
        if (isOnlineBook()) {
            StatHelper.reportReadSetting(this, ReaderSettings.isOnlineOptionEnabled() ? "1" : "0");
        } else if (hasExtension(".txt")) {
            StatHelper.reportReadSetting(this, ReaderSettings.isTxtOptionEnabled() ? "1" : "0");
        }
    }

    private void saveSmartSplitCache() {
        if (this.isAutoPageTurn) {
            Cursor c = null;
            try {
                this.bookDataManager.open(this);
                c = this.bookDataManager.querySplitInfo(getIntent().getStringExtra("absolutePath"), getIntent().getStringExtra("chapterName"));
                int state = -1;
                // Columns 0, 1 and 2 are the cache file path, the split state and the recorded
                // modification time.
                if (c != null && c.moveToNext()) {
                    String cacheFilePath = c.getString(0);
                    int state2 = c.getInt(1);
                    long lastModified = c.getLong(2);
                    File file = new File(cacheFilePath);
                    // the book file changed after the split was cached: drop the stale entry
                    if (file.exists() && file.lastModified() > lastModified) {
                        System.currentTimeMillis();
                        this.bookDataManager.delete(cacheFilePath);
                    } else {
                        state = state2;
                    }
                }
                // The split service is bound unless the cached state is 2; a missing or dropped
                // entry always binds.
                if (state != 2) {
                    String path;
                    if (isRealPathNeeded(2130903051)) {
                        path = this.textDraw.getRealPath();
                    } else {
                        path = this.filePath;
                    }
                    Intent i = new Intent(this, SmartSplitChapter.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", path);
                    bundle.putString("chapterName", this.chapterName);
                    bundle.putInt("code", EncodingDetector.detect(path));
                    i.putExtras(bundle);
                    // Flag 1 is Context.BIND_AUTO_CREATE, so binding also creates the service.
                    bindService(i, this.serviceConnection, 1);
                }
            } catch (Throwable th) {
                Logger.error(th);
            } finally {
                this.bookDataManager.close();
                Utils.closeQuietly(c);
            }
        }
    }

    private boolean isMenuShowing() {
        // settingsPopup holds the search menu, so only that menu is checked here.
        return this.settingsPopup != null && this.settingsPopup.isShowing();
    }
}
