/*
 * Runs the reader's popup menu: a top bar, a bottom bar with chapter and page seek bars, a paged
 * grid of extra actions, a night-mode toggle, an audio shortcut and a download-status bar. After
 * the constructor wires the views, showSearchPanel or showBookTitleMode must choose the active
 * seek bar before onShowAnimation runs, because that method reads the bar's tag. Clicks funnel
 * into onMenuClick, which mostly forwards them to MenuCallback. Seek positions pass through
 * applyProgress into recentProgress, and the confirm button and undoLastProgress read them back.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import com.baidu.pandareader.engine.text.control.EngineController;
import lib.app.common.ad.AdManager;
import com.baidu.shucheng91.favorite.FavoriteBook;
import com.baidu.shucheng.ui.comment.CommentListActivity;
import com.baidu.shucheng.ui.common.CommonListAdapter;
import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng.ui.download.DownloadListener;
import com.baidu.shucheng.ui.listen.ChapterMenu;
import com.baidu.shucheng.util.NotificationHelper;
import com.baidu.shucheng.util.NotchScreenUtils;
import com.baidu.shucheng.util.SpUtils;
import com.baidu.shucheng91.bookread.ndb.view.anim.AnimationEndListener;
import com.baidu.shucheng91.bookread.text.ReaderLoadEvents;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookshelf.CoverImageLoader;
import com.baidu.shucheng91.common.ToastHelper;
import com.baidu.shucheng91.common.guide.GuideManager;
import com.baidu.shucheng91.common.view.PagerIndicator;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.favorite.FavoriteManager;
import com.baidu.shucheng91.bookread.epub.download.BookFormatChecker;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.MenuListener;
import com.baidu.shucheng91.push.PushHelper;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.R;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;
import com.third.compat.cmread.CMReadCompat;
import com.zongheng.media.MediaItem;
import com.zongheng.media.play.PlayListener;

import com.nd.android.pandareaderlib.util.LogUtils;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ViewerMenuMain extends AbsPopupMenu {

    /**
     * Package-visible so RecommendRemindCallback can start activities and request notifications
     * through it.
     */
    Activity activity;
    private View bookmarkButton;
    private LinearLayout mainPanel;
    private LinearLayout searchPanel;
    private View topPanel;
    private View moreMenuPanel;
    private View pagerPanel;
    private View overlayView;
    private View audioButton;
    private View detailButton;
    private View immerseButton;
    private View shareButton;
    private View nightModeButton;
    private View reportButton;
    private View addShelfButton;
    private View shelfButton;
    private View ttsButton;
    private TextView titleText;
    private TextView progressText;
    private int pageCount;
    private View confirmButton;
    private SeekBar pageSeekBar;
    private SeekBar chapterSeekBar;
    private SeekBar activeSeekBar;
    /**
     * Holds the last two positions recorded by applyProgress. The older one is where the confirm
     * button jumps, and holding exactly two entries is what enables that button.
     */
    private LimitQueue recentProgress = new LimitQueue(2);
    private final MenuCallback callback;
    /**
     * Package-visible for RecommendRemindCallback. When null or empty, the more button opens the
     * plain more panel instead of the pager, and updateBuyState returns at once; showBookTitleMode
     * sets it to null.
     */
    String bookId;
    private ImageView batchBuyButton;
    /**
     * Becomes false only for an isCmRead entry that does not buy the full book; initTopMenu then
     * hides the batch button.
     */
    private boolean showBatchBuy = true;
    /**
     * Maps each pager page to its grid item list. Each list is built on the first instantiateItem
     * for that page and then reused, so later changes to updateRemindEnabled or bookmarked change
     * only the selection bound to the items, not which items appear.
     */
    private HashMap<Integer, List<MenuItem>> menuCache;
    /**
     * Bookmark state for online books, read when the grid's bookmark cell is built and bound.
     */
    private boolean bookmarked;
    private Animation ttsShowAnim;
    private Animation ttsHideAnim;
    private Animation nightModeOutAnim;
    private Animation nightModeInAnim;
    private ImageView nightModeIcon;
    private TextView nightModeText;
    private ImageView nightModeToggle;
    private Animation toolbarShowAnim;
    private Animation toolbarHideAnim;
    private LinearLayout seekBarPanel;
    private ViewPagerCompat pager;
    /**
     * Set by setBookId: true when the book is in favorites with a bookType other than 1. It adds
     * the update-remind item to the grid and can give the pager a second page.
     */
    private boolean updateRemindEnabled;
    private View buyBar;
    private TextView buyStatusText;
    private TextView buyHintText;
    private View buyHintView;
    /**
     * Set by setBookType. updateBuyState acts only on 0 and 1.
     */
    private int bookType;
    /**
     * The current download-status subscription. updateDownloadState replaces it and dismiss
     * disposes it.
     */
    private Disposable downloadDisposable;

    /** Keeps only the last {@code limit} progress values. */
    private static class LimitQueue extends LinkedList<Integer> {
        private int limit;

        LimitQueue(int limit) {
            this.limit = limit;
        }

        /**
         * Removes the head before appending once the queue is full. With limit 2 and contents [5,
         * 9], offer(12) polls 5 and leaves [9, 12]. Only offer is overridden, so callers must use
         * offer to keep the limit.
         */
        @Override
        public boolean offer(Integer integer) {
            if (size() >= limit)
                super.poll();
            return super.offer(integer);
        }
    }

    /**
     * One grid entry: its label, its top icon, the action id that becomes the cell's tag and click
     * id, and whether the entry is enabled. MenuItemAdapter.getView sets the selected look of
     * toggle entries from current settings.
     */
    private class MenuItem {

        private String title;
        private int iconRes;
        private int actionId;
        private boolean enabled = true;

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getActionId() {
            return actionId;
        }

        public MenuItem(String title, int iconRes, int actionId) {
            this.title = title;
            this.iconRes = iconRes;
            this.actionId = actionId;
        }

        public MenuItem(String title, int iconRes, int actionId, boolean selected) {
            this.title = title;
            this.iconRes = iconRes;
            this.actionId = actionId;
        }

        /**
         * The only constructor that sets enabled; the others leave it true.
         */
        public MenuItem(String title, int iconRes, int actionId, boolean selected, boolean enabled) {
            this.title = title;
            this.iconRes = iconRes;
            this.actionId = actionId;
            this.enabled = enabled;
        }
    }

    /**
     * Binds MenuItem entries to grid cells and sends cell clicks into onMenuClick.
     */
    private class MenuItemAdapter extends CommonListAdapter<MenuItem> {

        public MenuItemAdapter(Activity context, List<MenuItem> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(activity, convertView, parent, R.layout.menu_popup_sub_item_menu_v2, position);

            TextView item = (TextView) holder.getView(R.id.menu_simple_item_action);
            MenuItem menuItem = getItem(position);
            item.setEnabled(menuItem.enabled);
            item.setText(menuItem.getTitle());
            item.setCompoundDrawablesWithIntrinsicBounds(0, menuItem.getIconRes(), 0, 0);
            // Selection is computed on every bind from live state, matched by action id: the
            // read-reward setting, the immersive setting, the bookmarked field, or the push
            // setting for this book.
            if (menuItem.getActionId() == R.id.menu_action_items_tts_toggle) {
                item.setSelected(ReaderSettings.isReadRewardOn());
                item.setTag(R.id.menu_action_items_tts_toggle);
            } else if (menuItem.getActionId() == R.id.menu_action_items_share) {
                item.setSelected(ReaderSettings.isImmersive());
            } else if (menuItem.getActionId() == R.id.menu_action_fullscreen) {
                item.setSelected(bookmarked);
            } else if (menuItem.getActionId() == R.id.menu_system_message_toggle) {
                item.setSelected(PushHelper.isUpdateRemindOn(bookId));
            }
            // The tag is the boxed action id. The click listener unboxes it, and
            // showRewardAnimation and setBookmarked find cells with findViewWithTag, whose equals
            // check matches any Integer with the same value.
            item.setTag(menuItem.getActionId());
            item.setOnClickListener(itemClickListener);

            return holder.getConvertView();
        }

        View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // v.getId() is the cell's layout id, so the action id must come from the tag. For
                // the same reason, the online-book branch at the top of onMenuClick, which tests
                // v.getId(), is never taken for a grid cell.
                int id = (Integer) v.getTag();
                onMenuClick(v, id);
            }
        };

    }


    /**
     * Supplies one grid per page of the more pager, sized by getCount and filled from menuCache.
     */
    private class MenuPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false; the grid is added to the container explicitly further down,
            // as PagerAdapter requires.
            GridView gridView = (GridView) LayoutInflater.from(container.getContext()).inflate(R.layout.menu_popup_sub, container, false);
            if (null == menuCache) {
                menuCache = new HashMap<Integer, List<MenuItem>>();
            }
            // Lists are cached by page position, so each page's entries are decided only once.
            List<MenuItem> menuList = menuCache.get(position);
            if (null == menuList) {
                menuList = new ArrayList<MenuItem>();
                if (callback.isOnlineBook()) {
                    // Online branch with the read-reward entry. Page 0 always ends with eight
                    // entries. With updateRemindEnabled, the remind entry takes a slot and local
                    // search moves to page 1; without it, local search stays and page 1 holds only
                    // the bookmark entry.
                    if (BookFormatChecker.isLocalBook(bookId) && HomeConfig.isReadRewardOpen()) {
                        if (position == 0) {
                            boolean rewardOpen = HomeConfig.isReadRewardOpen();
                            menuList.add(new MenuItem("阅读奖励", R.drawable.menu_book_detail_icon, R.id.menu_action_items_tts_toggle,
                                    rewardOpen && ReaderSettings.isReadRewardOn(), rewardOpen));
                            menuList.add(new MenuItem("举报", R.drawable.menu_book_detail_icon, R.id.menu_action_items_book_report));
                            menuList.add(new MenuItem("书籍详情", R.drawable.menu_book_detail_icon, R.id.menu_action_items_book_detail));
                            menuList.add(new MenuItem("书评区", R.drawable.menu_book_detail_icon, R.id.menu_action_items_comment));
                            menuList.add(new MenuItem("添加桌面", R.drawable.menu_book_detail_icon, R.id.menu_action_items_share_desktop));
                            menuList.add(new MenuItem("分享本书", R.drawable.menu_book_detail_icon, R.id.menu_action_items_search));
                            if (updateRemindEnabled)
                                menuList.add(new MenuItem("更新提醒", R.drawable.menu_book_detail_icon, R.id.menu_system_message_toggle));
                            menuList.add(new MenuItem("沉浸模式", R.drawable.menu_book_detail_icon, R.id.menu_action_items_share, ReaderSettings.isImmersive()));
                            if (!updateRemindEnabled)
                                menuList.add(new MenuItem("本地搜索", R.drawable.menu_book_detail_icon, R.id.menu_action_items_local_search));
                        } else {
                            if (updateRemindEnabled) {
                                menuList.add(new MenuItem("本地搜索", R.drawable.menu_book_detail_icon, R.id.menu_action_items_local_search));
                            }
                            menuList.add(new MenuItem("添加书签", R.drawable.menu_book_detail_icon, R.id.menu_action_fullscreen, bookmarked));
                        }
                    } else {
                        // Online branch without the reward entry; page 0 again holds eight
                        // entries. With updateRemindEnabled, the remind entry is included, the
                        // bookmark moves to page 1 and getCount returns 2. Without it, the
                        // bookmark fills the eighth slot and getCount returns 1, so page 1 is
                        // never requested.
                        if (position == 0) {
                            menuList.add(new MenuItem("举报", R.drawable.menu_book_detail_icon, R.id.menu_action_items_book_report));
                            menuList.add(new MenuItem("书籍详情", R.drawable.menu_book_detail_icon, R.id.menu_action_items_book_detail));
                            menuList.add(new MenuItem("书评区", R.drawable.menu_book_detail_icon, R.id.menu_action_items_comment));
                            menuList.add(new MenuItem("添加桌面", R.drawable.menu_book_detail_icon, R.id.menu_action_items_share_desktop));
                            menuList.add(new MenuItem("分享本书", R.drawable.menu_book_detail_icon, R.id.menu_action_items_search));
                            if (updateRemindEnabled)
                                menuList.add(new MenuItem("更新提醒", R.drawable.menu_book_detail_icon, R.id.menu_system_message_toggle));
                            menuList.add(new MenuItem("沉浸模式", R.drawable.menu_book_detail_icon, R.id.menu_action_items_share, ReaderSettings.isImmersive()));
                            menuList.add(new MenuItem("本地搜索", R.drawable.menu_book_detail_icon, R.id.menu_action_items_local_search));
                            if (!updateRemindEnabled)
                                menuList.add(new MenuItem("添加书签", R.drawable.menu_book_detail_icon, R.id.menu_action_fullscreen, bookmarked));
                        } else {
                            menuList.add(new MenuItem("添加书签", R.drawable.menu_book_detail_icon, R.id.menu_action_fullscreen, bookmarked));
                        }
                    }
                } else {
                    // Offline books get a single page of seven entries, with no remind, reward or
                    // bookmark entry; getCount returns 1 for them.
                    menuList.add(new MenuItem("举报", R.drawable.menu_book_detail_icon, R.id.menu_action_items_book_report));
                    menuList.add(new MenuItem("书籍详情", R.drawable.menu_book_detail_icon, R.id.menu_action_items_book_detail));
                    menuList.add(new MenuItem("书评区", R.drawable.menu_book_detail_icon, R.id.menu_action_items_comment));
                    menuList.add(new MenuItem("添加桌面", R.drawable.menu_book_detail_icon, R.id.menu_action_items_share_desktop));
                    menuList.add(new MenuItem("分享本书", R.drawable.menu_book_detail_icon, R.id.menu_action_items_search));
                    menuList.add(new MenuItem("沉浸模式", R.drawable.menu_book_detail_icon, R.id.menu_action_items_share, ReaderSettings.isImmersive()));
                    menuList.add(new MenuItem("本地搜索", R.drawable.menu_book_detail_icon, R.id.menu_action_items_local_search));
                }
                menuCache.put(position, menuList);
            }

            MenuItemAdapter adapter = new MenuItemAdapter(activity, menuList);

            gridView.setAdapter(adapter);

            container.addView(gridView);

            return gridView;
        }

        @Override
        public int getCount() {
            // && binds tighter than ||, so this reads as (online, local and reward open) or
            // (online and remind enabled). Example: an online non-local book with remind enabled
            // gives 2, and an offline book always gives 1.
            return callback.isOnlineBook() && BookFormatChecker.isLocalBook(bookId)
                    && HomeConfig.isReadRewardOpen()
                    || (callback.isOnlineBook() && updateRemindEnabled) ? 2 : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Host-side actions the menu delegates to. getPageCount sets the seek range, canJumpTo gates
     * every committed seek, and getChapterTitle labels the chapter seek bar.
     */
    public interface MenuCallback {
        void onBookmarkChanged(boolean bookmarked);

        int getPageCount();

        void onNextPage();

        void onPrevPage();

        void onToggleNightMode();

        void onTypography();

        boolean canJumpTo(int chapterIndex);

        void onImmerseChanged(boolean immerse);

        void onSettings();

        void onBatchBuy();

        void onAddShelf();

        void onDownload();

        void onBackClick();

        boolean isOnlineBook();

        void onShare();

        void onAddDesktop();

        void onReport();

        void onBookDetail();

        void onBookmark();

        void onSearch();

        void onLocalSearch();

        void onPurchase();

        void onOpenCatalog();

        boolean isTtsAvailable();

        void onTts();

        boolean hasPurchaseInfo();

        String getBookName();

        String getChapterTitle(int index);
    }

    /**
     * True when the entry URL passes isCMLReadUrl. Batch buy then goes through a confirmation
     * dialog, and showSearchPanel hides the share button.
     */
    private boolean isCmRead = false;

    /**
     * A null urlEntry leaves isCmRead false and showBatchBuy true. callback is assigned before the
     * init calls because initTopMenu queries it, and initPanels runs first because initTopMenu
     * looks up buttons inside topPanel.
     */
    public ViewerMenuMain(Activity activity, boolean largenessContent, MenuCallback callback, NdAction urlEntry) {
        super(activity, largenessContent);
        this.activity = activity;
        if (null != urlEntry) {
            isCmRead = CMReadCompat.isCMLReadUrl(urlEntry.toString());
            // Equivalent to !isCmRead || isBuyFullBook, so it is false only for such a URL when
            // the entry does not buy the full book.
            showBatchBuy = !isCmRead || (isCmRead && CMReadCompat.isBuyFullBook(urlEntry.getParameter()));
        }
        this.callback = callback;
        setMenuLayout(R.layout.menu_popup_reader2);

        initPanels();
        initTopMenu();
        initBottomBar();
        // Also sets nightModeToggle, which the seek-bar listeners, dismiss and the show animation
        // use.
        initAnimations(activity);
        initSeekBars();
        initBuyViews();
        // refreshAudioButton looks this view up again and attaches its click listener on each
        // show.
        audioButton = findView(R.id.audio_panel);
    }

    /**
     * Shown instead of a direct batch buy for isCmRead entries. Only the positive button calls
     * onBatchBuy, and a touch outside cancels the dialog.
     */
    private void showCmReadDialog() {
        AlertDialogBuilder.Builder dialog = new AlertDialogBuilder.Builder(getContext());
        dialog.setTitle(R.string.dialog_title_tip);
        dialog.setMessage(R.string.dialog_batch_buy_message);
        dialog.setPositiveButton(R.string.dialog_batch_buy_yes, (dialog1, which) -> callback.onBatchBuy());
        dialog.setNegativeButton(R.string.reader_menu_cancel, null);
        AlertDialogBuilder alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Inflates the guide overlay, whose yes button hides it, and records through GuideManager that
     * the guide was shown. show posts this call 200 ms later when shouldShowGuide returns false.
     */
    private void showWizard() {
        ViewStub wizardStub = (ViewStub) findView(R.id.menu_guide_stub);
        if (wizardStub != null) {
            View wizardPanel = wizardStub.inflate();
            wizardPanel.findViewById(R.id.menu_guide_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wizardPanel.setVisibility(View.GONE);
                }
            });
            GuideManager.setGuideShown();
        }
    }

    /**
     * Keeps the audio shortcut in step with playback: visible while playing, and gone on pause,
     * stop or completion. show registers it and dismiss removes it.
     */
    private PlayListener mediaListener = new PlayListener() {
        @Override
        public void onPaused(MediaItem media) {
            audioButton.setVisibility(View.GONE);
        }

        @Override
        public void onStarted(MediaItem media) {
            audioButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped(MediaItem media) {
            audioButton.setVisibility(View.GONE);
        }

        @Override
        public void onCompleted(MediaItem media) {
            audioButton.setVisibility(View.GONE);
        }
    };

    private void unregisterMediaListener() {
        ChapterMenu mediaPlayer = ChapterMenu.getInstance();
        if (mediaPlayer != null) {
            mediaPlayer.removeListener(mediaListener);
        }
    }

    private void registerMediaListener() {
        ChapterMenu mediaPlayer = ChapterMenu.getInstance();
        if (mediaPlayer != null) {
            mediaPlayer.addListener(mediaListener);
        }
    }

    /**
     * Refreshes the audio shortcut's cover and caption for the playing item. The tag holds the id
     * shown last, so a repeat show for the same item returns before reloading the cover. With no
     * player instance, the view keeps its previous content.
     */
    private void refreshAudioButton() {
        audioButton = findView(R.id.audio_panel);
        audioButton.setOnClickListener(clickListener);
        ChapterMenu mHelper = ChapterMenu.getInstance();
        if (mHelper == null) {
            return;
        }
        String key = mHelper.getPlayingId();
        String title = mHelper.getPlayingName();
        Object lastAudioTag = audioButton.getTag();
        if (lastAudioTag instanceof String && TextUtils.equals(key, (String) lastAudioTag)) {
            return;
        }
        audioButton.setTag(key);
        CoverImageLoader bitmapCache = CoverImageLoader.getInstance();
        Bitmap source = mHelper.getCover();
        if (source != null && !source.isRecycled()) {
            Bitmap circleIcon = bitmapCache.toRoundBitmap(source, source.getHeight() / 2);
            ((ImageView) findView(R.id.menu_action_audio)).setImageBitmap(circleIcon);
        }
        TextView play = (TextView) findView(R.id.menu_action_bar_book_catalog_audio_desc);
        play.setText(getContext().getString(R.string.audio_play_last_text, title));
        play.requestFocus();
    }

    /**
     * Wires the bottom bar. The prev/next pair and the minus/add pair share handling in
     * onMenuClick, and menu_go_prev becomes the confirm button that commits the pending jump.
     */
    private void initBottomBar() {
        seekBarPanel = (LinearLayout) findView(R.id.menu_seek_panel);
        mainPanel = (LinearLayout) findView(R.id.menu_panel_a);
        searchPanel = (LinearLayout) findView(R.id.menu_panel_b);
        findView(R.id.menu_prev_page).setOnClickListener(clickListener);
        findView(R.id.menu_next_page).setOnClickListener(clickListener);
        findView(R.id.menu_dimen_mius).setOnClickListener(clickListener);
        findView(R.id.menu_dimen_add).setOnClickListener(clickListener);
        shelfButton = findView(R.id.menu_back_brightness);
        shelfButton.setOnClickListener(clickListener);
        confirmButton = findView(R.id.menu_go_prev);
        confirmButton.setOnClickListener(clickListener);
        titleText = (TextView) findView(R.id.menu_title);
        progressText = (TextView) findView(R.id.menu_percent);
    }

    /**
     * Both seek bars start with tag 1, meaning their max must still be read from getPageCount.
     * onShowAnimation reads it once and sets tag 2, and resetSeekBarTags forces a re-read.
     */
    private void initSeekBars() {
        chapterSeekBar = (SeekBar) findView(R.id.menu_dimen_seek_bar);
        chapterSeekBar.setTag(1);
        chapterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags relabel the chapter bar. Programmatic setProgress calls are
                // labelled by applyProgress or setProgressLabel.
                if (fromUser) {
                    updateProgressText(progress, callback.getChapterTitle(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag opens the seek panel and hides the side toggle and the audio
                // shortcut. For offline books it also unselects the bookmark button.
                seekBarPanel.setVisibility(View.VISIBLE);
                nightModeToggle.setVisibility(View.GONE);
                audioButton.setVisibility(View.GONE);
                if (!callback.isOnlineBook()) {
                    bookmarkButton.setSelected(false);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When canJumpTo rejects the target, the bar stays where it was released and
                // nothing is recorded in recentProgress, so the drag does not enable the confirm
                // button.
                if (callback.canJumpTo(seekBar.getProgress()))
                    applyProgress(seekBar.getProgress());
            }
        });
        pageSeekBar = (SeekBar) findView(R.id.menu_brightness_seek_bar);
        pageSeekBar.setTag(1);
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the chapter bar, the page bar relabels on every change, including
                // programmatic setProgress calls.
                showPercent(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarPanel.setVisibility(View.VISIBLE);
                nightModeToggle.setVisibility(View.GONE);
                audioButton.setVisibility(View.GONE);
                if (!callback.isOnlineBook()) {
                    bookmarkButton.setSelected(false);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback.canJumpTo(seekBar.getProgress()))
                    applyProgress(seekBar.getProgress());
            }
        });
    }

    /**
     * Builds the top bar and the plain more panel. For online books, the bookmark button's icon
     * and badge come from ReaderSettings here.
     */
    private void initTopMenu() {
        topPanel.findViewById(R.id.menu_action_back).setOnClickListener(clickListener);
        batchBuyButton = (ImageView) topPanel.findViewById(R.id.menu_action_download);
        batchBuyButton.setOnClickListener(clickListener);
        addShelfButton = topPanel.findViewById(R.id.menu_action_add_desktop);
        addShelfButton.setOnClickListener(clickListener);
        topPanel.findViewById(R.id.menu_action_detail).setOnClickListener(clickListener);
        bookmarkButton = findView(R.id.menu_action_fullscreen);
        bookmarkButton.setOnClickListener(clickListener);
        if (callback.isOnlineBook()) {
            // The local is named bookmarked, but it holds the ReaderSettings menu-toggle flag.
            // onMenuClick flips that flag and swaps these two icons.
            boolean bookmarked = ReaderSettings.isMenuToggleOn();
            int resid = bookmarked ? R.drawable.menu_book_detail_voice_read_icon : R.drawable.menu_book_detail_icon;
            ((ImageView) bookmarkButton).setImageResource(resid);
            boolean isComment = ReaderSettings.isMenuToggleBadgeShown();
            // The badge stays visible until the first toggle click in onMenuClick hides it and
            // clears the setting.
            findView(R.id.book_note_switch_tips).setVisibility(isComment ? View.VISIBLE : View.GONE);
        }
        topPanel.findViewById(R.id.menu_action_more).setOnClickListener(clickListener);
        moreMenuPanel = findView(R.id.menu_action_items);
        moreMenuPanel.setVisibility(View.GONE);
        detailButton = moreMenuPanel.findViewById(R.id.menu_action_items_book_detail);
        detailButton.setOnClickListener(clickListener);
        immerseButton = moreMenuPanel.findViewById(R.id.menu_action_items_share);
        immerseButton.setOnClickListener(clickListener);
        moreMenuPanel.findViewById(R.id.menu_action_items_local_search).setOnClickListener(clickListener);
        moreMenuPanel.findViewById(R.id.menu_action_items_share_desktop).setOnClickListener(clickListener);
        shareButton = findView(R.id.menu_action_items_search);
        shareButton.setOnClickListener(clickListener);
        nightModeButton = findView(R.id.reader_menu_tts_entry);
        nightModeButton.setOnClickListener(clickListener);
        nightModeIcon = (ImageView) nightModeButton.findViewById(R.id.menu_action_items_book_detail_icon);
        nightModeText = (TextView) nightModeButton.findViewById(R.id.menu_action_items_book_detail_label);
        reportButton = findView(R.id.menu_action_items_book_report);
        reportButton.setOnClickListener(clickListener);

        // The TTS button and its show animation exist only when TTS is available at construction,
        // which is why later code null-checks ttsButton.
        if (callback.isTtsAvailable()) {
            ttsButton = findView(R.id.fav_float);
            ttsButton.setOnClickListener(clickListener);
            ttsShowAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            ttsShowAnim.setDuration(200);
            ttsShowAnim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (null != ttsButton)
                        ttsButton.setVisibility(View.VISIBLE);
                }
            });
        }

        // The hide animation is built in every case. Its end handler sets the button GONE, so the
        // fade ends with the view out of the layout.
        ttsHideAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        ttsHideAnim.setDuration(200);
        ttsHideAnim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (null != ttsButton) {
                    ttsButton.setVisibility(View.GONE);
                }
            }
        });

        // Hidden from the start here; updateDownloadState can make it visible again for books that
        // have an id.
        if (!showBatchBuy) {
            batchBuyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shared listener for views whose id is their action. Grid cells use MenuItemAdapter's
     * tag-based listener instead.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            onMenuClick(v, id);
        }

    };

    /**
     * The top panel starts GONE, while the overlay and pager start INVISIBLE, which keeps them
     * measured in the layout.
     */
    private void initPanels() {
        topPanel = findView(R.id.menu_main_panel);
        topPanel.setVisibility(View.GONE);
        overlayView = findView(R.id.menu_dim_background);
        overlayView.setVisibility(View.INVISIBLE);
        pagerPanel = findView(R.id.menu_sub_panel);
        pagerPanel.setVisibility(View.INVISIBLE);
        pagerPanel.findViewById(R.id.menu_action_items_back).setOnClickListener(clickListener);
        // The pager's back button, the pager container and the close area all route to
        // onMenuClick. There, the container and the close area close the innermost open layer.
        pagerPanel.findViewById(R.id.menu_action_items_container).setOnClickListener(clickListener);
        findView(R.id.reader_menu_close_area).setOnClickListener(clickListener);
    }

    /**
     * The base class's listener and action-mode hooks are not used by this menu. These overrides
     * do nothing, and the window action-mode callback returns null.
     */
    @Override
    public void setMenuListener(MenuListener listener) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback actionModeCallback) {
        return null;
    }

    /**
     * Adjusts the top pane's padding and the side toggle's left margin on notched screens, but
     * only on API 28+ or when no vendor notch API is present. Immersive portrait, and
     * non-immersive portrait or landscape, drop the top padding and use a 20 dp margin. Immersive
     * landscape pads by the status bar height and adds that height to the margin.
     */
    @Override
    public void compatNotchScreen() {
        super.compatNotchScreen();
        boolean immerse = ReaderSettings.isImmersive();
        boolean isNotchScreen = NotchScreenUtils.hasNotch();
        if (immerse) {
            if (isNotchScreen) {
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && (Build.VERSION.SDK_INT >= 28 || !NotchScreenUtils.hasVendorNotchApi())) {
                    findView(R.id.top_pane).setPadding(0, 0, 0, 0);
                    // This is the same view as the nightModeToggle field, looked up again under a
                    // local name.
                    View nightModeToggle = findView(R.id.shortcut_side);
                    if (nightModeToggle.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) nightModeToggle.getLayoutParams()).leftMargin = Utils.dp2px(20.0F);
                    }
                } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && (Build.VERSION.SDK_INT >= 28 || !NotchScreenUtils.hasVendorNotchApi())) {
                    // Example: at density 3 with a 72 px status bar, the top padding is 72 px and
                    // the margin is 60 + 72 = 132 px.
                    findView(R.id.top_pane).setPadding(0, Utils.getStatusBarHeight(activity), 0, 0);
                    View nightModeToggle = findView(R.id.shortcut_side);
                    if (nightModeToggle.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) nightModeToggle.getLayoutParams()).leftMargin = Utils.dp2px(20.0F) + Utils.getStatusBarHeight(activity);
                    }
                }
            }
        } else {
            if (isNotchScreen && (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) && (Build.VERSION.SDK_INT >= 28 || !NotchScreenUtils.hasVendorNotchApi())) {
                findView(R.id.top_pane).setPadding(0, 0, 0, 0);
                View hlmPopup = findView(R.id.shortcut_side);
                if (hlmPopup.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) hlmPopup.getLayoutParams()).leftMargin = Utils.dp2px(20.0F);
                }
            }
        }
    }

    /**
     * Closes the sub-panels and animates the side toggle and audio shortcut out. It then stops
     * playback updates and the download-status subscription before the base class closes; the next
     * show creates a new subscription through updateDownloadState.
     */
    @Override
    public void dismiss() {
        moreMenuPanel.setVisibility(View.GONE);
        if (seekBarPanel.getVisibility() == View.VISIBLE) {
            seekBarPanel.setVisibility(View.GONE);
        }
        if (nightModeToggle.getVisibility() == View.VISIBLE) {
            nightModeToggle.startAnimation(toolbarHideAnim);
        }
        if (audioButton.getVisibility() == View.VISIBLE) {
            audioButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit));
        }
        unregisterMediaListener();
        if (downloadDisposable != null) {
            downloadDisposable.dispose();
        }
        super.dismiss();
    }

    /**
     * Used before opening local search or the catalog. It closes the sub-panels but plays no exit
     * animations and, unlike dismiss, leaves the media listener and download subscription
     * registered.
     */
    @Override
    public void hideMenuWithoutAnimation() {
        moreMenuPanel.setVisibility(View.GONE);
        if (seekBarPanel.getVisibility() == View.VISIBLE) {
            seekBarPanel.setVisibility(View.GONE);
        }
        super.hideMenuWithoutAnimation();
    }


    /**
     * Refreshes everything that can change while the menu is closed: the audio cover, immersive
     * and menu-toggle states, download and buy state, the shelf button, the media listener and the
     * guide.
     */
    @Override
    public void show() {
        super.show();
        boolean immerse = ReaderSettings.isImmersive();

        refreshAudioButton();

        immerseButton.setSelected(immerse);
        // Reads the same menu-toggle flag as the top-bar button in initTopMenu and reflects it on
        // nightModeButton.
        boolean bookmarked = ReaderSettings.isMenuToggleOn();
        nightModeButton.setSelected(bookmarked);
        int resid = bookmarked ? R.drawable.menu_book_detail_voice_read_icon : R.drawable.menu_book_detail_icon;
        nightModeIcon.setImageResource(resid);
        nightModeText.setText(R.string.book_detail);

        // initPanels leaves the pager INVISIBLE, but onMenuClick opens it only from GONE, so the
        // more button can open it after this.
        pagerPanel.setVisibility(View.GONE);

        // The local-book result is passed as updateDownloadState's flag, so local books take its
        // hide branch.
        boolean isLocalBook = BookFormatChecker.isLocalBook(bookId);
        updateDownloadState(isLocalBook);
        setAddShelfVisible(isLocalBook);
        setAddShelfVisible(!FavoriteHelper.isInShelf(bookId));
        // Registered on every show; dismiss removes it.
        registerMediaListener();

        if (!GuideManager.shouldShowGuide()) {
            postDelayed(() -> showWizard(), 200);
        }
    }

    /**
     * Commits a position on the active bar and records it. If the bar is already there, as after a
     * finished drag, only the record changes. Example: after setProgressLabel(3) the queue is [3];
     * a drag to 10 gives [3, 10] and enables confirm. Confirm then calls jumpToPending, which
     * clears the queue and applies 3, leaving [3] with confirm disabled.
     */
    private void applyProgress(int progress) {
        if (activeSeekBar.getProgress() != progress) {
            activeSeekBar.setProgress(progress);
            if (activeSeekBar == pageSeekBar) {
                showPercent(progress);
            } else {
                updateProgressText(progress, callback.getChapterTitle(progress));
            }
        }
        recentProgress.offer(progress);
        if (recentProgress.size() == 2) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Shows the percentage of the page bar's max with two decimals. Example: progress 50 with max
     * 199 gives 50/199 = 0.25126, shown as 25.13%.
     */
    private void showPercent(int progress) {
        float rate = progress * 1.0f / pageSeekBar.getMax();
        DecimalFormat format = new DecimalFormat("###0.00");
        String text = format.format(rate * 100) + "%";
        progressText.setText(text);
    }

    /**
     * Slides the pager wrapper out and sets the panel GONE only when the animation ends. The panel
     * therefore stays VISIBLE during the slide, so a more click in that window calls this again
     * instead of reopening the pager.
     */
    private void hidePagerPanel(boolean animate) {
        Animation anim = getBottomOutAnimation();
        pagerPanel.findViewById(R.id.menu_sub_pager_wrapper).startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pagerPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Jumps back to the older of the two recorded positions, where the reader was before the last
     * seek. The queue is cleared first, so applyProgress leaves one entry and disables confirm. If
     * canJumpTo rejects the target, both entries remain.
     */
    private void jumpToPending() {
        if (recentProgress.size() == 2) {
            int jumpTo = recentProgress.peekFirst();
            if (callback.canJumpTo(jumpTo)) {
                recentProgress.clear();
                applyProgress(jumpTo);
            }
        }
    }

    /**
     * Tapping the status bar opens the download center. updateBuyState, showVipUntil and
     * showFreeUntil disable the bar when it only shows an info line, which stops the tap.
     */
    private void initBuyViews() {
        buyBar = findView(R.id.menu_action_download_container);
        buyStatusText = (TextView) findView(R.id.menu_action_download_continue);
        buyBar.setOnClickListener(view -> DownloadStatusUtils.openDownloadCenter(getContext()));
        buyHintText = (TextView) findView(R.id.download_hint);
        buyHintView = findView(R.id.menu_action_download_divider);
    }

    /**
     * Chooses between hiding the download UI and observing download progress. The condition groups
     * as (free book, free download not hidden, not VIP) or isOlBook. The hide branch removes both
     * the status bar and the batch button, and when isOlBook is false, updateBuyState(false) may
     * still show a dated note. Otherwise, the batch button shows when the book has an id, and a
     * fresh subscription replaces the old one.
     */
    public void updateDownloadState(boolean isOlBook) {
        LogUtils.debug("xxxxxx", "setDownloadState");
        if (FavoriteManager.isFreeBook(bookId) && !HomeConfig.isFreeDownloadHidden()
                && !FavoriteManager.isVip(bookId) || isOlBook) {
            buyBar.setVisibility(View.GONE);
            batchBuyButton.setVisibility(View.GONE);
            if (!isOlBook)
                updateBuyState(false);
        } else {
            if (!TextUtils.isEmpty(bookId)) {
                batchBuyButton.setVisibility(View.VISIBLE);
            }
            if (downloadDisposable != null) {
                downloadDisposable.dispose();
            }
            // The activity is cast to LifecycleOwner, so the host must implement it. The listener
            // holds the menu only weakly, so the subscription does not keep a discarded menu
            // alive.
            downloadDisposable = DownloadStatusUtils.observeStatus(bookId,
                    (LifecycleOwner) activity, new DownloadProgressListener(this));
            buyBar.setVisibility(View.GONE);
            // Passing null makes updateBuyState query the current download state itself.
            updateBuyState((Boolean) null);
        }
    }

    /**
     * Maps download-status labels to states 0 to 5 and updates the status bar to match. An
     * unrecognised label leaves state at -1 and changes nothing.
     */
    static class DownloadProgressListener implements DownloadListener {

        WeakReference<ViewerMenuMain> activityRef;

        DownloadProgressListener(ViewerMenuMain menuMain) {
            activityRef = new WeakReference<>(menuMain);
        }

        @Override
        public void onDownloadProgress(String downState, long process, long total) {
            ViewerMenuMain menuMain = activityRef.get();
            if (menuMain == null)
                return;
            // States 0 and 1 show progress. States 2 to 5 hide the bar and fall back to
            // updateBuyState(false).
            int state = -1;
            switch (downState) {
                case "不在下载中心":
                    state = 4;
                    break;
                case "下载失败":
                    state = 2;
                    break;
                case "下载成功":
                    state = 3;
                    break;
                case "暂停下载":
                    state = 5;
                    break;
                case "等待下载":
                    state = 0;
                    break;
                case "正在下载":
                    state = 1;
                    break;
            }
            switch (state) {
                case 0:// 等待下载
                case 1:// 正在下载
                    // The percentage uses integer division with a zero guard: 30 of 120 gives 25,
                    // and a total of 0 gives 0. The visibility changes run directly, while the
                    // text update is posted to the view.
                    LogUtils.info("-----------process:" + (total > 0 ? process * 100 / total : 0));
                    menuMain.buyBar.setEnabled(true);
                    menuMain.buyBar.setVisibility(View.VISIBLE);
                    menuMain.buyHintText.setVisibility(View.VISIBLE);
                    menuMain.buyHintView.setVisibility(View.VISIBLE);
                    menuMain.post(() -> menuMain
                            .buyStatusText.setText(menuMain.getContext().getString(R.string.feature_download_continue,
                                    (int) (total > 0 ? process * 100 / total : 0))));
                    return;
                case 2:// 下载失败
                case 3:// 下载成功
                case 4:// 不在下载中心
                case 5:// 暂停下载
                    // These end states hide the bar and re-run updateBuyState(false), which can
                    // replace the bar with a dated free or VIP note.
                    menuMain.post(new Runnable() {
                        @Override
                        public void run() {
                            menuMain.buyBar.setVisibility(View.GONE);
                            menuMain.updateBuyState(false);
                        }
                    });
                    default:
            }
        }
    }

    /**
     * Ignored until showSearchPanel or showBookTitleMode has chosen the active bar.
     */
    public void setSeekPosition(int progress) {
        if (activeSeekBar != null) {
            activeSeekBar.setProgress(progress);
        }
    }

    /**
     * While the go-to-page dialog is visible, back is swallowed here, so neither the base handling
     * nor callback.onBackClick runs.
     */
    @Override
    protected void handleBackClick() {
        View dialog = findView(R.id.dialog_goto_page);
        if (dialog == null || dialog.getVisibility() != View.VISIBLE) {
            super.handleBackClick();
            if (callback != null)
                callback.onBackClick();
        }
    }

    /**
     * Entry animation. The top bar slides in 100 ms after the bottom overlay starts, and the TTS
     * button fades in with it. The side toggle and audio shortcut appear when the overlay's slide
     * ends.
     */
    @Override
    protected void onShowAnimation() {
        if (null != nightModeToggle) {
            nightModeToggle.setVisibility(View.GONE);
        }
        if (audioButton != null) {
            audioButton.setVisibility(View.GONE);
        }
        // Tag 1 means the range is stale. Example: 120 pages gives max 119, covering indices 0 to
        // 119. Tag 2 then skips this step until resetSeekBarTags; only the active bar is updated.
        if ((Integer) activeSeekBar.getTag() == 1) {
            activeSeekBar.setTag(2);
            pageCount = callback.getPageCount();
            activeSeekBar.setMax(pageCount - 1);
        }
        //Hide others.
        if (seekBarPanel.getVisibility() == View.VISIBLE)
            seekBarPanel.setVisibility(View.GONE);
        // Set GONE first so the delayed reveal starts from a hidden panel.
        topPanel.setVisibility(View.GONE);
        Animation topInAnim = getTopInAnimation();
        postDelayed(() -> {
            topPanel.setVisibility(View.VISIBLE);
            topPanel.startAnimation(topInAnim);
            if (null != callback && callback.isTtsAvailable()) {
                if (null != ttsButton) {
                    ttsButton.startAnimation(ttsShowAnim);
                }
            }
        }, 100);

        overlayView.setVisibility(View.VISIBLE);
        Animation anim = getBottomInAnimation();
        overlayView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (null != nightModeToggle) {
                    nightModeToggle.setVisibility(View.VISIBLE);
                    nightModeToggle.startAnimation(toolbarShowAnim);
                }
                // The audio shortcut reappears only while ChapterMenu reports playback.
                if (ChapterMenu.isPlaying()) {
                    audioButton.setVisibility(View.VISIBLE);
                    audioButton.startAnimation(toolbarShowAnim);
                } else {
                    audioButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Exit animation. The top bar is made INVISIBLE before its slide-out, and the TTS fade-out's
     * end handler hides that button. An open pager slides out, and when the overlay's slide ends,
     * the overlay becomes INVISIBLE and the audio shortcut GONE.
     */
    @Override
    protected void onHideAnimation() {
        if (seekBarPanel.getVisibility() == View.VISIBLE)
            seekBarPanel.setVisibility(View.GONE);
        topPanel.setVisibility(View.INVISIBLE);
        Animation topOutAnim = getTopOutAnimation();
        topPanel.startAnimation(topOutAnim);
        if (null != callback && callback.isTtsAvailable()) {
            if (null != ttsButton) {
                ttsButton.startAnimation(ttsHideAnim);
            }
        }
        if (pagerPanel.getVisibility() == View.VISIBLE) {
            hidePagerPanel(false);
        }
        Animation anim = getBottomOutAnimation();
        overlayView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                overlayView.setVisibility(View.INVISIBLE);
                audioButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Opens the more pager and, once its slide-in ends, flashes the read-reward cell found by its
     * action-id tag. Nothing flashes when no created page holds that cell, for example when the
     * book has no reward entry.
     */
    public void showRewardAnimation() {
        showPager(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (null != pager) {
                    View itemView = pager.findViewWithTag(R.id.menu_action_items_tts_toggle);
                    if (null != itemView) {
                        itemView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_twice));
                    }
                }
            }
        });
    }


    /**
     * pollLast removes the newest entry and applyProgress records it again. Example: with [3, 10]
     * and the bar moved to 15 by setSeekPosition, the queue goes to [3] and back to [3, 10], and
     * the bar returns to 10. With one entry, nothing happens.
     */
    public void undoLastProgress() {
        if (null != recentProgress && recentProgress.size() == 2) {
            applyProgress(recentProgress.pollLast());
        }
    }

    /**
     * Picks the side toggle's image from the current night-mode setting. The rotate-out end
     * handler in initAnimations calls this before rotating the toggle back in.
     */
    public void updateNightModeIcon() {
        if (ReaderSettings.isNightMode()) {
            nightModeToggle.setImageResource(R.drawable.menu_close_night_bg);
        } else {
            nightModeToggle.setImageResource(R.drawable.menu_close_day_bg);
        }
    }

    /**
     * Makes the next onShowAnimation re-read getPageCount for whichever bar is active.
     */
    public void resetSeekBarTags() {
        chapterSeekBar.setTag(1);
        pageSeekBar.setTag(1);
    }

    /**
     * While the menu shows, the button fades out and the fade's end handler sets it GONE;
     * otherwise it is hidden at once. Does nothing when the button is absent or not VISIBLE.
     */
    public void hideTtsButton() {
        if (null == ttsButton || ttsButton.getVisibility() != View.VISIBLE) {
            return;
        }
        if (isShowing()) {
            ttsButton.startAnimation(ttsHideAnim);
        } else {
            ttsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Mode for when there is no book id. It hides the book-specific buttons, makes the page bar
     * active with percentage labels, titles it with the book name and swaps the main panel for the
     * search panel.
     */
    public void showBookTitleMode() {
        bookId = null;
        detailButton.setVisibility(View.GONE);
        batchBuyButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        nightModeButton.setVisibility(View.GONE);
        reportButton.setVisibility(View.GONE);
        activeSeekBar = pageSeekBar;
        titleText.setText(callback.getBookName());
        mainPanel.setVisibility(View.GONE);
        searchPanel.setVisibility(View.VISIBLE);
    }

    /**
     * In the shelf: the batch button shows the in-shelf image and the bottom shelfButton is
     * hidden. Out of the shelf: the batch button shows the add image and shelfButton is visible.
     */
    public void setShelfState(boolean inShelf) {
        if (inShelf) {
            batchBuyButton.setImageResource(R.drawable.detail_op_in_shelf);
            shelfButton.setVisibility(View.GONE);
        } else {
            batchBuyButton.setImageResource(R.drawable.detail_op_add_shelf);
            shelfButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chapter-bar label: a 1-based index over pageCount, plus a percentage. Example: index 4 with
     * pageCount 20 shows 5 / 20 followed by 25.00% in brackets. pageCount is set in
     * onShowAnimation.
     */
    private void updateProgressText(int chapterIndex, String chapterName) {
        titleText.setText(chapterName);

        int current = chapterIndex + 1;
        String percent = String.format(Locale.getDefault(), "%d / %d（%3.2f%%）", current, pageCount, (current * 100f / pageCount));
        progressText.setText(percent);
    }

    /**
     * Affects only the chapter bar and the prev/next buttons; the page bar and the minus/add
     * buttons keep their state.
     */
    public void setSeekEnabled(boolean enabled) {
        chapterSeekBar.setEnabled(enabled);
        findView(R.id.menu_prev_page).setEnabled(enabled);
        findView(R.id.menu_next_page).setEnabled(enabled);
    }

    /**
     * Sets up the side night-mode toggle with a two-step rotation: the 400 ms out half ends by
     * swapping the icon and starting the in half. Also wires the menu_catalog, menu_brightness,
     * menu_settings and menu_action_items_tts buttons, and builds the toolbar animations used by
     * the show animation and dismiss.
     */
    private void initAnimations(Context context) {
        nightModeToggle = (ImageView) findView(R.id.shortcut_side);
        nightModeOutAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_in);
        nightModeOutAnim.setDuration(400);
        nightModeInAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_out);
        nightModeInAnim.setDuration(400);
        nightModeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateNightModeIcon();
                nightModeToggle.startAnimation(nightModeInAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        nightModeToggle.setOnClickListener(view -> {
            view.startAnimation(nightModeOutAnim);
            // The callback runs when the click is handled, while the out animation is still
            // playing. The icon reads ReaderSettings only when the out animation ends.
            callback.onToggleNightMode();
        });
        findView(R.id.menu_catalog).setOnClickListener(clickListener);
        findView(R.id.menu_brightness).setOnClickListener(clickListener);
        findView(R.id.menu_settings).setOnClickListener(clickListener);
        findView(R.id.menu_action_items_tts).setOnClickListener(clickListener);

        toolbarShowAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_entry);
        // Used by dismiss. Its end handler sets the toggle GONE after the 200 ms animation.
        toolbarHideAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_in);
        toolbarHideAnim.setDuration(200);
        toolbarHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (null != nightModeToggle) {
                    nightModeToggle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Single dispatch point for menu clicks. id is the view id for wired buttons, or the tag's
     * action id for grid cells. Most branches close the menu before calling MenuCallback, while
     * the seek, pager and panel cases only change visibility. Unknown ids fall to default and
     * dismiss.
     */
    private void onMenuClick(View v, int id) {
        // For online books, the top-bar menu_action_fullscreen button is the menu-toggle switch. A
        // click flips ReaderSettings' flag, hides the badge once, updates the icon and selection,
        // then notifies the host and shows a toast.
        if (callback.isOnlineBook() && v.getId() == R.id.menu_action_fullscreen) {
            dismiss();
            boolean selected = !ReaderSettings.isMenuToggleOn();
            int resid = selected ? R.drawable.menu_book_detail_voice_read_icon : R.drawable.menu_book_detail_icon;
            v.setSelected(selected);
            View updatePrompt = findView(R.id.book_note_switch_tips);
            boolean needUpdate = updatePrompt.getVisibility() == View.VISIBLE;
            if (needUpdate) {
                updatePrompt.setVisibility(View.GONE);
                ReaderSettings.setMenuToggleBadgeShown(false);
            }
            ((ImageView) v).setImageResource(resid);
            ReaderSettings.setMenuToggleOn(selected);
            callback.onBookmarkChanged(selected);
            if (selected) {
                ToastHelper.showTip(R.string.book_note_switch_open_tips);
            } else {
                ToastHelper.showTip(R.string.book_note_switch_close_tips);
            }
            return;
        }
        switch (id) {
            case R.id.fav_float:
                callback.onTts();
                break;
            case R.id.menu_action_add_desktop:// 收藏
                dismiss();
                callback.onAddShelf();
                break;
            case R.id.menu_action_items_comment:
                dismiss();
                CommentListActivity.start(activity, null, bookId, "bookdetail");
                break;
            // Reached by the grid's bookmark cell, and by the top-bar button on offline books.
            case R.id.menu_action_fullscreen:
                callback.onBookmark();
                break;
            case R.id.menu_action_items_back:
                hidePagerPanel(true);
                break;
            case R.id.menu_go_prev:// 确定按钮
                jumpToPending();
                break;
            // isCmRead entries confirm first through showCmReadDialog; all others go straight to
            // onBatchBuy.
            case R.id.menu_action_download: // 点击批量下载按钮
                Analytics.onEvent(getContext(), "reader_popupMenu_batchBuyBtn_click");
                StatHelper.logEvent(getContext(), "button", "download", bookId);
                dismiss();
                if (isCmRead) {
                    showCmReadDialog();
                } else {
                    callback.onBatchBuy();
                }
                break;
            case R.id.menu_action_items_book_report:
                dismiss();
                callback.onReport();
                break;
            case R.id.menu_action_items_book_detail:
                dismiss();
                callback.onBookDetail();
                break;
            // Immersive toggle. The new state is the opposite of the view's selection, which show
            // and MenuItemAdapter set from ReaderSettings.isImmersive, so the view must be in sync
            // before the click.
            case R.id.menu_action_items_share:
                Analytics.onEvent(getContext(),
                        "reader_full_screen");
                StatHelper.logEvent(getContext(), "button", "immerse", bookId);
                dismiss();
                boolean immerse = !v.isSelected();
                v.setSelected(immerse);
                ReaderSettings.setImmersive(immerse);
                callback.onImmerseChanged(immerse);
                break;
            case R.id.menu_action_items_local_search:
                hideMenuWithoutAnimation();
                callback.onLocalSearch();
                break;
            case R.id.menu_action_items_search:
                dismiss();
                callback.onShare();
                break;
            case R.id.menu_action_items_share_desktop:
                dismiss();
                callback.onAddDesktop();
                break;
            // Turning read reward on takes effect at once. Turning it off takes effect only
            // through the dialog's negative button, and the positive button leaves everything
            // unchanged. Both paths refresh the text layout, notify ReaderLoadEvents and log the
            // change.
            case R.id.menu_action_items_tts_toggle:
                boolean reward = !v.isSelected();
                if (reward) {
                    v.setSelected(reward);
                    ToastHelper.showMessage(R.string.online_read_reward_open_success);
                    ReaderSettings.setReadRewardOn(reward);
                    TextPanelManager.getInstance().refresh(EngineController.REFRESH_LAYOUT);
                    ReaderLoadEvents.getInstance().onRewardSwitch(reward);
                    StatHelper.logReadReward(activity, "1");
                } else {
                    AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
                    builder.setTitle(R.string.tts_join_task_tips);
                    builder.setMessage(R.string.tts_join_close_toast);
                    builder.setPositiveButton(R.string.dialog_ok, null);
                    builder.setNegativeButton(R.string.tts_close_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            v.setSelected(reward);
                            ReaderSettings.setReadRewardOn(reward);
                            TextPanelManager.getInstance().refresh(EngineController.REFRESH_LAYOUT);
                            ReaderLoadEvents.getInstance().onRewardSwitch(reward);
                            StatHelper.logReadReward(activity, "0");
                        }
                    });
                    AlertDialogBuilder ad = builder.create();
                    ad.show();
                }
                break;
            case R.id.menu_action_items_tts:// 购买
                callback.onPurchase();
                dismiss();
                break;
            case R.id.audio_panel:// 声音
                dismiss();
                ChapterMenu.open(activity);
                break;
            case R.id.menu_action_detail:
                callback.onSettings();
                dismiss();
                break;
            // With a book id, more toggles the pager, opening it only from GONE. Without one, it
            // toggles the plain more panel, hiding the TTS button while the panel is open and
            // restoring it only if TTS is available.
            case R.id.menu_action_more:// 更多按钮
                if (seekBarPanel.getVisibility() == View.VISIBLE) {
                    seekBarPanel.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(bookId)) {
                    if (pagerPanel.getVisibility() == View.GONE) {
                        showPager(null);
                    } else {
                        hidePagerPanel(true);
                    }
                } else {
                    if (moreMenuPanel.getVisibility() == View.GONE) {
                        if (null != ttsButton) {
                            ttsButton.setVisibility(View.GONE);
                        }
                        moreMenuPanel.setVisibility(View.VISIBLE);
                    } else {

                        if (null != ttsButton && callback.isTtsAvailable()) {
                            ttsButton.setVisibility(View.VISIBLE);
                        }
                        moreMenuPanel.setVisibility(View.GONE);
                    }
                }
                return;
            case R.id.menu_catalog:// 目录
                hideMenuWithoutAnimation();
                callback.onOpenCatalog();
                break;
            case R.id.menu_brightness:// 排版
                dismiss();
                callback.onTypography();
                break;
            case R.id.menu_back_brightness:// 下载
                dismiss();
                callback.onDownload();
                break;
            case R.id.menu_settings:
                dismiss();
                callback.onSearch();
                break;
            // Closes the innermost open layer first. The more panel goes first, then the pager
            // (only with a book id), then the seek panel, which also restores the side toggle and,
            // during playback, the audio shortcut. With nothing open, the menu is dismissed.
            case R.id.reader_menu_close_area:
            case R.id.menu_action_items_container:
                if (moreMenuPanel.getVisibility() == View.VISIBLE) {
                    if (null != ttsButton && callback.isTtsAvailable()) {
                        ttsButton.setVisibility(View.VISIBLE);
                    }
                    moreMenuPanel.setVisibility(View.GONE);
                } else if (pagerPanel.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(bookId))
                        hidePagerPanel(true);
                } else if (seekBarPanel.getVisibility() == View.VISIBLE) {
                    seekBarPanel.setVisibility(View.GONE);
                    nightModeToggle.setVisibility(View.VISIBLE);
                    if (ChapterMenu.isPlaying()) {
                        audioButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    dismiss();
                }
                break;
            case R.id.menu_dimen_add:
            case R.id.menu_next_page:
                // A tap rejected by Utils.isClickAllowed returns before hiding the seek panel or
                // turning a page.
                if (!Utils.isClickAllowed(500))
                    return;
                seekBarPanel.setVisibility(View.GONE);
                callback.onNextPage();
                break;
            case R.id.menu_dimen_mius:
            case R.id.menu_prev_page:
                if (!Utils.isClickAllowed(500))
                    return;
                seekBarPanel.setVisibility(View.GONE);
                callback.onPrevPage();
                break;
            case R.id.menu_action_back:
                callback.onBackClick();
                break;
            // The selection flips before the login check. RecommendRemindCallback reads it to
            // decide between on and off, and flips it back if login is required.
            case R.id.menu_system_message_toggle:
                v.setSelected(!v.isSelected());
                AccountManager.getInstance().checkLogin(activity, new RecommendRemindCallback(this, v));
                break;
            default:
                dismiss();
                break;
        }
    }

    /**
     * Applies an update-remind change for a book and reverts the view's selection on failure.
     * Enabling while notifications are off never reaches PushHelper: it unselects the view and
     * shows the notification guide. Example: remind true followed by onFailed leaves the view
     * unselected.
     */
    final void toggleUpdateRemind(View v, String bookId, final boolean remind) {

        if (remind && !NotificationHelper.isNotificationEnabled(activity)) {
            v.setSelected(!remind);
            NotificationHelper.showNotificationGuide(activity);
            return;
        }

        PushHelper.setUpdateRemind(remind, new PushHelper.RemindCallback() {
            @Override
            public void onFailed() {
                v.setSelected(!remind);
            }

            @Override
            public void onResult(boolean isSuccess) {
            }
        }, bookId);
    }

    /**
     * Creates the pager and adapter on first use; later calls only reset it to page 0. If a
     * listener is given, its onAnimationEnd runs when the slide-in ends.
     */
    private void showPager(Animation.AnimationListener listener) {
        if (null == pager) {
            pager = (ViewPagerCompat) pagerPanel.findViewById(R.id.menu_sub_pager);
            MenuPagerAdapter adapter = new MenuPagerAdapter();
            pager.setAdapter(adapter);
            // getCount is read only here, so the dot indicator reflects the remind and reward
            // state at the pager's first opening.
            if (adapter.getCount() > 1) {
                final PagerIndicator indicator = (PagerIndicator) findView(R.id.menu_indicator);
                indicator.setVisibility(View.VISIBLE);
                indicator.setCount(adapter.getCount());
                indicator.setColor(activity.getResources().getColor(R.color.search_filter_indicator), activity.getResources().getColor(R.color.card_page_indicator));
                indicator.setRadius(Utils.dipToPx(activity, 2.5f));
                indicator.setSpace(Utils.dipToPx(activity, 6.0f));
                pager.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        indicator.setIndex(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        } else {
            pager.setCurrentItem(0);
        }
        pagerPanel.setVisibility(View.VISIBLE);
        Animation anim = getBottomInAnimation();
        pagerPanel.findViewById(R.id.menu_sub_pager_wrapper).startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null)
                    listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Let P mean a bean is present that cannot voice-read, and L the local-book check. P disables
     * the button. L without P enables it only when HomeConfig.isNetworkBookEnabled(). With
     * neither, the button is enabled, and a null bean never counts as P.
     */
    public void updateVoiceReadButton(BookPriceBean bean) {
        View voiceButton = findView(R.id.menu_night_mode);
        if (bean != null && !bean.canVoiceRead() || BookFormatChecker.isLocalBook(bookId)) {
            voiceButton.setEnabled(!(bean != null && !bean.canVoiceRead()) && HomeConfig.isNetworkBookEnabled()
                    && BookFormatChecker.isLocalBook(bookId));
        } else {
            voiceButton.setEnabled(true);
        }
    }

    /**
     * Showing the button also requires HomeConfig.isNetworkBookEnabled(); otherwise it is hidden
     * regardless of visible.
     */
    public void setAddShelfVisible(boolean visible) {
        if (visible && HomeConfig.isNetworkBookEnabled()) {
            addShelfButton.setVisibility(View.VISIBLE);
        } else {
            addShelfButton.setVisibility(View.GONE);
        }
    }

    /**
     * Decides what the download-status bar shows for book types 0 and 1; other types and an empty
     * bookId return with no change. An active download shows the tappable bar with its hints.
     * Otherwise, with purchase info, it may show a disabled, dated VIP or free note; without
     * purchase info, it hides the bar.
     */
    public void updateBuyState(Boolean isDownloadOk) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        int type = bookType;
        if (type == 0 || type == 1) {
            boolean isDownload;
            if (isDownloadOk == null) {
                // Type 0 compares the state label with the in-progress label, while type 1 asks
                // DownloadStatusUtils.isDownloading.
                isDownload = (bookType == 0) ? "正在下载".equals(DownloadStatusUtils.getDownloadState(bookId)) :
                        DownloadStatusUtils.isDownloading(bookId);
            } else {
                isDownload = isDownloadOk;
            }
            if (isDownload) {
                buyBar.setEnabled(true);
                buyBar.setVisibility(View.VISIBLE);
                buyHintText.setVisibility(View.VISIBLE);
                buyHintView.setVisibility(View.VISIBLE);
            } else {
                if (callback.hasPurchaseInfo()) {
                    if (type == 0) {
                        BookChapterCatalogBean baseCatalogItem = FavoriteManager.getChapterCatalog(bookId);
                        if (baseCatalogItem != null) {
                            // A catalog status of 2 or 3 returns early and leaves the bar as it
                            // was.
                            if (baseCatalogItem.getStatus() == 2 || baseCatalogItem.getStatus() == 3) {
                                return;
                            }
                            // A VIP book with an ad found for it keeps its current bar. Otherwise
                            // the end time is the second '|'-separated field of getVipTimeInfo.
                            if (FavoriteManager.isVip(bookId)) {
                                if (AdManager.findAd(bookId) != null)
                                    return;
                                showVipUntil(baseCatalogItem.getVipTimeInfo().split("\\|")[1]);
                            } else if (FavoriteManager.isFreeBook(bookId)) {
                                // The free-book end time is the second '|'-separated field of
                                // getActiveinfo.
                                showFreeUntil(baseCatalogItem.getActiveinfo().split("\\|")[1]);
                            } else {
                                // Other books use an end time stored by SpUtils under
                                // sp_book_info, keyed by book id. A value not after now leaves the
                                // bar as it was.
                                long endTime = SpUtils.getLong("sp_book_info", bookId);
                                if (endTime > System.currentTimeMillis()) {
                                    // The end time is formatted with Utils.DATE_TIME_FORMAT, and
                                    // stripTimeSuffix then drops the last ':' segment.
                                    String message = activity.getString(R.string.feature_active_download) + "（截止到" + stripTimeSuffix(Utils.DATE_TIME_FORMAT.format(endTime)) + "）";
                                    buyBar.setEnabled(false);
                                    buyBar.setVisibility(View.VISIBLE);
                                    buyStatusText.setText(message);
                                    buyHintText.setVisibility(View.GONE);
                                    buyHintView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else if (type == 1) {
                        EpubBuyInfoBean epubBuyInfoBean = CacheLoader.getEpubBuyInfo(bookId);
                        if (epubBuyInfoBean != null) {
                            int bookFreeType = epubBuyInfoBean.getBookFreeType();
                            String endTime = epubBuyInfoBean.getBookFreeDate();
                            // EPUB info needs a future end date: empty text, a parse result of 0
                            // or a past time all return early. Free types 3 and 4 show the VIP
                            // note, type 2 shows the free note, and other types show nothing.
                            if (TextUtils.isEmpty(endTime))
                                return;
                            long endTimeStamp = Utils.parseTime(endTime);
                            if (endTimeStamp == 0 || endTimeStamp <= System.currentTimeMillis())
                                return;
                            if (bookFreeType == 3 || bookFreeType == 4) {
                                showVipUntil(endTime);
                            } else if (bookFreeType == 2) {
                                showFreeUntil(endTime);
                            }
                        }
                    }
                } else {
                    buyBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows a disabled VIP note with the end time when that time is less than 365 days away;
     * otherwise it shows an undated note with fixed wording in the placeholder. Example: an end 30
     * days out is dated, while one 400 days out is not.
     */
    private void showVipUntil(String endTime) {
        String message = activity.getString(R.string.feature_vip_download, "");
        long endTimeStamp = Utils.parseTime(endTime);
        String text;
        if (endTimeStamp < TimeUnit.DAYS.toMillis(365) + System.currentTimeMillis()) {
            text = message + "（截止到" + stripTimeSuffix(endTime) + "）";
        } else {
            text = activity.getString(R.string.feature_vip_download, "该书");
        }
        buyBar.setEnabled(false);
        buyBar.setVisibility(View.VISIBLE);
        buyStatusText.setText(text);
        buyHintText.setVisibility(View.GONE);
        buyHintView.setVisibility(View.GONE);
    }

    /**
     * Cuts the text at its last ':'; for example, 10:30:45 becomes 10:30. Text without ':', and
     * empty or null text, come back unchanged.
     */
    private String stripTimeSuffix(String time) {
        if (!TextUtils.isEmpty(time)) {
            int index = time.lastIndexOf(":");
            if (index != -1) {
                time = time.substring(0, index);
            }
        }
        return time;
    }

    /**
     * Same layout and 365-day rule as showVipUntil, using the free-download string.
     */
    private void showFreeUntil(String endTime) {
        String message = activity.getString(R.string.feature_active_download_until, "");
        String text;
        long endTimeStamp = Utils.parseTime(endTime);
        if (endTimeStamp < TimeUnit.DAYS.toMillis(365) + System.currentTimeMillis()) {
            text = message + "（截止到" + stripTimeSuffix(endTime) + "）";
        } else {
            text = activity.getString(R.string.feature_active_download_until, "该书");
        }
        buyBar.setEnabled(false);
        buyBar.setVisibility(View.VISIBLE);
        buyStatusText.setText(text);
        buyHintText.setVisibility(View.GONE);
        buyHintView.setVisibility(View.GONE);
    }

    /**
     * Online books store the state for grid cells and update an already created bookmark cell
     * found by its tag. Offline books, whose top-bar button is the bookmark control, select that
     * button.
     */
    public void setBookmarked(boolean bookmarked) {
        if (callback.isOnlineBook()) {
            this.bookmarked = bookmarked;
            View itemView = pagerPanel.findViewWithTag(R.id.menu_action_fullscreen);
            if (itemView != null)
                itemView.setSelected(bookmarked);
        } else {
            bookmarkButton.setSelected(bookmarked);
        }
    }

    /**
     * Chapter-seek mode. The chapter bar becomes active, nightModeButton shows only for online
     * books and the main panel replaces the search panel. isCmRead entries also lose the share
     * button.
     */
    public void showSearchPanel(boolean isOnline) {
        activeSeekBar = chapterSeekBar;
        nightModeButton.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
        searchPanel.setVisibility(View.GONE);
        if (isCmRead)
            shareButton.setVisibility(View.GONE);
    }

    /**
     * Resets the seek history to the host's current position, so confirm stays disabled until a
     * new seek. Unlike applyProgress, it labels with the given chapterName. Without an active bar,
     * only the history and the confirm button change.
     */
    public void setProgressLabel(int chapterIndex, String chapterName) {

        recentProgress.clear();
        recentProgress.offer((chapterIndex));


        if (activeSeekBar != null) {
            int progress = recentProgress.peekFirst();
            activeSeekBar.setProgress(progress);
            if (activeSeekBar == pageSeekBar) {
                showPercent(progress);
            } else {
                updateProgressText(progress, chapterName);
            }
        }
        confirmButton.setEnabled(false);
    }

    /**
     * updateRemindEnabled feeds the grid lists, which are cached on first build, so the book id
     * must be set before the more pager first opens.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
        FavoriteBook entity = FavoriteManager.findBook(bookId);
        updateRemindEnabled = entity != null && entity.bookType != 1;
    }

    /**
     * Read by updateBuyState, where only 0 and 1 produce a status.
     */
    public void setBookType(int type) {
        this.bookType = type;
    }
}
