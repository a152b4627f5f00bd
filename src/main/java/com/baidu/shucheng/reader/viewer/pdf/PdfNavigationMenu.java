/*
 * Builds the main PDF reading menu: a top toolbar of action buttons and a bottom overlay holding a
 * page indicator, a horizontal strip of page thumbnails and a seek bar. Pages are 0-based inside
 * the menu and shown 1-based. The thumbnail strip, the seek bar and the page-jump popup all report
 * a choice through NavigationListener.onPageSelected, and the strip and seek bar also call
 * setCurrentPage to sync the indicator, thumbnail highlight and seek bar. setPageCount must run
 * before setCurrentPage so the seek bar range and the indicator total are right.
 */
package com.baidu.shucheng.reader.viewer.pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdflib.MuPDFCore;
import com.artifex.mupdflib.PdfPreviewAdapter;
import com.artifex.mupdflib.TwoWayView;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;

class PdfNavigationMenu extends AbsPopupMenu {
    private final Activity activity;
    private NavigationListener listener;
    private View toolbar;
    private View overlayView;
    private TextView pageIndicator;
    private TwoWayView thumbnailStrip;
    private SeekBar pageSeekBar;
    private ThumbnailAdapter thumbnailAdapter;
    /**
     * Total page count, set by setPageCount and used in the indicator text and as the page-jump
     * upper bound.
     */
    private int pageCount;
    /**
     * Created the first time the page button is pressed and reused after that.
     */
    private PageJumpMenu pageJumpMenu;

