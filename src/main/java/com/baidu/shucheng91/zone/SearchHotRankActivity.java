/*
 * Shows a list of hot search keywords fetched from the server, and tapping one searches for it and
 * closes the screen. onCreate builds a ListView whose adapter reads the shared keywords list, then
 * requests the rank URL without blocking. The callback appends each keyword's text to that list
 * and refreshes the adapter, so the list is empty until the answer arrives. onDestroy releases the
 * request.
 */
package com.baidu.shucheng91.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.netprotocol.SearchHotKeyBean;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranking of hot keywords (the search page's "more"): a tap searches the keyword.
 */
public class SearchHotRankActivity extends BaseActivity {

    private final NetRequest request = new NetRequest();
    /**
     * The adapter and the pull callback share this list, so a row's position is also its index
     * here.
     */
    private final List<String> keywords = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchHotRankActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView listView = new ListView(this);
        listView.setId(R.id.search_hot_rank_list);
        setContentView(listView);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, keywords);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes keywords directly because the adapter was built on this
                // same list.
                SearchActivity.startSearch(SearchHotRankActivity.this, keywords.get(position));
                finish();
            }
        });
        // If the request fails, the empty onError leaves the list blank.
        request.pull(NetRequest.RequestType.ACT, 0, UrlBuilder.getHotKeyRankUrl(), ApiResponse.class, null, null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                        // A non-zero code yields no bean, and so does data that can't be parsed,
                        // so nothing is added.
                        SearchHotKeyBean bean = response.getCode() == 0 ? SearchHotKeyBean.getIns(response.getData()) : null;
                        if (bean != null && bean.getHot_keywords() != null) {
                            for (SearchHotKeyBean.SearchHotKey key : bean.getHot_keywords()) {
                                keywords.add(key.getText());
                            }
                            // Needed because the list was changed behind the adapter's back;
                            // without it the new rows wouldn't show.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                    }
                }, false);
    }

    @Override
    protected void onDestroy() {
        request.release();
        super.onDestroy();
    }
}
