/*
 * Runs the bookshelf screen: it lists the book files and folders of the current storage folder,
 * fits them to a persisted shelf order, and shows them in a draggable grid with edit, select-all,
 * delete, sort, import and search actions. Setup comes in two phases. onViewCreated wires the
 * shared BookshelfManager singleton (handler, listeners, observers, current folder) and registers
 * a storage-media receiver, while the view-bound work runs later in InitTask, started by
 * loadDeferred directly when the fragment is added, or else flagged and followed by a handler
 * message from onAttach. reloadFiles is the central data path: it scans the folder, records new
 * paths, applies the saved order, hands the list to the adapter and prunes the selection. Edit
 * mode is the manager's mode flag plus an animated panel, and many follow-up steps are posted as
 * numbered messages to ShelfHandler, so their effects land after the posting method returns.
 */
package com.baidu.shucheng.ui.main;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.NdlFile;
import com.baidu.shucheng.base.ShelfPage;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.bookshelf.BookFileInfoDialog;
import com.baidu.shucheng.ui.bookshelf.DragGridView;
import com.baidu.shucheng.ui.bookshelf.ShelfAddRequest;
import com.baidu.shucheng.ui.bookshelf.ShelfBookAdder;
import com.baidu.shucheng.ui.bookshelf.ShelfCleaner;
import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.ShelfDefaultBooks;
import com.baidu.shucheng.ui.bookshelf.ShelfDeleteDialog;
import com.baidu.shucheng.ui.bookshelf.ShelfFolderBinder;
import com.baidu.shucheng.ui.bookshelf.ShelfHandler;
import com.baidu.shucheng.ui.bookshelf.ShelfLoadTracker;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.ShelfMode;
import com.baidu.shucheng.ui.bookshelf.ShelfStat;
import com.baidu.shucheng.ui.bookshelf.SwipeRefreshLayout;
import com.baidu.shucheng.ui.bookshelf.adapter.ShelfAdapter;
import com.baidu.shucheng.ui.bookshelf.adapter.ShelfGridAdapter;
import com.baidu.shucheng.ui.bookshelf.cache.ShelfCache;
import com.baidu.shucheng.ui.bookshelf.db.ShelfRecord;
import com.baidu.shucheng.ui.bookshelf.drag.DragProcess;
import com.baidu.shucheng.ui.bookshelf.drag.DragState;
import com.baidu.shucheng.ui.bookshelf.drag.SimpleDragProcess;
import com.baidu.shucheng.ui.bookshelf.floatview.FloatViewManager;
import com.baidu.shucheng.ui.bookshelf.folder.FolderMerger;
import com.baidu.shucheng.ui.bookshelf.helper.ScrollHintHelper;
import com.baidu.shucheng.ui.bookshelf.importmenu.ImportMenu;
import com.baidu.shucheng.ui.bookshelf.helper.ShelfRefreshHelper;
import com.baidu.shucheng.ui.bookshelf.helper.SideMenuHelper;
import com.baidu.shucheng.ui.bookshelf.importmenu.SortPopup;
import com.baidu.shucheng.ui.bookshelf.panel.PanelHost;
import com.baidu.shucheng.ui.bookshelf.panel.ShelfPanelController;
import com.baidu.shucheng.ui.bookshelf.updatecover.UpdateCoverActivity;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;
import com.baidu.shucheng91.AppConfig;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookshelf.BookFileUtils;
import com.baidu.shucheng91.bookread.data.ReadHistoryDb;
import com.baidu.shucheng91.bookread.epub.EpubInfo;
import com.baidu.shucheng91.bookread.ndb.data.NdbInitializer;
import com.baidu.shucheng91.bookshelf.BookshelfUtil;
import com.baidu.shucheng91.bookshelf.ShelfEventHandler;
import com.baidu.shucheng91.bookshelf.ShelfSorter;
import com.baidu.shucheng91.browser.core.DownloadBookProvider;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.bookread.CloudProgressHelper;
import com.baidu.shucheng91.common.ServiceController;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.guide.GuideConfig;
import com.baidu.shucheng91.common.guide.GuideManager;
import com.baidu.shucheng91.common.guide.ShelfGuide;
import com.baidu.shucheng91.common.observer.BookChangeObserver;
import com.baidu.shucheng91.download.DownloadManagerService;
import com.baidu.shucheng91.favorite.FavoriteChangeListener;
import com.baidu.shucheng91.favorite.FavoriteManager;
import com.baidu.shucheng91.favorite.FavoriteSyncListener;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.SavePower;
import com.baidu.shucheng91.util.UrlUtil;
import com.baidu.shucheng91.util.file.FileCleaner;
import com.baidu.shucheng91.zone.ZoneManager;
import com.baidu.shucheng91.push.PushManager;
import com.baidu.shucheng91.zone.search.SearchLauncher;
import com.baidu.wx.pagerlib.TabView;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.ScreenUtil;
import com.nd.android.pandareaderlib.util.VersionUtils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import cn.bd.service.bdsys.SystemInfo;
import cn.computron.stat.Analytics;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookShelfFragment extends BaseFragment implements View.OnClickListener, ShelfPage.Callback, PanelHost {
    /**
     * Static, so it is shared by every instance: onResume sets it after the first free-space
     * check, and only onDestroyView clears it, which lets that check run once per view lifetime.
     */
    private static boolean tipShown;
    /**
     * Package-private and filled from the singleton in initShelfManager or onAttach; most methods
     * below dereference it without a null check, so they need one of those two to have run first.
     */
    BookshelfManager bookshelfManager;
    private ShelfAdapter gridAdapter;
    private HomeFragment homeFragment;
    private Animation hideAnim;
    /**
     * Set when the running app version had not been recorded yet; migrateFoldersIfNeeded and
     * resetPendingImport read it, and resetPendingImport clears it, so the version-change import
     * is attempted once.
     */
    private boolean importPending;
    /**
     * Holds the info dialog last opened by importBookFile; a new call dismisses the old dialog
     * before replacing it, and onStop dismisses it.
     */
    private BookFileInfoDialog bookLoader;
    /**
     * Run once at the start of the next onResume and then cleared.
     */
    private Runnable pendingRunnable;
    /**
     * Pair of (byTime, foldersFirst) kept until the next onResume, which turns it into message 112
     * with arg1 0 when the first value is true and 1 otherwise, then sets it back to null.
     */
    Pair<Boolean, Boolean> pendingSortResult;
    private RelativeLayout editPanel;
    private DragGridView gridView;
    private TextView selectAllButton;
    private TabView syncButton;
    private Animation showAnim;
    private ImportMenu importMenu;
    private SortPopup sortPopup;
    private View rootView;
    /**
     * Reset to 0 in onViewCreated and raised at the end of each onResume, so the first resume
     * posts no message 104, the second posts it at once, and later ones post it after 300 ms.
     */
    private int resumeCount;
    /**
     * Set by loadDeferred when the fragment is not added yet; onAttach checks it to post the
     * deferred load message.
     */
    private boolean needsDeferredLoad;
    private View recommendLayout;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout topBar;
    private ShelfRefreshHelper shelfHelper;
    private ScrollHintHelper scrollHelper;
    private SideMenuHelper sideHelper;
    private ShelfPanelController editModeHelper;
    private ZoneManager zoneManager;
    /**
     * Book filter used for every directory listing in reloadFiles, collectFilesRecursive and the
     * child scan of new folders.
     */
    private FileFilter fileFilter = BookshelfUtil.getBookFilter();
    /**
     * Reacts only to media intents whose data string ends with the SD card path. On mount it
     * restores the folder remembered at removal time (or falls back to the books dir) and reloads;
     * on removal it remembers a current folder outside the storage root and moves the shelf to
     * that root.
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getDataString().endsWith(StorageUtils.SDCARD_PATH)) {
                if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")) {
                    String path = ReaderSettings.getSavedFolderPath();
                    if (path != null) {
                        File file = new File(path);
                        // The else branch also runs when the saved path equals the current folder
                        // or no longer exists, so in those cases the shelf goes back to the books
                        // dir instead of staying put.
                        if (file.exists() && BookShelfFragment.this.bookshelfManager.getCurrentFolder() != null
                                && !path.equals(BookShelfFragment.this.bookshelfManager.getCurrentFolder().getAbsolutePath())) {
                            BookShelfFragment.this.bookshelfManager.setCurrentFolder(file);
                        } else {
                            BookShelfFragment.this.bookshelfManager.setCurrentFolder(new File(StorageUtils.getBooksDir()));
                        }
                        // Runs only when a saved path was present; with no saved path a mount
                        // event changes nothing.
                        BookShelfFragment.this.reloadShelfContents();
                    }
                } else if (intent.getAction().equals("android.intent.action.MEDIA_REMOVED")
                        || intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")
                        || intent.getAction().equals("android.intent.action.MEDIA_BAD_REMOVAL")) {
                    String storagePath = StorageUtils.getStorageRoot();
                    // Only a folder outside the storage root is switched; for example, with the
                    // root at /storage/emulated/0, a current folder below it is left alone.
                    if (BookShelfFragment.this.bookshelfManager.getCurrentFolder() != null
                            && !BookShelfFragment.this.bookshelfManager.getCurrentFolder().getAbsolutePath().startsWith(storagePath)) {
                        // The current path is saved before switching so the mount branch can
                        // restore it later.
                        ReaderSettings.setSavedFolderPath(BookShelfFragment.this.bookshelfManager.getCurrentFolder().getAbsolutePath());
                        BookShelfFragment.this.bookshelfManager.setCurrentFolder(new File(storagePath));
                        BookShelfFragment.this.reloadShelfContents();
                    }
                }
            }
        }
    };
    /**
     * Drag callbacks installed on the grid at the end of InitTask; every index they get is a
     * position in the manager's shelf files list.
     */
    private DragProcess dragListener = new SimpleDragProcess() {
        @Override
        public boolean canDrag(int i) {
            // Dragging needs grid mode and the shelf tab on screen. An index of -1 or one at or
            // past the list size skips the lock check; any other index is refused when the folder
            // helper reports that entry as locked.
            return ReaderSettings.isGridMode() && (i == -1 || i >= BookShelfFragment.this.bookshelfManager.getShelfFiles().size()
                    || !BookshelfManager.getInstance().getFolderHelper().isLocked(BookShelfFragment.this.bookshelfManager.getShelfFiles().get(i)))
                    && BookShelfFragment.this.getHomeFragment().isShelfShowing();
        }

        @Override
        public void onSwap(int from, int to) {
            try {
                // Moves one entry: with [A, B, C], from 0 to 2 removes A to give [B, C], then
                // inserts at 2 to give [B, C, A].
                File file = BookShelfFragment.this.bookshelfManager.getShelfFiles().get(from);
                BookShelfFragment.this.bookshelfManager.getShelfFiles().remove(from);
                BookShelfFragment.this.bookshelfManager.getShelfFiles().add(to, file);
                // The new order is persisted on a worker thread so the drag is not held up by
                // storage writes; message 100 is posted right after, without waiting for the save.
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        BookshelfUtil.saveOrder(BookShelfFragment.this.bookshelfManager.getShelfFiles());
                    }
                });
                BookShelfFragment.this.bookshelfManager.getHandler().sendEmptyMessage(100);
            } catch (Exception e) {
                Logger.e(e);
            }
        }

        @Override
        public boolean canMerge(int index, int targetIndex) {
            boolean mergeable;
            // Both positions must lie inside the shelf list, so a header, footer or stale index
            // yields false instead of an exception.
            if (BookShelfFragment.this.bookshelfManager.getShelfFiles().size() > index && BookShelfFragment.this.bookshelfManager.getShelfFiles().size() > targetIndex) {
                File file = BookShelfFragment.this.bookshelfManager.getShelfFiles().get(index);
                File target = BookShelfFragment.this.bookshelfManager.getShelfFiles().get(targetIndex);
                mergeable = canMergeFiles(BookShelfFragment.this.getHostActivity(), file, target);
            } else {
                mergeable = false;
            }
            return mergeable;
        }

        @Override
        public List<String> onMerge(int index, int targetIndex) {
            // Merges the entry at index into the one at targetIndex under ROOT_PATH, passing both
            // the manager's list and the adapter's items, and returns what mergeFiles returns.
            return mergeFiles(BookShelfFragment.this.getHostActivity(), BookshelfConfig.ROOT_PATH, BookShelfFragment.this.bookshelfManager.getShelfFiles(), BookShelfFragment.this.gridAdapter.getItems(), index, targetIndex);
        }

        @Override
        public FolderMerger createMerger() {
            return buildMerger(BookShelfFragment.this.getHostActivity(), BookShelfFragment.this.gridView);
        }

        @Override
        public String getRootPath() {
            return BookshelfConfig.ROOT_PATH;
        }
    };
    /**
     * Counter raised through addTicks and reset to 0 on every onResume; isUnderLimit stays true
     * below 3, e.g. addTicks(2) then addTicks(1) reaches 3 and makes it false.
     */
    private int pendingLoadTicks = 0;

    public void addTicks(int i) {
        this.pendingLoadTicks += i;
    }

    public boolean isUnderLimit() {
        return this.pendingLoadTicks < 3;
    }

    /**
     * Does nothing when the rebuild is marked as skipped. Otherwise edit mode is left first, then
     * the order is rebuilt off the UI thread.
     */
    public void syncOnStart() {
        if (!ReaderSettings.isShelfRebuildSkipped()) {
            if (ShelfMode.isEditing(this.bookshelfManager.getMode())) {
                exitEditMode();
            }
            // Rebuild the saved shelf order in the background, then notify the handler
            Observable.create(emitter -> {
                saveShelfOrder();
                // Message 123 is sent only after saveShelfOrder has returned, so its handling sees
                // the rebuilt order; the emitted value is not consumed by the subscriber.
                this.bookshelfManager.getHandler().sendEmptyMessage(123);
                emitter.onNext(true);
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    /**
     * The cache is cleared before the files are re-read so stale entries are not shown. This is
     * the manager's on-loaded listener and needs editModeHelper, which InitTask sets.
     */
    public void reloadShelf() {
        ShelfCache.clear();
        reloadFiles();
        this.editModeHelper.refresh();
    }

    public void refreshSideHelper() {
        if (this.sideHelper != null) {
            this.sideHelper.refresh();
        }
    }

    /**
     * Guarded by UrlUtil.canTrigger keyed on the side helper's hash code with 300, so a call it
     * rejects changes neither the menu nor the home fragment. The scroll hint is hidden only when
     * the setting asks for it.
     */
    public void enterSideMode(boolean z) {
        if (this.sideHelper != null && UrlUtil.canTrigger(this.sideHelper.hashCode(), 300)) {
            this.sideHelper.open(z);
            ensureHomeFragment();
            if (this.homeFragment != null) {
                this.homeFragment.onSideMenuOpen(z);
            }
            if (ReaderSettings.isHintHiddenOnSideMenu()) {
                hideScrollHelper();
            }
        }
    }

    /**
     * Uses the same guard as enterSideMode; unlike opening, closing always shows the scroll hint
     * again.
     */
    public void exitSideMode(boolean z) {
        if (this.sideHelper != null && UrlUtil.canTrigger(this.sideHelper.hashCode(), 300)) {
            this.sideHelper.close(z);
            ensureHomeFragment();
            if (this.homeFragment != null) {
                this.homeFragment.onSideMenuClose(z);
            }
            showScrollHelper();
        }
    }

    /**
     * Does nothing until InitTask has found the grid; otherwise it reapplies the column setup for
     * the current display mode and relays out.
     */
    public void refreshGridLayout() {
        if (this.gridView != null) {
            updateGridColumns();
            this.gridView.relayout();
        }
    }

    /**
     * Grid mode gives three columns of the configured width; list mode gives one column as wide as
     * the screen.
     */
    private void updateGridColumns() {
        if (ReaderSettings.isGridMode()) {
            this.gridView.setNumColumns(3);
            this.gridView.setColumnWidth(BookshelfConfig.COLUMN_WIDTH);
        } else {
            this.gridView.setNumColumns(1);
            this.gridView.setColumnWidth(ScreenUtil.getScreenWidth(this.gridView.getContext()));
        }
    }

    /**
     * Packs the guide flag and the book id into the fragment arguments under the keys
     * "need_show_guide" and "h5_book_id".
     */
    public static BookShelfFragment newInstance(boolean z, String str) {
        BookShelfFragment bookShelfFragment = new BookShelfFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("need_show_guide", z);
        bundle.putString("h5_book_id", str);
        bookShelfFragment.setArguments(bundle);
        return bookShelfFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflation is tried a second time after a NullPointerException; if that also fails, the
        // user gets a toast and the process is ended with System.exit(0).
        try {
            this.rootView = layoutInflater.inflate(R.layout.fragment_bookshelf, viewGroup, false);
        } catch (NullPointerException e) {
            try {
                this.rootView = layoutInflater.inflate(R.layout.fragment_bookshelf, viewGroup, false);
            } catch (NullPointerException e2) {
                ToastUtil.showText("请重启应用");
                System.exit(0);
            }
        }
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The manager is set up before the media receiver is registered, so a broadcast arriving
        // right away finds a handler and a current folder.
        initShelfManager();
        ShelfStat.onShelfCreated();
        this.resumeCount = 0;
        FavoriteManager.getInstance().reload();
        if (!ReaderSettings.isNoticeChecked()) {
            ActivityStack.getInstance().refreshNotice();
        }
        ApplicationInit.shelfCreated = true;
        String version = SystemInfo.getVersionName(ApplicationInit.appContext);
        // Runs once per new version name: legacy settings and history are migrated, the version is
        // recorded, and importPending asks the next InitTask to start an import.
        if (!VersionUtils.isRecorded(getHostActivity(), version)) {
            migrateLegacyData();
            VersionUtils.record(getHostActivity(), version);
            this.importPending = true;
        }
        registerMediaReceiver();
    }

    /**
     * Migrates only when the last recorded version has a dot and its digits, read as one number,
     * are below 81001; for example "8.10.0" becomes 8100 and migrates, while "8.10.01" becomes
     * 81001 and does not. A null last version skips it.
     */
    private void migrateLegacyData() {
        String lastVersion = VersionUtils.getLastVersion(getHostActivity());
        if (lastVersion != null && lastVersion.contains(".") && Long.valueOf(lastVersion.replaceAll("\\.", "")) < 81001L) {
            ReaderSettings.setCurrentSetting(ReaderSettings.getLegacySetting());
            ReadHistoryDb.upgrade();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.bookLoader != null) {
            this.bookLoader.dismissDialog();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean z = true;
        // Because of short-circuit evaluation, a touch on the top bar, a shown recommend layout, a
        // showing import menu or a showing sort popup (with no drag going on) skips the panel
        // controller. Any other touch is offered to the controller first, and only an unconsumed
        // one goes on to the helpers and super.
        if (!DragState.getInstance().isDragging() && (UrlUtil.isTouchInView(this.topBar, motionEvent)
                || this.recommendLayout != null && this.recommendLayout.isShown() && UrlUtil.isTouchInView(this.recommendLayout, motionEvent)
                || this.importMenu != null && this.importMenu.isShowing() && UrlUtil.isTouchInView(this.importMenu.getContentView(), motionEvent)
                || this.sortPopup != null && this.sortPopup.isShowing() && UrlUtil.isTouchInView(this.sortPopup.getContentView(), motionEvent))
                || !ShelfPanelController.getInstance().handleTouch(motionEvent)) {
            if (this.scrollHelper != null) {
                this.scrollHelper.onTouch(motionEvent);
            }
            // A press outside the open side menu's view closes it, animated.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && this.sideHelper != null && this.sideHelper.isOpen() && !UrlUtil.isTouchInView(this.sideHelper.getView(), motionEvent)) {
                exitSideMode(true);
            }
            // When the panel controller consumed the touch, this block is skipped and true is
            // returned.
            z = super.onTouchEvent(motionEvent);
        }
        return z;
    }

    /**
     * Installs a fresh ShelfHandler bound to this instance so handler messages reach the live
     * fragment, and resets the current folder to the books dir on each view creation.
     */
    private void initShelfManager() {
        if (this.bookshelfManager == null) {
            this.bookshelfManager = BookshelfManager.getInstance();
        }
        this.bookshelfManager.setHandler(new ShelfHandler(this));
        this.bookshelfManager.setEventHandler(new ShelfEventHandler());
        this.bookshelfManager.setCurrentFolder(getStorageDir());
        // Every step from here to the observer list is in one try block: a failure logs and skips
        // the remaining steps, but the on-loaded listener below is still set.
        try {
            NdbInitializer.init(getHostActivity());
            migrateFoldersIfNeeded();
            this.bookshelfManager.setDownloadProvider(DownloadBookProvider.create(getHostActivity()));
            this.bookshelfManager.setFavoriteListener(new FavoriteChangeListener());
            this.bookshelfManager.setFavoriteSyncListener(new FavoriteSyncListener());
            BookChangeObserver observer = new BookChangeObserver();
            // Message 106 is also what onAttach posts for a deferred load.
            this.bookshelfManager.getHandler().sendEmptyMessage(106);
            // Observers are added in this order: book source, default observer, then the new
            // BookChangeObserver.
            this.bookshelfManager.getObservers().add(this.bookshelfManager.getBookSource());
            this.bookshelfManager.getObservers().add(this.bookshelfManager.getDefaultObserver());
            this.bookshelfManager.getObservers().add(observer);
        } catch (Exception e) {
            Logger.w(e);
        }
        // From now on, each completed load re-runs reloadShelf on this fragment.
        this.bookshelfManager.setOnLoadedListener(this::reloadShelf);
    }

    private void releaseShelfManager() {
        ShelfCleaner.release(this.bookshelfManager);
    }

    @Override
    public void onLowMemory() {
    }

    /**
     * Valid only after onCreateView has set rootView.
     */
    public View findViewById(int i) {
        return this.rootView.findViewById(i);
    }

    @Override
    public void onDestroyView() {
        // Popups are dismissed and their fields nulled, so a later view gets new instances from
        // the lazy getters.
        if (this.importMenu != null) {
            this.importMenu.dismiss();
            this.importMenu = null;
        }
        if (this.sortPopup != null) {
            this.sortPopup.hide();
            this.sortPopup = null;
        }
        if (this.shelfHelper != null) {
            this.shelfHelper.release();
        }
        try {
            // Throwable is caught because unregistering a receiver that was never registered
            // throws IllegalArgumentException, which can happen when registration failed earlier.
            getHostActivity().unregisterReceiver(this.mediaReceiver);
        } catch (Throwable th) {
            Logger.e(th);
        }
        releaseShelfManager();
        super.onDestroyView();
        // Clears the global created flag set in onViewCreated and resets tipShown, so the next
        // shelf view checks free space again.
        ApplicationInit.shelfCreated = false;
        // Passes true for the download service's state through ServiceController once the shelf
        // view is gone.
        ServiceController.getInstance().setServiceState(getHostActivity().getApplicationContext(), DownloadManagerService.class, true);
        tipShown = false;
        try {
            // Remove temp files older than two days
            FileCleaner.deleteOlderThan(new File(StorageUtils.getPath("/temp/")), 172800000L);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stores the system power setting and, when known, the current folder's absolute path
        // under "systemSet" and "currentFoldPath".
        bundle.putParcelable("systemSet", SavePower.getSystemSetting());
        if (this.bookshelfManager != null && this.bookshelfManager.getCurrentFolder() != null) {
            bundle.putString("currentFoldPath", this.bookshelfManager.getCurrentFolder().getAbsolutePath());
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back is swallowed while dragging. An open edit panel or edit mode is
        // closed after 450 ms, and the key is still reported as handled.
        if (i == KeyEvent.KEYCODE_BACK) {
            try {
                // This method returns false when the host is MainActivity, so that activity
                // handles back itself; any other host is finished, and false is returned too.
                if (DragState.getInstance().isDragging()) {
                    return true;
                }
                if (this.editModeHelper != null && this.editModeHelper.isShowing()) {
                    this.gridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BookShelfFragment.this.editModeHelper.hide();
                        }
                    }, 450L);
                    return true;
                }
                if (ShelfMode.isEditing(this.bookshelfManager.getMode())) {
                    this.bookshelfManager.getHandler().sendEmptyMessageDelayed(103, 450L);
                    return true;
                }
                if (getHostActivity() instanceof MainActivity) {
                    return false;
                }
                getHostActivity().finish();
                return false;
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * Clears the import state unless an import is due. With state 2 it always clears; otherwise it
     * keeps the state only when an import is pending or a reimport is needed and the mode (1 for a
     * reimport, else the scan mode) is not 0. For example, pending with scan mode 0 still clears.
     */
    private void migrateFoldersIfNeeded() {
        boolean clear = true;
        if (BookshelfUtil.getImportState() != 2 && (this.importPending || BookshelfUtil.needsReimport())) {
            int scanMode = VersionUtils.getScanMode();
            if ((BookshelfUtil.needsReimport() ? 1 : scanMode) != 0) {
                clear = false;
            }
        }
        if (clear) {
            BookshelfUtil.clearImportState();
        }
    }

    private void registerMediaReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
            intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
            intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
            intentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
            // Media broadcasts carry file: URIs, and an IntentFilter that names no data scheme
            // does not match intents that carry data, so without this scheme the receiver would
            // never fire.
            intentFilter.addDataScheme("file");
            getHostActivity().registerReceiver(this.mediaReceiver, intentFilter);
        } catch (Throwable th) {
            Logger.e(th);
        }
    }

    private File getStorageDir() {
        return new File(StorageUtils.getBooksDir());
    }

    /**
     * Runs only on the first initialization, and the default books are installed right after it.
     */
    private void initBookshelfData() {
        if (!BookshelfUtil.isInitialized()) {
            BookshelfUtil.initialize();
            ShelfDefaultBooks.install();
        }
    }

    /**
     * With state 2 it only moves the state to 1 and starts nothing. Otherwise, when an import is
     * pending or a reimport is needed, it starts one with mode 1 for a reimport or the scan mode,
     * skipping mode 0. importPending is cleared in every case.
     */
    protected void resetPendingImport() {
        int mode = 1;
        if (BookshelfUtil.getImportState() == 2) {
            BookshelfUtil.setImportState(1);
        } else if (this.importPending || BookshelfUtil.needsReimport()) {
            int scanMode = VersionUtils.getScanMode();
            if (!BookshelfUtil.needsReimport()) {
                mode = scanMode;
            }
            if (mode != 0) {
                BookshelfUtil.startImport(mode);
            }
        }
        this.importPending = false;
    }

    /**
     * Casts the host to MainActivity, so InitTask must only run inside that activity.
     */
    protected void toggleMainDrawer() {
        ((MainActivity) getHostActivity()).onShelfReady();
    }

    /**
     * Only for a logged-in session: the badge count is zeroed and cloud reading progress is
     * synced.
     */
    private void showSplash() {
        if (UserSession.isLoggedIn()) {
            resetBadge();
            CloudProgressHelper.sync(null);
        }
    }

    /**
     * Creates the zone manager once per fragment instance; push starts only on that first call and
     * only when enabled.
     */
    private void initZoneModule() {
        if (this.zoneManager == null) {
            this.zoneManager = new ZoneManager();
            this.zoneManager.init(null);
            if (PushManager.isEnabled()) {
                PushManager.start();
            }
        }
    }

    /**
     * Container and inner button get the same listener, and onClick handles both ids in one case,
     * so a tap on either does the same thing.
     */
    private void bindViews() {
        this.syncButton = (TabView) findViewById(R.id.panel_btn_sync_container);
        this.syncButton.setOnClickListener(this);
        findViewById(R.id.panel_btn_sync).setOnClickListener(this);
        findViewById(R.id.shelf_search_button_container).setOnClickListener(this);
        findViewById(R.id.shelf_search_button).setOnClickListener(this);
    }

    public void resetBadge() {
        ActivityStack.getInstance().setBadgeCount(0);
    }

    /**
     * Rebuilds the path-to-progress map from every read-history row, taking column 1 as the key
     * and column 8 as the value; for a duplicated key the later row wins. The map is cleared only
     * after the query succeeds, so a failed open or query keeps the old entries.
     */
    public void loadReadHistory() {
        try {
            HashMap<String, Integer> progress = this.bookshelfManager.getReadProgressMap();
            Cursor cursor = null;
            ReadHistoryDb historyDb = new ReadHistoryDb();
            try {
                historyDb.open();
                cursor = historyDb.queryAll();
                progress.clear();
                if (cursor != null) {
                    int count = cursor.getCount();
                    if (count > 0) {
                        // The loop walks exactly getCount rows from the first one, so an empty
                        // cursor adds nothing.
                        cursor.moveToFirst();
                        for (int i = 0; i < count; i++) {
                            progress.put(cursor.getString(1), cursor.getInt(8));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.w(e);
            } finally {
                // Cursor and database are closed in finally, so they are released even when
                // reading a row throws.
                historyDb.closeCursor(cursor);
                historyDb.close();
            }
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.pendingRunnable != null) {
            // Cleared after running, so the runnable fires on one resume only.
            this.pendingRunnable.run();
            this.pendingRunnable = null;
        }
        SideMenuHelper.reset();
        if (!tipShown) {
            // Checked only on the first resume after tipShown was reset; tipShown is set on every
            // resume, so later resumes skip the check.
            UrlUtil.checkFreeSpace(1024L, R.string.availale_not_enough_shelf);
        }
        tipShown = true;
        resetBadge();
        if (this.shelfHelper != null) {
            this.shelfHelper.onResume();
        }
        refreshHelper();
        // An open edit panel is refreshed on return to the screen.
        if (this.editModeHelper != null && this.editModeHelper.isShowing()) {
            this.editModeHelper.update(true, false);
        }
        if (this.bookshelfManager != null) {
            // A missing handler is recreated so the messages below have somewhere to go.
            if (this.bookshelfManager.getHandler() == null) {
                this.bookshelfManager.setHandler(new ShelfHandler(this));
            }
            if (this.resumeCount > 0) {
                if (this.resumeCount == 1) {
                    this.bookshelfManager.getHandler().sendEmptyMessage(104);
                } else {
                    this.bookshelfManager.getHandler().sendEmptyMessageDelayed(104, 300L);
                }
            }
            // Message 105 is posted on every resume, after 500 ms.
            this.bookshelfManager.getHandler().sendEmptyMessageDelayed(105, 500L);
            if (this.pendingSortResult != null) {
                // For example, a stored (true, false) becomes message 112 with arg1 0 and arg2 0,
                // delivered after 300 ms.
                this.bookshelfManager.getHandler().sendMessageDelayed(this.bookshelfManager.getHandler().obtainMessage(112, this.pendingSortResult.first.booleanValue() ? 0 : 1, 0), 300L);
                this.pendingSortResult = null;
            }
        }
        this.resumeCount++;
        // Resetting the counter makes isUnderLimit true again for this visit.
        this.pendingLoadTicks = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.shelfHelper != null) {
            this.shelfHelper.onPause();
        }
        // Marks the shelf as not visible in the settings whenever the fragment pauses.
        ReaderSettings.setShelfVisible(false);
    }

    /**
     * Does nothing without a current folder. Reads only its direct children; a subfolder counts
     * only if its own filtered listing is non-empty, so empty folders never appear. The order of
     * the final list comes from the saved shelf order when one exists, otherwise from the folder
     * order, which is then saved.
     */
    public void reloadFiles() {
        if (this.bookshelfManager.getCurrentFolder() != null) {
            File folder = this.bookshelfManager.getCurrentFolder();
            ShelfLoadTracker.start();
            ArrayList<File> files = new ArrayList<>();
            ArrayList<File> folders = new ArrayList<>();
            File[] children = folder.listFiles(this.fileFilter);
            if (children != null && children.length > 0) {
                for (File child : children) {
                    if (child.isFile()) {
                        files.add(child);
                    } else {
                        File[] grandChildren = child.listFiles(this.fileFilter);
                        if (grandChildren != null && grandChildren.length != 0) {
                            folders.add(child);
                        }
                    }
                }
            }
            // Extra files from the book source are added unless already present or under
            // ROOT_PATH, and new paths are recorded before the order step so every listed entry
            // has a record.
            addSystemFiles(files);
            saveNewBooks(files, folders);
            ArrayList<File> appFiles = new ArrayList<>();
            if (AppConfig.getInstance().isBundledFirst()) {
                // With bundled-first enabled, the app's own files are pulled out here and put back
                // at the head below, so folder sorting cannot move them.
                appFiles = extractAppFiles(files);
            }
            boolean orderEmpty = BookshelfUtil.isOrderEmpty();
            if (orderEmpty) {
                ShelfSorter.applyFolderOrder(folder.getAbsolutePath(), files, folders);
            }
            if (AppConfig.getInstance().isBundledFirst()) {
                insertAtHead(files, appFiles);
            }
            ShelfSorter.sortFoldersFirst(folders, files);
            // The old list is emptied before it is replaced, so nothing else holding that list
            // keeps stale entries.
            if (this.bookshelfManager.getShelfFiles() != null) {
                this.bookshelfManager.getShelfFiles().clear();
            }
            // With no saved order yet, the scanned list becomes the shelf and is saved as the
            // first order.
            if (orderEmpty) {
                BookshelfUtil.saveOrder(files);
                this.bookshelfManager.setShelfFiles(files);
            } else {
                // Matches scanned files against the saved paths in saved order. For example, files
                // [a, b, c] with saved [c, x, a] give ordered [c, a], unordered [b] and missing
                // [x]. The contains check keeps a path listed twice from being added twice.
                List<String> savedOrder = BookshelfUtil.getSavedOrder();
                ArrayList<File> ordered = new ArrayList<>();
                ArrayList<File> unordered = new ArrayList<>(files);
                ArrayList<String> missing = new ArrayList<>(savedOrder);
                for (int i = 0; i < savedOrder.size(); i++) {
                    for (int j = 0; j < files.size(); j++) {
                        if (files.get(j).getAbsolutePath().equals(savedOrder.get(i))) {
                            if (!ordered.contains(files.get(j))) {
                                ordered.add(files.get(j));
                                unordered.remove(files.get(j));
                                missing.remove(savedOrder.get(i));
                            }
                            break;
                        }
                    }
                }
                // Folder contents are merged into the bookkeeping: children not listed in their
                // folder's own order become unordered, and listed ones are dropped from missing,
                // so saved child paths are not treated as stale.
                collectFilesRecursive(folders, unordered, missing);
                // The current folder's own path may sit in the saved order and must not be removed
                // as stale.
                missing.remove(folder.getAbsolutePath());
                boolean changed = false;
                // Saved paths that match nothing on disk are dropped from the order, and the cache
                // is cleared so it cannot serve them.
                if (!missing.isEmpty()) {
                    ShelfCache.clear();
                    BookshelfUtil.removeFromOrder(missing);
                    changed = true;
                }
                // Each unordered entry, and for a directory each filtered child, is registered
                // through addToShelf; the order is then re-read and ordered is rebuilt from it, so
                // an entry appears only if the order now lists it.
                if (!unordered.isEmpty()) {
                    ShelfCache.clear();
                    for (File file : unordered) {
                        addToShelf(file.getAbsolutePath());
                        if (file.isDirectory()) {
                            File[] folderFiles = file.listFiles(this.fileFilter);
                            if (folderFiles != null && folderFiles.length > 0) {
                                for (File folderFile : folderFiles) {
                                    addToShelf(folderFile.getAbsolutePath());
                                }
                            }
                        }
                    }
                    List<String> newOrder = BookshelfUtil.getSavedOrder();
                    ordered.clear();
                    for (int i = 0; i < newOrder.size(); i++) {
                        for (int j = 0; j < files.size(); j++) {
                            if (files.get(j).getAbsolutePath().equals(newOrder.get(i))) {
                                if (!ordered.contains(files.get(j))) {
                                    ordered.add(files.get(j));
                                }
                                break;
                            }
                        }
                    }
                    changed = true;
                }
                if (changed) {
                    // The refresh helper is updated only when the order changed.
                    refreshHelper();
                }
                this.bookshelfManager.setShelfFiles(ordered);
            }
            // The folder helper is not updated while editing; exitEditMode does that update once
            // edit mode ends.
            if (this.bookshelfManager.getFolderHelper() != null && !ShelfMode.isEditing(this.bookshelfManager.getMode())) {
                this.bookshelfManager.getFolderHelper().update(this.bookshelfManager.getShelfFiles());
            }
            FragmentActivity hostActivity = getHostActivity();
            if (hostActivity != null && hostActivity instanceof BaseActivity) {
                ((BaseActivity) hostActivity).hideWaiting();
            }
            if (this.gridAdapter != null) {
                this.gridAdapter.setData(this.bookshelfManager.getShelfFiles());
            }
            // Drops selected files that are no longer on the shelf. The index steps back after a
            // removal so the next element, which shifts into the same slot, is not skipped: with
            // selection [a, x, b] and x gone, i goes 0, 1 (remove x), back to 1, which now checks
            // b.
            if (!this.bookshelfManager.getSelectedFiles().isEmpty()) {
                List<File> selected = this.bookshelfManager.getSelectedFiles();
                List<File> shelfFiles = this.bookshelfManager.getShelfFiles();
                for (int i = 0; i < selected.size(); i++) {
                    if (!shelfFiles.contains(selected.get(i))) {
                        selected.remove(i);
                        i--;
                    }
                }
            }
            if (this.editModeHelper != null && this.editModeHelper.isShowing()) {
                this.editModeHelper.onDataChanged();
            }
        }
    }

    /**
     * Registers the path with auto-import turned on.
     */
    private void addToShelf(String str) {
        ShelfBookAdder.add(new ShelfAddRequest.Builder(str).setAutoImport(true).build());
    }

    /**
     * For each folder not already in unordered and with at least one filtered child, its children
     * become unordered unless the folder's own saved order lists them; those listed are also
     * removed from missing. The recursion visits every child, and it ends at plain files because
     * listFiles returns null for them.
     */
    private void collectFilesRecursive(List<File> folders, ArrayList<File> unordered, ArrayList<String> missing) {
        for (File file : folders) {
            File[] listFiles = file.listFiles(this.fileFilter);
            if (listFiles != null) {
                List<File> asList = Arrays.asList(listFiles);
                if (!unordered.contains(file) && listFiles.length > 0) {
                    unordered.addAll(asList);
                    List<String> folderOrder = BookshelfUtil.getFolderOrder(file.getAbsolutePath());
                    for (File child : listFiles) {
                        if (folderOrder.contains(child.getAbsolutePath())) {
                            unordered.remove(child);
                            missing.remove(child.getAbsolutePath());
                        }
                    }
                }
                collectFilesRecursive(asList, unordered, missing);
            }
        }
    }

    /**
     * Skipped when both lists are empty. All records from one scan share one timestamp and one
     * shelf index, and nothing is saved when no path is new.
     */
    private void saveNewBooks(ArrayList<File> files, ArrayList<File> folders) {
        if ((files != null && !files.isEmpty()) || (folders != null && !folders.isEmpty())) {
            List<String> filterNewPaths = filterNewPaths(files, folders);
            long currentTimeMillis = System.currentTimeMillis();
            List<ShelfRecord> records = new ArrayList<>();
            int shelfIndex = BookshelfUtil.getShelfIndex();
            for (String str : filterNewPaths) {
                ShelfRecord record = BookshelfUtil.createRecord(str, currentTimeMillis);
                record.setShelfIndex(shelfIndex);
                records.add(record);
            }
            if (!records.isEmpty()) {
                BookshelfUtil.saveRecords(records);
            }
        }
    }

    /**
     * Builds files' paths then folders' paths and removes any already recorded. files must be
     * non-null here, while folders may be null.
     */
    private List<String> filterNewPaths(ArrayList<File> files, ArrayList<File> folders) {
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        if (folders != null) {
            for (File file : folders) {
                paths.add(file.getAbsolutePath());
            }
        }
        List<String> recorded = BookshelfUtil.findRecorded(paths);
        if (recorded != null) {
            paths.removeAll(recorded);
        }
        return paths;
    }

    /**
     * Skips a source file that is already in the list by File equality or whose path starts with
     * ROOT_PATH as a plain string prefix.
     */
    private void addSystemFiles(ArrayList<File> arrayList) {
        for (File file : this.bookshelfManager.getBookSource().getExtraFiles()) {
            if (!arrayList.contains(file) && !file.getAbsolutePath().startsWith(BookshelfConfig.ROOT_PATH)) {
                arrayList.add(file);
            }
        }
    }

    public void refreshHelper() {
        if (this.shelfHelper != null) {
            this.shelfHelper.refresh();
        }
    }

    /**
     * Needs shelfHelper, which exists only after InitTask.
     */
    public boolean isGridReady() {
        return this.shelfHelper.isReady();
    }

    /**
     * When the grid is visible the sort tip is shown, and its callback stores the pair for the
     * next onResume whatever the result. When the grid is hidden the pair is stored at once.
     */
    public void showPendingSort(boolean byTime, boolean foldersFirst) {
        if (this.gridView.isShown()) {
            this.shelfHelper.showSortTip(byTime, foldersFirst, result -> this.pendingSortResult = Pair.create(byTime, foldersFirst));
        } else {
            this.pendingSortResult = Pair.create(byTime, foldersFirst);
        }
    }

    protected void showGuide() {
        // All three must hold: guides enabled in the app config, the shelf guide still due, and no
        // global skip flag.
        if (AppConfig.getInstance().isGuideEnabled() && GuideConfig.getInstance().shouldShowShelfGuide() && !ApplicationInit.skipShelfGuide) {
            ShelfGuide.show(this);
        }
    }

    @Override
    public void onFileChanged(File file) {
    }

    @Override
    public void onRefreshStart() {
    }

    @Override
    public DragGridView getGridView() {
        return this.gridView;
    }

    @Override
    public void onSelectionChanged(boolean changed, boolean all) {
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onDragEnd() {
    }

    /**
     * Scans the shelf and stops at the first file that is not selected, with folders ignored. For
     * example, [folder, a (selected), b] ends with allSelected false, so the button offers select
     * all.
     */
    @Override
    public void updateSelectAllText() {
        boolean onlyFolders = true;
        boolean allSelected = true;
        int size = this.bookshelfManager.getShelfFiles().size();
        for (int i = 0; i < size; i++) {
            File file = this.bookshelfManager.getShelfFiles().get(i);
            if (!file.isDirectory()) {
                onlyFolders = false;
                if (!this.bookshelfManager.getSelectedFiles().contains(file)) {
                    allSelected = false;
                    break;
                }
            }
        }
        // Folders cannot be selected, so a shelf holding only folders never counts as fully selected
        boolean fullySelected = !onlyFolders && allSelected;
        if (!this.bookshelfManager.getSelectedFiles().isEmpty() && fullySelected) {
            this.selectAllButton.setText(R.string.shelf_edit_cancel_select_all);
        } else {
            this.selectAllButton.setText(R.string.shelf_edit_select_all);
        }
    }

    @Override
    public void refreshAdapter() {
        refreshGridState(true);
    }

    @Override
    public List<File> getSelectedFiles() {
        return this.bookshelfManager.getSelectedFiles();
    }

    @Override
    public boolean supportsDrag() {
        return false;
    }

    /**
     * The files are reloaded before the adapter exists so it is built over the fresh list. The
     * adapter, NORMAL mode and the first-shown callback are set up only once; the callback is
     * posted 10 ms after the adapter is attached and then run on the UI thread.
     */
    private void initAdapter() {
        reloadFiles();
        if (this.gridAdapter == null && this.gridView != null) {
            this.gridAdapter = new ShelfGridAdapter(getHostActivity(), BookshelfManager.getInstance().getShelfFiles(), false);
            bindAdapterPath();
            this.gridView.setAdapter(this.gridAdapter);
            this.bookshelfManager.setMode(ShelfMode.NORMAL);
            this.gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookShelfFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (BookShelfFragment.this.shelfHelper != null) {
                                BookShelfFragment.this.shelfHelper.onFirstShown();
                            }
                        }
                    });
                }
            }, 10L);
        }
        // An adapter rebuilt during edit mode gets its panel state refreshed.
        if (ShelfMode.isEditing(this.bookshelfManager.getMode())) {
            this.editModeHelper.refresh();
        }
    }

    /**
     * Order matters: the waiting state and float view go first, then the mode flag, so the panel
     * stop and the adapter refresh below already see EDITING.
     */
    public final void enterEditMode() {
        onWaitingChanged(false);
        ShelfStat.onEditStart();
        FloatViewManager floatViewManager = FloatViewManager.getInstance();
        if (floatViewManager != null) {
            floatViewManager.hide();
        }
        this.bookshelfManager.setMode(ShelfMode.EDITING);
        stopDragHelper();
        // Shows the sort tip with (false, false), or stores that pair when the grid is hidden.
        showPendingSort(false, false);
        this.refreshLayout.setReFresh(false);
        showEditPanel();
        // The tip is turned on when the count is a multiple of three, 0 included; for example 6
        // entries show it and 7 do not. This branch never turns it off.
        if (this.bookshelfManager.getShelfFiles().size() % 3 == 0 && this.shelfHelper != null) {
            this.shelfHelper.setTipVisible(true);
        }
        refreshAdapter();
        if (this.editModeHelper.isShowing()) {
            this.editModeHelper.update(false, true);
        }
        if (this.scrollHelper != null) {
            this.scrollHelper.hide();
        }
        // The sort guide appears only when the panel controller is not showing.
        if (!ShelfPanelController.getInstance().isShowing()) {
            GuideManager.show(this.hostActivity, GuideManager.GuideType.shelf_sort);
        }
    }

    /**
     * The panel is stopped only when it is showing.
     */
    private void stopDragHelper() {
        if (this.editModeHelper.isShowing()) {
            this.editModeHelper.stop();
        }
    }

    /**
     * No-op before the adapter exists. Outside edit mode the header tip shows only for 4 to 6
     * entries with the header enabled in grid mode, so 5 shows it and 7 hides it; in edit mode the
     * edit panel is refreshed instead.
     */
    public void refreshGridState(boolean z) {
        if (this.gridAdapter != null) {
            if (!ShelfMode.isEditing(this.bookshelfManager.getMode())) {
                int size = this.bookshelfManager.getShelfFiles().size();
                if (size <= 6 && size >= 4 && ReaderSettings.isShelfHeaderEnabled() && ReaderSettings.isGridMode()) {
                    this.shelfHelper.setTipVisible(true);
                } else {
                    this.shelfHelper.setTipVisible(false);
                }
            } else {
                updateEditPanel();
            }
            if (z) {
                bindAdapterPath();
            }
            this.gridAdapter.notifyDataSetChanged();
            refreshHelper();
        }
    }

    /**
     * Binds the adapter to the manager's current folder path and skips the call when there is no
     * folder.
     */
    private void bindAdapterPath() {
        File folder = this.bookshelfManager.getCurrentFolder();
        if (folder != null) {
            ShelfFolderBinder.bind(this.gridAdapter, folder.getAbsolutePath());
        }
    }

    public void exitEditMode() {
        // The waiting state goes back on unless the panel controller is showing while in grid
        // mode. Refresh is re-enabled even when not editing; the rest runs only from edit mode.
        if (!ShelfPanelController.getInstance().isShowing() || !ReaderSettings.isGridMode()) {
            onWaitingChanged(true);
        }
        this.refreshLayout.setReFresh(true);
        if (ShelfMode.isEditing(this.bookshelfManager.getMode())) {
            FloatViewManager floatViewManager = FloatViewManager.getInstance();
            if (floatViewManager != null) {
                floatViewManager.show();
            }
            this.gridAdapter.setDragPosition(-1);
            // The mode is set to NORMAL before the folder helper update, making up for the update
            // reloadFiles skips while editing.
            this.bookshelfManager.setMode(ShelfMode.NORMAL);
            hideEditPanel();
            this.bookshelfManager.getFolderHelper().update(this.bookshelfManager.getShelfFiles());
            if (this.shelfHelper != null) {
                this.shelfHelper.setTipVisible(false);
            }
            if (this.scrollHelper != null) {
                this.scrollHelper.show();
            }
            if (this.editModeHelper != null && this.editModeHelper.isShowing()) {
                this.editModeHelper.update(false, false);
            }
            this.gridAdapter.notifyDataSetChanged();
            refreshHelper();
        }
    }

    /**
     * Used by the media receiver after a folder switch; unlike reloadShelf, it also reloads the
     * read history and leaves the cache as is.
     */
    public void reloadShelfContents() {
        reloadFiles();
        loadReadHistory();
        if (this.editModeHelper != null) {
            this.editModeHelper.refresh();
        }
    }

    /**
     * Resets the side menu state, re-reads the files and refreshes both helpers after a delete.
     */
    private void reloadAfterDelete() {
        SideMenuHelper.reset();
        reloadFiles();
        refreshHelper();
        if (this.editModeHelper != null) {
            this.editModeHelper.refresh();
        }
    }

    @Override
    public File getCurrentFolder() {
        return new File(BookshelfConfig.ROOT_PATH);
    }

    /**
     * Walks the whole tree under every shelf entry. With sort type 0 the folders go first, then
     * the other entries in collected order: entries [a, F, F/x, b] with folders [F] become [F, a,
     * F/x, b]. Any other type saves entries as they stand after the folder ordering.
     */
    final void saveShelfOrder() {
        ArrayList<File> entries = new ArrayList<>();
        ArrayList<File> folders = new ArrayList<>();
        for (int i = 0; i < this.bookshelfManager.getShelfFiles().size(); i++) {
            collectFileTree(this.bookshelfManager.getShelfFiles().get(i), entries, folders);
        }
        FavoriteManager.getInstance().reload();
        ShelfSorter.applyFolderOrder(StorageUtils.getBooksDir(), entries, folders);
        if (ReaderSettings.getShelfSortType() == 0) {
            entries.removeAll(folders);
            folders.addAll(entries);
            BookshelfUtil.saveOrder(folders);
        } else {
            BookshelfUtil.saveOrder(entries);
        }
    }

    /**
     * Pre-order: a folder is added to both lists before its children, so it comes before them. The
     * path "/" is never added or walked.
     */
    private void collectFileTree(File file, ArrayList<File> entries, ArrayList<File> folders) {
        if (file.isFile()) {
            entries.add(file);
        } else if (!TextUtils.equals(file.getAbsolutePath(), "/")) {
            entries.add(file);
            folders.add(file);
            File[] listFiles = file.listFiles(BookshelfUtil.getBookFilter());
            if (listFiles != null) {
                for (File child : listFiles) {
                    collectFileTree(child, entries, folders);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 3 clears the badge, request 1 refreshes the account, and request 123 with a
        // logged-in user clicks the sync button again, which opens the import menu through onClick
        // unless edit mode is on. super.onActivityResult is not called.
        if (requestCode == 3) {
            resetBadge();
        } else if (requestCode == 123 && UserSession.isLoggedIn() && this.syncButton != null) {
            this.syncButton.performClick();
        } else if (requestCode == 1) {
            AccountManager.getInstance().refresh(true);
        }
    }

    private void checkShowGuide() {
        showGuide();
    }

    /**
     * Moves into the result every file whose name before its first dot equals the app name, so
     * "Name.txt" and "Name" both match. The input list is rewritten in place with the rest, and
     * relative order is kept on both sides.
     */
    private ArrayList<File> extractAppFiles(List<File> list) {
        ArrayList<File> appFiles = new ArrayList<>();
        if (list != null) {
            ArrayList<File> others = new ArrayList<>();
            try {
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        File file = list.get(i);
                        if (file.getName().split("\\.")[0].equals(getString(R.string.app_name))) {
                            appFiles.add(file);
                        } else {
                            others.add(file);
                        }
                    }
                }
                list.clear();
                list.addAll(others);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return appFiles;
    }

    /**
     * Keeps head's order at the front: [x, y] into [a, b] gives [x, y, a, b].
     */
    private void insertAtHead(List<File> list, List<File> head) {
        if (head != null && head.size() > 0) {
            for (int i = 0; i < head.size(); i++) {
                list.add(i, head.get(i));
            }
        }
    }

    /**
     * The popup is created on first use and reused after that.
     */
    public void showSortPopup() {
        if (this.sortPopup == null) {
            this.sortPopup = new SortPopup(getHostActivity());
        }
        this.sortPopup.show();
    }

    /**
     * When added, InitTask runs at once on the calling thread; otherwise the flag is set and
     * onAttach posts message 106 instead.
     */
    public void loadDeferred() {
        if (isAdded()) {
            new InitTask().run();
        } else {
            this.needsDeferredLoad = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a flagged deferred load gets a fresh handler and message 106, posted after 20 ms.
        if (this.needsDeferredLoad) {
            if (this.bookshelfManager == null) {
                this.bookshelfManager = BookshelfManager.getInstance();
            }
            this.bookshelfManager.setHandler(new ShelfHandler(this));
            this.bookshelfManager.getHandler().sendEmptyMessageDelayed(106, 20L);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are throttled through UrlUtil.isClickAllowed(300). Search and the import menu are
        // ignored during edit mode.
        if (UrlUtil.isClickAllowed(300)) {
            switch (view.getId()) {
                case R.id.shelf_edit_complete:
                    exitEditMode();
                    break;
                case R.id.shelf_sort:
                    Analytics.onEvent(view.getContext(), "shelf_sort_click");
                    ShelfStat.onSortClick();
                    showSortPopup();
                    break;
                case R.id.shelf_edit_select_all:
                    toggleSelectAll();
                    break;
                case R.id.shelf_search_button_container:
                case R.id.shelf_search_button:
                    if (!ShelfMode.isEditing(BookshelfManager.getInstance().getMode())) {
                        Analytics.onEvent(getHostActivity(), "shelf_search_click");
                        SearchLauncher.open(getHostActivity(), null);
                    }
                    break;
                case R.id.panel_btn_sync_container:
                case R.id.panel_btn_sync:
                    if (!ShelfMode.isEditing(BookshelfManager.getInstance().getMode())) {
                        Analytics.onEvent(getHostActivity(), "shelf_setting_click");
                        if (this.importMenu == null) {
                            this.importMenu = new ImportMenu(getHostActivity());
                        }
                        this.importMenu.show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void openUpdateCover() {
        // Does nothing with an empty selection; otherwise it sends the first selected file and the
        // selection count as a string.
        List<File> selected = this.bookshelfManager.getSelectedFiles();
        if (!selected.isEmpty()) {
            File file = selected.get(0);
            Intent intent = new Intent(getHostActivity(), UpdateCoverActivity.class);
            intent.putExtra("selected_file", file);
            intent.putExtra("selected_count", "" + selected.size());
            startActivity(intent);
        }
    }

    /**
     * The button's current text picks the action, so updateSelectAllText must keep it in step.
     * Deselect removes every shelf entry from the selection; select adds only non-folder entries
     * not yet selected, and a selection of two or more shows the move guide.
     */
    private void toggleSelectAll() {
        List<File> shelfFiles = this.bookshelfManager.getShelfFiles();
        List<File> selected = this.bookshelfManager.getSelectedFiles();
        int size = shelfFiles.size();
        if (TextUtils.equals(this.selectAllButton.getText(), getString(R.string.shelf_edit_cancel_select_all))) {
            for (int i = 0; i < size; i++) {
                selected.remove(shelfFiles.get(i));
            }
        } else {
            for (int i = 0; i < size; i++) {
                File file = shelfFiles.get(i);
                if (!file.isDirectory() && !selected.contains(file)) {
                    selected.add(file);
                }
            }
            if (selected.size() >= 2) {
                GuideManager.show(getHostActivity(), GuideManager.GuideType.shelf_move);
            }
        }
        updateEditPanel();
        this.gridAdapter.notifyDataSetChanged();
    }

    /**
     * Only acts in edit mode: refreshes the panel's selection view and the home fragment's edit
     * bar.
     */
    public void updateEditPanel() {
        if (ShelfMode.isEditing(BookshelfManager.getInstance().getMode())) {
            this.editModeHelper.refreshSelection();
            ensureHomeFragment();
            if (this.homeFragment != null) {
                this.homeFragment.refreshEditBar();
            }
        }
    }

    public void showEditPanel() {
        // The stub is inflated on first use, and the panel's buttons and animations are set up
        // with it. hideEditPanel depends on those fields, so it needs at least one earlier call
        // here.
        if (this.editPanel == null) {
            ((ViewStub) findViewById(R.id.edit_stub)).inflate();
            this.editPanel = (RelativeLayout) findViewById(R.id.edit_stub_inflate);
            findViewById(R.id.shelf_edit_complete).setOnClickListener(this);
            findViewById(R.id.shelf_sort).setOnClickListener(this);
            findViewById(R.id.shelf_sort).setSelected(false);
            this.selectAllButton = (TextView) findViewById(R.id.shelf_edit_select_all);
            this.selectAllButton.setOnClickListener(this);
            initAnimations();
        }
        // Visibility is set right after the show animation starts; the hide side sets GONE in the
        // animation listener.
        this.editPanel.startAnimation(this.showAnim);
        this.editPanel.setVisibility(View.VISIBLE);
        ensureHomeFragment();
        if (this.homeFragment != null) {
            this.homeFragment.showEditBar();
        }
        updateEditPanel();
    }

    public void showScrollHelper() {
        if (this.scrollHelper != null) {
            this.scrollHelper.show();
        }
    }

    public void hideScrollHelper() {
        if (this.scrollHelper != null) {
            this.scrollHelper.hide();
        }
    }

    /**
     * Both animations come from resources, and only the hide animation gets a listener.
     */
    private void initAnimations() {
        this.showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.show_jump_top_anim);
        this.hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.hide_jump_top_anim);
        this.hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is applied only after the hide animation ends so the panel
                // stays on screen while it plays.
                BookShelfFragment.this.editPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Clears the live selection list, so callers reading the selection must do so before hiding.
     */
    public void hideEditPanel() {
        this.editPanel.startAnimation(this.hideAnim);
        ensureHomeFragment();
        if (this.homeFragment != null) {
            this.homeFragment.hideEditBar();
        }
        this.bookshelfManager.getSelectedFiles().clear();
    }

    /**
     * Looked up by container id on each call until found, then cached; it stays null while the
     * host or its fragment manager is missing.
     */
    private void ensureHomeFragment() {
        if (this.homeFragment == null && getHostActivity() != null && getHostActivity().getSupportFragmentManager() != null) {
            this.homeFragment = (HomeFragment) getHostActivity().getSupportFragmentManager().findFragmentById(R.id.home_fragment);
        }
    }

    /**
     * Leaves edit mode first, then reloads through reloadAfterDelete so the new list is built
     * outside edit mode.
     */
    public void exitEditAfterAction() {
        if (ShelfMode.isEditing(this.bookshelfManager.getMode())) {
            exitEditMode();
        }
        reloadAfterDelete();
    }

    public void deleteSelected() {
        if (!this.bookshelfManager.getSelectedFiles().isEmpty()) {
            // The dialog gets the live selection list; only onDeleted leaves edit mode and
            // reloads, and cancel keeps everything as it is.
            ShelfDeleteDialog.show(getHostActivity(), this.bookshelfManager.getSelectedFiles(), new ShelfDeleteDialog.Callback() {
                @Override
                public void onDeleted() {
                    BookShelfFragment.this.exitEditAfterAction();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return this.refreshLayout;
    }

    private void initTopBar() {
        // Set up once. The background is mutated before its alpha is set to 0, so only this view's
        // copy turns transparent and other users of the same drawable keep theirs.
        if (this.topBar == null) {
            this.topBar = (RelativeLayout) findViewById(R.id.shelf_top);
            this.topBar.setOnClickListener(this);
            this.recommendLayout = findViewById(R.id.bookshelf_recommend_layout);
            Drawable background = this.topBar.getBackground();
            if (background != null) {
                background.mutate().setAlpha(0);
            }
            findViewById(R.id.shelf_title).setOnClickListener(this);
        }
    }

    public void resetGridHelper() {
        if (this.shelfHelper != null) {
            this.shelfHelper.scrollToTop();
        }
    }

    public HomeFragment getHomeFragment() {
        ensureHomeFragment();
        return this.homeFragment;
    }

    @Override
    public void onWaitingChanged(boolean z) {
        ((BaseFragment) getParentFragment()).onWaitingChanged(z);
    }

    public void importBookFile(String str) {
        // Requires a manager, a non-empty selection and a non-empty path; any other input does
        // nothing.
        if (this.bookshelfManager != null) {
            List<File> selected = this.bookshelfManager.getSelectedFiles();
            if (selected != null && !selected.isEmpty()) {
                boolean empty = TextUtils.isEmpty(str);
                try {
                    if (!empty) {
                        Map<String, String> coverMap = BookshelfManager.getInstance().getBookSource().getCoverMap();
                        String bookId = null;
                        String author = "";
                        // Book id and author come from the NDL or EPUB metadata. Other formats
                        // keep a null id and an empty author, so the dialog's has-id flag is
                        // false.
                        if (BookFileUtils.isNdlFile(str)) {
                            NdlFile ndlFile = BookFileUtils.parseNdl(str);
                            if (ndlFile != null) {
                                bookId = ndlFile.getBookId();
                                author = ndlFile.getAuthor();
                            }
                        } else if (BookFileUtils.isEpubFile(str)) {
                            EpubInfo epubInfo = EpubInfo.parse(str);
                            if (epubInfo != null) {
                                bookId = epubInfo.getBookId();
                                author = epubInfo.getAuthor();
                            }
                        }
                        String cover = coverMap.get(bookId == null ? str : bookId);
                        // A dialog that is still open is dismissed before a new one replaces it.
                        if (this.bookLoader != null && this.bookLoader.isDialogShowing()) {
                            this.bookLoader.dismissDialog();
                        }
                        // The dialog's last-read text is the book's percent from the read history (loadReadHistory).
                        Integer read = this.bookshelfManager.getReadProgressMap().get(str);
                        this.bookLoader = new BookFileInfoDialog(getActivity(), str, bookId, UrlUtil.getFileTitle(str), !TextUtils.isEmpty(bookId), read == null ? null : String.valueOf(read), author);
                        this.bookLoader.showDialog();
                        // Edit mode is left after the dialog is shown; a failure anywhere above
                        // logs and shows a retry toast.
                        exitEditMode();
                    }
                } catch (Exception e) {
                    Logger.e(e);
                    ToastUtil.showRes(R.string.operation_fail_retry);
                }
            }
        }
    }

    /**
     * The view wiring runs only while gridView is still null, so repeated runs do not add a second
     * header, footer or listener; the data and init steps after it run on every call.
     */
    private class InitTask implements Runnable {
        @Override
        public void run() {
            BookShelfFragment.this.ensureHomeFragment();
            if (BookShelfFragment.this.gridView == null) {
                BookShelfFragment.this.gridView = (DragGridView) BookShelfFragment.this.findViewById(R.id.bookshelf_grid_view);
                BookShelfFragment.this.updateGridColumns();
                BookShelfFragment.this.refreshLayout = (SwipeRefreshLayout) BookShelfFragment.this.findViewById(R.id.swipRefresh);
                if (BookShelfFragment.this.shelfHelper == null) {
                    BookShelfFragment.this.shelfHelper = new ShelfRefreshHelper(BookShelfFragment.this);
                    BookShelfFragment.this.shelfHelper.onResume();
                    // Header and footer come from the refresh helper and are attached before
                    // initAdapter sets the adapter.
                    BookShelfFragment.this.gridView.addHeader(BookShelfFragment.this.shelfHelper.getHeaderView());
                    BookShelfFragment.this.gridView.addFooter(BookShelfFragment.this.shelfHelper.getFooterView());
                    BookShelfFragment.this.refreshHelper();
                }
                if (BookShelfFragment.this.scrollHelper == null) {
                    BookShelfFragment.this.scrollHelper = new ScrollHintHelper(BookShelfFragment.this.getHostActivity());
                }
                if (BookShelfFragment.this.sideHelper == null) {
                    BookShelfFragment.this.sideHelper = new SideMenuHelper(BookShelfFragment.this.getHostActivity());
                }
                BookShelfFragment.this.refreshLayout.setOnRefreshListener(BookShelfFragment.this.shelfHelper);
                BookShelfFragment.this.gridView.setDragViewId(R.id.book_cover_bg);
                BookShelfFragment.this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    // Per-listener scroll state, updated by onScrollStateChanged and read by
                    // onScroll.
                    int scrollState = SCROLL_STATE_IDLE;
                    boolean scrolling = false;

                    // Any state but idle counts as scrolling.
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                        this.scrollState = i;
                        this.scrolling = i != SCROLL_STATE_IDLE;
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        BookShelfFragment.this.ensureHomeFragment();
                        // Forwards only while the shelf tab is shown, and then only during an
                        // active scroll or with the header enabled. The scroll hint reacts only
                        // while scrolling, but the refresh helper also gets idle calls when the
                        // header is on.
                        if (BookShelfFragment.this.homeFragment != null && BookShelfFragment.this.homeFragment.isShelfShowing()
                                && (this.scrollState != SCROLL_STATE_IDLE || ReaderSettings.isShelfHeaderEnabled())) {
                            if (BookShelfFragment.this.scrollHelper != null && this.scrolling) {
                                BookShelfFragment.this.scrollHelper.onScroll();
                            }
                            if (BookShelfFragment.this.shelfHelper != null) {
                                BookShelfFragment.this.shelfHelper.onScroll(view, firstVisibleItem);
                            }
                        }
                    }
                });
            }
            if (BookShelfFragment.this.editModeHelper == null) {
                // Set before initAdapter, which may call editModeHelper.refresh when the manager
                // is in edit mode.
                BookShelfFragment.this.editModeHelper = ShelfPanelController.getInstance();
                BookShelfFragment.this.editModeHelper.setHost(BookShelfFragment.this);
            }
            // Order matters: the first-run data and the pending import come before initAdapter
            // loads the files, and the drag process is attached only after the adapter exists.
            BookShelfFragment.this.initBookshelfData();
            BookShelfFragment.this.resetPendingImport();
            BookShelfFragment.this.showSplash();
            BookShelfFragment.this.initZoneModule();
            BookShelfFragment.this.initAdapter();
            BookShelfFragment.this.checkShowGuide();
            BookShelfFragment.this.initTopBar();
            BookShelfFragment.this.bindViews();
            BookShelfFragment.this.gridView.setDragViewProcess(BookShelfFragment.this.dragListener);
            BookShelfFragment.this.toggleMainDrawer();
        }
    }
}
