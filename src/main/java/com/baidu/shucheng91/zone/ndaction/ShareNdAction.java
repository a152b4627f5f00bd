/*
 * Starts sharing with a login check for the current activity, passing an AccountCallback that
 * holds this action. requestLocation is package-visible. It builds a location-type request; when
 * the request is enabled it runs it with a LocationCallback built with this action, and otherwise
 * it goes to onLocationSkipped.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.location.LocationBuilder;
import com.baidu.shucheng91.location.LocationRequest;
import com.baidu.shucheng91.location.LocationType;
import com.baidu.shucheng.ui.account.AccountManager;

public class ShareNdAction extends ActionType {

    @Override
    protected int doWebAction(WebView webView, NdAction ndAction, NdActionHandler handler) {
        // The WebView is ignored and fromWebView is passed as false. Neither entry point runs the
        // base handling.
        return doAction(ndAction, handler, false);
    }

    @Override
    protected int doAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {
        AccountManager.getInstance().checkLogin(getActivity(), new AccountCallback(this, ndAction));
        return 0;
    }

    void requestLocation(NdAction ndAction) {
        LocationBuilder builder = new LocationBuilder(getActivity());
        builder.setType(LocationType.LOCATION);
        LocationRequest request = builder.build();
        // A disabled request is never sent, so LocationCallback is not involved on that path.
        if (request.isEnabled()) {
            request.request(new LocationCallback(this, ndAction));
        } else {
            onLocationSkipped(ndAction);
        }
    }

    /**
     * Has no body, so a disabled location request leads to no further step from this class.
     */
    private void onLocationSkipped(NdAction ndAction) {
    }
}
