package com.baidu.shucheng.ui.bookshelf.helper;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.ShelfMode;
import com.baidu.shucheng.ui.bookshelf.SwipeRefreshLayout;
import com.baidu.shucheng.ui.main.BookShelfFragment;
import com.baidu.shucheng91.R;

/**
 * The shelf's header (the sort tip) and footer (the edit tip), and its pull to refresh, which reads
 * the books folder again.
 */
public class ShelfRefreshHelper implements SwipeRefreshLayout.OnRefreshListener {
    /** The shelf handler's message that reloads the shelf's files. */
    private static final int MSG_RELOAD = 101;

    /** Told whether the sort tip could be shown (false: the shelf keeps it for later). */
    public interface SortTipCallback {
        void onResult(boolean shown);
    }

    private final BookShelfFragment fragment;
    private final TextView headerView;
    private final TextView footerView;
    private boolean resumed;
    private boolean shown;

    public ShelfRefreshHelper(BookShelfFragment fragment) {
        this.fragment = fragment;
        headerView = tipView(fragment);
        footerView = tipView(fragment);
    }

    private static TextView tipView(BookShelfFragment fragment) {
        TextView view = new TextView(fragment.getActivity());
        view.setGravity(Gravity.CENTER);
        int padding = fragment.getResources().getDimensionPixelSize(R.dimen.shelf_tip_padding);
        view.setPadding(padding, padding, padding, padding);
        view.setVisibility(View.GONE);
        return view;
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getFooterView() {
        return footerView;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** The grid has shown its first rows. */
    public void onFirstShown() {
        shown = true;
    }

    /** The shelf is on screen and has shown its rows. */
    public boolean isReady() {
        return resumed && shown;
    }

    /** Shows the edit tip under the books (its text follows the shelf's mode), or hides it. */
    public void setTipVisible(boolean visible) {
        footerView.setText(ShelfMode.isEditing(BookshelfManager.getInstance().getMode())
                ? R.string.shelf_tip_edit : R.string.shelf_tip_long_press);
        footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows over the books how the shelf is now sorted (by time or not, folders first or not), or
     * hands the result back to keep it while the shelf is not ready.
     */
    public void showSortTip(boolean byTime, boolean foldersFirst, SortTipCallback callback) {
        if (!isReady()) {
            callback.onResult(false);
            return;
        }
        if (!byTime && !foldersFirst) {
            headerView.setVisibility(View.GONE);
            return;
        }
        headerView.setText(byTime ? R.string.shelf_tip_sorted_time : R.string.shelf_tip_sorted_folders);
        headerView.setVisibility(View.VISIBLE);
    }

    /** The footer's tip text follows the shelf's mode. */
    public void refresh() {
        if (footerView.getVisibility() == View.VISIBLE) {
            setTipVisible(true);
        }
    }

    public void scrollToTop() {
        if (fragment.getGridView() != null) {
            fragment.getGridView().setSelection(0);
        }
    }

    /** Leaving the first row hides the sort tip. */
    public void onScroll(AbsListView view, int firstVisibleItem) {
        if (firstVisibleItem > 0) {
            headerView.setVisibility(View.GONE);
        }
    }

    /** Pulled: the books folder is read again. */
    @Override
    public void onRefresh() {
        Handler handler = BookshelfManager.getInstance().getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(MSG_RELOAD);
        }
        SwipeRefreshLayout layout = fragment.getRefreshLayout();
        if (layout != null) {
            layout.setRefreshing(false);
        }
    }

    public void release() {
        resumed = false;
        shown = false;
    }
}
