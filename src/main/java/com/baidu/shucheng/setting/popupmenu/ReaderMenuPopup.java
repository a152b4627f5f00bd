/*
 * Builds and runs the reader's in-book menu popup, which has a top bar, a bottom seek panel, a
 * paged grid of extra actions, a download and free-period strip, a day/night side button and a
 * now-playing audio strip. Every click, from a fixed view or a grid cell, goes through
 * onMenuClick, which hides parts of the popup and passes the real work to the MenuActions
 * callbacks the reader supplies. The host first sets state (setBookId, showNoBookState or
 * showBrightnessPanel, setThemeType, setCurrentPage) and then shows the popup. show re-reads
 * shelf, favorite, price and playback state and re-applies the theme last. A two-slot history of
 * seek positions backs the go-back button, and a download-status subscription and a player
 * listener live from show until dismiss.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.content.res.Configuration;
import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.computron.stat.Analytics;

import com.baidu.netprotocol.BookChapterCatalogBean;
import com.baidu.netprotocol.BookPriceBean;
import com.baidu.netprotocol.EpubBuyInfoBean;
import com.baidu.pandareader.engine.render.state.RenderState;
import com.baidu.shucheng.ui.bookshelf.db.BookInfoRecord;
import com.baidu.shucheng.ui.comment.CommentListActivity;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng.ui.download.DownloadListener;
import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng.ui.listen.ChapterMenu;
import com.baidu.shucheng.ui.main.LoginChecker;
import com.baidu.shucheng.ui.teenagemode.TeenageModeManager;
import com.baidu.shucheng.util.NotchUtils;
import com.baidu.shucheng.util.ReadStateStore;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.view.anim.AnimationEndListener;
import com.baidu.shucheng91.bookread.text.ReaderLoadEvents;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookread.text.theme.ReadTheme;
import com.baidu.shucheng91.bookread.text.theme.ThemeHelper;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.bookshelf.CoverImageLoader;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.guide.GuideManager;
import com.baidu.shucheng91.common.view.PagerIndicator;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.favorite.FavoriteManager;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.menu.BaseMenuPopup;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.push.PushSubscriber;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;
import com.third.compat.cmread.CMReadCompat;
import com.zongheng.media.MediaItem;
import com.zongheng.media.play.PlayListener;

import common.ad.mask.data.AdUrlBuilder;
import com.nd.android.pandareaderlib.util.Logger;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Extends BaseMenuPopup, which supplies findView, post, postDelayed, isShowing and the top and
 * bottom in/out animations used throughout this class.
 */
