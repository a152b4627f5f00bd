package com.baidu.shucheng91.bookread.text.textpanel;

import com.baidu.pandareader.engine.render.state.RenderState;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.pandareader.engine.text.style.TypesetStyle;
import com.baidu.pandareader.engine.config.callback.ReadSettingListener;
import com.baidu.pandareader.engine.display.control.PageNavigator;
import com.baidu.shucheng91.bookread.text.textpanel.draw.DrawUtils;
import lib.core.book.reader.background.BackgroundManager;
import lib.core.book.reader.background.BackgroundStyle;
import lib.core.book.reader.background.BackgroundType;

/**
 * The reader's text panel settings shared by the open panels.
 */
public class TextPanelManager implements ReadSettingListener, PageNavigator {
    private static TextPanelManager instance;
    private TypesetStyle typesetStyle = TypesetStyle.DEFAULT;
    private RenderState panelStyle = RenderState.NORMAL;

    public static synchronized TextPanelManager getInstance() {
        if (instance == null) {
            instance = new TextPanelManager();
        }
        return instance;
    }

    public void setTypesetStyle(TypesetStyle style) {
        typesetStyle = style;
    }

    /** What the open panels do on their next draw (RELOAD: a menu changed what the pages show). */
    public void setPanelStyle(RenderState state) {
        panelStyle = state;
        TextDraw view = panel != null ? panel.get() : null;
        if (state == RenderState.RELOAD && view != null) {
            view.refresh();
        }
    }

    /** The reader's page view (TextDraw.setComposing binds it): laid out again on RELOAD. */
    private java.lang.ref.WeakReference<TextDraw> panel;

    void attach(TextDraw view) {
        panel = new java.lang.ref.WeakReference<>(view);
    }

    public RenderState getPanelStyle() {
        return panelStyle;
    }

    /** Whether the reader goes full screen by itself (the background menu's switch): the reader's full-screen setting. */
    public boolean isAutoFullScreen() {
        return ReaderSettings.isScreenControl();
    }

    public void setAutoFullScreen(boolean autoFullScreen) {
        ReaderSettings.setScreenControl(autoFullScreen);
    }

    public boolean isNightMode() {
        return ReaderSettings.isNightMode();
    }

    public boolean isDayTheme() {
        return !isNightMode();
    }

    /**
     * The text colour the reader picked for the mode (colour picker), else the one chosen in the background menu
     * (a text colour or a preset), else the theme's.
     */
    public int getTextColor() {
        int picked = lib.reader.core.style.color.ColorSettings.getTextColor(ReaderSettings.isDayMode());
        BackgroundStyle chosen = BackgroundManager.getColorStyle(ReaderSettings.isDayMode());
        return picked != 0 ? picked : chosen.getCategory() != BackgroundStyle.CATEGORY_DEFAULT ? chosen.getTextColor()
                : ThemeManager.getCurrentTheme().getTextColor();
    }

    /** The reader's own picture when it is the background menu's choice of the mode (and no colour is picked), else null. */
    public android.graphics.Bitmap getBackgroundPicture() {
        boolean day = ReaderSettings.isDayMode();
        return lib.reader.core.style.color.ColorSettings.getBackgroundColor(day) == 0
                && BackgroundManager.getBackground(day).getType() == BackgroundType.custom_drawable
                ? DrawUtils.getBackground(BackgroundStyle.getSavedBgPath(day ? "day" : "night")) : null;
    }

    /** The page background likewise: picked, else the background menu's colour (background or preset), else the theme's. */
    public int getBackgroundColor() {
        int picked = lib.reader.core.style.color.ColorSettings.getBackgroundColor(ReaderSettings.isDayMode());
        BackgroundStyle chosen = BackgroundManager.getBackground(ReaderSettings.isDayMode());
        return picked != 0 ? picked : chosen.getCategory() != BackgroundStyle.CATEGORY_DEFAULT
                && chosen.getType() == BackgroundType.color ? chosen.getColor() : ThemeManager.getCurrentTheme().getBackgroundColor();
    }

    /** Back to the defaults (a new reader starts). */
    public void reset() {
        typesetStyle = TypesetStyle.DEFAULT;
        panelStyle = RenderState.NORMAL;
    }

    /** Pages turn sideways (every page-turning mode but scrolling, mode 2). */
    public boolean isHorizontal() {
        return ReaderSettings.getPageTurningMode() != 2;
    }

    public boolean isDayMode() {
        return isDayTheme();
    }

    /** The page's top margin in pixels (header row and format margin). */
    public int getTopMargin() {
        return Utils.dipToPx(ReaderSettings.getTopPadding());
    }

    /** What the page adds above its top margin; the text panel adds nothing. */
    public int getTopOffset() {
        return 0;
    }

    public int getPaddingLeft() {
        return Utils.dipToPx(ReaderSettings.getCustomizedLeftRightPadding());
    }

    public int getPaddingRight() {
        return getPaddingLeft();
    }

    public int getTitleColor() {
        return ThemeManager.getCurrentTheme().getTitleColor();
    }

    /** Text sizes in pixels: the reading size, and four larger for titles. */
    public float getSmallTextSize() {
        return Utils.spToPx(ReaderSettings.getFontSize());
    }

    public float getLargeTextSize() {
        return Utils.spToPx(ReaderSettings.getLargerFontSize());
    }

    public float getTitleTextSize() {
        return getLargeTextSize();
    }

    /** Extra space between characters and between lines, in pixels. */
    public float getWordSpacing() {
        return ReaderSettings.getHorizontalSpace();
    }

    public float getLineSpacing() {
        return ReaderSettings.getVerticalSpace();
    }

    /** A setting menu changed the layout or the colours: the panels lay out again on their next draw. */
    @Override
    public void refresh(int what) {
        setPanelStyle(RenderState.RELOAD);
    }

    /** The reader asks for a redraw (EngineController.REFRESH_LAYOUT or REFRESH_THEME). */
    public void redraw(int what) {
        refresh(what);
    }

    /** The font settings changed: the panels lay out again. */
    public void refreshSettings() {
        refresh(REFRESH_LAYOUT);
    }

    public void applyMode(int what) {
        refresh(what);
    }

    @Override
    public void setFontSize(int size) {
        ReaderSettings.setFontSize(size);
        setPanelStyle(RenderState.RELOAD);
    }

    @Override
    public void onSettingChanged(int setting) {
        setPanelStyle(RenderState.RELOAD);
    }

    @Override
    public void onHSpaceChanged(int value) {
        ReaderSettings.setCustomizedHSpace(value);
        setPanelStyle(RenderState.RELOAD);
    }

    @Override
    public void onVSpaceChanged(int value) {
        ReaderSettings.setCustomizedVSpace(value);
        setPanelStyle(RenderState.RELOAD);
    }

    @Override
    public void onParagraphSpaceChanged(int value) {
        ReaderSettings.setCustomizedParagraphSpace(value);
        setPanelStyle(RenderState.RELOAD);
    }

    @Override
    public void onTopBottomPaddingChanged(int value) {
        ReaderSettings.setCustomizedTopBottomPadding(value);
        setPanelStyle(RenderState.RELOAD);
    }

    @Override
    public void onLeftRightPaddingChanged(int value) {
        ReaderSettings.setCustomizedLeftRightPadding(value);
        setPanelStyle(RenderState.RELOAD);
    }
}
