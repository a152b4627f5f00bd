/*
 * Shows a one-time backup tip on the bookshelf screen, but only when at least one shelf book
 * exists as a local file. The constructor scans the shelf on a background thread and posts
 * inflation to the UI thread. Once the tip has been shown, or the scan finds no local file, the
 * tip is switched off in the settings so it does not come back. The static sShown flag is set
 * before the scan starts and cleared when the scan finds nothing or the tip is dismissed;
 * isTouchInTip and setBottomOffset both read it.
 */
package com.baidu.shucheng.ui.bookshelf.importmenu;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.baidu.shucheng.ui.bookshelf.db.BookFileRecord;
import com.baidu.shucheng.ui.cloud.backup.BackupActivity;
import com.baidu.shucheng.ui.cloud.backup.BackupHelper;
import com.baidu.shucheng.ui.cloud.setting.CloudSettings;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.util.Utils;

import java.io.File;

public class BackupTipView implements View.OnClickListener {

    private Activity activity;

    private View tipView;

    /**
     * Static and volatile because the background scan writes it while the UI thread reads it.
     */
    private static volatile boolean sShown;

    public BackupTipView(Activity activity) {
        this.activity = activity;

        if (!BackupHelper.isTipEnabled()) {
            return;
        }

        // Set before the scan starts, so callers treat the tip as pending while the check runs.
        sShown = true;

        // The tip is only shown when at least one shelf book is a local file
        ThreadUtils.runInBackground(()->{
            boolean hasContent = false;
            for (BookFileRecord record : BookShelfDao.getAllBooks()) {
                try {
                    // A record whose path throws counts as not a file; the loop stops at the first
                    // existing file.
                    hasContent = new File(record.getPath()).isFile();
                } catch (Exception e) {

                }

                if (hasContent) {
                    break;
                }
            }

            if (!hasContent) {
                // With no local book the tip is switched off for good, not only skipped this time.
                markShown();
                sShown = false;
                return;
            }

            if (activity == null) {
                return;
            }

            activity.runOnUiThread(() -> inflateTip());
        });
    }

    private void inflateTip() {
        ViewStub tipStub = activity.findViewById(2131298670);
        if (tipStub == null) {
            return;
        }

        // Views are touched only on the UI thread, which is why the scan posts this method through
        // runOnUiThread.
        tipStub.inflate();
        tipView = activity.findViewById(2131298671);
        tipView.setOnClickListener(this);
        tipView.findViewById(2131298668).setOnClickListener(this);

        // Marking here means the tip appears at most once, even if it is never clicked.
        markShown();
    }

    public static boolean isShown() {
        return sShown;
    }

    private void dismissTip() {
        sShown = false;
        try {
            ViewGroup parent = (ViewGroup) tipView.getParent();
            parent.removeView(tipView);
        } catch (Exception e) {

        }
        tipView = null;
        // Dropping the activity reference means this instance cannot show or offset the tip again.
        activity = null;
    }

    private void markShown() {
        BackupHelper.setTipEnabled(false);
        CloudSettings.setBackupTipEnabled(false);
        CloudSettings.setBackupTipTime(System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isClickAllowed(300)) {
            return;
        }

        // Any click other than one on the close child opens the backup screen; both paths then
        // dismiss the tip.
        if (v.getId() != 2131298668) {
            CloudSettings.setOpenedFromTip(true);
            BackupActivity.start(activity);
        }

        dismissTip();
    }

    public boolean isTouchInTip(MotionEvent event) {
        if (!sShown) {
            return false;
        }

        return Utils.isTouchInView(tipView, event);
    }

    public void setBottomOffset(boolean show) {
        if (!isShown() || tipView == null) {
            return;
        }

        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) tipView.getLayoutParams();

        if (show) {
            // 58 dp when show is true, 8 dp otherwise; the cast requires tipView to sit in a
            // RelativeLayout.
            params.bottomMargin = Utils.dipToPx(activity, 58f);
        } else {
            params.bottomMargin = Utils.dipToPx(activity, 8f);
        }

        tipView.setLayoutParams(params);
    }
}
