package com.baidu.shucheng91.zone.search;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.favorite.FavoriteBook;
import com.baidu.shucheng91.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the search box suggests while typing, shown over the search page in the given container:
 * the shelf books whose name holds the text (a tap reads the book) and the earlier searches that
 * hold it (a tap searches it again). The container is hidden while there is nothing to show.
 */
public class SearchResultManager {

    public interface SearchResultListener {
        void onSourceSelected(String recmdType);

        void onKeywordSelected(String query);

        void onReadBook(String url);
    }

    private final ViewGroup container;
    private final ArrayAdapter<SearchKeyword> adapter;
    private final List<SearchKeyword> rows = new ArrayList<>();
    private volatile HashMap<String, FavoriteBook> shelfBooks;
    private SearchResultListener listener;
    private String lastQuery;
    private String shownQuery;

    public SearchResultManager(Activity activity, ViewGroup container) {
        this.container = container;
        ListView listView = new ListView(activity);
        adapter = new ArrayAdapter<SearchKeyword>(activity, R.layout.item_search_keyword, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                SearchKeyword row = getItem(position);
                view.setText(Utils.highlightKeyword(shownQuery, row.name));
                view.setTag(row);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object tag = view.getTag();
                if (!(tag instanceof SearchKeyword) || listener == null) {
                    return;
                }
                SearchKeyword keyword = (SearchKeyword) tag;
                if (keyword.type == SearchKeyword.TYPE_SHELF_BOOK) {
                    listener.onReadBook(keyword.path);
                } else {
                    listener.onKeywordSelected(keyword.name);
                    listener.onSourceSelected("common");
                }
            }
        });
        container.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.GONE);
    }

    public void setShelfBooks(HashMap<String, FavoriteBook> shelfBooks) {
        this.shelfBooks = shelfBooks;
    }

    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the suggestions for the text: history rows come from the given list, or from the
     * stored history when it is null. An empty text clears them.
     */
    public void showResult(String keyword, List<SearchKeyword> history) {
        lastQuery = keyword;
        if (TextUtils.isEmpty(keyword)) {
            clear();
            return;
        }
        rows.clear();
        HashMap<String, FavoriteBook> books = shelfBooks;
        if (books != null) {
            for (String path : books.keySet()) {
                String name = new File(path).getName();
                int dot = name.lastIndexOf('.');
                name = dot > 0 ? name.substring(0, dot) : name;
                if (name.contains(keyword)) {
                    rows.add(new SearchKeyword(SearchKeyword.TYPE_SHELF_BOOK, name, path));
                }
            }
        }
        if (history == null) {
            for (String earlier : SearchDataHelper.getHistory(keyword)) {
                rows.add(new SearchKeyword(SearchKeyword.TYPE_HISTORY, earlier, null));
            }
        } else {
            rows.addAll(history);
        }
        shownQuery = keyword;
        adapter.notifyDataSetChanged();
        container.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Shows the suggestions for the text unless they already show it (force: show anyway). */
    public void search(String query, boolean force) {
        if (force || !TextUtils.equals(query, lastQuery)) {
            showResult(query, null);
        }
    }

    /** Shows the suggestions of the last text again (the stored history or shelf may have changed). */
    public void refresh() {
        search(lastQuery, true);
    }

    public void clear() {
        lastQuery = null;
        rows.clear();
        adapter.notifyDataSetChanged();
        container.setVisibility(View.GONE);
    }

    public void destroy() {
        listener = null;
    }
}
