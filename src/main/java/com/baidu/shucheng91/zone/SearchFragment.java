/*
 * Runs the search landing page: search-history tags, hot-keyword tags and a completion view that
 * also matches the user's shelf books. The shelf books sit in a static map shared by all
 * instances; it is filled once while empty, under a lock on SearchFragment.class. Hot keywords are
 * first read from the local SearchHistoryDao store, then fetched from the server; a non-empty
 * reply is shown and written back to the store on a background task. Tag taps and completion
 * choices go to the host through SearchCallback. onAttach takes the DataPullover from the host
 * activity, and loadHotKeys needs it later during view setup.
 */
package com.baidu.shucheng91.zone;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.computron.stat.Analytics;

import com.baidu.netprotocol.SearchHotKeyBean;
import com.baidu.shucheng.modularize.common.ProtocolDispatcher;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.ServerConfig;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.task.TaskExecutor;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.common.view.FlowLayout;
import com.baidu.shucheng.ui.view.flowlayout.TagAdapter;
import com.baidu.shucheng.ui.view.flowlayout.TagFlowLayout;
import com.baidu.shucheng.ui.view.scrollview.ObservableScrollView;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.download.DownloadCallbacks;
import com.baidu.shucheng91.favorite.FavoriteBook;
import com.baidu.shucheng91.util.UrlUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.zone.search.SearchDataHelper;
import com.baidu.shucheng91.zone.search.SearchHistoryDao;
import com.baidu.shucheng91.zone.search.SearchKeyword;
import com.baidu.shucheng91.zone.search.SearchResultManager;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜书籍的界面
 *
 */
public class SearchFragment extends BaseFragment {

	/**
	 * Every read and fill that checks for emptiness is guarded by the SearchFragment.class lock.
	 * This stops initCompletion and getShelfBooks from filling the map twice.
	 */
	public static HashMap<String, FavoriteBook> shelfBooks = new HashMap<>();

	private TagAdapter<SearchHotKeyBean.SearchHotKey> hotKeyAdapter;
	/** 搜索记录 */
	private TagAdapter<String> historyAdapter;

	private TagFlowLayout historyFlow;
	private SearchResultManager completionView;
	private ObservableScrollView scrollView;
	private View dividerTop;
	private View dividerBottom;
	private View historyContainer;

	private TagFlowLayout hotKeyFlow;

	private SearchHistoryDao hotKeyManager;

	private DataPullover dataPullover;
	private View rootView;

	/**
	 * Null when the host does not implement SearchCallback; every use checks for null.
	 */
	private SearchCallback callback;

	/**
	 * -1 means onDestroyView has no download to cancel.
	 */
	private int downloadId = -1;

	public interface SearchCallback {
		/**
		 * 本地文件按钮点击
		 */
		void onLocalFileSelected();

		void onSearchSource(String source);

