/*
 * Runs a native HTTP server that exposes the app's storage directory for file transfer over Wi-Fi
 * and shows its address on screen. The server is started off the main thread, either at creation
 * when a network is connected or when a Wi-Fi broadcast reports a connection. startPending,
 * guarded by the activity's lock, stops the receiver from queuing a start while one is pending.
 * Results reach the UI as messages to handler. On entry the storage tree is snapshotted by path
 * and timestamp; on exit it is rescanned, and the bookshelf is notified if any file path is new.
 */
package com.baidu.miniserver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.Worker;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.text.theme.ReadTheme;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import lib.core.base.net.url.UrlConfig;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;

public class FileTransferActivity extends BaseActivity implements View.OnClickListener {

    static {
        ScreenUtils.loadLibrary("miniserver");
    }

    /**
     * Message codes for handler; SHOW_QRCODE carries the address string in obj, and the other two
     * carry nothing.
     */
    private final static int SHOW_QRCODE = 7070;
    private final static int START_SERVER_FAIL = 7080;
    private final static int HIDE_WATTING = 7090;

    private NetworkConnectChangedReceiver networkReceiver;
    private Button statusText;
    private View loadingView;
    private View contentView;

    private String transferDir;

    /**
     * Set from the native start result in startServer and cleared when no network is found;
     * confirmExit and the Wi-Fi settings button only stop the server when it is true.
     */
    private boolean wifiConnected = false;
    /**
     * True while a server start is queued or running; startServer clears it when done, and the
     * receiver only schedules a start after seeing it false.
     */
    private boolean startPending = false;


    /**
     * Maps each absolute path to its lastModified value; filled during the snapshot scan and read
     * by checkFileChanged during the exit scan.
     */
    HashMap<String, Long> fileTimestamps;
    private FileFilter fileFilter;

    /**
     * Chooses what scanFiles does with each file: true records timestamps, false compares against
     * them, so it must be set before each scan starts.
     */
    private volatile boolean snapshotMode;
    /**
     * Only ever set to true here, so a single new file found during the exit scan is enough for
     * close() to notify the bookshelf.
     */
    private volatile boolean hasNewFiles = false;

    /**
     * Guards the title back button in onClick against starting a second exit while one is in
     * progress.
     */
    boolean buttonClicked = false;

    /**
     * Bound to the looper of the thread that constructs the activity, so the view updates in
     * handleMessage run there even when the message is sent from a worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SHOW_QRCODE:

                    // The instanceof check already rejects null; a non-string obj leaves the view
                    // unchanged.
                    if (msg.obj != null && msg.obj instanceof String) {
                        // Passing true shows loadingView and hides contentView, then writes the
                        // address into statusText.
                        updateStatus(true, (String) msg.obj);
                    }

                    break;
                case START_SERVER_FAIL:

                    updateStatus(false, null);

                    break;
                case HIDE_WATTING:
                    hideWaiting();
                    break;
            }

        }
    };

    /**
     * Tints the drawable with the given color when it is a GradientDrawable; drawables of other
     * types are returned unchanged.
     */
    private Drawable createButtonBackground(int colorEnable) {
        Drawable d = getResources().getDrawable(R.drawable.btn_cloud_peacock);
        if (d instanceof GradientDrawable) {
            ((GradientDrawable) d).setColor(colorEnable);
        }
        return d;
    }