public class ReaderMenuPopup
        extends BaseMenuPopup {
    /**
     * Host activity. updateDownloadState casts it to LifecycleOwner for the download-status
     * subscription, so the host must implement that interface.
     */
    Activity activity;
    /**
     * Book the menu is about. showNoBookState sets it to null. An empty or null id makes
     * updateDownloadView return at once and makes the more button toggle the plain menuPanel
     * instead of the sub panel.
     */
    String bookId;
    private View mainPanel;
    private View menuPanel;
    private View bookDetailView;
    private View shareView;
    private View immerseView;
    private View addDesktopButton;
    private View bookmarkButton;
    private ImageView floatIcon;
    private TextView titleText;
    private TextView percentText;
    private ImageView prevButton;
    /**
     * Set by setThemeType. The code acts only on 0 and 1. They pick the day or night icon for the
     * batch-buy button in applyTheme and choose between the catalog-based and epub-based
     * free-period lookup in updateDownloadView, which does nothing for any other value.
     */
    private int sourceType;
    private LinearLayout panelA;
    private LinearLayout panelB;
    private ImageView nightIcon;
    private View backBrightnessButton;
    private View detailView;
    private ImageView ttsIcon;
    private TextView ttsLabel;
    private View reportView;
    private View audioPanel;
    private ImageView sideIcon;
    private SeekBar brightnessSeekBar;
    private SeekBar progressSeekBar;
    /**
     * The bar the bottom panel currently drives: progressSeekBar after showNoBookState,
     * brightnessSeekBar after showBrightnessPanel. showMenuAnimated reads its tag without a null
     * check, so one of those two calls must come before the menu is first shown.
     */
    private SeekBar currentSeekBar;
    private LinearLayout seekPanel;
    private View subPanel;
    private Animation inAnim, outAnim;
    private Animation fadeInAnim, fadeOutAnim;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private View dimBackground;
    private ViewPagerCompat subPager;
    /**
     * Bookmark state for the bookshelf layout, where the bookmark is a grid cell rather than the
     * top-bar button. Grid items built later by MenuPagerAdapter and MenuItemAdapter read this
     * value.
     */
    private boolean bookmarked;
    /**
     * True when the shelf database has a record for the book whose status is not 1 (see
     * setBookId), or when setInShelf says so. It decides the grid page count and where the
     * reminder, local search and bookmark cells go.
     */
    private boolean isBookshelfBook;
    /**
     * Live download-status observation from updateDownloadState. It is disposed before each
     * re-subscribe and in dismiss, so at most one is active at a time.
     */
    private io.reactivex.disposables.Disposable downloadSubscription;
    private View downloadButton;
    private TextView downloadText;
    private TextView downloadHint;
    private View downloadDivider;
    /**
     * Filled from actions.getTotalPages in showMenuAnimated when the current bar's tag is 1. The
     * bar maximum becomes totalPages - 1, and updateProgressText divides by this value.
     */
    private int totalPages;
    /**
     * Per-page cache of grid item lists, keyed by pager position, so a page the pager
     * re-instantiates reuses its list and keeps its order. applyReadTheme clears it so the icons
     * are rebuilt in the new theme.
     */
    private HashMap<Integer, List<MenuItem>> pageViews;
    private final ReaderMenuPopup.MenuActions actions;
    /**
     * Holds at most the last two seek positions. With two entries the go-back button is enabled,
     * and its first element is the position to return to.
     */
    private RecentClickQueue recentClicks = new RecentClickQueue(2);
    /**
     * Always the adapter of the most recently instantiated grid page, because each instantiateItem
     * call replaces it.
     */
    private MenuItemAdapter menuAdapter;
    /**
     * True when the NdAction passed to the constructor is a CML read URL. Such books get a
     * confirmation dialog before batch buying and lose the share entry in showBrightnessPanel.
     */
    private boolean isCmlUrl = false;
    /**
     * Stays true unless the action is a CML read URL whose parameter CMReadCompat.isBuyFullBook
     * rejects. When false, bindMainViews hides the batch-buy button.
     */
    private boolean canBatchBuy = true;

    public ReaderMenuPopup(Activity activity, boolean fullScreen,
            ReaderMenuPopup.MenuActions actions, NdAction ndAction) {
        super(activity, fullScreen);
        this.activity = activity;
        // Without an NdAction both flags keep their defaults: not a CML URL, and batch buying
        // allowed.
        if (ndAction != null) {
            isCmlUrl = CMReadCompat.isCMLReadUrl(ndAction.toString());
            canBatchBuy = !isCmlUrl || CMReadCompat.isBuyFullBook(ndAction.getParameter());
        }

        // Assigned before any bind method runs, because bindMainViews and initAnimations already
        // call actions.isBookshelf and actions.isFloatEnabled.
        this.actions = actions;

        setMenuContentView(R.layout.menu_popup_reader2);
        // bindSubViews must run first because it looks up mainPanel, which bindMainViews then
        // searches for its buttons.
        bindSubViews();
        bindMainViews();
        bindPanelViews();
        // initAnimations also looks up sideIcon, which the seek bar touch listeners and dismiss
        // use.
        initAnimations(activity);
        initSeekBars();
        initDownloadButton();
        // Looked up here so the seek bar listeners and dismiss find a non-null view even before
        // the first show. refreshAudioPanel looks it up again on each show.
        audioPanel = findView(R.id.audio_panel);
    }

    /**
     * Both bars start with tag 1. That tag tells showMenuAnimated to load the page count and set
     * the bar's maximum the next time that bar is current.
     */
    private void initSeekBars() {
        brightnessSeekBar = (SeekBar) findView(R.id.menu_dimen_seek_bar);
        brightnessSeekBar.setTag(1);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags refresh the chapter title and page counter here. Changes made by
                // code leave that to jumpToProgress or setCurrentPage.
                if (fromUser) {
                    updateProgressText(progress, actions.getProgressText(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag shows the seek panel in place of the side icon and the audio
                // strip. Outside the bookshelf the top-bar bookmark button is also unselected.
                seekPanel.setVisibility(View.VISIBLE);
                sideIcon.setVisibility(View.GONE);
                audioPanel.setVisibility(View.GONE);
                if (!actions.isBookshelf()) {
                    bookmarkButton.setSelected(false);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The host decides whether the dropped position is reachable. If it is,
                // jumpToProgress records it in the go-back history, even though the bar already
                // shows it.
                if (actions.canJumpTo(seekBar.getProgress())) {
                    jumpToProgress(seekBar.getProgress());
                }
            }
        });

        progressSeekBar = (SeekBar) findView(R.id.menu_brightness_seek_bar);
        progressSeekBar.setTag(1);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the other bar, this one rewrites the percentage on every change,
                // including changes made by setProgress from code.
                updatePercentText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekPanel.setVisibility(View.VISIBLE);
                sideIcon.setVisibility(View.GONE);
                audioPanel.setVisibility(View.GONE);
                if (!actions.isBookshelf()) {
                    bookmarkButton.setSelected(false);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (actions.canJumpTo(seekBar.getProgress())) {
                    jumpToProgress(seekBar.getProgress());
                }
            }
        });
    }

    @Override
    public void onThemeChanged(String theme_id) {
        // The theme id is not used. applyTheme always reads ThemeManager.getCurrent().
        applyTheme();
    }

    /**
     * Recolours every part of the popup from the current ReadTheme. It ends with applyReadTheme,
     * which rebuilds the grid pager, and compatNotchScreen, so it is heavier than a plain colour
     * change. show calls it each time.
     */
    private void applyTheme() {
        ReadTheme theme = ThemeManager.getCurrent();

        findView(R.id.top_pane).setBackgroundColor(theme.getBackgroundColor());
        findView(R.id.menu_titlebar).setBackgroundColor(theme.getBackgroundColor());

        ((ImageView) findView(R.id.menu_action_back)).setImageDrawable(theme.getBackIcon());

        ((ImageView) findView(R.id.menu_action_download)).setImageDrawable(theme.getDownloadIcon());
        ((ImageView) findView(R.id.menu_action_detail)).setImageDrawable(theme.getNextPageIcon());
        ((ImageView) findView(R.id.menu_action_more)).setImageDrawable(theme.getMoreIcon());
        // On the bookshelf the top-bar button shows the book-note on/off icon and the switch tip
        // follows the guide setting. Elsewhere the button gets a selected-state bookmark icon in
        // the primary and secondary colours.
        if (actions.isBookshelf()) {
            Drawable bookNoteIcon = ReaderSettings.isHideBookNote() ? theme.getBookNoteOff() : theme.getBookNoteOn();
            ((ImageView) bookmarkButton).setImageDrawable(bookNoteIcon);
            boolean show = ReaderSettings.isHideBookNoteGuide();
            findView(R.id.book_note_switch_tips).setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            ((ImageView) bookmarkButton).setImageDrawable(ThemeHelper.createSelectedStateList(
                    theme.getPrimaryColor(), theme.getSecondaryColor()
            ));
        }
        // Only values 0 and 1 change the batch-buy icon. Any other sourceType keeps whatever icon
        // setNightMode last set.
        if (sourceType == 0) {
            nightIcon.setImageDrawable(ThemeManager.getCurrent().getDayIcon());
        }
        else if (sourceType == 1) {
            nightIcon.setImageDrawable(ThemeManager.getCurrent().getNightIcon());
        }

        if (downloadButton != null) {
            downloadButton.setBackgroundColor(theme.getDownloadBgColor());
        }

        if (downloadText != null) {
            // Day mode gives white text on the download strip and any other mode gives gray. The
            // hint below follows the same rule.
            if (ReaderSettings.isDayMode()) {
                downloadText.setTextColor(Color.WHITE);
            } else {
                downloadText.setTextColor(Color.GRAY);
            }
        }

        if (downloadHint != null) {
            if (ReaderSettings.isDayMode()) {
                downloadHint.setTextColor(Color.WHITE);
            } else {
                downloadHint.setTextColor(Color.GRAY);
            }
        }

        if (downloadDivider != null) downloadDivider.setBackgroundDrawable(theme.getDownloadDividerDrawable());

        // This is the separate reader_menu_download_button text view, and the local name shadows
        // the downloadButton field. Its outline is a 1dp stroke in the accent colour, applied only
        // when its background is a GradientDrawable.
        TextView downloadButton = (TextView) findView(R.id.reader_menu_download_button);

        final Drawable background = downloadButton.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setStroke(Utils.dipToPx(1), theme.getAccentColor());
        }
        downloadButton.setTextColor(theme.getAccentColor());

        View menuContainer = findView(R.id.menu_seek_panel);
        // The seek panel background is loaded fresh from R.drawable.menu_container and filled with
        // the panel colour only when it is a GradientDrawable. Any other drawable type is set as
        // it is.
        Drawable dw = getContext().getResources().getDrawable(R.drawable.menu_container);
        if (dw instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) dw;
            drawable.setColor(theme.getPanelColor());
        }
        menuContainer.setBackgroundDrawable(dw);
        TextView titleText = (TextView) findView(R.id.menu_title);
        TextView percentText = (TextView) findView(R.id.menu_percent);
        ImageView prevButton = (ImageView) findView(R.id.menu_go_prev);
        titleText.setTextColor(theme.getTitleTextColor());
        percentText.setTextColor(theme.getSubTitleColor());

        TextView prevPage = (TextView) findView(R.id.menu_prev_page);
        TextView nextPage = (TextView) findView(R.id.menu_next_page);
        // The state list is matched in order, so the entry {-state_enabled} (disabled) must stay
        // first and the empty catch-all last. A disabled page button then shows the disabled
        // colour and every other state shows the enabled colour.
        prevPage.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{theme.getDisabledColor(), theme.getEnabledColor()})
        );
        nextPage.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{theme.getDisabledColor(), theme.getEnabledColor()})
        );

        // Both bars are themed the same way. The false flag is passed through to ThemeHelper
        // unchanged for each.
        ThemeHelper.applySeekBarTheme(theme, brightnessSeekBar, false);
        TextView dimMinus = (TextView) findView(R.id.menu_dimen_mius);
        TextView dimAdd = (TextView) findView(R.id.menu_dimen_add);
        dimMinus.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{theme.getDisabledColor(), theme.getEnabledColor()}
        ));
        dimAdd.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{theme.getDisabledColor(), theme.getEnabledColor()}
        ));
        TextView backBrightness = (TextView) findView(R.id.menu_back_brightness);
        backBrightness.setTextColor(theme.getEnabledColor());

        ThemeHelper.applySeekBarTheme(theme, progressSeekBar, false);
        if (floatIcon != null) {
            floatIcon.setImageDrawable(theme.getFloatIcon());
        }

        findView(R.id.reader_menu_sub_bar).setBackgroundColor(theme.getSubPanelBgColor());

        TextView catalog = (TextView) findView(R.id.menu_catalog);
        TextView brightness = (TextView) findView(R.id.menu_brightness);
        TextView settings = (TextView) findView(R.id.menu_settings);
        TextView nightMode = (TextView) findView(R.id.menu_night_mode);

        // The four bottom entries get the enabled colour, a fixed label and a themed icon drawn
        // above the text (see styleMenuText).
        final int textColor = theme.getEnabledColor();
        styleMenuText(catalog, textColor, "目录", theme.getCatalogDrawable());
        styleMenuText(brightness, textColor, "亮度", theme.getBrightnessDrawable());
        styleMenuText(settings, textColor, "设置", theme.getSettingsDrawable());
        styleMenuText(nightMode, textColor, "朗读", theme.getNightReadDrawable());

        // The pager wrapper is recoloured only when it exists and its background is a
        // GradientDrawable.
        View subPagerWrapper = subPanel.findViewById(R.id.menu_sub_pager_wrapper);
        if (subPagerWrapper != null) {
            Drawable bg = subPagerWrapper.getBackground();
            if (bg instanceof GradientDrawable) {
                ((GradientDrawable) bg).setColor(theme.getBackgroundColor());
            }
        }

        // Rebuilding the sub-panel pager here means theme changes also reset the grid pages and
        // their cached item lists.
        applyReadTheme(theme);

        // Runs last so the notch padding and the side icon margin apply after the colours are set.
        compatNotchScreen();
    }

    /**
     * Wires the top bar and the no-book menuPanel to the shared clickListener and builds the float
     * icon's fade animations.
     */
    private void bindMainViews() {
        mainPanel.findViewById(R.id.menu_action_back).setOnClickListener(clickListener);
        // The field named nightIcon holds the menu_action_download button. onMenuClick treats a
        // click on it as batch buying, and setNightMode and applyTheme swap its day/night image.
        nightIcon = (ImageView) mainPanel.findViewById(R.id.menu_action_download);
        nightIcon.setOnClickListener(clickListener);
        // In teenage mode the spare top-bar slot is made INVISIBLE rather than GONE, so it still
        // takes up its space.
        if (isTeenageMode()) {
            mainPanel.findViewById(R.id.reader_menu_top_spare).setVisibility(View.INVISIBLE);
        }
        addDesktopButton = mainPanel.findViewById(R.id.menu_action_add_desktop);
        addDesktopButton.setOnClickListener(clickListener);
        mainPanel.findViewById(R.id.menu_action_detail).setOnClickListener(clickListener);

        // On the bookshelf, a click on this button toggles book notes (see the else branch of
        // onMenuClick). Elsewhere it toggles the bookmark.
        bookmarkButton = findView(R.id.menu_action_fullscreen);
        bookmarkButton.setOnClickListener(clickListener);
        if (actions.isBookshelf()) {
            boolean show = ReaderSettings.isHideBookNoteGuide();
            findView(R.id.book_note_switch_tips).setVisibility(show ? View.VISIBLE : View.GONE);
        }

        mainPanel.findViewById(R.id.menu_action_more).setOnClickListener(clickListener);

        // menuPanel starts hidden. The more button shows it only when there is no bookId.
        menuPanel = findView(R.id.menu_action_items);
        menuPanel.setVisibility(View.GONE);
        bookDetailView = menuPanel.findViewById(R.id.menu_action_items_book_detail);
        bookDetailView.setOnClickListener(clickListener);
        // immerseView holds menu_action_items_share, whose click toggles immersive screen control.
        // show sets its selected state from that setting.
        immerseView = menuPanel.findViewById(R.id.menu_action_items_share);
        immerseView.setOnClickListener(clickListener);
        menuPanel.findViewById(R.id.menu_action_items_local_search).setOnClickListener(clickListener);
        menuPanel.findViewById(R.id.menu_action_items_share_desktop).setOnClickListener(clickListener);
        // shareView holds menu_action_items_search, whose click calls actions.share.
        shareView = findView(R.id.menu_action_items_search);
        shareView.setOnClickListener(clickListener);
        // detailView holds reader_menu_tts_entry. show selects it from the hide-book-note setting,
        // and showBrightnessPanel shows it only when auto-dim is available.
        detailView = findView(R.id.reader_menu_tts_entry);
        detailView.setOnClickListener(clickListener);
        ttsIcon = (ImageView) detailView.findViewById(R.id.menu_action_items_book_detail_icon);
        ttsLabel = (TextView) detailView.findViewById(R.id.menu_action_items_book_detail_label);
        reportView = findView(R.id.menu_action_items_book_report);
        reportView.setOnClickListener(clickListener);

        // The float icon and its fade-in exist only when the host enables it, so floatIcon stays
        // null otherwise and every later use checks for null.
        if (actions.isFloatEnabled()) {
            floatIcon = (ImageView) findView(R.id.fav_float);
            floatIcon.setOnClickListener(clickListener);
            fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            fadeInAnim.setDuration(200);
            // The fade-in makes the icon visible when it starts, so the icon can stay GONE until
            // the menu appears.
            fadeInAnim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (floatIcon != null) {
                        floatIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // The fade-out is built even without a float icon. Its end handler sets the icon GONE only
        // if the icon exists.
        fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        fadeOutAnim.setDuration(200);
        fadeOutAnim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (floatIcon != null) {
                    floatIcon.setVisibility(View.GONE);
                }
            }
        });
        // When batch buying is not allowed the button is hidden from the start.
        if (!canBatchBuy) {
            nightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the three layers of the popup and sets their starting visibility. mainPanel is
     * GONE, and the dim background and sub panel are INVISIBLE until showMenuAnimated and
     * showSubPanel bring them in.
     */
    private void bindSubViews() {
        mainPanel = findView(R.id.menu_main_panel);
        mainPanel.setVisibility(View.GONE);
        dimBackground = findView(R.id.menu_dim_background);
        dimBackground.setVisibility(View.INVISIBLE);
        subPanel = findView(R.id.menu_sub_panel);
        subPanel.setVisibility(View.INVISIBLE);
        // The sub panel's back item, its empty container and the outside close area all go through
        // onMenuClick. The container and close area share one case there, which closes the
        // innermost open layer.
        subPanel.findViewById(R.id.menu_action_items_back).setOnClickListener(clickListener);
        subPanel.findViewById(R.id.menu_action_items_container).setOnClickListener(clickListener);
        findView(R.id.reader_menu_close_area).setOnClickListener(clickListener);
    }

    private boolean isTeenageMode() {
        return TeenageModeManager.getInstance().isTeenageModeOpen();
    }

    /**
     * Confirmation used for CML books. The positive button starts the host's batch buy, the
     * negative button only closes the dialog, and a touch outside also cancels it.
     */
    private void showBatchBuyDialog() {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(
                getContext());
        builder.setTitle(R.string.dialog_title_tip);
        builder.setMessage(R.string.dialog_batch_buy_message);
        builder.setPositiveButton(R.string.dialog_batch_buy_yes, (di, i) -> actions.batchBuy());
        builder.setNegativeButton(R.string.reader_menu_cancel, null);
        AlertDialogBuilder dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The ViewStub replaces itself with its layout when inflated, so later calls find no stub and
     * do nothing. The guide is marked as shown as soon as it is inflated, before the user taps the
     * confirm button.
     */
    private void showGuide() {
        ViewStub viewStub = (ViewStub) findView(R.id.menu_guide_stub);
        if (viewStub != null) {
            final View view = viewStub.inflate();
            view.findViewById(R.id.menu_guide_yes).setOnClickListener(v -> view.setVisibility(View.GONE));
            GuideManager.setGuideShown();
        }
    }

    /**
     * Adds playerListener so the audio strip follows playback while the menu is open. Nothing
     * happens when no ChapterMenu instance exists.
     */
    private void registerPlayerListener() {
        ChapterMenu player = ChapterMenu.getInstance();
        if (player != null) {
            player.addListener(playerListener);
        }
    }

    /**
     * Called from dismiss so the listener does not keep updating the audio strip after the popup
     * closes.
     */
    private void unregisterPlayerListener() {
        ChapterMenu player = ChapterMenu.getInstance();
        if (player != null) {
            player.removeListener(playerListener);
        }
    }

    /**
     * Goes back to the older of the two recorded positions. For example, setCurrentPage(10) leaves
     * [10], dragging to 50 leaves [10, 50], and a tap on go-back clears the history and jumps to
     * 10, leaving [10] and the button disabled again.
     */
    private void jumpToRecent() {
        if (recentClicks.size() == 2) {
            int current = recentClicks.peekFirst();
            if (actions.canJumpTo(current)) {
                recentClicks.clear();
                jumpToProgress(current);
            }
        }
    }

    /**
     * A click on the download strip opens the download center. In teenage mode the listener is
     * removed and the divider hidden, so the strip does nothing when tapped.
     */
    private void initDownloadButton() {
        downloadButton = findView(R.id.menu_action_download_container);
        downloadText = (TextView) findView(R.id.menu_action_download_continue);
        downloadButton.setOnClickListener(v -> DownloadStatusUtils.openDownloadCenter(getContext()));
        downloadHint = (TextView) findView(R.id.download_hint);
        downloadDivider = findView(R.id.menu_action_download_divider);
        if (isTeenageMode()) {
            downloadButton.setOnClickListener(null);
            downloadDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the now-playing strip from ChapterMenu. The view's tag caches the last playing id,
     * so an unchanged id skips reloading the cover and caption. The cover is rounded with a radius
     * of half its height, and recycled bitmaps are skipped.
     */
    private void refreshAudioPanel() {
        audioPanel = findView(R.id.audio_panel);
        audioPanel.setOnClickListener(clickListener);
        ChapterMenu player = ChapterMenu.getInstance();
        if (player != null) {
            String playingId = player.getPlayingId();
            String playingName = player.getPlayingName();
            Object tag = audioPanel.getTag();
            if (tag instanceof String && TextUtils.equals(playingId, (String) tag)) {
                return;
            }

            audioPanel.setTag(playingId);

            CoverImageLoader coverImageLoader = CoverImageLoader.getInstance();
            Bitmap bitmap = player.getCover();
            if (bitmap != null && !bitmap.isRecycled()) {
                Bitmap round = coverImageLoader.toRoundBitmap(bitmap, bitmap.getHeight() / 2);
                ((ImageView) findView(R.id.menu_action_audio)).setImageBitmap(round);
            }

            TextView textView = (TextView) findView(R.id.menu_action_bar_book_catalog_audio_desc);
            textView.setText(getContext().getString(R.string.audio_play_last_text, playingName));
            textView.requestFocus();
        }
    }

    /**
     * Wires the page and bar step buttons, the back-brightness and go-back buttons, and caches the
     * title and percent views that the progress updaters write to.
     */
    private void bindPanelViews() {
        seekPanel = (LinearLayout) findView(R.id.menu_seek_panel);
        panelA = (LinearLayout) findView(R.id.menu_panel_a);
        panelB = (LinearLayout) findView(R.id.menu_panel_b);
        findView(R.id.menu_prev_page).setOnClickListener(clickListener);
        findView(R.id.menu_next_page).setOnClickListener(clickListener);
        findView(R.id.menu_dimen_mius).setOnClickListener(clickListener);
        findView(R.id.menu_dimen_add).setOnClickListener(clickListener);

        backBrightnessButton = findView(R.id.menu_back_brightness);
        backBrightnessButton.setOnClickListener(clickListener);
        prevButton = (ImageView) findView(R.id.menu_go_prev);
        prevButton.setOnClickListener(clickListener);

        titleText = (TextView) findView(R.id.menu_title);
        percentText = (TextView) findView(R.id.menu_percent);
    }

    /**
     * Adjusts the top pane padding and the side icon margin for notched screens. Only an
     * explicitly portrait or landscape requested orientation is handled, and only on Android P or
     * later or on a non-legacy notch. Other orientations leave the layout unchanged.
     */
    @Override
    public void compatNotchScreen() {
        super.compatNotchScreen();
        boolean isScreenControl = ReaderSettings.isScreenControl();
        boolean hasNotch = NotchUtils.hasNotch();

        // With screen control on, portrait clears the top padding and gives a 20dp side margin.
        // Landscape pads the top by the status bar height and adds that height to the 20dp margin,
        // so the icon clears the cut-out.
        if (isScreenControl) {
            if (hasNotch) {
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || !NotchUtils.isLegacyNotch())) {
                    findView(R.id.top_pane).setPadding(0, 0, 0, 0);
                    View iconView = findView(R.id.shortcut_side);
                    if (iconView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
                        params.leftMargin = Utils.dipToPx(20);
                    }
                } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || !NotchUtils.isLegacyNotch())) {
                    findView(R.id.top_pane).setPadding(0, Utils.getStatusBarHeight(activity), 0, 0);
                    View iconView = findView(R.id.shortcut_side);
                    if (iconView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
                        params.leftMargin = Utils.dipToPx(20) + Utils.getStatusBarHeight(activity);
                    }
                }
            }
        } else {
            // Without screen control both orientations get the portrait treatment: no top padding
            // and a 20dp side margin.
            if (hasNotch && (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || !NotchUtils.isLegacyNotch())) {
                findView(R.id.top_pane).setPadding(0, 0, 0, 0);
                View iconView = findView(R.id.shortcut_side);
                if (iconView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
                    params.leftMargin = Utils.dipToPx(20);
                }
            }
        }
    }

    /**
     * Collapses the inner panels, animates the side icon and audio strip out, then stops the
     * player listener and the download subscription before the base popup closes. The side icon
     * becomes GONE only when slideOutAnim ends.
     */
    @Override
    public void dismiss() {
        menuPanel.setVisibility(View.GONE);
        if (seekPanel.getVisibility() == View.VISIBLE) {
            seekPanel.setVisibility(View.GONE);
        }
        if (sideIcon.getVisibility() == View.VISIBLE) {
            sideIcon.startAnimation(slideOutAnim);
        }
        if (audioPanel.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit);
            audioPanel.startAnimation(animation);
        }
        unregisterPlayerListener();
        if (downloadSubscription != null) {
            downloadSubscription.dispose();
        }
        super.dismiss();
    }

    /**
     * Action modes are ignored while the popup is up. Both callbacks are empty and no custom mode
     * is supplied.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    /**
     * Used when another screen opens at once (catalog, local search). It closes menuPanel and the
     * seek panel without dismiss's animations, listener removal or subscription disposal.
     */
    @Override
    public void hideMenuWithoutAnimation() {
        menuPanel.setVisibility(View.GONE);
        if (seekPanel.getVisibility() == View.VISIBLE) {
            seekPanel.setVisibility(View.GONE);
        }
        super.hideMenuWithoutAnimation();
    }

    /**
     * Re-reads all state that can change between openings. The download state and the add-desktop
     * button both depend on whether the book is a favorite, and the voice-read entry depends on
     * the cached price. applyTheme runs last and overrides images set earlier.
     */
    @Override
    public void show() {
        super.show();
        boolean isScreenControl = ReaderSettings.isScreenControl();

        refreshAudioPanel();

        immerseView.setSelected(isScreenControl);

        // The hide-book-note setting decides both the selected state and the icon of detailView.
        // Its label is always the book-detail string.
        boolean isTtsOpen = ReaderSettings.isHideBookNote();
        detailView.setSelected(isTtsOpen);
        int iconId = isTtsOpen ? R.drawable.menu_book_detail_voice_read_icon : R.drawable.menu_book_detail_icon;
        ttsIcon.setImageResource(iconId);
        ttsLabel.setText(R.string.book_detail);

        subPanel.setVisibility(View.GONE);

        boolean isFavorite = FavoriteManager.isFavorite(bookId);

        // The favorite flag goes in as the isActive argument, so for a favorite book the download
        // strip and batch-buy button are hidden without checking the free period.
        updateDownloadState(isFavorite);

        setBookmarkVisible(isFavorite);
        updateVoiceReadState(CacheLoader.getBookPrice(bookId, false));
        registerPlayerListener();
        // The guide is posted 200ms later only when GuideManager.shouldShowGuide returns false,
        // and it runs only while the ViewStub is still in the layout.
        if (!GuideManager.shouldShowGuide()) {
            postDelayed(this::showGuide, 200L);
        }
        applyTheme();
    }

    /**
     * Switches the menu to the state used without a book id. The book-specific entries are hidden,
     * the progress bar with percent text becomes the current bar, panel B replaces panel A, and
     * the title shows the host's book name.
     */
    public void showNoBookState() {
        bookId = null;
        bookDetailView.setVisibility(View.GONE);
        nightIcon.setVisibility(View.GONE);
        shareView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        reportView.setVisibility(View.GONE);
        currentSeekBar = progressSeekBar;
        titleText.setText(actions.getBookName());
        panelA.setVisibility(View.GONE);
        panelB.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the current bar and its text only when the position actually changes. It always
     * appends the position to the two-slot history, then enables the go-back button and its icon
     * exactly when the history holds two positions.
     */
    private void jumpToProgress(int position) {
        if (currentSeekBar.getProgress() != position) {
            currentSeekBar.setProgress(position);
            if (currentSeekBar == progressSeekBar) {
                updatePercentText(position);
            } else {
                updateProgressText(position, actions.getProgressText(position));
            }
        }


        recentClicks.offer(position);
        if (recentClicks.size() == 2) {
            prevButton.setEnabled(true);
            prevButton.setImageDrawable(ThemeManager.getCurrent().getPrevEnabledIcon());
        } else {
            prevButton.setEnabled(false);
            prevButton.setImageDrawable(ThemeManager.getCurrent().getPrevDisabledIcon());
        }
    }

    /**
     * Percent of the bar maximum with two decimals. For example, position 150 on a maximum of 299
     * gives 0.50167, shown as "50.17%".
     */
    private void updatePercentText(int position) {
        float percent = 1F * position / progressSeekBar.getMax();
        DecimalFormat format = new DecimalFormat("###0.00");
        String text = format.format(percent * 100) + "%";
        percentText.setText(text);
    }

    /**
     * The host's text becomes the title, and the counter is shown 1-based against totalPages. For
     * example, position 9 of 200 pages shows "10 / 200（5.00%）".
     */
    private void updateProgressText(int position, String text) {
        titleText.setText(text);
        position ++;
        String progressText = String.format(Locale.getDefault(), "%d / %d（%3.2f%%）",
                position, totalPages, position * 100F / totalPages);
        percentText.setText(progressText);
    }

    /**
     * Slides the pager wrapper out and sets the whole sub panel GONE when the animation ends, so
     * the panel stays visible during the slide.
     */
    private void hideSubPanel(final boolean fromInside) {
        Animation out = getBottomOutAnimation();
        View panel = subPanel.findViewById(R.id.menu_sub_pager_wrapper);
        panel.startAnimation(out);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                subPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Makes the other bar current and shows panel A instead of panel B. detailView appears only
     * with auto-dim, and CML books also lose the share entry.
     */
    public void showBrightnessPanel(boolean hasAutoDim) {
        currentSeekBar = brightnessSeekBar;
        detailView.setVisibility(hasAutoDim ? View.VISIBLE : View.GONE);
        panelA.setVisibility(View.VISIBLE);
        panelB.setVisibility(View.GONE);
        if (isCmlUrl) {
            shareView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the source type that applyTheme and updateDownloadView branch on. It takes effect at
     * the next applyTheme or download update.
     */
    public void setThemeType(int style) {
        this.sourceType = style;
    }

    /**
     * Shows a disabled, informational download strip for an active free period. Any expiry earlier
     * than a year from now, past ones included, gets the trimmed time appended to the text. Later
     * expiries use the whole-book form of the string instead.
     */
    private void showActiveUntil(String timeStr) {
        String text = activity.getString(R.string.feature_active_download_until, "");
        long expectedTime = Utils.parseTime(timeStr);
        long cutTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365);
        if (expectedTime < cutTime) {
            text += "（截止到" + trimTimeSuffix(timeStr) + "）";
        } else {
            text = activity.getString(R.string.feature_active_download_until, "该书");
        }
        downloadButton.setEnabled(false);
        downloadButton.setVisibility(View.VISIBLE);
        downloadText.setText(text);
        downloadHint.setVisibility(View.GONE);
        downloadDivider.setVisibility(View.GONE);
    }

    /**
     * Besides the animations, wires the bottom entries and the side day/night button. In teenage
     * mode it hides the desktop tip, the immerse and more slots, and the voice-read entry.
     */
    private void initAnimations(Context context) {
        sideIcon = (ImageView) findView(R.id.shortcut_side);
        inAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_in);
        inAnim.setDuration(400);
        outAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_out);
        outAnim.setDuration(400);
        // The icon's image is swapped (refreshNightIcon) when the first rotation ends, then the
        // second rotation plays. The swap therefore happens mid-turn, after actions.toggleDayNight
        // has already run on click.
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                refreshNightIcon();
                sideIcon.startAnimation(outAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        sideIcon.setOnClickListener(view -> {
            view.startAnimation(inAnim);
            actions.toggleDayNight();
        });

        findView(R.id.menu_catalog).setOnClickListener(clickListener);
        findView(R.id.menu_brightness).setOnClickListener(clickListener);
        findView(R.id.menu_settings).setOnClickListener(clickListener);
        View ttsIcon = findView(R.id.menu_action_items_tts);
        if (isTeenageMode()) {
            findView(R.id.menu_action_items_share_desktop_tip).setVisibility(View.GONE);
            View menuActionItemsImmerse = findView(R.id.menu_action_items_immerse);
            if (menuActionItemsImmerse != null) {
                menuActionItemsImmerse.setVisibility(View.INVISIBLE);
            }
            View menuActionItemsMore = findView(R.id.menu_action_items_more);
            if (menuActionItemsMore != null) {
                menuActionItemsMore.setVisibility(View.INVISIBLE);
            }
            ttsIcon.setVisibility(View.GONE);
        }
        ttsIcon.setOnClickListener(clickListener);
        slideInAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_entry);
        // The side icon's exit reuses the rotate_in resource at 200ms. Its end handler is what
        // finally sets the icon GONE after dismiss.
        slideOutAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_in);
        slideOutAnim.setDuration(200);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (sideIcon != null) {
                    sideIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    /**
     * Page navigation events are not handled by this popup.
     */
    @Override
    public void onMenuEvent(PageNavigator event) {

    }

    /**
     * Despite the name, this controls the add-to-desktop button. It is visible only when the
     * caller passes true and shortcuts are enabled in HomeConfig. show passes the favorite flag.
     */
    public void setBookmarkVisible(boolean visible) {
        if (visible && HomeConfig.isShortcutEnabled()) {
            addDesktopButton.setVisibility(View.VISIBLE);
        } else {
            addDesktopButton.setVisibility(View.GONE);
        }
    }

    /**
     * Cuts everything from the last colon onward, so a time ending in "12:30:45" becomes "12:30".
     * Null, empty or colon-free strings come back unchanged.
     */
    private String trimTimeSuffix(String timeStr) {
        if (TextUtils.isEmpty(timeStr)) {
            return timeStr;
        }
        int end = timeStr.lastIndexOf(":");
        if (end != -1) {
            timeStr = timeStr.substring(0, end);
        }
        return timeStr;
    }

    /**
     * Night mode shows the night image on the batch-buy button and hides the back-brightness
     * button. Day mode shows the day image and brings the back-brightness button back.
     */
    public void setNightMode(boolean isNightMode) {
        if (isNightMode) {
            nightIcon.setImageDrawable(ThemeManager.getCurrent().getNightIcon());
            backBrightnessButton.setVisibility(View.GONE);
        } else {
            nightIcon.setImageDrawable(ThemeManager.getCurrent().getDayIcon());
            backBrightnessButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until showNoBookState or showBrightnessPanel has chosen a current bar. Text is
     * refreshed only by the bar's own listener.
     */
    public void setProgressValue(int position) {
        if (currentSeekBar != null) {
            currentSeekBar.setProgress(position);
        }
    }

    /**
     * Mirrors showMenuAnimated. The top bar slides up at once, while the dim background slides
     * down and only then becomes INVISIBLE and takes the audio strip with it. The sub panel is
     * closed with its own slide if it is open.
     */
    @Override
    protected void animateHide() {
        if (seekPanel.getVisibility() == View.VISIBLE) {
            seekPanel.setVisibility(View.GONE);
        }
        mainPanel.setVisibility(View.INVISIBLE);
        Animation hideAnim = getTopOutAnimation();
        mainPanel.startAnimation(hideAnim);

        if (actions != null && actions.isFloatEnabled()) {
            if (floatIcon != null) {
                floatIcon.startAnimation(fadeOutAnim);
            }
        }

        if (subPanel.getVisibility() == View.VISIBLE) {
            hideSubPanel(false);
        }

        Animation inAnim = getBottomOutAnimation();
        dimBackground.startAnimation(inAnim);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                dimBackground.setVisibility(View.INVISIBLE);
                audioPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Called when the reader lands on a page. It resets the history to only that position, syncs
     * the bar and text (the catalog name becomes the title for the bar with page counter), and
     * disables the go-back button.
     */
    public void setCurrentPage(int position, String catalog) {
        recentClicks.clear();
        recentClicks.offer(position);
        if (currentSeekBar != null) {
            int current = recentClicks.peekFirst();
            currentSeekBar.setProgress(current);
            if (currentSeekBar == progressSeekBar) {
                updatePercentText(current);
            } else {
                updateProgressText(current, catalog);
            }
        }
        prevButton.setEnabled(false);
        prevButton.setImageDrawable(ThemeManager.getCurrent().getPrevDisabledIcon());
    }

    /** The reader reloaded the book's record: the shelf state and the day/night icon are read again. */
    public void refresh() {
        // Passing the current id back through setBookId re-runs the shelf lookup without changing
        // the book.
        setBookId(bookId);
        refreshNightIcon();
    }

    /** The reader found the book on the shelf (or not) after it reloaded the book's record. */
    public void setInShelf(boolean inShelf) {
        isBookshelfBook = inShelf;
    }

    /** Entering or leaving multi-window mode lays the bars out again, as a configuration change does. */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        compatNotchScreen();
    }

    /**
     * A book counts as on the shelf when the shelf database has a record whose status is anything
     * but 1. A missing record gives false.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
        BookInfoRecord bookInfo = BookShelfDao.getBookInfo(bookId);
        isBookshelfBook = bookInfo != null && bookInfo.getStatus() != 1;
    }

    /**
     * Same layout as showActiveUntil, with the VIP download string. Expiries earlier than a year
     * from now show the trimmed time, and later ones show the whole-book form.
     */
    private void showVipUntil(String timeStr) {
        String text = activity.getString(R.string.feature_vip_download, "");
        long expectedTime = Utils.parseTime(timeStr);
        long cutTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365);
        if (expectedTime < cutTime) {
            text += "（截止到" + trimTimeSuffix(timeStr) + "）";
        } else {
            text = activity.getString(R.string.feature_vip_download, "该书");
        }
        downloadButton.setEnabled(false);
        downloadButton.setVisibility(View.VISIBLE);
        downloadText.setText(text);
        downloadHint.setVisibility(View.GONE);
        downloadDivider.setVisibility(View.GONE);
    }

    private boolean vipUser;
    private boolean localBook;
    private java.util.List<com.baidu.pandareader.engine.bean.BookMarkData> bookmarks;

    /** The reader's user is a VIP member. */
    public void setVip(boolean vip) {
        vipUser = vip;
    }

    /** The book is a file of the device (not read from the server). */
    public void setLocalBook(boolean local) {
        localBook = local;
    }

    /** The book's bookmarks as the reader loaded them. */
    public void setBookmarks(java.util.List<com.baidu.pandareader.engine.bean.BookMarkData> marks) {
        bookmarks = marks;
    }

    /**
     * On the bookshelf the state is stored for future grid cells, and the already built bookmark
     * cell is updated through its tag, when one exists. Elsewhere only the top-bar button's
     * selected state changes.
     */
    public void setBookmarked(boolean isCurrentMarked) {
        if (actions.isBookshelf()) {
            this.bookmarked = isCurrentMarked;
            View view = subPanel.findViewWithTag(R.id.menu_action_fullscreen);
            if (view != null) {
                view.setSelected(isCurrentMarked);
            }
        } else {
            bookmarkButton.setSelected(isCurrentMarked);
        }
    }

    /**
     * Enables the voice-read bottom entry when the price allows voice reading (or is unknown), and
     * for favorite books only if HomeConfig also enables shortcuts. For example, a null bean on a
     * favorite book with shortcuts off leaves it disabled.
     */
    public void updateVoiceReadState(BookPriceBean bean) {
        View view = findView(R.id.menu_night_mode);
        if ((bean == null || bean.canVoiceRead())
                && !FavoriteManager.isFavorite(bookId)) {
            view.setEnabled(true);
        } else {
            boolean enabled = (bean == null || bean.canVoiceRead()) &&
                    HomeConfig.isShortcutEnabled() &&
                    FavoriteManager.isFavorite(bookId);
            view.setEnabled(enabled);
        }
    }

    /**
     * Hides the strip and batch-buy button when the book is a favorite, or when it is in an active
     * free period without download enabled and without VIP. In that case a non-favorite book still
     * gets updateDownloadView(false) to show its free-period text.
     */
    public void updateDownloadState(boolean isActive) {
        Logger.debug("xxxxxx", "setDownloadState");
        if ((FavoriteManager.isActive(bookId) && !HomeConfig.isDownloadEnabled() &&
                !FavoriteManager.isVip(bookId)) || isActive) {
            downloadButton.setVisibility(View.GONE);
            nightIcon.setVisibility(View.GONE);
            if (!isActive) {
                updateDownloadView(false);
            }
        } else {
            // Otherwise the batch-buy button appears for a real book, and any earlier subscription
            // is disposed so only one listener updates the strip. The strip then starts hidden
            // until the current status is resolved.
            if (!TextUtils.isEmpty(bookId)) nightIcon.setVisibility(View.VISIBLE);
            if (downloadSubscription != null) {
                downloadSubscription.dispose();
            }
            downloadSubscription = DownloadStatusUtils.observeStatus(bookId, (LifecycleOwner) activity,
                    new DownloadStateListener(this));
            downloadButton.setVisibility(View.GONE);
            updateDownloadView(null);
        }
    }
    /**
     * Receives download progress for updateDownloadState. It holds the popup only weakly, so the
     * subscription does not keep the popup alive, and drops events once the popup is gone.
     */
    static class DownloadStateListener implements DownloadListener {
        WeakReference<ReaderMenuPopup> ref;

        DownloadStateListener(ReaderMenuPopup popup) {
            ref = new WeakReference<ReaderMenuPopup>(popup);
        }

        @Override
        public void onDownloadProgress(final String status, long process, long total) {
            final ReaderMenuPopup popup = ref.get();
            if (popup != null) {
                // Each known status string maps to a code. Codes 0 and 1 show the progress strip,
                // and 2 to 5 hide it and fall back to free-period text. An unknown string leaves
                // -1, so neither switch branch runs and the strip stays as it was.
                int actionCode = -1;
                switch (status) {
                    case "不在下载中心":
                        actionCode = 4;
                        break;
                    case "下载失败":
                        actionCode = 2;
                        break;
                    case "下载成功":
                        actionCode = 3;
                        break;
                    case "暂停下载":
                        actionCode = 5;
                        break;
                    case "正在下载":
                        actionCode = 1;
                        break;
                    case "等待下载":
                        actionCode = 0;
                        break;
                }
                switch (actionCode) {
                    case 0:
                    case 1:
                        Logger.info("-----------process:" + (total > 0 ? process * 100 / total : 0));
                        popup.downloadButton.setEnabled(true);
                        popup.downloadButton.setVisibility(View.VISIBLE);
                        popup.downloadHint.setVisibility(View.VISIBLE);
                        popup.downloadDivider.setVisibility(View.VISIBLE);
                        // Integer percentage done. For example, 350 of 1000 gives 35, and a total
                        // of 0 or less gives 0 instead of dividing by zero.
                        long percent = total > 0 ? process * 100 / total : 0;
                        // The text change is posted through the popup, while the visibility
                        // changes above run directly in the callback.
                        popup.post(() ->
                                popup.downloadText.setText(
                                        popup.getContext()
                                                .getString(R.string.feature_download_continue, (int) percent)
                                )
                        );
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Hiding the strip and recomputing the free-period text are posted
                        // together, so they run in that order.
                        popup.post(new Runnable() {
                            @Override
                            public void run() {
                                popup.downloadButton.setVisibility(View.GONE);
                                popup.updateDownloadView(false);
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Decides what the download strip shows. A null argument is first resolved from the download
     * status, by exact match on the downloading status string for source 0 and by
     * DownloadStatusUtils.isDownloading for source 1. With no book or another source type nothing
     * changes.
     */
    public void updateDownloadView(Boolean isDownloading) {
        if (TextUtils.isEmpty(bookId) || (sourceType != 0 && sourceType != 1)) return;
        if (isDownloading == null) {
            if (sourceType == 0) {
                isDownloading = "正在下载".equals(DownloadStatusUtils.getStatus(bookId));
            } else {
                isDownloading = DownloadStatusUtils.isDownloading(bookId);
            }
        }
        if (isDownloading) {
            downloadButton.setEnabled(true);
            downloadButton.setVisibility(View.VISIBLE);
            downloadHint.setVisibility(View.VISIBLE);
            downloadDivider.setVisibility(View.VISIBLE);
        } else {
            // When not downloading, free-period text is shown only if the host allows it.
            // Otherwise the strip is hidden.
            if (actions.canShowFreeInfo()) {
                if (sourceType == 0) {
                    BookChapterCatalogBean bean = FavoriteManager.getChapterCatalog(bookId);
                    // Source 0 needs the cached chapter catalog. Without it, or when its status is
                    // 2 or 3, the strip is left as it is.
                    if (bean == null) return;
                    if (bean.getStatus() == 2 ||
                            bean.getStatus() == 3) return;
                    if (FavoriteManager.isVip(bookId)) {
                        String maskUrl = AdUrlBuilder.getAdUrl(bookId);
                        // nothing is shown while this url is set
                        if (maskUrl != null) return;
                        // The time shown is the second '|'-separated field of the catalog's VIP
                        // info. The active branch below reads the same field from the active info.
                        String vipTime = bean.getVipTimeInfo();
                        String[] result = vipTime.split("\\|");
                        showVipUntil(result[1]);
                    } else if (FavoriteManager.isActive(bookId)) {
                        String activeTime = bean.getActiveinfo();
                        String[] result = activeTime.split("\\|");
                        showActiveUntil(result[1]);
                    } else {
                        // With neither VIP nor an active period, a stored timestamp for this book
                        // in the sp_book_info store still shows the active-download text, trimmed
                        // of its last time field, while that timestamp is in the future.
                        long readStateTime = ReadStateStore.getLong("sp_book_info", bookId);
                        if (readStateTime > System.currentTimeMillis()) {
                            String text = activity.getString(R.string.feature_active_download);
                            text += "（截止到" + trimTimeSuffix(Utils.dateFormat.format(readStateTime)) + "）";
                            downloadButton.setEnabled(false);
                            downloadButton.setVisibility(View.VISIBLE);
                            downloadText.setText(text);
                            downloadHint.setVisibility(View.GONE);
                            downloadDivider.setVisibility(View.GONE);
                        }
                    }

                } else if (sourceType == 1) {
                    // Source 1 reads the cached epub buy info. A future free date shows the VIP
                    // form for free types 3 and 4 and the active form for type 2. Other types,
                    // past dates or a parse result of 0 change nothing.
                    EpubBuyInfoBean bean = CacheLoader.getEpubBuyInfo(bookId);
                    if (bean != null) {
                        int freeType = bean.getBookFreeType();
                        String freeTime = bean.getBookFreeDate();
                        if (!TextUtils.isEmpty(freeTime)) {
                            long expectedTime = Utils.parseTime(freeTime);
                            if (expectedTime == 0) return;
                            if (expectedTime > System.currentTimeMillis()) {
                                if (freeType == 3 || freeType == 4) {
                                    showVipUntil(freeTime);
                                } else if (freeType == 2) {
                                    showActiveUntil(freeTime);
                                }
                            }
                        }
                    }
                }


            } else {
                downloadButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Covers the bar and both page buttons. The other bar and the dimen step buttons keep their
     * state.
     */
    public void setSeekEnabled(boolean enable) {
        brightnessSeekBar.setEnabled(enable);
        findView(R.id.menu_prev_page).setEnabled(enable);
        findView(R.id.menu_next_page).setEnabled(enable);
    }

    /**
     * While the go-to-page dialog is visible, back is swallowed entirely, and neither the base
     * popup nor the host sees it. Otherwise the base handling runs before the host's onBack.
     */
    @Override
    protected void handleBack() {
        View pagerCompat = findView(R.id.dialog_goto_page);
        if (pagerCompat != null && pagerCompat.getVisibility() == View.VISIBLE) return;
        super.handleBack();
        if (actions != null) actions.onBack();
    }

    /**
     * Day mode shows the night side icon and night mode the day side icon. The initAnimations
     * click handler calls this after toggling, so the image follows the new mode.
     */
    public void refreshNightIcon() {
        if (ReaderSettings.isDayMode()) {
            sideIcon.setImageDrawable(ThemeManager.getCurrent().getNightSideIcon());
        } else {
            sideIcon.setImageDrawable(ThemeManager.getCurrent().getDaySideIcon());
        }
    }

    /**
     * Sets up and starts the opening animations. The side icon and audio strip are hidden first
     * and come back only when the dim background's slide-in ends, with the strip shown only while
     * audio is playing.
     */
    @Override
    protected void showMenuAnimated() {
        if (sideIcon != null) sideIcon.setVisibility(View.GONE);
        if (audioPanel != null) audioPanel.setVisibility(View.GONE);

        // the maximum is set once per seek bar until its tag is reset
        if ((int) currentSeekBar.getTag() == 1) {
            currentSeekBar.setTag(2);
            totalPages = actions.getTotalPages();
            // For example, 300 pages gives a maximum of 299, so bar positions 0 to 299 map
            // one-to-one to page indices.
            currentSeekBar.setMax(totalPages - 1);
        }
        if (seekPanel.getVisibility() == View.VISIBLE) {
            seekPanel.setVisibility(View.GONE);
        }
        mainPanel.setVisibility(View.GONE);
        Animation showAnim = getTopInAnimation();

        // The top bar appears 100ms after the dim background starts, and the float icon fades in
        // with it.
        postDelayed(() -> {
            mainPanel.setVisibility(View.VISIBLE);
            mainPanel.startAnimation(showAnim);
            if (actions != null && actions.isFloatEnabled()) {
                if (floatIcon != null) {
                    floatIcon.startAnimation(fadeInAnim);
                }
            }
        }, 100);
        dimBackground.setVisibility(View.VISIBLE);
        Animation outAnim = getBottomInAnimation();
        dimBackground.startAnimation(outAnim);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (sideIcon != null) {
                    sideIcon.setVisibility(View.VISIBLE);
                    sideIcon.startAnimation(slideInAnim);
                }
                if (ChapterMenu.isPlaying()) {
                    audioPanel.setVisibility(View.VISIBLE);
                    audioPanel.startAnimation(slideInAnim);
                } else {
                    audioPanel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Creates the pager and its adapter on first use, with the page indicator shown only when
     * there is more than one page. Later openings reuse them and reset to the first page. The
     * caller's listener is told when the slide-in ends.
     */
    private void showSubPanel(Animation.AnimationListener listener) {
        if (subPager == null) {
            subPager = (ViewPagerCompat) subPanel.findViewById(R.id.menu_sub_pager);
            MenuPagerAdapter adapter = new MenuPagerAdapter();
            subPager.setAdapter(adapter);
            ReadTheme theme = ThemeManager.getCurrent();
            if (adapter.getCount() > 1) {
                PagerIndicator indicator = (PagerIndicator) findView(R.id.menu_indicator);
                indicator.setVisibility(View.VISIBLE);
                indicator.setCount(adapter.getCount());
                indicator.setColor(theme.getIndicatorSelectedColor(), theme.getIndicatorColor());
                indicator.setRadius(Utils.dipToPx(activity, 2F));
                indicator.setSpace(Utils.dipToPx(activity, 4F));
                subPager.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        indicator.setIndex(position);
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                            int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        } else {
            subPager.setCurrentItem(0);
        }
        subPanel.setVisibility(View.VISIBLE);
        Animation in = getBottomInAnimation();
        View panel = subPanel.findViewById(R.id.menu_sub_pager_wrapper);
        panel.startAnimation(in);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Opens the sub panel and, once it has slid in, plays fade_in_twice on the reading-reward cell
     * if the current grid has one.
     */
    public void animateSubPanelItem() {
        showSubPanel(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (subPager != null) {
                    View ttsItem = subPager.findViewWithTag(R.id.menu_action_items_tts_toggle);
                    if (ttsItem != null) {
                        Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim
                                .fade_in_twice);
                        ttsItem.startAnimation(fadeIn);
                    }
                }
            }
        });
    }

    /**
     * Re-applies the newer recorded position. For example, with history [10, 50], pollLast removes
     * 50, and jumpToProgress(50) appends it again, so the history is [10, 50] and go-back stays
     * enabled.
     */
    public void jumpToLastRecent() {
        if (recentClicks != null && recentClicks.size() == 2) {
            jumpToProgress(recentClicks.pollLast());
        }
    }

    /**
     * After this, the next showMenuAnimated reloads the page count and the maximum for whichever
     * bar is current.
     */
    public void resetSeekTags() {
        brightnessSeekBar.setTag(1);
        progressSeekBar.setTag(1);
    }

    /**
     * Animates the float icon out while the popup is showing and hides it at once otherwise, since
     * the fade-out's end handler is what sets it GONE.
     */
    public void fadeOutFloatIcon() {
        if (floatIcon != null && floatIcon.getVisibility() == View.VISIBLE) {
            if (isShowing()) {
                floatIcon.startAnimation(fadeOutAnim);
            } else {
                floatIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turning the reminder on requires a login. If the user is logged out, the cell is reverted
     * and a login is started. Otherwise the push subscription for key is changed, and on error the
     * cell goes back to its previous state.
     */
    final void toggleSwitch(View item, String key, boolean selected) {
        if (selected && !LoginChecker.isLoggedIn(activity)) {
            item.setSelected(!selected);
            LoginChecker.login(activity);
        } else {
            PushSubscriber.subscribe(selected, new PushSubscriber.PushCallback() {
                @Override
                public void onResult(boolean isSuccess) {

                }

                @Override
                public void onError() {
                    item.setSelected(!selected);
                }
            }, key);
        }
    }

    /**
     * Themes the sub panel and the detail and audio bars, each only if present in the layout. The
     * grid cache is cleared and a new adapter installed so the grid items are rebuilt with the new
     * icons.
     */
    private void applyReadTheme(ReadTheme theme) {
        View subPanelBody = findView(R.id.menu_sub_panel_body);
        if (null != subPanelBody) {
            subPanelBody.setBackgroundColor(theme.getSubPanelBgColor());
        }

        TextView title = (TextView) findView(R.id.menu_action_items_back);
        if (null != title) {
            title.setTextColor(theme.getToolbarTextColor());
        }

        if (subPanel != null) {
            if (pageViews != null) {
                pageViews.clear();
            }

            ViewPagerCompat subPager = (ViewPagerCompat) subPanel.findViewById(R.id.menu_sub_pager);
            subPager.setAdapter(new MenuPagerAdapter());
        }

        View menuActionBarDetail = findView(R.id.menu_action_bar_detail);
        if (null != menuActionBarDetail) {
            menuActionBarDetail.setBackgroundDrawable(theme.getSubPanelDrawable());
        }

        TextView menuActionBarDetailFavTextView = (TextView) findView(R.id.menu_action_bar_detail_fav);
        if (null != menuActionBarDetailFavTextView) {
            menuActionBarDetailFavTextView.setCompoundDrawablesWithIntrinsicBounds(theme.getTopDrawable(), null, null, null);
            menuActionBarDetailFavTextView.setTextColor(theme.getMenuTextColor());
        }

        TextView menuActionBarDetailDesc = (TextView) findView(R.id.menu_action_bar_detail_desc);
        if (null != menuActionBarDetailDesc) {
            menuActionBarDetailDesc.setCompoundDrawablesWithIntrinsicBounds(ThemeHelper.createSelectedStateList(theme.getMenuIconOn(),
                    theme.getMenuIconOff()), null, null, null);
            menuActionBarDetailDesc.setTextColor(ThemeHelper.createSelectedStateList(theme.getMenuTextColor(),
                    theme.getMenuTextAltColor()));
        }

        TextView menuActionBarBookCatalogAudio = (TextView) findView(R.id.menu_action_bar_book_catalog_audio);
        if (null != menuActionBarBookCatalogAudio) {
            menuActionBarBookCatalogAudio.setCompoundDrawablesWithIntrinsicBounds(ThemeHelper.createSelectedStateList(theme.getBrightnessOn(),
                    theme.getBrightnessOff()), null, null, null);
            menuActionBarBookCatalogAudio.setTextColor(ThemeHelper.createSelectedStateList(theme.getMenuTextColor(),
                    theme.getMenuTextAltColor()));
        }
    }

    /**
     * The relative-drawables call places the icon in the top slot, so it is drawn above the text
     * even though the parameter is called bottomImage.
     */
    private void styleMenuText(TextView tv, int textColor, String text, Drawable bottomImage) {
        tv.setTextColor(textColor);
        tv.setText(text);
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, bottomImage, null, null);
    }

    /**
     * Shared by all fixed views. Grid cells use MenuItemAdapter's handler, which passes their tag
     * as the id instead.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            onMenuClick(v, id);
        }
    };

    /**
     * For fixed views id equals the view's own id, and for grid cells it is the cell's tag. The
     * check below tests v.getId(), so it matches only the real top-bar button, and a bookshelf
     * grid cell tagged menu_action_fullscreen still reaches toggleBookmark.
     */
    private void onMenuClick(View v, int id) {
        // on the bookshelf the top-bar button toggles book notes instead of the bookmark
        if (!actions.isBookshelf() || v.getId() != R.id.menu_action_fullscreen) {
            switch (id) {
                case R.id.fav_float:
                    actions.onFloatIconClick();
                    break;
                case R.id.menu_action_add_desktop:
                    // Most cases dismiss the popup before calling the host. The catalog and
                    // local-search cases use hideMenuWithoutAnimation instead.
                    dismiss();
                    actions.onAddDesktopButtonClick();
                    break;
                case R.id.menu_action_items_comment:
                    dismiss();
                    CommentListActivity.start(activity, null, bookId, "bookdetail");
                    break;
                case R.id.menu_action_fullscreen:
                    actions.toggleBookmark();
                    break;
                case R.id.menu_action_items_back:
                    hideSubPanel(true);
                    break;
                case R.id.menu_go_prev:
                    jumpToRecent();
                    break;
                // Logs the click to analytics and stats, closes the menu, and for CML books asks
                // for confirmation before the host's batch buy.
                case R.id.menu_action_download:
                    Analytics.a(getContext(), "reader_popupMenu_batchBuyBtn_click");
                    StatHelper.reportClick(getContext(), "button", "download", bookId);
                    dismiss();
                    if (isCmlUrl) {
                        showBatchBuyDialog();
                    } else {
                        actions.batchBuy();
                    }
                    break;
                case R.id.menu_action_items_book_report:
                    dismiss();
                    actions.report();
                    break;
                case R.id.menu_action_items_book_detail:
                    dismiss();
                    actions.openBookDetail();
                    break;
                // Flips the cell, stores the new value as the screen-control setting that show and
                // compatNotchScreen read back, and tells the host.
                case R.id.menu_action_items_share: {
                    Analytics.a(getContext(), "reader_full_screen");
                    StatHelper.reportClick(getContext(), "button", "immerse", bookId);
                    dismiss();
                    boolean selected = !v.isSelected();
                    v.setSelected(selected);
                    ReaderSettings.setScreenControl(selected);
                    actions.onImmerseModeChanged(selected);
                    break;
                }
                case R.id.menu_action_items_local_search:
                    hideMenuWithoutAnimation();
                    actions.localSearch();
                    break;
                case R.id.menu_action_items_search:
                    dismiss();
                    actions.share();
                    break;
                case R.id.menu_action_items_share_desktop:
                    dismiss();
                    actions.addToDesktop();
                    break;
                // Turning the reading reward on applies at once: it sets the icon and setting,
                // reloads the text panel and reports "1". Turning it off only opens a dialog.
                case R.id.menu_action_items_tts_toggle: {
                    boolean selected = !v.isSelected();
                    if (selected) {
                        v.setSelected(selected);
                        ReadTheme theme = ThemeManager.getCurrent();
                        Drawable drawable = selected ? theme.getVoiceReadOn() : theme.getVoiceReadOff();
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        ToastUtil.showTip(R.string.online_read_reward_open_success);
                        ReaderSettings.setOpenOnlineReadReward(selected);
                        TextPanelManager.getInstance().setPanelStyle(RenderState.RELOAD);
                        ReaderLoadEvents.getInstance().setVoiceReadEnabled(selected);
                        StatHelper.reportSwitch(activity, "1");
                    } else {
                        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
                        builder.setTitle(R.string.tts_join_task_tips);
                        builder.setMessage(R.string.tts_join_close_toast);
                        builder.setPositiveButton(R.string.dialog_ok, null);
                        // Only the dialog's negative button turns the reward off. It applies the
                        // unselected state, the off icon and setting, reloads the panel and
                        // reports "0". The positive button just closes the dialog and leaves the
                        // reward on.
                        builder.setNegativeButton(R.string.tts_close_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                v.setSelected(selected);
                                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,
                                        ThemeManager.getCurrent().getVoiceReadOff(), null, null);
                                ReaderSettings.setOpenOnlineReadReward(selected);
                                TextPanelManager.getInstance().setPanelStyle(RenderState.RELOAD);
                                ReaderLoadEvents.getInstance().setVoiceReadEnabled(selected);
                                StatHelper.reportSwitch(activity, "0");
                            }
                        });
                        AlertDialogBuilder dialog = builder.create();
                        dialog.show();
                    }
                    break;
                }
                case R.id.menu_action_items_tts:
                    actions.startVoiceRead();
                    dismiss();
                    break;
                case R.id.audio_panel:
                    dismiss();
                    ChapterMenu.open(activity);
                    break;
                case R.id.menu_action_detail:
                    actions.onDetailClick();
                    dismiss();
                    break;
                // With a book the more button toggles the sub panel. Without one it toggles the
                // plain menuPanel, hiding the float icon while that panel is open and restoring it
                // on close if floats are enabled.
                case R.id.menu_action_more: {
                    if (seekPanel.getVisibility() == View.VISIBLE) {
                        seekPanel.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(bookId)) {
                        if (subPanel.getVisibility() == View.GONE) {
                            showSubPanel(null);
                        } else {
                            hideSubPanel(true);
                        }
                    } else {
                        if (menuPanel.getVisibility() == View.GONE) {
                            if (floatIcon != null) {
                                floatIcon.setVisibility(View.GONE);
                            }
                            menuPanel.setVisibility(View.VISIBLE);
                        } else {
                            if (floatIcon != null && actions.isFloatEnabled()) {
                                floatIcon.setVisibility(View.VISIBLE);
                            }
                            menuPanel.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case R.id.menu_catalog:
                    hideMenuWithoutAnimation();
                    actions.openCatalog();
                    break;
                case R.id.menu_brightness:
                    dismiss();
                    actions.openBrightness();
                    break;
                case R.id.menu_back_brightness:
                    dismiss();
                    actions.onBackBrightnessClick();
                    break;
                case R.id.menu_settings:
                    dismiss();
                    actions.openSettings();
                    break;
                case R.id.reader_menu_close_area:
                case R.id.menu_action_items_container:
                    // Closes the innermost open layer first: menuPanel, then the sub panel (only
                    // with a book), then the seek panel, which brings back the side icon and,
                    // while audio plays, the audio strip. Only with all three closed does it
                    // dismiss.
                    if (menuPanel.getVisibility() == View.VISIBLE) {
                        if (floatIcon != null && actions.isFloatEnabled()) {
                            floatIcon.setVisibility(View.VISIBLE);
                        }
                        menuPanel.setVisibility(View.GONE);
                    } else if (subPanel.getVisibility() == View.VISIBLE) {
                        if (!TextUtils.isEmpty(bookId)) {
                            hideSubPanel(true);
                        }
                    } else if (seekPanel.getVisibility() == View.VISIBLE) {
                        seekPanel.setVisibility(View.GONE);
                        sideIcon.setVisibility(View.VISIBLE);
                        if (ChapterMenu.isPlaying()) {
                            audioPanel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        dismiss();
                    }
                    break;
                case R.id.menu_dimen_add:
                case R.id.menu_next_page:
                    // Page and dimen step taps are throttled to one per 500ms. The return leaves
                    // onMenuClick without changing the seek panel.
                    if (!Utils.isClickAllowed(500)) return;
                    seekPanel.setVisibility(View.GONE);
                    actions.nextChapter();
                    break;
                case R.id.menu_dimen_mius:
                case R.id.menu_prev_page:
                    if (!Utils.isClickAllowed(500)) return;
                    seekPanel.setVisibility(View.GONE);
                    actions.previousChapter();
                    break;
                case R.id.menu_action_back:
                    actions.onBack();
                    break;
                // The cell flips optimistically before the login check. ReminderLoginCallback then
                // subscribes or unsubscribes with that new state, and toggleSwitch reverts it on
                // failure.
                case R.id.menu_system_message_toggle:
                    v.setSelected(!v.isSelected());
                    AccountManager.getInstance().requireLogin(activity,
                            new ReminderLoginCallback(this, v));
                    break;
                // Any other id, including views that only pass through to close the menu,
                // dismisses the popup.
                default:
                    dismiss();
                    break;
            }
        } else {
            // Book-note toggle on the bookshelf. The new value is the inverse of the stored
            // setting and drives the button's selected state, its icon (the on icon when true),
            // the stored setting, the host callback and which toast is shown.
            dismiss();
            boolean isHideBookNote = !ReaderSettings.isHideBookNote();
            ReadTheme theme = ThemeManager.getCurrent();
            Drawable bottomImage = isHideBookNote ? theme.getBookNoteOn() : theme.getBookNoteOff();
            v.setSelected(isHideBookNote);

            View bookNoteSwitchTips = findView(R.id.book_note_switch_tips);
            boolean tipsVisible = bookNoteSwitchTips.getVisibility() == View.VISIBLE;
            // The first toggle while the switch tip is visible hides the tip and clears the
            // setting that shows it, so the tip does not appear again.
            if (tipsVisible) {
                bookNoteSwitchTips.setVisibility(View.GONE);
                ReaderSettings.setHideBookNoteGuide(false);
            }

            ((ImageView) v).setImageDrawable(bottomImage);
            ReaderSettings.setHideBookNote(isHideBookNote);

            actions.onBookNoteSwitch(isHideBookNote);
            if (isHideBookNote) {
                ToastUtil.showToast(R.string.book_note_switch_open_tips);
            } else {
                ToastUtil.showToast(R.string.book_note_switch_close_tips);
            }
        }
    }

    /**
     * Callbacks the host reader implements. The popup only shows and hides its own views and hands
     * every reading action to these methods.
     */
    public interface MenuActions {
        /**
         * Title text for a bar position. It is used while dragging and on jumps with the bar that
         * shows a page counter.
         */
        String getProgressText(int progress);

        void onBack();

        void onBookNoteSwitch(boolean hideBookNote);

        void openCatalog();

        void onImmerseModeChanged(boolean immerse);

        /**
         * Checked before every jump, from a drag release or the go-back button. A false result
         * leaves both the bar and the history unchanged.
         */
        boolean canJumpTo(int position);

        void report();

        void nextChapter();

        void openSettings();

        void onFloatIconClick();

        void localSearch();

        String getBookName();

        void openBrightness();

        void batchBuy();

        void openBookDetail();

        void startVoiceRead();

        /**
         * Chooses the bookshelf layout: the top-bar button toggles book notes, the bookmark moves
         * into the grid, and the grid may have two pages.
         */
        boolean isBookshelf();

        void onAddDesktopButtonClick();

        /**
         * When false, updateDownloadView hides the strip whenever no download is running.
         */
        boolean canShowFreeInfo();

        void onDetailClick();

        void addToDesktop();

        void onBackBrightnessClick();

        /**
         * Read only when the current bar's tag is 1. The result minus one becomes the bar maximum,
         * and it is also the divisor of the page-counter percentage.
         */
        int getTotalPages();

        void toggleBookmark();

        void share();

        void previousChapter();

        boolean isFloatEnabled();

        void toggleDayNight();
    }

    /**
     * Builds the sub panel's grid pages. The item lists are cached in pageViews, but a new
     * GridView and adapter are made for each instantiation.
     */
    private class MenuPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Two pages on the bookshelf when the book is a favorite with voice enabled, or when
            // it is a shelf book. One page in every other case.
            return (actions.isBookshelf() && FavoriteManager.isFavorite(bookId)
                    && HomeConfig.isVoiceEnabled()) || (actions.isBookshelf() && isBookshelfBook)
                    ? 2 : 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView = (GridView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.menu_popup_sub, container, false);

            if (pageViews == null) {
                pageViews = new HashMap<>();
            }
            // A cached list keeps the state it was built with, such as bookmarked and the selected
            // flags, until applyReadTheme clears the cache. MenuItemAdapter re-reads the live
            // selected states when it draws.
            List<MenuItem> items = pageViews.get(position);
            ReadTheme theme = ThemeManager.getCurrent();
            if (items == null) {
                ArrayList<MenuItem> list = new ArrayList<>();
                if (actions.isBookshelf()) {
                    // Favorite with voice enabled: page 0 starts with the reading-reward toggle,
                    // enabled only when voice is on, followed by the common entries. Local search
                    // goes to page 0 for non-shelf books and to page 1, beside the bookmark, for
                    // shelf books.
                    if (FavoriteManager.isFavorite(bookId) && HomeConfig.isVoiceEnabled()) {
                        if (position == 0) {
                            boolean isVoiceEnabled = HomeConfig.isVoiceEnabled();
                            MenuItem voiceRead = new MenuItem("阅读奖励",
                                    ThemeHelper.createStateList(
                                            theme.getVoiceReadOff(), theme.getVoiceReadOn(),
                                            theme.getVoiceReadDisabled()
                                    ),
                                    R.id.menu_action_items_tts_toggle,
                                    isVoiceEnabled && ReaderSettings.isOpenOnlineReadReward(),
                                    isVoiceEnabled);
                            list.add(voiceRead);
                            list.add(new MenuItem("举报", theme.getReportIcon(), R.id
                                    .menu_action_items_book_report));
                            list.add(new MenuItem("书籍详情", theme.getDetailIcon(), R.id
                                    .menu_action_items_book_detail));
                            list.add(new MenuItem("书评区", theme.getCommentDrawable(), R.id
                                    .menu_action_items_comment));
                            list.add(new MenuItem("添加桌面",
                                    theme.getDesktopIcon(), R.id.menu_action_items_share_desktop));
                            list.add(new MenuItem("分享本书",
                                    theme.getShareIcon(), R.id.menu_action_items_search));
                            if (isBookshelfBook) {
                                list.add(new MenuItem("更新提醒",
                                        ThemeHelper.createSelectedStateList(
                                        theme.getReminderOn(),
                                        theme.getReminderOff()
                                ), R.id
                                        .menu_system_message_toggle));
                            }
                            list.add(new MenuItem("沉浸模式",
                                    ThemeHelper.createSelectedStateList(
                                    theme.getImmerseOn(),
                                    theme.getImmerseOff()
                            ), R.id
                                    .menu_action_items_share, ReaderSettings.isScreenControl()));
                            if (!isBookshelfBook) {
                                list.add(new MenuItem("本地搜索",
                                        theme.getLocalSearchIcon(), R.id.menu_action_items_local_search));
                            }
                        } else {
                            if (isBookshelfBook) {
                                list.add(new MenuItem("本地搜索",
                                        theme.getLocalSearchIcon(), R.id.menu_action_items_local_search));
                            }
                            list.add(new MenuItem("添加书签",
                                    ThemeHelper.createSelectedStateList(
                                    theme.getBookmarkOn(),
                                    theme.getBookmarkOff()
                            ), R.id.menu_action_fullscreen,
                                    bookmarked));
                        }
                    } else {
                        // Other bookshelf books keep local search on page 0. The bookmark is on
                        // page 0 when the book is not on the shelf, and on page 1, the second
                        // page, when it is.
                        if (position == 0) {
                            list.add(new MenuItem("举报",
                                    theme.getReportIcon(), R.id.menu_action_items_book_report));
                            list.add(new MenuItem("书籍详情",
                                    theme.getDetailIcon(), R.id.menu_action_items_book_detail));
                            list.add(new MenuItem("书评区", theme.getCommentDrawable(), R.id
                                    .menu_action_items_comment));
                            list.add(new MenuItem("添加桌面",
                                    theme.getDesktopIcon(), R.id.menu_action_items_share_desktop));
                            list.add(new MenuItem("分享本书",
                                    theme.getShareIcon(), R.id.menu_action_items_search));
                            if (isBookshelfBook) {
                                list.add(new MenuItem("更新提醒",
                                        ThemeHelper.createSelectedStateList(
                                                theme.getReminderOn(),
                                                theme.getReminderOff()
                                        ), R.id
                                        .menu_system_message_toggle));
                            }
                            list.add(new MenuItem("沉浸模式",
                                    ThemeHelper.createSelectedStateList(
                                            theme.getImmerseOn(),
                                            theme.getImmerseOff()
                                    ), R.id
                                    .menu_action_items_share, ReaderSettings.isScreenControl()));
                            list.add(new MenuItem("本地搜索",
                                    theme.getLocalSearchIcon(), R.id.menu_action_items_local_search));
                            if (!isBookshelfBook) {
                                list.add(new MenuItem("添加书签",
                                        ThemeHelper.createSelectedStateList(
                                                theme.getBookmarkOn(),
                                                theme.getBookmarkOff()
                                        ), R.id.menu_action_fullscreen,
                                        bookmarked));
                            }
                        } else {
                            list.add(new MenuItem("添加书签",
                                    ThemeHelper.createSelectedStateList(
                                            theme.getBookmarkOn(),
                                            theme.getBookmarkOff()
                                    ), R.id.menu_action_fullscreen,
                                    bookmarked));
                        }
                    }
                } else {
                    // Outside the bookshelf there is one page of seven entries and no bookmark
                    // cell, because the top-bar button handles bookmarks there.
                    list.add(new MenuItem("举报", theme.getReportIcon(), R.id.menu_action_items_book_report));
                    list.add(new MenuItem("书籍详情", theme.getDetailIcon(), R.id.menu_action_items_book_detail));
                    list.add(new MenuItem("书评区", theme.getCommentDrawable(), R.id.menu_action_items_comment));
                    list.add(new MenuItem("添加桌面", theme.getDesktopIcon(), R.id.menu_action_items_share_desktop));
                    list.add(new MenuItem("分享本书", theme.getShareIcon(), R.id.menu_action_items_search));

                    list.add(new MenuItem("沉浸模式",
                            ThemeHelper.createSelectedStateList(
                            theme.getImmerseOn(),
                            theme.getImmerseOff()
                    ), R.id.menu_action_items_share, ReaderSettings.isScreenControl()));
                    list.add(new MenuItem("本地搜索", theme.getLocalSearchIcon(), R.id.menu_action_items_local_search));
                }
                pageViews.put(position, list);
                items = list;
            }
            menuAdapter = new MenuItemAdapter(activity, items);
            gridView.setAdapter(menuAdapter);
            container.addView(gridView);
            return gridView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-instantiate every page when notified of a
            // data change, instead of keeping the old grids.
            return POSITION_NONE;
        }
    }

    /**
     * One grid cell. id is the action routed through onMenuClick, and enabled defaults to true
     * unless the five-argument constructor sets it.
     */
    private class MenuItem {
        private boolean enabled = true;

        /**
         * MenuItem 名字
         */
        private String title;

        /**
         * MenuItem icon
         */
        private Drawable icon;

        /**
         * MenuItem id
         */
        private int id;

        /**
         * Used as the cell's initial on state. For the reading-reward cell it selects the on icon,
         * and the immerse and bookmark cells receive the current setting through it.
         */
        private boolean isNew;

        public MenuItem(String title, Drawable icon, int id) {
            this.title = title;
            this.icon = icon;
            this.id = id;
        }

        public MenuItem(String title, Drawable icon, int id, boolean isNew) {
            this.title = title;
            this.icon = icon;
            this.id = id;
            this.isNew = isNew;
        }

        public MenuItem(String title, Drawable icon, int id, boolean isNew, boolean enabled) {
            this.title = title;
            this.icon = icon;
            this.id = id;
            this.isNew = isNew;
            this.enabled = enabled;
        }

        public Drawable getIcon() {
            return icon;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Draws grid cells with the current theme. The live settings, rather than the cached MenuItem
     * flags, set the selected state of the toggle cells each time a cell is drawn.
     */
    private class MenuItemAdapter extends ListDataAdapter<MenuItem> {
        public MenuItemAdapter(Activity activity, List<MenuItem> list) {
            super(activity, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReadTheme theme = ThemeManager.getCurrent();
            ViewHolder holder = ViewHolder.create(activity, convertView, parent,
                    R.layout.menu_popup_sub_item_menu_v2, position);

            TextView actionView = (TextView) holder.findView(R.id.menu_simple_item_action);
            MenuItem item = getItem(position);
            actionView.setEnabled(item.enabled);
            actionView.setText(item.getTitle());
            actionView.setTextColor(ThemeHelper.createStateList(theme.getEnabledColor(),
                    theme.getMenuTextAltColor(), theme.getDisabledColor()));
            actionView.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            // The reward cell's icon is on, off or disabled, in that priority, from isNew and
            // enabled, overriding the generic icon set just above.
            if (item.getId() == R.id.menu_action_items_tts_toggle) {
                actionView.setSelected(ReaderSettings.isOpenOnlineReadReward());
                actionView.setTag(R.id.menu_action_items_tts_toggle);
                Drawable icon;
                if (item.isNew) {
                    icon = theme.getVoiceReadOn();
                } else if (item.enabled) {
                    icon = theme.getVoiceReadOff();
                } else {
                    icon = theme.getVoiceReadDisabled();
                }
                actionView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            } else if (item.getId() == R.id.menu_action_items_share) {
                actionView.setSelected(ReaderSettings.isScreenControl());
            } else if (item.getId() == R.id.menu_action_fullscreen) {
                actionView.setSelected(bookmarked);
            } else if (item.getId() == R.id.menu_system_message_toggle) {
                actionView.setSelected(PushSubscriber.isSubscribed(bookId));
            }
            // The tag carries the action id for clickHandler. For the reward cell this repeats the
            // tag set above, and animateSubPanelItem and setBookmarked find cells through these
            // tags.
            actionView.setTag(item.getId());
            actionView.setOnClickListener(clickHandler);
            return holder.getRootView();
        }
        
        /**
         * Routes a cell tap through onMenuClick with the tag as id, so a cell behaves like the
         * fixed view with that id.
         */
        View.OnClickListener clickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = (int) view.getTag();
                onMenuClick(view, id);
            }
        };
    }

    /**
     * Keeps at most {@code capacity} positions, dropping the oldest one.
     */
    private static class RecentClickQueue extends LinkedList<Integer> {
        /**
         * Only offer enforces the cap. add and the other LinkedList inserts are not limited, and
         * this class inserts only through offer.
         */
        private int capacity;

        RecentClickQueue(int capacity) {
            this.capacity = capacity;
        }

        @Override
        public boolean offer(Integer integer) {
            // When full, the head (the oldest position) is removed first. For example, with
            // capacity 2, [10, 50] plus 70 becomes [50, 70].
            if (size() >= capacity) {
                super.poll();
            }
            return super.offer(integer);
        }
    }

    /**
     * Runs after AccountManager.requireLogin. It applies the reminder cell's current selected
     * state as a push subscription keyed by the popup's book id.
     */
    static class ReminderLoginCallback implements Runnable {
        private final ReaderMenuPopup popup;
        private final View view;

        ReminderLoginCallback(ReaderMenuPopup popup, View view) {
            this.popup = popup;
            this.view = view;
        }

        @Override
        public void run() {
            // The view's selected state was flipped just before the login request, so it is the
            // requested new state.
            popup.toggleSwitch(view, popup.bookId, view.isSelected());
        }
    }

    /**
     * A started episode shows the audio panel; a pause, stop or finish hides it.
     */
    private PlayListener playerListener = new PlayListener() {

        @Override
        public void onPaused(MediaItem event) {
            audioPanel.setVisibility(View.GONE);
        }

        @Override
        public void onStarted(MediaItem event) {
            audioPanel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped(MediaItem event) {
            audioPanel.setVisibility(View.GONE);
        }

        @Override
        public void onCompleted(MediaItem event) {
            audioPanel.setVisibility(View.GONE);
        }

    };
}
