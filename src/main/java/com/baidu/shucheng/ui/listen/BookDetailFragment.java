/*
 * Shows the header of an audio book's detail page: description, recommendation, contact line,
 * same-name links, topic banner, whole-book price, similar books and a short comment list. The
 * host passes the book bean through setBookInfo and can pass an ImageLoader and NetRequest before
 * the view is built. onCreate fills in a default bean and request, and adds a child
 * BookDetailCallback that reports comment edits back to onCommentChanged. onViewCreated inflates
 * the header into an otherwise empty RecyclerView, wires every child view, registers a purchase
 * broadcast for this book and starts the comment request. Clicks go through onClick, and a host
 * implementing PurchaseCallback is told when a purchase succeeds.
 */
package com.baidu.shucheng.ui.listen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.netprotocol.BookDetailBaseInfoBean;
import com.baidu.shucheng.modularize.common.ModuleUtils;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookdetail.BookCommentAdapter;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.ui.bookdetail.FullShowListView;
import com.baidu.shucheng.ui.bookdetail.SimilarBooksAdapter;
import com.baidu.shucheng.ui.bookdetail.CommentInputActivity;
import com.baidu.shucheng.ui.comment.CommentListActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng.ui.view.textview.EllipsizeTextView;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.payment.BaseBuyPayment;
import com.baidu.shucheng91.payment.CheckBuyDialogController;
import com.baidu.shucheng91.payment.FavoriteBuyPayment;
import com.baidu.shucheng91.util.ListUtils;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;

import cn.computron.stat.Analytics;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import lib.core.base.net.url.UrlConfig;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍详情Fragment
 */
public class BookDetailFragment extends BaseFragment implements View.OnClickListener, BookDetailCallback.BookDetailListener {

