/*
 * Shows the reader's layout settings panel: a first-line-indent toggle and five seek bars, each
 * forwarded to a ReadSettingListener. initViews wires the views and sets each bar's maximum;
 * show() loads the stored values from ReaderSettings, attaches this class as each bar's change
 * listener and applies the current theme; applyProgress maps a bar's id to the matching listener
 * callback. The mode chosen at construction decides whether values are sent during a drag or only
 * when the finger lifts. The panel view is animated with the menu's enter and exit animations.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ActionMode;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.computron.stat.Analytics;

import com.baidu.pandareader.engine.config.callback.ReadSettingListener;
import com.baidu.shucheng91.bookread.text.theme.ReadTheme;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.bookread.text.theme.ThemeUtils;
import com.baidu.shucheng91.menu.BasePopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

public class ReadSettingPopupMenu extends BasePopupMenu implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    // Changes are applied while dragging.
    public static int MODE_DRAG = 1;
    // Changes are applied when the finger is lifted.
    public static int MODE_RELEASE = 2;

    private final Activity activity;
    private SeekBar brightnessBar;
    private SeekBar leftMarginBar;
    private SeekBar lineSpacingBar;
    /**
     * The indent toggle and applyProgress use listener without a null check, so setListener must
     * be called before the user can touch either.
     */
    private ReadSettingListener listener;
    /**
     * Compared against MODE_DRAG and MODE_RELEASE; any other value makes seek bar movement send
     * nothing.
     */
    private int mode;
    private SeekBar paddingBar;
    private View panel;
    private SeekBar topMarginBar;

    public ReadSettingPopupMenu(Activity activity, int mode) {
        super(activity, !ReaderSettings.isStatusBarVisible());
        this.activity = activity;
        setContentLayout(R.layout.menu_read_setting);
        findView(R.id.read_setting_close).setOnClickListener(this);
        this.panel = findView(R.id.read_setting_panel);
        this.mode = mode;
        initViews();
    }

    private void initViews() {
        findView(R.id.read_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReadSettingPopupMenu.this.setShowParentOnDismiss(true);
                ReadSettingPopupMenu.this.dismiss();
            }
        });
        TextView indentView = (TextView) findView(R.id.read_setting_indent);
        indentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.a(ReadSettingPopupMenu.this.getContext(), "reader_first_line_indent");
                // The view's selected state drives the toggle: it is flipped, written to
                // ReaderSettings and then reported, and it is initialised from ReaderSettings just
                // below.
                boolean selected = !view.isSelected();
                view.setSelected(selected);
                ReaderSettings.setFirstLineIndent(selected);
                ReadSettingPopupMenu.this.listener.onSettingChanged(ReadSettingListener.FIRST_LINE_INDENT);
            }
        });
        indentView.setSelected(ReaderSettings.isFirstLineIndent());
        // Progress handed to the listener is capped by the maximum set here: lineSpacingBar 10,
        // brightnessBar 70, paddingBar 30, leftMarginBar 25, topMarginBar 30.
        this.lineSpacingBar = (SeekBar) findView(R.id.read_setting_char_space_bar);
        this.lineSpacingBar.setMax(10);
        // Field names and view ids differ: brightnessBar is the line-space bar, leftMarginBar the
        // top-margin bar and topMarginBar the side-margin bar; applyProgress dispatches by id, so
        // the ids decide which callback fires.
        this.brightnessBar = (SeekBar) findView(R.id.read_setting_line_space_bar);
        this.brightnessBar.setMax(70);
        this.paddingBar = (SeekBar) findView(R.id.read_setting_paragraph_bar);
        this.paddingBar.setMax(30);
        this.leftMarginBar = (SeekBar) findView(R.id.read_setting_top_margin_bar);
        this.leftMarginBar.setMax(25);
        this.topMarginBar = (SeekBar) findView(R.id.read_setting_side_margin_bar);
        this.topMarginBar.setMax(30);
    }

    /**
     * Re-reads the current theme on each call, so running it after a theme switch recolours the
     * panel, title, indent toggle, labels and seek bars in place.
     */
    private void applyTheme() {
        ReadTheme theme = ThemeManager.getCurrentTheme();
        findView(R.id.read_setting_panel).setBackgroundColor(theme.getMenuBackgroundColor());
        ((ImageView) findView(R.id.read_setting_back)).setImageDrawable(theme.getBackIcon());
        TextView titleView = (TextView) findView(R.id.read_setting_title);
        Utils.setBoldText(titleView);
        titleView.setTextColor(theme.getTitleTextColor());
        TextView indentView = (TextView) findView(R.id.read_setting_indent);
        indentView.setTextColor(ThemeUtils.createColorSelector(theme.getToggleTextColor(), theme.getAccentColor()));
        // Both toggle backgrounds are loaded fresh and get a theme-coloured stroke only if they
        // are GradientDrawables; the normal stroke is 1 pixel, the selected one 1 dp converted to
        // pixels.
        Drawable normalDrawable = getContext().getResources().getDrawable(R.drawable.read_setting_toggle_bg);
        Drawable selectedDrawable = getContext().getResources().getDrawable(R.drawable.read_setting_toggle_bg_selected);
        if (normalDrawable instanceof GradientDrawable) {
            ((GradientDrawable) normalDrawable).setStroke(1, theme.getDividerColor());
        }
        if (selectedDrawable instanceof GradientDrawable) {
            ((GradientDrawable) selectedDrawable).setStroke(Utils.dipToPx(1.0f), theme.getAccentColor());
        }
        indentView.setBackgroundDrawable(ThemeUtils.createDrawableSelector(normalDrawable, selectedDrawable));
        setLabelColor(R.id.read_setting_label_char_space, theme);
        setLabelColor(R.id.read_setting_label_line_space, theme);
        setLabelColor(R.id.read_setting_label_paragraph, theme);
        setLabelColor(R.id.read_setting_label_top_margin, theme);
        setLabelColor(R.id.read_setting_label_side_margin, theme);
        ThemeUtils.applySeekBarTheme(theme, this.lineSpacingBar, true);
        ThemeUtils.applySeekBarTheme(theme, this.brightnessBar, true);
        ThemeUtils.applySeekBarTheme(theme, this.paddingBar, true);
        ThemeUtils.applySeekBarTheme(theme, this.leftMarginBar, true);
        ThemeUtils.applySeekBarTheme(theme, this.topMarginBar, true);
    }

    @Override
    public void onThemeChanged(String themeName) {
        super.onThemeChanged(themeName);
        applyTheme();
    }

    /**
     * The panel is hidden before its exit animation starts; onShowMenu mirrors this with VISIBLE
     * and the enter animation.
     */
    @Override
    protected void onDismissMenu() {
        this.panel.setVisibility(View.GONE);
        Animation animation = getExitAnimation();
        this.panel.startAnimation(animation);
    }

    @Override
    protected void onShowMenu() {
        this.panel.setVisibility(View.VISIBLE);
        Animation animation = getEnterAnimation();
        this.panel.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.read_setting_close) {
            dismiss();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // In drag mode every progress change is forwarded, including ones not made by the user,
        // since fromUser is ignored.
        if (this.mode == MODE_DRAG) {
            applyProgress(seekBar, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.mode == MODE_RELEASE) {
            // The bar is disabled while the listener applies the value and enabled again
            // afterwards; in release mode only the final position is sent.
            seekBar.setEnabled(false);
            applyProgress(seekBar, seekBar.getProgress());
            seekBar.setEnabled(true);
        }
    }

    @Override
    public void show() {
        super.show();
        // Stored values are set before this class is attached as the change listener, so on the
        // first show restoring them sends nothing to the listener.
        this.lineSpacingBar.setProgress(ReaderSettings.getCustomizedHSpace());
        this.brightnessBar.setProgress(ReaderSettings.getCustomizedVSpace());
        this.paddingBar.setProgress(ReaderSettings.getCustomizedParagraphSpace());
        this.leftMarginBar.setProgress(ReaderSettings.getCustomizedTopBottomPadding());
        this.topMarginBar.setProgress(ReaderSettings.getCustomizedLeftRightPadding());
        this.lineSpacingBar.setOnSeekBarChangeListener(this);
        this.brightnessBar.setOnSeekBarChangeListener(this);
        this.paddingBar.setOnSeekBarChangeListener(this);
        this.leftMarginBar.setOnSeekBarChangeListener(this);
        this.topMarginBar.setOnSeekBarChangeListener(this);
        applyTheme();
    }

    public void setListener(ReadSettingListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the raw progress unchanged to the callback chosen by view id, e.g. the side-margin
     * bar at 12 calls onLeftRightPaddingChanged(12); an unknown id does nothing.
     */
    private void applyProgress(SeekBar seekBar, int progress) {
        switch (seekBar.getId()) {
            case R.id.read_setting_side_margin_bar:
                this.listener.onLeftRightPaddingChanged(progress);
                break;
            case R.id.read_setting_paragraph_bar:
                this.listener.onParagraphSpaceChanged(progress);
                break;
            case R.id.read_setting_line_space_bar:
                this.listener.onVSpaceChanged(progress);
                break;
            case R.id.read_setting_top_margin_bar:
                this.listener.onTopBottomPaddingChanged(progress);
                break;
            case R.id.read_setting_char_space_bar:
                this.listener.onHSpaceChanged(progress);
                break;
            default:
                break;
        }
    }

    private void setLabelColor(int viewId, ReadTheme theme) {
        ((TextView) findView(viewId)).setTextColor(theme.getLabelTextColor());
    }

    @Override
    public void bindNavigator(PageNavigator pageNavigator) {
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode actionMode) {
    }

    @Override
    public void onActionModeFinished(ActionMode actionMode) {
    }
}
