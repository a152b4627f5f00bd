/*
 * Screen that hosts the book notification list. onCreate sets the layout, places a new
 * BookNotifyFragment in the login_container view, then wires the close and help buttons. The
 * layout must be set before initView and bindClickListeners, because both look up its views.
 */
package com.baidu.shucheng91.setting.push.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.main.BaseWebFragment;
import com.baidu.shucheng91.SlidingBackActivity;
import com.nd.android.pandareader.R;

import lib.core.base.net.url.UrlConfig;

public class BookNotifyManagerActivity extends SlidingBackActivity implements View.OnClickListener {

    private void initView() {
        BaseWebFragment bookSubFragment = BookNotifyFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.login_container, bookSubFragment);
        // Committing while allowing state loss avoids an exception if the activity state was
        // already saved; the fragment is then marked as visible to the user.
        fragmentTransaction.commitAllowingStateLoss();
        bookSubFragment.setUserVisibleHint(true);
    }

    private void bindClickListeners() {
        findViewById(R.id.file_browser_close_button).setOnClickListener(this);
        findViewById(R.id.book_notify_help).setOnClickListener(this);
    }

    /**
     * Starts this screen from any context, with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BookNotifyManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.file_browser_close_button) {
            finish();
        } else if (id == R.id.book_notify_help) {
            CommWebViewActivity.openWithButtonAndUrl(BookNotifyManagerActivity.this, UrlConfig.getHelpUrl(), "", "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_notify);
        initView();
        bindClickListeners();
        updateTopView(findViewById(R.id.top_bar));
    }
}
