/*
 * Drives a reader popup menu for choosing the page background and the text colour. It offers two
 * horizontal lists of BackgroundStyle items, three preset views and an auto-fullscreen toggle.
 * Each choice is stored through BackgroundManager.setStyle for the current day or night mode, then
 * dispatchChange redraws the PageNavigator and tells the listener. Choosing a picture goes from a
 * storage permission request to PictureUtils.pickImage, then through handleActivityResult, which
 * starts a screen-sized crop into bgPath and, on the crop's result, applies the custom style.
 * show() reloads the mode, the stored selection and the list scroll each time the menu opens, and
 * setNavigator and setListener must be called before any choice is made.
 */
package com.baidu.shucheng.setting.popupmenu;

import com.baidu.shucheng91.common.ScreenBrightness;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.pandareader.engine.display.control.PageNavigator;
import com.baidu.shucheng.util.PictureUtils;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng.util.permission.PermissionDialog;
import com.baidu.shucheng.util.permission.PermissionUtils;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookread.text.textpanel.draw.DrawUtils;
import com.baidu.shucheng91.bookread.text.theme.DrawableSelector;
import com.baidu.shucheng91.bookread.text.theme.ReadTheme;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.view.HorizontalListView;
import com.baidu.shucheng91.menu.BasePopupMenu;
import com.baidu.shucheng91.menu.MenuAction;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.util.file.PathUtils;
import lib.core.book.reader.background.BackgroundManager;
import lib.core.book.reader.background.BackgroundStyle;
import lib.core.book.reader.background.BackgroundType;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.nd.android.pandareader.R;

import java.io.File;
import java.util.List;

/**
 * Keeps presets and list items mutually exclusive: picking a preset clears both adapters'
 * selections, and picking a list item clears selectedView. It also receives the storage permission
 * result for the picture picker.
 */
public class BrightnessMenu extends BasePopupMenu implements View.OnClickListener, PermissionUtils.PermissionCallback {
    private PageNavigator navigator;
    private ImageView toggleView;
    private ReadSettingMenu.Listener listener;
    /**
     * Day or night mode, read at construction and again in each show(); it picks the style slot
     * that list clicks write to and the day or night picture paths.
     */
    private boolean isDay;
    /**
     * Preset view whose check icon is shown; null when a list item was picked last or the stored
     * preset matches none of the three views.
     */
    private View selectedView;
    private Activity activity;
    /**
     * Set when an image pick or crop is started and cleared by show() and by the first
     * handleActivityResult call; results that arrive while it is false are not consumed.
     */
    private boolean awaitingResult;
    /**
     * Picture file the crop writes into and the background list decodes; the constructor uses the
     * day path, and show() replaces it with the path for the current mode.
     */
    private String bgPath;
    private ThemeAdapter firstAdapter;
    private HorizontalListView firstList ;
    private HorizontalListView secondList ;
    /**
     * Pixel sizes used to work out list scroll; show() overwrites both from dimension resources,
     * so these start values only reach the lists' divider width set in the init methods.
     */
    private int itemWidth = 35;
    private int dividerWidth = 20;
    private ThemeAdapter secondAdapter;
    private View secondDefaultView;
    private View firstDefaultView;
    private View panelView;
    /**
     * Crop target returned by PictureUtils.startCrop and handed back to PictureUtils.finishCrop
     * when the crop result arrives.
     */
    private Uri cropUri;

