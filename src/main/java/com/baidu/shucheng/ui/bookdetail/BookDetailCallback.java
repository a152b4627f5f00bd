/*
 * A headless fragment that forwards the local action.update_comment broadcast, with its bookId and
 * cmId extras, to a listener. The listener can be set through setListener before attaching, or
 * taken from the host if the host implements BookDetailListener. The receiver is registered in
 * onAttach and removed in onDetach.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.shucheng.ui.frame.BaseFragment;

/**
 * A screen's headless helper fragment: relays the local "action.update_comment" broadcast (extras
 * bookId, cmId) to its listener, taken from the host in onAttach or set through setListener.
 */
public class BookDetailCallback extends BaseFragment {

    public interface BookDetailListener {
        void onCommentChanged(String bookId, String commentId);
    }

    public interface Listener extends BookDetailListener {
    }

    private BookDetailListener listener;
    private BroadcastReceiver receiver;

    /**
     * All four factories return a new, unattached instance, so no state is shared between callers.
     */
    public static BookDetailCallback newInstance() {
        return new BookDetailCallback();
    }

    public static BookDetailCallback getInstance() {
        return newInstance();
    }

    public static BookDetailCallback current() {
        return newInstance();
    }

    public static BookDetailCallback getCommentListener() {
        return newInstance();
    }

    public void setListener(BookDetailListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener set earlier through setListener takes precedence over the host.
        if (listener == null && context instanceof BookDetailListener) {
            listener = (BookDetailListener) context;
        }
        // The null check keeps a second attach from registering a second receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // A broadcast that arrives while no listener is set is dropped.
                    if (listener != null) {
                        listener.onCommentChanged(intent.getStringExtra("bookId"), intent.getStringExtra("cmId"));
                    }
                }
            };
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("action.update_comment"));
        }
    }

    @Override
    public void onDetach() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            // Clearing the field lets the next onAttach register the receiver again.
            receiver = null;
        }
        super.onDetach();
    }
}
