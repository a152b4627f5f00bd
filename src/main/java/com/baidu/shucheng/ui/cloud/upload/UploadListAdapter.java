/*
 * Binds upload records into the shared download list UI. Each record's path is its key, image
 * source and title source. Its status string is compared with fixed labels to decide whether it is
 * running, waiting or finished. Delete, resume and start go to UploadRepository, and on completion
 * the adapter updates its checked-state map and tells the data-change listener to refresh.
 */
package com.baidu.shucheng.ui.cloud.upload;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.shucheng.ui.cloud.db.UploadRecord;
import com.baidu.shucheng.ui.cloud.UploadRepository;
import com.baidu.shucheng.ui.download.DownloadListAdapter;
import com.baidu.shucheng.ui.download.downloading.DataChangeListener;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import io.reactivex.functions.Consumer;

class UploadListAdapter extends DownloadListAdapter<UploadRecord> {

    public UploadListAdapter(Context context, DataChangeListener listener) {
        super(context, listener);
    }

    @Override
    public void delete(String key, Consumer<String> callback) {
        // When the repository reports the deleted key, its checked state is dropped and the list
        // listener is told to refresh.
        UploadRepository.delete(key, (String s) -> {
            checkedStates.remove(s);
            this.callback.onDataChanged();
        });
    }

    @Override
    public String getKey(UploadRecord record) {
        // The file path is the identity, so two records with the same path share one checked
        // state.
        return record.getPath();
    }

    @Override
    public String getImageUrl(UploadRecord uploadRecord) {
        return uploadRecord.getPath();
    }

    @Override
    public String getTitle(UploadRecord uploadRecord) {
        // Keeps the text after the last '/', so "/sdcard/books/a.txt" gives "a.txt"; with no '/',
        // lastIndexOf returns -1 and the whole path is kept.
        return uploadRecord.getPath().substring(uploadRecord.getPath().lastIndexOf("/") + 1);
    }

    @Override
    public String getStatusText(UploadRecord uploadRecord) {
        return uploadRecord.getStatus();
    }

    @Override
    public String getType(UploadRecord uploadRecord) {
        return uploadRecord.getType();
    }

    /**
     * Running, waiting and finished are decided by exact string equality with the stored status,
     * so any other status text matches none of them.
     */
    @Override
    public boolean isRunning(String statusText) {
        return TextUtils.equals(statusText, "正在上传");
    }

    @Override
    public boolean isWaiting(String statusText) {
        return TextUtils.equals(statusText, "等待上传");
    }

    @Override
    public String getGroupName() {
        return ApplicationInit.baseContext.getString(R.string.download_group_uploads);
    }

    @Override
    public void bindExtraViews(DownloadListAdapter<UploadRecord>.ViewHolder viewHolder, UploadRecord item) {
        viewHolder.statusView.setSelected(false);
        // Percent is uploaded times 100.0 over total, truncated to int: 512 of 2048 gives 25. A
        // zero total makes the double division NaN (cast to 0) or Infinity (cast to
        // Integer.MAX_VALUE).
        viewHolder.statusView.setText(ApplicationInit.baseContext.getString(R.string.download_percent, (int) (item.getUploadedSize() * 100.0 / item.getTotalSize())));
        // Upload rows offer no action button and no row click.
        viewHolder.actionView.setVisibility(View.GONE);
        viewHolder.root.setClickable(false);
    }

    @Override
    public void setStatusIcon(String type, ImageView view, String status) {
        // The suffix match is case-sensitive, so ".TXT" or ".EPUB" falls through to the generic
        // file icon.
        if (type.endsWith(".txt")) {
            view.setImageResource(R.drawable.download_icon_txt);
        } else if (type.endsWith(".epub")) {
            view.setImageResource(R.drawable.download_icon_epub);
        } else if (type.endsWith(".pdf")) {
            view.setImageResource(R.drawable.download_icon_pdf);
        } else {
            view.setImageResource(R.drawable.download_icon_file);
        }
    }

    @Override
    public String getSecondaryText(UploadRecord uploadRecord) {
        return Utils.formatFileSize(uploadRecord.getTotalSize());
    }

    @Override
    public boolean isFinished(String statusText) {
        // Only the failure label counts as finished here.
        return TextUtils.equals(statusText, "上传失败");
    }

    @Override
    public void startKey(String key, Consumer<String> resultCallback) {
        // Resumes an existing key; on completion the key is marked checked and the list refreshes.
        UploadRepository.resume(key, s -> {
            checkedStates.put(s, true);
            callback.onDataChanged();
        });
    }

    @Override
    public void startItem(UploadRecord item, Consumer<String> resultCallback) {
        // Starts a fresh upload for the record, then marks the returned key checked the same way
        // as a resume.
        UploadRepository.upload(item, s -> {
            checkedStates.put(s, true);
            callback.onDataChanged();
        });
    }

}
