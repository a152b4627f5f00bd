/*
 * Shows the current user's notifications from a local MessageDao cache and keeps that cache in
 * step with the server. On view creation the first 10 undeleted rows are shown at once, and the
 * newest stored id is then used to fetch newer notifications, which are inserted and the top 10
 * reloaded. Paging uses mLastId, which a DataSetObserver keeps at the oldest shown id; older rows
 * are fetched from the server when the cache runs short. Every DAO query reports back through
 * onData, which branches on the request id it was given. Long-press marks a row deleted, and
 * leaving the view trims the cache and sends soft-deleted ids to the server.
 */
package com.baidu.shucheng.ui.message.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.netprotocol.Room;
import com.baidu.netprotocol.UserMessageBean;
import com.baidu.netprotocol.UserNotification;
import com.baidu.shucheng.task.TaskExecutor;
import com.baidu.shucheng.modularize.common.UrlRouter;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.ui.comment.CommentListActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.common.EmptyViewHelper;
import com.baidu.shucheng.ui.common.LoadMoreHelper;
import com.baidu.shucheng.ui.message.MessageCenter;
import com.baidu.shucheng.ui.message.adapter.UserNotificationAdapter;
import com.baidu.shucheng.ui.message.db.MessageDao;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.DataCallback;
import com.baidu.shucheng91.DbResultCallback;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.view.HeaderRefreshListener;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own list click handler and as the DataCallback for the DAO queries issued with ids
 * 0, 1, 5 and 6.
 */
public class NotificationFragment extends BaseMsgDetailFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DataCallback<UserNotification> {

	/**
	 * Used asynchronously from UI callbacks in onData and synchronously from the worker thread in
	 * loadMore.
	 */
	private DataPullover requestManager;

	private UserNotificationAdapter adapter;
	private RefreshGroup refreshGroup;
	private ListView listView;
	private View loadMoreView;
	private EmptyViewHelper emptyViewHelper;
	private LoadMoreHelper loadMoreHelper;

	private MessageDao messageDao;

