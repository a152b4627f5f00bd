/*
 * Listens for comment-update broadcasts while its host screen is paused and passes the updated
 * book id to a listener. The receiver is registered on the app-local LocalBroadcastManager in
 * onPause and unregistered in onResume and onDestroyView, so at most one receiver from this
 * fragment is active at a time. The listener is the host context when it implements
 * OnCommentChangedListener, or whatever setListener supplied.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.shucheng.ui.frame.BaseFragment;
import com.nd.android.pandareaderlib.util.Logger;

import java.lang.ref.WeakReference;

public class CommentChangeObserverFragment extends BaseFragment {
    
    /**
     * Non-null only between an onPause and the next onResume or onDestroyView; unregisterReceiver
     * uses null to tell whether there is anything to remove.
     */
    private CommentUpdateReceiver receiver;
    /**
     * onAttach assigns this only when the context implements the interface, so a listener given
     * through setListener survives attachment to a host that does not.
     */
    private OnCommentChangedListener listener;
    
    public interface OnCommentChangedListener {
        void onCommentChanged(String bookId);
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCommentChangedListener) {
            listener = (OnCommentChangedListener) context;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        unregisterReceiver();
    }
    
    // Listens for comment updates only while this screen is in the background.
    @Override
    public void onPause() {
        super.onPause();
        registerReceiver();
    }
    
    /**
     * Each call builds a new receiver bound to the current activity and listens only for the
     * "action.update_comment" action.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("action.update_comment");
        FragmentActivity activity = getActivity();
        receiver = new CommentUpdateReceiver(activity);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }
    
    private void unregisterReceiver() {
        // The null check and the reset below make repeated calls harmless, for example onResume
        // followed by onDestroyView with no pause in between.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Any exception from unregistering is logged and not rethrown, so view teardown always
            // completes.
            unregisterReceiver();
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    
    public void setListener(OnCommentChangedListener listener) {
        this.listener = listener;
    }
    
    private class CommentUpdateReceiver extends BroadcastReceiver {
        
        /**
         * Held weakly so a pending broadcast does not keep the activity alive; once it is
         * collected, broadcasts are ignored.
         */
        private WeakReference<Activity> activityRef;
    
        CommentUpdateReceiver(Activity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (activityRef == null) {
                return;
            }
            if (intent == null) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (listener != null) {
                // getStringExtra returns null when the broadcast carries no "bookId" extra, and
                // that null is passed on to the listener unchanged.
                listener.onCommentChanged(intent.getStringExtra("bookId"));
            }
        }
    }
    
    public static CommentChangeObserverFragment newInstance() {
        return new CommentChangeObserverFragment();
    }
}
