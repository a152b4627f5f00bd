/*
 * Shows the stored bookmarks in a list, with a loading/message view shown in its place when there
 * are none. onCreate inflates the layout, wires the views and listeners, then calls refreshList.
 * refreshList reloads bookmarks through the base class's loadBookmarks, feeds the adapter and uses
 * showState to pick which of the two views is visible. Tapping a row opens a detail activity, and
 * long-pressing opens an item menu. deleteBookmark and clearAllBookmarks each open a BookMarkDao
 * for one operation, close it, and refresh the list.
 */
package com.baidu.shucheng91.favorite;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.favorite.ndview.BookMarkListAdapter;
import com.baidu.shucheng91.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;

/*
 * 书签内容界面
 */
public class BookMarkFragment extends BaseBookMarkFragment{
	
	/**视图对象*/
	private View rootView;
	/**列表有内容时显示的视图*/
	private TextView tipView;
	
	private View loadingView;
	private ProgressBar progressBar;
	private TextView messageText;
	private TextView hintText;
	
	private View listContainer;
	
	/**列表*/
	private ListView listView;
	/**列表适配器*/
	private BookMarkListAdapter adapter;
	
	/**
	 * 列表条目点击事件监听器
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The bookmark comes from the tapped row's tag rather than from the adapter by
			// position; a row whose tag is null or of another type does nothing.
			Object o = view.getTag();
			if (o != null && o instanceof BookMarkData) {
				BookMarkData data = (BookMarkData)o;
				openBookmarkDetail(data);
			}
		}
	};
	
	/**
	 * 列表长按事件监听器
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Object o = view.getTag();
			if (o != null && o instanceof BookMarkData) {
				BookMarkData data = (BookMarkData)o;
				showItemMenu(2, data);
			}
			// Returns true even when the tag is not bookmark data, so every long press is consumed
			// and no click follows it.
			return true;
		}
	};

	/**
	 * Must run after rootView is inflated, since most views are looked up inside it; tipView
	 * instead comes from the hosting activity. The loading view starts visible and the list
	 * container hidden, so the first showState call decides which one ends up shown.
	 */
	private void initViews() {
		tipView = activity.findViewById(R.id.a4r);
		tipView.setBackgroundResource(R.drawable.aos);
		tipView.setText("");
		tipView.setVisibility(View.GONE);


		loadingView = rootView.findViewById(R.id.a35);
		loadingView.setVisibility(View.VISIBLE);

		progressBar = rootView.findViewById(R.id.image);
		messageText = rootView.findViewById(R.id.text);
		// The first string resource is a format string whose argument is filled by the second.
		messageText.setText(activity.getString(R.string.in,  activity.getString(R.string.a9x)));
		hintText = rootView.findViewById(R.id.ka);
		hintText.setVisibility(View.GONE);
		rootView.findViewById(R.id.a0t).setVisibility(View.GONE);

		listContainer = rootView.findViewById(R.id.a2x);
		listContainer.setVisibility(View.GONE);
		listView = rootView.findViewById(R.id.a3p);
		listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);
		// One color resource serves as selector, divider and cache hint; with divider height 0 and
		// no fading edge, rows sit flush against each other.
		listView.setSelector(activity.getResources().getDrawable(R.color.z1));
		listView.setDivider(activity.getResources().getDrawable(R.color.z1));
		listView.setDividerHeight(0);
		listView.setCacheColorHint(activity.getResources().getColor(R.color.z1));
		listView.setFadingEdgeLength(0);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated with no parent; getContentView hands this view out, and initViews needs it, so
		// it must be created before initViews runs.
		rootView = View.inflate(activity, R.layout.fh, null);
		
