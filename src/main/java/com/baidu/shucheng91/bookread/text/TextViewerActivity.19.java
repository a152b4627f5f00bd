package com.baidu.shucheng91.bookread.text;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.netprotocol.AdConfiguration;
import com.baidu.netprotocol.BookChapterCatalogBean;
import com.baidu.netprotocol.CloudReadProgressBean;
import com.baidu.netprotocol.EpubBuyInfoBean;
import com.baidu.netprotocol.SameAudioBook;
import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.baidu.shucheng.ad.view.TouchClickRelativeLayout;
import com.baidu.shucheng.setting.popupmenu.CommentPopupMenu;
import com.baidu.shucheng.setting.popupmenu.CommentPopupMenu2;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.epub.EpubBook;
import com.baidu.shucheng91.bookread.epub.EpubBookModel;
import com.baidu.shucheng91.bookread.epub.EpubCatalog;
import com.baidu.shucheng91.bookread.epub.EpubChapter;
import com.baidu.shucheng91.bookread.ndb.view.anim.AnimationEndListener;
import com.baidu.shucheng91.bookread.text.callback.ReaderCallback;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.model.BookModel;
import com.baidu.shucheng91.bookread.text.textpanel.model.listener.PageChangeCallback;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.favorite.BookChapterStore;
import com.baidu.shucheng91.favorite.db.FreeInfo;
import com.baidu.shucheng91.favorite.db.FreeInfoDao;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.power.PowerSaveManager;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.loder.ZoneLoader;
import com.baidu.shucheng91.zone.novelzone.ChapterCache;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import sdk.base.core.common.log.Logger;
import sdk.base.core.common.view.PageView;
import sdk.reader.module.ad.AdConfigReporter;
import sdk.reader.module.book.online.OnlineBookModel;

public class TextViewerActivity extends ViewerActivity implements PageNavigator.Callback, BookDetailCallback.BookDetailListener, RewardDialogHelper.RewardCallback, ReaderLoadEvents.ReaderLoadListener, ReaderCallback.ReaderCallbackListener {

    private ReaderMenuPopup popupMenu;
    private PowerSaveManager powerSaveManager;
    private TextViewerHelper viewerHelper;
    private boolean needRefresh;
    public int readState = 0;
    private PageView pageView = null;
    private TextDraw textDraw = null;
    private int currentPageIndex = 0;
    private Boolean chapterReady = false;
    private boolean activityLinkOpened = false;
    private boolean progressChecked = false;
    private boolean audioBookChecked = false;
    /**
     * Saving is posted to the main handler, so page-turn callbacks from any thread save on the
     * main thread. With no handler, nothing is saved.
     */
    private PageChangeCallback pageTurnCallback = () -> {
        Handler handler = mainHandler;
        if (handler != null) {
            TextViewerActivity activity = this;
            handler.post(() -> activity.saveReadingProgress());
        }
    };
    public static boolean chapterJumping;

    private void applyAdConfig(AdItem adItem, boolean avaliable) {
        // The configuration is reported only when the ad handler returns an AdConfiguration; any
        // other object is ignored.
        Object a2 = adItem.adHandler.getConfig();
        if (a2 instanceof AdConfiguration) {
            AdConfigReporter.apply(adItem, AdConfigReporter.buildConfig(adItem, (AdConfiguration) a2), avaliable);
        }
    }

    public static class BottomAdClickListener implements TouchClickRelativeLayout.OnTouchClickListener {

        private AdItem adHolder;

        public BottomAdClickListener(AdItem adHolder) {
            this.adHolder = adHolder;
        }

        @Override
        public void onTouchClick(View view, int x, int y, int relX, int relY) {
            // The click position relative to the view is stored on the ad before the click is
            // handed on; a listener without an ad ignores touches.
            if (adHolder != null) {
                adHolder.setClickX(relX);
                adHolder.setClickY(relY);
                adHolder.adHandler.onClick(adHolder, view);
            }
        }
    }


