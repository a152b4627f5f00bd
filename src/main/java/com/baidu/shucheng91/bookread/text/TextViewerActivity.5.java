package com.baidu.shucheng91.bookread.text;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import com.baidu.netprotocol.BookPriceBean;
import com.baidu.netprotocol.EpubBuyInfoBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.pandareader.engine.core.draw.NoteDrawInfo;
import com.baidu.pandareader.engine.core.page.ChapterInfo;
import com.baidu.pandareader.engine.core.page.PageView;
import com.baidu.pandareader.engine.note.ChapterEndInfo;
import com.baidu.pandareader.engine.note.Note;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.setting.popupmenu.CommentPopupMenu;
import com.baidu.shucheng.setting.popupmenu.CommentPopupMenu2;
import com.baidu.shucheng.setting.popupmenu.NoteMenuPopup;
import com.baidu.shucheng.ui.account.AccountDataChangeListener;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.BindPhoneActivity;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.ui.listen.ChapterMenu;
import com.baidu.shucheng.util.ScreenUtil;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.epub.EpubBuyHelper;
import com.baidu.shucheng91.bookread.epub.EpubReader;
import com.baidu.shucheng91.bookread.text.callback.ReaderCallback;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.reader.BindPhonePage;
import com.baidu.shucheng91.bookread.text.textpanel.reader.BookReader;
import com.baidu.shucheng91.bookread.text.textpanel.reader.InsertPage;
import com.baidu.shucheng91.bookread.text.textpanel.reader.SpecialPage;
import com.baidu.shucheng91.bookread.text.textpanel.reader.turn.PageTurnListener;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.net.NetRequest;
import com.baidu.shucheng91.common.net.PullCallback;
import com.baidu.shucheng91.common.widget.dialog.CommonDialog;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.favorite.BookDataHelper;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.PowerSaveHelper;
import com.baidu.shucheng91.share.ShareHelper;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.novelzone.BookLock;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.third.compat.cmread.chapter.ChapterLoaderCompat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import lib.common.base.book.online.OnlineBookReader;
import lib.common.base.net.api.ApiUrls;
import lib.common.base.net.data.ResultMessage;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;
import lib.util.app.core.log.Logger;

public class TextViewerActivity extends ViewerActivity implements PageNavigator.NavigationListener, BookDetailCallback.BookDetailListener, RewardDialogHelper.RewardCallback, ReaderLoadEvents.ReaderLoadListener, ReaderCallback.ReaderCallbackListener {

    private TextDraw textDraw = null;

    private NoteDrawInfo currentNoteDrawInfo;
    private NoteMenuPopup bookmarkPopup;

    private boolean firstRun = true;
    private boolean initialized = false;

    private int screenHeight = -1;
    private int startOffsetIndex = -1;
    private boolean autoPlay = false;
    private boolean isLoading = false;
    NetRequest dataLoader;
    //结合评论popup
    private CommentPopupMenu contextPopupMenu;
    private CommentPopupMenu2 actionPopupMenu;

    private View overlayView;
    private EpubBuyCallback menuHelper;
    private boolean isBookLoaded;