    public BrightnessMenu(Context context) {
        // Passes the negation of ReaderSettings.isScreenControl() to the base menu as its second
        // argument.
        super(context, !ReaderSettings.isScreenControl());
        // The context must be an Activity; it is used for permissions, picking, cropping, layout
        // inflation and brightness.
        activity = (Activity) context;
        isDay = ReaderSettings.isDayMode();
        bgPath = BackgroundStyle.getBgPath("day", false);
        setContentLayout(R.layout.reader_menu_background);
        findView(R.id.bg_menu_back).setOnClickListener(this);
        findView(R.id.bg_menu_close).setOnClickListener(this);
        panelView = findView(R.id.bg_menu_panel);
        initFirstList();
        initSecondList();
        // Each preset view's tag is a BackgroundStyle from PRESETS; the same tag finds the view
        // through findViewWithTag and is stored as the style when the preset is clicked.
        View view = findView(R.id.bg_menu_preset1);
        view.setOnClickListener(this);
        view.setTag(BackgroundStyle.PRESETS[5]);
        view = findView(R.id.bg_menu_preset2);
        view.setOnClickListener(this);
        view.setTag(BackgroundStyle.PRESETS[6]);
        view = findView(R.id.bg_menu_preset3);
        view.setOnClickListener(this);
        view.setTag(BackgroundStyle.PRESETS[7]);
        // findViewWithTag compares tags with equals, so the stored preset is marked only if it
        // equals one of the three tagged styles.
        View selectedView = panelView.findViewWithTag(BackgroundManager.getSelectedPreset());
        if (selectedView != null) {
            selectedView.setSelected(true);
            this.selectedView = selectedView;
            // Inside a preset, the child tagged "selectView" carries the check icon.
            View imgView = selectedView.findViewWithTag("selectView");
            if (imgView instanceof ImageView) {
                ((ImageView) imgView).setImageDrawable(ThemeManager.getTheme().getColorSelectedIcon());
            }
        }
    }

