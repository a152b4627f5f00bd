/*
 * Supplies default behaviour for bookshelf drag handlers: a 1.1x scale pulse on a child of the
 * hovered item, a shared collision box sized from the grid's drag zone, and the file moves that
 * merge two shelf entries into a folder. Subclasses override the empty hooks and call mergeFiles
 * and canMerge from their own drop logic. mergeFiles changes the shelf's file list and its folder
 * map in place, then hands the new order to BookShelfDao. onDragDone is final: it posts
 * onGridChanged and the grid move through ThreadUtils, and runs both under one static lock, so the
 * updates from successive drops run one after the other.
 */
package com.baidu.shucheng.ui.bookshelf.drag;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import cn.computron.analytics.Analytics;

import com.baidu.shucheng.ui.bookshelf.BaseGridView;
import com.baidu.shucheng.ui.bookshelf.BookShelfItemData;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.DragGridView;
import com.baidu.shucheng.ui.bookshelf.ShelfItemInfo;
import com.baidu.shucheng.ui.bookshelf.collision.CollisionBox;
import com.baidu.shucheng.ui.bookshelf.collision.CollisionCheck;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.util.file.PathUtils;

import h.a.p;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseDragHandler implements DragEventHandler {

    /**
     * Static, so every handler instance shares it; it serialises the runnables that onDragDone
     * posts.
     */
    private static final Object LOCK = new Object();

    @Override
    public View zoomIn(View targetView, View itemView) {
        View v = itemView.findViewById(2131296442);
        // Scales from 1.0 to 1.1 about the view's centre (pivot 0.5 of its own size). fillAfter
        // keeps the enlarged state after the 150 ms run, so the item stays highlighted until
        // zoomOut.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(150);
        scaleAnimation.setFillAfter(true);
        v.startAnimation(scaleAnimation);
        return v;

    }

    @Override
    public View zoomOut(View targetView, View itemView) {
        View v = itemView.findViewById(2131296442);
        // Reverses zoomIn's scale. With fillAfter false, the view keeps no transformation once the
        // animation ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(150);
        scaleAnimation.setFillAfter(false);
        v.startAnimation(scaleAnimation);

        return v;
    }

    /**
     * Returns the process-wide CollisionBox. It is sized from the grid's drag-view zone only while
     * isEmpty() reports true, so later calls reuse the first size.
     */
    protected CollisionCheck prepareDrag(Activity activity, DragGridView dragGridView) {
        CollisionBox collisionBox = CollisionBox.getInstance();
        if (collisionBox.isEmpty()) {
            Pair<Float, Float> size = dragGridView.getDragViewZone();
            collisionBox.setSize(size.first, size.second);
        }

        return collisionBox;
    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragView(View dragView) {

    }

    /**
     * Merges the entry at from into the entry at to. If the target is a folder, the source moves
     * into it. Otherwise both entries move into a newly created folder, which takes their place in
     * files. Returns the new paths of the moved entries, or an empty list when an index is out of
     * range, either file is gone, or the target name is taken.
     */
    protected List<String> mergeFiles(Activity context, String parentPath, final List<File> files,
            Map<String, BookShelfItemData> folders, int from, int to) {
        List<String> filePaths = new ArrayList<>();
        // Checking both indices against size guards the get calls below; negative indices are not
        // checked here.
        if (files.size() <= from || files.size() <= to) {
            return filePaths;
        }
        final File fromFile = files.get(from);
        File toFile = files.get(to);

        if (!fromFile.exists() || !toFile.exists()) {
            return filePaths;
        }

        BookShelfDao.update(fromFile.getAbsolutePath(), null);

        if (toFile.isDirectory()) {
            // The candidate path is the source name inside the target folder, passed through
            // PathUtils.getUniquePath. If that path still exists, a toast is shown and nothing is
            // moved.
            String targetPath = PathUtils.getUniquePath(toFile.getAbsolutePath() + File.separator + fromFile.getName());
            if (new File(targetPath).exists()) {
                Toast.makeText(context, 2131625061, Toast.LENGTH_SHORT).show();
                return filePaths;
            }
            // The target folder's record is looked up by absolute path and cast to ShelfItemInfo,
            // so the map must hold an entry for that folder.
            ShelfItemInfo data = (ShelfItemInfo) folders.get(toFile.getAbsolutePath());
            data.insertBook(targetPath);
            // The folder keeps its update flag if it already had one, or takes it from the
            // incoming entry's record. A missing record counts as no update.
            data.setHasUpdate(data.hasUpdate() || folders.get(fromFile.getAbsolutePath()) != null &&
                    ((ShelfItemInfo) folders.get(fromFile.getAbsolutePath())).hasUpdate());

            filePaths.add(targetPath);
            BookNames.rename(files, from, targetPath, BookshelfManager.getInstance().getItems());

            // Removing the source shifts every later index down by one; the target folder stays in
            // files.
            files.remove(from);
        } else {
            // new folder named after the default folder-name string, with a numeric suffix if taken
            String dirPath = parentPath + File.separator + context.getString(2131625176);
            File outdir;
            int i = 0;
            // Probes the base name, then base+1, base+2 and so on, until a path does not exist.
            // For example, if the base and base+1 both exist, i ends at 2.
            while (true) {
                outdir = new File(dirPath + (i > 0 ? String.valueOf(i) : ""));
                if (!outdir.exists()) {
                    break;
                }
                i++;
            }

            ShelfItemInfo fromData = (ShelfItemInfo) folders.get(fromFile.getAbsolutePath());
            ShelfItemInfo toData = (ShelfItemInfo) folders.get(toFile.getAbsolutePath());

            ShelfItemInfo shelfItemData = new ShelfItemInfo();
            shelfItemData.setChecked(false);
            shelfItemData.setCover(null);
            // The new folder is flagged as updated when either merged entry was; entries missing
            // from the map count as not updated.
            shelfItemData.setHasUpdate(fromData != null && fromData.hasUpdate() || toData != null && toData.hasUpdate());

            // If the directory cannot be created, files and folders stay unchanged, but the order
            // save and the analytics event below still run and an empty list is returned.
            boolean success = outdir.mkdirs();
            if (success) {
                String fromNewPath = outdir.getAbsolutePath() + File.separator + fromFile.getName();
                shelfItemData.setFolder(true);
                shelfItemData.addBook(fromNewPath);
                filePaths.add(fromNewPath);
                BookNames.rename(files, from, fromNewPath, BookshelfManager.getInstance().getItems());

                String toNewPath;
                // When both entries share a file name, the second move would land on the first
                // one's new path, so the target's path goes through getUniquePath.
                if (TextUtils.equals(fromFile.getName(), toFile.getName())) {
                    toNewPath = PathUtils.getUniquePath((outdir.getAbsolutePath() + File.separator + toFile.getName()));
                } else {
                    toNewPath = outdir.getAbsolutePath() + File.separator + toFile.getName();
                }
                shelfItemData.addBook(toNewPath);
                filePaths.add(toNewPath);
                BookNames.rename(files, to, toNewPath, BookshelfManager.getInstance().getItems());

                // The map keys switch from the two old paths to the new folder path.
                folders.remove(fromFile.getAbsolutePath());
                folders.remove(toFile.getAbsolutePath());
                folders.put(outdir.getAbsolutePath(), shelfItemData);

                // Removing the higher index first keeps the lower one valid. When from is below
                // to, removing from also shifts the target slot, hence to--. Example: from=2, to=5
                // removes 5 then 2 and inserts at 4; from=5, to=2 removes 5 then 2 and inserts at
                // 2.
                if (from > to) {
                    BookNames.remove(files, from);
                    BookNames.remove(files, to);
                } else {
                    BookNames.remove(files, to);
                    BookNames.remove(files, from);
                    to--;
                }

                files.add(to, outdir);
            }
        }

        // The reordered list goes to BookShelfDao.saveOrder inside the emitter lambda, with
        // ThreadUtils' executor passed to the chain.
        p.a((h.a.s<Object>) emitter -> BookShelfDao.saveOrder(files))
                .b(h.a.c0.a.a(ThreadUtils.getExecutor())).a();

        Analytics.onEvent(context, "shelf_merge");

        return filePaths;
    }

    /**
     * A folder is never accepted as the dragged entry. A file may go onto another file, or onto a
     * folder that has no entry of the same name; a clash shows a toast and returns false.
     */
    protected boolean canMerge(Activity activity, File from, File to) {
        if (!from.exists() || !to.exists()) {
            return false;
        }

        if (from.isDirectory()) {
            return false;
        }

        if (to.isDirectory()) {
            String path = to.getAbsolutePath() + "/" + from.getName();
            File file = new File(path);
            if (file.exists()) {
                Toast.makeText(activity, 2131625061, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canDrag(int position) {
        return true;
    }

    @Override
    public boolean canSwap(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public List<String> getDragTargets(int fromPosition, int toPosition) {
        return null;
    }

    public void onGridChanged(int fromPosition, int toPosition) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDragEnd() {

    }

    /**
     * Final, so subclasses customise drops only through onGridChanged. The posted runnable runs
     * that hook before the grid's moveItem, both under LOCK, and skips the move when gridView is
     * null.
     */
    @Override
    public final void onDragDone(int fromPosition, int toPosition, BaseGridView gridView) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    onGridChanged(fromPosition, toPosition);

                    if (gridView != null) {
                        gridView.moveItem(fromPosition, toPosition);
                    }
                }

            }
        });
    }

    @Override
    public CollisionCheck getDragZone() {
        return null;
    }

    @Override
    public boolean isDragging() {
        return false;
    }

}
