/*
 * Runs a file-browser screen that lists a storage directory, opens folders and files, searches,
 * and moves, renames, creates or shares entries. onCreate picks the start directory from the
 * "Path" extra or the saved "last_accessPath" preference, wires the views and listeners, then
 * posts message 7050 to the handler instead of loading a listing itself. openFile sends
 * directories through loadDirectory, which runs a LoadDirectoryTask, while loadFileList resets the
 * lists, adds one header row and starts a FileListLoader thread. The listener classes share state
 * through package-visible fields such as displayItems, selectedIndex, currentDir, previousDir,
 * inSearchResult and busy, and reach private methods through the static dispatch bridges. The exit
 * paths store the current directory as "last_accessPath" unless it lies under the private
 * directory.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.AppConfig;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.bookread.ndb.downloader.TxtDownloaderService;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookshelf.BookFileUtils;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.bookshelf.RecentDirManager;
import com.baidu.shucheng91.browser.iconifiedText.FileEntry;
import com.baidu.shucheng91.browser.iconifiedText.FileEntryAdapter;
import com.baidu.shucheng91.common.PopupMenuView;
import com.baidu.shucheng91.common.ServiceBindHelper;
import com.baidu.shucheng91.common.ToastUtils;
import com.baidu.shucheng91.favorite.BookMarkDao;
import com.baidu.shucheng91.common.view.LengthLimitWatcher;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import android.app.ProgressDialog;
import com.baidu.shucheng91.download.DownloadServiceProxy;
import com.baidu.shucheng91.download.DownloadManagerService;
import com.baidu.shucheng91.download.DownloadServiceConnection;
import com.baidu.shucheng91.favorite.FavoriteDao;
import com.baidu.shucheng91.favorite.FavoriteManager;
import com.baidu.shucheng91.filter.FileUtils;
import com.baidu.shucheng91.bookread.data.ReadHistoryDb;
import com.baidu.shucheng91.payment.WaitingTask;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.StorageUtils;
import com.nd.android.pandareaderlib.util.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Most fields are package-private so that the listener, task and handler classes of this package
 * can read and write the browser state directly.
 */
public class FileBrowser extends SlidingBackActivity {

    /********************************** Dialog ID *************************/
    private static final int DlgProgress = 0;
    /**
     * Ids for the framework's managed dialogs: onCreateDialog builds the book-details and sort
     * dialogs, and onPrepareDialog refreshes the book-details dialog before each showing.
     */
    private static final int DLG_BOOK_DETAILS = 6020;
    private static final int DLG_SORT = 6030;

    /********************************** Property *************************/
    public static final String pandaReaderDir = StorageUtils.getSdcardRoot()
            + "/PandaReader/";
    /**
     * Evaluated once when the class loads; isSpecialFolder compares the end of the current path
     * against it.
     */
    public static final String storageRootDir = StoragePaths.getDefaultDir();
    public static final String ndPandaReaderDir = StorageUtils.getSdcardRoot()
            + "/nd/pandareader/";

    /*********************************** array list ***********************/
    private ArrayList<ArrayList<FileEntry>> sectionItems = new ArrayList<ArrayList<FileEntry>>();
    /**
     * folderItems and fileItems are emptied at the start of every listing in loadFileList and
     * again in onDestroy.
     */
    ArrayList<FileEntry> folderItems = new ArrayList<FileEntry>();
    ArrayList<FileEntry> fileItems = new ArrayList<FileEntry>();
    /**
     * Rows handed to the adapter. Index 0 is a header row when one is added: the count label in
     * search results or the parent entry inside a folder. Click and dialog indexes point into this
     * list.
     */
    ArrayList<FileEntry> displayItems = new ArrayList<FileEntry>();

    /************************************ File ***************************/
    File previousDir = null;
    /**
     * Directory being shown. While inSearchResult is set, openFile leaves it unchanged, so it
     * stays the directory the search began from.
     */
    File currentDir;

    /********************************** Text View *************************/
    private TextView pathLabel = null;
    private TextView pathValue = null;

    /************************************** Boolean ***********************/
    private boolean noBack = false;
    /**
     * Decides the header row, the path label, whether an entry's path comes from the entry itself
     * or from currentDir plus its name, and which action menus are offered.
     */
    boolean inSearchResult;
    boolean hasSubfolders = false;
    boolean searchEmpty;
    /**
     * Set by onItemClicked to drop further taps until an open finishes. openFile and hideSearchBar
     * clear it, and while it is set onKeyDown cancels fileHelper and swallows every key.
     */
    boolean busy = false;
    boolean flagT = false, flagU = false;
    /**
     * volatile so that a thread other than the UI thread sees the latest value loadDirectory
     * wrote.
     */
    volatile boolean loadingDirect = false;
    private boolean fromAddBook = false;

    /**
     * -1 means no sort is chosen and is used as the checked row of the sort dialogs. Only values
     * above 0 add a sort label to the count header, so index 0 gives an empty label.
     */
    int sortIndex = -1;
    String searchText;

    /*********************************** Int *****************************/
    int savedSelection = -1;
    /**
     * Row of displayItems that the item dialogs and handleItemAction act on.
     */
    int selectedIndex = 0;

    /********************************** Activity ****************************/
    Activity activity = this;

    /**
     * Filled in onCreate with four data-access objects: bookshelf, read history, favorites and
     * bookmarks.
     */
    List<Object> tabPages;

    /******************************** Handler ******************************/
    Handler handler = new BrowserHandler(this);

