/*
 * Drives a reading-settings popup menu shown over a book, or over the reader when no book is
 * given: font size, layout style, theme color, page-turn animation and toggles for orientation,
 * volume-key paging, eye protection, text panel and local reading reward. The constructor inflates
 * the layout and wires listeners through the init methods. Each show() then reloads every control
 * from ReaderSettings and restyles it from the current ReadTheme. Clicks write ReaderSettings,
 * refresh the injected EngineController and notify the host through MenuActions or
 * OnToggleListener. setEngine and setMenuActions must run before the user can click, because
 * several handlers call readerEngine and actions without a null check.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.computron.stat.Analytics;
import com.baidu.pandareader.engine.text.control.EngineController;
import com.baidu.shucheng.ui.teenagemode.TeenageModeManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.text.ReaderLoadEvents;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanel;
import com.baidu.shucheng91.bookread.text.theme.ReadTheme;
import com.baidu.shucheng91.bookread.text.theme.SelectorHelper;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.view.HorizontalListView;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.favorite.FavoriteCache;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.menu.BasePopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.third.compat.cmread.CMReadCompat;

import reader.skin.core.theme.color.ThemeColor;
import reader.skin.core.theme.color.ThemeColorManager;
import reader.skin.core.theme.color.ThemeColorType;

/**
 * Popup menu that turns taps into ReaderSettings writes and engine refreshes. It reports
 * navigation-type actions, such as contents, typeface, themes, orientation and custom layout, back
 * to the host through MenuActions.
 */
public class NoBookMenu extends BasePopupMenu implements View.OnClickListener {
    private Activity activity;
    /**
     * Font size cached when the menu opens and changed by the +/- buttons; setFontSize keeps it
     * within 12..60.
     */
    private int fontSize;
    /**
     * Day/night flag captured at construction and re-read on every show(). It decides which theme
     * palette is shown and whether the swatch row is visible at all.
     */
    private boolean dayMode;
    private EngineController readerEngine;
    /**
     * Host callbacks; they stay null until setMenuActions is called.
     */
    private MenuActions actions;

    private OnToggleListener toggleListener;

    /**
     * Page-turner item width and spacing start as these defaults and are replaced by pixel sizes
     * from dimension resources in show(), so the first initPageTurner call uses the defaults. They
     * are static, so the values are shared by every instance.
     */
    private static int itemWidth = 62;
    private static int itemSpacing = 10;
    private View menuView;
    /**
     * Holds up to six swatch views, filled in layout order by initThemeColors and repainted by
     * refreshThemeColors.
     */
    private ThemeColorView[] themeColorViews;
    /**
     * The swatch currently shown as checked, or null; the theme click listener and
     * refreshThemeColors keep exactly one checked swatch by clearing this one first.
     */
    private ThemeColorView selectedThemeView;
    private PageTurnerAdapter pageTurnerAdapter;

    private View horizontalScreenView;
    private View textPanelToggle;
    private TextPanel textPanel;

    private View styleContainer;
    /**
     * Index into styleViewIds of the selected layout style; it is also the value stored with
     * ReaderSettings.setFormatType.
     */
    private int styleIndex;
    private TextView rewardView;
    private HorizontalListView pageTurnerList;
    private View fontDownView;
    private View fontUpView;
    private TextView fontSizeLabel;
    /**
     * True when the action URL is recognised by CMReadCompat; that disables the text panel toggle.
     */
    private boolean isCmlRead = false;
    /**
     * True only when there is no action and no book id. It hides the text panel controls and shows
     * the reward switch instead.
     */
    private boolean isNoBook = false;
    /**
     * Set when the custom-layout style is picked, and cleared on each show(); the host reads it
     * through isCustomComposing().
     */
    private boolean customComposingChosen = false;
    private View volumeTurnView;
    private final NdAction ndAction;
    /**
     * View hidden by the Back key if set; hideOverlay clears it so the next Back goes to the
     * normal dispatch.
     */
    private View overlayView;

    private String bookId;

    public NoBookMenu(Activity activity, NdAction ndAction, String bookId, OnToggleListener toggleListener) {
        // The second argument is the inverse of the screen-control setting, so the base menu is
        // built with it turned off when screen control is on.
        super(activity, !ReaderSettings.isScreenControl());
        this.activity = activity;
        this.ndAction = ndAction;
        this.toggleListener = toggleListener;
        dayMode = ReaderSettings.isDayMode();
        // An action takes priority: with an action present, isNoBook stays false even when bookId
        // is empty.
        if (ndAction != null) {
            isCmlRead = CMReadCompat.isCMLReadUrl(ndAction.toString());
        } else if (TextUtils.isEmpty(bookId)) {
            isNoBook = true;
        }

        this.bookId = bookId;

        setMenuLayout(R.layout.reader_menu_nobook);

        menuView = findView(R.id.menu_container);

        View menuDismissView = findView(R.id.close_menu_btn);
        menuDismissView.setOnClickListener(this);

        // initSwitches must run after the other init calls and after bookId is stored. It ends
        // with refreshSelections, which reads bookId through FavoriteCache and needs
        // volumeTurnView and rewardView already found.
        initFontControls();

        initStyleViews();

        initThemeColors();
        initPageTurner();
        initSwitches();
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
    }