    PdfNavigationMenu(Activity activity, MuPDFCore core, NavigationListener listener) {
        super(activity, !ReaderSettings.isScreenControl());
        this.activity = activity;
        this.listener = listener;
        inflate(R.layout.rd_pdf_navigation_menu);

        // menuClickListener is a field initializer, which Java runs before this constructor body,
        // so it is already non-null here.
        findView(R.id.finish_button).setOnClickListener(menuClickListener);

        toolbar = findView(R.id.toolbar_layout);
        overlayView = findView(R.id.overlay_view);
        pageIndicator = (TextView) findView(R.id.page_indicator);

        findView(R.id.settings_button).setOnClickListener(menuClickListener);
        findView(R.id.search_button).setOnClickListener(menuClickListener);
        findView(R.id.outline_button).setOnClickListener(menuClickListener);
        findView(R.id.bookmark_button).setOnClickListener(menuClickListener);
        findView(R.id.draw_button).setOnClickListener(menuClickListener);
        findView(R.id.page_button).setOnClickListener(menuClickListener);

        thumbnailStrip = (TwoWayView) findView(R.id.thumbnail_strip);
        thumbnailStrip.setOrientation(TwoWayView.Orientation.HORIZONTAL);
        thumbnailAdapter = new ThumbnailAdapter(activity, core);
        thumbnailStrip.setAdapter(thumbnailAdapter);
        // Thumbnail positions are 0-based page indexes, passed unchanged to the listener and to
        // setCurrentPage.
        thumbnailStrip.setOnItemClickListener((parent, view, position, id) -> {
            listener.onPageSelected(position);
            setCurrentPage(position);
        });

        pageSeekBar = (SeekBar) findView(R.id.seek_bar);
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move the strip; setProgress calls from setCurrentPage arrive
                // with fromUser false and are ignored here.
                if (fromUser) {
                    scrollThumbnailTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Navigation happens once on release, not on every progress step during the drag.
                PdfNavigationMenu.this.listener.onPageSelected(seekBar.getProgress());
                setCurrentPage(seekBar.getProgress());
            }
        });
    }

    /**
     * Scrolls the strip so the given page's thumbnail sits centered. The offset is half the strip
     * width minus half a thumbnail width: a 1080 px strip with 120 px thumbnails puts the item 480
     * px from the left edge. With an empty adapter nothing happens.
     */
    private void scrollThumbnailTo(int position) {
        if (thumbnailAdapter.getCount() > 0) {
            int thumbWidth = thumbnailAdapter.getPreviewSize().x;
            thumbnailStrip.setSelectionFromOffset(position, thumbnailStrip.getWidth() / 2 - thumbWidth / 2);
        }
    }

    private void showPageJump() {
        if (pageJumpMenu == null) {
            // The popup works in 1-based numbers, so entering 5 selects page index 4.
            pageJumpMenu = new PageJumpMenu(activity, pageNumber -> listener.onPageSelected(pageNumber - 1));
        }
        // Seek bar progress holds the current 0-based page, so adding one gives the number shown
        // as the popup hint.
        pageJumpMenu.showForPage(pageSeekBar.getProgress() + 1, pageCount);
    }

    void setCurrentPage(int currentPage) {
        // Page index 0 of 10 pages reads 1 / 10.
        String text = (currentPage + 1) + " / " + pageCount;
        pageIndicator.setText(text);
        thumbnailAdapter.setCurrentViewing(currentPage);
        // Setting progress here does not scroll the strip, because the seek bar listener only
        // reacts to user changes.
        pageSeekBar.setProgress(currentPage);
    }

    @Override
    protected void onShowMenu() {
        // Both views start hidden. The toolbar then appears after the delay, and the indicator
        // appears only once the overlay has finished its entrance animation.
        pageIndicator.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        Animation animToolbar = getToolbarEnterAnimation();
        // The toolbar entrance and the thumbnail centering run together, 100 ms after the overlay
        // starts animating.
        runDelayed(() -> {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.startAnimation(animToolbar);
            scrollThumbnailTo(pageSeekBar.getProgress());
        }, 100L);

        overlayView.setVisibility(View.VISIBLE);
        Animation animOverlay = getPanelEnterAnimation();
        overlayView.startAnimation(animOverlay);
        animOverlay.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pageIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // Seek bar progress runs 0..pageCount-1, matching the 0-based page indexes; 10 pages gives
        // a max of 9.
        pageSeekBar.setMax(pageCount - 1);
    }

    @Override
    protected void onHideMenu() {
        // The indicator and toolbar disappear at once. The overlay keeps drawing through its exit
        // animation and becomes invisible only when that animation ends.
        pageIndicator.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        Animation animToolbar = getToolbarExitAnimation();
        toolbar.startAnimation(animToolbar);

        Animation animOverlay = getPanelExitAnimation();
        overlayView.startAnimation(animOverlay);
        animOverlay.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the overlay's space in the layout while it is
                // hidden.
                overlayView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each case requests dismiss before calling the listener or opening the page jump.
            switch (view.getId()) {
                case R.id.finish_button:
                    dismiss();
                    break;

                case R.id.settings_button:
                    dismiss();
                    listener.onSettingsClicked();
                    break;

                case R.id.search_button:
                    dismiss();
                    listener.onSearchClicked();
                    break;

                case R.id.outline_button:
                    dismiss();
                    listener.onOutlineClicked();
                    break;

                case R.id.bookmark_button:
                    dismiss();
                    listener.onBookmarkClicked();
                    break;

                case R.id.draw_button:
                    dismiss();
                    listener.onDrawClicked();
                    break;

                case R.id.page_button:
                    dismiss();
                    showPageJump();
                    break;
            }
        }
    };

    @Override
    public void setPageNavigator(PageNavigator navigator) {

    }

    /**
     * View holder for one thumbnail cell, pairing the page image with an icon that switches
     * between selected and unselected drawables.
     */
    private class ThumbnailHolder extends PdfPreviewAdapter.AdapterViewHolder {
        private View rootView;
        private ImageView thumbnailView;
        private ImageView selectedIcon;

        @SuppressLint("InflateParams")
        public ThumbnailHolder() {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so the root layout parameters declared in the layout file
            // are not applied here.
            rootView = inflater.inflate(R.layout.rd_thumbnail_holder, null);
            thumbnailView = (ImageView) rootView.findViewById(R.id.imageView);
            selectedIcon = (ImageView) rootView.findViewById(R.id.selected_icon);
        }

        @Override
        public View getView() {
            return rootView;
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            thumbnailView.setImageBitmap(bitmap);
        }

        @Override
        public void setLoading() {
            // Shows an empty image while the page preview is still pending.
            thumbnailView.setImageBitmap(null);
        }

        @Override
        public void setSelected(boolean selected) {
            if (selected) {
                selectedIcon.setImageResource(R.drawable.ic_selected);
            } else {
                selectedIcon.setImageResource(R.drawable.ic_unselected);
            }
        }
    }

    private class ThumbnailAdapter extends PdfPreviewAdapter {
        private Point previewSize;

        ThumbnailAdapter(Context context, MuPDFCore core) {
            super(context, core);
        }

        @Override
        protected Point getPreviewSize() {
            // Read once from dimension resources and then cached, because scrollThumbnailTo asks
            // for it on every user seek step.
            if (previewSize == null) {
                int w = (int) getContext().getResources().getDimension(R.dimen.pdf_thumb_preview_w);
                int h = (int) getContext().getResources().getDimension(R.dimen.pdf_thumb_preview_h);
                previewSize = new Point(w, h);
            }
            return previewSize;
        }

        @Override
        public int getThumbnailRoundCorner() {
            // Converts 2 dp to pixels for the current display density.
            return Utils.dipToPx(getContext(), 2.0F);
        }

        @Override
        protected AdapterViewHolder getViewHolder() {
            return new ThumbnailHolder();
        }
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

    interface NavigationListener {
        void onPageSelected(int pageNumber);

        void onSettingsClicked();

        void onSearchClicked();

        void onOutlineClicked();

        void onBookmarkClicked();

        void onDrawClicked();
    }
}
