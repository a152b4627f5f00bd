/*
 * Activity that shows a full-width, bottom-anchored list of typefaces, loaded through
 * TypefaceHelper into a TypefaceAdapter starting with a page of ten. Scroll, click, download, buy
 * and refresh events go to separate listener classes built with this activity, and follow-up work
 * is posted as numbered messages to a TypefaceHandler. Choosing a font runs a TypefacePaymentTask
 * whose outcome returns through handlePayment, which either re-requests the list or makes the font
 * current. The activity binds to the download service on resume and unbinds on pause, and resets
 * TypefaceHelper on create, reload and destroy.
 */
package com.baidu.shucheng91.setting.Typeface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.view.textview.DrawableCenterTextView;
import com.baidu.shucheng91.BaseActivity.ActivityType;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.core.NdbHelper;
import com.baidu.shucheng91.common.ServiceBindHelper;
import com.baidu.shucheng91.common.view.HeaderRefreshListener;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.download.DownloadListener;
import com.baidu.shucheng91.download.DownloadManagerService;
import com.baidu.shucheng91.download.DownloadServiceConnection;
import com.baidu.shucheng91.download.DownloadServiceProxy;
import com.baidu.shucheng91.payment.PaymentEntity;
import com.baidu.shucheng91.payment.PaymentTask;
import com.baidu.shucheng91.setting.AppSettings;
import com.nd.android.pandareaderlib.util.LogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 字体界面
 *
 */

public class TypefaceActivity extends BaseActivity {

    RefreshGroup refreshGroup;
    ListView listView;
    TypefaceAdapter typefaceAdapter;

    int pageSize;
    int pageCount;

    ArrayList<TypefaceEntity> typefaceList;
    ArrayList<DownloadData> downloadDataList;
    PaymentTask paymentTask;
    String fontDirectory;


    boolean hasMore;
    int pageIndex;
    long lastLoadTime;
    int pendingRequestCode;

    private boolean finishAtOnce;
    private DownloadServiceConnection serviceConnection;
    private int selectedId = -1;
    boolean loaded = false;
    private boolean serviceBound;
    DownloadServiceProxy downloadServiceHelper = null;

