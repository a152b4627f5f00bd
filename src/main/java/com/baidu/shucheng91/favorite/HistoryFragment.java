/*
 * Shows the reading history as a list inside a fragment. On create it inflates the layout, wires
 * up the list and loads the rows, and every resume reloads them. loadHistory opens a
 * HistoryDatabase, walks its cursor from the last row backwards and maps columns into HistoryData
 * objects that HistoryAdapter displays. A tap opens the book through ReaderLauncher, and a long
 * press opens a menu that can launch the book, remove one entry or clear all entries. Each removal
 * sits behind a confirm dialog and ends by calling refreshList, so the list and the emptyText
 * indicator follow the stored data.
 */
package com.baidu.shucheng91.favorite;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.bookread.ndb.data.BookDeleter;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.favorite.ndview.HistoryAdapter;
import com.baidu.shucheng91.R;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;

public class HistoryFragment extends BaseHistoryFragment {
	private ListView listView;
	private HistoryAdapter adapter;
	private TextView emptyText;
	private View contentView;
	/**
	 * Upper limit on the rows loadHistory reads. It is restored from the saved state key
	 * "favorites_amount" and is 0 when there is no saved state; 0 or less means all rows.
	 */
	private int favoritesAmount;

	/**
	 * Needs contentView to be inflated first, which onCreate does. emptyText is looked up in the
	 * host activity rather than in contentView, so that id must exist in the activity's layout.
	 */
	private void setupViews() {
		this.emptyText = (TextView) this.activity.findViewById(R.id.web_top_button);

		this.emptyText.setBackgroundResource(R.drawable.history_empty_bg);
		this.emptyText.setText("");
		this.emptyText.setVisibility(View.GONE);

		View emptyview = this.contentView.findViewById(R.id.history_empty_view);
		// Made visible here, but after setEmptyView below the ListView shows or hides it itself,
		// depending on whether the adapter has rows.
		emptyview.setVisibility(View.VISIBLE);
		((ProgressBar) emptyview.findViewById(R.id.image))
				.setIndeterminateDrawable(ApplicationInit.baseContext
						.getResources().getDrawable(
								R.drawable.history_loading));
		((TextView) emptyview.findViewById(R.id.download_history_empty_text))
				.setText(R.string.recent_reading_empty);

		this.listView = (ListView) this.contentView
				.findViewById(R.id.history_list);
		this.listView.setDrawSelectorOnTop(false);
		this.listView.setScrollingCacheEnabled(false);
		// The selector, divider and cache colour hint all use the same header colour, and the zero
		// divider height leaves no gap between rows.
		this.listView.setSelector(activity.getResources().getDrawable(
				R.color.file_browser_header_bg));
		this.listView.setDivider(activity.getResources().getDrawable(
				R.color.file_browser_header_bg));
		this.listView.setDividerHeight(0);
		this.listView.setCacheColorHint(activity.getResources().getColor(
				R.color.file_browser_header_bg));
		this.listView.setFadingEdgeLength(0);
		this.listView.setOnItemClickListener(this.itemClickListener);
		this.listView.setOnItemLongClickListener(this.itemLongClickListener);

		this.listView.setEmptyView(emptyview);

	}