    @Override
    public void onPageNavigatorChanged(PageNavigator pageNavigator) {
    }

    /**
     * Syncs toggle selection states with the stored settings. The reward icon is swapped only when
     * the reward view is enabled, so a disabled reward keeps the disabled icon set by
     * initSwitches.
     */
    private void refreshSelections() {
        refreshOrientationState();
        volumeTurnView.setSelected(ReaderSettings.isSupportVolumeTurnPage());
        if (isNoBook) {
            rewardView.setSelected(ReaderSettings.isOpenLocalReadReward());
            if (rewardView.isEnabled()) {
                Drawable drawable = ReaderSettings.isOpenLocalReadReward()
                        ? ThemeManager.getCurrentTheme().getRewardOnIcon()
                        : ThemeManager.getCurrentTheme().getRewardOffIcon();
                rewardView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
        }

        // textPanel is null until setTextPanel is called, so the first call from the constructor
        // leaves the toggle unselected.
        if (textPanel != null) {
            textPanelToggle.setSelected(textPanel.isShowing());
        }

    }

    @Override
    public void onDataChanged(String changeType) {
        // Any data change reapplies the current theme to the menu views; the change type is
        // ignored.
        refreshViews();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is intercepted only on key-down. If an overlay was visible, it is hidden and the
        // event is not passed to the base menu, so that press does not close the menu.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (hideOverlay()) {
                return false;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true only when an overlay was hidden by this call; the second call in a row returns
     * false.
     */
    private boolean hideOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
            overlayView = null;
            return true;
        }

        return false;
    }

    @Override
    protected void startShowAnimation() {
        // The view is made visible before the show animation starts; the hide path sets GONE
        // before its animation instead.
        menuView.setVisibility(View.VISIBLE);
        Animation anim = getShowAnimation();
        menuView.startAnimation(anim);
    }

    @Override
    protected void startHideAnimation() {
        menuView.setVisibility(View.GONE);
        Animation anim = getHideAnimation();
        menuView.startAnimation(anim);
    }

    /**
     * Order matters: the position in this array is the stored format type, so show() indexes it
     * with ReaderSettings.getFormatType(), and the style listener parses the clicked view's tag as
     * the same index.
     */
    private static final int[] styleViewIds = new int[]{
            R.id.style_switch_classic,
            R.id.style_switch_comic,
            R.id.style_switch_english,
            R.id.style_switch_word,
            R.id.style_switch_punch,
    };

    private void initThemeColors() {
        View moreThemesButton = findView(R.id.more_theme);
        moreThemesButton.setOnClickListener(this);

        LinearLayout themeContainer = (LinearLayout) findView(R.id.switch_theme_btn_container);
        themeColorViews = new ThemeColorView[6];

        int childCount = themeContainer.getChildCount();
        int themeIndex = 0;
        // Only ThemeColorView children are collected and other children such as dividers are
        // skipped; collection stops after six, matching the fixed loop in refreshThemeColors.
        for (int i = 0; i < childCount && themeIndex < themeColorViews.length; i++) {
            View child = themeContainer.getChildAt(i);
            if (child instanceof ThemeColorView) {
                themeColorViews[themeIndex] = (ThemeColorView) child;
                themeColorViews[themeIndex].setOnClickListener(themeClickListener);
                themeIndex++;
            }
        }
    }

