/*
 * Shows rankings as tabs. onCreate asks the server for the ranking kinds, and on a successful
 * reply showKinds stores them, attaches the pager and its tab strip, and opens the tab whose
 * master_key equals the EXTRA_RANK_KEY extra. Each tab's fragment is built from its kind and both
 * intent extras, each tab label shows the kind's master_title, and the request is released when
 * the activity is destroyed.
 */
package com.baidu.shucheng.ui.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.RankCategoryListBean;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.net.url.CartoonUrls;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.wx.pagerlib.PagerSlidingTabStrip;
import com.baidu.wx.pagerlib.adapter.BaseFragmentPagerAdapter;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The rankings: one tab (a RankCommonFragment) per ranking kind from the server. Started with a
 * kind (EXTRA_RANK_KEY) its tab opens first, and with a condition (EXTRA_CONDITION_KEY) that
 * ranking is chosen in it.
 */
public class RankActivity extends SlidingBackActivity {
    public static final String EXTRA_RANK_KEY = "rank_key";
    public static final String EXTRA_CONDITION_KEY = "condition_key";

    private final NetRequest request = new NetRequest();
    /**
     * Filled once by showKinds before the adapter is created; the adapter reads its size and
     * items, so the tab count equals the number of kinds the server sent.
     */
    private final List<RankCategoryListBean.Data> kinds = new ArrayList<>();
    private ViewPagerCompat viewPager;
    private PagerSlidingTabStrip tabs;

    /**
     * Either key may be null; an empty or unmatched rank key leaves the first tab open.
     */
    public static void start(Context context, String rankKey, String conditionKey) {
        Intent intent = new Intent(context, RankActivity.class);
        intent.putExtra(EXTRA_RANK_KEY, rankKey);
        intent.putExtra(EXTRA_CONDITION_KEY, conditionKey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        viewPager = (ViewPagerCompat) findViewById(R.id.rank_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.rank_tabs);
        findViewById(R.id.rank_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        request.pull(NetRequest.RequestType.ACT, 0, CartoonUrls.getRankCategoryUrl(), ApiResponse.class, null, null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                        // Only a response code of 0 is parsed. A failure, a missing data list or
                        // an activity that is already finishing shows nothing, and onError does
                        // nothing either, so in those cases the page stays without tabs.
                        RankCategoryListBean bean = response.getCode() == 0 ? RankCategoryListBean.getIns(response.getData()) : null;
                        if (bean == null || bean.getData() == null || isFinishing()) {
                            return;
                        }
                        showKinds(bean.getData());
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                    }
                }, false);
    }

    private void showKinds(List<RankCategoryListBean.Data> data) {
        kinds.addAll(data);
        String rankKey = getIntent().getStringExtra(EXTRA_RANK_KEY);
        // The adapter is set on the pager before tabs.setViewPager, so the strip finds the tabs
        // when it attaches.
        viewPager.setAdapter(new RankPagerAdapter(getSupportFragmentManager()));
        tabs.setViewPager(viewPager);
        // Every kind is checked, so if several share the rank key the last one is selected; e.g.
        // with keys a, b, a and rankKey a, the pager ends on position 2.
        for (int i = 0; i < kinds.size(); i++) {
            if (!TextUtils.isEmpty(rankKey) && rankKey.equals(kinds.get(i).master_key)) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        request.release();
        super.onDestroy();
    }

    private class RankPagerAdapter extends BaseFragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

        RankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each tab's fragment gets the same two intent extras, not only the fragment whose
            // kind matches the rank key.
            return RankCommonFragment.newInstance(kinds.get(position), getIntent().getStringExtra(EXTRA_RANK_KEY),
                    getIntent().getStringExtra(EXTRA_CONDITION_KEY));
        }

        @Override
        public int getCount() {
            return kinds.size();
        }

        @Override
        public View getCustomTabView(ViewGroup container, int position) {
            // The view is inflated without attaching it to the container, then returned for the
            // tab strip to place.
            View tab = LayoutInflater.from(container.getContext()).inflate(R.layout.relation_filter, container, false);
            ((TextView) tab.findViewById(R.id.tv_title)).setText(kinds.get(position).master_title);
            return tab;
        }
    }
}
