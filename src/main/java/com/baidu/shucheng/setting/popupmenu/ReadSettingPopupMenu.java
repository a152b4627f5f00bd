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

public class ReadSettingPopupMenu extends BasePopupMenu implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    // Changes are applied while dragging.
    public static int MODE_DRAG = 1;
    // Changes are applied when the finger is lifted.
    public static int MODE_RELEASE = 2;

    private final Activity activity;
    private SeekBar brightnessBar;
    private SeekBar leftMarginBar;
    private SeekBar lineSpacingBar;
    private ReadSettingListener listener;
    private int mode;
    private SeekBar paddingBar;
    private View panel;
    private SeekBar topMarginBar;

    /**
     * Builds the reading-settings popup; mode must be MODE_DRAG or MODE_RELEASE, or no bar change
     * is ever passed on.
     */
    public ReadSettingPopupMenu(Activity activity, int mode) {
        super(activity, !ReaderSettings.isStatusBarVisible());
        this.activity = activity;
        setContentLayout(2131428285);
        findView(2131296966).setOnClickListener(this);
        this.panel = findView(2131296968);
        this.mode = mode;
        initViews();
    }

    private void initViews() {
        findView(2131296965).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before dismiss() so the dismissal sees it; the other close
                // button (onClick) dismisses without it.
                ReadSettingPopupMenu.this.setShowParentOnDismiss(true);
                ReadSettingPopupMenu.this.dismiss();
            }
        });
        TextView indentView = (TextView) findView(2131296967);
        indentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setListener must have been called before this toggle is used, as the listener is
                // dereferenced without a null check.
                Analytics.a(ReadSettingPopupMenu.this.getContext(), "reader_first_line_indent");
                // Flips the toggle, stores it in ReaderSettings, then notifies the listener, so
                // the setting is saved before the listener reads it.
                boolean selected = !view.isSelected();
                view.setSelected(selected);
                ReaderSettings.setFirstLineIndent(selected);
                ReadSettingPopupMenu.this.listener.onSettingChanged(ReadSettingListener.FIRST_LINE_INDENT);
            }
        });
        indentView.setSelected(ReaderSettings.isFirstLineIndent());
        this.lineSpacingBar = (SeekBar) findView(2131300246);
        // Bar ranges start at 0 and their progress goes to the listener unscaled, e.g. line
        // spacing 0 to 10.
        this.lineSpacingBar.setMax(10);
        this.brightnessBar = (SeekBar) findView(2131299324);
        this.brightnessBar.setMax(70);
        this.paddingBar = (SeekBar) findView(2131298965);
        this.paddingBar.setMax(30);
        this.leftMarginBar = (SeekBar) findView(2131299812);
        this.leftMarginBar.setMax(25);
        this.topMarginBar = (SeekBar) findView(2131298558);
        this.topMarginBar.setMax(30);
    }

    private void applyTheme() {
        ReadTheme theme = ThemeManager.getCurrentTheme();
        findView(2131296968).setBackgroundColor(theme.getMenuBackgroundColor());
        ((ImageView) findView(2131296965)).setImageDrawable(theme.getBackIcon());
        TextView titleView = (TextView) findView(2131296969);
        Utils.setBoldText(titleView);
        titleView.setTextColor(theme.getTitleTextColor());
        TextView indentView = (TextView) findView(2131296967);
        indentView.setTextColor(ThemeUtils.createColorSelector(theme.getToggleTextColor(), theme.getAccentColor()));
        Drawable normalDrawable = getContext().getResources().getDrawable(2131231138);
        Drawable selectedDrawable = getContext().getResources().getDrawable(2131231139);
        // Only GradientDrawable backgrounds get a stroke: 1 px when normal, 1 dp when selected.
        if (normalDrawable instanceof GradientDrawable) {
            ((GradientDrawable) normalDrawable).setStroke(1, theme.getDividerColor());
        }
        if (selectedDrawable instanceof GradientDrawable) {
            ((GradientDrawable) selectedDrawable).setStroke(Utils.dipToPx(1.0f), theme.getAccentColor());
        }
        indentView.setBackgroundDrawable(ThemeUtils.createDrawableSelector(normalDrawable, selectedDrawable));
        setLabelColor(2131300061, theme);
        setLabelColor(2131300015, theme);
        setLabelColor(2131300046, theme);
        setLabelColor(2131299988, theme);
        setLabelColor(2131299968, theme);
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
        if (view.getId() == 2131296966) {
            dismiss();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so once listeners are attached, the setProgress calls in a
        // later show() also reach the listener here.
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
            // The bar is disabled while the change is applied, so it takes no further input, then
            // enabled again.
            seekBar.setEnabled(false);
            applyProgress(seekBar, seekBar.getProgress());
            seekBar.setEnabled(true);
        }
    }

    @Override
    public void show() {
        super.show();
        // Each bar is restored from the setting that its id reports to in applyProgress, e.g. the
        // brightnessBar id goes to onVSpaceChanged.
        this.lineSpacingBar.setProgress(ReaderSettings.getCustomizedHSpace());
        this.brightnessBar.setProgress(ReaderSettings.getCustomizedVSpace());
        this.paddingBar.setProgress(ReaderSettings.getCustomizedParagraphSpace());
        this.leftMarginBar.setProgress(ReaderSettings.getCustomizedTopBottomPadding());
        this.topMarginBar.setProgress(ReaderSettings.getCustomizedLeftRightPadding());
        // Listeners are attached after the saved values are restored, so on the first show the
        // restore sends nothing; setting them again replaces rather than adds.
        this.lineSpacingBar.setOnSeekBarChangeListener(this);
        this.brightnessBar.setOnSeekBarChangeListener(this);
        this.paddingBar.setOnSeekBarChangeListener(this);
        this.leftMarginBar.setOnSeekBarChangeListener(this);
        this.topMarginBar.setOnSeekBarChangeListener(this);
        // Colours are reapplied on every show, not only on theme change.
        applyTheme();
    }

    public void setListener(ReadSettingListener listener) {
        this.listener = listener;
    }

    private void applyProgress(SeekBar seekBar, int progress) {
        // Dispatch is by view id; ids not listed are ignored.
        switch (seekBar.getId()) {
            case 2131298558:
                this.listener.onLeftRightPaddingChanged(progress);
                break;
            case 2131298965:
                this.listener.onParagraphSpaceChanged(progress);
                break;
            case 2131299324:
                this.listener.onVSpaceChanged(progress);
                break;
            case 2131299812:
                this.listener.onTopBottomPaddingChanged(progress);
                break;
            case 2131300246:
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
        // Returning null starts no action mode while this popup is shown.
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode actionMode) {
    }

    @Override
    public void onActionModeFinished(ActionMode actionMode) {
    }
}
