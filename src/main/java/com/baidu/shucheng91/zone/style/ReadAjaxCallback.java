/*
 * Runs a readajax action of a form through a DataPullover and puts the answer back into the view
 * that asked for it. onAjax builds the request URL from the action and pulls an NdStyleFormData
 * under the caller's pull tag, passing the stored extras and initiative flag. When the answer
 * holds at least one form and the host is a FormView, the host's data is replaced and refreshed.
 */
package com.baidu.shucheng91.zone.style;

import android.os.Bundle;
import android.view.View;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdStyleFormData;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.zone.ndaction.AjaxListener;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.style.view.FormView;

/**
 * A readajax link of a form: the action's URL is pulled under its pull tag and the first form of
 * the answer replaces the host form's items.
 */
public class ReadAjaxCallback implements AjaxListener {
    private final DataPullover loader;
    private final boolean initiative;
    private final View host;
    private final Bundle extras;

    public ReadAjaxCallback(DataPullover loader, boolean initiative, View host, Bundle extras) {
        this.loader = loader;
        this.initiative = initiative;
        this.host = host;
        this.extras = extras;
    }

    @Override
    public void onAjax(int pullTag, NdAction action) {
        // Without a loader, an action or its URL there is nothing to request, and the call is
        // silently dropped.
        if (loader == null || action == null || action.getUrl() == null) {
            return;
        }
        loader.pull(DataPullover.ActionType.ACT, pullTag, UrlBuilder.build(action.getUrl()), NdStyleFormData.class, extras, null,
                new ActionCallback<NdStyleFormData>() {
                    @Override
                    public void onPulled(int id, NdStyleFormData data, NetRequest.ResponseInfo info) {
                        FormEntity form = data != null && data.formList != null && !data.formList.isEmpty() ? data.formList.get(0) : null;
                        // Only the first form of the answer is used; an empty or missing formList,
                        // or a host that is not a FormView, leaves the host unchanged.
                        if (form != null && host instanceof FormView) {
                            ((FormView) host).set(form);
                            ((FormView) host).refresh(true);
                        }
                    }

                    // Errors are ignored, so the host keeps showing its previous items.
                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                    }
                }, initiative);
    }
}
