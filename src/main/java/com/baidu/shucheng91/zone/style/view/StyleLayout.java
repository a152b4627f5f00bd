/*
 * Shows a page of style forms in a pull-to-refresh list, with one list item per form group, loaded
 * from a URL. A load starts in loadUrl, reloadWithoutParams, pull-to-refresh or retry and reaches
 * startLoadWithArgs. There, NdActionDispatcher may take the URL and call requestData back through
 * PendingAction; otherwise requestData is called directly. DataPullover answers through
 * DataCallback into onFormLoaded or onLoadFailed. Each request carries a LoadRequest tagged with
 * cIndex, and an answer is applied only while its index still equals cIndex. PUSH loads store the
 * page left in HistoryStack, RESET loads empty it, and stateArgs holds per-page values that travel
 * inside HistoryState and the saved instance state.
 */
package com.baidu.shucheng91.zone.style.view;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdDataConst;
import com.nd.netprotocol.NdDataHelper;
import com.baidu.netprotocol.NdStyleFormData;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastHelper;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.pullover.DrawablePullover;
import com.baidu.shucheng91.common.view.HeaderRefreshListener;
import com.baidu.shucheng91.common.view.InterceptTouchListener;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.style.FormGroup;
import com.baidu.shucheng91.zone.style.ListPager;
import com.baidu.shucheng91.zone.style.StyleAliveController;
import com.baidu.shucheng91.zone.style.StyleDataListener;
import com.baidu.shucheng91.zone.style.StyleDrawableObserver;
import com.baidu.shucheng91.zone.style.StyleHelper;
import com.baidu.shucheng91.zone.style.StyleManager;
import com.baidu.shucheng91.zone.style.StyleViewBuilder;

import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.zone.ndaction.AjaxListener;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import android.widget.BaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;

public class StyleLayout extends RefreshGroup {
    StyleViewBuilder styleViewBuilder;
    DrawablePullover drawablePullover;
    /**
     * Only read and written through getmHistoryState and setmHistoryState; no load path in this
     * class uses it.
     */
    private HistoryState historyState;
    StyleDrawableObserver styleDrawableObserver;
    StyleClickHandler styleClickHandler;
    DataPullover dataPullover;
    /**
     * Set to the current time whenever form data is applied.
     */
    long startTime;
    private Handler handler;
    /**
     * Non-null from onRestoreInstanceState until a load result arrives. While it is set,
     * requestData reads only from the cache and onFormLoaded prefers its history.
     */
    SavedState savedState;
    /**
     * Per-page values behind the put*Arg and get*Arg methods. It starts as an empty Bundle and is
     * replaced by a history state's args when one is applied. If those args are null, puts do
     * nothing and gets return their defaults.
     */
    private Bundle stateArgs;
    /**
     * The applied data's lastModified, or the apply time when the data is null; each StyleView
     * receives it when bound.
     */
    long formLastModified;
    private boolean firstLoad;
    /**
     * When true, requestData shows the loading overlay before a network pull. reloadWithoutParams
     * overwrites it for all later requests.
     */
    private boolean showLoadingOnRequest;
    /**
     * Set by the first scan in applyFormEntries or applyFormEntriesByMode. After that, both
     * methods return without scanning, and nothing in this class sets it back to false.
     */
    private boolean formsApplied;
    private InterceptTouchListener interceptTouchListener;
    boolean viewPageDampingSupport;
    /**
     * The pager and switch read by MoreScrollListener. DefaultStyleClickHandler sets them, and
     * reset clears them.
     */
    ListPager moreFunction;
    boolean moreEnabled;
    private AbsListView.OnScrollListener scrollListener;
    private DataListener dataListener;
    StyleDataListener styleListener;
    private boolean standalone;
    private HeaderRefreshListener headerRefreshListener;
    /**
     * Passed to every StyleView in getView, so a change reaches only views bound afterwards.
     */
    int firstViewTopPadding;
    private StyleAliveController aliveController;
    /**
     * Depth counter: pushHistory adds one and getHistoryState subtracts one. Its value is part of
     * every item's state key through describePosition.
     */
    int historyLayer;
    /**
     * Index and URL of the page last recorded as shown; captureHistoryState stamps them on the
     * states it builds. An index below 0 makes pushHistory use the top of the stack instead of an
     * indexed slot.
     */
    private int historyIndex;
    private String historyUrl;
    private HistoryStack historyStack;
    StyleListView styleListView;
    /**
     * Chooses the scan in applyFormEntriesByMode, where only 1 scans, and is handed to every
     * StyleView.
     */
    int modelCode;
    private DataCallback dataCallback;
    private DrawableCallback drawableCallback;
    private FrameLayout footerContainer;
    private FrameLayout.LayoutParams footerLayoutParams;
    private View loadMoreView;
    private View loadingView;
    StyleManager styleViewFactory;
    private ImageView loadingImage;
    private View emptyView;
    private StyleAdapter adapter;
    private NdStyleFormData formData;
    Bundle arguments;
    OnStyleClickListener styleClickListener;
    private String currentUrl;
    /**
     * Index of the latest request. An answer is applied only if its LoadResult carries this index.
     * loadUrl without an index uses -1, which makes the history methods push and pop the top of
     * the stack instead of using slots.
     */
    int cIndex;
    WebView webView;

    public StyleLayout(Context context) {
        this(context, null);
    }