	@Override
	public void refreshList() {
		super.refreshList();

		ArrayList<HistoryData> list = this.loadHistory(this.favoritesAmount);
		if (this.adapter == null) {
			this.adapter = new HistoryAdapter(this.activity);
			this.adapter.setData(list);
			if (this.listView != null) {
				this.listView.setAdapter(this.adapter);
			}
			if (!this.adapter.isEmpty()) {
				this.emptyText.setVisibility(View.VISIBLE);
			} else {
				this.emptyText.setVisibility(View.GONE);
			}
		} else {
			this.adapter.setData(list);
			this.adapter.notifyDataSetChanged();
			if (!this.adapter.isEmpty()) {
				this.emptyText.setVisibility(View.VISIBLE);
			} else {
				this.emptyText.setVisibility(View.GONE);
			}
		}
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

		// Reloading on every resume makes the list match the database as it stands when the
		// fragment comes back to the foreground.
		this.refreshList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void updateEmptyView() {
		super.updateEmptyView();

	// Follows the same visibility rule as refreshList. When no adapter exists yet, the indicator
	// is hidden.
	if (this.adapter != null && !this.adapter.isEmpty()) {
			this.emptyText.setVisibility(View.VISIBLE);
		} else {
			this.emptyText.setVisibility(View.GONE);
		}
	}
	
	

	/**
	 * Errors from open or deleteAll are only logged. The finally block still closes the database
	 * and reloads, so the list shows whatever was actually removed.
	 */
	public void clearAllHistory() {
		HistoryDatabase database = null;
		try {
			try {
				database = new HistoryDatabase();
				database.open();
				database.deleteAll();
			} catch (Exception e) {
				Logger.error(e);
			}
		} finally {
			// The isOpen check skips close when construction or open failed before the database
			// was opened.
			if (database != null && database.isOpen()) {
				database.close();
			}
			this.refreshList();
		}
	}

	@Override
	public View getContentView() {
		return this.contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated without a parent; getContentView hands this view to the host. The order
		// matters: contentView must exist before setupViews, and setupViews must run before
		// refreshList so that listView is set and the new adapter gets attached.
		this.contentView = View.inflate(this.activity, R.layout.fragment_history, null);
		this.favoritesAmount = (savedInstanceState != null) ? savedInstanceState
				.getInt("favorites_amount", 0) : 0;
		this.setupViews();

		this.refreshList();
	}

	/**
	 * 0: confirm removing one entry, 1: confirm clearing all entries,
	 * 2: show the long-press item menu.
	 */
	private void handleItemAction(int action, final HistoryData data) {
		// With null data, no dialog is shown for any action.
		if (data == null) {
			return;
		}

		AlertDialogBuilder.Builder builder;
		switch (action) {
		case 0:
			builder = new AlertDialogBuilder.Builder(this.activity);
			builder.setTitle(R.string.history_delete_title);
			builder.setMessage(R.string.history_delete_message);
			builder.setPositiveButton(R.string.common_btn_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							HistoryFragment.this.removeHistory(data);
						}
					});
			builder.setNegativeButton(R.string.download_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
			break;
		case 1:
			builder = new AlertDialogBuilder.Builder(this.activity);
			builder.setTitle(R.string.history_clear_title);
			builder.setMessage(R.string.history_clear_message);
			builder.setPositiveButton(R.string.common_btn_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							HistoryFragment.this.clearAllHistory();
						}
					});
			builder.setNegativeButton(R.string.download_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
			break;
		case 2:
			builder = new AlertDialogBuilder.Builder(this.activity);
			builder.setTitle(R.string.fileoperationtitle);
			// The menu positions map as follows: 0 opens the book, 1 re-enters case 0 to confirm
			// removing this entry, and 2 re-enters case 1 to confirm clearing all. The item order
			// in the string array must match these cases.
			builder.setItems(
					R.array.history_item_actions,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:
								ReaderLauncher.launch(HistoryFragment.this.activity,
										data);
								break;
							case 1:
								HistoryFragment.this.handleItemAction(0, data);
								break;
							case 2:
								HistoryFragment.this.handleItemAction(1, data);
								break;
							}
						}
					});
			builder.setNegativeButton(R.string.download_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Unlike the other dialogs, this cancel button calls onClose instead
							// of calling dismiss directly.
							HistoryFragment.this.onClose();
						}
					});
			builder.create().show();
			break;
		}
	}

	/**
	 * Deletes the history record by its key, then deletes the book by name through BookDeleter. If
	 * the record delete throws, BookDeleter is skipped and the error is logged; the list is
	 * refreshed in either case.
	 */
	private void removeHistory(HistoryData data) {
		HistoryDatabase database = null;
		try {
			database = new HistoryDatabase();
			database.open();
			database.delete(data.getRecordKey());

			BookDeleter.delete(this.activity, data.getBookName());
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
			this.refreshList();
		}
	}

	@Override
	public void onClose() {
		super.onClose();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 999 is the id matched in onOptionsItemSelected to show the clear-all
		// confirmation.
		menu.add(0, 999, 0, R.string.history_menu_clear).setIcon(R.drawable.history_menu_clear_icon);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;

		switch (item.getItemId()) {
		case 999:
			AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(
					this.activity);
			builder.setTitle(R.string.history_clear_message);
			builder.setPositiveButton(R.string.common_btn_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							HistoryFragment.this.clearAllHistory();
						}
					});
			builder.setNegativeButton(R.string.download_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
			processed = true;
			break;
		}

		// Returns true when this class or the base class handled the item. Because of
		// short-circuiting, super is asked only for ids other than 999.
		if (!(processed || super.onOptionsItemSelected(item))) {
			return false;
		}

		return true;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row views carry their HistoryData as the tag, and position is ignored, so a row
			// without such a tag does nothing.
			Object data = view.getTag();
			if (data != null && data instanceof HistoryData) {
				ReaderLauncher.launch(HistoryFragment.this.activity,
						(HistoryData) data);
			}
		}
	};
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Object data = view.getTag();
			if (data != null && data instanceof HistoryData) {
				HistoryData history = (HistoryData) data;
				HistoryFragment.this.handleItemAction(2, history);
			}
			// Returns true even without a usable tag, which consumes the long press so no ordinary
			// click follows it.
			return true;
		}
	};

	/** Reads up to loadCount entries, newest first; all of them when loadCount is not positive. */
	private ArrayList<HistoryData> loadHistory(int loadCount) {
		// Returns null when the cursor is null or when an exception occurs before the list is
		// allocated. A failure partway through the loop returns the rows read so far.
		HistoryDatabase database = null;
		Cursor cursor = null;
		ArrayList<HistoryData> list = null;
		try {
			database = new HistoryDatabase();
			database.open();
			cursor = database.query(false);
			if (cursor == null) {
				return list;
			}

			// Clamps the count to the cursor size. With 8 rows, a loadCount of 0 or 20 becomes 8,
			// while a loadCount of 5 stays 5 and covers the last five rows.
			if (loadCount <= 0 || loadCount > cursor.getCount()) {
				loadCount = cursor.getCount();
			}

			list = new ArrayList<HistoryData>(loadCount);
			// Reads from the last cursor row toward the first, so the list is in the reverse of
			// the query order.
			cursor.moveToLast();
			for (int i = 0; i < loadCount; ++i) {
				HistoryData info = new HistoryData();

				// 书名
				String bookName = StorageUtils.resolveBookName(cursor.getString(0));
				// Falls back to the raw value of column 0 when resolveBookName returns null.
				bookName = (bookName == null) ? cursor.getString(0) : bookName;
				info.setBookName(bookName);

				String chapterOffset = BookNames.parseChapterOffset(cursor.getString(19));
				// Chapter- or page-format books store the raw column 19 string as their location.
				// Other books parse the offset as a float and truncate it to an int, so "12.7"
				// becomes 12. An unparsable number is logged and leaves the position unset.
				if (BookFileValidator.isChapterFormat(bookName)
						|| BookFileValidator.isPageFormat(bookName)) {
					info.setChapterLocation(cursor.getString(19));
				} else {
					try {
						info.setChapterPosition(((int) Float.parseFloat(chapterOffset)));
					} catch (NumberFormatException e) {
						Logger.error(e);
					}
				}

				String author = cursor.getString(11);
				info.setChapterOffset(chapterOffset);

				info.setMarkTime(cursor.getLong(5));

				info.setUpdateTime(cursor.getLong(2));

				info.setBookSize(cursor.getString(1));

				info.setReadPercent(cursor.getInt(3));
				info.setOffset(cursor.getInt(15));
				String chapterName = cursor.getString(8);
				info.setChapterName(chapterName);
				// The display name is reformatted only for .txt books with a non-empty author;
				// setChapterName above keeps the unformatted name.
				if (!TextUtils.isEmpty(author) && bookName != null
						&& bookName.endsWith(".txt")) {
					chapterName = ScreenUtils.formatChapterName(chapterName);
				}
				info.setDisplayChapterName(chapterName);
				info.setChapterNumber(cursor.getInt(9));
				info.setBookId(cursor.getString(13));
				info.setSiteId(cursor.getString(14));
				info.setBookType(cursor.getInt(4));
				info.setAuthor(author);

				String cid = cursor.getString(21);
				info.setCid(cid);
				list.add(info);
				cursor.moveToPrevious();
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			// The cursor is closed before the database, and each is closed only if it is still
			// open.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}

		return list;
	}
}
