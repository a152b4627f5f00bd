/*
 * Supplies the downloading list with per-task data and behaviour. Text getters read straight from
 * DownloadTask, the status checks compare the task's status string against fixed values, and
 * start, restart and delete calls go to DownloadManager with the caller's callback. bindExtraViews
 * decides by task type whether a row opens the detail screen and how its progress is worded.
 * setStatusIcon either picks a fixed icon by file extension or loads a cover through ImageLoader.
 * Cover loading relies on two tags on the icon view: a keyed tag naming the path currently wanted
 * and a plain tag holding the load callback, so late results for an old path are discarded.
 */
package com.baidu.shucheng.ui.download.downloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.shucheng.ui.download.detail.DownloadDetailActivity;
import com.baidu.shucheng.ui.download.DownloadManager;
import com.baidu.shucheng.ui.download.DownloadListAdapter;
import com.baidu.shucheng.ui.download.db.DownloadTask;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.util.ImageProcessor;
import com.nd.android.pandareader.R;

import io.reactivex.functions.Consumer;

public class DownloadingAdapter extends DownloadListAdapter<DownloadTask> {
    /**
     * Shared by every row; each loaded cover passes through it, keyed by its path, before it is
     * shown.
     */
    private ImageProcessor imageProcessor;

    /**
     * One loader per adapter serves the cover requests of all rows.
     */
    private ImageLoader imageLoader;

    DownloadingAdapter(Context context, DataChangeListener dataChangeListener) {
        super(context, dataChangeListener);
        imageLoader = new ImageLoader();
        imageProcessor = new ImageProcessor();
    }

    @Override
    public void delete(String key, Consumer<String> callback) {
        DownloadManager.deleteTask(key, callback);
    }

    @Override
    public String getImageUrl(DownloadTask item) {
        return item.getImageUrl();
    }

    /**
     * Makes the row open DownloadDetailActivity for this task and sets the selected state and size
     * visibility that nda and ndc rows use. The default branch of bindExtraViews undoes all three,
     * so a holder bound earlier as another type ends up in the right state either way.
     */
    private void bindClickable(final ViewHolder itemObject, final DownloadTask task) {
        itemObject.root.setClickable(true);
        itemObject.root.setOnClickListener(view -> {
            // Clicks that fail Utils.canClick(800) are ignored, so the detail screen opens only
            // when that check passes.
            if (!Utils.canClick(800)) {
                return;
            }
            DownloadDetailActivity.start(context, task);
        });
        itemObject.statusView.setSelected(true);
        itemObject.sizeView.setVisibility(View.VISIBLE);
    }

    @Override
    public String getTitle(DownloadTask item) {
        return item.getTitle();
    }

    @Override
    public String getStatusText(DownloadTask item) {
        return item.getStatusText();
    }

    @Override
    public String getType(DownloadTask item) {
        return item.getType();
    }

    @Override
    public boolean isWaiting(String statusText) {
        // Exact string match, so a null or any other status gives false.
        return TextUtils.equals(statusText, "等待下载");
    }

    @Override
    public String getGroupName() {
        return ApplicationInit.baseContext.getString(R.string.download_group_books);
    }

    @Override
    public void bindExtraViews(DownloadListAdapter<DownloadTask>.ViewHolder itemObject, DownloadTask item) {
        // nda and ndc rows show progress and total through their own format strings, with both
        // counts passed as they are.
        switch (item.getType()) {
            case "nda":
                bindClickable(itemObject, item);
                itemObject.statusView.setText(context.getString(R.string.download_nda_progress, item.getProgress()));
                itemObject.sizeView.setText(context.getString(R.string.download_nda_total, item.getTotal()));
                break;

            case "ndc":
                bindClickable(itemObject, item);
                itemObject.statusView.setText(context.getString(R.string.download_ndc_progress, item.getProgress()));
                itemObject.sizeView.setText(context.getString(R.string.download_ndc_total, item.getTotal()));
                break;

            default:
                // Other types show the progress as a percentage and are not clickable
                itemObject.statusView.setSelected(false);
                // The percentage is truncated toward zero: progress 30 of total 120 gives 30 * 100
                // / 120 = 25. The division is done in double, so a total of zero does not throw.
                // It gives Infinity, which the int cast turns into Integer.MAX_VALUE, or NaN when
                // progress is also zero, which becomes 0.
                itemObject.statusView.setText(context.getString(R.string.download_percent, (int) (item.getProgress() * 100d / item.getTotal())));
                itemObject.sizeView.setVisibility(View.GONE);
                itemObject.root.setClickable(false);
                break;
        }
    }

