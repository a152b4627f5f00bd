/*
 * Shows a single scan button page that opens ScanResultActivity, and hides its whole view whenever
 * a FragmentPagerAdapter marks it as not the primary page.
 */
package com.baidu.shucheng.ui.filebrowser;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng91.R;

import cn.computron.stat.Analytics;
import com.baidu.shucheng.ui.frame.BaseFragment;

public class ScanEntryFragment extends BaseFragment implements View.OnClickListener {
    private View scanButton;
    /**
     * Last visibility requested through setMenuVisibility, kept so onViewCreated can apply a
     * request that arrived before the view existed.
     */
    private boolean menuVisible = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_scan_file:
                // No extras are passed, so ScanResultActivity falls back to a whole search with
                // scan type 1000.
                startActivity(new Intent(getContext(), ScanResultActivity.class));
                Analytics.onEvent(getContext(), "file_browser_action_scan_click");
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        return View.inflate(getAttachedContext(), R.layout.scan_entry_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scanButton = view.findViewById(R.id.action_scan_file);
        scanButton.setOnClickListener(this);
        view.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * FragmentPagerAdapter.setPrimaryItem calls setMenuVisibility, and with no ViewPager that call
     * is what hides pages that are not primary. Before the view exists, the request is kept and
     * applied in onViewCreated.
     */
    @Override
    public void setMenuVisibility(boolean menuVisibility) {
        super.setMenuVisibility(menuVisibility);
        menuVisible = menuVisibility;
        if (getView() != null) {
            getView().setVisibility(menuVisibility ? View.VISIBLE : View.GONE);
        }
    }
}
