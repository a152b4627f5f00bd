/*
 * Shows the page reached after the last chapter of a comic: title and status from the
 * CartoonEndBean intent extra, a promoted book cover, a horizontal strip of comments, a grid of up
 * to six recommendations and an input for posting a comment. onCreate runs initView and then
 * initData, which fills six placeholder entries and calls loadEndInfo. That request's callback
 * shows either the content or the error layout and passes the recommendation data to
 * applyRecommend. applyRecommend loads zone items, then after a 300 ms delay puts up to two shelf
 * books and the same-title book at the front of recommendList, the list RecommendAdapter reads.
 * Posting a comment, or a comment-change notification for this book, runs loadEndInfo again.
 */
package com.baidu.shucheng91.bookread.cartoon;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.CartoonRecommandBean;
import com.baidu.netprotocol.ComicEndInfoBean;
import com.baidu.netprotocol.CommentListBean;
import com.baidu.netprotocol.CommentPermissionBean;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng.modularize.common.BookOpener;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.ui.bookdetail.BookReadLauncher;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.comment.CommentListActivity;
import com.baidu.shucheng.ui.comment.emoji.EmojiContainerView;
import com.baidu.shucheng.ui.comment.emoji.EmojiHelper;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.cartoon.adapter.CartoonCommentAdapter;
import com.baidu.shucheng91.bookread.cartoon.bean.CartoonEndBean;
import com.baidu.shucheng91.bookread.cartoon.util.CartoonNetworkUtils;
import com.baidu.shucheng91.bookread.cartoon.util.CartoonStatHelper;
import com.baidu.shucheng91.bookread.cartoon.ui.CartoonEndGridView;
import com.baidu.shucheng91.bookread.cartoon.ui.EmptyText;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.bookshelf.CoverImageLoader;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.util.ListUtils;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.ThemeUtils;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.zone.ZoneHelper;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import app.reader.base.comment.permission.CommentPermissionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CartoonEndActivity extends BaseActivity implements View.OnClickListener, BookDetailCallback.BookDetailListener {

    /**
     * Static handler used only to delay the recommendation merge in applyRecommend by 300 ms; its
     * callbacks reach this activity through the anonymous Runnable.
     */
    private static android.os.Handler handler = new android.os.Handler();
    /**
     * Chapter number copied from the end bean; sendComment parses it with Integer.valueOf, so it
     * must hold a decimal int or the send throws NumberFormatException before any request is made.
     */
    private String chapterNum;

    private String bookId;
    private String bookName;
    private String extraInfo;
    /**
     * Message code sent to the bookshelf manager's handler once zone items have loaded, before the
     * delayed merge runs.
     */
    private static final int NOTIFY_CHAPTER_LOAD_FINISH = 102;

    /**
     * Backing list for RecommendAdapter. It first holds six sample entries, then the server list,
     * and applyRecommend later reorders it in place; every change must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private List<CartoonRecommandBean.RecommandBean> recommendList;

    private View contentLayout;

    /**
     * Last recommendation payload from the server; the grid click handler reports a click
     * statistic only when this is non-null and reads its user type.
     */
    private CartoonRecommandBean recommendBean;
    private RecommendAdapter recommendAdapter;
    private CartoonEndGridView recommendGrid;
    private View backButton;
    private View feedbackButton;
    private View reportButton;
    private TextView shareText;
    private TextView statusLabel;
    private TextView chapterCountText;
    private TextView titleText;
    private FrameLayout moreButton;
    private View retryButton;
    private LinearLayout commentEmptyLayout;
    /**
     * Book promoted at the top of the page; the more_button click opens its detail page only when
     * this is set and has a non-empty id.
     */
    private ComicEndInfoBean.RecommendBook recommendBook;

    /**
     * Created lazily on the first share click and reused; onActivityResult and onDestroy forward
     * to it only if it exists.
     */
    private ShareDialog2 shareHelper;
    private NetRequest netManager = new NetRequest();
    private ImageLoader imageLoader = new ImageLoader();

    /**
     * Parcelable read from the "cartoon_end_bean" extra in initData; the comment and share clicks
     * and the input area check it for null, so they do nothing when the extra is absent.
     */
    private CartoonEndBean endBean;
    private View errorLayout;
    private RelativeLayout recommendLayout;
    private FrameLayout inputArea;
    private EditText commentInput;
    private ImageView emojiButton;
    private EmojiContainerView emojiContainer;
    private TextView sendButton;
    private View shelfButton;
    private RoundImageView coverImage;
    private ZoneHelper zoneHelper;

    //书架上所有zone跳转过来的书对象列表

    private ArrayList<CartoonRecommandBean.RecommandBean> localBooks = new ArrayList<>();

    private RecyclerView commentList;
    private View commentEntry;
    private CartoonCommentAdapter commentAdapter;
    /**
     * List handed to CartoonCommentAdapter in initView; showComments clears and refills this same
     * instance instead of replacing it.
     */
    private List<CommentListBean.BookCommentListBean> commentItems = new ArrayList<>();

    /**
     * Grid adapter over recommendList that shows at most six cells, with badges for the same-title
     * and shelf books and animated swaps for names and covers.
     */
    public class RecommendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (recommendList == null)
                return 0;
            // Caps the grid at six cells: with nine recommendations getCount returns 6, and with
            // four it returns 4.
            return recommendList.size() <=6?recommendList.size():6;
        }

        @Override
        public Object getItem(int position) {
            return recommendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one grid cell. Views are inflated once and reused through the RecommendViewHolder
         * stored in the view tag; the badge, name and cover are then set according to the bean's
         * flags.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RecommendViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(CartoonEndActivity.this).inflate(R.layout.cartoon_recommend_list_item, null, false);
                holder = new RecommendViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecommendViewHolder) convertView.getTag();
            }
            final CartoonRecommandBean.RecommandBean bean = recommendList.get(position);

            // isSame is checked before isLocal, so a book flagged as both gets the already-read
            // badge rather than the favorite badge.
            if (bean.isSame) {
                holder.badgeText.setVisibility(View.VISIBLE);
                holder.badgeIcon.setVisibility(View.VISIBLE);
                holder.badgeText.setText("");
                holder.badgeText.setBackgroundResource(R.drawable.cartoon_recommen_trangle);
                holder.badgeIcon.setBackgroundResource(R.drawable.cartoon_recommen_badge_you_have_read);
            } else if (bean.isLocal) {
                holder.badgeText.setVisibility(View.VISIBLE);
                holder.badgeIcon.setVisibility(View.VISIBLE);
                holder.badgeText.setText("");
                holder.badgeText.setBackgroundResource(R.drawable.cartoon_recommen_trangle1);
                holder.badgeIcon.setBackgroundResource(R.drawable.cartoon_recommen_favorite);
            } else {
                holder.badgeText.setVisibility(View.GONE);
                holder.badgeIcon.setVisibility(View.GONE);
            }
            // Placeholder cells from fillSampleRecommend get no animation and no cover load, only
            // the sample name with the position appended.
            if (bean.isSample) {
                holder.nameText.setEmpty(true);
                // 0xffffff has a zero alpha byte, so the placeholder name is drawn fully
                // transparent.
                holder.nameText.setTextColor(0xffffff);
                holder.nameText.setText(bean.getBook_name() + position);
            } else {
                holder.nameText.setEmpty(false);
                // Real entries fade the name out and back in; animateTextChange also sets the
                // final text color.
                animateTextChange(holder.nameText, bean.getBook_name());
                // Shelf books take their cover from the local shelf cover path, first from the
                // loader's memory and then from its cached file, instead of from the network.
                if(bean.isLocal) {
                    Bitmap bitmap = null;
                    String path = BookShelfDao.getCoverPath(bean.getBook_id());
                    if (!TextUtils.isEmpty(path)) {
                        bitmap = CoverImageLoader.getInstance().loadBitmap(path);
                        if (bitmap == null) {
                            bitmap = DrawableUtils.decodeBitmap(CoverImageLoader.getInstance().getCachedFile(path));
                        }
                    }
                    // If neither local source yields a bitmap, the cell keeps whatever image it
                    // already showed.
                    if(bitmap != null){
                        animateImageChange(holder.coverImage, bitmap, true);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            holder.coverImage.setElevation(
                                    CartoonEndActivity.this.getResources()
                                            .getDimension(R.dimen.common_shadow_bookshelf)
                            );
                        }
                    }
                }else {
                    // Network covers load asynchronously; the callback writes into the holder
                    // captured here, so a recycled cell can receive a cover from an earlier
                    // binding.
                    imageLoader.load(null, bean.getBook_cover(), 0, new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(int state, Drawable drawable, String url) {
                            if (!DrawableUtils.isEmptyDrawable(drawable)) {
                                if (drawable instanceof BitmapDrawable) {
                                    // The loaded cover is rounded once here and then rounded again
                                    // by roundBitmap, both with a 2 dp radius.
                                    Drawable rounded = roundBitmapDrawable(((BitmapDrawable) drawable).getBitmap());
                                    animateImageChange(holder.coverImage, roundBitmap(((BitmapDrawable) rounded).getBitmap()), true);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        holder.coverImage.setElevation(
                                                CartoonEndActivity.this.getResources()
                                                        .getDimension(R.dimen.common_shadow_bookshelf)
                                        );
                                    }
                                }
                            } else {
                                    // An empty drawable falls back to the bundled default cover,
                                    // shown centered without elevation.
                                    Bitmap defaultCover = BitmapFactory.decodeResource(getResources(), R.drawable.cartoon_default_cover);
                                    animateImageChange(holder.coverImage, roundBitmap(defaultCover), false);
                                //关闭阴影
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    holder.coverImage.setElevation(0);
                                }
                            }
                        }
                    });

                }
            }
            return convertView;
        }
    }

    /**
     * Maps the server status code to a label: 0 and 2 share one string, 1 and 3 have their own,
     * and any other value gives an empty label.
     */
    private String getStatusLabel(int status) {

        switch (status) {
            case 0:
            case 2:
                return getString(R.string.cartoon_finish_status_0);
            case 1:
                return getString(R.string.cartoon_finish_status_1);
            case 3:
                return getString(R.string.cartoon_finish_status_3);
            default:
                return "";
        }
    }

    /**
     * Writes the comment total with a closing parenthesis: 5 becomes "5)", 150 becomes "99+)", and
     * 0 or a negative value clears the text.
     */
    private void setCommentCount(int count) {
        if (count > 0) {
            chapterCountText.setText("" + (count > 99 ? "99+" : count) + ")");
        } else {
            chapterCountText.setText("");
        }
    }



    /**
     * View holder for a grid cell; it extends RecyclerView.ViewHolder but is used only as a tag on
     * BaseAdapter views.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public EmptyText nameText;
        public ImageView coverImage;
        public TextView badgeText;
        public TextView badgeIcon;

        public RecommendViewHolder(View root) {
            super(root);
            coverImage = root.findViewById(R.id.cover);
            nameText = root.findViewById(R.id.book_name);
            badgeIcon = root.findViewById(R.id.recommend_badge);
            badgeText = root.findViewById(R.id.recommend);
            this.root = root;

        }
    }


    /**
     * Finishes the comic reader through its static instance reference and clears that reference,
     * so calling this again does nothing.
     */
    private void closeCartoonActivity() {
        CartoonActivity activity = CartoonActivity.instance;
        if (activity != null) {
            activity.finish();
            CartoonActivity.instance = null;
        }

    }

    /**
     * Requests the end-page data for bookId and switches between content and error layouts. The
     * waiting indicator is hidden in both callbacks before anything else.
     */
    private void loadEndInfo() {
        showWaiting(false, 0);
        final String url = UrlBuilder.buildEndInfoUrl(bookId);
        netManager.request(url, ApiResponse.class, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int nResult, ApiResponse value, NetRequest.ResponseInfo info) {
                hideWaiting();
                // A null response, a non-zero code or empty data all lead to the error state.
                if (value == null || value.getCode() != 0 ||
                        TextUtils.isEmpty(value.getData())) {
                    errorLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    recommendLayout.setVisibility(View.GONE);
                    return;
                }
                ComicEndInfoBean endInfoBean = ComicEndInfoBean.getIns(value.getData());
                // Content is shown only when the promoted book, the recommendation block and at
                // least one recommendation are all present; missing comments alone do not cause
                // the error state.
                if (endInfoBean != null && endInfoBean.getRecommend_book() != null && endInfoBean.getLovely() != null
                        && ListUtils.size(endInfoBean.getLovely().getRecommend()) > 0) {
                    errorLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    recommendLayout.setVisibility(View.VISIBLE);
                    // showRecommendBook runs first because the more_button click relies on the
                    // recommendBook field it sets.
                    showRecommendBook(endInfoBean.getRecommend_book());
                    showComments(endInfoBean.getComment());
                    setRecommendBean(endInfoBean.getLovely());
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    recommendLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int state, int reason, NetRequest.ResponseInfo info) {
                hideWaiting();
                errorLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                recommendLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the comment strip when at least one comment came back, otherwise the empty
     * placeholder; the count label is updated only in the non-empty case.
     */
    private void showComments(ComicEndInfoBean.Comment comment) {
        // Clearing first ensures comments from an earlier load vanish even when the new payload
        // has none.
        commentItems.clear();
        if (comment == null || ListUtils.size(comment.getList()) <= 0) {
            hideCommentList();
        } else {
            showCommentList();
            setCommentCount(comment.getTotal());
            commentItems.addAll(comment.getList());
            commentAdapter.notifyDataSetChanged();
        }
    }

    private void showCommentList() {
        if (commentList != null) {
            commentList.setVisibility(View.VISIBLE);
            commentEntry.setVisibility(View.VISIBLE);
            commentEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the enter animation from the "key_reader_type" extra: a cross-fade when true, a slide
     * up from the bottom otherwise. It must run before the first frame is drawn, which is why
     * onCreate calls it before setContentView.
     */
    private void applyTransition() {
        boolean horizontal = getIntent().getBooleanExtra("key_reader_type", false);
        if (horizontal) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.cartoon_bottom_in, R.anim.hold);
        }
    }

    /**
     * Resolves the chapter id from reading history: "0" when there is no history entry or no
     * matching chapter, "" when the chapter has an empty id, otherwise that id.
     */
    public String getChapterIdFromHistory() {
        HistoryData historyData = CacheLoader.getHistory(bookId);
        if (historyData == null) {
            return "0";
        }

        // History stores a chapter index, which is turned into a string key for the chapter
        // lookup.
        String index = String.valueOf(historyData.getChapterIndex());
        ZoneChapter zoneChapter = FavoriteHelper.getChapter(bookId, index);
        if (zoneChapter == null) {
            return "0";
        }
        String chapterId = zoneChapter.getChapterId();
        return TextUtils.isEmpty(chapterId) ? "" : chapterId;
    }

    /**
     * Uses the "reader_chapterId" extra when it is non-empty and falls back to the history lookup
     * otherwise.
     */
    public String getCurrentChapterId() {
        String infoId = getIntent().getStringExtra("reader_chapterId");
        if (TextUtils.isEmpty(infoId)) {
            return getChapterIdFromHistory();
        }
        return infoId;
    }

    /**
     * Posts the trimmed input as a comment. Empty or whitespace-only text shows a toast and sends
     * nothing.
     */
    private void sendComment() {
        final String commentText = commentInput.getText().toString().trim();
        if (TextUtils.isEmpty(commentText)) {
            ToastUtil.show(R.string.comment_input_empty);
            return;
        }
        showWaiting(0);
        // The comment URL uses the fixed values 1, 0 and "" with the parsed chapter number.
        String url = UrlBuilder.buildCommentUrl(bookId, Integer.valueOf(chapterNum), 1, 0, "", commentText);
        netManager.request(NetRequest.RequestType.QT, 7001, url,
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {

                    @Override
                    public void onPulled(int resultState, ApiResponse value, NetRequest.ResponseInfo info) {
                        // Code 0 means success: the input is cleared, the keyboard and emoji panel
                        // close, the page reloads through onCommentChanged, and other listeners
                        // are notified.
                        if (value.getCode() == 0) {
                            commentInput.setText("");
                            Utils.hideKeyboard(commentInput);
                            emojiContainer.setVisibility(View.GONE);
                            // Passing this activity's own bookId makes onCommentChanged accept the
                            // call, so loadEndInfo runs again when the network is available.
                            onCommentChanged(bookId, null);
                            Utils.notifyCommentChanged(CartoonEndActivity.this, bookId);
                            ToastUtil.show(R.string.comment_report_ok);
                        } else if (value.getCode() == 10000) {
                            ToastUtil.show(R.string.comment_report_wrong);
                        } else if (value.getCode() == 10009
                                && !TextUtils.isEmpty(value.getData())) {
                            CommentPermissionBean bean = CommentPermissionBean.getIns(value.getData());
                            CommentPermissionHandler.handle(CartoonEndActivity.this, bean);
                        } else {
                            ToastUtil.show(value.getMessage());
                        }
                        // The waiting indicator is hidden after every branch of the response
                        // handling.
                        hideWaiting();
                    }

                    @Override
                    public void onError(int state, int reason, NetRequest.ResponseInfo info) {
                        ToastUtil.show(R.string.comment_report_wrong);
                        hideWaiting();
                    }
                }, true);
    }

    /**
     * Fills the grid with six flagged placeholders before the network answer arrives. The isSample
     * flag makes applyRecommend replace this list instead of clearing it.
     */
    private void fillSampleRecommend() {
        recommendList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            CartoonRecommandBean.RecommandBean bean = new CartoonRecommandBean.RecommandBean();
            bean.setBook_name("default_pname");
            bean.isSample = true;
            recommendList.add(bean);
        }
        recommendAdapter.notifyDataSetChanged();
    }

    private void hideCommentList() {
        if (commentList != null) {
            commentList.setVisibility(View.GONE);
            commentEntry.setVisibility(View.GONE);
            commentEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the input focusable and focused before showing the keyboard, so the keyboard has a
     * target to attach to.
     */
    private void focusCommentInput() {
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        commentInput.requestFocus();
        Utils.showKeyboard(commentInput);
    }

    /**
     * Reads the end bean and sets up the header, then either shows the offline error or starts
     * loading. The recommendation area stays hidden until loadEndInfo succeeds.
     */
    public void initData() {
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        recommendLayout.setVisibility(View.GONE);
        // Without the extra the method returns with the content layout visible but unfilled, and
        // nothing is loaded.
        endBean = getIntent().getParcelableExtra("cartoon_end_bean");
        if (endBean == null) {
            return;
        }

        StatHelper.reportPageEnter(this, endBean.bookId, endBean.bookName);

        titleText.setText(endBean.bookName);
        bookId = endBean.bookId;
        bookName = endBean.bookName;
        chapterNum = endBean.chapterNum;
        extraInfo = endBean.extraInfo;
        statusLabel.setText(getStatusLabel(endBean.status));
        //默认是不显示的，根据有无网络，或者推荐内容判断显示推荐
        if (!CartoonNetworkUtils.isNetworkConnected(this)) {
            // With no connection the error layout replaces the content and no placeholders or
            // requests are made; the retry button can start loadEndInfo later.
            errorLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
            return;
        }
        //先填充默认的占位数据
        fillSampleRecommend();

        // This listener is also set in initView; setting it again has no extra effect.
        commentEntry.setOnClickListener(this);
        loadEndInfo();
    }

    /**
     * Replaces the exit transition with the hold animation for both sides after finishing.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.hold);
    }

    /**
     * Looks up views, wires the comment strip, the recommendation grid, the emoji panel and the
     * click listeners. It must run before initData, which writes into these views.
     */
    public void initView() {
        contentLayout = findViewById(R.id.content_layout);
        errorLayout = findViewById(R.id.error_layout);
        commentEntry = findViewById(R.id.comment_btn);
        commentList = findViewById(R.id.comment_list);
        // The comment strip scrolls horizontally and the PagerSnapHelper below makes it settle on
        // one comment at a time.
        commentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        commentAdapter = new CartoonCommentAdapter(commentItems);
        commentAdapter.setFooterEnabled(false);
        commentList.setAdapter(commentAdapter);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(commentList);
        statusLabel = findViewById(R.id.status_tip);
        titleText = findViewById(R.id.book_title);
        titleText.setSelected(true);
        shareText = findViewById(R.id.chapter_action);
        chapterCountText = findViewById(R.id.chapter_count);
        coverImage = findViewById(R.id.cartoon_end_recommend_book_cover);
        // Rounds the promoted cover's corners with a radius of 6.
        coverImage.setBorderRadius(6);
        moreButton = findViewById(R.id.more_button);
        moreButton.setOnClickListener(this);
        commentEmptyLayout = findViewById(R.id.recommend_no_comment);
        inputArea = findViewById(R.id.input_area);
        commentInput = findViewById(R.id.comment_input);
        emojiContainer = findViewById(R.id.emoji_container);
        sendButton = findViewById(R.id.btn_send);
        emojiButton = findViewById(R.id.emoji_button);
        // The emoji panel is bound to the input, its toggle button and the input_lead view that
        // also opens it.
        emojiContainer.bindEditText(commentInput);
        emojiContainer.bindEmojiButton(emojiButton);
        emojiContainer.bindEmojiTrigger(findViewById(R.id.input_lead));

        recommendLayout = findViewById(R.id.recommend_holder);
        ThemeUtils.apply(this);
        // Uses the same id as commentEntry, so both fields point to one view and this sets the
        // same listener again.
        feedbackButton = findViewById(R.id.comment_btn);
        reportButton = findViewById(R.id.btn_share);
        backButton = findViewById(R.id.go_back);
        recommendGrid = findViewById(R.id.recommend_list);
        recommendGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        retryButton = findViewById(R.id.retry);
        recommendAdapter = new RecommendAdapter();
        recommendGrid.setAdapter(recommendAdapter);
        shelfButton = findViewById(R.id.shelf_action);
        shelfButton.setOnClickListener(this);
        commentEntry.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        shareText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputArea.setOnClickListener(this);
        // A grid tap opens the tapped book's detail page, drops it from the shelf id map, reports
        // the click and closes the reader.
        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Placeholder entries have no book id, so taps on them stop at the empty-id check
                // below.
                if (recommendList == null || recommendList.size() == 0) {
                    return;
                }
                CartoonRecommandBean.RecommandBean recommendBean = recommendList.get(position);
                if (recommendBean == null) {
                    return;
                }
                String bookId = recommendBean.getBook_id();
                int bookType = recommendBean.getBook_type();
                if (TextUtils.isEmpty(bookId)) {
                    return;
                }
                BaseBookDetailActivity.openBookDetail(CartoonEndActivity.this, bookId, null, bookType);

                // Removing the id from the shelf manager's map affects the next merge, which only
                // treats books still in that map as shelf books.
                if (BookshelfManager.getInstance().getBookIds().containsKey(bookId)) {
                    BookshelfManager.getInstance().getBookIds().remove(bookId);
                }
                //埋点
                if (CartoonEndActivity.this.recommendBean != null) {
                    //推荐点击跳转
                    int recommendationType = recommendBean.getRecommendation_type();
                    // The statistic type is two digits: type 3 gives "03" and 12 gives "12". A
                    // shelf book becomes "01", and a same-title book becomes "00", which wins over
                    // "01".
                    String recommend_type = recommendationType < 10 ? "0" + recommendationType : recommendationType + "";
                    recommend_type = recommendBean.isLocal ? "01" : recommend_type;
                    recommend_type = recommendBean.isSame ? "00" : recommend_type;
                    StatHelper.reportRecommendClick(CartoonEndActivity.this, CartoonEndActivity.this.bookId, bookId, recommend_type, position + "", CartoonEndActivity.this.recommendBean.getUser_type());
                }
                // Finishing the reader means returning from the detail page does not land back in
                // the finished comic.
                closeCartoonActivity();
            }
        });
        // Keeps the input at no more than maxCommentLength characters.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputComment = s.toString();
                // Example with the limit of 100: pasting 105 characters keeps the first 100, shows
                // the limit toast, rebuilds the emoji spans and puts the cursor at position 100.
                // The setText call triggers this watcher again, but the length is then 100, so it
                // does not repeat.
                if (inputComment.length() > maxCommentLength) {
                    String shrinkComment = inputComment.substring(0, maxCommentLength);
                    ToastUtil.show(getString(R.string.comment_input_limit, maxCommentLength));
                    commentInput.setText(
                            EmojiHelper.buildEmojiText(commentInput, shrinkComment));
                    commentInput.setSelection(shrinkComment.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Every click on the input reports a bottom-comment event with the book id.
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                map.put("book_id", bookId);
                StatHelper.reportEvent(v.getContext(), "bottomComment", "comicLastPage", "button", map);
            }
        });

        // Reports the same event on the first focus only; the listener removes itself, so later
        // focus changes report nothing.
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    commentInput.setOnFocusChangeListener(null);
                    Map<String, Object> map = new HashMap<>();
                    map.put("book_id", bookId);
                    StatHelper.reportEvent(v.getContext(), "bottomComment", "comicLastPage", "button", map);
                }
            }
        });

    }

    /**
     * Exceptions from the superclass result handling are printed and swallowed, so the share
     * dialog still receives the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (shareHelper != null) {
            shareHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.hold);
    }

    /**
     * Routes all clicks registered with this activity by view id.
     */
    @Override
    public void onClick(View v) {
        // Clicks rejected by Utils.isClickAllowed(500) are dropped before any branch runs.
        if (!Utils.isClickAllowed(500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.comment_btn: {
                CartoonStatHelper.logAction(CartoonStatHelper.ACTION_COMMENT_LIST, bookId, this);
                if (endBean != null && !TextUtils.isEmpty(endBean.bookId)) {
                    CommentListActivity.start(this, null, endBean.bookId, "lastchapter");
                }
                break;
            }
            // The emoji panel and keyboard are hidden before the share dialog opens; the dialog is
            // created once and reused.
            case R.id.btn_share: {
                if (endBean != null) {
                    emojiContainer.hide();
                    Utils.hideKeyboard(commentInput);
                    if (shareHelper == null) {
                        shareHelper = new ShareDialog2(this, netManager, bookId, false);
                    }
                    shareHelper.openShareDialog();
                    CartoonStatHelper.logAction(CartoonStatHelper.ACTION_SHARE, bookId, this);
                }
                break;
            }
            case R.id.go_back: {
                finish();
                break;
            }
            case R.id.retry: {
                loadEndInfo();
                break;
            }
            // Opens the category page and closes the reader, the same as a grid tap does.
            case R.id.shelf_action: {
                CartoonCategoryActivity.start(this);
                CartoonStatHelper.logAction(CartoonStatHelper.ACTION_CATEGORY, "", this);
                closeCartoonActivity();
                break;
            }
            case R.id.chapter_action: {
                BookOpener.open(this);
                CartoonStatHelper.logAction(CartoonStatHelper.ACTION_MORE, bookId, this);
                break;
            }
            case R.id.more_button: {
                if (recommendBook != null && !TextUtils.isEmpty(recommendBook.getBook_id())) {
                    // Opens the promoted book's detail with type 2 and reports the click with
                    // fixed statistic values.
                    BaseBookDetailActivity.openBookDetail(this, recommendBook.getBook_id(), "", 2);
                    StatHelper.reportBookClick(this, "795", "1", "book", recommendBook.getBook_id(), recommendBook.getBook_id(), "");
                }
                break;
            }
            case R.id.btn_send: {
                sendComment();
                break;
            }
            case R.id.input_area: {
                if (endBean != null) {
                    focusCommentInput();
                }
                break;
            }
        }
    }

    /**
     * The order matters: the comment listener is registered, then the transition is set, then the
     * layout is inflated, then views are bound before data is applied, and the top bar is adjusted
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for comment-change callbacks under a fixed key; onCommentChanged filters them
        // by book id.
        Utils.registerListener(this, BookDetailCallback.getCommentListener(), "cartoonEndActivityCommentListener");
        applyTransition();
        setContentView(R.layout.cartoon_end_activity);
        new BookReadLauncher(this);
        initView();
        initData();
        updateTopView(findViewById(R.id.top_bar));
    }

    /**
     * Releases the receivers held by the share dialog if one was ever created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareHelper != null) {
            shareHelper.unregisterReceivers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rounds the bitmap with a 2 dp corner radius and wraps the result as a drawable.
     */
    private Drawable roundBitmapDrawable(Bitmap bitmap) {
        return DrawableUtils.toDrawable(CoverImageLoader.getInstance().roundBitmap(bitmap, Utils.dp(2.0F)));
    }

    /**
     * Same 2 dp rounding as above, returning the bitmap directly.
     */
    private Bitmap roundBitmap(Bitmap bitmap) {
        return CoverImageLoader.getInstance().roundBitmap(bitmap, Utils.dp(2.0F));
    }

    /**
     * Stores the payload for the click statistics and then merges it into the grid.
     */
    private void setRecommendBean(final CartoonRecommandBean recommend) {
        recommendBean = recommend;
        applyRecommend(recommend);
    }

    /**
     * Character limit enforced by the input's TextWatcher. It is an instance field, so it is set
     * before onCreate runs even though it is declared here.
     */
    private int maxCommentLength = 100;

    /**
     * Swaps the server recommendations into recommendList, then loads zone items and, 300 ms
     * later, reorders the list with shelf books and the same-title book at the front.
     */
    private void applyRecommend(final CartoonRecommandBean recommend) {
        if (recommend == null) {return;}
        // A real earlier list is cleared and refilled in place; a list of placeholders, or no list
        // at all, is replaced by the server list itself, so later edits change that object.
        if (recommendList != null && !recommendList.isEmpty() && (recommendList.get(0) == null || !recommendList.get(0).isSample)) {
            recommendList.clear();
            recommendList.addAll(recommend.getRecommend());
        } else {
            recommendList = recommend.getRecommend();
        }
        if (recommendList == null) {return;}
        // Id of the same-title book; it is removed from the server list during the merge and added
        // back at index 0 unless it equals "0".
        final String sameRecommendBookId = recommend.getSame().getBook_id();

        // The new helper is kept in a field as well as in the local used by the callback.
        final ZoneHelper zoneHelper = new ZoneHelper();
        this.zoneHelper=zoneHelper;
        zoneHelper.load(new ZoneHelper.ZoneCallback() {

            @Override
            public void onLoaded(final ArrayList<ZoneHelper.ZoneItem> zoneItems) {
                try {
                    // Notifies the bookshelf manager first; any exception from that is printed and
                    // the merge still goes ahead.
                    BookshelfManager.getInstance().getHandler().sendEmptyMessage(NOTIFY_CHAPTER_LOAD_FINISH);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The merge runs 300 ms later on the static handler, not right away in the
                // callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only zone items of type 2 whose id is in the shelf manager's map count
                        // as shelf books, and the loop stops once two are found.
                        Map idsmap = BookshelfManager.getInstance().getBookIds();
                        localBooks.clear();
                        for (ZoneHelper.ZoneItem zoneItem : zoneItems) {
                            String bookId;
                            if (zoneItem.getType() == 2 && idsmap.containsKey((bookId = zoneItem.bookId))) {
                                CartoonRecommandBean.RecommandBean book = new CartoonRecommandBean.RecommandBean();
                                book.isLocal = true;
                                book.setBook_id(bookId);
                                book.setBook_name(zoneItem.bookName);
                                localBooks.add(book);
                                //只取前两个
                            }
                            if (localBooks.size() == 2) {
                                break;
                            }
                        }
                        //从推荐列表中移除所有的本地书
                        for (CartoonRecommandBean.RecommandBean localBook : localBooks) {
                            // Removal runs once per shelf book, so when no shelf book is found the
                            // same-title book and the current book stay in the server list as they
                            // are.
                            for (Iterator<CartoonRecommandBean.RecommandBean> iterator = recommendList.iterator(); iterator.hasNext(); ) {
                                CartoonRecommandBean.RecommandBean recommandBean = iterator.next();
                                // An entry is removed if it matches the shelf book, the same-title
                                // id, or the activity's own bookId field; the loop-local bookId is
                                // out of scope here.
                                if (recommandBean.getBook_id().equals(localBook.getBook_id())) {
                                    iterator.remove();
                                } else if (sameRecommendBookId != null && sameRecommendBookId.equals(recommandBean.getBook_id())) {
                                    iterator.remove();
                                } else {
                                    //移除正在看的书
                                    if (recommandBean.getBook_id().equals(bookId)) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }

                        // Shelf books go in front in the order they were found, for example
                        // [shelf1, shelf2, server...].
                        if(localBooks != null && localBooks.size() >0) {
                            //把本地书放到推荐列表最前面
                            recommendList.addAll(0, localBooks);
                        }

                        //把同名推荐放位最前面位置，如果是bookid 为0不展示
                        if (!"0".equals(sameRecommendBookId)) {
                            // The same-title book is added last at index 0, so the final order is
                            // same-title, shelf books, then server entries. The grid then shows
                            // the first six.
                            CartoonRecommandBean.RecommandBean sameBook = recommend.getSame();
                            recommendList.add(0, sameBook);
                        }

                        // The notify is posted to the UI thread because the adapter must only be
                        // refreshed there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recommendAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }, 300);

            }

            @Override
            public void onError() {
                // If zone items fail to load, the server list is shown unchanged, provided it is
                // non-empty.
                if (recommendList == null || recommendList.size() == 0) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recommendAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }

    /**
     * Fades the text from full to half opacity over one second, then sets the new text and colors
     * and fades back over another second, so the new text appears after about one second.
     */
    private void animateTextChange(final TextView textView, final String content) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "alpha", 1f, 0.5f);
        animator.setDuration(1000);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The background color has a zero alpha byte and so is transparent, while the text
                // color is fully opaque.
                textView.setBackgroundColor(0xffffff);
                textView.setTextColor(0xff31323e);
                textView.setText(content);
                ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "alpha", 0.5f, 1.0f);
                animator.setDuration(1000);
                animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Fades the image down to 20% over one second, swaps in the bitmap and fades back up. The flag
     * chooses FIT_XY for real covers and CENTER_INSIDE for the default cover.
     */
    private void animateImageChange(final ImageView rImageView, final Bitmap bitmap, final boolean hasShadipw) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(rImageView, "alpha", 1f, .2f);
        animator.setDuration(1000);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(hasShadipw){
                    rImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                }else{
                    rImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                rImageView.setImageBitmap(bitmap);
                ObjectAnimator animator = ObjectAnimator.ofFloat(rImageView, "alpha", .2f, 1.0f);
                animator.setDuration(1000);
                animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Reloads the page when a comment change is reported for this book and the network is
     * available; any other book id, or being offline, leaves the page as it is.
     */
    @Override
    public void onCommentChanged(String bookId, String bookSource) {
        if (!TextUtils.equals(this.bookId, bookId)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        loadEndInfo();
    }

    /**
     * Stores the promoted book for the more_button click and loads its promotion image into the
     * header cover, with the default cover as the placeholder.
     */
    private void showRecommendBook(ComicEndInfoBean.RecommendBook recommendBook) {
        this.recommendBook = recommendBook;
        ImageLoader2.load(imageLoader, recommendBook.getPropagate_url(), coverImage, R.drawable.book_default_cover);
    }
}