	/**
	 * Backing list handed to the adapter, kept newest first (id desc); every mutation is followed
	 * by notifyDataSetChanged so dataObserver can refresh mLastId.
	 */
	private List<UserNotification> notifications;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notification, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initListView(view);
		initData(view);
	}

	private void initListView(View view) {
		setTitle(R.string.my_notification);
		refreshGroup = (RefreshGroup) view.findViewById(R.id.notification_pulllayout);
		refreshGroup.setMode(3);
		refreshGroup.setOnHeaderViewRefreshListener(new HeaderRefreshListener() {
			@Override
			public void onPullStart() {

			}

			@Override
			public void onPullProgress(int scrollY) {

			}

			@Override
			public void onRefresh() {
				// A pull refresh reruns the server sync without the waiting view.
				loadFromDb(false);
			}
		});
		// Stays off until data arrives; onData and handleResult turn it on, and showEmptyView
		// turns it off again.
		refreshGroup.setRefreshEnable(false);

		listView = (ListView) view.findViewById(R.id.listView);
		listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);
		listView.setSelector(getResources().getDrawable(R.color.transparent));
		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setFadingEdgeLength(0);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// One footer view is inflated and reused; the adapter returns it as its load-more row, and
		// LoadMoreHelper watches it.
		loadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.item_load_more, listView, false);
	}

	private void initData(View view) {
		requestManager = new DataPullover();

		notifications = new ArrayList<>();
		adapter = new UserNotificationAdapter(getActivity(), new ImageLoader(), notifications) {
			@Override
			protected View getLoadMoreView(ViewGroup parent) {
				return loadMoreView;
			}

			@Override
			public boolean showLoadMore() {
				// The footer appears only while more pages may exist, the list is non-empty and no
				// pull refresh is running.
				if (hasMore && notifications != null && !notifications.isEmpty()) {
					UserNotification lastItem = notifications.get(notifications.size() - 1);
					return !refreshGroup.isRefreshing() && notifications != null && !notifications.isEmpty();
				}
				return false;
			}
		};
		// Registered before the adapter is attached, so every later change updates the paging
		// cursor mLastId.
		adapter.registerDataSetObserver(dataObserver);
		listView.setAdapter(adapter);
		loadMoreHelper = new LoadMoreHelper(listView, adapter, loadMoreView) {
			@Override
			public void onLoadMore() {
				loadMore();
			}
		};

		messageDao = new MessageDao(getActivity(), currentUserId());
		// "0,10" is a SQL offset,limit pair: up to 10 undeleted rows, newest first, appended to
		// the list in the id 0 branch.
		messageDao.queryAsync(0, null,
				"is_delete=?", new String[] { "0" }, null, null, "id desc", "0,10",
				this);

		emptyViewHelper = new EmptyViewHelper(getActivity(),
				view.findViewById(R.id.layout_has), new EmptyViewHelper.RetryListener() {
			@Override
			public void onRetry() {
				loadFromDb(true);
			}
		});
		((ProgressBar) view.findViewById(R.id.retry_image)).setIndeterminateDrawable(
				getResources().getDrawable(R.drawable.no_data_gif));
		((TextView) view.findViewById(R.id.load_error_text_1)).setText(R.string.no_notification);
		view.findViewById(R.id.load_error_text_2).setVisibility(View.GONE);
		view.findViewById(R.id.retry).setVisibility(View.GONE);
		// Starts the server sync next to the cache query above; with showWaitingView true, an
		// empty cache shows the waiting view.
		loadFromDb(true);
	}

	/**
	 * Read by the adapter's showLoadMore and written from DAO callbacks; starts true so the first
	 * page can offer more.
	 */
	private volatile boolean hasMore = true;
	/**
	 * -1 means nothing has been shown yet; otherwise it is the id of the last, oldest, list item.
	 */
	private long mLastId = -1;

	private void loadFromDb(final boolean showWaitingView) {
		messageDao.countAsync(0,
				"is_delete=?", new String[] { String.valueOf(0) }, new DbResultCallback() {
					@Override
					public void onResult(int id, long result) {
						if (showWaitingView && result <= 0) {
							showWaiting(false, 0);
						}

						// No selection is passed, so the newest id counts soft-deleted rows too,
						// and the server is asked only for notifications after it.
						messageDao.queryAsync(1, new String[] { "id" }, null, null, null, null,
								"id desc", "0,1", NotificationFragment.this);
					}
				});
	}

	/**
	 * The paging work runs on a TaskExecutor thread, so its DAO and network calls are synchronous.
	 * Example: lastId 500 with 4 undeleted local rows below it gives 4 < 10, so 6 more are
	 * requested from the server, older than the oldest stored row, then up to 10 rows below 500
	 * are queried with id 6.
	 */
	private void loadMore() {
		final long lastId = mLastId;
		if (lastId != -1) {
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					boolean loadingFailed = false;
					int count = messageDao.count("is_delete=? and id<?",
							new String[] { "0", "" + lastId }, "id desc");// 本地比最后一条更早的记录数
					if (count < 10) {
						// No selection here either, so the oldest row may be soft-deleted; its id
						// marks where server paging continues.
						List<UserNotification> firstNot = messageDao.query(null, null, null, null, null, "id asc",
								"0,1");

						if (firstNot != null && !firstNot.isEmpty()) {// 本地数据库中还有数据 就需要向服务器请求
							String url = LoginUrlBuilder.buildNotificationUrl(false, "" + userId, "" + firstNot.get(0).getId(), "" + (10 - count));
							LoginResponse response = requestManager.pullData(DataPullover.ActionType.ACT, 7001, url, LoginResponse.class);
							if (response != null) {
								if (response.getCode() == 0) {
									String data = response.getData();
									if (!TextUtils.isEmpty(data)) {
										Room room = Room.getIns(data);
										if (room != null) {
											List<UserNotification> list = UserNotification.from(room);
											messageDao.insert(list);
										}
									}
								}
							} else {
								// Only a null response counts as failure; a non-zero code falls
								// through to the local query.
								loadingFailed = true;
							}
						}
					}

					if (loadingFailed) {
						stopLoadMoreOnUi();
					} else {
						messageDao.queryAsync(6, null, "is_delete=? and id<?",
								new String[] { "0", "" + lastId }, null, null, "id desc", "0,10",
								NotificationFragment.this);
					}
				}
			});
		} else {
			// Nothing is shown yet, so there is nothing to page from; the footer is hidden by
			// redrawing.
			hasMore = false;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * After a delete, posts the newest remaining undeleted row to MessageCenter; if none remain,
	 * the deleted one is posted with its content and time cleared.
	 */
	private void refreshLatestMessage(final UserNotification deletedNot) {
		messageDao.queryAsync(0, null, "is_delete=?", new String[] { "0" }, null, null,
				"id desc", "0,1", new DataCallback<UserNotification>() {
					@Override
					public void onData(int id, List<UserNotification> result) {
						if (result == null || result.isEmpty()) {
							deletedNot.setContent(null);
							deletedNot.setCreate_time(null);
							postMessageNotification(deletedNot);
						} else {
							postMessageNotification(result.get(0));
						}
					}
				});
	}

	/**
	 * Builds a UserMessage for MessageCenter. For reply-target notifications a like gets the
	 * URL-decoded sender name prefixed to the decoded content, and a reply becomes the name plus
	 * the localized reply text; an empty decoded content stays empty. Other kinds keep their raw
	 * content.
	 */
	private void postMessageNotification(UserNotification notification) {
		if (notification != null) {
			UserMessageBean.UserMessage userMessage = new UserMessageBean.UserMessage();
			userMessage.setId(notification.getId());
			userMessage.setOther_user_id(notification.getOther_user_id());
			userMessage.setUser_id(notification.getUser_id());
			String content = notification.getContent();
			if (notification.isTargetTypeReply()) {
				if (notification.isActionLike()) {
					content = UrlUtil.decode(content, "");
					if (!TextUtils.isEmpty(content)) {
						content = UrlUtil.decode(notification.getUser_name(), "") + " " + content;
					}
				} else if (notification.isActionReply()) {
					content = UrlUtil.decode(content, "");
					if (!TextUtils.isEmpty(content)) {
						content = UrlUtil.decode(notification.getUser_name(), "") + " "
								+ ApplicationInit.baseContext.getString(R.string.reply_your_comment);
					}
				}
			}
			userMessage.setContent(content);
			userMessage.setCreate_time(notification.getCreate_time());
			MessageCenter.getInstance().dispatch(null, MessageCenter.MessageConverter.convert(userMessage));
		}
	}

	/**
	 * loadMore fails on a worker thread, so the footer state is changed on the UI thread, and only
	 * while still attached to an activity.
	 */
	private void stopLoadMoreOnUi() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadMoreHelper.setLoadFailed(true);
				}
			});
		}
	}

	@Override
	public void onData(int id, final List<UserNotification> result) {
		// Appends rather than replaces, because this is the first page of cached rows.
		if (id == 0) {// 出来查询结果
			if (result != null) {
				refreshGroup.setRefreshEnable(true);
				notifications.addAll(result);
				adapter.notifyDataSetChanged();
				emptyViewHelper.hide();
			}
		} else if (id == 1) {// 查询最新的一条
			String lastId = "";
			if (result != null && !result.isEmpty()) {
				UserNotification lastItem = result.get(0);
				if (lastItem != null) {
					lastId = "" + lastItem.getId();
				}
			}
			// lastId stays empty when the cache has no rows at all.
			String url = LoginUrlBuilder.buildNotificationUrl(true, "" + userId, lastId, "10");
			requestManager.pullDataAsync(DataPullover.ActionType.ACT, 7001, url, LoginResponse.class, null, null,
					new ActionCallback() {
						@Override
						public void onPulled(int i, Object data, DataPullover.ResponseInfo info) {
							handleResult(i, (LoginResponse) data, info);
						}

						public void handleResult(int i, LoginResponse response, DataPullover.ResponseInfo info) {
							// The response is handled only when isRemoving() is false.
							if (!isRemoving()) {
								finishRefresh(false);
								hideHostWaiting();
								if (response != null && response.getCode() == 0) {// success
									String data = response.getData();
									if (!TextUtils.isEmpty(data)) {
										Room room = Room.getIns(data);
										if (room != null) {
											List<UserNotification> list = UserNotification.from(room);
											// Nothing new came from the server. With more than 10
											// shown, the list is cut to its first 9 and paging is
											// turned back on; for example 25 items become 9, and
											// later pages are fetched again from the cache.
											if (list == null || list.isEmpty()) {
												if (notifications != null && !notifications.isEmpty()) {
													refreshGroup.setRefreshEnable(true);
													if (notifications.size() > 10) {
														hasMore = true;
														List<UserNotification> newsList = new ArrayList<UserNotification>(
																notifications.subList(0, 9));
														notifications.clear();
														notifications.addAll(newsList);
														adapter.notifyDataSetChanged();
														emptyViewHelper.hide();
													}
												}
											} else {
												// New items are stored first, and the query with id
												// 5 then reloads the top 10 from the cache; the
												// return skips updateEmptyState because the id 5
												// branch does it.
												messageDao.insertAsync(2, list, new DbResultCallback() {
													@Override
													public void onResult(int id, long rowId) {
														messageDao.queryAsync(5, null,
																"is_delete=?", new String[] { "0" }, null,
																null, "id desc", "0,10",
																NotificationFragment.this);
														Logger.log("xxxxxx", "rowId = " + rowId);
													}
												});
												return;
											}
										}
									}
								}
								updateEmptyState();
							}
						}

						@Override
						public void onError(int i, int reason, DataPullover.ResponseInfo info) {
							// Only this error path asks finishRefresh for the offline toast.
							finishRefresh(true);
							hideHostWaiting();
							showEmptyView();
						}
					}, true);
		} else if (id == 5) {// 直接从数据库中查询结果
			// Replaces the whole list, dropping any loaded older pages, and posts the newest row
			// to MessageCenter.
			if (result != null) {
				refreshGroup.setRefreshEnable(true);
				notifications.clear();
				notifications.addAll(result);
				adapter.notifyDataSetChanged();
				emptyViewHelper.hide();
				if (notifications != null && !notifications.isEmpty()) {
					postMessageNotification(notifications.get(0));
				}
			}
			updateEmptyState();
		} else if (id == 6) {// 查询下一页的结果
			if (result != null) {
				// A full page of 10 means more may follow; for example 7 rows gives hasMore false
				// and the footer disappears.
				hasMore = result.size() == 10;
				notifications.addAll(result);
				adapter.notifyDataSetChanged();
				emptyViewHelper.hide();
			} else {
				hasMore = false;
				adapter.notifyDataSetChanged();
			}
			if (loadMoreHelper != null) {
				// Called on both success and null result, so the helper leaves its loading state.
				loadMoreHelper.onLoadFinished();
			}
		}
	}

	DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			List<UserNotification> notifications = NotificationFragment.this.notifications;
			if (notifications != null && !notifications.isEmpty()) {
				UserNotification lastNot = notifications.get(notifications.size() - 1);
				mLastId = lastNot.getId();
				Logger.log("xxxxxx", "Notification mLastId=" + mLastId);
			}
		}
	};

	public void finishRefresh(boolean needToast) {
		// Does nothing unless a pull refresh is in progress; the toast shows only when asked for
		// and the device is offline.
		if (refreshGroup.isRefreshing()) {
			refreshGroup.stopRefresh();
			adapter.notifyDataSetChanged();
			if (needToast && !NetworkUtil.isConnected()) {
				ToastUtil.showToast(R.string.common_message_netConnectFail);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A click on the footer retries only after a failed load; otherwise it is ignored.
		if ("load_more".equals(view.getTag(R.id.tag))) {
			if (loadMoreHelper.isLoadFailed()) {
				loadMoreHelper.setLoadFailed(false);
				loadMore();
			}
		} else {
			// The position indexes notifications directly, because the list view has no header
			// rows.
			openTargetLink(notifications.get(position).getTarget_link());
		}
	}

	private void openTargetLink(String targetLink) {
		if (!TextUtils.isEmpty(targetLink)) {
			if (targetLink.startsWith("pandareader://")) {
				UrlRouter.open(getActivity(), targetLink);
			} else {
				if (!targetLink.startsWith("http:") && !targetLink.startsWith("https:")) {
					targetLink = LoginUrlBuilder.completeUrl(targetLink);
				}

				try {
					URL url = new URL(targetLink);
					if (url != null && url.getPath().startsWith("/book/commentdetail")) {
						Map<String, String> params = UrlUtil.parseParams(targetLink);
						String bookId = params.get("bookid");
						String cmId = params.get("cm_id");
						CommentListActivity.startForResult(getActivity(), null, bookId, cmId, 0);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				CommWebViewActivity.start((Context) getActivity(), targetLink);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final FragmentActivity activity = getActivity();
		// Guards against the footer position, which lies past the end of the list.
		if (isRemoving() || position >= notifications.size()) {
			return false;
		}
		final UserNotification notification = notifications.get(position);
		AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
		builder.setTitle(getString(R.string.delete_notification))
				.setMessage(getString(R.string.sure_to_delete_notification, new Object[] { notification.getUser_name() }))
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marks the row deleted in the database instead of removing it;
						// trimOldRecords later sends such rows to the server.
						messageDao.markDeletedAsync(3, notification.getId(), new DbResultCallback() {
							@Override
							public void onResult(int id, long result) {
								// A positive result means a row was marked. The list entry is
								// removed only after that, so list and cache stay in step.
								if (result > 0) {
									refreshLatestMessage(notification);
									deleteFromServer("" + notification.getId());
									NotificationFragment.this.notifications.remove(notification);
									adapter.notifyDataSetChanged();
									if (notifications == null || notifications.isEmpty()) {
										updateEmptyState();
									}
								} else {
									ToastUtil.showToast(activity.getString(R.string.delete_notification_fail));
								}
							}
						});
					}
				}).show();
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_view:
				getActivity().finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void deleteFromDb(List<String> ids) {
		super.deleteFromDb(ids);
		// Deletes the given ids from the cache after the base class handles them; the result is
		// only logged.
		messageDao.deleteAsync(4, ids, new DbResultCallback() {
			@Override
			public void onResult(int id, long result) {
				Logger.log("xxxxxx", "deleteFromDB line = " + result);
			}
		});
	}

	private void updateEmptyState() {
		showEmptyView();
	}

	private void showEmptyView() {
		// Shows the empty view only when no notifications remain, and disables pull refresh with
		// it.
		if ((notifications == null || notifications.isEmpty()) && emptyViewHelper != null) {
			refreshGroup.setRefreshEnable(false);
			emptyViewHelper.show();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The trim runs before the observer is unregistered; it uses only messageDao and
		// background work, not the list view.
		trimOldRecords();
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
	}

	/**
	 * Counts undeleted rows, then works on a TaskExecutor thread. Above 100 rows it finds the
	 * 101st newest ("100,1") and deletes every undeleted row with an id at or below it, keeping
	 * the newest 100; for example 130 rows lose the 30 oldest.
	 */
	private void trimOldRecords() {
		messageDao.countAsync(0,
				"is_delete=?", new String[] { "0" }, new DbResultCallback() {
					@Override
					public void onResult(int id, final long result) {
						TaskExecutor.execute(new Runnable() {
							@Override
							public void run() {
								Logger.log("xxxxxx", "trim line is " + result);
								if (result > 100) {
									List<UserNotification> list = messageDao.query(null,
											"is_delete=?", new String[] { "0" }, null, null, "id desc", "100,1");
									if (list != null && !list.isEmpty()) {
										UserNotification last100 = list.get(0);
										int line = messageDao.delete("is_delete=? and id<=?", new String[] { "0", String.valueOf(last100.getId()) });
										Logger.log("xxxxxx", "清理" + line + "条记录");
									}
								}
								// 有网络时把本地已标记删除的记录同步到服务器
								if (NetworkUtil.isConnected()) {
									List<UserNotification> list = messageDao.query(
											new String[] { "id" }, "is_delete=?",
											new String[] { "1" }, null, null, null, null);
									if (list != null && !list.isEmpty()) {
										StringBuilder sb = new StringBuilder();
										for (int i = 0; i < list.size(); i++) {
											sb.append(list.get(i).getId());
											sb.append(",");
										}
										// Removes the trailing comma, so three ids become
										// "12,15,20"; the list is non-empty here, so at least one
										// comma exists.
										sb.deleteCharAt(sb.length() - 1);
										String ids = sb.toString();
										deleteFromServer(ids);
									}
								}

							}
						});
					}
				});
	}

	/**
	 * Stores the user id and name in the fragment arguments under the keys user_id and user_name.
	 */
	public static NotificationFragment newInstance(int userId, String userName) {
		Bundle args = new Bundle();
		args.putInt("user_id", userId);
		args.putString("user_name", userName);
		NotificationFragment fragment = new NotificationFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
