/*
 * Shows one book's bookmarks as a list, or an empty hint when there are none. onCreate stores the
 * arguments, reads the "type" int that picks the load query, inflates the layout, wires the views
 * and loads the data. refreshData loads the bookmarks, feeds a lazily created BookMarkAdapter and
 * picks the visible state. Saving and removing open a BookMarkDao, write or delete, close it and
 * reload the list in a finally block. Tapping a row opens that bookmark, a long press passes it to
 * handleLongPress, and menu item 999 asks for confirmation before deleting.
 */
package com.baidu.shucheng91.favorite;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.favorite.ndview.BookMarkAdapter;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import java.util.ArrayList;

public class BookMarkListFragment extends BaseBookMarkFragment {

    /**
     * Kept from onCreate for every later refresh and for the menu delete; when null, refreshData
     * skips loading and shows state 1.
     */
    private Bundle arguments;

    /**
     * Comes from the "type" argument and defaults to 0: type 0 loads by book name and id, type 1
     * also passes the "url" argument, and any other value loads nothing.
     */
    private int bookmarkType; 

    private View rootView;

    private View emptyLayout;
    private View listLayout;
    private TextView emptyHintView;
    private TextView summaryView;
    private TextView actionView;

    private ListView listView;
    private BookMarkAdapter adapter;

    // state 1: nothing to show, state 2: show the bookmark list
    private void updateState(int state) {
        // The null checks let this run before initViews has assigned the layouts.
        switch (state) {
        case 1:
            // Inside BookMarkDetailActivity an empty result closes the screen instead of showing
            // the empty layout.
            if (activity != null && activity instanceof BookMarkDetailActivity) {
                activity.finish();
            } else {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                if (listLayout != null) {
                    listLayout.setVisibility(View.GONE);
                }
            }
            break;

        case 2:
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }

            if (listLayout != null) {
                listLayout.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }
    }

    private void setup() {

    }

    private void initViews() {
        // This view is found in the activity's layout, not in rootView, and it starts hidden.
        emptyHintView = (TextView) activity.findViewById(R.id.viewClick);
        emptyHintView.setBackgroundResource(R.drawable.biaoqianyemianshuoming);
        emptyHintView.setText("");
        emptyHintView.setVisibility(View.GONE);

        emptyLayout = rootView.findViewById(R.id.lay_empty);
        emptyLayout.setVisibility(View.VISIBLE);
        summaryView = (TextView) rootView.findViewById(R.id.text);
        summaryView.setText(activity.getString(R.string.favorite_empty_hint,
                activity.getString(R.string.title_bookmark)));

        actionView = (TextView) rootView.findViewById(R.id.button1);
        actionView.setText(R.string.app_open);
        actionView.setVisibility(bookmarkType == 1 ? View.VISIBLE : View.INVISIBLE);
        // This call comes after the type-based one, so the action view ends up GONE for every
        // type.
        actionView.setVisibility(View.GONE);

        listLayout = rootView.findViewById(R.id.layList);
        listLayout.setVisibility(View.GONE);

        listView = (ListView) rootView.findViewById(R.id.ListView);
        Utils.initListView((AbsListView) listView);
        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        
        Resources resources = activity.getResources();
        listView.setSelector(resources.getDrawable(R.drawable.listview_selector));
        listView.setDivider(resources.getDrawable(R.drawable.listview_selector));
        // With no divider height and no fading edge, rows sit flush against each other.
        listView.setDividerHeight(0);
        listView.setCacheColorHint(resources.getColor(R.drawable.listview_selector));
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
    }

    @Override
    public void saveBookMark(BookMarkData data) {
        // If data is null nothing is written, but the finally block still closes the DAO when it
        // is open and reloads the list; any exception is logged and not rethrown.
        super.saveBookMark(data);
        BookMarkDao dao = null;
        try {
            dao = new BookMarkDao();
            dao.open();

            if (data != null) {
                dao.saveBookMark(data.getBookName(),data.getSummary(),data.getBookPath(),data.getChapterName(),
                        data.getChapterIndex(),data.getProgress(),data.getOffset());
            }
        } catch (Exception e) {
            Logger.printException(e);
        } finally {
            if (dao != null && dao.isOpen()) {
                dao.close();
            }
            refreshData();
        }
    }

