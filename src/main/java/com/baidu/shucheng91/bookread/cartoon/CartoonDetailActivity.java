/*
 * Shows a comic book's detail screen. It takes the book id from the intent, fetches the book
 * detail and a short comment list over the network, and binds them into a header that is placed
 * inside a ListView; the ListView exists only to report scroll offsets. The title bar fades in
 * with the scroll offset until setHeaderState switches it to a fixed detail mode, which happens
 * after any failed load. The shelf, catalog and read actions share one pending-action field,
 * discountBadge: it is set before a book-file load starts, and loadCallback uses it when the load
 * succeeds or fails. Local broadcasts and an account listener keep the shelf state, buy status and
 * VIP-driven reloads current, and onDestroy removes them.
 */
package com.baidu.shucheng91.bookread.cartoon;

import android.animation.ArgbEvaluator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.netprotocol.BookDetailBaseInfoBean;
import com.baidu.netprotocol.BookHeroesBean;
import com.baidu.netprotocol.MultiGroupBean;
import com.baidu.netprotocol.NdlFile;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.pandareader.engine.text.TextConverter;
import com.baidu.shucheng.modularize.common.BookTagBinder;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.account.AccountDataChangeListener;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookdetail.BookCommentAdapter;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.ui.bookdetail.BookReadLauncher;
import com.baidu.shucheng.ui.bookdetail.CustomizeBgRelativeLayout;
import com.baidu.shucheng.ui.bookdetail.FullShowListView;
import com.baidu.shucheng.ui.bookdetail.HeroesAdapter;
import com.baidu.shucheng.ui.bookdetail.SimilarBooksAdapter;
import com.baidu.shucheng.ui.bookdetail.module.HeaderBinder;
import com.baidu.shucheng.ui.bookdetail.module.InfoBinder;
import com.baidu.shucheng.ui.bookdetail.supportbook.SupportBookActivity;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.db.BookFileRecord;
import com.baidu.shucheng.ui.bookdetail.CommentInputActivity;
import com.baidu.shucheng.ui.comment.CommentListActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng.ui.common.ViewStateController;
import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng.ui.message.MessageDetailActivity;
import com.baidu.shucheng.ui.view.textview.EllipsizeTextView;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng.util.ThrottledClickListener;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.bookread.cartoon.common.CartoonDownloadManager;
import com.baidu.shucheng91.bookread.cartoon.common.DownloadCallback;
import com.baidu.shucheng91.bookread.cartoon.purchase.PurchaseManager;
import com.baidu.shucheng91.bookread.cartoon.ui.chapter.CartoonChapterInfo;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.DialogHelper;
import com.baidu.shucheng91.common.DialogUtils;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.payment.CheckBuyDialogController;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.util.ImmersiveHelper;
import com.baidu.shucheng91.util.ListUtils;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.baidu.shucheng91.zone.novelzone.ChapterParser;
import com.baidu.wx.pagerlib.TabView;
import com.third.compat.cmread.CMReadCompat;
import com.third.compat.cmread.chapter.ChapterLoaderCompat;
import cn.computron.stat.Analytics;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CartoonDetailActivity extends SlidingBackActivity implements View.OnClickListener,
        BookDetailCallback.BookDetailListener {
    /** 加入书架. */
    private static final int DISCOUNT_BUY = 1;
    /** 阅读. */
    private static final int DISCOUNT_READ = 3;
    /** 目录. */
    private static final int DISCOUNT_CATALOG = 4;
    /**
     * Marks that no book-file load is pending. The shelf, catalog and read actions refuse to start
     * a load while discountBadge holds any other value, and loadCallback resets it to this value
     * after success or failure.
     */
    private static final int DISCOUNT_NONE = -1;

    protected ImageLoader imageLoader = new ImageLoader();
    protected NetRequest requester = new NetRequest();
    protected String bookId;
    protected String siteId;
    protected String bookName;
    private View headerView;
    View topicView;
    /**
     * Pending action for the running book-file load, one of the DISCOUNT_ constants. loadCallback
     * reads it to choose between marking the shelf, opening the catalog and opening the reader, so
     * it must be set before bookLoader.loadBook is called.
     */
    private int discountBadge = DISCOUNT_NONE;
    protected int discountPercent;
    protected BookDetailBaseInfoBean bookDetail;
    protected BookReadLauncher bookLoader;

    /**
     * True while setHeaderState has put the header into fixed detail mode; the scroll listener
     * then stops fading the title bar.
     */
    private boolean headerVisible;
    /**
     * Intent flag. When true, onResume shows the not-in-shelf state even if the shelf database
     * already holds the book.
     */
    private boolean notRealAddShelf;
    /**
     * 是否为Vip用户，从用户信息获得
     */
    private boolean isVip;

    private ViewStateController waitingDialog;

    protected TextView commentCountView;

    protected FullShowListView commentList;

    /**
     * 同名图书布局.
     */
    private View sameNameView;

    private View backButton;
    private TabView tabTop;
    private TabView tabBack;
    private TabView tabMiddle;
    private TabView tabShelf;
    protected FullShowListView similarBooksList;
    private FullShowListView heroList;
    private View shareButton;
    private ShareDialog2 shareHelper;

    // 头部布局
    private View titleBar;
    private TextView titleText;

    private ListView listView;
    private CustomizeBgRelativeLayout backgroundLayout;

    private TextView titleView;
    protected TextView authorNameView;
    protected TextView categoryLabel;
    protected TextView categoryView;
    protected TextView updateTimeView;
    protected TextView sizeView;
    private EllipsizeTextView descriptionView;
    protected TextView discountLabel;
    protected Button buyButton;
    protected ImageView shelfIcon;
    protected TextView shelfText;
    private TextView chaptersText;

    private final int[] titleLocation = new int[2];
    private final int[] nameLocation = new int[2];
    /**
     * Written from the network callbacks and read in onStart, which shows the waiting view only
     * until a detail response (success or error) has arrived. The retry listener clears it again.
     */
    private volatile boolean dataLoaded = false;

    private boolean epubBook = false;

    /**
     * 锁定数据加载，避免请求重复数据.
     */
    private boolean loadingChapters;

    /**
     * 书架记录的缓存值.
     */
    private String cachedChapterId;
    private View recommendView;
    private View bottomDivider;
    private View contentView;

    /**
     * Registered in registerReceivers for the shelf-added local broadcast. Only an intent whose
     * bookId extra equals this screen's book switches the UI to the in-shelf state.
     */
    private BroadcastReceiver shelfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getStringExtra("bookId"), bookId)) {
                setInShelf();
            }
        }
    };

    /**
     * The account manager may notify from any thread, so the comparison and the reload are posted
     * to the UI thread. A full reload of detail and comments happens only when the VIP flag
     * actually changes, for example from false to true.
     */
    private AccountDataChangeListener userInfoListener = new UserInfoChangeListener() {

        @Override
        public void onUserInfoChange(final UserInfoBean userInfo) {
            if (userInfo != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isVip != userInfo.isVip()) {
                            isVip = userInfo.isVip();
                            reloadAll();
                        }
                    }
                });
            }
        }
    };

    /**
     * 购买广播.
     */
    BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the buy status of the cached detail changes, to 1. No view is rebound here, so
            // the new status takes effect the next time code reads bookDetail.
            BookDetailBaseInfoBean bookDetail = CartoonDetailActivity.this.bookDetail;
            if (bookDetail != null) {
                bookDetail.setBuy_status(1);
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // Fades the title bar by the ratio of scroll distance to the part of the background the
        // bar does not cover. For example, with a 600px background, a 100px bar and a 250px
        // scroll, the percentage is 0.5, which gives alpha 127 and shows the title at half
        // opacity. A ratio above 1 is still applied, clamped to 1, while the top tab is not yet
        // fully selected, so a fast fling still reaches the opaque state.
        private void updateTitleAlpha(float distance) {
            int height = titleBar.getHeight();
            float percentage = distance * 1.0f / (backgroundLayout.getHeight() - height);
            Drawable background = titleBar.getBackground();
            if (percentage >= 0 && (percentage <= 1 || tabTop.getSelectedPercent() != 1.0f)) {
                if (percentage > 1) {
                    percentage = 1;
                }

                if (background != null) {
                    background.setAlpha((int) (percentage * 255));
                }

                // The title text appears only past 0.3, and its alpha then tracks the same
                // percentage. At or below 0.3 it is made invisible.
                if (percentage > 0.3F) {
                    if (titleText.getVisibility() != View.VISIBLE) {
                        titleText.setVisibility(View.VISIBLE);
                    }
                    titleText.setAlpha(percentage);
                } else if (titleText.getVisibility() != View.INVISIBLE) {
                    titleText.setVisibility(View.INVISIBLE);
                }
                tabTop.setSelectedPercent(percentage);
                tabBack.setSelectedPercent(percentage);
                if (tabMiddle != null) {
                    tabMiddle.setSelectedPercent(percentage);
                }
                if (tabShelf != null) {
                    tabShelf.setSelectedPercent(percentage);
                }

                // The divider under the bar is shown only at full opacity.
                if (percentage == 1) {
                    bottomDivider.setVisibility(View.VISIBLE);
                } else {
                    bottomDivider.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // In detail mode setHeaderState has already made the bar opaque, so scrolling must not
            // fade it again.
            if (headerVisible) {
                return;
            }
            float scrollY = Math.abs((float) Utils.getScrollY(listView));
            updateTitleAlpha(scrollY);
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }
    };

    /**
     * Completion handler shared by every bookLoader.loadBook call in this screen. The follow-up
     * that runs depends on discountBadge at completion time, which is why only one load may be
     * pending at a time.
     */
    private BookFileValidator.BookDownloadCallback loadCallback = new BookFileValidator.BookDownloadCallback() {
        @Override
        public void onSuccess(NdlFile ndlFile) {
            BookshelfItem.Builder builder = new BookshelfItem.Builder(ndlFile.getAbsolutePath());
            builder.setBookName(bookName);
            builder.setBookId(bookId);
            // Only an explicit shelf tap marks the item as added manually. Catalog and read loads
            // still add the book to the shelf, but not as a manual add.
            builder.setAddedManually(discountBadge == DISCOUNT_BUY);
            builder.setUpdatable(true);
            builder.setReportable(true);
            BookshelfManager.addBook(builder.build());

            hideWaiting();
            switch (discountBadge) {
                case DISCOUNT_BUY:
                    // 加入书架成功
                    setInShelf();
                    ToastUtil.show(R.string.book_detail_add_shelf_toast);
                    break;
                case DISCOUNT_CATALOG:
                    bookLoader.openCatalog(bookId, bookName, ndlFile.getAbsolutePath(), true);
                    break;
                case DISCOUNT_READ:
                    String path = ndlFile.getAbsolutePath();
                    if (!TextUtils.isEmpty(path)) {
                        ReaderLauncher.open(CartoonDetailActivity.this, path, false, true, null);
                    }
                    break;
            }
            // Resetting the badge last re-enables the shelf, catalog and read buttons for the next
            // load.
            discountBadge = DISCOUNT_NONE;
        }

        @Override
        public boolean isCancelable() {
            return BookFileValidator.BookDownloadCallback.super.isCancelable();
        }

        @Override
        public void onFail() {
            // Shows a failure message for the pending action: ToastUtil.show for the shelf case
            // and post for catalog and read. The badge is then cleared so the user can try again.
            switch (discountBadge) {
                case DISCOUNT_BUY:
                    // 加入书架失败
                    ToastUtil.show(R.string.book_detail_add_shelf_failed);
                    break;
                case DISCOUNT_CATALOG:
                    ToastUtil.post(R.string.book_detail_save_failed);
                    break;
                case DISCOUNT_READ:
                    ToastUtil.post(R.string.book_detail_open_failed);
                    break;
            }
            hideWaiting();
            discountBadge = DISCOUNT_NONE;
        }

        @Override
        public void onStart() {
            // The waiting view opened here is closed by hideWaiting in onSuccess or onFail.
            showWaiting(false, 0);
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * 上报同名图书点击.
     */
    private void reportSameNameClick(String bookId) {
        // An empty id sends the event with a null parameter map rather than an empty one.
        Map<String, Object> map = null;
        if (!TextUtils.isEmpty(bookId)) {
            map = new HashMap<>();
            map.put("book_id", bookId);
        }
        StatHelper.logEvent(ApplicationInit.baseContext, "clickSameNameBook",
                "bookDetail", "button", map);
    }

    private void loadBackground(String pic) {
        // An invalid drawable leaves the current header background untouched.
        imageLoader.loadImage(-1, null, pic, 0, 0, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(int index, Drawable drawable, String path) {
                if (!DrawableUtils.isInvalid(drawable)) {
                    backgroundLayout.setBackground(drawable);
                }
            }
        });
    }

    /**
     * 加载空评论内容
     */
    private void setupCommentList() {
        // The comment list is handled as a LinearLayout here. Its rows are removed and replaced by
        // the empty-state layout, whose write button routes through onClick, and the all-comments
        // counter is hidden.
        LinearLayout layout = commentList;
        if (layout != null) {
            layout.removeAllViews();
            LayoutInflater.from(this).inflate(R.layout.cartoon_detail_comment_empty, layout);
            layout.findViewById(R.id.cartoon_detail_comment_write).setOnClickListener(this);
            commentCountView.setVisibility(View.GONE);
        }
    }

    /**
     * 下载书籍.
     */
    private void downloadBook() {
        // Prevents a second catalog fetch while one is running. The flag is cleared on the
        // background thread once loadChapters returns or throws.
        if (loadingChapters) {
            // 如果请求章节未完成，不重复请求章节
            return;
        }

        loadingChapters = true;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Fetches one catalog page with arguments 1, 20 and 0 to confirm that the book has
                // chapters before the download dialog is shown. A null or empty result posts a
                // fetch-failed toast and shows no dialog.
                String catUrl = UrlBuilder.buildCatalogUrl(bookId, 1, 20, 0);
                try {
                    ZoneChapter[] chapters = ChapterLoader.loadChapters(new ChapterParser(), catUrl,
                            bookId, bookName, 0, siteId, false, 0);
                    loadingChapters = false;
                    if (chapters == null || chapters.length == 0) {
                        ToastUtil.post(R.string.reward_fetch_failed);
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have finished while the background request ran, so
                            // no dialog is shown on a finishing activity.
                            if (isFinishing()) {
                                return;
                            }
                            CartoonDownloadManager.getInstance().showDownloadDialog(CartoonDetailActivity.this,
                                    bookId, bookName, getCurrentChapterId(), new DownloadCallback() {
                                @Override
                                public boolean onConfirm(MultiGroupBean info) {
                                    // Confirmation goes ahead only if the book is already on the
                                    // shelf or downloadBookFile returned a file. Otherwise the
                                    // dialog receives false and a shelf-failure toast is posted.
                                    boolean result = true;
                                    if (!isInShelf() && downloadBookFile() == null) {
                                        result = false;
                                    }
                                    if (!result) {
                                        // 加入书架失败
                                        ToastUtil.post(R.string.book_detail_add_shelf_failed);
                                    }
                                    return result;
                                }

                                @Override
                                public void onSuccess(final Object result) {
                                    // Adds the book to the shelf if it is still missing. For a
                                    // CartoonChapterInfo result, the download then starts at once
                                    // on Wi-Fi; on other networks it starts only when the user
                                    // accepts the network confirmation dialog. Other result types
                                    // start nothing.
                                    if (!isInShelf()) {
                                        downloadBookFile();
                                    }
                                    if (result instanceof CartoonChapterInfo) {
                                        if (NetworkUtils.isWifi()) {
                                            PurchaseManager.getInstance().startDownload(bookId,
                                                    (CartoonChapterInfo) result);
                                        } else {
                                            DialogHelper.showNetworkConfirm(CartoonDetailActivity.this,
                                                    new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    PurchaseManager.getInstance().startDownload(bookId,
                                                            (CartoonChapterInfo) result);
                                                }
                                            }, null);
                                        }
                                    }
                                }

                                @Override
                                public void onChapterSelected(String chapterId) {
                                }
                            }, findViewById(R.id.cartoon_detail_main));
                        }
                    });

                } catch (Exception e) {
                    // Any exception from the catalog load clears the lock and shows the same
                    // failure toast as an empty result.
                    e.printStackTrace();
                    loadingChapters = false;
                    ToastUtil.post(R.string.reward_fetch_failed);
                }
            }
        });
    }

    /**
     * 下载图书到书架.
     *
     * @return NdlFile.
     */
    private NdlFile downloadBookFile() {
        // Gets the file from bookLoader.loadBookSync, passing the shared callback and a descriptor
        // from buildNdlFile. On a non-null file it registers a shelf item itself and posts
        // setInShelf to the UI thread, so it can be called off the UI thread. A null result adds
        // nothing and is returned to the caller.
        NdlFile ndlFile = bookLoader.loadBookSync(bookId, Utils.formatBookName(bookName), siteId, loadCallback,
                buildNdlFile());
        // 加入书架
        if (ndlFile != null) {
            BookshelfItem.Builder builder = new BookshelfItem.Builder(ndlFile.getAbsolutePath());
            builder.setBookName(bookName);
            builder.setBookId(bookId);
            builder.setUpdatable(true);
            builder.setReportable(true);
            BookshelfManager.addBook(builder.build());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setInShelf();
                }
            });
        }
        return ndlFile;
    }

    private boolean checkDownloadAvailable() {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.post(ApplicationInit.baseContext.getString(R.string.network_unavailable));
            return false;
        }
        return true;
    }

    /**
     * 构造NdlFile对象，用于加入下载队列
     *
     * @return NdlFile.
     */
    private NdlFile buildNdlFile() {
        // Copies the detail fields into a download descriptor. bookDetail must be non-null here,
        // which is why the shelf and read actions return early until the detail has loaded. Only
        // the first author is used.
        NdlFile file = new NdlFile();
        file.setNdcType();
        file.setBookId(bookDetail.getBook_id());
        file.setBookName(bookDetail.getBook_name());
        List<BookDetailBaseInfoBean.Author> authors = bookDetail.getAuthors();
        if (authors != null && !authors.isEmpty()) {
            file.setAuthor(authors.get(0).getName()); // 取第一个作者作为书籍作者
        }
        file.setImgUrl(bookDetail.getCover_picture());
        file.setIntroduction(bookDetail.getBook_desc());
        Integer chapterNum = null;
        // If the chapter count cannot be converted, the caught exception leaves chapterNum null
        // and 0 is stored. A count of "12" stores 12.
        try {
            chapterNum = Integer.valueOf(bookDetail.getBook_chapter_count());
        } catch (NumberFormatException e) {
        }
        if (chapterNum != null) {
            file.setChapternum(chapterNum);
        } else {
            file.setChapternum(0);
        }
        file.setContactname(bookDetail.getContact_name());
        file.setBookstatus(bookDetail.getBook_status());

        return file;
    }

    /**
     * 下载图书详情.
     */
    private void refreshDetail() {
        // Clears any error or retry state before showing the waiting view, then issues the detail
        // request from a background thread. reloadAll calls this together with loadComments.
        dismissWaiting();
        showWaiting(false, 0);
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                loadBookDetail();
            }
        });
    }

    /**
     * Caches the path of the shelf record for bookId on first success. A missing record leaves the
     * cache null, so the next call queries BookShelfDao again. Once set, the value is never
     * refreshed. The catalog and read actions pass it to bookLoader.
     */
    private String getCachedChapterId() {
        if (cachedChapterId == null) {
            BookFileRecord record = BookShelfDao.getBookRecord(bookId);
            if (record != null) {
                cachedChapterId = record.getPath();
            }
        }
        return cachedChapterId;
    }

    /**
     * 加载评论列表.
     */
    private void loadComments() {
        // Without a connection nothing happens and the current list stays as it is. The request
        // uses arguments 1 and 3, and the counter below treats 3 as the number of comments shown.
        if (!NetworkUtils.isConnected()) {
            return;
        }
        requester.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getCommentListUrl(bookId, 1, 3),
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int action, ApiResponse response, NetRequest.ResponseInfo responseInfo) {
                // Every path that does not add at least one comment ends in setupCommentList: a
                // non-zero code, empty data, or a body that does not parse. The only exception is
                // a null comment list view, which returns early.
                if (response.getCode() == 0) {
                    String commentInfo = response.getData();
                    if (!TextUtils.isEmpty(commentInfo)) {
                        CommentListBean commentBean = CommentListBean.getIns(commentInfo);
                        if (commentBean != null) {
                            FullShowListView view = commentList;
                            if (view == null) {
                                return;
                            }
                            ListDataAdapter dataAdapter = (ListDataAdapter) view.getAdapter();

                            if (dataAdapter instanceof BookCommentAdapter) {
                                ((BookCommentAdapter) dataAdapter).setRatingVisible(!commentBean.isComic());
                            }

                            // Old adapter items and already-added child rows are both removed, so
                            // a reload never stacks a second set of rows.
                            dataAdapter.getItems().clear();
                            view.removeAllViews();
                            boolean added = false;
                            if (commentBean.getBook_comment_list() != null
                                    && commentBean.getBook_comment_list().size() > 0) {
                                List<CommentListBean.BookCommentListBean> bookComment = commentBean.getBook_comment_list();
                                // For book type 0, each commenter name is passed through
                                // TextConverter before display; other types keep their names
                                // unchanged.
                                if (commentBean.getBookType() == 0) {
                                    for (int i = 0, size = bookComment.size(); i < size; i++) {
                                        CommentListBean.BookCommentListBean comment = bookComment.get(i);
                                        comment.setCrname(TextConverter.convert(comment.getCrname()));
                                    }
                                }
                                dataAdapter.getItems().addAll(bookComment);
                                View browseMoreComment = findViewById(R.id.book_detail_contact_title);
                                browseMoreComment.setVisibility(View.VISIBLE);
                                browseMoreComment.setOnClickListener(CartoonDetailActivity.this);

                                added = true;
                                if (commentCountView != null) {
                                    // The counter appears only when the total is above three. For
                                    // example, 12 comments gives the all-comments label followed
                                    // by （12）.
                                    boolean visible = commentBean.getCount() > 3;
                                    commentCountView.setVisibility(visible ? View.VISIBLE : View.GONE);
                                    commentCountView.setText(getString(R.string.cartoon_detail_all_comments));
                                    commentCountView.append("（" + commentBean.getCount() + "）");
                                }
                            }
                            dataAdapter.notifyDataSetChanged();
                            if (added) {
                                return;
                            }
                        }
                    }
                }
                setupCommentList();
            }

            @Override
            public void onError(int action, int code, NetRequest.ResponseInfo responseInfo) {
                setupCommentList();
            }
        }, true);
    }

    /**
     * bindDetail uses this so the update row follows the update-time view, which bindUpdateInfo
     * hides when the update time is missing.
     */
    private boolean isUpdateTimeVisible() {
        return updateTimeView != null && updateTimeView.getVisibility() == View.VISIBLE;
    }

    private void hideSimilar() {
        findViewById(R.id.cartoon_detail_similar).setVisibility(View.GONE);
    }

    /**
     * Must run after initView because it updates the shelf and state views. The error/retry
     * controller and the first load are created only when bookId is non-empty; the receivers are
     * registered either way and removed in onDestroy.
     */
    private void initData() {
        if (isInShelf()) {
            setInShelf();
        }
        UserInfoBean user = AccountManager.getInstance().getUserInfo();
        if (user != null) {
            isVip = user.isVip();
        }
        getResources().getColor(R.color.one_key_number);
        new ArgbEvaluator();
        if (!TextUtils.isEmpty(bookId)) {
            waitingDialog = new ViewStateController(this, findViewById(R.id.cartoon_detail_main),
                    new ViewStateController.RetryListener() {

                        @Override
                        public void onRetry() {
                            // Clearing dataLoaded lets onStart show the waiting view again if the
                            // activity restarts during the retry.
                            dataLoaded = false;
                            reloadAll();
                        }
                    });
            waitingDialog.setMessageText(R.string.detail_load_failed);
            reloadAll();
        }
        registerReceivers();
    }

    /**
     * 获取图书详情.
     */
    private void loadBookDetail() {
        // A blank siteId is sent as "0", and the format type comes from getRequestFormatType.
        String formatType = getRequestFormatType();
        requester.request(NetRequest.RequestType.ACT, 7001,
                UrlBuilder.getBookDetailUrl(bookId, TextUtils.isEmpty(siteId) ? "0" : siteId, formatType),
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {

            @Override
            public void onPulled(int action, ApiResponse response, NetRequest.ResponseInfo responseInfo) {
                // A response that arrives after finish is dropped. Otherwise dataLoaded is set,
                // whatever the outcome.
                if (isFinishing()) {
                    return;
                }
                dataLoaded = true;
                try {
                    if (response.getCode() == 0) {
                        contentView.setVisibility(View.VISIBLE);
                        BookDetailBaseInfoBean detailInfo = BookDetailBaseInfoBean
                                .getIns(response.getData());
                        // Stored before setHeaderState, which reads bookDetail to decide whether
                        // the middle tab is visible. The server's book id then replaces the one
                        // from the intent.
                        bookDetail = detailInfo;

                        if (detailInfo != null) {
                            bookId = detailInfo.getBook_id();
                            // Leaves detail mode, so the scroll listener fades the title bar
                            // again.
                            setHeaderState(false);
                            bookName = detailInfo.getBook_name();// 必须先赋值，后续需要使用bookName

                            bindAuthor(detailInfo);
                            bindUpdateInfo(detailInfo);
                            String desc = detailInfo.getBook_desc();
                            if (!TextUtils.isEmpty(desc)) {
                                descriptionView.setText(desc);
                            }
                            bindChapters(detailInfo);
                            // Order matters here. bindUpdateInfo has already written the byte size
                            // into sizeView; bindDetail overwrites it with chapter-count text when
                            // there are chapters, and recomputes the update row.
                            bindDetail(detailInfo);

                            // The single-line check is posted so that it runs after layout, when
                            // getLineCount reflects the measured text.
                            titleView.setText(detailInfo.getBook_name());
                            // 控制书名是否单行
                            titleView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (titleView != null) {
                                        if (titleView.getLineCount() == 1) {
                                            titleView.setSingleLine();
                                        }
                                        titleView.getLocationOnScreen(nameLocation);
                                    }
                                }
                            });

                            // Prefers the horizontal cover for the header background and falls
                            // back to the regular cover when it is empty.
                            String coverPicHori = detailInfo.getCoverPictureHorizontal();
                            if (TextUtils.isEmpty(coverPicHori)) {
                                coverPicHori = detailInfo.getCover_picture();
                            }
                            loadBackground(coverPicHori);
                            // Only status 3 is applied here. Other statuses get their button text
                            // from updateBuyButton, which bindDetail calls.
                            if (detailInfo.getBuy_status() == 3) {
                                bindBuyStatus(detailInfo.getBuy_status());
                            }

                            // The topic section is shown when there is a topic image or at least
                            // one similar book, and hidden otherwise.
                            if ((detailInfo.getCustom_topic() != null
                                    && !TextUtils.isEmpty(detailInfo.getCustom_topic().getImage()))
                                    || ListUtils.size(detailInfo.getSimilar_books()) > 0) {
                                findViewById(R.id.cartoon_detail_topic_section).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.cartoon_detail_topic_section).setVisibility(View.GONE);
                            }
                            bindRecommend(detailInfo);
                            loadTopic(detailInfo.getCustom_topic());
                            bindSimilarBooks(detailInfo);
                            dismissWaiting();
                            // 数据加载完成后，才显示内容.
                            findViewById(R.id.cartoon_detail_list).setVisibility(View.VISIBLE);
                            final TextView titleLabel = titleText;
                            if (titleLabel != null) {
                                titleLabel.setText(bookName);
                                titleLabel.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (titleLabel != null) {
                                            titleLabel.getLocationOnScreen(titleLocation);
                                        }
                                    }
                                });
                            }
                            bindSameName(detailInfo);
                            // When there is neither a description nor a recommendation, both
                            // description blocks are hidden.
                            if (TextUtils.isEmpty(desc)
                                    && TextUtils.isEmpty(detailInfo.getRecommend())) {
                                findViewById(R.id.cartoon_detail_desc).setVisibility(View.GONE);
                                findViewById(R.id.book_detail_vip_bottom).setVisibility(View.GONE);
                            }
                            hideWaiting();
                            return;
                        }
                    }
                    // Reached for a non-zero code or a body that does not parse. The controller
                    // shows its error state, using the off-shelf text and icon when the code is
                    // 10004, and the header switches to detail mode.
                    hideWaiting();
                    if (response.getCode() == 10004) {
                        waitingDialog.setMessageText(R.string.cartoon_detail_off_shelf);
                        waitingDialog.setLoadingIcon(R.drawable.cartoon_detail_off_shelf);
                    }
                    hideWaitingDialog();
                    setHeaderState(true);
                } catch (Exception e) {
                    // Any exception during binding is logged and then handled like a failed
                    // response.
                    Logger.error("" + Log.getStackTraceString(e));
                    hideWaiting();
                    hideWaitingDialog();
                    setHeaderState(true);
                }
            }

            @Override
            public void onError(int action, int code, NetRequest.ResponseInfo responseInfo) {
                // A network error also counts as loaded, so onStart will not reopen the waiting
                // view. The controller offers a retry instead of an error state.
                dataLoaded = true;
                onLoadFailed();
            }

            public void onLoadFailed() {
                hideWaiting();
                showRetry(); // 失败重试
                setHeaderState(true);
            }
        }, true);
    }

    private void registerReceivers() {
        // The purchase filter's action is built from bookId, so only purchases of this book reach
        // purchaseReceiver.
        IntentFilter filter = new IntentFilter(CheckBuyDialogController.bookBoughtKey(bookId));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                purchaseReceiver, filter);
        AccountManager.getInstance().addListener(userInfoListener);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                shelfReceiver,
                new IntentFilter("com.nd.android.pandareader.actionAddedBookshelf"));
    }

    /**
     * 初始化界面.
     */
    private void initView() {
        // Builds the header from two layouts, inserting the top section at index 0. HeaderBinder
        // and InfoBinder fill it before it is added to the list.
        LayoutInflater inflater = getLayoutInflater();
        headerView = inflater.inflate(R.layout.cartoon_detail_header, null);
        LinearLayout topView = (LinearLayout) headerView.findViewById(R.id.cartoon_detail_top);
        topView.addView(LayoutInflater.from(this).inflate(R.layout.cartoon_detail_top, topView, false), 0);
        new HeaderBinder(this).bind((ViewGroup) headerView);
        new InfoBinder(this).bind((ViewGroup) headerView);

        View footerView = inflater.inflate(R.layout.cartoon_detail_footer, null);
        listView = (ListView) findViewById(R.id.cartoon_detail_list);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        // 为了使用ListView滚动监听，添加空数据源
        listView.setAdapter(new ListDataAdapter<String>(this, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Never called for a row, because the adapter's data list stays empty.
                return null;
            }
        });
        titleBar = findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);
        // The bar needs its own drawable because the scroll listener and setHeaderState change
        // only its alpha. It stays opaque white until the first of those updates.
        titleBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        titleText = (TextView) findViewById(R.id.title);
        titleText.setSoundEffectsEnabled(false);
        // Tapping the title shows the book id in a toast through a ThrottledClickListener built
        // with 15 and an interval of 200. Sound effects are turned off for this view.
        ThrottledClickListener innerListener = new ThrottledClickListener(15, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show("BookId:" + bookId);
            }
        });
        innerListener.setInterval(200);
        titleText.setOnClickListener(innerListener);
        Utils.applyFont(titleText);

        tabTop = (TabView) findViewById(R.id.cartoon_detail_tab_top);
        tabBack = (TabView) findViewById(R.id.cartoon_detail_tab_back);
        tabMiddle = (TabView) findViewById(R.id.cartoon_detail_tab_middle);
        tabShelf = (TabView) findViewById(R.id.cartoon_detail_tab_shelf);
        backButton = findViewById(R.id.web_back);
        backButton.setOnClickListener(this);
        backgroundLayout = (CustomizeBgRelativeLayout) findViewById(R.id.cartoon_detail_background);
        // Posted so that it runs after the layout pass. The background height becomes 270/480 of
        // the screen width; for example, a 1080px-wide screen gives 607px.
        new Handler().post(() -> {
            int width = ScreenUtils.getScreenWidth(this);
            if (width > 0) {
                backgroundLayout.getLayoutParams().height = (int) (width * 270.0F / 480.0F);
            }
            int[] location = new int[2];
            backgroundLayout.getLocationOnScreen(location);
        });
        updateTopViewForFixedHeight(titleBar);

        // The similar list is first set up here with four columns. bindDetail later replaces its
        // adapter with a three-column setup.
        similarBooksList = (FullShowListView) findViewById(R.id.cartoon_detail_similar);
        setupRecommendList(similarBooksList);

        titleView = (TextView) findViewById(R.id.search_book_name);
        Utils.applyFont(titleView);
        authorNameView = (TextView) findViewById(R.id.gift_single_desc);
        categoryLabel = (TextView) findViewById(R.id.cartoon_detail_category_label);
        categoryView = (TextView) findViewById(R.id.cartoon_detail_category);
        updateTimeView = (TextView) findViewById(R.id.file_date);
        sizeView = (TextView) findViewById(R.id.cartoon_detail_size);
        descriptionView = (EllipsizeTextView) findViewById(R.id.cartoon_detail_desc);
        descriptionView.setShowUpIcon(false);
        discountLabel = (TextView) findViewById(R.id.search_book_free);
        bottomDivider = findViewById(R.id.cartoon_detail_title_divider);
        buyButton = (Button) findViewById(R.id.cartoon_detail_read);
        contentView = findViewById(R.id.cartoon_detail_content);

        Utils.applyFont(buyButton);
        shelfIcon = (ImageView) findViewById(R.id.cartoon_detail_shelf_icon);
        shelfText = (TextView) findViewById(R.id.cartoon_detail_shelf_text);
        findViewById(R.id.book_detail_buy).setOnClickListener(this);
        findViewById(R.id.cartoon_detail_op_support).setOnClickListener(this);
        buyButton.setOnClickListener(this);
        //书架
        findViewById(R.id.cartoon_detail_op_shelf).setOnClickListener(this);

        listView.setOnScrollListener(scrollListener);
        //评论 查看全部
        commentCountView = (TextView) findViewById(R.id.cartoon_detail_comment_count);
        commentCountView.setOnClickListener(this);

        commentList = (FullShowListView) findViewById(R.id.cartoon_detail_comments);
        ArrayList<CommentListBean.BookCommentListBean> commentListItems = new ArrayList<CommentListBean.BookCommentListBean>();
        ArrayList<CommentListBean.BookCommentListBean> hots = new ArrayList<CommentListBean.BookCommentListBean>();
        final BookCommentAdapter mCommentAdapter = new BookCommentAdapter(this, commentListItems, hots,
                imageLoader, requester);
        commentList.setAdapter(mCommentAdapter);
        // A tap opens the thread for that comment with request code 201. Any exception, such as a
        // missing item, is only logged.
        commentList.setOnItemClickListener(new FullShowListView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, long id) {
                try {
                    CommentListBean.BookCommentListBean comment = mCommentAdapter
                            .getItem(position);
                    CommentListActivity.startForResult(CartoonDetailActivity.this, null,
                            bookId, comment.getCm_id(), 201);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });

        shareButton = findViewById(R.id.book_detail_share);
        shareButton.setOnClickListener(this);

        // The hero grid gets five columns from the screen width, 20dp of padding and the hero item
        // dimension. Both the grid and its title start hidden.
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int defaultPadding = Utils.dipToPx(this, 20.0F);
        int heroItemWidth = getResources().getDimensionPixelSize(R.dimen.book_detail_hero_max_space);
        findViewById(R.id.cartoon_detail_heroes_title).setVisibility(View.GONE);
        findViewById(R.id.book_detail_heroes).setVisibility(View.GONE);
        heroList = (FullShowListView) findViewById(R.id.book_detail_heroes);
        Utils.setupColumns(heroList, defaultPadding, screenWidth, heroItemWidth, 5);
        ArrayList<BookHeroesBean.UserInfo> heroes = new ArrayList<BookHeroesBean.UserInfo>();
        final HeroesAdapter heroAdapter = new HeroesAdapter(this, heroes, imageLoader);
        heroList.setAdapter(heroAdapter);
        heroList.setOnItemClickListener(new FullShowListView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, long id) {
                // Tapping your own avatar does nothing: the row's tag is compared with the
                // logged-in user id. Otherwise login is checked first, and a hero whose id does
                // not parse to an int (result -1) opens no chat.
                UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserID())
                        && userInfo.getUserID().equals(view.getTag(R.id.tag))) {
                    return;
                }
                AccountManager.getInstance().checkLogin(CartoonDetailActivity.this,
                        new AccountManager.LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        BookHeroesBean.UserInfo hero = heroAdapter.getItem(position);
                        int chatId = Utils.parseInt(hero.getUserId(), -1);
                        if (chatId != -1) {
                            MessageDetailActivity.start(CartoonDetailActivity.this, chatId,
                                    hero.getNick(), 199);
                        }
                    }

                    @Override
                    public void onLoginRequired(boolean isLogin) {
                        LoginActivity.start(CartoonDetailActivity.this);
                    }
                });
            }
        });
    }

    /**
     * 更新折扣标签.
     */
    private void updateDiscountLabel() {
        // Applies VIP rules on top of what bindDiscount set. It must therefore run after
        // bindDiscount, and after bindDetail has set epubBook.
        if (bookDetail != null) {
            int vipTag = bookDetail.getVip_tag();
            BookDetailBaseInfoBean.vipInfo vipInfo = bookDetail.getVip_info();
            BookDetailBaseInfoBean.adInfo adInfo = bookDetail.getAd_info();

            // The branches are checked in order. A VIP book with discount type 3 and discount 0
            // shows the img_desc text. Otherwise, an active ad with discount type below 2 hides
            // the label. Otherwise, for a VIP book, types 1 and 4 hide the label, and type 3 shows
            // img_desc unless the buy status is 3, the discount is 100, or the book is epub with a
            // non-zero discount. A case that matches none of these leaves the label unchanged.
            if (vipTag == 1 && vipInfo != null && vipInfo.getDiscount_type() == 3 && vipInfo.getDiscount() == 0) {
                discountLabel.setVisibility(View.VISIBLE);
                discountLabel.setText(vipInfo.getImg_desc());
            } else if (vipInfo != null
                    && adInfo != null && adInfo.getStatus() > 0
                    && vipInfo.getDiscount_type() < 2) {
                discountLabel.setVisibility(View.INVISIBLE);
            } else if (vipTag == 1 && vipInfo != null) {
                if (vipInfo.getDiscount_type() == 1 || vipInfo.getDiscount_type() == 4) {
                    discountLabel.setVisibility(View.INVISIBLE);
                } else if (bookDetail.getBuy_status() != 3
                        && vipInfo.getDiscount_type() == 3 && vipInfo.getDiscount() != 100
                        && (!epubBook || vipInfo.getDiscount() == 0)) {
                    discountLabel.setVisibility(View.VISIBLE);
                    discountLabel.setText(vipInfo.getImg_desc());
                }
            }
        }
    }

    /**
     * Used on failure paths. It switches the controller to its error view, which keeps any message
     * set just before the call.
     */
    private void hideWaitingDialog() {
        ViewStateController dialog = waitingDialog;
        if (dialog != null) {
            dialog.showError();
        }
    }

    /**
     * Shows the retry state; its retry action calls the listener created in initData.
     */
    private void showRetry() {
        ViewStateController dialog = waitingDialog;
        if (dialog != null) {
            dialog.showRetry();
        }
    }

    private void dismissWaiting() {
        ViewStateController dialog = waitingDialog;
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * 更新按钮显示.
     */
    private void updateBuyButton() {
        // The bought flag is computed on the calling thread (onResume calls this from a background
        // thread), and only the view update is posted. Buy status 3 overrides the
        // downloaded/download-all text.
        final boolean bought = isBookBought();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (buyButton != null && bookDetail != null) {
                    if (bookDetail.getBuy_status() == 3) {
                        buyButton.setText(R.string.book_detail_status_vip_free);
                    } else {
                        buyButton.setText(bought ? R.string.book_detail_downloaded : R.string.book_detail_download_all);
                    }
                }
            }
        });
    }

    private void showSimilar() {
        findViewById(R.id.cartoon_detail_similar).setVisibility(View.VISIBLE);
    }

    private void showPromoDialog() {
        // Nothing is shown once the activity is finishing. Both the close and the agree buttons
        // only dismiss the dialog.
        if (isFinishing()) {
            return;
        }

        final View promoView = View.inflate(this, R.layout.cartoon_detail_support_promo, null);
        final CustomDialog dialog = new CustomDialog(this) {
            @Override
            public View getCustomView() {
                return promoView;
            }
        };
        dialog.show();
        promoView.findViewById(R.id.remedy_close).setOnClickListener(view -> dialog.dismiss());
        promoView.findViewById(R.id.btn_privacy_agree).setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * 设置头部状态.
     * @param detailMode 属性{@code headerVisible}用于控制是否对Header滚动
     */
    public void setHeaderState(boolean detailMode) {
        // true fixes the header in detail mode: an opaque bar, a fully selected top tab, hidden
        // back and shelf tabs and the generic detail title. false returns to the transparent,
        // scroll-driven state. The bar alpha and top-tab changes are posted so they apply after
        // layout.
        headerVisible = detailMode;

        final View titleBar = this.titleBar;
        if (titleBar != null) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.getBackground().setAlpha(detailMode ? 255 : 0);
                }
            });
        }

        final TabView topBack = this.tabTop;
        if (topBack != null) {
            topBack.post(new Runnable() {
                @Override
                public void run() {
                    topBack.setSelectedPercent(detailMode ? 1f : 0f);
                }
            });
        }

        final TabView tabBack = this.tabBack;
        if (tabBack != null) {
            tabBack.setVisibility(detailMode ? View.INVISIBLE : View.VISIBLE);
        }

        if (tabMiddle != null) {
            // The middle tab is toggled only for a loaded, non-epub detail with a non-zero
            // discount percent. Otherwise its visibility is left unchanged.
            if (bookDetail != null && !bookDetail.isEpubBook() && bookDetail.getDiscount_percent() != 0) {
                tabMiddle.setVisibility(detailMode ? View.GONE : View.VISIBLE);
            }
        }

        final TabView shelfBtn = this.tabShelf;
        if (shelfBtn != null) {
            shelfBtn.setVisibility(detailMode ? View.INVISIBLE : View.VISIBLE);
        }

        final TextView titleText = this.titleText;
        if (titleText != null) {
            if (detailMode) {
                titleText.setText(R.string.detail_title);
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void reportEvent(String action) {
        Map<String, Object> map = new HashMap<>();
        // The id is passed through CMReadCompat.processBookId with siteId, the same form that
        // isInShelf uses.
        map.put("book_id", CMReadCompat.processBookId(bookId, siteId));
        map.put("book_name", bookName);
        StatHelper.logEvent(this, action, "bookDetail", null, map);
    }

    /**
     * Can be called from any thread, such as the broadcast receiver, loadCallback or
     * downloadBookFile, because the icon and text changes are posted to the UI thread. The
     * "inBookShelf" tag it sets is what stops the shelf button from starting another load.
     */
    protected void setInShelf() {
        TabView tabShelf = this.tabShelf;
        if (tabShelf != null) {
            tabShelf.refresh();
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (shelfIcon != null) {
                    shelfIcon.setImageResource(R.drawable.cartoon_detail_in_shelf);
                    shelfIcon.setTag("inBookShelf");
                    shelfText.setText(R.string.detail_in_shelf);
                }
                if (CartoonDetailActivity.this.tabShelf != null) {
                    CartoonDetailActivity.this.tabShelf.invalidate();
                }
            }
        });
    }

    protected boolean checkLogin() {
        // Returns the current login state and opens the login screen when logged out. Callers stop
        // when it returns false.
        boolean isLogin = UserSession.isLoggedIn();
        if (!isLogin) {
            LoginActivity.start(this);
        }
        return isLogin;
    }

    /**
     * 重新获取数据，包含：书籍详情、评论.
     */
    protected void reloadAll() {
        refreshDetail();
        loadComments();
    }

    protected boolean isInShelf() {
        // Queries the shelf database. onResume runs it off the UI thread after a delay, while
        // onClick and initData call it directly.
        return BookShelfDao.isInShelf(CMReadCompat.processBookId(bookId, siteId));
    }

    protected boolean isBookBought() {
        // A book counts as bought when the shelf cache holds a non-empty entry for bookId. A
        // missing cache or any exception counts as not bought.
        boolean isBought;
        try {
            isBought = !TextUtils.isEmpty(
                    (CharSequence) BookshelfManager.getInstance().getBookCache().getEntries().get(bookId));
        } catch (Exception e) {
            e.printStackTrace();
            isBought = false;
        }
        return isBought;
    }

    protected void setNotInShelf() {
        // Unlike setInShelf, this changes views directly, so it must run on the UI thread.
        // Clearing the tag lets the shelf button start a load again.
        TabView tabShelf = this.tabShelf;
        if (tabShelf != null) {
            tabShelf.refresh();
        }
        if (shelfIcon != null) {
            shelfIcon.setImageResource(R.drawable.cartoon_detail_add_shelf);
            shelfIcon.setTag(null);
            shelfText.setText(R.string.detail_add_shelf);
        }
        if (tabShelf != null) {
            tabShelf.invalidate();
        }
    }

    public String getChapterIdFromHistory() {
        // Maps the saved reading position to a chapter id. "0" is returned when there is no
        // history, no matching chapter, or an empty chapter id.
        HistoryData historyData = CacheLoader.getHistory(bookId);
        if (historyData == null) {
            return "0";
        }
        // The history stores a chapter index, which FavoriteHelper looks up by its string form;
        // for example, index 4 is looked up as "4".
        String chapterIndex = String.valueOf(historyData.getChapterIndex());

        ZoneChapter chapter = FavoriteHelper.getChapter(bookId, chapterIndex);
        if (chapter == null) {
            return "0";
        }

        String chapterId = chapter.getChapterId();
        if (TextUtils.isEmpty(chapterId)) {
            return "0";
        }

        return chapterId;
    }

    public String getCurrentChapterId() {
        // An explicit reader_chapterId extra takes precedence; otherwise the history position is
        // used. The download dialog and the share request both start from this value.
        String chapterId = getIntent().getStringExtra("reader_chapterId");
        if (TextUtils.isEmpty(chapterId)) {
            return getChapterIdFromHistory();
        }
        return chapterId;
    }

    public String getRequestFormatType() {
        // Special-format books request format type "2"; all others send an empty type.
        return BookShelfDao.isSpecialFormat(bookId) ? "2" : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 is used both for the support screen and for comment input, so an OK
        // result from either one shows the promo dialog. Every result is forwarded to the share
        // helper once it exists, and code 101 refreshes the account whatever the result code is.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            showPromoDialog();
        }
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 101) {
            AccountManager.getInstance().refresh(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks on the same view within 500 ms are dropped before any action runs; the
        // check is keyed by the view's hash code.
        if (!Utils.isClickAllowed(v.hashCode(), 500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.gift_single_desc:
            case R.id.cartoon_detail_pen_name: { // 作者
                // The tag is the more-books URL that bindAuthor sets. A view without a string tag
                // does nothing.
                Object tag = v.getTag();
                if (tag instanceof String) {
                    CommWebViewActivity.start((Context) this, tag.toString());
                }
                break;
            }
            case R.id.cartoon_detail_op_shelf: // 加入书架
                // Blocked while any book load is pending, and before the detail has arrived,
                // because buildNdlFile reads bookDetail.
                if (discountBadge != DISCOUNT_NONE || bookDetail == null) {
                    return;
                }
                // A load starts only while the icon has no tag. discountBadge is set only when a
                // load starts.
                if (shelfIcon.getTag() == null) {
                    discountBadge = DISCOUNT_BUY;
                    bookLoader.loadBook(bookId, Utils.formatBookName(bookName), siteId, loadCallback, buildNdlFile());
                    reportEvent("addShelfing");
                    Analytics.onEvent(this, "book_detail_add_shelf_btn_click");
                }
                break;
            case R.id.cartoon_detail_catalog: // catalog
                Analytics.onEvent(this, "book_detail_catalog_btn_click");
                // A book already on the shelf opens its catalog directly from the cached record
                // path. Otherwise the book is loaded first, and loadCallback opens the catalog
                // with the new file's path.
                if (isInShelf()) {
                    bookLoader.openCatalog(bookId, bookName, getCachedChapterId(), false);
                    break;
                }
                if (discountBadge != DISCOUNT_NONE) {
                    return;
                }
                discountBadge = DISCOUNT_CATALOG;
                bookLoader.loadBook(bookId, Utils.formatBookName(bookName), siteId, loadCallback, buildNdlFile());
                break;
            case R.id.cartoon_detail_op_support:
                // Without a network, the unavailable toast is posted and the whole screen closes.
                // With a network, the support screen opens with request code 1000.
                if (!checkDownloadAvailable()) {
                    finish();
                    return;
                }
                SupportBookActivity.startForResult(this, bookId, bookName, false, 1000);
                break;
            case R.id.book_detail_buy: // buy
                // isEnable is inherited from the base activity. After the network and login
                // checks, the download dialog flow starts only when the book is neither shown as
                // downloading by its status text nor already downloading in PurchaseManager.
                // Otherwise the queued toast is posted.
                if (!isEnable()) {
                    return;
                }
                if (!NetworkUtils.isConnected()) {
                    ToastUtil.post(R.string.network_unavailable);
                    return;
                }
                if (!checkLogin()) {
                    return;
                }
                if (!TextUtils.equals(DownloadStatusUtils.getStatusText(bookId), "正在下载")
                        && !PurchaseManager.getInstance().isDownloading(bookId)) {
                    downloadBook();
                    reportEvent("buying");
                    Analytics.onEvent(this, "book_detail_buy_btn_click");
                    break;
                }
                ToastUtil.post(R.string.book_detail_download_queued);
                return;
            case R.id.cartoon_detail_read: // read
                // For a book on the shelf, the reader opens at the cached record path, or nothing
                // happens if that path is empty. Otherwise the book is loaded and loadCallback
                // opens the reader. The reading event is reported in both cases once the guards
                // pass.
                if (isInShelf()) {
                    String lastChapterId = getCachedChapterId();
                    if (!TextUtils.isEmpty(lastChapterId)) {
                        bookLoader.openBook(this, lastChapterId, false);
                    }
                } else {
                    if (discountBadge != DISCOUNT_NONE || bookDetail == null) {
                        return;
                    }
                    discountBadge = DISCOUNT_READ;
                    bookLoader.loadBook(bookId, Utils.formatBookName(bookName), siteId, loadCallback, buildNdlFile());
                }
                reportEvent("reading");
                break;
            case R.id.book_detail_share: // share
                // The share dialog is created once and reused, but its chapter id is refreshed on
                // every tap.
                if (shareHelper == null) {
                    shareHelper = new ShareDialog2(this, requester, bookId, true);
                }
                shareHelper.setRequestParams(getCurrentChapterId(), "0");
                shareHelper.openShareDialog();
                break;
            case R.id.cartoon_detail_comment_write:
            case R.id.book_detail_contact_title: // 写评论
                if (!NetworkUtils.isConnected()) {
                    ToastUtil.post(R.string.network_unavailable);
                    return;
                }
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(this);
                    return;
                }
                if (!TextUtils.isEmpty(bookId)) {
                    // The comment screen receives getBook_from() - 1, 5 and request code 1000.
                    // bookDetail must already be loaded at this point.
                    CommentInputActivity.startSimple(this, bookId, bookDetail.getBook_from() - 1, 5, 1000);
                }
                Analytics.onEvent(this, "book_detail_more_comment_btn_click");
                break;
            case R.id.web_back: // back
                finish();
                break;
            case R.id.cartoon_detail_comment_count: // 评论
                if (!TextUtils.isEmpty(bookId)) {
                    CommentListActivity.start(this, null, bookId, "bookdetail");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup runs before super.onCreate and setContentView.
        Utils.setupWindow(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartoon_detail);
        // 背景为透明色
        setBackGroundColor(0);
        ImmersiveHelper.setImmersive(this, true);
        DialogUtils.init(this);
        Intent intent = getIntent();
        if (null != intent) {
            // The book id comes from the bookId extra or, if that is empty, from the bookId query
            // parameter of the intent's data URI. With neither, the screen finishes.
            bookId = intent.getStringExtra("bookId");
            if (TextUtils.isEmpty(bookId)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    bookId = uri.getQueryParameter("bookId");
                }
            }

            siteId = intent.getStringExtra("siteId");
            if (TextUtils.isEmpty(bookId)) {
                ToastUtil.post(R.string.detail_no_book);
                finish();
                return;
            }
            notRealAddShelf = intent.getBooleanExtra("notRealAddShelf", false);
        }

        // bookLoader must exist before the click handlers can run. initView must come before
        // initData, which updates the views that initView finds.
        bookLoader = new BookReadLauncher(this);
        // Registers this activity as commentListener on BookDetailCallback; that registration is
        // what calls onCommentChanged.
        Utils.registerListener(this, BookDetailCallback.getInstance(), "commentListener");
        initView();
        initData();

        Analytics.onEvent(this, String.format("book_detail_pageStart_%s", bookId));
    }

    @Override
    protected void onDestroy() {
        // Releases the image loader and share helper, and removes the receivers and account
        // listener added in registerReceivers.
        ImageLoader loader = imageLoader;
        if (loader != null) {
            loader.release();
        }
        if (purchaseReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseReceiver);
        }
        AccountManager.getInstance().removeListener(userInfoListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shelfReceiver);

        if (shareHelper != null) {
            shareHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears both static sets in ChapterLoaderCompat every time the screen returns to the
        // foreground.
        ChapterLoaderCompat.sChapterDownloaded.clear();
        ChapterLoaderCompat.sBookShelfOff.clear();
        // The shelf check runs off the UI thread after a 500 ms delay, and the result is applied
        // in onPostExecute. notRealAddShelf forces the not-in-shelf look even when the database
        // reports the book.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                SystemClock.sleep(500);
                return isInShelf();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean && !notRealAddShelf) {
                    setInShelf();
                } else {
                    setNotInShelf();
                }
            }
        }.execute();
        // Refreshes the buy button text after the same 500 ms delay, from a background thread;
        // updateBuyButton posts the view change itself.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(500);
                updateBuyButton();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shows the waiting view on every start until the first detail response, success or error,
        // has arrived.
        if (!dataLoaded) {
            showWaiting(false, 0);
        }
    }

    private void bindChapters(BookDetailBaseInfoBean detail) {
        // The catalog button gets its click listener only here, so it does nothing until a detail
        // response has been bound.
        chaptersText = (TextView) findViewById(R.id.cartoon_detail_chapters);
        findViewById(R.id.cartoon_detail_catalog).setOnClickListener(this);
        if (chaptersText != null) {
            chaptersText.setText(getString(R.string.search_chapter_count, detail.getChapters()));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindRecommend(BookDetailBaseInfoBean detail) {
        String recommend = detail.getRecommend();
        if (TextUtils.isEmpty(recommend)) {
            if (recommendView != null) {
                recommendView.setVisibility(View.GONE);
            }
            return;
        }
        findViewById(R.id.book_detail_vip_bottom).setVisibility(View.VISIBLE);
        if (recommendView == null) {
            recommendView = ((ViewStub) findViewById(R.id.cartoon_detail_recommend_stub))
                    .inflate();
        } else {
            recommendView.setVisibility(View.VISIBLE);
        }
        boolean flag = Utils.isCompatMode();
        TextView contentView = (TextView) recommendView
                .findViewById(R.id.cartoon_detail_recommend_text);
        // Outside compat mode, on API 16 or later, the layout's bottom padding is reduced by the
        // text's extra line spacing; for example, 20px of padding with 6px of spacing becomes
        // 14px.
        if (!flag) {
            View layout = findViewById(R.id.cartoon_detail_recommend_layout);
            if (Build.VERSION.SDK_INT >= 16) {
                layout.setPadding(layout.getPaddingLeft(),
                        layout.getPaddingTop(),
                        layout.getPaddingRight(),
                        (int) (layout.getPaddingBottom() - contentView
                                .getLineSpacingExtra()));
            }
        }
        // "推荐理由" 点击
        recommendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the recommendation toggles the description between collapsed and
                // expanded.
                if (descriptionView != null) {
                    descriptionView.toggle();
                }
            }
        });
        contentView.setText(recommend);
        // The three-line limit on the description is applied after the recommendation text has
        // been laid out.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if (descriptionView != null) {
                    descriptionView.setLimitLines(3);
                }
            }
        });
    }

    private void bindSimilarBooks(BookDetailBaseInfoBean detail) {
        // Expects the SimilarBooksAdapter that bindDetail installs through setupSimilarList. Old
        // items are cleared before the new list is added, and the list is hidden when there are no
        // similar books.
        ListDataAdapter adapter = (ListDataAdapter) similarBooksList.getAdapter();
        if (adapter instanceof SimilarBooksAdapter) {
            ((SimilarBooksAdapter) adapter).reset();
        }
        adapter.getItems().clear();
        if (detail.getSimilar_books() == null || detail.getSimilar_books().size() <= 0) {
            hideSimilar();
        } else {
            showSimilar();
            adapter.getItems().addAll(detail.getSimilar_books());
        }
        adapter.notifyDataSetChanged();
    }

    protected void bindBuyStatus(int status) {
        // Status 3 always shows the VIP-free text. Otherwise the downloaded text appears only for
        // a bought book, and the current text is kept for other books.
        if (status == 3) {
            buyButton.setText(R.string.book_detail_status_vip_free);
        } else if (isBookBought()) {
            buyButton.setText(R.string.book_detail_downloaded);
        }
    }

    /**
     * 设置图书详情布局.
     */
    protected void bindDetail(BookDetailBaseInfoBean detail) {
        // epubBook must be set here, before bindDiscount, because updateDiscountLabel reads it.
        epubBook = detail.isEpubBook();
        detail.getBook_from();

        String contact = detail.getContact_full_name();
        String name = detail.getContact_name();
        if (TextUtils.isEmpty(contact)) {
            contact = name;
        }

        TextView catalogView = (TextView) findViewById(R.id.book_detail_contact_title);
        Utils.applyFont(catalogView);

        // The buy row is shown for every buy status other than 3, and is never hidden here.
        if (detail.getBuy_status() != 3) {
            findViewById(R.id.book_detail_buy).setVisibility(View.VISIBLE);
        }

        categoryLabel.setText(R.string.cartoon_detail_category_label);
        bindCategories(detail.getCategories());
        catalogView.setText(R.string.cartoon_detail_write_comment);
        int chapter = detail.getChapters();
        // When there are chapters, sizeView switches from the byte size set by bindUpdateInfo to
        // the done or ongoing chapter text (for example, the done string with 42), and the update
        // row follows the update-time view. With no chapters, both are hidden.
        if (chapter > 0) {
            String chapterNum;
            if (detail.isBookDone()) {
                chapterNum = getString(R.string.cartoon_detail_chapters_done, detail.getChapters());
            } else {
                chapterNum = getString(R.string.cartoon_detail_chapters_ongoing, detail.getChapters());
            }

            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(chapterNum);

            findViewById(R.id.cartoon_detail_update_row).setVisibility(isUpdateTimeVisible() ? View.VISIBLE : View.GONE);
        } else {
            sizeView.setVisibility(View.GONE);
            findViewById(R.id.cartoon_detail_update_row).setVisibility(View.GONE);
        }
        updateBuyButton();

        // Replaces the similar list's adapter with a fresh three-column one every time a detail is
        // bound, before bindSimilarBooks fills it.
        setupSimilarList(similarBooksList);

        TextView siteName = (TextView) findViewById(R.id.book_detail_contact);

        Resources resources = getResources();
        siteName.setText(resources.getString(R.string.book_detail_contact, contact));

        detail.isBenefit();
        discountPercent = detail.getDiscount_percent();

        // Books whose source is 2 skip the price discount label entirely.
        if (detail.getBook_from() != 2) {
            bindDiscount(detail, resources, discountPercent);
        }

        // 上报书籍详情
        StatHelper.reportBookDetail(this, bookId, bookName, false);
    }

    /**
     * 设置分类信息.
     * @param categories 分类信息
     */
    public void bindCategories(List<BookDetailBaseInfoBean.ComicCategory> categories) {
        // Joins the category names with spaces and trims the result; for example, [Action, Comedy]
        // gives "Action Comedy". An empty result leaves the category view and its divider as they
        // were.
        String text = "";
        if (categories != null && !categories.isEmpty()) {
            Iterator<BookDetailBaseInfoBean.ComicCategory> iterator = categories.iterator();
            while (iterator.hasNext()) {
                text += iterator.next().getName();
                text += " ";
            }
        }
        text = text.trim();
        if (!TextUtils.isEmpty(text)) {
            categoryView.setText(text);
            categoryView.setVisibility(View.VISIBLE);
            findViewById(R.id.cartoon_detail_category_divider).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置更新信息.
     */
    public void bindUpdateInfo(BookDetailBaseInfoBean detail) {
        boolean visible = true;
        // Status 1 shows the finished text. Otherwise the parsed and formatted last-update time is
        // shown, or the view is hidden when the time is missing. The update row stays visible only
        // when both that text and a positive book size exist; bindDetail may recompute the row
        // afterwards.
        int bookStatus = detail.getBook_status();
        if (bookStatus == 1) {
            updateTimeView.setText(R.string.detail_book_finished);
        } else {
            String updateTime = detail.getLast_update_time();
            if (!TextUtils.isEmpty(updateTime)) {
                updateTimeView.setText(getString(R.string.detail_updated_at, Utils.formatDate(Utils.parseTime(updateTime))));
            } else {
                updateTimeView.setVisibility(View.GONE);
                visible = false;
            }
        }
        if (detail.getBook_size() > 0) {
            sizeView.setText(Utils.formatSize(detail.getBook_size()));
        } else {
            sizeView.setVisibility(View.GONE);
            visible = false;
        }

        findViewById(R.id.cartoon_detail_update_row).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置相似图书列表.
     */
    private void setupSimilarList(FullShowListView list) {
        // Three columns with 10dp of padding, sized from the similar-item dimension. Each tap
        // reports the position and book id under stat id 527, then opens that book's detail with
        // type 2.
        list.setWeightSum(3);
        int totalWidth = ScreenUtils.getScreenWidth(this);
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.cartoon_detail_similar_item_width);
        Utils.setupColumns(list, Utils.dipToPx(this, 10.0F), totalWidth, itemWidth, 3);
        List<BookDetailBaseInfoBean.SimilarBook> books = new ArrayList<BookDetailBaseInfoBean.SimilarBook>();
        list.setAdapter(new SimilarBooksAdapter(this, books, imageLoader));
        list.setOnItemClickListener(new FullShowListView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, long id) {
                BookDetailBaseInfoBean.SimilarBook similarBook = (BookDetailBaseInfoBean.SimilarBook) list
                        .getAdapter().getItem(position);
                StatHelper.reportClick((Context) CartoonDetailActivity.this, "527", "" + position, "book",
                        similarBook.getBook_id(), similarBook.getBook_id(), (String) null);
                BaseBookDetailActivity.openBookDetail(CartoonDetailActivity.this, similarBook.getBook_id(), null, 2);
                Analytics.onEvent(CartoonDetailActivity.this, "book_detail_similar_book_btn_click");
            }
        });
    }

    /**
     * 设置推荐图书列表.
     */
    protected void setupRecommendList(FullShowListView list) {
        // Same click handling as setupSimilarList, but with four columns sized from the
        // recommend-item dimension.
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.cartoon_detail_recommend_item_width);
        Utils.setupColumns(list, Utils.dipToPx(this, 10.0F), screenWidth, itemWidth, 4);
        List<BookDetailBaseInfoBean.SimilarBook> books = new ArrayList<BookDetailBaseInfoBean.SimilarBook>();
        list.setAdapter(new SimilarBooksAdapter(this, books, imageLoader));
        list.setOnItemClickListener(new FullShowListView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, long id) {
                BookDetailBaseInfoBean.SimilarBook similarBook = (BookDetailBaseInfoBean.SimilarBook) list
                        .getAdapter().getItem(position);
                StatHelper.reportClick((Context) CartoonDetailActivity.this, "527", "" + position, "book",
                        similarBook.getBook_id(), similarBook.getBook_id(), (String) null);
                BaseBookDetailActivity.openBookDetail(CartoonDetailActivity.this, similarBook.getBook_id(), null, 2);
                Analytics.onEvent(CartoonDetailActivity.this, "book_detail_similar_book_btn_click");
            }
        });
    }

    protected void bindAuthor(BookDetailBaseInfoBean detail) {
        // Starts with the pen-name view and its divider hidden. They are shown only when a pen
        // name exists that differs from the author name.
        View contributeLink = findViewById(R.id.cartoon_detail_contribute);
        findViewById(R.id.cartoon_detail_author_divider).setVisibility(View.INVISIBLE);
        findViewById(R.id.cartoon_detail_pen_name).setVisibility(View.INVISIBLE);

        if (contributeLink != null) {
            contributeLink.setVisibility(View.VISIBLE);
        }
        String author = detail.getAuthor_name();
        String pen = detail.getAuthor_sign_name();
        boolean hasPen = !TextUtils.isEmpty(pen) && !TextUtils.equals(author, pen);

        BookDetailBaseInfoBean.AuthorBookBean author_books = detail.getAuthor_books();
        BookDetailBaseInfoBean.AuthorBookBean pen_books = detail.getAuthor_sign_books();
        boolean hasBooks = author_books != null;
        boolean hasPenBooks = pen_books != null;

        // The author name is cut to eight characters plus "..." only when a pen name is shown as
        // well; for example, a ten-character name keeps its first eight characters.
        if (!TextUtils.isEmpty(author) && hasPen && author.length() > 8) { //作者与作家名称，超过8个字符截取
            author = author.substring(0, 8) + "...";
        }
        authorNameView.setText(author);

        boolean showArrow = false;
        // When the author has more books, the author view gets the more-books URL as its tag for
        // onClick. The arrow goes on the author view when there is no pen name, and on the pen
        // view otherwise.
        if (hasBooks && author_books.getHas_more() == 1) {
            showArrow = true;
            if (!hasPen) {
                authorNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.detail_author_more_arrow, 0);
            }
            authorNameView.setTag(UrlBuilder.buildFullUrl(author_books.getMore()));
            authorNameView.setOnClickListener(this);
        }
        if (hasPen) {
            if (!TextUtils.isEmpty(author)) {
                findViewById(R.id.cartoon_detail_author_divider).setVisibility(View.VISIBLE);
            }
            TextView penView = (TextView) findViewById(R.id.cartoon_detail_pen_name);
            penView.setVisibility(View.VISIBLE);
            penView.setText(pen);
            if (showArrow) {
                penView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.detail_author_more_arrow, 0);
            }
            // The pen view's own link uses the pen-name books URL and does not depend on the
            // author's has_more flag.
            if (hasPenBooks && pen_books.getHas_more() == 1) {
                penView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.detail_author_more_arrow, 0);
                penView.setTag(UrlBuilder.buildFullUrl(pen_books.getMore()));
                penView.setOnClickListener(this);
            }
        }
    }

    /**
     * 维护价格折扣标签.
     */
    private void bindDiscount(BookDetailBaseInfoBean detail,
                              Resources resources, int mDiscount) {
        // A discount of 0 shows a free label for buy status 2 or 3. A discount of 1 to 99 shows
        // the BookTagBinder text, or hides the label when that text is empty. A discount of 100 or
        // more leaves the label as it is. updateDiscountLabel then applies the VIP rules on top.
        if (mDiscount == 0) {
            if (detail.getBuy_status() == 2) {
                discountLabel.setVisibility(View.VISIBLE);
                discountLabel.setText(R.string.search_free_other);
            } else if (detail.getBuy_status() == 3) {
                discountLabel.setVisibility(View.VISIBLE);
                discountLabel.setText(R.string.search_free);
            }
        } else if (mDiscount < 100) {
            String label = BookTagBinder.getDiscountText((float) mDiscount);
            if (!TextUtils.isEmpty(label)) {
                discountLabel.setVisibility(View.VISIBLE);
                discountLabel.setText(label);
            } else {
                discountLabel.setVisibility(View.INVISIBLE);
            }
        }

        updateDiscountLabel();
    }

    /**
     * 绑定同名书籍布局.
     */
    protected void bindSameName(BookDetailBaseInfoBean detail) {
        // Only the first two same-name books are used. The stub is inflated once and reused, and
        // an empty list hides the block.
        if (detail == null) {
            return;
        }
        final List<BookDetailBaseInfoBean.SameBook> samename_books = detail.getSamename_books();
        if (samename_books == null || samename_books.isEmpty()) {
            if (sameNameView != null) {
                sameNameView.setVisibility(View.GONE);
            }
            return;
        }
        if (sameNameView == null) {
            // 加载同名图书布局
            sameNameView = ((ViewStub) findViewById(R.id.cartoon_detail_same_name_stub)).inflate();
        } else {
            sameNameView.setVisibility(View.VISIBLE);
        }
        LinearLayout layout1 = (LinearLayout) sameNameView.findViewById(R.id.cartoon_detail_same_name1); //第一本书
        ImageView img1 = (ImageView) sameNameView.findViewById(R.id.cartoon_detail_same_name_icon1);
        TextView name1 = (TextView) sameNameView.findViewById(R.id.cartoon_detail_same_name_text1);
        LinearLayout layout2 = (LinearLayout) sameNameView.findViewById(R.id.cartoon_detail_same_name2); //第二本书
        ImageView img2 = (ImageView) sameNameView.findViewById(R.id.cartoon_detail_same_name_icon2);
        TextView name2 = (TextView) sameNameView.findViewById(R.id.cartoon_detail_same_name_text2);
        View view = sameNameView.findViewById(R.id.cartoon_detail_same_name_divider);                           //中间分割线
        layout1.setOnClickListener(v -> {
            BaseBookDetailActivity.openBookDetail(this,
                    samename_books.get(0).getBookid(), null,
                    samename_books.get(0).getBooktype());
            reportSameNameClick(samename_books.get(0).getBookid());
        });
        // This listener reads index 1. It can only fire when two or more books exist, because the
        // second row is hidden for a single book.
        layout2.setOnClickListener(v -> {
            BaseBookDetailActivity.openBookDetail(this,
                    samename_books.get(1).getBookid(), null,
                    samename_books.get(1).getBooktype());
            reportSameNameClick(samename_books.get(1).getBookid());
        });
        // A single book uses the long type label. Two or more books use the short labels, cut to
        // four characters. An unknown type falls back to the default label.
        if (ListUtils.size(samename_books) == 1) {
            //一本图书 隐藏第二本和分割线
            String label = getBooktypeLabel(samename_books.get(0).getBooktype(), true);
            if (TextUtils.isEmpty(label)) {
                label = getString(R.string.same_name_default);
            }
            name1.setText(label);
            img1.setImageResource(getTypeIcon(samename_books.get(0).getBooktype()));
            layout2.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        } else if (ListUtils.size(samename_books) >= 2) {
            //多本图书 显示左右布局
            String label = getBooktypeLabel(samename_books.get(0).getBooktype(), false);
            if (TextUtils.isEmpty(label)) {
                label = getString(R.string.same_name_default);
            } else if (label.length() > 4) {
                label = label.substring(0, 4);
            }
            name1.setText(label);
            img1.setImageResource(getTypeIcon(samename_books.get(0).getBooktype()));
            label = getBooktypeLabel(samename_books.get(1).getBooktype(), false);
            if (TextUtils.isEmpty(label)) {
                label = getString(R.string.same_name_default);
            } else if (label.length() > 4) {
                label = label.substring(0, 4);
            }
            name2.setText(label);
            img2.setImageResource(getTypeIcon(samename_books.get(1).getBooktype()));
            layout2.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据图书类型获取显示文字.
     * @param only 是否是单个同名书籍
     */
    private String getBooktypeLabel(int booktype, boolean only) {
        // Types 0 and 1 map to the book label, 2 to comic and 3 to audio. Any other type returns
        // an empty string, which callers replace with the default label.
        if (only) {
            if (booktype == 0 || booktype == 1) {
                return getString(R.string.same_name_book);
            }
            if (booktype == 2) {
                return getString(R.string.same_name_comic);
            }
            if (booktype == 3) {
                return getString(R.string.same_name_audio);
            }
        } else {
            if (booktype == 0 || booktype == 1) {
                return getString(R.string.same_name_book_short);
            }
            if (booktype == 2) {
                return getString(R.string.same_name_comic_short);
            }
            if (booktype == 3) {
                return getString(R.string.same_name_audio_short);
            }
        }
        return "";
    }

    private void loadTopic(BookDetailBaseInfoBean.Topic topic) {
        // A null topic changes nothing, and an empty image hides an already inflated topic view.
        // Otherwise TopicImageCallback inflates or shows the view once the image loads, and
        // carries the topic URL for the click.
        if (topic != null) {
            String picUrl = topic.getImage();
            String source = topic.getUrl();
            if (!TextUtils.isEmpty(picUrl)) {
                imageLoader.loadImage(-1, null, picUrl, 0, 0,
                        new TopicImageCallback(this, source));
            } else {
                if (topicView != null) {
                    topicView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCommentChanged(String changedBookId, String extra) {
        // Reloads the comments only when the changed book is this one and the device is online.
        if (TextUtils.equals(bookId, changedBookId)) {
            if (!NetworkUtils.isConnected()) {
                return;
            }
            loadComments();
        }
    }

    /**
     * 根据图书类型获取显示图标.
     */
    private int getTypeIcon(int booktype) {
        // Uses the same type mapping as getBooktypeLabel; unknown types return -1.
        if (booktype == 0 || booktype == 1) {
            return R.drawable.same_name_book_icon;
        }
        if (booktype == 2) {
            return R.drawable.same_name_comic_icon;
        }
        if (booktype == 3) {
            return R.drawable.same_name_audio_icon;
        }
        return -1;
    }
}
