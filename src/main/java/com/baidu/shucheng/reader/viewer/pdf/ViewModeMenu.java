/*
 * Shows a small overlay menu with two toggles, one for the stored reading-screen setting and one
 * for the stored PDF page-turn mode. Each toggle dismisses the menu, writes the new value to
 * ReaderSettings and then calls ModeChangeListener, so the owner can read the updated settings in
 * the callback. The mode button's icon and label come from the stored page-turn mode and are
 * refreshed at construction and after each mode toggle.
 */
package com.baidu.shucheng.reader.viewer.pdf;

import android.app.Activity;
import android.view.ActionMode;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.baidu.shucheng.ui.view.imageview.ColorDependImageView;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;

class ViewModeMenu extends AbsPopupMenu {
    private final Activity activity;
    private final ModeChangeListener listener;
    private View panel;
    private ColorDependImageView iconView;
    private TextView labelView;

    ViewModeMenu(Activity activity, ModeChangeListener listener) {
        super(activity, !ReaderSettings.isScreenControl());
        this.activity = activity;
        this.listener = listener;
        inflate(R.layout.rd_view_mode_menu);

        // Only this overlay view is animated on show and hide.
        panel = findView(R.id.overlay_view);
        findView(R.id.finish_button).setOnClickListener(clickListener);
        findView(R.id.night_mode_button).setOnClickListener(clickListener);
        findView(R.id.view_mode_button).setOnClickListener(clickListener);

        iconView = (ColorDependImageView) findView(R.id.view_mode_icon);
        labelView = (TextView) findView(R.id.view_mode_label);
        // Matches the icon and label to the mode already stored before the menu is first shown.
        updateModeIcon();
    }

    /**
     * Initialized as a field before the constructor body runs, so the buttons above receive a
     * non-null listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.finish_button:
                    dismiss();
                    break;

                case R.id.night_mode_button:
                    dismiss();
                    // A stored 1 becomes 0, and any other value becomes 1.
                    if (ReaderSettings.getReadScreenSet() == 1) {
                        ReaderSettings.setReadScreenSet(0);
                    } else {
                        ReaderSettings.setReadScreenSet(1);
                    }
                    listener.onThemeChanged();
                    break;

                case R.id.view_mode_button:
                    dismiss();
                    // A stored 1 becomes 2, and any other value, including 2, becomes 1.
                    if (ReaderSettings.getPdfPageTurnMode() == 1) {
                        ReaderSettings.setPdfPageTurnMode(2);
                    } else {
                        ReaderSettings.setPdfPageTurnMode(1);
                    }
                    // Refreshes the icon and label so they show the new mode the next time the
                    // menu appears.
                    updateModeIcon();
                    listener.onLayoutChanged();
                    break;
            }
        }
    };

    private void updateModeIcon() {
        // Mode 2 shows the page icon and page-mode label; every other stored value shows the
        // scroll icon and label.
        if (ReaderSettings.getPdfPageTurnMode() == 2) {
            iconView.setImageResource(R.drawable.rd_ic_view_page);
            labelView.setText(R.string.txtPdfPageMode);
        } else {
            iconView.setImageResource(R.drawable.rd_ic_view_scroll);
            labelView.setText(R.string.txtPdfScrollMode);
        }
    }

    @Override
    protected void onHideMenu() {
        Animation anim = getPanelExitAnimation();
        panel.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel stays visible during the exit animation and is hidden only when it
                // ends; onShowMenu makes it visible again.
                panel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onShowMenu() {
        // Made visible first, because an animation on an invisible view would not be seen.
        panel.setVisibility(View.VISIBLE);
        Animation anim = getPanelEnterAnimation();
        panel.startAnimation(anim);
    }

    @Override
    public void setPageNavigator(PageNavigator navigator) {

    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    interface ModeChangeListener {
        void onThemeChanged();
        void onLayoutChanged();
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }
}
