/*
 * Hosts the local file browser screen, showing one of two FileBrowserFragment pages in a plain
 * FrameLayout by driving a FragmentPagerAdapter by hand (instantiateItem, setPrimaryItem,
 * finishUpdate) with no ViewPager. The intent's tab_type picks the page: 0 gives the local browser
 * with a title popup that jumps to internal storage, a second storage root or the download folder;
 * any other value gives the scan page with a refresh button. Fragments report changes through the
 * BrowserHost callbacks, which set dataChanged, and on finish or slide-out the bookshelf handler
 * is sent message 101. Storage permission is checked on every resume, asked for once, then
 * explained in a dialog whose button closes the screen.
 */
package com.baidu.shucheng.ui.filebrowser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.common.CommonPopupWindow;
import com.baidu.shucheng.util.permission.PermissionDialog;
import com.baidu.shucheng.util.permission.PermissionUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import cn.computron.stat.Analytics;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FileBrowserActivity extends SlidingBackActivity implements View.OnClickListener, FileBrowserFragment.BrowserHost, PermissionUtils.PermissionCallback {
    /**
     * Copied from the intent extra tab_type in onCreate; 0, the default, means the local tab.
     */
    private int tabType;
    /**
     * Set only by showScanTab; isBarShown compares the fragment in the content frame against it.
     */
    private Fragment currentFragment;
    private View headerView;
    private TextView titleText;
    private ImageView arrowIcon;
    private ImageView refreshButton;
    private TextView scanEntryText;
    private FrameLayout contentFrame;
    private CommonPopupWindow popupWindow;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Gates the popup's touch and back handlers: false while the hide animation runs, so a second
     * tap does not restart it.
     */
    private boolean menuReady = true;
    /**
     * Last FileBrowserFragment built by getItem, or recovered from the container in onNewIntent;
     * popup entries and permission changes navigate through it.
     */
    private FileBrowserFragment fileListFragment;
    /**
     * Set by onFilesChanged and read in finish and onSlidingOut to decide whether the bookshelf is
     * told to refresh.
     */
    private boolean dataChanged;

    /**
     * Never attached to a ViewPager; callers invoke its lifecycle methods directly on
     * contentFrame, and it attaches each page under a tag built from the container id and
     * position, so an existing page is reused instead of rebuilt.
     */
    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            Bundle arguments;
            switch (position) {
                case 0:
                    // The browsing page: not a whole search, scan type 1002, sort 0, and the
                    // caller's noBack, Path and gotoPath extras are forwarded so the fragment can
                    // start at a given folder.
                    fileListFragment = new FileBrowserFragment();
                    arguments = new Bundle();
                    arguments.putBoolean("is_whole_search", false);
                    arguments.putInt("scan_type", 1002);
                    arguments.putInt("sort_by", 0);
                    if (getIntent() != null) {
                        arguments.putBoolean("noBack", getIntent().getBooleanExtra("noBack", false));
                        arguments.putString("Path", getIntent().getStringExtra("Path"));
                        arguments.putString("gotoPath", getIntent().getStringExtra("gotoPath"));
                    }
                    fileListFragment.setArguments(arguments);
                    fragment = fileListFragment;
                    break;
                case 1:
                    // The scan page hides its own title bar, since the activity header is used,
                    // and shows an empty view when nothing is found.
                    fileListFragment = new FileBrowserFragment();
                    arguments = new Bundle();
                    arguments.putBoolean("hide_title_bar", true);
                    arguments.putBoolean("has_empty_view", true);
                    arguments.putInt("sort_by", 0);
                    fileListFragment.setArguments(arguments);
                    fragment = fileListFragment;
                    break;
                default:
                    fragment = new ScanEntryFragment();
                    break;
            }
            return fragment;
        }
    };

    /**
     * Up turns the arrow from 0 to 180 degrees about its centre, down turns it back; fillAfter
     * keeps the final angle after the 200 ms run.
     */
    private void rotateArrow(boolean rotateUp) {
        RotateAnimation animation = new RotateAnimation(rotateUp ? 0.0f : 180.0f, rotateUp ? 180.0f : 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        arrowIcon.startAnimation(animation);
    }

    /**
     * setPrimaryItem marks page 0 as primary and lets the adapter hide the other page through
     * setMenuVisibility; finishUpdate commits the pending fragment transaction. The scan entry
     * text is shown and the refresh button hidden for this tab.
     */
    private void showLocalTab() {
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(contentFrame, 0);
        pagerAdapter.setPrimaryItem(contentFrame, 0, fragment);
        pagerAdapter.finishUpdate(contentFrame);
        scanEntryText.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.INVISIBLE);
        if (isLocalTab()) {
            Analytics.onEvent(FileBrowserActivity.this, "file_browser_local_file_tab_click");
        }
    }

    /**
     * Same three adapter calls for page 1, which also stores the page as currentFragment so
     * isBarShown can match it.
     */
    private void showScanTab() {
        currentFragment = (Fragment) pagerAdapter.instantiateItem(contentFrame, 1);
        pagerAdapter.setPrimaryItem(contentFrame, 1, currentFragment);
        pagerAdapter.finishUpdate(contentFrame);
        scanEntryText.setVisibility(View.INVISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.other_tab_scan_title);
    }

    /**
     * The phone-scan and SD card rows, with their dividers, are revealed only when getStoragePaths
     * returns two roots; the locate and download rows are always wired.
     */
    private View createPopupView() {
        File[] paths = getStoragePaths();
        View popupView = View.inflate(this, R.layout.pop_entrys, null);
        // locate
        popupView.findViewById(R.id.locate_item).setOnClickListener(this);
        // scan sdcard
        if (paths != null && paths.length > 1) {
            popupView.findViewById(R.id.divider3).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.scan_in_phone).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.separator2).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.scan_sdcard).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.scan_sdcard).setOnClickListener(this);
        }
        // scan download
        popupView.findViewById(R.id.scan_download).setOnClickListener(this);
        return popupView;
    }

    /**
     * Returns the internal storage root first, plus the first other storage root that is
     * non-empty, differs from the internal path, exists and lists at least one entry; otherwise a
     * one-element array. Example: roots [internal, /storage/X] where /storage/X holds files gives
     * {internal, /storage/X}; if /storage/X is empty, only {internal}. Any exception is logged and
     * the one-element result is returned, whose element stays null if the exception came before
     * the internal File was built.
     */
    public static File[] getStoragePaths() {
        File internallFile = null;
        try {
            String internalPath = StorageUtils.getInternalStoragePath();
            internallFile = new File(internalPath);
            String[] paths = Utils.getStorageRootPaths();
            if (paths != null) {
                for (String path : paths) {
                    if (!TextUtils.isEmpty(path) && !TextUtils.equals(internalPath, path)) {
                        File externalFile = new File(path);
                        if (externalFile.exists()) {
                            String[] fileNames = externalFile.list();
                            if (fileNames != null && fileNames.length > 0) {
                                return new File[] {internallFile, externalFile};
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return new File[] {internallFile};
    }

    /**
     * Rebuilt on every showPopup so the hide listener works on the current popupWindow.
     */
    private void initPopupAnimations() {
        this.showAnimation = AnimationUtils.loadAnimation(this, R.anim.popwindow_show);
        this.showAnimation.setDuration(200);
        this.hideAnimation = AnimationUtils.loadAnimation(this, R.anim.popwindow_hide);
        this.hideAnimation.setDuration(200);
        this.hideAnimation.setFillAfter(true);
        this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The 10 ms delay runs the dismiss after the animation callback returns; the popup
                // is then dropped and menuReady restored so the next popup can be closed again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuReady = true;
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                    }
                }, 10L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                menuReady = false;
            }
        });
    }

    private boolean isLocalTab() {
        return tabType == 0;
    }

    /**
     * True only when the fragment now in the content frame is the scan page stored by showScanTab.
     */
    @Override
    public boolean isBarShown() {
        return getSupportFragmentManager().findFragmentById(R.id.content) == currentFragment;
    }

    /**
     * The fragment calls hideBar and showBar to block or allow the refresh button, for example
     * while it is busy.
     */
    @Override
    public void hideBar() {
        refreshButton.setEnabled(false);
    }

    @Override
    public void showBar() {
        refreshButton.setEnabled(true);
    }

    @Override
    public void onFilesChanged() {
        dataChanged = true;
    }

    /**
     * Message 101 goes to the bookshelf handler before closing, only if some fragment reported
     * changed files; a missing handler is skipped.
     */
    @Override
    public void finish() {
        if (dataChanged) {
            Handler bookShelfViewHander = BookshelfManager.getInstance().getHandler();
            if (bookShelfViewHander != null) {
                bookShelfViewHander.sendEmptyMessage(101);
            }
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        if (!Utils.isClickAllowed(view.hashCode(), 500)) {// 防止重复点击
            return;
        }
        File[] paths;
        // Each popup entry clears the arrow animation and dismisses the popup before navigating;
        // the dismiss listener then rotates the arrow back down.
        switch (view.getId()) {
            case R.id.scan_download:
                arrowIcon.clearAnimation();
                popupWindow.dismiss();

                if (fileListFragment != null) {
                    fileListFragment.openFile(new File(BookshelfConfig.DOWNLOAD_PATH));
                }
                break;
            case R.id.scan_sdcard:
                arrowIcon.clearAnimation();
                popupWindow.dismiss();

                // Storage roots are read again at click time, so a card removed after the popup
                // opened gives the unavailable toast instead of a stale path.
                paths = getStoragePaths();
                if (paths == null || paths.length <= 1) {
                    ToastUtil.show(R.string.sdcard_inavailable);
                } else {
                    if (fileListFragment != null) {
                        fileListFragment.openFile(paths[1]);
                    }
                }

                break;
            case R.id.locate_item:
                arrowIcon.clearAnimation();
                popupWindow.dismiss();

                paths = getStoragePaths();
                // Index 0 is always the internal root from getStoragePaths.
                if (paths != null && paths.length > 0) {
                    if (fileListFragment != null) {
                        fileListFragment.openFile(paths[0]);
                    }
                }

                break;

            case R.id.tile_name_layout:
                showPopup(createPopupView(), true);
                break;

            case R.id.imageView_close:
                finish();
                break;

            case R.id.local_file_refresh:
                // Reloads whichever browser fragment is now in the content frame with the current
                // storage roots; other fragment types are ignored.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
                if (fragment instanceof FileBrowserFragment) {
                    ((FileBrowserFragment) fragment).loadFiles(getStoragePaths());
                }
                break;
            case R.id.scan_file:
            // Scan file and search both open ScanResultActivity as a whole search with scan type
            // 1000; the search-view button differs only in scan type 1001 and an analytics event.
            case R.id.btn_search:
                Intent intent = new Intent(this, ScanResultActivity.class);
                intent.putExtra("is_whole_search", true);
                intent.putExtra("scan_type", 1000);
                startActivity(intent);

                break;
            case R.id.btn_search_view:
                intent = new Intent(this, ScanResultActivity.class);
                intent.putExtra("is_whole_search", true);
                intent.putExtra("scan_type", 1001);
                startActivity(intent);
                Analytics.onEvent(FileBrowserActivity.this, "file_browser_search_btn_click");

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_file_layout);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves tabType at 0, the local tab.
            tabType = intent.getIntExtra("tab_type", 0);
        }

        setBackGroundColor(0);
        boolean isLocalTab = isLocalTab();
        if (isLocalTab) {
            StatHelper.logEvent(ApplicationInit.baseContext, "localFiles", null);
        } else {
            StatHelper.logEvent(ApplicationInit.baseContext, "localScan", null);
        }

        titleText = (TextView) findViewById(R.id.tile_name);
        // The title tap target and arrow exist only on the local tab, so arrowIcon stays null on
        // the scan tab, where no popup is opened.
        if (isLocalTab) {
            findViewById(R.id.tile_name_layout).setOnClickListener(this);
            arrowIcon = (ImageView) findViewById(R.id.arrow_icon);
            arrowIcon.setVisibility(View.VISIBLE);
        }
        headerView = findViewById(R.id.activitytitlebar);
        updateTopViewForFixedHeight(headerView);
        contentFrame = (FrameLayout) findViewById(R.id.content);
        refreshButton = (ImageView) findViewById(R.id.local_file_refresh);
        // Hidden at start; showScanTab makes it visible, showLocalTab keeps it invisible.
        refreshButton.setVisibility(View.INVISIBLE);
        View closeButton = headerView.findViewById(R.id.imageView_close);
        scanEntryText = (TextView) findViewById(R.id.scan_file);

        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        scanEntryText.setOnClickListener(this);

        if (isLocalTab()) {
            showLocalTab();
            Analytics.onEvent(FileBrowserActivity.this, "file_browser_pageStart");
        } else {
            showScanTab();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String gotoPath = null;
        if (intent != null) {
            gotoPath = intent.getStringExtra("gotoPath");
        }
        if (TextUtils.isEmpty(gotoPath)) {
            return;
        }
        if (fileListFragment == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment instanceof FileBrowserFragment) {
                fileListFragment = (FileBrowserFragment) fragment;
            }
        }
        if (fileListFragment != null) {
            fileListFragment.navigateTo(gotoPath);
        }
    }

    private PermissionUtils permissionUtils;
    private boolean permissionRequested;
    private AlertDialogBuilder permissionDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionUtils != null) {
            permissionUtils.recheckPermissions(this);
        }
    }

    /**
     * First resume without storage permission sends the system request; later resumes, such as
     * after returning from the request, show the explanation dialog unless one is already up.
     * Choosing the dialog's button finishes the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // check permission
        if (!PermissionUtils.hasPermissions(PermissionUtils.STORAGE_PERMISSIONS)) {
            permissionUtils = PermissionUtils.forPermissions(PermissionUtils.STORAGE_PERMISSIONS);
            if (permissionRequested) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    return;
                }
                permissionDialog = PermissionDialog.showPermissionDialog(
                        Arrays.asList(PermissionUtils.STORAGE_PERMISSIONS),
                        this, PermissionUtils.getRationaleMessages(),
                        (dialog, which) -> finish());
            } else {
                permissionRequested = true;
                permissionUtils.setCallback(this);
                permissionUtils.requestPermissions(this);
            }
        }
    }

    @Override
    protected void onSdcardPermissionChange() {
        super.onSdcardPermissionChange();
        if (fileListFragment != null) {
            fileListFragment.navigateTo(StorageUtils.getStorageRoot() + File.separator);
        }
    }

    /**
     * Same bookshelf notification as finish, for when the screen is closed by the sliding-back
     * gesture.
     */
    @Override
    public void onSlidingOut() {
        if (dataChanged) {
            Handler bookShelfViewHander = BookshelfManager.getInstance().getHandler();
            if (bookShelfViewHander != null) {
                bookShelfViewHander.sendEmptyMessage(101);
            }
        }
        super.onSlidingOut();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Shows a full-screen popup placed just below the status bar and title bar, animates its sheet
     * in and, when asked, turns the arrow up. The dismiss listener turns the arrow back down when
     * it was turned up. A touch or back key starts the hide animation, whose listener dismisses
     * the popup.
     */
    private void showPopup(View popupView, boolean needRotate) {
        initPopupAnimations();
        final View sheetContent = popupView.findViewById(R.id.ll);
        ScreenUtils.getScreenHeight(this);
        int statusBarHeight = Utils.getStatusBarHeight(this);
        // headerView must already be laid out, otherwise its height is 0 and the popup starts
        // right under the status bar.
        int titleBarHeight = headerView.getHeight();
        int marginHeight = statusBarHeight + titleBarHeight;
        popupWindow = new CommonPopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (needRotate) {
                    rotateArrow(false);
                }
            }
        });
        popupWindow.setAnimationStyle(R.style.Fade);
        popupWindow.showAtLocation(headerView, Gravity.TOP, 0, marginHeight);
        sheetContent.startAnimation(showAnimation);
        if (needRotate) {
            rotateArrow(true);
        }
        menuReady = true;
        popupView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch still reaches the popup rows; a tap on a row both
                // starts the hide animation and runs its click handler.
                if (menuReady && event.getAction() == MotionEvent.ACTION_DOWN)
                    sheetContent.startAnimation(hideAnimation);
                return false;
            }
        });
        popupView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (menuReady) {
                        sheetContent.startAnimation(hideAnimation);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDenied(List<String> permissions, boolean forever) {
        if (forever) {
            permissionDialog = PermissionDialog.showPermissionDialog(
                    permissions, this,
                    PermissionUtils.getRationaleMessages(),
                    (dialog, which) -> finish());
        } else {
            finish();
        }
    }

    @Override
    public void onGranted(List<String> permissions) {

    }
}
