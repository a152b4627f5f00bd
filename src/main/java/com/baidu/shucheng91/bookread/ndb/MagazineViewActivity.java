/*
 * Base activity for the magazine viewer. It builds the top bar, the bottom panel and zoom controls
 * that are made on first use, and turns toolbar taps into integer action codes that go through
 * performAction to handleAction, which subclasses override. A FullscreenController shows and hides
 * the bottom panel. Its listener detaches the top-bar click handlers on hide, and on show it
 * reattaches them and refreshes the whole-mode icon. onCreate must run first, because it creates
 * the WholeMode object that modeState also points at and the controller that the brightness
 * methods use. Each bookmark query opens its own BookMarkDao and closes it in a finally block.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SuperViewerActivity;
import com.baidu.shucheng91.bookread.ndb.data.MagazinePreferences;
import com.baidu.shucheng91.bookread.ndb.reader.BookReader;
import com.baidu.shucheng91.bookread.ndb.view.BaseLayerView;
import com.baidu.shucheng91.common.FullscreenController;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.view.ViewThemeUtil;
import com.baidu.shucheng91.favorite.BookMarkAddDiaActivity;
import com.baidu.shucheng91.favorite.BookMarkDao;
import com.baidu.shucheng91.setting.ReaderSettings;

import lib.base.android.app.util.AppState;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * Subclasses supply the reading behaviour by overriding handleAction, getCurrentLayer,
 * saveReadingState and the bookmark hooks, which here are empty or return false or null.
 */
public abstract class MagazineViewActivity extends SuperViewerActivity {
    protected BookReader bookReader;
    protected View bottomBar;
    /**
     * When true, onPause skips saveState, so the reading state is not saved on pause.
     */
    protected boolean isLocked = false;
    /**
     * Stays null if FullscreenController.create throws in initViews; every use in this class
     * checks for null first.
     */
    private FullscreenController panelController;
    /**
     * Created together with the zoom controls in getZoomControls and null until then.
     */
    protected Runnable hideZoomTask;
    protected View topBar;
    protected Animation fadeInAnim;
    protected Animation fadeOutAnim;
    protected ZoomControls zoomControls;
    /**
     * Toolbar taps other than the whole-mode button call applyBrightnessSetting only while this is
     * 1.
     */
    protected int viewState = 0;
    /**
     * Created in onCreate with mode 1, so whole mode starts enabled; modeState refers to this same
     * object.
     */
    protected WholeMode wholeMode;
    /**
     * Handles no messages; it only runs hideZoomTask after a delay, on the looper of the thread
     * that built the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    protected void onExtraInit() {
        // Optional hook for subclasses; empty by default
    }

    /**
     * Kept in step with the bottom panel by the FullscreenController that initViews sets up.
     */
    private FullscreenController.ViewStateListener panelListener = new FullscreenController.ViewStateListener() {
        @Override
        public void onHide(View view) {
            // While the panel is hidden the top-bar buttons have no listeners, so taps on them do
            // nothing until onShow reattaches them.
            findViewById(R.id.top_bar_backhome).setOnClickListener(null);
            findViewById(R.id.top_bar_screen_mode).setOnClickListener(null);
            findViewById(R.id.top_bar_whole_mode).setOnClickListener(null);
        }

        @Override
        public void onShow(View view) {
            // The whole-mode icon is set again from modeState every time the panel appears.
            if (isWholeModeEnabled()) {
                showWholeModeOn();
            } else {
                resetWholeModeButton();
            }

            findViewById(R.id.top_bar_backhome).setOnClickListener(toolbarClickListener);
            findViewById(R.id.top_bar_whole_mode).setOnClickListener(toolbarClickListener);
            findViewById(R.id.top_bar_screen_mode).setOnClickListener(toolbarClickListener);
        }
    };