    /************************************ List View and Adapter ***********************/
    FileEntryAdapter itemAdapter;

    ReadHistoryDb bookshelfHelper = new ReadHistoryDb();

    /**
     * Emptied at the start of each listing and passed as the "fileList" extra when
     * onActivityResult starts TextViewerActivity.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();

    // File helper object to manage files and folders
    FileUtils fileHelper;

    /**
     * Holds the most recent item-action dialog built by showMessageDialog.
     */
    AlertDialogBuilder selectedIndexDialog = null;

    /*************************************** Button ******************************/
    private Button actionButton;

    /***************************************** View ******************************/
    private View searchBar;

    /****************************************** Animation *******************************/
    private Animation showAnimation;
    private Animation hideAnimation;

    /******************************************** Edit *************************************/
    private EditText searchInput;

    /****************************** CountDownLatch ***************************/
    CountDownLatch loadLatch;

    /**
     * Created anew in each onResume for the bind and reused by onPause to unbind.
     */
    private DownloadServiceConnection downloadConnection;

    /**
     * Result of the last bind attempt. onPause unbinds only when it is true.
     */
    private boolean downloadBound;

    DownloadServiceProxy downloadManager = null;

    /**
     * Holds the add-book sort dialog. While it is showing, loadDirectory runs its task inline
     * instead of through a waiting dialog. onDestroy cancels it.
     */
    private AlertDialogBuilder progressDialog = null;

    /* listener for left button */
    private View.OnClickListener leftButtonListener = new LeftButtonListener(this);

    private View.OnClickListener listMenuListener = new ListMenuListener(this);

    private View.OnClickListener aboutMenuListener = new AboutMenuListener(this);

    private View.OnClickListener settingMenuListener = new SettingMenuListener(this);

    /**
     * Three-item popup. dispatchTouchEvent offers it every touch first, and the menu and back keys
     * toggle or dismiss it.
     */
    PopupMenuView optionsMenu = null;

    /* listener for right button */
    private View.OnClickListener rightButtonListener = new RightButtonListener(this);

