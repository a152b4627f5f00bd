/*
 * A popup where the user picks a text or background color for day or night reading. setupPicker
 * chooses which of the four color slots is being edited and moves the picker to that slot's saved
 * position. Each change on the picker saves the color int and the picker position for that slot
 * through ColorSettings, then reports the color to the optional ColorChangeListener. The reset
 * button saves color 0 and the default picker position. show and onThemeChanged restyle the
 * container, reset button and picker from the current ReadTheme.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.ActionMode;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.text.theme.ReadTheme;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.menu.ThemePopupMenu;
import com.baidu.shucheng91.setting.ReaderSettings;
import lib.reader.core.style.color.ColorConfig;
import lib.reader.core.style.color.ColorSettings;
import com.nd.android.pandareader.common.view.ColorPickerView;

public class ColorPickerPopupMenu extends ThemePopupMenu {

    private View colorContainer;
    private ColorPickerView colorPicker;

    public interface ColorChangeListener {
        void onColorChanged(int color);
    }

    /**
     * Shared ColorConfig instance. setupPicker sets its background and foreground pair, and
     * saveColor hands it to ColorSettings with isDay before every save.
     */
    private ColorConfig configManager = ColorConfig.getInstance();
    private final Activity activity;
    /**
     * isBackground and isDay pick the slot used by every save and load. Both stay false until
     * setupPicker runs, so earlier saves would go to the non-day text slot.
     */
    private boolean isBackground;
    private boolean isDay;

    private ColorChangeListener colorChangeListener;

    public ColorPickerPopupMenu(Activity context) {
        // Passes the negated screen-control setting on to the base menu.
        super(context, !ReaderSettings.isScreenControl());

        activity = context;

        setContentLayout(R.layout.menu_title_color_picker);

        findView(R.id.close_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        colorContainer = findView(R.id.color_container);

        findView(R.id.reset_color_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset is saved and reported before the dismiss.
                resetToDefault(true);
               dismiss();
            }
        });

        colorPicker = (ColorPickerView) findView(R.id.color_picker_view);
        colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, float alpha, PointF point) {
                // The color int is saved first, then the position as [x, y, alpha]. loadColor
                // returns that same layout, and setupPicker reads it back as setColor(array[2],
                // PointF(array[0], array[1])).
                saveColor(color);

                float[] hueSlider = new float[3];
                hueSlider[0] = point.x;
                hueSlider[1] = point.y;
                hueSlider[2] = alpha;
                saveColorArray(hueSlider);

                if (colorChangeListener != null) {
                    colorChangeListener.onColorChanged(color);
                }
            }
        });
    }

    /**
     * Hands the shared config and isDay to ColorSettings, then writes the color to the background
     * or text slot chosen by isBackground.
     */
    private void saveColor(int color) {
        ColorSettings.applyConfig(configManager, isDay);
        if (isBackground) {
            ColorSettings.saveBackgroundColor(isDay, color);
        } else {
            ColorSettings.saveTextColor(isDay, color);
        }
    }

    /**
     * Returns the saved three-float picker position for the current slot, in the layout
     * saveColorArray writes.
     */
    private float[] loadColor() {
        if (isBackground) {
            return ColorSettings.getBackgroundHsv(isDay);
        } else {
            return ColorSettings.getTextHsv(isDay);
        }
    }

    /**
     * The theme's picker and slider drawables are cast to BitmapDrawable, so a theme that returns
     * another drawable type throws ClassCastException. The slider bitmap fills both slider
     * arguments. invalidate redraws the picker with the new bitmaps and title color.
     */
    private void applyTheme() {
        ReadTheme readTheme = ThemeManager.getCurrentTheme();
        findView(R.id.color_container).setBackgroundColor(readTheme.getMenuBackgroundColor());
        ((ImageView)findView(R.id.reset_color_button)).setImageDrawable(readTheme.getResetButtonDrawable());
        colorPicker.setTitleColor(readTheme.getTitleTextColor());
        colorPicker.setColorPickerBitmapResource(((BitmapDrawable)readTheme.getColorPickerDrawable()).getBitmap(), ((BitmapDrawable)readTheme.getColorSliderDrawable()).getBitmap(), ((BitmapDrawable)readTheme.getColorSliderDrawable()).getBitmap());
        colorPicker.invalidate();
    }

    @Override
    public void onThemeChanged(String themePath) {
        // Base theme handling runs first, then this menu's own views are restyled.
        super.onThemeChanged(themePath);
        applyTheme();
    }

    @Override
    protected void animateHide() {
        // The container is set to GONE before the hide animation starts on it.
        colorContainer.setVisibility(View.GONE);
        Animation animation = getHideAnimation();
        colorContainer.startAnimation(animation);
    }

    @Override
    protected void showMenuAnimated() {
        colorContainer.setVisibility(View.VISIBLE);
        Animation animation = getShowAnimation();
        colorContainer.startAnimation(animation);
    }

    @Override
    public void show() {
        // The theme is read again on every show, so bitmaps set by setupPicker are replaced by the
        // theme's own when show follows it.
        super.show();
        applyTheme();
    }

    public void setColorChangeListener(ColorChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    /**
     * Call before the user moves the picker, because every save and load goes to the slot set
     * here. The title, the bitmaps from drawable resources and the saved position are all applied
     * to the picker. When editing the background, the config gets background 0 and foreground
     * black. When editing text, the two are swapped.
     */
    public void setupPicker(boolean isDay, boolean isBackground) {
        this.isBackground = isBackground;
        this.isDay = isDay;

        if (isBackground) {
            colorPicker.setTitle(R.string.text_bg_color);
        } else {
            colorPicker.setTitle(R.string.text_color);
        }

        colorPicker.setColorPickerBitmapResource(R.drawable.hsv_color_picker, R.drawable.hsv_color_slider, R.drawable.hsv_color_slider);

        float[] hueRect = loadColor();
        colorPicker.setColor(hueRect[2], new PointF(hueRect[0], hueRect[1]));

        if (isBackground) {
            configManager.setBackgroundColor(0);
            configManager.setForegroundColor(Color.BLACK);
        } else {
            configManager.setBackgroundColor(Color.BLACK);
            configManager.setForegroundColor(0);
        }
    }

    /**
     * Puts the colour being edited back to the theme's own (0) and the picker to its middle; with
     * save the reset is kept and the listener told.
     */
    private void resetToDefault(boolean save) {
        // One parsed value fills all three entries, so x, y and the third component reset alike. A
        // non-numeric DEFAULT_VALUE would throw NumberFormatException here.
        float value = Float.parseFloat(ColorPickerView.DEFAULT_VALUE);
        float[] defaults = {value, value, value};
        colorPicker.setColor(defaults[2], new PointF(defaults[0], defaults[1]));
        // With save false, only the picker moves and nothing is stored or reported.
        if (save) {
            saveColor(0);
            saveColorArray(defaults);
            if (colorChangeListener != null) {
                colorChangeListener.onColorChanged(0);
            }
        }
    }

    /**
     * Stores the position array for the slot chosen by isBackground and isDay.
     */
    private void saveColorArray(float[] hsbArray) {
        if (isBackground) {
            ColorSettings.saveBackgroundHsv(isDay, hsbArray);
        } else {
            ColorSettings.saveTextHsv(isDay, hsbArray);
        }
    }

    /**
     * Menu events are ignored by this popup.
     */
    @Override
    public void onMenuEvent(PageNavigator event) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    /**
     * Returning null starts no action mode of this popup's own.
     */
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }
}
