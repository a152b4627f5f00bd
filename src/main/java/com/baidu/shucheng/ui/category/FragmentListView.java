/*
 * Displays a paged list of category results in a ListView, with a load-more footer, an empty hint,
 * and an error view with a retry button. A host supplies pages through showResults and receives
 * onLoadMore and onRetry through the LoadListener given to setLoadListener. The list itself calls
 * onLoadMore when scrolling stops on the last row while more pages remain. Results are kept in a
 * fragment-level list that each page either replaces or extends, and that list is handed to
 * CategoryAdapter. The adapter draws rows with bookfrom "3" and all other rows from separate
 * layouts and loads covers asynchronously. showResults updates the adapter and views only once
 * onCreateView has created the adapter.
 */
package com.baidu.shucheng.ui.category;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netprotocol.CategoryResultBean.CategoryResult;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共布局
 */
public class FragmentListView extends BaseFragment {

    private ListView listView;
    private CategoryAdapter adapter;
    private LinearLayout noBookLayout;
    /**
     * Must be set before the user reaches the list end or taps retry, because those listeners call
     * it without a null check.
     */
    private LoadListener loadListener;
    /**
     * replaceResults swaps this reference for the caller's list, so after a replace, later appends
     * write into that same list.
     */
    private List<CategoryResult> results = new ArrayList<>();
    private View loadMoreView;
    /**
     * Holds the flag from the last showResults call and gates the scroll-triggered load.
     */
    private boolean hasMore;
    private LinearLayout errorView;
    private Button retryButton;
    private FrameLayout retryParent;

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_listview, null);
        noBookLayout = (LinearLayout) view.findViewById(R.id.layout_none_book);
        retryParent = (FrameLayout) view.findViewById(R.id.fl_retry_parent);
        errorView = (LinearLayout) view.findViewById(R.id.category_errorview);
        retryButton = (Button) errorView.findViewById(R.id.retry);
        listView = (ListView) view.findViewById(R.id.lv_booklist_category);
        // Inflated against the list so its layout params fit the ListView; it is only attached by
        // addFooter.
        loadMoreView = inflater.inflate(R.layout.item_load_more, listView, false);
        // Starts with no data; getCount returns 0 until showResults supplies a list.
        adapter = new CategoryAdapter(getActivity(), null);
        listView.setAdapter(adapter);

        bindListeners();
        return view;
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (UrlUtil.checkClickInterval(1000)) {
                    Object tag = view.getTag();
                    // Only rows the adapter tagged with a ViewHolder open a detail page; any other
                    // view is ignored.
                    if (tag instanceof CategoryAdapter.ViewHolder) {
                        CategoryResult result = ((CategoryAdapter.ViewHolder) tag).result;
                        if (result != null) {
                            // bookfrom is parsed to an int, with 0 passed as the fallback.
                            BaseBookDetailActivity.openBookDetail(view.getContext(), result.getBookid(), null, UrlUtil.parseInt(result.getBookfrom(), 0));
                        }
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (!hasMore) {
                            return;
                        }
                        // getCount includes the footer. For example, with 20 results and the
                        // footer attached, the load fires only when position 20, the footer, is
                        // visible as scrolling comes to rest.
                        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                            loadListener.onLoadMore();
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the error view before asking the host to reload; retryParent stays visible
                // until showResults hides it.
                errorView.setVisibility(View.GONE);
                loadListener.onRetry();
            }
        });

    }

    private void removeFooter() {
        // Removal runs only when a footer exists; a ClassCastException from removeFooterView is
        // printed and swallowed.
        if (listView != null && listView.getFooterViewsCount() > 0) {
            try {
                listView.removeFooterView(loadMoreView);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    private void addFooter() {
        // Adds the footer only when the list has none, so repeated pages with hasMore true do not
        // stack footers.
        if (listView != null && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(loadMoreView);
        }
    }

    /**
     * @param append  true 追加 false 替换
     * @param hasMore true 可加载更多 false 不可加载更多
     */
    public void showResults(List<CategoryResult> values, boolean append, boolean hasMore) {

        // The footer is toggled before the data changes, so the list count already includes or
        // excludes it when the adapter is notified.
        setHasMore(hasMore);

        if (append) {
            appendResults(values);
        } else {
            replaceResults(values);
        }

        // An empty page hides the empty hint as long as earlier results remain. For example,
        // appending zero items to 15 keeps the list visible, while replacing the list with an
        // empty one shows the hint.
        if (values == null || values.size() == 0) {
            if (results.size() == 0) {
                showEmpty();
            } else {
                hideEmpty();
            }
        } else {
            hideEmpty();
        }

        if (adapter != null) {
            // The adapter receives the same list reference, and the error and retry views are
            // hidden after every delivery.
            adapter.setData(results);
            adapter.notifyDataSetChanged();
            errorView.setVisibility(View.GONE);
            retryParent.setVisibility(View.GONE);
        }
    }

    /** Asks the host for the next page (as the end of the list does). */
    public void requestNextPage() {
        if (loadListener != null) {
            loadListener.onLoadMore();
        }
    }

    /**
     * Does nothing before onCreateView; retryParent and errorView are shown together, and
     * showResults hides both again.
     */
    public void showError() {
        if (retryParent != null && errorView != null) {
            retryParent.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if (hasMore) {
            addFooter();
        } else {
            removeFooter();
        }
    }

    private void appendResults(List<CategoryResult> values) {
        results.addAll(values);
    }

    private void replaceResults(List<CategoryResult> values) {
        results = values;
    }

    public void showEmpty() {
        if (noBookLayout != null) {
            noBookLayout.setVisibility(View.VISIBLE);
            TextView hint = (TextView) noBookLayout.findViewById(R.id.no_result);
            // The hint text is set again each time the empty state is shown.
            hint.setText(ApplicationInit.appContext.getResources().getText(R.string.category_none_book));
        }
    }

    public void hideEmpty() {
        if (noBookLayout != null) {
            noBookLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rows are read from the adapter's own results reference, which setData points at the
     * fragment's list. getItem and getItemId return null and 0, so clicks read the row's data from
     * its ViewHolder instead.
     */
    private class CategoryAdapter extends BaseAdapter {

        private List<CategoryResult> results;
        private final LayoutInflater inflater;
        private final Drawable authorIcon;
        private final int textColor;
        private final ImageLoader imageLoader;

        public CategoryAdapter(Context context, List<CategoryResult> results) {
            this.results = results;
            inflater = LayoutInflater.from(context);
            imageLoader = new ImageLoader();

            Resources r = context.getResources();
            authorIcon = r.getDrawable(R.drawable.search_author);
            textColor = r.getColor(R.color.green1);
        }

        @Override
        public int getCount() {
            return results == null ? 0 : results.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the ListView recycle the two row layouts separately, so a
            // convertView passed to bindBookView or bindAudioView was inflated from that method's
            // own layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Rows drawn by bindAudioView get type 1 and all others get 0; this test must match
            // the branch in getView.
            return TextUtils.equals(results.get(position).getBookfrom(), "3") ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryResult result = results.get(position);
            if (TextUtils.equals(result.getBookfrom(), "3")) {
                return bindAudioView(convertView, parent, result);
            }
            return bindBookView(convertView, parent, result);

        }

        private View bindBookView(View convertView, ViewGroup parent, CategoryResult result) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_category_result, parent, false);
                holder = new ViewHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.search_book_cover);
                holder.name = (TextView) convertView.findViewById(R.id.search_book_name);
                holder.desc = (TextView) convertView.findViewById(R.id.search_book_desc);
                holder.author = (TextView) convertView.findViewById(R.id.search_author_name);
                holder.type = (TextView) convertView.findViewById(R.id.search_book_type);
                holder.wordCount = (TextView) convertView.findViewById(R.id.search_word_count);
                holder.callback = new CoverCallback();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.result = result;
            String url;
            url = result.getImage();
            // The cover's tag holds the URL it shows or is loading. The placeholder and a new
            // request are issued only when the URL changes, so rebinding the same row does not
            // reload its cover.
            if (!url.equals(holder.cover.getTag())) {
                holder.cover.setTag(url);
                // The row's callback is pointed at this ImageView before loading, so the late
                // response is checked against the current tag.
                holder.callback.setCover(holder.cover);
                holder.cover.setImageResource(R.drawable.default_bg_small);
                imageLoader.loadImage(null, url, 0, holder.callback);
            }

            holder.author.setCompoundDrawablesWithIntrinsicBounds(authorIcon, null, null, null);
            String bookName = result.getBookname();
            holder.name.setText(bookName);
            holder.desc.setText(result.getBookdesc());
            holder.author.setText(result.getAuthorname());
            holder.wordCount.setText(result.getBooksize() + getResources().getString(R.string.category_wan_zi));
            holder.type.setText(result.getBooktype());
            holder.type.setTextColor(textColor);

            return convertView;
        }

        private View bindAudioView(View convertView, ViewGroup parent, CategoryResult result) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_category_result_audio, parent, false);
                holder = new ViewHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.search_book_cover);
                holder.name = (TextView) convertView.findViewById(R.id.search_book_name);
                holder.desc = (TextView) convertView.findViewById(R.id.search_book_desc);
                // In this layout the author slot is the episode-count view, and there is no
                // word-count view, so wordCount stays null for these holders.
                holder.author = (TextView) convertView.findViewById(R.id.tv_voice_number);
                holder.type = (TextView) convertView.findViewById(R.id.search_book_type);
                holder.callback = new CoverCallback();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.result = result;
            String url;
            url = result.getImage();
            if (!url.equals(holder.cover.getTag())) {
                holder.cover.setTag(url);
                holder.callback.setCover(holder.cover);
                holder.cover.setImageResource(R.drawable.default_bg_small);
                imageLoader.loadImage(null, url, 0, holder.callback);
            }

            String bookName = result.getBookname();
            holder.name.setText(bookName);
            holder.desc.setText(result.getBookdesc());
            // booksize is cast to int, dropping any fractional part, and is followed by the
            // episode string.
            holder.author.setText((int) result.getBooksize() + FragmentListView.this.getString(R.string.episode));
            holder.type.setText(result.getBooktype());
            holder.type.setTextColor(textColor);

            return convertView;
        }


        /**
         * Shared by both layouts; the result field lets the click listener find the row's data.
         */
        private class ViewHolder {
            public ImageView cover;
            // 类型
            public TextView type;
            // 小说名称
            public TextView name;
            // 作者名称
            public TextView author;
            // 简述
            public TextView desc;
            // 字数
            public TextView wordCount;
            // 用于绑定的item信息
            public CategoryResult result;
            public CoverCallback callback;

        }

        private void setData(List<CategoryResult> values) {
            results = values;
        }

        /**
         * One instance per row, reused across rebinds. It draws the loaded drawable only if the
         * ImageView's tag still equals the URL of this load, so a response for a URL the row has
         * since moved away from is dropped.
         */
        private class CoverCallback implements ImageLoader.ImageLoadCallback {

            private ImageView cover;

            @Override
            public void onImageLoaded(int requestType, Drawable response, String imageUrl) {
                if (cover != null && response != null) {
                    if (imageUrl.equals(cover.getTag())) {
                        cover.setImageDrawable(response);
                    }
                }
            }

            public void setCover(ImageView cover) {
                this.cover = cover;
            }
        }

    }

    /**
     * Implemented by the host: onLoadMore is called for the next page from scrolling or
     * requestNextPage, and onRetry is called from the error view's button.
     */
    interface LoadListener {
        void onLoadMore();

        void onRetry();
    }
}
