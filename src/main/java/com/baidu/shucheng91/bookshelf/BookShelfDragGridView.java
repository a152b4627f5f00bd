/*
 * Grid view that reports the end of a touch gesture to a refresh listener. While an external flag
 * says a folder is open, it also asks a close-folder listener to close it on the next touch it
 * handles. Listeners and the flag are injected through setters: setFolderOpenningState arms the
 * close, and onTouchEvent disarms it after one callback. Both overrides return GridView's own
 * result, so scrolling and item clicks behave as usual.
 */
package com.baidu.shucheng91.bookshelf;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class BookShelfDragGridView extends GridView {

    private CloseFolderListener closeFolderListener;
    private RefreshListener refreshListener;
    private MoveOutFileListener moveOutFileListener;
    private Rect touchBounds = new Rect();

    private boolean folderOpenning = false;

    public BookShelfDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent
     * )
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getAction is compared unmasked, so only a plain ACTION_UP matches and pointer-up actions
        // of extra fingers do not. An up event that passes through both this method and
        // onTouchEvent reaches onRefresh once from each.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP: {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP: {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
                break;
            }

        }
        // Any event type reaching here (down, move or up) triggers the close. Clearing the flag
        // right after limits the callback to one per opening, until setFolderOpenningState(true)
        // is called again.
        if (folderOpenning && closeFolderListener != null) {
            closeFolderListener.onCloseFolder(0);
            folderOpenning = false;
        }

        // The callbacks above never consume the event; it always continues into GridView's default
        // touch handling.
        return super.onTouchEvent(event);

    }

    /**
     * @param closeFolderListener the closeFolderListener to set
     */
    public void setCloseFolderListener(CloseFolderListener closeFolderListener) {
        this.closeFolderListener = closeFolderListener;
    }

    /**
     * @param folderOpenning the folderOpenning to set
     */
    public void setFolderOpenningState(boolean folderOpenning) {
        this.folderOpenning = folderOpenning;
    }

    /**
     * @param moveOutFileListener the moveOutFileListener to set
     */
    public void setMoveOutFileListener(MoveOutFileListener moveOutFileListener) {
        this.moveOutFileListener = moveOutFileListener;
    }

    /**
     * @param refreshListener the refreshListener to set
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
}
