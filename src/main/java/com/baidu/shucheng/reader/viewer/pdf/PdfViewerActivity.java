package com.baidu.shucheng.reader.viewer.pdf;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.artifex.mupdflib.MuPDFCore;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.ReaderSettings;

import java.io.IOException;

/**
 * The PDF viewer: shows the pages of the file in the extra "absolutePath" in the view mode's way
 * (ReaderSettings' PDF page-turn mode: 2 one page a screen, turned across; else one scrolled
 * column); a tap on a page opens the navigation menu (thumbnails, seek bar, page jump, view mode).
 */
public class PdfViewerActivity extends BaseActivity
        implements PdfNavigationMenu.NavigationListener, ViewModeMenu.ModeChangeListener {
    private MuPDFCore core;
    private RecyclerView pagesView;
    private final PagerSnapHelper pageSnap = new PagerSnapHelper();
    private PdfNavigationMenu navigationMenu;
    private ViewModeMenu viewModeMenu;
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("absolutePath");
        try {
            core = path == null ? null : new MuPDFCore(path);
        } catch (IOException e) {
            core = null;
        }
        if (core == null || core.countPages() <= 0) {
            Toast.makeText(this, R.string.pdf_open_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.rd_pdf_viewer);
        pagesView = (RecyclerView) findViewById(R.id.pdf_pages);
        pagesView.setAdapter(new PageAdapter());
        pagesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // the current page is the one in the middle of the screen
                android.view.View middle = recyclerView.findChildViewUnder(recyclerView.getWidth() / 2f,
                        recyclerView.getHeight() / 2f);
                int page = middle == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(middle);
                if (page != RecyclerView.NO_POSITION && page != currentPage) {
                    currentPage = page;
                    navigationMenu.setCurrentPage(currentPage);
                }
            }
        });
        navigationMenu = new PdfNavigationMenu(this, core, this);
        navigationMenu.setPageCount(core.countPages());
        onLayoutChanged();
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.pdf_viewer;
    }

    private void showPage(int page) {
        currentPage = Math.max(0, Math.min(page, core.countPages() - 1));
        pagesView.scrollToPosition(currentPage);
        navigationMenu.setCurrentPage(currentPage);
    }

    /** Page mode (2): one page a screen, turned across; else the scroll mode's column. */
    private boolean isPageMode() {
        return ReaderSettings.getPdfPageTurnMode() == 2;
    }

    @Override
    public void onPageSelected(int pageNumber) {
        showPage(pageNumber);
    }

    @Override
    public void onSettingsClicked() {
        if (viewModeMenu == null) {
            viewModeMenu = new ViewModeMenu(this, this);
        }
        viewModeMenu.show();
    }

    // The renderer stand-in has no text layer, outline, bookmarks or ink: these do nothing.
    @Override
    public void onSearchClicked() {
    }

    @Override
    public void onOutlineClicked() {
    }

    @Override
    public void onBookmarkClicked() {
    }

    @Override
    public void onDrawClicked() {
    }

    /** The menu's night-mode switch (read screen set 1) shows the pages in inverted colours. */
    @Override
    public void onThemeChanged() {
        pagesView.getAdapter().notifyDataSetChanged();
    }

    /** The view mode changed (or the viewer opens): the pages are laid out anew at the current page. */
    @Override
    public void onLayoutChanged() {
        boolean pageMode = isPageMode();
        pagesView.setLayoutManager(new LinearLayoutManager(this,
                pageMode ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        pageSnap.attachToRecyclerView(pageMode ? pagesView : null);
        pagesView.getAdapter().notifyDataSetChanged();
        showPage(currentPage);
    }

    /** One view a page: the whole screen in page mode, the screen's width in scroll mode. */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView page = new ImageView(parent.getContext());
            page.setId(R.id.pdf_page_view);
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.setOnClickListener(v -> navigationMenu.show());
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView page = (ImageView) holder.itemView;
            int width = getResources().getDisplayMetrics().widthPixels;
            PointF size = core.getPageSize(position);
            int height = (int) (width * size.y / size.x);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    isPageMode() ? ViewGroup.LayoutParams.MATCH_PARENT : height));
            page.setImageBitmap(core.drawPage(position, width, height));
            if (ReaderSettings.getReadScreenSet() == 1) {
                page.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                        -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0})));
            } else {
                page.clearColorFilter();
            }
        }

        @Override
        public int getItemCount() {
            return core.countPages();
        }
    }

    @Override
    protected void onDestroy() {
        if (navigationMenu != null) {
            navigationMenu.dismiss();
        }
        if (viewModeMenu != null) {
            viewModeMenu.dismiss();
        }
        super.onDestroy();
    }
}
