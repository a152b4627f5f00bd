/*
 * Runs the search landing screen: recent keywords and hot keywords appear as tag lists above a
 * results area that a SearchResultManager drives. onAttach stores the host's callback and network
 * request object. onViewCreated then runs initSearchManager, initAdapters and initViews in that
 * order, because the adapters need the manager and the views need both adapters. Shelf books are
 * filled once into a static map under the class lock, either on the caller's thread through
 * loadShelfBooks or in the background from initSearchManager. Hot keywords show from the local DAO
 * first, are refreshed from the network, and are written back to the DAO on a background thread.
 */
package com.baidu.shucheng91.zone;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.SearchHotKeyBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng91.common.view.FlowLayout;
import com.baidu.shucheng.ui.view.flowlayout.TagAdapter;
import com.baidu.shucheng.ui.view.flowlayout.TagFlowLayout;
import com.baidu.shucheng.ui.view.scrollview.ObservableScrollView;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng.util.permission.PermissionDialog;
import com.baidu.shucheng.util.permission.PermissionUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.DownloadRecorder;
import com.baidu.shucheng91.favorite.FavoriteBook;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.search.SearchDataHelper;
import com.baidu.shucheng91.zone.search.SearchHistoryDao;
import com.baidu.shucheng91.zone.search.SearchKeyword;
import com.baidu.shucheng91.zone.search.SearchResultManager;