    /**
     * Copies the current picture to the saved path for its mode on a background thread, and only
     * when the file exists.
     */
    private void saveCurrentBackground() {
        // bgPath and isDay are copied into finals before the thread starts, so a later show() that
        // changes them cannot alter this copy.
        final String filePath = this.bgPath;
        final boolean savedDay = this.isDay;
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                String dst = BackgroundStyle.getSavedBgPath(savedDay ? "day" : "night");
                if (filePath != null && new File(filePath).exists()) {
                    PathUtils.copyFile(filePath, dst);
                }
            }
        });
    }

    private void initFirstList() {
        firstList = (HorizontalListView) findView(R.id.bg_menu_background_list);
        firstAdapter = new ThemeAdapter(BackgroundStyle.BACKGROUNDS, true);
        this.firstList.setAdapter(firstAdapter);
        this.firstList.setDividerWidth(dividerWidth);
        // Each list gets its own click listener bound to its own adapter, so a click only changes
        // the selection in the list it came from.
        this.firstList.setOnItemClickListener(new ThemeItemClickListener(firstAdapter));
        // Keep the parent from stealing horizontal drags while the list is touched
        this.firstList.setOnDispatchTouchEventListener(event -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.firstList.requestDisallowInterceptTouchEvent(true);
                    return;
                // Up and cancel both release the parent. Without cancel, an aborted
                // gesture would leave the parent blocked.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.firstList.requestDisallowInterceptTouchEvent(false);
                    return;
                default:
                    return;
            }
        });


        // The default and toggle views are null-checked before use, but the pick button is not.
        firstDefaultView = findView(R.id.bg_menu_background_default);
        this.toggleView = (ImageView) findView(R.id.bg_menu_auto_fullscreen);
        ImageView addBtn = (ImageView) findView(R.id.bg_menu_pick_picture);
        addBtn.setOnClickListener(this);
        if (firstDefaultView != null) {
            firstDefaultView.setOnClickListener(this);
        }
        if (this.toggleView != null) {
            this.toggleView.setOnClickListener(this);
        }
    }

    private void initSecondList() {
        this.secondList = (HorizontalListView) findView(R.id.bg_menu_text_list);
        // Text-colour list: adapter built with isCircle false, so items show each style's text
        // colour.
        this.secondAdapter = new ThemeAdapter(BackgroundStyle.COLORS, false);
        this.secondList.setAdapter(secondAdapter);
        this.secondList.setDividerWidth(dividerWidth);
        this.secondList.setOnItemClickListener(new ThemeItemClickListener(secondAdapter));
        // Same touch handling as the background list: the parent is blocked on down and released
        // on up or cancel.
        this.secondList.setOnDispatchTouchEventListener(event -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.secondList.requestDisallowInterceptTouchEvent(true);
                    return;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.secondList.requestDisallowInterceptTouchEvent(false);
                    return;
                default:
                    return;
            }
        });

        secondDefaultView = findView(R.id.bg_menu_text_default);
        secondDefaultView.setOnClickListener(this);
    }



    /**
     * Re-colours the menu from the current ReadTheme and redraws both lists so their items pick up
     * the new stroke and selection drawables.
     */
    private void refreshTheme() {
        if (secondAdapter != null) {
            secondAdapter.notifyDataSetChanged();
        }
        if (firstAdapter != null) {
            firstAdapter.notifyDataSetChanged();
        }

        ReadTheme myTheme = ThemeManager.getTheme();
        findView(R.id.bg_menu_panel).setBackgroundColor(myTheme.getMenuBackgroundColor());
        TextView title = (TextView) findView(R.id.bg_menu_title);
        ImageView backBtn = (ImageView) findView(R.id.bg_menu_back);

        TextView txtFirstUserText = (TextView) findView(R.id.bg_menu_background_label);
        TextView txtSecondUserText = (TextView) findView(R.id.bg_menu_text_label);
        TextView txtThirdUserText = (TextView) findView(R.id.bg_menu_fullscreen_label);

        int textColor = myTheme.getMenuTextColor();
        title.setTextColor(textColor);
        txtFirstUserText.setTextColor(textColor);
        txtSecondUserText.setTextColor(textColor);
        txtThirdUserText.setTextColor(textColor);
        Utils.applyTitleStyle(title);
        backBtn.setImageDrawable(myTheme.getBackIcon());
        this.toggleView.setImageDrawable(DrawableSelector.create(myTheme.getSwitchOffDrawable(), myTheme.getSwitchOnDrawable()));

        ImageView secondDefaultImgView = (ImageView) findView(R.id.bg_menu_text_default);
        ImageView firstDefaultImgView = (ImageView) findView(R.id.bg_menu_background_default);
        ImageView choosePhotoImgView = (ImageView) findView(R.id.bg_menu_pick_picture);


        secondDefaultImgView.setImageDrawable(myTheme.getDefaultItemDrawable());
        firstDefaultImgView.setImageDrawable(myTheme.getDefaultItemDrawable());
        choosePhotoImgView.setImageDrawable(myTheme.getChooseBg());
        Logger.debug("xxxxxxx","myTheme.getChooseBg() "+myTheme.getChooseBg());

        ImageView color1ImgView = (ImageView) findView(R.id.bg_menu_preset1_check);
        ImageView color2ImgView = (ImageView) findView(R.id.bg_menu_preset2_check);
        ImageView color3ImgView = (ImageView) findView(R.id.bg_menu_preset3_check);
        // All three check icons are cleared first and only selectedView's is set again, so at most
        // one preset shows a check.
        color1ImgView.setImageDrawable(null);
        color2ImgView.setImageDrawable(null);
        color3ImgView.setImageDrawable(null);
        if (selectedView != null) {
            View imgView = selectedView.findViewWithTag("selectView");
            if (imgView instanceof ImageView) {
                ((ImageView) imgView).setImageDrawable(myTheme.getColorSelectedIcon());
            }
        }

        TextView color1TextView =  (TextView) findView(R.id.bg_menu_preset1_name);
        TextView color2TextView =  (TextView) findView(R.id.bg_menu_preset2_name);
        TextView color3TextView =  (TextView) findView(R.id.bg_menu_preset3_name);
        // Preset names use fixed ARGB colours that do not follow the theme.
        color1TextView.setTextColor(0xFF9A4425);
        color2TextView.setTextColor(0xFF2A7393);
        color3TextView.setTextColor(0xFF3658AB);
    }

    /**
     * Expects setNavigator and setListener to have been called, because neither field is checked
     * for null here.
     */
    private void dispatchChange() {
        navigator.refresh(PageNavigator.REFRESH_THEME);
        listener.onThemeChanged();
    }

    /**
     * Marks the "default" button or the matching list item for both lists, using the styles stored
     * for the current mode.
     */
    private void refreshSelection() {
        BackgroundStyle myTheme = BackgroundManager.getBackground(isDay);
        // A stored background of category 3 marks the default button and clears the list
        // selection, unless its type is custom_drawable, in which case the list item stays
        // selected.
        if (myTheme.getCategory() == 3 && myTheme.getType() != BackgroundType.custom_drawable) {
            firstDefaultView.setSelected(true);
            firstAdapter.setSelectedTheme((BackgroundStyle) null);
        } else {
            firstDefaultView.setSelected(false);
            firstAdapter.setSelectedTheme(myTheme);
        }
        myTheme = BackgroundManager.getColorStyle(isDay);
        if (myTheme.getCategory() == 3) {
            secondDefaultView.setSelected(true);
            secondAdapter.setSelectedTheme((BackgroundStyle) null);
        } else {
            secondDefaultView.setSelected(false);
            secondAdapter.setSelectedTheme(myTheme);
        }
    }

    @Override
    public void onMenuAction(MenuAction action) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public void applyTheme(String name) {
        // The base theme is applied first, so refreshTheme reads the new ReadTheme.
        super.applyTheme(name);
        refreshTheme();
    }

    @Override
    protected void playShowAnimation() {
        // The panel is made visible before the enter animation starts, so it is drawn while
        // animating; dismissal does the reverse.
        panelView.setVisibility(View.VISIBLE);
        Animation load = getEnterAnimation();
        panelView.startAnimation(load);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bg_menu_close:
                dismiss();
                return;
            case R.id.bg_menu_auto_fullscreen:
                // Flips the navigator's auto-fullscreen flag, mirrors the new value on the toggle,
                // then redraws.
                boolean isAutoFullScreen = !navigator.isAutoFullScreen();
                navigator.setAutoFullScreen(isAutoFullScreen);
                ImageView imageView = this.toggleView;
                if (imageView != null) {
                    imageView.setSelected(isAutoFullScreen);
                }
                dispatchChange();
                return;
            // Both default buttons open the full theme list, passing true for backgrounds and
            // false for text colours, and then close this menu.
            case R.id.bg_menu_background_default:
                if (this.listener != null) {
                    listener.openMoreThemes(isDay, true);
                }
                dismiss();
                return;
            case R.id.bg_menu_text_default:
                if (this.listener != null) {
                    listener.openMoreThemes(isDay, false);
                }
                dismiss();
                return;
            // The menu is dismissed before the listener's onBack runs.
            case R.id.bg_menu_back:
                dismiss();
                if (listener != null) {
                    listener.onBack();
                    return;
                }
                return;
            case R.id.bg_menu_pick_picture:
                // The result arrives in onGranted or onDenied below.
                PermissionUtils permissionUtils = PermissionUtils.create(PermissionUtils.STORAGE_PERMISSIONS);
                permissionUtils.setCallback(this);
                permissionUtils.requestPermissions();
                return;
            case R.id.bg_menu_preset1:
            case R.id.bg_menu_preset2:
            case R.id.bg_menu_preset3:
                // Clicking the preset that is already selected does nothing.
                if (this.selectedView != view) {
                    if (secondAdapter!= null) {
                        secondAdapter.clearSelection();
                    }
                    if (firstAdapter != null) {
                        firstAdapter.clearSelection();
                    }

                    if (this.selectedView != null) {
                        this.selectedView.setSelected(false);
                        View preImgView = this.selectedView.findViewWithTag("selectView");
                        if (preImgView instanceof ImageView) {
                            ((ImageView) preImgView).setImageDrawable(null);
                        }
                    }
                    this.selectedView = view;
                    this.selectedView.setSelected(true);
                    View imgView = this.selectedView.findViewWithTag("selectView");
                    if (imgView instanceof ImageView) {
                        ((ImageView) imgView).setImageDrawable(ThemeManager.getTheme().getColorSelectedIcon());
                    }
                    // The style comes from the clicked view's tag, and the mode is read from
                    // ReaderSettings again instead of from isDay.
                    BackgroundManager.setStyle((BackgroundStyle) view.getTag(), ReaderSettings.isDayMode());
                    dispatchChange();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void adjustLandscapeMargins() {
        try {
            int orientation = activity.getResources().getConfiguration().orientation;
            // Margins and image sizes change only outside portrait.
            // Any failure is logged and the layout stays as it was.
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                setHorizontalMargin(findView(R.id.bg_menu_header));
                setHorizontalMargin(findView(R.id.bg_menu_text_row));
                setHorizontalMargin(findView(R.id.bg_menu_background_row));
                setHorizontalMargin(findView(R.id.bg_menu_preset_row));
                // adjustImageLayout is only reached here with a non-portrait orientation, so it
                // always takes its fixed-size branch from this call.
                adjustImageLayout(findView(R.id.bg_menu_preset1_image), orientation);
                adjustImageLayout(findView(R.id.bg_menu_preset2_image), orientation);
                adjustImageLayout(findView(R.id.bg_menu_preset3_image), orientation);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void show() {
        super.show();
        // Opening the menu drops any pick or crop still pending from an earlier opening.
        awaitingResult = false;
        isDay = ReaderSettings.isDayMode();
        // bgPath follows the mode read just above, so a crop or thumbnail after a mode switch uses
        // the other mode's file.
        bgPath = BackgroundStyle.getBgPath(isDay ? "day" : "night", false);
        refreshSelection();
        this.toggleView.setSelected(TextPanelManager.getInstance().isAutoFullScreen());
        // The check icon is moved from the previous preset to the one matching the stored preset,
        // or cleared when none matches.
        View selectedView = panelView.findViewWithTag(BackgroundManager.getSelectedPreset());
        if (selectedView != null) {
            selectedView.setSelected(true);
            View imgView = selectedView.findViewWithTag("selectView");
            if (selectedView != this.selectedView) {
                if (this.selectedView != null) {
                    this.selectedView.setSelected(false);
                    View preImgView = this.selectedView.findViewWithTag("selectView");
                    if (preImgView instanceof ImageView) {
                        ((ImageView) preImgView).setImageDrawable(null);
                    }
                }
                selectedView.setSelected(true);
                this.selectedView = selectedView;
                if (imgView instanceof ImageView) {
                    ((ImageView) imgView).setImageDrawable(ThemeManager.getTheme().getColorSelectedIcon());
                }
            }
        } else {
            View preSelectedView = this.selectedView;
            this.selectedView = null;
            if (preSelectedView != null) {
                preSelectedView.setSelected(false);
                View preImgView = preSelectedView.findViewWithTag("selectView");
                if (preImgView instanceof ImageView) {
                    ((ImageView) preImgView).setImageDrawable(null);
                }
            }
        }
        // Scroll each list so the selected item sits three items in from the start
        this.firstAdapter.selectMatching(firstAdapter.getSelected());
        this.itemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.bg_menu_item_width);
        this.dividerWidth= getContext().getResources().getDimensionPixelSize(R.dimen.bg_menu_divider_width);
        // Example with an item width of 35 px and a divider of 20 px: index 5 gives 5 × 55 = 275,
        // minus 3 × 55 = 165, so the list scrolls to 110; index 2 or an index of -1 gives a
        // negative value, which Math.max turns into 0.
        int scrollWidth = (firstAdapter.getSelectedIndex() * (this.itemWidth + this.dividerWidth)) ;
        int pageOffset = (this.itemWidth + this.dividerWidth) * 3;
        this.firstList.setDividerWidth(dividerWidth);
        this.firstList.scrollToOffset(Math.max(0, scrollWidth - pageOffset));

        this.secondAdapter.selectMatching(secondAdapter.getSelected());
        this.itemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.bg_menu_item_width);
        this.dividerWidth= getContext().getResources().getDimensionPixelSize(R.dimen.bg_menu_divider_width);
        scrollWidth = (secondAdapter.getSelectedIndex() * (this.itemWidth + this.dividerWidth)) ;
        pageOffset = (this.itemWidth + this.dividerWidth) * 3;
        this.secondList.setDividerWidth(dividerWidth);
        this.secondList.scrollToOffset(Math.max(0, scrollWidth - pageOffset));

        refreshTheme();
    }

    /**
     * Shows or hides the fullscreen toggle; when shown, its selected state is synced from the
     * navigator.
     */
    public void setToggleVisible(boolean visible) {
        if (visible) {
            this.toggleView.setVisibility(View.VISIBLE);
            boolean selected = navigator.isAutoFullScreen();
            if (this.toggleView != null) {
                this.toggleView.setSelected(selected);
            }
            return;
        }
        this.toggleView.setVisibility(View.GONE);
    }

    @Override
    protected void playDismissAnimation() {
        panelView.setVisibility(View.GONE);
        Animation load = getExitAnimation();
        panelView.startAnimation(load);
    }

    @Override
    public void onGranted(List<String> list) {
        // Starts the image picker and arms awaitingResult so handleActivityResult takes the next
        // result.
        PictureUtils.pickImage(this.activity);
        awaitingResult = true;
    }

    @Override
    public void onDenied(List<String> list, boolean never) {
        // When the user chose "never ask again", a dialog with the rationale messages is shown and
        // the toast appears from its button; otherwise the toast appears at once.
        if (never) {
            PermissionDialog.showPermissionDialog(list, this.activity, PermissionUtils.getRationaleMessages(), (dialog, which) -> ToastUtil.showToast(R.string.storage_permission_for_picture));
        } else {
            ToastUtil.showToast(R.string.storage_permission_for_picture);
        }
    }

    /** Applies the reader's screen brightness (0..255, -1 = the system's) to the window. */
    public void setBrightness(int brightness) {
        ScreenBrightness.setBrightness(activity, brightness);
    }

    /** Brings the selection and the colours in line with the stored settings again. */
    public void refresh() {
        refreshSelection();
        refreshTheme();
    }

    public void setNavigator(PageNavigator navigator) {
        this.navigator = navigator;
    }

    public void setListener(ReadSettingMenu.Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when the result was consumed: a pick or crop was pending, the result was
     * RESULT_OK and an intent came with it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!awaitingResult) {
            return false;
        }
        // The flag is cleared before the checks, so a cancelled pick or crop is not waited for any
        // longer.
        awaitingResult = false;
        // Any code but RESULT_OK, or a missing intent, leaves the result unconsumed.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        // Code 1 is the picker result and starts the crop, which re-arms awaitingResult; code 2 is
        // the crop result, which applies the new picture. Any other code is still reported as
        // consumed.
        if (requestCode == 1) {
            prepareCrop(data.getData());
        } else if (requestCode == 2) {
            PictureUtils.finishCrop(activity, cropUri);
            applyDefaultBg();
            DrawUtils.resetBackground();
        }
        return true;
    }

    /**
     * Stores the custom picture as the background for the current mode, marks it in the background
     * list and copies the file to the saved path.
     */
    private void applyDefaultBg() {
        BackgroundManager.setStyle(BackgroundStyle.CUSTOM, isDay);
        firstAdapter.setSelectedTheme(BackgroundStyle.CUSTOM);
        saveCurrentBackground();
        // dispatchChange runs through postDelayed 100 ms later instead of at once.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchChange();
            }
        }, 100L);
    }

    private void prepareCrop(Uri uri) {
        // Without an activity nothing starts and awaitingResult stays false.
        if (activity == null) {
            return;
        }
        int width = ScreenUtils.getScreenWidth(activity);
        int height = ScreenUtils.getScreenHeight(activity);
        // In landscape, width and height are exchanged, so 1080 × 2340 is passed as 2340 wide
        // and 1080 high.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            int t = height;
            height = width;
            width = t;
        }
        cropUri = PictureUtils.startCrop(activity, uri, width, height, bgPath);
        awaitingResult = true;
    }


    /**
     * In portrait, the image wraps its content and keeps its aspect ratio; otherwise it is
     * stretched with FIT_XY into a fixed 115 × 50 dp box.
     */
    private void adjustImageLayout(View view, int orientation) {
        if (view instanceof ImageView) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((ImageView) view).setAdjustViewBounds(true);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                return;
            }
            ((ImageView) view).setAdjustViewBounds(false);
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = Utils.dp2px(115.0f);
            lp.height = Utils.dp2px(50.0f);
        }
    }

    /**
     * Handles clicks in one list: a tagless item starts the picture picker, and a style item
     * becomes that list's selection and the stored style.
     */
    private class ThemeItemClickListener implements AdapterView.OnItemClickListener {
        private ThemeAdapter adapter;

        ThemeItemClickListener(ThemeAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Object obj = view.getTag();
            if (obj == null) {
                // Item without a style is the "pick a picture" entry
                PermissionUtils permissionUtils = PermissionUtils.create(PermissionUtils.STORAGE_PERMISSIONS);
                permissionUtils.setCallback(BrightnessMenu.this);
                permissionUtils.requestPermissions();
            } else if (obj instanceof BackgroundStyle) {
                BackgroundStyle theme = (BackgroundStyle) obj;
                // Compared by identity, so clicking the item that is already selected stores
                // nothing and does not redraw.
                if (theme != adapter.getSelected()) {
                    // A list pick clears the preset check, but the other list's selection is left
                    // as it was.
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                        View imgView = selectedView.findViewWithTag("selectView");
                        if (imgView instanceof ImageView) {
                            ((ImageView) imgView).setImageDrawable(null);
                        }
                        selectedView = null;
                    }
                    adapter.setSelectedTheme(theme);
                    BackgroundManager.setStyle(theme, isDay);
                    dispatchChange();
                }
            }
        }
    }

    /**
     * Sets both side margins to the landscape dimension, but only when the view's layout params
     * support margins.
     */
    private void setHorizontalMargin(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.bg_menu_landscape_margin);
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = margin;
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = margin;
        }
    }

    /**
     * Adapter over a fixed BackgroundStyle array. isCircle is true for the background list: it
     * picks the array that selectMatching scans and whether items show the style's fill or its
     * text colour.
     */
    private class ThemeAdapter extends BaseAdapter {
        /**
         * Drives the check marks in getView; selectedIndex is kept apart from it and is used only
         * to work out the scroll offset in show().
         */
        private BackgroundStyle selected;
        private BackgroundStyle[] themes;
        /**
         * -1 means no index; it changes only through selectMatching and clearSelection.
         */
        private int selectedIndex = -1;
        private boolean isCircle;

        ThemeAdapter(BackgroundStyle[] themes, boolean isCircle) {
            setThemes(themes);
            this.isCircle = isCircle;
        }

        BackgroundStyle getSelected() {
            return selected;
        }

        void selectMatching(BackgroundStyle theme) {
            int i;
            if (isCircle) {
                for (i = 0; i < BackgroundStyle.BACKGROUNDS.length; i++) {
                    if (theme == BackgroundStyle.BACKGROUNDS[i]) {
                        setSelectedIndex(i);
                        break;
                    }
                }
            } else {
                for (i = 0; i < BackgroundStyle.COLORS.length; i++) {
                    if (theme == BackgroundStyle.COLORS[i]) {
                        setSelectedIndex(i);
                        break;
                    }
                }
            }
        }

        /**
         * Clears both the index and the style, so the next redraw shows no check in this list.
         */
        void clearSelection() {
            selectedIndex = -1;
            selected = null;
        }

        @Override
        public int getCount() {
            return themes.length;
        }

        @Override
        public Object getItem(int position) {
            return themes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or reuses an item view, which must be a ThemeColorView because the inflated root
         * is cast to it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReadTheme myTheme = ThemeManager.getTheme();
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.reader_menu_background_item, parent, false);
            }
            Resources res = getContext().getResources();
            // Both stroke drawables are loaded and restroked with the current theme colours on
            // every call.
            Drawable drawable = res.getDrawable(R.drawable.read_setting_toggle_bg);
            Drawable normalStroke = res.getDrawable(R.drawable.read_setting_toggle_bg_selected);

            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setStroke(1, myTheme.getStrokeColor());
                ((GradientDrawable) normalStroke).setStroke(Utils.dp2px(1.0f), myTheme.getItemStrokeColor());
            }

            ThemeColorView themeColorView = (ThemeColorView) convertView;
            themeColorView.setSelectedDrawable(myTheme.getItemSelectedDrawable());
            themeColorView.setBackgroundDrawable(DrawableSelector.create(null, normalStroke).mutate());

            BackgroundStyle theme = (BackgroundStyle) getItem(position);
            // The item's tag is its style; onItemClick reads it back, and a null tag means "pick a
            // picture".
            themeColorView.setTag(theme);
            // Reused views are reset to unchecked first, so only the item that is identical to
            // selected ends up checked.
            themeColorView.setChecked(false);
            themeColorView.setSelected(false);
            if (theme == selected) {
                themeColorView.setChecked(true);
                themeColorView.setSelected(true);
            }
            if (isCircle) {
                // Background items are filled from a colour, a drawable, or the saved picture for
                // the current mode, in that order of checks.
                if (theme.getType() == BackgroundType.color) {
                    themeColorView.setCircleBackgroundColor(theme.getColor());
                } else if (theme.getType() == BackgroundType.drawable) {
                    themeColorView.setCircleBackgroundDrawable(theme.getDrawableRes());
                } else if (BackgroundStyle.hasCustomBg(isDay ? "day" : "night")) {
                    loadBackBitmap(themeColorView);
                } else {
                    // No custom picture yet: show the placeholder and mark the item as "pick a picture"
                    themeColorView.setCircleBackgroundDrawable(R.drawable.bg_menu_pick_picture);
                    themeColorView.setTag((Object)null);
                }
            } else {
                themeColorView.setCircleBackgroundColor(theme.getTextColor());
            }
            return convertView;
        }

        /**
         * Setting the selected style redraws the list, so a style not in the array leaves every
         * item unchecked.
         */
        void setSelectedTheme(BackgroundStyle theme) {
            selected = theme;
            notifyDataSetChanged();
        }

        void setSelectedIndex(int position) {
            selectedIndex = position;
            notifyDataSetChanged();
        }

        /**
         * Decodes a small thumbnail of bgPath in two passes: the first reads only the bounds, the
         * second decodes with a sample size.
         */
        private void loadBackBitmap(ThemeColorView themeColorView) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bgPath, options);
            // Example: for a 1080 × 2340 picture and a 30 dp size of 90 px, the sample size is
            // (1080 + 45) / 90 = 12. A failed bounds read leaves negative sizes, which falls back
            // to a sample size of 1.
            int minWidth = Math.min(options.outWidth, options.outHeight);
            int size = Utils.dipToPx(activity, 30.0f);
            if (minWidth < size) {
                options.inSampleSize = 1;
            } else {
                options.inSampleSize = (minWidth + (size / 2)) / size;
            }
            // RGB_565 uses 2 bytes per pixel instead of the 4 bytes of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            themeColorView.setBackBitmap(BitmapFactory.decodeFile(bgPath, options));
        }

        int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * The list is only redrawn when a different array is set.
         */
        void setThemes(BackgroundStyle[] themes) {
            if (this.themes != themes) {
                this.themes = themes;
                notifyDataSetChanged();
            }
        }
    }
}
