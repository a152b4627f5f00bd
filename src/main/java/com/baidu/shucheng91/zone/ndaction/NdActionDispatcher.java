package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.webkit.WebView;

import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.download.DownloadManagerService;
import com.baidu.shucheng91.download.DownloadServiceConnection;

/**
 * Hands ndaction links to their handlers. Web pages come through
 * {@link #dispatch(WebView, String, ActionResultListener, NdActionHandler, boolean)}; style forms
 * and other screens through the static forms, which run in the given or the topmost screen.
 */
public class NdActionDispatcher {

    private static String preparedUrl;

    private final Activity activity;

    private NdActionDispatcher(Activity activity) {
        this.activity = activity;
    }

    public static NdActionDispatcher getInstance(Activity activity) {
        return new NdActionDispatcher(activity);
    }

    /**
     * Runs the link if it is an ndaction with a known name. True when a handler took it, so the
     * web view does not load it.
     */
    public boolean dispatch(WebView view, String url, ActionResultListener listener, NdActionHandler handler,
                            boolean fromNewBookShop) {
        NdAction action = NdAction.parse(url);
        return action != null && run(activity, view, action, listener, handler, fromNewBookShop);
    }

    /**
     * Runs the link in the screen; the caption and extras travel in the action's bundle. The
     * listener is an ActionResultListener, or the listener kind of the action (see
     * {@link #dispatch(String, Object)}).
     */
    public static boolean dispatch(Activity activity, String href, String caption, Bundle extras,
                                   Object listener) {
        NdAction action = NdAction.parse(href);
        if (action == null) {
            return false;
        }
        Bundle bundle = extras != null ? new Bundle(extras) : new Bundle();
        bundle.putString("caption", caption);
        action.setBundle(bundle);
        return run(activity, null, action, listener, null, false);
    }

    public static boolean dispatchWithTitle(Activity activity, String href, String caption, Bundle extras,
                                            Object listener, String title) {
        Bundle bundle = extras != null ? new Bundle(extras) : new Bundle();
        bundle.putString("title", title);
        return dispatch(activity, href, caption, bundle, listener);
    }

    /**
     * Runs the link in the topmost screen. The listener is told the result, or, when it is the
     * listener kind of the action (an AjaxListener for readajax ...), handed to the handler.
     */
    public static boolean dispatch(String href, Object listener) {
        NdAction action = NdAction.parse(href);
        return action != null && dispatch(action, listener);
    }

    public static boolean dispatch(NdAction action, Object listener) {
        return action != null && run(ActivityStack.getInstance().getTopActivity(), null, action, listener, null, false);
    }

    /**
     * Hands a book's download (an addshelfbook link's) to the download service, bound for the
     * call; the service tells the user when it is done.
     */
    public static void addBook(Context context, final DownloadData data) {
        final Context app = context.getApplicationContext();
        app.bindService(new Intent(app, DownloadManagerService.class), new DownloadServiceConnection() {
            @Override
            public void onServiceReady() {
                try {
                    getService().startDownload(data);
                } catch (RemoteException e) {
                    // the service is gone; nothing is queued
                }
                app.unbindService(this);
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** Makes the recharge page's URL (with the signed-in user's session) for getPreparedUrl. */
    public static void prepareUrl(Activity activity) {
        preparedUrl = UrlBuilder.build("/web/recharge");
    }

    public static String getPreparedUrl() {
        return preparedUrl;
    }

    public static boolean handle(String href, Object listener) {
        return dispatch(href, listener);
    }

    private static boolean run(Activity activity, WebView view, NdAction action, Object listener,
                               NdActionHandler handler, boolean fromNewBookShop) {
        ActionType type = ActionType.create(activity, action.getActionName());
        if (type == null) {
            return false;
        }
        if (type instanceof ReadAjaxNdAction && listener instanceof AjaxListener) {
            ((ReadAjaxNdAction) type).setAjaxListener((AjaxListener) listener);
        }
        if (type instanceof ReadBtyeNdAction && listener instanceof ByteListener) {
            ((ReadBtyeNdAction) type).setByteListener((ByteListener) listener);
        }
        if (type instanceof ReadCommentNdAction && listener instanceof CommentListener) {
            ((ReadCommentNdAction) type).setCommentListener((CommentListener) listener);
        }
        if (type instanceof ReaduserdoNdAction && listener instanceof ActionListener) {
            ((ReaduserdoNdAction) type).setUserDoListener((ActionListener) listener);
        }
        int code = type.execute(view, action, handler, fromNewBookShop);
        if (listener instanceof ActionResultListener) {
            ((ActionResultListener) listener).onActionResult(new ActionResult(action, code));
        }
        return true;
    }
}