		initDefaults();
		initViews();
		refreshList();
	}
	
	@Override
	public void deleteBookmark(BookMarkData data) {
		super.deleteBookmark(data);

		// Each call opens its own DAO and closes it in finally only if it is still open.
		// refreshList also runs in finally, so the list reloads even when opening or deleting
		// threw, and a null bookmark skips the delete but still refreshes.
		BookMarkDao bookMarkDao = null;
		try {
			bookMarkDao = new BookMarkDao();
			bookMarkDao.open();
			if (data != null) {
				// Rows are matched on book name and book id together.
				bookMarkDao.delete(data.getBookName(), data.getBookId());
			}
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			if (bookMarkDao != null && bookMarkDao.isOpen()) {
				bookMarkDao.close();
			}
			refreshList();
		}
	}

	@Override
	public void openBookmarkDetail(BookMarkData data) {
		super.openBookmarkDetail(data);

		// The detail screen gets type 0 plus the bookmark's display name, book name and book id
		// under these keys.
		if (data != null && activity != null) {
			Intent k = new Intent(activity, BookMarkDetailActivity.class);
			Bundle b = new Bundle();
			b.putInt("type", 0);
			b.putString("showName", data.getShowName());
			b.putString("bookName", data.getBookName());
			b.putString("bookID", data.getBookId());
			k.putExtras(b);
			activity.startActivity(k);
		}
	}

	@Override
	public void refreshList() {
		super.refreshList();

		// The first call creates the adapter and attaches it only if the list view exists; later
		// calls swap in the new data and notify the adapter.
		ArrayList<BookMarkData> lists = loadBookmarks();
		if (adapter == null) {
			adapter = new BookMarkListAdapter(activity);
			adapter.setData(lists);
			if (listView != null) {
				listView.setAdapter(adapter);
			}
			// The tip view is visible only while the list has items, the same rule
			// updateEmptyState applies.
			if (adapter.isEmpty()) {
				tipView.setVisibility(View.GONE);
			}else {
				tipView.setVisibility(View.VISIBLE);
			}
		}else {
			adapter.setData(lists);
			adapter.notifyDataSetChanged();
			if (adapter.isEmpty()) {
				tipView.setVisibility(View.GONE);
			}else {
				tipView.setVisibility(View.VISIBLE);
			}
		}

		// Example: three bookmarks give a count of 3 and state 2, which hides the loading view and
		// shows the list; zero bookmarks give state 1, which keeps the message view showing.
		showState((adapter != null && adapter.getCount() > 0) ? 2 : 1);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume, so the list reflects changes made while the fragment was not in
		// front.
		refreshList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void updateEmptyState() {
		super.updateEmptyState();
		
		// Before the adapter exists, the tip stays hidden.
		if (adapter != null && !adapter.isEmpty()) {
			tipView.setVisibility(View.VISIBLE);
		}else {
			tipView.setVisibility(View.GONE);
		}
	}

	@Override
	public void clearAllBookmarks(BookMarkData parents) {
		super.clearAllBookmarks(parents);

		BookMarkDao bookMarkDao = null;
		try {
			bookMarkDao = new BookMarkDao();
			bookMarkDao.open();
			// Removes every bookmark row in one call.
			bookMarkDao.deleteAll();
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			// Both branches refresh, so the list reloads whatever happened to the DAO.
			if (bookMarkDao != null && bookMarkDao.isOpen()) {
				bookMarkDao.close();
				refreshList();
			}else {
				refreshList();
			}
		}
	}

	@Override
	public View getContentView() {
		return rootView;
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 999 is the value onOptionsItemSelected switches on, so the two must change together.
		MenuItem clearAllMenuItem = menu.add(0, 999, 0, R.string.cn);
		clearAllMenuItem.setIcon(R.drawable.w5);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            // Clearing runs only after the positive button; the negative button just dismisses the
            // dialog.
            case 999:
                AlertDialogBuilder.Builder b = new AlertDialogBuilder.Builder(activity);
                b.setMessage(R.string.e8);
                b.setPositiveButton(R.string.qh, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        clearAllBookmarks(null);
                    }
                });

                b.setNegativeButton(R.string.et, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
		}
	}

	private void initDefaults() {

	}

	/**
	 * State 1 shows the loading/message view and hides the list container, state 2 does the
	 * reverse, and any other value changes nothing. The null checks let this run before initViews
	 * has found the views.
	 */
	private void showState(int state) {
		switch (state) {
            case 1: {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (listContainer != null) {
                    listContainer.setVisibility(View.GONE);
                }
                break;
            }

            case 2:
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (listContainer != null) {
                    listContainer.setVisibility(View.VISIBLE);
                }
		}
	}

}
