/*
 * Lists the signed-in user's message conversations. Each resume first shows what the device has
 * stored, then pulls the service's conversations, writes them into MessageDao keyed by the other
 * party's id, and shows the stored list again. Database work runs through ThreadUtils off the main
 * thread, and every change to the list the adapter reads is posted back to the main looper.
 * getUnreadCount and queryUnreadCount give other screens the conversation count and unread total
 * from the same store.
 */
package com.baidu.shucheng.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.baidu.netprotocol.UserInfoBean;
import com.baidu.netprotocol.UserMessageBean;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.message.adapter.UserMessageAdapter;
import com.baidu.shucheng.ui.message.db.MessageDao;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.DbResultCallback;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.ResultCallback;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The message center: the signed-in user's conversations (announcements, notifications, welfare
 * rooms and private chats) from the book service, kept in MessageDao, each opening in
 * MessageDetailActivity.
 */
public class MessageActivity extends SlidingBackActivity {

    /**
     * Shared by the static unread query and by each instance to bring results back onto the main
     * thread.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Backed by the adapter and changed only on the main thread, inside the block that show posts.
     */
    private final List<UserMessageBean.UserMessage> conversations = new ArrayList<>();
    private UserMessageAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MessageActivity.class));
    }

    /**
     * Sums the unread messages (the conversations' bubbles) off the main thread and answers on it
     * with the number of conversations and the unread count.
     */
    public static void getUnreadCount(Activity activity, Object tag, final ResultCallback callback) {
        // Created on the caller's thread; only the query itself runs on the worker.
        final MessageDao dao = new MessageDao(activity, currentUserId());
        ThreadUtils.execute(() -> {
            List<UserMessageBean.UserMessage> list = dao.queryConversations();
            long unread = 0;
            // queryConversations already leaves out deleted conversations, so their bubbles do not
            // count. For example, bubbles 2, 0 and 5 answer (3, 7).
            for (UserMessageBean.UserMessage message : list) {
                unread += message.getBubble();
            }
            final long count = unread;
            main.post(() -> callback.onResult(list.size(), count));
        });
    }

    private static String currentUserId() {
        UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
        // When signed out this returns an empty id, which MessageDao files under the same database
        // as a null id.
        return userInfo != null ? userInfo.getUserID() : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ListView listView = (ListView) findViewById(R.id.message_list);
        // The empty view shows while no conversation is stored.
        listView.setEmptyView(findViewById(android.R.id.empty));
        adapter = new UserMessageAdapter(this, new ImageLoader(), conversations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            UserMessageBean.UserMessage item = adapter.getItem(position);
            MessageDetailActivity.start(this, item.getOther_user_id(), item.getOther_user_name(),
                    item.getTemplate_type());
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        final MessageDao dao = new MessageDao(this, currentUserId());
        // Stored conversations show at once, so the list is filled even when the request below is
        // slow or fails; onError leaves them as they are.
        show(dao, null);
        // the book service's conversations (each room's newest message) are kept, then shown
        new NetRequest().pull(NetRequest.RequestType.ACT, 0, LoginUrlBuilder.getConversationsUrl(), ApiResponse.class,
                null, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                        // Only a response with code 0 is parsed; any other code keeps the stored
                        // list.
                        if (response != null && response.getCode() == 0) {
                            show(dao, new Gson().fromJson(response.getData(),
                                    new TypeToken<List<UserMessageBean.UserMessage>>() { }.getType()));
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                    }
                }, true);
    }

    /** Keeps the fetched conversations (when given), then shows the kept ones. */
    private void show(final MessageDao dao, final List<UserMessageBean.UserMessage> fetched) {
        ThreadUtils.execute(() -> {
            if (fetched != null) {
                for (UserMessageBean.UserMessage conversation : fetched) {
                    // update matches on other_user_id and returns the rows it changed, so 0 means
                    // no conversation with that party is stored yet. For example, of three fetched
                    // conversations, two already kept are rewritten and one is inserted.
                    if (dao.update(conversation) == 0) {
                        dao.insert(conversation);
                    }
                }
            }
            // Reread after the writes, so the list holds the stored, non-deleted conversations
            // newest first rather than the raw fetch.
            final List<UserMessageBean.UserMessage> list = dao.queryConversations();
            main.post(() -> {
                // Replaced in place because the adapter holds this very list.
                conversations.clear();
                conversations.addAll(list);
                adapter.notifyDataSetChanged();
            });
        });
    }

    /** The older "me" tab's name for getUnreadCount, with a DbResultCallback. */
    public static void queryUnreadCount(Activity activity, Object tag, final DbResultCallback callback) {
        // Adapts the callback, passing the conversation count and unread total on unchanged.
        getUnreadCount(activity, tag, (count, unread) -> callback.onResult(count, unread));
    }
}
