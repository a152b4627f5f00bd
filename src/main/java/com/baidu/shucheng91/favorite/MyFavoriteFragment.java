/*
 * Shows the signed-in user's cloud favorites, loads them from the server page by page, and lets
 * the user open entries, add them to the local shelf or delete them. Login state drives the
 * screen: onLoginStateChanged either shows the no-login layout or calls reloadData. reloadData
 * fetches the first page on a TaskExecutor thread and then builds a fresh FavoriteListAdapter on
 * the UI thread; after that, LoadMoreHelper calls loadNextPage for later pages. The static
 * bookPaths and pendingAddIds are handed to the adapter and record which favorites already have a
 * local file or are being added. Long-press enters edit mode, and local broadcasts keep the list
 * in step with shelf changes and deletions made elsewhere.
 */
package com.baidu.shucheng91.favorite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.netprotocol.FavoriteBean;
import com.baidu.netprotocol.FavoriteResultBean;
import com.baidu.netprotocol.NdlFile;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.task.TaskExecutor;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.ui.account.AccountDataChangeListener;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookdetail.BookReadLauncher;
import com.baidu.shucheng.ui.bookshelf.db.ShelfBook;
import com.baidu.shucheng.ui.cloud.CloudBookActions;
import com.baidu.shucheng.ui.cloud.CloudStatistics;
import com.baidu.shucheng.ui.common.LoadMoreHelper;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng.ui.bookshelf.BookshelfHelper;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtil;
import com.baidu.shucheng91.favorite.ndview.FavoriteListAdapter;
import com.baidu.shucheng91.util.StatUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.BookNameUtil;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MyFavoriteFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Maps a book id to the path of its local file. It is static, so every instance and the
     * adapter share it. It is cleared when the view is created and refilled from the shelf in
     * loadFavorites, from addToShelf results and from the added-to-bookshelf broadcast. A tap on a
     * favorite whose id is present opens the reader instead of the detail page.
     */
    public static ConcurrentHashMap<String, String> bookPaths = new ConcurrentHashMap<>();
    /**
     * Ids of books that addToShelf is adding right now. An id enters before the download starts
     * and leaves once addBookToShelf returns; it also leaves when loadFavorites finds the book's
     * file on the shelf. Repeat adds of the same book are skipped while its id is here.
     */
    public static List<String> pendingAddIds = new CopyOnWriteArrayList<>();
    ViewGroup rootView;
    ListView listView;
    FavoriteListAdapter adapter;
    /**
     * True while the list shows selection checkboxes and the bottom edit bar. Load-more is turned
     * off while this is true (see canLoadMore).
     */
    private boolean editMode = false;
    LoadMoreHelper loadMoreHelper;
    View loadMoreView;
    BookReadLauncher bookDownloader;
    /**
     * Backing list for the adapter. fetchFavoritePage swaps in a new list and the adapter is then
     * rebuilt around it, so the adapter and this field refer to the same list only after that
     * rebuild.
     */
    List<FavoriteBean.Favorite> favorites;
    /**
     * Server-reported total of favorites. It is updated from every page response and decreased by
     * successful deletions.
     */
    AtomicInteger totalCount = new AtomicInteger(0);
    /**
     * Number of books the current addToShelf run actually placed on the shelf. The toast message
     * is built from it.
     */
    int addedCount;
    /**
     * Ids the server flags as offline. The list only grows, without duplicates, across pages and
     * reloads. addToShelf skips these ids.
     */
    List<String> offlineBookIds = new ArrayList<>();
    /**
     * Set when the first-page request returns null. updateViewState then shows the retry layout
     * instead of the list.
     */
    boolean loadFailed;
    DataPullover netClient = new DataPullover();
    /**
     * Page argument for the next list request: 0 for the first page, and afterwards whatever index
     * the server returned with the last page.
     */
    AtomicInteger pageIndex = new AtomicInteger(0);
    /**
     * Server's end-of-list flag. While it is true the adapter reports that no more pages can be
     * loaded.
     */
    AtomicBoolean isEnd = new AtomicBoolean(false);

    private ConstraintLayout noLoginLayout;
    private ConstraintLayout emptyLayout;
    private ConstraintLayout loginLayout;
    private ConstraintLayout retryLayout;
    private Button uploadButton;
    private ConstraintLayout editBottomLayout;
    private TextView selectAllView;
    private ProgressBar loadingProgress;

    /**
     * Image loader passed to the adapter. resetState and onDestroy release it, and resetState
     * replaces it with a new one on each reload.
     */
    ImageLoader requestTask;
    private BroadcastReceiver shelfReceiver;
    private BroadcastReceiver deleteReceiver;
    private AccountDataChangeListener loginListener;
    private AccountDataChangeListener userInfoListener;
    /**
     * Null until the first login check. Because of this the first call to onLoginStateChanged
     * always acts, and later calls act only when the state actually flips.
     */
    private Boolean loggedIn;

    public static MyFavoriteFragment newInstance() {
        return new MyFavoriteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops paths left from an earlier view. loadFavorites refills the map from the current
        // shelf before the list is shown.
        bookPaths.clear();
        return inflater.inflate(R.layout.fragment_my_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatUtil.onEvent(getHostActivity(), "cloudShelfOriginalPage", null);
        this.rootView = (ViewGroup) view;
        bindViews();
        registerReceivers();
        // Applies the current login state at once. Since loggedIn is still null, this call either
        // starts a load or shows the no-login layout.
        onLoginStateChanged(AccountManager.getInstance().getUserInfo());
    }

    private void reloadData() {
        // resetState only starts the load in the background, so updateViewState runs first with no
        // adapter. The first call also binds the list view and edit bar. Both the empty and list
        // layouts are hidden until the data arrives.
        resetState();
        updateViewState();
    }

    void resetState() {
        // Releases the previous loader before replacing it, so a reload does not keep two loaders
        // alive.
        if (requestTask != null)
            requestTask.release();
        this.requestTask = new ImageLoader();
        this.bookDownloader = new BookReadLauncher(getHostActivity());
        this.favorites = new ArrayList<>();
        // Starts the asynchronous first-page load. The adapter is rebuilt when it finishes.
        loadFavorites();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the adapter exists, a refresh is enough to reflect changes to bookPaths and
        // pendingAddIds made while the screen was hidden. Without an adapter, a load is started
        // only when nothing is loading and the no-login layout is hidden.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else if (loadingProgress.getVisibility() == View.GONE && noLoginLayout.getVisibility() == View.GONE) {
            // No list yet, nothing loading and logged in: load the data
            resetState();
        }
    }

    /**
     * Registers two account listeners and two local broadcast receivers. unregisterReceivers
     * removes them in onDestroy. Both account listeners route to onLoginStateChanged, so a change
     * reaching it twice does nothing more, because of the loggedIn guard.
     */
    private void registerReceivers() {
        AccountManager accountManager = AccountManager.getInstance();
        this.loginListener = createLoginListener();
        accountManager.addListener(loginListener);
        // Account callbacks may arrive off the UI thread, so the state change is posted to the
        // host UI thread before any views are touched.
        accountManager.addListener(userInfoListener = new UserInfoChangeListener() {
            @Override
            public void onUserInfoChanged(final UserInfoBean userInfoBean) {
                runOnHostUiThread(() -> onLoginStateChanged(userInfoBean));
            }
        });

        // Both the generic shelf-changed action and the added-to-bookshelf action go to one
        // receiver, which tells them apart by action name.
        IntentFilter addShelfBookFilter = new IntentFilter();
        addShelfBookFilter.addAction(CloudBookActions.ACTION_SHELF_CHANGED);
        addShelfBookFilter.addAction("com.nd.android.pandareader.actionAddedBookshelf");
        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(shelfReceiver = createShelfReceiver(), addShelfBookFilter);

        // Deletions made elsewhere are heard here so the list can reload when any shown favorite
        // is affected.
        IntentFilter deleteBookFilter = new IntentFilter();
        deleteBookFilter.addAction(CloudBookActions.ACTION_DELETE_BOOKS);
        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(deleteReceiver = createDeleteReceiver(), deleteBookFilter);
    }

    /**
     * Builds the login listener. Its behaviour matches the inline user-info listener: both post
     * onLoginStateChanged to the UI thread.
     */
    public AccountDataChangeListener createLoginListener() {
        return new UserInfoChangeListener() {
            @Override
            public void onUserInfoChanged(final UserInfoBean userInfoBean) {
                runOnHostUiThread(() -> onLoginStateChanged(userInfoBean));
            }
        };
    }

    /**
     * A non-null user means logged in. Moving from null or false to true reloads the list; moving
     * from null or true to false shows the no-login layout. A repeated report of the same state is
     * ignored.
     */
    private void onLoginStateChanged(UserInfoBean userInfoBean) {
        if (userInfoBean != null) {
            if (loggedIn == null || !loggedIn) {
                loggedIn = true;
                reloadData();
            }
        } else if (loggedIn == null || loggedIn) {
            loggedIn = false;
            showNoLogin();
        }
    }

    /**
     * Each listener and receiver is removed only if it was created, so this is harmless when
     * registerReceivers never ran.
     */
    private void unregisterReceivers() {
        if (loginListener != null) {
            AccountManager.getInstance().removeListener(loginListener);
        }
        if (userInfoListener != null) {
            AccountManager.getInstance().removeListener(userInfoListener);
        }
        if (shelfReceiver != null) {
            LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(shelfReceiver);
        }
        if (deleteReceiver != null) {
            LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(deleteReceiver);
        }
    }

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Runs on a TaskExecutor thread. It first records the files of shelf books that exist on disk,
     * then fetches page 0, and finally builds a new adapter and LoadMoreHelper on the UI thread.
     * The list view, adapter, load-more view and helper are all replaced on every call, so a
     * reload starts paging afresh.
     */
    private void loadFavorites() {
        showLoading();
        TaskExecutor.execute(() -> {
            // Remember the local copies of shelf books so they open straight in the reader
            List<ShelfBook> shelfBooks = BookshelfHelper.getShelfBooks();
            // Shelf entries are copied into ShelfBookInfo objects first; the second loop below
            // reads only the copies.
            ArrayList<ShelfBookInfo> bookInfos = new ArrayList<>();
            for (ShelfBook shelfBook : shelfBooks) {
                ShelfBookInfo bookInfo = new ShelfBookInfo(shelfBook.getFilePath());
                bookInfo.bookId = shelfBook.getBookId();
                bookInfo.bookName = shelfBook.getBookName();
                bookInfo.chapterName = shelfBook.getChapterName();
                bookInfo.chapterIndex = shelfBook.getChapterIndex();
                bookInfo.resType = shelfBook.getResType();
                bookInfos.add(bookInfo);
            }
            if (!bookInfos.isEmpty()) {
                int size = bookInfos.size();
                for (int i = 0; i < size; i++) {
                    ShelfBookInfo bookInfo = bookInfos.get(i);
                    if (bookInfo != null) {
                        String path = bookInfo.filePath;
                        if (!TextUtils.isEmpty(path)) {
                            String bookId = bookInfo.bookId;
                            // Only books with an id and a file that exists on disk are recorded. A
                            // book found here is already on the shelf, so it is also removed from
                            // pendingAddIds.
                            if (!TextUtils.isEmpty(bookId) && new File(path).exists()) {
                                pendingAddIds.remove(bookId);
                                bookPaths.put(bookId, path);
                            }
                        }
                    }
                }
            }
            // Waits 800 ms before the request. An interrupt only prints the trace, and the load
            // then continues.
            try {
                Thread.sleep(800L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Returns null on any failure. That null becomes loadFailed below and makes the retry
            // layout appear.
            List<FavoriteBean.Favorite> list = fetchFavoritePage();
            runOnHostUiThread(() -> {
                try {
                    // The view may not have been bound yet if updateViewState has not run, so it
                    // is looked up here on first use.
                    if (listView == null) {
                        listView = (ListView) rootView.findViewById(R.id.store_listView);
                    }
                    loadFailed = list == null;
                    // The load-more row is inflated with the list as parent but not attached; the
                    // adapter and LoadMoreHelper both use this same view.
                    loadMoreView = getHostActivity().getLayoutInflater().inflate(R.layout.item_load_more, listView, false);
                    appendFavorites(list);
                    // The adapter receives the current favorites list and the two shared static
                    // collections, so later changes to them show up after notifyDataSetChanged.
                    adapter = new FavoriteListAdapter(this, requestTask, bookDownloader, favorites, bookPaths, pendingAddIds) {
                        @Override
                        public boolean canLoadMore() {
                            // Paging stays off in edit mode, so the list does not grow while items
                            // are being selected; it also stays off once the server has reported
                            // the end.
                            return !MyFavoriteFragment.this.editMode && !MyFavoriteFragment.this.isEnd.get();
                        }

                        @Override
                        protected View getLoadMoreView(ViewGroup parent) {
                            return MyFavoriteFragment.this.loadMoreView;
                        }
                    };
                    // LoadMoreHelper calls onLoadMore when the load-more row is reached, and that
                    // in turn calls loadNextPage.
                    loadMoreHelper = new LoadMoreHelper(listView, adapter, loadMoreView) {
                        @Override
                        public void onLoadMore() {
                            MyFavoriteFragment.this.loadNextPage();
                        }
                    };
                    // Wrapped in a try block so that a detached host (for example a null activity)
                    // cannot crash the UI callback; the exception is only printed.
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    hideLoading();
                    updateViewState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    /**
     * A null or empty page leaves the list unchanged. An empty first page therefore yields an
     * empty adapter and the empty layout.
     */
    private void appendFavorites(List<FavoriteBean.Favorite> list) {
        if (list != null && !list.isEmpty()) {
            favorites.addAll(list);
        }
    }

    /**
     * Synchronous, so it must run off the UI thread. It resets paging to page 0 and swaps in an
     * empty favorites list before requesting. On a response with code 0 and a parsable body, it
     * stores the server's index, count and end flag and returns the page, which may be empty.
     * Otherwise it returns null and leaves those counters untouched.
     */
    List<FavoriteBean.Favorite> fetchFavoritePage() {
        pageIndex.set(0);
        favorites = new ArrayList<>();
        LoginResponse netWorkResult = netClient.requestSync(
                DataPullover.ActionType.ACT,
                7001, LoginUrlBuilder.buildFavoriteListUrl(pageIndex.get(), 20),
                LoginResponse.class);
        if (netWorkResult != null && netWorkResult.getCode() == 0) {
            FavoriteBean favoriteBean = FavoriteBean.getIns(netWorkResult.getResult());
            if (favoriteBean != null) {
                List<FavoriteBean.Favorite> list = favoriteBean.getList();
                if (list != null && !list.isEmpty()) {
                    // Offline ids are recorded before the page is returned, so addToShelf can skip
                    // them.
                    recordOfflineIds(list);
                }
                // The returned index becomes the page argument that loadNextPage sends next.
                pageIndex.getAndSet(favoriteBean.getIndex());
                totalCount.getAndSet(favoriteBean.getCount());
                isEnd.getAndSet(favoriteBean.isEnd());
                return list;

            }
        }
        return null;
    }

    private void loadNextPage() {
        TaskExecutor.execute(() -> {
            // Same request as fetchFavoritePage but with the stored pageIndex. pageIndex is not
            // reset, so pages keep following on from the last response.
            LoginResponse netWorkResult = netClient.requestSync(
                    DataPullover.ActionType.ACT,
                    7001, LoginUrlBuilder.buildFavoriteListUrl(pageIndex.get(), 20),
                    LoginResponse.class);
            if (netWorkResult != null && netWorkResult.getCode() == 0) {
                FavoriteBean favoriteBean = FavoriteBean.getIns(netWorkResult.getResult());
                if (favoriteBean != null) {
                    List<FavoriteBean.Favorite> list = favoriteBean.getList();
                    // A null list counts as a failure and falls through to setLoadFailed; an empty
                    // list is appended as a successful page.
                    if (list != null) {
                        recordOfflineIds(list);
                        pageIndex.getAndSet(favoriteBean.getIndex());
                        // The append and refresh are posted to the UI thread, while totalCount and
                        // isEnd are set on this thread right after posting. canLoadMore may
                        // therefore read them slightly before or after the rows appear.
                        runOnHostUiThread(() -> {
                            try {
                                favorites.addAll(list);
                                loadMoreHelper.loadComplete();
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        totalCount.getAndSet(favoriteBean.getCount());
                        isEnd.getAndSet(favoriteBean.isEnd());
                        return;
                    }
                }
            }
            // Any failed step marks the load-more row as failed. onItemClick then retries when
            // that row is tapped.
            runOnHostUiThread(() -> {
                try {
                    loadMoreHelper.setLoadFailed(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    /**
     * Acts only on RESULT_OK. Request 1000 comes from the upload screen and reloads the favorites.
     * Request 1001 comes from the login screen and calls reloadData, which also rebuilds the edit
     * bar bindings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    loadFavorites();
                    break;
                case 1001:
                    reloadData();
                default:
                    break;
            }
        }
    }

    /**
     * Adds the id of each offline-flagged favorite to offlineBookIds once. The contains check
     * keeps the list free of duplicates across pages.
     */
    private void recordOfflineIds(List<FavoriteBean.Favorite> favorites) {
        for (int i = 0; i < favorites.size(); i++) {
            FavoriteBean.Favorite f = favorites.get(i);
            String bookid = f.getBookid();
            if (f.isOfflineShelf() && !offlineBookIds.contains(bookid)) {
                offlineBookIds.add(bookid);
            }
        }
    }

    /**
     * Binds only the views that exist before login. The list view and edit bar are bound later by
     * initListView through updateViewState.
     */
    private void bindViews() {
        noLoginLayout = (ConstraintLayout) rootView.findViewById(R.id.cloud_store_no_login_cl);
        rootView.findViewById(R.id.cloud_store_login_bt).setOnClickListener(this);
        emptyLayout = (ConstraintLayout) rootView.findViewById(R.id.cloud_store_empty_cl);
        rootView.findViewById(R.id.cloud_store_upload_bt).setOnClickListener(this);
        loginLayout = (ConstraintLayout) rootView.findViewById(R.id.clout_store_login_cl);
        retryLayout = (ConstraintLayout) rootView.findViewById(R.id.cloud_retry_container);
        rootView.findViewById(R.id.retry).setOnClickListener(this);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.cloud_loading_progress);
    }

    /**
     * Hides every other content layout, so only the login prompt is left visible.
     */
    private void showNoLogin() {
        noLoginLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }

    /**
     * Chooses which layout is shown. A failed load shows retry. No adapter yet hides both the list
     * and empty layouts. An empty adapter shows the empty layout, and anything else shows the
     * list. The upload button and edit bar are swapped by editMode.
     */
    void updateViewState() {
        // uploadButton and editBottomLayout are assigned only in setupEditBar, so this lazy init
        // must have run before the edit-mode branches below or updateEditBar are used.
        if (listView == null) {
            initListView();
        }
        noLoginLayout.setVisibility(View.GONE);
        // The retry layout takes priority over the data, even if an adapter from an earlier load
        // still exists.
        if (loadFailed) {
            loginLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        } else {
            retryLayout.setVisibility(View.GONE);
            // The no-adapter branch covers the moment after reloadData, before the first page has
            // arrived.
            if (adapter != null) {
                if (editMode) {
                    uploadButton.setVisibility(View.GONE);
                    editBottomLayout.setVisibility(View.VISIBLE);
                } else {
                    uploadButton.setVisibility(View.VISIBLE);
                    editBottomLayout.setVisibility(View.GONE);
                }
                if (adapter.isEmpty()) {
                    loginLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    loginLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            } else {
                loginLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs once per view, from updateViewState when listView is still null.
     */
    private void initListView() {
        setupListView();
        setupEditBar();
    }

    private void setupListView() {
        listView = (ListView) rootView.findViewById(R.id.store_listView);
        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        // Transparent selector, divider and cache hint, with zero divider height and fading edge,
        // leave only the row layouts themselves visible.
        listView.setSelector(getResources().getDrawable(R.color.transparent));
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * Binds the upload button and the edit bar buttons to onClick. The edit bar starts in whatever
     * visibility the layout declares until updateEditBar or updateViewState sets it.
     */
    private void setupEditBar() {
        uploadButton = (Button) rootView.findViewById(R.id.cloud_goto_upload_bt);
        uploadButton.setOnClickListener(this);
        editBottomLayout = (ConstraintLayout) rootView.findViewById(R.id.clout_edit_bottom);
        selectAllView = (TextView) editBottomLayout.findViewById(R.id.cloud_edit_select_all);
        selectAllView.setOnClickListener(this);
        editBottomLayout.findViewById(R.id.cloud_download_bt).setOnClickListener(this);
        editBottomLayout.findViewById(R.id.cloud_delete_bt).setOnClickListener(this);
        editBottomLayout.findViewById(R.id.cloud_cancel_bt).setOnClickListener(this);
    }

    /**
     * Leaving edit mode clears every selection before the adapter switches mode, so a later edit
     * session starts with nothing selected. This needs a non-null adapter.
     */
    private void setEditMode(boolean setEditMode) {
        this.editMode = setEditMode;
        if (!editMode) {
            adapter.setAllSelected(false);
        }
        adapter.setEditMode(setEditMode);
        updateEditBar();
        adapter.notifyDataSetChanged();
    }

    /**
     * Releases the image loader and adapter, then removes the account listeners and local
     * receivers, so callbacks stop reaching this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        if (requestTask != null)
            requestTask.release();
        if (adapter != null)
            adapter.destroy();
        unregisterReceivers();
        super.onDestroy();
    }

    /**
     * Back while in edit mode only leaves edit mode and consumes the key. Any other key, or back
     * outside edit mode, goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (editMode) {
                    setEditMode(false);
                    flag = true;
                }
                break;
        }
        return flag || super.onKeyDown(keyCode, event);
    }

    /**
     * Handles all clicks that bindViews and setupEditBar wire here. Clicks that
     * UrlUtil.canClick(500) rejects are dropped before any action runs.
     */
    @Override
    public void onClick(View v) {
        if (!UrlUtil.canClick(500))
            return;
        switch (v.getId()) {
            case R.id.cloud_goto_upload_bt:
            case R.id.cloud_store_upload_bt:
                CloudStatistics.logUploadClick();
                // Request code 1000 links the upload screen's OK result to the reload in
                // onActivityResult.
                startActivityForResult(new Intent(getHostActivity(), MyFavoriteUploadActivity.class), 1000);
                break;
            case R.id.cloud_edit_select_all:
                // Flips the select-all indicator and applies the new state to every row.
                // updateSelectAll later keeps it in step with single-row toggles.
                selectAllView.setSelected(!selectAllView.isSelected());
                adapter.setAllSelected(selectAllView.isSelected());
                adapter.notifyDataSetChanged();
                break;
            case R.id.cloud_download_bt:
                // An empty or null selection only shows a toast. Otherwise a copy of the ids is
                // handed to addToShelf, which edits its list, and edit mode ends at once while the
                // adds continue in the background.
                if (adapter.getSelectedIds() == null
                        || adapter.getSelectedIds().isEmpty()) {
                    ToastUtil.show(R.string.cloud_no_select);
                } else {
                    ArrayList<String> selectedIds = new ArrayList<>(adapter.getSelectedIds());
                    addToShelf(selectedIds);
                    setEditMode(false);
                }
                break;
            case R.id.cloud_delete_bt:
                // The dialog checks the selection itself, so an empty selection gets the same
                // toast as download.
                showDeleteDialog();
                break;
            case R.id.cloud_cancel_bt:
                setEditMode(false);
                break;
            case R.id.retry:
                retryLayout.setVisibility(View.GONE);
                loadFavorites();
                break;
            case R.id.cloud_store_login_bt:
                // Request code 1001 links the login screen's OK result to reloadData in
                // onActivityResult.
                LoginActivity.startForResult(getHostActivity(), 1001);
                break;
        }
    }

    private void showDeleteDialog() {
        // The selection is copied now, so clearing it when edit mode ends does not change the ids
        // the dialog will delete.
        final ArrayList<String> selectedIds = new ArrayList<>(adapter.getSelectedIds());
        if (selectedIds.isEmpty()) {
            ToastUtil.show(R.string.cloud_no_select);
        } else {
            new AlertDialogBuilder.Builder(getHostActivity())
                    .setTitle(R.string.cloud_delete_title)
                    .setMessage(getString(R.string.cloud_delete_message, selectedIds.size()))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.sure,
                            (dialog, which) -> {
                                // Confirming starts the delete request and leaves edit mode. The
                                // list itself changes only when the server replies.
                                deleteFavorites(selectedIds);
                                setEditMode(false);
                            })
                    .show();
        }
    }

    /**
     * Runs on a TaskExecutor thread. It first drops ids that already have a file, are pending or
     * are offline, and marks the rest pending. It then adds each remaining book through
     * bookDownloader, records its path, and shows one summary toast. It ends with a shelf-changed
     * broadcast. selectedIds is changed in place, so callers pass a copy.
     */
    private void addToShelf(ArrayList<String> selectedIds) {
        TaskExecutor.execute(() -> {
            ConcurrentHashMap<String, String> paths = bookPaths;
            // The favorites size is taken now; the lookup loop below walks a snapshot copy of the
            // list.
            int favoriteCount = favorites.size();
            int selectedCount = selectedIds.size();
            // Reset for each run, because the field outlives single calls.
            addedCount = 0;
            int existCount = 0;
            // Skip books that are already on the shelf, being added or offline
            for (int i = 0; i < selectedIds.size(); i++) {
                String bookId = selectedIds.get(i);
                // A book counts as existing if it is already on the shelf, already being added, or
                // offline. Only the others are marked pending and downloaded.
                if (!paths.containsKey(bookId) && !pendingAddIds.contains(bookId) && !offlineBookIds.contains(bookId)) {
                    pendingAddIds.add(bookId);
                } else {
                    existCount++;
                    // Removing shifts the following ids left, so stepping i back checks the id
                    // that moved into this slot. Example: ids a, b, c with b on the shelf leaves
                    // a, c with existCount 1.
                    selectedIds.remove(bookId);
                    i--;
                }
            }
            // Refreshes rows right away so the newly pending ids are shown before the downloads,
            // which may be slow, begin.
            runOnHostUiThread(() -> adapter.notifyDataSetChanged());
            String bookName = null;
            // Works on a snapshot so the search does not read the live list while the UI thread
            // may change it.
            List<FavoriteBean.Favorite> favoriteList = new ArrayList<>(favorites);
            for (int i = 0; i < selectedIds.size(); i++) {
                String bookId = selectedIds.get(i);
                int j = 0;
                // Linear search for the favorite whose id matches. Only the first match is added,
                // and the break ends the search.
                while (j < favoriteCount) {
                    FavoriteBean.Favorite favorite = favoriteList.get(j);
                    if (!TextUtils.equals(bookId, favorite.getBookid())) {
                        j++;
                        continue;
                    }
                    // The name of the last matched book is kept. It is used in the toast when
                    // exactly one book was selected and added.
                    bookName = favorite.getBookname();
                    // Epub favorites are passed as an NdlFile built by toNdlFile; for the others
                    // that argument is null.
                    NdlFile file = bookDownloader.addBookToShelf(favorite.getBookid(),
                            BookNameUtil.format(favorite.getBookname()), "0", null, toNdlFile(favorite));
                    // A null result is not counted as added, so the book ends up in the failure
                    // branch of the message.
                    if (file != null) {
                        String absolutePath = file.getAbsolutePath();
                        if (!TextUtils.isEmpty(absolutePath)) {
                            bookPaths.put(file.getBookId(), absolutePath);
                        }
                        addedCount++;
                    }
                    // Runs whether or not the add worked, so a failed book can be selected again
                    // later.
                    pendingAddIds.remove(bookId);
                    break;
                }
            }
            // Example with 5 selected: 5 already present gives the all-on-shelf text with 5. 2
            // present and 2 added leaves 1 failed and gives the partial-failure text with 4 and 1.
            // 0 present and 5 added gives the success text with 5. 2 present and 3 added gives the
            // text with 3 added and 2 existing. With exactly one book added and none failed or
            // present, its name is shown instead of a count.
            String message;
            // The branch order matters: the all-present check comes first, then any failures
            // (added plus existing short of selected), then the mixed added-and-existing case.
            if (existCount == selectedCount) {
                message = selectedCount == 1
                        ? ApplicationInit.baseContext.getString(R.string.one_on_shelf)
                        : ApplicationInit.baseContext.getString(R.string.all_on_shelf, selectedCount);
            } else if (addedCount + existCount != selectedCount) {
                message = ApplicationInit.baseContext.getString(R.string.cloud_add_bookshelf_fail,
                        addedCount + existCount, selectedCount - addedCount - existCount);
            } else if (existCount == 0) {
                message = addedCount == 1
                        ? ApplicationInit.baseContext.getString(R.string.add_one_bookshelf_success, bookName)
                        : ApplicationInit.baseContext.getString(R.string.add_bookshelf_success, addedCount);
            } else {
                message = ApplicationInit.baseContext.getString(R.string.cloud_search_add_bookshelf_success1,
                        addedCount, existCount);
            }
            // One toast summarises the whole batch, whatever mix of results it had.
            ToastUtil.showText(message);
            // Broadcast on the local bus; this fragment's own shelf receiver hears it and
            // refreshes the rows.
            Intent intent = new Intent(CloudBookActions.ACTION_SHELF_CHANGED);
            LocalBroadcastManager.getInstance(getHostActivity()).sendBroadcast(intent);
        });
    }

    /**
     * Sends the delete request asynchronously; the callback handles both the reply and errors.
     * Local rows are removed only for the ids the server lists as successful, so a partial delete
     * leaves the failed rows in place.
     */
    private void deleteFavorites(final ArrayList<String> list) {
        netClient.request(
                DataPullover.ActionType.ACT,
                7001,
                LoginUrlBuilder.buildDeleteFavoriteUrl(list),
                LoginResponse.class,
                null,
                null,
                new ActionCallback() {
                    @Override
                    public void onPulled(int actionType, Object objData,
                                         DataPullover.ResponseInfo respInfo) {
                        // The result is cast before the code check. A null result throws inside
                        // handleResponse and ends in the catch, which shows the delete-failed
                        // toast.
                        LoginResponse netWorkResult = (LoginResponse) objData;
                        handleResponse(actionType, netWorkResult, respInfo);
                    }

                    public void handleResponse(int actionType, LoginResponse netWorkResult, DataPullover.ResponseInfo respInfo) {
                        try {
                            // Code 0 plus a parsable body is success; a code other than 0 or an
                            // unparsable body gives the delete-failed toast.
                            if (netWorkResult.getCode() == 0) {
                                String resultStr = netWorkResult.getResult();
                                FavoriteResultBean result = FavoriteResultBean.getIns(resultStr);
                                if (result != null) {
                                    // The list is changed on the UI thread because the adapter
                                    // reads it there.
                                    runOnHostUiThread(() -> {
                                        List<String> success = result.getSuccess();
                                        if (success != null && !success.isEmpty()) {
                                            int size = success.size();
                                            for (int i = 0; i < size; i++) {
                                                String bookId = success.get(i);
                                                // Every favorite with a matching id is removed;
                                                // stepping j back after a removal checks the row
                                                // that moved into slot j.
                                                for (int j = 0; j < favorites.size(); j++) {
                                                    FavoriteBean.Favorite favorite = favorites.get(j);
                                                    if (bookId.equals(favorite.getBookid())) {
                                                        favorites.remove(favorite);
                                                        j--;
                                                    }
                                                }
                                            }
                                            // The toast count is the number of ids the server
                                            // reports, not the number of rows removed here.
                                            ToastUtil.showText(getString(R.string.delete_file, size));
                                            // If the loaded rows are used up while the server
                                            // still had a non-zero total, the counter is zeroed
                                            // and a fresh first page is fetched. That picks up
                                            // favorites from pages not yet loaded.
                                            if (favorites.isEmpty() && totalCount.get() != 0) {
                                                totalCount.getAndSet(0);
                                                resetState();
                                            } else {
                                                // Equivalent to subtracting the deleted count: a
                                                // total of 30 with 3 deleted leaves 27.
                                                totalCount.getAndSet(totalCount.addAndGet(-size));
                                                adapter.notifyDataSetChanged();
                                                updateViewState();
                                            }
                                        }
                                    });
                                } else {
                                    ToastUtil.show(R.string.delete_fail);
                                }
                            } else {
                                ToastUtil.show(R.string.delete_fail);
                            }
                        } catch (Exception e) {
                            // Any exception during parsing or the UI post is logged and shown as a
                            // failed delete.
                            Logger.e(e.getMessage() + "");
                            ToastUtil.show(R.string.delete_fail);
                        }
                    }

                    @Override
                    public void onError(int actionType, int responseCode,
                                        DataPullover.ResponseInfo respInfo) {
                        // A transport error is reported as a network failure when no network is
                        // available, and as a failed delete otherwise.
                        if (!NetworkUtil.isNetworkAvailable()) {
                            ToastUtil.show(R.string.common_message_netConnectFail);
                        } else {
                            ToastUtil.show(R.string.delete_fail);
                        }
                    }
                }, true);
    }

    /**
     * Long-press is refused while a page is loading and has not failed, so the list does not
     * change while a selection starts. Otherwise it enters edit mode and reuses onItemClick, so
     * the pressed row is toggled at once.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (loadMoreHelper != null && loadMoreHelper.isLoading() && !loadMoreHelper.isLoadFailed()) {
            ToastUtil.showText(getString(R.string.loading_operate_later));
        } else {
            if (!editMode) {
                setEditMode(true);
            }
            onItemClick(adapterView, view, position, id);
        }
        // The event is always consumed, so no normal click follows the long-press.
        return true;
    }

    /**
     * Entering edit mode resets the select-all indicator, matching the selection that setEditMode
     * cleared on the way out.
     */
    private void updateEditBar() {
        if (editMode) {
            this.selectAllView.setSelected(false);
            uploadButton.setVisibility(View.GONE);
            editBottomLayout.setVisibility(View.VISIBLE);
        } else {
            uploadButton.setVisibility(View.VISIBLE);
            editBottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rows are told apart by the view tag: the load-more row carries the text load_more and
     * favorite rows carry their Favorite. Clicks that UrlUtil.canClick(200) rejects are dropped.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!UrlUtil.canClick(200))
            return;
        Object tag = view.getTag(R.id.tag);
        if ("load_more".equals(tag)) {
            // A tap on the load-more row retries only after a failure; while a load is running it
            // does nothing.
            if (loadMoreHelper.isLoadFailed()) {
                loadMoreHelper.setLoadFailed(false);
                loadNextPage();
            }
        } else if (tag instanceof FavoriteBean.Favorite) {
            FavoriteBean.Favorite favorite = (FavoriteBean.Favorite) tag;
            if (editMode) {
                // In edit mode a tap toggles selection, and the list is then locked for 350 ms
                // through UrlUtil.lockView.
                adapter.toggleSelected(favorite);
                adapter.notifyDataSetChanged();
                UrlUtil.lockView(adapterView, 350L);
            } else {
                // Offline books open nothing and only show a toast.
                if (favorite.isOfflineShelf()) {
                    ToastUtil.show(R.string.book_is_offline_noew);
                } else {
                    // Books with a known local file open directly in the reader; an empty stored
                    // path does nothing. All other books open their detail page.
                    if (bookPaths != null && bookPaths.containsKey(favorite.getBookid())) {//若为本地添加的图书，直接跳到阅读页
                        String bookPath = bookPaths.get(favorite.getBookid());
                        if (!TextUtils.isEmpty(bookPath)) {
                            ReaderLauncher.openBook(getHostActivity(), bookPath);
                        }
                    } else {
                        BaseBookDetailActivity.openBookDetail(getHostActivity(), favorite.getBookid(), null, favorite.getBookrestype());
                    }
                }
            }
        }
    }

    /**
     * ACTION_SHELF_CHANGED only refreshes rows, because the adapter reads the shared path and
     * pending collections. The added-to-bookshelf action stores the new book's path, so a later
     * tap opens the reader.
     */
    public BroadcastReceiver createShelfReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (intent != null) {
                        if (CloudBookActions.ACTION_SHELF_CHANGED.equals(intent.getAction())) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else if ("com.nd.android.pandareader.actionAddedBookshelf".equals(intent.getAction())) {
                            String bookId = intent.getStringExtra("bookId");
                            String absolutePath = intent.getStringExtra("absolutePath");
                            // The path is stored only when both extras are present and not empty.
                            if(!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(absolutePath)){
                                bookPaths.put(bookId, absolutePath);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Reloads only if at least one deleted id matches a loaded favorite; deletions of other books
     * are ignored. Edit mode is left first, so the reload starts with selection cleared.
     */
    public BroadcastReceiver createDeleteReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (intent != null) {
                        // If the extra is absent, the id loop throws and the catch below ends the
                        // callback.
                        ArrayList<String> bookIds = intent.getStringArrayListExtra(CloudBookActions.EXTRA_BOOK_IDS);
                        boolean flag = false;
                        // The flag breaks both loops at the first match, so the scan stops as soon
                        // as one affected favorite is found.
                        for (FavoriteBean.Favorite favorite : favorites) {
                            for (String id : bookIds) {
                                if (TextUtils.equals(favorite.getBookid(), id)) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (flag) {
                                break;
                            }
                        }
                        if (flag) {
                            setEditMode(false);
                            loadFavorites();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Builds shelf metadata only for epub favorites. It returns null for a null favorite or any
     * other type, and addToShelf passes that result on unchanged.
     */
    public static NdlFile toNdlFile(FavoriteBean.Favorite favorite) {
        if (favorite != null && favorite.isEpubBook()) {
            NdlFile ndlFile = new NdlFile();
            ndlFile.setEpubType();
            ndlFile.setBookId(favorite.getBookid());
            ndlFile.setBookName(favorite.getBookname());
            ndlFile.setAuthor(favorite.getAuthorname());
            ndlFile.setImgUrl(favorite.getFrontcover());
            ndlFile.setIntroduction(favorite.getBookdesc());
            ndlFile.setEpub_part_url(favorite.getEpuburl());
            return ndlFile;
        }
        return null;
    }

    /**
     * Marks select-all only when every selectable row is selected: 3 of 3 marks it, 2 of 3 clears
     * it.
     */
    public void updateSelectAll(int selectCount, int canChooseCount) {
        selectAllView.setSelected(selectCount == canChooseCount);
    }
}
