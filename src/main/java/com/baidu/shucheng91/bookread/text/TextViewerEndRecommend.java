/*
 * Shows the page reached after the last page of a book: its title and finished or ongoing state, a
 * new-chapter reminder toggle, a star rating bar, a rolling list of recent comments and a
 * horizontal row of at most eight recommended books. onCreate reads the book from the intent and
 * wraps the window content in a sliding layout whose drag callbacks dim the background and close
 * the screen. It then starts the comment request and a recommendation task. Running tasks are kept
 * in pendingTasks so that onPause can cancel them and onResume can reload when the row is still
 * empty.
 */
package com.baidu.shucheng91.bookread.text;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.ReaderLastCommentBean;
import com.baidu.netprotocol.RecommendBean;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.BookDetailActivity;
import com.baidu.shucheng.ui.bookdetail.CommentChangeObserverFragment;
import com.baidu.shucheng.ui.bookdetail.CommentScrollView;
import com.baidu.shucheng.ui.bookdetail.MyRatingBarBig;
import com.baidu.shucheng.ui.bookdetail.CommentInputActivity;
import com.baidu.shucheng.ui.comment.CommentListActivity;
import com.baidu.shucheng.ui.main.RemindHelper;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookshelf.CoverImageLoader;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.DrawableUtil;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.content.AttrUtils;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.view.HorizontalListView;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtil;
import com.baidu.shucheng91.push.PushManager;
import com.baidu.shucheng91.push.PushSubscriber;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.StatUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.zone.ndaction.NdActionParser;
import cn.computron.stat.Analytics;
import com.nd.android.pandareader.R;
import com.third.compat.cmread.CMReadCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 末页推荐入口
 */
