/*
 * Shows the cloud detail screen, with a title bar holding back and search buttons and two action
 * buttons, all sent to one click handler. Back closes the screen. The first button opens the cloud
 * web page in the shared web view screen, the second opens the upload file picker, and search
 * opens the cloud search screen.
 */
package com.baidu.shucheng.ui.cloud.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.shucheng.ui.cloud.search.CloudSearchActivity;
import com.baidu.shucheng.ui.cloud.upload.CloudSelectUploadActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

public class CloudDetailActivity extends SlidingBackActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_detail);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        initDetailButtons();
    }

    private void initTitleBar() {
        findViewById(R.id.left_view).setOnClickListener(this);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.baidu_cloud_detail);
        ImageButton searchIb = findViewById(R.id.right_view);
        searchIb.setOnClickListener(this);
    }

    private void initDetailButtons() {
        View openCloudBt = findViewById(R.id.cloud_detail_bt1);
        openCloudBt.setOnClickListener(this);
        View selectUpload = findViewById(R.id.cloud_detail_bt2);
        selectUpload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every tap is dropped unless UrlUtil.canClick(200) returns true, so all four actions
        // share that gate.
        if (UrlUtil.canClick(200)) {
            int id = v.getId();
            switch (id) {
                case R.id.left_view:
                    finish();
                    break;
                case R.id.cloud_detail_bt1:
                    CommWebViewActivity.start((Context) this, "https://pan.baidu.com/");
                    break;
                case R.id.cloud_detail_bt2:
                    // This starts the picker with plain startActivity, so its uploadCount result
                    // never comes back here, unlike the picker's own start helper, which uses
                    // startActivityForResult.
                    startActivity(new Intent(this, CloudSelectUploadActivity.class));
                    break;
                case R.id.right_view:
                    CloudSearchActivity.start(this);
                    break;
            }
        }
    }
}