    public TypefaceActivity() {
        super();
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.typeface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if a feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not-touch-modal lets touches outside this window reach the windows behind it, while
        // watch-outside-touch still delivers an ACTION_OUTSIDE event here, which onTouchEvent uses
        // to close the panel.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.typeface_main);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Full width with bottom gravity pins the window to the bottom edge like a sheet.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        serviceConnection = new TypefaceServiceConnection(this);
        // A new connection object is built on each resume, and serviceBound keeps the helper's
        // return value, so onPause unbinds only if the bind was accepted.
        serviceBound = ServiceBindHelper.getInstance().bindService(getApplicationContext(), DownloadManagerService.class, null, serviceConnection, Context
                .BIND_AUTO_CREATE, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (serviceBound) {
            ServiceBindHelper.getInstance().unbindService(getApplicationContext(), DownloadManagerService.class, serviceConnection, !NdbHelper.isActive());
        }
    }

    @Override
    protected void onDestroy() {
        TypefaceHelper.reset();
        if (typefaceList != null) {
            // Passing the list itself to removeAll removes every element, leaving the list empty
            // rather than null.
            typefaceList.removeAll(typefaceList);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 4 is MotionEvent.ACTION_OUTSIDE, delivered because of FLAG_WATCH_OUTSIDE_TOUCH, so a tap
        // outside the panel finishes the activity and consumes the event.
        if (4 == event.getAction()) {
            finish();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 999 always reloads. 7040 reloads and records the code in
            // pendingRequestCode only when an account is logged in, and otherwise just hides the
            // waiting indicator.
            case 999:
                reload();
                break;
            case 7040:
                if (AccountManager.isLoggedIn()) {
                    TypefaceHelper.reset();
                    TypefaceHelper.loadTypefaces(10, false);
                    pendingRequestCode = 7040;
                    handler.sendEmptyMessage(1000);
                } else {
                    hideWaiting();
                }
                break;
        }
    }

    public void reload() {
        // The list returned by loadTypefaces is not stored here, so typefaceList keeps the
        // reference from initData. Message 1000 is the same one initViews sends when the first
        // page is short.
        TypefaceHelper.reset();

        TypefaceHelper.loadTypefaces(10, false);
        handler.sendEmptyMessage(1000);

    }

    // 初始化数据
    @SuppressWarnings("ResourceType")
    private void initData() {
        // The font directory ends with File.separator so a file name can be appended directly;
        // startFontDownload gives it to every payment task as the destination.
        fontDirectory = (getString(R.string.global_fonts_subpath) + File.separator);
        // pageCount ends at 10: it is zeroed, then raised by one page of ten, and that 10 sizes
        // both the adapter and the first load.
        pageCount = 0;
        pageCount += 10;
        hasMore = false;
        TypefaceHelper.reset();
        typefaceList = TypefaceHelper.loadTypefaces(pageCount, false);
        // Both intent flags read here default to true when the caller does not set them.
        finishAtOnce = getIntent().getBooleanExtra("need_finish_at_once", true);
        typefaceAdapter = new TypefaceAdapter(this);
        typefaceAdapter.setItemCount(pageCount);
        typefaceAdapter.setData(typefaceList);
        typefaceAdapter.setFontClickListener(fontClickListener);
        typefaceAdapter.setDownloadClickListener(downloadClickListener);
        typefaceAdapter.setBuyClickListener(buyClickListener);
        typefaceAdapter.setShowWifiButton(getIntent().getBooleanExtra("need_show_wifibtn", true));
    }

    // 初始化控件
    @SuppressWarnings("ResourceType")
    private void initViews() {
        refreshGroup = (RefreshGroup) findViewById(R.id.view_refresh_group);
        refreshGroup.setMode(3);
        refreshGroup.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Pull-to-refresh is switched off, although the header listener is still installed.
        refreshGroup.setRefreshEnable(false);
        refreshGroup.setOnHeaderViewRefreshListener(headerRefreshListener);

        listView = (ListView) findViewById(R.id.lv_typeface);
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setSelector(getResources().getDrawable(R.color.transparent));
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setFooterDividersEnabled(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setAdapter(typefaceAdapter);
        // A missing or short first page asks the handler to load. For example, four entries
        // against pageCount 10 send message 1000, while ten or more send nothing.
        if (typefaceList == null || typefaceList.size() < pageCount) {
            handler.sendEmptyMessage(1000);
        }
    }


    /**
     * These listeners, like the click listeners and handler further down, are field initializers
     * that run during construction, before onCreate, so initData and initViews already see them as
     * non-null.
     */
    private HeaderRefreshListener headerRefreshListener = new TypefaceHeaderRefreshListener(this);
    private AbsListView.OnScrollListener scrollListener = new TypefaceScrollListener(this);

    public void requestMore() {
        // Returns quietly if the handler or adapter is missing. Otherwise message 1500 is sent
        // when no load is running and 1800 when one is.
        if (handler == null || typefaceAdapter == null)
            return;

        if (!typefaceAdapter.isLoading()) {
            handler.sendEmptyMessage(1500);
        } else {
            handler.sendEmptyMessage(1800);
        }
    }

    // 加载更多完毕,恢复状态
    final void onLoadComplete() {
        // The loading flag is cleared first so a later requestMore sends 1500 again; 1100 and 1600
        // are then queued on the handler in that order.
        typefaceAdapter.setLoading(false);
        handler.sendEmptyMessage(1100);
        handler.sendEmptyMessage(1600);

    }


    Handler handler = new TypefaceHandler(this);


    /**
     * 下载资源
     *
     * @param downloadData
     */
    public void startDownload(DownloadData downloadData) {
        // Each call starts a new, untracked thread for the given download.
        new TypefaceDownloadThread(this, downloadData).start();
    }

    DownloadListener downloadListener = new TypefaceDownloadListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new TypefaceItemClickListener(this);
    View.OnClickListener fontClickListener = new FontClickListener(this);
    private View.OnClickListener downloadClickListener = new DownloadClickListener(this);
    private View.OnClickListener buyClickListener = new BuyClickListener(this);

    /**
     * 字体被选中时的处理
     *
     * @param selectedItem
     */
    void onFontSelected(View selectedItem) {
        // The clicked view's tag must hold its TypefaceEntity, and its parent must contain the
        // font_status view, or this cast or lookup fails.
        TypefaceEntity typeface = (TypefaceEntity) selectedItem.getTag();
        DrawableCenterTextView statusView = (DrawableCenterTextView) ((View) selectedItem.getParent()).findViewById(R
                .id.font_status);
        statusView.setVisibility(View.VISIBLE);
        selectedItem.setVisibility(View.VISIBLE);

        // TextUtils.equals treats two nulls as equal, so a null name against a null setting counts
        // as the current font. A different font goes through the payment and download flow instead
        // of being applied directly.
        if (!TextUtils.equals(typeface.getName(), AppSettings.getTypefaceName())) {
            statusView.setSelected(false);
            startFontDownload(typeface, false);
        } else {
            statusView.setSelected(true);
        }

    }


    /**
     * 开始下载字体
     *
     * @param typefaceEntity
     * @param newTask
     */
    void startFontDownload(TypefaceEntity typefaceEntity, boolean newTask) {

        // selectedId remembers the list position being fetched until handlePayment clears it on a
        // restart.
        selectedId = typefaceEntity.getPosition();
        paymentTask = new TypefacePaymentTask(this, this, typefaceEntity);
        paymentTask.setDestineRelativeDirectory(fontDirectory);
        paymentTask.start();

    }

    /**
     * 付费后的处理
     *
     * @param paymentEntity
     * @param restart
     */
    void handlePayment(PaymentEntity paymentEntity, boolean restart) {
        hideWaiting();
        // On restart the selection is dropped. If TypefaceHelper lacks the paid font, the list is
        // re-requested at the current pageCount after message 1300, and any exception is only
        // logged. Otherwise the paid font becomes the current setting, the adapter redraws, and an
        // action.refreshFont broadcast announces the change.
        if (restart) {
            selectedId = -1;
            if (!TypefaceHelper.hasTypeface(paymentEntity.getName())) {
                try {
                    handler.sendEmptyMessage(1300);
                    TypefaceHelper.requestTypefaces(null, pageCount, new TypefaceLoadCallback(this));
                } catch (Exception e) {
                    LogUtil.error(e);
                }
            }
        } else {
            AppSettings.setTypefaceName(paymentEntity.getName());
            typefaceAdapter.notifyDataSetChanged();
            sendBroadcast(new Intent("action.refreshFont"));
        }

    }


    /**
     * 设置是否有更多资源的标志
     *
     * @param hasMore
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }


    @Override
    protected void disableEnterTransition() {
        // On entry this window plays push_bottom_in while the activity below uses
        // activity_no_anim; on exit the roles swap and this window plays push_bottom_out.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.activity_no_anim);
    }

    @Override
    protected void disableExitTransition() {
        overridePendingTransition(R.anim.activity_no_anim, R.anim.push_bottom_out);
    }

}
