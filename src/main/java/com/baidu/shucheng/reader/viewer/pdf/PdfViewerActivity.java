package com.baidu.shucheng.reader.viewer.pdf;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.artifex.mupdflib.MuPDFCore;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.ReaderSettings;

import java.io.IOException;

/**
 * The PDF viewer: shows one page of the file in the extra "absolutePath"; a tap on the page opens
 * the navigation menu (thumbnails, seek bar, page jump, view mode).
 */
public class PdfViewerActivity extends BaseActivity
        implements PdfNavigationMenu.NavigationListener, ViewModeMenu.ModeChangeListener {
    private MuPDFCore core;
    private ImageView pageView;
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
        pageView = (ImageView) findViewById(R.id.pdf_page_view);
        pageView.setOnClickListener(v -> navigationMenu.show());
        navigationMenu = new PdfNavigationMenu(this, core, this);
        navigationMenu.setPageCount(core.countPages());
        onThemeChanged();
        showPage(0);
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.pdf_viewer;
    }

    private void showPage(int page) {
        currentPage = Math.max(0, Math.min(page, core.countPages() - 1));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        PointF size = core.getPageSize(currentPage);
        int width = dm.widthPixels;
        int height = (int) (width * size.y / size.x);
        pageView.setImageBitmap(core.drawPage(currentPage, width, height));
        navigationMenu.setCurrentPage(currentPage);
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

    /** The menu's night-mode switch (read screen set 1) shows the page in inverted colours. */
    @Override
    public void onThemeChanged() {
        if (ReaderSettings.getReadScreenSet() == 1) {
            pageView.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                    -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0})));
        } else {
            pageView.clearColorFilter();
        }
    }

    @Override
    public void onLayoutChanged() {
        showPage(currentPage);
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
