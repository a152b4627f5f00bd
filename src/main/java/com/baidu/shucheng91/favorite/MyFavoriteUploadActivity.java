/*
 * Shows the user's local favorite books that the server confirms, lets the user pick some, and
 * uploads the picked book ids. onCreate builds the views and calls loadFavorites, whose callback
 * passes the local list to syncFavorites. syncFavorites sends every id to the sync URL and keeps
 * only the items whose ids come back, then hands them to the adapter. updateViews chooses between
 * the list, the empty panel and the retry panel from loadFailed and the adapter count. The
 * selection lives in the adapter's selected list: item taps and select-all change it,
 * refreshSelectionState updates the UI, and uploadSelected sends it as a comma-joined string.
 */
package com.baidu.shucheng91.favorite;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netprotocol.FavoriteResultBean;
import com.baidu.netprotocol.FavoriteSyncBean;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.bookshelf.BookshelfUtil;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.download.NetworkChecker;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyFavoriteUploadActivity extends SlidingBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView selectAllView;

	private ListView listView;

	FavoriteUploadAdapter adapter;

	private Button uploadButton;

	private ConstraintLayout retryContainer;

	private ConstraintLayout noDataContainer;

	/**
	 * Set true only when a sync request fails and reset to false when one succeeds; updateViews
	 * reads it to show the retry panel instead of the list.
	 */
	boolean loadFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_select_upload);
		initViews();
		loadFavorites();
	}

	/**
	 * Picks one of three screens. Example: loadFailed false with 0 adapter items shows the no-data
	 * panel and the list, and hides select-all and the upload button.
	 */
	final void updateViews() {
		if (loadFailed) {
			noDataContainer.setVisibility(View.GONE);
			selectAllView.setVisibility(View.GONE);
			uploadButton.setVisibility(View.GONE);

			listView.setVisibility(View.GONE);
			retryContainer.setVisibility(View.VISIBLE);
		} else {
			if (adapter.getCount() == 0) {
				noDataContainer.setVisibility(View.VISIBLE);
				selectAllView.setVisibility(View.GONE);
				uploadButton.setVisibility(View.GONE);
			} else {
				noDataContainer.setVisibility(View.GONE);
				selectAllView.setVisibility(View.VISIBLE);
				uploadButton.setVisibility(View.VISIBLE);
			}
			listView.setVisibility(View.VISIBLE);
			retryContainer.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		initHeaderAndSelectAll();
		initList();
	}

	private void initHeaderAndSelectAll() {
		findViewById(R.id.cloud_select_upload_back_ib).setOnClickListener(this);
		((TextView)findViewById(R.id.cloud_upload_title)).setText(R.string.cloud_store_upload);

		selectAllView = findViewById(R.id.cloud_select_upload_all);
		selectAllView.setOnClickListener(this);
	}

	private void initList() {
		listView = findViewById(R.id.cloud_select_upload_list);
		adapter = new FavoriteUploadAdapter(this);
		listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		// The header takes list position 0, so onItemClick subtracts one to index the adapter's
		// data.
		listView.addHeaderView(createListHeader());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		uploadButton = (Button) findViewById(R.id.cloud_do_upload_bt);
		uploadButton.setOnClickListener(this);
		// Starts at a count of 0; refreshSelectionState rewrites the label after each selection
		// change.
		uploadButton.setText(getString(R.string.baidu_cloud_upload_count, "0"));

		retryContainer = findViewById(R.id.cloud_retry_container);
		findViewById(R.id.retry).setOnClickListener(this);

		noDataContainer = (ConstraintLayout) findViewById(R.id.cloud_no_data_container);
		((TextView)noDataContainer.findViewById(R.id.no_result)).setText(R.string.cloud_store_empty_msg);

	}

	private View createListHeader() {
		View header = View.inflate(this, R.layout.cloud_select_header, null);
		((TextView)header.findViewById(R.id.cloud_upload_header)).setText(R.string.cloud_store_upload_list_title);
		return header;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cloud_select_upload_back_ib:{
				finish();
				break;
			}
			case R.id.cloud_select_upload_all: {
				// refreshSelectionState keeps the selected state of this view equal to "every item
				// is selected", so a click toggles between all and none.
				if (selectAllView.isSelected()) {
					adapter.unselectAll();
				} else {
					adapter.selectAll();
				}
				refreshSelectionState();
				break;
			}
			case R.id.cloud_do_upload_bt: {
				List<FavoriteItem> list = adapter.getSelectedList();
				// An empty selection only shows a toast. uploadSelected strips the last character
				// of the joined ids, so it needs at least one id.
				if (!list.isEmpty()) {
					uploadSelected();
				} else {
					ToastUtil.showToast(R.string.cloud_no_upload_message);
				}
				break;
			}
			// Reruns the whole load; updateViews picks the visible panel again when it ends.
			case R.id.retry:{
				retryContainer.setVisibility(View.GONE);
				loadFavorites();
				break;
			}
			default:
		}
	}

	public void uploadSelected() {
		// Each subscriber branch hides this waiting indicator.
		showWaiting(false, 0);
		io.reactivex.Observable.<FavoriteResultBean>create(emitter -> {
			List<FavoriteItem> list = adapter.getSelectedList();
			// Example: ids 12 and 34 build "12,34,", and the delete below leaves "12,34".
			StringBuilder builder = new StringBuilder();
			for (FavoriteItem item : list) {
				builder.append(item.getBookId()).append(",");
			}
			int length = builder.length();
			// drop the trailing comma
			builder.delete(length - 1, length);
			LoginResponse response = requestManager.pullSync(DataPullover.ActionType.ACT,
					7001, LoginUrlBuilder.getFavoriteUploadUrl(builder.toString()), LoginResponse.class);
			// A null response goes to the error branch, which shows the network message when
			// offline and the upload-failure message otherwise.
			if (response == null) {
				emitter.onError(new Throwable(""));
			} else if (response.getCode() == 0) {
				FavoriteResultBean bean = FavoriteResultBean.getIns(response.getData());
				if (bean != null) {
					emitter.onNext(bean);
				} else {
					emitter.onError(new Throwable(""));
				}
			} else {
				emitter.onNext((FavoriteResultBean) null);
			}
		})
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(result -> {
						hideWaiting();
						// Only a non-empty success list counts as done; RESULT_OK tells the caller
						// the upload went through.
						if (!result.getSuccess().isEmpty()) {
							ToastUtil.showToast(R.string.cloud_store_upload_success);
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.showToast(R.string.cloud_store_upload_fail);
						}
					}, throwable -> {
						hideWaiting();
						if (!NetworkChecker.isConnected()) {
							ToastUtil.showToast(R.string.common_message_netConnectFail);
						} else {
							ToastUtil.showToast(R.string.cloud_store_upload_fail);
						}
					});
	}

	/**
	 * Select-all is marked when both sizes match, e.g. 3 of 3; with no items both sizes are 0, so
	 * it is marked too. notifyDataSetChanged redraws the rows for the new selection.
	 */
	public void refreshSelectionState() {
		List<FavoriteItem> list = adapter.getDataList();
		List<FavoriteItem> upload = adapter.getSelectedList();
		selectAllView.setSelected(list.size() == upload.size());
		uploadButton.setText(getString(R.string.baidu_cloud_upload_count, (upload.size() + "")));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		if (!UrlUtil.isClickAllowed(500) || position == 0) {
			return;
		}
		// Example: list position 3 maps to data index 2; the tap toggles that item in the list
		// returned by getSelectedList.
		FavoriteItem item = adapter.getDataList().get(position - 1);
		List<FavoriteItem> list = adapter.getSelectedList();
		if (list.contains(item)) {
			list.remove(item);
		} else {
			list.add(item);
		}
		refreshSelectionState();
	}

	/**
	 * Shared by the sync request and the upload request.
	 */
	DataPullover requestManager = new DataPullover();

	private void loadFavorites() {
		showWaiting(false, 0);
		BookshelfUtil.loadFavoriteBooks(list -> {
			// A null or empty local list sends no request. The page keeps whatever the adapter
			// already holds, so it shows the no-data panel when that is empty.
			if (list != null && !list.isEmpty()) {
				syncFavorites(list);
			} else {
				runOnUiThread(() -> {
					hideWaiting();
					updateViews();
				});
			}
		});
	}

	/**
	 * Example: local items A, B and C with a server reply of "A,C" give the adapter A and C, in
	 * local order.
	 */
	final void syncFavorites(List<FavoriteItem> list) {
		List<String> idList = new ArrayList<>();
		for (FavoriteItem item : list) {
			idList.add(item.getBookId());
		}
		LoginResponse response = requestManager.pullSync(DataPullover.ActionType.ACT,
				7001, LoginUrlBuilder.getFavoriteSyncUrl(idList), LoginResponse.class);
		// A missing response or a nonzero code sets loadFailed on the UI thread, so updateViews
		// shows the retry panel.
		boolean failed = response == null
				|| response.getCode() != 0;
		if (!failed) {
			this.loadFailed = false;
			FavoriteSyncBean bean = FavoriteSyncBean.getIns(response.getData());
			if (bean != null) {
				String joined = bean.getBookids();
				// When the bean is null or its id string is empty, the adapter is not replaced and
				// keeps its previous contents.
				if (!TextUtils.isEmpty(joined)) {
					List<String> idFromServer = new ArrayList<>(Arrays.asList(joined.split(",")));
					List<FavoriteItem> favorites = new ArrayList<>();
					for (FavoriteItem item : list) {
						String id = item.getBookId();
						if (idFromServer.contains(id)) {
							favorites.add(item);
						}
					}
					runOnUiThread(() -> {
						adapter.setDataList(favorites);
						adapter.notifyDataSetChanged();
					});
				}
			}
			// Posted after the setDataList post, so updateViews sees the new item count.
			runOnUiThread(() -> {
				hideWaiting();
				updateViews();
			});
		} else {
			runOnUiThread(() -> {
				loadFailed = true;
				hideWaiting();
				updateViews();
			});
		}
	}

}
