/*
 * Lets the user edit the text of a share passed in the "shareData" extra, then sends it to Weibo
 * through WeiboShareHelper. Without that extra the screen closes at once.
 */
package com.baidu.shucheng91.share;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.share.weibo.ShareInfo;
import com.baidu.shucheng91.share.weibo.WeiboShareHelper;

/**
 * The Weibo share page: the text of the "shareData" extra can be edited before it is sent
 * through WeiboShareHelper.shareWeibo.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private ShareInfo shareData;
    private EditText textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareData = (ShareInfo) getIntent().getSerializableExtra("shareData");
        if (shareData == null) {
            finish();
            // Returning here skips setContentView and the click wiring, so no handler can ever
            // read the null share.
            return;
        }
        setContentView(R.layout.activity_share_edit);
        textView = (EditText) findViewById(R.id.share_edit_text);
        textView.setText(shareData.getShareText());
        findViewById(R.id.share_edit_back).setOnClickListener(this);
        findViewById(R.id.share_edit_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_edit_send) {
            // The edited text replaces the share's own text before sending. The screen stays open
            // after the send and closes only through the back button.
            shareData.setShareText(textView.getText().toString());
            WeiboShareHelper.shareWeibo(this, shareData);
        } else {
            finish();
        }
    }
}