import cn.computron.stat.Analytics;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng.ui.frame.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchHomeFragment extends BaseFragment implements PermissionUtils.PermissionCallback {

    /**
     * Shared by every instance and filled under the SearchHomeFragment.class lock. A size of zero
     * is read as "not loaded", so an empty shelf is filled again on each check.
     */
    public static HashMap<String, FavoriteBook> shelfBooks = new HashMap<>();

    private View rootView;
    private View historyLayout;
    private TagFlowLayout lastKeyLayout;
    private TagFlowLayout hotKeyLayout;
    private TagAdapter<String> lastKeyAdapter;
    private TagAdapter<SearchHotKeyBean.SearchHotKey> hotKeyAdapter;
    private SearchHistoryDao keywordDao;
    private SearchResultManager searchManager;
    private View hotTitleView;
    private ObservableScrollView scrollView;
    /**
     * -1 means there is no download for onDestroy to cancel.
     */
    private int downloadId = -1;
    private NetRequest dataPullover;
    private View hotHeaderView;
    private SearchCallback callback;

    /**
     * Fills on the calling thread when the map is empty. Holding the class lock during the fill
     * stops the background fill in initSearchManager from running at the same time. The size is
     * logged after the lock is released, and the shared static map itself is returned.
     */
    public static HashMap<String, FavoriteBook> loadShelfBooks() {
        Logger.info("获取本地书");
        synchronized (SearchHomeFragment.class) {
            if (shelfBooks.size() == 0) {
                SearchDataHelper.fillShelfBooks(shelfBooks);
            }
        }
        Logger.info("填充本地书size=" + shelfBooks.size());
        return shelfBooks;
    }


    /**
     * Implemented by the host activity. onAttach keeps it only when the context implements it;
     * otherwise callback stays null and keyword taps do nothing.
     */
    public interface SearchCallback {
        void onSearchRetry();

        void onKeywordSelected(String keyword);

        void onKeywordSourceSelected(String source);
    }

    private boolean hasLastKeys() {
        return lastKeyAdapter != null && lastKeyAdapter.getCount() > 0;
    }

    private boolean hasHotKeys() {
        return hotKeyAdapter != null && hotKeyAdapter.getCount() > 0;
    }

    /**
     * One listener serves both tag layouts and tells them apart by the parent's view id. It
     * returns true to consume the tap once it is handled.
     */
    TagFlowLayout.OnTagClickListener tagClickListener = new TagFlowLayout.OnTagClickListener() {
        @Override
        public boolean onTagClick(View view, int position, FlowLayout parent) {
            //点击关键字 收起输入法
            Utils.hideSoftInput(getActivity().findViewById(R.id.indicator));
            // Returns false so the tap is not consumed when the host is going away.
            if (isFinishing()) {
                return false;
            }

            int parentId = parent.getId();

            if (parentId == R.id.keyword_ll) {//最近搜索关键词
                Analytics.a(getActivity(), "search_last_key_click");
                if (callback != null) {
                    String keywords = lastKeyAdapter.getItem(position);
                    callback.onKeywordSelected(keywords);
                    // History taps always report the source "common".
                    callback.onKeywordSourceSelected("common");
                }
            } else if (parentId == R.id.hot_keyword_ll) {
                Analytics.a(getActivity(), "search_hot_key_click");//热搜词列表
                if (callback != null) {
                    SearchHotKeyBean.SearchHotKey key = hotKeyAdapter.getItem(position);
                    if (!TextUtils.isEmpty(key.getProtocol_url())) { //独立跳出搜索
                        if (key.getProtocol_url().startsWith("pandareader://")) {
                            ModuleRouter.route(getHostActivity(), key.getProtocol_url());
                            StatHelper.onSearchKeywordClick(ApplicationInit.baseContext, key.getText(),
                                    key.getIs_hot() == 1 ? "style" : "hot",
                                    0,
                                    0);
                            return true;
                        }
                    }
                    callback.onKeywordSelected(key.getText());
                    callback.onKeywordSourceSelected(key.getIs_hot() == 1 ? "style" : "hot");
                }
            }
            return true;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Clears the stored history, empties the adapter and hides the whole history section
            // until showHistory is called.
            if (viewId == R.id.delete) {//删除近期搜索
                SearchDataHelper.clearHistory();
                lastKeyAdapter.setData((List) null);
                lastKeyAdapter.notifyDataChanged();
                historyLayout.setVisibility(View.GONE);

            } else if (viewId == R.id.more_hot_keyword) {//更多热搜
                FragmentActivity activity = getActivity();
                if (isFinishing()) {
                    return;
                }
                Analytics.a(activity, "search_more_hot_key_click");
                SearchHotRankActivity.start(activity);

            } else if (viewId == R.id.speech_input) {
                // Only runs when the activity implements SearchCallback, because onGranted casts
                // the host to that type. The permission result comes back through onGranted or
                // onDenied below.
                if (getActivity() instanceof SearchCallback) {
                    PermissionUtils permissionUtils = PermissionUtils.forPermissions(PermissionUtils.STORAGE_PERMISSIONS);
                    permissionUtils.setCallback(SearchHomeFragment.this);
                    permissionUtils.requestPermissions();
                }
            }
        }
    };

    private void initSearchManager() {
        searchManager = new SearchResultManager(
                getActivity(),
                (ViewGroup) findView(R.id.total_layout)
        );
        // When the shelf map is already filled, results for the "keyword" argument are shown right
        // away. On the background path the map is handed to the manager and the results are shown
        // on the UI thread once the fill has run.
        boolean loaded;
        // The size is read under the lock because the background fill may be writing to the map.
        synchronized (SearchHomeFragment.class) {
            loaded = shelfBooks.size() > 0;
        }
        if (loaded) {
            Logger.info("已始化书架书");
            searchManager.setShelfBooks(shelfBooks);
            searchManager.showResult(getKeyword(), null);
        } else {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    Logger.info("初始化书架书");
                    synchronized (SearchHomeFragment.class) {
                        if (shelfBooks.size() == 0) {
                            SearchDataHelper.fillShelfBooks(shelfBooks);
                        }
                    }
                    // The fill runs on a background thread. The manager gets the map only if the
                    // fill produced at least one book.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The post can run after the fragment has started finishing; in that
                            // case the results are not shown.
                            if (isFinishing() || searchManager == null) {
                                return;
                            }
                            if (shelfBooks.size() > 0) {
                                searchManager.setShelfBooks(shelfBooks);
                            }
                            searchManager.showResult(getKeyword(), null);
                        }
                    });
                }
            });
        }
    }

    /**
     * Needs searchManager to be set already, since the listener is attached to it first. Manager
     * events are forwarded to the host callback, and onReadBook opens the reader directly.
     */
    private void initAdapters() {
        keywordDao = new SearchHistoryDao();
        searchManager.setListener(new SearchResultManager.SearchResultListener() {

            @Override
            public void onSourceSelected(String recmdType) {
                if (callback != null) {
                    callback.onKeywordSourceSelected(recmdType);
                }
            }

            @Override
            public void onKeywordSelected(String query) {
                if (callback != null) {
                    callback.onKeywordSelected(query);
                }
            }

            @Override
            public void onReadBook(String url) {
                ReaderLauncher.launch(getActivity(), url);
            }
        });
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null history becomes an empty array so the adapter always has a list to count.
        String[] keywords = SearchDataHelper.getHistory(null);
        lastKeyAdapter = new TagAdapter<String>(keywords == null ? new String[]{} : keywords) {

            // The color is resolved once per adapter, not on every getView call.
            int textColor = getResources().getColor(R.color.color_000000);

            @Override
            public View getView(FlowLayout parent, int position, View convertView, String keyword) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_search_keyword, parent, false);
                }
                TextView tv_keyword = (TextView) convertView.findViewById(R.id.name);
                tv_keyword.setText(keyword);
                tv_keyword.setTextColor(textColor);
                return convertView;
            }
        };
        // Cached hot keywords from the DAO are shown at once. loadHotKeys then replaces them when
        // the network returns a non-empty list.
        List<SearchHotKeyBean.SearchHotKey> hotKeywords = keywordDao.query(null);
        hotKeyAdapter = new TagAdapter<SearchHotKeyBean.SearchHotKey>(hotKeywords) {
            int textColor = getResources().getColor(R.color.color_000000);
            int hotTextColor = getResources().getColor(R.color.color_e6584d);

            @Override
            public View getView(FlowLayout parent, int position, View convertView, SearchHotKeyBean.SearchHotKey hotKey) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_search_keyword, parent, false);
                }
                TextView tv_keyword = (TextView) convertView.findViewById(R.id.name);
                tv_keyword.setText(hotKey.getText());

                // Keys with is_hot equal to 1 get the highlighted color and background. Every
                // other value uses the plain style, and both branches set both properties so a
                // reused view never keeps the other style.
                if (hotKey.getIs_hot() == 1) {
                    tv_keyword.setTextColor(hotTextColor);
                    tv_keyword.setBackgroundResource(R.drawable.bg_search_keyword_hot);
                } else {
                    tv_keyword.setTextColor(textColor);
                    tv_keyword.setBackgroundResource(R.drawable.bg_search_keyword);
                }
                return convertView;
            }
        };
        // Called last, because its waiting check and its callbacks read both adapters.
        loadHotKeys();
    }

    private void initViews() {
        scrollView = (ObservableScrollView) findView(R.id.content_sv);
        hotTitleView = findView(R.id.hot_title);
        hotHeaderView = findView(R.id.hot_header);
        scrollView.setScrollListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
            }
        });

        ((TextView) findView(R.id.title)).setText(R.string.actionbar_title_4_search);
        View editView = findView(R.id.edit);
        if (editView != null) {
            editView.setVisibility(View.GONE);
        }
        historyLayout = findView(R.id.keyword_title_ll);
        lastKeyLayout = (TagFlowLayout) findView(R.id.keyword_ll);
        hotKeyLayout = (TagFlowLayout) findView(R.id.hot_keyword_ll);
        TextView tv_more = (TextView) findView(R.id.more_hot_keyword);
        ImageView iv_delete = (ImageView) findView(R.id.delete);
        Utils.setupIcon(iv_delete);

        // Each header is only made visible here when its adapter already has items; otherwise the
        // layout's own visibility is kept.
        if (lastKeyAdapter.getCount() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
        }
        if (hotKeyAdapter.getCount() > 0) {
            findView(R.id.hot_keyword_header_ll).setVisibility(View.VISIBLE);
        }

        findView(R.id.speech_input).setOnClickListener(clickListener);
        tv_more.setOnClickListener(clickListener);
        iv_delete.setOnClickListener(clickListener);
        lastKeyLayout.setAdapter(lastKeyAdapter);
        lastKeyLayout.setOnTagClickListener(tagClickListener);
        hotKeyLayout.setAdapter(hotKeyAdapter);
        hotKeyLayout.setOnTagClickListener(tagClickListener);
    }

    /**
     * Replaces the DAO contents with the fresh list on a background thread. The class lock and the
     * checks for finishing and for a null DAO keep a write from starting once the fragment is
     * finishing, since onDestroy closes the DAO.
     */
    private void saveHotKeys(final List<SearchHotKeyBean.SearchHotKey> hotKeywords) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (SearchHomeFragment.class) {
                    if (keywordDao != null && !isFinishing()) {
                        keywordDao.delete();
                        keywordDao.insert(hotKeywords);
                    }
                }
            }
        });
    }

    private void loadHotKeys() {
        // The waiting indicator is shown only when neither list has anything to display.
        if (!hasHotKeys() && !hasLastKeys()) {
            showWaiting(false, 0);
        }
        dataPullover.pull(NetRequest.RequestType.ACT,
                7001,
                UrlBuilder.getHotKeywordUrl(),
                ApiResponse.class,
                null,
                null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int reqId, ApiResponse response, NetRequest.ResponseInfo respInfo) {
                        // For any non-zero code the cached list stays as it is, and only the
                        // waiting indicator is hidden.
                        final int status = response.getCode();
                        if (status == 0) {
                            SearchHotKeyBean ins = SearchHotKeyBean.getIns(response.getContent());
                            if (ins != null) {
                                List<SearchHotKeyBean.SearchHotKey> hotKeywords = ins.getHot_keywords();
                                if (hotKeywords != null && hotKeywords.size() > 0) {
                                    // The save is started before the finishing check; saveHotKeys
                                    // makes its own check on the background thread.
                                    saveHotKeys(hotKeywords);
                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (hotKeyAdapter != null) {
                                        findView(R.id.hot_keyword_header_ll).setVisibility(View.VISIBLE);
                                        hotKeyAdapter.setData(hotKeywords);
                                        hotKeyAdapter.notifyDataChanged();
                                    }
                                } else if (!hasHotKeys()) {
                                    findView(R.id.hot_keyword_header_ll).setVisibility(View.GONE);
                                }
                            }
                        }
                        hideWaiting();
                    }

                    @Override
                    public void onError(int reqId, int status, NetRequest.ResponseInfo respInfo) {
                        // On a network error cached keys stay visible, and the header is hidden
                        // only when there are none.
                        if (!hasHotKeys()) {
                            findView(R.id.hot_keyword_header_ll).setVisibility(View.GONE);
                        }
                        hideWaiting();
                    }
                },
                true
        );
    }

    /**
     * Returns null when the fragment was created without arguments.
     */
    private String getKeyword() {
        Bundle bundle = getArguments();
        return bundle != null ? bundle.getString("keyword") : null;
    }

    public View findView(int resId) {
        return rootView.findViewById(resId);
    }

    public void clearSearchResults() {
        if (searchManager != null) {
            searchManager.clear();
        }
    }

    /**
     * Reloads the history from storage and shows the section even if the list turns out empty. It
     * needs initViews to have run, or historyLayout is null.
     */
    public void showHistory() {
        historyLayout.setVisibility(View.VISIBLE);
        lastKeyAdapter.setItems(SearchDataHelper.getHistory(null));
        lastKeyAdapter.notifyDataChanged();
        findView(R.id.content_sv).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SearchCallback) {
            callback = (SearchCallback) context;
        }
        // The host must be a SearchActivity; any other activity makes this cast throw.
        dataPullover = ((SearchActivity) getActivity()).getDataPullover();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView = inflater.inflate(
                R.layout.fragment_search_home,
                container,
                false);
    }

    /**
     * Cancels a pending download, closes the DAO and destroys the manager before the base
     * teardown.
     */
    @Override
    public void onDestroy() {
        if (downloadId != -1) {
            DownloadRecorder.cancel(downloadId);
        }
        if (keywordDao != null) {
            keywordDao.close();
        }
        if (searchManager != null) {
            searchManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSearchManager();
        initAdapters();
        initViews();
    }

    public static SearchHomeFragment newInstance(String keyword) {
        return createWithArgs(keyword, null, null);
    }

    /**
     * getKeyword reads back only "keyword". newInstance passes null for the shelf map and keyword
     * list.
     */
    public static SearchHomeFragment createWithArgs(String keyword,
                                                    HashMap<String, FavoriteBook> shelfBooks,
                                                    ArrayList<SearchKeyword> keywordList) {
        SearchHomeFragment fragment = new SearchHomeFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putSerializable("shelfBooks", shelfBooks);
        args.putSerializable("keywordList", keywordList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When permission is granted, the host is asked to retry the search.
     */
    @Override
    public void onGranted(List<String> grantedPermissions) {
        if (getHostActivity() == null)
            return;
        ((SearchCallback) getHostActivity()).onSearchRetry();
    }

    /**
     * Ignores null, empty and whitespace-only input; for example, "  " trims to empty and is not
     * saved.
     */
    public void saveKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        SearchDataHelper.saveHistory(keyword);
    }

    /**
     * A null query is sent as an empty string.
     */
    public void search(String query) {
        if (query == null) {
            query = "";
        }
        searchManager.search(query, false);
    }

    @Override
    public void onDenied(List<String> deniedPermissions, boolean neverAskAgain) {
        if (getHostActivity() == null)
            return;
        // The explanation dialog appears only when the user chose never to be asked again; any
        // other denial is silent.
        if (neverAskAgain)
            PermissionDialog.showPermissionDialog(deniedPermissions, getHostActivity(), PermissionUtils.getRationaleMessages(), null);
    }
}