    @Override
    public void openBookMark(BookMarkData data) {
    	BookMarkLauncher.openReader(activity, data, false);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // The default of 1 means that with no arguments the fragment shows the empty layout, or
        // finishes inside BookMarkDetailActivity.
        int state = 1;
        if (arguments != null) {
            ArrayList<BookMarkData> bookmarks = null;
            // For an unknown type, bookmarks stays null and that null is still handed to the
            // adapter.
            switch (bookmarkType) {
            case 0:
                bookmarks = loadBookMarks(arguments.getString("bookName"),
                        arguments.getString("bookID"));
                setBookMarkList(bookmarks);
                break;
            case 1:
                bookmarks = loadBookMarks(arguments.getString("bookName"),
                        arguments.getString("bookID"), arguments.getString("url"));
                setBookMarkList(bookmarks);
                break;
            default:
                break;
            }

            // The adapter is built once, with the current theme, on the first refresh. Later
            // refreshes reuse it and notify it of the change. It is attached only if listView
            // exists, which initViews ensures by running first.
            if (adapter == null) {
                adapter = new BookMarkAdapter(activity, com.baidu.shucheng91.bookread.text.theme.ThemeManager.getCurrentTheme());
                adapter.setData(bookmarks);
                if (listView != null) {
                    listView.setAdapter(adapter);
                }
            } else {
                adapter.setData(bookmarks);
                adapter.notifyDataSetChanged();
            }
            // For example, 3 loaded bookmarks give a count of 3, so state 2 shows the list; 0
            // bookmarks give state 1.
            state = adapter != null && adapter.getCount() > 0 ? 2 : 1;
            updateState(state);
        } else {
            updateState(state);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onStart() {
        super.onStart();
        // Only BookMarkDetailActivity reloads on every start. Other hosts refresh through onCreate
        // and the save and remove paths.
        if (activity != null && activity instanceof BookMarkDetailActivity) {
            refreshData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        this.arguments = arguments;
        if (arguments != null) {
            bookmarkType = arguments.getInt("type", 0);
        } else {
            bookmarkType = 0;
        }
        // The order matters: rootView must exist before initViews looks up views in it, and
        // initViews must set listView before refreshData attaches the adapter.
        rootView = View.inflate(activity, R.layout.favorite_list_common, null);
        setup();
        initViews();
        refreshData();
    }

    @Override
    public void removeBookMark(BookMarkData data) {
        super.removeBookMark(data);
        BookMarkDao dao = null;
        try {
            dao = new BookMarkDao();
            dao.open();
            if (data != null) {
                // Only the book name and id are used to match rows, so the other fields of data
                // have no effect on the delete.
                dao.deleteBookMarks(data.getBookName(), data.getBookId());
            }
        } catch (Exception e) {
            Logger.printException(e);
        } finally {
            if (dao != null && dao.isOpen()) {
                dao.close();
            }
            refreshData();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The bookmark is read from the row view's tag, not from the position; rows whose tag
            // is not a BookMarkData are ignored.
            Object tag = view.getTag();
            if (tag != null) {
                if (tag instanceof BookMarkData) {
                    BookMarkData data = (BookMarkData) tag;
                    openBookMark(data);
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Object tag = view.getTag();
            if (tag != null) {
                if (tag instanceof BookMarkData) {
                    BookMarkData data = (BookMarkData) tag;
                    handleLongPress(2, data);
                }
            }
            // Returning true consumes the long press even when the tag is missing.
            return true;
        }
    };

    @Override
    public View getView() {
        // This is the layout inflated in onCreate; it is null until onCreate has run.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        // After the user confirms, a BookMarkData holding only the book name and id from the
        // arguments is passed to removeBookMark, which deletes it and reloads the list.
        case 999:
            handled = true;
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
            builder.setTitle(R.string.app_hint);
            builder.setPositiveButton(R.string.sdcard_dialog_yes, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    BookMarkData data = new BookMarkData();
                    data.setBookName(arguments.getString("bookName"));
                    data.setBookId(arguments.getString("bookID"));
                    removeBookMark(data);
                }
            });
            builder.setNegativeButton(R.string.sdcard_dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            break;
        }
        // Item ids other than 999 fall through to the base class.
        return handled ? true : super.onMenuItemSelected(item);
    }
}
