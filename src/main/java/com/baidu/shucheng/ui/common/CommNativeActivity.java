/*
 * Hosts a single native fragment chosen by the native_page extra, and closes at once when the
 * extra is empty or names no known page. On first creation it builds the fragment, marks it with a
 * native_activity_page argument, adds it to the container and refreshes the bookshelf. After
 * recreation it reuses the fragment already in the container. Touch events go to that fragment
 * first.
 */
package com.baidu.shucheng.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.baidu.shucheng.ui.bookshelf.BookshelfHelper;
import com.baidu.shucheng91.SlidingBackActivity;

import com.baidu.shucheng.ui.frame.BaseFragment;
import app.welfare.sign.WelfareSignFragment;
import com.nd.android.pandareader.R;

public class CommNativeActivity extends SlidingBackActivity {
    private String nativePage;
    private BaseFragment pageFragment;

    /**
     * Only "fuli" yields a fragment: the hash is compared first, equals confirms the match, and
     * the inner switch maps index 0 to WelfareSignFragment. Any other page leaves index at -1 and
     * returns null.
     */
    private BaseFragment createPageFragment() {
        String page = this.nativePage;
        byte index = -1;
        switch(page.hashCode()) {
            case 3154572:
                if (page.equals("fuli")) {
                    index = 0;
                }
            default:
                switch(index) {
                    case 0:
                        return WelfareSignFragment.newInstance();
                    default:
                        return null;
                }
        }
    }

    /**
     * Uses the same matching as createPageFragment: "fuli" refreshes the bookshelf and any other
     * page does nothing.
     */
    private void refreshBookshelfIfFuli() {
        String page = this.nativePage;
        byte index = -1;
        switch(page.hashCode()) {
            case 3154572:
                if (page.equals("fuli")) {
                    index = 0;
                }
            default:
                switch(index) {
                    case 0:
                        BookshelfHelper.refresh();
                    default:
                }
        }
    }

    /**
     * recommend_type is added only when non-empty, and this class never reads it.
     */
    public static void startPage(Context context, String page, String recommendType) {
        Intent intent = new Intent(context, CommNativeActivity.class);
        intent.putExtra("native_page", page);
        if (!TextUtils.isEmpty(recommendType)) {
            intent.putExtra("recommend_type", recommendType);
        }

        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The fragment gets the event first; when it returns true dispatch stops here, otherwise
        // normal dispatch runs.
        return this.pageFragment != null && this.pageFragment.handleTouchEvent(event) ? true : super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_comm_native);
        Intent intent = this.getIntent();
        if (intent != null) {
            this.nativePage = intent.getStringExtra("native_page");
        }

        if (TextUtils.isEmpty(this.nativePage)) {
            this.finish();
            return;
        }

        // After recreation the container already holds the fragment, so reusing it avoids adding a
        // second copy.
        if (this.getSupportFragmentManager().findFragmentById(R.id.native_page_container) instanceof BaseFragment) {
            this.pageFragment = (BaseFragment) this.getSupportFragmentManager().findFragmentById(R.id.native_page_container);
        }

        if (this.pageFragment == null) {
            this.pageFragment = this.createPageFragment();
            if (this.pageFragment == null) {
                this.finish();
                return;
            }

            Bundle arguments = this.pageFragment.getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            }

            // The flag is merged into any existing arguments rather than replacing them.
            arguments.putBoolean("native_activity_page", true);
            this.pageFragment.setArguments(arguments);
            // commitAllowingStateLoss lets the add go through even if the activity state was
            // already saved.
            this.getSupportFragmentManager().beginTransaction().add(R.id.native_page_container, this.pageFragment).commitAllowingStateLoss();
            this.pageFragment.setUserVisibleHint(true);
            // A newly added page always refreshes the bookshelf here, and a "fuli" page refreshes
            // it a second time through the next call.
            BookshelfHelper.refresh();
            this.refreshBookshelfIfFuli();
        }

    }
}