    public StyleLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public StyleLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // The listener objects below are created before initViews, which registers
        // headerRefreshListener with RefreshGroup.
        this.firstLoad = true;
        this.showLoadingOnRequest = true;
        this.formsApplied = false;
        this.viewPageDampingSupport = true;
        this.moreEnabled = false;
        this.handler = new Handler();
        this.styleClickHandler = new DefaultStyleClickHandler(this);
        this.scrollListener = new MoreScrollListener(this);
        this.styleListener = new LayoutStyleDataListener(this);
        this.headerRefreshListener = new HeaderRefreshHandler(this);
        initFields(context);
        initViews(context);
    }

    public StyleLayout(Context context, boolean z) {
        this(context, null, 0);
        // Set after the chained constructor has built all views; nothing else in this class reads
        // it.
        this.standalone = z;
    }

    public void setModelCode(int i) {
        this.modelCode = i;
    }

    public void setViewPageDampingSupport(boolean z) {
        this.viewPageDampingSupport = z;
    }

    /**
     * Scans every group for OPT_WIDGET_BUTTON forms and scrolls the list to the last group whose
     * button is a comment-reward form, 65dp from the top. It runs at most once per layout because
     * of formsApplied, and it needs a list and a non-empty group list. It returns true only when
     * the scan ran. Example: with groups [A, B with reward button, C with reward button], position
     * ends at 2, because only the inner loop stops on a match.
     */
    private boolean applyFormEntries(ArrayList<FormGroup> groups) {
        boolean applied = false;
        if (groups != null && !groups.isEmpty() && this.styleListView != null && !this.formsApplied) {
            this.formsApplied = true;
            int size = groups.size();
            int position = 0;
            for (int i = 0; i < size; i++) {
                FormGroup formGroup = groups.get(i);
                if (formGroup != null) {
                    ArrayList<FormEntity> forms = formGroup.forms;
                    if (!(forms == null || forms.isEmpty())) {
                        int formCount = forms.size();
                        boolean found = false;
                        // found stops the scan of this group only. The outer loop goes on, so a
                        // later matching group overwrites position.
                        for (int i2 = 0; i2 < formCount && !found; i2++) {
                            FormEntity formEntity = forms.get(i2);
                            if (formEntity != null) {
                                switch (formEntity.style) {
                                    case OPT_WIDGET_BUTTON:
                                        if (isCommentRewardForm(formEntity.dataItemList)) {
                                            found = true;
                                            position = i;
                                        }
                                        // Each button form reached by the inner scan is
                                        // renumbered, whether or not it matched.
                                        formEntity.groupIndex = 2;
                                        formEntity.index = 2;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            // With no match, position stays 0, so the first group is placed 65dp below the top.
            this.styleListView.setSelectionFromTop(position, DisplayUtil.dipToPx(65.0f));
            if (this.adapter != null) {
                // The adapter is told to redraw so that the renumbered forms are bound again.
                this.adapter.notifyDataSetChanged();
            }
            applied = true;
        }
        return applied;
    }

    /**
     * Only modelCode 1 scans. Any other mode returns false, and so does mode 1 with no groups, no
     * list or an earlier scan, so applyFormData then falls back to history or the top. Once the
     * scan runs, it returns true and selects a group even if nothing matched; in that case group 0
     * is selected. A sign-in match ends the whole scan, while a reward match ends only its group.
     */
    private boolean applyFormEntriesByMode(ArrayList<FormGroup> groups) {
        boolean applied = true;
        switch (this.modelCode) {
            case 1:
                if (groups != null && !groups.isEmpty() && this.styleListView != null && !this.formsApplied) {
                    this.formsApplied = true;
                    int size = groups.size();
                    boolean signInFound = false;
                    int position = 0;
                    // Example: for groups [reward, sign-in needed, reward], the reward sets
                    // position 0, the sign-in sets 1 and stops the scan, so group 1 is selected.
                    for (int i = 0; i < size && !signInFound; i++) {
                        FormGroup formGroup = groups.get(i);
                        if (formGroup != null) {
                            ArrayList<FormEntity> forms = formGroup.forms;
                            if (!(forms == null || forms.isEmpty())) {
                                int formCount = forms.size();
                                boolean found = false;
                                for (int i2 = 0; i2 < formCount && !found; i2++) {
                                    FormEntity formEntity = forms.get(i2);
                                    if (formEntity != null) {
                                        switch (formEntity.style) {
                                            case OPT_WIDGET_BUTTON:
                                                if (isCommentRewardForm(formEntity.dataItemList)) {
                                                    found = true;
                                                    position = i;
                                                }
                                                break;
                                            case DETAIL_WEB:
                                                // Every DETAIL_WEB form reached writes its data into
                                                // stateArgs, so a later one overwrites an earlier
                                                // one.
                                                saveFormArgs(formEntity.dataItemList);
                                                break;
                                            case SIGN_IN:
                                                if (NdDataHelper.needSignIn()) {
                                                    found = true;
                                                    signInFound = true;
                                                    position = i;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // No offset is given here, unlike applyFormEntries, so the chosen group goes
                    // to the list's top edge.
                    this.styleListView.setSelection(position);
                    break;
                }
                // nothing to apply: falls through and reports false
            default:
                applied = false;
                break;
        }
        return applied;
    }

    /**
     * Copies the first data item of a DETAIL_WEB form into stateArgs under fixed keys, overwriting
     * earlier values, when that item is a StyleForm8. Any other first item is ignored.
     * oldPandaResType is stored under both data_old_panda_restype and data_restype. With stateArgs
     * null, nothing is stored.
     */
    private void saveFormArgs(ArrayList<FormEntity.StyleForm> arrayList) {
        FormEntity.StyleForm8 styleForm8;
        if (arrayList != null && !arrayList.isEmpty()) {
            FormEntity.StyleForm styleForm = arrayList.get(0);
            if (styleForm != null && (styleForm instanceof FormEntity.StyleForm8) && (styleForm8 = (FormEntity.StyleForm8) styleForm) != null) {
                putIntArg("data_num_flower", styleForm8.flowerNum);
                putIntArg("data_num_egg", styleForm8.eggNum);
                putBooleanArg("data_has_flower", styleForm8.hasFlower);
                putBooleanArg("data_has_egg", styleForm8.hasEgg);
                putSerializableArg("data_old_panda_restype", Integer.valueOf(styleForm8.oldPandaResType));
                putSerializableArg("data_title", styleForm8.title);
                putSerializableArg("data_img", styleForm8.img);
                putSerializableArg("data_bookid", styleForm8.resId);
                putSerializableArg("data_restype", Integer.valueOf(styleForm8.oldPandaResType));
            }
        }
    }

    /**
     * True only when the first data item is a StyleForm7 whose mockType is DETAIL_COMMENT_REWARD;
     * later items are never checked. A null or empty list gives false.
     */
    private boolean isCommentRewardForm(ArrayList<FormEntity.StyleForm> arrayList) {
        FormEntity.StyleForm7 styleForm7;
        if (arrayList == null || arrayList.isEmpty()) {
            return false;
        }
        FormEntity.StyleForm styleForm = arrayList.get(0);
        return (styleForm == null || !(styleForm instanceof FormEntity.StyleForm7) || (styleForm7 = (FormEntity.StyleForm7) styleForm) == null || styleForm7.mockType != NdDataConst.MockType.DETAIL_COMMENT_REWARD) ? false : true;
    }

    public void setArguments(Bundle bundle) {
        this.arguments = bundle;
    }

    public Bundle getArguments() {
        return this.arguments;
    }

    /**
     * A PUSH load at index -1, with no forced refresh, history restore on and stateArgs kept.
     */
    public void loadUrl(String url, boolean hideList) {
        loadUrl(-1, url, hideList);
    }

    public void loadUrl(int index, String url, boolean hideList) {
        // index becomes cIndex, so an answer still pending for an earlier index will no longer be
        // applied.
        startLoad(index, url, LoadType.PUSH, false, hideList);
    }

    public void loadUrlWithFlags(String url, boolean forceRefresh, boolean hideList, boolean restoreHistory, boolean clearArgs) {
        // Like loadUrl, but every flag comes from the caller; forceRefresh is passed on to
        // DataPullover.pull.
        startLoadFlags(-1, url, LoadType.PUSH, forceRefresh, hideList, restoreHistory, clearArgs);
    }

    private void startLoad(int index, String url, LoadType loadType, boolean forceRefresh, boolean hideList) {
        startLoadFlags(index, url, loadType, forceRefresh, hideList, true, false);
    }

    private void startLoadFlags(int index, String url, LoadType loadType, boolean forceRefresh, boolean hideList, boolean restoreHistory, boolean clearArgs) {
        startLoadWithArgs(index, url, null, loadType, forceRefresh, hideList, restoreHistory, clearArgs);
    }

    /**
     * cIndex and currentUrl are set before dispatch, so an older request still in flight stops
     * matching. If NdActionDispatcher.handle takes the URL, PendingAction calls requestData later
     * with the action's pull tag and URL. Otherwise the act id comes from StyleHelper.getActIndex,
     * and an id of -1 makes requestData do nothing.
     */
    private void startLoadWithArgs(int index, String url, Bundle args, LoadType loadType, boolean forceRefresh, boolean hideList, boolean restoreHistory, boolean clearArgs) {
        this.cIndex = index;
        this.currentUrl = url;
        LoadRequest loadRequest = LoadRequest.create(this.cIndex, args, loadType, null, restoreHistory, clearArgs);
        if (!NdActionDispatcher.handle(this.currentUrl, new PendingAction(this, loadRequest, forceRefresh, hideList))) {
            requestData(StyleHelper.getActIndex(this.currentUrl), this.currentUrl, loadRequest, null, forceRefresh, hideList);
        }
    }

    public void reload(boolean withLoading, boolean restoreHistory) {
        // The single empty param is skipped by the loop's TextUtils.isEmpty check, so currentUrl
        // is reloaded unchanged as a forced RESET with stateArgs kept.
        reloadWithoutParams(withLoading, restoreHistory, false, "");
    }

    /**
     * Strips each given "name=value" from currentUrl, then reloads it as a RESET at the same
     * index. showLoadingOnRequest takes withLoading, so it also decides whether later requests
     * show the loading overlay.
     */
    public void reloadWithoutParams(boolean withLoading, boolean restoreHistory, boolean clearArgs, String... params) {
        String stripped;
        if (withLoading) {
            showLoading();
        }
        this.showLoadingOnRequest = withLoading;
        String url = this.currentUrl;
        // A null or empty currentUrl, or no params, skips stripping and reloads the URL as it is.
        if (!TextUtils.isEmpty(url) && params != null && params.length > 0) {
            int length = params.length;
            int i = 0;
            while (i < length) {
                String param = params[i];
                if (TextUtils.isEmpty(param)) {
                    stripped = url;
                } else {
                    stripped = url.indexOf(new StringBuilder().append("?").append(param).toString()) != -1 ? (url.indexOf(param + "&") != -1 ? url.replace(param + "&", "") : url.replace("?" + param, "")) : url.indexOf(new StringBuilder().append("&").append(param).toString()) != -1 ? url.replace("&" + param, "") : url;
                }
                i++;
                url = stripped;
            }
        }
        // The stripped URL is forced past the cache as a RESET at the current cIndex, and the list
        // stays visible.
        startLoadFlags(this.cIndex, url, LoadType.RESET, true, false, restoreHistory, clearArgs);
    }

    /**
     * Clears styleViewFactory, calls release on each StyleView child currently attached to the
     * list, and stops and releases the alive controller. The layout's data, adapter and history
     * are left as they are.
     */
    public void releaseViews() {
        if (this.styleViewFactory != null) {
            this.styleViewFactory.clear();
        }
        if (this.styleListView != null && this.styleListView.getChildCount() > 0) {
            int childCount = this.styleListView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = this.styleListView.getChildAt(i);
                if (childAt != null && (childAt instanceof StyleView)) {
                    ((StyleView) childAt).release();
                }
            }
        }
        if (this.aliveController != null) {
            this.aliveController.stop();
            this.aliveController.release();
        }
    }

    /**
     * The alive controller gets the raw listener, while list items get it wrapped in
     * StyleClickWrapper. Views already bound keep the previous wrapper until getView binds them
     * again.
     */
    public void setOnStyleClickListener(OnStyleClickListener onStyleClickListener) {
        if (this.aliveController != null) {
            this.aliveController.setOnStyleClickListener(onStyleClickListener);
        }
        this.styleClickListener = new StyleClickWrapper(this, onStyleClickListener);
    }

    /**
     * Converts HistoryState.itemStates into the adapter's Bundle array, keeping only Bundle values
     * under their keys. A null or empty input gives null, not an empty array.
     */
    private SparseArray<Bundle> toBundleArray(SparseArray<Object> states) {
        SparseArray<Bundle> bundles = null;
        if (!(states == null || states.size() <= 0 || (bundles = new SparseArray<>()) == null)) {
            int size = states.size();
            for (int i = 0; i < size; i++) {
                int key = states.keyAt(i);
                Object value = states.get(key);
                if (value != null && (value instanceof Bundle)) {
                    bundles.put(key, (Bundle) value);
                }
            }
        }
        return bundles;
    }

    /**
     * Turns the adapter's Bundles back into the Object array that HistoryState parcels, dropping
     * null entries. A null or empty input gives null.
     */
    private SparseArray<Object> toObjectArray(SparseArray<Bundle> bundles) {
        SparseArray<Object> states = null;
        if (!(bundles == null || bundles.size() <= 0 || (states = new SparseArray<>()) == null)) {
            int size = bundles.size();
            for (int i = 0; i < size; i++) {
                int key = bundles.keyAt(i);
                Bundle value = bundles.get(key);
                if (value != null) {
                    states.put(key, value);
                }
            }
        }
        return states;
    }

    /**
     * The listener is told before the list is rebuilt. A history state replaces stateArgs with its
     * own Bundle, so clearArgs clears that Bundle rather than the previous one. The history
     * position or the top is applied only when the mode scan did not already set a selection.
     */
    private void applyFormData(NdStyleFormData ndStyleFormData, HistoryState history, boolean restoreHistory, boolean clearArgs) {
        boolean selectionSet = false;
        this.formData = ndStyleFormData;
        this.startTime = System.currentTimeMillis();
        // This value reaches each StyleView as its lastModified when the view is bound.
        this.formLastModified = this.formData != null ? this.formData.lastModified : System.currentTimeMillis();
        if (this.dataListener != null) {
            this.dataListener.onDataLoaded(this.formData);
        }
        SparseArray<Bundle> sparseArray = null;
        // With no history, stateArgs keeps its current Bundle, and the adapter gets a fresh empty
        // item-state array below.
        if (history != null) {
            this.stateArgs = history.args;
            sparseArray = toBundleArray(history.itemStates);
        }
        if (clearArgs) {
            this.stateArgs.clear();
        }
        if (this.adapter != null) {
            // Item states are replaced before the groups, so getView for any position finds the
            // restored Bundle rather than one from the previous page.
            this.adapter.itemStates = sparseArray == null ? new SparseArray<>() : sparseArray;
            ArrayList<FormGroup> groupForms = StyleHelper.groupForms(this.formData);
            this.adapter.setGroups(groupForms);
            this.adapter.notifyDataSetChanged();
            // The mode scan runs on the freshly grouped forms; its result decides whether history
            // or the top is applied next.
            selectionSet = applyFormEntriesByMode(groupForms);
        }
        if (!selectionSet && this.styleListView != null) {
            // When restoreHistory is true, a null history still ends at the top, because
            // setHistoryState treats null as position 0.
            if (restoreHistory) {
                setHistoryState(history);
            } else {
                this.styleListView.setSelectionFromTop(0, 0);
            }
        }
        // NdDataHelper.isTaskNdActionGotoDetail is consumed once: it is reset to false, the
        // adapter receives the groups again and applyFormEntries runs. If the mode scan already
        // set formsApplied, applyFormEntries returns false and only the rebind takes place.
        if (NdDataHelper.isTaskNdActionGotoDetail) {
            NdDataHelper.isTaskNdActionGotoDetail = false;
            if (this.adapter != null) {
                if (sparseArray == null) {
                    sparseArray = new SparseArray<>();
                }
                this.adapter.itemStates = sparseArray;
                ArrayList<FormGroup> groupForms = StyleHelper.groupForms(this.formData);
                this.adapter.setGroups(groupForms);
                this.adapter.notifyDataSetChanged();
                applyFormEntries(groupForms);
            }
        }
        // The controller is updated only when the data carries an aliveForm20; otherwise it keeps
        // whatever form it had.
        if (this.formData != null && this.formData.aliveForm20 != null && this.aliveController != null) {
            this.aliveController.setAliveForm(this.formData.aliveForm20);
        }
    }

    /**
     * Scrolls to the state's first visible position and pixel offset; a null state scrolls to the
     * top.
     */
    public void setHistoryState(HistoryState state) {
        if (state == null || this.styleListView == null) {
            this.styleListView.setSelectionFromTop(0, 0);
            return;
        }
        this.styleListView.setSelectionFromTop(state.position, state.top);
    }

    /**
     * Does nothing when actId is -1, the URL is empty or no DataPullover is set. Each caller in
     * this class passes null ContentValues, so the cache path depends only on the act id.
     */
    private void requestData(int actId, String url, LoadRequest loadRequest, ContentValues contentValues, boolean forceRefresh, boolean hideList) {
        if (actId != -1 && !TextUtils.isEmpty(url) && this.dataPullover != null) {
            String cachePath = this.dataPullover.getCachePath(DataPullover.ActionType.ACT, actId, null, contentValues, NdStyleFormData.class);
            if (this.savedState != null) {
                // restoring a saved instance: read from the cache only
                if (this.loadingView != null) {
                }
                // This path shows no loading overlay and answers through dataCallback;
                // onFormLoaded or onLoadFailed then clears savedState.
                this.dataPullover.pullFromCache(DataPullover.ActionType.ACT, actId, NdStyleFormData.class, loadRequest, cachePath, true, this.dataCallback);
                return;
            }
            // With hideList, the loading overlay also hides the list.
            if (this.showLoadingOnRequest) {
                setLoadingVisible(hideList);
            }
            // The network pull answers through drawableCallback, which forwards to the same
            // handlers as dataCallback. DataCallback applies the result only if the LoadRequest
            // comes back as the response's param.
            this.dataPullover.pull(DataPullover.ActionType.ACT, actId, UrlBuilder.buildUrl(url), NdStyleFormData.class, loadRequest, cachePath, this.drawableCallback, forceRefresh);
        }
    }

    /**
     * Applies an answer only when its LoadResult index equals cIndex. With no LoadResult or
     * another index, the data is dropped, but refresh, loading and empty views still end. Example:
     * with cIndex 3, an answer tagged 2 changes only those overlays. For a LoadRequest, the load
     * type decides the history. PUSH takes a state from the stack and stores the page left. RESET
     * records the current position and then empties history and adapter. Otherwise the request's
     * own HistoryState, or the stack, is used.
     */
    public void onFormLoaded(int id, NdStyleFormData ndStyleFormData, LoadResult loadResult) {
        HistoryState history;
        finishRefresh();
        if (loadResult == null || loadResult.index != this.cIndex) {
            history = null;
        } else {
            boolean restoreHistory = true;
            boolean clearArgs = false;
            if (loadResult instanceof LoadRequest) {
                LoadRequest loadRequest = (LoadRequest) loadResult;
                clearArgs = loadRequest.clearArgs;
                restoreHistory = loadRequest.restoreHistory;
                if (loadRequest.loadType == LoadType.PUSH) {
                    // With historyIndex below 0, no state is taken. getHistoryState lowers
                    // historyLayer, and pushHistory raises it again just after.
                    history = this.historyIndex >= 0 ? getHistoryState() : null;
                    // Runs before applyFormData rebinds the list, so the position it captures is
                    // still that of the page being left.
                    pushHistory();
                } else if (loadRequest.loadType == LoadType.RESET) {
                    restoreHistory = loadRequest.restoreHistory;
                    // For cIndex below 0, saveHistory returns the current position, so
                    // restoreHistory brings the list back there. Example: a pull-to-refresh at
                    // index -1 keeps the scroll spot. For an indexed page it returns null and the
                    // list goes to the top. reset then empties the stack.
                    history = saveHistory();
                    // restoreHistory is passed as reset's keepAdapter. True keeps the adapter,
                    // which is then cleared just below; false installs a new empty adapter.
                    reset(restoreHistory);
                    if (this.adapter != null) {
                        this.adapter.clear();
                    }
                } else if (loadRequest.historyState != null) {
                    history = loadRequest.historyState;
                    // Without a PUSH, the new page becomes the recorded page directly, and no
                    // entry is stored.
                    this.historyIndex = this.cIndex;
                    this.historyUrl = this.currentUrl;
                } else {
                    history = getHistoryState();
                    this.historyIndex = this.cIndex;
                    this.historyUrl = this.currentUrl;
                }
            } else {
                history = null;
            }
            // A restored instance state overrides any other history. savedState is cleared once
            // a load has been applied.
            if (this.savedState != null) {
                if (this.savedState.historyState != null) {
                    history = this.savedState.historyState;
                }
                this.savedState = null;
            }
            applyFormData(ndStyleFormData, history, restoreHistory, clearArgs);
        }
        hideLoading();
        hideEmptyView();
    }

    /**
     * Data already on screen is kept and only a toast is shown. With no data yet, the empty view
     * is shown and the listener gets null. The alive controller stops in both cases. A pending
     * saved state is dropped too, so the next request goes to the network.
     */
    public void onLoadFailed(int id, int errorCode, LoadResult loadResult) {
        this.savedState = null;
        finishRefresh();
        hideLoading();
        if (this.formData != null) {
            // Data from an earlier load stays on screen; only a toast reports the failure.
            ToastHelper.showToast(R.string.load_next_page_failed);
        } else {
            showEmptyView();
            if (this.dataListener != null) {
                this.dataListener.onDataFailed(null);
            }
        }
        if (this.aliveController != null) {
            this.aliveController.stop();
        }
    }

    /**
     * Removes and returns a state: the top of the stack when cIndex is below 0, otherwise the slot
     * cIndex+1. historyLayer drops by one even when there is no stack or the stack holds no state.
     */
    public HistoryState getHistoryState() {
        HistoryState state;
        if (this.historyStack != null) {
            state = this.cIndex < 0 ? this.historyStack.pop() : this.historyStack.popAt(nextIndex(this.cIndex));
        } else {
            state = null;
        }
        this.historyLayer--;
        return state;
    }

    /**
     * Stores the page being left under the previous historyIndex: on top of the stack when it is
     * below 0, else at slot historyIndex+1. It then records cIndex and currentUrl as the shown
     * page and raises historyLayer. Before the first load, historyUrl is empty and nothing is
     * stored. Example: previous index 2 and new cIndex 5 store the old page at slot 3, and
     * historyIndex becomes 5.
     */
    private void pushHistory() {
        if (!(this.historyStack == null || TextUtils.isEmpty(this.historyUrl))) {
            HistoryState captureHistoryState = captureHistoryState();
            if (this.historyIndex < 0) {
                this.historyStack.push(captureHistoryState);
            } else {
                this.historyStack.putAt(nextIndex(this.historyIndex), captureHistoryState);
            }
        }
        this.historyIndex = this.cIndex;
        this.historyUrl = this.currentUrl;
        this.historyLayer++;
    }

    /**
     * Records the shown page's position before a RESET. For cIndex below 0, it replaces the top
     * entry and returns the state. For other indexes, it writes slot cIndex+1 and returns null.
     * With no stack or an empty currentUrl, nothing is stored.
     */
    private HistoryState saveHistory() {
        if (this.historyStack == null || TextUtils.isEmpty(this.currentUrl)) {
            return null;
        }
        HistoryState captureHistoryState = captureHistoryState();
        if (this.cIndex < 0) {
            this.historyStack.pop();
            this.historyStack.push(captureHistoryState);
            return captureHistoryState;
        }
        this.historyStack.putAt(nextIndex(this.cIndex), captureHistoryState);
        return null;
    }

    /**
     * Returns null until a page has been recorded in historyUrl. position is the first visible
     * adapter position, and top is the first child's pixel offset; the offset stays 0 when that
     * child is not VISIBLE. The state refers to the current stateArgs Bundle itself and carries no
     * item states.
     */
    public HistoryState captureHistoryState() {
        int top = 0;
        if (TextUtils.isEmpty(this.historyUrl)) {
            return null;
        }
        int position = 0;
        if (this.styleListView != null && this.styleListView.getChildCount() > 0) {
            position = this.styleListView.getFirstVisiblePosition();
            View childAt = this.styleListView.getChildAt(0);
            if (childAt != null && childAt.getVisibility() == View.VISIBLE) {
                top = childAt.getTop();
            }
        }
        HistoryState state = HistoryState.create(this.historyIndex, this.historyUrl, position, top);
        state.args = this.stateArgs;
        return state;
    }

    /**
     * Adds the adapter's per-item Bundles to the captured state. onSaveInstanceState relies on
     * this so restored items get their states back.
     */
    public HistoryState captureHistoryWithData() {
        HistoryState captureHistoryState = captureHistoryState();
        if (!(captureHistoryState == null || this.adapter == null)) {
            captureHistoryState.itemStates = toObjectArray(this.adapter.itemStates);
        }
        return captureHistoryState;
    }

    /**
     * Maps a page index to its HistoryStack slot. Example: index 0 uses slot 1 and index 4 uses
     * slot 5.
     */
    public int nextIndex(int i) {
        return i + 1;
    }

    public void setFristStyleViewTopPandding(int i) {
        // Only StyleViews bound after this call pick up the value, because getView reads it on
        // each bind.
        this.firstViewTopPadding = i;
    }

    public final void putIntArg(String key, int value) {
        putIntArg(key, value, true);
    }

    /**
     * With overwrite false, an existing key is kept. With overwrite true, it is overwritten. There
     * is no effect while stateArgs is null.
     */
    public void putIntArg(String key, int value, boolean overwrite) {
        if (this.stateArgs != null && (!this.stateArgs.containsKey(key) || overwrite)) {
            this.stateArgs.putInt(key, value);
        }
    }

    /**
     * Returns defaultValue both when the key is absent and while stateArgs is null; the getters
     * below follow the same rule.
     */
    public final int getIntArg(String key, int defaultValue) {
        return this.stateArgs != null ? this.stateArgs.getInt(key, defaultValue) : defaultValue;
    }

    public final String getStringArg(String key, String defaultValue) {
        return this.stateArgs != null ? this.stateArgs.getString(key, defaultValue) : defaultValue;
    }

    public final void putBooleanArg(String key, boolean value) {
        putBooleanArg(key, value, true);
    }

    public void putBooleanArg(String key, boolean value, boolean overwrite) {
        if (this.stateArgs != null && (!this.stateArgs.containsKey(key) || overwrite)) {
            this.stateArgs.putBoolean(key, value);
        }
    }

    public final boolean getBooleanArg(String key, boolean defaultValue) {
        return this.stateArgs != null ? this.stateArgs.getBoolean(key, defaultValue) : defaultValue;
    }

    public final void putSerializableArg(String key, Serializable value) {
        putSerializableArg(key, value, true);
    }

    public void putSerializableArg(String key, Serializable value, boolean overwrite) {
        if (this.stateArgs != null && (!this.stateArgs.containsKey(key) || overwrite)) {
            this.stateArgs.putSerializable(key, value);
        }
    }

    /**
     * There is no default here: a missing key or a null stateArgs gives null.
     */
    public final Serializable getSerializableArg(String key) {
        if (this.stateArgs != null) {
            return this.stateArgs.getSerializable(key);
        }
        return null;
    }

    /**
     * keepAdapter true keeps the current adapter, whose groups applyFormData replaces. keepAdapter
     * false installs a fresh adapter. Load-more and its scroll listener are switched off, and the
     * history stack is emptied.
     */
    public final void reset(boolean keepAdapter) {
        if (this.styleViewFactory != null) {
            this.styleViewFactory.clear();
        }
        this.moreEnabled = false;
        this.moreFunction = null;
        setMoreFun(false);
        // Only updateFooter adds children to the footer container, and the only child it adds is
        // loadMoreView, so any child means the load-more view is showing.
        if (this.footerContainer.getChildCount() > 0) {
            this.footerContainer.removeView(this.loadMoreView);
        }
        if (!keepAdapter && this.styleListView != null) {
            this.adapter = new StyleAdapter(this);
            this.styleListView.setAdapter(this.adapter);
        }
        if (this.historyStack != null) {
            this.historyStack.clear();
        }
        if (this.styleViewBuilder != null) {
            this.styleViewBuilder.reset();
        }
    }

    /**
     * Shows the load-more footer while the pager has records beyond the pages loaded. It is hidden
     * when the pager is null or pageIndex*pageSize >= recordNum. Example: pageIndex 2, pageSize 20
     * and recordNum 45 give 40 < 45, so the footer is added; with recordNum 40 it is removed. The
     * child-count checks keep the view from being added twice or removed when absent.
     */
    private void updateFooter(ListPager listPager) {
        if (this.footerContainer != null && this.loadMoreView != null && this.footerLayoutParams != null) {
            if (listPager == null || listPager.pageIndex * listPager.pageSize >= listPager.recordNum) {
                if (this.footerContainer.getChildCount() > 0) {
                    this.footerContainer.removeView(this.loadMoreView);
                }
            } else if (this.footerContainer.getChildCount() <= 0) {
                this.footerContainer.addView(this.loadMoreView, this.footerLayoutParams);
            }
        }
    }

    /**
     * An installed InterceptTouchListener that returns true claims the gesture; otherwise
     * RefreshGroup decides.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return (this.interceptTouchListener == null || !this.interceptTouchListener.onInterceptTouchEvent(motionEvent)) ? super.onInterceptTouchEvent(motionEvent) : true;
    }

    public void notifyAdapterChanged() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setDataListener(DataListener formDataListener) {
        this.dataListener = formDataListener;
    }

    public void setOnInterceptTouchListener(InterceptTouchListener interceptTouchListener) {
        this.interceptTouchListener = interceptTouchListener;
    }

    public void setStyleViewBuilder(StyleViewBuilder styleViewBuilder) {
        this.styleViewBuilder = styleViewBuilder;
    }

    public void setDataPullover(DataPullover dataPullover) {
        this.dataPullover = dataPullover;
    }

    public void setDrawablePullover(DrawablePullover drawablePullover) {
        this.drawablePullover = drawablePullover;
    }

    public void setStyleDrawableObserver(StyleDrawableObserver styleDrawableObserver) {
        this.styleDrawableObserver = styleDrawableObserver;
    }

    /**
     * modelCode starts at 0, so applyFormEntriesByMode does not scan until setModelCode(1).
     * stateArgs starts as an empty Bundle, so the put methods work before any load.
     */
    private void initFields(Context context) {
        this.styleViewFactory = StyleManager.getInstance();
        this.historyStack = new HistoryStack();
        this.stateArgs = new Bundle();
        this.modelCode = 0;
        this.dataCallback = new DataCallback(this);
        this.drawableCallback = new DrawableCallback(this);
        this.aliveController = new StyleAliveController(getContext(), this);
    }

    /**
     * Views are added as list, then empty view, then loading view, so loading draws on top.
     */
    private void initViews(Context context) {
        super.setMode(3);
        super.setOnHeaderViewRefreshListener(this.headerRefreshListener);
        this.footerContainer = new FrameLayout(getContext());
        this.footerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.loadMoreView = View.inflate(getContext(), R.layout.load_page_view, null);
        this.adapter = new StyleAdapter(this);
        View inflate = View.inflate(getContext(), R.layout.style_list_view, null);
        // If the inflated root is not a StyleListView, a plain StyleListView is built in code
        // instead.
        if (inflate == null || !(inflate instanceof StyleListView)) {
            this.styleListView = new StyleListView(context);
        } else {
            this.styleListView = (StyleListView) inflate;
        }
        addView(this.styleListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.styleListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        this.styleListView.setCacheColorHint(0);
        this.styleListView.setDivider(null);
        // The footer container is attached once here; later, updateFooter and reset only add or
        // remove its child.
        this.styleListView.addFooterView(this.footerContainer);
        this.styleListView.setAdapter(this.adapter);
        this.styleListView.setScrollingCacheEnabled(false);
        this.styleListView.setFadingEdgeLength(0);
        initEmptyView();
        initLoadingView();
        int padding = DisplayUtil.dipToPx(10.0f);
        // Example: with padding 10dp, the header gets 10dp on the left and right and 20dp on top,
        // since padding << 1 doubles it.
        setHeaderViewPadding(padding, padding << 1, padding, 0);
    }

    /**
     * true installs MoreScrollListener on the list; false sets the list's scroll listener to null,
     * which also removes any other listener set on it.
     */
    final void setMoreFun(boolean z) {
        if (this.styleListView != null) {
            this.styleListView.setOnScrollListener(z ? this.scrollListener : null);
        }
    }

    private void initLoadingView() {
        this.loadingView = View.inflate(getContext(), R.layout.empty_loading, null);
        addView(this.loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.loadingImage = (ImageView) this.loadingView.findViewById(R.id.img_loading);
    }

    public boolean isLoadingShown() {
        return this.loadingView != null && this.loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the overlay over the list without hiding the list.
     */
    public void showLoading() {
        setLoadingVisible(false);
    }

    /**
     * No effect while a refresh is running. Otherwise pull-to-refresh stays off until hideLoading.
     * hideList true also sets the list to GONE.
     */
    public void setLoadingVisible(boolean hideList) {
        if (!isRefreshing()) {
            setRefreshEnable(false);
            if (this.loadingView != null) {
                this.loadingView.setVisibility(View.VISIBLE);
            }
            if (this.loadingImage != null) {
            }
            if (hideList) {
                if (this.styleListView != null) {
                    this.styleListView.setVisibility(View.GONE);
                }
                if (this.loadingImage != null) {
                }
            }
        }
    }

    /**
     * Undoes setLoadingVisible: pull-to-refresh is re-enabled, the overlay becomes INVISIBLE and
     * the list VISIBLE again. Both onFormLoaded and onLoadFailed call it for every answer they
     * receive.
     */
    public void hideLoading() {
        setRefreshEnable(true);
        this.firstLoad = false;
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.INVISIBLE);
        }
        if (this.styleListView != null) {
            this.styleListView.setVisibility(View.VISIBLE);
        }
    }

    private void initEmptyView() {
        this.emptyView = View.inflate(getContext(), R.layout.empty, null);
        // Being clickable, the empty view consumes touches instead of passing them to the list
        // under it.
        this.emptyView.setClickable(true);
        ((Button) this.emptyView.findViewById(R.id.tv_empty_retry)).setOnClickListener(new RetryClickListener(this));
        this.emptyView.setVisibility(View.GONE);
        addView(this.emptyView);
    }

    public void showEmptyView() {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmptyView() {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.INVISIBLE);
        }
    }

    public void setFirstLoad(boolean z) {
        this.firstLoad = z;
    }

    public StyleListView getStyleListView() {
        return this.styleListView;
    }

    public NdStyleFormData getNdStyleFormData() {
        return this.formData;
    }

    /**
     * Builds each StyleView's state key. Example: cIndex 2, layer 1 and position 4 give "cIndex=2,
     * layer=1, position=4".
     */
    public String describePosition(int i) {
        return "cIndex=" + this.cIndex + ", layer=" + this.historyLayer + ", position=" + i;
    }

    public HistoryState getmHistoryState() {
        return this.historyState;
    }

    public void setmHistoryState(HistoryState historyState) {
        this.historyState = historyState;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // Saves the shown page's position, args and item states for a later restore.
        state.historyState = captureHistoryWithData();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        SavedState state = (SavedState) parcelable;
        super.onRestoreInstanceState(state.getSuperState());
        // Only keeps the state here. The next requestData reads from the cache because of it, and
        // onFormLoaded takes its history before clearing it.
        this.savedState = state;
    }

    /** How a load changes the page history: PUSH opens a new page, RESET reloads this one. */
    public enum LoadType {
        PUSH, RESET
    }

    /** What a load's answer is matched by: the index (cIndex) it was made for. */
    public static class LoadResult {
        public int index;
    }

    /** A page load: its index, args, history effect and flags; handed along with the request. */
    public static class LoadRequest extends LoadResult {
        public Bundle args;
        public LoadType loadType;
        public HistoryState historyState;
        public boolean restoreHistory;
        public boolean clearArgs;

        public static LoadRequest create(int index, Bundle args, LoadType loadType, HistoryState historyState, boolean restoreHistory,
                boolean clearArgs) {
            LoadRequest request = new LoadRequest();
            request.index = index;
            request.args = args;
            request.loadType = loadType;
            request.historyState = historyState;
            request.restoreHistory = restoreHistory;
            request.clearArgs = clearArgs;
            return request;
        }
    }

    /** Where a page was left: its index and URL, first visible position and offset, and its state. */
    public static class HistoryState implements Parcelable {
        public int index;
        public String url;
        public int position;
        public int top;
        public Bundle args;
        public SparseArray<Object> itemStates;

        public static HistoryState create(int index, String url, int position, int top) {
            HistoryState state = new HistoryState();
            state.index = index;
            state.url = url;
            state.position = position;
            state.top = top;
            return state;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            // The write order must match createFromParcel: index, url, position, top, args, then
            // itemStates.
            dest.writeInt(index);
            dest.writeString(url);
            dest.writeInt(position);
            dest.writeInt(top);
            dest.writeBundle(args);
            dest.writeSparseArray(itemStates);
        }

        @SuppressWarnings("unchecked")
        public static final Creator<HistoryState> CREATOR = new Creator<HistoryState>() {
            @Override
            public HistoryState createFromParcel(android.os.Parcel source) {
                // Java evaluates the arguments left to right, so the four reads follow the order
                // in which writeToParcel wrote them.
                HistoryState state = create(source.readInt(), source.readString(), source.readInt(), source.readInt());
                state.args = source.readBundle(HistoryState.class.getClassLoader());
                state.itemStates = source.readSparseArray(HistoryState.class.getClassLoader());
                return state;
            }

            @Override
            public HistoryState[] newArray(int size) {
                return new HistoryState[size];
            }
        };
    }

    /** The layout's saved instance state: the history of the page shown. */
    static class SavedState extends View.BaseSavedState {
        HistoryState historyState;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(android.os.Parcel source) {
            super(source);
            // Reads the HistoryState after the super state, matching writeToParcel; the class
            // loader lets the Parcelable class be found.
            historyState = source.readParcelable(HistoryState.class.getClassLoader());
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(historyState, flags);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(android.os.Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /** The page's answer read from the cache (restoring a saved state). */
    static class DataCallback implements ActionCallback<NdStyleFormData> {
        private final StyleLayout layout;

        DataCallback(StyleLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onPulled(int id, NdStyleFormData data, NetRequest.ResponseInfo info) {
            // Any param that is not a LoadResult becomes null, and onFormLoaded then treats the
            // answer as stale.
            layout.onFormLoaded(id, data, info != null && info.getParam() instanceof LoadResult ? (LoadResult) info.getParam() : null);
        }

        @Override
        public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
            // onLoadFailed does not read the LoadResult, so a failure is shown even for an old
            // request.
            layout.onLoadFailed(id, errorCode, info != null && info.getParam() instanceof LoadResult ? (LoadResult) info.getParam() : null);
        }
    }

    /** The page's answer from the network (or its cache). */
    static class DrawableCallback extends DataCallback {
        /**
         * Adds nothing to DataCallback; requestData passes it for network pulls and passes
         * dataCallback for cache-only reads.
         */
        DrawableCallback(StyleLayout layout) {
            super(layout);
        }
    }

    /** A page link that is an NdAction (readajax): the action gives the pull id and URL. */
    static class PendingAction implements AjaxListener {
        private final StyleLayout layout;
        private final LoadRequest request;
        private final boolean forceRefresh;
        private final boolean hideList;

        PendingAction(StyleLayout layout, LoadRequest request, boolean forceRefresh, boolean hideList) {
            this.layout = layout;
            this.request = request;
            this.forceRefresh = forceRefresh;
            this.hideList = hideList;
        }

        @Override
        public void onAjax(int pullTag, NdAction action) {
            // pullTag is used as the act id, so a tag of -1 makes requestData do nothing.
            layout.requestData(pullTag, action.getUrl(), request, null, forceRefresh, hideList);
        }
    }

    /** The layout's load-more: a form's pager shows the footer and loads while scrolling. */
    static class DefaultStyleClickHandler implements StyleClickHandler {
        private final StyleLayout layout;

        DefaultStyleClickHandler(StyleLayout layout) {
            this.layout = layout;
        }

        @Override
        public void setListPager(ListPager pager) {
            // A new pager replaces the old one, and the footer is updated at once to match its
            // counts.
            layout.moreFunction = pager;
            layout.updateFooter(pager);
        }

        @Override
        public void setMoreEnabled(boolean enabled) {
            // Sets both the flag and the scroll listener; MoreScrollListener loads only while the
            // flag is also true.
            layout.moreEnabled = enabled;
            layout.setMoreFun(enabled);
        }
    }

    /** Near the list's end, loads the next page of the layout's pager. */
    static class MoreScrollListener implements AbsListView.OnScrollListener {
        private final StyleLayout layout;

        MoreScrollListener(StyleLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads when the last item, counting the footer, is on screen, the pager is not
            // already loading and has more. Example: first 8, visible 4 and total 12 trigger a
            // load; total 13 does not. loading is set before the call so that later scroll events
            // do not start a second load. The result comes back through styleListener.
            ListPager pager = layout.moreFunction;
            if (layout.moreEnabled && pager != null && !pager.loading && pager.hasMore() && totalItemCount > 0
                    && firstVisibleItem + visibleItemCount >= totalItemCount) {
                pager.loading = true;
                layout.styleViewFactory.load(pager, layout.styleListener);
            }
        }
    }

    /** A next page came (or failed): the footer follows the pager. */
    static class LayoutStyleDataListener implements StyleDataListener {
        private final StyleLayout layout;

        LayoutStyleDataListener(StyleLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onDataLoaded(ListPager pager) {
            layout.updateFooter(pager);
        }
    }

    /** Pull-to-refresh reloads the page from the network. */
    static class HeaderRefreshHandler implements HeaderRefreshListener {
        private final StyleLayout layout;

        HeaderRefreshHandler(StyleLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onRefresh() {
            // A forced RESET with history restore and the list kept visible. setLoadingVisible
            // does nothing while the refresh runs, so only the refresh header shows progress.
            layout.startLoadFlags(layout.cIndex, layout.currentUrl, LoadType.RESET, true, false, true, false);
        }
    }

    /** The empty view's retry button loads the page again. */
    static class RetryClickListener implements View.OnClickListener {
        private final StyleLayout layout;

        RetryClickListener(StyleLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            // The overlay is shown directly, so it appears even when showLoadingOnRequest is
            // false.
            layout.hideEmptyView();
            layout.showLoading();
            layout.startLoadFlags(layout.cIndex, layout.currentUrl, LoadType.RESET, true, false, true, false);
        }
    }

    /** The layout's click listener: the given one, else the item's link runs as an NdAction. */
    static class StyleClickWrapper implements OnStyleClickListener {
        private final StyleLayout layout;
        private final OnStyleClickListener listener;

        StyleClickWrapper(StyleLayout layout, OnStyleClickListener listener) {
            this.layout = layout;
            this.listener = listener;
        }

        @Override
        public void onStyleClick(NdDataConst.FormStyle style, String href, View view, Bundle extras) {
            // A given listener receives every click, including ones with an empty href. Without
            // one, only a non-empty href is run.
            if (listener != null) {
                listener.onStyleClick(style, href, view, extras);
            } else if (!TextUtils.isEmpty(href)) {
                NdAction.execute(layout.getContext(), href);
            }
        }
    }

    /** The style views of the page: one per form group. */
    static class StyleAdapter extends BaseAdapter {
        private final StyleLayout layout;
        private ArrayList<FormGroup> groups = new ArrayList<FormGroup>();
        /**
         * Per-position Bundles that outlive view recycling; applyFormData and clear replace the
         * whole array.
         */
        SparseArray<Bundle> itemStates = new SparseArray<Bundle>();

        StyleAdapter(StyleLayout layout) {
            this.layout = layout;
        }

        /**
         * null becomes an empty list, giving a count of 0. The adapter is not notified here, so
         * callers call notifyDataSetChanged.
         */
        void setGroups(ArrayList<FormGroup> groups) {
            this.groups = groups != null ? groups : new ArrayList<FormGroup>();
        }

        void clear() {
            groups = new ArrayList<FormGroup>();
            itemStates = new SparseArray<Bundle>();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public FormGroup getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            // Only a recycled StyleView is reused; any other convertView is discarded for a new
            // StyleView.
            StyleView styleView = convertView instanceof StyleView ? (StyleView) convertView : new StyleView(layout.getContext());
            Bundle state = itemStates.get(position);
            // A position bound for the first time gets a Bundle flagged is_view_init. Later binds
            // of that position pass the same Bundle object, which captureHistoryWithData saves.
            if (state == null) {
                state = new Bundle();
                state.putBoolean("is_view_init", true);
                itemStates.put(position, state);
            }
            state.putInt("item_position", position);
            styleView.initExtras(state);
            styleView.setStateKey(layout.describePosition(position));
            styleView.setStyleListView(layout.styleListView);
            styleView.setModelCode(layout.modelCode);
            // Example: with 3 groups, positions 0 and 1 get hasNext true and position 2 false;
            // onlyOne is true only for a single group.
            styleView.setOnlyOne(getCount() == 1);
            styleView.setHasNext(position < getCount() - 1);
            styleView.setTopPadding(layout.firstViewTopPadding);
            styleView.setViewPageDampingSupport(layout.viewPageDampingSupport);
            styleView.setCurrentTimeMillis(System.currentTimeMillis());
            styleView.setLastModified(layout.formLastModified);
            // The layout's collaborators are pushed on every bind, so a setter called on the
            // layout later reaches each view when it is bound again.
            styleView.setStyleViewBuilder(layout.styleViewBuilder);
            styleView.setDataPullover(layout.dataPullover);
            styleView.setDrawablePullover(layout.drawablePullover);
            styleView.setStyleDrawableObserver(layout.styleDrawableObserver);
            styleView.setOnStyleClickListener(layout.styleClickListener);
            styleView.setOnStyleLayoutMoreListener(layout.styleClickHandler);
            styleView.setArguments(layout.arguments);
            FormGroup group = getItem(position);
            styleView.bindStyle(group);
            styleView.setDriverVisibility(group, state);
            return styleView;
        }
    }
}
