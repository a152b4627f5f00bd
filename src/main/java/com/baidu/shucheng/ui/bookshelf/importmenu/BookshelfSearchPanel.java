/*
 * Shows the contents of one shelf folder as a draggable grid, with a header that switches between
 * a title, an inline search input and a drag hint. show() must run first: it inflates the layout,
 * attaches it to the fragment's view and assigns the views that every other method reads. Text
 * typed in the input is stored through saveSearchText and applied with filterBooks whenever the
 * bar closes, whether from cancel, the IME, a touch outside, the end of a drag or dismissSearch.
 * Drag callbacks reorder the adapter's file list, persist the order through BookShelfDao, reload
 * the grid and swap the header between its normal and drag-hint states.
 */
package com.baidu.shucheng.ui.bookshelf.importmenu;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfEmptyChecker;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.adapter.BookshelfAdapter;
import com.baidu.shucheng.ui.bookshelf.collision.CollisionCheck;
import com.baidu.shucheng.ui.bookshelf.drag.BaseDragHandler;
import com.baidu.shucheng.ui.bookshelf.panel.BookshelfEditManager;
import com.baidu.shucheng.ui.bookshelf.panel.BookshelfPanel;
import com.baidu.shucheng.ui.main.MainHost;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.ClearTextHelper;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.view.LengthLimitWatcher;
import com.baidu.shucheng91.util.Utils;

import framework.core.base.ui.fragment.BaseFragment;

import java.io.File;
import java.util.List;

/**
 * Fields such as gridView, adapter, currentFile, rootView, titleView, title and addButton are not
 * declared here and come from BookshelfPanel.
 */
public class BookshelfSearchPanel extends BookshelfPanel implements View.OnClickListener {

    private LinearLayout emptyTipLayout;
    private EditText searchInput;
    private View searchBarContainer;
    private View dragHintView;
    private View normalHeaderView;
    /**
     * One pair of animations is shared by both header views, so each start on one view reuses the
     * same Animation instance.
     */
    private Animation showAnim;
    private Animation hideAnim;

    public BookshelfSearchPanel(BaseFragment fragment) {
        super();
        this.fragment = fragment;
        // The activity is taken from the fragment before the animations load, because
        // AnimationUtils needs it as the context.
        this.activity = fragment.getHostActivity();
        showAnim = AnimationUtils.loadAnimation(activity, R.anim.ux_bookshelf_search_panel_show);
        hideAnim = AnimationUtils.loadAnimation(activity, R.anim.ux_bookshelf_search_panel_dismiss);
    }

    @Override
    public void updateColumnCount() {
        // gridView stays null until show() builds the grid, so an earlier column change is
        // dropped; setupGridView applies the current columnCount anyway.
        if (gridView == null) {
            return;
        }
        gridView.setNumColumns(BookshelfConfig.columnCount);
    }

