/*
 * Shows a full-screen menu for the bookshelf view mode, with two mutually exclusive options and a
 * mode toggle, all stored in ReaderSettings. show builds the content view once, places the popup
 * at the top with the status bar adjusted, and selects the option matching the current setting. A
 * touch or back press plays the hide animation, and its end listener dismisses the popup. A click
 * writes the setting, notifies the BookshelfManager handler, and closes the popup through
 * clearPopup.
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
import android.widget.TextView;

import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.common.CommonPopupWindow;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.util.ImmersiveHelper;

import com.baidu.pandareader.engine.util.ScreenUtils;

public class ViewModePopup implements View.OnClickListener {

    private Activity activity;
    private CommonPopupWindow popup;
    // 弹出菜单布局
    private View contentView;
    private TextView optionOne;
    private TextView optionTwo;
    private TextView toggleButton;


    private Animation showAnim;
    private Animation hideAnim;
    /**
     * Cleared when the hide animation starts and set again 10 ms after it ends, so repeated
     * touches do not restart the animation.
     */
    private boolean idle = true;
    /**
     * A snapshot of isNeedLastRead taken by updateOptions when the menu opens; setOption compares
     * against it.
     */
    private boolean optionOn;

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
            // Dismissal waits 10 ms and is guarded, since clearPopup may already have dropped the
            // popup.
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

    ViewModePopup(Activity activity) {
        this.activity = activity;
        initAnimations();

    }

    private void toggleOption() {
        // Flips the stored shelf mode and sends message 128 when a handler exists.
        ReaderSettings.setShelfMode(!ReaderSettings.isShelfMode());
        final android.os.Handler handler = BookshelfManager.getInstance().getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(128);
        }
    }

    /**
     * Drops the popup after dismissing it, so the next show creates a new window.
     */
    private void clearPopup() {
        if (popup != null) {
            dismiss();
            popup = null;
        }
    }

    private View createContentView() {
        View contentView = View.inflate(activity, R.layout.bookshelf_view_mode_option_layout, null);
        contentView.findViewById(R.id.bookshelf_view_option_1st).setOnClickListener(this);
        contentView.findViewById(R.id.bookshelf_view_option_2nd).setOnClickListener(this);

        optionOne = contentView.findViewById(R.id.bookshelf_view_option_1);
        optionTwo = contentView.findViewById(R.id.bookshelf_view_option_2);
        toggleButton = contentView.findViewById(R.id.menu_toggle_mode);
        toggleButton.setOnClickListener(this);

        // Only a BaseActivity gets to adjust the menu's top area.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).updateTopView(contentView.findViewById(R.id.menu_view_layout));
        }

        return contentView;
    }


    private void dismiss() {
        // Needs popup to be non-null; clearPopup checks this before calling.
        popup.dismiss();
    }

    private void initAnimations() {

        showAnim = AnimationUtils.loadAnimation(activity, R.anim.bookshelf_to_top_label_menu_show);
        showAnim.setDuration(200);

        hideAnim = AnimationUtils.loadAnimation(activity, R.anim.bookshelf_to_top_label_menu_hide);
        hideAnim.setDuration(200);
        // fillAfter holds the menu in its hidden position until the delayed dismissal.
        hideAnim.setFillAfter(true);
        hideAnim.setAnimationListener(animListener);

        ScreenUtils.init(activity);
    }

    private void updateOptions() {
        // The label and selection are read from ReaderSettings on each showing: need-last-read
        // true selects option one, and false selects option two.
        toggleButton.setText(ReaderSettings.isShelfMode() ? R.string.bookshelf_mode_2 : R.string.bookshelf_mode_1);
        optionOn = ReaderSettings.isNeedLastRead();
        if (optionOn) {
            optionOne.setSelected(true);
            optionTwo.setSelected(false);
        } else {
            optionOne.setSelected(false);
            optionTwo.setSelected(true);
        }
    }



    @SuppressLint("ClickableViewAccessibility")
    public void show() {
        if (popup != null && popup.isShowing()) {
            return;
        }
        if (contentView == null) {
            contentView = createContentView();
        }
        // Detaches a reused content view from any earlier parent before it goes into the new
        // window.
        if (null != contentView && contentView.getParent() != null) {
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            } else if (contentView.getParent() instanceof WindowManager) {
                ((WindowManager)contentView.getParent()).removeView(contentView);
            }
        }

        int navHeight = Utils.getStatusBarHeight(activity);
        // In full-screen mode the popup sits at y 0; otherwise it starts below the status bar, for
        // example 24 px down.
        int offsetY = Utils.isFullScreen() ? 0 : navHeight;

        popup = new CommonPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.
                LayoutParams.MATCH_PARENT, true);
        popup.setOutsideTouchable(true);
        // With clipping off, the window may extend past the screen edges.
        popup.setClippingEnabled(false);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, offsetY);
        // Paired with restoreStatusBar in the dismiss listener set at the end of show.
        ImmersiveHelper.applyStatusBar(activity, true);
        final View menuTop = contentView.findViewById(R.id.menu_view_layout);
        menuTop.startAnimation(showAnim);
        idle = true;
        contentView.setOnTouchListener((v1, event) -> {
            if (idle) {
                menuTop.startAnimation(hideAnim);
            }
            return false;
        });
        popup.setOnDismissListener(this::dismiss);
        contentView.setOnKeyListener((v12, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (idle) {
                    menuTop.startAnimation(hideAnim);
                }
            }
            return false;
        });
        updateOptions();
        // Set last, after the options are updated; on dismissal it restores the status bar changed
        // by applyStatusBar above.
        popup.setOnDismissListener(() -> ImmersiveHelper.restoreStatusBar(activity));
    }

    @Override
    public void onClick(View v) {
        // A click is dropped when Utils.canClick(300) returns false; any other click closes the
        // popup after its case runs, including ids that match no case.
        if (!Utils.canClick(300)) {
            return;
        }
        int resId = v.getId();
        switch (resId) {
            case R.id.bookshelf_view_option_1:
            case R.id.bookshelf_view_option_1st:
                setOption(true);
                break;

            case R.id.bookshelf_view_option_2:
            case R.id.bookshelf_view_option_2nd:
                setOption(false);
                break;

            case R.id.menu_toggle_mode:
                toggleOption();
                break;
        }

        clearPopup();

    }

    private void setOption(boolean on) {
        // Writes and notifies only when the choice differs from the snapshot. With optionOn true,
        // tapping option one does nothing, while tapping option two stores false and sends message
        // 100.
        if (on != optionOn) {
            ReaderSettings.setNeedLastRead(on);
            final android.os.Handler handler = BookshelfManager.getInstance().getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(100);
            }
        }
    }
}