    int lastChapterId = -1;

    /**
     * 检测云进度
     */
    private void checkCloudProgress(CloudReadProgressBean.CloudReadProgress response) {
        // For online and EPUB books the cloud progress is only offered while the reader still
        // shows the chapter saved in local progress; once the user has moved to another chapter,
        // nothing is shown.
        if (isOnlineBook() || isEpubBook()) {
            BookProgress localProgress = bookInfo.getBookProgress();
            if (localProgress != null && getCurrentChapterId() != bookInfo.getBookProgress().getChapterIndex()) {
                return;
            }
        }
        int chapterId = response.getChapter_id();
        BookProgress localProgress = bookInfo.getBookProgress();
        Logger.d("xxxxxx", "获取云进度，本地进度为：" + localProgress);
        boolean needChange = false;
        // Online books move only to a later chapter. Books with an id, and EPUB, CHM, RAR, ZIP and
        // NDZ files, also move within the same chapter when the cloud percent is more than 0.01
        // ahead. For 0.35 against 0.33 the dialog shows; for 0.335 against 0.33 it does not. Other
        // files compare the percent only.
        if (isOnlineBook()) {
            if (chapterId > localProgress.getChapterIndex()) {
                needChange = true;
            }
        } else if (!TextUtils.isEmpty(getBookId()) || isFileType(".epub") || isFileType(".chm") || isFileType(".rar") || isFileType(".zip") || isFileType(".ndz")) {
            if (chapterId > localProgress.getChapterIndex()) {
                needChange = true;
            } else if (chapterId == localProgress.getChapterIndex() && (response.getPercent() - localProgress.getPercent() > 0.01f)) {
                needChange = true;
            }
        } else if (response.getPercent() - localProgress.getPercent() > 0.01f) {
            needChange = true;
        }
        String formatTime = Utils.UPDATE_TIME_FORMAT.format(Long.valueOf(response.getUpdate_time()));
        String chapterTitle = getChapterTitle(response.getChapter_id(), response.getPercent());
        String content = "";
        if (!TextUtils.isEmpty(chapterTitle)) {
            content = getString(2131624947, formatTime, chapterTitle);
        } else {
            content = getString(2131624946, formatTime);
        }
        if (needChange) {
            StatHelper.onEvent(this, "progressSynchronization", null);
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
            builder.setTitle(2131624948);
            builder.setMessage(content);
            builder.setStyle(2);
            // The dialog cannot be cancelled, so the user must pick a button.
            builder.setCancelable(false);
            builder.setNegativeButton(2131624260, null);
            builder.setPositiveButton(2131624782, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int reallyUpdateChapter = chapterId;
                    // On the last page the cloud jump is not made; the reader goes back to the
                    // last recent position and a toast is shown.
                    if (textDraw != null && textDraw.isLastPage()) {
                        if (isEpubBook()) {
                            ToastUtil.show(2131625922);
                        } else {
                            ToastUtil.show(2131625921);
                        }
                        if (popupMenu != null) {
                            popupMenu.jumpToLastRecent();
                        }
                        return;
                    }
                    // Until the chapter is ready, the confirm button closes the dialog without
                    // jumping.
                    if (chapterReady == false) {
                        return;
                    }
                    if (isNetBook() && isOnlineReadAction()) {
                        String bookId = getBookId();
                        // A cloud chapter at or past the locally stored chapter count cannot be
                        // loaded, so the reader returns to the last recent position instead.
                        if (!TextUtils.isEmpty(bookId) && reallyUpdateChapter >= BookChapterStore.getChapterCount(bookId)) {
                            if (popupMenu != null) {
                                popupMenu.jumpToLastRecent();
                            }
                            ToastUtil.show(2131625923);
                            return;
                        }
                        loadChapterAsync(reallyUpdateChapter, true, 0, false, true, false, true, response.getPercent());
                    } else {
                        // Each format has its own way of opening a chapter at a percent; plain
                        // files jump by percent only.
                        if (readerModel instanceof EpubBookModel) {
                            openChapterWithProgress(reallyUpdateChapter, false, 0, 0, true, response.getPercent());
                        } else if (isFileType(".chm")) {
                            openChmChapter(reallyUpdateChapter, false, 0, 0, true, response.getPercent());
                        } else if (isFileType(".rar") || isFileType(".zip")) {
                            openHistory(reallyUpdateChapter, false, 0, 0, true, response.getPercent());
                        } else if (isFileType(".ndz")) {
                            String chapterPath = getChapterFileName(reallyUpdateChapter);
                            openNdzChapter(chapterPath, false, 0, 0, true, response.getPercent());
                        } else {
                            jumpToProgress(response.getPercent());
                        }
                    }
                }
            });
            builder.create().show();
        }
    }

    private void showSameAudioBook(SameAudioBook book) {
        // The ViewStub is replaced by its layout on inflate, so this can run only once per
        // activity.
        final View view = ((ViewStub) findViewById(R.id.same_audio_book_layout)).inflate();
        Animation animation = AnimationUtils.loadAnimation(this, 2130772009);
        animation.setDuration(350);
        view.startAnimation(animation);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.onEvent(TextViewerActivity.this, "sameNameAudio", "readBoxListening", null);
                BaseBookDetailActivity.openBookDetail(TextViewerActivity.this, book.getBook_id(), null, 3);
            }
        });
        // After 3000 ms the banner plays a 350 ms exit animation. It is set to GONE only when that
        // animation ends, so it stays visible while the animation runs.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(TextViewerActivity.this, 2130772025);
                animation.setDuration(350);
                animation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }
                });
                view.startAnimation(animation);
            }
        }, 3000);
    }


    @Override
    protected void handleHistoryData(final HistoryData historyData) {
    }

    private void saveChapterFreeInfo(String bookId, BookChapterCatalogBean chapterInfoBean) {
        // Status 2 or 3 removes any stored free info for this book and user, and no new record is
        // written.
        if (chapterInfoBean.getStatus() == 2 ||
                chapterInfoBean.getStatus() == 3) {
            try {
                FreeInfoDao.delete(bookId, getUserId());
            } catch (Exception e) {
                Logger.e(e);
            }
            return;
        }
        String chapter_id = null;
        int flag = 0;
        long time = 0;
        int flag1 = chapterInfoBean.getDiscount_type();
        String vipActiveInfo = null;
        String activeInfo = null;
        // VIP info is read only for a VIP user without a VIP discount whose discount type is 3 or
        // 4. Activity info is read only when the status is 1.
        if (chapterInfoBean.getIs_vip() == 1 && chapterInfoBean.getVip_discount() == 0) {
            if (flag1 == 3 || flag1 == 4) {
                vipActiveInfo = chapterInfoBean.getVipTimeInfo();
            }
        }
        if (chapterInfoBean.getStatus() == 1) {
            activeInfo = chapterInfoBean.getActiveinfo();
        }

        long vipActiveEndTime = Utils.parseEndTime(vipActiveInfo);
        long activeEndTime = Utils.parseEndTime(activeInfo);

        // A VIP end time wins over an activity end time. The chapter id is the text before the
        // first '|', so "12|x" gives "12". With neither time, the flag is -1 and nothing is
        // inserted.
        if (vipActiveEndTime != 0) {
            chapter_id = vipActiveInfo.split("\\|")[0];
            flag = 1;
            time = vipActiveEndTime;
        } else if (activeEndTime != 0) {
            chapter_id = activeInfo.split("\\|")[0];
            flag = 0;
            time = activeEndTime;
        } else {
            flag = -1;
        }

        FreeInfo storedFavorite = FreeInfoDao.query(bookId, getUserId());

        if (storedFavorite != null) {
            long storeTime = Utils.parseTime(storedFavorite.getTime());
            // A stored record is kept when no new time was found or when both time and type match.
            // Otherwise it is deleted first, so at most one record per book and user is written.
            if (time == 0 || (storeTime == time && flag == storedFavorite.getType())) {
                Logger.d("xxxxxx", "网络书没有或跟上次一样。。。不记录了");
                return;
            }
            FreeInfoDao.delete(bookId, getUserId());
            Logger.d("xxxxxx", "删除免费信息,因为有新的时间");
        }

        if (flag != -1) {
            FreeInfoDao.insert(new FreeInfo(
                    bookId, getUserId(), 0, chapter_id, Utils.FREE_TIME_FORMAT.format(time), flag));
            Logger.d("xxxxxx", "插入免费信息");
        }
    }

    private CommentPopupMenu2 actionPopupMenu;
    private CommentPopupMenu contextPopupMenu;


    boolean hasNotifiedChapter = false;

    @Override
    public void onBookUpdated(String bookId, String resource) {
        if (TextUtils.equals(getBookId(), bookId)) {
            if (contextPopupMenu != null && contextPopupMenu.isShowing()) {
                contextPopupMenu.dismissMenu();
            }
            if (actionPopupMenu != null && actionPopupMenu.isShowing()) {
                actionPopupMenu.dismissMenu();
            }
            // Chapter info is refreshed only for online books with a valid chapter index, and only
            // when the updated book is the one open.
            if (readerModel instanceof OnlineBookModel && textDraw != null && textDraw.getChapterIndex() >= 0) {
                ZoneChapter chapter = BookChapterStore.getChapter(getBookId(), String.valueOf(textDraw.getChapterIndex()));
                if (chapter != null) {
                    ((OnlineBookModel) readerModel).updateChapterInfo(chapter.getChapterInfo());
                }
            }
        }
    }

    private void saveEpubFreeInfo(String bookId, EpubBuyInfoBean buyInfoBean) {

        int mType = buyInfoBean.getBookFreeType();
        String mDate = buyInfoBean.getBookFreeDate();

        // Without a free date there is nothing to store, and any existing record is left as it is.
        if (TextUtils.isEmpty(mDate)) {
            return;
        }

        long startTime = 0;
        long endTime = 0;

        // types 3 and 4 are VIP free periods, type 2 is a limited-time free period
        if (mType == 3 || mType == 4) {
            endTime = Utils.parseTime(mDate);
        } else if (mType == 2) {
            startTime = Utils.parseTime(mDate);
        }

        int flag = -1;
        long time = 0;

        if (endTime != 0) {
            flag = 1;
            time = endTime;
            Logger.d("xxxxxx", "保存epub Vip免费信息");
        } else if (startTime != 0) {
            flag = 0;
            time = startTime;
            Logger.d("xxxxxx", "保存epub 限免免费信息");
        }

        FreeInfo storedFavorite =
                FreeInfoDao.query(bookId, getUserId());

        if (storedFavorite != null) {
            long storeTime = Utils.parseTime(storedFavorite.getTime());
            if (time == 0 || (storeTime == time && flag == storedFavorite.getType())) {
                Logger.d("xxxxxx", "epub没有优惠时间 或者跟上次一样。。。不记录了");
                return;
            }
            FreeInfoDao.delete(bookId, getUserId());
            Logger.d("xxxxxx", "epub 删除免费信息,因为有新的时间");
        }

        if (flag != -1) {
            FreeInfoDao.insert(new FreeInfo(
                    bookId, getUserId(), 1, "", Utils.FREE_TIME_FORMAT.format(time), flag));
            Logger.d("xxxxxx", "epub 插入免费信息");
        }
    }

    /**
     * Returns an empty string when the chapter cannot be found; a non-empty title is passed
     * through ScreenUtils.formatTitle.
     */
    private String getChapterTitle(int chapterId, float percent) {
        String chapterTitle = "";
        if (isOnlineBook()) {
            ZoneChapter chapter = BookChapterStore.getChapter(getBookId(), String.valueOf(chapterId));
            if (chapter != null) {
                chapterTitle = chapter.getChapterName();
            }
        } else if (isEpubBook()) {
            EpubBook epub = EpubBook.getInstance(bookInfo.getFilePath());
            if (epub == null) {
                return "";
            }
            EpubCatalog info = epub.getCatalog();
            if (info == null) {
                return "";
            }

            // A chapter index outside the EPUB catalog gives an empty title, and the dialog then
            // uses the message without a title.
            if (info.getChapters() == null || info.getChapters().size() <= chapterId) {
                return "";
            }
            EpubChapter menu = (EpubChapter) info.getChapters().get(chapterId);
            chapterTitle = menu.getTitle();
        } else if (isFileType(".ndz")) {
            chapterTitle = getChapterFileName(chapterId);
            try {
                // This drops the first and last four characters: a 12-character name keeps
                // characters 4 to 7. Names shorter than 8 characters throw; the error is logged
                // and the full name is kept.
                chapterTitle = chapterTitle.substring(4, chapterTitle.length() - 4);
            } catch (Exception e) {
                Logger.e(e);
            }
        } else if (isFileType(".chm")) {
            try {
                if (chmReader != null) {
                    CHMIndex menu = chmReader.getIndex(chapterId);
                    chapterTitle = menu != null ? menu.getName() : "";
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }

        if (!TextUtils.isEmpty(chapterTitle)) {
            chapterTitle = ScreenUtils.formatTitle(chapterTitle);
        }

        return chapterTitle;
    }

    private void saveNovelZoneChapter(String book, String chapterId, String filePath) {

        // With any argument missing, the online model is still marked loaded so the reader does
        // not wait on a chapter that will never be saved.
        if (TextUtils.isEmpty(book) || TextUtils.isEmpty(chapterId) || TextUtils.isEmpty(filePath)) {
            if (readerModel instanceof OnlineBookModel) {
                ((OnlineBookModel) readerModel).setLoaded(true);
            }
            return;
        }

        // Saving the file, resetting the chapter cache and reloading the model run on the
        // ThreadUtils executor. The redraw runs on the main thread only after all of them finish.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                BookChapterStore.saveChapterFile(book, chapterId, filePath);
                ChapterCache.reset();
                if (readerModel instanceof OnlineBookModel) {
                    ((OnlineBookModel) readerModel).resetChapters();
                    ((OnlineBookModel) readerModel).setLoaded(true);
                    readerModel.reload();
                }
                emitter.onSuccess(true);
            }
        }).subscribeOn(Schedulers.from(ThreadUtils.getExecutor()))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<Boolean>() {
              @Override
              public void accept(Boolean data) throws Exception {
                  onBookChanged(getBookId());
                  if (textDraw != null) {
                      // The cached pages and the page bitmap are dropped so that pages drawn from
                      // the old chapter data are not shown again.
                      textDraw.clearPageCache();
                      textDraw.setNeedInitPageBitmap(true);
                      refreshPageDraw();
                      textDraw.refresh();
                  }
              }
          });
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void setFullScreenStatusBar() {
    }

    private class ChapterState {
        public boolean checked = false;
        public ReadPosition end;
        public ReadPosition prevChapter;
        public boolean hasLast;
    }


    /**
     * Holds the activity weakly so a loader that outlives the activity does not keep it in memory;
     * callbacks after collection do nothing.
     */
    private static class WeakActivityCallback extends ZoneLoader.LoadCallback {

        private Reference<TextViewerActivity> activityRef;

        public WeakActivityCallback(TextViewerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onChapterReady(ZoneLoader loader, int chapterIndex) {
            TextViewerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.refreshPageDraw();

        }

        @Override
        public void onMessage(String message) {

        }

        @Override
        public void onDismiss() {

        }
    }
}
