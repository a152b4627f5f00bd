/*
 * Shows one welfare page made of server-described modules, inside the TodayFreeHelperActivity
 * host. The response JSON supplies a title and a tactics key, and is then wrapped whole as a
 * CardBean body and handed to ModuleParser. The first parsed module fills the container and the
 * second is pinned to its bottom. As in the sibling pages, the page comes from the arguments, the
 * request starts in onViewCreated, and failures go to the host's onPageLoadFailed.
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfWelfareBean;
import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.common.ModuleController;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleParser;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.ui.bookshelf.helper.TodayFreeHelperActivity;
import com.baidu.shucheng.ui.main.LazyBaseFragment;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.util.StatUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

import java.util.List;

import org.json.JSONObject;

public class TodayLifeCycleFragment extends LazyBaseFragment {
    private BookShelfWelfareBean.PagesBean welfarePage;
    private View rootView;
    /**
     * Assigned in onCreateView and filled with module views by the response callback.
     */
    private RelativeLayout container;
    private TextView titleView;
    /**
     * Set from the "tactics_key" field. resetLoadState sends the tactics show event only while it
     * is non-empty.
     */
    private String tacticsKey;

    /**
     * Stores the page under "book_key", matching readArguments.
     */
    public static TodayLifeCycleFragment newInstance(BookShelfWelfareBean.PagesBean page) {
        TodayLifeCycleFragment fragment = new TodayLifeCycleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("book_key", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void loadData() {
        if (!shouldLoad()){
            return;
        }
        dataLoaded = true;
    }

    /**
     * Requests the page by id and renders it from the JSON result. The callback depends on
     * titleView and container, which onCreateView assigns before onViewCreated starts this
     * request.
     */
    private void requestData() {
        new DataPullover().pullData(DataPullover.ActionType.ACT,
                7001,
                LoginUrlBuilder.getWelfarePageUrl(welfarePage.getId()), LoginResponse.class,
                null, null, new ActionCallback() {
                    @Override
                    public void onPulled(int style, Object data, DataPullover.ResponseInfo info) {
                        onResponse(style, (LoginResponse) data, info);
                    }

                    public void onResponse(int style, LoginResponse data, DataPullover.ResponseInfo info) {
                        // Everything is inside the try. When "title" or "tactics_key" is missing,
                        // getString throws JSONException; it is printed below and the failure is
                        // reported.
                        try {
                            if (getActivity() == null) {
                                return;
                            }

                            if (data.getCode() == 0) { // success
                                String json = data.getResult();
                                if (json != null) {
                                    JSONObject obj = new JSONObject(json);
                                    String title = obj.getString("title");
                                    tacticsKey = obj.getString("tactics_key");
                                    // This runs before the modules are parsed, so the show event
                                    // can be sent even when parsing below then reports failure.
                                    if (TextUtils.equals(welfarePage.getId(), TodayFreeHelperActivity.currentPageId)) {
                                        resetLoadState();
                                    }
                                    titleView.setText(title);

                                    ModuleData<CardBean> moduleData = new ModuleData<>();
                                    // The module id is the page id followed by the type. For
                                    // example, id "abc" and type 2 give "abc2".
                                    moduleData.setId(welfarePage.getId() + welfarePage.getType());
                                    CardBean cardBean = new CardBean();
                                    // The whole response JSON becomes the card body, so the parser
                                    // sees the same object that title and tactics_key were read
                                    // from.
                                    cardBean.setBody(json);
                                    moduleData.setData(cardBean);

                                    List<ModuleData> list = ModuleParser.getInstance().parse(moduleData);
                                    // A null or empty parse result is a failure, even though the
                                    // title has already been set.
                                    if (list == null || list.size() == 0) {
                                        notifyLoadFailed();
                                        return;
                                    }

                                    // the first module fills the container, the second is pinned to its bottom
                                    for (int i = 0; i < list.size(); i++) {
                                        // A fresh controller is created for each module. Items
                                        // past index 1 still create a view, but the switch never
                                        // adds it to the container.
                                        ModuleController controller = new ModuleController(getContext());
                                        View view = controller.createView(null, (ViewGroup) rootView, false);
                                        RelativeLayout.LayoutParams params;
                                        ModuleData item = list.get(i);
                                        switch (i) {
                                            case 0: {
                                                container.addView(view);
                                                controller.bindData(item);
                                                break;
                                            }
                                            case 1: {
                                                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                                                        .LayoutParams.WRAP_CONTENT);
                                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                                // The second module spans the full width and sits
                                                // 20dp above the container's bottom edge.
                                                params.setMargins(0, 0, 0, UrlUtil.dip2px(20.0F));
                                                container.addView(view, params);
                                                controller.bindData(item);
                                                break;
                                            }
                                        }
                                    }
                                    // Returning here skips the failure report at the end of the
                                    // try.
                                    return;
                                }
                            }

                            notifyLoadFailed();
                        }catch (Exception e){
                            e.printStackTrace();
                            notifyLoadFailed();
                        }
                    }

                    @Override
                    public void onError(int style, int failureType, DataPullover.ResponseInfo info) {
                        notifyLoadFailed();
                    }
                }, true);
    }

    private void notifyLoadFailed() {
        // The cast requires TodayFreeHelperActivity as the host.
        if (getActivity() != null) {
            ((TodayFreeHelperActivity)getActivity()).onPageLoadFailed(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the framework attaches the returned view.
        rootView = inflater.inflate(R.layout.bookshelf_today_life_fragment, container, false);
        this.container = rootView.findViewById(R.id.rl_container);
        titleView = rootView.findViewById(R.id.tv_page_title);
        // The result is ignored. Missing arguments leave welfarePage null for requestData.
        readArguments();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each view creation issues a new request and adds new module views to the container.
        requestData();
    }

    private boolean readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            welfarePage = (BookShelfWelfareBean.PagesBean) bundle.getSerializable("book_key");
        }
        return welfarePage != null;
    }

    public void resetLoadState() {
        // The type is sent as a string along with the tactics key, and nothing is sent while the
        // key is empty. currentPageId is set to "life_cycle" either way.
        if (welfarePage != null && !TextUtils.isEmpty(tacticsKey)) {
            StatUtil.onTacticsShowEvent(getContext(), "701", String.valueOf(welfarePage.getType()), tacticsKey);
        }

        TodayFreeHelperActivity.currentPageId = "life_cycle";
    }
}
