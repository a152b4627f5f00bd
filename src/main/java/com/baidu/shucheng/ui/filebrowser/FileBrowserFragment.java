/*
 * Lists book files for a reader app. It scans the storage roots for the default or a chosen file
 * type, searches them by keyword, or lists one folder, and lets the user open, select, import,
 * rename, delete or reveal entries. Scans run through the executor or a background runner and
 * report each found file, and the finish, to messageHandler, which appends to items and redraws
 * the adapter and the header and footer rows. The ready flag is false while an import runs, and
 * most entry points then toast and return. scanType picks the mode, and currentDir anchors folder
 * browsing and path building; it is saved to preferences on close and on every open.
 */
package com.baidu.shucheng.ui.filebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AbsListView;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.common.CommonPopupWindow;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.filter.FileTypeFilter;
import com.baidu.shucheng91.browser.iconifiedText.FileEntry;
import com.baidu.shucheng91.browser.iconifiedText.FileEntryAdapter;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.FavoriteListItem;
import com.baidu.shucheng91.common.view.LengthLimitWatcher;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.common.widget.dialog.DialogWidthMode;
import com.baidu.shucheng91.favorite.BookMarkDao;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.filter.FileUtils;
import com.baidu.shucheng91.filesearch.scan.KeywordFilter;
import com.baidu.shucheng91.filesearch.sort.DirectoryComparator;
import com.baidu.shucheng91.filesearch.sort.FileSortComparator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.util.file.PathUtils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import cn.computron.stat.Analytics;
import sdk.core.base.stat.PageStatistics;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Besides handling its own clicks, the fragment listens to layout changes of its root view, so it
 * can hide the floating sort button while something such as the keyboard shrinks the window.
 */
public class FileBrowserFragment extends BaseFragment implements View.OnClickListener, View.OnLayoutChangeListener {

    /**
     * App storage directory. isSystemFolder only treats names as reserved when currentDir's
     * absolute path ends with this value.
     */
    public static final String rootDirName = StorageUtils.getAppDir();
    /**
     * Message codes for messageHandler. Scan threads, delete jobs and import jobs send these
     * codes, so the resulting list and view changes run on the handler's thread rather than on the
     * worker.
     */
    private static final int MSG_REFRESH_TITLE = 7030;
    private static final int MSG_APPEND_FILE = 7050;
    private static final int MSG_COPY_SHOW_TOAST = 7060;
    private static final int MSG_SHOW_TOAST = 7070;
    private static final int MSG_SCAN_COMPLETE = 7080;
    private static final int MSG_REFRESH_ITEM = 7090;
    private static final int MSG_RESET_VIEW = 7100;
    private static final String PARAM_PATH = "Path";
    /**
     * Preference key in the "setting" file. saveLastAccessPath writes currentDir here, and
     * onActivityCreated reads it back when neither a Path argument nor gotoPath gives a start
     * folder.
     */
    private static final String KEY_STORE_LAST_ACCESS_PATH = "last_accessPath";

    // 搜索栏
    private EditText searchEdit;
    /**
     * Default type list, loaded in onViewCreated. The default scan (scanType 1000) uses it both as
     * the suffix list and inside its FileBrowseFilter.
     */
    private String[] typeLabels;
    /**
     * Snapshot of the search field, taken when search is tapped. The keyword filter, the highlight
     * and the header text all read this snapshot, so typing during a running search does not
     * change what is searched.
     */
    private String searchKeyword;
    // 计数器，显示当前选择的数目
    private LinearLayout bottomBar;
    private TextView selectedCountText;
    private Button actionButton;
    private View clearButton;
    private View topBar;
    private RelativeLayout listContainer;
    private ListView listView;
    /**
     * Full path of a file to reveal. Its directory part becomes currentDir, and
     * scrollToPendingFile scrolls to its name once and then sets it back to null.
     */
    private String gotoPath;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private CommonPopupWindow menuPopup;
    // 悬浮按钮
    private ImageButton floatingButton;
    private View headerView;
    private TextView headerTitle;
    private TextView headerAction;
    private View footerView;
    /**
     * True scans the storage roots and uses each entry's own path. False browses currentDir, and
     * the rename, delete and import code then rebuild paths as currentDir + "/" + name.
     */
    private boolean wholeSearch;
    private TextView footerTitle;
    private boolean hideTitleBar;
    private TextView footerAction;
    private View footerRoot;
    private String keyWord;
    /**
     * Storage roots, fetched again on every openFile call. Loaded as the scan roots, and compared
     * with currentDir to decide whether the up-level header is shown.
     */
    private File[] cachedFiles;
    // 当前浏览的文件夹
    private File currentDir;
    // 记录上次onResume时间
    private long lastResumeTime;
    /**
     * True while a scan's progress header is up. It lets the cancel styling be applied only once
     * per scan, and it blocks a new keyword search or type choice until the finish message clears
     * it.
     */
    private boolean headerShown;
    private FileUtils scanner;
    private String[] typeDescriptions;
    /**
     * Count of entries starred by the last select-all. refreshSelectionUi compares it with
     * selectedCount to decide between the select-all and cancel-select-all labels.
     */
    private int selectedTotal;
    private FileEntryAdapter fileAdapter;
    private boolean searchEmpty;
    /**
     * Objects passed to BookNames.rename together with the file being renamed.
     */
    private List<Object> handlers;
    private View searchBar;
    private TextView searchAction;
    /**
     * Mode switch. 1000 scans the default types, 1001 searches by keyword, and 1002 shows the
     * current path with an up-level action. A value below the file_type_suffixes length, set from
     * the type grid's position, scans only that one suffix; any other value lists a single folder.
     */
    private int scanType = 1000;
    /**
     * Last opened entry, or the previous currentDir after a folder change. sortItems scrolls to
     * the row whose title matches its name.
     */
    private File lastFile = null;
    /**
     * List position of the last tapped folder or of the pending gotoPath row. scrollToPendingFile
     * uses it to find the row view to shake.
     */
    private int selectedPosition = -1;
    private boolean selectMode = false;
    private ArrayList<FileEntry> items = new ArrayList<>();
    private TextView pathLabel = null;
    private TextView pathValue = null;
    private boolean busy = false;
    /**
     * Set by a long press. The long-click listener returns false, so the list can still deliver a
     * plain click for the same press; this flag drops that one click. A menu choice or the menu's
     * dismissal also clears it.
     */
    private boolean suppressClick = false;
    /**
     * Index into items of the long-pressed entry, with header rows already subtracted. Menu
     * actions and dialogs read it later, after the list may have changed, which is why they
     * bounds-check it against items.
     */
    private int targetIndex = 0;
    // 长按文件弹出菜单
    private AlertDialogBuilder actionDialog = null;
    private AlertDialogBuilder sortDialog = null;
    private CacheLoader cacheLoader = new CacheLoader();
    private ExecutorService executor = ThreadUtils.newExecutor();
    /**
     * Number of starred entries shown in the bottom bar. Each file copied by an import lowers it
     * by one, but never below zero.
     */
    private AtomicInteger selectedCount = new AtomicInteger(0);
    /**
     * Cleared while an import runs. Click, search, focus and open paths check it and toast instead
     * of acting. Setting it back to true, from the footer cancel or from onDestroy, stops the
     * import loop at its next entry.
     */
    private AtomicBoolean ready = new AtomicBoolean(true);
    /**
     * Sort choice, -1 until one is picked. The popup sets 0 for name, 3 for time, 4 for size and 5
     * for type. A finished scan in any mode except folder listing resets it to -1.
     */
    private int sortMode = -1;
    /**
     * True from the start of a sort until its result is written back. scrollToPendingFile does not
     * scroll while it is set.
     */
    private boolean sorting = false;
    /**
     * False while the menu's slide-out animation plays, so a second touch or back press does not
     * restart it. Reset 10 ms after the animation ends.
     */
    private boolean animationIdle = true;
    private int screenHeight = 0;
    /**
     * One third of the screen height. onLayoutChange only reacts to bottom-edge shifts larger than
     * this.
     */
    private int scrollThreshold = 0;

