package com.baidu.shucheng.ui.bookshelf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.main.BookShelfFragment;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.setting.ReaderSettings;

import java.lang.ref.WeakReference;

/**
 * The showing shelf's handler: other screens and the shelf's own views send it these messages.
 * 1 books came, 100 redraw, 101/104/123 read the folder again, 103 leave edit mode, 105 refresh the
 * tips, 106 set the shelf up, 107 the selection changed, 109 sort again, 110 the settings changed,
 * 112 show the kept sort tip (arg1 0: sorted by time), 118 a sort was chosen, 120 open a book's link
 * (obj: its path), 121 enter edit mode, 126 notices turned off, 128 list/cover mode changed.
 */
public class ShelfHandler extends Handler {
    private final WeakReference<BookShelfFragment> fragmentRef;

    public ShelfHandler(BookShelfFragment fragment) {
        super(Looper.getMainLooper());
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        BookShelfFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case BookshelfManager.MSG_REFRESH:
                BookshelfManager.getInstance().notifyLoaded();
                break;
            case 100:
            case 107:
                fragment.refreshAdapter();
                break;
            case 101:
            case 104:
            case 123:
                fragment.reloadShelfContents();
                break;
            case 103:
                fragment.exitEditMode();
                break;
            case 105:
                fragment.refreshHelper();
                break;
            case 106:
                fragment.loadDeferred();
                break;
            case 109:
                fragment.syncOnStart();
                break;
            case 110:
                fragment.refreshGridLayout();
                break;
            case 112:
                fragment.showPendingSort(msg.arg1 == 0, false);
                break;
            case 118:
                fragment.showPendingSort(ReaderSettings.getSort() != 2, ReaderSettings.getFolderSite() == 0);
                break;
            case 120:
                String url = msg.obj == null ? null : BookShelfDao.getUrl(msg.obj.toString());
                if (!TextUtils.isEmpty(url)) {
                    ModuleRouter.open(fragment.getActivity(), url);
                }
                break;
            case 121:
                fragment.enterEditMode();
                break;
            case 126:
                fragment.resetBadge();
                break;
            case 128:
                fragment.refreshGridLayout();
                fragment.refreshAdapter();
                break;
            default:
                break;
        }
    }
}
