/*
 * Shows search or scan results in one FileBrowserFragment, attached to a FrameLayout by calling
 * FragmentPagerAdapter methods directly without a ViewPager. The intent's is_whole_search,
 * scan_type and key_word extras become the fragment's arguments. The fragment reports changes
 * through the BrowserHost callbacks, and finishing sends message 101 to the bookshelf handler when
 * any change was reported.
 */
package com.baidu.shucheng.ui.filebrowser;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.FrameLayout;

import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;

public class ScanResultActivity extends SlidingBackActivity implements FileBrowserFragment.BrowserHost {
    private FrameLayout contentFrame;
    private boolean dataChanged;
    /**
     * One page only; the adapter attaches it under a tag based on the container id and position,
     * so a page restored after recreation is reused.
     */
    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            Bundle arguments;
            switch (position) {
                case 0:
                    fragment = new FileBrowserFragment();
                    if (getIntent() != null) {
                        arguments = new Bundle();
                        // Defaults are a whole search with scan type 1000 and a null keyword; a
                        // null intent leaves the fragment with no arguments at all.
                        arguments.putBoolean("is_whole_search", getIntent().getBooleanExtra("is_whole_search", true));
                        arguments.putInt("scan_type", getIntent().getIntExtra("scan_type", 1000));
                        arguments.putString("key_word", getIntent().getStringExtra("key_word"));
                        fragment.setArguments(arguments);
                    }
                    break;
                default:
                    fragment = new FileBrowserFragment();
                    break;
            }
            return fragment;
        }
    };

    /**
     * This screen has no bar for the fragment to control, so isBarShown is false and hideBar and
     * showBar do nothing.
     */
    @Override
    public boolean isBarShown() {
        return false;
    }

    @Override
    public void hideBar() {

    }

    @Override
    public void showBar() {

    }

    @Override
    public void onFilesChanged() {
        dataChanged = true;
    }

    @Override
    public void finish() {
        // Message 101 reaches the bookshelf handler only when some change was reported and the
        // handler exists.
        if (dataChanged) {
            Handler bookShelfViewHander = BookshelfManager.getInstance().getHandler();
            if (bookShelfViewHander != null) {
                bookShelfViewHander.sendEmptyMessage(101);
            }
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_result_layout);
        mStatusBarSetter.apply();

        contentFrame = (FrameLayout) findViewById(R.id.content);
        // setPrimaryItem marks the page as primary and finishUpdate commits the transaction that
        // adds it to the content frame.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(contentFrame, 0);
        pagerAdapter.setPrimaryItem(contentFrame, 0, fragment);
        pagerAdapter.finishUpdate(contentFrame);
    }
}
