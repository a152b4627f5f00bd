package com.baidu.shucheng91;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.util.LoadingHelper;

/**
 * The base of the app's screens: it registers each screen on the ActivityStack and owns the
 * loading dialog that the showWaiting variants share.
 */
public class BaseActivity extends FragmentActivity {

    /** The kinds of screen that other code looks for on the ActivityStack. */
    public enum ActivityType {
        none, cartoon_online, chm_index2, comic, epub_info, magazine, magazine_online, ndbtype1,
        ndbtype1_online, ndz_chapter, new_download_panel, note_share, pdf_info, pdf_viewer,
        plugin_detail, purchase_hint, ro_chapter, text_chapter, text_view, typeface, view_image,
        vip_image
    }

    private LoadingHelper waitingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        hideWaiting();
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    public ActivityType getActivityType() {
        return ActivityType.none;
    }

    public LoadingHelper getWaiting() {
        if (waitingHelper == null) {
            waitingHelper = new LoadingHelper(this).setCancelable(false);
        }
        return waitingHelper;
    }

    public void showWaiting(int msgId) {
        if (!isWaiting()) {
            getWaiting().show(msgId);
        }
    }

    public void showWaiting(Runnable cancelTask) {
        getWaiting().showCancelable(cancelTask);
    }

    public void showWaiting(boolean cancelable, int msgId) {
        if (!isWaiting()) {
            getWaiting().setCancelable(cancelable).show(msgId);
        }
    }

    public void showWaiting(boolean cancelable, boolean showPercent, int msgId) {
        if (!isWaiting()) {
            getWaiting().setCancelable(cancelable).setShowPercent(showPercent).show(msgId);
        }
    }

    public void showWaiting(boolean cancelable, int msgId, boolean touchLock) {
        showWaiting(cancelable, msgId);
    }

    public void showWaiting(int msgId, boolean cancelable) {
        getWaiting().setMessage(msgId).setCancelable(cancelable).show(0);
    }

    public void hideWaiting() {
        if (isWaiting()) {
            getWaiting().dismiss();
        }
    }

    public boolean isWaiting() {
        return waitingHelper != null && waitingHelper.isShowing();
    }
}
