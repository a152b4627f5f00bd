/*
 * Handles the download service's finish call. Under the activity lock that TypefaceDownloadThread
 * also takes, it removes from the screen's shared download list every entry no longer downloading
 * or waiting. The finishing work then runs through the screen's handler. There each package is
 * unzipped into TypefaceUtils.TYPEFACE_DIR and matched by name to a font of the screen's list. It
 * reaches handlePayment only if a font file now exists; anything else shows the failure toast.
 */
package com.baidu.shucheng91.setting.Typeface;

import com.baidu.shucheng91.browser.compressfile.CompressFileHelper;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.download.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The end of the font screen's downloads: each fetched font package is unpacked into the fonts
 * folder and the font is taken into use (handlePayment); a failed one tells the user.
 */
class TypefaceDownloadListener implements DownloadListener {

    private final TypefaceActivity activity;

    TypefaceDownloadListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish(int requestCode, final int httpStatus) {
        final List<DownloadData> done = new ArrayList<>();
        synchronized (activity) {
            if (activity.downloadDataList != null) {
                for (DownloadData data : activity.downloadDataList) {
                    // Every entry not in progress is taken, not only the one matching requestCode,
                    // so one call may finish several downloads.
                    if (data.getState() != com.baidu.shucheng91.download.DownloadManagerService.STATE_DOWNLOADING
                            && data.getState() != com.baidu.shucheng91.download.DownloadManagerService.STATE_WAITING) {
                        done.add(data);
                    }
                }
                activity.downloadDataList.removeAll(done);
            }
        }
        activity.handler.post(() -> {
            for (DownloadData data : done) {
                // One httpStatus applies to all entries taken; a 2xx code counts as fetched, so
                // 200 passes and 404 does not.
                finish(data, httpStatus >= 200 && httpStatus < 300);
            }
        });
    }

    private void finish(DownloadData data, boolean fetched) {
        activity.hideWaiting();
        // Unzips only after a 2xx status and when the package file exists; otherwise result stays
        // null and the failure branch runs.
        ResultMessage result = fetched && new File(data.getFilePath()).isFile()
                ? CompressFileHelper.unzip(data.getFilePath(), TypefaceUtils.TYPEFACE_DIR, data.getName()) : null;
        TypefaceEntity font = null;
        // If names repeat, the last font with that name is the one used.
        for (TypefaceEntity entity : activity.typefaceList) {
            if (entity.getName() != null && entity.getName().equals(data.getName())) {
                font = entity;
            }
        }
        // The final file check catches an archive that unpacked without a .ttf or .otf named after
        // the font.
        if (result == null || result.getCode() != 0 || font == null || !TypefaceHelper.isDownloaded(font.getName())) {
            ToastUtil.show(com.baidu.shucheng91.R.string.typeface_download_failed);
            return;
        }
        activity.handlePayment(font, false);
    }
}