    private View.OnClickListener actionClickListener = new ActionButtonListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    /* listener for long click on list items */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);

    /* listener for list touch events */
    View.OnTouchListener listTouchListener = new ListTouchListener(this);

    private DialogInterface.OnClickListener dialogClickListener = new DialogCancelListener(this);

    /* Bridges through which the listener classes of this package reach private members */
    static void dispatchSearchTextChanged(FileBrowser browser, Editable editable) {
        // Each bridge forwards to the matching private method with no checks of its own.
        browser.onSearchTextChanged(editable);
    }

    static void dispatchOpenFile(FileBrowser browser, File file) {
        browser.openFile(file);
    }

    static void dispatchLoadFileList(FileBrowser browser, File[] files) {
        browser.loadFileList(files);
    }

    static void dispatchItemAction(FileBrowser browser, int which) {
        browser.handleItemAction(which);
    }

    static void dispatchUpdateDisplayList(FileBrowser browser, File file) {
        browser.updateDisplayList(file);
    }

    static void dispatchItemClicked(FileBrowser browser, int index) {
        browser.onItemClicked(index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_old_file_browser);

        settingContent = ReaderSettings.getInstance();

        tabPages = new ArrayList<Object>(2);
        tabPages.add(BookShelfDao.getInstance());
        tabPages.add(bookshelfHelper);
        tabPages.add(new FavoriteDao());
        tabPages.add(new BookMarkDao());

        showAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        fileHelper = FileUtils.newInstance(this);

        // A "Path" extra is used only when it is non-empty and points to an existing file.
        // Otherwise currentDir stays null and the fallback below runs.
        if (getIntent().getExtras() != null) {
            noBack = getIntent().getExtras().getBoolean("noBack");
            String currDirPath = getIntent().getStringExtra("Path");

            if (!TextUtils.isEmpty(currDirPath)) {
                File file = new File(currDirPath);
                if (file.exists()) {
                    currentDir = file;
                }
            }
        }

        if (currentDir == null) {
            String defaultDir = StoragePaths.getDefaultDir();
            // The saved path is tried only when the default directory is the primary one. For
            // example, a saved path that no longer exists falls back to the default directory.
            if (defaultDir.equals(StoragePaths.getPrimaryDir())) {
                SharedPreferences preferences = getSharedPreferences("setting",
                        0);
                String lastPath = preferences.getString("last_accessPath", null);
                if (lastPath == null || !new File(lastPath).exists()) {
                    lastPath = defaultDir;
                }
                defaultDir = lastPath;
                System.gc();
            }
            currentDir = new File(defaultDir);
        }

        pathLabel = (TextView) findViewById(R.id.file_path_label);
        pathValue = (TextView) findViewById(R.id.file_path_value);

        // currentDir has to be resolved by this point, because the label shows its absolute path.
        updatePathLabel();

        View v = findViewById(R.id.top_common);
        ((View) v.getParent()).setPadding(0, 0, 0, 0);

        ((TextView) findViewById(R.id.name_label)).setText(R.string.file_browser_title);

        searchBar = findViewById(R.id.file_search_bar);

        searchInput = (EditText) findViewById(R.id.file_search_input);
        actionButton = (Button) findViewById(R.id.file_search_action);

        // With input limits on, the watcher caps the search text at 255 characters. Either watcher
        // ends up in onSearchTextChanged.
        TextWatcher textWatcher = AppConfig.getInstance().isInputLengthLimited() ? new LimitedSearchWatcher(
                this, searchInput, 255) : new SearchWatcher(this);

        searchInput.addTextChangedListener(textWatcher);

        // An empty field labels the button Cancel, and any text labels it Search.
        // onSearchTextChanged and clearSearchText keep this rule.
        searchEmpty = TextUtils.isEmpty(searchInput.getText());

        actionButton.setText(searchEmpty ? R.string.cancel
                : R.string.file_browser_search);
        actionButton.setOnClickListener(actionClickListener);

        ListView fileList = (ListView) findViewById(R.id.file_list);
        fileList.setFastScrollEnabled(true);
        StorageUtils.setupFastScroll(fileList);
        fileList.setSelection(0);
        fileList.setDivider(getResources().getDrawable(
                R.color.book_detail_divider));
        fileList.setDividerHeight(0);
        fileList.setFadingEdgeLength(0);
        fileList.setFooterDividersEnabled(true);
        fileList.setOnTouchListener(listTouchListener);
        fileList.setOnItemLongClickListener(itemLongClickListener);
        fileList.setOnItemClickListener(itemClickListener);

        TextView left = (TextView) findViewById(R.id.common_back);
        left.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        left.setText("");
        left.setOnClickListener(leftButtonListener);

        TextView right = (TextView) findViewById(R.id.right_view);
        right.setBackgroundResource(R.drawable.btn_shop_search_selector);
        right.setVisibility(View.VISIBLE);
        right.setText("");
        right.setOnClickListener(rightButtonListener);

        // The third popup entry reads either shelf or exit, but keeps the shelf icon and
        // listMenuListener in both cases.
        int thirdItemText = AppConfig.getInstance().isMenuListEnabled() ? R.string.file_browser_menu_shelf
                : R.string.file_browser_menu_exit;

        // The three arrays are matched by position: label, icon and click listener for each entry.
        optionsMenu = new PopupMenuView(this, new int[]{
                R.string.file_browser_menu_settings, R.string.file_browser_menu_about, thirdItemText}, new int[]{R.drawable.file_browser_menu_settings, R.drawable.file_browser_menu_about, R.drawable.file_browser_menu_shelf}, new View.OnClickListener[]{settingMenuListener, aboutMenuListener, listMenuListener});

        // No listing is loaded here. Message 7050 goes to the BrowserHandler instead.
        handler.sendEmptyMessage(7050);

        fromAddBook = getIntent().getBooleanExtra("FromAddbook", false);
        // Opened for the add-book flow, the sort chooser appears at once and stays showing over
        // the first load.
        if (fromAddBook) {
            showAddBookDialog();
        }
    }

    /**
     * Uses the same sort list as the DLG_SORT dialog, but is shown directly and kept in
     * progressDialog, which loadDirectory checks.
     */
    final void showAddBookDialog() {
        AlertDialogBuilder.Builder aDialog = new AlertDialogBuilder.Builder(this);

        final String[] items = getResources().getStringArray(
                R.array.file_browser_sort);

        aDialog.setTitle(R.string.file_browser_list_title).setTitleColor(
                R.color.default_title).setSingleChoiceItems(items, sortIndex,
                new AddBookSortListener(this, items)).setNegativeButton(R.string.cancel,
                new AddBookCancelListener(this));

        progressDialog = aDialog.show();

    }

    private void onSearchTextChanged(Editable editable) {
        // Does nothing before onCreate has found the views, since the watcher can fire only after
        // they exist.
        if (searchInput != null && actionButton != null) {
            searchEmpty = TextUtils.isEmpty(searchInput.getText());
            actionButton.setText(searchEmpty ? R.string.cancel
                    : R.string.file_browser_search);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The popup menu gets the event first and, if it consumes it, the list and other views
        // never see it.
        if (optionsMenu != null && optionsMenu.dispatchTouch(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    final void saveSearchText() {
        // Copies the current field text so that later code can use it after the field is cleared.
        searchText = searchInput.getText().toString();
    }

    final void clearSearchText() {
        // Empties both the stored text and the field, which returns the button label to Cancel.
        searchText = "";
        searchInput.setText(searchText);
        searchEmpty = TextUtils.isEmpty(searchInput.getText());
        actionButton.setText(searchEmpty ? R.string.cancel
                : R.string.file_browser_search);
    }

    @Override
    public void onDestroy() {

        // displayItems and sectionItems are also set to null. updateDisplayList checks
        // displayItems for null, so a late call after destroy does nothing.
        if (fileItems != null) {
            fileItems.clear();
        }
        if (folderItems != null) {
            folderItems.clear();
        }
        if (displayItems != null) {
            displayItems.clear();
            displayItems = null;
        }
        if (sectionItems != null) {
            sectionItems.clear();
            sectionItems = null;
        }

        fileHelper = null;

        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // previousDir is set only after at least one openFile call, so a fresh screen does not
        // restore an old row.
        if (previousDir != null) {
            ((ListView) findViewById(R.id.file_list)).setSelection(savedSelection);
        }

        // A plain directory view is refreshed through message 7030 on every resume. A search
        // listing is kept as it is.
        if (!inSearchResult) {
            handler.sendEmptyMessage(7030);
        }

        downloadConnection = new DownloadConnection(this);

        // Binds with BIND_AUTO_CREATE against the application context. onPause undoes this.
        downloadBound = ServiceBindHelper.getInstance().bindService(this.getApplicationContext(),
                DownloadManagerService.class, null,
                downloadConnection,
                Context.BIND_AUTO_CREATE, true);
    }

    final void updatePathLabel() {
        if (pathLabel != null) {
            // Search mode shows the list title and an empty path, while browsing shows "Path: "
            // followed by the absolute directory.
            if (inSearchResult) {
                pathLabel.setText(R.string.file_browser_list_title);
                pathValue.setText("");
            } else {
                String label = getString(R.string.file_browser_path) + ": ";
                String dir = currentDir.getAbsolutePath();
                pathLabel.setText(label);
                pathValue.setText(dir);
            }
        }
    }

    @Override
    public void finish() {
        // Favorites are reloaded on every exit, because actions on this screen may have changed
        // files they point to.
        FavoriteManager.getInstance().reload();
        super.finish();
    }

    /**
     * Steps in order: with noBack set it just finishes, in search mode it returns to previousDir,
     * inside a folder it opens the parent, and at a storage root or at "/" it saves the path and
     * finishes. When getParent is null and the path is not "/", nothing happens.
     */
    final void goBack() {
        if (noBack) {
            finish();
            return;
        }


        if (inSearchResult) {

            // The flag is cleared before openFile so that openFile takes previousDir as the new
            // currentDir rather than keeping the search origin.
            inSearchResult = false;
            sortIndex = -1;
            openFile(previousDir);

        } else if (currentDir.getParent() != null) {
            if (FileUtils.isRootDir(currentDir)) {
                if (StoragePaths.getDefaultDir().equals(
                        StoragePaths.getPrimaryDir())) {
                    String curpath = currentDir.getAbsolutePath();

                    // The prefix check is case-insensitive, since both sides are lower-cased with
                    // the default locale. A path under the private directory is never saved as the
                    // last location.
                    if (!curpath.toLowerCase(Locale.getDefault()).startsWith(
                            StoragePaths
                                    .getPrivateDir().toLowerCase(Locale.getDefault()))) {
                        SharedPreferences preferences = this
                                .getSharedPreferences("setting", Context.MODE_PRIVATE);
                        preferences.edit()
                                .putString("last_accessPath", curpath).commit();
                    }

                    System.gc();

                }
                finish();
            } else {
                openFile(currentDir.getParentFile());
            }
        } else if (File.separator.equals(currentDir.getAbsolutePath())) {
            if (StoragePaths.getDefaultDir().equals(
                    StoragePaths
                            .getPrimaryDir())) {
                String curpath = currentDir.getAbsolutePath();

                if (!curpath.toLowerCase(Locale.getDefault()).startsWith(
                        StoragePaths
                                .getPrivateDir().toLowerCase(Locale.getDefault()))) {
                    SharedPreferences preferences = this.getSharedPreferences(
                            "setting", Context.MODE_PRIVATE);
                    preferences.edit()
                            .putString("last_accessPath", curpath).commit();
                }

                System.gc();

            }
            finish();
        }
    }

    /**
     * The parameter shadows the field, so this.currentDir is the directory being shown and
     * currentDir is the target. Directories replace the listing and are recorded as recent. Files
     * are handed to fileHelper, and the containing directory is saved as the last path. A missing
     * target only shows a toast.
     */
    private void openFile(File currentDir) {
        String filename;

        if (currentDir != null && currentDir.exists()) {

            filename = currentDir.getName();
            filename = filename.toLowerCase(Locale.getDefault());

            if (currentDir.isDirectory()) {
                previousDir = this.currentDir;
                // Example: opening a folder from search results loads that folder, but
                // this.currentDir keeps the search origin.
                this.currentDir = inSearchResult ? this.currentDir : currentDir;
                loadDirectory(currentDir);
                RecentDirManager.saveRecentDir(
                        currentDir);
            } else {
                fileHelper.openFile(currentDir);
                // For special file names previousDir becomes the file itself. Otherwise, in search
                // mode the earlier previousDir is kept.
                if (FileUtils.isSpecialFileName(filename)) {
                    previousDir = currentDir;
                } else {
                    previousDir = inSearchResult ? previousDir : currentDir;
                }
                if (StoragePaths
                        .getDefaultDir()
                        .equals(StoragePaths.getPrimaryDir())) {
                    // The saved path is this.currentDir, the directory that holds the file, not
                    // the file.
                    String curpath = this.currentDir.getAbsolutePath();

                    if (!curpath.toLowerCase(Locale.getDefault())
                            .startsWith(
                                    StoragePaths
                                            .getPrivateDir()
                                            .toLowerCase(Locale.getDefault()))) {
                        SharedPreferences preferences = this
                                .getSharedPreferences("setting", Context.MODE_PRIVATE);
                        preferences.edit()
                                .putString("last_accessPath", curpath).commit();
                    }
                }
            }

            // Clearing busy here lets the next tap through once an existing target has been
            // handled.
            busy = false;
        } else {
            ToastUtils.show(R.string.file_browser_not_found);
        }
    }

    /************************************************* Load Directory Methods *****************************************/
    private void loadDirectory(File file) {
        // Each load gets a fresh latch with a count of one, visible to the classes of this package
        // that take part in the load.
        loadLatch = new CountDownLatch(1);

        WaitingTask importTask = new LoadDirectoryTask(this, file);

        // While the add-book dialog is up, the task runs at once on this thread with loadingDirect
        // set. Otherwise it goes to the inherited showWaiting.
        if (progressDialog != null && progressDialog.isShowing()) {
            loadingDirect = true;
            importTask.run();
        } else {
            loadingDirect = false;
            showWaiting(importTask);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {

            case DlgProgress:
                // The loading dialog is indeterminate and cannot be cancelled by the user.
                ProgressDialog progressDialog = new ProgressDialog(
                        this);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                dialog = progressDialog;
                break;

            // The framework caches each dialog built here by id, so sortIndex is read only when
            // this dialog is first created. Only DLG_BOOK_DETAILS is refreshed in onPrepareDialog.
            case DLG_SORT:
                AlertDialogBuilder.Builder aDialog = new AlertDialogBuilder.Builder(this);

                final String[] items = getResources().getStringArray(
                        R.array.file_browser_sort);

                aDialog.setTitle(R.string.file_browser_list_title).setTitleColor(
                        R.color.default_title).setSingleChoiceItems(items, sortIndex,
                        new SortItemListener(this, items)).setNegativeButton(R.string.cancel,
                        new SortCancelListener(this));

                dialog = aDialog.create();

                break;

            case DLG_BOOK_DETAILS:
                dialog = FileUtils.createBookDetailsDialog(this,
                        new BookDetailsListener(this), null);
                break;

        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DLG_BOOK_DETAILS:
                FileUtils.prepareBookDetailsDialog((AlertDialogBuilder) dialog);
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    /************************************************ Update File List Methods ***********************************/
    private void updateDisplayList(File selectedFile) {

        // Rebuilds the list with a new count header and the selected file inserted right after it.
        // The list must already start with its header row, which is dropped. Example: [header, a,
        // b] becomes [header with count 3, selected, a, b]. When no icon is found, the file is
        // left out but the count still includes it.
        if (!(displayItems == null || selectedFile == null)) {
            ArrayList<FileEntry> tmp = new ArrayList<FileEntry>();
            tmp.addAll(displayItems);
            tmp.remove(0);
            displayItems.clear();
            int fileCount = tmp.size() + 1;
            String sortLabel = "";
            if (sortIndex > 0) {
                String[] sortLabels = getResources().getStringArray(
                        R.array.file_browser_sort);
                // sortIndex is above 0 here, so it indexes the same string array that the sort
                // dialogs list.
                sortLabel = sortLabels[sortIndex];
            }
            String countText = getString(R.string.file_browser_count, fileCount,
                    sortLabel);
            FileEntry tmpLabel = new FileEntry(null,
                    countText, null);
            displayItems.add(tmpLabel);
            Drawable icon = FileUtils.getFileIcon(selectedFile);
            String label = selectedFile.getName();
            String path = selectedFile.getAbsolutePath();
            if (icon != null) {
                FileEntry tmpFolder = new FileEntry(icon, label,
                        path);
                displayItems.add(tmpFolder);
            }
            displayItems.addAll(tmp);
            if (!(itemAdapter == null)) {
                itemAdapter.setItems(displayItems);
                itemAdapter.notifyDataSetChanged();
            }
        }
    }

    /************************************************ Search Methods *******************************************/

    final void showSearchBar() {
        // Works only when the bar is hidden. The old text is cleared first, so a reopened bar
        // always starts empty, with the button reading Cancel.
        if (searchBar.getVisibility() != View.VISIBLE) {
            clearSearchText();
            searchBar.setVisibility(View.VISIBLE);
            searchBar.startAnimation(showAnimation);
            searchInput.requestFocus();
            StorageUtils.showSoftInput(this.searchInput, 250L);
        }
    }

    final void hideSearchBar() {
        if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.setVisibility(View.GONE);
            searchBar.startAnimation(hideAnimation);
            searchInput.clearFocus();
            // Closing the search bar also releases the busy guard.
            busy = false;
            StorageUtils.hideSoftInput(this.searchInput);
        }
    }

    final void showItemDialog() {
        // An out-of-range selectedIndex or a null list shows the no-selection toast instead of a
        // menu.
        if (!(selectedIndex < 0 || displayItems == null || selectedIndex >= displayItems
                .size())) {
            FileEntry displayItem = displayItems.get(selectedIndex);
            if (isSpecialFolder(displayItem.getName())) {
                showMessageDialog(R.array.file_browser_actions_special_folder);
            } else {
                String path = displayItem.getPath();
                File file = null;
                // new File(null) throws NullPointerException, so a header row with no path ends
                // here without showing any dialog.
                try {
                    file = new File(path);
                } catch (NullPointerException e) {

                    e.printStackTrace();
                    return;

                }

                // Entries whose path contains the default directory, minus its first four
                // characters, get the books menus. Files there are split into readable and locked,
                // and each has a search variant.
                if (path.contains(StoragePaths.getDefaultDir()
                        .substring(4))) {
                    if (file.isDirectory()) {
                        showMessageDialog(R.array.file_browser_actions_books_folder);
                    } else {
                        if (isReadableItem()) {
                            showMessageDialog(inSearchResult ? R.array.file_browser_actions_books_file_search
                                    : R.array.file_browser_actions_books_file);
                        } else {
                            showMessageDialog(inSearchResult ? R.array.file_browser_actions_books_locked_search
                                    : R.array.file_browser_actions_books_locked);
                        }
                    }
                } else {
                    if (file.isDirectory()) {
                        showMessageDialog(R.array.file_browser_actions_folder);
                    } else {
                        showMessageDialog(inSearchResult ? R.array.file_browser_actions_file_search
                                : R.array.file_browser_actions_file);
                    }

                }
            }
        } else {
            ToastUtils.show(R.string.file_browser_no_selection);
        }
    }

    /**
     * Reads the type of the row at selectedIndex, so that index must be valid. Any type containing
     * "ndl" or "ndb" counts as locked, for example a type of "ndb" returns false.
     */
    private boolean isReadableItem() {
        FileEntry item = displayItems.get(selectedIndex);
        String suffix = item.getFileType(this);
        if (suffix.contains("ndl") || suffix.contains("ndb")) {

            return false;
        }

        return true;
    }

    /**
     * Shifts a row chosen in a shortened menu by a per-array offset. books_file and books_folder
     * add 1, and books_locked adds 2. books_file_search maps 0 to 1 and 1 to 3.
     * books_locked_search maps 0 to 3 and 1 to 4. file_search maps 0 to 0, 1 to 1 and 2 to 3. Any
     * other array is returned unchanged.
     */
    final int adjustSelection(int dlgIndex, int selection) {
        switch (dlgIndex) {
            case R.array.file_browser_actions_books_file:
                selection += 1;
                break;
            case R.array.file_browser_actions_books_file_search:
                selection += selection + 1 > 1 ? 2 : 1;
                break;

            case R.array.file_browser_actions_books_folder:
                selection += 1;
                break;
            case R.array.file_browser_actions_books_locked:
                selection += 2;
                break;
            case R.array.file_browser_actions_books_locked_search:
                selection += selection + 2 > 1 ? 3 : 2;
                break;
            case R.array.file_browser_actions_file_search:
                selection += selection > 1 ? 1 : 0;
                break;
            default:
                break;
        }
        return selection;
    }

    private void showMessageDialog(int what) {
        AlertDialogBuilder.Builder aDialog = new AlertDialogBuilder.Builder(this);
        // The array id is passed to ItemActionListener, so the click handler knows which menu
        // produced the chosen row.
        aDialog.setTitle(R.string.file_browser_actions).setTitleColor(R.color.default_title)
                .setItems(what, new ItemActionListener(this, what))
                .setNegativeButton(R.string.cancel, dialogClickListener);
        selectedIndexDialog = aDialog.create();
        selectedIndexDialog.show();
        // The dismiss listener is attached after show, on the dialog kept in selectedIndexDialog.
        selectedIndexDialog
                .setOnDismissListener(new ItemDialogDismissListener(this));
    }

    /************************************************ File Manager Methods **************************************/
    final void moveFile(File srcFile, final File targetFile,
                        final boolean hasConfirm) {
        // A null source or target returns silently. Otherwise the move runs as a MoveFileTask
        // through the waiting mechanism.
        if (srcFile == null || targetFile == null) {
            return;
        }
        showWaiting(new MoveFileTask(
                this, srcFile, targetFile, hasConfirm));
    }

    /**
     * Row indexes stand for move to default directory (0), rename (1), new folder (2), properties
     * (3) and share (4). Values outside 0 to 4 do nothing.
     */
    private void handleItemAction(final int which) {
        if (which == 0) {
            if (selectedIndex < 0 || selectedIndex >= displayItems.size()) {
                ToastUtils.show(R.string.file_browser_no_selection);
                return;
            }

            String name = displayItems.get(selectedIndex).getName();
            // Moves always target the default directory under the same name. The source comes from
            // the row path in search mode and from currentDir plus the name otherwise.
            String targetPath = StoragePaths.getDefaultDir() + "/" + name;
            String srcPath = inSearchResult ? displayItems.get(selectedIndex)
                    .getPath() : (currentDir + "/" + name);
            final File sourceFile = new File(srcPath);
            File targetFile = new File(targetPath);
            // An existing target needs confirmation first. OverwriteConfirmListener receives both
            // files.
            if (targetFile.exists()) {
                AlertDialogBuilder.Builder aDialog = new AlertDialogBuilder.Builder(
                        activity);
                aDialog.setTitle(R.string.file_browser_overwrite);
                aDialog.setPositiveButton(R.string.ok, new OverwriteConfirmListener(this, sourceFile,
                        targetFile));
                aDialog.setNegativeButton(R.string.cancel,
                        new OverwriteCancelListener(this));
                aDialog.show();
            } else {
                moveFile(sourceFile, targetFile, true);
            }
        } else if (which == 1) {
            if (selectedIndex < 0 || selectedIndex >= displayItems.size()) {
                ToastUtils.show(R.string.file_browser_no_selection);
                return;
            }
            String oldName = displayItems.get(selectedIndex).getName();
            // Locked types such as ndl or ndb are refused, with the same test showItemDialog uses.
            if (!isReadableItem()) {
                ToastUtils.show(R.string.file_browser_rename_refused);
            } else {
                Dialog dialog = createRenameDialog();
                dialog.show();

                String pathName = currentDir + "/" + oldName;
                int dotIndex = oldName.lastIndexOf(".");
                // Files are prefilled without their last extension, and folders keep the whole
                // name. Example: "a.b.txt" becomes "a.b", and a file with no dot keeps its full
                // name.
                String editText = (!(new File(pathName).isDirectory()) && dotIndex >= 0) ? oldName
                        .substring(0, dotIndex) : oldName;
                EditText input = (EditText) dialog
                        .findViewById(R.id.file_rename_input);
                input.setText(editText);
                // Places the cursor at the end of the prefilled name.
                Selection.setSelection(input.getText(), input.getText()
                        .length());
            }
        } else if (which == 2) {
            // A new folder needs a real current directory, so it is refused in search mode.
            if (inSearchResult) {
                ToastUtils.show(R.string.file_browser_not_in_search);
            } else {
                Dialog dialog = createNewFolderDialog();
                dialog.show();
            }
        } else if (which == 3) {
            Dialog dialog = createPropertiesDialog();
            dialog.show();
        } else if (which == 4) {
            // Shares the file at the row's stored path.
            String path = displayItems.get(selectedIndex).getPath();
            File f = new File(path);
            BookFileUtils.shareFile(activity, f);
        }
    }

    private Dialog createRenameDialog() {
        View body = LayoutInflater.from(this).inflate(
                R.layout.file_rename_view, null);
        EditText input = (EditText) body.findViewById(R.id.file_rename_input);
        // With input limits on, the rename field is capped at 255 characters, the same as the
        // search field.
        if (AppConfig.getInstance().isInputLengthLimited()) {
            input.addTextChangedListener(new LengthLimitWatcher(input, 255));
        }
        return new AlertDialogBuilder.Builder(this).setTitle(R.string.file_browser_rename)
                .setView(body)
                .setPositiveButton(R.string.ok, new RenameConfirmListener(this, input))
                .setNegativeButton(R.string.cancel, new RenameCancelListener(this, input))
                .create();
    }

    final Dialog createNewFolderDialog() {
        View body = LayoutInflater.from(this).inflate(
                R.layout.dialog_new_folder, null);
        EditText input = (EditText) body.findViewById(R.id.new_folder_name);
        // The folder name field is capped at 255 characters when input limits are on.
        if (AppConfig.getInstance().isInputLengthLimited()) {
            input.addTextChangedListener(new LengthLimitWatcher(input, 255));
        }
        return new AlertDialogBuilder.Builder(this).setTitle(R.string.new_folder_title)
                .setView(body)
                .setPositiveButton(R.string.ok, new NewFolderConfirmListener(this, input))
                .setNegativeButton(R.string.cancel, new NewFolderCancelListener(this,
                        input)).create();
    }

    private Dialog createPropertiesDialog() {
        String curPath;
        // An index past the end of the list shows the properties of the current directory instead
        // of a row.
        if (selectedIndex < displayItems.size()) {
            if (inSearchResult) {
                curPath = displayItems.get(selectedIndex).getPath();
            } else {
                String name = displayItems.get(selectedIndex).getName();
                curPath = currentDir + "/" + name;
            }
        } else {
            curPath = currentDir.getAbsolutePath();
        }
        File file = new File(curPath);
        String msg = BookFileUtils.getFileDetails(file, this);
        return new AlertDialogBuilder.Builder(this).setTitle(R.string.file_browser_properties)
                .setMessage(msg).setPositiveButton(R.string.ok, new PropertiesConfirmListener(this, file))
                .setNegativeButton(R.string.cancel, new PropertiesCancelListener(this)).create();
    }

    /* Refresh the list with a new style */
    final void refreshListStyle() {
        // Reapplies the divider setup from onCreate and clears the cache color hint.
        ListView fileList = (ListView) findViewById(R.id.file_list);
        fileList.setDivider(getResources().getDrawable(
                R.color.book_detail_divider));
        fileList.setDividerHeight(0);
        fileList.setCacheColorHint(0);
    }

    /************************************************* Load FileList Method ************************************/
    private void loadFileList(File[] f) {

        // Every list and the selected paths are reset before the new rows are built, so nothing
        // carries over from the previous directory or search.
        selectedPaths.clear();

        hasSubfolders = false;

        folderItems.clear();
        fileItems.clear();
        sectionItems.clear();
        displayItems.clear();

        if (inSearchResult) {
            // In search mode the header counts every file in the array and adds the sort label
            // when sortIndex is above 0.
            int fileCount = f.length;
            String sortLabel = "";
            if (sortIndex > 0) {
                String[] sortLabels = getResources().getStringArray(
                        R.array.file_browser_sort);
                sortLabel = sortLabels[sortIndex];
            }
            String countText = getString(R.string.file_browser_count, fileCount,
                    sortLabel);
            FileEntry tmpLabel = new FileEntry(null,
                    countText, null);
            displayItems.add(tmpLabel);
        } else if (currentDir.getParent() != null
                && !FileUtils.isRootDir(currentDir)) {
            Drawable icon = getResources().getDrawable(
                    R.drawable.file_browser_parent);
            FileEntry tmpParent = new FileEntry(
                    icon, getString(R.string.file_browser_parent),
                    null);
            displayItems.add(tmpParent);
        }

        // Empty raw-typed buffers are handed to the FileListLoader thread, which builds the rows
        // away from the UI thread.
        final ArrayList itemBuffer = new ArrayList();
        final ArrayList extraBuffer = new ArrayList();

        new FileListLoader(this, f, itemBuffer,
                extraBuffer).start();
    }

    private void onItemClicked(int index) {
        // Taps are ignored while busy, and row 0 in search results is the count header.
        if (busy || (inSearchResult && index == 0)) {
            return;
        }
        busy = true;

        // The parent row is recognised by its display text, so a file with exactly that name would
        // also trigger goBack.
        String name = displayItems.get(index).getName();

        if (name.equals(getString(R.string.file_browser_parent))) {
            goBack();
            busy = false;
        } else {
            File file = null;

            // The path comes from the row's stored path in search mode and from currentDir plus
            // the name otherwise.
            if (inSearchResult) {
                file = new File(displayItems.get(index).getPath());
            } else {
                file = new File(currentDir.getAbsolutePath() + "/"
                        + displayItems.get(index).getName());
            }

            if (file.exists()) {
                savedSelection = index;
                openFile(file);
            } else {
                // A missing row 0 is ignored without a toast. In every branch that does not reach
                // openFile, busy is cleared again.
                if (index > 0) {
                    ToastUtils.show(R.string.file_browser_not_found);
                    busy = false;
                } else {
                    busy = false;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While an open is running, any key cancels the fileHelper operation and is consumed.
        if (busy) {
            fileHelper.cancel();
            return true;
        }

        // Menu toggles the popup, but never opens it over a visible search bar, and the key is
        // consumed whenever the popup exists.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (optionsMenu != null) {
                if (optionsMenu.isShowing()) {
                    optionsMenu.dismiss();
                } else if (searchBar != null
                        && searchBar.getVisibility() != View.VISIBLE) {
                    optionsMenu.show(this);
                }

                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (optionsMenu != null && optionsMenu.isShowing()) {
                optionsMenu.dismiss();
                return true;
            }

            // Back closes the search bar and also leaves search mode, resetting the sort before
            // goUp could finish the screen.
            if (searchBar != null && searchBar.getVisibility() == View.VISIBLE) {
                inSearchResult = false;
                sortIndex = -1;
                StorageUtils.hideInputMethod(this);
                clearSearchText();
                hideSearchBar();
                return true;
            }

            // Back with nothing open uses goUp, which returns from a search or saves the path and
            // finishes. It never walks up to the parent folder.
            goUp();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 989, results 45 and 82 both forward the returned extras plus selectedPaths
        // to TextViewerActivity. 82 also adds the "from" and "autosplitstring" extras.
        if (requestCode == 989) {
            if (resultCode == 45) {
                Bundle bundle = data.getExtras();
                bundle.putStringArrayList("fileList", selectedPaths);
                Intent intent = new Intent(FileBrowser.this,
                        TextViewerActivity
                                .class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (resultCode == 82) {
                Bundle bundle = data.getExtras();
                bundle.putStringArrayList("fileList", selectedPaths);
                bundle.putString("from", "filebrowser");
                bundle.putString("autosplitstring", "autosplit");
                Intent intent = new Intent(FileBrowser.this,
                        TextViewerActivity
                                .class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (requestCode == 10000) {
            // Requests 10000 and 10010 are handled the same way: on RESULT_OK the reader starts at
            // offset 0, and any other result is ignored.
            if (resultCode == RESULT_OK) {
                Intent i = new Intent(this, TextViewerActivity.class);
                i.putExtras(data);
                i.putExtra("from", "filebrowser");
                i.putExtra("sectOffset", 0);
                startActivity(i);
            } else {
                return;
            }
        } else if (requestCode == 10010) {
            if (resultCode == RESULT_OK) {
                Intent i = new Intent(this, TextViewerActivity.class);
                i.putExtras(data);
                i.putExtra("from", "filebrowser");
                i.putExtra("sectOffset", 0);
                startActivity(i);
            } else {
                return;
            }
        }
    }

    private boolean isSpecialFolder(String folder) {
        boolean isSpecialFolder = false;
        String currentPath = currentDir.getAbsolutePath();
        // Only entries directly in a directory whose path ends with storageRootDir are checked.
        // The names are exact and case-sensitive, except that any name starting with "readme" in
        // any case matches. Example: "ReadMe.txt" matches but "images" does not.
        if (currentPath.endsWith(storageRootDir)) {
            if (folder.equals("Images")) {
                isSpecialFolder = true;
            } else if (folder.equals("RSS")) {
                isSpecialFolder = true;
            } else if (folder.equals("TXT")) {
                isSpecialFolder = true;
            } else if (folder.equals("covers")) {
                isSpecialFolder = true;
            } else if (folder.equals("download")) {
                isSpecialFolder = true;
            } else if (folder.toLowerCase(Locale.getDefault()).startsWith(
                    "readme")) {
                isSpecialFolder = true;
            }
        }
        return isSpecialFolder;
    }

    final void goUp() {
        // previousDir.isDirectory() is evaluated only in search mode, because of the
        // short-circuit. Leaving a search reopens the directory it started from.
        if (this.inSearchResult && previousDir.isDirectory()) {
            inSearchResult = false;
            sortIndex = -1;
            openFile(previousDir);
        } else {
            // This uses the same save rule as goBack: the current directory is stored only when
            // the default directory is the primary one and the path is outside the private
            // directory.
            if (StoragePaths.getDefaultDir().equals(
                    StoragePaths
                            .getPrimaryDir())) {
                String curpath = currentDir.getAbsolutePath();

                if (!curpath.toLowerCase(Locale.getDefault()).startsWith(
                        StoragePaths
                                .getPrivateDir().toLowerCase(Locale.getDefault()))) {
                    SharedPreferences preferences = this.getSharedPreferences(
                            "setting", Context.MODE_PRIVATE);
                    preferences.edit().putString("last_accessPath", curpath)
                            .commit();
                }

                System.gc();

            }
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ListView fileList = (ListView) findViewById(R.id.file_list);
        // Reapplies the list's own selected position whenever window focus changes.
        fileList.setSelection(fileList.getSelectedItemPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (downloadBound) {
            // The service is asked to stop right away only when TxtDownloaderService is not
            // running.
            boolean stopNow = !TxtDownloaderService.isRunning();

            ServiceBindHelper.getInstance().unbindService(this.getApplicationContext(),
                    DownloadManagerService.class,
                    downloadConnection, stopNow);

        }
    }

}
