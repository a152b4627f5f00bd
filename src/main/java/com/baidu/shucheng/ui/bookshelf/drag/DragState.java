package com.baidu.shucheng.ui.bookshelf.drag;

/** Whether a shelf item is being dragged right now. */
public class DragState {
    private static final DragState instance = new DragState();
    private boolean dragging;

    public static DragState getInstance() {
        return instance;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }
}
