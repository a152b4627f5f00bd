/*
 * One tab of search results that pulls pages of results as the user scrolls. Each requestData call
 * takes a snapshot of the page and generation counters and fetches one page. The answer is dropped
 * if resetPage has run since then; otherwise its rows go into SearchResultAdapter. Page 1 first
 * clears the adapter and puts the header row (and, on the book tab, the shelf block) in front of
 * the results. The loading, page, hasMore and generation fields are shared between scrolling,
 * SearchActivity's new searches and applyFilter. The empty view is shown only when no result row
 * is present and no pull is running.
 */
package com.baidu.shucheng91.zone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netprotocol.SearchResultBean;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.favorite.FavoriteBook;
import com.baidu.shucheng91.zone.search.SearchItem;
import com.baidu.shucheng91.zone.search.SearchKeyword;
import com.baidu.shucheng91.zone.search.SearchResultAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of the search results (books, audio books or comics: the type of
 * SearchResultFragment). Pages of PAGE_SIZE are pulled as the list nears its end; the book tab
 * shows the shelf books that match above the results. A tap on a book opens its detail.
 */
public class ResultPageFragment extends BaseFragment {
    static final int PAGE_SIZE = 20;

    /**
     * The keyword, the tab type and the filter choices (letter, wordCount, rank, accuracy) are all
     * placed into each request's URL.
     */
    private String keyword;
    private int type;
    /**
     * page is the next page to ask for, starting at 1. hasMore becomes false once the server's
     * total has been covered.
     */
    private int page = 1;
    private boolean hasMore = true;
    /**
     * loading stops a second pull from starting while one is already running.
     */
    private boolean loading;
    /**
     * generation goes up by one on each resetPage; an answer whose captured value no longer
     * matches is ignored.
     */
    private int generation;
    private String letter;
    private String wordCount;
    private String rank;
    private boolean accuracy;

    /**
     * This is set to null in onDestroy, after which requestData does nothing.
     */
    private NetRequest request;
    private SearchResultAdapter adapter;
    private ListView listView;
    private TextView emptyView;