    // 取消扫描
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelScan();
        }
    };

    // 其他文件类型点击操作
    private View.OnClickListener otherTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSortDialog();
            Analytics.onEvent(getContext(), "file_browser_other_file_type_click");
        }
    };

    // handle消息处理
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_TITLE:
                    // Starts a load: a whole search begins from the sdcard directory, otherwise
                    // currentDir is reloaded. openFile then calls loadFiles.
                    openFile(wholeSearch ? new File(StorageUtils.getSdcardDir()) : currentDir);
                    break;
                case MSG_APPEND_FILE: {
                    // A message can arrive after the fragment has detached. It is dropped so that
                    // no view or resource is used without a context.
                    if (getContext() == null) {
                        return;
                    }
                    // At the start of a scan, loadFiles sends this message with a null obj. That
                    // draws the header with count 0 before any file has been found.
                    if (msg.obj != null) {
                        FileEntry fileEntry = (FileEntry) msg.obj;
                        items.add(fileEntry);
                    }
                    if (scanType == 1000) {
                        updateScanHeader(items.size());
                    } else if (scanType == 1001) {
                        updateSearchHeader(items.size());
                    } else if (scanType == 1002) {
                        // In folder listing the per-file message only refreshes the path header
                        // and returns before notifying the adapter; the list redraws when the
                        // finish message arrives.
                        updatePathHeader(items.size());
                        return;
                    } else {
                        updateScanHeader(items.size());
                    }
                    fileAdapter.notifyDataSetChanged();
                }
                break;
                // 显示拷贝的书籍数目
                case MSG_COPY_SHOW_TOAST: {
                    // Import finished. The footer bar is hidden and the stars are cleared. The
                    // toast is posted through the bookshelf's handler when one exists: arg1 is the
                    // number of files copied, so 3 gives import_complete and 0 gives import_none.
                    hideActionBar();
                    Handler handler = BookshelfManager.getInstance().getHandler();
                    if (handler != null) {
                        final int strId = msg.arg1 > 0 ? R.string.import_complete : R.string.import_none;
                        Message message = Message.obtain(handler, new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.postToast(strId);
                            }
                        });
                        handler.sendMessage(message);
                    }
                }
                break;
                case MSG_SHOW_TOAST: {
                    ToastUtil.postText((String) msg.obj);
                }
                break;
                // 搜索完成
                case MSG_SCAN_COMPLETE: {
                    if (getContext() == null) {
                        return;
                    }
                    // The count -1 switches the headers to their finished style. Folder listing
                    // also appends the finished file list and re-sorts it; the other modes reset
                    // sortMode.
                    updateHeaderVisibility();
                    if (scanType == 1001) {
                        sortMode = -1;
                        updateSearchHeader(-1);
                    } else if (scanType == 1000) {
                        sortMode = -1;
                        updateScanHeader(-1);
                    } else if (scanType == 1002) {
                        updatePathHeader(-1);
                        ArrayList<FileEntry> result = (ArrayList<FileEntry>) msg.obj;
                        if (result != null) {
                            items.addAll(result);
                            fileAdapter.notifyDataSetChanged();
                        }
                        sortItems();
                    } else {
                        sortMode = -1;
                        updateScanHeader(-1);
                    }
                    // With nothing found, the adapter is told to draw its empty state. loadFiles
                    // turns that state off again at the start of the next load.
                    if (items == null || items.size() == 0) {
                        fileAdapter.setShowEmpty(true);
                        fileAdapter.notifyDataSetChanged();
                    }
                }
                break;
                // 刷新
                case MSG_REFRESH_ITEM: {
                    if (fileAdapter != null) {
                        fileAdapter.notifyDataSetChanged();
                    }
                }
                break;
                // 重置列表
                case MSG_RESET_VIEW:
                    // Sent when the search field gains focus or becomes empty. It cancels any scan
                    // and clears the list.
                    resetList();
                    break;
            }
        }
    };

    // 列表元素单击监听器
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The same ready check as the other entry points, so no entry is opened or toggled
                // during an import.
                if (!ready.get()) {
                    ToastUtil.postToast(R.string.importing_file_toast);
                    return;
                }

                // Swallows the click that can follow a long press (see suppressClick).
                if (suppressClick) {
                    suppressClick = false;
                    return;
                }

                final FileEntry item = (FileEntry) parent.getItemAtPosition(position);
                if (item == null) {
                    return;
                }
                // A file that is already in storage or already imported (checked) is opened. Any
                // other file only has its star toggled. A folder is always opened, and its
                // position is kept for scrollToPendingFile.
                if (item.isFile()) {
                    if (item.isInStorage() || item.isChecked()) {
                        openItem(item);
                    } else {
                        toggleItemSelection(item, view);
                    }
                } else {
                    selectedPosition = position;
                    openItem(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 列表元素长按监听器
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!ready.get()) {
                ToastUtil.postToast(R.string.importing_file_toast);
                return false;
            }
            Utils.hideActivitySoftInput(getHostActivity());
            // Converts the list position to an items index. For example, with one header row,
            // position 3 is items[2].
            int index = position - listView.getHeaderViewsCount();
            suppressClick = true;
            if (selectMode) {
                return false;
            }
            // Stored for the menu actions, which run later from the dialog callback.
            targetIndex = index;
            FileEntry item = (FileEntry) parent.getItemAtPosition(position);
            if (item == null) {
                return false;
            }
            // 根据类型显示长按操作弹出框
            showItemActions(item);
            return false;
        }
    };

    private DialogInterface.OnClickListener dismissClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    // 搜索栏点击事件函数入口
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!ready.get()) {
                ToastUtil.postToast(R.string.importing_file_toast);
                return;
            }
            // The field is snapshotted here. The scan, the highlight and the headers use this
            // copy.
            searchKeyword = searchEdit.getText().toString();
            wholeSearch = true;
            if (!TextUtils.isEmpty(searchKeyword)) {
                // A search is ignored while a scan's progress header is showing, so two scans
                // never feed the same list.
                if (headerShown) {
                    return;
                }
                // Switches to keyword mode, empties the list, hides the keyboard and turns on
                // keyword highlighting. The queued MSG_REFRESH_TITLE then runs openFile and
                // loadFiles.
                scanType = 1001;
                clearItemsAndFocus();
                if (fileAdapter != null) {
                    fileAdapter.setHighlightEnabled(true);
                    fileAdapter.setKeyword(searchKeyword);
                }
                messageHandler.sendEmptyMessage(MSG_REFRESH_TITLE);
            } else {
                ToastUtil.showToast(R.string.search_keyword_empty);
            }
        }
    };

    // 扫描回调
    private FileSearchCallback scanCallback = new FileSearchCallback() {
        @Override
        public void onFileFound(File file, float found, float depth) {
            // Called on the scanning thread. found and depth are cut to int and passed as arg1 and
            // arg2, which the handler does not read.
            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_APPEND_FILE, (int) found, (int) depth,
                    new FileEntry(file)));
        }

        @Override
        public void onScanFinished(File[] files) {
            // Builds entries for every returned file. Only the folder-listing branch of the finish
            // handler uses this list.
            busy = false;
            ArrayList<FileEntry> list = new ArrayList<>();
            for (File file : files) {
                list.add(new FileEntry(file));
            }
            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SCAN_COMPLETE, list));
        }
    };

    // 搜索监听类
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = true;
            // IME_NULL, NEXT and GO are consumed without any action. SEARCH with text clicks the
            // search button. SEARCH with empty text falls through to default and returns false.
            switch (actionId) {
                case EditorInfo.IME_NULL:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_GO:
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        searchAction.performClick();
                        break;
                    }
                default:
                    handled = false;

            }
            return handled;
        }
    };

    // 搜索框监听
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus is refused while an import runs. Otherwise gaining focus resets the list,
            // which cancels a running scan; that is why a keyword search passed as an argument is
            // delayed.
            if (hasFocus && !ready.get()) {
                v.clearFocus();
                return;
            }
            if (ready.get()) {
                if (hasFocus) {
                    if (fileAdapter != null) {
                        messageHandler.sendEmptyMessage(MSG_RESET_VIEW);
                    }
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is fully set up before the header is added and the adapter is set in
        // setupAdapter at the end of this method.
        listView = (ListView) getView().findViewById(R.id.file_list);
        listView.setFastScrollEnabled(true);
        Utils.setupListView((AbsListView) listView);
        listView.setSelection(0);
        listView.setDivider(getResources().getDrawable(R.color.file_browser_header_bg));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setFooterDividersEnabled(true);

        // Header and footer use the same row layout. The header scrolls inside the list, while the
        // footer is added to the container, so it stays on screen outside the list.
        listContainer = (RelativeLayout) getView().findViewById(R.id.web_fragment_container);
        View headerRoot = View.inflate(getHostActivity(), R.layout.file_list_header_row, null);
        headerView = headerRoot.findViewById(R.id.file_list_header);
        headerTitle = (TextView) headerView.findViewById(R.id.file_name);
        headerAction = (TextView) headerView.findViewById(R.id.web_top_button);
        listView.addHeaderView(headerRoot);

        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnItemClickListener(itemClickListener);

        footerRoot = View.inflate(getHostActivity(), R.layout.file_list_header_row, null);
        footerView = footerRoot.findViewById(R.id.file_list_header);
        footerTitle = (TextView) footerView.findViewById(R.id.file_name);
        footerAction = (TextView) footerView.findViewById(R.id.web_top_button);

        listContainer.addView(footerRoot, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ((TextView) getView().findViewById(R.id.share_set_back)).setVisibility(View.GONE);
        ImageView closeBtn = (ImageView) getView().findViewById(R.id.file_browser_close_button);
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setImageResource(R.drawable.file_browser_close);
        closeBtn.setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.web_top_button)).setOnClickListener(this);
        // Missing arguments default to a whole search, the default scan (1000) and no sort. With
        // no bundle at all, only wholeSearch and scanType are set.
        Bundle bundle = getArguments();
        if (bundle != null) {
            hideTitleBar = bundle.getBoolean("hide_title_bar", false);
            wholeSearch = bundle.getBoolean("is_whole_search", true);
            scanType = bundle.getInt("scan_type", 1000);
            keyWord = bundle.getString("key_word");
            sortMode = bundle.getInt("sort_by", -1);
        } else {
            wholeSearch = true;
            scanType = 1000;
        }
        typeLabels = ApplicationInit.baseContext.getResources().getStringArray(R.array.file_scan_default_types);

        selectedCountText = (TextView) getView().findViewById(R.id.file_import_selected);
        bottomBar = (LinearLayout) getView().findViewById(R.id.file_bottom_bar);
        selectedCountText.setOnClickListener(this);
        actionButton = (Button) getView().findViewById(R.id.file_bottom_action);
        actionButton.setOnClickListener(this);
        bottomBar.setVisibility(View.GONE);

        floatingButton = (ImageButton) getView().findViewById(R.id.file_sort_button);
        floatingButton.setOnClickListener(this);
        // For example, a height of 1920 gives a threshold of 640 px for onLayoutChange.
        screenHeight = getHostActivity().getWindowManager().getDefaultDisplay().getHeight();
        scrollThreshold = screenHeight / 3;

        // The top bar is always hidden here. The branch below also removes the container's top
        // margin when browsing a single folder or when the title bar is hidden.
        topBar = getView().findViewById(com.baidu.shucheng91.R.id.top);
        topBar.setVisibility(View.GONE);
        if (!wholeSearch || hideTitleBar) {
            topBar.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listContainer.getLayoutParams();
            lp.topMargin = 0;
            listContainer.setLayoutParams(lp);
        }

        // The adapter is created last, after every view it works with has been found. The layout
        // listener drives the floating button.
        setupAdapter();
        getView().addOnLayoutChangeListener(this);
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (getView() != null) {
            getView().setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
        }
    }

    // 关闭文件浏览器
    private void closeBrowser() {
        // The path is saved before the activity finishes, so the next start reopens the same
        // folder.
        Activity activity = getHostActivity();
        saveLastAccessPath();
        Utils.closeSoftInput(activity, searchEdit);
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The scanner is needed by openFile, openItem and cancelScan, so it must exist before any
        // load message is handled.
        scanner = FileUtils.newInstance(getHostActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            gotoPath = bundle.getString("gotoPath");
            bundle.getBoolean("noBack");
            // The Path argument only wins when the path exists on disk. Otherwise the fallbacks
            // below choose the folder.
            String s = bundle.getString(PARAM_PATH);
            if (!TextUtils.isEmpty(s)) {
                final File fs = new File(s);
                if (fs.exists()) {
                    currentDir = fs;
                }
            }
        }
        // Fallback order: the directory of gotoPath, then the saved last path if it still exists,
        // then the app directory.
        if (currentDir == null) {
            String path = StorageUtils.getAppDir();
            if (TextUtils.isEmpty(gotoPath)) {
                Activity activity = getHostActivity();
                if (activity != null) {
                    // The same file and key are written by saveLastAccessPath.
                    String p = activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getString(KEY_STORE_LAST_ACCESS_PATH, null);
                    if (p != null && new File(p).exists()) {
                        path = p;
                    }
                    System.gc();
                }
            } else {
                // Keeps everything up to and including the last slash. For example,
                // "/sdcard/books/a.txt" gives "/sdcard/books/".
                path = gotoPath.substring(0, gotoPath.lastIndexOf("/") + 1);
            }
            this.currentDir = new File(path);
        }

            ReaderSettings.getInstance();

            handlers = new ArrayList<>(2);
            handlers.add(cacheLoader);
            handlers.add(new BookMarkDao());
            handlers.add(new FavoriteListItem());
            pathLabel = (TextView) getView().findViewById(R.id.file_path_label);
            pathValue = (TextView) getView().findViewById(R.id.file_path_value);
            updatePathLabel();
            getView().findViewById(R.id.file_browser_title_right).setVisibility(View.GONE);
            ((TextView) getView().findViewById(R.id.share_set_title_text)).setText(R.string.local_file_title);
            // 返回按钮
            final View backBtn = getView().findViewById(R.id.web_back);
            backBtn.setOnClickListener(this);
            // 搜索栏
            searchBar = getView().findViewById(R.id.file_search_bar);
            searchEdit = (EditText) getView().findViewById(R.id.file_search_input);
            searchEdit.setHint(R.string.file_browser_search_tip);
            // With the length limit on, the field is capped at 255 characters. Both watchers pass
            // every change on to onSearchTextChanged.
            TextWatcher textWatcher = AppSettings.getInstance().isLimitEnabled()
                    ? new LimitedTextWatcher(searchEdit, 255) : new PlainTextWatcher();
            searchEdit.addTextChangedListener(textWatcher);
            searchEdit.setOnEditorActionListener(editorActionListener);
            searchEdit.setOnFocusChangeListener(focusChangeListener);
            searchEmpty = TextUtils.isEmpty(searchEdit.getText());
            // 搜索栏的操作按钮
            searchAction = (TextView) getView().findViewById(com.baidu.shucheng91.R.id.right);
            searchAction.setText(R.string.file_search_action);
            searchAction.setOnClickListener(searchClickListener);
            // 清除搜索文本按钮
            clearButton = getView().findViewById(R.id.file_search_clear);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchEdit.setText("");
                }
            });
            // With a keyword the field is filled, the cursor put at its end and the search started
            // as if tapped, after showSearchBar's delayed focus (250 ms) once the field is in the
            // window: its focus there resets the list and would cancel a search already running.
            // Without one the field only gets focus and the keyboard.
            if (scanType == 1001) {
                showSearchBar();
                if (!TextUtils.isEmpty(keyWord)) {
                    if (fileAdapter != null) {
                        fileAdapter.setHighlightEnabled(true);
                        fileAdapter.setKeyword(searchKeyword);
                    }
                    searchEdit.setText(keyWord);
                    searchEdit.setSelection(keyWord.length());
                    searchEdit.postDelayed(() -> searchClickListener.onClick(searchAction), 250L);
                } else {
                    searchEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchEdit.requestFocus();
                            InputMethodManager imm = (InputMethodManager) ApplicationInit.baseContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(searchEdit, 0);
                        }
                    }, 250L);
                }
            } else if (scanType == 1000) {
                // Default mode starts scanning at once. The reset queued by showSearchBar clearing
                // the field is handled first, because the handler runs messages in the order they
                // are sent.
                showSearchBar();
                messageHandler.sendEmptyMessage(MSG_REFRESH_TITLE);
            }
    }

    /**
     * 显示搜索标题栏
     */
    private void showSearchBar() {
        // Only acts when the bar is hidden. Clearing the field triggers the watcher, which queues
        // a list reset.
        if (searchBar.getVisibility() != View.VISIBLE) {
            clearSearchField();
            searchBar.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            Utils.showSoftInputDelayed(searchEdit, 250L);
        }
    }

    // 清除搜索框
    private void clearSearchField() {
        // Also clears the keyword snapshot and puts back the search label on the action button.
        searchKeyword = "";
        searchEdit.setText("");
        searchEmpty = TextUtils.isEmpty(searchEdit.getText());
        searchAction.setText(R.string.file_search_action);
    }

    private void clearItemsAndFocus() {
        // Empties the list and drops focus and the keyboard before a new search. busy is cleared
        // so the new scan's openFile is not blocked.
        items.clear();
        searchEdit.clearFocus();
        busy = false;
        Utils.hideSoftInput((View) searchEdit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While busy, any key only cancels the scan and is consumed. Back otherwise closes the
        // browser; menu and other keys go to the superclass.
        if (busy) {
            cancelScan();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeBrowser();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        long now = System.currentTimeMillis();
        // Resumes within 500 ms of the last handled one are ignored. In folder listing the bar is
        // hidden and the folder re-read, so changes made elsewhere show up.
        if (Math.abs(now - lastResumeTime) > 500L) {
            lastResumeTime = now;
            if (scanType == 1002) {
                hideSearchBar();
                messageHandler.sendEmptyMessage(MSG_REFRESH_TITLE);
            }
        }
    }

    private void hideSearchBar() {
        // Only acts when the bar is visible. It also clears busy, as clearItemsAndFocus does.
        if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.setVisibility(View.GONE);
            searchEdit.clearFocus();
            busy = false;
            Utils.hideSoftInput((View) searchEdit);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getHostActivity(), R.layout.fragment_file_browser, null);
    }

    @Override
    public void onClick(View view) {
        // Repeated taps on the same view are dropped when Utils.isClickAllowed rejects this view's
        // hash within 500 ms.
        if (!Utils.isClickAllowed(view.hashCode(), 500)) {
            return;
        }

        switch (view.getId()) {
            case R.id.file_import_selected: {
                if (!ready.get()) {
                    ToastUtil.postToast(R.string.importing_file_toast);
                    return;
                }
                // Imports the starred entries. One entry is copied at once; several first ask
                // where to put them.
                handleSelection(filterSelectable(items));
            }
            break;
            case R.id.file_browser_close_button:
            case R.id.web_back:
                // 返回事件
                closeBrowser();
                break;
            case R.id.file_bottom_action: {// 底部操作栏
                if (!ready.get()) {
                    ToastUtil.postToast(R.string.importing_file_toast);
                    return;
                }
                int countSelect = 0;
                // The button's label doubles as its state. "Read now" opens the first starred
                // entry that has a path and clears the count. "Select all" stars every file not
                // yet imported. "Cancel select all" clears every star.
                CharSequence action = actionButton.getText();
                if (TextUtils.equals(action, getString(R.string.file_read_now))) {
                    for (FileEntry fileEntry : items) {
                        if (fileEntry.isStarred() && !TextUtils.isEmpty(fileEntry.getPath())) {
                            openItem(fileEntry);
                            fileEntry.setStarred(false);
                            selectedCount.set(0);
                            refreshSelectionUi();
                            break;
                        }
                    }
                } else if (TextUtils.equals(action, getString(R.string.local_file_select_all))) {
                    for (FileEntry item : items) {
                        fileAdapter.markDownloaded(item);
                        if (item.isFile() && !item.isChecked()) {
                            item.setStarred(true);
                            ++countSelect;
                        }
                    }
                    // For example, three unimported files give selectedTotal = selectedCount = 3,
                    // so the button switches to cancel-select-all.
                    selectedTotal = countSelect;
                    selectedCount.set(countSelect);
                    refreshSelectionUi();
                    fileAdapter.notifyDataSetChanged();
                } else if (TextUtils.equals(action, getString(R.string.local_file_cancel_select_all))) {
                    clearSelection();
                }
            }
            break;
            case R.id.sort_by_name: {// 弹出菜单排序项
                // The sort entries map to modes as name 0, size 4, time 3 and type 5. The popup
                // closes without its slide-out animation.
                setSortMode(0);
                dismissMenu();
            }
            break;
            case R.id.sort_by_size: {
                setSortMode(4);
                dismissMenu();
            }
            break;
            case R.id.sort_by_time: {
                setSortMode(3);
                dismissMenu();
            }
            break;
            case R.id.sort_by_type: {
                setSortMode(5);
                dismissMenu();
            }
            break;
            case R.id.file_sort_button: {// 弹出菜单
                showMenuPopup();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero values, as on the first layout, are ignored. With a threshold of 640, a bottom edge
        // moving from 1800 to 1100 (a 700 px shrink) hides the button, and moving back shows it
        // again.
        if (oldBottom != 0 && bottom != 0) {
            if (oldBottom - bottom > scrollThreshold) {
                floatingButton.setVisibility(View.GONE);
            } else if (bottom - oldBottom > scrollThreshold) {
                floatingButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ready is set first, so a running import loop stops at its next entry. Then the scan is
        // cancelled and the executor's threads are interrupted.
        ready.set(true);
        cancelScan();
        executor.shutdownNow();
    }

    private void setupAdapter() {
        // The adapter receives the fragment's items list. Each later change to items is followed
        // by notifyDataSetChanged.
        fileAdapter = new FileEntryAdapter(getHostActivity());
        fileAdapter.setItems(items);
        listView.setAdapter(fileAdapter);
    }

    // 检验当前目录是否在存储根目录列表内
    private boolean isCurrentDirInResults() {
        // True only in folder listing, and only when currentDir's absolute path equals one of the
        // storage roots. At a root the up-level header is hidden, so the user cannot go above it.
        if (currentDir != null) {
            File[] files = cachedFiles;
            if (files != null && scanType == 1002) {
                for (File temp : files) {
                    if (TextUtils.equals(currentDir.getAbsolutePath(), temp.getAbsolutePath())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void updateHeaderVisibility() {
        if (isCurrentDirInResults()) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A count of 0 or more writes progress text to header and footer; only the first such call of
     * a scan shows the footer and turns both rows into cancel rows. A count of -1 hides the footer
     * and offers the other-types action.
     */
    private void updateScanHeader(int count) {
        if (count >= 0) {
            String title = getString(R.string.title_search_default_progress, getTypeLabel(), String.valueOf(count));
            headerTitle.setText(title);
            footerTitle.setText(title);
            if (headerShown) {
                return;
            }
            headerShown = true;
            footerRoot.setVisibility(View.VISIBLE);
            showCancelHeader(headerAction, headerTitle, headerView);
            showCancelHeader(footerAction, footerTitle, footerView);
        } else {
            headerShown = false;
            footerRoot.setVisibility(View.GONE);
            showOtherTypesHeader(headerAction, headerTitle, headerView);
            showOtherTypesHeader(footerAction, footerTitle, footerView);
        }
    }

    private String getTypeLabel() {
        // The label array is loaded once. Default mode returns fixed text. Any other value indexes
        // the array, and an index outside it lands in the catch, which returns null.
        try {
            if (typeDescriptions == null) {
                typeDescriptions = ApplicationInit.baseContext.getResources().getStringArray(R.array.file_type_labels);
            }
            if (scanType == 1000) {
                return "TXT, PDF, EPUB文件";
            }
            return typeDescriptions[scanType];
        } catch (Exception ex) {
            return null;
        }
    }

    private void showSortDialog() {
        // Shows every type label in a grid. Picking one sets scanType to the grid position and
        // starts a whole-disk scan of that type.
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getHostActivity());
        final String[] labels = getResources().getStringArray(R.array.file_type_labels);
        GridView gridView = (GridView) LayoutInflater.from(getHostActivity()).inflate(R.layout.file_type_grid, null);
        gridView.setSelector(R.drawable.file_type_grid_selector);
        gridView.setDrawSelectorOnTop(true);
        ListDataAdapter<String> adapter = new ListDataAdapter<String>(getHostActivity(),
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.file_type_labels)))) {

            // 第一项的绑定次数
            private int firstItemBindCount;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.file_type_grid_item, position);
                // Position 0 is only fully bound the first time. After that its row keeps its
                // current text and is only filled again if that text is empty.
                if (position == 0) {
                    firstItemBindCount++;
                }
                if (position == 0 && firstItemBindCount > 1) {
                    TextView textView = (TextView) holder.getConvertView();
                    if (TextUtils.isEmpty(textView.getText().toString())) {
                        textView.setText(getItem(position).toString());
                    }
                    return holder.getConvertView();
                } else {
                    TextView text = (TextView) holder.getConvertView();
                    text.setText(getItem(position).toString());
                    return holder.getConvertView();
                }
            }
        };
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick during a running scan is ignored, like a search started while the
                // progress header shows.
                if (headerShown) {
                    return;
                }
                sortDialog.dismiss();
                wholeSearch = true;
                scanType = position;
                Analytics.onEvent(getHostActivity(), PageStatistics.getEventId(labels[position]));
                messageHandler.sendEmptyMessage(MSG_REFRESH_TITLE);
            }
        });
        builder.setContentView(gridView, Utils.dipToPx(20.0f), Utils.dipToPx(15.0f), Utils.dipToPx(20.0f),
                Utils.dipToPx(20.0f));

        TextView tipsView = new TextView(getContext());
        tipsView.setGravity(Gravity.LEFT);
        tipsView.setPadding(Utils.dipToPx(20.0f), Utils.dipToPx(20.0f), Utils.dipToPx(20.0f), Utils.dipToPx(5.0f));
        tipsView.setTextSize(14.0f);
        tipsView.setTextColor(getResources().getColor(R.color.file_browser_tip_text));
        tipsView.setText(R.string.select_file_format);
        builder.addTopView(tipsView);
        builder.setWidthMode(DialogWidthMode.MATCH_SCREEN_WIDTH);
        sortDialog = builder.create();
        sortDialog.setCanceledOnTouchOutside(true);
        sortDialog.show();
    }

    private void updateSearchHeader(int count) {
        // The same progress and finished switch as updateScanHeader. The finished style hides the
        // action and shows the result count with the quoted keyword.
        if (count >= 0) {
            String keyWord = "\"" + searchKeyword + "\"";
            String title = getString(R.string.title_search_progress, keyWord, String.valueOf(count));
            headerTitle.setText(title);
            footerTitle.setText(title);
            if (headerShown) {
                return;
            }
            headerShown = true;
            footerRoot.setVisibility(View.VISIBLE);
            showCancelHeader(headerAction, headerTitle, headerView);
            showCancelHeader(footerAction, footerTitle, footerView);
        } else {
            headerShown = false;
            footerRoot.setVisibility(View.GONE);
            hideSearchHeader(headerAction, headerTitle, headerView);
            hideSearchHeader(footerAction, footerTitle, footerView);
        }
    }

    /**
     * The finished style of a type scan: neutral colours, the result count with the type label,
     * and an action that opens the type grid.
     */
    private void showOtherTypesHeader(TextView actionView, TextView titleView, View container) {
        actionView.setVisibility(View.VISIBLE);
        actionView.setText(R.string.other_type);
        titleView.setText(getString(R.string.title_search_default_result, String.valueOf(items.size()), getTypeLabel()));
        container.setBackgroundColor(getResources().getColor(R.color.file_browser_header_bg));
        titleView.setTextColor(getResources().getColor(R.color.file_browser_header_text));
        actionView.setTextColor(getResources().getColor(R.color.file_browser_header_text));
        actionView.setOnClickListener(otherTypeClickListener);
    }

    /**
     * Accent colours with a stop action. updateHeaderVisibility runs first, so a root folder's
     * header stays hidden.
     */
    private void showCancelHeader(TextView actionView, TextView titleView, View container) {
        updateHeaderVisibility();
        actionView.setVisibility(View.VISIBLE);
        titleView.setTextColor(getResources().getColor(com.baidu.shucheng91.R.color.white));
        actionView.setTextColor(getResources().getColor(com.baidu.shucheng91.R.color.white));
        actionView.setText(R.string.stop_scan);
        container.setBackgroundColor(getResources().getColor(R.color.file_browser_accent));
        actionView.setOnClickListener(cancelClickListener);
    }

    private void hideSearchHeader(TextView actionView, TextView titleView, View container) {
        actionView.setVisibility(View.GONE);
        updateHeaderVisibility();
        titleView.setText(getString(R.string.title_search_result, String.valueOf(items.size()), "\"" + searchKeyword + "\""));
        container.setBackgroundColor(getResources().getColor(R.color.file_browser_header_bg));
        titleView.setTextColor(getResources().getColor(R.color.file_browser_header_text));
        actionView.setTextColor(getResources().getColor(R.color.file_browser_header_text));
    }

    private void updatePathHeader(int count) {
        // The headerShown guard only skips repeated progress calls. A count of -1 always redraws
        // the path row.
        if (count >= 0) {
            if (headerShown) {
                return;
            }
            headerShown = true;
        } else {
            headerShown = false;
        }
        updateHeaderVisibility();
        footerRoot.setVisibility(View.GONE);
        headerTitle.setText("路径:" + currentDir.getAbsolutePath());
        headerAction.setVisibility(View.VISIBLE);
        headerAction.setText(R.string.menu_up_level);
        headerTitle.setTextColor(getResources().getColor(R.color.file_browser_header_text));
        headerAction.setTextColor(getResources().getColor(R.color.file_browser_header_text));
        headerView.setBackgroundColor(getResources().getColor(R.color.file_browser_header_bg));
        // The action text is made non-clickable, so taps fall through to the header view's
        // listener.
        headerAction.setClickable(false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the file-system root getParentFile returns null, and openFile then shows the
                // open-failed toast.
                openFile(currentDir.getParentFile());
                Analytics.onEvent(getContext(), "file_browser_uplevel_click");
            }
        });
    }

    private void updatePathLabel() {
        if (pathLabel == null) {
            return;
        }
        // A whole search shows only the whole-disk label. A folder listing shows the label
        // followed by currentDir's absolute path.
        if (wholeSearch) {
            pathLabel.setText(R.string.menu_search_whole_disk);
            pathValue.setText("");
        } else {
            String label = getString(R.string.file_current_path) + ": ";
            String path = currentDir.getAbsolutePath();
            pathLabel.setText(label);
            pathValue.setText(path);
        }
    }

    protected void openFile(final File file) {
        // Refused during an import. A missing or null file shows the open-failed toast and saves
        // nothing.
        if (!ready.get()) {
            ToastUtil.postToast(R.string.importing_file_toast);
            return;
        }
        if (file != null && file.exists()) {
            if (fileAdapter != null) {
                fileAdapter.loadCachedPaths();
            }

            // The roots are re-read on every open, so storage mounted since the last open is
            // included.
            cachedFiles = FileBrowserActivity.getStoragePaths();

            String name = file.getName().toLowerCase(Locale.getDefault());
            if (file.isDirectory()) {
                // lastFile takes the old currentDir. A whole search then puts that same value
                // back, leaving currentDir unchanged; browsing moves currentDir to the opened
                // folder.
                lastFile = currentDir;
                currentDir = (!wholeSearch) ? file : lastFile;
                // Modes above the suffix count list only the opened folder. The scan and search
                // modes, and type indexes up to that count, scan all storage roots.
                if (scanType != 1001 && scanType != 1000
                        && scanType > ApplicationInit.baseContext.getResources().getStringArray(R.array.file_type_suffixes).length) {
                    loadFiles(new File[]{file});
                } else {
                    loadFiles(cachedFiles);
                }
            } else {
                scanner.openFile(file);

                // A known type always becomes lastFile. Another file only does so when browsing a
                // folder, so a whole search keeps its previous anchor for sortItems.
                if (FileUtils.isKnownType(name)) {
                    lastFile = file;
                } else {
                    lastFile = (wholeSearch) ? lastFile : file;
                }
                busy = false;
            }
            saveLastAccessPath();
            return;
        }
        ToastUtil.showToast(R.string.download_cloud_open_failed);
    }

    private void saveLastAccessPath() {
        Activity activity = getHostActivity();
        if (activity != null) {
            // Writes currentDir, not the opened file, under the key read back by
            // onActivityCreated.
            String p = currentDir.getAbsolutePath();
            activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString(KEY_STORE_LAST_ACCESS_PATH, p).apply();
        }
    }

    private void appendFile(File file) {
        // Used after importing during a whole search, so the copied file shows up as a new row.
        if (items != null && file != null) {
            items.add(new FileEntry(file));
            if (fileAdapter != null) {
                fileAdapter.setItems(items);
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    private void refreshItem(FileEntry item) {
        // Marks the entry as imported. The redraw goes through the handler, so this can be called
        // from any thread that has the entry.
        item.setChecked(true);
        messageHandler.sendEmptyMessage(MSG_REFRESH_ITEM);
    }

    private void exportToDefault(Collection<FileEntry> entries) {
        // Several selected files can be copied into a new directory made by
        // PathUtils.makeExportDir under the app directory, instead of straight into it.
        String dirName = PathUtils.makeExportDir(StorageUtils.getAppDir(), null);
        new File(dirName).mkdirs();
        copyItemsTo(entries, dirName);
    }

    // 更新当前选择数量，刷新界面
    private void refreshSelectionUi() {
        // Skipped once detached. A count of 0 hides the bar. A count of 1 offers "read now". A
        // higher count equal to selectedTotal offers cancel-select-all, otherwise select-all; for
        // example, 4 of 5 shows select-all.
        if (getHostActivity() == null) {
            return;
        }
        String selectedString = String.format(getResources().getString(R.string.import_shelf_with_num), String.valueOf(selectedCount.get()));
        selectedCountText.setText(selectedString);
        if (selectedCount.get() <= 0) {
            bottomBar.setVisibility(View.GONE);
        } else if (selectedCount.get() == 1) {
            actionButton.setText(R.string.file_read_now);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            if (selectedCount.get() == selectedTotal) {
                actionButton.setText(R.string.local_file_cancel_select_all);
            } else {
                actionButton.setText(R.string.local_file_select_all);
            }
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    private void runAsync(Runnable runnable) {
        // Tasks submitted after onDestroy shut the executor down are silently dropped.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(runnable);
        }
    }

    public void navigateTo(String path) {
        // For example, "/sdcard/a/b.txt" gives currentDir "/sdcard/a/". A path with no slash gives
        // substring(0, 0), an empty path.
        gotoPath = path;
        currentDir = new File(path.substring(0, path.lastIndexOf("/") + 1));
    }

    /**
     * 扫描文件，根据文件类型显示文件
     *
     * @param files
     */
    public void loadFiles(final File[] files) {
        // Each load clears the selection and the list, turns off the empty state and shows the
        // list and footer, before any worker result arrives.
        selectedCount.set(0);
        refreshSelectionUi();
        items.clear();
        ready.set(true);
        if (fileAdapter != null) {
            footerView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            fileAdapter.setShowEmpty(false);
            messageHandler.sendEmptyMessage(MSG_REFRESH_ITEM);
        }
        final Runnable s = new Runnable() {
            @Override
            public void run() {
                try {
                    // The host's bar is hidden for the scan and shown again after it, whether the
                    // scan ends normally or throws.
                    hideHostBar();
                    busy = true;
                    // The default scan uses the default types; the keyword search uses every
                    // suffix with a keyword filter and always searches whole disks. Each mode
                    // first sends a null append so the progress header appears.
                    if (scanType == 1000) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_APPEND_FILE, 0, 0, null));
                        FileUtils.collectFiles(files, typeLabels,
                                new FileBrowseFilter(typeLabels, false), wholeSearch, scanCallback);
                    } else if (scanType == 1001) {// 按关键字搜索
                        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_APPEND_FILE, 0, 0, null));
                        String[] filters = ApplicationInit.baseContext.getResources().getStringArray(R.array.file_type_suffixes);
                        File[] file = FileUtils.collectFiles(files, filters,
                                new KeywordFilter(searchKeyword, false), true, scanCallback);
                        // The number of matches is recorded together with the keyword. A null
                        // result counts as 0.
                        int count = file != null ? file.length : 0;
                        StatHelper.recordSearch(ApplicationInit.baseContext, searchKeyword, count);
                    } else {// 根据传递过来的文件类型进行文件搜索
                        String[] fileList = ApplicationInit.baseContext.getResources().getStringArray(R.array.file_type_suffixes);
                        if (scanType < fileList.length) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_APPEND_FILE, 0, 0, null));
                            String[] types = {fileList[scanType]};
                            FileUtils.collectFiles(files, types,
                                    new FileBrowseFilter(types, false), wholeSearch, scanCallback);
                        } else if (files != null && files.length > 0) {// 遍历当前目录
                            PathUtils.scanDirectory(files[0], new FileBrowseFilter(fileList, true), wholeSearch, scanCallback);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    busy = false;
                    messageHandler.sendEmptyMessage(MSG_SCAN_COMPLETE);
                }
                showHostBar();
            }
        };

        // Runs inline while the type dialog is still showing, on the executor for whole-disk
        // scans, and through runInBackground when listing one folder.
        if (sortDialog != null && sortDialog.isShowing()) {
            s.run();
        } else if (wholeSearch) {
            runAsync(s);
        } else {
            runInBackground(s);
        }
    }

    private void sortItems() {
        // Nothing happens with an empty list. Only the sort's result is written back to items, and
        // only on the UI thread.
        if (items != null && items.size() > 0) {
            sorting = true;
            final ArrayList<FileEntry> files = new ArrayList<>();
            final ArrayList<FileEntry> dirs = new ArrayList<>();
            // The worker reads this copy, so the handler can keep changing items while the sort
            // runs.
            final ArrayList<FileEntry> snapshot = new ArrayList<>(items);
            runAsync(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (FileEntry item : snapshot) {
                            if (item.isFile()) {
                                files.add(item);
                            } else {
                                dirs.add(item);
                            }
                        }
                        FileSortComparator comparator = null;
                        try {
                            // The comparator gets the app directory's path for a whole search and
                            // currentDir's path otherwise, together with sortMode. It is closed
                            // after both lists are sorted.
                            comparator = FileUtils.createComparator((wholeSearch
                                    ? new File(StorageUtils.getAppDir()) : currentDir).getAbsolutePath(), sortMode);
                            Collections.sort(dirs, new DirectoryComparator());
                            Collections.sort(files, comparator);
                        } catch (Exception ex) {
                            Logger.logError(ex);
                        } finally {
                            comparator.close();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Folders go first, in DirectoryComparator order, followed by
                                // files in the chosen order.
                                items.clear();
                                items.addAll(dirs);
                                items.addAll(files);
                                sorting = false;
                                // The title's index plus the header count gives the list position.
                                // For example, index 4 with one header selects position 5.
                                int index = FileUtils.indexOfTitle(items, lastFile.getName())
                                        + listView.getHeaderViewsCount();
                                fileAdapter.setItems(items);
                                fileAdapter.notifyDataSetChanged();
                                listView.setSelection(index);
                                scrollToPendingFile();
                            }
                        });
                    } catch (Exception ex) {
                        Logger.logError(ex);
                    }
                }
            });
        }
    }

    private void scrollToPendingFile() {
        // Only runs for folder browsing with a pending path. gotoPath is cleared right away, so
        // the scroll and shake happen at most once.
        if (!wholeSearch && !TextUtils.isEmpty(gotoPath)) {
            int index = FileUtils.indexOfTitle(items, gotoPath.substring(gotoPath
                    .lastIndexOf("/") + 1));
            gotoPath = null;
            if (!sorting && index != -1) {
                selectedPosition = index;
                listView.setSelection(index);
                if (listView != null) {
                    try {
                        if (!isFragmentDestroyed()) {
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listView.getAdapter() != null && listView.getAdapter() instanceof HeaderViewListAdapter) {
                                        // Converts the list position to a child of the visible
                                        // rows. For example, position 10 with the first visible
                                        // row at 8 and one header gives child 3.
                                        View view = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition()
                                                + listView.getHeaderViewsCount());
                                        if (view != null) {
                                            view.startAnimation(AnimationUtils.loadAnimation(getHostActivity(), R.anim.shake));
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            }
        }
    }

    private void resetList() {
        // Cancels the scan and empties the list. Both list and footer are hidden until the next
        // loadFiles shows them again.
        cancelScan();
        items.clear();
        fileAdapter.setShowEmpty(false);
        fileAdapter.notifyDataSetChanged();
        listView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        clearSelection();
    }

    private void showActionBar() {
        if (getHostActivity() == null) {
            return;
        }
        // Turns the footer into an import bar with a cancel action. Cancelling sets ready back to
        // true, which stops the copy loop.
        ready.set(false);
        footerRoot.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);

        footerView.setBackgroundColor(getResources().getColor(R.color.file_browser_accent));
        footerTitle.setText(R.string.importing_file);
        footerAction.setText(R.string.download_cancel);
        footerTitle.setTextColor(getResources().getColor(com.baidu.shucheng91.R.color.white));
        footerAction.setTextColor(getResources().getColor(com.baidu.shucheng91.R.color.white));
        footerAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionBar();
            }
        });
    }

    private void hideActionBar() {
        // Also runs when the import finishes. It restores ready and clears every star.
        footerView.setVisibility(View.GONE);
        ready.set(true);
        searchEdit.setClickable(true);
        clearSelection();
    }

    private void clearSelection() {
        // Unstars every entry, zeroes the count and redraws both the bar and the list.
        for (FileEntry item : items) {
            if (item.isStarred()) {
                item.setStarred(false);
            }
        }
        selectedCount.set(0);
        refreshSelectionUi();
        fileAdapter.notifyDataSetChanged();
    }

    // 扫描结束，通知宿主activity
    private void showHostBar() {
        // Runs on the UI thread. The host is only changed when it implements BrowserHost and
        // reports its bar as shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity instanceof BrowserHost) {
                    BrowserHost host = (BrowserHost) activity;
                    if (host.isBarShown()) {
                        host.showBar();
                    }
                }
            }
        });
    }

    // 扫描开始，通知宿主activity
    private void hideHostBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity instanceof BrowserHost) {
                    BrowserHost host = (BrowserHost) activity;
                    if (host.isBarShown()) {
                        host.hideBar();
                    }
                }
            }
        });
    }

    // 按指定方式排序
    public void setSortMode(int mode) {
        // Re-sorting happens at once, using the current items and this mode.
        sortMode = mode;
        sortItems();
    }

    // 取消搜索文件
    private void cancelScan() {
        // The scan ends through the scanner. busy is cleared separately, by onScanFinished or by
        // other callers.
        scanner.cancel();
    }

    /**
     * What the hosting activity offers: its bar is hidden and shown around scans, and
     * onFilesChanged is called after a delete or rename.
     */
    public interface BrowserHost {
        void hideBar();

        void onFilesChanged();

        void showBar();

        boolean isBarShown();
    }

    /**
     * 判断是否为系统文件夹
     *
     * @param name
     * @return
     */
    private boolean isSystemFolder(final String name) {
        //检查是否为根目录
        if (!currentDir.getAbsolutePath().endsWith(rootDirName)) {
            return false;
        }
        // Only checked when currentDir is the app directory. Exact names match case-sensitively;
        // names starting with "readme" match in any case.
        if (name.equals("Images")) {
            return true;
        }
        if (name.equals("RSS")) {
            return true;
        }
        if (name.equals("TXT")) {
            return true;
        }
        if (name.equals("covers")) {
            return true;
        }
        if (name.equals("download")) {
            return true;
        }
        if (name.toLowerCase(Locale.getDefault()).startsWith("readme")) {
            return true;
        }
        return false;
    }

    /**
     * 长按弹出操作列表
     * @param id 选项数组资源
     */
    private void showActionMenu(final int id) {
        // Builds the long-press menu from the given array. Items and cancel dismiss it, and each
        // dismissal clears suppressClick.
        FragmentActivity activity = this.getHostActivity();
        if (activity == null) {
            return;
        }
        final AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
        builder.setTitle(R.string.fileoperationtitle);
        builder.setItems(id, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                suppressClick = false;
                if (actionDialog != null) {
                    actionDialog.dismiss();
                }
                // A protected menu's items do nothing but close it. Other menus have their index
                // mapped to an action first.
                if (id != R.array.file_actions_protected) {
                    performMenuAction(mapMenuAction(id, which));
                }
            }
        });
        builder.setNegativeButton(R.string.download_cancel, dismissClickListener);
        actionDialog = builder.create();
        actionDialog.show();
        actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                suppressClick = false;
            }
        });
    }

    /**
     * 文件操作类型选项标识
     * @param menuId
     * @param which
     * @return
     */
    private int mapMenuAction(int menuId, int which) {
        // Lines up shorter menus with the action numbers. In the folder menu, rows 0 and 1 stay as
        // they are and row 2 becomes 3 (import), so action 2 is skipped. In the scanned-file menu,
        // row 3 becomes 4.
        if (menuId == R.array.file_actions_folder) {
            if (which > 1) {
                which += 1;
            }
        } else if (menuId == R.array.file_actions_scanned_file) {
            if (which > 2) {
                which += 1;
            }
        }
        return which;
    }

    /**
     * 文件操作类型对应的处理
     *
     * @param action
     */
    private void performMenuAction(int action) {
        // Actions: 0 rename, 1 delete, 2 BookNames.handleFile with a success toast, 3 import into
        // the app directory, 4 open the browser at the file.
        if (action == 0) {//重命名
            try {
                final String name = items.get(targetIndex).getName();
                // Paths containing either marker substring are refused with a toast before any
                // dialog is shown.
                if (!isNotProtected()) {
                    ToastUtil.showToast(R.string.hint_rename_bookonline);
                    return;
                }
                final Dialog dialog = createRenameDialog();
                dialog.show();
                // An out-of-range index closes the dialog just shown and shows the error toast.
                if (targetIndex < 0 || targetIndex >= items.size()) {
                    dialog.dismiss();
                    ToastUtil.showToast(R.string.operation_error);
                    return;
                }
                // The field is pre-filled without the extension. For example, "book.txt" becomes
                // "book"; folders keep their full name.
                String destPath = currentDir + "/" + name;
                File file = new File(destPath);
                String fileName = name;
                if (!file.isDirectory() && name.lastIndexOf(".") >= 0) {// 去掉文件扩展名
                    fileName = name.substring(0, name.lastIndexOf("."));
                }
                final EditText input = (EditText) dialog.findViewById(R.id.file_rename_input);
                input.setText(fileName);
                Selection.setSelection(input.getText(), input.getText().length());
                // Focus and the keyboard are requested in a post, after the dialog has been laid
                // out.
                input.post(new Runnable() {
                    @Override
                    public void run() {
                        input.requestFocus();
                        Utils.showSoftInput(input);
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Utils.releaseSoftInput(input);
                    }
                });
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        } else if (action == 1) {//删除文件
            Dialog dialog = createDeleteDialog();
            if (dialog != null) {
                dialog.show();
            }
        } else if (action == 2) {
            // Adds the entry through BookNames.handleFile and toasts success.
            if (targetIndex >= 0 && targetIndex < items.size()) {
                final String path = items.get(targetIndex).getPath();
                final File selectFile = new File(path);
                BookNames.handleFile(getHostActivity(), selectFile);
                ToastUtil.showToast(R.string.add_desktop_succ);
            }
        } else if (action == 3) {//导入到默认目录
            if (targetIndex < 0 || targetIndex >= items.size()) {
                ToastUtil.showToast(R.string.operation_error);
                return;
            }
            final String fileName = items.get(targetIndex).getName();
            final String destPath = StorageUtils.getAppDir() + "/" + fileName;
            // The source comes from the entry's own path in a whole search, and from currentDir
            // plus the name when browsing a folder.
            final String srcPath = wholeSearch ? items.get(targetIndex).getPath() : currentDir + "/" + fileName;
            final File source = new File(srcPath);
            final File target = new File(destPath);
            // An existing target asks before overwriting. That copy passes showtoast = false, so
            // appendFile does not add a second row for the same file.
            if (target.exists()) {//目标文件已经存在，确认后覆盖
                AlertDialogBuilder.Builder dialog = new AlertDialogBuilder.Builder(getHostActivity());
                dialog.setTitle(R.string.fileexit_isoverride);
                dialog.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        transferFileAsync(source, target, false);
                    }
                });
                dialog.setNegativeButton(R.string.download_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                transferFileAsync(source, target, true);
            }
        } else if (action == 4) {//打开所在目录
            // Opens a new browser activity with gotoPath. That instance lists the file's folder
            // and shakes the file's row.
            if (targetIndex >= 0 && targetIndex < items.size()) {
                final String path = items.get(targetIndex).getPath();
                final Intent intent = new Intent(getContext(), FileBrowserActivity.class);
                intent.putExtra("gotoPath", path);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * 是否允许重命名
     * @return
     */
    private boolean isNotProtected() {
        // Checks the long-pressed entry's path against the two substrings "ndl" and "ndb".
        final String path = items.get(targetIndex).getPath();
        return !path.contains("ndl") && !path.contains("ndb");
    }

    /**
     * 创建删除文件弹出框
     *
     * @return
     */
    private Dialog createDeleteDialog() {
        // The message describes the entry, or currentDir when the index is past the end. The
        // confirm button rebuilds the path from targetIndex.
        try {
            String path;
            if (targetIndex < items.size()) {
                if (wholeSearch) {
                    path = items.get(targetIndex).getPath();
                } else {
                    String fileName = items.get(targetIndex).getName();
                    path = currentDir + "/" + fileName;
                }
            } else {
                path = currentDir.getAbsolutePath();
            }
            String message = BookNames.getDeleteMessage(new File(path), getHostActivity());
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this.getHostActivity());
            builder.setTitle(R.string.delete_hint);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Runnable deleteJob = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Works through a queue. A folder with children queues them and
                                // then queues itself again, so it is deleted only after they are
                                // gone. For example, D holding a and b runs D, then a, then b,
                                // then D again, now empty.
                                Queue<String> queue = new LinkedBlockingQueue<>();
                                String initialPath = wholeSearch
                                        ? items.get(targetIndex).getPath()
                                        : currentDir + "/" + items.get(targetIndex).getName();
                                queue.add(initialPath);
                                boolean result = false;
                                while (!queue.isEmpty()) {
                                    String currentPath = queue.remove();
                                    File file = new File(currentPath);
                                    BookShelfDao.removeRecord(initialPath);
                                    if (file.isDirectory()) {
                                        String[] paths = file.list();
                                        int length = paths != null ? paths.length : 0;
                                        // A list that fails gives a length of 0, so that folder is
                                        // deleted directly.
                                        if (length == 0) {
                                            result = BookNames.deleteFile(null, null, file, new BookMarkDao(), new CacheLoader());
                                            // An entry that stays in place means the folder cannot be emptied.
                                            if (!result && file.exists()) {
                                                break;
                                            }
                                        } else {
                                            for (int i = 0; i < length; i++) {
                                                queue.add(file.getAbsolutePath() + "/" + paths[i]);
                                            }
                                            queue.add(file.getAbsolutePath());
                                        }
                                    } else {
                                        result = BookNames.deleteFile(null, null, file, new BookMarkDao(), new CacheLoader());
                                        if (!result && file.exists()) {
                                            break;
                                        }
                                    }
                                }
                                // The host is notified even when a deletion failed part way.
                                FragmentActivity activity = getHostActivity();
                                // 文件改变时，用于更新本地书架
                                if (activity instanceof BrowserHost) {
                                    ((BrowserHost) activity).onFilesChanged();
                                }
                                if (result) {
                                    // The list the adapter shows changes on the UI thread only.
                                    final int removed = targetIndex;
                                    // The removal and the redraw are queued in order on the same
                                    // handler, so the removal runs before the refresh.
                                    messageHandler.post(() -> items.remove(removed));
                                    messageHandler.sendEmptyMessage(MSG_REFRESH_ITEM);
                                } else {
                                    ToastUtil.postToast(R.string.rename_fail);// 文件删除失败
                                }
                            } catch (Exception ex) {
                                Logger.logError(ex);
                            }
                        }
                    };
                    // The index is checked before the job starts, so the job's own items.get calls
                    // start from a valid entry.
                    if (targetIndex >= 0 && targetIndex < items.size()) {
                        ThreadUtils.execute(deleteJob);
                    } else {
                        ToastUtil.showToast(R.string.operation_error);
                    }
                }
            });
            builder.setNegativeButton(R.string.download_cancel, null);
            return builder.create();
        } catch (Exception ex) {
            Logger.logError(ex);
        }
        return null;
    }

    /**
     * 创建重命名弹出框
     *
     * @return
     */
    private Dialog createRenameDialog() {
        // With the length limit on, the input is capped at 255 characters.
        LinearLayout inputLayout = (LinearLayout) View.inflate(getHostActivity(), R.layout.file_rename_view, null);
        final EditText input = (EditText) inputLayout.findViewById(R.id.file_rename_input);
        if (AppSettings.getInstance().isLimitEnabled()) {
            LengthLimitWatcher textWatcher = new LengthLimitWatcher(input, 255);
            input.addTextChangedListener(textWatcher);
        }
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getHostActivity());
        builder.setTitle(R.string.filerenamelabel);
        builder.setView(inputLayout);
        builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newFileName = input.getText().toString();

                // A name that is only blanks is refused with a toast, and the dialog stays open.
                if (newFileName.trim().equals("")) {
                    Utils.hideSoftInput((View) input);
                    ToastUtil.postText(getString(R.string.file_name_empty));
                    return;
                }
                // Allows digits, ASCII letters, CJK ideographs, whitespace and a few listed
                // full-width marks. A dot is not allowed, so no extension can be typed; the old
                // one is added back below.
                if (!newFileName.matches("[0-9a-zA-Z\\u4e00-\\u9fa5\\s：\\-_”“，《》]*")) {
                    Utils.hideSoftInput((View) input);
                    ToastUtil.showText(getString(R.string.filename_support_symbol));
                    return;
                }
                if (targetIndex >= 0 && targetIndex < items.size()) {
                    String fullSrc, fullDest;
                    // A whole search swaps the last path segment of the entry's path. Folder
                    // browsing joins currentDir with the old and new names.
                    if (wholeSearch) {
                        fullSrc = items.get(targetIndex).getPath();
                        fullDest = fullSrc.substring(0, fullSrc.lastIndexOf("/") + 1) + newFileName;
                    } else {
                        String srcName = items.get(targetIndex).getPath();
                        srcName = srcName.substring(srcName.lastIndexOf('/') + 1);
                        fullSrc = currentDir + "/" + srcName;
                        fullDest = currentDir + "/" + newFileName;
                    }
                    final File src = new File(fullSrc);
                    // 保留原扩展名
                    if (!src.isDirectory() && fullSrc.lastIndexOf(".") > fullSrc.lastIndexOf("/")) {
                        fullDest += fullSrc.substring(fullSrc.lastIndexOf("."));
                    }
                    // An unchanged name just closes the dialog. An existing target closes it with
                    // a same-name toast, and nothing is renamed.
                    if (fullDest.equals(fullSrc)) {
                        Utils.hideSoftInput((View) input);
                        dialog.dismiss();
                        return;
                    }
                    if (new File(fullDest).exists()) {
                        Utils.hideSoftInput((View) input);
                        dialog.dismiss();
                        ToastUtil.postToast(R.string.edit_name_failed_for_same_name);
                        return;
                    }
                    Utils.hideSoftInput((View) input);
                    final String finalTarget = fullDest;
                    runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // On success the entry takes the new path, the list redraws
                                // through the handler and the host is told about the change.
                                if (BookNames.rename(src, finalTarget, handlers) == BookNames.RENAME_SUCCESS) {
                                    items.get(targetIndex).setPath(finalTarget);
                                    messageHandler.sendEmptyMessage(MSG_REFRESH_ITEM);
                                    FragmentActivity activity = getHostActivity();
                                    if (activity instanceof BrowserHost) {
                                        ((BrowserHost) activity).onFilesChanged();
                                    }
                                } else {
                                    ToastUtil.postText(getString(R.string.rename_fail));
                                }
                            } catch (Exception ex) {
                                Logger.logWarning(ex);
                            }
                        }
                    });
                } else {
                    Utils.hideSoftInput((View) input);
                    dialog.dismiss();
                    ToastUtil.showToast(R.string.operation_error);
                }
            }
        });
        builder.setNegativeButton(R.string.download_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.hideSoftInput((View) input);
                dialog.cancel();
            }
        });
        return builder.create();
    }

    /**
     * 在后台导入文件到指定目录
     *
     * @param src
     * @param dest
     * @param showtoast
     */
    private void transferFileAsync(final File src, final File dest, final boolean showtoast) {
        // Sources nested deeper than one level are refused with a toast. Otherwise the copy runs,
        // a completion toast is sent and the entry is marked imported.
        if (src != null && dest != null) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (FileUtils.getDepth(src, 0) > 1) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SHOW_TOAST,
                                    getResources().getString(R.string.check_directory_deep_error)));
                            return;
                        }
                        transferFile(src, dest, showtoast);
                        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SHOW_TOAST,
                                getResources().getString(R.string.import_complete)));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The index is checked again on the UI thread, because the list
                                // may have changed while the copy ran.
                                if (targetIndex < items.size()) {
                                    refreshItem(items.get(targetIndex));
                                }
                            }
                        });
                    } catch (Exception ex) {
                        Logger.logError(ex);
                    }
                }
            });
        }
    }

    /**
     * 导入文件到指定目录
     *
     * @param src
     * @param dest
     * @param showtoast
     */
    private void transferFile(final File src, final File dest, final boolean showtoast) {
        // The copy and the shelf registration both use one filter built from the import types and
        // the suffixes. A folder adds the books found under the copy; a single file is added by
        // its path.
        final String[] fileType = getResources().getStringArray(R.array.file_import_types);
        final String[] dirs = getResources().getStringArray(R.array.file_type_suffixes);
        final FileTypeFilter transferFilter = new FileTypeFilter(fileType, dirs);
        PathUtils.copyFile(src.getAbsolutePath(), dest.getAbsolutePath(), transferFilter);
        if (src.isDirectory()) {
            BookShelfDao.addBooks(dest, transferFilter);
        } else {
            BookShelfDao.addBook(dest.getAbsolutePath());
        }
        if (cacheLoader != null) {
            // Moves the cache entry from the source path to the copy's path, in both relative and
            // absolute form.
            cacheLoader.updatePath(src.getAbsolutePath(),
                    StorageUtils.toRelativePath(dest.getAbsolutePath()), true,
                    src.getAbsolutePath(), dest.getAbsolutePath());
        }
        // Only a whole search adds a row, because a folder listing shows currentDir, not the app
        // directory the copy went to.
        if (wholeSearch && showtoast) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appendFile(dest);
                }
            });
        }
    }

    // 筛选已选中的文件
    private Collection<FileEntry> filterSelectable(Collection<FileEntry> entries) {
        // Returns a new list of starred entries; an empty input gives an empty list.
        ArrayList<FileEntry> result = new ArrayList<>();
        for (FileEntry entry : entries) {
            if (entry.isStarred()) {
                result.add(entry);
            }
        }
        return result;
    }

    // 多个文件时选择导入方式
    private void showImportChoiceDialog(final Collection<FileEntry> entries) {
        // The positive button copies into a new export directory; the negative button copies
        // straight into the app directory.
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getHostActivity());
        builder.setTitle(R.string.import_shelf_title);
        builder.setMessageId(R.string.import_shelf_msg);
        builder.setPositiveButton(R.string.import_shelf_folder, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exportToDefault(entries);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.import_shelf_normal, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                copyItemsTo(entries, null);
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    // 文件复制到指定目录
    private void copyItemsTo(final Collection<FileEntry> entries, final String dest) {
        // The footer bar is shown before the copy thread starts. The thread clears ready again
        // itself.
        showActionBar();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ready.set(false);
                    int result = 0;
                    for (final FileEntry entry : entries) {
                        // ready becomes true again only through a cancel or onDestroy. The loop
                        // then returns without sending the completion message.
                        if (ready.get()) {
                            return;
                        }
                        if (TextUtils.isEmpty(entry.getPath()) || !entry.isStarred()) {
                            continue;
                        }
                        String display = entry.getName();
                        String path = TextUtils.isEmpty(dest) ? StorageUtils.getAppDir() + "/" + display : dest + "/" + display;
                        String src = wholeSearch ? entry.getPath() : currentDir + "/" + display;
                        File file = new File(src);
                        File destination = new File(path);
                        // Only starred, not yet imported regular files are copied. Each copy
                        // lowers the count and marks its row on the UI thread.
                        if (!entry.isChecked() && file.isFile()) {
                            transferFile(file, destination, false);
                            ++result;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (selectedCount.get() > 0) {
                                        selectedCount.getAndDecrement();
                                    }
                                    refreshSelectionUi();
                                    refreshItem(entry);
                                }
                            });
                        }
                    }
                    // arg1 carries the number of files copied, which picks the toast in the
                    // handler.
                    messageHandler.sendMessage(messageHandler.obtainMessage(MSG_COPY_SHOW_TOAST, result, 0));
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }
        });
    }

    // 处理选中的文件
    private void handleSelection(Collection<FileEntry> entries) {
        // A null or empty collection does nothing. One entry is copied straight to the app
        // directory; more ask for a target first.
        if (entries != null) {
            int size = entries.size();
            if (size > 0) {
                if (size == 1) {
                    copyItemsTo(entries, null);
                } else {
                    showImportChoiceDialog(entries);
                }
            }
        }
    }

    private void openItem(FileEntry item) {
        // busy blocks a second open until this one ends. Files clear it at once, while folders go
        // through openFile and a scan.
        if (busy) {
            return;
        }
        busy = true;
        File file = new File(item.getPath());
        if (file.exists()) {
            if (file.isFile()) {
                scanner.openFile(file);
                // The entry is marked checked if the shelf already holds its path.
                item.setChecked(BookShelfDao.isInShelf(item.getPath()));
                messageHandler.sendEmptyMessage(MSG_REFRESH_ITEM);
                busy = false;
            } else {
                openFile(file);
            }
        } else {
            ToastUtil.showToast(R.string.download_cloud_open_failed);
            busy = false;
        }
    }

    // 根据类型显示长按操作弹出框
    private void showItemActions(FileEntry item) {
        // Reserved names get the do-nothing menu. Folders under BookshelfConfig.RESERVED_DIR and
        // other folders get different menus. Files get the folder-file menu in folder listing and
        // the scanned-file menu otherwise.
        if (isSystemFolder(item.getName())) {
            showActionMenu(R.array.file_actions_protected);
        } else {
            String path = item.getPath();
            File file;
            try {
                file = new File(path);
            } catch (NullPointerException e) {
                e.printStackTrace();
                return;
            }
            if (file.isDirectory()) {
                if (file.getAbsolutePath().startsWith(BookshelfConfig.RESERVED_DIR)) {
                    showActionMenu(R.array.file_actions_reserved_folder);
                } else {
                    showActionMenu(R.array.file_actions_folder);
                }
            } else if (scanType == 1002) {
                showActionMenu(R.array.file_actions_folder_file);
            } else {
                showActionMenu(R.array.file_actions_scanned_file);
            }
        }
    }

    private void toggleItemSelection(FileEntry item, View view) {
        try {
            // The row's marker follows the star. The count moves by one per toggle, and the bottom
            // bar redraws.
            item.setStarred(!item.isStarred());
            TextView checkView = (TextView) view.findViewById(R.id.file_action);
            if (item.isStarred()) {
                checkView.setSelected(true);
                selectedCount.getAndIncrement();
            } else {
                checkView.setSelected(false);
                selectedCount.getAndDecrement();
            }
            refreshSelectionUi();
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Without the length limit only afterTextChanged does anything, and it hands every change to
     * onSearchTextChanged.
     */
    private class PlainTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            onSearchTextChanged(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    // 带长度限制的输入监听
    private class LimitedTextWatcher extends LengthLimitWatcher {
        /**
         * Keeps the base length limiting and adds the same search handling after each change.
         */
        public LimitedTextWatcher(EditText editText, int maxLength) {
            super(editText, maxLength);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            onSearchTextChanged(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            super.beforeTextChanged(s, start, count, after);
        }
    }

    private void onSearchTextChanged(Editable s) {
        // Typing during an import only toasts. An empty field hides the clear button and resets
        // the list; any text shows the clear button.
        if (!ready.get()) {
            ToastUtil.postToast(R.string.importing_file_toast);
            return;
        }
        if (searchEdit == null || searchAction == null) {
            return;
        }
        searchEmpty = TextUtils.isEmpty(searchEdit.getText());
        clearButton.setVisibility(searchEmpty ? View.GONE : View.VISIBLE);
        if (searchEmpty) {
            messageHandler.sendEmptyMessage(MSG_RESET_VIEW);
        }
    }

    /**
     * Builds a new popup and animations on each call, then marks the current sort mode. Touching
     * outside or pressing back plays the slide-out, whose end dismisses the popup.
     */
    private void showMenuPopup() {
        // 初始化弹出动画
        initAnimations();
        // 弹出菜单
        View contentView = createMenuView();
        final View menuContent = contentView.findViewById(R.id.file_sort_menu_content);
        menuPopup = new CommonPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setAnimationStyle(R.style.PopupAlphaAnimation);

        menuPopup.showAtLocation(getHostActivity().getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
        menuContent.startAnimation(slideInAnim);
        // The flag is set to idle right after the slide-in starts, so a touch can start the
        // slide-out while it is still playing.
        animationIdle = true;

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (animationIdle) {
                    menuContent.startAnimation(slideOutAnim);
                }
                // Returns false, so the touch still reaches the popup's own handling.
                return false;
            }
        });

        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (animationIdle) {
                        menuContent.startAnimation(slideOutAnim);
                    }
                }
                return false;
            }
        });
        updateSortSelection(contentView);
    }

    private View createMenuView() {
        // Each sort entry sends its click to onClick, which maps it to a mode.
        View menu = View.inflate(getHostActivity(), R.layout.file_sort_menu, null);
        menu.findViewById(R.id.sort_by_name).setOnClickListener(this);
        menu.findViewById(R.id.sort_by_time).setOnClickListener(this);
        menu.findViewById(R.id.sort_by_size).setOnClickListener(this);
        menu.findViewById(R.id.sort_by_type).setOnClickListener(this);
        return menu;
    }

    private void initAnimations() {
        slideInAnim = AnimationUtils.loadAnimation(getHostActivity(), R.anim.type_in_from_bottom_anim);
        slideInAnim.setDuration(200L);

        slideOutAnim = AnimationUtils.loadAnimation(getHostActivity(), R.anim.type_out_from_bottom_anim);
        slideOutAnim.setDuration(200L);
        // Fill-after keeps the menu hidden after the slide-out until the delayed dismiss.
        slideOutAnim.setFillAfter(true);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationIdle = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dismiss waits 10 ms after the animation ends, then resets the idle flag and
                // drops the popup.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationIdle = true;
                        if (menuPopup != null && menuPopup.isShowing()) {
                            menuPopup.dismiss();
                            menuPopup = null;
                        }
                    }
                }, 10L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void dismissMenu() {
        // A direct dismiss without the slide-out, used after a sort is picked.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    // 标记当前排序方式
    private void updateSortSelection(View popup) {
        // With -1 or any other value, nothing is marked.
        switch (sortMode) {
            case 0:
                popup.findViewById(R.id.sort_by_name_bt).setSelected(true);
                popup.findViewById(R.id.sort_by_name_tv).setSelected(true);
                break;
            case 3:
                popup.findViewById(R.id.sort_by_time_bt).setSelected(true);
                popup.findViewById(R.id.sort_by_time_tv).setSelected(true);
                break;
            case 4:
                popup.findViewById(R.id.sort_by_size_bt).setSelected(true);
                popup.findViewById(R.id.sort_by_size_tv).setSelected(true);
                break;
            case 5:
                popup.findViewById(R.id.sort_by_type_bt).setSelected(true);
                popup.findViewById(R.id.sort_by_type_tv).setSelected(true);
                break;
        }
    }
}