    /**
     * Receives the local broadcast for this book's bought action, registered in
     * registerPurchaseReceiver. It sets the bean's buy status to 1 so later reads see the book as
     * bought. It removes the buy button R.id.d4, fading it when the fragment is visible and hiding
     * it at once otherwise.
     */
    BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到购买成功，页面刷新为已购买状态
            if (bookInfo != null) {
                bookInfo.setBuy_status(1);
            }
            // findView searches headerView, which is set before the receiver is registered, so the
            // lookup runs against the inflated header.
            View favoriteBuy = findView(R.id.d4);
            if (favoriteBuy != null) {
                if (isFragmentVisible()) {
                    fadeOut(favoriteBuy);
                } else {
                    favoriteBuy.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Root of the header layout added to the RecyclerView; findView resolves every detail widget
     * inside it, so it must be set before any findView call.
     */
    private View headerView;
    /**
     * Collapsible description text; the recommend block toggles its ellipsis on click and limits
     * it to three lines once posted.
     */
    private EllipsizeTextView descriptionView;
    /**
     * Link showing the total comment count, made visible only when more than three comments exist
     * and hidden again by resetCommentFooter.
     */
    protected TextView commentCountView;
    /**
     * Shows the comments returned by loadComments, or the write-comment footer inflated by
     * resetCommentFooter when none load.
     */
    protected FullShowListView commentList;
    /**
     * Made visible only when both the contact info and the recommend text are non-empty.
     */
    private TextView contactCpView;
    /**
     * Grid of similar books set up with four columns in initSimilarBooks and filled by
     * showSimilarBooks.
     */
    protected FullShowListView similarBooksList;
    // ImageLoader、NetRequest 用于加载图片和评论，可由此fragment外部传入
    private ImageLoader imageLoader;
    /**
     * Request helper for the comment pull and the comment adapter; onCreate creates one only when
     * the host has not supplied one through setDataCache.
     */
    private NetRequest dataCache;

    /**
     * Current whole-book payment flow; each buy click releases the previous helper before creating
     * a new one, and onDestroy releases the last one.
     */
    private FavoriteBuyPayment purchaseHelper;
    /**
     * Set in onAttach only when the host context implements PurchaseCallback; when it stays null,
     * a successful purchase is not reported upward.
     */
    private PurchaseCallback purchaseCallback;

    /*
    * 书籍信息，由外部整体设置
    * */
    private BookDetailBaseInfoBean bookInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PurchaseCallback) {
            purchaseCallback = (PurchaseCallback) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the RecyclerView R.id.k2 that onViewCreated looks up.
        return inflater.inflate(R.layout.my, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host that never called setBookInfo still gets an empty bean, so the getters called in
        // onViewCreated and onClick have an object to run on.
        if (bookInfo == null) {
            bookInfo = new BookDetailBaseInfoBean();
        }
        if (dataCache == null) {
            dataCache = new NetRequest();
        }

        // The tag check keeps a single BookDetailCallback, because the child fragment manager
        // restores fragments it already holds after recreation; commitAllowingStateLoss lets the
        // add go through even when state has already been saved.
        if (getChildFragmentManager().findFragmentByTag("commentListener") == null) {
            BookDetailCallback bookDetailCallback = BookDetailCallback.newInstance();
            bookDetailCallback.setListener(this);
            getChildFragmentManager().beginTransaction().add(bookDetailCallback, "commentListener")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (purchaseHelper != null) {
            purchaseHelper.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration made through init in onViewCreated, so each view lifetime
        // registers the receiver once and unregisters it once.
        if (purchaseReceiver != null) {
            LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(purchaseReceiver);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rc = (RecyclerView) view.findViewById(R.id.k2);
        rc.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // Wraps an inner adapter with no items, so the list shows only the header view, which
        // carries the whole detail page.
        final ModuleUtils.ModularAdapter<? extends RecyclerView.ViewHolder> adapter = new ModuleUtils.ModularAdapter<>(
                new RecyclerView.Adapter() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        return null;
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

                    }

                    @Override
                    public int getItemCount() {
                        return 0;
                    }
                });
        // Inflated against the RecyclerView as parent but not attached, so the header gets the
        // right layout params while the adapter does the attaching.
        headerView = LayoutInflater.from(getHostActivity()).inflate(R.layout.mr, rc, false);
        adapter.addHeaderView(headerView);
        rc.setAdapter(adapter);

        descriptionView = (EllipsizeTextView) findView(R.id.jy);
        descriptionView.setShowUpIcon(false);
        commentCountView = (TextView) findView(R.id.cm);
        commentCountView.setOnClickListener(this);
        commentList = (FullShowListView) findView(R.id.ju);
        // Both lists start empty; loadComments later clears and fills the adapter's items.
        final ArrayList<CommentListBean.BookCommentListBean> bookComments = new ArrayList<>();
        ArrayList<CommentListBean.BookCommentListBean> bookTopComments = new ArrayList<>();
        final BookCommentAdapter commentAdapter = new BookCommentAdapter(getHostActivity(), bookComments, bookTopComments,
                imageLoader, dataCache);
        commentAdapter.setFragment(this);
        commentList.setAdapter(commentAdapter);
        // Opens the comment list for the tapped comment with request code 201; failures such as a
        // bad position are logged and the click is dropped.
        commentList.setOnItemClickListener(new FullShowListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                try {
                    CommentListBean.BookCommentListBean comment = commentAdapter.getItem(position);
                    CommentListActivity.startForResult(getHostActivity(), BookDetailFragment.this, bookInfo.getBook_id(),
                            comment.getCm_id(), 201);
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        });
        // Buy/listen button; it stays hidden until showBuyPrice finds the book unbought and sold
        // as a whole audio book.
        findView(R.id.d4).setOnClickListener(this);    //收听
        similarBooksList = (FullShowListView) findView(R.id.dj);
        // Must run before showSimilarBooks, which casts the adapter installed here.
        initSimilarBooks(similarBooksList);
        // Registers the purchase receiver and starts the comment request; both use the book id, so
        // bookInfo must already hold the host's bean.
        init();

        String bookDesc = bookInfo.getBook_desc();
        if (!TextUtils.isEmpty(bookDesc)) {
            descriptionView = (EllipsizeTextView) findView(R.id.jy);
            descriptionView.setText(bookDesc);
        }
        String contactCpInfo = bookInfo.getContact_cp_info();
        if (!TextUtils.isEmpty(contactCpInfo) && !TextUtils.isEmpty(bookInfo.getRecommend())) {
            contactCpView = (TextView) findView(R.id.jq);
            contactCpView.setVisibility(View.VISIBLE);
            contactCpView.setText(contactCpInfo);
        }
        // Besides the contact name, this inflates the same-name block when such books exist.
        showContactInfo(bookInfo);
        showRecommend(bookInfo);

        showTopic(bookInfo.getCustom_topic());
        showBuyPrice(bookInfo);
        showSimilarBooks(bookInfo);

        // With neither description nor recommendation, the description view and the R.id.dy
        // container are both hidden; otherwise they stay as set above.
        if(TextUtils.isEmpty(bookDesc) && TextUtils.isEmpty(bookInfo.getRecommend())){
            findView(R.id.jy).setVisibility(View.GONE);
            findView(R.id.dy).setVisibility(View.GONE);
        }
    }

    /**
     * Looks inside headerView rather than the fragment root, because the detail widgets live in
     * the header; it is only usable once onViewCreated has set headerView.
     */
    private View findView(int resId) {
        return headerView.findViewById(resId);
    }


    /**
     * 注册broadcast监听购买状态变化
     */
    private void registerPurchaseReceiver() {
        // The action string comes from CheckBuyDialogController.bookBoughtKey for this book id, so
        // only purchases of this book reach purchaseReceiver.
        IntentFilter filter = new IntentFilter(CheckBuyDialogController.bookBoughtKey(bookInfo.getBook_id()));
        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(purchaseReceiver, filter);
    }

    /**
     * The annotation covers getLineSpacingExtra, which needs API level 16; the SDK check below
     * keeps older devices from calling it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showRecommend(BookDetailBaseInfoBean bookDetailBaseinfo) {
        final String recommend = bookDetailBaseinfo.getRecommend();
        // An empty recommendation leaves the stub uninflated and R.id.dy as it was.
        if (!TextUtils.isEmpty(recommend)) {
            findView(R.id.dy).setVisibility(View.VISIBLE);
            // A ViewStub can be inflated only once, which holds here because showRecommend runs
            // once per view creation.
            final View viewRecommend = ((ViewStub) findView(R.id.n1)).inflate();
            boolean oppo = Utils.isOppo();
            final TextView tvRecommend = (TextView) viewRecommend.findViewById(R.id.gn);
            // When Utils.isOppo() is false, the bottom padding of R.id.go shrinks by the recommend
            // text's extra line spacing. For example, a padding of 30 px and extra spacing of 8.0
            // give a new bottom padding of 22 px.
            if (!oppo) {
                View paddingView = findView(R.id.go);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    final int paddingLeft = paddingView.getPaddingLeft();
                    final int paddingTop = paddingView.getPaddingTop();
                    final int paddingRight = paddingView.getPaddingRight();
                    final int paddingBottom = paddingView.getPaddingBottom();
                    int newPaddingBottom = (int) (((float) paddingBottom) - tvRecommend.getLineSpacingExtra());
                    paddingView.setPadding(paddingLeft, paddingTop, paddingRight, newPaddingBottom);
                }
            }
            // Tapping anywhere in the recommend block expands or collapses the description.
            viewRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (descriptionView != null) {
                        descriptionView.toggleEllipsize();
                    }
                }
            });
            tvRecommend.setText(recommend);
            // Posted to the view's queue, so the three-line limit on the description is applied
            // after the current setup work finishes rather than during it.
            tvRecommend.post(new Runnable() {
                @Override
                public void run() {
                    if (descriptionView != null) {
                        descriptionView.setLimitLines(3);
                    }
                }
            });
        }
    }

    private void showSimilarBooks(BookDetailBaseInfoBean bookDetailBaseInfo) {
        // Items are cleared first so a repeated call replaces the list instead of appending to it.
        // A null or empty list hides the grid R.id.dj itself.
        ListDataAdapter adapter = (ListDataAdapter) similarBooksList.getAdapter();
        adapter.getItems().clear();
        if (bookDetailBaseInfo.getSimilar_books() != null && bookDetailBaseInfo.getSimilar_books().size() > 0) {
            adapter.getItems().addAll(bookDetailBaseInfo.getSimilar_books());
        } else {
            hideSimilarTitle();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 评论加载失败或无评论时显示写评论入口
     */
    private void resetCommentFooter() {
        // Without an attached activity there is no context to inflate the footer with, so nothing
        // changes.
        if (getHostActivity() == null) {
            return;
        }
        if (commentList != null) {
            // Replaces all comment rows with the nc layout and routes its R.id.gq button to
            // onClick, which opens the comment input; the count link is hidden because there is
            // nothing to count.
            commentList.removeAllViews();
            LayoutInflater.from(getHostActivity()).inflate(R.layout.nc, commentList);
            commentList.findViewById(R.id.gq).setOnClickListener(this);
            commentCountView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载评论列表
     */
    private void loadComments() {
        // With no network, no request is made and the comment area keeps its current rows.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        // Asks with the arguments 1 and 3; the count link below appears only when the reported
        // total exceeds 3.
        String url = UrlBuilder.getCommentListUrl(bookInfo.getBook_id(), 1, 3);
        dataCache.pull(NetRequest.RequestType.ACT, 7001, url, ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int state, ApiResponse response, NetRequest.ResponseInfo responseInfo) {
                // Only a response with code 0, non-empty data, a parsed bean and a non-empty list
                // sets this flag and returns early. Every other outcome falls through to
                // resetCommentFooter.
                boolean loadedData = false;
                int code = response.getCode();

                if (code == 0) {
                    String data = response.getData();
                    if (!TextUtils.isEmpty(data)) {
                        CommentListBean bookCommentBean = CommentListBean.getIns(data);
                        if (bookCommentBean != null) {
                            // When the list view is gone, the callback returns without touching
                            // any view, footer included.
                            if (commentList == null) {
                                return;
                            }
                            ListDataAdapter adapter = (ListDataAdapter) commentList.getAdapter();
                            // Ratings are hidden on comic books and shown otherwise.
                            if (adapter instanceof BookCommentAdapter) {
                                ((BookCommentAdapter) adapter).setRatingVisible(!bookCommentBean.isComic());
                            }
                            // Old items and rows are cleared first, so a reload triggered by
                            // onCommentChanged replaces the list rather than adding to it.
                            adapter.getItems().clear();
                            commentList.removeAllViews();
                            if (bookCommentBean.getBook_comment_list() != null && bookCommentBean.getBook_comment_list().size() > 0) {
                                adapter.getItems().addAll(bookCommentBean.getBook_comment_list());
                                TextView tvMoreComments = (TextView) findView(R.id.dq);
                                Utils.applyLinkStyle(tvMoreComments);
                                tvMoreComments.setVisibility(View.VISIBLE);
                                tvMoreComments.setOnClickListener(BookDetailFragment.this);
                                if (commentCountView != null) {
                                    // A count of 12 shows the link as the R.string.tp label
                                    // followed by 12 in full-width parentheses. A count of 2 hides
                                    // the link.
                                    boolean hasMoreComments = (bookCommentBean.getCount() > 3);
                                    commentCountView.setVisibility(hasMoreComments ? View.VISIBLE : View.GONE);
                                    commentCountView.setText(ApplicationInit.baseContext.getString(R.string.tp));
                                    commentCountView.append("\uff08" + bookCommentBean.getCount() + "\uff09");
                                }
                                loadedData = true;
                            }
                            // Notified even when the new list is empty, so the adapter drops the
                            // rows cleared above.
                            adapter.notifyDataSetChanged();
                            if (loadedData) {
                                return;
                            }
                        }
                    }
                }
                resetCommentFooter();
            }

            @Override
            public void onError(int requestTag, int netCode, NetRequest.ResponseInfo responseInfo) {
                // A failed request shows the write-comment footer, just like an empty result.
                resetCommentFooter();
            }
        }, true);
    }

    private void hideSimilarTitle() {
        // Hides R.id.dj, the same view as similarBooksList, not a separate title.
        findView(R.id.dj).setVisibility(View.GONE);
    }

    /**
     * 初始化及绑定数据
     */
    private void init() {
        // The receiver is registered before loading starts; both use bookInfo's id.
        registerPurchaseReceiver();
        loadData();
    }

    /**
     * Overridable loading hook; this class loads only the comments here.
     */
    protected void loadData() {
        loadComments();
    }


    /**
     * 淡出动画，结束后隐藏view
     */
    private void fadeOut(View view) {
        // Fades from fully opaque to transparent over 500 ms, then sets GONE so the view also
        // stops taking layout space.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(500);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        fadeOut.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    // 评论回调
    @Override
    public void onCommentChanged(String book_id, String cm_id) {
        // Reloads only when the changed comment belongs to the book shown here; comment changes
        // for other books are ignored.
        if (TextUtils.equals(bookInfo.getBook_id(), book_id)) {
            if (!NetworkUtils.isNetworkAvailable()) {
                return;
            }
            loadComments();
        }
    }

    /**
     * 联系方式
     *
     * @param bookBaseInfo 书籍信息
     */
    protected void showContactInfo(BookDetailBaseInfoBean bookBaseInfo) {
        String contact_full_name = bookBaseInfo.getContact_full_name();
        String contact_name = bookBaseInfo.getContact_name();
        // Uses the full contact name when present and falls back to the short name, then formats
        // it into R.string.tt.
        String name = TextUtils.isEmpty(contact_full_name) ? contact_name : contact_full_name;
        TextView tvContact = (TextView) findView(R.id.jw);
        tvContact.setText(getResources().getString(R.string.tt, name));

        // 同名
        showSameNameBooks(bookBaseInfo);
    }

    /**
     * Only assigns the bean; it must be called before onViewCreated, because nothing re-renders
     * the header when it changes later.
     */
    public void setBookInfo(BookDetailBaseInfoBean bookBaseInfo) {
        this.bookInfo = bookBaseInfo;
    }

    /**
     * 自定义话题广告
     */
    private void showTopic(BookDetailBaseInfoBean.Topic topic) {
        // A null topic, or one without an image, leaves the banner stub uninflated.
        if (topic == null) {
            return;
        }
        final String image = topic.getImage();
        final String url = topic.getUrl();
        if (!TextUtils.isEmpty(image)) {
            final ViewStub vsTopic = (ViewStub) findView(R.id.lo);
            // The stub is inflated only after a valid drawable arrives, so a failed image load
            // never shows an empty banner. The try block logs any failure, such as inflating a
            // stub that is already gone.
            imageLoader.loadImage(-1, null, image, 0, 0, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(int requestTag, Drawable drawable, String imageUrl) {
                    try {
                        if (!DrawableUtils.isInvalid(drawable)) {
                            View view = vsTopic.inflate();
                            RoundImageView ivTopic = (RoundImageView) view.findViewById(R.id.el);
                            ivTopic.setBorderRadius(5);
                            ivTopic.setImageDrawable(drawable);
                            ivTopic.setVisibility(View.VISIBLE);
                            ivTopic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clicks on the same view within 500 ms of each other are
                                    // dropped, so a double tap opens the topic page only once.
                                    if (Utils.checkClickInterval(v.hashCode(), 500)) {
                                        CommWebViewActivity.open((Context) getHostActivity(), UrlBuilder.buildUrl(url));
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logger.error("" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 其他同名
     */
    protected void showSameNameBooks(BookDetailBaseInfoBean bookBaseInfo) {
        // A null bean or an empty same-name list leaves the stub uninflated.
        if (bookBaseInfo == null) {
            return;
        }
        final List<BookDetailBaseInfoBean.SameBook> samename_books = bookBaseInfo.getSamename_books();
        if (samename_books == null || samename_books.isEmpty()) {
            return;
        }
        final View sameBookMainView = ((ViewStub) findView(R.id.fe)).inflate();
        final LinearLayout llSameNameBook1 = (LinearLayout) sameBookMainView.findViewById(R.id.f_);
        final ImageView ivSameBookCategory1 = (ImageView) sameBookMainView.findViewById(R.id.cc);
        final TextView tvSameBookTitle1 = (TextView) sameBookMainView.findViewById(R.id.f1);
        final LinearLayout llSameNameBook2 = (LinearLayout) sameBookMainView.findViewById(R.id.fa);
        final ImageView ivSameBookCategory2 = (ImageView) sameBookMainView.findViewById(R.id.cd);
        final TextView tvSameBookTitle2 = (TextView) sameBookMainView.findViewById(R.id.f2);
        final View divider = sameBookMainView.findViewById(R.id.bi);

        // Opens the first same-name book with its own book type and logs the click with its id.
        llSameNameBook1.setOnClickListener(v -> {
            BaseBookDetailActivity.openBookDetail(
                    getHostActivity(), samename_books.get(0).getBookid(), null, samename_books.get(0).getBooktype());
            logSameNameClick(samename_books.get(0).getBookid());
        });
        // Opens the second entry; this row is shown only when the list has at least two books.
        llSameNameBook2.setOnClickListener(v -> {
            BaseBookDetailActivity.openBookDetail(
                    getHostActivity(), samename_books.get(1).getBookid(), null, samename_books.get(1).getBooktype());
            logSameNameClick(samename_books.get(1).getBookid());
        });

        // With one book, the full-length label is used, falling back to R.string.zs for an
        // unmapped type, and the second row and divider are hidden.
        if (ListUtils.size(samename_books) == 1) {
            String category = getSameNameTypeText(samename_books.get(0).getBooktype(), true);
            tvSameBookTitle1.setText(TextUtils.isEmpty(category) ? getString(R.string.zs) : category);
            ivSameBookCategory1.setImageResource(getBookTypeIcon(samename_books.get(0).getBooktype()));
            llSameNameBook2.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else if (ListUtils.size(samename_books) >= 2) {
            // With two or more books, only the first two are shown, each with a short label cut to
            // four characters. For example, a six-character label keeps its first four.
            String category1 = getSameNameTypeText(samename_books.get(0).getBooktype(), false);
            if (TextUtils.isEmpty(category1)) {
                category1 = getString(R.string.zs);
            } else if (category1.length() > 4) {
                category1 = category1.substring(0, 4);
            }
            tvSameBookTitle1.setText(category1);
            ivSameBookCategory1.setImageResource(getBookTypeIcon(samename_books.get(0).getBooktype()));
            String category2 = getSameNameTypeText(samename_books.get(1).getBooktype(), false);
            if (TextUtils.isEmpty(category2)) {
                category2 = getString(R.string.zs);
            } else if (category2.length() > 4) {
                category2 = category2.substring(0, 4);
            }
            tvSameBookTitle2.setText(category2);
            ivSameBookCategory2.setImageResource(getBookTypeIcon(samename_books.get(1).getBooktype()));
            llSameNameBook2.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 未购买时显示整本购买价格
     */
    protected void showBuyPrice(BookDetailBaseInfoBean bookBaseInfo) {
        // The price row appears only when the book is unbought (buy status 0), its audio is not
        // paid, and it is sold as a whole audio book.
        if (bookBaseInfo != null && bookBaseInfo.getBuy_status() == 0 && !bookBaseInfo.audioPaid()
                && bookBaseInfo.isBuyWholeAudio()) {
            // Divides by 100 and formats to three decimals rounding up, then drops the third
            // digit. For example, 1234 gives a float just above 12.34, which becomes "12.341" and
            // is shown as "12.34".
            DecimalFormat format = new DecimalFormat("0.000");
            format.setRoundingMode(RoundingMode.UP);
            String price = format.format(bookBaseInfo.getAudio_discountedprice() / 100.0f);
            // 去掉第三位小数
            String displayPrice = price.substring(0, price.length() - 1);
            TextView tvBuyTitle = (TextView) findView(R.id.book_detail_batch_buy_desc);
            TextView tvBuyPrice = (TextView) findView(R.id.book_detail_origin_price);
            tvBuyTitle.setText(R.string.listen_buy_whole);
            tvBuyPrice.setText(getString(R.string.price_amount, displayPrice));
            // Reveals the buy button; purchaseReceiver hides it again once this book is bought.
            findView(R.id.d4).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d4:        //收听
                // For a whole-book audio purchase, the old helper is released and a new payment
                // starts. Its listener forwards success to the host and dialog requests to
                // showBuyDialog, and ignores the per-chapter callbacks.
                if (bookInfo.isBuyWholeAudio()) {
                    if(purchaseHelper!=null){
                        purchaseHelper.release();
                    }
                    purchaseHelper = new FavoriteBuyPayment(getHostActivity(), bookInfo.getBook_id(), bookInfo.getBook_name(), "");
                    purchaseHelper.setPurchaseListener(new BaseBuyPayment.PurchaseListener() {
                        @Override
                        public void onPurchaseSuccess() {
                            if (purchaseCallback != null) {
                                purchaseCallback.onPurchased();
                            }
                        }

                        @Override
                        public void onShowBuyDialog(String price, int num) {
                            showBuyDialog(price, num);
                        }

                        @Override
                        public void onChapterPurchased(String chapterId) {

                        }

                        @Override
                        public void onChapterPurchaseFailed(String chapterId) {
                        }
                    });
                    purchaseHelper.startPurchase();
                } else {
                    // Otherwise the download screen is opened, but only for a logged-in user. The
                    // login redirect returns before the listen stat is logged.
                    if (!AccountManager.isLoggedIn()) {
                        LoginActivity.start(getHostActivity());
                        return;
                    }
                    ListenDownloadActivity.start(getHostActivity(), bookInfo.getBook_id(), bookInfo.getBook_name(), true);
                }
                // Logged after both the payment path and the download path.
                StatHelper.logListen(getHostActivity(), bookInfo.getBook_id(), 2);
                break;
            case R.id.cm:        //更多评论
                if (!TextUtils.isEmpty(bookInfo.getBook_id())) {
                    CommentListActivity.start(getHostActivity(), this, bookInfo.getBook_id(), "bookdetail");
                }
                break;
            // Writing a comment and the more-comments link both open comment input, after a
            // network check that shows a toast and a login check. The click event is logged even
            // when the book id is empty.
            case R.id.gq:        //写评论
            case R.id.dq:        //更多评论
                if(!NetworkUtils.isNetworkAvailable()){
                    ToastUtil.show(R.string.zj);
                    return;
                }
                if(!AccountManager.isLoggedIn()){
                    LoginActivity.start(getHostActivity());
                    return;
                }
                if (!TextUtils.isEmpty(bookInfo.getBook_id())) {
                    // Passes the book's source value reduced by one, together with the fixed
                    // arguments 0 and 5.
                    CommentInputActivity.startSimple(getHostActivity(), bookInfo.getBook_id(), bookInfo.getBook_from() - 1, 0, 5);
                }

                Analytics.onEvent(getHostActivity(), "book_detail_more_comment_btn_click");
                break;
            default:
                break;
        }
    }

    /**
     * Returns when the fragment is detached or its activity is finishing, because a dialog needs a
     * live window. A value of 0 shows a single-button notice; 1 shows cancel plus a button that
     * opens the recharge page; any other value shows nothing. Neither dialog closes on an outside
     * touch.
     */
    public void showBuyDialog(String price, int useBalance) {

        if (!isAdded() || getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }
        if (useBalance == 0) {
            AlertDialogBuilder.Builder abuilder = new AlertDialogBuilder.Builder(getHostActivity());
            abuilder.setTitle(R.string.xr);
            abuilder.setMessage(R.string.xp);
            abuilder.setPositiveButton(R.string.di, (dialog, which) -> dialog.cancel());
            AlertDialogBuilder dialog = abuilder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (useBalance == 1) {
            AlertDialogBuilder.Builder abuilder = new AlertDialogBuilder.Builder(getHostActivity());
            abuilder.setTitle(R.string.xr);
            abuilder.setMessage(R.string.xq);
            abuilder.setNegativeButton(R.string.of, (dialog, which) -> dialog.cancel());
            abuilder.setPositiveButton(R.string.qe, (dialog, which) -> {
                dialog.cancel();
                CommWebViewActivity.openWithButton((Context) getHostActivity(), UrlConfig.getRechargeUrl(), "");
            });
            AlertDialogBuilder dialog = abuilder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    /**
     * Sizes the grid for four columns from the screen width, a 10 dp gap and the R.dimen.fy
     * stretch, then sets a weight sum of 4 so each item takes a quarter of the row. A tap logs the
     * position and book id, then opens that book's detail page.
     */
    protected void initSimilarBooks(final FullShowListView gvBooks) {
        final int gvBooksCount = 4;
        final int strech = getResources().getDimensionPixelSize(R.dimen.fy);
        Utils.setGridItemSize(gvBooks, Utils.dip2px(getHostActivity(), 10.0f), ScreenUtils.getScreenWidth(getHostActivity()),
                strech, gvBooksCount);

        final ArrayList<BookDetailBaseInfoBean.SimilarBook> similarBooks = new ArrayList<>();
        gvBooks.setWeightSum(gvBooksCount);
        gvBooks.setAdapter(new SimilarBooksAdapter(getHostActivity(), similarBooks, imageLoader));

        gvBooks.setOnItemClickListener(new FullShowListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, long id) {

                BookDetailBaseInfoBean.SimilarBook book = (BookDetailBaseInfoBean.SimilarBook) gvBooks.getAdapter().getItem(pos);
                StatHelper
                        .logBookClick((Context) getHostActivity(), "527",
                                pos + "", "book",
                                book.getBook_id(), book.getBook_id(), (String) null);
                BaseBookDetailActivity.openBookDetail(getHostActivity(), book.getBook_id(), null, book.getBook_type());
            }
        });
    }

    /**
     * Types 0 and 1 share one icon, 2 and 3 have their own, and any other type returns -1.
     */
    private int getBookTypeIcon(int bookType) {
        switch (bookType) {
            case 0:
            case 1:
                return R.drawable.a04;
            case 2:
                return R.drawable.a06;
            case 3:
                return R.drawable.a05;
        }
        return -1;
    }


    /**
     * The full flag picks the long label over the short one, with types 0 and 1 sharing a label.
     * Unmapped types return an empty string, which callers replace with R.string.zs.
     */
    private String getSameNameTypeText(int type, boolean full) {
        if (full) {
            if ((type == 0) || (type == 1)) {
                return getString(R.string.zu);
            } else if (type == 2) {
                return getString(R.string.zr);
            } else if (type == 3) {
                return getString(R.string.zt);
            }
        } else {
            if ((type == 0) || (type == 1)) {
                return getString(R.string.zw);
            } else if (type == 2) {
                return getString(R.string.zq);
            } else if (type == 3) {
                return getString(R.string.zv);
            }
        }
        return "";
    }


    /**
     * The book_id parameter is sent only for a non-empty id; otherwise the event is logged with
     * null params.
     */
    private void logSameNameClick(String bid) {
        Map<String, Object> statParams = null;
        if (!TextUtils.isEmpty(bid)) {
            statParams = new HashMap<>();
            statParams.put("book_id", bid);
        }
        StatHelper.logEvent(ApplicationInit.baseContext, "clickSameNameBook",
                "bookDetail", "button", statParams);
    }

    /**
     * Implemented by the host activity and found through onAttach; called once a whole-book
     * payment succeeds.
     */
    public interface PurchaseCallback {
        void onPurchased();
    }


    /**
     * Must be set before onViewCreated, where the comment adapter, the similar-books adapter and
     * the topic banner all take this loader.
     */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * A request set before onCreate stops onCreate from creating its own; the comment adapter
     * receives whichever one is current when onViewCreated runs.
     */
    public void setDataCache(NetRequest dataCache) {
        this.dataCache = dataCache;
    }
}
