/*
 * Hosts three tabs, history, downloading and upload, in a pager with a tab strip. onCreate reads
 * the book_id and open_upload extras, builds the views and chooses the first tab: upload when
 * asked, otherwise the downloading tab if any download runs or the given book is downloading, else
 * history. A network receiver registered in onCreate and removed in onDestroy refreshes tasks and
 * unpauses DownloadScheduler when Wi-Fi turns on. Key presses reach the current tab's fragment
 * first, and the sliding-back gesture is on only while the history tab is current.
 */
package com.baidu.shucheng.ui.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.ui.cloud.upload.UploadFragment;
import com.baidu.shucheng.ui.download.downloading.DownloadingFragment;
import com.baidu.shucheng.ui.download.history.HistoryFragment;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.wx.pagerlib.PagerSlidingTabStrip;
import com.baidu.wx.pagerlib.adapter.BaseFragmentPagerAdapter;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;
import com.baidu.shucheng91.R;

import com.baidu.shucheng.ui.frame.BaseFragment;

import io.reactivex.functions.Consumer;

public class DownloadActivity extends SlidingBackActivity implements View.OnClickListener {

    private ViewPagerCompat viewPager;
    private TabPagerAdapter pagerAdapter;
    private String bookId;
    private boolean openUpload;
    private DownloadActivity.NetworkConnectChangedReceiver networkReceiver;

    /**
     * Only the history tab logs an event; getItem also calls this when it creates that fragment,
     * so the event fires at first creation as well as on later selection.
     */
    private void trackPageSelected(int position) {
        if (position == 0) {
            StatHelper.onEvent(this, "audioDownloadFirstPage", null);
        }
    }

    private void setupViewPager() {
        PagerSlidingTabStrip strips = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPagerCompat) findViewById(R.id.vp);
        // With three tabs, a limit of 3 keeps every tab's fragment alive while switching.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new DownloadActivity.TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        strips.setViewPager(viewPager);
        strips.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                DownloadActivity.this.trackPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupBackButton() {
        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * Index 0, history, stays current unless a branch moves the pager; the two DownloadManager
     * queries answer through callbacks that switch tabs only on a positive result.
     */
    private void selectInitialPage() {
        if (openUpload) {
            viewPager.setCurrentItem(TabPagerAdapter.INDEX_UPLOAD);
        }else if (TextUtils.isEmpty(bookId)) {
            // A null or zero count leaves the history tab.
            DownloadManager.getDownloadingCount(downloadingCount -> {
                if (downloadingCount != null && downloadingCount.intValue() > 0) {
                    viewPager.setCurrentItem(TabPagerAdapter.INDEX_DOWNLOADING);
                }
            });
        } else {
            DownloadManager.isDownloading(bookId, downloading -> {
                if (downloading) {
                    viewPager.setCurrentItem(TabPagerAdapter.INDEX_DOWNLOADING);
                }
            });
        }
    }

    /**
     * setupViewPager must run before selectInitialPage, which uses viewPager.
     */
    private void initView() {
        setupBackButton();
        setupViewPager();
        selectInitialPage();
    }

    @Override
    public void onClick(View v) {
        // Clicks that Utils.isClickAllowed(800) rejects are dropped before the back check.
        if (!Utils.isClickAllowed(800)) {
            return;
        }
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdaudio_activity_download);

        Intent intent = getIntent();
        bookId = intent.getStringExtra("book_id");
        // start sets only book_id, so this flag is false when the activity is opened through it.
        openUpload = intent.getBooleanExtra("open_upload", false);
        initView();
        networkReceiver = new DownloadActivity.NetworkConnectChangedReceiver();
        IntentFilter connectFilter = new IntentFilter();
        connectFilter.addAction("android.net.wifi.STATE_CHANGE");
        connectFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        connectFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The matching unregisterReceiver call is in onDestroy.
        registerReceiver(networkReceiver, connectFilter);
        updateTopViewForFixedHeight(findViewById(R.id.top));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A fragment that returns true consumes the key; with no current fragment or a false
        // result the activity handles it.
        if ((pagerAdapter.primaryItem == null || !pagerAdapter.primaryItem.onKeyDown(event.getKeyCode(), event)))
            return super.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * An empty or null bookId makes selectInitialPage check for any running download instead of
     * this book.
     */
    static void start(Context context, String bookId) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("book_id", bookId);
        context.startActivity(intent);
    }
    
    private class TabPagerAdapter extends BaseFragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

        /**
         * Positions match the order of tabTitles and the branches of getItem.
         */
        private static final int INDEX_HISTORY = 0;
        private static final int INDEX_DOWNLOADING = 1;
        private static final int INDEX_UPLOAD = 2;

        private String[] tabTitles;
        private BaseFragment primaryItem;

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
            tabTitles = new String[] {
                    getString(R.string.download_tab_history),
                    getString(R.string.download_tab_downloading),
                    getString(R.string.download_tab_upload)
            };
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public View getCustomTabView(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_tab, null, false);
            ((TextView) view.findViewById(R.id.title)).setText(tabTitles[position]);
            return view;
        }

        @Override
        public Fragment getItem(int position) {
            // Called when the pager needs a fragment for a position it has not built; getCount
            // limits positions to 0 through 2.
            if (position == INDEX_HISTORY) {
                trackPageSelected(position);
                return HistoryFragment.newInstance();
            } else if (position == INDEX_DOWNLOADING) {
                return DownloadingFragment.newInstance();
            } else if (position == INDEX_UPLOAD) {
                return UploadFragment.newInstance();
            }
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Each fragment must be a BaseFragment for this cast and for onKeyDown; sliding back
            // is enabled only on the history tab.
            primaryItem = (BaseFragment) object;
            setSlidingEnable(primaryItem instanceof HistoryFragment);
            super.setPrimaryItem(container, position, object);
        }
    }

    public class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering replays the last sticky broadcast for a matching action at once; this
            // skips that replay so only later changes act.
            if (isInitialStickyBroadcast()) {
                return;
            }
            String action = intent.getAction();
            // Only WIFI_STATE_CHANGED with wifi_state equal to 3 (enabled) refreshes tasks and then unpauses
            // the scheduler. The other two registered actions are ignored here.
            if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action) && intent.getIntExtra("wifi_state", 0) == 3)
                DownloadManager.refreshTasks((Consumer<String>) null,
                        result -> DownloadScheduler.getInstance().setPaused(false));
        }
    }
}