    /**
     * Runs from onCreate: it finds the bars, loads both fade animations and sets the top-bar
     * button images; the findViewById lookups need these ids to be in the current layout.
     */
    private void initViews() {
        topBar = findViewById(R.id.top_bar);
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.view_mode_in);
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.view_mode_out);

        bottomBar = findViewById(R.id.l_bottom_bar);
        ((ImageView) findViewById(R.id.top_bar_backhome)).setImageResource(R.drawable.bar_backhome_selector);

        ImageButton screenModeBtn = (ImageButton) findViewById(R.id.top_bar_screen_mode);
        screenModeBtn.setImageResource(R.drawable.readerstyle_selector);
        screenModeBtn.setBackgroundResource(R.drawable.bar_menu_selector);

        ImageButton wholeModeBtn = (ImageButton) findViewById(R.id.top_bar_whole_mode);
        wholeModeBtn.setImageResource(R.drawable.mode_whole_selector);
        wholeModeBtn.setBackgroundResource(R.drawable.bar_menu_selector);

        // Any Throwable from building the controller is logged and swallowed, which leaves
        // panelController null; the bar-action listeners are still bound below.
        try {
            panelController = FullscreenController.create(this);
            panelController.setViewStateListener(panelListener);
            panelController.setPanelViews(new View[]{bottomBar});
        } catch (Throwable e) {
            Logger.error(e);
        }
        // Only the four bar_action buttons are bound here; the top-bar buttons get
        // toolbarClickListener when the panel is shown.
        bindClickListeners();
    }

    /**
     * Removing the pending run first makes each call restart a full 5000 ms countdown, so repeated
     * zoom taps keep the controls visible.
     */
    private void scheduleHide() {
        handler.removeCallbacks(hideZoomTask);
        handler.postDelayed(hideZoomTask, 5000);
    }

    private void bindClickListeners() {
        findViewById(R.id.bar_action_1).setOnClickListener(toolbarClickListener);
        findViewById(R.id.bar_action_2).setOnClickListener(toolbarClickListener);
        findViewById(R.id.bar_action_3).setOnClickListener(toolbarClickListener);
        findViewById(R.id.bar_action_4).setOnClickListener(toolbarClickListener);
    }

    /**
     * Maps each button id to an action code for performAction: back home 7, screen mode 3, and bar
     * actions 1 to 4 give 20, 8, 10 and 9. The whole-mode button either shows the hint or opens
     * the menu through code 16.
     */
    protected View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every button except the whole-mode one re-applies the panel state afterwards
            boolean needApplyBrightness = true;

            switch (v.getId()) {
                case R.id.top_bar_backhome: {
                    performAction(7);
                    break;
                }

                case R.id.top_bar_whole_mode: {
                    needApplyBrightness = false;
                    // When the hint is shown (whole mode is on and canSwitchMode is true), the
                    // menu is not opened.
                    if (showWholeModeHint()) {
                        break;
                    }
                    toggleMenu();
                    break;
                }

                case R.id.top_bar_screen_mode: {
                    performAction(3);
                    break;
                }

                case R.id.bar_action_1: {
                    performAction(20);
                    break;
                }
                case R.id.bar_action_2: {
                    performAction(8);
                    break;
                }
                case R.id.bar_action_3: {
                    performAction(10);
                    break;
                }
                case R.id.bar_action_4: {
                    performAction(9);
                    break;
                }
            }

            // Only while viewState is 1 does a tap also call the controller's dismiss through
            // applyBrightnessSetting.
            if (needApplyBrightness && viewState == 1) {
                applyBrightnessSetting();
            }
        }
    };

    protected View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    protected void refreshTitle() {
        loadTitle();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppState.getInstance().setMode(3);
        wholeMode = new WholeMode(1);
        bookReader = new BookReader(this);
        this.settingContent = ReaderSettings.getInstance();
        initViews();
        preferences = new MagazinePreferences(this);
        // The order matters here. wholeMode already exists when modeState is pointed at it, and
        // initViews has already loaded fadeInAnim and fadeOutAnim, which are copied into
        // showAnimation and hideAnimation below.
        modeState = wholeMode;
        showAnimation = fadeInAnim;
        hideAnimation = fadeOutAnim;
        controlsPanel = findViewById(R.id.controls_panel);
    }

	@Override
    protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when the controller failed to build in initViews.
        if (panelController != null) {
            panelController.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When isLocked is set, pausing leaves the saved state alone.
        if (!this.isLocked) {
            saveState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the bottom bar is showing, the window flags are left as they are; otherwise they
        // follow ReaderSettings.isScreenControl.
        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // With screen control on, the window gets the fullscreen flag and the no-limits layout
        // flag; with it off, both flags are cleared.
        if (ReaderSettings.isScreenControl()) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Returns whatever handleAction returns, which is false unless a subclass overrides it.
     */
    protected boolean performAction(int actionCode) {
        return handleAction(actionCode);
    }

    protected void saveState() {
        saveReadingState();
    }

    /**
     * Reads modeState, so it needs onCreate to have run.
     */
    protected boolean isWholeModeEnabled() {
        return modeState.isWholeMode();
    }

    protected BaseLayerView getLayerView() {
        return getCurrentLayer();
    }

    protected void loadTitle() {
    }

    /**
     * Finishes this instance and starts a new one of the same runtime class from a copy of the
     * launching intent. It adds is_whole_mode as 1 when whole mode is on and as 0 when it is off.
     */
    protected void restartWithWholeMode() {
        finish();
        Intent starter = new Intent(getIntent());

        starter.setClass(getBaseContext(), this.getClass());
        starter.putExtra("is_whole_mode", wholeMode.isWholeMode() ? 1 : 0);
        startActivity(starter);
    }

    /**
     * Calls the controller's refresh with the current screen-control setting, while
     * applyBrightnessSetting below calls dismiss(true, ...). Both do nothing when the controller
     * is null.
     */
    protected void applyBrightness() {
        if (panelController != null) {
            panelController.refresh(ReaderSettings.isScreenControl());
        }
    }

    protected void applyBrightnessSetting() {
        if (panelController != null) {
            panelController.dismiss(true, ReaderSettings.isScreenControl());
        }
    }

    /**
     * Swaps in the plain whole-mode icon, then runs ViewThemeUtil.apply on the button again after
     * the image change.
     */
    protected void resetWholeModeButton() {
        ((ImageButton) findViewById(R.id.top_bar_whole_mode)).setImageResource(R.drawable.mode_whole_selector);
        ViewThemeUtil.apply(findViewById(R.id.top_bar_whole_mode));
    }

    protected void showWholeModeOn() {
        ((ImageButton) findViewById(R.id.top_bar_whole_mode)).setImageResource(R.drawable.mode_whole_selected_selector);
        ViewThemeUtil.apply(findViewById(R.id.top_bar_whole_mode));
    }

    /**
     * Returns true, after showing the hint toast and resetting the icon, only if whole mode is on
     * and canSwitchMode allows it. Because canSwitchMode is false here, the base class returns
     * false.
     */
    protected boolean showWholeModeHint() {
        if (isWholeModeEnabled() && canSwitchMode()) {
            ToastUtil.show(R.string.text_no_screen_mode_hint, 17, 0);
            resetWholeModeButton();
            return true;
        }
        return false;
    }

    /**
     * A subclass returns true to let showWholeModeHint show its hint.
     */
    protected boolean canSwitchMode() {
        return false;
    }

    protected void toggleMenu() {
        performAction(16);
    }

    /**
     * Builds the controls once and then reuses them. They start GONE, and showZoomControls makes
     * them visible.
     */
    protected View getZoomControls() {
        if (zoomControls == null) {
            zoomControls = new ZoomControls(this);
            zoomControls.setVisibility(View.GONE);
            zoomControls.setZoomSpeed(0);
            hideZoomTask = new Runnable() {
                @Override
                public void run() {
                    if (zoomControls != null) {
                        zoomControls.hide();
                    }
                }
            };

            zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the pending hide while zooming, then restarts the 5-second timer.
                    // getLayerView must return a layer, which needs a subclass that overrides
                    // getCurrentLayer.
                    handler.removeCallbacks(hideZoomTask);
                    getLayerView().zoomIn();
                    scheduleHide();
                }
            });
            zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeCallbacks(hideZoomTask);
                    getLayerView().zoomOut();
                    scheduleHide();
                }
            });
        }
        return zoomControls;
    }

    /**
     * Does nothing until getZoomControls has built the controls. When they are already visible, it
     * only restarts the hide timer.
     */
    protected void showZoomControls() {
        if (zoomControls == null) {
            return;
        }
        if (zoomControls.getVisibility() == View.GONE) {
            zoomControls.show();
            zoomControls.requestFocus();
        }
        scheduleHide();
    }

    // The other viewer version's names (the online magazine reader's base).
    protected MagazinePreferences preferences;
    /** 1 while the controls panel shows, 0 while it is hidden. */
    protected int controlsState = 0;
    protected WholeMode modeState;
    protected View controlsPanel;
    protected ViewGroup controlsContainer;
    protected Animation showAnimation;
    protected Animation hideAnimation;
    /** A tap beside the shown controls hides them. */
    protected View.OnClickListener controlsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps do nothing while controlsState is 0.
            if (controlsState == 1) {
                hideControls();
            }
        }
    };

    /** Told the result of adding a bookmark (1 added, 0 there already, -1 failed). */
    public interface BookmarkCallback {
        void onBookmarkResult(int result);
    }

    /**
     * The base answer for every action code: not handled.
     */
    protected boolean handleAction(int action) {
        return false;
    }

    protected void saveReadingState() {
    }

    /**
     * Returns null here; the zoom listeners rely on getLayerView, so they need a subclass that
     * returns the current layer.
     */
    protected BaseLayerView getCurrentLayer() {
        return null;
    }

    /** The rest of the book is for sale: the reader offers the purchase. */
    protected void onPurchaseNeeded() {
    }

    protected void showControls() {
        topBar.setVisibility(View.VISIBLE);
    }

    /**
     * The full popup menu is hidden too when the layout has one, so closing the controls also
     * closes that menu.
     */
    protected void hideControls() {
        topBar.setVisibility(View.GONE);
        if (findViewById(R.id.popup_menu_full) != null) {
            findViewById(R.id.popup_menu_full).setVisibility(View.GONE);
        }
    }

    /** The corner of the page that opens the controls. */
    protected View createControlsView() {
        // A plain View whose minimum width and height both come from magazine_controls_corner; a
        // tap on it calls showControls.
        View view = new View(this);
        view.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.magazine_controls_corner));
        view.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.magazine_controls_corner));
        view.setOnClickListener(v -> showControls());
        return view;
    }

    /**
     * This method and showWholeModeMenu show the same popup_menu_full view; unlike hideControls,
     * neither checks that the view exists.
     */
    protected void showNormalModeMenu() {
        findViewById(R.id.popup_menu_full).setVisibility(View.VISIBLE);
    }

    protected void showWholeModeMenu() {
        findViewById(R.id.popup_menu_full).setVisibility(View.VISIBLE);
    }

    /** Opens the reader anew (its display settings apply then). */
    protected void restartReader() {
        // finish is called before the new start, and the copied intent carries over all the
        // original extras.
        finish();
        startActivity(new Intent(getIntent()).setClass(getBaseContext(), getClass()));
    }

    protected void closeReader() {
        finish();
    }

    protected void showAddBookmarkDialog() {
    }

    /** Adds a bookmark of the page (1 added, 0 there already, -1 failed). */
    protected int addBookmark(String bookName, String chapterName, long offset, float progress, int index) {
        return 0;
    }

    protected boolean isBookmarked() {
        return false;
    }

    protected boolean deleteBookmark() {
        return false;
    }

    /** Removes the page's bookmark; false when it has none. */
    protected boolean removeBookmarkIfPresent() {
        // Short-circuits, so deleteBookmark runs only when isBookmarked is true. Both return false
        // in the base class, so this returns false unless they are overridden.
        return isBookmarked() && deleteBookmark();
    }

    /**
     * Opens the bookmark summary dialog (request 10000, the label as its summary; its OK answers
     * 1101 with "summary", which the reader adds as the page's bookmark) and tells the callback.
     */
    protected void showAddBookmarkView(String bookName, String label, long offset, float progress, int index,
            BookmarkCallback callback) {
        // Only the label is passed on, as defaultSummary; the dialog's answer comes back through
        // onActivityResult with request code 10000.
        Intent intent = new Intent(this, BookMarkAddDiaActivity.class);
        intent.putExtra("defaultSummary", label);
        startActivityForResult(intent, 10000);
        // The callback is told 0 right after the dialog is started, before the user answers.
        if (callback != null) {
            callback.onBookmarkResult(0);
        }
    }

    /** Whether the book has a bookmark on page index. */
    protected boolean hasBookMark(String bookName, long offset, int index) {
        // Uses a fresh DAO for each call and closes it in finally, even when open or canAdd
        // throws.
        BookMarkDao dao = new BookMarkDao();
        try {
            dao.open();
            // canAdd returning false means a mark already exists for this book and page index, so
            // the result is its negation.
            return !dao.canAdd(bookName, index);
        } finally {
            dao.close();
        }
    }

    /** Removes the book's bookmark on page index; whether there was one. */
    protected boolean deleteBookMark(String bookName, int chapterId, String chapterName, long offset, int index,
            int type) {
        BookMarkDao dao = new BookMarkDao();
        try {
            dao.open();
            // Deletes by bookName and index and returns what dao.delete reports.
            return dao.delete(bookName, index);
        } finally {
            dao.close();
        }
    }
}
