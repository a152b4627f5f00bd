/*
 * Shows the shelf's books in a grid with header rows before them and footer rows after them, and
 * lets a long press start dragging a book. setAdapter wraps the shelf's adapter in a
 * WrapperAdapter, which gives each header and each footer a full row of cells, so grid positions
 * and shelf positions differ and toShelfPosition converts between them. A GestureDetector is fed
 * from both touch methods, and a long press runs startDrag, which may put the shelf into edit mode
 * and set dragFrom. While dragFrom is set, the grid takes every touch. On release it either merges
 * the two books or swaps them through the DragProcess. DragState is kept in step with dragFrom.
 */
package com.baidu.shucheng.ui.bookshelf;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.baidu.shucheng.ui.bookshelf.drag.DragProcess;
import com.baidu.shucheng.ui.bookshelf.drag.DragState;
import com.baidu.shucheng91.setting.ReaderSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's grid: a header row and a footer row around the books, and in cover mode a long press
 * that puts the shelf into edit mode and drags the pressed book (dropped on another place it moves
 * there, dropped on another book both go into a new folder).
 */
public class DragGridView extends GridView {
    /** The shelf handler's message that puts the shelf into edit mode. */
    private static final int MSG_EDIT = 121;

    /**
     * Each view here takes a whole row of cells above the books, in the order added.
     */
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /**
     * The adapter given to setAdapter. The adapter the GridView actually uses is the wrapper.
     */
    private ListAdapter innerAdapter;
    private WrapperAdapter wrapper;
    private DragProcess dragProcess;
    private int dragViewId;
    /**
     * Shelf position of the book being dragged, or -1 when nothing is dragged. It decides whether
     * the touch methods handle events as a drag.
     */
    private int dragFrom = -1;
    private final GestureDetector gestureDetector;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the long press is used. It fires from the events that the two touch methods pass to
        // the detector.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                startDrag(e);
            }
        });
    }

    public void addHeader(View view) {
        headers.add(view);
        // The wrapper's cell count depends on the number of headers, so the grid must be told that
        // its data changed.
        relayout();
    }

    public void addFooter(View view) {
        footers.add(view);
        relayout();
    }

    public void setDragViewId(int id) {
        dragViewId = id;
    }

    public int getDragViewId() {
        return dragViewId;
    }

    public void setDragViewProcess(DragProcess process) {
        dragProcess = process;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        innerAdapter = adapter;
        // The wrapper's constructor registers on innerAdapter, so it is built only for a non-null
        // adapter.
        wrapper = adapter == null ? null : new WrapperAdapter();
        super.setAdapter(wrapper);
    }

    /** The shelf's adapter (without the header and footer rows). */
    public ListAdapter getShelfAdapter() {
        return innerAdapter;
    }

    /** Lays the rows out again (after the columns or the rows changed). */
    public void relayout() {
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
        requestLayout();
    }

    private int columns() {
        // Keeps the count at least 1, so the row arithmetic in the wrapper never divides by zero
        // or by a negative column count.
        return Math.max(1, getNumColumns());
    }

    /** The shelf position of a grid position; -1 for the header and footer rows. */
    public int toShelfPosition(int gridPosition) {
        // With 2 headers and 3 columns the books start at grid position 6, so 6 maps to 0 and 5
        // maps to -1.
        int position = gridPosition - headers.size() * columns();
        // Footer cells and the empty cells that pad the last book row also give -1.
        return innerAdapter != null && position >= 0 && position < innerAdapter.getCount() ? position : -1;
    }

    private void startDrag(MotionEvent e) {
        // Dragging works only in cover mode.
        if (!ReaderSettings.isGridMode() || innerAdapter == null) {
            return;
        }
        int position = toShelfPosition(pointToPosition((int) e.getX(), (int) e.getY()));
        List<File> files = BookshelfManager.getInstance().getShelfFiles();
        // The position is checked against BookshelfManager's file list rather than the adapter, so
        // the two lists are expected to be in the same order.
        if (position < 0 || position >= files.size()) {
            return;
        }
        File file = files.get(position);
        BookshelfManager manager = BookshelfManager.getInstance();
        // The first long press outside edit mode asks the shelf's handler for edit mode and
        // selects the pressed book. A folder is not selected, and a book already selected is not
        // added twice.
        if (!ShelfMode.isEditing(manager.getMode())) {
            Handler handler = manager.getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(MSG_EDIT);
            }
            if (!file.isDirectory() && !manager.getSelectedFiles().contains(file)) {
                manager.getSelectedFiles().add(file);
            }
        }
        // Once dragFrom is set, onInterceptTouchEvent returns true, and the rest of the gesture
        // comes to onTouchEvent instead of the pressed child.
        if (dragProcess != null && dragProcess.canDrag(position)) {
            dragFrom = position;
            DragState.getInstance().setDragging(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector sees events here even when a child would consume them, so a long press on a
        // book is still noticed.
        gestureDetector.onTouchEvent(ev);
        return dragFrom >= 0 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom < 0) {
            gestureDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
        // While dragging, move events are consumed and nothing else happens until the finger lifts
        // or the gesture is cancelled.
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int from = dragFrom;
            // The drag ends on a cancel as well as on an up.
            dragFrom = -1;
            DragState.getInstance().setDragging(false);
            int gridPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            int to = toShelfPosition(gridPosition);
            // A cancel, a drop on a header, footer or empty cell (to is -1), or a drop back on the
            // same book changes nothing.
            if (action == MotionEvent.ACTION_UP && to >= 0 && to != from && dragProcess != null) {
                // getChildAt counts only visible children, so the first visible position is
                // subtracted.
                View target = getChildAt(gridPosition - getFirstVisiblePosition());
                if (target != null && isOverCenter(target, ev) && dragProcess.canMerge(from, to)) {
                    dragProcess.onMerge(from, to);
                    Handler handler = BookshelfManager.getInstance().getHandler();
                    if (handler != null) {
                        // In ShelfHandler, message 101 reloads the shelf's contents, which now
                        // include the new folder.
                        handler.sendEmptyMessage(101);
                    }
                } else {
                    // A drop off the target's centre, or a pair that cannot merge, moves the
                    // dragged book to the target's place.
                    dragProcess.onSwap(from, to);
                }
            }
        }
        // Every event during a drag is consumed.
        return true;
    }

    /** A drop on the middle half of a book means "into one folder with it". */
    private static boolean isOverCenter(View target, MotionEvent ev) {
        // For a 200 by 300 cell at left 0 and top 0, a drop counts as centred only when 50 < x <
        // 150 and 75 < y < 225.
        float quarterW = target.getWidth() / 4f;
        float quarterH = target.getHeight() / 4f;
        return ev.getX() > target.getLeft() + quarterW && ev.getX() < target.getRight() - quarterW
                && ev.getY() > target.getTop() + quarterH && ev.getY() < target.getBottom() - quarterH;
    }

    /**
     * The shelf's items after one row per header and before one row per footer; a header or footer
     * takes the first cell of its row, the other cells of that row stay empty.
     */
    private class WrapperAdapter extends BaseAdapter {
        /**
         * Forwards the shelf adapter's changes, so the grid also updates when only the books
         * change.
         */
        WrapperAdapter() {
            innerAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return headers.size() * columns();
        }

        /**
         * With footers, the book count is rounded up to whole rows so the first footer starts a
         * new row. For example, 7 books in 3 columns take 9 cells.
         */
        private int itemCells() {
            int count = innerAdapter.getCount();
            return footers.isEmpty() ? count : (count + columns() - 1) / columns() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + itemCells() + footers.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            int inner = position - headerCells();
            return inner >= 0 && inner < innerAdapter.getCount() ? innerAdapter.getItem(inner) : null;
        }

        @Override
        public long getItemId(int position) {
            // The grid position itself is the id, so header and footer cells get ids too.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Header, footer and padding cells report IGNORE_ITEM_VIEW_TYPE, so the grid never
            // recycles them into book views.
            return innerAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int inner = position - headerCells();
            if (inner >= 0 && inner < innerAdapter.getCount()) {
                return innerAdapter.getItemViewType(inner);
            }
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean isEnabled(int position) {
            int inner = position - headerCells();
            // Header, footer and padding cells are never clickable.
            return inner >= 0 && inner < innerAdapter.getCount() && innerAdapter.isEnabled(inner);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cols = columns();
            if (position < headerCells()) {
                // A header sits in the first cell of its row, and the rest of that row gets blank
                // views.
                return position % cols == 0 ? detach(headers.get(position / cols)) : new View(parent.getContext());
            }
            int inner = position - headerCells();
            if (inner < innerAdapter.getCount()) {
                // The convertView can be handed on safely, because ignored view types are never
                // recycled.
                return innerAdapter.getView(inner, convertView, parent);
            }
            // Cells are counted from the first footer row. With 3 columns, cell 3 shows the second
            // footer, and cells 1, 2, 4 and 5 are blank.
            int footerCell = inner - itemCells();
            if (footerCell >= 0 && footerCell % cols == 0) {
                return detach(footers.get(footerCell / cols));
            }
            return new View(parent.getContext());
        }

        private View detach(View view) {
            // A header or footer view can have only one parent, so it is removed from any other
            // parent before the grid adds it. If the grid already holds it, it stays.
            if (view.getParent() instanceof ViewGroup && view.getParent() != DragGridView.this) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
    }
}
