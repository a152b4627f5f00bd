/*
 * Lists local files for the reader in three ways: a scan of storage for a set of file types, a
 * keyword search across storage, or a listing of one directory, selected by scanType. Background
 * scan, sort, delete and import runnables never touch the list directly; they post messages to
 * uiHandler or run code on the host UI thread, and fileItems (shared with FileEntryAdapter) is
 * changed there. Users can star files for batch import into the bookshelf storage directory, or
 * long-press an entry for rename, delete, shortcut, import or show-in-folder. The atomic
 * importIdle flag is cleared while a batch import runs, and most click, search and navigation
 * handlers refuse to act until it is set again.
 */
package com.baidu.shucheng.ui.filebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.computron.stat.Analytics;

import sdk.core.base.stat.PageStatistics;
import com.baidu.shucheng.task.TaskExecutor;
import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.AppConfig;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookshelf.BookshelfUtil;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.filter.FileTypeFilter;
import com.baidu.shucheng91.browser.iconifiedText.FileEntry;
import com.baidu.shucheng91.browser.iconifiedText.FileEntryAdapter;
import com.baidu.shucheng91.filter.FileUtils;
import com.baidu.shucheng91.filesearch.scan.KeywordFilter;
import com.baidu.shucheng91.filesearch.sort.DirectoryComparator;
import com.baidu.shucheng91.filesearch.sort.FileSortComparator;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.FavoriteListItem;
import com.baidu.shucheng91.common.view.LengthLimitWatcher;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.common.widget.dialog.DialogWidthMode;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.favorite.BookMarkDao;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.StatUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.baidu.shucheng91.util.file.FileUtil;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.storage.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements View.OnClickListener for the close, bottom-bar, import and sort-menu buttons, and
 * OnLayoutChangeListener so a large change in the root view's height can hide or show the sort
 * button.
 */
public class LocalFileFragment extends BaseFragment implements android.view.View.OnClickListener, View.OnLayoutChangeListener {
	
	/**
	 * Message codes for uiHandler; background threads post these so that list and header changes
	 * run on the handler's thread.
	 */
	private final int MSG_SCAN_FILES = 7030;

	private final int MSG_ADD_ITEM = 7050;
	
	private final int MSG_SCAN_DONE = 7060;
	
	private final int MSG_SHOW_TOAST = 7070;

	private final int MSG_LIST_READY = 7080;

	private final int MSG_REFRESH = 7090;

	private final int MSG_RESET_SEARCH = 7100;

	/**
	 * Default for the sort_by argument; updateSortSelection marks no option for it, and
	 * createComparator receives it unchanged.
	 */
	private final int NO_SORT = -1;


	/**
	 * Evaluated once when the class loads; isSpecialFolder tests whether currentDir ends with it,
	 * while saveLastAccessPath reads a fresh value into a local of the same name.
	 */
	public static final String defaultStorageDir = StorageUtil.getBaseDir();
	
	private View topView;
	
	private View headerContainer;
	
	/**
	 * A second copy of the header row, laid over the list in contentContainer, so progress text
	 * and the stop/cancel control stay visible while the list scrolls; each progress update writes
	 * to both headers.
	 */
	private View importHeader;
	
	
	private TextView headerTitle;
	
	private TextView headerRightText;
	
	private TextView importHeaderTitle;
	
	private TextView importHeaderRightText;
	
	private boolean hideTitleBar;
	
	/**
	 * Default type suffixes for scanType 1000, used both as the collect tags and as the
	 * FileBrowseFilter tags.
	 */
	private String[] scanFilterTags;
	
	
	/**
	 * File type labels loaded lazily by getScanTypeName and indexed by scanType.
	 */
	private String[] wholeSearchTags;

	private ImageButton sortMenuButton;

