/*
 * Activity that shows one of two page controllers in a single container, picked by the show_view
 * extra (default 0): page 0 is a HistoryFragment held in favoritesController, and page 1 is a
 * BookMarkFragment held in historyController. Each controller is created lazily on first display,
 * attached full size and shown while the other is hidden. Page 0 also logs stat events and turns
 * the right header button into a clear action confirmed by a dialog. Lifecycle calls reach
 * whichever controllers exist.
 */
package com.baidu.shucheng91.favorite;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.computron.stat.Analytics;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.controller.ControllerFactory;
import com.baidu.shucheng91.controller.PageController;
import com.baidu.shucheng91.util.StatHelper;

/**
 * 收藏界面
 */
public class FavoritesActivity extends SlidingBackActivity {

    /**
     * Holds the page 1 BookMarkFragment controller; it is created only when page 1 is shown.
     */
    private PageController historyController;
    /**
     * Holds the page 0 HistoryFragment; it is typed concretely because the clear action calls
     * clearAllHistory on it.
     */
    private HistoryFragment favoritesController;
    private FrameLayout container;
    /**
     * Both close buttons finish the activity; the right header button and other views do nothing
     * here, and page 0 replaces this listener on the right button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.header_left_btn:
                case R.id.top_close: {
                    finish();
                }
                case R.id.header_right_btn:
                default: {
                }
                break;
            }
        }
    };

    private void initData() {
    }

    /**
     * Starts without extras, so page 0 is shown. No new-task flag is added, so context is expected
     * to be an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FavoritesActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only 0 and 1 are handled; any other value shows nothing. Page 1 leaves the header title and
     * right button untouched, so the button stays hidden unless page 0 set it.
     */
    private void showPage(int page) {
        switch (page) {
            case 0: {
                // Both analytics events fire every time page 0 is shown, not just on first
                // creation.
                StatHelper.onEvent(ApplicationInit.baseContext, "readProcessPage", null);
                Analytics.onEvent(this, "read_progress_page_starts");
                // Created once; if the factory gives no view or container is null, the controller
                // is kept but never attached, and later calls only show it.
                if (favoritesController == null) {
                    favoritesController = ControllerFactory.create(HistoryFragment.class, this, getIntent().getExtras());
                    if (favoritesController != null && favoritesController.getView() != null && container != null) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        container.addView(favoritesController.getView(), layoutParams);
                        favoritesController.show();
                    }
                } else {
                    favoritesController.show();
                }
                if (historyController != null) {
                    historyController.hide();
                }

                TextView title = (TextView) findViewById(R.id.header_title);
                title.setText(R.string.favorites_history_title);

                TextView action = (TextView) findViewById(R.id.header_right_btn);
                action.setBackgroundDrawable(null);
                action.setText(R.string.favorites_clear);
                action.setVisibility(View.VISIBLE);
                // Overrides clickListener on this button; confirming the dialog clears all
                // history, while cancelling just dismisses it.
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialogBuilder.Builder dialogBuilder = new AlertDialogBuilder.Builder(FavoritesActivity.this);
                        dialogBuilder.setTitle(R.string.favorites_clear_title);
                        dialogBuilder.setMessage(R.string.favorites_clear_message);
                        dialogBuilder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (favoritesController != null) {
                                    favoritesController.clearAllHistory();
                                }
                            }
                        });
                        dialogBuilder.setNegativeButton(R.string.download_cancel, null);
                        AlertDialogBuilder dialog = dialogBuilder.create();
                        dialog.show();
                    }
                });
            }
            break;
            case 1: {
                if (favoritesController != null) {
                    favoritesController.hide();
                }
                // Same lazy create, attach and show as page 0, done after hiding the history page.
                if (historyController == null) {
                    historyController = ControllerFactory.create(BookMarkFragment.class, this, getIntent().getExtras());
                    if (historyController != null && historyController.getView() != null && container != null) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        container.addView(historyController.getView(), layoutParams);
                        historyController.show();
                    }
                } else {
                    historyController.show();
                }
            }
            break;
            default: {
            }
            break;
        }
    }

    private void showRequestedPage() {
        Intent intent = getIntent();
        // A missing extra defaults to 0, the history page.
        int page = intent.getIntExtra("show_view", 0);
        showPage(page);
    }

    /**
     * Sets up the header: a white top bar, the left button hidden in favour of the close image,
     * and the right button hidden until page 0 shows it.
     */
    private void initView() {
        View title = findViewById(R.id.top_bar);
        title.setBackgroundColor(Color.WHITE);
        updateTopView(title);
        TextView left = (TextView) findViewById(R.id.header_left_btn);
        left.setText("");
        left.setVisibility(View.GONE);
        ImageView close = (ImageView) findViewById(R.id.top_close);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(clickListener);
        TextView right = (TextView) findViewById(R.id.header_right_btn);
        right.setText("");
        right.setOnClickListener(clickListener);
        right.setVisibility(View.GONE);
        TextView title2 = (TextView) findViewById(R.id.header_title);
        container = (FrameLayout) findViewById(R.id.content_container);

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before showRequestedPage so that container and the header views exist;
        // otherwise pages are never attached.
        setContentView(R.layout.activity_favorites);
        setBackGroundColor(0);
        initData();
        initView();
        showRequestedPage();
    }

    /**
     * Releases each controller that was created, whether attached or not.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (favoritesController != null) {
            favoritesController.destroy();
        }
        if (historyController != null) {
            historyController.destroy();
        }
    }

    /**
     * Back finishes and returns true without calling the base class; other keys go to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
                result = true;
            }
        }
        return result || super.onKeyDown(keyCode, event);
    }

    /**
     * Lifecycle calls go to each created controller, hidden or not.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (favoritesController != null) {
            favoritesController.pause();
        }
        if (historyController != null) {
            historyController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (favoritesController != null) {
            favoritesController.resume();
        }
        if (historyController != null) {
            historyController.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (favoritesController != null) {
            favoritesController.stop();
        }
        if (historyController != null) {
            historyController.stop();
        }
    }

}
