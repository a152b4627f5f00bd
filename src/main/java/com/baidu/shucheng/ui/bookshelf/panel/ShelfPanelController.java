package com.baidu.shucheng.ui.bookshelf.panel;

import android.os.Handler;
import android.view.MotionEvent;

import com.baidu.shucheng.ui.bookshelf.BookshelfManager;

import java.io.File;

/**
 * The shelf's folder panel: a folder opened on the shelf shows what lies in it until the panel is
 * hidden (Back), then the shelf shows its top folder again.
 */
public class ShelfPanelController {
    /** The shelf handler's message that reloads the shelf's files. */
    static final int MSG_RELOAD = 101;

    private static final ShelfPanelController instance = new ShelfPanelController();
    private PanelHost host;
    private File folder;

    public static ShelfPanelController getInstance() {
        return instance;
    }

    public void setHost(PanelHost host) {
        this.host = host;
    }

    /** Opens the folder on the shelf. */
    public void show(File folder) {
        this.folder = folder;
        BookshelfManager.getInstance().setCurrentFolder(folder);
        reload();
    }

    /** Closes the open folder: the shelf shows its top folder. */
    public void hide() {
        if (folder == null) {
            return;
        }
        folder = null;
        if (host != null) {
            BookshelfManager.getInstance().setCurrentFolder(host.getCurrentFolder());
        }
        reload();
    }

    private void reload() {
        Handler handler = BookshelfManager.getInstance().getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(MSG_RELOAD);
        }
    }

    public boolean isShowing() {
        return folder != null;
    }

    /** The open folder, or null. */
    public File getFolder() {
        return folder;
    }

    /** The panel takes no touches of its own: the shelf's grid shows the folder. */
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    public void refresh() {
        if (isShowing() && host != null) {
            host.refreshAdapter();
        }
    }

    /** The shelf entered or left edit mode while the folder is open. */
    public void update(boolean editing, boolean entering) {
        refresh();
    }

    /** Stops what the panel is doing before the shelf enters edit mode. */
    public void stop() {
        refresh();
    }

    /** The shelf's files were reloaded: a folder that is gone or empty closes. */
    public void onDataChanged() {
        if (folder != null && (!folder.isDirectory() || BookshelfManager.getInstance().getShelfFiles().isEmpty())) {
            hide();
        }
    }

    public void refreshSelection() {
        if (host != null) {
            host.updateSelectAllText();
        }
    }
}