	/**
	 * Only read in this class: while it is true, a long-press records nothing and opens no item
	 * menu.
	 */
	private boolean inActionMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
							ViewGroup container,
							Bundle savedInstanceState) {
		// Inflated with a null parent, so the container argument is not used and the root's XML
		// layout params are not applied.
		View root = View.inflate(getHostActivity(),
				R.layout.fragment_file_browser,
				null);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		fileListView = (ListView) getView().findViewById(R.id.file_list);
		fileListView.setFastScrollEnabled(true);

		// Fast scroll and UrlUtil setup come before the adapter exists; the adapter is attached at
		// the end of onViewCreated by initAdapter.
		UrlUtil.setupListView(fileListView);
		fileListView.setSelection(0);
		// A transparent drawable with zero height removes the visible row divider.
		Drawable drawable = getResources().getDrawable(R.color.transparent);
		fileListView.setDivider(drawable);
		fileListView.setDividerHeight(0);
		fileListView.setFadingEdgeLength(0);
		fileListView.setFooterDividersEnabled(true);
		
		contentContainer = (RelativeLayout) getView().findViewById(R.id.web_fragment_container);
		
		// The list header must be added before initAdapter calls setAdapter, because older
		// platform versions throw when addHeaderView follows setAdapter. Every position the list
		// reports is offset by this header.
		View listHeader = View.inflate(getHostActivity(), R.layout.file_list_header_row, null);
		headerContainer = listHeader.findViewById(R.id.file_list_header);
		headerTitle = (TextView) headerContainer.findViewById(R.id.file_name);
		headerRightText = (TextView) headerContainer.findViewById(R.id.web_top_button);

		fileListView.addHeaderView(listHeader);

		fileListView.setOnItemLongClickListener(itemLongClickListener);
		fileListView.setOnItemClickListener(itemClickListener);
		
		// Inflated from the same layout as the list header, so both expose the same ids and
		// showStopScan, showSearchResult and showOtherTypeHeader can style either one.
		importHeader = View.inflate(getHostActivity(), R.layout.file_list_header_row, null);
		importHeaderContainer = importHeader.findViewById(R.id.file_list_header);
		importHeaderTitle = (TextView) importHeaderContainer.findViewById(R.id.file_name);
		importHeaderRightText = (TextView) importHeaderContainer.findViewById(R.id.web_top_button);
		
		contentContainer.addView(importHeader, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		TextView title = (TextView)getView().findViewById(R.id.share_set_back);
		title.setVisibility(View.GONE);
		ImageView backImageView = (ImageView)getView().findViewById(R.id.file_browser_close_button);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setImageResource(R.drawable.file_browser_close);
		backImageView.setOnClickListener(this);

		
		((TextView) getView().findViewById(R.id.web_top_button)).setOnClickListener(this);
		
		// Without arguments the fragment behaves as a whole-disk scan of type 1000 with no keyword
		// and sortBy left at NO_SORT.
		Bundle bundle = getArguments();
		if (bundle != null) {
			hideTitleBar = bundle.getBoolean("hide_title_bar", false);
			isWholeSearch = bundle.getBoolean("is_whole_search", true);
			scanType = bundle.getInt("scan_type", 1000);
			keyWord = bundle.getString("key_word");
			this.sortBy = bundle.getInt("sort_by", NO_SORT);
		} else {
			isWholeSearch = true;
			scanType = 1000;
		}

		// Read from the application context so the array is available even before
		// onActivityCreated.
		scanFilterTags = ApplicationInit.appContext.getResources().getStringArray(R.array.file_scan_default_types);
		
		importShelfButton = (TextView) getView().findViewById(R.id.file_import_selected);
		bottomBar = (LinearLayout) getView().findViewById(R.id.file_bottom_bar);
		importShelfButton.setOnClickListener(this);
		readNowButton = (Button) getView().findViewById(R.id.file_bottom_action);
		readNowButton.setOnClickListener(this);
		bottomBar.setVisibility(View.GONE);


		sortMenuButton = (ImageButton) getView().findViewById(R.id.file_sort_button);
		sortMenuButton.setOnClickListener(this);
		// The threshold is a third of the display height, e.g. 1920 px gives 640 px;
		// onLayoutChange compares changes in the root view's bottom edge against it.
		screenHeight = getHostActivity().getWindowManager().getDefaultDisplay().getHeight();
		scrollThreshold = screenHeight/3;

		// The top bar is hidden unconditionally here; the branch below also removes the content's
		// top margin, and its cast requires contentContainer to sit in a FrameLayout.
		topView = getView().findViewById(android.support.constraint.R.id.top);
		topView.setVisibility(View.GONE);
		
		if (!isWholeSearch || hideTitleBar) {
			topView.setVisibility(View.GONE);
			FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentContainer
					.getLayoutParams();
			contentParams.topMargin = 0;
			contentContainer.setLayoutParams(contentParams);
		}
		// initAdapter needs fileListView assigned above; the layout listener is added last so it
		// never fires before sortMenuButton and scrollThreshold are set.
		initAdapter();
		getView().addOnLayoutChangeListener(this);
	}

	/**
	 * The adapter receives the same fileItems list object, so code that mutates fileItems only has
	 * to call notifyDataSetChanged for the rows to change.
	 */
	private void initAdapter() {
		fileAdapter = new FileEntryAdapter(getHostActivity());
		fileAdapter.setItems(fileItems);
		fileListView.setAdapter(fileAdapter);
	}

	
	/**
	 * A count of zero or more means a keyword search is running: the first such call sets scanning
	 * and switches both headers to the stop-scan style, later calls only update the text. A
	 * negative count (-1 from MSG_LIST_READY) ends the scan state and shows the result summary.
	 * Example: keyword abc with 3 files found formats the progress string with "\"abc\"" and "3".
	 */
	private void updateSearchProgress(int count) {
		// "title_search_progress": 关键字与已找到数量
		if (count >= 0) {
			String title = getString(R.string.title_search_progress, "\"" + this.searchKeyword + "\"", String.valueOf(count));
			headerTitle.setText(title);
			importHeaderTitle.setText(title);
			if (!this.scanning) {
				this.scanning = true;
				this.importHeader.setVisibility(View.VISIBLE);
				this.showStopScan(headerRightText, headerTitle, headerContainer);
				this.showStopScan(this.importHeaderRightText, this.importHeaderTitle, this.importHeaderContainer);
			}
		} else {
			this.scanning = false;
			this.importHeader.setVisibility(View.GONE);
			this.showSearchResult(headerRightText, headerTitle, headerContainer);
			this.showSearchResult(this.importHeaderRightText, this.importHeaderTitle, this.importHeaderContainer);
		}
	}


	/**
	 * Used when a keyword search ends; the summary takes its count from fileItems.size() at the
	 * moment of the call, and the right-hand control is hidden.
	 */
	private void showSearchResult(TextView rightTextView, TextView leftTextView, View headerContainer) {
		rightTextView.setVisibility(View.GONE);
		updateHeaderVisibility();
		leftTextView.setText(getString(R.string.title_search_result, String.valueOf(fileItems.size()),
				"\"" + this.searchKeyword + "\""));
		headerContainer.setBackgroundColor(getResources().getColor(R.color.transparent));

		leftTextView.setTextColor(getResources().getColor(R.color.file_browser_header_text));
		rightTextView.setTextColor(getResources().getColor(R.color.file_browser_header_text));
	}

	/**
	 * Hides the list header only while browsing a storage root, so no up-level row appears above a
	 * root.
	 */
	private void updateHeaderVisibility() {
		if (isCurrentDirInFileList()) {
			headerContainer.setVisibility(View.GONE);
		} else {
			headerContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True only in scanType 1002 when currentDir has the same absolute path as one of the storage
	 * paths that navigateTo last stored in browsedFiles; any other scan type returns false at
	 * once.
	 */
	private boolean isCurrentDirInFileList() {
		boolean fileInListFlag = false;
		if (currentDir != null && browsedFiles != null && scanType == 1002) {
			for (File file : browsedFiles) {
				if (TextUtils.equals(currentDir.getAbsolutePath(), file.getAbsolutePath())) {
					fileInListFlag = true;
					return fileInListFlag;
				}
			}
		}
		return fileInListFlag;
	}
	
	/**
	 * Turns a header into the scanning state: white text on a green background, and the right-hand
	 * text becomes a stop button wired to cancelScan.
	 */
	private void showStopScan(TextView rightTextView, TextView leftTextView, View headerContainer) {
		this.updateHeaderVisibility();
		rightTextView.setVisibility(View.VISIBLE);
		leftTextView.setTextColor(getResources().getColor(R.color.white));
		rightTextView.setTextColor(getResources().getColor(R.color.white));
		rightTextView.setText(R.string.stop_scan);
		headerContainer.setBackgroundColor(getResources().getColor(R.color.green13));
		rightTextView.setOnClickListener(stopScanListener);

	}

	private View.OnClickListener stopScanListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancelScan();
		}
	};
	
	/**
	 * Same contract as updateSearchProgress, for type scans: non-negative counts show progress
	 * with the scan type name, -1 ends scanning and shows the result summary with an other-type
	 * button.
	 */
	private void updateDefaultProgress(int count) {
		// "title_search_default_progress": 扫描类型与已找到数量
		if (count >= 0) {
			String title = getString(R.string.title_search_default_progress, this.getScanTypeName(),
					String.valueOf(count));
			headerTitle.setText(title);
			importHeaderTitle.setText(title);
			if (!this.scanning) {
				this.scanning = true;
				this.importHeader.setVisibility(View.VISIBLE);
				this.showStopScan(headerRightText, headerTitle, headerContainer);
				this.showStopScan(this.importHeaderRightText, this.importHeaderTitle, this.importHeaderContainer);
			}
		} else {
			this.scanning = false;
			this.importHeader.setVisibility(View.GONE);
			this.showOtherTypeHeader(headerRightText, headerTitle, headerContainer);
			this.showOtherTypeHeader(importHeaderRightText, importHeaderTitle, importHeaderContainer);
		}
	}

	private View.OnClickListener otherTypeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LocalFileFragment.this.showFilterDialog();
			Analytics.onEvent(LocalFileFragment.this.getContext(), "file_browser_other_file_type_click");
		}
	};
	
	/**
	 * The right-hand text becomes an other-type button that opens the type grid in
	 * showFilterDialog; the summary takes its count from fileItems.size().
	 */
	private void showOtherTypeHeader(TextView rightTextView, TextView leftTextView, View headerContainer) {
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(R.string.other_type);
		// "title_search_default_result": 数量与扫描类型
		leftTextView.setText(getString(R.string.title_search_default_result, String.valueOf(fileItems.size()), getScanTypeName()));
		headerContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
		leftTextView.setTextColor(getResources().getColor(R.color.file_browser_header_text));
		rightTextView.setTextColor(getResources().getColor(R.color.file_browser_header_text));
		rightTextView.setOnClickListener(otherTypeListener);
	}

	/**
	 * Created at field initialisation, so it uses the looper of the thread that constructs the
	 * fragment; background work posts here instead of touching views or fileItems.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LIST_READY:
				// A null context means the fragment is detached, and the whole message is dropped
				// so no view is touched.
				if (LocalFileFragment.this.getContext() != null) {
					LocalFileFragment.this.updateHeaderVisibility();
					// For 1000, 1001 and other type scans the entries already arrived one by one
					// through MSG_ADD_ITEM, so only the header is finalised. For 1002 the finished
					// listing carried in msg.obj is appended and then sorted.
					if (scanType == 1001) {
						selectedPosition = -1;
						LocalFileFragment.this.updateSearchProgress(-1);
					} else if (scanType == 1000) {
						selectedPosition = -1;
						LocalFileFragment.this.updateDefaultProgress(-1);
					} else if (scanType == 1002) {
						LocalFileFragment.this.updatePathHeader(-1);
						ArrayList<FileEntry> items = (ArrayList<FileEntry>) msg.obj;
						if (items != null) {
							fileItems.addAll(items);
							fileAdapter.notifyDataSetChanged();
						}
						sortFileList();
					} else {
						selectedPosition = -1;
						LocalFileFragment.this.updateDefaultProgress(-1);
					}
					// An empty result only after the scan tells the adapter to show its empty
					// state; resetSearch and scanFiles switch it off again.
					if (fileItems == null || fileItems.size() == 0) {
						fileAdapter.setShowEmpty(true);
						fileAdapter.notifyDataSetChanged();
					}
				}
				break;
			case MSG_REFRESH:
				if (fileAdapter != null) {
					fileAdapter.notifyDataSetChanged();
				}
				break;
			// Each scan branch first posts this message with a null obj, which only shows a count
			// of 0 and flips the headers into the scanning state; later messages carry one
			// FileEntry each.
			case MSG_ADD_ITEM:
				if (LocalFileFragment.this.getContext() != null) {
					if (msg.obj != null) {
						FileEntry item = (FileEntry) msg.obj;
						fileItems.add(item);
					}
					if (scanType == 1000) {
						updateDefaultProgress(fileItems.size());
					} else if (scanType == 1001) {
						updateSearchProgress(fileItems.size());
					} else if (scanType == 1002) {
						// In browse mode the header is set up and the break skips
						// notifyDataSetChanged; the rows are redrawn once MSG_LIST_READY arrives.
						updatePathHeader(fileItems.size());
						break;
					} else {
						updateDefaultProgress(fileItems.size());
					}
					fileAdapter.notifyDataSetChanged();
				}
				break;
			// arg1 is the number of files imported by importItemsTo, e.g. 0 selects import_none.
			// The toast is wrapped in a Message whose callback is the Runnable, so it runs on the
			// bookshelf handler's thread; nothing is shown when that handler is null.
			case MSG_SCAN_DONE:
				hideImportProgress();
				Handler handler = BookshelfManager.getInstance().getHandler();
				if (handler != null) {
					final int resId = msg.arg1 > 0 ? R.string.import_complete : R.string.import_none;
					handler.sendMessage(Message.obtain(handler, new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(resId);
						}
					}));
				}
				break;
			case MSG_SHOW_TOAST:
				ToastUtil.show((String) msg.obj);
				break;
			case MSG_RESET_SEARCH:
				resetSearch();
				break;
			// A whole-disk scan starts from the storage root, other scans from currentDir;
			// navigateTo then decides which roots scanFiles actually receives.
			case MSG_SCAN_FILES:
				navigateTo(isWholeSearch ? new File(StorageUtil.getRootDir()) : currentDir);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Cancels any scan, empties the list and hides both the list and the import header until the
	 * next scanFiles makes them visible.
	 */
	private void resetSearch() {
		cancelScan();
		fileItems.clear();
		fileAdapter.setShowEmpty(false);
		fileAdapter.notifyDataSetChanged();
		fileListView.setVisibility(View.GONE);	
		importHeaderContainer.setVisibility(View.GONE);
		clearSelection();
	}

	/**
	 * Clicks are ignored during an import. ignoreNextClick swallows the click that follows a
	 * long-press, because the long-click listener returns false and the list then also delivers a
	 * click.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				if (!importIdle.get()) {
					ToastUtil.show(R.string.importing_file_toast);
					return;
				}
				if (ignoreNextClick) {
					ignoreNextClick = false;
					return;
				}
				FileEntry fileItem = (FileEntry) parent.getItemAtPosition(position);
				if (fileItem != null) {
					// A file that is outside storage and not yet checked (imported or on the
					// shelf) toggles its import star; any other file is opened. Directories are
					// opened and their list position is kept in selectedPosition.
					if (fileItem.isFile()) {
						if (!fileItem.isInStorage() && !fileItem.isChecked()) {
							toggleItemChecked(fileItem, view);
						} else {
							openItem(fileItem);
						}
					} else {
						selectedPosition = position;
						openItem(fileItem);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Converts the list position to an index into fileItems by removing the header offset, e.g.
	 * row 3 with one header gives selectedIndex 2; handleOperation and the dialogs read that index
	 * later.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (!importIdle.get()) {
				ToastUtil.show(R.string.importing_file_toast);
				return false;
			}
			UrlUtil.hideSoftInput(getHostActivity());
			position = position - fileListView.getHeaderViewsCount();
			ignoreNextClick = true;
			if (!inActionMode) {
				selectedIndex = position;
				FileEntry fileItem = (FileEntry) parent.getItemAtPosition(position + fileListView.getHeaderViewsCount());
				if (fileItem != null) {
					showItemMenu(fileItem);
				}
			}
			// Returning false lets the list also deliver a click, which ignoreNextClick then
			// absorbs; the operation dialog resets the flag on dismiss.
			return false;
		}
	};

	private PopupWindow sortPopupWindow;

	private String gotoPath;
	private String keyWord;
	/**
	 * The directory being browsed; relative paths for rename, delete and import are built from it
	 * when the fragment is not in whole-search mode.
	 */
	private File currentDir; 
	/**
	 * The last opened file or directory; after sorting, the list scrolls to the entry with its
	 * name.
	 */
	private File lastDir = null;
	private int selectedPosition = -1;
	private File[] browsedFiles;
	/**
	 * Set while an item is being opened or a scan runs; openItem does nothing while it is set, and
	 * onKeyDown turns any key into a scan cancel.
	 */
	private boolean busy;
	protected ReaderSettings settings;
	private LinearLayout bottomBar;		//批量导入书架时底部显示面板
	/**
	 * Number of files starred by the last select-all; updateImportButton shows the cancel-all
	 * label only when checkedCount equals it.
	 */
	private int selectedCount;
	/**
	 * 1000, 1001 and 1002 select fixed scan modes; any other value is used as an index into the
	 * file type suffix and label arrays.
	 */
	private int scanType = 1000;
	private boolean isWholeSearch;
	private List<Object> fileOperationHelpers;
	private boolean noBack = false;
	private FileUtils fileScanner;
	private ArrayList<FileEntry> fileItems = new ArrayList<FileEntry>();
	private TextView leftText = null;
	private TextView rightText = null;
	private RelativeLayout contentContainer;
	private ListView fileListView;
	private FileEntryAdapter fileAdapter;
	private boolean ignoreNextClick = false;
	private int selectedIndex = 0;
	private EditText searchInput;
	private TextView importShelfButton;
	private TextView searchActionButton;
	private View clearSearchButton;
	private View importHeaderContainer;
	private String searchKeyword;
	private boolean searchInputEmpty;
	private long lastResumeTime;
	private boolean scanning;
	private Button readNowButton;				//[立即阅读][全选][取消全选]单按钮

	/**
	 * Whole-disk scans and list sorts run one at a time on this thread; onDestroyView shuts it
	 * down, after which runOnScanExecutor silently drops work.
	 */
	private ExecutorService scanExecutor = Executors.newSingleThreadExecutor();
	
	/**
	 * Resolves currentDir in this order: an existing "Path" argument, else the directory part of
	 * gotoPath, else the saved last access path when the base directory is the default one and
	 * that path still exists, else the base directory.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fileScanner = FileUtils.newInstance(getHostActivity());
		Bundle bundle = getArguments();
		if (bundle != null) {
			gotoPath = bundle.getString("gotoPath");
			noBack = bundle.getBoolean("noBack");
			String path = bundle.getString("Path");
			if (!TextUtils.isEmpty(path)) {
				File gotopathfile = new File(path);
				if(gotopathfile.exists()) {
					this.currentDir = gotopathfile;
				}
			}
		}
		
		if (currentDir == null) {
			String defaultPath = StorageUtil.getBaseDir();
			String path;
			if (TextUtils.isEmpty(gotoPath)) {
				if (defaultPath.equals(StorageUtil.getDefaultBaseDir())) {
					Activity activity = getHostActivity();
					if (activity != null) {
						// 读取上次浏览的路径，不存在时使用默认路径
						path = activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("last_accessPath", null);
						if (path == null || !new File(path).exists()) {
							path = defaultPath;
						}
						System.gc();
					} else {
						path = defaultPath;
					}
				} else {
					path = defaultPath;
				}
			} else {
				path = gotoPath.substring(0, gotoPath.lastIndexOf("/")+1);
			}
			currentDir = new File(path);
		}
			settings = ReaderSettings.getInstance();
			// Passed to BookNames.rename so that it can update the favorite cache, bookmark store
			// and favorite list entries for a renamed file.
			fileOperationHelpers = new ArrayList<Object>(2);
			fileOperationHelpers.add(favoriteManager);
			fileOperationHelpers.add(new BookMarkDao());
			fileOperationHelpers.add(new FavoriteListItem());

			// Both labels must be assigned before updatePathLabel, which does nothing while
			// leftText is null.
			leftText = (TextView) getView().findViewById(R.id.file_path_label);
			rightText = (TextView) getView().findViewById(R.id.file_path_value);
			
			updatePathLabel();

			getView().findViewById(R.id.file_browser_title_right).setVisibility(View.GONE);
			((TextView) getView().findViewById(R.id.share_set_title_text)).setText(R.string.local_file_title);
			getView().findViewById(R.id.web_back).setOnClickListener(this);

			searchPanel = getView().findViewById(R.id.file_search_bar);
			searchInput = (EditText) getView().findViewById(R.id.file_search_input);
			searchInput.setHint(R.string.file_browser_search_tip);
			// With length limiting enabled the watcher caps input at 255 characters; both watcher
			// kinds call onSearchTextChanged after each edit.
			TextWatcher textWatcher = AppConfig.getInstance().isLengthLimitEnabled() ? new LimitedSearchWatcher(searchInput, 255) : new EmptySearchWatcher();
			searchInput.addTextChangedListener(textWatcher);
			searchInput.setOnEditorActionListener(editorActionListener);
			searchInput.setOnFocusChangeListener(focusChangeListener);
			searchInputEmpty = TextUtils.isEmpty(searchInput.getText());
			searchActionButton = (TextView) getView().findViewById(android.support.constraint.R.id.right);
			searchActionButton.setText(R.string.file_search_action);
			searchActionButton.setOnClickListener(searchClickListener);
			clearSearchButton = getView().findViewById(R.id.file_search_clear);
			clearSearchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchInput.setText("");
				}

			});
			
			// A search opened with a keyword fills the box and triggers the search button's
			// listener directly. At that point searchKeyword has not yet been read from the input;
			// the listener reads it and sets the adapter keyword again.
			if (scanType == 1001) {
				showSearchBar();
				if (!TextUtils.isEmpty(keyWord)) {
					if (fileAdapter != null) {
						fileAdapter.setHighlightEnabled(true);
						fileAdapter.setKeyword(searchKeyword);
					}
					searchInput.setText(keyWord);
					searchInput.setSelection(keyWord.length());
					searchClickListener.onClick(searchActionButton);
				} else {
					// 打开即获得焦点 弹出输入法
					searchInput.postDelayed(new Runnable() {
						@Override
						public void run() {
							searchInput.requestFocus();
							InputMethodManager imm = (InputMethodManager)ApplicationInit.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
							imm.showSoftInput(searchInput, 0);      
						}
					}, 250L);
				}
			} else if (scanType == 1000) {
				showSearchBar();
				this.uiHandler.sendEmptyMessage(MSG_SCAN_FILES);
			}
	}

	/**
	 * Called on the scanning thread. Each hit is posted as MSG_ADD_ITEM with the progress values
	 * truncated into arg1 and arg2, which the handler does not read.
	 */
	private FileSearchCallback scanCallback = new FileSearchCallback() {

		@Override
		public void onFileFound(File fileItem, float process, float scaleTotal) {
			uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ADD_ITEM, (int) process, (int) scaleTotal, new FileEntry(fileItem)));
		}

		// The local list shadows the field; it wraps the final File array and hands it to the UI
		// thread as MSG_LIST_READY.
		@Override
		public void onScanFinished(File[] files) {
			busy = false;
			ArrayList<FileEntry> fileItems = new ArrayList<FileEntry>();
			for (File file : files) {
				fileItems.add(new FileEntry(file));
			}
			uiHandler.sendMessage(uiHandler.obtainMessage(MSG_LIST_READY, fileItems));
		}

	};
	private View searchPanel;

	/**
	 * Resumes within 500 ms of the last handled one are ignored, so quick pause/resume pairs do
	 * not rescan. Only browse mode refreshes its listing here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		long currentTime = System.currentTimeMillis();
		if (Math.abs(currentTime - lastResumeTime) > 500L) {
			lastResumeTime = currentTime;
			if (scanType == 1002) {
				hideSearchBar();
				uiHandler.sendEmptyMessage(MSG_SCAN_FILES);
			}
		}
	}

	/**
	 * Also moves currentDir to the directory part of the path, using the same substring rule as
	 * onActivityCreated.
	 */
	public void setGotoPath(String gotoPath) {
		this.gotoPath = gotoPath;
		String path = this.gotoPath.substring(0, this.gotoPath.lastIndexOf("/")+1);
		currentDir = new File(path);
	}

	/**
	 * Hiding the whole root view keeps this fragment from showing when the pager or host marks it
	 * as not visible.
	 */
	@Override
	public void setMenuVisibility(boolean isVisibleToUser) {
		super.setMenuVisibility(isVisibleToUser);
		if (getView() != null) {
			getView().setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Stores the sort key and re-sorts at once; sortFileList does nothing when the list is empty.
	 */
	public void setSortBy(int sortBy) {
		this.sortBy = sortBy;
		sortFileList();
	}

	/**
	 * GO, NEXT and the null action are consumed so they do nothing; the search action fires the
	 * search button only for non-empty text, otherwise the event falls through.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean ret = false;
			switch (actionId) {
			case EditorInfo.IME_NULL:
			case EditorInfo.IME_ACTION_GO:
			case EditorInfo.IME_ACTION_NEXT:
				ret = true;
				break;
			case EditorInfo.IME_ACTION_SEARCH:
				if (!TextUtils.isEmpty(v.getText().toString())) {
					searchActionButton.performClick();
					ret = true;
				}
				break;
			default:
				break;
			}
			return ret;
		}
	};

	/**
	 * The search box refuses focus during an import. Otherwise gaining focus posts
	 * MSG_RESET_SEARCH, which cancels any scan and clears the results.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && !importIdle.get()) {
				v.clearFocus();
			} else
			if (importIdle.get() && hasFocus && fileAdapter != null) {
				uiHandler.sendEmptyMessage(MSG_RESET_SEARCH);
			}
		}
	};


	/**
	 * Resets the selection and list, sets importIdle, shows the list and posts a refresh before
	 * starting. The scan branches are chosen by scanType, and the thread depends on state: the
	 * caller's own thread while the type dialog is showing, the single scan executor for
	 * whole-disk scans, runInBackground otherwise.
	 */
	public void scanFiles(final File[] roots) {
		checkedCount.set(0);
		updateImportButton();
		fileItems.clear();
		importIdle.set(true);
		if (fileAdapter != null) {
			importHeaderContainer.setVisibility(View.VISIBLE);
			fileListView.setVisibility(View.VISIBLE);
			fileAdapter.setShowEmpty(false);
			uiHandler.sendEmptyMessage(MSG_REFRESH);
		}
		final Runnable scanRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// The host's start and end callbacks bracket the scan; since exceptions are
					// caught inside, onScanEnd is posted even when a scan throws.
					beginScanCallback();
					busy = true;
					if (scanType == 1000) {
						uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ADD_ITEM, 0, 0, null));
						FileUtils.collectFiles(roots, scanFilterTags, new FileBrowseFilter(scanFilterTags, false), isWholeSearch, scanCallback);
					} else if (scanType == 1001) {
						uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ADD_ITEM, 0, 0, null));
						File[] searchResult = FileUtils.collectFiles(roots,
								ApplicationInit.appContext.getResources().getStringArray(R.array.file_type_suffixes),
								new KeywordFilter(searchKeyword, false),
								true,
								scanCallback);
						int foundCount = searchResult != null ? searchResult.length : 0;
						StatUtil.recordSearch(ApplicationInit.appContext, searchKeyword, foundCount);
					} else {
						final String[] LIST_FILE =  ApplicationInit.appContext.getResources().getStringArray(R.array.file_type_suffixes);
						String[] tagsToScan = null;
						// Any other scanType below the suffix count scans for that one suffix,
						// e.g. scanType 2 uses the third entry. Larger values, such as 1002, list
						// only roots[0] with the browse filter.
						if (scanType < LIST_FILE.length) {
							uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ADD_ITEM, 0, 0, null));
							tagsToScan = new String[] { LIST_FILE[scanType] };
							FileUtils.collectFiles(roots,
									tagsToScan,
									new FileBrowseFilter(tagsToScan, false),
									isWholeSearch, scanCallback);
						} else {
							if (roots != null && roots.length > 0) {
								tagsToScan = LIST_FILE;
								FileUtil.scanDirectory(roots[0],
										new FileBrowseFilter(tagsToScan, true), isWholeSearch,
										scanCallback);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				endScanCallback();
			}
		};
		if (filterDialog != null && filterDialog.isShowing()) {
			scanRunnable.run();
		} else if (isWholeSearch) {
			runOnScanExecutor(scanRunnable);
		} else {
			runInBackground(scanRunnable);
		}
	}

	/**
	 * Nothing runs once the executor is shut down, so work posted after onDestroyView is dropped
	 * without an error.
	 */
	private void runOnScanExecutor(Runnable runnable) {
		if (scanExecutor != null && !scanExecutor.isShutdown()) {
			scanExecutor.execute(runnable);
		}
	}

	/**
	 * Posted to the UI thread because it runs from the scan thread; the host is told only if it
	 * implements FragmentCallback and reports itself active.
	 */
	private void beginScanCallback() {
		runOnHostUiThread(new Runnable() {
			@Override
			public void run() {
				FragmentActivity activity = getActivity();
				if (activity instanceof FragmentCallback && ((FragmentCallback) activity).isActive()) {
					((FragmentCallback) activity).onScanStart();
				}
			}
		});
	}

	private void endScanCallback() {
		runOnHostUiThread(new Runnable() {
			@Override
			public void run() {
				FragmentActivity activity = getActivity();
				if (activity instanceof FragmentCallback && ((FragmentCallback) activity).isActive()) {
					((FragmentCallback) activity).onScanEnd();
				}
			}
		});
	}

	/**
	 * Optional contract for the hosting activity: scan start and end notifications, an isActive
	 * check before each, and refreshData after a delete or rename.
	 */
	public interface FragmentCallback {

		boolean isActive();

		void onScanStart();

		void onScanEnd();

		void refreshData();
	}
	
	/**
	 * Refused during an import. For a directory, currentDir follows it only outside whole-search
	 * mode. A scanType above the suffix count, e.g. 1002, lists just that directory; all other
	 * types scan every storage root. A plain file is opened directly.
	 */
	protected void navigateTo(File file) {
		if (!importIdle.get()) {
			ToastUtil.show(R.string.importing_file_toast);
			return;
		}
		if (file != null && file.exists()) {
			// Each navigation reloads the adapter's cached paths and the storage roots before
			// scanning.
			if(fileAdapter!=null) {
				fileAdapter.loadCachedPaths();	
			}
			browsedFiles = FileBrowserActivity.getStoragePaths();
			
			String fileextension = file.getName().toLowerCase(Locale.getDefault());
			if (file.isDirectory()) { // 目录
				lastDir = currentDir;
				currentDir = isWholeSearch ? currentDir : file;
				if (scanType != 1001 && scanType != 1000
						&& scanType > ApplicationInit.appContext.getResources().getStringArray(R.array.file_type_suffixes).length) {
					scanFiles(new File[] { file });
				} else {
					scanFiles(browsedFiles);
				}
			} else {
				fileScanner.openFile(file);
				if (FileUtils.isKnownType(fileextension)) {
					// Remembering the opened file lets the next sort scroll back to it; in
					// whole-search mode an unknown type leaves lastDir as it was.
					lastDir = file;
				} else {
					lastDir = isWholeSearch ? lastDir : file;
				}
				busy = false;
			}
			
			// Runs for files as well as directories; a missing file shows the open-failed toast
			// instead.
			saveLastAccessPath();
		} else {
			ToastUtil.showToast(R.string.download_cloud_open_failed);
		}
	}
	
	/**
	 * Saved only when the base directory is the default one and currentDir is not under the
	 * ignored directory, compared case-insensitively. onActivityCreated reads the saved value
	 * back.
	 */
	private void saveLastAccessPath() {
		String defaultStorageDir = StorageUtil.getBaseDir();

		Activity activity = getHostActivity();
		if (activity != null && defaultStorageDir.equals(StorageUtil.getDefaultBaseDir())) {
			String currentPath = currentDir.getAbsolutePath();

			if (currentPath.toLowerCase(Locale.getDefault()).startsWith(StorageUtil.getIgnoredDir().toLowerCase(Locale.getDefault()))) {
				return;
			}
			activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
					.putString("last_accessPath", currentPath).apply();
		}
	}

	/**
	 * Used once per gotoPath: the name after the last slash is looked up in fileItems and gotoPath
	 * is cleared. While a sort is pending nothing is selected, since the sort's own completion
	 * calls this again.
	 */
	private void restoreSelection() {
		if (!isWholeSearch && !TextUtils.isEmpty(gotoPath)) {
			String title = gotoPath.substring(gotoPath.lastIndexOf("/")+1);
			final int pos = FileUtils.indexOfTitle(fileItems, title);
			gotoPath = null;
			if (!sorting && pos != -1) {
				selectedPosition = pos;
				fileListView.setSelection(selectedPosition);
				if (fileListView != null) {
					try {
						if (fileListView != null && !isFragmentDestroyed()) {
							fileListView.post(new Runnable() {
								@Override
								public void run() {
									if (fileListView.getAdapter() != null
											&& fileListView.getAdapter() instanceof HeaderViewListAdapter) {
										// The child index is relative to the first visible row and
										// shifted by the header count; the post runs after the
										// selection has been laid out, so the row to shake is on
										// screen.
										View view = fileListView.getChildAt(selectedPosition - fileListView.getFirstVisiblePosition()
												+ fileListView.getHeaderViewsCount());

										if (view != null) {
											view.startAnimation(AnimationUtils.loadAnimation(
													getHostActivity(),
													R.anim.shake));
										}
									}
								}
							});
						}

					} catch (Exception e) {
						Logger.e(e);
					}
				}
			}
		}
	}

	private CacheLoader favoriteManager = new CacheLoader();
	private AlertDialogBuilder operationDialog = null;
	private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	/**
	 * False while a batch import runs. hideImportProgress and onDestroyView set it back to true,
	 * which makes the import loop stop at its next item.
	 */
	private AtomicBoolean importIdle = new AtomicBoolean(true);	//[导入书架]空闲标识
	private AlertDialogBuilder filterDialog = null;
	/**
	 * Number of starred entries; the bottom bar and the import button label are derived from it in
	 * updateImportButton.
	 */
	private AtomicInteger checkedCount = new AtomicInteger(0);    //选中数量

	private int sortBy = -1;
	private boolean sorting = false;
	
	/**
	 * Sorts a snapshot off the UI thread, then rebuilds fileItems on the UI thread as folders,
	 * then files, then entries added since the snapshot. Example: snapshot [a, b] and live list
	 * [a, b, c] end as the sorted a and b followed by c. While sorting is true, restoreSelection
	 * makes no selection.
	 */
	private void sortFileList() {
		if (fileItems != null && fileItems.size() > 0) {
			sorting = true;
			final ArrayList<FileEntry> files = new ArrayList<FileEntry>();
			final ArrayList<FileEntry> folders = new ArrayList<FileEntry>();
			final ArrayList<FileEntry> snapshot = new ArrayList<FileEntry>(fileItems);
			Runnable sortRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						for (FileEntry fileItem : snapshot) {
							if (fileItem.isFile()) {
								files.add(fileItem);
							} else {
								folders.add(fileItem);
							}
						}
						FileSortComparator sorter = null;
						try {
							// The comparator is built for the storage base directory in
							// whole-search mode and for currentDir otherwise, with the current
							// sortBy key.
							File currentFile = isWholeSearch ? new File(StorageUtil.getBaseDir()) : currentDir;
							sorter = FileUtils.createComparator(currentFile.getAbsolutePath(), sortBy);
							Collections.sort(folders, new DirectoryComparator());
							Collections.sort(files, sorter);
						} catch (Exception e) {
							Logger.e(e);
						} finally {
							sorter.close();
						}
						runOnHostUiThread(new Runnable() {
							@Override
							public void run() {
								// 文件夹在前，文件在后
								ArrayList<FileEntry> added = new ArrayList<FileEntry>(fileItems);
								added.removeAll(snapshot);
								fileItems.clear();
								fileItems.addAll(folders);
								fileItems.addAll(files);
								fileItems.addAll(added);
								sorting = false;
								// Scrolls to the entry named like lastDir; when no entry matches,
								// the index -1 plus the header count is used.
								final int position = FileUtils.indexOfTitle(fileItems, lastDir.getName()) + fileListView.getHeaderViewsCount();
								fileAdapter.setItems(fileItems);
								fileAdapter.notifyDataSetChanged();
								fileListView.setSelection(position);
								restoreSelection();
							}
						});
					} catch(Exception e) {
						Logger.e(e);
					}
				}
			};
			runOnScanExecutor(sortRunnable);
		}
	}

	/**
	 * Whole-search mode shows a fixed label with an empty value; otherwise it shows the current
	 * directory's absolute path.
	 */
	private void updatePathLabel() {
		if (leftText != null) {
			if (isWholeSearch) {
				leftText.setText(R.string.menu_search_whole_disk);
				rightText.setText("");
			} else {
				final String pathLabel =getString(R.string.file_current_path) + ": ";
				String path = currentDir.getAbsolutePath();
				leftText.setText(pathLabel);
				rightText.setText(path);
			}
		}
	}
	
	/**
	 * Ignored while busy. Opening a file refreshes its checked flag from the shelf and clears busy
	 * at once; a directory goes through navigateTo, and busy stays set until something later
	 * clears it, such as onScanFinished or hideSearchBar.
	 */
	private void openItem(FileEntry fileitem) {
		if (!busy) {
			busy = true;
			File file = new File(fileitem.getPath());
			if (file.exists()) {
				if (file.isFile()) {
					fileScanner.openFile(file);
					fileitem.setChecked(BookshelfUtil.isOnShelf(fileitem.getPath()));
					uiHandler.sendEmptyMessage(MSG_REFRESH);
					busy = false;
				} else {
					navigateTo(file);
				}
			} else {
				ToastUtil.showToast(R.string.download_cloud_open_failed);
				busy = false;
			}
		}
	}
	
	/**
	 * Picks the action list for the long-pressed entry: protected names, folders under the
	 * reserved directory, other folders, files while browsing, or files found by a scan.
	 */
	private void showItemMenu(FileEntry item) {
		if (isSpecialFolder(item.getName())) {
			showOperationDialog(R.array.file_actions_protected);
			return;
		}
		
		String path = item.getPath();
		File file;
		try {
			file = new File(path);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}
		if (file.isDirectory()) {
			// 操作对话框
			if (file.getAbsolutePath().startsWith(BookshelfConfig.RESERVED_DIR)) {
				showOperationDialog(R.array.file_actions_reserved_folder);
			} else {
				showOperationDialog(R.array.file_actions_folder);
			}
		} else {
			if (scanType == 1002) {
				showOperationDialog(R.array.file_actions_folder_file);
			} else {
				showOperationDialog(R.array.file_actions_scanned_file);
			}
		}
		
	}
	
	/**
	 * Maps a tapped dialog row to the operation code used by handleOperation. For the folder list
	 * rows above 1 shift by one, e.g. row 2 becomes 3, so code 2 is never produced; for the
	 * scanned-file list rows above 2 shift, e.g. row 3 becomes 4. Other lists pass rows through.
	 */
	private int adjustOperationIndex(int resid, int callid) {
		switch (resid) {
		case R.array.file_actions_folder:
			if (callid > 1) {
				callid++;
			}
			break;
		case R.array.file_actions_scanned_file:
			if (callid > 2) {
				callid++;
			}
			break;
		default:
			break;
		}
		return callid;
	}

	/**
	 * Rows from the protected list only close the dialog; any other list runs the mapped
	 * operation. ignoreNextClick is cleared both on a row tap and on dismiss.
	 */
	private void showOperationDialog(final int resid) {
		FragmentActivity activity = getHostActivity();
		if (activity != null) {
			operationDialog = new AlertDialogBuilder.Builder(activity).setTitle(R.string.fileoperationtitle)
					.setItems(resid, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ignoreNextClick = false;
							if (operationDialog != null) {
								operationDialog.dismiss();
							}
							if (resid != R.array.file_actions_protected) {
								handleOperation(adjustOperationIndex(resid, which));
							}
						}
					}).setNegativeButton(R.string.cancel, dismissListener).create();
			operationDialog.show();
			operationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ignoreNextClick = false;
				}
			});
		}
	}
	
	/**
	 * Applies only inside the storage base directory: the fixed folder names match exactly, and
	 * any name starting with readme matches ignoring case.
	 */
	private boolean isSpecialFolder(String filename) {
		boolean flag = false;
		String parent = currentDir.getAbsolutePath();
		if (parent.endsWith(defaultStorageDir)) {
			if (filename.equals("Images")) {
				flag = true;
			} else if (filename.equals("RSS")) {
				flag = true;
			} else if (filename.equals("TXT")) {
				flag = true;
			} else if (filename.equals("covers")) {
				flag = true;
			} else if (filename.equals("download")) {
				flag = true;
			} else if (filename.toLowerCase(Locale.getDefault()).startsWith("readme")) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Entries whose type string contains either of the two markers cannot be renamed;
	 * handleOperation shows a hint toast for them instead.
	 */
	private boolean isRenamable() {
		String fileExt = fileItems.get(selectedIndex).getFileType(getHostActivity());
		return !fileExt.contains("ndl") && !fileExt.contains("ndb");
	}
	
	/**
	 * Codes: 0 renames, 1 deletes, 2 adds a home-screen shortcut, 3 copies into the storage base
	 * directory and the shelf, 4 opens a file browser at the entry. All of them act on fileItems
	 * at selectedIndex.
	 */
	private void handleOperation(final int which) {
		if ((which == 0)) {
			try {
				// 重命名
				String oldFileName = fileItems.get(selectedIndex).getName();
				if (!isRenamable()) {
					ToastUtil.showToast(R.string.hint_rename_bookonline);
					return;
				}
				Dialog renameDialog = createRenameDialog();
				renameDialog.show();
				// The rename dialog is already showing here, so an out-of-range index dismisses it
				// again before the error toast.
				if (selectedIndex < 0 || selectedIndex >= fileItems.size()) {
					renameDialog.dismiss();
					ToastUtil.showToast(R.string.operation_error);
					return;
				} else {
					String file = isWholeSearch ? fileItems.get(selectedIndex).getPath() : currentDir + "/" + oldFileName;
					// For files the extension is cut off so only the base name is edited; the
					// rename dialog appends the original extension again.
					if (!new File(file).isDirectory() && oldFileName.lastIndexOf(".") >= 0) {// 文件处理
						oldFileName = oldFileName.substring(0, oldFileName.lastIndexOf("."));
					}
					final EditText input = (EditText) renameDialog.findViewById(R.id.file_rename_input);
					input.setText(oldFileName);
					Selection.setSelection(input.getText(), input.getText().length());
					input.post(new Runnable() {
						@Override
						public void run() {
							input.requestFocus();
							UrlUtil.showSoftInput(input);
						}
					});
					renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							UrlUtil.hideSoftInput(getHostActivity());
						}
					});
				}
			} catch (Exception e) {
				Logger.e(e);
			}
		} else if (which == 1) {
			Dialog deleteDialog = createDeleteDialog();
			if (deleteDialog != null) {
				deleteDialog.show();
			}
		} else if (which == 2) {
			if (selectedIndex >= 0 && selectedIndex < fileItems.size()) {
				final String nameBefore = fileItems.get(selectedIndex).getPath();
				File file = new File(nameBefore);
				BookNames.createShortcut(getHostActivity(), file);
				ToastUtil.showToast(R.string.add_desktop_succ);
			}
		} else if (which == 3) {
			// 导入
			if (selectedIndex >= 0 && selectedIndex < fileItems.size()) {
				String oldFileName = fileItems.get(selectedIndex).getName();
				// The target is always the base directory plus the entry's name. When it already
				// exists the user confirms an overwrite, and that path passes appendToList false
				// so no second list entry is added.
				final String newPath = StorageUtil.getBaseDir() + "/" + oldFileName;
				final String oldPath = isWholeSearch ? fileItems.get(selectedIndex).getPath() : currentDir + "/" + oldFileName;
				final File source = new File(oldPath);
				final File target = new File(newPath);
				if (target.exists()) {
					AlertDialogBuilder.Builder alert = new AlertDialogBuilder.Builder(getHostActivity());
					alert.setTitle(R.string.fileexit_isoverride);
					alert.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int sumthin) {
							dlg.dismiss();
							importFile(source, target, false);
						}
					});
					alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int sumthin) {
							dlg.dismiss();
						}
					});
					alert.show();
				} else {
					importFile(source, target, true);
				}
			} else {
				ToastUtil.showToast(R.string.operation_error);
			}
		} else if (which == 4) {
			if (selectedIndex >= 0 && selectedIndex < fileItems.size()) {
				String path = fileItems.get(selectedIndex).getPath();
				// 在文件中显示
				Intent intent = new Intent(getContext(), FileBrowserActivity.class);
				intent.putExtra("gotoPath", path);
				getContext().startActivity(intent);
			}
		}
	}
	
	/**
	 * The confirm message names the selected entry, or currentDir when selectedIndex is past the
	 * list. The bounds are checked again when confirming, and the delete runs on TaskExecutor,
	 * reading selectedIndex once more at that later time.
	 */
	private Dialog createDeleteDialog() {
		AlertDialogBuilder builder = null;
		try {
			String title;
			String fileName;
			if (selectedIndex < fileItems.size()) {
				if(isWholeSearch) {
					title = fileItems.get(selectedIndex).getPath();
				} else {
					fileName = fileItems.get(selectedIndex).getName();
					title = currentDir + "/" + fileName;
				}
			} else {
				title = currentDir.getAbsolutePath();
			}
			fileName = BookNames.getDeleteMessage(new File(title), getHostActivity());
			builder = new AlertDialogBuilder.Builder(getHostActivity()).setTitle(R.string.delete_hint)
					.setMessage(fileName).setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface di, final int which) {
							Runnable deleteRunnable = new Runnable() {
								
								@Override
								public void run() {
									try {
										Queue<String> opQueue = new LinkedBlockingQueue<String>();
										final FileEntry deletedItem = LocalFileFragment.this.fileItems.get(selectedIndex);
										String path;
										if(LocalFileFragment.this.isWholeSearch) {
											path = LocalFileFragment.this.fileItems.get(selectedIndex).getPath();
										} else {
											String fileName = LocalFileFragment.this.fileItems.get(selectedIndex).getName();
											path = LocalFileFragment.this.currentDir + "/" + fileName;
										}
										opQueue.add(path);
										boolean succ = false;
										// Deletes without recursion: a non-empty directory queues
										// its children and then itself again, so it is empty when
										// it comes round. Example: D holding f gives queue [D],
										// then [D/f, D], then f is deleted and D is deleted. The
										// first failed delete stops the loop.
										while (!opQueue.isEmpty()) {
											String currentPath = opQueue.remove();
											File currentSelectedDir = new File(currentPath);
											BookshelfUtil.removeRecord(path);
											if (currentSelectedDir.isDirectory()) {
												// A null listing counts as zero children, so such a
												// directory is passed straight to deleteFile.
												String[] children = currentSelectedDir.list();
												int childCount = children != null ? children.length : 0;

												if (childCount == 0) {
													succ = BookNames.deleteFile(null, null, currentSelectedDir,
															new BookMarkDao(), new CacheLoader());
													if (!succ) {
														break;
													}
												} else {
													// 先处理子项，再重新入队目录自身，待清空后删除
													int childIndex = 0;
													while (childIndex < children.length) {
														opQueue.add(currentSelectedDir.getAbsolutePath() + "/" + children[childIndex]);
														++childIndex;
													}
													opQueue.add(currentSelectedDir.getAbsolutePath());
												}
											} else {
												succ = BookNames.deleteFile(null, null, currentSelectedDir,
														new BookMarkDao(), new CacheLoader());
												if (!succ) {
													break;
												}
											}
										}
										FragmentActivity activity = getHostActivity();
										if (activity instanceof FragmentCallback) {
											((FragmentCallback) activity).refreshData();
										}
										// succ holds the result of the last delete call only. On
										// success the deleted entry is removed on the UI thread,
										// and the list is then refreshed through the handler.
										if (succ) {
											runOnHostUiThread(new Runnable() {
												@Override
												public void run() {
													LocalFileFragment.this.fileItems.remove(deletedItem);
													uiHandler.sendEmptyMessage(MSG_REFRESH);
												}
											});
										} else {
											ToastUtil.show(R.string.rename_fail);
										}
									} catch (Exception e) {
										Logger.e(e);
									}
								}
							};
							if (LocalFileFragment.this.selectedIndex >= 0
									&& LocalFileFragment.this.selectedIndex < LocalFileFragment.this.fileItems.size()) {
								TaskExecutor.execute(deleteRunnable);
							} else {
								ToastUtil.showToast(R.string.operation_error);
							}
						}
					}).setNegativeButton(R.string.cancel, null).create();
		} catch (Exception e) {
			Logger.e(e);
			builder = null;
		}
		return builder;
	}

	private Dialog createRenameDialog() {
		final LinearLayout renameLayout = (LinearLayout) View.inflate(getHostActivity(), R.layout.file_rename_view,
				null);
		final EditText input = (EditText) renameLayout.findViewById(R.id.file_rename_input);
		if (AppConfig.getInstance().isLengthLimitEnabled()) {
			input.addTextChangedListener(new LengthLimitWatcher(input, 255));
		}

		return new AlertDialogBuilder.Builder(getHostActivity()).setTitle(R.string.filerenamelabel)
				.setView(renameLayout).setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						// Names that are blank or contain characters outside the accepted set
						// (digits, ASCII letters, whitespace, hyphen, underscore and the listed
						// Unicode characters and range) only show a toast; the dialog is not
						// dismissed in those branches.
						String newFilename = input.getText().toString();
						if (newFilename.trim().equals("")) {
							UrlUtil.hideSoftInput(input);
							ToastUtil.show(getString(R.string.file_name_empty));
						} else if (!newFilename.matches("[0-9a-zA-Z\\u4e00-\\u9fa5\\s\uff1a\\-_\u201d\u201c\uff0c\u300a\u300b]*")) {
							UrlUtil.hideSoftInput(input);
							ToastUtil.showToast(getString(R.string.filename_support_symbol));
						} else if (selectedIndex >= 0 && selectedIndex < fileItems.size()) {
							String oldPath;
							String newPath;
							if(isWholeSearch) {
								oldPath = fileItems.get(selectedIndex).getPath();
								newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + newFilename;
							} else {
								String nameBefore = fileItems.get(selectedIndex).getPath();
								String oldFileName = nameBefore.substring(nameBefore.lastIndexOf('/')+1);
								oldPath = currentDir + "/" + oldFileName;
								newPath = currentDir + "/" + newFilename;
							}
							final File source = new File(oldPath);
							// An extension counts only when the last dot comes after the last
							// slash: /a/book.txt renamed to new becomes /a/new.txt, while in
							// /a/b.c/book the dot belongs to a directory and nothing is appended.
							int extIndex = oldPath.lastIndexOf(".") > oldPath.lastIndexOf("/") ? oldPath.lastIndexOf(".") : -1;
							if (!source.isDirectory() && extIndex >= 0) {// 文件保留扩展名
								newPath = newPath + oldPath.substring(extIndex);
							}
							// An unchanged path just closes the dialog, and an existing target
							// refuses the rename, so no file is overwritten.
							if (newPath.equals(oldPath)) {
								UrlUtil.hideSoftInput(input);
								di.dismiss();
							} else if (new File(newPath).exists()) {
								UrlUtil.hideSoftInput(input);
								di.dismiss();
								ToastUtil.show(R.string.edit_name_failed_for_same_name);
							} else { // Rename操作
								final String target = newPath;
								UrlUtil.hideSoftInput(input);
								// The rename runs in the background; on success the entry's path
								// is updated, the list refreshed through the handler, and the host
								// asked to refresh its data.
								runInBackground(new Runnable() {
									@Override
									public void run() {
										try {
											boolean succ = BookNames.rename(source, target,
													fileOperationHelpers) == BookNames.RESULT_SUCCESS;
											if (succ) {
												fileItems.get(selectedIndex).setPath(target);
												uiHandler.sendEmptyMessage(MSG_REFRESH);
												FragmentActivity activity = getHostActivity();
												if (activity instanceof FragmentCallback) {
													((FragmentCallback) activity).refreshData();
												}
											} else {
												ToastUtil.show(getString(R.string.rename_fail));
											}
										} catch (Exception e) {
											Logger.logException(e);
										}
									}
								});
							}
						} else {
							UrlUtil.hideSoftInput(input);
							di.dismiss();
							ToastUtil.showToast(R.string.operation_error);
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						UrlUtil.hideSoftInput(input);
						di.cancel();
					}
				}).create();
	}


	/**
	 * Copies one entry in the background. A source whose getDepth result is above 1 is refused
	 * with a toast; otherwise the copy runs and the selected entry is marked imported on the UI
	 * thread.
	 */
	private void importFile(final File source, final File target, final boolean appendToList) {
		if(source == null || target == null) {
			return;
		}
		Runnable importRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					final int deep = FileUtils.getDepth(source, 0);
					if (deep  > 1) {//文件目录深度不能超过一层
						uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SHOW_TOAST, getResources().getString(R.string.check_directory_deep_error)));
					} else {
						doImportFile(source, target, appendToList);
						uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SHOW_TOAST, getResources().getString(R.string.import_complete)));
						runOnHostUiThread(new Runnable() {
							@Override
							public void run() {
								if (selectedIndex < fileItems.size()) {
									markImported(fileItems.get(selectedIndex));
								}
							}
						});
					}
				} catch (Exception e) {
					Logger.e(e);
				}
			}
		};
		runInBackground(importRunnable);
	}

	/**
	 * Copies only files accepted by the type filter, then registers the copy with the shelf as a
	 * directory or a single file, and moves favorite records from the source path to the target.
	 * The new entry joins the list only in whole-search mode when appendToList is true.
	 */
	private void doImportFile(File source, final File target, boolean appendToList) {
		final String[] bookShelfImportTags = getResources().getStringArray(R.array.file_import_types);
		final String[] importFileTags = getResources().getStringArray(R.array.file_type_suffixes);
		FileTypeFilter filter = new FileTypeFilter(bookShelfImportTags, importFileTags);
		FileUtil.copyFile(source.getAbsolutePath(), target.getAbsolutePath(), filter);
		if (source.isDirectory()){
			BookshelfUtil.addDirectoryToShelf(target, filter);
		} else {
			BookshelfUtil.addFileToShelf(target.getAbsolutePath());
		}
		if (favoriteManager != null) {
			favoriteManager.updatePath(source.getAbsolutePath(), StorageUtil.getRelativePath(target.getAbsolutePath()), true, source.getAbsolutePath(), target.getAbsolutePath());
		}
		if (isWholeSearch && appendToList) {
			runOnHostUiThread(new Runnable() {
				@Override
				public void run() {
					addFileItem(target);
				}
			});
		}
	}

	/**
	 * Hands the list to the adapter again and notifies it; it is posted to the UI thread from
	 * doImportFile.
	 */
	private void addFileItem(File target) {
		if (fileItems != null && target != null) {
			fileItems.add(new FileEntry(target));
			if (fileAdapter != null) {
				fileAdapter.setItems(fileItems);
				fileAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * An empty or null collection does nothing; one item imports straight into the base directory,
	 * more items first ask whether to import into a new folder.
	 */
	private void importItems(final Collection<FileEntry> checkedItems) {
		if (checkedItems == null) {
			return;
		}
		int importCount = checkedItems.size();
		if (importCount > 0) {
			if (importCount == 1) {
				importItemsTo(checkedItems, null);
			} else {
				showImportDialog(checkedItems);
			}
		}
	}

	/**
	 * showImportProgress clears importIdle on the UI thread and the runnable clears it again
	 * before its loop. If importIdle becomes true mid-loop the import stops and MSG_SCAN_DONE is
	 * not sent. Only starred, not yet checked regular files with a path are copied; every copied
	 * file lowers checkedCount and marks the entry on the UI thread.
	 */
	private void importItemsTo(final Collection<FileEntry> checkedItems, final String targetRootPath) {
		showImportProgress();
		Runnable importRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					int importCount = 0;
					importIdle.set(false);
					for (final FileEntry fileItem: checkedItems) {
						// 导入被取消
						if (importIdle.get()) {
							return;
						}
						if (TextUtils.isEmpty(fileItem.getPath())) {
							continue;
						}
						if (!fileItem.isStarred()) {
							continue;
						}
						String oldFileName = fileItem.getName();
						final String newPath = TextUtils.isEmpty(targetRootPath) ? (StorageUtil.getBaseDir() + "/" + oldFileName)
								: (targetRootPath + "/" + oldFileName);
						final String oldPath = isWholeSearch ? fileItem.getPath()
								: (currentDir + "/" + oldFileName);
						final File source = new File(oldPath);
						final File target = new File(newPath);
						if (!(fileItem.isChecked() || !source.isFile())) {
							doImportFile(source, target, false);
							++importCount;
							runOnHostUiThread(new Runnable() {
								@Override
								public void run() {
									//更新选择数量和[立即阅读][全选][取消全选]文字
									if (checkedCount.get() > 0) {
										checkedCount.getAndDecrement();
									}
									updateImportButton();
									//更新文件图标
									markImported(fileItem);
								}
							});
						}
					}
					uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SCAN_DONE, importCount, 0));
				} catch(Exception e) {
					Logger.e(e);
				}
			}
		};
		TaskExecutor.execute(importRunnable);
	}

	/**
	 * The positive button imports into a new folder built by importToFolder, the negative button
	 * imports into the base directory.
	 */
	private void showImportDialog(final Collection<FileEntry> checkedItems) {
		new AlertDialogBuilder.Builder(getHostActivity())
				.setTitle(R.string.import_shelf_title)
				.setMessage(R.string.import_shelf_msg)
				.setPositiveButton(R.string.import_shelf_folder, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						LocalFileFragment.this.importToFolder(checkedItems);
						di.dismiss();
					}
				})
				.setNegativeButton(R.string.import_shelf_normal, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						importItemsTo(checkedItems, null);
						di.cancel();
					}
				}).create().show();
	}

	/**
	 * Checked marks the entry as imported; click handling and select-all skip entries with this
	 * flag.
	 */
	private void markImported(FileEntry update) {
		update.setChecked(true);
		uiHandler.sendEmptyMessage(MSG_REFRESH);
	}

	/**
	 * Creates the folder path that buildFolderPath derives from the base directory before the
	 * import copies files into it.
	 */
	private void importToFolder(final Collection<FileEntry> checkedItems) {
		String shelfDir = FileUtil.buildFolderPath(StorageUtil.getBaseDir(), null);
		new File(shelfDir).mkdirs();
		importItemsTo(checkedItems, shelfDir);
	}

	/**
	 * Shows the file type grid. A tapped position becomes scanType directly, so the label array
	 * must line up with the suffix array for positions below the suffix count; taps are ignored
	 * while a scan runs.
	 */
	private void showFilterDialog() {
		AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getHostActivity());

		final String[] fileTags = getResources().getStringArray(R.array.file_type_labels);
		GridView gridView = (GridView) LayoutInflater.from(getHostActivity()).inflate(R.layout.file_type_grid,
				null);
		gridView.setSelector(R.drawable.file_type_grid_selector);
		gridView.setDrawSelectorOnTop(true);
		ListDataAdapter<String> adapter = new ListDataAdapter<String>(getHostActivity(), new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.file_type_labels)))) {

			private int headerCount;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout.file_type_grid_item, position);
				if (position == 0) {
					// GridView may request position 0 several times while measuring; after the
					// first request an existing text on that cell is kept rather than set again.
					headerCount++;
				}
				if (position == 0 && headerCount > 1) {
					TextView headerView = (TextView) viewHolder.getConvertView();
					if (TextUtils.isEmpty(headerView.getText().toString())) {
						headerView.setText(getItem(position).toString());
					}
					return viewHolder.getConvertView();
				} else {
					TextView textView = (TextView) viewHolder.getConvertView();
					textView.setText(getItem(position).toString());
					return viewHolder.getConvertView();
				}

			}
		};
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!scanning) {
					filterDialog.dismiss();
					isWholeSearch = true;
					scanType = position;
					Analytics.onEvent(getHostActivity(), PageStatistics.getEventId(fileTags[position]));
					uiHandler.sendEmptyMessage(MSG_SCAN_FILES);
				}
			}
		});
		builder.setContentView(gridView, UrlUtil.dipToPx(20.0F), UrlUtil.dipToPx(15.0F), UrlUtil.dipToPx(20.0F), UrlUtil.dipToPx(20.0F));

		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.LEFT);
		textView.setPadding(UrlUtil.dipToPx(20.0F), UrlUtil.dipToPx(20.0F), UrlUtil.dipToPx(20.0F), UrlUtil.dipToPx(5.0F));
		textView.setTextSize(14.0F);
		textView.setTextColor(getResources().getColor(R.color.black1));
		textView.setText(R.string.select_file_format);
		builder.addTopView(textView);
		builder.setWidthMode(DialogWidthMode.MATCH_SCREEN_WIDTH);
		filterDialog = builder.create();
		filterDialog.setCanceledOnTouchOutside(true);
		filterDialog.show();
	}

	/**
	 * Edits are refused during an import. An empty box hides the clear button and posts
	 * MSG_RESET_SEARCH, so clearing the text also clears the results.
	 */
	private void onSearchTextChanged(Editable editable) {
		if (!importIdle.get()) {
			ToastUtil.show(R.string.importing_file_toast);
			return;
		}
		if (searchInput != null && searchActionButton != null) {
			searchInputEmpty = TextUtils.isEmpty(searchInput.getText());
			clearSearchButton.setVisibility(searchInputEmpty ? View.GONE : View.VISIBLE);
			if (searchInputEmpty) {
				uiHandler.sendEmptyMessage(MSG_RESET_SEARCH);
			}
		}
	}

	private class EmptySearchWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			onSearchTextChanged(editable);
		}
	}

	/**
	 * Keeps LengthLimitWatcher's trimming and then runs the same search-state update as the plain
	 * watcher.
	 */
	private class LimitedSearchWatcher extends LengthLimitWatcher {
		public LimitedSearchWatcher(EditText editText, int maxLength) {
			super(editText, maxLength);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			super.beforeTextChanged(s, start, count, after);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			super.onTextChanged(s, start, before, count);
		}

		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			onSearchTextChanged(s);
		}
	}


	/**
	 * Acts only when the bar is hidden, so repeated calls neither clear the typed text nor reopen
	 * the keyboard.
	 */
	private void showSearchBar() {
		if (searchPanel.getVisibility() != View.VISIBLE) {
			clearSearchInput();
			searchPanel.setVisibility(View.VISIBLE);
			searchInput.requestFocus();
			UrlUtil.showSoftInput(searchInput, 250L);
		}
	}

	/**
	 * Clears importIdle and turns the import header into a green progress bar whose cancel text
	 * calls hideImportProgress, which stops the running import loop.
	 */
	private void showImportProgress() {
		if (getHostActivity() != null) {
			importIdle.set(false);
			importHeader.setVisibility(View.VISIBLE);
			importHeaderContainer.setVisibility(View.VISIBLE);
	        importHeaderContainer.setBackgroundColor(getResources().getColor(R.color.green13));
	        importHeaderTitle.setText(R.string.importing_file);
	        importHeaderRightText.setText(R.string.cancel);
	        importHeaderTitle.setTextColor(getResources().getColor(R.color.white));
	        importHeaderRightText.setTextColor(getResources().getColor(R.color.white));
	        importHeaderRightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideImportProgress();
				}
			});
		}
	}

	/**
	 * Called both when an import finishes (MSG_SCAN_DONE) and on cancel: it sets importIdle back
	 * to true and unstars every entry.
	 */
	private void hideImportProgress() {
		importHeaderContainer.setVisibility(View.GONE);
		importIdle.set(true);
		searchInput.setClickable(true);
		clearSelection();
	}

	/**
	 * Setting empty text fires the search watcher, which posts MSG_RESET_SEARCH.
	 */
	private void clearSearchInput() {
		searchKeyword = "";
		searchInput.setText("");
		searchInputEmpty = TextUtils.isEmpty(searchInput.getText());
		searchActionButton.setText(R.string.file_search_action);
	}

	private void hideSearchBar() {
		if (searchPanel.getVisibility() == View.VISIBLE) {
			searchPanel.setVisibility(View.GONE);
			searchInput.clearFocus();
			busy = false;
			UrlUtil.hideSoftInput(searchInput);
		}
	}

	/**
	 * Empties the list and hides the keyboard before a new keyword scan; busy is cleared so the
	 * scan and item opening are not blocked.
	 */
	private void resetForSearch() {
		fileItems.clear();
		searchInput.clearFocus();
		busy = false;
		UrlUtil.hideSoftInput(searchInput);
	}

	/**
	 * Always switches to whole-disk keyword search (scanType 1001). An empty keyword only shows a
	 * toast, and a click during a running scan does nothing.
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!importIdle.get()) {
				ToastUtil.show(R.string.importing_file_toast);
				return;
			}
			searchKeyword = searchInput.getText().toString();
			isWholeSearch = true;
			if (!TextUtils.isEmpty(searchKeyword)) {
				if (!scanning) {
					scanType = 1001;
					resetForSearch();
					if (fileAdapter != null) {
						fileAdapter.setHighlightEnabled(true);
						fileAdapter.setKeyword(searchKeyword);
					}
					uiHandler.sendEmptyMessage(MSG_SCAN_FILES);
				}
			} else {
				ToastUtil.showToast(R.string.nullforsearch);
			}
		}
	};

	/**
	 * While busy any key cancels the scan and is consumed; back otherwise closes the host
	 * activity, and other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (busy) {
			cancelScan();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitFragment();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * The browse path is saved before the activity finishes so the next launch can reopen it.
	 */
	private void exitFragment() {
		Activity activity = getHostActivity();
		saveLastAccessPath();
		UrlUtil.hideSoftInput(activity, searchInput);
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on the same view within 500 ms are ignored, keyed by the view's hash code.
		if (UrlUtil.isClickAllowed(v.hashCode(), 500)) {
			switch (v.getId()) {
			case R.id.web_back:
			case R.id.file_browser_close_button:
				exitFragment();
				break;
			case R.id.file_bottom_action:								//[立即阅读]/[全选]/[取消全选]	的点击处理（按钮内容根据所选数量更改）
				if (!importIdle.get()) {
					ToastUtil.show(R.string.importing_file_toast);
					return;
				}
				// The bottom button's action is chosen from its current label, which
				// updateImportButton sets from checkedCount.
				CharSequence txt = readNowButton.getText();
				if (TextUtils.equals(txt, getString(R.string.file_read_now))) {
					// Read-now opens the first starred entry with a path and clears the whole
					// selection count.
					for (FileEntry fi: fileItems) {
						if (fi.isStarred() && !TextUtils.isEmpty(fi.getPath())) {
							openItem(fi);
							fi.setStarred(false);
							checkedCount.set(0);
							updateImportButton();
							break;
						}
					}
				} else if (TextUtils.equals(txt, getString(R.string.local_file_select_all))) {
					// Select-all stars every file not already checked and stores that number in
					// selectedCount, e.g. five files with two already imported gives 3, so the
					// label then reads cancel-all.
					int mcount = 0;
					for (FileEntry fi: fileItems) {
						fileAdapter.markDownloaded(fi);
						if (fi.isFile() && !fi.isChecked()) {
							fi.setStarred(true);
							mcount++;
						}
					}
					selectedCount = mcount;
					checkedCount.set(selectedCount);
					updateImportButton();
					fileAdapter.notifyDataSetChanged();
				} else if (TextUtils.equals(txt, getString(R.string.local_file_cancel_select_all))) {
					clearSelection();
				}
				break;
			case R.id.file_import_selected:						//[导入书架]				的点击处理
				if (!importIdle.get()) {
					ToastUtil.show(R.string.importing_file_toast);
					return;
				}
				Collection<FileEntry> selectedItems = getSelectedItems(fileItems);
				importItems(selectedItems);
				break;
			case R.id.file_sort_button: {							//排序按钮点击处理
				showSortMenu();
				break;
			}
			// The sort keys 0, 3, 4 and 5 are passed to FileUtils.createComparator and mirrored in
			// updateSortSelection.
			case R.id.sort_by_name:
				setSortBy(0);
				dismissSortMenu();
				break;
			case R.id.sort_by_time:
				setSortBy(3);
				dismissSortMenu();
				break;
			case R.id.sort_by_size:
				setSortBy(4);
				dismissSortMenu();
				break;
			case R.id.sort_by_type:
				setSortBy(5);
				dismissSortMenu();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Cleared while the exit animation runs so further touches or back presses do not restart it;
	 * reset once the popup is dismissed.
	 */
	private boolean sortMenuVisible = true;		//退出动画进行中时为false，避免重复触发

	/**
	 * Unstars every entry and resets checkedCount, which also hides the bottom bar.
	 */
	private void clearSelection() {
		for (FileEntry fi: fileItems) {
			if (fi.isStarred()) {
				fi.setStarred(false);
			}
		}
		checkedCount.set(0);
		updateImportButton();
		fileAdapter.notifyDataSetChanged();
	}

	private void dismissSortMenu() {
		if (sortPopupWindow != null && sortPopupWindow.isShowing()) {
			sortPopupWindow.dismiss();
		}
	}

	private Animation sortMenuEnterAnimation;

	private Animation sortMenuExitAnimation;

	/**
	 * Builds a new full-screen popup on each call. Any touch or back press starts the exit
	 * animation, whose end dismisses the popup; the listeners return false so taps still reach the
	 * sort options.
	 */
	private void showSortMenu() {
		initSortAnimations();
		final View view = inflateSortMenu();
		final View menu = view.findViewById(R.id.file_sort_menu_content);
		sortPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		sortPopupWindow.setOutsideTouchable(true);
		sortPopupWindow.setAnimationStyle(R.style.PopupAlphaAnimation);
		sortPopupWindow.showAtLocation(getHostActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		menu.startAnimation(sortMenuEnterAnimation);
		sortMenuVisible = true;
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (sortMenuVisible) {
					menu.startAnimation(sortMenuExitAnimation);
				}
				return false;
			}
		});
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && sortMenuVisible) {
					menu.startAnimation(sortMenuExitAnimation);
				}
				return false;
			}
		});
		//初始化已经被选定的排序项
		updateSortSelection(view);
	}

	private void updateSortSelection(View view) {
		switch (sortBy) {
			case 0: {
				view.findViewById(R.id.sort_by_name_bt).setSelected(true);
				view.findViewById(R.id.sort_by_name_tv).setSelected(true);
				break;
			}

			case 3: {
				view.findViewById(R.id.sort_by_time_bt).setSelected(true);
				view.findViewById(R.id.sort_by_time_tv).setSelected(true);
				break;
			}

			case 4: {
				view.findViewById(R.id.sort_by_size_bt).setSelected(true);
				view.findViewById(R.id.sort_by_size_tv).setSelected(true);
				break;
			}

			case 5: {
				view.findViewById(R.id.sort_by_type_bt).setSelected(true);
				view.findViewById(R.id.sort_by_type_tv).setSelected(true);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * fillAfter keeps the menu hidden at the end of the exit animation; the popup is dismissed 10
	 * ms after it ends and the visible flag is restored.
	 */
	private void initSortAnimations() {
		sortMenuEnterAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.type_in_from_bottom_anim);
		sortMenuEnterAnimation.setDuration(200L);
		sortMenuExitAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.type_out_from_bottom_anim);
		sortMenuExitAnimation.setDuration(200L);
		sortMenuExitAnimation.setFillAfter(true);
		sortMenuExitAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				sortMenuVisible = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						sortMenuVisible = true;
						if (sortPopupWindow != null && sortPopupWindow.isShowing()) {
							sortPopupWindow.dismiss();
							sortPopupWindow = null;
						}
					}
				}, 10L);
			}
		});
	}

	/**
	 * 加载排序菜单并设置点击事件
	 */
	private View inflateSortMenu() {
		final View view = View.inflate(getHostActivity(), R.layout.file_sort_menu, null);
		view.findViewById(R.id.sort_by_name).setOnClickListener(this);
		view.findViewById(R.id.sort_by_time).setOnClickListener(this);
		view.findViewById(R.id.sort_by_size).setOnClickListener(this);
		view.findViewById(R.id.sort_by_type).setOnClickListener(this);
		return view;
	}

	/**
	 * 获取选中项目
	 *
	 * */
	private Collection<FileEntry> getSelectedItems(Collection<FileEntry> fis) {
		ArrayList<FileEntry> al = new ArrayList<FileEntry>();
		for (FileEntry fi: fis) {
			if (fi.isStarred()) {
				al.add(fi);
			}
		}
		return al;
	}

	/**
	 * 更新选定状态
	 *
	 * */
	private void toggleItemChecked(FileEntry item, View view) {
		try {
			item.setStarred(!item.isStarred());
			TextView checkBox = (TextView) view.findViewById(R.id.file_action);
			if (item.isStarred()) {
				checkBox.setSelected(true);
				checkedCount.getAndIncrement();
			} else {
				checkBox.setSelected(false);
				checkedCount.getAndDecrement();
			}
			updateImportButton();
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * 更新导入文字和[立即阅读][全选][取消全选]文字
	 *
	 * */
	private void updateImportButton() {
		Context context = getHostActivity();
		if (context != null) {
			importShelfButton.setText(String.format(getResources().getString(R.string.import_shelf_with_num),
					String.valueOf(checkedCount.get())));
			if (checkedCount.get() <= 0) {
				bottomBar.setVisibility(View.GONE);
			} else if (checkedCount.get() == 1) {
				readNowButton.setText(R.string.file_read_now);
				bottomBar.setVisibility(View.VISIBLE);
			} else {
				if (checkedCount.get() == selectedCount) {
					readNowButton.setText(R.string.local_file_cancel_select_all);
				} else {
					readNowButton.setText(R.string.local_file_select_all);
				}
				bottomBar.setVisibility(View.VISIBLE);				
			}
		}
	}

	private int scrollThreshold;
	private int screenHeight;
	/**
	 * A drop of the root view's bottom edge by more than scrollThreshold hides the sort button,
	 * and a rise by more shows it again, e.g. with a 640 px threshold a move from 1800 to 1000
	 * hides it. Layouts where either bottom is 0 are ignored.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > scrollThreshold)) {
			sortMenuButton.setVisibility(View.GONE);
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > scrollThreshold)) {
			sortMenuButton.setVisibility(View.VISIBLE);
		}
    }

	/**
	 * Setting importIdle stops a running import loop; shutdownNow interrupts the scan executor,
	 * and later scans or sorts meant for it are dropped.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		importIdle.set(true);
		cancelScan();
		scanExecutor.shutdownNow();
	}

	private void cancelScan() {
		fileScanner.cancel();
	}

	/**
	 * Scan type 1000 uses a fixed label; other types index the label array, and an index outside
	 * the array makes it return null.
	 */
	private String getScanTypeName() {
		try {
			if (wholeSearchTags == null) {
				wholeSearchTags = ApplicationInit.appContext.getResources().getStringArray(R.array.file_type_labels);
			}
			return scanType == 1000 ? "TXT, PDF, EPUB\u6587\u4ef6" : wholeSearchTags[scanType];
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A non-negative count sets up the header only on the first call of a scan; -1 always runs it.
	 * Tapping the header opens the parent of currentDir, and at the file system root the null
	 * parent makes navigateTo show the open-failed toast.
	 */
	private void updatePathHeader(int count) {
		if (count >= 0) {
			if (this.scanning) {
				return;
			}
			this.scanning = true;
		} else {
			this.scanning =  false;
		}
		this.updateHeaderVisibility();
		this.importHeader.setVisibility(View.GONE);
		headerTitle.setText("\u8def\u5f84:" + currentDir.getAbsolutePath());
		headerRightText.setVisibility(View.VISIBLE);
		headerRightText.setText(R.string.menu_up_level);
		headerTitle.setTextColor(getResources().getColor(R.color.file_browser_header_text));
		headerRightText.setTextColor(getResources().getColor(R.color.file_browser_header_text));
		headerContainer.setBackgroundColor(getResources().getColor(R.color.transparent));

		headerRightText.setClickable(false);

		this.headerContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				navigateTo(currentDir.getParentFile());
				Analytics.onEvent(getContext(), "file_browser_uplevel_click");
			}
		});
	}
}
