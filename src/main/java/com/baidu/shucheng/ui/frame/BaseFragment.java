package com.baidu.shucheng.ui.frame;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.shucheng.ui.cloud.CloudBaseActivity;
import com.baidu.shucheng91.BaseActivity;

/**
 * Caches the host activity and shows the waiting dialog only when the host is a BaseActivity or
 * CloudBaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    public FragmentActivity hostActivity;

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a FragmentActivity context is cached. Otherwise the field stays null until
        // getHostActivity falls back to getActivity().
        if (context instanceof FragmentActivity) hostActivity = (FragmentActivity) context;
    }


    @Override
    public void onDetach() {
        // The cached host is dropped here, and the next getHostActivity call fetches it again from
        // getActivity().
        super.onDetach();
        hostActivity = null;
    }

    public FragmentActivity getHostActivity() {
        // Can still return null when the fragment has no activity, so callers must check.
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
        return hostActivity;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private boolean resumed;

    /**
     * True only between onResume and onPause.
     */
    public boolean isFragmentActive() {
        return resumed;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so anything reacting to the pause already sees the
        // fragment as inactive.
        resumed = false;
        super.onPause();
    }

    public final void runOnUiThread2(Runnable runnable) {
        // With no host, the runnable is dropped without running.
        if(getHostActivity() !=null){
            getHostActivity().runOnUiThread(runnable);
        }

    }

    public void onWaitingChanged(boolean waiting) {

    }

    public boolean isHostInvalid() {
        return getHostActivity() == null || getHostActivity().isFinishing();
    }

    /**
     * 展示提示
     */
    public void showWaiting2(Runnable runnable) {
        FragmentActivity activity = getHostActivity();
        // The dialog is always non-cancelable here. Any other host type shows nothing and never
        // receives the runnable.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).getWaiting().setCancelable(false);
            ((BaseActivity) activity).showWaiting(runnable);
        } else if (activity instanceof CloudBaseActivity) {
            ((CloudBaseActivity) activity).getWaiting().setCancelable(false);
            ((CloudBaseActivity) activity).showWaiting(runnable);
        }
    }

    public void showWaitingIndicator(boolean cancelable, int tipTextResId) {
        FragmentActivity activity = getHostActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWaiting(cancelable, tipTextResId);
        } else if (activity instanceof CloudBaseActivity) {
            ((CloudBaseActivity) activity).showWaiting(cancelable, tipTextResId);
        }
    }

    /**
     * 关闭等待进度
     */
    public void hideWaiting2() {
        FragmentActivity activity = getHostActivity();
        // Does nothing for other host types, the same as showWaiting2.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideWaiting();
        } else if (activity instanceof CloudBaseActivity) {
            ((CloudBaseActivity) activity).hideWaiting();
        }
    }
}
