/*
 * Shows a style-layout page for the "url" extra of the launching intent, under a title bar with
 * back and search buttons. onCreate sets the content view and runs initData to create the loaders,
 * the view builder and the drawable observer. It then builds the layout at once, or 300 ms later
 * through StyleHandler message 0. StyleDataListener and StyleClickHandler feed page titles and
 * item taps back into the activity. onPause saves the layout's history state, and onNewIntent
 * either loads a new url, refreshes the data or restores that saved state.
 */
package com.baidu.shucheng91.zone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.bookread.book.Book;
import com.baidu.shucheng91.common.BookHelper;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.pullover.DrawablePullover;
import com.baidu.shucheng91.common.view.TabTextHelper;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;
import com.baidu.shucheng91.zone.search.SearchLauncher;
import com.baidu.shucheng91.zone.style.StyleDrawableObserver;
import com.baidu.shucheng91.zone.style.StyleViewBuilder;
import com.baidu.shucheng91.zone.style.view.DataListener;
import com.baidu.shucheng91.zone.style.view.OnStyleClickListener;
import com.baidu.shucheng91.zone.style.view.StyleLayout;
import com.baidu.shucheng91.zone.style.view.StyleLayout.HistoryState;

public class StyleActivity extends BaseStyleActivity implements View.OnClickListener {

    /**
     * Created in onCreate. onResume and onNewIntent call activate() on it without a null check, so
     * it must be set before either runs. getNdActionHandler returns null while it is unset.
     */
    private NdActionManager ndActionProvider = null;

    /**
     * Cleared on every resume. While it is true, the back key only hides the waiting indicator and
     * clears the flag instead of finishing. Read through isWaiting.
     */
    boolean waiting = false;
    /**
     * Wall-clock milliseconds of the last tap on an item with a non-empty link, set by
     * StyleClickHandler and read through getLastActionTime.
     */
    long lastActionTime = 0l;


    private ImageButton backButton;
    private ImageButton searchButton;


    private TextView titleView;
    private StyleLayout styleLayout;

    /**
     * Looked up in initData, and only when the intent url parses as an NdAction.
     */
    private Book book = null;


    /**
     * Title from the intent extra "param_key_title". When it is empty, StyleDataListener shows the
     * loaded page's title instead.
     */
    String title;



    /**
     * Handles only message 0, which builds the layout after the start delay.
     */
    Handler handler = new StyleHandler(this);

     private DataListener styleListener = new StyleDataListener(this);

 private OnStyleClickListener onStyleClickListener = new StyleClickHandler(this);

    private DataPullover dataPullover;

    private DrawablePullover drawablePullover;

    private StyleDrawableObserver styleDrawableObserver;
    StyleViewBuilder styleViewBuilder;

    /**
     * Page url from the intent extra "url". initStyleLayout loads it into the layout.
     */
    String url;

    private ViewGroup rootLayout;
    /**
     * Snapshot taken in onPause. onNewIntent restores it when the new intent has no url and no
     * refresh is needed.
     */
    private HistoryState historyState;