    private void initFontControls() {
        fontDownView = findView(R.id.font_size_down);
        fontUpView = findView(R.id.font_size_up);
        fontSizeLabel = (TextView) findView(R.id.font_size);

        fontDownView.setOnClickListener(NoBookMenu.this);
        fontUpView.setOnClickListener(NoBookMenu.this);

        View customFont = findView(R.id.font_more);
        customFont.setOnClickListener(NoBookMenu.this);
    }
    private void initPageTurner() {
        pageTurnerList = (HorizontalListView) findView(R.id.page_turner_list);
        pageTurnerAdapter = new PageTurnerAdapter();
        pageTurnerList.setAdapter(pageTurnerAdapter);
        pageTurnerList.setDividerWidth(itemSpacing);
        // The clicked view's tag holds the page-turn mode value set by PageTurnerAdapter.getView,
        // not the list position. That value is what gets saved.
        pageTurnerList.setOnItemClickListener((parent, view, position, id) -> {
            pageTurnerAdapter.select(position);
            Analytics.onEvent(getContext(), "reader_switch_page_turner");
            ReaderSettings.setPageTurningMode((Integer) view.getTag());
            if (actions != null) {
                actions.onPageTurnerChanged();
            }
        });
        // While a finger is down on the list, the parent is told not to intercept touches, so
        // horizontal swipes scroll the list instead of the enclosing menu; the block is lifted on
        // up or cancel.
        pageTurnerList.setOnDispatchTouchEventListener(event -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pageTurnerList.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pageTurnerList.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        });
    }

    private void initSwitches() {
        horizontalScreenView = findView(R.id.horizontal_screen);
        textPanelToggle = findView(R.id.tp_mc_txt_pnl_toggle_btn);
        volumeTurnView = findView(R.id.volumn_page_turn);
        volumeTurnView.setOnClickListener(this);

        TextView eyeProtectView = (TextView) findView(R.id.eye_protect_mode);
        TextView contentsView = (TextView) findView(R.id.menu_contents);

        // Teenage mode hides brightness, the contents entry and some marked items. INVISIBLE is
        // used where the slot must still take space in the grid, GONE where it may collapse.
        if (TeenageModeManager.getInstance().isTeenageModeOpen()) {
            View viewBrightness = findView(R.id.reader_brightness);
            if (null != viewBrightness) {
                viewBrightness.setVisibility(View.GONE);
            }
            View viewTeenageHidden = findView(R.id.teenage_hidden_item);
            if (null != viewTeenageHidden) {
                viewTeenageHidden.setVisibility(View.INVISIBLE);
            }
            View view = findView(R.id.reader_popupMenu_selLineSpacing);
            if (null != view) {
                view.setVisibility(View.INVISIBLE);
            }
            contentsView.setVisibility(View.GONE);
        }

        eyeProtectView.setOnClickListener(this);
        contentsView.setOnClickListener(this);

        rewardView = (TextView) findView(R.id.reward);
        // Starts with the "off" reward icon; the no-book branch below and refreshSelections
        // replace it based on HomeConfig and the saved setting.
        rewardView.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.getCurrentTheme().getRewardOffIcon(), null, null);

        findView(R.id.horizontal_screen).setOnClickListener(this);

        // The text panel needs a regular book action. Both CM-read and no-book menus disable it,
        // and only the no-book case also hides it and swaps in the reward switch.
        if (isCmlRead || isNoBook) {
            textPanelToggle.setEnabled(false);
            if (isNoBook) {
                textPanelToggle.setVisibility(View.GONE);
                View view = findView(R.id.tp_mc_txt_pnl_toggle_txt);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                View hiddenItem = findView(R.id.no_book_hidden_item);
                if (hiddenItem != null) {
                    hiddenItem.setVisibility(View.INVISIBLE);
                }
                rewardView.setVisibility(View.VISIBLE);
                rewardView.setOnClickListener(this);
                rewardView.setEnabled(HomeConfig.isRewardEnabled());
                Drawable drawable = (HomeConfig.isRewardEnabled()
                        ? ThemeManager.getCurrentTheme().getRewardOffIcon()
                        : ThemeManager.getCurrentTheme().getRewardDisabledIcon());
                rewardView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
        } else {

            // The toggle only appears when the action carries a non-empty parameter. Its label
            // becomes INVISIBLE rather than GONE in that case, so it keeps its space.
            boolean available = ndAction != null && !TextUtils.isEmpty(ndAction.getParameter());
            View view = findView(R.id.tp_mc_txt_pnl_toggle_txt);
            if (view != null)
                view.setVisibility(available ? View.INVISIBLE : View.GONE);

            textPanelToggle.setVisibility(available ? View.VISIBLE : View.GONE);

            textPanelToggle.setOnClickListener(this);
        }

        refreshSelections();
    }

    private void initStyleViews() {
        styleContainer = findView(R.id.format_selector);
        for (int id : styleViewIds) {
            styleContainer.findViewById(id).setOnClickListener(styleClickListener);
        }
    }

    public boolean isCustomComposing() {
        return customComposingChosen;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.tp_mc_txt_pnl_toggle_btn:
                boolean selected = !view.isSelected();
                // The host decides whether the toggle may change. A false result leaves the
                // selection as it was and closes the menu.
                if (actions.onTextPanelToggle(selected)) {
                    view.setSelected(selected);
                } else {
                    dismiss();
                }
                break;
            case R.id.font_size_down:
                // setFontSize clamps, so pressing down at 12 keeps 12.
                setFontSize(fontSize - 1);
                break;
            case R.id.font_size_up:
                setFontSize(fontSize + 1);
                break;
            case R.id.font_more:
                Analytics.onEvent(activity, "reader_popupMenu_selTypefaceBtn_click");
                hideMenuWithoutAnimation();
                if (actions != null) {
                    actions.onSelectTypeface();
                }
                break;
            case R.id.horizontal_screen:
                // For favorite books the orientation is not toggled locally. Either the host
                // handles it, after the menu is dismissed, or a toast explains it is unsupported;
                // the return skips the stat event below.
                if (FavoriteCache.isFavorite(bookId)) {
                    if (HomeConfig.isOrientationSwitchAllowed() && actions != null) {
                        dismiss();
                        actions.onFavoriteOrientation();
                    } else {
                        ToastUtil.showLong(R.string.disable_unsupport_in_favorite);
                    }
                    return;
                }

                hideMenuWithoutAnimation();
                Analytics.onEvent(getContext(), "readerAdvancedSetting_HorizontalScreenSel_click");
                if (actions != null) {
                    // Selected means landscape (1) is active, so a tap stores the opposite:
                    // selected writes 0, unselected writes 1. Nothing is stored when actions is
                    // null.
                    if (horizontalScreenView.isSelected()) {
                        ReaderSettings.setReadScreenSet(0);
                    } else {
                        ReaderSettings.setReadScreenSet(1);
                    }
                    // The orientation callback is posted 100 ms later, after the menu has been
                    // hidden without animation.
                    runDelayed(() -> actions.onSwitchOrientation(), 100L);
                }
                break;
            case R.id.volumn_page_turn:
                boolean newState = !view.isSelected();
                view.setSelected(newState);
                ReaderSettings.setSupportVolumeTurnPage(newState);
                break;
            case R.id.eye_protect_mode: {
                // The setting is written and the listener told before the view's own selection
                // flips, so the listener sees the new value already saved.
                boolean checked = !view.isSelected();
                ReaderSettings.setEyeProtect(checked);
                if (toggleListener != null) {
                    toggleListener.onEyeProtectChanged(checked);
                }
                view.setSelected(checked);
                break;
            }
            case R.id.close_menu_btn:
                dismiss();
                break;
            case R.id.menu_contents:
                hideMenuWithoutAnimation();
                if (actions != null) {
                    actions.onShowContents();
                }
                break;

            case R.id.more_theme:
                hideMenuWithoutAnimation();
                if (actions != null) {
                    actions.onMoreThemes();
                }

                break;
            case R.id.reward: {
                // Turning the reward on applies at once. Turning it off only opens a confirmation
                // dialog, and the negative button passes a null listener, so the setting is left
                // on.
                final boolean isChecked = !view.isSelected();
                if (isChecked) {
                    view.setSelected(isChecked);
                    ReadTheme theme = ThemeManager.getCurrentTheme();
                    Drawable drawable = isChecked ? theme.getRewardOnIcon() : theme.getRewardOffIcon();
                    rewardView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    ToastUtil.show(R.string.reward_open_now);
                    ReaderSettings.setOpenLocalReadReward(isChecked);
                    // A layout refresh lets the reader engine re-lay the page with the reward
                    // state changed.
                    readerEngine.refresh(EngineController.REFRESH_LAYOUT);
                    ReaderLoadEvents.getInstance().onRewardSwitch(isChecked);
                    StatHelper.logRewardSwitch(activity, "1");

                } else {
                    AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
                    builder.setTitle(R.string.reward_close_dialog_title);
                    builder.setMessage(R.string.reward_close_dialog_message);
                    builder.setNegativeButton(R.string.reward_dialog_know, null);
                    builder.setPositiveButton(R.string.reward_dialog_now_close_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only on confirm; isChecked is false here, so the view is
                            // unselected and the setting saved as off.
                            view.setSelected(isChecked);
                            rewardView.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.getCurrentTheme().getRewardOffIcon(), null, null);
                            ReaderSettings.setOpenLocalReadReward(isChecked);
                            readerEngine.refresh(EngineController.REFRESH_LAYOUT);
                            ReaderLoadEvents.getInstance().onRewardSwitch(isChecked);
                            StatHelper.logRewardSwitch(activity, "0");
                        }
                    });
                    builder.create().show();
                }
                break;
            }
            default:
                break;
        }
    }

    private View.OnClickListener styleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The style index comes from the tag text, for example tag "2" selects the third entry
            // of styleViewIds; a non-numeric tag would throw NumberFormatException.
            int which = Integer.valueOf(v.getTag().toString());
            // Re-tapping the current style skips the settings write and the refresh, but the
            // custom-layout branch below still runs.
            if (which != styleIndex) {
                styleContainer.findViewById(styleViewIds[styleIndex]).setSelected(false);
                styleIndex = which;
                v.setSelected(true);
                ReaderSettings.setFormatType(which);
                readerEngine.refresh(EngineController.REFRESH_LAYOUT);
            }

            // The custom-layout style also hands control to the host and marks
            // customComposingChosen so the caller can tell this dismissal apart.
            if (v.getId() == R.id.style_switch_punch && actions != null) {
                Analytics.onEvent(getContext(), "reader_custom_composing");
                customComposingChosen = true;
                hideMenuWithoutAnimation();
                actions.onCustomComposing();
            } else {
                Analytics.onEvent(getContext(), "reader_switch_composing");
            }
        }
    };

    /**
     * Plays the reward_shake animation on the reward view; nothing happens before initSwitches has
     * set rewardView.
     */
    public void playFontAnimation() {
        if (rewardView != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.reward_shake);
            rewardView.startAnimation(animation);

        }
    }

    private View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the already-checked swatch does nothing, so the engine is not refreshed
            // needlessly.
            if (selectedThemeView == v) {
                return;
            }

            if (selectedThemeView != null) {
                selectedThemeView.setChecked(false);
                selectedThemeView.setSelected(false);
            }
            selectedThemeView = (ThemeColorView) v;
            selectedThemeView.setChecked(true);
            selectedThemeView.setSelected(true);

            // The swatch's tag is the ThemeColor placed there by refreshThemeColors; the choice is
            // stored per day/night mode.
            ThemeColorManager.select((ThemeColor) v.getTag(), dayMode);

            readerEngine.refresh(EngineController.REFRESH_THEME);
            actions.onThemeChanged();
        }
    };

    public void refreshThemeColors() {
        // Night mode hides the swatch row in show(), so the swatches are neither repainted nor
        // re-checked then.
        if(!dayMode){
            return;
        }
        if (selectedThemeView != null) {
            selectedThemeView.setChecked(false);
            selectedThemeView.setSelected(false);
            selectedThemeView = null;
        }

        ThemeColor selected = ThemeColorManager.getSelected(dayMode);

        ThemeColor[] colors = getThemeColorsFor(dayMode);
        // Assumes six swatch views and at least six themes in the palette. Each swatch is painted
        // with a flat color or a drawable, according to the theme type.
        for (int i = 0; i < 6; i++) {
            ThemeColor theme = colors[i];
            ThemeColorView v = themeColorViews[i];
            if (theme.getType() == ThemeColorType.color) {
                v.setCircleBackgroundColor(theme.getColor());
            } else {
                v.setCircleBackgroundDrawable(theme.getDrawable());
            }

            v.setTag(theme);
            // Matching uses reference equality, so the selected theme must be the same object as
            // the one in the palette.
            if (theme == selected) {
                v.setChecked(true);
                v.setSelected(true);
                selectedThemeView = v;
            }
        }
    }

    /**
     * 返回白天/夜间条件下的主题。
     */
    private ThemeColor[] getThemeColorsFor(boolean dayMode) {
        return dayMode ? ThemeColor.DAY_THEMES : ThemeColor.NIGHT_THEMES;
    }

    @Override
    public void show() {
        // Everything below re-reads ReaderSettings on every opening, so changes made elsewhere
        // since the last show are reflected.
        super.show();
        fontSize = ReaderSettings.getFontSize();
        updateFontSizeLabel(fontSize);

        styleIndex = ReaderSettings.getFormatType();
        for (int id : styleViewIds) {
            styleContainer.findViewById(id).setSelected(false);
        }
        // All styles are cleared first so only the stored format type ends up selected; a stored
        // value outside 0..4 would index past styleViewIds.
        styleContainer.findViewById(styleViewIds[styleIndex]).setSelected(true);

        // dayMode is refreshed before refreshThemeColors and the swatch-row visibility use it.
        dayMode = ReaderSettings.isDayMode();
        View eyeProtectView = findView(R.id.eye_protect_mode);
        eyeProtectView.setSelected(ReaderSettings.isEyeProtect());

        refreshThemeColors();
        // Rebuilds the page-turner adapter on every show; its selection starts at -1 and is set
        // just below from the saved mode.
        initPageTurner();
        refreshSelections();

        customComposingChosen = false;

        // The saved mode is a value, not a position; selectValue maps it, for example mode 4 to
        // position 3. An unknown mode leaves the selection at -1.
        int mode = ReaderSettings.getPageTurningMode();
        pageTurnerAdapter.selectValue(mode);
        itemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.page_turner_item_width);
        itemSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.page_turner_item_spacing);
        int totalDisplayItemCount = 4;
        // Scroll offset that puts the selected item in the last of four visible slots. With width
        // 62 and spacing 10, selecting position 5 gives 72*5 - 72*3 = 144.
        int width = (itemWidth + itemSpacing) * pageTurnerAdapter.getSelected();
        width = width - (itemWidth + itemSpacing) * (totalDisplayItemCount - 1);
        pageTurnerList.setDividerWidth(itemSpacing);
        // Offsets for the first three positions, or for no selection (-1), come out negative and
        // are clamped to 0, the list start.
        pageTurnerList.scrollToOffset(Math.max(0, width));

        findView(R.id.switch_theme_btn_container).setVisibility(!dayMode ? View.GONE : View.VISIBLE);

        refreshViews();
    }

    /**
     * 刷新横竖屏状态
     */
    public void refreshOrientationState() {
        // Favorite books are treated as landscape-locked: the toggle shows unselected, and it is
        // enabled only when HomeConfig allows switching. Other books show selected exactly when
        // the setting is 1.
        boolean isLandScreen = FavoriteCache.isFavorite(bookId);
        int orientation = isLandScreen ? 0 : ReaderSettings.getReadScreenSet();
        horizontalScreenView.setEnabled(!isLandScreen || isLandScreen && HomeConfig.isOrientationSwitchAllowed());
        horizontalScreenView.setSelected(orientation == 1);
    }

    public void setEngine(EngineController engine) {
        readerEngine = engine;
    }

    public void setMenuActions(MenuActions menuActions) {
        this.actions = menuActions;
    }

    public void setTextPanel(TextPanel textPanel) {
        this.textPanel = textPanel;
    }

    private void refreshViews() {
        // Rebinding the page-turner items makes the list pick up the current selection.
        if (pageTurnerAdapter != null) {
            pageTurnerAdapter.notifyDataSetChanged();
        }

        ReadTheme theme = ThemeManager.getCurrentTheme();

        // Repaints every menu view from the current ReadTheme; show() and onDataChanged call this
        // after a theme or data change.
        findView(R.id.switch_config_grouping_split).setBackgroundColor(theme.getGroupDividerColor());
        TextView eyeProtectView = (TextView) findView(R.id.eye_protect_mode);
        TextView horizontalScreen = (TextView) findView(R.id.horizontal_screen);
        TextView volumePaginView = (TextView) findView(R.id.volumn_page_turn);
        TextView  nightModeView = (TextView) findView(R.id.tp_mc_txt_pnl_toggle_btn);
        TextView catalogView = (TextView) findView(R.id.menu_contents);
        TextView rewardView = (TextView) findView(R.id.reward);
        applyTextColor(theme,findView(R.id.reader_popupMenu_selLineSpacingText));
        applyTextColor(theme,findView(R.id.reader_popupMenu_reward_text));
        applyTextColor(theme,findView(R.id.volumn_page_turn_text));
        applyTextColor(theme,findView(R.id.reader_popupMenu_reward_tip));
        applyTextColor(theme,eyeProtectView);
        applyTextColor(theme,horizontalScreen);
        applyTextColor(theme,volumePaginView);
        applyTextColor(theme,nightModeView);
        applyTextColor(theme,catalogView);
        applyTextColor(theme,rewardView);

        // The border shape gets a 1-pixel stroke in the theme border color when it is a
        // GradientDrawable; otherwise it is used as loaded.
        Drawable borderDrawable = getContext().getResources().getDrawable(R.drawable.switch_config_border);
        if(borderDrawable instanceof GradientDrawable){
            ((GradientDrawable)borderDrawable).setStroke(1,theme.getBorderColor());
        }
        findView(R.id.switch_config_grouping).setBackgroundDrawable(borderDrawable);

        ImageView fontDownButton = (ImageView) findView(R.id.font_size_down);
        TextView fontSizeTextView = (TextView) findView(R.id.font_size);
        ImageView fontUpButton = (ImageView) findView(R.id.font_size_up);

        fontSizeTextView.setTextColor(theme.getHighlightColor());

        fontDownButton.setImageDrawable(theme.getFontDecreaseIcon());
        fontUpButton.setImageDrawable(theme.getFontIncreaseIcon());


        // Both font button backgrounds are filled with the same theme button color. The decrease
        // button gets the font_size_increase drawable and the increase button the
        // font_size_decrease one.
        int disable_color = (theme.getButtonBackgroundColor());
        Drawable enableColorDrawable = getContext().getResources().getDrawable(R.drawable.font_size_decrease);
        if (enableColorDrawable instanceof GradientDrawable) {
            ((GradientDrawable) enableColorDrawable).setColor(disable_color);
        }
        Drawable disableColorDrawable = getContext().getResources().getDrawable(R.drawable.font_size_increase);
        if (disableColorDrawable instanceof GradientDrawable) {
            ((GradientDrawable) disableColorDrawable).setColor(disable_color);
        }

        fontDownButton.setBackgroundDrawable(disableColorDrawable);
        fontUpButton.setBackgroundDrawable(enableColorDrawable);

        ImageView plain = (ImageView) findView(R.id.style_switch_classic);
        ImageView comic = (ImageView) findView(R.id.style_switch_comic);
        ImageView en = (ImageView) findView(R.id.style_switch_english);
        ImageView wd = (ImageView) findView(R.id.style_switch_word);


        // Stroke widths differ: the highlighted shape gets 1 pixel, the other Utils.dipToPx(1),
        // which scales with screen density.
        Drawable enableColorStyle = getContext().getResources().getDrawable(R.drawable.style_switch_highlighted);
        Drawable diableColorStyle = getContext().getResources().getDrawable(R.drawable.style_switch);
        if (enableColorStyle instanceof GradientDrawable) {
            ((GradientDrawable) enableColorStyle).setStroke(1, theme.getBorderColor());
            ((GradientDrawable) diableColorStyle).setStroke(Utils.dipToPx(1), theme.getHighlightColor());
        }

        SelectorHelper.createSelector(enableColorStyle, diableColorStyle);

        // A new selector is built for each style button rather than shared, so each button gets
        // its own selector instance.
        plain.setBackgroundDrawable(SelectorHelper.createSelector(enableColorStyle, diableColorStyle));
        plain.setImageDrawable(SelectorHelper.createSelector(theme.getClassicStyleIcon(), theme.getClassicStyleSelectedIcon()));
        comic.setBackgroundDrawable(SelectorHelper.createSelector(enableColorStyle, diableColorStyle));
        comic.setImageDrawable(SelectorHelper.createSelector(theme.getComicStyleIcon(), theme.getComicStyleSelectedIcon()));
        en.setBackgroundDrawable(SelectorHelper.createSelector(enableColorStyle, diableColorStyle));
        en.setImageDrawable(SelectorHelper.createSelector(theme.getEnglishStyleIcon(), theme.getEnglishStyleSelectedIcon()));
        wd.setBackgroundDrawable(SelectorHelper.createSelector(enableColorStyle, diableColorStyle));
        wd.setImageDrawable(SelectorHelper.createSelector(theme.getWordStyleIcon(), theme.getWordStyleSelectedIcon()));

        ImageView fontTypeSel = (ImageView) findView(R.id.font_more);
        fontTypeSel.setImageDrawable(theme.getFontMoreIcon());


        ImageView customComposing = (ImageView) findView(R.id.style_switch_punch);
        customComposing.setImageDrawable(SelectorHelper.createSelector(theme.getCustomStyleIcon(),theme.getCustomStyleSelectedIcon()));

        findView(R.id.theme_splitor).setBackgroundColor(theme.getThemeSplitColor());

        ImageView moreThemesView = (ImageView) findView(R.id.more_theme);
        moreThemesView.setImageDrawable(theme.getMoreThemeIcon());


        // Each swatch gets the theme's checked-mark drawable and a mutated selector background, so
        // its background state is its own.
        for (int i = 0; i < themeColorViews.length; i++) {
            View v = themeColorViews[i];
            if(v instanceof ThemeColorView){
                ((ThemeColorView) v).setSelectedDrawable(theme.getThemeSelectedDrawable());
                v.setBackgroundDrawable(SelectorHelper.createSelector(null, diableColorStyle).mutate());
            }
        }

        eyeProtectView.setCompoundDrawablesWithIntrinsicBounds((null), SelectorHelper.createSelector(theme.getEyeProtectIcon(), theme.getEyeProtectSelectedIcon()),null,null);
        volumePaginView.setCompoundDrawablesWithIntrinsicBounds(null, SelectorHelper.createSelector(theme.getVolumeTurnIcon(), theme.getVolumeTurnSelectedIcon()),null,null);
        horizontalScreen.setCompoundDrawablesWithIntrinsicBounds(null,SelectorHelper.createSelector(theme.getOrientationIcon(), theme.getOrientationSelectedIcon()),null,null);
        // The orientation label switches to the highlight color through a color selector, unlike
        // the other labels, which get one plain text color.
        horizontalScreen.setTextColor(SelectorHelper.createColorSelector(theme.getTextColor(),theme.getHighlightColor()));
        nightModeView.setCompoundDrawablesWithIntrinsicBounds(null,SelectorHelper.createSelector(theme.getTextPanelIcon(), theme.getTextPanelSelectedIcon()),null,null);
        catalogView.setCompoundDrawablesWithIntrinsicBounds(null,theme.getContentsIcon(),null,null);
    }

    /**
     * Null and non-TextView views fail the instanceof check and are skipped, so missing optional
     * labels are ignored.
     */
    private void applyTextColor(ReadTheme theme,View view){
        if(view instanceof TextView){
            ((TextView)view).setTextColor(theme.getTextColor());
        }

    }

    /**
     * Clamps to 12..60 before storing and applying: for example, 61 becomes 60 and 11 becomes 12.
     * The engine is told on every call, even when the size was already at a limit.
     */
    private void setFontSize(int newSize) {
        Analytics.onEvent(getContext(),"reader_font");
        if(newSize > 60){
            newSize = 60;
        }else if(newSize < 12){
            newSize = 12;
        }
        fontSize = newSize;

        updateFontSizeLabel(fontSize);
        readerEngine.setFontSize(fontSize);
    }

    @SuppressLint("SetTextI18n")
    private void updateFontSizeLabel(int size) {
        // Buttons are disabled exactly at the clamp limits, so the user cannot ask for sizes that
        // setFontSize would reject.
        if (size == 12) {
            fontDownView.setEnabled(false);
        } else {
            fontDownView.setEnabled(true);
        }
        if (size == 60) {
            fontUpView.setEnabled(false);
        } else {
            fontUpView.setEnabled(true);
        }
        fontSizeLabel.setText(Integer.toString(size));
    }

    /**
     * Host callbacks for actions this menu cannot do itself, such as opening screens, re-laying
     * the page or changing orientation. The text panel callback's boolean tells the menu whether
     * to keep the toggled state.
     */
    public interface MenuActions {
        void onShowContents();

        void onSelectTypeface();

        boolean onTextPanelToggle(boolean selected);

        void onMoreThemes();

        void onBrightnessClick();

        void onSwitchOrientation();

        void onThemeChanged();

        void onPageTurnerChanged();

        void onFavoriteOrientation();

        void onCustomComposing();

        void onSettingChanged(boolean first, boolean second);

    }

    /**
     * Notified after the eye-protection setting has already been saved.
     */
    public interface OnToggleListener {
        void onEyeProtectChanged(boolean isChecked);
    }

    /**
     * Adapter for the horizontal page-turn list. labels and values are parallel arrays: position i
     * shows labels[i] and stores values[i] as the saved mode.
     */
    private class PageTurnerAdapter extends BaseAdapter {
        private int[] labels = new int[]{
                R.string.page_turning_mode_between,
                R.string.page_turning_mode_curl,
                R.string.page_turning_mode_scroll,
                R.string.page_turning_mode_simulation,
                R.string.page_turning_mode_slide,
                R.string.page_turning_mode_cover

        };

        /**
         * The mode values are not in position order: position 0 is mode 1, position 1 is mode 0,
         * position 3 is mode 4 and position 4 is mode 3.
         */
        int[] values = new int[]{
                1,
                0,
                2,
                4,
                3,
                5
        };

        private String[] labelTexts;
        /**
         * Selected list position; -1 means none.
         */
        private int selected = -1;

        PageTurnerAdapter() {
            // Label strings are resolved once at construction, so getItem does not need a context
            // lookup each time.
            labelTexts = new String[labels.length];
            for (int i = 0; i < labels.length; i++) {
                labelTexts[i] = getContext().getString(labels[i]);
            }
        }

        void select(int index) {
            selected = index;
            notifyDataSetChanged();
        }

        /**
         * Linear search from mode value to position; the first match wins and no match leaves the
         * selection unchanged.
         */
        void selectValue(int value) {
            for (int i = 0; i < values.length; i++) {
                if (value == values[i]) {
                    select(i);
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public String getItem(int position) {
            return labelTexts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReadTheme theme = ThemeManager.getCurrentTheme();
            // Only new views are inflated and styled with the current theme's background and
            // text-color selectors; reused views keep the styling they were created with.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_text_view_layout, parent, false);

                Drawable enableColorStyle = getContext().getResources().getDrawable(R.drawable.style_switch_highlighted);
                Drawable diableColorStyle = getContext().getResources().getDrawable(R.drawable.style_switch);
                if(enableColorStyle instanceof GradientDrawable){
                    ((GradientDrawable)enableColorStyle).setStroke(1,theme.getBorderColor());
                    ((GradientDrawable)diableColorStyle).setStroke(Utils.dipToPx(1),theme.getHighlightColor());

                }
                convertView.setBackgroundDrawable(SelectorHelper.createSelector(enableColorStyle,diableColorStyle));

                ((TextView) convertView).setTextColor(SelectorHelper.createColorSelector(theme.getItemTextColor(), theme.getHighlightColor()));

            }
            ((TextView) convertView).setText(getItem(position));
            // The tag carries the mode value read back by the item click listener. Selection state
            // is reapplied on every bind, because views are reused.
            convertView.setTag(values[position]);
            convertView.setSelected(selected == position);

            return convertView;
        }

        /**
         * Position last selected, or -1; show() uses it to compute the scroll offset.
         */
        int getSelected() {
            return selected;
        }
    }
}