    public boolean ready;
    CommonDialog alertDialog;
    private ShareHelper shareHelper;
    private PageView currentChapter;
    String bookIdCache;
    private int autoPlayType;
    private AccountDataChangeListener userInfoListener = new UserInfoChangeListener() {
        @Override
        public void onUserInfoChange(UserInfoBean param) {
            try {
                // Snapshot the previous user id and link flag before clearing the flag, because
                // the buy-info callback below runs later and must compare against the old values.
                String pastBookId = bookIdCache;
                boolean pastLinked = activityLinkOpened;
                activityLinkOpened = false;
                if (reader instanceof EpubReader && !TextUtils.isEmpty(bookInfo.getBookId())) {
                    // isBookLoaded holds the VIP flag stored at the last change, so this is true
                    // only for a non-null param whose VIP state differs from it.
                    boolean isDiff = param != null && isBookLoaded != param.isVip();
                    ((EpubReader) reader).resetBook(bookInfo.getBookId());
                    EpubBuyInfoBean epubBuyInfoBean = EpubBuyHelper.getBuyInfo(bookInfo.getBookId(), null, new EpubBuyHelper.BuyInfoCallback() {
                        @Override
                        public void onResult(boolean fromCache, EpubBuyInfoBean bean) {

                            // Skip reopening only when no link was opened, the VIP state is
                            // unchanged, a previous user was known, and both the old user's cached
                            // buy info and the new result show the book as bought.
                            if (!pastLinked && !isDiff && pastBookId != null) {
                                EpubBuyInfoBean loadFromCache = CacheLoader.getEpubBuyInfo(bookInfo.getBookId(), pastBookId);
                                if (loadFromCache != null &&
                                        loadFromCache.isBuy() && bean.isBuy()) {
                                    return ;
                                }
                            }
                            reader.onDestroy();
                            setEpubTurnEnabled(bean.isBuy());
                            openChapter(reader.getCurrentChapterIndex(), false, 0, 0);
                        }

                        @Override
                        public void onError() {
                            // 下载获取失败
                        }
                    }, true);
                    // The returned bean sets the turn flag right away, and onResult may later
                    // destroy and reopen the reader with the fresh result.
                    boolean isBuy = epubBuyInfoBean.isBuy();
                    setEpubTurnEnabled(isBuy);
                    openEpubInfo();
                } else if (reader instanceof OnlineBookReader && !TextUtils.isEmpty(bookInfo.getBookId())) {
                    if (param != null) {
                        // Non-short-circuit OR; both sides are plain reads, so it behaves like ||.
                        // True when the stored user id differs from the new one or a link had been
                        // opened.
                        boolean isDiff = !TextUtils.equals(bookIdCache, param.getUserID()) | pastLinked;
                        boolean vipChanged = isBookLoaded != param.isVip();
                        if (isDiff | vipChanged) {
                            // 用户变更, 或者vip状态变更，则重新加载本地书籍
                            if (pastLinked) {
                                ChapterLoaderCompat.sChapterDownloaded.remove(bookInfo.getBookId());
                            }

                            if (vipChanged) {
                                // vip状态变更
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWaiting(false, 0);
                                    }
                                });
                                String bookId = bookInfo.getBookId();
                                try {
                                    // The locked flag is set before taking the monitor and is
                                    // cleared in finally, so it resets even if clearing chapters
                                    // throws.
                                    BookLock.setLocked(bookId, true);
                                    synchronized (BookLock.getLock(bookId)) {
                                        BookDataHelper.clearChapters(bookId);
                                    }
                                    // Reached only if clearing the chapters did not throw.
                                    isAutoPageTurnEnabled = true;
                                } finally {
                                    BookLock.setLocked(bookId, false);
                                }
                            }

                            // 重新获取书籍价格信息
                            String bookId = bookInfo.getBookId();
                            String priceUrl = ApiUrls.getBookPriceUrl(bookId);
                            // UI work in this listener goes through runOnUiThread, so the
                            // synchronous pull blocks this thread until the price response
                            // arrives; a null result leaves both the price cache and the shelf-off
                            // map untouched.
                            ResultMessage result = new NetRequest(Looper.getMainLooper())
                                    .pullSync(NetRequest.RequestType.ACT, 0, priceUrl, ResultMessage.class);
                            if (result != null) {
                                // The price is cached only on code 0, while the shelf-off flag is
                                // written for every non-null result and is true only for code
                                // 10004.
                                if (result.getCode() == 0) {
                                    CacheLoader.saveBookPrice(bookId, BookPriceBean.getIns(result.getResult()), getBookSource());
                                }
                                ChapterLoaderCompat.sBookShelfOff.put(bookId, result.getCode() == 10004);
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isEnable()) {
                                        ROChapterActivity.refreshChapterList(bookInfo.getBookId());
                                    }
                                }
                            });

