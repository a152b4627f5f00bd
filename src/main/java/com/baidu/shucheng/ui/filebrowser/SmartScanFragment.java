/*
 * A page with a single scan button that, on click, starts ScanResultActivity and logs an analytics
 * event. It also shows or hides its own root view whenever its menu visibility changes.
 */
package com.baidu.shucheng.ui.filebrowser;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.computron.stat.Analytics;

import com.baidu.shucheng.ui.frame.BaseFragment;
import com.nd.android.pandareader.R;

public class SmartScanFragment extends BaseFragment implements View.OnClickListener {

    private View scanButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no container's layout params are applied to the layout's
        // root.
        return View.inflate(getHostActivity(), R.layout.fragment_smart_scan, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scanButton = view.findViewById(R.id.btn_action_scan);
        scanButton.setOnClickListener(this);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // setMenuVisibility can be called before the view exists, so the null check skips it then;
        // GONE also frees the page's layout space.
        if (getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the scan button registers this listener, so the default branch does nothing.
        switch (v.getId()) {
            case R.id.btn_action_scan:
                startActivity(new Intent(getContext(), ScanResultActivity.class));
                Analytics.onEvent(getContext(), "file_browser_action_scan_click");
                break;
            default:
                break;
        }
    }
}