		void onKeywordSelected(String keyword);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof SearchCallback) {
			callback = (SearchCallback) context;
		}
		// The host returned by getActivity() must be a SearchActivity or this cast throws.
		dataPullover = ((SearchActivity)getActivity()).getDataPullover();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initCompletion();
		initFlowLayouts();
		initViews();
	}

	private void initCompletion() {
		completionView = new SearchResultManager(getActivity(), (ViewGroup) findViewById(R.id.search_completion_container));
		// With books already cached, the completion view gets them and runs the argument keyword
		// at once; otherwise they are loaded on a background task, which then runs it.
		boolean loaded;
		synchronized (SearchFragment.class) {
			loaded = shelfBooks.size() > 0;
		}
		if (loaded) {
			Logger.debug( "已始化书架书");
			completionView.setShelfBooks(shelfBooks);
			completionView.showResult(getKeyword(), null);
		} else {
			TaskExecutor.execute(new Runnable(){
				@Override
				public void run() {
					Logger.debug( "初始化书架书");
					synchronized (SearchFragment.class) {
						// Checked again under the lock, because getShelfBooks may have filled the
						// map after the first check.
						if (shelfBooks.size() == 0) {
							SearchDataHelper.fillShelfBooks(shelfBooks);
						}
					}
					if (shelfBooks.size() > 0 && completionView != null) {
						completionView.setShelfBooks(shelfBooks);
					}
					// showResult touches views, so it is posted to the UI thread after the
					// background fill.
					postOnUi(new Runnable() {
						@Override
						public void run() {
							completionView.showResult(getKeyword(), null);
						}
					});
				}
			});

		}
		completionView.setListener(new SearchResultManager.SearchResultListener() {
			@Override
			public void onKeywordSelected(String keyword) {
				if (callback != null) {
					callback.onKeywordSelected(keyword);
				}
			}

			@Override
			public void onSourceSelected(String source) {
				if (callback != null) {
					callback.onSearchSource(source);
				}
			}

			@Override
			public void onReadBook(String bookId) {
				ReaderLauncher.openBook(getActivity(), bookId);
			}
		});
	}

	private void initFlowLayouts() {
		hotKeyManager = new SearchHistoryDao();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		String[] history = SearchDataHelper.getHistory(null);
		// A null history becomes an empty array, so the adapter starts with a count of 0.
		String[] historyItems = history == null ? new String[0] : history;
		historyAdapter = new TagAdapter<String>(historyItems) {

			int textColor = getResources().getColor(R.color.black60);

			@Override
			public View getView(FlowLayout parent, int position, View view,
					String s) {
				if (view == null) {
					view = inflater.inflate(R.layout.layout_history_flow_tag, parent, false);
				}
				TextView tv = (TextView) view.findViewById(R.id.tv);
				tv.setText(s);
				tv.setTextColor(textColor);
				return view;
			}
		};
		// The stored hot keys are read synchronously here, so previously saved keys show before
		// the server replies.
		hotKeyAdapter = new TagAdapter<SearchHotKeyBean.SearchHotKey>(hotKeyManager.query(null)) {

			int normalColor = getResources().getColor(R.color.black60);
			int highlightColor = getResources().getColor(R.color.yellow15);

			@Override
			public View getView(FlowLayout parent, int position, View view,
					SearchHotKeyBean.SearchHotKey s) {
				if (view == null) {
					view = inflater.inflate(R.layout.layout_history_flow_tag, parent, false);
				}
				TextView tv = (TextView) view.findViewById(R.id.tv);
				tv.setText(s.getText());
				// An is_hot value of 1 gets the highlight color and background; any other value
				// gets the normal style.
				if (s.getIs_hot() == 1) {
					tv.setTextColor(highlightColor);
					tv.setBackgroundResource(R.drawable.bg_highlight_history_flow_tag);
				} else {
					tv.setTextColor(normalColor);
					tv.setBackgroundResource(R.drawable.bg_history_flow_tag);
				}
				return view;
			}
		};
		loadHotKeys();
	}

	private void loadHotKeys() {
		// The spinner appears only when neither tag list has content. Each callback path hides it,
		// except the early return taken when the host becomes invalid after a good reply.
		if (!hasHotKeys() && !hasHistory()) {
			showWaitingIndicator(false, 0);
		}
		dataPullover.pull(DataPullover.ActionType.ACT, 7001, UrlBuilder.getHotKeywordUrl(),
				LoginResponse.class, null, null, new ActionCallback() {
			@Override
			public void onPulled(int callerId, Object json, DataPullover.ResponseInfo responseInfo) {
				handleResponse(callerId, (LoginResponse) json, responseInfo);
			}

			public void handleResponse(int callerId, LoginResponse json, DataPullover.ResponseInfo info) {
				// Code 0 with a non-empty keyword list stores and shows the keys. A reply with no
				// keywords hides the container only when no cached keys remain. A nonzero code
				// leaves the view as it is.
				if (json.getCode() == 0) {
					SearchHotKeyBean bean = SearchHotKeyBean.getIns(json.getData());
					if (bean != null) {
						List<SearchHotKeyBean.SearchHotKey> hot_keywords;
						if (bean != null && (hot_keywords = bean.getHot_keywords()) != null && hot_keywords.size() > 0) {
							refreshHotKeys(hot_keywords);
							if (isHostInvalid()) {
								return;
							}
							if (hotKeyAdapter != null) {
								findViewById(R.id.search_hot_key_container).setVisibility(View.VISIBLE);
								hotKeyAdapter.setData(hot_keywords);
								hotKeyAdapter.notifyDataChanged();
							}
						} else {
							if (!hasHotKeys()) {
								findViewById(R.id.search_hot_key_container).setVisibility(View.GONE);
							}
						}
					}
				}
				hideHostWaiting();
			}

			@Override
			public void onError(int callerId, int errorCode, DataPullover.ResponseInfo responseInfo) {
				// On error, cached keys stay visible; the container is hidden only when there are
				// none.
				if (!hasHotKeys()) {
					findViewById(R.id.search_hot_key_container).setVisibility(View.GONE);
				}
				hideHostWaiting();
			}
		}, true);
	}

	private boolean hasHotKeys() {
		return hotKeyAdapter != null && hotKeyAdapter.getCount() > 0;
	}

	private boolean hasHistory() {
		return historyAdapter != null && historyAdapter.getCount() > 0;
	}

	/**
	 * Replaces the stored keywords wholesale, with a delete and then an insert. It holds the same
	 * lock that onDestroyView uses to close the store and set it to null, so it skips the write
	 * once the store is gone.
	 */
	private void refreshHotKeys(final List<SearchHotKeyBean.SearchHotKey> keywords) {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (SearchFragment.class) {
					if (hotKeyManager == null || isHostInvalid()) {
						return;
					}
					hotKeyManager.delete();
					hotKeyManager.insert(keywords);
				}
			}
		});
	}

	private void initViews() {
		scrollView = (ObservableScrollView) findViewById(R.id.search_scroll_view);
		dividerTop = findViewById(R.id.search_divider_top);
		dividerBottom = findViewById(R.id.search_divider_bottom);
		scrollView.setScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
			}
		});
		((TextView) findViewById(R.id.local_search_text)).setText(R.string.file_browser_search_tip);
		View noResultView = findViewById(R.id.layout_no_data);
		if (noResultView != null) {
			noResultView.setVisibility(View.GONE);
		}
		historyContainer = findViewById(R.id.search_history_container);
		historyFlow = (TagFlowLayout) findViewById(R.id.search_history_flow);
		hotKeyFlow = (TagFlowLayout) findViewById(R.id.search_hot_key_flow);
		ImageView expand = (ImageView) findViewById(R.id.search_hot_key_rank);
		ImageView clear = (ImageView) findViewById(R.id.search_history_clear);
		UrlUtil.applyIconStyle(expand);
		UrlUtil.applyIconStyle(clear);
		// The containers are made visible here only when their adapters already have items.
		if (historyAdapter.getCount() > 0) {
			historyContainer.setVisibility(View.VISIBLE);
		}
		if (hotKeyAdapter.getCount() > 0) {
			findViewById(R.id.search_hot_key_container).setVisibility(View.VISIBLE);
		}

		findViewById(R.id.search_local_file).setOnClickListener(buttonClickListener);
		expand.setOnClickListener(buttonClickListener);
		clear.setOnClickListener(buttonClickListener);

		historyFlow.setAdapter(historyAdapter);
		historyFlow.setOnTagClickListener(tagClickListener);
		hotKeyFlow.setAdapter(hotKeyAdapter);
		hotKeyFlow.setOnTagClickListener(tagClickListener);
	}

	TagFlowLayout.OnTagClickListener tagClickListener = new TagFlowLayout.OnTagClickListener() {
		@Override
		public boolean onTagClick(View view, final int position, final FlowLayout parent) {
			// The keyboard is hidden before the host check, so it hides even when the tap is
			// ignored.
			UrlUtil.hideSoftInput(getActivity().findViewById(R.id.input));
			if (isHostInvalid()) {
				return false;
			}
			int id = parent.getId();
			// A history tag sends its text as the keyword, with source "common".
			if (id == R.id.search_history_flow) {
				Analytics.a(getActivity(), "search_last_key_click");
				if (callback != null) {
					callback.onKeywordSelected(historyAdapter.getItem(position));
					callback.onSearchSource("common");
				}
			} else if (id == R.id.search_hot_key_flow) {
				Analytics.a(getActivity(), "search_hot_key_click");
				if (callback != null) {
					SearchHotKeyBean.SearchHotKey hotKey = hotKeyAdapter.getItem(position);
					if (!TextUtils.isEmpty(hotKey.getProtocol_url())
							&& hotKey.getProtocol_url().startsWith("pandareader://")) {
						ProtocolDispatcher.dispatch(getHostActivity(), hotKey.getProtocol_url());
						return true;
					}
					callback.onKeywordSelected(hotKey.getText());
					callback.onSearchSource(hotKey.getIs_hot() == 1 ? "style" : "hot");
				}
			}
			return true;
		}
	};

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.search_local_file:
					// This branch checks the current activity directly, not the callback field set
					// in onAttach.
					FragmentActivity activity = getActivity();
					if (activity instanceof SearchCallback) {
						((SearchCallback)activity).onLocalFileSelected();
					}
					break;

				case R.id.search_hot_key_rank:
					activity = getActivity();
					if (!isHostInvalid()) {
						Analytics.a(activity, "search_more_hot_key_click");
						CommWebViewActivity.start((Context) activity, ServerConfig.getHotKeyRankUrl());
					}
					break;

				case R.id.search_history_clear:
					// Clears the stored history, empties the adapter with null data and hides the
					// history section.
					SearchDataHelper.clearHistory();
					historyAdapter.setData(null);
					historyAdapter.notifyDataChanged();
					historyContainer.setVisibility(View.GONE);
					break;
			}
		}
	};

	public void search(String newText) {
		// Null input is searched as an empty string.
		completionView.search(newText == null ? "" : newText, false);
	}

	private String getKeyword() {
		Bundle bundle = getArguments();
		// Null when there are no arguments or no "keyword" entry.
		return bundle != null ? bundle.getString("keyword") : null;
	}

	/**
	 * 保存搜索记录
	 * @param keyword 要保存的搜索词
	 */
	public void saveHistory(String keyword) {
		// Blank input is not saved; for example, "  " trims to empty and returns here.
		if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
			return;
		}
		SearchDataHelper.saveHistory(keyword);
	}

	public void showHistory() {
		historyContainer.setVisibility(View.VISIBLE);
		// Reloads the history from storage, so a keyword saved by saveHistory appears here.
		historyAdapter.setDataArray(SearchDataHelper.getHistory(null));
		historyAdapter.notifyDataChanged();
		findViewById(R.id.search_scroll_view).setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the shared map on the caller's thread if it is empty, then returns the map itself.
	 */
	public static HashMap<String, FavoriteBook> getShelfBooks() {
		Logger.debug( "获取本地书");
		synchronized (SearchFragment.class) {
			if (shelfBooks.size() == 0) {
				SearchDataHelper.fillShelfBooks(shelfBooks);
			}
		}
		Logger.debug( "填充本地书size=" + shelfBooks.size());
		return shelfBooks;
	}

	/**
	 * Looks only inside rootView, so it works only after onCreateView has run.
	 */
	public View findViewById(int id) {
		return rootView.findViewById(id);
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
	public void onDestroyView() {
		if (downloadId != -1) {
			DownloadCallbacks.cancel(downloadId);
		}
		// Closing the store under the same lock as refreshHotKeys, then setting it to null, makes
		// a pending background refresh skip its write.
		synchronized (SearchFragment.class) {
			if (hotKeyManager != null) {
				hotKeyManager.close();
				hotKeyManager = null;
			}
		}
		if (completionView != null) {
			completionView.destroy();
		}
		super.onDestroyView();
	}

	public void refreshCompletion() {
		if (completionView != null) {
			completionView.refresh();
		}
	}

	public static SearchFragment newInstanceWithKeyword(String keyword) {
		// Passes null for both the books and the history list.
		return newInstance(keyword, null, null);
	}

	/**
	 * The keyword is read back by getKeyword to run the first completion. The books and history
	 * list are stored as serializable arguments under "shelfBooks" and "keywordList".
	 */
	public static SearchFragment newInstance(String keyword, HashMap<String, FavoriteBook> books, ArrayList<SearchKeyword> historyItems) {
		SearchFragment fragment = new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putString("keyword", keyword);
		bundle.putSerializable("shelfBooks", books);
		bundle.putSerializable("keywordList", historyItems);
		fragment.setArguments(bundle);
		return fragment;
	}
}
