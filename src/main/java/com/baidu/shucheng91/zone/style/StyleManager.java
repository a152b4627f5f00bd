/*
 * Shared loader of list pages for style forms. load asks the pager for its next link, pulls it,
 * and on success appends the first returned form to the pager's form view. It bumps pageIndex and
 * then tells the listener. A generation counter ties each request to the moment it started, so
 * answers that arrive after cancel, clear or reset are discarded. The listener is called once per
 * load in every path except a discarded answer.
 */
package com.baidu.shucheng91.zone.style;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdStyleFormData;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.LoadState;

/**
 * Loads the next page of a form's list (its ListPager's link with pi/ps) and appends the page's
 * items to the form view. cancel drops the answers of loads still running.
 */
public class StyleManager {
    private static StyleManager instance;

    private final DataPullover dataPullover = new DataPullover();
    private int generation;

    public static synchronized StyleManager getInstance() {
        if (instance == null) {
            instance = new StyleManager();
        }
        return instance;
    }

    public void load(final ListPager pager, final StyleDataListener listener) {
        final String url = pager != null ? pager.getNextUrl() : null;
        // With no next link, for example a missing pager or empty action links, the load ends at
        // once: loading is cleared and the listener is still told.
        if (url == null) {
            if (pager != null) {
                pager.loading = false;
            }
            if (listener != null) {
                listener.onDataLoaded(pager);
            }
            return;
        }
        // Captured so the callbacks can tell whether cancel ran since this request was made.
        final int loadGeneration = generation;
        dataPullover.pull(DataPullover.ActionType.ACT, StyleHelper.getActIndex(url), url, NdStyleFormData.class, pager, null,
                new ActionCallback<NdStyleFormData>() {
                    @Override
                    public void onPulled(int id, NdStyleFormData data, NetRequest.ResponseInfo info) {
                        // A stale answer is dropped without touching the pager, so its loading
                        // flag stays as it was.
                        if (loadGeneration != generation) {
                            return;
                        }
                        pager.loading = false;
                        FormEntity form = data != null && data.formList != null && !data.formList.isEmpty() ? data.formList.get(0) : null;
                        FormView formView = pager.formView;
                        if (form != null && formView != null) {
                            // pageIndex moves only when a form arrived and a view is attached.
                            // With pageIndex 2 and pageSize 20, the next getNextUrl asks for page
                            // 4 after this success. A failed or empty answer leaves it at 2, so a
                            // retry asks for page 3 again.
                            pager.pageIndex++;
                            formView.append(form, LoadState.END);
                            formView.refresh(true);
                        }
                        if (listener != null) {
                            listener.onDataLoaded(pager);
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        if (loadGeneration != generation) {
                            return;
                        }
                        pager.loading = false;
                        if (listener != null) {
                            listener.onDataLoaded(pager);
                        }
                    }
                }, true);
    }

    /**
     * Invalidates every request in flight; it does not stop the network pull itself.
     */
    public void cancel() {
        generation++;
    }

    public void clear() {
        cancel();
    }

    public void reset() {
        cancel();
    }
}