    public class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A disabled Wi-Fi state reports failure at once, without waiting for a network-state
            // broadcast.
            boolean wifidisabled = WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction());
            if (wifidisabled && intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WifiManager.WIFI_STATE_DISABLED) {
                Message message = new Message();
                message.what = START_SERVER_FAIL;
                Logger.debug("TAG: wifi disabled");
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                if (info != null) {
                    boolean connected = info.getState() == NetworkInfo.State.CONNECTED;

                    if (connected) {
                        // The outer task only checks and claims startPending under the activity
                        // lock, and the actual start is queued as a separate task, so only a task
                        // that found no pending start calls startServer.
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                boolean start;
                                synchronized (FileTransferActivity.this) {
                                    start = !startPending;
                                    startPending = true;
                                }
                                if (start) {
                                    Logger.debug("TAG: NETWORK is ok");
                                    ThreadUtils.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            startServer();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Any state other than CONNECTED reports failure and shows the status
                        // without an address.
                        Message message = new Message();
                        message.what = START_SERVER_FAIL;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                    }

                }
            }

        }
    }


    /**
     * Called from a worker thread, either a ThreadUtils task or an AsyncTask. It asks for port
     * 8080 on the storage directory, then reads back the IP and the actual listening port.
     */
    private void startServer() {
        wifiConnected = JNIInterface.startServer(transferDir, transferDir, 8080);

        Message message = new Message();

        String ip = JNIInterface.getIpAddress();
        if (ip.equalsIgnoreCase("0.0.0.0")) {
            wifiConnected = false;
        }

        Logger.debug("current wifi state =" + String.valueOf(wifiConnected));

        if (wifiConnected) {
            int port = JNIInterface.getListeningPort();
            message.what = SHOW_QRCODE;
            if (port != 80) {
                message.obj = String.format("%s:%d", ip, port);
            } else {
                message.obj = String.format("%s", ip);
            }
            // The result code tells the caller whether the server came up; each later start
            // attempt overwrites it.
            setResult(Activity.RESULT_OK, null);
        } else {
            message.what = START_SERVER_FAIL;
            setResult(Activity.RESULT_CANCELED, null);
        }

        if (handler != null) {
            handler.sendMessage(message);
        }

        // Cleared last, after the message is sent, so a connection broadcast arriving during this
        // start cannot queue a second one.
        synchronized (this) {
            startPending = false;
        }
    }

    private void applyTheme() {
        ReadTheme theme = null;

        // When opened from the reader, the page follows the reader's current theme; from anywhere
        // else it uses the "custom_day" theme.
        String from = getIntent().getStringExtra("from");
        if ("reader".equals(from)) {
            theme = ThemeManager.getCurrentTheme();
        } else {
            theme = ThemeManager.getTheme("custom_day");
        }

        findViewById(R.id.root_view).setBackgroundColor(theme.getBackgroundColor());
        TextView textView = (TextView) findViewById(R.id.settings_title);
        Utils.applyFont(textView);
        textView.setTextColor(theme.getTitleColor());
        textView.setText(getIntent().getStringExtra("title_name"));

        ((ImageView) findViewById(R.id.title_back_btn)).setImageDrawable(theme.getBackIcon());

        ((ImageView) findViewById(R.id.refresh_btn)).setImageDrawable(theme.getRefreshIcon());

        View titleImage = findViewById(R.id.title_bar);
        View scanLine = findViewById(R.id.scan_line);
        TextView bottomScanLine = (TextView) findViewById(R.id.bottom_scan_line);
        View btnLayout = findViewById(R.id.wifi_status);
        View thirdTitleLine = findViewById(R.id.third_title_line);

        int color = theme.getAccentColor();
        // mutate() gives this drawable its own state, so tinting it with the accent color does not
        // change other users of the same resource. This one instance backs both btnLayout and
        // scanLine.
        Drawable btn = getResources().getDrawable(R.drawable.circle_btn_enable_v5).mutate();
        if (btn instanceof GradientDrawable) {
            ((GradientDrawable) btn).setColor(color);
        }

        titleImage.setBackgroundColor(color);
        thirdTitleLine.setBackgroundColor(color);

        bottomScanLine.setTextColor(theme.getHighlightTextColor());

        btnLayout.setBackgroundDrawable(btn);
        scanLine.setBackgroundDrawable(btn);

        TextView tv = (TextView) findViewById(R.id.wifi_address);
        Utils.applyFont(tv);
        tv.setTextColor(theme.getButtonColor());


        TextView webTip = (TextView) findViewById(R.id.wifi_web_tip);
        webTip.setTextColor(theme.getSubTextColor());
        Drawable drawable = theme.getArrowIcon();
        webTip.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);


        TextView rightBottomText = (TextView) findViewById(R.id.title_bar_tip);
        rightBottomText.setTextColor(color);

        ImageView rightBottomImage = (ImageView) findViewById(R.id.file_icon);
        TextView rightTopText = (TextView) findViewById(R.id.wifi_network_tip);
        TextView fileManageTip = (TextView) findViewById(R.id.file_manage_tip);
        Button btnWifiSetting = (Button) findViewById(R.id.wifi_setting);

        rightBottomImage.setImageDrawable(theme.getFileIcon());
        rightTopText.setTextColor(theme.getSubTextColor());
        fileManageTip.setTextColor(theme.getAccentColor());
        Utils.applyFont(btnWifiSetting);
        btnWifiSetting.setBackgroundDrawable(createButtonBackground(theme.getButtonColor()));
    }

    /**
     * With no network, failure is reported straight away. Otherwise startPending is set and
     * startServer runs in an AsyncTask, which clears the flag when done.
     */
    private void checkNetworkAndStart() {
        if (!NetworkUtils.isNetworkConnected()) {
            startPending = false;
            wifiConnected = false;
            Handler h = handler;
            if (h != null) {
                Message message = h.obtainMessage();
                message.what = START_SERVER_FAIL;
                setResult(Activity.RESULT_CANCELED, null);
                handler.sendMessage(message);
            }
        } else {
            synchronized (this) {
                startPending = true;
            }
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    startServer();
                    return true;
                }
            }.execute();
        }
    }

    /**
     * Exits through close() in one of three ways: directly, after the slide-out animation, or from
     * the dialog's positive button. Cancelling the dialog keeps the activity open.
     */
    private void confirmExit() {
        if (wifiConnected) {
            try {
                // A positive count from the native side is taken as an upload in progress, so the
                // user must confirm before the server is stopped and the page closes.
                if (JNIInterface.httpIsUploadfile() > 0) {
                    AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
                    builder.setTitle(R.string.warning);
                    builder.setMessage(R.string.binded);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JNIInterface.setServerRunning(false);
                            close();
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-arms the title back button in onClick so another exit attempt can
                            // start.
                            buttonClicked = false;
                        }
                    });

                    builder.show();
                    return;
                } else {
                    JNIInterface.setServerRunning(false);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.x_user_info_slide_out_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                close();
            }
        });
        View view = findViewById(R.id.root_view);
        // When the root view is not shown, close() is called at once instead of through the
        // animation end callback.
        if (view != null && view.isShown()) {
            view.startAnimation(animation);
        } else {
            close();
        }
    }

    /**
     * Takes the entry snapshot of the storage tree inside showWaiting, then hides the waiting view
     * through handler.
     */
    private void scanTransferDir() {
        fileTimestamps = new HashMap<String, Long>();
        fileFilter = BookShelfDao.getBookFileFilter();

        showWaiting(new Runnable() {
            @Override
            public void run() {
                // An empty storage path skips the scan; close() then skips its scan too, since
                // both read the same transferDir.
                if (!TextUtils.isEmpty(transferDir)) {
                    snapshotMode = true;
                    scanFiles(new File(transferDir));
                }

                handler.sendEmptyMessage(HIDE_WATTING);
            }
        });

    }

    /**
     * Rescans the tree with snapshotMode false, so each file is compared against the entry
     * snapshot. It then notifies the bookshelf if needed and finishes the activity.
     */
    private void close() {
        showWaiting(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(transferDir)) {
                    snapshotMode = false;
                    scanFiles(new File(transferDir));
                }

                if (hasNewFiles) {
                    // Message 101 goes to the bookshelf's handler only when at least one new path
                    // was found; modified files alone do not trigger it.
                    BookshelfManager.getInstance().getHandler().sendEmptyMessage(101);
                }

                handler.sendEmptyMessage(HIDE_WATTING);
                // finish() is posted after HIDE_WATTING on the same handler, so the waiting view
                // is hidden first.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });

    }

    // Records file timestamps in snapshot mode, otherwise compares files against the snapshot
    private void scanFiles(File f) {
        if (f.isDirectory()) {
            // Only entries accepted by the book file filter are visited. A null listing ends this
            // branch without an error.
            File[] files = f.listFiles(fileFilter);
            if (files == null) {
                return;
            }
            for (File inner : files) {
                scanFiles(inner);
            }
        } else {
            if (snapshotMode) {
                fileTimestamps.put(f.getAbsolutePath(), f.lastModified());
            } else {
                checkFileChanged(f);
            }
        }
    }

    /**
     * A path missing from the snapshot counts as new. A known path with a different lastModified
     * is only logged and leaves hasNewFiles unchanged.
     */
    private void checkFileChanged(File f) {
        String filePath = f.getAbsolutePath();
        Long oldTimestamp = fileTimestamps.get(filePath);
        if (null == oldTimestamp) {
            if (!hasNewFiles) {
                hasNewFiles = true;
            }
            Logger.debug("新增了 " + f.getAbsolutePath());
            String parentDir = f.getParent();
            // Walks up from the file's parent until BookShelfDao.hasFolder reports a known folder
            // or the path runs out; this loop only logs each unknown level.
            while (!BookShelfDao.hasFolder(parentDir)) {
                Logger.debug("建立" + parentDir);
                parentDir = (new File(parentDir)).getParent();
                if (TextUtils.isEmpty(parentDir)) {
                    break;
                }
            }
        } else if (oldTimestamp.longValue() != f.lastModified()) {
            Logger.debug(filePath + " 被修改了");
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by Utils.checkClickInterval(300) are dropped before any handling.
        if (!Utils.checkClickInterval(300)) {
            return;
        }

        switch (v.getId()) {
            case R.id.title_back_btn:

                // This flag is set here and cleared only when the exit dialog is cancelled, so the
                // back button starts confirmExit() at most once per exit attempt.
                if (buttonClicked) {
                    return;
                }
                buttonClicked = true;
                confirmExit();

                break;

            case R.id.wifi_setting:
                try {
                    // Leaving for the system Wi-Fi settings stops the server if it was started,
                    // then finishes directly, without the exit rescan that close() does.
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    if (wifiConnected) {
                        JNIInterface.setServerRunning(false);
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(R.string.wifisetting_err);
                }

                break;
            case R.id.wifi_web_tip: {
                CommWebViewActivity.open(v.getContext(), UrlConfig.getFileTransferHelpUrl());
            }
            break;
        }
    }

    @Override
    protected void enterAnimation() {
        overridePendingTransition(R.anim.x_user_info_slide_in_right, R.anim.x_fade_out);
    }

    @Override
    protected void exitAnimation() {
        overridePendingTransition(R.anim.x_fade_out, R.anim.x_user_info_slide_in_right);
    }

    @Override
    public void finish() {
        // The ad container is hidden before the activity finishes, and a local broadcast then
        // tells in-process listeners that this page has closed.
        findViewById(R.id.ad_container).setVisibility(View.INVISIBLE);
        super.finish();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_file_transfer_closed"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server);

        // Widens the window to the full screen width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // The receiver is registered before the first start attempt; any start it triggers still
        // goes through its startPending check.
        transferDir = StorageUtils.getStorageDir();
        networkReceiver = new NetworkConnectChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        // initView looks up the views that handler messages from the start attempt later update.
        initView();
        checkNetworkAndStart();
        scanTransferDir();
        applyTheme();

        Worker.start();
    }

    /**
     * Looks up the status views, wires the three clickable views to onClick, sets the tip text,
     * and starts in the non-loading state.
     */
    private void initView() {
        statusText = (Button) findViewById(R.id.wifi_address);
        loadingView = findViewById(R.id.progress);
        contentView = findViewById(R.id.main_content);

        findViewById(R.id.wifi_setting).setOnClickListener(this);

        TextView tip = (TextView) findViewById(R.id.title_bar_tip);
        String tipStr = getIntent().getStringExtra("transfer_tip");
        // A missing or empty "transfer_tip" extra falls back to the default string resource.
        if (!TextUtils.isEmpty(tipStr)) {
            tip.setText(tipStr);
        } else {
            tip.setText(R.string.faq_23);
        }

        findViewById(R.id.title_back_btn).setOnClickListener(this);

        findViewById(R.id.wifi_web_tip).setOnClickListener(this);

        String fromStr = getIntent().getStringExtra("from");

        // The ad container is shown 100 ms later unless the page was opened from the reader.
        if (!"reader".equals(fromStr)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.ad_container).setVisibility(View.VISIBLE);
                }
            }, 100);
        }

        updateStatus(false, null);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        // fileTimestamps is created in scanTransferDir during onCreate, so it is non-null here.
        fileTimestamps.clear();
        fileTimestamps = null;
        fileFilter = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes straight to confirmExit, without the buttonClicked check used
        // by the title back button.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Passing true for loading shows loadingView and hides contentView; false does the reverse.
     */
    private void updateStatus(boolean loading, String qrcodeString) {
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }

        // Null or empty text keeps what statusText already shows, so a failure update does not
        // clear a previous address.
        if (statusText != null && !TextUtils.isEmpty(qrcodeString)) {
            statusText.setText(qrcodeString);
        }
    }
}