    public static ResultPageFragment newInstance(String keyword, int type) {
        ResultPageFragment fragment = new ResultPageFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyword = getArguments().getString("keyword");
        type = getArguments().getInt("type");
        request = new NetRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.search_result_list);
        emptyView = (TextView) view.findViewById(R.id.search_result_empty);
        adapter = new SearchResultAdapter(getActivity(), keyword);
        adapter.setItemClickListener(new SearchResultAdapter.ItemClickListener() {
            @Override
            public void onBookClick(SearchResultBean.SearchResult searchResult) {
                openDetail(searchResult);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                SearchItem item = adapter.getItem(position);
                if (item != null && item.data instanceof SearchResultBean.SearchResult) {
                    openDetail((SearchResultBean.SearchResult) item.data);
                }
            }
        });
        // Pulls the next page once the last row comes into view. The total > 0 check keeps an
        // empty list from triggering this; the first page comes from the call at the end of
        // onViewCreated.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int total) {
                if (total > 0 && first + visible >= total && hasMore && !loading) {
                    requestData(false);
                }
            }
        });
        requestData(false);
    }

    private void openDetail(SearchResultBean.SearchResult result) {
        BaseBookDetailActivity.openBookDetail(getActivity(), result.getBook_id(), null, result.getBook_type());
    }

    /** Pulls the next page of results for the keyword (refresh: not from the cache). */
    public void requestData(boolean refresh) {
        // Nothing is sent for an empty keyword, after onDestroy, or while a pull is already
        // running.
        if (TextUtils.isEmpty(keyword) || request == null || loading) {
            return;
        }
        loading = true;
        // Captures the page and generation at send time, so the answer can be matched against the
        // fields when it arrives.
        final int asked = page;
        final int gen = generation;
        String url = UrlBuilder.getSearchResultUrl(keyword, type, asked, PAGE_SIZE, letter, wordCount, rank, accuracy);
        request.pull(NetRequest.RequestType.ACT, type, url, ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                // A resetPage ran after this request was sent, so its rows belong to an old search
                // or filter and are dropped without touching loading.
                if (gen != generation) {
                    return;
                }
                loading = false;
                // A result is only read when the response code is 0; any other code is handled the
                // same way as an empty answer.
                SearchResultBean bean = response.getCode() == 0 ? SearchResultBean.getIns(response.getData()) : null;
                // asked != page means the page was not reset, yet the counter moved on without
                // this request, so the answer is stale.
                if (bean == null || listView == null || asked != page) {
                    showEmpty();
                    return;
                }
                List<SearchItem> items = new ArrayList<>();
                // The first page rebuilds the list from scratch: a header row (kind 0), then on
                // the book tab the shelf block (kind 3, its matches) and a row of kind 4, then the
                // results.
                if (asked == 1) {
                    adapter.clearItems();
                    adapter.resetNestedAdapter();
                    adapter.setKeyword(keyword);
                    items.add(new SearchItem(0, null));
                    if (type == SearchResultFragment.TYPE_BOOK) {
                        items.add(new SearchItem(3, shelfMatches()));
                        items.add(new SearchItem(4, null));
                    }
                }
                List<SearchResultBean.SearchResult> list = bean.getList();
                if (list != null) {
                    for (SearchResultBean.SearchResult result : list) {
                        items.add(new SearchItem(1, result));
                    }
                }
                // Example with a total of 45: after page 2, 40 < 45 so there is more; after page
                // 3, 60 ≥ 45 so scrolling stops pulling. A missing list also stops further pulls.
                hasMore = list != null && asked * PAGE_SIZE < bean.getTotal();
                page = asked + 1;
                adapter.addItems(items);
                adapter.notifyDataSetChanged();
                showEmpty();
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                if (gen != generation) {
                    return;
                }
                loading = false;
                showEmpty();
            }
        }, refresh);
    }

    /** The shelf books whose name holds the keyword, as the shelf block shows them. */
    private ArrayList<SearchKeyword> shelfMatches() {
        ArrayList<SearchKeyword> matches = new ArrayList<>();
        // Hands the whole shelf map to the adapter as well as the matches, so rows can show their
        // shelf state.
        HashMap<String, FavoriteBook> books = SearchHomeFragment.loadShelfBooks();
        adapter.setFavorites(books);
        for (Map.Entry<String, FavoriteBook> entry : books.entrySet()) {
            // The match uses the file name without its last extension, for example "Title.txt"
            // becomes "Title". A name that starts with its only dot keeps that dot. The test is a
            // case-sensitive substring check.
            String name = new File(entry.getKey()).getName();
            int dot = name.lastIndexOf('.');
            name = dot > 0 ? name.substring(0, dot) : name;
            if (name.contains(keyword)) {
                matches.add(new SearchKeyword(SearchKeyword.TYPE_SHELF_BOOK, name, entry.getKey()));
            }
        }
        return matches;
    }

    private void showEmpty() {
        if (emptyView != null) {
            boolean noBook = true;
            // Only kind-1 rows are results; the header and shelf rows alone still count as empty.
            for (SearchItem item : adapter.getItems()) {
                noBook &= item.type != 1;
            }
            emptyView.setVisibility(noBook && !loading ? View.VISIBLE : View.GONE);
        }
    }

    /** True when the keyword searched last differs from the one the search page searches now. */
    public boolean isKeywordChanged() {
        // Returns false when the fragment is not hosted by SearchActivity.
        return getActivity() instanceof SearchActivity
                && !TextUtils.equals(keyword, ((SearchActivity) getActivity()).getKeyword());
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (adapter != null) {
            adapter.setKeyword(keyword);
        }
    }

    /** The next request asks for the first page again. */
    public void resetPage() {
        page = 1;
        // Bumping generation makes any pull still running be ignored. Clearing loading lets the
        // next requestData send at once instead of waiting for it.
        generation++;
        hasMore = true;
        loading = false;
    }

    public void clearResults() {
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
    }

    /** Rebuilds the shelf block and starts over from the first page. */
    public void reload() {
        // Sends no request; the next requestData starts from page 1.
        if (adapter != null) {
            adapter.resetNestedAdapter();
        }
        resetPage();
    }

    /** Redraws the rows, whose shelf state may have changed. */
    public void refreshBookshelfState() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Searches again from the first page with the filter's choices. */
    public void applyFilter(String letter, String wordCount, String rank, boolean accuracy) {
        this.letter = letter;
        this.wordCount = wordCount;
        this.rank = rank;
        this.accuracy = accuracy;
        // Resets first, because a running pull would otherwise block the new one and the results
        // would continue from the old page.
        resetPage();
        requestData(false);
    }

    @Override
    public void onDestroy() {
        if (request != null) {
            request.release();
            request = null;
        }
        super.onDestroy();
    }
}
