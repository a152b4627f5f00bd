/*
 * A search panel over a book, driven by a BookSearcher session that reports each hit and its end
 * back to this menu. The query is validated when the IME search action fires, then starts the
 * session. Hits are appended to the list, and scrolling to the footer with at least 20 hits asks
 * for more after a delay. Tapping a hit hides the panel and shows a NavigationPopupMenu, whose
 * previous and next buttons move currentIndex and report the hit and step direction to
 * SearchListener. isShowing, dismiss and the touch delegate span both the panel and the navigation
 * bar.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.search.BookSearcher;
import com.baidu.shucheng.reader.search.SearchResult;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.view.LengthLimitWatcher;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchPopupMenu extends AbsPopupMenu implements BookSearcher.Listener {
    @Override
    public void onMenuEvent(PageNavigator event) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    public interface SearchListener {

        /**
         * 因用户选中搜索结果中的某一项，则触发此回调
         *
         * @param selectedResult 被选中的搜索结果
         * @param direction      用户关闭搜索菜单后，跳转到选中的搜索结果应该采取的向前或者向后翻页的方向.
         *                       负数表示向前翻页
         *                       正数表示向后翻页
         */
        void onResultSelected(SearchResult selectedResult, int
                direction);

        void onSearchClosed();
    }

    private View contentView;
    private TextView countText;
    private ListView resultList;
    private View footerView;
    private View emptyView;
    private ResultAdapter resultAdapter;
    private EditText searchInput = null;
    private int currentIndex;
    private Activity activity;

    /**
     * The navigation menu is built first; its callbacks read searchSession, searchListener and
     * resultAdapter only when pressed, after the constructor finishes. initViews must precede
     * updateCountText and ensureFooterView, which use the views it finds.
     */
    private SearchPopupMenu(Activity context, BookSearcher searchSession, SearchListener searchListener) {
        super(context, true);

        this.activity = context;

        {
            BookInformation bookInformation = searchSession.getBookInformation();
            // True only with non-null book info that has a non-empty book path. It adds the paging
            // note to the count text.
            hasBookInfo = bookInformation != null && !TextUtils.isEmpty(bookInformation.getBookPath());
        }

        this.navigationMenu = new NavigationPopupMenu(context, new NavigationPopupMenu.NavigationListener() {
            @Override
            public void onShow() {
                show();
            }

            @Override
            public void onBack() {
                SearchPopupMenu.this.searchListener.onSearchClosed();
            }

            @Override
            public void onPrevious() {
                // At index 0 there is no earlier hit, so an end message is shown instead.
                if (SearchPopupMenu.this.currentIndex > 0) {
                    moveToResult(SearchPopupMenu.this.currentIndex - 1);
                } else {
                    ToastUtil.showMessage(R.string.search_end);
                }
            }

            @Override
            public void onNext() {
                // When no loaded hit is left, a finished session shows the end message. Otherwise
                // the next batch is requested and the step retried after 10 ms. If that retry
                // still finds nothing, the searching message is shown.
                if (!moveNext()) {
                    if (searchSession.isFinished()) {
                        ToastUtil.showMessage(R.string.search_end);
                    } else {
                        searchSession.searchNext();
                        SearchPopupMenu.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!moveNext()) {
                                    ToastUtil.showMessage(R.string.searching);
                                }
                            }
                        }, 10);
                    }
                }
            }

            private boolean moveNext() {
                // Steps only while another loaded hit exists. With 5 hits and currentIndex 4, the
                // test 4 < 4 fails and it returns false.
                if (SearchPopupMenu.this.currentIndex < SearchPopupMenu.this.resultAdapter.getCount() - 1) {
                    moveToResult(SearchPopupMenu.this.currentIndex + 1);
                    return true;
                }

                return false;
            }
        });

        this.searchSession = searchSession;
        this.searchListener = searchListener;

        // Makes this menu the session's listener, so onResultFound and onSearchFinished land here.
        searchSession.setListener(this);

        initViews();
        updateCountText();
        ensureFooterView();
    }

    public SearchPopupMenu(Activity activity, BookInformation bookInformation, SearchListener searchListener) {
        // A new session for the book, with 20 passed as the BookSearcher's second argument.
        this(activity, new BookSearcher(bookInformation, 20), searchListener);
    }

    /**
     * 以另一个搜索菜单的搜索状态与结果创建新的菜单
     */
    public SearchPopupMenu(Activity activity, SearchPopupMenu other) {
        // Shares the other menu's session and listener, and the chained constructor makes this
        // menu the session listener. The query text and loaded hits are copied, then the footer
        // text and empty view are chosen from the session's state.
        this(activity, other.searchSession, other.searchListener);
        searchInput.setText(other.searchInput.getText().toString());
        // appendResults also adds the footer when any hits were copied.
        resultAdapter.appendResults(other.resultAdapter.results);
        navigationMenu.setTouchDelegate(other.getTouchDelegate());
        updateCountText();
        if (searchSession.isFinished()) {
            if (resultAdapter.getCount() == 0) {
                showEmptyView();
            } else {
                showEndOfResults();
            }
        } else if (searchSession.isSearching()) {
            showSearching();
            addFooter();
        }
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void switchToNavigation() {
        // The panel is dismissed before the navigation bar shows.
        dismiss();
        navigationMenu.show();
    }

    /**
     * An invalid query does nothing. If start returns false, the list and footer are left as they
     * were. On success the list and count reset, the footer shows searching, the first batch is
     * requested and the keyboard is hidden.
     */
    private void performSearch() {
        String query = getQuery();

        if (!validateQuery(query))
            return;
        if (searchSession.start(query)) {
            hideEmptyView();
            resultAdapter.clearResults();
            showSearching();
            addFooter();
            updateCountText();
            searchSession.searchNext();
            Utils.hideSoftInput(searchInput);
        }
    }

    /**
     * The hit count is formatted into search_result, the paging note is appended when hasBookInfo
     * is true, and the text is parsed as HTML.
     */
    private void updateCountText() {
        String text = getContext().getString(R.string.search_result, resultAdapter.getCount()) + (
                hasBookInfo ? getContext().getString(R.string.search_compatible_with_paging) : ""
        );
        countText.setText(Html.fromHtml(text));
    }

    private void addFooter() {
        // Adds the footer only if none is attached, so repeated calls never stack footers.
        if (resultList.getFooterViewsCount() == 0)
            resultList.addFooterView(footerView);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * searchSession and searchListener come from the constructor; navigationMenu is created once
     * and reused for every hit tapped.
     */
    private final BookSearcher searchSession;
    private final SearchListener searchListener;
    private boolean hasBookInfo;
    private final NavigationPopupMenu navigationMenu;

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_back:
                    searchListener.onSearchClosed();
                    dismiss();
                    break;
                case R.id.clear:
                    clearQuery();
                    break;

            }
        }
    };
    /**
     * Bound to the main looper. Any message requests the next batch. The onScroll listener uses
     * message what 1 to avoid queueing twice.
     */
    private final Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            searchSession.searchNext();
        }
    };

    /**
     * Inflated once and reused; it is only attached to the list by addFooter.
     */
    private void ensureFooterView() {
        if (footerView == null) {
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.search_list_end,
                    resultList, false);
        }
    }

    private void removeFooter() {
        // Removes the footer only when exactly one is attached. A ClassCastException from the
        // removal is printed and not rethrown.
        if (resultList.getFooterViewsCount() == 1) {
            try {
                resultList.removeFooterView(footerView);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the count text's left padding to 20 dp and the result list's to 0, keeping their other
     * sides.
     */
    private void adjustSidePadding() {
        View countText_1 = findView(R.id.num);
        countText_1.setPadding(Utils.dipToPx(20), countText_1.getPaddingTop(), countText_1.getPaddingRight(), countText_1.getPaddingBottom());
        View resultList_1 = findView(R.id.result_list);
        resultList_1.setPadding(0, resultList_1.getPaddingTop(), resultList_1.getPaddingRight(), resultList_1.getPaddingBottom());
    }

    private void showEndOfResults() {
        TextView textView = (TextView) footerView.findViewById(R.id.text);
        textView.setText(R.string.search_end);
    }

    private void showSearching() {
        TextView textView = (TextView) footerView.findViewById(R.id.text);
        textView.setText(R.string.searching);
    }

    @Override
    public void dismiss() {
        // When the panel is hidden, this closes the navigation bar if it is up. Otherwise only the
        // panel is dismissed, so one call closes whichever is visible.
        if (!super.isShowing()) {
            if (navigationMenu.isShowing()) {
                navigationMenu.dismiss();
            }
        } else
            super.dismiss();
    }

    @Override
    public PageNavigator.TouchDelegate getTouchDelegate() {
        // The touch delegate lives on the navigation bar; setTouchDelegate also writes there.
        return navigationMenu.getTouchDelegate();
    }

    @Override
    public boolean isShowing() {
        // Counts as showing while either the panel or the navigation bar is up.
        if (!super.isShowing()) {
            return navigationMenu.isShowing();
        }
        return true;
    }

    @Override
    protected void handleBack() {
        // The listener is told before the base back handling runs.
        searchListener.onSearchClosed();
        super.handleBack();
    }

    @Override
    protected void animateHide() {
        contentView.setVisibility(View.GONE);
        Animation animation = getHideAnimation();
        contentView.startAnimation(animation);
        // The keyboard is hidden along with the panel.
        Utils.hideSoftInput(searchInput);
    }

    @Override
    protected void showMenuAnimated() {
        contentView.setVisibility(View.VISIBLE);
        Animation animation = getShowAnimation();
        contentView.startAnimation(animation);
        searchInput.requestFocus();
        searchInput.requestFocusFromTouch();
        // The keyboard opens on its own, after 500 ms, only when there are no hits to browse.
        if (resultAdapter.getCount() == 0) {
            Utils.showSoftInput(searchInput, 500);
        }
    }

    /**
     * @return true表示发生了隐藏动作，false表示没有隐藏
     */
    public boolean hideNavigationIfShowing() {
        if (navigationMenu.isShowing()) {
            navigationMenu.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取搜索关键字
     *
     * @return 搜索关键字
     */
    public String getQuery() {
        return searchInput.getText().toString();
    }

    public void hideKeyboard() {
        Utils.hideSoftInput(searchInput);
    }

    public void initViews() {
        setContentLayout(R.layout.search);

        contentView = findView(R.id.content);

        emptyView = findView(R.id.empty_view);

        View backButton_1 = findView(R.id.text_back);
        backButton_1.setOnClickListener(clickListener);

        searchInput = (EditText) findView(R.id.search_box);

        // When AppSettings asks for it, input is capped by a LengthLimitWatcher at 100.
        if(AppSettings.getInstance().shouldLimitInput()) {
            searchInput.addTextChangedListener(new LengthLimitWatcher(searchInput, 100));
        }

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Only the IME search action is consumed; other actions fall through to
                    // default handling.
                    case EditorInfo.IME_ACTION_SEARCH:
                        performSearch();
                        return true;
                    default:
                        return false;
                }
            }
        });

        View clearButton_1 = findView(R.id.clear);
        clearButton_1.setOnClickListener(clickListener);

        countText = (TextView) findView(R.id.num);

        resultAdapter = new ResultAdapter();

        resultList = (ListView) findView(R.id.result_list);
        Utils.initListView(resultList);
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int
                    visibleItemCount, int totalItemCount) {
                // Scroll paging starts only once at least 20 hits are loaded.
                if (resultAdapter.getCount() < 20) {
                    return;
                }
                // The footer sits at position count, so the last visible position equals count
                // only when the footer is on screen. With 20 hits, that is position 20. A pending
                // message with what 1 blocks a second request.
                if (view.getLastVisiblePosition() == resultAdapter.getCount() && !searchSession.isFinished()
                        && !scrollHandler.hasMessages(1)) {
                    scrollHandler.sendEmptyMessageDelayed(1, 800);
                }
            }

        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the footer (position count) are ignored.
                if (position < resultAdapter.getCount()) {
                    switchToNavigation();
                    moveToResult(position);
                }
            }

        });

        resultList.setAdapter(resultAdapter);
    }

    /**
     * Clears the query, hits and footer, resets the session and shows a zero count. The empty view
     * is left as it was.
     */
    public void clearQuery() {
        searchInput.setText("");
        resultAdapter.clearResults();
        searchSession.reset();
        updateCountText();
    }

    @Override
    public void setTouchDelegate(PageNavigator.TouchDelegate touchDelegate) {
        navigationMenu.setTouchDelegate(touchDelegate);
    }

    @Override
    public void show() {
        // Runs after super.show and only adjusts padding. Under screen control with immersive
        // mode, and on API 28+ or a screen without a notch, portrait clears the top padding.
        // Landscape under those conditions adds the status-bar height as top padding and to the
        // left padding of the count text and list. Without screen control, immersive mode in
        // either orientation under the same API or notch rule clears the top padding. Any other
        // combination leaves padding unchanged.
        super.show();
        boolean screenControl = ReaderSettings.isScreenControl();
        boolean mImmersive = ScreenUtils.isImmersive();
        if (screenControl) {
            if (mImmersive) {
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && (
                        Build.VERSION.SDK_INT >= 28 || !ScreenUtils.hasNotch())) {// 竖屏模式
                    findView(R.id.search_top).setPadding(0, 0, 0, 0);
                    adjustSidePadding();
                } else if (activity.getRequestedOrientation() == ActivityInfo
                        .SCREEN_ORIENTATION_LANDSCAPE && (Build.VERSION.SDK_INT >= 28 || !ScreenUtils
                        .hasNotch())) {// 横屏模式
                    findView(R.id.search_top).setPadding(0, Utils.getStatusBarHeight(activity), 0, 0);
                    View countText = findView(R.id.num);
                    countText.setPadding(Utils.dipToPx(20) + Utils.getStatusBarHeight(activity), countText
                            .getPaddingTop(), countText.getPaddingRight(), countText
                            .getPaddingBottom());
                    View resultList = findView(R.id.result_list);
                    resultList.setPadding(Utils.getStatusBarHeight(activity), resultList
                            .getPaddingTop(), resultList.getPaddingRight
                            (), resultList.getPaddingBottom());
                }
            }
        } else {
            if (mImmersive && (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    && (Build.VERSION.SDK_INT >= 28 || !ScreenUtils.hasNotch())) {// 竖屏模式 || 横屏模式
                findView(R.id.search_top).setPadding(0, 0, 0, 0);
                adjustSidePadding();
            }
        }
    }

    private void moveToResult(int index) {
        // Direction is the signed step from the previous index, and currentIndex starts at 0.
        // Moving from 3 to 1 gives -2, a backward move; moving from 0 to 4 gives +4.
        int direction = index - currentIndex;
        currentIndex = index;
        searchListener.onResultSelected(resultAdapter.getItem(index), direction);
    }

    /**
     * An empty query fails silently, and more than 10 chars fail with a toast. Any char below 0x80
     * that is not a letter or digit is rejected, while chars from 0x80 up pass. For example, "ab
     * c" fails at the space and "ab12" passes.
     */
    private boolean validateQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            return false;
        }
        if (query.length() > 10) {
            ToastUtil.showMessage(R.string.search_too_long);
            return false;
        }
        for (int i = 0, len = query.length(); i < len; i++) {
            char c = query.charAt(i);
            if ((c < '0' || c > '9') && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && c < 0x80) {
                ToastUtil.showMessage(R.string.search_error);
                return false;
            }
        }
        return true;
    }

    private class ResultAdapter extends BaseAdapter {
        private List<SearchResult> results = new ArrayList<>();

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public SearchResult getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_item, parent, false);
                holder = new ResultViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ResultViewHolder) convertView.getTag();
            }

            holder.bind(results.get(position));
            return convertView;
        }

        /**
         * Adds the footer once the list is non-empty, then refreshes the list.
         */
        private void appendResults(List<SearchResult> results) {
            this.results.addAll(results);
            if (this.results.size() > 0) {
                addFooter();
            }
            notifyDataSetChanged();
        }

        private void clearResults() {
            results.clear();
            removeFooter();
            notifyDataSetChanged();
        }

        /**
         * Used for hits arriving one at a time; it leaves the footer alone.
         */
        private void addResultItem(SearchResult searchResultItem) {
            results.add(searchResultItem);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onResultFound(SearchResult searchResultItem) {
        resultAdapter.addResultItem(searchResultItem);
        updateCountText();
    }

    @Override
    public void onSearchFinished() {
        // With no hits, the empty view shows and the footer is removed. Otherwise the footer
        // switches to the end text.
        if (resultAdapter.getCount() == 0) {
            showEmptyView();
            removeFooter();
        } else {
            showEndOfResults();
        }
    }

    private class ResultViewHolder {
        private TextView titleText;
        private TextView percentText;
        private TextView snippetText;

        private ResultViewHolder(View view) {
            this.titleText = (TextView) view.findViewById(R.id.chapter);
            this.percentText = (TextView) view.findViewById(R.id.percent);
            this.snippetText = (TextView) view.findViewById(R.id.highlight_text);
            // Hidden once per holder when the session has no percent support; bind still sets its
            // text.
            if (!searchSession.supportsPercent()) {
                this.percentText.setVisibility(View.GONE);
            }
        }

        private void bind(SearchResult searchResultItem) {
            this.titleText.setText(searchResultItem.getChapterName());
            SpannableString text = new SpannableString(searchResultItem.getText());
            // The start is found in the text or taken from the result's stored offset. The span is
            // applied only inside the text's bounds, so an indexOf of -1 skips the highlight. For
            // "hello world" with keyword "world", begin is 6 and end is 11.
            int begin = searchResultItem.needsKeywordLookup() ? searchResultItem.getText().indexOf(searchResultItem.getKeyword()) : searchResultItem.getKeywordOffset();
            int end = begin + searchResultItem.getKeyword().length();
            if (begin >= 0 && begin <= end && end <= searchResultItem.getText().length())
                text.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.reader_list_text_color_widget)), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.snippetText.setText(text);
            // The fraction is scaled to percent with one decimal, so 0.1234 shows as 12.3%. The
            // default locale sets the decimal separator.
            this.percentText.setText(String.format(Locale.getDefault(), "%.1f%%", searchResultItem
                    .getPercent() * 100));
        }
    }
}
