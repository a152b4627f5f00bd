/*
 * Activity shown as a narrow dialog-style panel for one download. It takes its DownloadData from
 * the download_data intent extra and titles itself with that download's name. Click,
 * service-connection and download-callback objects are separate classes built with this activity,
 * and the fields left package-private are reachable from them. The panel binds to
 * DownloadManagerService in onResume and unbinds in onPause, with serviceBound keeping the two
 * calls paired so neither runs twice in a row.
 */
package com.baidu.shucheng91.download;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.core.NdbHelper;
import com.baidu.shucheng91.common.ServiceBindHelper;
import com.baidu.shucheng91.common.widget.DialogTitle;

/**
 * 下载时的进度弹出框
 *
 */
public class NewDownloadPanel extends BaseActivity {

    ProgressBar progressBar;
    TextView progressText;
    DownloadData downloadData = null;
    DownloadServiceProxy downloadServiceHelper = null;
    private boolean serviceBound;

    /*
     * (non-Javadoc)
     *
     * @see com.baidu.shucheng91.BaseActivity#getActivityType()
     */
    @Override
    public ActivityType getActivityType() {
        return ActivityType.new_download_panel;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.baidu.shucheng91.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_download_panel);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is 85% of the display width, truncated to whole pixels; a 1080-pixel-wide
        // display gives 918.
        lp.width = (int) (display.getWidth() * 0.85f);
        getWindow().setAttributes(lp);
        downloadData = getIntent().getParcelableExtra("download_data");
        downloadData = (DownloadData) getIntent().getParcelableExtra("download_data");
        ((DialogTitle) findViewById(R.id.dt)).setText(getString(R.string.downloading, downloadData.getName()));
        progressBar = (ProgressBar) findViewById(R.id.new_download_progress);
        progressText = (TextView) findViewById(R.id.new_download_text);
        ((Button) findViewById(R.id.new_download_close)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.new_download_hide)).setOnClickListener(clickListener);
    }

    /**
     * Java runs these field initializers while constructing the activity, before onCreate, so
     * clickListener is already set when the two buttons receive it.
     */
    private View.OnClickListener clickListener = new DownloadPanelClickListener(this);
    private ServiceConnection serviceConnection = new DownloadPanelServiceConnection(this);

    DownloadCallback downloadCallback = new DownloadPanelCallback(this);

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindDownloadService();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        unbindDownloadService();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.baidu.shucheng91.BaseActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void disableEnterTransition() {
        // Zero for both animation resources turns off the window animation when the panel opens;
        // disableExitTransition does the same when it closes.
        overridePendingTransition(0, 0);

    }

    @Override
    protected void disableExitTransition() {
        overridePendingTransition(0, 0);
    }

    private void bindDownloadService() {
        if (!serviceBound) {
            // The 1 equals Context.BIND_AUTO_CREATE, the constant TypefaceActivity passes in the
            // same slot of this helper call.
            ServiceBindHelper.getInstance().bindService(getApplicationContext(), DownloadManagerService.class, null, serviceConnection, 1, true);
            serviceBound = true;
        }
    }

    private void unbindDownloadService() {
        if (serviceBound) {
            // Unbinding on every pause means the connection exists only while the panel is in the
            // foreground. The last argument is true only when NdbHelper reports it is not active.
            ServiceBindHelper.getInstance().unbindService(getApplication(), DownloadManagerService.class, serviceConnection, !NdbHelper.isActive());
            serviceBound = false;
        }
    }


}