    /**
     * Written in onDestroy and read in loadUserState, both while holding the activity's own lock.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a login this requests finish(), but onCreate keeps going, so the view setup
        // below still runs.
        if (getIntent().getBooleanExtra("param_key_from_usergrade", false)) {
            if (!AccountManager.isLoggedIn()) {
                finish();
            }
        }

        ndActionProvider = new NdActionManager(this);

        setContentView(R.layout.style_activity);
        rootLayout = (ViewGroup) findViewById(R.id.reader_interface_style_layout_root);
        destroyed = false;
        initData();

        // With "start_with_animation", the layout build is posted as message 0 with a 300 ms
        // delay; otherwise it happens right away.
        if (getIntent().getBooleanExtra("start_with_animation", false)) {
            handler.sendEmptyMessageDelayed(0, 300);
        } else {
            loadUserState();
        }

    }

    /**
     * Builds the style layout unless onDestroy has already set the flag. Because both sides lock
     * the activity, a delayed message 0 that arrives after destruction does nothing.
     */
    public void loadUserState() {
        synchronized (this) {
            if (!destroyed) {
                initStyleLayout();
            }
        }
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public NdActionHandler getNdActionHandler() {
        return ndActionProvider != null ? ndActionProvider.getHandler() : null;
    }




    /**
     * The base class handles the refresh first, then the layout reloads with the user-change and
     * invalid-session flags. Nothing reloads before the layout is built.
     */
    @Override
    public void onStateRefresh(boolean force, boolean userStateChanged, boolean sidBecomeInvalid) {

        super.onStateRefresh(force, userStateChanged, sidBecomeInvalid);

        if (styleLayout != null) {
            styleLayout.reload(userStateChanged, sidBecomeInvalid);
        }
    }

    @Override
    public void onSignInChanged() {
        super.onSignInChanged();
        if (styleLayout != null) {
            styleLayout.notifyAdapterChanged();
        }
    }

    /**
     * Re-activates the action manager, asks the layout to redraw its adapter and clears the
     * waiting flag, all before the base onResume.
     */
    @Override
    protected void onResume() {
        ndActionProvider.activate();
        if (styleLayout != null) {
            styleLayout.notifyAdapterChanged();
        }
        waiting = false;
        super.onResume();
    }

    /**
     * setIntent makes the new intent the one read below. checkUserChanged runs on every call. A
     * non-empty url is loaded into the existing layout; otherwise the result goes to
     * shouldRefresh, which picks between refreshData and restoring the state saved in onPause.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ndActionProvider.activate();
        setIntent(intent);
        String targetUrl = getIntent().getStringExtra("url");
        boolean userChanged = checkUserChanged();

        if (!TextUtils.isEmpty(targetUrl)) {
            if (styleLayout != null) {
                styleLayout.loadUrlWithFlags(targetUrl, false, true, false, false);
            }
        } else {
            if (shouldRefresh(userChanged)) {
                refreshData(userChanged);
            } else {
                if (styleLayout != null) {
                    styleLayout.setHistoryState(historyState);
                }
            }
        }
    }

    /**
     * Every finish, including the back key and the title back button, goes to the base
     * finish(true).
     */
    @Override
    public void finish() {
        super.finish(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (styleLayout != null) {
            historyState = styleLayout.captureHistoryState();
        }
    }

    /**
     * The flag is set first, under the lock, so a pending delayed build is skipped. Then the
     * layout views are released and each loader is cancelled or stopped, and each field is nulled.
     */
    @Override
    protected void onDestroy() {
        synchronized (this) {
            destroyed = true;
        }

        if (styleLayout != null) {
            styleLayout.releaseViews();
        }

        if (styleViewBuilder != null) {
            styleViewBuilder.release();
            styleViewBuilder = null;
        }

        if (dataPullover != null) {
            dataPullover.cancel();
            dataPullover = null;
        }

        if (drawablePullover != null) {
            drawablePullover.cancelAll();
            drawablePullover.clear();
            drawablePullover.stop();
            drawablePullover = null;
        }

        if (styleDrawableObserver != null) {
            styleDrawableObserver.unregister();
            styleDrawableObserver = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result for request code 59768 goes to onCancelled; every other result goes
        // to the base class.
        if (requestCode == 59768 && resultCode == RESULT_CANCELED) {
            onCancelled();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onCancelled() {
    }

    /**
     * Must run after setContentView, because it reads rootLayout. The same builder, pullovers and
     * observer instance are later handed to the layout in initStyleLayout.
     */
    private void initData() {
        styleViewBuilder = new StyleViewBuilder();
        dataPullover = new DataPullover();
        drawablePullover = new DrawablePullover();
        styleDrawableObserver = StyleDrawableObserver.getInstance();

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("param_key_title");

        NdAction action = NdAction.parse(url);
        if (action != null) {
            book = BookHelper.findBook(action.getUrl());
        }



        rootLayout.findViewById(R.id.title_search_button).setVisibility(View.VISIBLE);

    }

    /**
     * Wires the title bar, then gives the layout its listener, pullovers, builder and observer
     * before loadUrl, so the first load already has all of them. Nothing happens when rootLayout
     * is null.
     */
    private void initStyleLayout() {
        if (rootLayout != null) {
            backButton = (ImageButton) rootLayout.findViewById(R.id.title_back_button);
            backButton.setOnClickListener(this);
            titleView = (TextView) rootLayout.findViewById(R.id.title_center_textview);
            setTitleText(title);

            searchButton = (ImageButton) rootLayout.findViewById(R.id.title_search_button);
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(this);

            styleLayout = (StyleLayout) rootLayout.findViewById(R.id.bookstore_style_layout);
            styleLayout.setDataListener(styleListener);
            styleLayout.setDrawablePullover(drawablePullover);
            styleLayout.setStyleViewBuilder(styleViewBuilder);
            styleLayout.setDataPullover(dataPullover);
            styleLayout.setStyleDrawableObserver(styleDrawableObserver);

            // 14 dp converted to pixels for the first style view's top padding.
            styleLayout.setFristStyleViewTopPandding(DisplayUtil.dip2px(14.0f));

            styleLayout.setOnStyleClickListener(onStyleClickListener);
            styleLayout.loadUrl(url, false);
            TabTextHelper.bind(styleLayout);
        }
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public StyleLayout getStyleLayout() {
        return styleLayout;
    }

    /**
     * The back key is always consumed. While waiting, a press only hides the indicator; the next
     * press finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回键
                if (waiting) {
                    hideWaiting();
                    waiting = false;
                } else {
                    finish();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_button:
                finish();
                break;
            case R.id.title_search_button:
                SearchLauncher.open(StyleActivity.this, null);
                break;
            default:
                break;
        }
    }

    /**
     * A null or empty title, or a call made before titleView is found, leaves the current text
     * unchanged.
     */
    private void setTitleText(String titleText) {
        if (titleView != null && !TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
    }

    public boolean isWaiting() {
        return waiting;
    }

    public long getLastActionTime() {
        return lastActionTime;
    }


    /** Message 0: the delayed start builds the page. */
    static class StyleHandler extends Handler {
        private final StyleActivity activity;

        StyleHandler(StyleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                activity.loadUserState();
            }
        }
    }

    /** A loaded page gives its title when the caller gave none. */
    static class StyleDataListener implements DataListener {
        private final StyleActivity activity;

        StyleDataListener(StyleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDataLoaded(com.baidu.netprotocol.NdStyleFormData data) {
            // Uses the page title only when the intent gave none, so a caller's title is never
            // replaced. Null data is ignored.
            if (data != null && TextUtils.isEmpty(activity.title)) {
                activity.setTitleText(data.title);
            }
        }

        @Override
        public void onDataFailed(com.baidu.netprotocol.NdStyleFormData data) {
        }
    }

    /**
     * A tapped item's link: an ndaction runs through the dispatcher; a page link opens in a new
     * style screen.
     */
    static class StyleClickHandler implements OnStyleClickListener {
        private final StyleActivity activity;

        StyleClickHandler(StyleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStyleClick(com.baidu.netprotocol.NdDataConst.FormStyle style, String href, View view, Bundle extras) {
            // A tap with an empty link is ignored and does not update lastActionTime.
            if (TextUtils.isEmpty(href)) {
                return;
            }
            activity.lastActionTime = System.currentTimeMillis();
            // Any link that NdAction.parse accepts goes to the dispatcher with the tap's extras.
            // Any other link opens another StyleActivity on it, one new screen per tap.
            if (NdAction.parse(href) != null) {
                NdActionDispatcher.dispatch(activity, href, "", extras, null);
            } else {
                Intent intent = new Intent(activity, StyleActivity.class);
                intent.putExtra("url", href);
                activity.startActivity(intent);
            }
        }
    }

    /** True once the page's style layout is built. */
    public boolean setupViews() {
        return styleLayout != null;
    }
}
