/*
 * Activity that hosts a BookMarkListFragment page controller in its content container, under a
 * header whose left button finishes and whose right button opens the options menu. The extras
 * supply both the title (showName) and the controller's arguments; without extras the activity
 * finishes. Pause, resume, stop, destroy and options-menu calls are passed on to the controller
 * once it exists.
 */
package com.baidu.shucheng91.favorite;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.controller.ControllerFactory;
import com.baidu.shucheng91.controller.PageController;

/**
 * 书签详情界面
 */
public class BookMarkDetailActivity extends BaseActivity {

    private TextView titleView;
    private PageController controller;
    private FrameLayout container;

    private void initData() {

    }

    /**
     * The first call creates the controller and attaches its view full size before showing it; a
     * later call refreshes and shows the existing one. If creation yields no view, or container is
     * null, the controller is kept but never added to the layout.
     */
    private void loadController() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (titleView != null) {
                String showName = bundle.getString("showName");
                titleView.setText(showName);
            }
            if (controller == null) {
                controller = ControllerFactory.create(BookMarkListFragment.class, this, bundle);
                if (controller != null && controller.getView() != null && container != null) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    container.addView(controller.getView(), layoutParams);
                    controller.show();
                }
            } else {
                controller.refresh();
                controller.show();
            }
        } else {
            finish();
        }

    }

    private void initView() {
        //标题栏
        TextView back = (TextView) findViewById(R.id.header_left_btn);
        TextView right = (TextView) findViewById(R.id.header_right_btn);
        back.setBackgroundResource(R.drawable.share_set_back_bg);
        back.setText("");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });
        titleView = (TextView) findViewById(R.id.header_title);
        container = (FrameLayout) findViewById(R.id.content_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_detail);

        initData();
        initView();

        // Runs after initView because it needs titleView and container; with either one null, the
        // title or the controller view would be silently skipped.
        loadController();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.destroy();
        }
    }


    /**
     * Back finishes explicitly and still returns whatever the base class reports.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller gets the item first only if it declares a menu; if it does not handle the
        // item, the base class does.
        boolean result = false;
        if (controller != null && controller.hasOptionsMenu()) {
            result = controller.onOptionsItemSelected(item);
        }

        return result || super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (controller != null) {
            controller.pause();
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Same pattern as item selection: the base class also runs when the controller returns
        // false or has no menu.
        boolean result = false;
        if (controller != null && controller.hasOptionsMenu()) {
            result = controller.onPrepareOptionsMenu(menu);
        }

        return result || super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (controller != null) {
            controller.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (controller != null) {
            controller.stop();
        }
    }
}