    @Override
    public String getKey(DownloadTask item) {
        return item.getKey();
    }

    @Override
    public boolean isRunning(String statusText) {
        return TextUtils.equals(statusText, "正在下载");
    }

    @Override
    public void setStatusIcon(String path, ImageView statusIcon, final String fileType) {
        // Cloud files get a fixed icon chosen by extension (.txt, .epub, .pdf, anything else), and
        // no load is started.
        if (TextUtils.equals(fileType, "cloud")) {
            if (path.endsWith(".txt")) {
                statusIcon.setImageResource(R.drawable.download_icon_txt);
            } else if (path.endsWith(".epub")) {
                statusIcon.setImageResource(R.drawable.download_icon_epub);
            } else if (path.endsWith(".pdf")){
                statusIcon.setImageResource(R.drawable.download_icon_pdf);
            } else {
                statusIcon.setImageResource(R.drawable.download_icon_file);
            }
            // Clearing the keyed tag makes any load still pending for this view fail its key
            // check. It also makes the next non-cloud bind see a new path and load again.
            statusIcon.setTag(R.id.tag_image_url, null);
            return;
        }

        // The keyed tag holds the path being shown, the plain tag holds the reusable load callback
        boolean equals = TextUtils.equals(path, (CharSequence) statusIcon.getTag(R.id.tag_image_url));

        statusIcon.setTag(R.id.tag_image_url, path);

        // A new callback is created for each new load, so it holds this binding's file type. It
        // reads the current path from the keyed tag each time it runs.
        if (!equals || statusIcon.getTag() == null) {
            statusIcon.setTag((ImageLoader.ImageLoadCallback) (requestId, drawable, key) -> {
                // Results whose key is empty or no longer matches the keyed tag belong to an
                // earlier binding and are dropped.
                if (!TextUtils.isEmpty(key) && key.equals(statusIcon.getTag(R.id.tag_image_url))) {
                    if (drawable != null) {
                        // nda covers are first scaled to the download cover dimensions; the cast
                        // requires the loader to have returned a BitmapDrawable.
                        if (TextUtils.equals("nda", fileType)) {
                            Bitmap bitmap = com.baidu.shucheng91.common.DrawableUtils.scale(
                                    ((BitmapDrawable) drawable).getBitmap(),
                                    Utils.getDimen(R.dimen.download_cover_width),
                                    Utils.getDimen(R.dimen.download_cover_height)
                            );
                            drawable = new BitmapDrawable(bitmap);
                        }
                        statusIcon.setImageDrawable(imageProcessor.process(key, drawable));
                    } else {
                        statusIcon.setImageResource(R.drawable.download_default_cover);
                    }
                }
            });
        }
        // When the path matches the one already on the view, nothing is reloaded and the current
        // image stays. A same-path rebind that only lacked a callback gets one without a new
        // request. Otherwise the default cover shows until the callback replaces it.
        if (!equals) {
            statusIcon.setImageResource(R.drawable.download_default_cover);
            imageLoader.loadImage(
                    null,
                    path,
                    0,
                    (ImageLoader.ImageLoadCallback) statusIcon.getTag()
            );
        }
    }

    @Override
    public String getSecondaryText(DownloadTask item) {
        return item.getSecondaryText();
    }

    @Override
    public boolean isFinished(String statusText) {
        return TextUtils.equals(statusText, "下载失败");
    }

    @Override
    public void startKey(String key, Consumer<String> callback) {
        DownloadManager.startTask(key, callback);
    }

    /**
     * Unlike startKey, this goes through restartTask, using the item's key.
     */
    @Override
    public void startItem(DownloadTask item, Consumer<String> callback) {
        DownloadManager.restartTask(item.getKey(), callback);
    }
}