    @Override
    public boolean isSearchBarShown() {
        // Null before setupSearchBar runs. isShown also needs every ancestor visible, and the bar
        // starts INVISIBLE, so it reads false until expanded.
        if (searchBarContainer != null) {
            return searchBarContainer.isShown();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks closer together than the interval checked by isValidClick(300) are dropped.
        if (!Utils.isValidClick(300)) {
            return;
        }

        switch (v.getId()) {
            case R.id.menu_search_new:
                tryOpenSearch();
                break;
            case R.id.ux_search_cancel:
                collapseSearchBar();
                break;
            case R.id.ux_search_back:
                Utils.hideKeyboard(searchInput);
                // Message 103 is only sent when the manager has a handler; otherwise the back
                // click just hides the keyboard.
                Handler handler = BookshelfManager.getInstance().getHandler();
                if (handler != null) {
                    handler.sendEmptyMessage(103);
                }
                break;
            case R.id.add_button:
                onAddClick();
                break;
        }
    }

    /**
     * The bar opens only if the shelf has data, this folder has files and a folder is set. A
     * folder on the SD card gets a toast instead.
     */
    private void tryOpenSearch() {
        if (BookshelfEmptyChecker.isEmpty(BookshelfManager.getInstance().getShelfData())) {
            return;
        }
        if (adapter.getFiles().isEmpty()) {
            return;
        }
        if (currentFile != null) {
            if (Utils.isOnSdCard(currentFile)) {
                ToastUtil.show(R.string.str_no_search_when_in_sd_card);
            } else {
                expandSearchBar();
            }
        }
    }

    /**
     * The first call builds the adapter and drag handler; later calls only refresh the existing
     * adapter.
     */
    private void setupGridView() {
        gridView = rootView.findViewById(R.id.gridview);
        if (adapter == null) {
            //noinspection unchecked
            adapter = new BookshelfAdapter(activity, BookNames.listFiles(currentFile), true);
            gridView.setNumColumns(BookshelfConfig.columnCount);
            // Folder items are loaded before setAdapter, so the grid's first layout already sees
            // them.
            loadFolderItems();
            gridView.setAdapter(adapter);

            gridView.setDragViewId(R.id.gv_book_icon);
            gridView.setDragViewProcess(new BaseDragHandler() {
                @Override
                public boolean isDragEnabled(int position) {
                    return ((MainHost) fragment).getShelfFragment().canDrag();
                }

                @Override
                public List<String> getDragTargets(int startIndex, int endIndex) {
                    return mergeFiles(activity, currentFile.getAbsolutePath(),
                            adapter.getFiles(), adapter.getItems(),
                            startIndex, endIndex);
                }

                @Override
                public void onGridChanged(int dragPos, int dropPos) {
                    List<File> fileList = adapter.getFiles();
                    // Both indexes are checked against the list size. Example: with 4 files,
                    // dragging 1 to 3 removes index 1, leaving 3 items, and adds at index 3, so
                    // the dragged file ends up last.
                    if (fileList.size() > dragPos && fileList.size() > dropPos) {
                        File origin = fileList.get(dragPos);
                        fileList.remove(dragPos);
                        fileList.add(dropPos, origin);

                        BookShelfDao.saveOrder(fileList);
                        // The order is saved before the reload. runOnUiThread runs the reload at
                        // once when already on the main thread and posts it otherwise.
                        activity.runOnUiThread(() -> BookshelfSearchPanel.this.reloadBooks());
                    }
                }

                @Override
                public CollisionCheck getDragZone() {
                    return prepareDrag(activity, gridView);
                }

                @Override
                public void onCancel() {
                    // A cancelled drag also closes an open search bar, with its animation and
                    // filter.
                    if (isSearchBarShown()) {
                        collapseSearchBar();
                    }
                }

                @Override
                public void onDragEnd() {
                    // Unlike collapseSearchBar, this closes the bar without animation before the
                    // header swaps back.
                    commitSearchText();
                    dragHintView.setVisibility(View.GONE);
                    dragHintView.startAnimation(hideAnim);

                    normalHeaderView.setVisibility(View.VISIBLE);
                    normalHeaderView.startAnimation(showAnim);
                }

                @Override
                public void onDragStart() {
                    // The visibility checks stop repeated start callbacks from replaying the
                    // animations.
                    if (normalHeaderView.getVisibility() == View.VISIBLE) {
                        normalHeaderView.setVisibility(View.GONE);
                        normalHeaderView.startAnimation(hideAnim);
                    }
                    if (dragHintView.getVisibility() == View.GONE) {
                        dragHintView.setVisibility(View.VISIBLE);
                        dragHintView.startAnimation(showAnim);
                    }
                }

                @Override
                public boolean canSwap(int dragPos, int dropPos) {
                    // Out-of-range positions never swap; in range, canMerge on the two files
                    // decides.
                    if (adapter.getFiles().size() > dragPos && adapter.getFiles().size() > dropPos) {
                        File origin = adapter.getFiles().get(dragPos);
                        File target = adapter.getFiles().get(dropPos);
                        return canMerge(activity, origin, target);
                    }
                    return false;
                }

                @Override
                public String getDragKey() {
                    // Gives an empty key when no folder is set, instead of throwing on
                    // currentFile.
                    return currentFile == null ? "" : currentFile.getAbsolutePath();
                }

                @Override
                public boolean isDragging() {
                    return true;
                }
            });

        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupSearchBar() {
        // Bar views are looked up and wired here, so show() must set title before calling this.
        searchBarContainer = rootView.findViewById(R.id.ux_search_container);
        searchInput = rootView.findViewById(R.id.ux_search_input);
        rootView.findViewById(R.id.ux_search_cancel).setOnClickListener(this);
        // The 255-length watcher is attached only when the app setting enables input limits.
        if (AppSettings.getInstance().isInputLimitEnabled()) {
            searchInput.addTextChangedListener(new LengthLimitWatcher(searchInput, 255));
        }
        titleView = rootView.findViewById(R.id.menu_search_new);
        titleView.setText(title);
        searchInput.setText(title);
        // INVISIBLE rather than GONE keeps the bar's layout space while isSearchBarShown still
        // reads false.
        searchBarContainer.setVisibility(View.INVISIBLE);
        ClearTextHelper.attach(rootView.findViewById(R.id.ux_search_container));
        titleView.setOnClickListener(this);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // IME actions such as "done" arrive without a key event
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                // IME_NULL covers the Enter key and IME_ACTION_DONE the done button. Returning
                // true consumes every editor action, including ones ignored here.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideKeyboard(v);
                    collapseSearchBar();
                }
            }
            return true;
        });
    }

    /**
     * Runs on a background thread from show(). The folder path is marked before the bar opens, so
     * the auto-open happens once per path, and view.post moves the UI work to the main thread.
     */
    private void showHintOnce() {
        if (BookShelfDao.isGuideShown(currentFile.getAbsolutePath())) {
            return;
        }
        BookShelfDao.markGuideShown(currentFile.getAbsolutePath());
        View view = normalHeaderView;
        if (view == null) {
            return;
        }
        view.post(this::tryOpenSearch);
    }

    private void expandSearchBar() {
        titleView.setVisibility(View.GONE);
        // The input starts with the text currently shown as the title.
        searchInput.setText(titleView.getText());

        // The bar grows horizontally from half to full width around its centre over 200, and only
        // when it is not already shown.
        if (!isSearchBarShown()) {
            ScaleAnimation openAnim = new ScaleAnimation(0.5F, 1.0F, 1.0F, 1.0F,
                    Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            openAnim.setDuration(200);
            openAnim.setFillAfter(false);
            //因为是一个先从没有到拉伸动画的动画
            //所以插值器采用先快后慢效果更好
            openAnim.setInterpolator(activity, android.R.anim.decelerate_interpolator);
            openAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The bar is made visible when the animation starts.
                    searchBarContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Focus, caret and keyboard wait until the bar is fully open.
                    searchInput.requestFocus();
                    searchInput.setSelection(searchInput.getText().length());
                    Utils.showKeyboard(searchInput);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            searchBarContainer.startAnimation(openAnim);
        }
    }


    private void collapseSearchBar() {
        // The text is saved even when the bar is already closed; filtering and the closing
        // animation happen only when it is shown.
        String keyword = searchInput.getText().toString();
        saveSearchText(keyword);
        if (isSearchBarShown()) {
            Utils.hideKeyboard(searchInput);
            ScaleAnimation openAnim = new ScaleAnimation(1.0F, 0.5F, 1.0F, 1.0F,
                    Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            openAnim.setDuration(200);
            openAnim.setFillAfter(false);
            //因为是一个先从有到收缩动画的动画
            //所以插值器采用先慢后快效果更好
            openAnim.setInterpolator(activity, android.R.anim.accelerate_interpolator);
            openAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    titleView.setVisibility(View.VISIBLE);
                    // The title returns only at the end of the animation, but filterBooks below
                    // runs right away without waiting.
                    searchBarContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            searchBarContainer.startAnimation(openAnim);

            filterBooks(keyword);
        }
    }

    /**
     * Same steps as collapseSearchBar, except the views switch at once, with no animation.
     */
    private void commitSearchText() {
        String keyword = searchInput.getText().toString();
        saveSearchText(keyword);
        if (isSearchBarShown()) {
            Utils.hideKeyboard(searchInput);
            filterBooks(keyword);
            titleView.setVisibility(View.VISIBLE);
            searchBarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void show(File searchDir) {
        // currentFile is set before anything else. If the fragment has no view, the method returns
        // with the layout inflated but never attached or wired.
        currentFile = searchDir;
        rootView = (LinearLayout) View.inflate(activity, R.layout.bookshelf_search, null);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).updateTopView(rootView.findViewById(R.id.top_view));
        }
        ViewGroup parent = (ViewGroup) fragment.getView();
        if (parent == null) {
            return;
        }
        // resetPanel runs before the new layout is added to the parent.
        resetPanel();
        parent.addView(rootView, new RelativeLayout.LayoutParams(-1, -1));
        // title must be set before setupSearchBar, which copies it into the title view and the
        // input.
        title = BookNames.getDisplayName(currentFile);
        setupSearchBar();
        setupGridView();
        rootView.findViewById(R.id.search_backgroud).setOnTouchListener(outsideTouchListener);
        searchInput.setText(title);
        // The drag hint starts hidden; onDragStart reveals it.
        dragHintView = rootView.findViewById(R.id.ux_drag_layout);
        dragHintView.setVisibility(View.GONE);
        normalHeaderView = rootView.findViewById(R.id.ux_normal_layout);
        rootView.setOnClickListener(this);
        emptyTipLayout = rootView.findViewById(R.id.empty_tip_layout);
        addButton = rootView.findViewById(R.id.add_button);
        addButton.setOnClickListener(this);
        rootView.findViewById(R.id.ux_search_back).setOnClickListener(this);
        bindViews();
        // emptyTipLayout was assigned just above; updateEmptyTip would throw on null before that.
        updateEmptyTip();
        ThreadUtils.runAsync(this::showHintOnce);
    }

    @Override
    protected void updateEmptyTip() {
        // Emptiness is judged on the whole shelf's data, not on this folder's files.
        boolean empty = BookshelfEmptyChecker.isEmpty(BookshelfManager.getInstance().getShelfData());
        if (empty) {
            emptyTipLayout.setVisibility(View.VISIBLE);
        } else {
            emptyTipLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener outsideTouchListener = (view, event) -> {
        // Only ACTION_DOWN acts: it closes the bar if open, otherwise dismisses the edit manager.
        // Returning true consumes every touch on the background.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isSearchBarShown()) {
                collapseSearchBar();
            } else {
                BookshelfEditManager.getInstance().dismiss();
            }
        }
        return true;
    };

    @Override
    public void dismissSearch() {
        // The keyboard is hidden through the activity first, then the bar is closed, which saves
        // the text and, if the bar was shown, filters the books.
        Utils.hideKeyboardFor(activity, searchInput);
        collapseSearchBar();
    }
}
