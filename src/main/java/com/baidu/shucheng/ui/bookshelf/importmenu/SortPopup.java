/*
 * Shows a full-screen sort menu just below the bookshelf top bar and turns the chosen option into
 * ReaderSettings values. show builds the popup, plays the slide-in animation and hides the shelf's
 * sort labels. A touch or back press plays the hide animation, and its end listener dismisses the
 * popup. Dismissal runs onPopupDismissed, which restores the labels and, after a sort choice,
 * sends refresh messages to the BookshelfManager handler. The idle flag keeps a second hide
 * animation from starting while one runs.
 */
package com.baidu.shucheng.ui.bookshelf.importmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import cn.computron.stat.Analytics;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.common.CommonPopupWindow;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;

import com.baidu.pandareader.engine.util.ScreenUtils;

public class SortPopup implements View.OnClickListener {

    private Activity activity;
    private CommonPopupWindow popup;
    // 弹出菜单布局
    private View contentView;

    private Animation showAnim;
    private Animation hideAnim;
    /**
     * False from the start of the hide animation until 10 ms after it ends; touches and back
     * presses start hideAnim only while it is true.
     */
    private boolean idle = true;

    private Animation.AnimationListener animListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            idle = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Dismissal waits 10 ms after the animation ends, and popup is checked again because
            // hide or a click may have cleared it in between.
            new Handler().postDelayed(() -> {
                idle = true;
                if (popup != null) {
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                }
            }, 10);

        }
    };
    private Button optionButton;
    /**
     * Set only by applySort and reset on each show, so refresh messages follow a sort choice but
     * not a lock toggle.
     */
    private boolean changed;
    private TextView sortTitle;
    private TextView sortHint;
    private TextView sortSelected;

    public SortPopup(Activity activity) {
        this.activity = activity;
        initViews();

    }

    /**
     * Runs the dismiss handling directly and then drops the popup, so the next show creates a new
     * window.
     */
    private void dismissPopup() {
        if (popup != null) {
            onPopupDismissed();
            popup = null;
        }
    }

    private View createContentView() {
        View contentView = View.inflate(activity, R.layout.bookshelf_sort_layout, null);
        contentView.findViewById(R.id.menu_sort_by_time_latest).setOnClickListener(this);
        contentView.findViewById(R.id.menu_sort_by_time_original).setOnClickListener(this);
        contentView.findViewById(R.id.menu_sort_to_tab).setOnClickListener(this);
        contentView.findViewById(R.id.menu_sort_lock_folder_item).setOnClickListener(this);
        optionButton = contentView.findViewById(R.id.menu_sort_lock_folder);
        optionButton.setOnClickListener(this);
        return contentView;
    }


    private void onPopupDismissed() {
        // Needs popup to be non-null; dismissPopup checks this before calling.
        popup.dismiss();

        showSortLabels();

        if (changed) {
            final android.os.Handler handler = BookshelfManager.getInstance().getHandler();
            if (handler != null) {
                // Message 118 goes out at once. 109 is removed first and then sent after 300 ms,
                // so dismissals in quick succession leave only one pending 109.
                handler.sendEmptyMessage(118);
                handler.removeMessages(109);
                handler.sendEmptyMessageDelayed(109, 300);
            }
        }
    }

    private void hideSortLabels() {
        sortTitle.setVisibility(View.GONE);
        sortHint.setVisibility(View.GONE);
        // Hides the title and hint and marks the selected indicator while the menu is open;
        // showSortLabels reverses all three.
        sortSelected.setSelected(true);
    }

    private void initViews() {

        showAnim = AnimationUtils.loadAnimation(activity, R.anim.bookshelf_to_top_label_menu_show);
        showAnim.setDuration(200);

        hideAnim = AnimationUtils.loadAnimation(activity, R.anim.bookshelf_to_top_label_menu_hide);
        hideAnim.setDuration(200);
        // fillAfter keeps the menu in its hidden position until the delayed dismissal runs.
        hideAnim.setFillAfter(true);
        hideAnim.setAnimationListener(animListener);

        ScreenUtils.init(activity);

        // These labels come from the activity's own layout, not the popup, so they must already be
        // inflated when the constructor runs.
        sortTitle = activity.findViewById(R.id.sort_tip);
        sortSelected = activity.findViewById(R.id.sort_selected);
        sortHint = activity.findViewById(R.id.sort_hint);
        sortHint.setSelected(false);
    }

    private void refreshOptionState() {
        // The lock button's selected state follows the stored lock setting each time the menu
        // opens.
        optionButton.setSelected(ReaderSettings.isLockSort());
    }

    private void showSortLabels() {
        sortTitle.setVisibility(View.VISIBLE);
        sortHint.setVisibility(View.VISIBLE);
        sortSelected.setSelected(false);
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }


    @SuppressLint("ClickableViewAccessibility")
    public void show() {
        if (popup != null && popup.isShowing()) {
            return;
        }
        if (contentView == null) {
            contentView = createContentView();
        }

        // A reused content view may still be attached to an earlier window, so it is detached
        // before it goes into the new popup.
        if (null != contentView && contentView.getParent() != null) {
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            } else if (contentView.getParent() instanceof WindowManager) {
                ((WindowManager)contentView.getParent()).removeView(contentView);
            }
        }

        // The vertical offset is the top bar plus the status bar; for example, 48 + 24 = 72 px
        // puts the menu just under the bar.
        int offsetY = BookshelfConfig.topBarHeight + Utils.getStatusBarHeight(activity);

        popup = new CommonPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.
                LayoutParams.MATCH_PARENT, true);
        popup.setOutsideTouchable(true);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, offsetY);
        final View menuTop = contentView.findViewById(R.id.menu_view_layout);
        menuTop.startAnimation(showAnim);
        // Each showing starts with no pending change and ready for a hide animation.
        changed = false;
        idle = true;
        contentView.setOnTouchListener((v1, event) -> {
            if (idle) {
                menuTop.startAnimation(hideAnim);
            }
            // Returning false lets the touch continue to the popup's normal handling.
            return false;
        });
        popup.setOnDismissListener(this::onPopupDismissed);
        contentView.setOnKeyListener((v12, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (idle) {
                    menuTop.startAnimation(hideAnim);
                }
            }
            return false;
        });
        refreshOptionState();
        hideSortLabels();
    }

    @Override
    public void onClick(View v) {
        // A click is dropped when Utils.canClick(300) returns false; every other click ends by
        // dismissing the popup.
        if (!Utils.canClick(300)) {
            return;
        }
        switch (v.getId()) {
            case R.id.menu_sort_by_time_original:
                Analytics.onEvent(v.getContext(), "shelf_sort_type_3");
                applySort(false);
                // applySort resets the lock and folder site before the sort value is written: 0
                // for original order, 1 for latest.
                ReaderSettings.setSort(0);
                break;
            case R.id.menu_sort_by_time_latest:
                Analytics.onEvent(v.getContext(), "shelf_sort_type_2");
                applySort(false);
                ReaderSettings.setSort(1);
                break;
            case R.id.menu_sort_to_tab:
                Analytics.onEvent(v.getContext(), "shelf_sort_folder_site_type_1");
                applySort(true);
                break;
            case R.id.menu_sort_lock_folder_item:
            case R.id.menu_sort_lock_folder:
                Analytics.onEvent(v.getContext(), "shelf_sort_type_2");
                // Toggling the lock clears changed, so no refresh message is sent; it also sets
                // the folder site to 1.
                changed = false;
                ReaderSettings.setFolderSite(1);
                ReaderSettings.setLockSort(!ReaderSettings.isLockSort());
                break;
        }
        dismissPopup();

    }

    public void hide() {
        // Dropping the content view makes the next show inflate a fresh one.
        if (contentView != null) {
            contentView = null;
        }
        idle = true;
        dismissPopup();
    }

    /**
     * Any sort choice unlocks sorting; tabOnly selects folder site 0, and otherwise 1 is used.
     */
    private void applySort(boolean tabOnly) {
        changed = true;
        ReaderSettings.setLockSort(false);
        if (tabOnly) {
            ReaderSettings.setFolderSite(0);
        } else {
            ReaderSettings.setFolderSite(1);
        }
    }
}