public class TextViewerEndRecommend extends BaseActivity implements View.OnClickListener, CommentChangeObserverFragment.OnCommentChangedListener,
        TextEndSlidingLayout.SlidingListener {

    private TextView titleView;
    private View updateRemindView;
    private TextView bookCommentView;
    /**
     * Shows whether the book is finished or still being updated; onResume picks the image.
     */
    private ImageView bookStateIcon;

    private View recommendTitleView;
    private View recommendDivider;
    private HorizontalListView recommendListView;
    private RecommendBookAdapter recommendAdapter;
    private String bookName;
    private String siteId;
    private String bookId;
    /**
     * Zero when the intent carries no chapter_id; passed to the comment request and to chapter
     * comments.
     */
    private int chapterId;
    private String chapterName;
    /**
     * Defaults to true when the intent has no is_finish extra, which hides the reminder toggle and
     * makes comments book-level.
     */
    private boolean isFinish;
    private String likeText;

    /**
     * Holds every recommendation task between onPreExecute and its finish or cancel; a Vector
     * because tasks add and remove themselves from their own callbacks.
     */
    private Vector<AsyncTask> pendingTasks = new Vector<AsyncTask>();

    private CommentScrollView commentScrollView;
    private MyRatingBarBig commentRatingBar;
    private TextView moreCommentView;
    private LinearLayout commentContainer;
    private View noCommentView;

    /**
     * Issues the last-comments request in loadLastComments.
     */
    private DataPullover requestManager = new DataPullover();

    /**
     * Opens the end page of the book the reader shows (the reader's openEndPage): its name, id, site
     * and the chapter it ended at. bookKey and the position tip are not shown here.
     */
    public static void start(Activity activity, String bookKey, String bookId, String bookName, String siteId,
                             String chapterName, String tips) {
        Intent intent = new Intent(activity, TextViewerEndRecommend.class);
        intent.putExtra("book_name", bookName);
        intent.putExtra("book_id", bookId);
        intent.putExtra("site_id", siteId);
        intent.putExtra("chapter_name", chapterName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UrlUtil.applyImmersive(getWindow());
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        bookName = intent.getStringExtra("book_name");
        bookId = intent.getStringExtra("book_id");
        // The chapter id travels as a string; an empty or missing value becomes 0 instead of being
        // parsed.
        String sChapterId = intent.getStringExtra("chapter_id");
        if (TextUtils.isEmpty(sChapterId)) {
            chapterId = 0;
        } else {
            chapterId = Integer.parseInt(sChapterId);
        }
        chapterName = intent.getStringExtra("chapter_name");
        siteId = intent.getStringExtra("site_id");
        isFinish = intent.getBooleanExtra("is_finish", true);
        likeText = getString(R.string.like_it);
        // The theme must be set before setupSlidingLayout, which reads windowBackground from the
        // current theme.
        if (ReaderSettings.isDayMode()) {
            setTheme(R.style.Theme_Sliding_Day);
        } else {
            setTheme(R.style.Theme_Sliding_Night);
        }
        // Runs before setContentView, so the layout is inflated into content that already sits
        // inside the sliding layout.
        setupSlidingLayout();
        setContentView(R.layout.view_menu_recommend);

        // An empty id after processing is replaced by "-1", which marks a book with no usable id,
        // for both the statistics call and the layout choice below.
        String bookIdForStat = CMReadCompat.processBookId(bookId, siteId);
        if (TextUtils.isEmpty(bookIdForStat)) {
            bookIdForStat = "-1";
        }

        StatUtil.recordBookView(this, bookIdForStat, bookName);
        findViewById(R.id.left_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(android.support.compat.R.id.title);
        bookCommentView = (TextView) findViewById(R.id.tv_book_comment);
        bookCommentView.setOnClickListener(this);

        bookStateIcon = (ImageView) findViewById(R.id.iv_book_state_icon);

        updateRemindView = findViewById(R.id.notify_new_chapter);
        updateRemindView.setOnClickListener(updateRemindClickListener);
        recommendTitleView = findViewById(R.id.recommend_book_title);
        recommendDivider = findViewById(R.id.recommend_divider);
        recommendListView = (HorizontalListView) findViewById(R.id.recommend_book);
        // Stops the sliding layout from taking horizontal swipes meant for the recommendation row.
        recommendListView.setOnDispatchTouchEventListener(getOnDispatchTouchEventListener());
        recommendAdapter = new RecommendBookAdapter();
        recommendListView.setAdapter(recommendAdapter);
        recommendListView.setDividerWidth(UrlUtil.dpToPx(this, 21.0F));
        recommendListView.setOnItemClickListener(itemClickListener);

        commentScrollView = (CommentScrollView) findViewById(R.id.comment_scrollview);
        moreCommentView = (TextView) findViewById(R.id.tv_more_comment);
        moreCommentView.setOnClickListener(this);
        noCommentView = findViewById(R.id.view_no_comment);
        commentContainer = (LinearLayout) findViewById(R.id.ll_comment_container);

        FrameLayout commentFrame = (FrameLayout) findViewById(R.id.fl_comment);
        commentFrame.setOnClickListener(this);
        commentRatingBar = (MyRatingBarBig) findViewById(R.id.star_comment_input);
        commentRatingBar.setOnStarClickListener(new MyRatingBarBig.OnStarClickListener() {

            @Override
            public void onStarClick(int starCount) {
                startCommentInput(starCount);
            }
        });
        // For a book with no id there is nothing to rate or comment on, so rating, comment entry
        // and comment list are hidden, a done label shows, and the icon is moved down 105dp to
        // fill the space.
        if (bookIdForStat.equals("-1")) {
            findViewById(R.id.fl_star_container).setVisibility(View.GONE);
            findViewById(R.id.tv_done_end).setVisibility(View.VISIBLE);

            bookCommentView.setVisibility(View.GONE);
            commentFrame.setVisibility(View.GONE);

            View iconContainer = findViewById(R.id.fl_icon_container);
            LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) iconContainer.getLayoutParams();
            iconLayoutParams.setMargins(0, UrlUtil.dpToPx(this, 105.0F), 0, 0);
            iconContainer.setLayoutParams(iconLayoutParams);
        } else {
            loadLastComments();
        }
        // Recommendations load for every book, including those marked "-1".
        loadRecommendBooks();

        // The fragment delivers onCommentChanged, which reloads the comment list after one is
        // posted.
        UrlUtil.attachFragment(this, CommentChangeObserverFragment.newInstance(), "TextViewerEndRecommendCommentListener");

    }

    /**
     * Puts a sliding layout between the decor view and its first child, so the whole page can be
     * dragged sideways to close it.
     */
    private void setupSlidingLayout() {
        Window window = getWindow();
        ViewGroup rootView = (ViewGroup) window.getDecorView();
        // The window background becomes transparent so that, as the page is dragged, whatever lies
        // below shows through the dimmed decor view.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView.setBackgroundDrawable(null);

        int[] attrs = new int[] { android.R.attr.windowBackground };
        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
        // Reads the theme's windowBackground resource id, 0 if none, so it can move onto the
        // content itself.
        int backgroundResource = ta.getResourceId(0, 0);
        ta.recycle();

        View rootChild = rootView.getChildAt(0);
        // The content child keeps the theme background, while the window behind it stays
        // transparent.
        rootChild.setBackgroundResource(backgroundResource);
        // The child must leave the decor view before it can be given to the sliding layout as its
        // content.
        rootView.removeView(rootChild);

        TextEndSlidingLayout slidingLayout = new MySlidingLayout(this);
        slidingLayout.setContentView(rootChild);
        rootView.addView(slidingLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        slidingLayout.setSlidingListener(this);
    }

    /**
     * Called when the page is slid out to the left: the reader activity, if found in the stack, is
     * told the end page closed and its own transition is suppressed, then this screen finishes
     * with a fade-out.
     */
    @Override
    public void onLeftExit() {
        BaseActivity reader = ActivityStack.getInstance().find(new ActivityStack.ActivityFilter() {
            @Override
            public boolean accept(BaseActivity activity) {
                return activity instanceof TextViewerActivity;
            }
        });
        if (reader instanceof TextViewerActivity) {
            ((TextViewerActivity) reader).onEndRecommendClosed();
            reader.overridePendingTransition(0, 0);
        }
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Slid out to the right: the screen just finishes, with no animation.
     */
    @Override
    public void onRightExit() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Dims the background in step with the drag: alpha is 85 times (1 - |progress|), so progress 0
     * gives 85, 0.4 or -0.4 gives 51 and 1 gives 0.
     */
    @Override
    public void onDragProgress(float progress) {
        float threshold = Math.abs(progress);
        getWindow().getDecorView().setBackgroundColor(Color.argb((int) (85.0f * (1 - threshold)), 0, 0, 0));
    }

    /**
     * The reminder needs a logged-in user: after login the toggle flips, turning it off directly,
     * but turning it on only if push is enabled, otherwise the push setting dialog is shown first.
     */
    private View.OnClickListener updateRemindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AccountManager.getInstance().login(TextViewerEndRecommend.this, new AccountManager.LoginCallback() {
                @Override
                public void logined() {
                    Analytics.track(TextViewerEndRecommend.this, "reader_end_recommend_update_remind");
                    boolean selected = updateRemindView.isSelected();
                    if (selected) {
                        setUpdateRemind(false);
                    } else {
                        if (PushManager.isEnabled()) {
                            setUpdateRemind(true);
                        } else {
                            showPushSettingDialog();
                        }
                    }
                }

                @Override
                public void loginFail(boolean cancel) {
                    LoginActivity.start(TextViewerEndRecommend.this);
                }

            });
        }
    };

    private PushSubscriber.PushCallback pushListener = new PushSubscriber.PushCallback() {

        @Override
        public void onResult(boolean b) {

        }

        // setUpdateRemind changes the selection before the request, so on a network error the
        // toggle is flipped back and a failure toast shown.
        @Override
        public void onError() {
            updateRemindView.setSelected(!updateRemindView.isSelected());
            ToastUtil.show(R.string.net_error_set_fail);
        }
    };

    /**
     * Updates the toggle at once, then asks the server to subscribe or unsubscribe this book;
     * pushListener reverts the toggle if that fails.
     */
    private void setUpdateRemind(boolean newState) {
        updateRemindView.setSelected(newState);
        PushSubscriber.subscribe(newState, pushListener, bookId);
        if (newState) {
            RemindHelper.onRemindEnabled(this);
        }
    }

    /**
     * Confirming turns on push notifications in settings and then subscribes; cancelling leaves
     * both unchanged.
     */
    private void showPushSettingDialog() {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
        builder.setTitle(R.string.new_chapter_notify_setting);
        builder.setMessage(R.string.open_setting_push_desc);
        builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReaderSettings.setPushNotifyOpen(true);
                setUpdateRemind(true);
            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the stars each time the page comes back, so a rating used for the last comment is
        // not kept.
        if (commentRatingBar != null) {
            commentRatingBar.setStarCount(0);
        }
        // Reloads recommendations only if the row is empty and nothing is running, for example
        // after onPause cancelled an earlier load.
        if (recommendAdapter.getCount() == 0 && pendingTasks.size() == 0) {
            loadRecommendBooks();
        }
        titleView.setText(bookName);
        // A book counts as still updating only when it is not from the CML site and is not marked
        // finished; only then is the reminder toggle shown.
        boolean endContinue = !CMReadCompat.isCMLSite(siteId) && !isFinish;
        if (endContinue) {
            bookStateIcon.setImageResource(R.drawable.book_end_continue);
            updateRemindView.setVisibility(View.VISIBLE);
            // The toggle shows the stored subscription only when push is enabled and a user is
            // logged in; otherwise it reads off.
            if (PushManager.isEnabled() && UserSession.isLoggedIn()) {
                updateRemindView.setSelected(PushSubscriber.isSubscribed(bookId));
            } else {
                updateRemindView.setSelected(false);
            }
        } else {
            bookStateIcon.setImageResource(R.drawable.book_end_finish);
            updateRemindView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels every running recommendation task and empties the list, so onResume sees no
        // pending task and can start a new load.
        if (pendingTasks.size() > 0) {
            for (int i = 0; i < pendingTasks.size(); i++) {
                pendingTasks.get(i).cancel(true);
            }
            pendingTasks.removeAllElements();
        }
    }

    /**
     * bookData is the book the row is bound to now; the click listener reads it, and a late cover
     * load checks it to avoid painting the wrong cover.
     */
    private static class BookViewHolder {
        public View localBookMark;
        public View onlineBookMark;
        public ImageView bookCover;
        public TextView bookNameView;
        public RecommendBean.RecommendData bookData;
    }

    private class RecommendBookAdapter extends BaseAdapter {
        /**
         * No more than eight books are shown, however many the server returns.
         */
        private final int pageSize = 8;
        private List<RecommendBean.RecommendData> books = new ArrayList<RecommendBean.RecommendData>();
        private ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * Covers loaded once, keyed by image URL, so rebinding a row does not reload its image.
         */
        private Map<String, Drawable> coverCache = new HashMap<String, Drawable>();
        private ImageLoader imageLoader;

        public RecommendBookAdapter() {
            imageLoader = new ImageLoader();
        }

        /**
         * Appends to the current list; showBooks calls clearBooks first, so each load replaces the
         * row.
         */
        public void addBooks(List<RecommendBean.RecommendData> books) {
            this.books.addAll(books);

        }

        public void clearBooks() {
            books.clear();

        }

        /**
         * Caps the count at pageSize: 5 books give 5, 12 books give 8.
         */
        @Override
        public int getCount() {
            int size = books.size();
            return size <= pageSize ? size : pageSize;
        }

        @Override
        public Object getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TextViewerEndRecommend.this).inflate(R.layout.recommend_book_cover, parent, false);
                holder = new BookViewHolder();
                convertView.setTag(holder);
                holder.bookCover = (ImageView) convertView.findViewById(R.id.book_cover);
                holder.bookNameView = (TextView) convertView.findViewById(R.id.book_name);
                holder.localBookMark = convertView.findViewById(R.id.local_book_mark);
                holder.onlineBookMark = convertView.findViewById(R.id.online_book_mark);
            } else {
                holder = (BookViewHolder) convertView.getTag();
            }
            bindBookView(holder, books.get(position));
            return convertView;
        }

        /**
         * Shows the cached cover if there is one, else the default cover while the image loads in
         * the background.
         */
        private void bindBookView(BookViewHolder holder, RecommendBean.RecommendData book) {
            holder.bookData = book;
            holder.localBookMark.setVisibility(View.INVISIBLE);
            holder.onlineBookMark.setVisibility(View.VISIBLE);
            holder.bookNameView.setText(book.bookname);
            Drawable cover = coverCache.get(book.imgurl);
            if (cover != null) {
                applyCoverAlpha(cover);
                holder.bookCover.setImageDrawable(cover);
            } else {
                cover = getResources().getDrawable(R.drawable.default_bg_book_detail);
                applyCoverAlpha(cover);
                holder.bookCover.setImageDrawable(cover);
                final ImageView coverView = holder.bookCover;
                final String url = book.imgurl;
                imageLoader.loadImage(null, book.imgurl, R.drawable.default_bg_book_detail, new ImageLoader.ImageLoadCallback() {

                    @Override
                    public void onImageLoaded(int type, Drawable drawable, String imageUrl) {
                        // A default image is neither cached nor shown, so the placeholder stays
                        // and a later bind tries again.
                        if (!DrawableUtil.isDefault(drawable)) {
                            if (drawable instanceof BitmapDrawable) {
                                // Bitmap covers get 2dp rounded corners before caching, so cached
                                // covers are already rounded.
                                drawable = toRoundedDrawable(((BitmapDrawable) drawable).getBitmap());
                            }
                            coverCache.put(url, drawable);
                            final Drawable cover = drawable;
                            coverView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The row may have been reused for another book while the
                                    // image loaded; only set the cover if the holder still shows
                                    // the same URL.
                                    if (holder.bookData == null || !TextUtils.equals(holder.bookData.imgurl, url)) {
                                        return;
                                    }
                                    applyCoverAlpha(cover);
                                    coverView.setImageDrawable(cover);
                                }
                            });
                        }
                    }
                });
            }
        }

        private Drawable toRoundedDrawable(Bitmap bitmap) {
            bitmap = CoverImageLoader.getInstance().roundBitmap(bitmap, UrlUtil.dpToPx(2.0F));
            return DrawableUtil.toDrawable(bitmap);
        }

        /**
         * Uses the alpha channel of a theme color attribute, so covers can be dimmed to suit the
         * day or night theme.
         */
        private void applyCoverAlpha(Drawable drawable) {
            drawable.setAlpha(Color.alpha(AttrUtils.getColor(getTheme(), R.attr.view_menu_end_drawable_alpha)));
        }
    }

    public HorizontalListView.OnDispatchTouchEventListener getOnDispatchTouchEventListener() {

        return new HorizontalListView.OnDispatchTouchEventListener() {

            @Override
            public void onDispatchTouchEvent(MotionEvent ev) {
                // From touch down until up or cancel, parents may not intercept, so a horizontal
                // swipe scrolls the row instead of dragging the page.
                switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (recommendListView != null) recommendListView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (recommendListView != null) recommendListView.requestDisallowInterceptTouchEvent(false);
                    break;
                }

            }
        };
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            BookViewHolder holder = (BookViewHolder) view.getTag();

            // Only books with an online-read link react; the position and book id are logged, then
            // the book detail page opens.
            if (!TextUtils.isEmpty(holder.bookData.readOnlineHref)) {
                String bookId = holder.bookData.bookid;
                StatUtil.recordClick(TextViewerEndRecommend.this, "528", "" + position, "book", bookId, bookId, null);
                String nextBookId = bookId;
                String pageUrl = NdActionParser.ParsedAction.parse(holder.bookData.readOnlineHref).toString();
                // For a CML read URL the detail page needs the real book id, not the listed one.
                if (CMReadCompat.isCMLReadUrl(pageUrl)) {
                    nextBookId = CMReadCompat.getRealBookId(bookId);
                }
                BookDetailActivity.start(TextViewerEndRecommend.this, nextBookId, null);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tv_book_comment:
        case R.id.tv_more_comment:
            CommentListActivity.start(this, null, bookId, "600");
            break;
        case R.id.fl_comment:
            // Tapping the comment frame opens comment input with the stars now set, which onResume
            // resets to 0.
            startCommentInput(commentRatingBar.getStarCount());
            break;
        }
    }

    /**
     * Ongoing books get a comment tied to the current chapter id and name; finished or CML books
     * get a book-level comment.
     */
    private void startCommentInput(int starCount) {
        boolean endContinue = !CMReadCompat.isCMLSite(siteId) && !isFinish;
        if (endContinue) {
            CommentInputActivity.startWithChapter(this, bookId, chapterId, chapterName, 0, starCount, 600);
        } else {
            CommentInputActivity.startSimple(this, bookId, 0, starCount, 600);
        }
    }

    /**
     * Comment changes may concern another book, so only a matching id reloads the list.
     */
    @Override
    public void onCommentChanged(String bookId) {
        if (TextUtils.equals(bookId, this.bookId)) {
            loadLastComments();
        }
    }

    /**
     * Each load is an anonymous task that registers itself in pendingTasks before running and
     * removes itself when it finishes or is cancelled; the request URL is built from the book id.
     */
    private void loadRecommendBooks() {
        new LoadRecommendTask() {
            @Override
            protected void onCancelled(Object result) {
                handleCancelled((ArrayList<RecommendBean.RecommendData>) result);
            }

            @Override
            public void onPostExecute(Object result) {
                showBooks((ArrayList<RecommendBean.RecommendData>) result);
            }

            @Override
            public void onPreExecute() {
                // Hides the recommendation section only when nothing is shown yet, so a reload
                // leaves a filled row visible.
                pendingTasks.add(this);
                if (recommendAdapter.getCount() == 0) {
                    recommendTitleView.setVisibility(View.INVISIBLE);
                    recommendDivider.setVisibility(View.INVISIBLE);
                    recommendListView.setVisibility(View.INVISIBLE);
                }
            }

            // A non-empty result replaces the row and shows the section; null or empty keeps any
            // books already shown and hides the section only if it is still empty.
            public void showBooks(ArrayList<RecommendBean.RecommendData> data) {
                pendingTasks.remove(this);
                if (data != null && data.size() > 0) {
                    recommendTitleView.setVisibility(View.VISIBLE);
                    recommendDivider.setVisibility(View.VISIBLE);
                    recommendListView.setVisibility(View.VISIBLE);
                    recommendAdapter.clearBooks();
                    recommendAdapter.addBooks(data);
                    recommendAdapter.notifyDataSetChanged();
                } else {
                    if (recommendAdapter.getCount() == 0) {
                        recommendTitleView.setVisibility(View.INVISIBLE);
                        recommendDivider.setVisibility(View.INVISIBLE);
                        recommendListView.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                pendingTasks.remove(this);
            }

            // Passes the cancelled result on to the superclass and drops the task; a second remove
            // of the same task from the Vector does nothing.
            protected void handleCancelled(ArrayList<RecommendBean.RecommendData> data) {
                super.onCancelled(data);
                pendingTasks.remove(this);
            }
        }.execute(new String[] { LoginUrlBuilder.build(bookId) });
    }

    private void loadLastComments() {
        // Without a network no request is made, and the comment area stays as the layout defines
        // it.
        if (NetworkUtil.isNetworkAvailable()) {
            requestManager.pull(DataPullover.ActionType.ACT, 7001, LoginUrlBuilder.buildComments(bookId, chapterId), LoginResponse.class, null, null,
                    new ActionCallback() {

                        @Override
                        public void onPulled(int actid, Object data, DataPullover.ResponseInfo info) {
                            handleComments(actid, (LoginResponse) data, info);
                        }

                        public void handleComments(int actid, LoginResponse data, DataPullover.ResponseInfo info) {
                            // Only code 0 with a non-empty data string is parsed; the comments are
                            // read from the book_comment_list field.
                            if (data.getCode() == 0) {
                                String json = data.getData();
                                if (!TextUtils.isEmpty(json)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        List<ReaderLastCommentBean> comment = ReaderLastCommentBean.getList(jsonObject.getString("book_comment_list"));
                                        // An empty list changes nothing, so the no-comment view
                                        // stays in place.
                                        if (comment != null && comment.size() > 0) {

                                            commentContainer.setVisibility(View.VISIBLE);
                                            noCommentView.setVisibility(View.GONE);
                                            commentScrollView.setDataAdapter(new LastCommentAdapter(TextViewerEndRecommend.this, comment));
                                            // a single comment does not need to scroll
                                            if (comment.size() != 1) {
                                                commentScrollView.resume();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Request errors are ignored; the comment area keeps its last state.
                        @Override
                        public void onError(int id, int errorCode, DataPullover.ResponseInfo info) {

                        }
                    }, true);
        }
    }

    /**
     * Stops the comment scroll view, which resume started for two or more comments.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commentScrollView != null) {
            commentScrollView.pause();
        }
    }

}