                            isPaused = true;
                            // Overwritten with param.getUserID() at the end of the method unless
                            // an exception is thrown first.
                            bookIdCache = UserSession.getUserId();
                            isBookLoaded = param.isVip();
                            loadChapterList(true);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((OnlineBookReader) reader).updateUserInfo(param);
                                    textDraw.refresh();
                                }
                            });
                            // The toast appears only if a chapter load was in progress; the flag
                            // is then cleared on every online-book path, including a null param.
                            if (isLoadingChapter) {
                                ToastUtil.show(2131624135);
                            }
                        }
                    }
                    isLoadingChapter = false;
                }
                // The new user and VIP state are stored after all branches so the comparisons
                // above still see the previous values.
                if (param != null) {
                    bookIdCache = param.getUserID();
                    isBookLoaded = param.isVip();
                }
            } catch (Exception e) {
                Logger.error(e);
            }

        }
    };
    private boolean isBookDeleted = false;
    private boolean isAutoPageTurnEnabled = false;
    boolean hasNotifiedChapter = false;
    private boolean isPaused;
    private boolean activityLinkOpened = false;
    private PowerSaveHelper powerManager;
    private PageTurnListener pageTurnCallback = () -> {
        // Copy to a local so the null check and the post use the same handler; the progress save
        // runs on that handler, not on the page-turn caller.
        Handler handler = mainHandler;
        if (handler != null) {
            handler.post(() -> saveReadingProgress());
        }
    };

    private BindPhonePage.OnBindPhoneListener bindPhoneCallback = new BindPhonePage.OnBindPhoneListener() {
        @Override
        public void onBindPhone() {
            UserInfoBean userInfoBean = AccountManager.getInstance().getUserInfo();
            if (userInfoBean != null) {
                String phoneNum = userInfoBean.getUserPhone();
                if (!TextUtils.isEmpty(phoneNum)) {
                    // With a phone number on record the page starts in mode 1 with that number;
                    // otherwise in mode 0 with null.
                    BindPhoneActivity.start(TextViewerActivity.this, phoneNum, null,
                            true, 1);
                    return;
                }
            }
            BindPhoneActivity.start(TextViewerActivity.this, null, null, true, 0);
        }
    };

    private volatile boolean isLoadingChapter;
    private  TtsController ttsController2;

    private boolean audioFinished;

    private TtsController.TtsCallback playerCallback = new TtsController.TtsCallback() {
        @Override
        public BookInformation getBookInformation() {
            return bookInfo;
        }
        @Override
        public void onExit() {
            TextViewerActivity.this.onReadAloudExit();
        }

        @Override
        public void onProgressRequest() {
            // 通知当前播放进度
            ttsController2.setPlaying(true);
            TextViewerActivity.this.sendBroadcast(new Intent("action_notify_play_progress"));
        }

        @Override
        public void onFinished() {
            audioFinished = true;
        }

        @Override
        public void onEndPage() {
            openEndPage();
        }

        @Override
        public void onStop() {
            ttsController2.setPlaying(false);
            ttsController2.reset();
            autoPlayType = 0;
            autoPlay = false;

            if (!ChapterMenu.isPlaying()) {
                ChapterMenu.getInstance().setPlayState(com.zongheng.media.b.h_2.CLOSE);
            }
            // Special pages other than insert pages hide the bar and show a toast; insert pages
            // fall through like normal text pages.
            if (textDraw.getCurrentShowingPageBitmap() instanceof SpecialPage &&
                    !(textDraw.getCurrentShowingPageBitmap() instanceof InsertPage)) {
                ReadAloudBar.getInstance().hide();
                ToastUtil.show(2131625656);
            } else {
                // With auto-play-next on, the panel closes; otherwise the auto-play setting is
                // reset and the panel is shown again.
                if (ReaderSettings.isAutoPlayNext()) {
                    ttsController2.closePanel();
                } else {
                    ReaderSettings.resetAutoPlay();
                    ttsController2.showPanel();
                    ReadAloudBar.getInstance().hide();
                }
            }
        }

        @Override
        public void onStateChanged(int id) {

        }

        @Override
        public BookReader getReader() {
            return reader;
        }

        @Override
        public void onSeek(int id, long offset, int length) {
            jumpToPosition(id, offset, length);
        }
    };

    Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            // Without the book in shelf data the check stops and is not rescheduled.
            if (!BookDataHelper.hasBook(getBookId())) return;
            PageView currentPage = null;
            int progress = -1;
            if (textDraw != null) {
                currentPage = textDraw.getCurrentShowingPageBitmap();
                // Falls back to currentOffset when no page is showing; stays -1 when there is no
                // textDraw.
                progress = currentPage != null ? currentPage.getChapterIndex() : currentOffset;
            }

            boolean disabled = isInBookIdList(progress);
            if (isEnable()
                    && !disabled
                    && !(currentPage instanceof InsertPage)) {
                loadBottomAd();
            } else {
                // Removing first keeps only one pending check; it retries every 30 seconds until
                // the ad can load, after which nothing here reschedules it.
                uiHandler.removeCallbacks(this);
                uiHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(30));
            }
        }
    };

    OnlineBookReader.ChapterLoadListener chapterListener = new OnlineBookReader.ChapterLoadListener() {
        @Override
        public void onChapterLoaded(final String chapterId) {
            if (TextViewerActivity.this.textDraw != null) {
                // Local copy so resetCache and redraw act on the same instance.
                final TextDraw youShouldKnow = TextViewerActivity.this.textDraw;
                youShouldKnow.resetCache();
                youShouldKnow.redraw();
            }
        }
    };
    OnlineBookReader.PageLoadListener mPageListener = new OnlineBookReader.PageLoadListener() {
        @Override
        public void onPageLoaded(String bookId) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.redraw();
            }
        }
    };
    OnlineBookReader.BookLoadListener mBookListener = new OnlineBookReader.BookLoadListener() {
        @Override
        public void onBookLoaded(String bookId) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.redraw();
            }
        }
    };

    ChapterEndInfo.OnActionListener noteActionListener = new ChapterEndInfo.OnActionListener() {

        @Override
        public void onLikeClick(final ChapterEndInfo param) {
            if (!UserSession.isLoggedIn()) {
                LoginActivity.start(TextViewerActivity.this, false);
                return;
            }

            if (!NetworkUtils.isConnected()) {
                ToastUtil.show(2131624375);
                return;
            }

            // The like state and count change locally before the request: liked with 12 likes
            // becomes unliked with 11, and unliked with 12 becomes liked with 13.
            final boolean up = param.isLiked();
            param.setLiked(!up);
            param.setLikeCount(param.getLikeCount() + (up ? -1: 1));

            if (textDraw != null) {
                textDraw.redraw();
            }

            String requestURL = ApiUrls.getLikeUrl(param.getBookId(), param.getChapterId());
            dataLoader.pull(NetRequest.RequestType.ACT, 0, requestURL, ResultMessage.class, null, null,
                    new PullCallback<ResultMessage>() {

                        @Override
                        public void onPulled(int reqType, ResultMessage result, NetRequest.ResponseInfo out) {
                            result.getCode();
                        }

                        @Override
                        public void onError(int requestCount, int errorCode, NetRequest.ResponseInfo out) {
                        }
                    }, true, true);

            // up holds the state before the toggle, so a new like reports clickFollow.
            final String text = !up ? "clickFollow" : "clickCancel";
            Map<String, Object> map = new HashMap<>();

            map.put("book_id", param.getBookId());/*书籍id*/
            map.put("chapter_id", param.getChapterId());/*章节id*/

            StatHelper.onEvent(TextViewerActivity.this, text, "endOfChapterPage", "button", map);
        }

        @Override
        public void onCommentClick(final PageView pageView, final ChapterEndInfo param) {
            // Type 0 opens the input at once; other types show a popup whose reload also opens the
            // input.
            if (param.getType() == 0) {
                openCommentInput(pageView);
            } else {
                String chapterName = "";
                ZoneChapter zoneChapter = BookDataHelper.getChapter(getBookId(), param.getChapterId());
                if (zoneChapter != null) {
                    chapterName = zoneChapter.getChapterName();
                }

                actionPopupMenu = new CommentPopupMenu2(TextViewerActivity.this,
                        !ReaderSettings.isDayMode(), getBookId(), param.getChapterId(), chapterName, new CommentPopupMenu2.ReloadListener() {
                    @Override
                    public void onReload() {
                        openCommentInput(pageView);
                    }
                });
                actionPopupMenu.show();
            }
        }
    };

    Note.OnNoteClickListener noteDrawListener = new Note.OnNoteClickListener() {

        @Override
        public void onNoteClick(final Note note, final ChapterInfo info) {
            if (note == null || info == null) {
                return;
            }

            int bottomMargin = Utils.dipToPx(TextViewerActivity.this, 40F);

            int currentY = bottomMargin;

            int dy = Utils.dipToPx(TextViewerActivity.this, 80F);

            int baseMargin = Utils.dipToPx(TextViewerActivity.this, 20F);

            // 0: 弹窗在上方, 1: 弹窗在下方
            int side = 0;

            int mode = ReaderSettings.getPageTurnMode();
            // Placement is computed only for page-turn mode 0; other modes keep side 0 and the
            // 40dp offset.
            if (mode == 0) {
                final float y = info.getTop();
                // Example: screenHeight 1920 and a note top at 800 give side 0. While screenHeight
                // is still -1 the half is 0, so any note with a non-negative top gets side 1.
                side = y < screenHeight / 2 ? 0 : 1;
                int statusHeight = 0;

                BaseActivity baseActivity = ActivityStack.getInstance().getTopActivity();

                if (baseActivity != null) {
                    statusHeight = ScreenUtil.isFullScreen() ? Utils.getStatusBarHeight(baseActivity): 0;
                }

                if (side == 0) {
                    // Example at density 3: margin 120px, base 60px, note top 300, status bar 72
                    // give max(120, 288) = 288.
                    currentY = (int) Math.max(currentY, y + baseMargin - statusHeight);
                } else {
                    // Distance from the note's top to the bottom of the draw area plus margins and
                    // the view's height, never less than 80dp; startOffsetIndex still at -1
                    // subtracts one pixel.
                    currentY = (int) Math.max(dy, (textDraw != null ? textDraw.getHeight() : screenHeight)
                            - y + baseMargin + startOffsetIndex + findViewById(2131296552).getHeight());
                }
            }

            if (textDraw != null) {
                // Probes one pixel below the note's bottom edge.
                currentNoteDrawInfo = textDraw.findNoteDrawInfo(info.getLeft(), info.getBottom() + 1f);
                Logger.debug("xxxxxx", "currentNoteDrawInfo " + currentNoteDrawInfo);
            }

            contextPopupMenu = new CommentPopupMenu(TextViewerActivity.this,
                    !ReaderSettings.isDayMode(), new CommentPopupMenu.ChapterSelectListener() {
                @Override
                public void onShare(final ChapterInfo chapterInfo, final int selection) {
                    // The digest is taken from the trimmed selected text.
                    NoteShareActivity.start(TextViewerActivity.this, chapterInfo.text.toString(),
                            "", getOrientation(), 8300,
                            getBookId(), note.getChapterId(), selection, chapterInfo.getStartPosition(),
                            chapterInfo.getEndPosition(),
                            Utils.digest(chapterInfo.text.toString().trim()), getBookTitle());
                }

            }, getBookId(), note.getChapterId(), String.valueOf(note.getNoteId()), info, side, currentY);
            contextPopupMenu.show();
        }

    };
}
